package com.zoho.nlp.raz.util;

import com.zoho.nlp.ranking.raz.RankingEngine;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.raz.CombinationValidatorDefaultImpl;
import com.zoho.nlp.raz.CombinationValidatorInterface;
import com.zoho.nlp.raz.DataModelRequestDemoImpl;
import com.zoho.nlp.raz.DataModelRequestInterface;
import com.zoho.nlp.raz.DataModelStorageInterface;
import com.zoho.nlp.raz.MapperEngineRelImpl;
import com.zoho.nlp.raz.MapperInterface;
import com.zoho.nlp.raz.NLPDataModelRequester;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.columnvalueprocessor.ColumnDataHandler2;
import com.zoho.nlp.raz.datamodel.data.ColumnDataStorageInterface;
import com.zoho.nlp.raz.datamodel.data.NLPColumnDataAPIInterface;
import com.zoho.nlp.util.NLPUtil;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;

public class RAZUtil {
    private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());
    
    public static String[] getPathToAllQuerySuggestionTemplates() throws IOException {
        String[] filePaths = null;
        String paths = getPropertyValue("RAZ_QUERY_SUGGESTION_TEMPLATE_FILE_PATH");
        if (paths != null) {
            // Entries are split on bare commas and not trimmed, so "a, b" yields a second path "
            // b" with its leading space. A missing property returns null, not an empty array.
            filePaths = paths.split(",");
            for (int i = 0; i < filePaths.length; i++) {
                filePaths[i] = RAZUtil.getFullPath(filePaths[i], RAZResource.basePath);
            }
        }
        return filePaths;
    }
    
    public static String getPathToColumnTypeFinderKeywords() throws IOException {
        String relativePath = getPropertyValue("SCALARIDENTIFIER_KEYWORDS_FILE_PATH");
        return RAZUtil.getFullPath(relativePath, RAZResource.basePath);
    }
    
    public static String getPathToGeoData() throws IOException {
        String relativePath = getPropertyValue("SCALARIDENTIFIER_GEODATA");
        return RAZUtil.getFullPath(relativePath, RAZResource.basePath);
    }
    
    public static String getPathToWordnetDictionary() throws IOException {
        // This value is returned as is, unlike its neighbours, which resolve against
        // RAZResource.basePath.
        return getPropertyValue("WORDNET_PATH");
    }

    public static String getDataModelURL() {
        return getPropertyValue("DATAMODEL_URL");
    }
    
    public static String getPathToChunkerModelImplClass() {
        return getPropertyValue("CHUNKER_TYPE");
    }

    /**
     * Given an array of spans and tokens, returns a string of <START:[label]> key1 key2 ... <END> tags
     * @param spans Spans array to be converted to string
     * @param tokens Tokens array
     * @return String containing spans info
     */
    public static String convertSpansToString(Span[] spans, String[] tokens) {
        StringBuilder spansStringBuilder = new StringBuilder("");
        // The counter carries across spans, so spans must be sorted by start and must not overlap.
        // A span starting before the counter gets no leading tokens and cannot repeat tokens
        // already written. For example, tokens [a,b,c,d] with one span (1,3,"X") give "a <START:X>
        // b c <END> d".
        int tokenCounter = 0;
        // A null spans array gives an empty string and the tokens are ignored. Null entries inside
        // the array are skipped. A span end past tokens.length throws
        // ArrayIndexOutOfBoundsException.
        if(spans != null){
            for(Span span : spans){
                if( span != null) {
                    int start = span.getStart();
                    int end = span.getEnd();
                    String label = span.getType();
                    span.getProb();
                    for(; tokenCounter < start; ++tokenCounter){
                        spansStringBuilder.append(tokens[tokenCounter]).append(" ");
                    }
                    spansStringBuilder.append("<START:").append(label).append("> ");
                    for( ;tokenCounter < end; ++tokenCounter){
                        spansStringBuilder.append(tokens[tokenCounter]).append(" ");
                    }
                    spansStringBuilder.append("<END> ");
                }
            }
            // Tokens after the last span are copied as plain text.
            for(; tokenCounter < tokens.length; ++tokenCounter){
                spansStringBuilder.append(tokens[tokenCounter]).append(" ");
            }
        }
        return spansStringBuilder.toString().trim();
    }



    public static String getLoggerString(Span[] spanArr, String[] tokens) {
        StringBuilder loggerStr = new StringBuilder();
        // A probability of 0.5 prints as ".50" and 1.0 prints as "1.00". There is no leading zero
        // below one.
        DecimalFormat formatter = new DecimalFormat("#.00");

        // Unlike convertSpansToString, there is no null check, so spanArr and every span must be
        // non-null. The result keeps its trailing space because it is not trimmed.
        int tokenCounter = 0;
        for (Span span : spanArr) {
            int start = span.getStart();
            int end = span.getEnd();
            String label = span.getType();
            double prob = span.getProb();
            for (; tokenCounter < start; ++tokenCounter) {
                loggerStr.append(tokens[tokenCounter]).append(" ");
            }
            loggerStr.append("<start(").append(formatter.format(prob)).append("):").append(label).append("> ");
            for (; tokenCounter < end; ++tokenCounter) {
                loggerStr.append(tokens[tokenCounter]).append(" ");
            }
            loggerStr.append("<end> ");
        }
        for (; tokenCounter < tokens.length; ++tokenCounter) {
            loggerStr.append(tokens[tokenCounter]).append(" ");
        }

        return loggerStr.toString();
    }

    /**
     *
     * @param strArr is a String array
     * @param doubleArr is a double array
     * @return a strings of {strArr[i](doubleArr[i]), strArr[i+1](doubleArr[i+1]) ...}.
     */
    public static String getLoggerString(String[] strArr, double[] doubleArr) {
        StringBuilder loggerStr = new StringBuilder();

        // Mismatched lengths return null instead of throwing. For example, ["a","b"] with [0.5,
        // 1.0] gives "a(0.5) b(1.0)".
        if(strArr.length != doubleArr.length) {
            LOGGER.log(Level.WARNING, "String array and double array have different lengths.");
            return null;
        }

        for(int i=0; i<strArr.length; ++i) {
            loggerStr.append(strArr[i]).append("(").append(doubleArr[i]).append(")").append(" ");
        }

        return loggerStr.toString().trim();
    }

    /**
     * checks whether a value is present in the given array or not
     * @param value value to be checked
     * @param array array for value to be checked
     * @param <T> datatype of the value
     * @return true if Value is present in given array
     */
    public static <T> Boolean isValueInArray(T value, T[] array) {

        // Equality is called on value, so value must be non-null. Null elements in the array are
        // fine.
        for(T valueInArr : array) {
            if(value.equals(valueInArr)) return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Get JSONArray for given array[]
     * @param valueArr is a array of value
     * @param <T> is type of array
     * @return The JSONArray of array
     */
    public static<T> JSONArray getJSONArrForArray(T[] valueArr) {
        // A null or empty input returns null, not an empty JSONArray.
        if(valueArr != null && valueArr.length > 0) {
            JSONArray jsonArr = new JSONArray();
            for (T value : valueArr) {
                jsonArr.put(value);
            }
            return jsonArr;
        }
        return null;
    }

    /**
     * Get JSONArray for given 2D array
     * @param value2DArr is a value 2D array
     * @param <T> is the type of value2DArr
     * @return The JSONArray of a 2D Array
     */
    public static <T> JSONArray getJSONArrForArray(T[][] value2DArr) {
        if(value2DArr != null && value2DArr.length >0 ) {
            JSONArray jsonArr = new JSONArray();
            for (T[] valueArr : value2DArr) {
                // A null or empty row yields a null element, because the one-dimensional overload
                // returns null for it.
                jsonArr.put(RAZUtil.getJSONArrForArray(valueArr));
            }
            return jsonArr;
        }
        return null;
    }

    /**
     * Gets an Object[] of declared dataType containing data stored in a json array
     * @param jsonArr JSONArray object
     * @param dataType Object of type to be allocated in Object[]
     * @return Object[] containing data in JSONArray
     * @throws JSONException
     */
    public static Object[] getArrayForJsonArr(JSONArray jsonArr, Object dataType) throws JSONException {
        if(jsonArr != null && jsonArr.length() > 0) {
            // The type is chosen by comparing class-name strings. Only String is supported, and
            // dataType matters only for its class, so any String instance works. A null or empty
            // array returns null before dataType is touched, so an unsupported type only throws
            // when there is data.
            switch(dataType.getClass().toString()) {
                case "class java.lang.String" :
                    ArrayList<String> list = new ArrayList<>();
                    for(int i=0; i<jsonArr.length(); ++i) {
                        list.add(jsonArr.getString(i));
                    }
                    // Returns a real String[], so the cast in get2DArrayForJsonArr succeeds.
                    return list.toArray(new String[list.size()]);

                default:
                    throw new UnsupportedOperationException("Cannot get data from json array. Data type: \""
                            + dataType.getClass().toString() + "\"");
            }
        }
        return null;
    }
    
    /**
     * Gets an Object[][] of declared dataType containing data stored in a json array
     * @param jsonArr JSONArray object
     * @param dataType Object of type to be allocated in Object[][]
     * @return Object[][] containing data in JSONArray
     * @throws JSONException
     */
    public static Object[][] get2DArrayForJsonArr(JSONArray jsonArr, Object dataType) throws JSONException {
        if(jsonArr != null && jsonArr.length() > 0) {
            switch(dataType.getClass().toString()) {
                case "class java.lang.String" :
                    ArrayList<String[]> list = new ArrayList<>();
                    for(int i=0; i<jsonArr.length(); ++i) {
                        // Every element must itself be a JSON array. An empty inner array becomes
                        // a null row.
                        list.add((String[])getArrayForJsonArr(jsonArr.getJSONArray(i), dataType));
                    }
                    return list.toArray(new String[list.size()][]);

                default:
                    throw new UnsupportedOperationException("Cannot get data from json array. Data type: \""
                            + dataType.getClass().toString() + "\"");
            }
        }
        return null;
    }

    public static String getPropertyValueFromRAZProp(String propName) {
        // The file is loaded lazily, and never in training mode. A failed load is logged and not
        // thrown, so the lookup below then returns null unless razProperties was set.
        if(null == RAZResource.razProperties && !RAZConstants.isTraining) {
            try {
                RAZUtil.loadNLPProperties();
            } catch (Exception e) {
                RAZUtil.LOGGER.log(Level.SEVERE, "Unable to Load the Ask Zia Models",e);
            }
        }
        if(RAZResource.razProperties!=null && RAZResource.razProperties.containsKey(propName)) {
            return RAZResource.razProperties.get(propName);
        }
        return null;
    }

    /**
     * Fetches the prop value from the dynamic props, App Prop, service props and Raz Prop File
     * @param propName Key of the Prop
     * @return String Prop Value
     */
    public static String getPropertyValue(String propName) {
        // Sources are checked in this order: dynamic map, app properties, service properties, then
        // the raz properties file. The first non-null value wins, so reordering changes which
        // source overrides which. A miss in all four logs a warning on every call and returns
        // null.
        String dynamicPropValue = RAZResource.dynamicPropValueMap.get(propName);
        if(dynamicPropValue != null) {
            return dynamicPropValue;
        }

        String appPropertyValue = NLPUtil.getAppPropValue(propName);
        if(appPropertyValue != null){
            return appPropertyValue;
        }

        if(RAZResource.razServiceProperties != null && RAZResource.razServiceProperties.containsKey(propName)){
            return RAZResource.razServiceProperties.get(propName);
        }
        
        String razPropValue = getPropertyValueFromRAZProp(propName);
        if(razPropValue != null){
            return razPropValue;
        }
        LOGGER.log(Level.WARNING,"Unable to get value from app.properties for key: " + propName);
        return null;
    }

    public static String getPathForProp(String propName) throws IOException {
        String value = getPropertyValue(propName);
        if(value != null) {
            // Relative values resolve against RAZResource.basePath when it is set, otherwise
            // against the classpath root's parent.
            String pathToWebInf = RAZUtil.getCanonicalPathToWEBINFDir();
            RAZUtil.LOGGER.log(Level.INFO, "Path to App Property : " + pathToWebInf + "; " + propName);
            File file = new File (pathToWebInf,RAZUtil.getPropertyValue(propName));
            return file.getCanonicalPath();
        }
        return null;
    }
    
    private static String getCanonicalPathForAppProp(String propertyName) throws IOException {
        try {
            String pathToWebInf = RAZUtil.getCanonicalPathToWEBINFDir();
            RAZUtil.LOGGER.log(Level.INFO, "Path to App Property : " + pathToWebInf + "; " + propertyName);
            File file = new File (pathToWebInf,RAZUtil.getPropertyValue(propertyName));
            return file.getCanonicalPath();
        } catch (IOException ex) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while trying to determine the propertyName value path. PropName: . " + propertyName, ex);
            throw ex;
        }
    }
    
    public static String getFullPath(String relativePath) throws IOException {
        String webInfDirectoryPath = RAZUtil.getCanonicalPathToWEBINFDir();
        try {
            File file = new File(webInfDirectoryPath, relativePath);
            return file.getCanonicalPath();
        } catch(IOException e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= " + webInfDirectoryPath + " and relative path=" + relativePath, e);
            throw e;
        }
    }
    
    public static String getFullPath(String relativePath, String basePath) throws IOException {
        // A null basePath falls back to getCanonicalPathToWEBINFDir. A null relativePath logs at
        // SEVERE and returns null rather than throwing.
        if(basePath == null && relativePath != null){
            return getFullPath(relativePath); 
        }
        if(basePath != null && relativePath != null) {
            try {
                File file = new File(basePath, relativePath);
                return file.getCanonicalPath();
            } catch(IOException e) {
                RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= " + basePath + " and relative path=" + relativePath, e);
                throw e;
            }
        }
        RAZUtil.LOGGER.log(Level.SEVERE,"Exception occured while trying to find complete path for base path= " + basePath + " and relative path=" + relativePath);
        return null;
    }
    
    public static String getRazPropertiesFileName() {
        return "./conf/raz_properties.txt";
    }
    
    public static String getAssociatedMatchLimiterType(){
        try {
            String limiter = RAZUtil.getPropertyValue("ASSOCIATED_MATCH_LIMITER_TYPE");
            // A missing value or any lookup failure yields "COUNT_LIMIT". Any other string is
            // passed through unchecked.
            return limiter == null ? "COUNT_LIMIT" : limiter;
        } catch(Exception e) {
            return "COUNT_LIMIT";
        }
    }
    
    public static Integer getAssociatedMatchLimit(){
        try {
            // parseInt(null) throws NumberFormatException, so a missing or malformed value both
            // fall back to 10.
            return Integer.parseInt(RAZUtil.getPropertyValue("ASSOCIATED_MATCH_LIMIT"));
        } catch(Exception e) {
            return 10;
        }
    }
    
    public static Integer getAssociatedMatchHOPLimit(){
        try {
            // A missing or malformed value falls back to 5.
            return Integer.parseInt(RAZUtil.getPropertyValue("ASSOCIATED_MATCH_HOP_LIMIT"));
        } catch(Exception e) {
            return 5;
        }
    }
    
    public static String getCanonicalPathToWEBINFDir() throws IOException {
       // When basePath is set, it wins and is returned without being canonicalised.
       if(RAZResource.basePath != null) {
           return RAZResource.basePath;
       }
       // The context class loader's classpath root is used, and its parent is taken. For example,
       // ".../WEB-INF/classes/" gives ".../WEB-INF".
       String path = Thread.currentThread().getContextClassLoader().getResource("").getPath();
       File serverHome = new File(path).getParentFile();
       return serverHome.getCanonicalPath();
    }
    
    public static String getLRUMechanismForMeta() {
        try {
            String lruMechanismForMeta = RAZUtil.getPropertyValue("LRU_MECHANISM_FOR_META");
            if(lruMechanismForMeta == null) {
                return "count";
            }
            // Matching ignores case. Only "count" or "memory" is ever returned, and anything else
            // becomes "count".
            String lowerCasedLRUMechForData = lruMechanismForMeta.toLowerCase();
            if(lowerCasedLRUMechForData.equals("count")) {
                return "count";
            } else if(lowerCasedLRUMechForData.equals("memory")) {
                return "memory";
            } else {
                return "count";
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the LRU_MECHANISM_FOR_SRL_DATA. So, using the default mechanism");
            return "count";
        }
    }
    
    public static String getLRUMechanismForSRL() {
        try {
            String lruMechanismForData = RAZUtil.getPropertyValue("LRU_MECHANISM_FOR_SRL_DATA");
            if(lruMechanismForData == null) {
                return "count";
            }
            // Matching ignores case. Only "count" or "memory" is ever returned, and anything else
            // becomes "count".
            String lowerCasedLRUMechForData = lruMechanismForData.toLowerCase();
            if(lowerCasedLRUMechForData.equals("count")) {
                return "count";
            } else if(lowerCasedLRUMechForData.equals("memory")) {
                return "memory";
            } else {
                return "count";
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the LRU_MECHANISM_FOR_SRL_DATA. So, using the default mechanism");
            return "count";
        }
    }
    
    public static long getMaxMemForLRUMeta() {
        try {
            String maxMemForLRUMeta = RAZUtil.getPropertyValue("MAX_MEM_FOR_LRU_META");
            // A missing or unparsable value gives the default 50000000. Negative values are
            // returned as parsed.
            if(maxMemForLRUMeta == null) {
                return 50000000L;
            }
            return Long.parseLong(maxMemForLRUMeta);
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the APPPROPERTY_MAX_MEM_FOR_META. So, using the default value");
            return 50000000L;
        }
    }
    
    public static long getThresholdMemForMetaLRUCache() {
        try {
            String thresholdMetaLRUMem = RAZUtil.getPropertyValue("THRESHOLD_MEM_FOR_LRU_META");
            // A missing or unparsable value gives the default 10000000.
            if(thresholdMetaLRUMem == null) {
                return 10000000L;
            }
            return Long.parseLong(thresholdMetaLRUMem);
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the THRESHOLD_MEM_FOR_LRU_META. So, using the default value");
            return 10000000L;
        }
    }
    
    public static long getMaxMemForLRUSRLData() {
        try {
            String maxMemForLRUSRLData = RAZUtil.getPropertyValue("MAX_MEM_FOR_LRU_SRL_DATA");
            // A missing or unparsable value gives the default 50000000.
            if(maxMemForLRUSRLData == null) {
                return 50000000L;
            }
            return Long.parseLong(maxMemForLRUSRLData);
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the MAX_MEM_FOR_LRU_SRL_DATA. So, using the default value");
            return 50000000L;
        }
    }
    
    public static long getThresholdMemForDataLRUCache() {
        try {
            String thresholdMemForData = RAZUtil.getPropertyValue("THRESHOLD_MEM_FOR_LRU_SRL_DATA");
            // A missing or unparsable value gives the default 10000000.
            if(thresholdMemForData == null) {
                return 10000000L;
            }
            return Long.parseLong(thresholdMemForData);
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the THRESHOLD_MEM_FOR_LRU_SRL_DATA. So, using the default value");
            return 10000000L;
        }
    }

    public static DataModelRequestInterface getDataModelRequest()
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	String dateModelRequestImplClass = getDataModelRequestImplClass();
        // This one ignores useDefaultImplementations. The configured class needs a public no-arg
        // constructor and must implement DataModelRequestInterface, or a ClassCastException
        // follows.
        return (DataModelRequestInterface) Class.forName(dateModelRequestImplClass).newInstance();
    }
    
    public static NLPDataModelRequester getNLPDataModelRequester()
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Default mode skips the reflective lookup entirely.
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return new DataModelRequestDemoImpl();
        }
        String nlpDataModelRequestImplClass = getNLPDataModelRequestImplClass();
        return (NLPDataModelRequester) Class.forName(nlpDataModelRequestImplClass).newInstance();
    }
    
    public static NLPColumnDataAPIInterface getNLPColumnEnumDataRequester()
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return new ColumnDataHandler2();
        }
        String columnDataRequestImplClass = getNLPColumnDataRequestImplClass();
        return (NLPColumnDataAPIInterface) Class.forName(columnDataRequestImplClass).newInstance();
    }
    
    public static Boolean isDefaultLRUStorageEnabled() {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return true;
        }
        String lruMetaStorage = getDefaultLRUStorageStatus();
        // Any value other than "true" (ignoring case) disables this. An absent value enables it.
        if(lruMetaStorage != null) {
            Boolean isDefaultLRUStorageEnabled = lruMetaStorage.equalsIgnoreCase("true");
            return isDefaultLRUStorageEnabled;
        }
        return Boolean.TRUE;
    }
    
    public static Boolean isDefaultSecondaryStorageEnabled() {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return true;
        }
        String redisMetaStorage = getDefaultSecondaryStorageStatus();
        // Any value other than "true" (ignoring case) disables this. An absent value also disables
        // it, unlike the LRU flag.
        if(redisMetaStorage != null) {
            Boolean isDefaultLRUStorageEnabled = redisMetaStorage.equalsIgnoreCase("true");
            return isDefaultLRUStorageEnabled;        }
        return Boolean.FALSE;
    }
    
    public static Boolean isRankingEngineMultiThreadFlowEnabled() {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return true;
        }
        String value = getRankingEngineMultiThreadFlow();
        // Only "false" (ignoring case) disables this, so an absent or misspelled value leaves it
        // on.
        if(value != null && value.equalsIgnoreCase("false")) {
            return false;
        }
        return true;
    }

    /**
     * Instantiates the RankingEngine class or the Old RankingEngine class based on raz prop
     * @param zdbID current user zdbID
     * @param clusterID current user clusterID
     * @param request current user request
     * @return Instance of RankingEngineInterface : RankingEngine, Old RankingEngine
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     */
    public static RankingEngineInterface getRankingEngineImpl(Long zdbID, Long clusterID,
        HttpServletRequest request) throws InstantiationException, ClassNotFoundException, IllegalAccessException {
        // Only "true" (ignoring case) selects the new engine. This choice does not consult
        // useDefaultImplementations. The other engine takes none of the arguments.
        String value = isNewRankingEngineImplEnabled();
        if(value != null && value.equalsIgnoreCase("true")) {
            return new RankingEngine(zdbID, clusterID, request);
        }
        return new com.zoho.nlp.raz.interpretation.ranking.RankingEngine();
    }
    
    public static Boolean isNewNarrationEngineFlowEnabled() {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return true;
        }
        String value = getNarrationEngineFlow();
        // Only "false" (ignoring case) disables this, so an absent or misspelled value leaves it
        // on.
        if(value != null && value.equalsIgnoreCase("false")) {
            return false;
        }
        return true;
    }

    /**
     * Get mapper cluster combination limit for expected mapping
     * @return Combination limit
     */
    public static Integer getMapperClusterCombinationLimit() {
        String combinationPropertyValue = RAZUtil.getPropertyValue("MAPPER_CLUSTER_COMBINATION_LIMIT");
        // An absent value returns -1. A malformed value throws NumberFormatException, unlike the
        // other numeric getters, which fall back to a default.
        if(combinationPropertyValue == null) {
            return -1;
        }
        Integer combinatonLimit = Integer.parseInt(combinationPropertyValue);
        return combinatonLimit;
    }
    
    public static DataModelStorageInterface getMetaSecondaryStorageImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Returns null in default mode, when no class is configured, or when reflective loading
        // fails, so callers must handle null. A ClassCastException is not caught.
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Secondary storage is not enabled for default implementation");
            return null;
        }
        String dmImpl = getDataModelSecondaryStorageImplClass();
        if(dmImpl != null){
            try {
                DataModelStorageInterface dataModelStorageInterface = (DataModelStorageInterface) Class.forName(dmImpl).newInstance();
                return dataModelStorageInterface;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                RAZUtil.LOGGER.log(Level.SEVERE, "Secondary storage interface implementation not found", e);
                return null;
            }
        }
        return null;
    }
    
    public static ColumnDataStorageInterface getColumnDataSecondaryStorageImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Returns null in default mode, when no class is configured, or when reflective loading
        // fails, so callers must handle null. A ClassCastException is not caught.
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Secondary storage is not enabled for default implementation");
            return null;
        }
        String dmImpl = getColumnDataSecondaryStorageImplClass();
        if(dmImpl != null){
            try {
                ColumnDataStorageInterface colDataStorageInterface = (ColumnDataStorageInterface) Class.forName(dmImpl).newInstance();
                return colDataStorageInterface;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                RAZUtil.LOGGER.log(Level.SEVERE, "Secondary storage interface implementation not found", e);
                return null;
            }
        }
        return null;
    }

    public static CombinationValidatorInterface getCombinationValidatorImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Using default Combination Validator. This always returns true.");
            return new CombinationValidatorDefaultImpl();
    	}
    	// The configured class needs a public no-arg constructor and must implement
    	// CombinationValidatorInterface.
    	String cv = getCombinationValidatorImplClass();
    	return (CombinationValidatorInterface)Class.forName(cv).newInstance();
    }

    /**
     * This method helps to return the Instance of MapperInterface based on the implementation that we usually provide in the raz prop file.
     * @return Instance of MapperInterface
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static MapperInterface getMapper() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Using default Mapper implementation. There is no Mapper Implementaiton key in raz properties");
            return new MapperEngineRelImpl();
    	}
    	// The configured class needs a public no-arg constructor and must implement
    	// MapperInterface.
    	String mapperImplClass = getMapperEngineImplClass();
        return (MapperInterface) Class.forName(mapperImplClass).newInstance();
    }

}
