package com.zoho.nlp.util;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.agents.AskZiaAgentEngine;
import com.zoho.nlp.agents.AskZiaOutputBuilder;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.QueryDetailsUpdationHandler;
import com.zoho.nlp.conversation.skills.action.ModifyActionSkillHelper;
import com.zoho.nlp.conversation.skills.action.PayloadType;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers used across Ask Zia processing. They read per-request state from NLPThreadLocal
 * and feature flags from properties, and they build handlers by reflection. Most of them log and
 * return null or a default value instead of throwing.
 */
public class NLPUtil {

    private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());

    /**
     * Never returns null. An unset or null attribute gives an empty array.
     */
    public static String[] getAllPreviousSentencesInSession(){
        if(NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_OVERALL_PREVIOUS_SENTENCES_IN_SESSION")) {
            String[] overallSentencesArr = (String[]) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_OVERALL_PREVIOUS_SENTENCES_IN_SESSION");
            if( overallSentencesArr != null){
                return overallSentencesArr;
            }
        }
        return new String[0];
    }

    /**
     * Returns null when the attribute is missing or is not a String.
     */
    public static String getCurrentSentence(){
        if(NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_CURRENT_SENTENCE")) {
            Object currentSentence = (Object) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CURRENT_SENTENCE");
            if( currentSentence != null && currentSentence instanceof String){
                return (String) currentSentence;
            }
        }
        return null;
    }

    /**
     * Records the session's earlier sentences plus the current one as tokens, so ["a","b"] with
     * "c" gives three tokens. It does nothing if the entity already exists, so calling it again
     * never appends a second time.
     */
    public static void addOverallSentencesToQD(QueryDetails queryDetails, String sentence){
        if(NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_OVERALL_PREVIOUS_SENTENCES_IN_SESSION")) {
            QDCommonEntity currentQDSessionOverallSentences = ConvUtil.getCommonEntityByType(queryDetails, "SESSION_OVERALL_SENTENCES");
            if(currentQDSessionOverallSentences == null) {
                String[] overallSentencesArr = (String[]) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_OVERALL_PREVIOUS_SENTENCES_IN_SESSION");
                if (overallSentencesArr != null) {
                    ArrayList<String> overallSentencesInSession = new ArrayList<>();
                    overallSentencesInSession.addAll(Arrays.asList(overallSentencesArr));
                    overallSentencesInSession.add(sentence);
                    String[] tokensArr = overallSentencesInSession.toArray(new String[overallSentencesInSession.size()]);
                    if (tokensArr != null && tokensArr.length > 0) {
                        QDCommonEntity currQDClientDetails = ConvUtil.createAndGetQDCommonEntity(queryDetails, "SESSION_OVERALL_SENTENCES", null);
                        currQDClientDetails.setTokens(tokensArr);
                        queryDetails.addEntityInfo(currQDClientDetails);
                    }
                }
            }
        }
    }

    public static boolean isCopilotEnabled() {
        // Defaults to false when the user property is absent.
        boolean isAskZiaCopilotEnabled = NLPUtil.getUserPropertyBooleanValue("ZA_ZIA_COPILOT_ENABLE_INFO", false);
        return isAskZiaCopilotEnabled;
    }

    /**
     * Returns the object with the largest "timestamp" across every array in clientObj. For
     * example, {a:[{timestamp:5}], b:[{timestamp:9}]} gives b's object. Timestamps of zero or less
     * are never picked, and an empty input returns null. On equal timestamps the first one seen
     * wins, which depends on key iteration order. A value that is not an array, or an object
     * without "timestamp", throws.
     */
    public static JSONObject getRecentJsonObjFromClient(JSONObject clientObj) {
        long recentTime = 0;
        JSONObject recentObj = null;
        for(String jsonKey : clientObj.keySet()) {
            JSONArray clientInfoArr = clientObj.getJSONArray(jsonKey);
            for(int j=0;j<clientInfoArr.length();j++) {
                JSONObject clientInputParamObj = clientInfoArr.getJSONObject(j);
                Long currTime = clientInputParamObj.getLong("timestamp");
                if(currTime > recentTime) {
                    recentObj = clientInputParamObj;
                    recentTime = currTime;
                }
            }
        }
        return recentObj;
    }


    public static String isOpenAIAddTestCaseFlowEnabled(DBDetails dBDetails) {
        // Returned as a String; callers compare it to "true" ignoring case.
        String isOpenAIAddTestCaseFlowEnabled = NLPUtil.getWorkspacePropertyValue("false", "OPENAI_ADDTESTCASE_FLOW_ENABLED", dBDetails);
        return isOpenAIAddTestCaseFlowEnabled;
    }


    /**
     * Any failure while reading the trace is logged and gives null.
     */
    public static String getLLMOutputLogs(DBDetails dbDetails, String query){

        try {
            String nlpTraceInHTML = NLPTracer.getHTMLTraceString()[0];
            return getLLMOutputLogs( dbDetails,  nlpTraceInHTML,  query);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }
        return null;
    }
    /**
     * A null trace returns null. When the flag is not "true" (any case) or tracing is off, it
     * returns a fixed message instead of null, so callers can't use null to detect the disabled
     * case.
     */
    public static String getLLMOutputLogs(DBDetails dbDetails, String nlpTraceInHTML, String query){
        String LLMOutputLogs =null;
        if(nlpTraceInHTML!=null){
            String isOpenAIAddTestCaseFlowEnabled = NLPUtil.isOpenAIAddTestCaseFlowEnabled(dbDetails);
            if (isOpenAIAddTestCaseFlowEnabled.equalsIgnoreCase("true")&& isTracingEnabled()) {
                LLMOutputLogs = NLPTracerUtil.getOpenAILogs(nlpTraceInHTML, query);
            }
            else{
                LLMOutputLogs = "Tracer property not enabled. So no stats available to process";
            }
        }
        return LLMOutputLogs;
    }

    public static JSONObject getCQTestCaseLogs(DBDetails dbDetails, String nlpTraceInHTML){
        String isOpenAIAddTestCaseFlowEnabled = NLPUtil.isOpenAIAddTestCaseFlowEnabled(dbDetails);
        // Both the workspace flag and tracing must be on; otherwise it returns null.
        if (isOpenAIAddTestCaseFlowEnabled.equalsIgnoreCase("true")&& isTracingEnabled()) {
            return NLPTracerUtil.getCQTestCaseLogs(nlpTraceInHTML);
        }
        return null;
    }

    public static String getModelPrompt(String module) {
        return getModelPrompt(module, null);
    }

    public static String getModelPrompt(String module, String modelName) {
        return getModelPrompt(module, modelName, null);
    }

    /**
     * Prompt lookup order is workspace-level (propName_dbId), then user-level (propName_zuid),
     * then the global property. For example, module "sql" with a model name containing "qwen" and
     * dbId 42 reads "za.askzia.sql.qwen.prompt.for.zia.turbo_42" first. Any exception falls back
     * to the global prompt.
     */
    public static String getModelPrompt(String module, String modelName, DBDetails dbDetails) {
        if(modelName != null) {
            module += modelName.contains("qwen") ? ".qwen" : "";
        }
        String propName = "za.askzia."+module+".prompt.for.zia.turbo";
        String modelPrompt = NLPUtil.getPropertyValue(propName);
        try {
            if( dbDetails == null ) {
                return modelPrompt;
            }
            Long zuid = NLPUtil.getZUID();
            Long dbId = (Long) dbDetails.getDbId();

            if( dbId != null ) {
                String propNameWithDbId = propName + "_" + dbId;
                String workspaceLvlPrompt = NLPUtil.getAppPropertyValue(propNameWithDbId,dbDetails);
                if( workspaceLvlPrompt != null )  {
                    return workspaceLvlPrompt;
                }
            }

            if( zuid == null ) {
                return modelPrompt;
            }
            String propNameWithZuid = propName + "_" + zuid;
            String userLvlPrompt = NLPUtil.getAppPropertyValue(propNameWithZuid, dbDetails);
            if( userLvlPrompt == null )  {
                return modelPrompt;
            }
            return userLvlPrompt;
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching model prompt", e);
        }
        return modelPrompt;
    }

    public static ModelDetails getSkillModelDetails(SkillConfiguration skillConfigurations, String skill) {
        // A disallowed skill or null configuration gives an empty ModelDetails rather than null.
        if(skillConfigurations != null && skillConfigurations.isSkillAllowed(skill)) {
            return skillConfigurations.getSkillConfig(skill);
        }
        return new ModelDetails();
    }

    /**
     * Keeps one entry per AI vendor. If several allowed skills share a vendor, the later skill in
     * allowedSkills overwrites the earlier one. A null allowedSkills throws inside the try, so the
     * result is an empty ModelDetails, never null.
     */
    public static ModelDetails getSubSkillModelDetails(SkillConfiguration skillConfigurations, List<String> allowedSkills, String subSkill) {
        try {
            Map<String, ModelDetails> vendorVsModelDetails = new HashMap<>();
            for (String skill : allowedSkills) {
                if (skillConfigurations != null && subSkill != null && skillConfigurations.isSkillAllowed(skill) && skillConfigurations.isSubSkillAllowed(skill, subSkill)) {
                    ModelDetails modelDetails = skillConfigurations.getSubSkillConfig(skill, subSkill);
                    if (!modelDetails.isEmpty()) {
                        vendorVsModelDetails.put(modelDetails.getAiVendor(), modelDetails);
                    }
                }
            }
            if (!vendorVsModelDetails.isEmpty()) {
                // Prefer the openai vendor's details, otherwise take any available one
                for (String key : vendorVsModelDetails.keySet()) {
                    if (key.equalsIgnoreCase("openai")) {
                        return vendorVsModelDetails.get(key);
                    }
                }
                // With no openai entry, which vendor is returned depends on HashMap iteration
                // order.
                return vendorVsModelDetails.values().iterator().next();
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching sub-skill model details", e);
        }
        return new ModelDetails();
    }

    public static ModelDetails getSubSkillModelDetails(SkillConfiguration skillConfigurations, String skill, String subSkill) {
        if(skillConfigurations != null && subSkill != null && skillConfigurations.isSkillAllowed(skill) && skillConfigurations.isSubSkillAllowed(skill, subSkill)) {
            return skillConfigurations.getSubSkillConfig(skill, subSkill);
        }
        return new ModelDetails();
    }

    public static ModelDetails getModuleModelDetails(SkillConfiguration skillConfigurations, String skill, String subSkill, String module) {
        // Every level of skill, sub-skill and module must be allowed; otherwise an empty
        // ModelDetails is returned.
        if(skillConfigurations != null && subSkill != null && module != null && skillConfigurations.isSkillAllowed(skill) && skillConfigurations.isSubSkillAllowed(skill, subSkill) && skillConfigurations.isModuleAllowed(skill, subSkill, module)) {
            return skillConfigurations.getModuleConfig(skill, subSkill, module);
        }
        return new ModelDetails();
    }

    /**
     * Parses query as JSON without catching errors, so a malformed string throws to the caller.
     */
    public static boolean isUserSelectPayloadProcessed(String query) {
        JSONObject queryObj = new JSONObject(query);
        if(queryObj.has("output")) {
            JSONObject outputObj = queryObj.getJSONObject("output");
            if(outputObj.has("type")) {
                PayloadType payloadType = getPayloadType(outputObj.getString("type"));
                return payloadType == PayloadType.USER_SELECT;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as either a digit or a special character appears, so both are not
     * required. Anything other than a letter, digit or plain space counts as special, including
     * tabs. For example, "abc d" is false, while "abc-d" and "a1" are true.
     */
    public static boolean hasNumericsAndSpecialChars(String str) {
        boolean hasDigit = false;
        boolean hasSpecialChar = false;
        for (char ch : str.toCharArray()) {
            if (Character.isDigit(ch)) {
                hasDigit = true;
            } else if (!Character.isLetterOrDigit(ch) && ch != ' ') {
                hasSpecialChar = true;
            }
            if (hasDigit || hasSpecialChar) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries are trimmed and lowercased, so "Foo , BAR" gives {"foo","bar"}. String.split drops
     * trailing empty entries, but an empty entry in the middle such as "a,,b" adds "".
     */
    public static Set<String> getInitialSuggestedQueriesExcludeTokens() {
        Set<String> excludeTokens = new HashSet<>();
        String propValue = NLPUtil.getPropertyValue("INITIAL_SUGGESTED_QUERIES_EXCLUDE_TOKENS");
        if(propValue != null) {
            String[] excludeTokensArr = propValue.split(",");
            for(String token : excludeTokensArr) {
                excludeTokens.add(token.trim().toLowerCase());
            }
        }
        return excludeTokens;
    }

    public static Boolean isContextCatchingEnabled() {
        // Caching is on by default when the property is absent.
        Boolean isEnabled = getBooleanPropertyValue(true, "za.askzia.context.caching.enabled");
        return isEnabled;
    }

    public static String getModifyActionSkillOpenAIImpl() {
        // The lookup is scoped to "RAZ" and English.
        String implPath = getPropertyValue("CONVERSATION_MODIFY_ACTION_SKILL_OPENAI_IMPLEMENTATION", "RAZ", Language.ENGLISH);
        if (implPath != null) {
            return implPath;
        }
        return null;
    }

    public static String getModifyActionPopulatedDetails() {
        String propValue = getPropertyValue("modify.action.populated.details.string");
        if (propValue != null) {
            return propValue;
        }
        return null;
    }

    public static ModifyActionSkillHelper getOpenAIModifyActionImplementation() {
        try {
            String propValue = getPropertyValue("MODIFY_ACTION_OPENAI_IMPL_CLASS");
            if (propValue == null) {
                return null;
            }
            // A missing class, a wrong type or a constructor failure is logged and gives null.
            // Each call creates a new instance.
            ModifyActionSkillHelper openAIModifyActionSkillHelper = (ModifyActionSkillHelper) Class.forName(propValue).newInstance();
            return openAIModifyActionSkillHelper;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching open ai modify action helper implementation", e);
            return null;
        }
    }

    /**
     * Defaults isDashBoardAskZiaQuery to false, so DASHBOARD contexts get no handler through this
     * overload.
     */
    public static QueryDetailsUpdationHandler getQueryDetailsUpdationImpl(String contextType) {
        return getQueryDetailsUpdationImpl(contextType, false);
    }

    /**
     * The slideshow check is separate from the if/else below, but "slideshow" matches neither
     * branch, so its value stands. isDashBoardAskZiaQuery is unboxed only for DASHBOARD, and a
     * null there ends up as a logged null return. Each call creates a new handler instance.
     */
    public static QueryDetailsUpdationHandler getQueryDetailsUpdationImpl(String contextType, Boolean isDashBoardAskZiaQuery) {
        String propValue = null;
        try {
            if ("slideshow".equalsIgnoreCase(contextType)) {
                propValue = getPropertyValue("SLIDESHOW_QD_CONTEXT_INFO_UPDATION_HANDLER_CLASS");
            }
            if ("REPORT".equalsIgnoreCase(contextType)) {
                propValue = getPropertyValue("ZIA_QD_CONTEXT_INFO_UPDATION_HANDLER_CLASS");
            } else if ("DASHBOARD".equalsIgnoreCase(contextType) && isDashBoardAskZiaQuery) {
                propValue = getPropertyValue("DASHBOARD_QD_CONTEXT_INFO_UPDATION_HANDLER_CLASS");
            }
            if (propValue == null) {
                return null;
            }
            QueryDetailsUpdationHandler queryDetailsUpdationHandler = (QueryDetailsUpdationHandler) Class.forName(propValue).newInstance();
            return queryDetailsUpdationHandler;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching query details updation implementation", e);
            return null;
        }
    }


    public static boolean isSetClassifierOutputEnabled() {
        try {
            return NLPUtil.getUserPropertyBooleanValue("CLASSIFIER_OUTPUT_SET", false);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching bert classifier enabling property", e);
            return false;
        }
    }

    /**
     * A configured property overrides the built-in defaults. A property that is not valid JSON
     * makes this return null rather than the defaults.
     */
    public static JSONObject getSlideshowDefaultInformationObj() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("SLIDESHOW_DETAILS_DEFAULT_INFORMATION");
            if( propertyVal != null ) {
                return new JSONObject(propertyVal);
            }
            JSONObject defaultValuesJson = new JSONObject("{\"presentationDefaultInformation\":{\"title\":\"Sales Trend Presentation\",\"theme\":\"dark\",\"withlogin\":true},\"slideDefaultInformation\":{\"title\":\"Weekly Sales\",\"includeinsights\":false}}");
            return defaultValuesJson;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching slideshow details default information object", e);
            return null;
        }
    }

    public static int getSlideshowViewListLimit() {
        // Defaults to 1 when the property is unset.
        return getIntegerPropertyValue("ZIA_SLIDESHOW_DETAILS_VIEWS_COUNT", 1);
    }

    public static boolean isSlideshowAddSlideComponentEnabled() {
        try {
            // The flag defaults to true when unset but becomes false if reading it throws.
            Boolean flag = NLPUtil.getBooleanPropertyValue(true,"ZIA_SLIDESHOW_DETAILS_ADD_SLIDE_COMPONENT_ENABLED");
            return flag;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching slideshow add slide enabling property", e);
            return false;
        }
    }

    public static boolean isSlideshowDetailsFetchEnabled() {
        try {
            Boolean flag = NLPUtil.getBooleanPropertyValue(true,"ZIA_SLIDESHOW_DETAILS_FETCH_FROM_API");
            return flag;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching slideshow details fetch from API enabling property", e);
            return false;
        }
    }

    /**
     * Returns -1 both when the property is unset and when it is not an integer.
     */
    public static int getOpenActionResolveInfoLimit() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.open.action.resolveinfo.limit");
            if (propertyVal == null) {
                return -1;
            }
            return Integer.parseInt(propertyVal);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching slideshow details default information object", e);
        }
        return -1;
    }

    /**
     * Anything that is not a JSON object counts as empty history. So does an object whose "qd" is
     * missing or serializes to "{}".
     */
    public static Boolean isConvHistoryEmpty(String nlpStr) {
        if(NLPUtil.isJSONObject(nlpStr)) {
            JSONObject obj = new JSONObject(nlpStr);
            return !obj.has("qd") || obj.get("qd").toString().equals("{}");
        }
        return true;
    }

    public static boolean isUnsavedView(String viewId) {
        return (viewId != null && viewId.startsWith("NLPUNSAVEDCONFIG"));
    }

    /**
     * An unsaved widget is an unsaved view whose id also contains "WIDGET".
     */
    public static boolean isUnsavedWidget(String viewId) {
        return (viewId != null && viewId.startsWith("NLPUNSAVEDCONFIG") &&  viewId.contains("WIDGET"));
    }

    /**
     * Keeps the NLPConstants default when the property is missing or not an integer.
     */
    public static Integer getActionsPreviousQueriesStorageLimit() {
        Integer actionsPreviousQueryStorageLimit = NLPConstants.ACTION_SKILL_PREVIOUS_QUERIES_STORAGE_LIMIT;
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.zia.actions.previous.queries.storage.limit");
            if (propertyVal != null) {
                actionsPreviousQueryStorageLimit = Integer.parseInt(propertyVal);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding min token length to use secondary data source", e);
        }
        return actionsPreviousQueryStorageLimit;
    }

    public static boolean skipErrorMsgForExportUnsavedView(){
        try{
            // Defaults to true; any exception while reading the flag yields false instead.
            Boolean flag = NLPUtil.getBooleanPropertyValue(true, "za.askzia.unsavedchart.skip.errormsg.export");
            return flag;
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching Unsanved view export enabling property", e);
            return false;
        }
    }

    /**
     * Stems each whitespace token, so stemmedTokens has the same length as stdQueryTokens. Only
     * the tokenizer input is trimmed, and the raw query is stored as both the original and current
     * text. A null userQuery throws.
     */
    public static Sentence getSentence(String userQuery){
        String[] stdQueryTokens = splitByWhiteSpace(userQuery);
        NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
        String[] tokensAfterTokenization = nlpCoreEngine.tokenizeOrgSentence(userQuery.trim(),stdQueryTokens);
        String[] stemmedTokens = null;
        NLPCoreAPI api = NLPCoreFactory.getNLPCoreImpl();
        String tempStemmedTokens[] = new String[stdQueryTokens.length];
        for(int i=0;i<stdQueryTokens.length;i++){
            tempStemmedTokens[i] = api.stem(stdQueryTokens[i]);
        }
        stemmedTokens = tempStemmedTokens;
        String queryFromStandardizedTokens = nlpCoreEngine.getQueryUsingTokens(stdQueryTokens);
        String queryFromStemmedTokens = nlpCoreEngine.getQueryUsingTokens(stemmedTokens);
        return new Sentence(userQuery, userQuery, queryFromStandardizedTokens, queryFromStemmedTokens, stdQueryTokens, tokensAfterTokenization, stemmedTokens);
    }

    public static Boolean isZlabsAgenticFlowReportCreationEnabled(DBDetails dbDetails) {
        // Off unless the workspace property enables it.
        return getBooleanWorkspacePropertyValue(false,"za.askzia.zlabs.agentic.framework.report_creation.enabled", dbDetails);
    }

    /**
     * An unset property means Class.forName(null), which throws. That is caught, so the result is
     * null.
     */
    public static AskZiaOutputBuilder getAgentInstance() {
        try {
            String className = getPropertyValue("ASKZIA_ZLABS_AGENT_OUTPUT_BUILDER_CLASS");
            return (AskZiaOutputBuilder)Class.forName(className).newInstance();
        }catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Unexpected exception occurred while fetching agent instance",ex);
        }
        return null;
    }

    /**
     * className is a property key. The property's value is the class that gets instantiated.
     */
    public static AskZiaAgentEngine getAskZiaZLabsAgentCoreImpl(String className){
        try {
            if(className == null) {
                return null;
            }
            String askZiaAgentClass = getPropertyValue(className);
            return (AskZiaAgentEngine) Class.forName(askZiaAgentClass).newInstance();
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception occured while getting AskZiaAgentEngine so using the default AskZiaAgentEngine",e);
            return null;
        }
    }

}
