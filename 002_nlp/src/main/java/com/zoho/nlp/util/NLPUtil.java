package com.zoho.nlp.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.skills.ExtractReportsInfo;
import com.zoho.nlp.conversation.skills.ExtractReportsInfoAPIInterface;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.englishdict.EnglishDictUtil;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceExceptions;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.TraceManager;
import com.zoho.sas.container.AppResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * General helpers for application properties, resource paths, file reading, JSON array
 * conversion, span handling, tokenizing and stemming, and feature flag lookups.
 */
public class NLPUtil
{
    public static final String NEW_LINE = System.getProperty("line.separator");

    public static final String HTML_NEW_LINE = "<br/>";

    public static final String TAB = "\t";

    public static final String HTML_TAB_SPACE = "&emsp;";

    private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());

    private static Pattern whiteSpacePattern = Pattern.compile("[\\t\\s]+");

    public static Set<String> nlpTracerUsers = new HashSet();

    public static final Function[] AGG_FUNCTIONS = {Function.SUM, Function.MAXIMUM, Function.MINIMUM, Function.AVERAGE,
            Function.STANDARD_DEVIATION, Function.VARIANCE, Function.COUNT, Function.DISTINCT_COUNT, Function.MEDIAN,
            Function.MODE};

    public static Set<Function> aggFunctionsSet = new HashSet<>();

    /**
     * Fills the lookup set from AGG_FUNCTIONS once, at class load.
     */
    static
    {
        aggFunctionsSet.addAll(Arrays.asList(AGG_FUNCTIONS));
    }

    /**
     * Any lookup exception gives null, which is indistinguishable from a missing key.
     */
    public static String getAppPropValue(String key)
    {
        try
        {
            String value = AppResources.getProperty(key);
            return value;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Tracing needs both the TRACING property to parse as true (case-insensitive "true") and the
     * per-user tracer flag. A missing property or any exception gives FALSE.
     */
    public static Boolean isTracingEnabled()
    {
        String tracingKey = null;
        try
        {
        	tracingKey = getPropertyValue("TRACING");
            if(tracingKey != null)
            {
                Boolean canUseNLPTracer = canUseNLPTracer();
                return Boolean.valueOf(tracingKey) && canUseNLPTracer;
            }
            return Boolean.FALSE;
        }
        catch(Exception e)
        {
        }
        return Boolean.FALSE;
    }

    /**
     * Each call reflectively builds a new wrapper instance when the wrapper class property is set.
     * It falls back to ExtractReportsInfo when the property is unset or instantiation fails. It
     * returns null only if the fallback constructor itself throws.
     */
    public static ExtractReportsInfoAPIInterface getProcessorInstance()
    {
    	ExtractReportsInfoAPIInterface extractReportsInfoAPIInterface = null;
        try
        {
        	  if(getReportsInfoWrapperImpl() != null){
                  extractReportsInfoAPIInterface = getReportsInfoWrapperImpl();
              }
              else{
            	  extractReportsInfoAPIInterface = new ExtractReportsInfo();
              }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while creating object for specified source", ex );
        }
       
		return extractReportsInfoAPIInterface;
    }
    
    /**
     * The property must name a fully qualified class with a public no-arg constructor that
     * implements ExtractReportsInfoAPIInterface. A wrong class or cast failure is logged and gives
     * null.
     */
    private static ExtractReportsInfoAPIInterface getReportsInfoWrapperImpl()
    {
        try
        {
            String propertyVal = getPropertyValue("NLP_EXTRACT_REPORTS_INFORMATION_WRAPPER_CLASS");
            if(propertyVal == null)
            {
                return null;
            }
            return (ExtractReportsInfoAPIInterface) Class.forName(propertyVal).newInstance();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting the instance for Reports Info Wrapper", e);
        }
        return null;
    }

    /**
     * value must be non-null because equals is called on it. Null array elements are fine.
     */
    public static<T> Boolean isValueInArray(T value, T[] array)
    {
        for (T valueInArr : array)
        {
            if(value.equals(valueInArr))
            {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * A null or empty array gives null, not an empty JSONArray.
     */
    public static <T> JSONArray getJSONArrForArray(T[] valueArr)
    {
        if(valueArr != null && valueArr.length > 0)
        {
            JSONArray jsonArr = new JSONArray();
            for (T value : valueArr)
            {
                jsonArr.put(value);
            }
            return jsonArr;
        }
        return null;
    }

    /**
     * Each row goes through the one-dimensional overload, so an empty row is put as null.
     */
    public static <T> JSONArray getJSONArrForArray(T[][] value2DArr)
    {
        if(value2DArr != null && value2DArr.length > 0)
        {
            JSONArray jsonArr = new JSONArray();
            for (T[] valueArr : value2DArr)
            {
                jsonArr.put(getJSONArrForArray(valueArr));
            }
            return jsonArr;
        }
        return null;
    }

    /**
     * dataType is used only for its runtime class, and only String is supported; any other class
     * throws UnsupportedOperationException. A null or empty array returns null before dataType is
     * read.
     */
    public static Object[] getArrayForJsonArr(JSONArray jsonArr, Object dataType) throws JSONException
    {
        if(jsonArr != null && jsonArr.length() > 0)
        {
            switch (dataType.getClass().toString())
            {
                case "class java.lang.String":
                {
                    List<String> list = new ArrayList();
                    for (int i = 0; i < jsonArr.length(); i++)
                    {
                        list.add(jsonArr.getString(i));
                    }
                    return list.toArray(new String[list.size()]);
                }
                default:
                    throw new UnsupportedOperationException("Cannot get data from json array. " + "Data type: \"" + dataType.getClass().toString() + "\"");
            }
        }
        return null;
    }

    /**
     * An empty inner array comes back as a null row.
     */
    public static Object[][] get2DArrayForJsonArr(JSONArray jsonArr, Object dataType) throws JSONException
    {
        if(jsonArr != null && jsonArr.length() > 0)
        {
            switch (dataType.getClass().toString())
            {
                case "class java.lang.String":
                {
                    List<String[]> list = new ArrayList();
                    for (int i = 0; i < jsonArr.length(); i++)
                    {
                        list.add((String[]) NLPUtil.getArrayForJsonArr(jsonArr.getJSONArray(i), dataType));
                    }
                    return list.toArray(new String[list.size()][]);
                }
                default:
                    throw new UnsupportedOperationException("Cannot get data from json array. " + "Data type: \"" + dataType.getClass().toString() + "\"");
            }
        }
        return null;
    }
    
    /**
     * An unknown timezone ID makes TimeZone.getTimeZone return GMT. A missing user or an empty ID
     * uses the JVM default.
     */
    public static TimeZone getTimeZone()
    {
    	User user = IAMUtil.getCurrentUser();
		if(user != null)
		{
			String timeZone = user.getTimezone();
			if(timeZone == null || timeZone.isEmpty())
			{
				return TimeZone.getDefault();			
			}
    		return TimeZone.getTimeZone(user.getTimezone());    		
		}
		else
		{
			return TimeZone.getDefault();
		}
    }
	
    /**
     * Falls back to "en" when there is no user or no language. Country is applied only together
     * with a language.
     */
    public static Locale getLocale()
    {
    	User user = IAMUtil.getCurrentUser();
    	if(user != null)
    	{
    		String language = user.getLanguage();
    		String country = user.getCountry();
    		if(language == null || language.isEmpty())
    		{
    			return new Locale("en");
    		}
    		else if(country == null || country.isEmpty())
    		{
    			return new Locale(language);
    		}
    		return new Locale(language,country);
    	}
    	else
    	{
    		return new Locale("en");
    	}
    }

    /**
     * Returns the property value based on the service name, query language and NLPResource.
     */
    public static String getPropertyValue(String propName)
    {
        Language language = getQueryLanguage();
        String serviceName = getServiceName();
        return getPropertyValue(propName, serviceName, language);
    }

    public static String getPropertyValue(String propName, String serviceName, Language language)
    {
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        return nlpResource.getPropertyValue(propName, serviceName, language);
    }

    public static String toLowerCase(String query)
    {
        if(query != null)
        {
            return query.toLowerCase();
        }
        return query;
    }
    
    public static String trim(String query)
    {
        if(query != null)
        {
            return query.trim();
        }
        return query;
    }

    /**
     * A whitespace-only value trims to "" and splits to a single empty token, not an empty array.
     * Null and "" give an empty array.
     */
    public static String[] splitByWhiteSpace(String value)
    {
        if(value != null && value.length() > 0)
        {
            String trimmedValue = trim(value);
            return trimmedValue.split("\\s+");
        }
        return new String[0];
    }
    
    /**
     * Lowercases everything after the first character, so "mcDonald" becomes "Mcdonald". For an
     * empty string, substring throws and the lowercased input is returned.
     */
    public static String capitalizeFirstLetter(String word)
    {
        try
        {
            StringBuilder capitalizeWord = new StringBuilder();
            word = word.toLowerCase();
            String firstChar = word.substring(0, 1);
            String afterFirstChar = word.substring(1);
            capitalizeWord.append(firstChar.toUpperCase()).append(afterFirstChar);
            return capitalizeWord.toString().trim();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Some exception occurred while capitalizing the word", e);
            return word;
        }
    }
    
    /**
     * Collapses whitespace runs into single spaces and lowercases each word after its first
     * letter, so "  new   YORK " becomes "New York". An empty token makes substring throw, and the
     * original input is returned.
     */
    public static String capitalizeWord(String word)
    {
        try
        {
    	String[] wordsArr = splitByWhiteSpace(word);
    	StringBuilder capitalizeWord = new StringBuilder();
    	for (String token : wordsArr)
    	{
    		token = token.toLowerCase();
    		String firstChar = token.substring(0,1);
    		String afterFirstChar = token.substring(1);
                capitalizeWord.append(firstChar.toUpperCase()).append(afterFirstChar).append(" ");
    	}
            return capitalizeWord.toString().trim();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Some exception occurred while capitalizing the word", e);
            return word;
        }
    }
    
    public static String[] tokenize(String query)
    {
        return tokenize(query, new Span[0]);
    }
    
    public static String[] tokenize(String query, Span[] dictSpans)
    {
        NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
        return nlpCoreImpl.tokenize(query, dictSpans);
    }

    public static String[] stemTokens(String[] tokenArr) {
        return stemTokens(tokenArr, Boolean.FALSE);
    }
    /**
     * Elapsed nanoseconds are recorded under "Stemmer.stemTokens". The output keeps the same order
     * and length as the input.
     */
    public static String[] stemTokens(String[] tokenArr, Boolean logCheck) {
        NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
        Long startTime = System.nanoTime();
        List<String> stemmedTokenList = new ArrayList<>();
        for(String token : tokenArr) {
            String stemmedToken = nlpCoreImpl.stem(token);
            stemmedTokenList.add(stemmedToken);
        }
        String[] stemmedTokens = stemmedTokenList.toArray(new String[stemmedTokenList.size()]);
        Long endTime = System.nanoTime();
        NLPTracer.updatedModuleTimeLog("Stemmer.stemTokens", (endTime - startTime));
        return stemmedTokens;
    }

    public static TraceManager getNLPTraceManager()
    {
        return NLPThreadLocal.getTraceManager();
    }
    
    /**
     * The pattern removes every whitespace character, not only spaces, so "a b\tc" becomes "abc".
     * sourceString must be non-null.
     */
    public static String removeSpaces(String sourceString)
    {
        Matcher matcher = whiteSpacePattern.matcher(sourceString);
        if(matcher.find())
        {
            sourceString = matcher.replaceAll("");
        }
        return sourceString;
    }

    public static Boolean canUseNLPTracer()
    {
        Boolean isEnabled = getUserPropertyBooleanValue("USER_PROPERTY_IS_TRACER_ENABLED", Boolean.FALSE);
        return isEnabled;
    }    
    
    /**
     * An exact, case-sensitive match against the static nlpTracerUsers set.
     */
    public static Boolean canUseNLPTracer(String emailID)
    {
        if(emailID != null && nlpTracerUsers != null && nlpTracerUsers.contains(emailID))
        {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }


    /**
     * A base path configured on NLPResource wins and is returned as is, without canonicalizing.
     * Otherwise the parent of the classpath root is used. When that root is WEB-INF/classes, this
     * gives WEB-INF.
     */
    public static String getCanonicalPathToWEBINFDir() throws NLPException
    {
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        if(nlpResource.getBasePath() != null)
        {
            return nlpResource.getBasePath();
        }
        try
        {
            String path = Thread.currentThread().getContextClassLoader().getResource("").getPath();
            File serverHome = new File(path).getParentFile();
            return serverHome.getCanonicalPath();
        }
        catch (IOException ex)
        {
            String additionalParam = "Path: WEB-INF";
            throw new NLPException(NLPResourceExceptions.CANONICALPATH_NOT_FOUND, ex, additionalParam);
        }
    }
    
    /**
     * Canonicalizing resolves ".." and "." segments. For example, base /a/WEB-INF with
     * "conf/../data/x.txt" gives /a/WEB-INF/data/x.txt. An IOException is rethrown as
     * BASEPATH_NOT_FOUND.
     */
    public static String getFullPath(String relativePath) throws NLPException
    {
        String webInfDirectoryPath = null;
        try
        {
            webInfDirectoryPath = getCanonicalPathToWEBINFDir();
            File file = new File(webInfDirectoryPath, relativePath);
            return file.getCanonicalPath();
        }
        catch (IOException e)
        {
            String webInfDirParam = String.format("webInfDirectoryPath: %s", webInfDirectoryPath);
            String relativePathParam = String.format("Relative path: %s", relativePath);
            NLPException nlpException = new NLPException(NLPResourceExceptions.BASEPATH_NOT_FOUND, e, webInfDirParam, relativePathParam);
            LOGGER.log(Level.SEVERE, "", e);
            throw nlpException;
        }
    }
    
    /**
     * A null basePath defers to the WEB-INF lookup. A null relativePath is logged and yields null
     * rather than an exception.
     */
    public static String getFullPath(String relativePath, String basePath) throws NLPException
    {
        if(basePath == null && relativePath != null)
        {
            return getFullPath(relativePath);
        }
        else if(basePath != null && relativePath != null)
        {
            try
            {
                File file = new File(basePath,relativePath);
                return file.getCanonicalPath();
            }
            catch (IOException e)
            {
                String basePathParam = String.format("Basepath: %s", basePath);
                String relativePathParam = String.format("Relative path: %s", relativePath);
                NLPException nlpException = new NLPException(NLPResourceExceptions.BASEPATH_NOT_FOUND, e, basePathParam, relativePathParam);
                LOGGER.log(Level.SEVERE, "", nlpException);
                throw nlpException;
            }
        }
        
        LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= {0}", basePath);
        return null;
    }

    /**
     * A missing property value reaches getFullPath as null and so yields null.
     */
    public static String getFullPathForProperty(String property) throws IOException, NLPException
    {
        String propertyValue = getPropertyValue(property);
        return getFullPath(propertyValue, NLPResourceManager.getNLPResource().getBasePath());
    }

    /**
     * Joins the non-empty lines with no separator, so "ab", "", "cd" become "abcd". FileReader
     * decodes with the platform default charset.
     */
    public static String readFile(String file) throws FileNotFoundException, IOException
    {
        File outputSingleDatePattern = new File(file);
        BufferedReader br = new BufferedReader(new FileReader(outputSingleDatePattern));
        StringBuilder contentBuilder = new StringBuilder("");
        String line;
        while ((line = br.readLine()) != null)
        {
            if(!line.isEmpty())
            {
                contentBuilder.append(line);
            }
        }
        br.close();
        return contentBuilder.toString();
    }

    /**
     * Recurses into subdirectories but does not descend through symbolic links. The boolean result
     * of delete is not checked.
     */
    public static void deleteDir(File file)
    {
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents)
            {
                if (! Files.isSymbolicLink(f.toPath()))
                {
                    deleteDir(f);
                }
            }
        }
        file.delete();
    }
    
    /**
     * Drops empty lines but keeps whitespace-only ones. Both read and close failures surface as
     * FILE_CONTENTS_NOT_READ.
     */
    public static String[] readFileContents(String file) throws NLPException
    {
        List<String> fileContents = new ArrayList();
        File outputSingleDatePattern = new File(file);
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(outputSingleDatePattern));
            String line;
            while ((line = br.readLine()) != null)
            {
                if(!line.isEmpty())
                {
                    fileContents.add(line);
                }
            }
        }
        catch(Exception e)
        {
            throw new NLPException(NLPResourceExceptions.FILE_CONTENTS_NOT_READ, e);
        }
        finally
        {
            if(br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException ex)
                {
                    throw new NLPException(NLPResourceExceptions.FILE_CONTENTS_NOT_READ, ex);
                }
            }
        }
        
        return fileContents.toArray(new String[fileContents.size()]);
    }
    
    /**
     * Builds the scoped property key as serviceName_key_languageValue, adding each part only when
     * it is non-null. For example, "TRACING" with service "S" and no language gives "S_TRACING".
     */
    public static String getFullProperty(String propertyKey, String serviceName, Language language)
    {
        if(serviceName != null)
        {
            propertyKey = serviceName + "_" + propertyKey;
        }
        if(language != null)
        {
            propertyKey = propertyKey + "_" + language.getValue();
        }
        return propertyKey;
    }
    
    public static String getCanonicalPathForAppProp(String propertyName) throws NLPException
    {
        try
        {
            String pathToWebInf = NLPUtil.getCanonicalPathToWEBINFDir();
            LOGGER.log(Level.INFO, "Path to App Property : {0}; {1}", new Object[]{pathToWebInf, propertyName});
            File file = new File(pathToWebInf, NLPUtil.getPropertyValue(propertyName));
            return file.getCanonicalPath();
        }
        catch (IOException ex)
        {
            String additionalParam = "App Property Value Path: "+propertyName;
            NLPException nlpEx = new NLPException(NLPResourceExceptions.CANONICALPATH_NOT_FOUND, ex, additionalParam);
            LOGGER.log(Level.SEVERE, "", nlpEx);
            throw nlpEx;
        }
    }
    
    /**
     * Returns null when the property is unset, so callers must check the result.
     */
    public static String getPathForProp(String propName) throws NLPException
    {
        String value = getPropertyValue(propName);
        if(value != null)
        {
            try
            {
                String pathToWebInf = NLPUtil.getCanonicalPathToWEBINFDir();
                LOGGER.log(Level.INFO, "Path to App Property : {0}; {1}", new Object[]{pathToWebInf, propName});
                File file = new File(pathToWebInf, NLPUtil.getPropertyValue(propName));
                return file.getCanonicalPath();
            }
            catch (IOException ex)
            {
                String additionalParam = "Property Value: "+NLPUtil.getPropertyValue(propName);
                NLPException nlpEx = new NLPException(NLPResourceExceptions.CANONICALPATH_NOT_FOUND, ex, additionalParam);
                LOGGER.log(Level.SEVERE, "", nlpEx);
                throw nlpEx;
            }
        }
        return null;
    }

    public static String getPathToReportsConstantEntitiesDictFile() throws NLPException {
        String relativePath = NLPUtil.getPropertyValue("RAZ_CONSTANT_SYNONYMS_FILE_PATH");
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        return getFullPath(relativePath, nlpResource.getBasePath());
    }

    public static String getPathToPolarityData() throws IOException, NLPException {
        String relativePath = NLPUtil.getPropertyValue("POLARITY_DATA");
        return getFullPath(relativePath, NLPUtil.getBasePath());
    }

    /**
     * Returns the first matching index, or -1 when absent. value must be non-null.
     */
    public static int getIndexOf(String[] list, String value)
    {
        for (int i = 0; i < list.length; i++)
        {
            if(value.equals(list[i]))
            {
                return i;
            }
        }
        return -1;
    }

    public static Long getDefaultDBId()
    {
        // Parsed as a decimal long. A non-numeric value throws NumberFormatException.
        String propertyVal = getPropertyValue("DEFAULT_DB_ID");
        if(propertyVal != null)
        {
            return Long.parseLong(propertyVal, 10);
        }
        return null;
    }
    
    /**
     * The default applies only when the property is absent. Any present value other than a
     * case-insensitive "true" gives FALSE.
     */
    public static Boolean getBooleanPropertyValue(Boolean defaultValue, String property)
    {
        Boolean boolPropVal = defaultValue;
        String propertyVal = getPropertyValue(property);
        if(propertyVal != null)
        {
            if(propertyVal.equalsIgnoreCase("true"))
            {
                boolPropVal = Boolean.TRUE;
            }
            else
            {
                boolPropVal = Boolean.FALSE;
            }
        }
        return boolPropVal;
    }
    
    /**
     * Defaults to TRUE. Only the exact lowercase "false" disables it, so "FALSE" still counts as
     * TRUE.
     */
    public static Boolean useConnectorSynonyms()
    {
        String propertyVal = getPropertyValue("USE_CONNECTOR_SYNONYMS");
        if(propertyVal != null)
        {
            if(propertyVal.equals("false"))
            {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.TRUE;
        }
    }

    public static Boolean useChunkerRules()
    {
        String propertyVal = getPropertyValue("USE_CHUNKER_RULES");
        if(propertyVal != null)
        {
            if(propertyVal.equals("false"))
            {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.TRUE;
        }
    }
    
    public static Boolean isNormalFlowForTrieFuzzyMatch()
    {
        String propertyVal = getPropertyValue("USE_NORMAL_FLOW_FOR_TRIE_FUZZY_MATCH");
        if(propertyVal != null)
        {
            if(propertyVal.equals("false"))
            {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.TRUE;
        }
    }

    /**
     * Orders the spans by start index using a TreeMap keyed on start. Spans that share a start
     * keep only the last one iterated, so [0,2) and [0,3) come back as a single span. Null entries
     * are skipped.
     */
    public static Span[] getSortedSpans(Set<Span> baseNERSpans)
    {
        Map<Integer, Span> startIndexVSSpan = new TreeMap();
        for (Span span : baseNERSpans)
        {
            if(span != null)
            {
                Integer startIndex = span.getStart();
                startIndexVSSpan.put(startIndex, span);
            }
        }
        return startIndexVSSpan.values().toArray(new Span[startIndexVSSpan.values().size()]);
    }

    /**
     * Renders the tokens in OpenNLP name-finder training markup. With tokens [show, sales, by,
     * region] and one span [1,2) of type "measure", the result is "show <START:measure> sales
     * <END> by region". The spans must be sorted by start and must not overlap, because
     * tokenCounter only moves forward. A null spans array yields an empty string even when tokens
     * exist.
     */
    public static String convertSpansToString(Span[] spans, String[] tokens)
    {
        StringBuilder spansStringBuilder = new StringBuilder("");
        int tokenCounter = 0;
        if(spans != null)
        {
            try
            {
                for (Span span : spans)
                {
                    if(span != null)
                    {
                        int start = span.getStart();
                        int end = span.getEnd();
                        String label = span.getType();
                        double probability = span.getProb();
                        // Copies the plain tokens that sit before the span. If the span starts
                        // behind tokenCounter, this loop does nothing.
                        for (; tokenCounter < start; tokenCounter++)
                        {
                            spansStringBuilder.append(tokens[tokenCounter]).append(" ");
                        }
                        spansStringBuilder.append("<START:").append(label).append("> ");
                        for (; tokenCounter < end; tokenCounter++)
                        {
                            spansStringBuilder.append(tokens[tokenCounter]).append(" ");
                        }
                        spansStringBuilder.append("<END> ");
                    }
                }
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, new StringBuilder().append("Spans: ").append(Arrays.toString(spans)).toString(), e);
            }

            for (; tokenCounter < tokens.length; tokenCounter++)
            {
                spansStringBuilder.append(tokens[tokenCounter]).append(" ");
            }
        }
        return spansStringBuilder.toString().trim();
    }

    /**
     * An NLPException is logged and gives null.
     */
    public static FileLoaderProperties getEnglishDictionaryFileLoaderProperties(String serviceName, Language language)
    {
        try
        {
            FileLoaderProperties properties = LoaderPropertiesUtil.getFileLoaderProperties("NLP_ENGLISH_DICTIONARY_WORDS_FILE_PATH", serviceName, language);
            return properties;
        }
        catch (NLPException ex)
        {
            Logger.getLogger(EnglishDictUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    public static String getPathToTokenClassFeatureTrainFileForNER() throws IOException
    {
        return NLPUtil.getPathToResources() + "/training_tokenclass_dictionary.txt";
    }

    /**
     * Same rule as the other flags: only the exact string "false" disables it. A lookup exception
     * also gives TRUE.
     */
    public static Boolean useDateDetectorNER()
    {
        try
        {
            String propertyVal = getPropertyValue("USE_DATE_DETECTOR_NER");
            if(propertyVal != null)
            {
                if(propertyVal.equals("false"))
                {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return Boolean.TRUE;
        }
        catch(Exception e)
        {
            return Boolean.TRUE;
        }
    }
}
