package com.zoho.nlp.raz.util;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.finder.dbdata.DBDataMatch;
import com.zoho.nlp.finder.dbdata.DBDataMatchStage;
import com.zoho.nlp.finder.dbmeta.ColumnType;
import com.zoho.nlp.finder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.NLPCoreEngine;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QDWhType;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.datamodel.meta.MetaDataInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.interpretation.Function;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RAZUtil {
    
    private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());
    
    private static final Map<com.zoho.nlp.scalarIdentifier.datamodel.Function, Function> SCALARFUNCTION_VS_RAZFUNCTION_MAP = new HashMap<>();
    public static final Set<Function> MEASURE_FUNCTION_SET = new HashSet<>(Arrays.asList(RAZUtil.MEASURE_FUNCTIONS));
    
    /**
     * Groups matches by IDHolder, then by match stage, then by probability. The TreeMap keeps
     * probabilities in ascending order. The LinkedHashSet keeps org data in first-seen order and
     * collapses duplicates. An empty input gives an empty map.
     */
    public static Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> getIDHolderVSMatchStageVSProbabilityVSDataSet(DBDataMatch[] dataMatches){
        Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSProbabilityVSDataSet = new HashMap<>();
        for(DBDataMatch dataMatch: dataMatches){
            IDHolder idHolder = dataMatch.getIDHolder();
            Map<DBDataMatchStage, TreeMap<Double, Set<String>>> temp;
            if(idHolderVSProbabilityVSDataSet.containsKey(idHolder)){
                temp = idHolderVSProbabilityVSDataSet.get(idHolder);
            }
            else {
                temp = new HashMap<>();
            } 
            TreeMap<Double, Set<String>> probabilityVSOrgData;
            if(temp.containsKey(dataMatch.getDataMatchStage())){
                probabilityVSOrgData = temp.get(dataMatch.getDataMatchStage());
                if(probabilityVSOrgData.containsKey(dataMatch.getProbability())){
                    probabilityVSOrgData.get(dataMatch.getProbability()).add(dataMatch.getOrgData());
                }
                else{
                    Set<String> orgDataSet = new LinkedHashSet<>();
                    orgDataSet.add(dataMatch.getOrgData());
                    probabilityVSOrgData.put(dataMatch.getProbability(), orgDataSet);
                }
            }
            else {
                probabilityVSOrgData = new TreeMap<>();
                Set<String> orgDataSet = new LinkedHashSet<>();
                orgDataSet.add(dataMatch.getOrgData());
                probabilityVSOrgData.put(dataMatch.getProbability(), orgDataSet);
            }
            // These puts register newly created inner maps. For maps already present they just
            // store the same object again.
            temp.put(dataMatch.getDataMatchStage(), probabilityVSOrgData);
            idHolderVSProbabilityVSDataSet.put(idHolder, temp);   
        }
        return idHolderVSProbabilityVSDataSet;
    }

    /**
     * Builds one MetaDataInformation per distinct IDHolder. The first match fetches the candidate
     * and later matches only add their org data to it. A null candidate is not cached, so the next
     * match with that holder fetches again. A match that throws is logged and skipped.
     */
    public static MetaDataInformation[] getMetaInfoForDataMatches(DBDataMatch[] dataMatches, Long dbID, HttpServletRequest request) {
        Map<IDHolder, MetaDataInformation> idHolderVSMetaDataInfo = new HashMap<>();
        List<MetaDataInformation> metaDataInfoList = new ArrayList<>();
        for(DBDataMatch dataMatch : dataMatches){
            String orgData = dataMatch.getOrgData();
            IDHolder idHolder = dataMatch.getIDHolder();
            try{
                if(idHolderVSMetaDataInfo.containsKey(idHolder)){
                    MetaDataInformation metaDataInformation = idHolderVSMetaDataInfo.get(idHolder);
                    metaDataInformation.addColumnDataUsed(orgData);
            
                }
                else{
                    MetaDataInformation metaDataInformation =  DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                    if( metaDataInformation != null) {
                        metaDataInformation.addColumnDataUsed(orgData);
                        idHolderVSMetaDataInfo.put(idHolder, metaDataInformation);
                    }
                }
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception occured while getting metadatainformation for idholder", e);
            }
            
        }
        // The result follows HashMap iteration order, not the order of the input matches.
        Iterator iterator = idHolderVSMetaDataInfo.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<IDHolder, MetaDataInformation> entry = (Map.Entry<IDHolder, MetaDataInformation>) iterator.next();
            MetaDataInformation metaDataInfo = entry.getValue(); 
            metaDataInfoList.add(metaDataInfo);
        }
        return metaDataInfoList.toArray(new MetaDataInformation[metaDataInfoList.size()]);
    }
    
    /**
     * Does one lookup per holder with no de-duplication. Failed or null lookups are dropped, so
     * result positions need not match input positions.
     */
    public static MetaDataInformation[] getMetaDataInfoArr(IDHolder[] idHolders, Long dbID, HttpServletRequest request) {
        List<MetaDataInformation> metaDataInformationList = new ArrayList<>();
        for(IDHolder idHolder : idHolders){
            MetaDataInformation metaDataInformation = null;
            
            try {
                metaDataInformation = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured at getMetaDataInfoArr", e);
            }
           
            if(metaDataInformation != null) {
                metaDataInformationList.add(metaDataInformation);
            }
            
        }
        return metaDataInformationList.toArray(new MetaDataInformation[metaDataInformationList.size()]);
    }
    
    /**
     * Same length and order as the input, with duplicates kept.
     */
    public static IDHolder[] getIDHolders(MetaDataInformation[] metaDataInfoArr) {
        List<IDHolder> idHolderList = new ArrayList<>();
        for(MetaDataInformation metaDataInfo : metaDataInfoArr) {
            idHolderList.add(metaDataInfo.getIDHolder());
        }  
        return idHolderList.toArray(new IDHolder[idHolderList.size()]);
    }
    
    /**
     * Pairs each holder with the index reported by its MetaDataInformation, in input order.
     */
    public static List<Pair<IDHolder, Byte>> getIDHoldersWithSynonymIndex(MetaDataInformation[] metaDataInfoArr) {
        List<Pair<IDHolder, Byte>> idHolderAndSynonymIndexList = new ArrayList<>();
        for(MetaDataInformation metaDataInfo : metaDataInfoArr) {
            Pair<IDHolder, Byte> pair = new Pair<>(metaDataInfo.getIDHolder(), metaDataInfo.getIndex());
            idHolderAndSynonymIndexList.add(pair);
        }
        return idHolderAndSynonymIndexList;
    }
    
    /**
     * Removes duplicate holders and keeps first-seen order.
     */
    public static Set<IDHolder> getIDHolderSet(MetaDataInformation[] metaDataInfoArr) {
        Set<IDHolder> idHolderSet = new LinkedHashSet<>();
        for(MetaDataInformation metaDataInfo : metaDataInfoArr) {
            idHolderSet.add(metaDataInfo.getIDHolder());
        }  
        return idHolderSet;
    }
    
    /**
     * Walks backwards and skips "other" spans. It returns the last remaining span only if it is
     * "criteria". For example, [criteria, dimension, other] gives null and [dimension, criteria,
     * other] gives the criteria span. An empty array gives null.
     */
    public static ASSpan getLatestCriteriaASSpan(ASSpan[] asSpans){
        for(int i = asSpans.length - 1; i >= 0; i--){
            ASSpan asSpan = asSpans[i];
            String spanType = asSpan.getSpanType();
            if(spanType.equals("other")){
                continue;
            }
            if(spanType.equals("criteria")){
                return asSpan;
            }
            return null;    
        }
        return null;
    }
    
    /**
     * Get memory used value as string with bytes or MB or KB
     * @param bytes
     * @return 
     */
    public static String getMemInString(Long bytes) {
        // Uses decimal units. Anything above 100,000 bytes is shown in MB and anything above 100
        // in KB. For example, 250000 gives "0.25MB", 500 gives "0.5KB" and 100 gives "100bytes".
        if (bytes > 1000 * 100) {
            Double megaBytes = bytes.longValue() / 1E6;
            return String.valueOf(megaBytes + "MB");
        }
        if(bytes > 100) {
            Double kiloBytes = bytes.longValue() / 1000.0;
            return String.valueOf(kiloBytes + "KB");
        }
        return String.valueOf(bytes + "bytes");
    }
    
    public static int getStringApproxMemInBytes(String data) {
        // Estimate of 36 bytes plus 2 bytes per char. For example, "abc" gives 42.
        return 36 + data.length() * 2;
    }
    
    public static int getArrayListStringApproxMemInBytes(int size) {
        // Estimate of 80 bytes per element. For example, size 10 gives 800.
        return 2 * 8 * 5 * size;
    }
    
    /**
     * Only date and numeric criteria are translated, and each token group is translated
     * separately. Null translations are dropped. An exception stops the scan, and whatever was
     * collected so far is returned.
     */
    public static TranslationQueryDetails[] getDateCriteria(String query, TranslationPlugin.ZohoPlugin zohoPlugin) {
        List<TranslationQueryDetails> translationQueryDetailsList = new ArrayList<>();
        // A new translation engine and NLP engine are created on every call.
        TranslationEngine translationEngine = new TranslationEngine(zohoPlugin);
        NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
        try{
            QueryDetails queryDetails = nlpCoreEngine.processSentence(query, Boolean.FALSE);
            QDCriteria[] qdCriteria = queryDetails.getCriteria();
            for(QDCriteria qdCriterion : qdCriteria) {
                QDCriteria.QDCriteriaType qdCriteriaType = qdCriterion.getCriteriaType();
                if(qdCriteriaType == QDCriteria.QDCriteriaType.DATE_CRITERIA){
                    String[][] criteriaTokens = qdCriterion.getOrgCriteriaTokens();
                    for(String[] criterionTokens : criteriaTokens) {
                        TranslationQueryDetails transQueryDetails = translationEngine.translate(RAZUtil.mergeStringArrToString(criterionTokens), TranslationEngine.TranslationType.DATE_CRITERIA);
                        if(transQueryDetails != null) {
                            translationQueryDetailsList.add(transQueryDetails);
                        }
                    }
                }
                else if(qdCriteriaType == QDCriteria.QDCriteriaType.NUMERIC_CRITERIA){
                    String[][] criteriaTokens = qdCriterion.getOrgCriteriaTokens();
                    for(String[] criterionTokens : criteriaTokens) {
                        TranslationQueryDetails transQueryDetails = translationEngine.translate(RAZUtil.mergeStringArrToString(criterionTokens), TranslationEngine.TranslationType.NUMERIC_CRITERIA);
                        if(transQueryDetails != null) {
                            translationQueryDetailsList.add(transQueryDetails);
                        }
                    }
                }
            }
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting date criteria from query", e);
        }
        return translationQueryDetailsList.toArray(new TranslationQueryDetails[translationQueryDetailsList.size()]);
    }
    
    //Log the sentence to the sentence log file
    public static void logSentence(String sentence){
        try{
            if(sentence != null && !sentence.equals("")){
                String relativePath = getPropertyValue("SENTENCE_LOG_FILE_PATH");
                if(relativePath != null){
                    String pathToLogFile = getFullPath(relativePath, RAZResource.basePath);
                    RAZUtil.writeToFile(sentence, pathToLogFile);
                }
            }
        }
        catch(IOException ex){
            Logger.getLogger(RAZUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * To get the approach to be used for Meta matching
     * @return 
     */
    public static String getMetaMatcherApproach(){
        String approach = getPropertyValue("RAZ_COLUMN_MATCHER_APPROACH");
        if(approach != null){
            try{
                if(approach.equals("APPROACH1")){
                    return "APPROACH1";
                }
                else if(approach.equals("APPROACH2")){
                    return "APPROACH2";
                }
                else{
                    return "APPROACH2";
                }
            }catch(Exception e){
                return "APPROACH2";
            }   
        }
        else{
            return  "APPROACH2";
        }
    }
    
     /**
      * Preprocessing is disabled only by "false" in any case. Unset or unrecognised values enable
      * it.
      */
     public static Boolean isPreProcessingEnabled(){
        String preProcessingEnabled = getPropertyValue("RAZ_TOKENIZER_PREPROCESSING_ENABLE");
        if(preProcessingEnabled != null){
            try{
                if(preProcessingEnabled.equalsIgnoreCase("true")){
                    return Boolean.TRUE;
                }
                else if(preProcessingEnabled.equalsIgnoreCase("false")){
                    return Boolean.FALSE;
                }else{
                    return Boolean.TRUE;
                }  
            }catch(Exception e){
                return Boolean.TRUE;
            }
        }
        else{
            return  Boolean.TRUE;
        }       
    }
    
    /**
     * Fetches new candidates from DataModelAPI by the cluster, table and column ids instead of
     * reusing the given objects. Exceptions and null results are dropped without logging.
     */
    public static MetaDataInformation[] getClonedMetaDataInfo(Collection<MetaDataInformation> metaDataInfoCollection, Long dbID, HttpServletRequest request){
        List<MetaDataInformation> metaDataInfoList = new ArrayList<>(); 
        for(MetaDataInformation metaDataInfo : metaDataInfoCollection){
            try {
                MetaDataInformation tempMetaDataInfo = DataModelAPI.getMetaCandidate(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), request);
                if(tempMetaDataInfo != null) {
                    metaDataInfoList.add(tempMetaDataInfo);
                }
            } catch (Exception e) {
            }
        }
        return metaDataInfoList.toArray(new MetaDataInformation[metaDataInfoList.size()]);
    }
    
    /**
     * Returns null when the property is unset or path resolution throws.
     */
    public static String getEnglishDictFilePath(){
        try{
            String englishDictWordsFilePath = getPropertyValue("RAZ_ENGLISH_DICTIONARY_WORDS_FILE_PATH");
            if(englishDictWordsFilePath == null){
                return null;
            }
            return getFullPath(englishDictWordsFilePath);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while getting english dictionary for creating trie", e);
        }
        return null;
    }
    
    /**
     * Returns null for a null function or one without a mapped entry. The unmapped case is logged
     * as a warning.
     */
    public static Function getRAZFunction(com.zoho.nlp.scalarIdentifier.datamodel.Function function){
        if(function != null){
            if(SCALARFUNCTION_VS_RAZFUNCTION_MAP.containsKey(function)){
                return SCALARFUNCTION_VS_RAZFUNCTION_MAP.get(function);
            }
            LOGGER.log(Level.WARNING, "RazFunction and ScalarFunctions are not in Sync");
            
        }
        return null;
    }
    
    /**
     * Parsed as base 10. A non-numeric value throws NumberFormatException to the caller. Unset
     * gives null.
     */
    public static Long getDefaultDBId(){
        String defaultDBIdStr = RAZUtil.getPropertyValue("DEFAULT_DB_ID");
        if(defaultDBIdStr != null){
            return Long.parseLong(defaultDBIdStr,10);
        }
        return null;
    }
    
    /**
     * A non-numeric value throws to the caller. Unset gives the default.
     */
    public static Integer getMaxDataForEndsContainsCheck(){
        String maxDataForEndsContainsCheckStr = RAZUtil.getPropertyValue("MAX_DATA_FOR_ENDS_CONTAINS_CHECK");
        if(maxDataForEndsContainsCheckStr != null){
            return Integer.parseInt(maxDataForEndsContainsCheckStr);
        }
        return RAZConstants.DEFAULT_MAX_DATA_ENDSWITH_CONTAINS_CHECK;
    }

    /**
     * A null function is never a measure function.
     */
    public static Boolean isMeasureFunction(Function function) {
        if(function != null){
            return MEASURE_FUNCTION_SET.contains(function);
        }
        return Boolean.FALSE;
    }
/**
 * Get columns whose column type is restricted
 * @param metaDataInfoArr - All column
 * @param restrictedColumnTypes - Restricted column types
 * @return 
 */
    public static MetaDataInformation[] getRestrictedColumns(MetaDataInformation[] metaDataInfoArr, Set<ColumnType> restrictedColumnTypes) {
        List<MetaDataInformation> metaDataInfoList = new ArrayList<>();
        for(MetaDataInformation metaDataInfo : metaDataInfoArr){
            if(restrictedColumnTypes.contains(metaDataInfo.getColumnType())){
                metaDataInfoList.add(metaDataInfo);
            }
        }
        return metaDataInfoList.toArray(new MetaDataInformation[metaDataInfoList.size()]);
    }

    /**
     * A value that does not parse keeps the default and is logged.
     */
    public static Double getThresholdDataDictProb() {
        String thresholdDataDictProbPropVal = getPropertyValue("THRESHOLD_DATA_DICT_PROB");
        Double thresholdDataDictProb = RAZConstants.DEFAULT_THRESHOLD_DATA_DICT_PROB;
        try{
            if(thresholdDataDictProbPropVal != null) {
                thresholdDataDictProb = Double.parseDouble(thresholdDataDictProbPropVal);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the threshold prop of data dict");
        }
        return thresholdDataDictProb;
    }
    
    /**
     * Only the exact lowercase "false" disables this, so "FALSE" still enables it. Unset means
     * enabled.
     */
    public static Boolean useConnectorSynonyms() {
        String useConnectorSynonymsPropVal = getPropertyValue("USE_CONNECTOR_SYNONYMS");
        if(useConnectorSynonymsPropVal != null) {
            if(useConnectorSynonymsPropVal.equals("false")) {
                return Boolean.FALSE;
            }
            else{
                return Boolean.TRUE;
            }
        }
        return Boolean.TRUE;
    }
    
    /**
     * Same rule as connector synonyms: only exact "false" disables, and the default is enabled.
     */
    public static Boolean useDateDetectorNER(){
        try{
            String useDateDetectorNERPropVal = getPropertyValue("USE_DATE_DETECTOR_NER");
            if(useDateDetectorNERPropVal != null) {
                if(useDateDetectorNERPropVal.equals("false")) {return Boolean.FALSE;}
                else{return Boolean.TRUE;}
            }
            return Boolean.TRUE;
        }
        catch(Exception e) {
            return Boolean.TRUE;
        }
    }
    
    /**
     * The reverse default: only exact "true" enables, and anything else or unset disables.
     */
    public static Boolean useStringDetectorNER(){
        try{
            String useStringDetectorNERPropVal = getPropertyValue("USE_STRING_CRITERIA_DETECTOR_NER");
            if(useStringDetectorNERPropVal != null) {
                if(useStringDetectorNERPropVal.equals("true")) {return Boolean.TRUE;}
                else{return Boolean.FALSE;}
            }
            return Boolean.FALSE;
        }
        catch(Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Sorts the caller's array in place. The result starts at the first sorted span's start and
     * ends at the end of the span that sorts last. For example, [5,8) and [0,3) give [0,8) with
     * the given type.
     */
    public Span mergeAndGetLongestIndexSpan(Span[] spans, String type) {
        if(spans != null){
            Arrays.sort(spans);
            Integer startIndex = spans[0].getStart();
            Integer endIndex = spans[spans.length - 1].getEnd();
            return new Span(startIndex, endIndex, type);
        }      
        return null;
    }
    
    /**
     * Unset keeps the default. Any value other than "true" (ignoring case) disables.
     */
    public static Boolean handleThrashedEntities() {
        Boolean handleThrashedEntities = RAZConstants.DEFAULT_THRASHED_ENTITIES_HANDLING;
        String handleThrashedEntitiesPropVal = getPropertyValue("THRASHED_ENTITIES_HANDLING");
        if(handleThrashedEntitiesPropVal != null) {
            if(handleThrashedEntitiesPropVal.equalsIgnoreCase("true")){
                handleThrashedEntities = Boolean.TRUE;
                
            }
            else {
                handleThrashedEntities = Boolean.FALSE;
            }
        }
        return handleThrashedEntities;
        
    }
    /**
     * A value that does not parse keeps the default and is logged.
     */
    public static Integer getTotalCombinationsForHandlingThrashedEntities() {
        Integer totalCombinationsToHandleThrashedEntities = RAZConstants.DEFAULT_THRASHED_ENTITIES_HANDLING_COUNT;
        String totalCombinationsToHandleThrashedEntitiesPropVal = getPropertyValue("THRASHED_ENTITIES_HANDLING_COUNT");
        if(totalCombinationsToHandleThrashedEntitiesPropVal != null) {
            try{
                totalCombinationsToHandleThrashedEntities = Integer.parseInt(totalCombinationsToHandleThrashedEntitiesPropVal);
            }
            catch(Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while getting the thrashed entities handling count", e);
            }
        }
        return totalCombinationsToHandleThrashedEntities;
    }

    /**
     * All entity kinds share one id space. Entries are put as measures, then dimensions, then
     * criteria, then the wh type, so on an id clash the later kind wins.
     */
    public static HashMap<Integer, QDEntityInfo> getIdQDEntityMap(QueryDetails queryDetails) {
        HashMap<Integer, QDEntityInfo> idQDEntityMap = new HashMap<>();
        QDMeasure[] qDMeasureArr = queryDetails.getMeasure();
        for(QDMeasure qDMeasure : qDMeasureArr){
            idQDEntityMap.put(qDMeasure.getId(), qDMeasure);
        }
        QDDimension[] qDDimensionArr = queryDetails.getDimension();
        for(QDDimension qDDimension : qDDimensionArr){
            idQDEntityMap.put(qDDimension.getId(), qDDimension);
        }
        QDCriteria[] qDCriteriaArr = queryDetails.getCriteria();
        for(QDCriteria qDCriteria : qDCriteriaArr){
            idQDEntityMap.put(qDCriteria.getId(), qDCriteria);
        }
        QDWhType qDWhType = queryDetails.getQdWhType();
        if(qDWhType != null)
            idQDEntityMap.put(qDWhType.getId(), qDWhType);
        return idQDEntityMap;
    }

    /**
     * A value that does not parse keeps the default and is logged.
     */
    public static Integer getRAZEntityProcessingIterationsCount() {
        Integer razEntitiesProcessingIterationsCount = RAZConstants.DEFAULT_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT;
        try{
            String razEntitiesProcessingIterationsCountPropVal = getPropertyValue("RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT");
            if(razEntitiesProcessingIterationsCountPropVal != null) {
                razEntitiesProcessingIterationsCount = Integer.parseInt(razEntitiesProcessingIterationsCountPropVal);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the iterations count for RAZ processing", e);
        }
        return razEntitiesProcessingIterationsCount;
    }

    /**
     * A value that does not parse keeps the default and is logged.
     */
    public static Integer getMaxRAZDetailsForNextPass() {
        Integer maxInputForNextPass = RAZConstants.DEFAULT_MAX_INPUT_FOR_NEXT_PASS;
        try{
            String maxInputForNextPassPropVal = getPropertyValue("MAX_INPUT_FOR_NEXT_PASS");
            if(maxInputForNextPassPropVal != null) {
                maxInputForNextPass = Integer.parseInt(maxInputForNextPassPropVal);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the max input for next pass", e);
        }
        return maxInputForNextPass;
    }
    
    /**
     * The property value is used verbatim without checking it against known approaches.
     */
    public static String getDataMatcherApproach(){
        String dataMatchApproach = "RAZ_DATA_MATCHER_APPROACH_2";
        String dataMatcherApproachPropVal = getPropertyValue("RAZ_DATA_MATCHER_APPROACH");
        if(dataMatcherApproachPropVal != null){
            dataMatchApproach = dataMatcherApproachPropVal;
        }
        return dataMatchApproach;
        
    }
}
