package com.zoho.nlp.util;
import com.zoho.nlp.analytics.chartarchive.ChartArchiveLoaderInterface;
import com.zoho.nlp.analytics.permission.PermissionsDefaultImpl;
import com.zoho.nlp.aql.graph.GraphModelInterface;
import com.zoho.nlp.cache.NLPCache;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.conversation.skills.configurations.SkillConfigurationModes;
import com.zoho.nlp.datamodel.data.NLPDMData;
import com.zoho.nlp.datamodel.dict.constant.NLPDictConstant;
import com.zoho.nlp.datamodel.meta.NLPDMConnectorMeta;
import com.zoho.nlp.datamodel.permission.NLPDMPermission;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.NLPEngine;
import com.zoho.nlp.engine.POSTagger;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.NLPFunction;
import com.zoho.nlp.interpreter.NLPInterpreter;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.mapper.NLPMapper;
import com.zoho.nlp.mapper.implementation.DefaultMapperImpl;
import com.zoho.nlp.ner.MergeSpansInterface;
import com.zoho.nlp.ner.merge.DefaultMergeSpansImpl;
import com.zoho.nlp.ranking.DefaultNLPRanker;
import com.zoho.nlp.ranking.NLPRanker;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.resource.models.ModelHandler;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngineUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trashhandler.TrashHandler;
import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that build pluggable implementations from class names held in properties, read
 * feature flags, and read per-thread query context.
 */
public class NLPUtil {

    private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());

    /**
     * Returns null when NLP_CHART_DATA_CLASS is unset or cannot be instantiated. A new instance is
     * created on every call.
     */
    public static ChartArchiveLoaderInterface getChartArchiveLoaderImpl() {
        try {
            String propertyVal = getPropertyValue("NLP_CHART_DATA_CLASS");
            if (propertyVal == null) {
                return null;
            }
            // Class.forName with newInstance needs a public no-arg constructor. A missing class, a
            // failing constructor or a class of another type is logged and gives null. Errors such
            // as ExceptionInInitializerError are not Exceptions and still propagate.
            ChartArchiveLoaderInterface chartArchiveImpl = (ChartArchiveLoaderInterface) Class.forName(propertyVal).newInstance();
            return chartArchiveImpl;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for chart archive data class implementation", e);
        }
        return null;
    }

    /**
     * Same contract as getChartArchiveLoaderImpl: null when the property is unset or loading
     * fails, and a fresh instance per call. The loaders for data, interpreter, function, dict
     * constant, cache and trash handler behave the same way.
     */
    public static NLPDMConnectorMeta getNLPDMConnectorMetaImpl() {
        try {
            String propertyVal = getPropertyValue("NLP_DM_CONNECTOR_META_CLASS");
            if (propertyVal == null) {
                return null;
            }
            NLPDMConnectorMeta nlpdmData = (NLPDMConnectorMeta) Class.forName(propertyVal).newInstance();
            return nlpdmData;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLPDMConnectorMeta", e);
        }
        return null;
    }

    public static NLPDMData getNLPDMDataImpl() {
        try {
            String propertyVal = getPropertyValue("NLP_DM_DATA_CLASS");
            if (propertyVal == null) {
                return null;
            }
            NLPDMData nlpdmData = (NLPDMData) Class.forName(propertyVal).newInstance();
            return nlpdmData;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLPDMData", e);
        }
        return null;
    }

    public static NLPInterpreter getNLPInterpreterImpl() {
        try {
            String propertyVal = getPropertyValue("NLP_INTERPRETER_CLASS");
            if (propertyVal == null) {
                return null;
            }
            NLPInterpreter nlpInterpreter = (NLPInterpreter) Class.forName(propertyVal).newInstance();
            return nlpInterpreter;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLPInterpreter", e);
        }
        return null;
    }
    public static NLPFunction getNLPFunctionImpl() {
        try {
            String propertyVal = getPropertyValue("NLP_FUNCTION_CLASS");
            if (propertyVal == null) {
                return null;
            }
            NLPFunction nlpFunction = (NLPFunction) Class.forName(propertyVal).newInstance();
            return nlpFunction;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLPFunction", e);
        }
        return null;
    }

    /**
     * Never returns null. An unset property or any instantiation failure falls back to
     * PermissionsDefaultImpl.
     */
    public static NLPDMPermission getNLPDMPermission() {
        try {
            String propertyVal = getPropertyValue("NLP_PERMISSION_CLASS");
            if (propertyVal != null) {
                NLPDMPermission nlpDMPermission = (NLPDMPermission) Class.forName(propertyVal).newInstance();
                return nlpDMPermission;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLPMapper", e);
        }
        return new PermissionsDefaultImpl();
    }

    /**
     * Never returns null. Unset or failing configuration falls back to DefaultMapperImpl.
     */
    public static NLPMapper getNLPMapperImpl() {
        try {
            String propertyVal = getPropertyValue("NLP_MAPPER_CLASS");
            if (propertyVal != null) {
                NLPMapper nlpmapper = (NLPMapper) Class.forName(propertyVal).newInstance();
                return nlpmapper;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLPMapper", e);
        }
        return new DefaultMapperImpl();
    }
    
    /**
     * Returns only the configured class name; loading and instantiating it is left to the caller.
     */
    public static String getNLPConfigurationsImplClass() {
        try {
            String propertyVal = getPropertyValue("NLP_CONFIGURATION_CLASS");
            if (propertyVal == null) {
                return null;
            }
            return propertyVal;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting the class name for NLP Configurations Impl", e);
        }
        return null;
    }
    
    /**
     * Never returns null. Unset or failing configuration falls back to DefaultNLPRanker.
     */
    public static NLPRanker getNLPRankerImpl() {

        try {
            String propertyVal = getPropertyValue("NLP_RANKER_CLASS");
            if (propertyVal != null) {
                NLPRanker nlpranker = (NLPRanker) Class.forName(propertyVal).newInstance();
                return nlpranker;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLPRanker", e);
        }
        return new DefaultNLPRanker();
    }
    
    public static NLPConversation getNLPConvImpl(NLPEngine nlpEngine, String nlpStr, Object serviceContext, Language language, SkillConfiguration skillConfigurations, Boolean isLLMQuery) {
        SkillConfigurationModes skillConfigurationMode;
        Class<?> cls;
        try {
            // Conversation stays off unless NLP_IS_CONVERSATION_ENABLED is exactly "true". In that
            // case no class lookup happens and the result is null.
            if (!isConversationEnabled()) {
                return null;
            }
            
            String propertyVal = null;
            skillConfigurationMode = SkillConfigurationModes.NORMALMODE;

            if(skillConfigurations != null && skillConfigurations.getSkillConfigurationMode() != null){
                skillConfigurationMode =  skillConfigurations.getSkillConfigurationMode();
            }

            // LLM-based conversation is used only when the ZIA skill is allowed in LLM mode
            if (isLLMQuery && skillConfigurationMode.equals(SkillConfigurationModes.LLMMODE) && skillConfigurations.isSkillAllowed("ZIA")) {
                propertyVal = getPropertyValue("NLP_OPENAI_CONVERSATION_CLASS");
            } else {
                propertyVal = getPropertyValue("NLP_CONVERSATION_CLASS");
            }
            if (propertyVal == null) {
                return null;
            }
            cls = Class.forName(propertyVal);
            // The named class needs a public constructor taking exactly (NLPEngine, String,
            // Object, Language). skillConfigurations and isLLMQuery only choose which property is
            // read and are not passed on.
            NLPConversation conv = (NLPConversation) cls.getConstructor(NLPEngine.class, String.class, Object.class, Language.class).newInstance(nlpEngine, nlpStr, serviceContext, language);
            return conv;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting the instance for NLPConversation", e);
        }

        return null;
    }

    /**
     * Each level can only switch the flag on. The global property, then org, workspace and user
     * values are OR-ed in that order, and evaluation stops at the first true. The flag methods
     * below follow the same precedence.
     */
    public static boolean isOpenAIBasedQDExtractionEnabledForQAMode(DBDetails dbDetails){
        return getBooleanPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE") ||
                getBooleanOrgPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE", dbDetails) ||
                getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE", dbDetails) ||
                getBooleanUserPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE", dbDetails);
    }

    /**
     * The boolean expression is boxed, so this never returns null.
     */
    public static Boolean isDescNeededForDataModel(DBDetails dbDetails){
        return getBooleanPropertyValue(Boolean.FALSE, "IS_DESC_NEEDED_FOR_DATA_MODEL") ||
                getBooleanOrgPropertyValue(Boolean.FALSE, "IS_DESC_NEEDED_FOR_DATA_MODEL", dbDetails) ||
                getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_DESC_NEEDED_FOR_DATA_MODEL", dbDetails) ||
                getBooleanUserPropertyValue(Boolean.FALSE, "IS_DESC_NEEDED_FOR_DATA_MODEL", dbDetails);
    }

    public static boolean isVectorBasedSimilaritySearchEnabled(DBDetails dbDetails){
        return getBooleanPropertyValue(Boolean.FALSE, "IS_OPENAI_VECTOR_SIMILARITY_SEARCH_ENABLED") ||
                getBooleanOrgPropertyValue(Boolean.FALSE, "IS_OPENAI_VECTOR_SIMILARITY_SEARCH_ENABLED", dbDetails) ||
                getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_OPENAI_VECTOR_SIMILARITY_SEARCH_ENABLED", dbDetails) ||
                getBooleanUserPropertyValue(Boolean.FALSE, "IS_OPENAI_VECTOR_SIMILARITY_SEARCH_ENABLED", dbDetails);
    }

    public static boolean isFilterInformationTobeSentInPrompt(DBDetails dbDetails){
        return getBooleanPropertyValue(Boolean.FALSE, "IS_FILTER_INFORMATION_TO_BE_SENT_IN_PROMPT") ||
                getBooleanOrgPropertyValue(Boolean.FALSE, "IS_FILTER_INFORMATION_TO_BE_SENT_IN_PROMPT", dbDetails) ||
                getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_FILTER_INFORMATION_TO_BE_SENT_IN_PROMPT", dbDetails) ||
                getBooleanUserPropertyValue(Boolean.FALSE, "IS_FILTER_INFORMATION_TO_BE_SENT_IN_PROMPT", dbDetails);
    }

    public static boolean isFilterSpansTobeSentInPrompt(DBDetails dbDetails){
        return getBooleanPropertyValue(Boolean.FALSE, "IS_FILTER_SPANS_TO_BE_SENT_IN_PROMPT") ||
                getBooleanOrgPropertyValue(Boolean.FALSE, "IS_FILTER_SPANS_TO_BE_SENT_IN_PROMPT", dbDetails) ||
                getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_FILTER_SPANS_TO_BE_SENT_IN_PROMPT", dbDetails) ||
                getBooleanUserPropertyValue(Boolean.FALSE, "IS_FILTER_SPANS_TO_BE_SENT_IN_PROMPT", dbDetails);
    }

    public static boolean isOpenAIBasedQDExtractionEnabledForConvMode(DBDetails dbDetails){
        return getBooleanPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_CONV_MODE") ||
                getBooleanOrgPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_CONV_MODE", dbDetails) ||
                getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_CONV_MODE", dbDetails) ||
                getBooleanUserPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_CONV_MODE", dbDetails);
    }

    public static boolean isPromptLoggingNeeded(DBDetails dbDetails) {
        return getBooleanPropertyValue(Boolean.FALSE, "IS_LLM_PROMPT_HANDLING_NEEDED") ||
                getBooleanOrgPropertyValue(Boolean.FALSE, "IS_LLM_PROMPT_HANDLING_NEEDED", dbDetails) ||
                getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_LLM_PROMPT_HANDLING_NEEDED", dbDetails) ||
                getBooleanUserPropertyValue(Boolean.FALSE, "IS_LLM_PROMPT_HANDLING_NEEDED", dbDetails);
    }

    public static Boolean isConversationEnabled() {
        try {
            String propertyVal = getPropertyValue("NLP_IS_CONVERSATION_ENABLED");
            if (propertyVal != null) {
                // Case-sensitive: "TRUE" or "True" counts as false, whereas
                // usePartialDictionaryMatches accepts any case.
                if (propertyVal.equals("true")) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isConversationEnabled", e);
        }
        return Boolean.FALSE;
    }

    public static NLPDictConstant getNLPDictConstImpl() {
        try {
            String propertyVal = getPropertyValue("NLP_DICT_CONST_CLASS");
            if (propertyVal == null) {
                return null;
            }
            NLPDictConstant nlpdictconst = (NLPDictConstant) Class.forName(propertyVal).newInstance();
            return nlpdictconst;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLP Dict Const", e);
        }
        return null;
    }

    public static NLPCache getNLPCache() {
        try {
            String propertyVal = getPropertyValue("NLP_CACHE_CLASS");
            if (propertyVal == null) {
                return null;
            }
            NLPCache nlpCache = (NLPCache) Class.forName(propertyVal).newInstance();
            return nlpCache;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for NLP cache", e);
        }
        return null;
    }

    /**
     * Any case of "true" enables this. An unset property or any other value disables it.
     */
    public static Boolean usePartialDictionaryMatches() {
        String propertyVal = getPropertyValue("NLP_USE_PARTIAL_DICT_MATCHES");
        if (propertyVal != null && propertyVal.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    
    /**
     * Reads the query language from the current thread's context. It falls back to ENGLISH when
     * the attribute is absent or reading it throws.
     */
    public static Language getQueryLanguage(){
        Language language = Language.ENGLISH;
        try{
            if(!NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE")){
                return language;
            }
            // If the attribute is present but null, this returns null rather than ENGLISH, so
            // callers can receive null. A value of another type fails the cast before assignment,
            // so ENGLISH is returned after logging.
            language = (Language)NLPThreadLocal.getAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE");
            if(language == null){
                return language;
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception occurred while getting language info from Threadlocal",e);
        }
        return language;
    }
    
    /**
     * Returns null when the attribute is absent, null, or not a String; a failed cast is logged.
     */
    public static String getServiceName(){
        String serviceName =null;
        try{
            serviceName = null;
            if(!NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_SERVICE_NAME")){
                return null;
            }
            serviceName = (String)NLPThreadLocal.getAttribute("NLP_THREADLOCAL_SERVICE_NAME");
            if(serviceName == null){
                return null;
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception occurred while getting service info from Threadlocal",e);
        }
        return serviceName;
    }
    
    public static TrashHandler getNLPTrashHandler() {
        try {
            String propertyVal = getPropertyValue("NLP_TRASH_HANDLER");
            if (propertyVal != null) {
                TrashHandler trashHandler = (TrashHandler) Class.forName(propertyVal).newInstance();
                return trashHandler;
            }
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for TrashHandler", e);
        }
        return null;
    }

    public static MergeSpansInterface getDefaultMergeSpansImplForService() {
        try {
            String propertyVal = getPropertyValue("NLP_DEFAULT_MERGE_SPAN_IMPLEMENTATION_FOR_SERVICE");
            if (propertyVal != null) {
                MergeSpansInterface defaultMergeSpansImpl = (MergeSpansInterface) Class.forName(propertyVal).newInstance();
                return defaultMergeSpansImpl;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for MergeSpansInterface", e);
        }
        return new DefaultMergeSpansImpl();
    }

    /**
     * Falls back in two steps: the NER property first, then the service-wide merge property, then
     * DefaultMergeSpansImpl.
     */
    public static MergeSpansInterface getNERMergeSpansImplForService() {
        try {
            String propertyVal = getPropertyValue("NLP_NER_MERGE_SPAN_IMPLEMENTATION_FOR_SERVICE");
            if (propertyVal != null) {
                MergeSpansInterface nerdefaultMergeSpansImpl = (MergeSpansInterface) Class.forName(propertyVal).newInstance();
                return nerdefaultMergeSpansImpl;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for MergeSpansInterface", e);
        }
        return getDefaultMergeSpansImplForService();
    }
    
    /**
     * Unlike the other loaders, a failure here returns null without logging.
     */
    public static GraphModelInterface getGraphModel(){
        try{
            String propertyVal = getPropertyValue("NLP_GRAPHMODEL_CLASS");
            if(propertyVal == null){ 
                return null;
            }
            GraphModelInterface graphModelImpl = (GraphModelInterface) Class.forName(propertyVal).newInstance();
            return graphModelImpl;
        }catch(Exception ex){
            return null;
        }
    }
    
    public static String getDefaultBooleanTrueValue() {
        String defautltBooleanTrueValue = getPropertyValue("DEFAULT_BOOLEAN_COLUMN_TRUE_VALUE");
        if(defautltBooleanTrueValue != null) {
            return defautltBooleanTrueValue;
        }
        return "Yes";
    }

    public static String getDefaultBooleanFalseValue() {
        String defautltBooleanFalseValue = getPropertyValue("DEFAULT_BOOLEAN_COLUMN_FALSE_VALUE");
        if(defautltBooleanFalseValue != null) {
            return defautltBooleanFalseValue;
        }
        return "False";
    }

    public static Boolean canUseDefaultValuesForBooleanColumn(){
        String canUseDefaultValuesForBooleanColumn = getPropertyValue("USE_DEFAULT_VALUES_FOR_BOOLEAN");
        if(canUseDefaultValuesForBooleanColumn != null) {
            // Case-sensitive match on "true". An unset property gives false.
            return canUseDefaultValuesForBooleanColumn.equals("true");
        }
        return Boolean.FALSE;
    }

    public static String getPathToTokenClassFeatureTrainFileForDateDetectorNER() throws IOException {
        return getPropertyValue("DATE_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToTokenClassFeatureTrainFileForNumericDetectorNER() throws IOException {
        return getPropertyValue("NUMERIC_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToTokenClassFeatureTrainFileForCriteriaDetectorNER() throws IOException {
        return getPropertyValue("CRITERIA_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToStringCriteriaTrainingDictionaryFile() throws IOException {
        return getPropertyValue("STRING_CRITERIA_TRAINING_RESOURCE_PATH") + "/training_dictionary.xml";
    }

    public static String getPathToTrainingDictionaryFile() throws IOException {
        // Both training paths sit under getPathToResources() with a fixed file name.
        return getPathToResources()+"/training_dictionary.xml";
    }
    public static String getPathToTrainingConfictingTagsFile() throws IOException {
        return getPathToResources()+"/conflicting_tags.txt";
    }

    /**
     * Ensures rootDir starts and ends with one slash, and removes one leading slash from filePath.
     * For example, ("data", "/x.txt") gives "/data/x.txt" and ("", "x") gives "/x". Only a single
     * leading slash is stripped, so "//x" keeps one.
     */
    public static String getRelativePath(String rootDir, String filePath) {
        if (!rootDir.endsWith("/")) {
            rootDir = rootDir + "/";
        }
        if (!rootDir.startsWith("/")) {
            rootDir = "/" + rootDir;
        }
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        return rootDir + filePath;
    }

    /**
     * Delegates to the NLPResource held by NLPResourceManager.
     */
    public static String getBasePath() {
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        return nlpResource.getBasePath();
    }

    /**
     * The argument is a regex, here a literal tab. String.split keeps inner empty fields but drops
     * trailing ones, so "a\t\tb\t" gives ["a", "", "b"].
     */
    public static String[] splitByTabSpace(String content){
        return content.split("\t");
    }

    /**
     * Uses the current thread's service name and language, either of which may be null if not set
     * on the thread.
     */
    public static boolean isScalarIdentifierEnabled(){
        return ScalarIdentifierEngineUtil.isScalarIdentifierEnabled(getServiceName(), getQueryLanguage());
    }
    
    public static boolean isWordSplitterEnabled() {
        try {
            String isWordSplitterEnabled = getPropertyValue("IS_WORD_SPLITTER_ENABLED");
            if(isWordSplitterEnabled != null){
                // Case-sensitive match on "true". An unset property or an exception gives false.
                return isWordSplitterEnabled.equals("true");
            }            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception occured while getting is_word_splitter_enabled property",ex.getStackTrace());
        }
        return Boolean.FALSE;
    }

        /**
         * For service "sales" the key is "sales_" followed by language.getValue(). A null language
         * gives the bare service name, so keys with and without a language can exist side by side.
         */
        public static String getModelKey(String serviceName, Language language) {
        String key = serviceName;
        if (language != null) {
            key += "_" + language.getValue();
        }
        return key;
    }
        
    /**
     * Takes the language, and through the next overload the service, from the current thread's
     * context.
     */
    public static String[] getPosTags(String[] tokensArr){
        Language language = getQueryLanguage();
        return getPosTags(tokensArr, language);
    }
    
    public static String[] getPosTags(String[] tokensArr, Language language){
        return getPosTags(tokensArr, getServiceName(), language);
    }
    
    /**
     * Only ENGLISH is tagged. Every other language, and any NLPException from loading or tagging,
     * yields an empty array rather than null. A new POSTagger is built per call, while the model
     * comes from ModelHandler by service and language.
     */
    public static String[] getPosTags(String[] tokensArr, String serviceName, Language language){
        try{
            switch (language) {
                case ENGLISH:{
                    POSTagger posTagger = new POSTagger();
                    return posTagger.tag(ModelHandler.getPOSModel(serviceName, language), tokensArr);
                }
                default:return new String[0];
            }
        }catch(NLPException ex){
            Logger.getLogger(NLPUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new String[0];
    }
    
    /**
     * Resolves service and language from the current thread before delegating.
     */
    public static Set<String> getStopWords(){
        Language language = getQueryLanguage();
        String service    = getServiceName();
        return getStopWords(service, language);
    }
}
