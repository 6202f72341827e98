/*
 * Gathers the static helpers that the NLP pipeline shares: property lookup, resource path
 * building, file reading and writing, JSON and array conversion, span formatting, tokenizing and
 * stemming, and a large set of feature flags and limits. Most lookups go through getPropertyValue,
 * which takes the service name and query language from the per-request thread-local attributes and
 * asks the NLPResource from NLPResourceManager for the value. When those attributes are absent,
 * the language falls back to English and the service name to null. The same thread-local store
 * holds user properties and serves as a per-request cache for date, dictionary and match-finder
 * results. Pluggable parts are built by reading a class name from a property and instantiating it
 * reflectively, giving null or a default implementation when none is configured. Many flags
 * combine global, org, workspace and user levels, and the last three are read through a configured
 * NLPPropertyFetcher built for the given DBDetails.
 */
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
import java.net.URISyntaxException;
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
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.NLPCoreConfigurations;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.datamodel.dict.NERDictMatcher;
import com.zoho.nlp.datamodel.meta.NLPDMMeta;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocalUtil;
import com.zoho.nlp.translation.translator.datedetector.DateDetector;
import com.zoho.nlp.translation.translator.stringcriteriadetector.StringCriteriaDetector;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.StringJoiner;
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
import com.zoho.nlp.engine.NLPEngine;
import com.zoho.nlp.engine.POSTagger;
import com.zoho.nlp.function.NLPFunction;
import com.zoho.nlp.interpreter.NLPInterpreter;
import com.zoho.nlp.mapper.NLPMapper;
import com.zoho.nlp.mapper.implementation.DefaultMapperImpl;
import com.zoho.nlp.engine.DefaultMergeSpansImpl;
import com.zoho.nlp.ranking.DefaultNLPRanker;
import com.zoho.nlp.ranking.NLPRanker;
import com.zoho.nlp.resource.models.ModelHandler;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngineUtil;
import com.zoho.nlp.trashhandler.TrashHandler;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPRequestType;
import com.zoho.nlp.analytics.permission.NLPColumnWithProp;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.constant.ConstantsDictionaryCreator;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.StringStats;
import java.util.Date;
import com.zoho.nlp.wh.WhType;
import com.zoho.nlp.datamodel.data.APICategory;
import com.zoho.nlp.datamodel.data.APISubCategory;
import com.zoho.nlp.datamodel.data.ColumnDataHandler;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.datamodel.data.SourceType;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import org.json.JSONObject;
import com.zoho.nlp.conversation.context.ContextHandler;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.action.PayloadType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.modelpromptsDetails.ModelPromptDataExtractor;
import com.zoho.nlp.modelpromptsDetails.ModelPromptVectorSourceDataLoader;
import com.zoho.nlp.modelpromptsDetails.ModelPromptXMLSourceDataLoader;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.viewsmetadata.TrieServiceHandler;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataProcessor;
import com.zoho.nlp.viewsmetadata.ZASearchAPIServiceHandler;
import java.util.Objects;
import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.agents.AskZiaAgentEngine;
import com.zoho.nlp.agents.AskZiaOutputBuilder;
import com.zoho.nlp.conversation.skills.QueryDetailsUpdationHandler;
import com.zoho.nlp.conversation.skills.action.ModifyActionSkillHelper;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.trace.Util.NLPTracerUtil;

/**
 * General helpers for application properties, resource paths, file reading, JSON array
 * conversion, span handling, tokenizing and stemming, and feature flag lookups.
 */
public class NLPUtil
{
    /**
     * Platform line separator, read from the system property once at class load. The HTML
     * constants below are the markup counterparts of this and of TAB.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    public static final String HTML_NEW_LINE = "<br/>";

    public static final String TAB = "\t";

    public static final String HTML_TAB_SPACE = "&emsp;";

    private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());

    /**
     * Matches one or more tabs or whitespace characters (\s already covers the tab). It is
     * compiled once and reused by removeSpaces.
     */
    private static Pattern whiteSpacePattern = Pattern.compile("[\\t\\s]+");

    /**
     * Email IDs that canUseNLPTracer(String) accepts. The set starts empty here and is a plain
     * static HashSet, so every thread sees whatever is added to it.
     */
    public static Set<String> nlpTracerUsers = new HashSet();

    /**
     * The ten aggregate functions. isAggFunction tests membership through aggFunctionsSet, which
     * the static block fills from this array.
     */
    public static final Function[] AGG_FUNCTIONS = {Function.SUM, Function.MAXIMUM, Function.MINIMUM, Function.AVERAGE,
            Function.STANDARD_DEVIATION, Function.VARIANCE, Function.COUNT, Function.DISTINCT_COUNT, Function.MEDIAN,
            Function.MODE};

    public static Set<Function> aggFunctionsSet = new HashSet<>();

    /**
     * Runs once at class load, so aggFunctionsSet is complete before any call to isAggFunction.
     */
    static
    {
        aggFunctionsSet.addAll(Arrays.asList(AGG_FUNCTIONS));
    }

    /**
     * Reads straight from the container's AppResources and bypasses the service- and
     * language-aware lookup of getPropertyValue. Any exception is swallowed and yields null, so a
     * missing key and a failed lookup look the same to the caller.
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
     * Tracing needs both the TRACING property and the per-request user flag read by
     * canUseNLPTracer. Boolean.valueOf accepts "true" in any case and treats every other value as
     * false. An absent property or any exception also gives FALSE.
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
     * Returns an instance of the class named by NLP_EXTRACT_REPORTS_INFORMATION_WRAPPER_CLASS when
     * that class is configured and can be created. Otherwise it returns a new ExtractReportsInfo.
     * If building the default throws, the error is logged and null is returned.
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
     * Reflectively creates the configured class through its public no-arg constructor. An unset
     * property gives null without logging. An unknown name, a missing constructor or a class that
     * does not implement the interface is logged and also gives null, which makes the caller use
     * the default.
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
     * Scans the array linearly with value.equals, so value must be non-null; null entries in the
     * array simply never match. The result is a boxed TRUE or FALSE, never null.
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
     * Wraps each element with JSONArray.put in array order. A null or empty array returns null
     * rather than an empty JSONArray, so callers must check for null.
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
     * Builds a JSONArray of JSONArrays through the one-dimensional overload. An inner null or
     * empty row is passed to put as null, and a null or empty outer array returns null.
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
     * Converts a JSONArray back to a typed array. The element type is chosen by the runtime class
     * of dataType, which serves only as a type marker. Only String is supported: any String
     * instance selects that branch and produces a String[] built with getString, while any other
     * class throws UnsupportedOperationException. Null or empty input returns null before dataType
     * is touched.
     */
    public static Object[] getArrayForJsonArr(JSONArray jsonArr, Object dataType) throws JSONException
    {
        if(jsonArr != null && jsonArr.length() > 0)
        {
            // The switch compares the toString form of the class, such as "class
            // java.lang.String", so every type other than String falls to the default branch.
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
     * Two-dimensional counterpart of the method above. Each element must itself be a JSONArray and
     * is converted by getArrayForJsonArr, so an empty inner array becomes a null row. A String
     * marker gives a String[][]; null or empty input gives null.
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
     * Uses the time zone ID of the current IAM user. No user, or a null or empty ID, gives the JVM
     * default. An ID that TimeZone.getTimeZone does not recognise comes back as GMT instead of
     * failing.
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
     * Builds the locale from the current user's language and country. No user or no language gives
     * English, and a language without a country gives a language-only locale; for example,
     * language "fr" with no country yields fr.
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
        // The service name and language come from the thread-local request attributes, so the same
        // key can resolve differently per service and language. The three-argument overload below
        // takes them explicitly instead.
        Language language = getQueryLanguage();
        String serviceName = getServiceName();
        return getPropertyValue(propName, serviceName, language);
    }

    /**
     * Delegates to the NLPResource returned by NLPResourceManager, which decides how the service
     * and the language qualify the key.
     */
    public static String getPropertyValue(String propName, String serviceName, Language language)
    {
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        return nlpResource.getPropertyValue(propName, serviceName, language);
    }

    /**
     * Null-safe wrapper: null passes through unchanged instead of throwing. trim below follows the
     * same rule.
     */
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
     * Trims the value, then splits it on runs of whitespace, so "  sales  by region " gives
     * [sales, by, region]. Null or empty input gives an empty array. Input made only of spaces
     * trims to empty and yields a one-element array holding the empty string.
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
     * Lower-cases the whole word, then upper-cases its first character, so "sALES" becomes
     * "Sales". For an empty string, substring throws; the error is logged and the lower-cased word
     * is returned. A null word is logged and returned as null.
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
     * Applies the lower-then-capitalise rule to each whitespace-separated word and rejoins them
     * with single spaces, so "net SALES  by region" becomes "Net Sales By Region" and inner
     * whitespace runs collapse. Null input yields an empty string. Input of only spaces produces
     * an empty token whose substring throws; the error is logged and the original word is
     * returned.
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
    
    /**
     * Tokenizes with no dictionary spans. Both overloads delegate to the NLPCoreAPI implementation
     * from NLPCoreFactory, which decides how the spans affect token boundaries.
     */
    public static String[] tokenize(String query)
    {
        return tokenize(query, new Span[0]);
    }
    
    public static String[] tokenize(String query, Span[] dictSpans)
    {
        NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
        return nlpCoreImpl.tokenize(query, dictSpans);
    }

    /**
     * Stems each token in order through the core implementation and produces a parallel array of
     * the same length. The elapsed nanoseconds are recorded under the Stemmer.stemTokens entry of
     * the tracer's module time log.
     */
    public static String[] stemTokens(String[] tokenArr) {
        return stemTokens(tokenArr, Boolean.FALSE);
    }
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

    /**
     * Returns the trace manager held in the current thread's NLP context.
     */
    public static TraceManager getNLPTraceManager()
    {
        return NLPThreadLocal.getTraceManager();
    }
    
    /**
     * Removes every whitespace character, tabs included, using the shared pattern, so "net
     * sales\tQ1" becomes "netsalesQ1". A null source throws NullPointerException from the matcher.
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

    /**
     * Per-request check against the thread-local user property map. An absent or non-Boolean value
     * counts as false.
     */
    public static Boolean canUseNLPTracer()
    {
        Boolean isEnabled = getUserPropertyBooleanValue("USER_PROPERTY_IS_TRACER_ENABLED", Boolean.FALSE);
        return isEnabled;
    }    
    
    /**
     * Checks the email against the static allow-list; a null email gives FALSE.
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
     * Uses the base path configured on the NLPResource when there is one. Otherwise it takes the
     * class-loader root and returns the canonical path of its parent, so a root such as
     * .../WEB-INF/classes gives .../WEB-INF. IO or URI failures become an NLPException with
     * CANONICALPATH_NOT_FOUND.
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
            String path = Thread.currentThread().getContextClassLoader().getResource("").toURI().getPath();
            File serverHome = new File(path).getParentFile();
            return serverHome.getCanonicalPath();
        }
        catch (IOException | URISyntaxException ex)
        {
            String additionalParam = "Path: WEB-INF";
            throw new NLPException(NLPResourceExceptions.CANONICALPATH_NOT_FOUND, ex, additionalParam);
        }
    }
    
    /**
     * Resolves relativePath under getCanonicalPathToWEBINFDir and canonicalises the result, which
     * collapses ".." segments. For example, base /app/WEB-INF and "conf/a.txt" give
     * /app/WEB-INF/conf/a.txt.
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
     * With a base path, the relative path is resolved and canonicalised under it; with no base
     * path, it falls back to the WEB-INF resolution above. A null relative path is logged and
     * returns null instead of throwing, which happens whenever the property behind the path is
     * unset.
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
     * Resolves the value of a property as a path under the resource base path. An unset property
     * gives null through getFullPath.
     */
    public static String getFullPathForProperty(String property) throws IOException, NLPException
    {
        String propertyValue = getPropertyValue(property);
        return getFullPath(propertyValue, NLPResourceManager.getNLPResource().getBasePath());
    }

    /**
     * Reads the whole file and concatenates its non-empty lines with no separator, so lines "ab",
     * "" and "cd" give "abcd". A missing file throws FileNotFoundException before the try block.
     * Once the reader is opened, it is always closed.
     */
    public static String readFile(String file) throws FileNotFoundException, IOException
    {
        File dataFile = new File(file);
        BufferedReader br = new BufferedReader(new FileReader(dataFile));
        StringBuilder contentBuilder = new StringBuilder("");
        try
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                if(!line.isEmpty())
                {
                    contentBuilder.append(line);
                }
            }
        }
        finally
        {
            br.close();
        }
        return contentBuilder.toString();
    }

    /**
     * Deletes a directory tree depth-first, removing children before the parent's delete call.
     * Entries that are symbolic links are neither followed nor deleted. For a plain file,
     * listFiles returns null and only the file itself is deleted. File.delete failures are not
     * reported.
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
     * Returns the file's non-empty lines in order; a line of only spaces is not empty and is kept.
     * Any read failure, including a missing file, becomes an NLPException with
     * FILE_CONTENTS_NOT_READ, and so does a failure to close.
     */
    public static String[] readFileContents(String file) throws NLPException
    {
        List<String> fileContents = new ArrayList();
        File dataFile = new File(file);
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(dataFile));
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
     * Builds the qualified key by adding the service name as a prefix and the language value as a
     * suffix, each only when non-null. Service S, key K and language value L give "S_K_L"; with no
     * service and no language, the key is returned unchanged.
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
    
    /**
     * Resolves the value of the named property under the WEB-INF directory. The property must be
     * set, because a null value makes new File throw NullPointerException. Canonicalisation
     * failures become a logged NLPException.
     */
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
     * Null-safe variant of the method above: it returns null when the property is unset, otherwise
     * the canonical path of the value under WEB-INF. The property is looked up again for the path
     * and for the error message, and all three reads use the same thread-local service and
     * language.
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

    /**
     * Resolves the constant-synonyms file under the resource base path; the result is null when
     * the property is unset.
     */
    public static String getPathToReportsConstantEntitiesDictFile() throws NLPException {
        String relativePath = NLPUtil.getPropertyValue("RAZ_CONSTANT_SYNONYMS_FILE_PATH");
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        return getFullPath(relativePath, nlpResource.getBasePath());
    }

    /**
     * Same resolution as the method above for the polarity data property; getBasePath reads the
     * same NLPResource base path.
     */
    public static String getPathToPolarityData() throws IOException, NLPException {
        String relativePath = NLPUtil.getPropertyValue("POLARITY_DATA");
        return getFullPath(relativePath, NLPUtil.getBasePath());
    }

    /**
     * Returns the first index whose element equals value, or -1. value must be non-null because
     * equals is called on it.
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

    /**
     * Parses the DEFAULT_DB_ID property as a base-10 long. An unset property gives null, and a
     * non-numeric value throws NumberFormatException to the caller.
     */
    public static Long getDefaultDBId()
    {
        String propertyVal = getPropertyValue("DEFAULT_DB_ID");
        if(propertyVal != null)
        {
            return Long.parseLong(propertyVal, 10);
        }
        return null;
    }
    
    /**
     * The default comes first, then the property name. Any set value decides the result: "true" in
     * any case gives TRUE, and every other value, including "yes", gives FALSE. Only an unset
     * property returns defaultValue.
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
     * This switch and the next two default to TRUE and turn off only for the exact, case-sensitive
     * value "false". "False" or any other text keeps them on.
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
     * Orders spans by start index through a TreeMap. Spans that share a start index collapse to
     * one, because the last put wins. The input is a Set with no guaranteed order, so which span
     * survives is not fixed. Null spans are skipped, and an empty set gives an empty array.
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
     * Renders the tokens with inline span markers. With tokens [show, net, sales, today] and one
     * span with start 1, end 3 and type COL, the result is "show <START:COL> net sales <END>
     * today". Spans must be sorted and non-overlapping with exclusive ends, because tokenCounter
     * only moves forward.
     */
    public static String convertSpansToString(Span[] spans, String[] tokens)
    {
        StringBuilder spansStringBuilder = new StringBuilder("");
        // tokenCounter is shared by all spans, so each token is written at most once.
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
                        // Copies the unlabelled tokens that come before this span.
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
                // On an index error, such as a span ending past the token array, the partial
                // string is kept and the remaining tokens are still appended below.
                LOGGER.log(Level.SEVERE, new StringBuilder().append("Spans: ").append(Arrays.toString(spans)).toString(), e);
            }

            // Appends whatever follows the last span. A null spans array skips this whole block,
            // so the result is an empty string even when tokens exist.
            for (; tokenCounter < tokens.length; tokenCounter++)
            {
                spansStringBuilder.append(tokens[tokenCounter]).append(" ");
            }
        }
        return spansStringBuilder.toString().trim();
    }

    /**
     * Asks LoaderPropertiesUtil for the English dictionary word-file properties for the given
     * service and language. An NLPException is logged under EnglishDictUtil's logger and null is
     * returned.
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
    
    /**
     * Builds the path from the lazily set training resource directory. If that directory is unset,
     * the result starts with the text "null/".
     */
    public static String getPathToTokenClassFeatureTrainFileForNER() throws IOException
    {
        return NLPUtil.getPathToResources() + "/training_tokenclass_dictionary.txt";
    }

    /**
     * Defaults to TRUE. Only the exact value "false" disables date detection, and any lookup error
     * keeps it on.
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




	/**
	 * Returns the date spans for the tokens and caches them in the thread-local store under a key
	 * built from the token array. A repeated call within the request then returns the same array
	 * without running the detector again. When detection is disabled, an empty array is computed
	 * and cached. The detector time is logged only on a cache miss.
	 */
	public static Span[] getDateDictSpans(String[] preprocessedTokensArr)
	{
		Long dateDetectorStartTime = System.nanoTime();
		Span[] dateNERSpanArr = new Span[0];
		String dateSpanKey = getDateSpanKey(preprocessedTokensArr);
		if(dateSpanKey != null)
		{
			Object dateSpanObj = NLPThreadLocal.getAttribute(dateSpanKey);
			// The instanceof test also guards against a different kind of object stored under the
			// same key.
			if(dateSpanObj != null && (dateSpanObj instanceof Span[]))
			{
				return (Span[]) dateSpanObj;
			}
		}
		if(useDateDetectorNER())
		{
	  	dateNERSpanArr = DateDetector.detectDatesWithDictionaryProbability(preprocessedTokensArr);
		}
		Long dateDetectorEndTime = System.nanoTime();
		if(dateSpanKey != null)
		{
			NLPThreadLocal.setAttribute(dateSpanKey, dateNERSpanArr);
		}
		NLPTracer.updatedModuleTimeLog("DateDetector",dateDetectorEndTime - dateDetectorStartTime);
		return dateNERSpanArr;
	}

	/**
	 * Reads the seal mode set for the current request. When it is absent, or when the cast to
	 * SealMode fails and is logged, the result falls back to HEAVY_WEIGHT.
	 */
	public static SealMode getSealMode()
	{
		Object threadLocalVal = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE");
		if(threadLocalVal != null)
		{
			try {
				SealMode nlpDatabaseSealMode = (SealMode)threadLocalVal;
				return nlpDatabaseSealMode;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception occured while finding the Database Mode ",e);
			}
		}
		return SealMode.HEAVY_WEIGHT;
	}

	/**
	 * The key is "dateSpans tokens=" followed by Arrays.toString, so [net, sales] gives "dateSpans
	 * tokens=[net, sales]". Two token arrays with the same contents share a cache entry.
	 */
	private static String getDateSpanKey(String[] tokens)
	{
		try {
			return "dateSpans tokens="+Arrays.toString(tokens);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while finding the dateSpansKey ",e);
		}
		return null;
	}

	/**
	 * Uses the NER merge implementation configured for the service; caching is handled by the
	 * five-argument overload.
	 */
	public static Span[] getDictSpans(String[] preprocessedTokensArr,Span[] dateNERSpanArr,DBDetails dBDetails,Boolean usePartialDictMatches)
	{
		MergeSpansInterface mergeSpansImpl = getNERMergeSpansImplForService();
		return getDictSpans(preprocessedTokensArr, dateNERSpanArr, dBDetails, usePartialDictMatches, mergeSpansImpl);
	}

	/**
	 * Runs dictionary matching with the switches from the core configuration: stemming, meta, data
	 * and constant fuzzy matching, and filtering of fuzzy and partial matches. The result is
	 * cached per request under a key built from the tokens, the database's thread-local key and
	 * the partial-match flag. Any failure is logged and the date spans passed in are returned
	 * instead, so callers still receive the date matches.
	 */
	public static Span[] getDictSpans(String[] preprocessedTokensArr,Span[] dateNERSpanArr,DBDetails dBDetails,Boolean usePartialDictMatches,MergeSpansInterface nerMergeSpansImpl)
	{
		Span[] dictSpanArr = new Span[0];
		try {
			String dictSpanKey = getDictSpanKey(preprocessedTokensArr,dBDetails, usePartialDictMatches);
			if(dictSpanKey != null)
			{
				Object cachedDictSpans =  NLPThreadLocal.getAttribute(dictSpanKey);
				if(cachedDictSpans != null && cachedDictSpans instanceof Span[])
				{
					return (Span[])cachedDictSpans;
				}
			}
			Long startDictTime = System.nanoTime();
			NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
			NLPCoreConfigurations nlpCoreConfigurations = nlpCoreImpl.getNLPCoreConfigurations();
			dictSpanArr = NERDictMatcher.getDictionaryMatches(preprocessedTokensArr, dateNERSpanArr,nlpCoreConfigurations.isUseStemmer(),nlpCoreConfigurations.isUseMetaFuzzy(),nlpCoreConfigurations.isUseDataFuzzy(),nlpCoreConfigurations.isUseConstDictFuzzy(), nerMergeSpansImpl, dBDetails, usePartialDictMatches,nlpCoreConfigurations.isFilterFuzzyAndPartialMatches());
			Long endDictTime = System.nanoTime();
			// The result is cached even when empty, so a request with no matches does not run the
			// matcher again.
			NLPThreadLocal.setAttribute(dictSpanKey, dictSpanArr);
			NLPTracer.updatedModuleTimeLog("getDictionaryMatches",endDictTime - startDictTime);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable To Find the Dictionary Matches");
			dictSpanArr = dateNERSpanArr;
		}
		return dictSpanArr;

	}

	/**
	 * dBDetails must be non-null. A null value makes the key builder throw, which is logged and
	 * yields a null key, and the caller then skips the cache lookup.
	 */
	private static String getDictSpanKey(String[] tokens,DBDetails dBDetails,Boolean usePartialDictMatches)
	{
		try {
			return "dictSpans tokens="+Arrays.toString(tokens)+dBDetails.getThreadLocalKey()+" usePartialDictMatches="+usePartialDictMatches;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while finding the dictSpanKey ",e);
		}
		return null;
	}

	/**
	 * Unlike date detection, string-criteria detection is off unless the property is exactly
	 * "true". Results are not cached, and the elapsed time is logged on every call.
	 */
	public static Span[] getStringCriteriaDictSpans(String[] preprocessedTokensArr)
	{
		Long dateDetectorStartTime = System.nanoTime();
		Span[] stringCriteriaNERSpanArr = new Span[0];
		if(useStringDetectorNER())
		{
			stringCriteriaNERSpanArr = StringCriteriaDetector.detectStringCriteriaWithDictionaryProbability(preprocessedTokensArr);
		}
		Long dateDetectorEndTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("StringCriteria Detector", dateDetectorEndTime - dateDetectorStartTime);
		return stringCriteriaNERSpanArr;
	}

	/**
	 * Splits on bare commas without trimming, so "a, b" gives ["a", " b"]. Null gives an empty
	 * array.
	 */
	public static String[] splitByComma(String value)
	{
		if(value != null)
		{
			return value.split(",");
		}
		return new String[0];
	}

	/**
	 * On first use, copies TRAINING_RESOURCE_PATH into the shared static
	 * NLPConstants.trainingDictionaryResourcePath. After that, the cached value is returned
	 * whatever the current service or language. An unset property leaves the field null, so the
	 * lookup repeats on the next call.
	 */
	public static String getPathToResources() {
		if(NLPConstants.trainingDictionaryResourcePath == null) {
			setPathToResources(getPropertyValue("TRAINING_RESOURCE_PATH"));
		}
		return NLPConstants.trainingDictionaryResourcePath;
	}

	/**
	 * Off by default: only the exact value "true" enables it. Other values, an absent property and
	 * errors all give false.
	 */
	public static Boolean useStringDetectorNER()
	{
		try {
			String propertyVal = getPropertyValue("USE_STRING_CRITERIA_DETECTOR_NER");
			if(propertyVal != null)
			{
				if(propertyVal.equals("true"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Overwrites the shared static path that getPathToResources returns for every thread.
	 */
	public static void setPathToResources(String pathToResources) {
		NLPConstants.trainingDictionaryResourcePath = pathToResources;
	}

    public static String getNLPServicePropertiesFileName()
    {
        return "nlp_service_properties.txt";
    }

    public static String getNLPPropertiesFileName()
    {
        return "nlp_properties.txt";
    }

	public static String getPhraseSynonymsDictionaryPath() throws NLPException
	{
		String relativePath = getPropertyValue("NLP_PHRASE_SYNONYMS_FILE_PATH");
		NLPResource nlpResource = NLPResourceManager.getNLPResource();
		return getFullPath(relativePath, nlpResource.getBasePath());
	}

	public static String getPathToMultiLanguageDictionaryFolder() throws IOException, NLPException
	{
		String relativePath = getPropertyValue("MULTI_LANGUAGE_DICTIONARY_FOLDER_PATH");
		return getFullPath(relativePath, getBasePath());
	}

	/**
	 * Parses the configured probability as a Double. An unset or unparseable value falls back to
	 * the data-model constant. The geo-entities variant below works the same way.
	 */
	public static Double getReportsConstantsEntitiesDictProb() {
		try {
			String value = getPropertyValue("NER_DICTIONARY_CONSTANTENTITIES_PROB");
			if(value != null)
			{
				return Double.valueOf(value);
			}
		}
		catch(Exception e) {
			return DataModelConstants.NLPCONTSTANT_ENTITIES_DICT_PORB;
		}
		return DataModelConstants.NLPCONTSTANT_ENTITIES_DICT_PORB;
	}

	public static Double getReportsGeoEntitiesDictProb() {
		try {
			String value = getPropertyValue("NER_DICTIONARY_GEOENTITIES_PROB");
			if(value != null)
			{
				return Double.valueOf(value);
			}
		}
		catch(Exception e) {
			return DataModelConstants.NLP_GEO_ENTITIES_DICT_PORB;
		}
		return DataModelConstants.NLP_GEO_ENTITIES_DICT_PORB;
	}

	/**
	 * Returns the iteration count from the property when it is set and numeric, otherwise the
	 * NLPConstants default. A bad value is logged rather than thrown. The next-pass limit below
	 * follows the same rule.
	 */
	public static Integer getRAZEntityProcessingIterationsCount()
	{
		Integer razEntitiesProcessingIterationsCount = NLPConstants.DEFAULT_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT;
		try
		{
			String propertyVal = getPropertyValue("RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT");
			if(propertyVal != null)
			{
				razEntitiesProcessingIterationsCount = Integer.parseInt(propertyVal);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the iterations count for RAZ processing", e);
		}
		return razEntitiesProcessingIterationsCount;
	}

	public static Integer getMaxRAZDetailsForNextPass()
	{
		Integer maxInputForNextPass = NLPConstants.DEFAULT_MAX_INPUT_FOR_NEXT_PASS;
		try
		{
			String propertyVal = getPropertyValue("MAX_INPUT_FOR_NEXT_PASS");
			if(propertyVal != null)
			{
				maxInputForNextPass = Integer.parseInt(propertyVal);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the max input for next pass", e);
		}
		return maxInputForNextPass;
	}

	/**
	 * Joins tokens[startIndex..endIndex] with single spaces. Unlike a Span, endIndex is inclusive
	 * here, so (1, 2) over [net, sales, by] gives "sales by". An index past the array throws.
	 */
	public static String getTokenUsingStartAndEndIndex(Integer startIndex,Integer endIndex,String[] tokens)
	{
		StringBuilder stringBuilder = new StringBuilder("");
		for (int i = startIndex; i <= endIndex; i++) {
			stringBuilder.append(tokens[i]).append(" ");
		}
		return stringBuilder.toString().trim();
	}

	/**
	 * Shifts a span by baseValue into the positions of a larger token array, so span (0, 2) with
	 * base 3 becomes (3, 5). The new type replaces the old one, and the probability is not carried
	 * over.
	 */
	public static Span getRefinedSpan(Span span,String spanType,Integer baseValue)
	{
		return new Span(span.getStart()+baseValue, span.getEnd()+baseValue, spanType);
	}

	/**
	 * Returns the file's non-empty lines through readFileContents. When the path does not exist,
	 * it throws a generic Exception that names the service properties file.
	 */
	private static String[] loadAndGetProperties(String nlpServicePropFilePath) throws Exception
	{
		String[] nlpProp = new String[0];
		File nlpServicePropFile = new File(nlpServicePropFilePath);
		if(nlpServicePropFile.exists())
		{
			if(nlpServicePropFilePath != null)
			{
				nlpProp = readFileContents(nlpServicePropFilePath);
			}
			return nlpProp;
		}
		else
		{
			throw new Exception("Unable to find the "+getNLPServicePropertiesFileName()+" File");
		}
	}

	/**
	 * Joins the elements with the delimiter, using the end delimiter before the last element.
	 */
	public static String joinStrings(CharSequence delimeter,CharSequence endDelimeter,CharSequence...elements) 
	{  
		// Delegates to the Iterable overload.
		return joinStrings(delimeter, endDelimeter, Arrays.asList(elements));  	   
	}  

	/**
	 * Joins every element except the last with delimeter and puts endDelimeter before the last
	 * one, so ("a", "b", "c") with ", " and " and " gives "a, b and c". One element is returned
	 * alone, and no elements give an empty string. endDelimeter is cast to String, so it must be a
	 * String at run time.
	 */
	public static String joinStrings(CharSequence delimeter,CharSequence endDelimeter,Iterable<? extends CharSequence> elements) 
	{  
		   Iterator<? extends CharSequence> it = elements.iterator();  
		   StringJoiner joiner = new StringJoiner(delimeter);  
		   while(it.hasNext()) 
		   {  
		   	   String value = it.next().toString();
		   	   // The last element is found by looking ahead, so it is appended with endDelimeter
		   	   // instead of going into the joiner.
		   	   if(!it.hasNext())
		   	   { 
		   	   	  String joinedString = joiner.toString();
		   	   	  return joinedString.isEmpty() ? value : joinedString.concat((String) endDelimeter).concat(value);
		   	   }
			   joiner.add(value); 
		   }  
		   return joiner.toString();  
	}

	/**
	 * Resolves the configured model file under the resource base path; the result is null when the
	 * property is unset. The two methods below do the same for their own properties.
	 */
	public static String getPathToAutoSuggestCreamyModel() throws NLPException
	{
		String relativePath = getPropertyValue("CREAMY_AUTOSUGGEST_MODEL");
		NLPResource nlpResource = NLPResourceManager.getNLPResource();
		return getFullPath(relativePath, nlpResource.getBasePath());
	}

    public static String getPathToAutoSuggestBackupModel() throws NLPException {
		String relativePath = getPropertyValue("BACKUP_AUTOSUGGEST_MODEL");
		NLPResource nlpResource = NLPResourceManager.getNLPResource();
		return getFullPath(relativePath, nlpResource.getBasePath());
    }

	public static String getPathToAutoSuggestNonCreamyModel() throws NLPException
	{
		String relativePath = getPropertyValue("NONCREAMY_AUTOSUGGEST_MODEL");
		NLPResource nlpResource = NLPResourceManager.getNLPResource();
		return getFullPath(relativePath, nlpResource.getBasePath());
	}

    /**
     * Returns the configured narration engine class name, trimmed. When the property is unset, or
     * on error, it returns the built-in template engine class name. This method uses the explicit
     * service and language rather than the thread-local ones.
     */
    public static String getAskZiaNarrationEngineClass(Language language, String serviceName)
	{
		try {
			String value = getPropertyValue("RAZ_APPPROPERTY_ASK_ZIA_NARRATION_IMPL", serviceName, language);
			if(value == null)
			{
				return "com.zoho.nlp.raz.narration.RAZTemplatesNarrationEngine";
			}
			return value.trim();
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding AskZiaNarrationEngineClass", e);
			return "com.zoho.nlp.raz.narration.RAZTemplatesNarrationEngine";
		}
	}

	/**
	 * Collects a meta dictionary span for each token and caches each one in the thread-local
	 * store. The cache key combines the fuzzy and stemming flags, the database's thread-local key
	 * and the token. The same token with other flags, or with another database, therefore misses
	 * the cache.
	 */
	public static List<DBMetaDictSpan> getDBMetaDictSpanList(String[] tokens, Boolean doFuzzyMatching, Boolean stemming, DBDetails dBDetails) {
		List<DBMetaDictSpan> dbMetaDictSpanList = new ArrayList<>();
		for (String tokensStr : tokens) {
			tokensStr = "fuzzymatch" + doFuzzyMatching + "stemming" + stemming + dBDetails.getThreadLocalKey()+ tokensStr;
			String threadLocalDBMetaDictSpanKey = NLPThreadLocalUtil.getDBMetaDictThreadLocalKey(tokensStr);
			Object dbMetaDictSpan= NLPThreadLocal.getAttribute(threadLocalDBMetaDictSpanKey);
			if(dbMetaDictSpan != null && (dbMetaDictSpan instanceof DBMetaDictSpan)) {
				dbMetaDictSpanList.add((DBMetaDictSpan)dbMetaDictSpan);
			} else {
				DBMetaDictSpan tempDBMetaDictSpan = DataModelAPI.getDictionarySpans(tokens, doFuzzyMatching, stemming, dBDetails);
				NLPThreadLocal.setAttribute(threadLocalDBMetaDictSpanKey,tempDBMetaDictSpan);
				dbMetaDictSpanList.add(tempDBMetaDictSpan);
			}
		}
		return dbMetaDictSpanList;
	}

    /**
     * Returns true only when the given property is exactly "true".
     */
    public static Boolean isRecentQueryToBeStored(String property)
	{
		try {
			String propertyVal = getPropertyValue(property);
			if(propertyVal != null)
			{
				if(propertyVal.equals("true"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}

	/**
	 * Direct, uncached call to the data-model dictionary matcher.
	 */
	public static DBMetaDictSpan getDBMetaDictSpan(String[] userTokens,Boolean needStemming,Boolean needPartial,DBDetails dbDetails){
		DBMetaDictSpan dbMetaDictSpan = DataModelAPI.getDictionarySpans(userTokens, needStemming, needPartial, dbDetails);
		return dbMetaDictSpan;
	}

	/**
	 * Uncached data-dictionary match through the column-data implementation that
	 * ColumnDataAPIHandler picks for this database.
	 */
	public static DBDataDictSpan getDBDataDictSpan(String[] userTokens,Boolean needStemming,Boolean needPartial,DBDetails dbDetails){
		getNLPDMDataImpl();
		ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
		DBDataDictSpan dataDictSpans = dataMatchFinderImpl.getDictSpans(userTokens, needStemming, needPartial, dbDetails);
		return dataDictSpans;
	}

	/**
	 * An instance method, unlike the rest of the class. It returns the user-selected spans stored
	 * for the request, or an empty array when none are stored or the stored value has another
	 * type.
	 */
	public Span[] getUserSelSpans() {
		Object selSpans = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_USER_SELECTED_SPANS");
		if(selSpans != null && selSpans instanceof Span[]) {
			return (Span[])selSpans;
		}
		return new Span[] {};
	}

	/**
	 * In the new conversation flow, a fresh unique ID from the thread-local counter replaces the
	 * passed count. Otherwise count is returned unchanged.
	 */
	public static int getVacantId(int count) 
	{
		if(isConversationNewFlow()) 
		{
			return getUniqueID();
		}
		return count;
	}

	public static Integer getUniqueID()
	{
		return NLPThreadLocalUtil.getUniqueID();
	}

	/**
	 * Random integer from 10 to 50 inclusive: nextInt(41) gives 0 to 40, and 10 is added. Values
	 * can repeat across calls.
	 */
	public static Integer getTempUniqueID()
	{
		Random random = new Random();
		return random.nextInt(41) + 10;	
	}

	/**
	 * Indexes the query's entities by ID. Entities with the same ID overwrite each other, so the
	 * last one in array order wins.
	 */
	public static Map<Integer, QDEntityInfo> getIdQDEntityMap(QueryDetails queryDetails) {
		Map<Integer, QDEntityInfo> idQDEntityMap = new HashMap<Integer, QDEntityInfo>();
		QDEntityInfo[] qdEntityInfoArr = queryDetails.getQDEntityInfo();
		for (QDEntityInfo qdEntityInfo : qdEntityInfoArr) {
			Integer id = qdEntityInfo.getId();
			idQDEntityMap.put(id, qdEntityInfo);
		}
		return idQDEntityMap;
	}

	public static String getSpaceTrimmedValue(String orgValue) {
		String spaceTrimmedValue = orgValue.replaceAll("(^\\h*)|(\\h*$)"," ");
		return spaceTrimmedValue.trim();
	}	

	/**
	 * Widens Short, Integer, Long and Float to Double and returns a Double unchanged. Null and any
	 * other type, such as BigDecimal or Byte, give null.
	 */
	public static Double getDoubleVal(Object value)
	{
		if(value != null)
		{
			if(value instanceof Short)
			{
				return Double.valueOf(((Short)value));
			}
			else if(value instanceof Integer)
			{
				return Double.valueOf((Integer)value);
			}
			else if(value instanceof Long)
			{
				return Double.valueOf((Long)value);
			}
			else if(value instanceof Double)
			{
				return (Double)value;
			}
			else if(value instanceof Float)
			{
				return Double.valueOf((Float)value);
			}
		}
		return null;
	}

	/**
	 * Data-dictionary counterpart of getDBMetaDictSpanList with the same per-token key scheme. On
	 * each miss it uses the column-data implementation for the database.
	 */
	public static List<DBDataDictSpan> getDBDataDictSpanList(String[] tokens, Boolean doFuzzyMatching, Boolean stemming, DBDetails dBDetails) {
		List<DBDataDictSpan> dbDataDictSpanList = new ArrayList<>();
		for (String tokensStr : tokens) {
			tokensStr = "fuzzymatch"+ doFuzzyMatching + "stemming" + stemming + dBDetails.getThreadLocalKey()+tokensStr;
			String dbDataDictSpanKey = NLPThreadLocalUtil.getDBDataDictThreadLocalKey(tokensStr);
			Object dbDataDictSpan = NLPThreadLocal.getAttribute(dbDataDictSpanKey);
			if(dbDataDictSpan != null && (dbDataDictSpan instanceof DBDataDictSpan)) {
				dbDataDictSpanList.add((DBDataDictSpan)dbDataDictSpan);
			} else {				
				ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails);
				DBDataDictSpan tempDBDataDictSpan = dataMatchFinderImpl.getDictSpans(tokens, doFuzzyMatching, stemming, dBDetails);
				NLPThreadLocal.setAttribute(dbDataDictSpanKey,tempDBDataDictSpan);
				dbDataDictSpanList.add(tempDBDataDictSpan);
			}
		}
		return dbDataDictSpanList;
	}

	/**
	 * Three-valued: a null function gives null, otherwise the result is membership in the
	 * aggregate set. Callers that unbox the result must rule out null first.
	 */
	public static Boolean isAggFunction(Function function) {
		if(function != null) {
			if(aggFunctionsSet.contains(function)) {
				return true;
			}
			return false;
		}
		return null;
	}

    /**
     * Graph model creation is on only for the exact value "true"; errors give false.
     */
    public static Boolean canCreateDBGraphModel()
	{
		try {
		   String propertyVal = getPropertyValue("NLP_GRAPHMODEL_STATUS");
		   if(propertyVal != null)
		   {
			   if(propertyVal.equals("true"))
			   {
				   return true;
			   }
			   else
			   {
				   return false;
			   }
		   }
	   }
	   catch (Exception e)
	   {
		   LOGGER.log(Level.SEVERE,"Exception occured while finding the createDBGraphModel",e);
		   return false;
	   }
	   return false;
	}

	/**
	 * Caches the configured class name, not the instance, in the thread-local store, so each call
	 * still creates a new NLPDMMeta. When the property is unset, null is stored, and later calls
	 * read the property again.
	 */
	public static NLPDMMeta getNLPDMMetaImpl() {
		try{
			 String propertyVal = (String)NLPThreadLocal.getAttribute("NLP_DM_META_CLASS");
			if(propertyVal != null)
			{
				return (NLPDMMeta) Class.forName(propertyVal).newInstance();
			}
			propertyVal = getPropertyValue("NLP_DM_META_CLASS");
			NLPThreadLocal.setAttribute("NLP_DM_META_CLASS", propertyVal);
			if(propertyVal == null) {
				return null;
			}
			return (NLPDMMeta) Class.forName(propertyVal).newInstance();
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception occured while getting the instance for NLPDMMeta",e);
			return null;
		}
	  }



    /**
     * Reflective factory: the property holds a fully qualified class name, which is created
     * through its no-arg constructor. An unset property gives null, and a failed creation is
     * logged and also gives null. The factories that follow, up to getNLPFunctionImpl, use the
     * same pattern with their own keys.
     */
    public static ChartArchiveLoaderInterface getChartArchiveLoaderImpl() {
        try {
            String propertyVal = getPropertyValue("NLP_CHART_DATA_CLASS");
            if (propertyVal == null) {
                return null;
            }
            ChartArchiveLoaderInterface chartArchiveImpl = (ChartArchiveLoaderInterface) Class.forName(propertyVal).newInstance();
            return chartArchiveImpl;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for chart archive data class implementation", e);
        }
        return null;
    }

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
     * Unlike the null-returning factories, this one falls back to PermissionsDefaultImpl when the
     * class is unset or cannot be created. The mapper and ranker factories below fall back to
     * their own defaults in the same way.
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
     * Returns the configured class name itself, not an instance; the caller creates the object.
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
    
    /**
     * Creates the conversation engine only when conversation is enabled. The class is chosen by
     * mode and must have a public constructor taking (NLPEngine, String, Object, Language), which
     * receives the engine, the query string, the service context and the language. Any failure,
     * including a null isLLMQuery being unboxed, is logged and gives null.
     */
    public static NLPConversation getNLPConvImpl(NLPEngine nlpEngine, String nlpStr, Object serviceContext, Language language, SkillConfiguration skillConfigurations, Boolean isLLMQuery) {
        SkillConfigurationModes skillConfigurationMode;
        Class<?> cls;
        try {
            if (!isConversationEnabled()) {
                return null;
            }
            
            String propertyVal = null;
            // NORMALMODE applies when no configuration or mode is supplied. As a result, the LLM
            // branch below is only taken with a non-null skillConfigurations.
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
            NLPConversation conv = (NLPConversation) cls.getConstructor(NLPEngine.class, String.class, Object.class, Language.class).newInstance(nlpEngine, nlpStr, serviceContext, language);
            return conv;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting the instance for NLPConversation", e);
        }

        return null;
    }

    /**
     * A flag of this kind is true when any of four levels says "true": first the language-aware
     * global property, then the org, workspace and user properties read through the
     * NLPPropertyFetcher. Evaluation stops at the first true. Without a configured fetcher, only
     * the global property counts. The methods down to isPromptLoggingNeeded repeat this pattern
     * with their own keys.
     */
    public static boolean isOpenAIBasedQDExtractionEnabledForQAMode(DBDetails dbDetails){
        return getBooleanPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE") ||
                getBooleanOrgPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE", dbDetails) ||
                getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE", dbDetails) ||
                getBooleanUserPropertyValue(Boolean.FALSE, "IS_OPENAI_QD_EXTRACTION_ENABLED_FOR_ZIA_QA_MODE", dbDetails);
    }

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

    /**
     * Only the exact value "true" enables conversation; an absent property, other values and
     * errors give FALSE. getNLPConvImpl returns null whenever this is false.
     */
    public static Boolean isConversationEnabled() {
        try {
            String propertyVal = getPropertyValue("NLP_IS_CONVERSATION_ENABLED");
            if (propertyVal != null) {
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

    /**
     * Same reflective factory pattern: an unset or failing class gives null.
     */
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

    /**
     * Creates a new cache object on every call, so any state shared between calls must live inside
     * the configured class.
     */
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
     * A case-insensitive "true" turns on partial dictionary matches; any other value turns them
     * off.
     */
    public static Boolean usePartialDictionaryMatches() {
        String propertyVal = getPropertyValue("NLP_USE_PARTIAL_DICT_MATCHES");
        if (propertyVal != null && propertyVal.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    
    /**
     * Language for the current request, or ENGLISH when the attribute is absent. If the attribute
     * exists but holds null, this returns null rather than ENGLISH. A non-Language value is logged
     * and ENGLISH is kept.
     */
    public static Language getQueryLanguage(){
        Language language = Language.ENGLISH;
        try{
            if(!NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE")){
                return language;
            }
            language = (Language)NLPThreadLocal.getAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE");
            if(language == null){
                return language;
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception occurred while getting language info from Threadlocal",e);
        }
        return language;
    }

    public static Boolean isQuerySpanishLanguage() {
        return getQueryLanguage() == Language.SPANISH;
    }
    
    /**
     * Service name for the current request, or null when the attribute is absent or null. A
     * non-String value is logged and null is returned.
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
    
    /**
     * Reflective factory for the trash handler; an unset property or a failed creation gives null.
     */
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

    /**
     * Falls back to DefaultMergeSpansImpl when no service-specific class is configured or the
     * class cannot be created.
     */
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
     * Chain of fallbacks for NER merging: the NER-specific class first, then the service default
     * class, then DefaultMergeSpansImpl.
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
     * Any failure during creation returns null without logging.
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
    
    /**
     * Configured display value for the true side of boolean columns, "Yes" when unset. The false
     * counterpart below defaults to "False".
     */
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

    /**
     * Only the exact, case-sensitive "true" enables the default boolean values.
     */
    public static Boolean canUseDefaultValuesForBooleanColumn(){
        String canUseDefaultValuesForBooleanColumn = getPropertyValue("USE_DEFAULT_VALUES_FOR_BOOLEAN");
        if(canUseDefaultValuesForBooleanColumn != null) {
            return canUseDefaultValuesForBooleanColumn.equals("true");
        }
        return Boolean.FALSE;
    }

    /**
     * Returns the property value as it is, without resolving it against a base path, unlike the
     * path helpers above. The next two methods behave the same way.
     */
    public static String getPathToTokenClassFeatureTrainFileForDateDetectorNER() throws IOException {
        return getPropertyValue("DATE_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToTokenClassFeatureTrainFileForNumericDetectorNER() throws IOException {
        return getPropertyValue("NUMERIC_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToTokenClassFeatureTrainFileForCriteriaDetectorNER() throws IOException {
        return getPropertyValue("CRITERIA_DETECTOR_TOKEN_CLASS_FILE");
    }

    /**
     * Appends the file name to the configured directory. An unset property produces a path that
     * starts with the text "null".
     */
    public static String getPathToStringCriteriaTrainingDictionaryFile() throws IOException {
        return getPropertyValue("STRING_CRITERIA_TRAINING_RESOURCE_PATH") + "/training_dictionary.xml";
    }

    /**
     * Both training paths are built from getPathToResources, so they share its lazily cached
     * directory.
     */
    public static String getPathToTrainingDictionaryFile() throws IOException {
        return getPathToResources()+"/training_dictionary.xml";
    }
    public static String getPathToTrainingConfictingTagsFile() throws IOException {
        return getPathToResources()+"/conflicting_tags.txt";
    }

    /**
     * Joins the paths as text without normalising them. rootDir gets a leading and a trailing
     * slash, and filePath loses one leading slash, so ("base", "/conf/a.txt") gives
     * "/base/conf/a.txt". Segments such as "./" are kept.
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

    public static String getBasePath() {
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        return nlpResource.getBasePath();
    }

    /**
     * Splits on single tabs. Consecutive tabs produce empty fields, and String.split drops
     * trailing empty fields.
     */
    public static String[] splitByTabSpace(String content){
        return content.split("\t");
    }

    /**
     * Delegates with the thread-local service name and language.
     */
    public static boolean isScalarIdentifierEnabled(){
        return ScalarIdentifierEngineUtil.isScalarIdentifierEnabled(getServiceName(), getQueryLanguage());
    }
    
    /**
     * Only the exact value "true" enables word splitting; an unset property or an error gives
     * false.
     */
    public static boolean isWordSplitterEnabled() {
        try {
            String isWordSplitterEnabled = getPropertyValue("IS_WORD_SPLITTER_ENABLED");
            if(isWordSplitterEnabled != null){
                return isWordSplitterEnabled.equals("true");
            }            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception occured while getting is_word_splitter_enabled property",ex.getStackTrace());
        }
        return Boolean.FALSE;
    }

        /**
         * Model key: the service name, followed by "_" and the language value when a language is
         * given. Without a language, the key is the service name itself.
         */
        public static String getModelKey(String serviceName, Language language) {
        String key = serviceName;
        if (language != null) {
            key += "_" + language.getValue();
        }
        return key;
    }
        
    /**
     * POS tags use the request's language and service unless they are passed in.
     */
    public static String[] getPosTags(String[] tokensArr){
        Language language = getQueryLanguage();
        return getPosTags(tokensArr, language);
    }
    
    public static String[] getPosTags(String[] tokensArr, Language language){
        return getPosTags(tokensArr, getServiceName(), language);
    }
    
    /**
     * Only ENGLISH has a POS model here; every other language gets an empty array, and so does a
     * model-loading NLPException. The language must be non-null, because switching on null throws
     * NullPointerException, which this catch does not cover.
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
     * Stop words for the request's service and language.
     */
    public static Set<String> getStopWords(){
        Language language = getQueryLanguage();
        String service    = getServiceName();
        return getStopWords(service, language);
    }



    /**
     * Failures give an empty, modifiable set rather than null.
     */
    public static Set<String> getStopWords(String service, Language language) {
        try {
            return ConstantsDictionaryCreator.getStopWordsData(service, language);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Some exception occurred while getting stop words data");   //NO I18N
            return new HashSet<String>();
        }
    }

    /**
     * Returns true only if every column has permitted operations. The first column without any, or
     * any exception, gives false. A null array counts as permitted.
     */
    public static Boolean arePermittedMetaDataInfo(MetaDataInfo[] metaDataInfoArr, DBDetails dbDetails) {
        try {
            if (metaDataInfoArr != null) {
                for (MetaDataInfo metaDataInfo : metaDataInfoArr) {
                    NLPColumnWithProp nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(metaDataInfo.getIDHolder(), Boolean.TRUE, Boolean.TRUE, dbDetails);
                    if (nlpColWithProp == null) {
                        return Boolean.FALSE;
                    }
                }
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while checking the permission of IDHolders", e);
            return Boolean.FALSE;
        }
    }

    /**
     * Looks up a key in the per-request user property map. A null result means either that the key
     * is absent or that it is stored with a null value.
     */
    public static Object getUserPropertyValue(String key) {
        if (NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP")) {
            Map<String, Object> userPropsMap = (Map) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP");
            if (userPropsMap.containsKey(key)) {
                return userPropsMap.get(key);
            }
        }
        return null;
    }

    /**
     * Returns the stored Boolean, or defaultValue when the key is absent or holds another type.
     * Strings such as "true" are not parsed.
     */
    public static Boolean getUserPropertyBooleanValue(String key, Boolean defaultValue) {
        Object userPropVal = getUserPropertyValue(key);
        if (userPropVal != null && userPropVal instanceof Boolean) {
            return (Boolean) userPropVal;
        }
        return defaultValue;
    }

    /**
     * The Python NER server is used for a request only when the request is English, the server
     * property allows it, and either the user flag or one of the org-level routes is on.
     */
    public static Boolean isNERPythonServerEnabled() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return isNERPythonServerPropertyEnabled() && (isNERPythonPredictionEnabledForUser() || isNERPythonCallsEnabledForOrg());
            default:
                return Boolean.FALSE;
        }
    }

    /**
     * Same gate as the method above, but the org side considers only the prediction flags, not the
     * call flags or the hour window.
     */
    public static Boolean canUseNERPythonServerPredictionInStack() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return isNERPythonServerPropertyEnabled() && (isNERPythonPredictionEnabledForUser() || canUseNERPythonPredictionEnabledForOrg());
            default:
                return Boolean.FALSE;
        }
    }

    /**
     * Defaults to on. The general property set to "false" turns it off. Otherwise, the
     * conversation or QA property, chosen by isConversation, can turn it off with "false". All
     * three properties are read before the decision.
     */
    public static Boolean isNERPythonServerPropertyEnabled() {
        boolean result = Boolean.TRUE;
        try {
            String nerPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.server.askZia");
            String qaNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.server.qa.askZia");
            String convNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.server.conv.askZia");
            if (nerPropertyVal != null && nerPropertyVal.equals("false")) {
                result = Boolean.FALSE;
            } else if (NLPUtil.isConversation()) {
                if (convNERPropertyVal != null && convNERPropertyVal.equals("false")) {
                    result = Boolean.FALSE;
                }
            } else if (qaNERPropertyVal != null && qaNERPropertyVal.equals("false")) {
                result = Boolean.FALSE;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacy calls Enabled For Example Corp Users", e);
        }
        return result;
    }

    /**
     * Diagnostic stats flag from the user properties, English only, default false.
     */
    public static Boolean isDiagnosticStatsEnabledForUser() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_IS_DIAGNOSTIC_STATS_ENABLED", Boolean.FALSE);
            default:
                return Boolean.FALSE;
        }
    }

    /**
     * Defaults to true. Only "false", after trimming, disables it.
     */
    public static boolean removeTopBottomForTop0() {
        Boolean removeTopBottom = Boolean.TRUE;
        try {
            String propValue = NLPUtil.getPropertyValue("REMOVE_TOP_BOTTOM_FOR_TOP0");
            if (propValue != null && propValue.trim().equals("false")) {
                removeTopBottom = Boolean.FALSE;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception when checking removetopbottom", ex);
        }
        return removeTopBottom;
    }

    /**
     * Defaults to TRUE. Only the exact value "false" disables it, and errors keep it on.
     */
    public static Boolean isDiagnosticPythonServerPredictionPropertyEnabled() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.diagnostic.server.askZia");
            if (propertyVal != null) {
                if (propertyVal.equals("false")) {
                    return Boolean.FALSE;
                } else {
                    return Boolean.TRUE;
                }
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacyEnabled For Example Corp Users", e);
        }
        return Boolean.TRUE;
    }

    /**
     * Needs an English request, the server property, the user's diagnostic Python flag (which
     * defaults to true) and a request that is not a conversation.
     */
    public static Boolean isDiagnosticPythonServerPredictionEnabled() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return isDiagnosticPythonServerPredictionPropertyEnabled() && isDiagnosticPythonPredictionEnabledForUser() && !isConversation();
            default:
                return Boolean.FALSE;
        }
    }

    /**
     * User diagnostic flag, default false, English only. The value is logged at INFO on each call.
     */
    public static Boolean isDiagnosticAnalysisEnabledForUser() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                Boolean diagnosticEnabled = getUserPropertyBooleanValue("USER_PROPERTY_DIAGNOSTIC_ENABLED", Boolean.FALSE);
                LOGGER.log(Level.INFO, "isDiagnosticAnalysisEnabledForUser : {0}", diagnosticEnabled);
                return diagnosticEnabled;
            default:
                return Boolean.FALSE;
        }
    }

    /**
     * Unlike most user flags, this one defaults to TRUE when the property is absent.
     */
    public static Boolean isDiagnosticPythonPredictionEnabledForUser() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                Boolean pythonEnabled = getUserPropertyBooleanValue("USER_PROPERTY_IS_DIAGNOSTIC_PYTHON_ENABLED", Boolean.TRUE);
                LOGGER.log(Level.INFO, "isPythonEnabledForUSer : {0}", pythonEnabled);
                return pythonEnabled;
            default:
                return Boolean.FALSE;
        }
    }

    /**
     * English only. Needs both the user diagnostic flag and the Python flag.
     */
    public static Boolean isDiagnosticAnalysisEnabled() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return isDiagnosticAnalysisEnabledForUser() && isDiagnosticPythonPredictionEnabledForUser();
            default:
                return Boolean.FALSE;
        }
    }

    /**
     * The workspace ID must appear exactly, untrimmed, in the comma-separated property, and the
     * request must be English. A value such as "1, 2" holds " 2" with its space, so the ID "2"
     * does not match.
     */
    public static Boolean canUseDiagnosticAnalysisForWorkspace(String workspaceID) {
        if (workspaceID != null) {
            try {
                LOGGER.log(Level.INFO, "Workspace id : {0}", workspaceID);
                String enabledWorkspaceIds = NLPUtil.getPropertyValue("za.enable.python.diagnosticAnalysis.workspace");
                LOGGER.log(Level.INFO, "Diagnostic Engine Enabled Workspace ID's: {0}", enabledWorkspaceIds);
                if (enabledWorkspaceIds != null) {
                    Set<String> DiagnosticAnalaysisEnabledWorkspaceIDs = new HashSet<String>(Arrays.asList(splitByComma(enabledWorkspaceIds)));
                    if (DiagnosticAnalaysisEnabledWorkspaceIDs != null && DiagnosticAnalaysisEnabledWorkspaceIDs.contains(workspaceID)) {
                        LOGGER.log(Level.INFO, "Diagnostic Engine contains workspace id {0}", workspaceID);
                        Language language = NLPUtil.getQueryLanguage();
                        switch (language) {
                            case ENGLISH:
                                return Boolean.TRUE;
                            default:
                                return Boolean.FALSE;
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occurred while fetching the enabled workspace for diagnostic analysis implementation", e);
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Reads the same timeout property as getPythonServerRequestTimeOutLimit but falls back to the
     * diagnostic default. A non-numeric value is logged and the default is kept.
     */
    public static int getDiagnosticServerRequestTimeOutLimit() {
        Integer serverRequestTimeOut = NLPConstants.DIAGNOSTIC_ANALYSIS_SERVER_TIME_OUT_LIMIT;
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.askZia.request.timeout");
            if (propertyVal != null) {
                serverRequestTimeOut = Integer.parseInt(propertyVal);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while finding the NLP mapper combination limit", e);
        }
        return serverRequestTimeOut.intValue();
    }

    /**
     * To find spacy for english user
     */
    public static Boolean isNERPythonPredictionEnabledForUser() {
        // Non-English requests are always off.
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return isNERPythonPredictionEnabledForEnglishUser();
            default:
                return Boolean.FALSE;
        }
    }

    /**
     * spacy for english users
     */
    public static Boolean isNERPythonPredictionEnabledForEnglishUser() {
        // The general user flag wins. Failing that, the conversation-specific or QA-specific user
        // flag is consulted, chosen by isConversation.
        boolean result = Boolean.FALSE;
        if (NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER", Boolean.FALSE)) {
            result = Boolean.TRUE;
        } else if (NLPUtil.isConversation()) {
            if (NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER_CONV", Boolean.FALSE)) {
                result = Boolean.TRUE;
            }
        } else if (NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_PYTHON_SERVER_ENABLE_PREDICTION_FOR_NER_QA", Boolean.FALSE)) {
            result = Boolean.TRUE;
        }
        return result;
    }

    /**
     * Org-level route: the corp-user call and prediction flags apply only when the user is flagged
     * as a corp user, while the hour window and the all-user flags apply to everyone.
     */
    public static Boolean isNERPythonCallsEnabledForOrg() {
        return ((isNERPythonCallsEnabledForZohoCorpUsers() || isNERPythonPredictionEnabledForZohoCorpUsers()) && isZohoCorpUser()) || isNERPythonEnabledForHour()
                || isNERPythonCallsEnabledForAllUsers() || isNERPythonPredictionEnabledForAllUsers();
    }

    /**
     * Each org-level check reads a general, a QA and a conversation property and lets
     * evaluatePythonServerAppPropertiesForUsers decide. The prediction and all-user variants below
     * differ only in their keys.
     */
    public static Boolean isNERPythonCallsEnabledForZohoCorpUsers() {
        try {
            String nerPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.calls.askZia.zohocorp");
            String qaNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.qa.calls.askZia.zohocorp");
            String convNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.conv.calls.askZia.zohocorp");
            return evaluatePythonServerAppPropertiesForUsers(nerPropertyVal, qaNERPropertyVal, convNERPropertyVal);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacy calls Enabled For Example Corp Users", e);
        }
        return Boolean.FALSE;
    }

    public static Boolean isNERPythonPredictionEnabledForZohoCorpUsers() {
        try {
            String nerPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.prediction.askZia.zohocorp");
            String qaNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.qa.prediction.askZia.zohocorp");
            String convNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.conv.prediction.askZia.zohocorp");
            return evaluatePythonServerAppPropertiesForUsers(nerPropertyVal, qaNERPropertyVal, convNERPropertyVal);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacyEnabled For Example Corp Users", e);
        }
        return Boolean.FALSE;
    }

    /**
     * To find spacy for particular hours
     */
    public static Boolean isNERPythonEnabledForHour() {
        // Compares the current hour in the JVM default time zone, 0 to 23 from Date.getHours, with
        // the configured hours. An unset or empty list means off.
        HashSet<Integer> enabledHoursArr = getSpacyEnabledHours();
        if (enabledHoursArr != null && !enabledHoursArr.isEmpty()) {
            Date d = new Date();
            int hourVal = d.getHours();
            if (enabledHoursArr.contains(hourVal)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public static Boolean isNERPythonCallsEnabledForAllUsers() {
        try {
            String nerPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.calls.askZia.all");
            String qaNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.qa.calls.askZia.all");
            String convNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.conv.calls.askZia.all");
            return evaluatePythonServerAppPropertiesForUsers(nerPropertyVal, qaNERPropertyVal, convNERPropertyVal);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacy calls Enabled For Example Corp Users", e);
        }
        return Boolean.FALSE;
    }

    public static Boolean isNERPythonPredictionEnabledForAllUsers() {
        try {
            String nerPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.prediction.askZia.all");
            String qaNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.qa.prediction.askZia.all");
            String convNERPropertyVal = NLPUtil.getPropertyValue("za.enable.python.ner.conv.prediction.askZia.all");
            return evaluatePythonServerAppPropertiesForUsers(nerPropertyVal, qaNERPropertyVal, convNERPropertyVal);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacyEnabled For Example Corp Users", e);
        }
        return Boolean.FALSE;
    }

    /**
     * Prediction-only org route, used by canUseNERPythonServerPredictionInStack.
     */
    public static Boolean canUseNERPythonPredictionEnabledForOrg() {
        return (isNERPythonPredictionEnabledForZohoCorpUsers() && isZohoCorpUser()) || (isNERPythonPredictionEnabledForAllUsers());
    }

    /**
     * Timeout from the property, or the Python server default. A non-numeric value is logged and
     * the default is used.
     */
    public static int getPythonServerRequestTimeOutLimit() {
        Integer serverRequestTimeOut = NLPConstants.DEFAULT_PYTHON_SERVER_TIME_OUT_LIMIT;
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.askZia.request.timeout");
            if (propertyVal != null) {
                serverRequestTimeOut = Integer.parseInt(propertyVal);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the NLP mapper combination limit", e);
        }
        return serverRequestTimeOut.intValue();
    }

    /**
     * Is corp user
     */
    public static Boolean isZohoCorpUser() {
        return NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_ZOHOCORP_USER", Boolean.FALSE);
    }

    /**
     * Is Sentence Logging enabled for user
     */
    public static Boolean isSentenceLoggingEnabledForUser() {
        return NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_SENTENCE_LOGGING_ENABLED", Boolean.FALSE);
    }

    /**
     * Records the corp-user flag and then the request mode in the tracer stats.
     */
    public static void updateNLPStatsProperties() {
        updateNLPStatsForIsZohoCorpUser();
        updateNLPStatsForZiaMode();
    }

    /**
     * An absent or non-String mode is recorded as an empty string.
     */
    public static void updateNLPStatsForZiaMode() {
        String ziaMode = "";
        Object requestLevelziaModeObj = getUserPropertyValue("USER_PROPERTY_ZIA_MODE");
        if (requestLevelziaModeObj != null && requestLevelziaModeObj instanceof String) {
            ziaMode = (String) requestLevelziaModeObj;
        }
        NLPTracer.updateStats("ZIA_REQUEST_MODE", new StringStats(ziaMode));
    }

    /**
     * User ID from the user properties. Only a Long is accepted; any other value gives null.
     */
    public static Long getZUID() {
        Object userPropZuid = getUserPropertyValue("USER_PROPERTY_ZUID");
        Long zuid = null;
        if (userPropZuid != null && userPropZuid instanceof Long) {
            zuid = (Long) userPropZuid;
        }
        return zuid;
    }

    /**
     * Database ID set for the request, or null when it is absent or not a Long.
     */
    public static Long getDBID() {
        Object propDBID = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DB_ID");
        Long dbId = null;
        if (propDBID != null && propDBID instanceof Long) {
            dbId = (Long) propDBID;
        }
        return dbId;
    }

    /**
     * Recorded as the integer 1 for a corp user and 0 otherwise.
     */
    public static void updateNLPStatsForIsZohoCorpUser() {
        Boolean isZohoCorpUser = isZohoCorpUser();
        int corpVal = 0;
        if (isZohoCorpUser) {
            corpVal = 1;
        }
        NLPTracer.updateStats("IS_ZOHOCORP", new IntegerStats(corpVal));
    }

    /**
     * Parses comma-separated hours, so "9,13,22" gives {9, 13, 22}. Entries are not trimmed, so "
     * 13" fails to parse and is skipped with a log, as is any non-number. An unset property gives
     * an empty set.
     */
    public static HashSet<Integer> getSpacyEnabledHours() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.askZia.hours");
            if (propertyVal != null) {
                String[] hoursStrArr = propertyVal.split(",");
                HashSet<Integer> hoursArr = new HashSet<>();
                for (String eachHourStr : hoursStrArr) {
                    try {
                        int hourVal = Integer.parseInt(eachHourStr);
                        hoursArr.add(hourVal);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occured while parsing property for hours of spacy", e);
                    }
                }
                return hoursArr;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isConversationEnabled", e);
        }
        return new HashSet<>();
    }

    /**
     * Builds the server URL from the internal domain property, or returns null when the property
     * is blank. The scheme comes from the user's HTTPS property when that override is allowed
     * (allowed by default) and the property is present: "true" in any case gives https, and any
     * other string gives http. Otherwise the global HTTPS property decides, defaulting to https.
     */
    public static String getSpacyServerURL() {
        String propValue = NLPUtil.getPropertyValue("askzia.reports.internal.domain");
        LOGGER.log(Level.INFO, "Spacy Local example domain URL : {0}", propValue);
        if (propValue != null && !propValue.trim().equals("")) {
            try {
                Boolean considerUserProp = getBooleanPropertyValue(Boolean.TRUE, "za.enable.python.askZia.https.consider.userprop");
                if (considerUserProp && getUserPropertyValue("USER_PROPERTY_PYTHON_HTTPS_ENABLED") != null) {
                    // The user property must be a String. Another type throws ClassCastException,
                    // which is logged, and the global setting decides instead.
                    String userProp = (String) getUserPropertyValue("USER_PROPERTY_PYTHON_HTTPS_ENABLED");
                    LOGGER.log(Level.SEVERE, "Spacy HTTPS user prop value :{0}", userProp);
                    Boolean isHTTPSUserEnabled = getStringToBoolean(userProp);
                    if (isHTTPSUserEnabled != null && isHTTPSUserEnabled) {
                        return "https://" + propValue.trim();
                    } else if (isHTTPSUserEnabled != null) {
                        return "http://" + propValue.trim();
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while retriving spacy HTTPS user prop", e);
            }
            Boolean isHTTPSEnabledForPython = getBooleanPropertyValue(Boolean.TRUE, "za.enable.python.askZia.https");
            if (isHTTPSEnabledForPython) {
                return "https://" + propValue.trim();
            } else {
                return "http://" + propValue.trim();
            }
        }
        return null;
    }

    /**
     * A case-insensitive "true" gives TRUE and any other text FALSE. Null stays null, so callers
     * can tell an unset value apart.
     */
    public static Boolean getStringToBoolean(String str) {
        if (str != null) {
            if(str.equalsIgnoreCase("true")){
                return Boolean.TRUE;
            }else {
               return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Conversation marker for the request. An absent value counts as false; a non-Boolean value
     * throws ClassCastException.
     */
    public static Boolean isConversation() {
        Object isConv = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_ISCONVERSATION");
        return isConv != null && (Boolean) isConv == true;
    }

    /**
     * Joins the base path and a fixed relative file as text; the "./" segment is not normalised
     * away.
     */
    public static String getPathToSpacyLogSentencesFile() {
        try {
            return NLPUtil.getRelativePath(NLPUtil.getBasePath(), "./conf/nlp/log_spacy_sentences.txt");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while retriving spacy log file", e);
        }
        return null;
    }

    /**
     * Looks up metadata for each ID holder's cluster, table and column. Holders whose lookup fails
     * or returns null are dropped, so the result can be shorter than the input.
     */
    public static MetaDataInfo[] getMetaDataInfoArr(IDHolder[] idHolders, DBDetails dBDetails) {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        for (IDHolder idHolder : idHolders) {
            MetaDataInfo metaDataInformation = null;
            try {
                metaDataInformation = DataModelAPI.getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured at getMetaDataInfoArr", e);
            }
            if (metaDataInformation != null) {
                metaDataInformationList.add(metaDataInformation);
            }
        }
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    /**
     * Request type from the thread-local store, or OTHER when it is absent, null or of another
     * type.
     */
    public static NLPRequestType getInputRequestType() {
        try {
            NLPRequestType requestType = NLPRequestType.OTHER;
            if (NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_REQUEST_TYPE")) {
                requestType = (NLPRequestType) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_TYPE");
                if (requestType != null) {
                    return requestType;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting language info from Threadlocal", e);
        }
        return NLPRequestType.OTHER;
    }

    /**
     * Languages registered for the service, or null when the service is not in the map.
     */
    public static Language[] getSupportedLanguages(String serviceName) {
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        return nlpResource.getServiceVsSupportedLanguagesMap().get(serviceName);
    }


	/**
	 * Test-mode marker. An absent, null or non-Boolean value gives false.
	 */
	public static boolean isTestMode() {
		Boolean status = null;
		try {
			if (NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_IS_TEST_MODE")) {
				status = (Boolean) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_IS_TEST_MODE");
				if (status != null) {
					return status;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while checking isTestMode from Threadlocal",e);
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Resolution order: a per-workspace limit from "id:limit" pairs matching this database's ID,
	 * then the global threshold property, then the NLPConstants default. With "101:500,202:800"
	 * and database 202, the result is 800. Errors in the workspace step are logged and the global
	 * step runs. A non-numeric global value is logged and the limit held so far is returned.
	 */
	public static Integer getNLPMapperCombinationLimit(DBDetails dbDetails) {
		Integer nlpMapperCombinationLimit = NLPConstants.DEFAULT_NLP_MAPPER_COMBINATION_THRESHOLD;
		try {
			try {
				String workspacePropertyVal = getPropertyValue("NLP_MAPPER_COMBINATION_THRESHOLD_FOR_WORKSPACE");
				if (workspacePropertyVal != null) {
					// getDbId must return a Long. Another type throws ClassCastException inside
					// the inner try, and the global value is used instead.
					Long dbId = (Long)dbDetails.getDbId();
					HashMap<Long, Integer> workspaceIdWiseCountMap = getWorkspaceIdWiseCountMap(workspacePropertyVal);
					if (workspaceIdWiseCountMap != null && workspaceIdWiseCountMap.containsKey(dbId)) {
						nlpMapperCombinationLimit = workspaceIdWiseCountMap.get(dbId);
						if (nlpMapperCombinationLimit != null) {
							return nlpMapperCombinationLimit;
						}
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while finding the NLP mapper combination limit for a workspace",e);
			}
			String propertyVal = getPropertyValue("NLP_MAPPER_COMBINATION_THRESHOLD");
			if (propertyVal != null) {
				nlpMapperCombinationLimit = Integer.parseInt(propertyVal);
			}
			return nlpMapperCombinationLimit;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while finding the NLP mapper combination limit",e);
		}
		return nlpMapperCombinationLimit;
	}
	
	/**
	 * Same resolution order as the NLP mapper limit, with the cluster keys and the cluster
	 * default.
	 */
	public static Integer getClusterMapperCombinationLimit(DBDetails dbDetails) {
		Integer clusterMapperCombinationLimit = NLPConstants.DEFAULT_MAPPER_CLUSTER_COMBINATION_LIMIT;
		try {
			try {
				String workspacePropertyVal = getPropertyValue("MAPPER_CLUSTER_COMBINATION_LIMIT_FOR_WORKSPACE");
				if (workspacePropertyVal != null) {
					Long dbId = (Long)dbDetails.getDbId();
					HashMap<Long, Integer> workspaceIdWiseCountMap = getWorkspaceIdWiseCountMap(workspacePropertyVal);
					if (workspaceIdWiseCountMap != null && workspaceIdWiseCountMap.containsKey(dbId)) {
						clusterMapperCombinationLimit = workspaceIdWiseCountMap.get(dbId);
						if (clusterMapperCombinationLimit != null) {
							return clusterMapperCombinationLimit;
						}
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while finding the cluster mapper combination limit for a workspace",e);
			}
			String propertyVal = getPropertyValue("MAPPER_CLUSTER_COMBINATION_LIMIT");
			if (propertyVal != null) {
				clusterMapperCombinationLimit = Integer.parseInt(propertyVal);
			}
			return clusterMapperCombinationLimit;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while finding the cluster mapper combination limit",e);
		}
		return clusterMapperCombinationLimit;
	}
	
	/**
	 * Global maximum only, with no per-workspace override.
	 */
	public static Integer getOverallMapperCombinationMaxLimit() {
		Integer mapperCombinationOverallMaxLimit = NLPConstants.DEFAULT_NLP_MAPPER_COMBINATION_MAX_THRESHOLD;
		try {
			String propertyVal = getPropertyValue("NLP_MAPPER_COMBINATION_MAX_THRESHOLD");
			if (propertyVal != null) {
				mapperCombinationOverallMaxLimit = Integer.parseInt(propertyVal);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while finding the overall mapper combination max limit", e);
		}
		return mapperCombinationOverallMaxLimit;
	}
	
	// Parses a value of the form "workspaceId:limit,workspaceId:limit"
	private static HashMap<Long, Integer> getWorkspaceIdWiseCountMap(String propVal) {
		// Entries need exactly one colon; other entries are skipped. Parts are trimmed, so "101 :
		// 500" works, but any non-numeric part aborts the whole parse and gives null. A repeated
		// ID keeps its last limit.
		try {
			if (propVal == null || propVal.isEmpty()) {
				return null;
			}
			String[] workspaceAndLimitArr = propVal.trim().split(",");
			HashMap<Long, Integer> workspaceIdWiseCountMap = new HashMap<Long, Integer>();
			for (String eachWorkspaceAndLimt : workspaceAndLimitArr) {
				String[] propValArr = eachWorkspaceAndLimt.trim().split(":");
				if (propValArr.length == 2) {
					Long workspaceId = Long.parseLong(propValArr[0].trim());
					Integer limit = Integer.parseInt(propValArr[1].trim());
					workspaceIdWiseCountMap.put(workspaceId, limit);
				}
			}
			return workspaceIdWiseCountMap;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred in workspace vs Count Map", e);
		}
		return null;
	}
	
	/**
	 * On unless the value is exactly "false".
	 */
	public static Boolean isYOYInsightEnabled() {
		String propertyVal = getPropertyValue("ZIA_INSIGHT_YOY_ENABLED");
		if(propertyVal != null) {
			if(propertyVal.equals("false")) {
				return Boolean.FALSE;
			} else {
				return Boolean.TRUE;
			}
		}
		return Boolean.TRUE;
		
	}
	
	/**
	 * Off unless the value is exactly "true".
	 */
	public static Boolean isZiaInsightsConfigEnabled() {
		String propertyVal = getPropertyValue("ZIA_INSIGHTS_CONFIG_ENABLE");
		if(propertyVal != null) {
			if(propertyVal.equals("true")) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * User flag, default false.
	 */
	public static Boolean isGeoSynonymsEnabled() {
		return getUserPropertyBooleanValue("USER_PROPERTY_GEO_SYNONYMS_ENABLED", Boolean.FALSE);
	}
	
	/**
	 * Always FALSE; no property is consulted.
	 */
	public static Boolean isContainsEnabledForUser() {
		return Boolean.FALSE;
	}
	
	/**
	 * The property limit wins when it is set and numeric. Otherwise the user-level contains flag
	 * decides: on gives 5 and off gives null, so callers must handle null.
	 */
	public static Integer getCriteriaMatchesLimit(DBDetails dbDetails) {
		try {
			String propertyVal = getPropertyValue("ZIA_STRING_CRITERIA_IMPLICIT_MATCHES_LIMIT");
			if (propertyVal != null) {
				int limit = Integer.parseInt(propertyVal);
				return limit;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in criteria matches limit", e);
		}
		boolean isEnabled = getBooleanUserPropertyValue(Boolean.FALSE, "IS_CONTAINS_ENABLED", dbDetails);
		if (isEnabled) {
			return 5;
		} else {
			return null;
		}	
	}
	
	/**
	 * Builds a tag sentence for logging. Tokens covered by a span are replaced once by the span's
	 * type, other tokens by their POS tag, and "," is written as "comma". Tokens [net, sales, by,
	 * region] with POS [JJ, NNS, IN, NN] and span (3, 4, COL) give "JJ NNS IN COL". If the token
	 * and POS arrays differ in length, the result is an empty string.
	 */
	public static String getLoggableSentence (String[] tokensArr, Span[] nerTagsArr, String[] posArr) {
		String loggableSentence = "";
		try {
			if (posArr.length == tokensArr.length) {
				// Sorts the caller's span array in place, so the caller sees the new order too.
				Arrays.sort(nerTagsArr);
				for (int i = 0, index = 0; i < tokensArr.length; i++) {
					Span currSpan = null;
					if (index < nerTagsArr.length) {
						currSpan = nerTagsArr[index];
					}
					if (currSpan != null) {
						if (i == currSpan.getStart()) {
							loggableSentence += currSpan.getType() + " ";
							// Jumps past the span; the loop increment then lands on the span's end
							// index.
							i = currSpan.getEnd() - 1;
							index++;
						} else {
							if (posArr[i].equals(",")) {
								loggableSentence += "comma" + " ";
								// Also rewrites the caller's POS array entry to "comma".
								posArr[i] = "comma";
							} else {
								loggableSentence += posArr[i] + " ";
							}
						}
					} else {
						if (posArr[i].equals(",")) {
							loggableSentence += "comma" + " ";
							posArr[i] = "comma";
						} else {
							loggableSentence += posArr[i] + " ";
						}
					}
				}
				loggableSentence = loggableSentence.trim();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in converting loggable sentence : ", e);
		}
		return loggableSentence;
	}
	
	/**
	 * Maps the wh token case-insensitively, including the two-word forms "how many" and "how much"
	 * and the yes-or-no forms "is" and "was". A null span or an unmatched token gives NONE.
	 * whToken must be non-null whenever the span is present.
	 */
	public static WhType getWhType(Span whTypeSpan, String whToken) {
		if (whTypeSpan != null) {
			if (whToken.equalsIgnoreCase("what")) {
				return WhType.WHAT;
			} else if (whToken.equalsIgnoreCase("when")) {
				return WhType.WHEN;
			} else if (whToken.equalsIgnoreCase("how many")) {
				return WhType.HOW_MANY;
			} else if (whToken.equalsIgnoreCase("how much")) {
				return WhType.HOW_MUCH;
			} else if (whToken.equalsIgnoreCase("which")) {
				return WhType.WHICH;
			} else if (whToken.equalsIgnoreCase("where")) {
				return WhType.WHERE;
			} else if (whToken.equalsIgnoreCase("who")) {
				return WhType.WHO;
			} else if (whToken.equalsIgnoreCase("is") || whToken.equalsIgnoreCase("was")) {
				return WhType.YES_OR_NO;
			}
		}
		return WhType.NONE;
	}
	/**
	 * To get the OpenAI Server URL
	 * @return the https URL of the configured host, or null if none is configured
	 */
	public static String getOpenAIServerURL()  {
		String propValue = getPropertyValue("askzia.reports.platformai");
		if (propValue != null && !propValue.trim().equals("")) {
			return "https://"+propValue.trim();
		}
		return null;
	}
	
	/**
	 * Unlike the server URL, the two synonym endpoints are returned trimmed as configured, with no
	 * scheme added; blank or unset gives null.
	 */
	public static String getOpenAISynonymsTextAPIURL()  {
		String propValue = getPropertyValue("askzia.reports.platformai.suggestedsynonyms.text");
		if (propValue != null && !propValue.trim().equals("")) {
			return propValue.trim();
		}
		return null;
	}
	
	public static String getOpenAISynonymsChatAPIURL()  {
		String propValue = getPropertyValue("askzia.reports.platformai.suggestedsynonyms.chat");
		if (propValue != null && !propValue.trim().equals("")) {
			return propValue.trim();
		}
		return null;
	}

	/**
	 * Reflective factories for the data match finder and its wrapper. An unset property or a
	 * failed creation gives null.
	 */
	public static ColumnDataAPIInterface getDataMatchFinderImpl() {
		try {
			String propertyVal = getPropertyValue("NLP_DM_DATA_MATCHFINDER_CLASS");
			if (propertyVal == null) {
				return null;
			}
			return (ColumnDataAPIInterface)Class.forName(propertyVal).newInstance();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the instance for DataMatchFinder", e);
		}
		return null;
	}

	public static ColumnDataAPIInterface getDataMatchFinderWrapperImpl() {
		try {
			String propertyVal = getPropertyValue("NLP_DM_DATA_MATCHFINDER_WRAPPER_CLASS");
			if (propertyVal == null) {
				return null;
			}
			return (ColumnDataAPIInterface)Class.forName(propertyVal).newInstance();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the instance for DataMatchFinder Wrapper", e);
		}
		return null;
	}

	/**
	 * Starts-with, ends-with and contains matching each follow the four-level pattern, true when
	 * any level says "true".
	 */
	public static boolean isStartsWithEnabled(DBDetails dbDetails) {
		return getBooleanPropertyValue(Boolean.FALSE, "IS_STARTS_WITH_ENABLED")
				|| getBooleanOrgPropertyValue(Boolean.FALSE, "IS_STARTS_WITH_ENABLED", dbDetails)
				|| getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_STARTS_WITH_ENABLED", dbDetails)
				|| getBooleanUserPropertyValue(Boolean.FALSE, "IS_STARTS_WITH_ENABLED", dbDetails);
	}
	
	public static boolean isEndsWithEnabled(DBDetails dbDetails) {
		return getBooleanPropertyValue(Boolean.FALSE, "IS_ENDS_WITH_ENABLED")
				|| getBooleanOrgPropertyValue(Boolean.FALSE, "IS_ENDS_WITH_ENABLED", dbDetails)
				|| getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_ENDS_WITH_ENABLED", dbDetails)
				|| getBooleanUserPropertyValue(Boolean.FALSE, "IS_ENDS_WITH_ENABLED", dbDetails);
	}
	
	public static boolean isContainsEnabled(DBDetails dbDetails) {
		return getBooleanPropertyValue(Boolean.FALSE, "IS_CONTAINS_ENABLED")
				|| getBooleanOrgPropertyValue(Boolean.FALSE, "IS_CONTAINS_ENABLED", dbDetails)
				|| getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_CONTAINS_ENABLED", dbDetails)
				|| getBooleanUserPropertyValue(Boolean.FALSE, "IS_CONTAINS_ENABLED", dbDetails);
	}
	
	
	/**
	 * On by default. Only the exact value "false" turns it off, and errors keep it on.
	 */
	public static boolean isChartNarrationEnabledForAllUsers() {
		try {
			
			String propertyVal = getPropertyValue("za.enable.chartNarration.askZia.all");
			if (propertyVal != null) {
				if (propertyVal.equals("false")) {
					return false;
				} else {
					return true;
				}
			}
		
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the chartNarrationEnabled For Example Org Users", e);
		}
		return true;
	}
	/**
	 * Returns true when the global property or the workspace property is "true". Errors give
	 * FALSE.
	 */
	public static Boolean isPrimaryMatchFinderImplDisabled(DBDetails dbDetails) {
		Boolean isPrimaryMatchFinderImplDisabled = Boolean.FALSE;
		try {
			isPrimaryMatchFinderImplDisabled = getBooleanPropertyValue(Boolean.FALSE, "DISABLE_PRIMARY_IMPL_FOR_DATA_MATCHES")
					|| getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_PRIMARY_DATA_SOURCE_DISABLED",dbDetails);
			return isPrimaryMatchFinderImplDisabled;
			
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Some exception occurred while checking if primary implementation is disabled", ex);
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Decides once per request and request type whether the secondary data source may be used,
	 * then caches the answer in the thread-local store. The source is off when the global or
	 * workspace disable is set, when the request type is not allowed, when
	 * USE_SECONDARY_MATCHFINDER_IMPL is not "true", or when the primary source already holds
	 * complete data and is not itself disabled. Otherwise it needs either the workspace enable
	 * flag or the org-level enable.
	 */
	public static Boolean isSecondaryMatchFinderImplEnabled(DBDetails dbDetails) {
		
		Boolean isSecondaryDataSourceEnabled = Boolean.FALSE;
		String threadLocalKey = "";
		Boolean isEnabledForRequestType = Boolean.TRUE;
		Boolean isEnabledForWorkspace = Boolean.FALSE;
		Boolean isEnabledForLanguage = Boolean.FALSE;
		Boolean isSecondaryMatchFinderImplDisabled = Boolean.FALSE;
		Boolean isDisabledForWorkspace = Boolean.FALSE;

		Boolean isCompleteDataAvailableInPrimarySource = Boolean.FALSE;
		try {
			NLPRequestType nlpRequestType = (NLPRequestType) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_TYPE");
			// The result is cached in the thread local, per request type when one is set
			try {
				if(nlpRequestType != null) {
					threadLocalKey = "IS_SECONDARY_DATA_SOURCE_ENABLED_" + nlpRequestType;
				}
				else {
					threadLocalKey = "IS_SECONDARY_DATA_SOURCE_ENABLED";
				}
				// A null here, meaning nothing is cached yet, triggers the full evaluation below.
				isSecondaryDataSourceEnabled = (Boolean) NLPThreadLocal.getAttribute(threadLocalKey);
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Exception occurred while reading the meta matches from request object", ex);
			}	
			if(isSecondaryDataSourceEnabled == null) {
				// The completeness check is on by default. When it is turned off, the primary
				// source is never treated as complete.
				Boolean useCompleteDataAvailableInPrimaryCheck = getBooleanPropertyValue(Boolean.TRUE, "USE_COMPLETE_DATA_AVAILABLE_IN_PRIMARY_CHECK");
				if (useCompleteDataAvailableInPrimaryCheck) {
					isCompleteDataAvailableInPrimarySource = isCompleteDataAvailableInPrimarySource(dbDetails);
				}
				isEnabledForRequestType = canUseSecondaryImplForRequestType(nlpRequestType,dbDetails);
				
				isEnabledForWorkspace = getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_SECONDARY_DATA_SOURCE_ENABLED",dbDetails); 
				isEnabledForLanguage = getBooleanPropertyValue(Boolean.FALSE, "USE_SECONDARY_MATCHFINDER_IMPL");
				isSecondaryMatchFinderImplDisabled = getBooleanPropertyValue(Boolean.FALSE, "DISABLE_SECONDARY_IMPL_FOR_DATA_MATCHES"); 
				isDisabledForWorkspace = getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_SECONDARY_DATA_SOURCE_DISABLED", dbDetails); 

				if(isSecondaryMatchFinderImplDisabled || isDisabledForWorkspace || !isEnabledForRequestType || !isEnabledForLanguage || (isCompleteDataAvailableInPrimarySource && !isPrimaryMatchFinderImplDisabled(dbDetails))) {
					isSecondaryDataSourceEnabled = Boolean.FALSE;
				}else {
					isSecondaryDataSourceEnabled = isEnabledForWorkspace || isSecondaryMatchFinderImplEnabledForOrg(dbDetails);
				}
				// threadLocalKey is always non-empty at this point, so every evaluated result is
				// cached.
				if(threadLocalKey != null) {
					NLPThreadLocal.setAttribute(threadLocalKey, isSecondaryDataSourceEnabled);
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Some exception occurred while checking if secondary implementation is enabled", ex);
		}
		return isSecondaryDataSourceEnabled;	
	}
	
	/**
	 * Only AUTOSUGGEST and QUERYSUGGESTION are restricted. Each is allowed unless the global
	 * property is set to something other than "true" and neither the workspace nor the org enables
	 * it. Other types and a null type are allowed.
	 */
	private static Boolean canUseSecondaryImplForRequestType(NLPRequestType nlpRequestType, DBDetails dbDetails) {
		try {
			if (nlpRequestType != null) {
				switch (nlpRequestType) {
					case AUTOSUGGEST:
						return getBooleanPropertyValue(Boolean.TRUE, "IS_SECONDARY_IMPL_ENABLED_FOR_AUTOSUGGEST")
								|| getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_SECONDARY_IMPL_ENABLED_FOR_AUTOSUGGEST", dbDetails)
								|| getBooleanOrgPropertyValue(Boolean.FALSE, "IS_SECONDARY_IMPL_ENABLED_FOR_AUTOSUGGEST", dbDetails);
					case QUERYSUGGESTION:
						return getBooleanPropertyValue(Boolean.TRUE, "IS_SECONDARY_IMPL_ENABLED_FOR_QUERY_SUGGESTIONS")
								|| getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_SECONDARY_IMPL_ENABLED_FOR_QUERY_SUGGESTIONS", dbDetails)
								|| getBooleanOrgPropertyValue(Boolean.FALSE, "IS_SECONDARY_IMPL_ENABLED_FOR_QUERY_SUGGESTIONS", dbDetails);
					default:
						return Boolean.TRUE;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while checking secondary implementation is enabled for the request type", e);
		}
		return Boolean.TRUE;
	}
	
	/**
	 * Org-level enable: the all-users property, the org property, or the corp-users property for a
	 * user flagged as a corp user.
	 */
	public static Boolean isSecondaryMatchFinderImplEnabledForOrg(DBDetails dbDetails) {
		return isSecondaryMatchFinderImplEnabledForAllUsers() ||
				getBooleanOrgPropertyValue(Boolean.FALSE, "ZIA_IS_SECONDARY_DATA_SOURCE_ENABLED", dbDetails) ||
				(isSecondaryMatchFinderImplEnabledForZohoCorpUsers() && isZohoCorpUser());
	}


	/**
	 * Only the exact value "true" enables it; the all-users variant below reads the same way.
	 */
	public static Boolean isSecondaryMatchFinderImplEnabledForZohoCorpUsers() {
		try {
			String propertyVal = getPropertyValue("za.enable.secondaryDataMatchFinderImpl.askZia.zohocorp");
			if (propertyVal != null) {
				if (propertyVal.equals("true")) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while finding isSecondaryMatchFinder Implementation For Example Org Users", e);
		}
		return Boolean.FALSE;
	}

	public static Boolean isSecondaryMatchFinderImplEnabledForAllUsers() {
		try {
			String propertyVal = getPropertyValue("za.enable.secondaryDataMatchFinderImpl.askZia.all");
			if (propertyVal != null) {
				if (propertyVal.equals("true")) {
					return Boolean.TRUE;
				} else {
					return Boolean.FALSE;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while finding isSecondaryMatchFinder Implementation For All Users", e);
		}
		return Boolean.FALSE;
	}

	

	/**
	 * A null count or a non-numeric limit is logged and gives FALSE. The ends-with and contains
	 * checks below behave the same way with their own limits.
	 */
	public static Boolean hasMinimumCharactersForStartsWith(Integer numberOfCharacters) {
		Integer startsWithCharactersLimit = NLPConstants.DEFAULT_CHARACTERS_FOR_STARTS_WITH_MATCHES_LIMIT;
		try {
			String propertyVal = getPropertyValue("STARTS_WITH_CHARACTERS_LIMIT");
			if (propertyVal != null) {
				startsWithCharactersLimit = Integer.parseInt(propertyVal);
			}
			/*
			 * If the number of characters in the STRING Criteria is equal / Greater than Configured Number of Characters, then we can
			 * used STARTS_WITH.
			 */
			if(numberOfCharacters >= startsWithCharactersLimit) {
				return Boolean.TRUE;
			}
		} 
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while finding the starts with character limit count", e);
		}
		
		return Boolean.FALSE;
	}



    public static Boolean hasMinimumCharactersForEndsWith(Integer numberOfCharacters) {
        Integer endsWithCharactersLimit = NLPConstants.DEFAULT_CHARACTERS_FOR_ENDS_WITH_MATCHES_LIMIT;
        try {
            String propertyVal = getPropertyValue("ENDS_WITH_CHARACTERS_LIMIT");
            if (propertyVal != null) {
                endsWithCharactersLimit = Integer.parseInt(propertyVal);
            }

            if (numberOfCharacters >= endsWithCharactersLimit) {
                return Boolean.TRUE;
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the ends with character limit count", e);
        }
        return Boolean.FALSE;
    }

    public static Boolean hasMinimumCharactersForContains(Integer numberOfCharacters) {
        Integer containsCharactersLimit = NLPConstants.DEFAULT_CHARACTERS_FOR_CONTAINS_MATCHES_LIMIT;
        try {
            String propertyVal = getPropertyValue("CONTAINS_CHARACTERS_LIMIT");
            if (propertyVal != null) {
                containsCharactersLimit = Integer.parseInt(propertyVal);
            }

            if (numberOfCharacters >= containsCharactersLimit) {
                return Boolean.TRUE;
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the contains character limit count", e);
        }
        return Boolean.FALSE;
    }

    /**
     * Integer limit with a property override and an NLPConstants default. A bad value is logged
     * and the default is returned. The getters down to getDistinctDataLimit share this shape.
     */
    public static Integer getDataMatchesLimitCount() {
        Integer dataMatchesLimit = NLPConstants.DEFAULT_SECONDARY_DATA_MATCHES_LIMIT;
        try {
            String propertyVal = getPropertyValue("SECONDARY_IMPL_DATA_MATCHES_LIMIT");
            if (propertyVal != null) {
                dataMatchesLimit = Integer.parseInt(propertyVal);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the data matches limit count", e);
        }
        return dataMatchesLimit;
    }

    public static Integer getStartsWithDataMatchesLimit() {
        Integer startsWithMatchesLimit = NLPConstants.DEFAULT_SECONDARY_IMPL_STARTS_WITH_MATCHES_LIMIT;
        try {
            String propertyVal = getPropertyValue("SECONDARY_IMPL_STARTS_WITH_MATCHES_LIMIT");
            if (propertyVal != null) {
                startsWithMatchesLimit = Integer.parseInt(propertyVal);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the starts with matches limit count", e);
        }
        return startsWithMatchesLimit;
    }

    public static Integer getDataMatchesForStartsWithLimit() {
        Integer startsWithMatchesLimit = NLPConstants.DEFAULT_DATAMATCHES_FOR_STARTS_WITH_MATCHES_LIMIT;
        try {
            String propertyVal = getPropertyValue("STARTS_WITH_MATCHES_LIMIT");
            if (propertyVal != null) {
                startsWithMatchesLimit = Integer.parseInt(propertyVal);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the starts with matches limit count", e);
        }
        return startsWithMatchesLimit;
    }

    public static Integer getDataMatchesForEndsWithLimit() {
        Integer endsWithMatchesLimit = NLPConstants.DEFAULT_DATAMATCHES_FOR_ENDS_WITH_MATCHES_LIMIT;
        try {
            String propertyVal = getPropertyValue("ENDS_WITH_MATCHES_LIMIT");
            if (propertyVal != null) {
                endsWithMatchesLimit = Integer.parseInt(propertyVal);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the ends with matches limit count", e);
        }
        return endsWithMatchesLimit;
    }

    public static Integer getDataMatchesForContainsLimit() {
        Integer containsMatchesLimit = NLPConstants.DEFAULT_DATAMATCHES_FOR_CONTAINS_MATCHES_LIMIT;
        try {
            String propertyVal = getPropertyValue("CONTAINS_MATCHES_LIMIT");
            if (propertyVal != null) {
                containsMatchesLimit = Integer.parseInt(propertyVal);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the contains matches limit count", e);
        }
        return containsMatchesLimit;
    }

    public static Integer getDistinctDataLimit() {
        Integer distinctDataLimit = NLPConstants.DEFAULT_SECONDARY_IMPL_DISTINCT_DATA_LIMIT;
        try {
            String propertyVal = getPropertyValue("SECONDARY_IMPL_DISTINCT_DATA_LIMIT");
            if (propertyVal != null) {
                distinctDataLimit = Integer.parseInt(propertyVal);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding the starts with matches limit count", e);
        }
        return distinctDataLimit;
    }

    /**
     * Checks for exact, untrimmed membership of the workspace ID in the comma-separated property,
     * as canUseDiagnosticAnalysisForWorkspace does.
     */
    public static Boolean canUseSecondaryImplForDataMatchFinder(String workspaceID) {
        if (workspaceID != null) {
            try {
                String enabledWorkspaceIds = getPropertyValue("NLP_SRL_DATA_SECONDARY_IMPLEMENTATION_ENABLED_WORKSPACES");
                if (enabledWorkspaceIds != null) {
                    Set<String> srlSecondaryImplEnabledWorkspaceIDs = new HashSet<>(Arrays.asList(splitByComma(enabledWorkspaceIds)));
                    if (srlSecondaryImplEnabledWorkspaceIDs != null && srlSecondaryImplEnabledWorkspaceIDs.contains(workspaceID)) {
                        return Boolean.TRUE;
                    }
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while fetching the enabled workspace for secondary implementation", e);
            }
        }
        return Boolean.FALSE;
    }

    /**
     * PRIMARY is always enabled, and SECONDARY goes through the cached decision of
     * isSecondaryMatchFinderImplEnabled. Any other source type, or null, gives FALSE.
     */
    public static Boolean isDataMatchFinderImplEnabled(SourceType sourceType, DBDetails dbDetails) {
        if(sourceType != null) {
            switch (sourceType) {
                case PRIMARY:
                    return Boolean.TRUE;
                case SECONDARY:
                    return isSecondaryMatchFinderImplEnabled(dbDetails);
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Per-category switch for secondary use; each category defaults to TRUE when its property is
     * unset. Dictionary matches go through the dictionary-specific check, except the entity match
     * populator sub-category, which has its own property. Categories that are not listed are
     * allowed, and a null category is not.
     */
    public static Boolean canUseSecondaryDataMatchFinderImpl(APICategory apiCategory, APISubCategory apiSubCategory, DBDetails dbDetails) {
        if(apiCategory != null) {
            switch (apiCategory) {
                case DICTIONARY_MATCH:
                    if(apiSubCategory != null && apiSubCategory.equals(APISubCategory.ENTITY_MATCH_POPULATOR)) {
                        return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_DICTIONARY_MATCHES_ENTITY_MATCH_POPULATION");
                    }
                    return isSecondaryDataSourceEnabledForDictMatches(dbDetails);
                case DATA_MATCH:
                    return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_DATA_MATCHES");
                case STARTS_WITH_MATCH:
                    return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_STARTS_WITH_MATCHES");
                case OTHERS:
                    return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_OTHERS");
                case STARTSWITH:
                    return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_STARTSWITH");
                case ENDSWITH:
                    return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_ENDSWITH");
                case CONTAINS:
                    return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_CONTAINS");
                default:
                    return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * The global property defaults to TRUE, so this is true unless that property is set to
     * something other than "true" and neither the workspace nor the org enables it.
     */
    public static boolean isSecondaryDataSourceEnabledForDictMatches(DBDetails dbDetails) {
        return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_DICTIONARY_MATCHES")
                || getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES", dbDetails)
                || getBooleanOrgPropertyValue(Boolean.FALSE, "IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES", dbDetails);
    }

    /**
     * All three levels default to TRUE, so without a property fetcher this is true. It is false
     * only when every level yields false.
     */
    public static boolean isSecondaryDataSourceEnabledForFuzzyMatches(DBDetails dbDetails) {
        return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_FUZZY_MATCHES")
                || getBooleanWorkspacePropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_FUZZY_MATCHES", dbDetails)
                || getBooleanOrgPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_FUZZY_MATCHES", dbDetails);
    }

    /**
     * Defaults to TRUE when the property is unset; the error path gives FALSE.
     */
    public static Boolean validateUserTokensWithPartialMatchesOrgData() {
        try {
            return NLPUtil.getBooleanPropertyValue(Boolean.TRUE, "VALIDATE_USER_TOKENS_WITH_PARTIAL_MATCHES_ORG_DATA");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Some exception occurred while checking if validating user tokens with partial matches original data for direct matches", e);
            return Boolean.FALSE;
        }
    }

    /**
     * Asks the column-data holder for the database whether the primary source holds complete data.
     * A null answer or any error counts as incomplete.
     */
    public static Boolean isCompleteDataAvailableInPrimarySource(DBDetails dbDetails) {
        Boolean isCompleteDataAvailable = Boolean.FALSE;
        try {
            ColumnDataHolder columnDataHolder = ColumnDataHandler.getColumnDataHolder(dbDetails);
            isCompleteDataAvailable = columnDataHolder.isCompleteDataAvailable();
            if (isCompleteDataAvailable == null) {
                isCompleteDataAvailable = Boolean.FALSE;
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking if the secondary match finder implementation can be used", e);
        }
        return isCompleteDataAvailable;
    }

    public static boolean useSecondaryImplEvenExactMatchesFound() {
        try {
            return NLPUtil.getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_MATCHFINDER_IMPL_EVEN_EXACT_MATCHES_FOUND");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking if the secondary match finder implementation can be used", e);
            return Boolean.FALSE;
        }
    }

    /**
     * This method is to check whether to use secondary data source to populate implicit criteria, even if exact implicit criteria are found in primary data source.
     * @return true if we need to use secondary data source even if exact implicit criteria are found in primary data source, otherwise false.
     */
    public static boolean useSecondaryImplForImplicitCriteriaEvenExactMatchesFound() {
        try {
            return NLPUtil.getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_MATCHFINDER_IMPL_FOR_IMPLICIT_CRITERIA_EVEN_EXACT_MATCHES_FOUND");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking if the secondary match finder implementation can be used", e);
            return Boolean.FALSE;
        }
    }

    /**
     * Off unless the property is "true" in any case.
     */
    public static Boolean isFilteringSpansByPOSTagsEnabled() {
        return NLPUtil.getBooleanPropertyValue(Boolean.FALSE, "FILTER_DICT_MATCHES_USING_POS_TAGS");
    }

    /**
     * The general value "true" wins. Otherwise the conversation value or the QA value is
     * consulted, chosen by isConversation. Only the exact, case-sensitive "true" enables it.
     */
    public static Boolean evaluatePythonServerAppPropertiesForUsers(String nerPropertyVal, String qaNERPropertyVal, String convNERPropertyVal) {
        if (nerPropertyVal != null && nerPropertyVal.equals("true")) {
            return Boolean.TRUE;
        }
        else if(isConversation()) {
            if (convNERPropertyVal != null && convNERPropertyVal.equals("true")) {
                return Boolean.TRUE;
            }
        }
        else {
            if (qaNERPropertyVal != null && qaNERPropertyVal.equals("true")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Appends the sentence as one line to the log file configured for the fixed service "RAZ" in
     * English, resolved under the base path. A null or empty sentence, or an unset path, writes
     * nothing. Write errors are swallowed by writeToFile.
     */
    public static void logConversationSentence(String sentence) {
    	try {
	        if(sentence != null && !sentence.equals("")) {
	            String relativePath = getPropertyValue("CONVERSATION_SENTENCE_LOG_FILE_PATH","RAZ",Language.ENGLISH);
	            if(relativePath != null) {
                    NLPResource nlpResource = NLPResourceManager.getNLPResource();
                    String pathToLogFile = getFullPath(relativePath, nlpResource.getBasePath());
	                writeToFile(sentence, pathToLogFile);
                }
            }
    	} catch (NLPException ex) {
    		Logger.getLogger(NLPUtil.class.getName()).log(Level.SEVERE, null, ex);
    	}
    }
    
    /**
     * When the workspace test-case flag is "true", writes one record holding the database ID, the
     * query, the user's display name, the local time as yyyy-MM-dd HH.mm and the trimmed LLM logs.
     * Every whitespace run, the tab separators included, collapses to one space, so the record is
     * a single line. llmOutputLogs must be non-null when the flag is on. The flag string is
     * returned either way.
     */
    public static String logOpenAIDetails(String query, String llmOutputLogs, String dbId, DBDetails dBDetails) {
		String isOpenAIAddTestCaseFlowEnabled = isOpenAIAddTestCaseFlowEnabled(dBDetails);
		if (isOpenAIAddTestCaseFlowEnabled.equalsIgnoreCase("true")) {

			String userName = new String();

			Long startRAZTime = System.currentTimeMillis();

			LocalDateTime time = LocalDateTime.ofInstant(new Date(startRAZTime).toInstant(), ZoneId.systemDefault());
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH.mm");
			String formattedDateTime = time.format(formatter);

			User user = IAMUtil.getCurrentUser();
			if (user != null) {
				String displayName = user.getDisplayName();
				if (displayName != null)
					userName = displayName;
			}

			String output = dbId + "\t" + query + "\t" + userName + "\t" + formattedDateTime + "\t" + llmOutputLogs.trim();
			output = output.replaceAll("\\s+", " ").replace("\n", "").replace("\r",
					"");
			logOpenAIFlowDetails(output);
		}

		return isOpenAIAddTestCaseFlowEnabled;
	}

    /**
     * Same file append as logConversationSentence, using this method's own log path property.
     */
    public static void logOpenAIFlowDetails(String sentence) {
    	try {
	        if(sentence != null && !sentence.equals("")) {
	            String relativePath = getPropertyValue("OPENAI_FLOW_LOGS_FILE_PATH","RAZ",Language.ENGLISH);
	            if(relativePath != null) {
                    NLPResource nlpResource = NLPResourceManager.getNLPResource();
                    String pathToLogFile = getFullPath(relativePath, nlpResource.getBasePath());
	                writeToFile(sentence, pathToLogFile);
                }
            }
    	} catch (NLPException ex) {
    		Logger.getLogger(NLPUtil.class.getName()).log(Level.SEVERE, null, ex);
    	}
    }

    /**
     * Writes the database ID, the query and the JSON test-case logs as one collapsed line when the
     * workspace flag is "true".
     */
    public static void logCQTestCase(String userQuery, JSONObject testCaseLogs, String dbId, DBDetails dbDetails) {
    	String isOpenAIAddTestCaseFlowEnabled = isOpenAIAddTestCaseFlowEnabled(dbDetails);
    	if (isOpenAIAddTestCaseFlowEnabled.equalsIgnoreCase("true")) {
    		String output = dbId + "\t" + userQuery + "\t" + testCaseLogs.toString();
    		output = output.replaceAll("\\s+", " ").replace("\n", "").replace("\r", "");
    		addToCQTestCaseLogFile(output);
    	}
	}

    public static void addToCQTestCaseLogFile(String output) {
    	try {
    		if(output != null && !output.isEmpty()) {
    			String relativePath = getPropertyValue("CQ_TESTCASE_LOGS_FILE_PATH","RAZ",Language.ENGLISH);
    			if(relativePath != null) {
    				NLPResource nlpResource = NLPResourceManager.getNLPResource();
    				String pathToLogFile = getFullPath(relativePath, nlpResource.getBasePath());
    				writeToFile(output, pathToLogFile);
    			}
    		}
    	} catch (NLPException ex) {
    		Logger.getLogger(NLPUtil.class.getName()).log(Level.SEVERE,
    				"Exception occurred while adding complex query testcase", ex);
    	}
   }

    /**
     * Appends by default.
     */
    public static void writeToFile(String line, String file) {
        writeToFile(line, file, Boolean.TRUE);
    }

	/**
	 * Writes the line followed by "\n", appending or truncating as requested. Every failure,
	 * including a missing parent directory, is silently ignored, and the writer is closed whenever
	 * it was opened.
	 */
	public static void writeToFile(String line, String file, Boolean append) {
		BufferedWriter br = null;
		try {
			File dataFile = new File(file);
			br = new BufferedWriter(new FileWriter(dataFile, append));

			br.write(line);
			br.write("\n");
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}

    /**
     * On when the workspace flag is set or the all-users property enables it.
     */
    public static Boolean isConfigurationsEnabled(DBDetails dbDetails) {
        return NLPUtil.isConfigurationsEnabledForWorkspace(dbDetails) || NLPUtil.isConfigurationsEnabledForAll();
    }

    /**
     * Unlike most switches here, an absent property means off, while any set value other than
     * "false" means on.
     */
    private static Boolean isConfigurationsEnabledForAll() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.configurations.askZia.all");
            if (propertyVal != null) {
                if (propertyVal.equals("false")) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking if configurations is enabled for all users", e);
        }
        return Boolean.FALSE;
    }

    public static Boolean isConfigurationsEnabledForWorkspace(DBDetails dbDetails) {
        try {
            return getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_NLP_CONFIGURATIONS_ENABLED", dbDetails);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking if configurations is enabled for the workspace", e);
        }
        return Boolean.FALSE;
    }

    /**
     * Workspace-level value read through the configured fetcher. It gives defaultValue when there
     * is no fetcher, no value or an error.
     */
    public static String getWorkspacePropertyValue(String defaultValue, String propertyName, DBDetails dbDetails) {
        try {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);
            if(nlpPropertyFetcher == null) {
                return defaultValue;
            }

            String propVal = nlpPropertyFetcher.getWorkspacePropertyValue(propertyName);
            if (propVal != null) {
                return propVal;
            }
            return defaultValue;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the workspace property value", e);
        }
        return defaultValue;
    }

    /**
     * Same as the method above, with null as the default.
     */
    public static String getWorkspacePropertyValue(String propertyName, DBDetails dbDetails) {
        try {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);
            if(nlpPropertyFetcher == null) {
                return null;
            }

            String propVal = nlpPropertyFetcher.getWorkspacePropertyValue(propertyName);
            return propVal;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the workspace property value", e);
        }
        return null;
    }

    /**
     * A case-insensitive "true" gives TRUE and any other set value gives FALSE. No fetcher, an
     * unset value or an error gives defaultValue. The user, app and org boolean readers below
     * share this rule.
     */
    public static Boolean getBooleanWorkspacePropertyValue(Boolean defaultValue, String propertyName, DBDetails dbDetails) {
        Boolean boolPropVal = defaultValue;
        try {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);
            if(nlpPropertyFetcher == null) {
                return boolPropVal;
            }

            String propVal = nlpPropertyFetcher.getWorkspacePropertyValue(propertyName);
            if (propVal != null) {
                if(propVal.equalsIgnoreCase("true")) {
                    boolPropVal = Boolean.TRUE;
                    return boolPropVal;
                }
                boolPropVal = Boolean.FALSE;
                return boolPropVal;
            }
            return boolPropVal;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the workspace property value", e);
        }
        return boolPropVal;
    }

    public static Boolean getBooleanUserPropertyValue(Boolean defaultValue, String propertyName, DBDetails dbDetails) {
        Boolean boolPropVal = defaultValue;
        try {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);
            if(nlpPropertyFetcher == null) {
                return boolPropVal;
            }

            String propVal = nlpPropertyFetcher.getUserPropertyValue(propertyName);
            if (propVal != null) {
                if(propVal.equalsIgnoreCase("true")) {
                    boolPropVal = Boolean.TRUE;
                    return boolPropVal;
                }
                boolPropVal = Boolean.FALSE;
                return boolPropVal;
            }
            return boolPropVal;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the user property value", e);
        }
        return boolPropVal;
    }


    /**
     * Org-level string value; defaultValue is returned when there is no fetcher, no value or an
     * error.
     */
    public static String getOrgPropertyValue(String defaultValue, String propertyName, DBDetails dbDetails)
    {
        try
        {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);

            if (nlpPropertyFetcher == null)
            {
                return defaultValue;
            }

            String propVal = nlpPropertyFetcher.getOrgPropertyValue(propertyName);

            if (propVal != null)
            {
                return propVal;
            }
            return defaultValue;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the Org property value", e);
            return defaultValue;
        }
    }

    public static String getOrgPropertyValue(String propertyName, DBDetails dbDetails)
    {
        try
        {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);

            if (nlpPropertyFetcher == null)
            {
                return null;
            }

            String propVal = nlpPropertyFetcher.getOrgPropertyValue(propertyName);
            return propVal;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the Org property value", e);
            return null;
        }
    }

    public static Boolean getBooleanAppPropertyValue(Boolean defaultValue, String propertyName, DBDetails dbDetails)
    {
        Boolean boolPropVal = defaultValue;
        try
        {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);

            if (nlpPropertyFetcher == null)
            {
                return boolPropVal;
            }

            String propVal = nlpPropertyFetcher.getAppPropertyValue(propertyName);

            if(propVal!=null)
            {
                if(propVal.equalsIgnoreCase("true"))
                {
                    boolPropVal = true;
                }
                else
                {
                    boolPropVal = false;
                }
                return boolPropVal;
            }
            return boolPropVal;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the Org property value", e);
            return boolPropVal;
        }
    }

    /**
     * App-level value read through the fetcher, with null as the default.
     */
    public static String getAppPropertyValue(String propertyName, DBDetails dbDetails)
    {
        return getAppPropertyValue(null, propertyName, dbDetails);
    }

    public static String getAppPropertyValue(String defaultValue, String propertyName, DBDetails dbDetails)
    {
        try
        {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);

            if (nlpPropertyFetcher == null)
            {
                return defaultValue;
            }

            String propVal = nlpPropertyFetcher.getAppPropertyValue(propertyName);

            if (propVal != null)
            {
                return propVal;
            }
            return defaultValue;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the Org property value", e);
            return defaultValue;
        }
    }

    public static Boolean getBooleanOrgPropertyValue(Boolean defaultValue, String propertyName, DBDetails dbDetails)
    {
        Boolean boolPropVal = defaultValue;
        try
        {
            NLPPropertyFetcher nlpPropertyFetcher = getNLPPropertyFetcherImpl(dbDetails);

            if (nlpPropertyFetcher == null)
            {
                return boolPropVal;
            }

            String propVal = nlpPropertyFetcher.getOrgPropertyValue(propertyName);

            if(propVal!=null)
            {
                if(propVal.equalsIgnoreCase("true"))
                {
                    boolPropVal = true;
                }
                else
                {
                    boolPropVal = false;
                }
                return boolPropVal;
            }
            return boolPropVal;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking fetching the Org property value", e);
            return boolPropVal;
        }
    }

    /**
     * Creates a new fetcher on every call through a public constructor that takes DBDetails, so
     * each level check builds its own instance. When the class is unset, the result is null, and
     * every level-specific reader then falls back to its default.
     */
    public static NLPPropertyFetcher getNLPPropertyFetcherImpl(DBDetails dbDetails)
    {
        try
        {
            String propertyVal = getPropertyValue("NLP_SERVICE_PROPERTY_FETCHER_CLASS");

            if (propertyVal == null)
            {
                return null;
            }

            return (NLPPropertyFetcher) Class.forName(propertyVal).getConstructor(DBDetails.class).newInstance(dbDetails);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting the instance for NLPPropertyFetcher", e);
        }
        return null;
    }

    /**
     * Method to check whether local python dev mode is enabled.
     */
    public static Boolean isPythonDevModeEnabled()
    {
        return getBooleanPropertyValue(false, "ASK_ZIA_PYTHON_DEV_MODE_ENABLED");
    }

    /**
     * Method to get the Local Zoho email id.
     */
    public static String getPythonDevModeLocalZohoEmailId()
    {
        // Returns the trimmed value; a blank or unset property gives null.
        try
        {
            String propertyVal = getPropertyValue("ASK_ZIA_PYTHON_DEV_MODE_LOCALZOHO_EMAIL");

            if (propertyVal == null || propertyVal.trim().equals(""))
            {
                return null;
            }
            return propertyVal.trim();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting the email id for Local Zoho", e);
            return null;
        }
    }

    /**
     * Method to fetch the ISC signature server URL.
     */
    public static String getLocalZohoISCSignatureServerURL()
    {
        // Adds the https scheme to the trimmed host; a blank or unset property gives null.
        String propValue = getPropertyValue("ASK_ZIA_PYTHON_DEV_MODE_LOCALZOHO_ISC_SIGNATURE_URL");
        if (propValue != null && !propValue.trim().equals(""))
        {
            return "https://" + propValue.trim();
        }
        return null;
    }

    /**
     * Checks that the thread-local store is initialised before reading it, so a call outside a
     * request returns false instead of failing. Only a stored TRUE counts; a non-Boolean value is
     * logged and gives false.
     */
    public static boolean isConversationNewFlow()
    {
        try
        {
            boolean isNLPThreadLocalInitialised = NLPThreadLocal.isInitialized();

            if (!isNLPThreadLocalInitialised || !NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_IS_NEW_CONVERSATION_FLOW"))
            {
                return false;
            }

            Object newConvPropVal = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_IS_NEW_CONVERSATION_FLOW");
            if (newConvPropVal != null && Objects.equals((Boolean) newConvPropVal, true))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting new conversation flow " + "property", e);
            return false;
        }
    }

    /**
     * Same check, applied to the complex-queries marker.
     */
    public static boolean isComplexQueriesFlow()
    {
        try
        {
            boolean isNLPThreadLocalInitialised = NLPThreadLocal.isInitialized();

            if (!isNLPThreadLocalInitialised || !NLPThreadLocal.hasAttribute("THREADLOCAL_KEY_IS_COMPLEX_QUERIES_FLOW"))
            {
                return false;
            }

            Object isComplexQueriesFlowProp = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_IS_COMPLEX_QUERIES_FLOW");
            if (isComplexQueriesFlowProp != null && Objects.equals((Boolean) isComplexQueriesFlowProp, true))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking complex queries flow", e);
            return false;
        }
    }

    /**
     * Minimum token length from the property, or the NLPConstants default; a bad value is logged.
     */
    public static Integer getMinTokensLengthForSecondaryImplUsage()
    {
        Integer minTokensLength = NLPConstants.DEFAULT_SECONDARY_IMPL_MIN_TOKENS_LENGTH;

        try
        {
            String propertyVal = getPropertyValue("SECONDARY_IMPL_MIN_TOKENS_LENGTH");
            if (propertyVal != null)
            {
                minTokensLength = Integer.parseInt(propertyVal);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding min token length to use secondary data source", e);
        }
        return minTokensLength;
    }

    /**
     * Trimmed property value for an explicit service and language, or null.
     */
    public static String getImplClassWithServiceName(String propName, Language language, String serviceName)
    {
        try
        {
            String value = NLPUtil.getPropertyValue(propName, serviceName, language);
            if (value == null)
            {
                return null;
            }
            return value.trim();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding accent normalizer", e);
            return null;
        }
    }

    /**
     * Trimmed property value for the request's service and language, or null.
     */
    public static String getImplClass(String key)
    {
        try
        {
            String value = getPropertyValue(key);
            if(value==null)
            {
                return null;
            }
            return value.trim();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding ImplClass ", e);
        }
        return null;
    }

    /**
     * Joins the service and the file name as "service_file"; if either is null, the result is
     * null.
     */
    public static String getServiceFileKey(String service, String fileName)
    {
        if (service != null && fileName != null)
        {
            return (service + "_" + fileName);
        }
        return null;
    }

    /**
     * The workspace-wide flag alone enables it. Otherwise the user must have the Python classifier
     * flag and the workspace must enable it. Errors give false.
     */
    public static boolean isPythonActionClassifierEnabled(DBDetails dbDetails)
    {
        try
        {
            Boolean propertyVal = getBooleanWorkspacePropertyValue(false, "ZA_ZIA_CONV_ACTION_CLASSIFIER_DB_ALL_ENABLE", dbDetails);
            if (propertyVal)
            {
                return true;
            }

            Boolean userPropertyVal = getUserPropertyBooleanValue("USER_PROPERTY_ACTION_CLASSIFIER_PYTHON_ENABLED", false);
            if(!userPropertyVal)
            {
                return false;
            }

            return getBooleanWorkspacePropertyValue(false, "ZA_ZIA_CONV_ACTION_CLASSIFIER_DB_ENABLE", dbDetails);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching action classifier property", e);
            return false;
        }
    }

    /**
     * Uses the NLPConstants default when the property is unset or empty. A non-numeric value
     * throws NumberFormatException to the caller.
     */
    public static Integer getMaxDbIdCountForStoringActionData()
    {
        String maxLimitForDBCount = getPropertyValue("za.actionskill.dbcount");

        if(maxLimitForDBCount==null || maxLimitForDBCount.isEmpty())
        {
            return NLPConstants.ACTION_SKILL_DATA_DB_LIMIT_COUNT;
        }
        return Integer.parseInt(maxLimitForDBCount);
    }

    /**
     * The stored value is cast to String; another stored type throws ClassCastException.
     */
    public static String getAnalyticsDomainURL()
    {
        return (String) NLPUtil.getUserPropertyValue("ANALYTICSDOMAINURL");
    }

    /**
     * Maps column ID to key for the module's pairs from the skill definitions. The first element
     * of each pair is the key and the second is an IDHolder. The module must be present, because a
     * missing one leaves the loop with a null set.
     */
    public static BidirectionalMap<Long, String> getModulewiseKeyPairs(String module)
    {
        BidirectionalMap<Long, String> moduleWiseKeyVsId = new BidirectionalMap<>();

        HashMap<String, HashSet<Pair>> moduleVsKeyVsIdHolder = SkillAPI.getModuleWiseColIdPairs(ConversationSkillXMLLoader.getSkillObjectHolder());

        Set<Pair> keyVsIdHolder = moduleVsKeyVsIdHolder.get(module);

        for (Pair keyVsIdHold : keyVsIdHolder)
        {
            String key = (String) keyVsIdHold.getFirst();
            IDHolder iDHolder = (IDHolder) keyVsIdHold.getSecond();
            moduleWiseKeyVsId.put(iDHolder.getColumnID(), key);
        }
        return moduleWiseKeyVsId;
    }

    /**
     * Returns the workspace value, or the fixed default type string when there is no fetcher or no
     * value.
     */
    public static String getActionSkillExtractionImpl(DBDetails dbDetails)
    {
        try
        {
            Object propertyVal = NLPUtil.getWorkspacePropertyValue("OPENAI",
                    "ZA_ZIA_CONV_ACTION_SKILL_EXTRACTION_IMPL_TYPE_FOR_DB", dbDetails);
            if(propertyVal==null)
            {
                return null;
            }
            return (String) propertyVal;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred in fetching action skill extraction " + "impl type for user", e);
        }
        return null;
    }

    public static String getSAZExtractionAPIUrl()
    {
        String propValue = getPropertyValue("askzia.conv.action.extraction.saz");
        if(propValue!=null)
        {
            return propValue;
        }
        return null;
    }

    public static boolean isSAZExtractionAPIEnabled()
    {
        return getBooleanPropertyValue(false, "askzia.conv.action.extraction.saz.enable");
    }

    public static String getActionSkillOpenAIExtractionImpl()
    {
        return getPropertyValue("CONVERSATION_ACTION_SKILL_EXTRACTION_OPENAI_IMPLEMENTATION", "RAZ", Language.ENGLISH);
    }

    /**
     * Tests validity by parsing with org.json; only a JSONException counts as invalid. isJSONArray
     * below does the same for arrays.
     */
    public static Boolean isJSONObject(String query)
    {
        try
        {
            new JSONObject(query);
        }
        catch (JSONException err)
        {
            return false;
        }
        return true;
    }

    public static Boolean isJSONArray(String query)
    {
        try
        {
            new JSONArray(query);
        }
        catch (JSONException err)
        {
            return false;
        }
        return true;
    }

    /**
     * Non-JSON input is returned unchanged. For a JSON object, the "eq" string is returned with
     * "peq" appended when present, so {"eq":"sales by ","peq":"region"} gives "sales by region".
     * An object without "eq", or a value that is not a string, gives null.
     */
    public static String getUserQuery(String query) throws JSONException
    {
        try
        {
            if (isJSONObject(query) == false)
            {
                return query;
            }
            JSONObject jsonObject = new JSONObject(query);

            if (jsonObject.has("eq"))
            {
                String eq = (String) jsonObject.get("eq");
                String peq = "";

                if (jsonObject.has("peq"))
                {
                    peq = (String) jsonObject.get("peq");
                }

                if (peq != null)
                {
                    eq = eq + peq;
                }
                return eq;
            }
            return null;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the user query from the json", e);
        }
        return null;
    }

    public static Boolean doAutoSuggestCallAfterCreateReport()
    {
        return getBooleanPropertyValue(true, "RAZ_ASENGINE_AFTER_CREATEREPORT");
    }

    /**
     * Only the exact value "true" enables it; the two build checks below read the same way.
     */
    public static Boolean isMECloudAnalyticsPlus()
    {
        try
        {
            String propertyVal = getPropertyValue("IS_MEAPLUS_CLOUD");
            if (propertyVal != null)
            {
                if (propertyVal.equals("true"))
                {
                    return true;
                }
                return false;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static Boolean isMEOnPremiseBuild()
    {
        try
        {
            String propertyVal = getPropertyValue("IS_MEAPLUS_BUILD");
            if (propertyVal != null)
            {
                if (propertyVal.equals("true"))
                {
                    return true;
                }
                return false;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static Boolean isZAOnPremiseBuild()
    {
        try
        {
            String propertyVal = getPropertyValue("zdb.onpremisebuild");
            if (propertyVal != null)
            {
                if (propertyVal.equals("true"))
                {
                    return true;
                }
                return false;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Integer limit read for the fixed service and English.
     */
    public static Integer getOpenAIConversationLimit()
    {
        return NLPUtil.getIntegerPropertyValue("ZA_ZIA_OPENAI_CONVERSATION_LIMIT", NLPConstants.OPENAI_CONVERSATION_LIMIT_DEFAULT_VALUE);
    }

    /**
     * Reads the key for the fixed service "RAZ" and English, not the request's service and
     * language. An unset or non-numeric value gives the default.
     */
    private static Integer getIntegerPropertyValue(String propertyKey, Integer defaultValue)
    {
        try
        {
            String propValue = getPropertyValue(propertyKey, "RAZ", Language.ENGLISH);
            if(propValue== null)
            {
                return defaultValue;
            }
            Integer intPropValue = Integer.parseInt(propValue);
            return intPropValue;
        }
        catch (Exception ex)
        {
            String exceptionMsg = "Exception when getting Integer prop Value for key : " + propertyKey;
            LOGGER.log(Level.SEVERE, exceptionMsg, ex);
            return defaultValue;
        }
    }

    /**
     * Chooses the views metadata processor from the workspace property. The case-sensitive value
     * "searchapi" gives the search API handler; any other value, including the "trie" default,
     * gives the trie handler.
     */
    public static ViewsMetaDataProcessor getViewsMetaDataProcessorInstance(DBDetails dbDetails)
    {
        String matchRequestType = getWorkspacePropertyValue("trie", "ZA_ZIA_CONV_ACTION_MATCH_REQUEST_TYPE", dbDetails);

        ViewsMetaDataProcessor viewsMetaDataProcessor = null;

        switch (matchRequestType)
        {
            case "searchapi":
            {
                viewsMetaDataProcessor = new ZASearchAPIServiceHandler();
                break;
            }

            default :
            {
                viewsMetaDataProcessor = new TrieServiceHandler();
                break;
            }
        }
        return viewsMetaDataProcessor;
    }

    /**
     * The cached attribute key does not include propName, so within one thread the first handler
     * created is returned for every later propName. An unset property makes Class.forName throw,
     * which is logged and gives null.
     */
    public static ActionSkillMatchesHandler getActionMatchesHandler(String propName)
    {
        try
        {
            // The handler instance is cached per thread once created
            if (NLPThreadLocal.isInitialized() && NLPThreadLocal.hasAttribute(
                    "matchesHandlerImplementation"))
            {
                return (ActionSkillMatchesHandler) NLPThreadLocal.getAttribute(
                        "matchesHandlerImplementation");
            }
            String className = NLPUtil.getPropertyValue(propName);
            ActionSkillMatchesHandler matchesHandler = (ActionSkillMatchesHandler) Class.forName(className).newInstance();
            NLPThreadLocal.setAttribute("matchesHandlerImplementation", matchesHandler);
            return matchesHandler;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching action skill matches handler", e);
        }
        return null;
    }

    /**
     * Only the exact value "vector" selects the vector loader; every other value, including the
     * "xml" default, gives the XML loader.
     */
    public static ModelPromptDataExtractor getDataSourceForFunctionCall(DBDetails dbDetails)
    {
        String functionCallDataSource = getWorkspacePropertyValue("xml",
                "ZA_ZIA_FUNCTION_CALL_DATA_SOURCE", dbDetails);

        ModelPromptDataExtractor modelPromptDataExtractor = null;
        if(functionCallDataSource.equals("vector"))
        {
            modelPromptDataExtractor = new ModelPromptVectorSourceDataLoader();
        }
        else
        {
            modelPromptDataExtractor = new ModelPromptXMLSourceDataLoader();
        }
        return modelPromptDataExtractor;
    }

    /**
     * Case-sensitive mapping of payload type names. Unknown or null names give null.
     */
    public static PayloadType getPayloadType(String payloadType)
    {
        if(payloadType!=null)
        {
            switch(payloadType)
            {
                case "confirmation":
                {
                    return PayloadType.CONFIRMATION;
                }
                case "input":
                {
                    return PayloadType.INPUT;
                }
                case "userselect":
                {
                    return PayloadType.USER_SELECT;
                }
                case "setContext":
                {
                    return PayloadType.SET_CONTEXT;
                }
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * True when the query yields no text (null or blank after getUserQuery) and has no "initConv"
     * key.
     */
    public static boolean isEmptyQuerySkillDetailsPopulation(String query)
    {
        String userQuery = NLPUtil.getUserQuery(query);
        return (userQuery==null || userQuery.trim().isEmpty()) && !NLPConversation.hasKey(query, "initConv");
    }

    /**
     * query must be a JSON object, otherwise the constructor throws. Returns true only when
     * output.type maps to SET_CONTEXT.
     */
    public static boolean isSetContextSkillDetailsPopulation(String query)
    {
        JSONObject queryObj = new JSONObject(query);
        if(queryObj.has("output"))
        {
            JSONObject outputObj = queryObj.getJSONObject("output");
            if(outputObj.has("type"))
            {
                PayloadType payloadType = getPayloadType(outputObj.getString("type"));
                return (payloadType== PayloadType.SET_CONTEXT);
            }
        }
        return false;
    }

    /**
     * Copies the client payload stored for the request into the query details only once. A payload
     * entity is added only when none exists yet, and the function call only when the query details
     * have none.
     */
    public static void addClientPayloadToQD(QueryDetails queryDetails)
    {
        if (NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD"))
        {
            QDCommonEntity currentQDClientPayload = ConvUtil.getCommonEntityByType(queryDetails, "CLIENT_INPUT_PAYLOAD");

            if (currentQDClientPayload == null)
            {
                QDCommonEntity qdClientPayload = (QDCommonEntity) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD");
                if (qdClientPayload != null)
                {
                    String[] tokensArr = qdClientPayload.getTokens();
                    if (tokensArr != null && tokensArr.length > 0)
                    {
                        // Only the first token of the client payload is carried over
                        QDCommonEntity currQDClientDetails = ConvUtil.createAndGetQDCommonEntity(queryDetails, "CLIENT_INPUT_PAYLOAD", null);
                        String[] currTokens = new String[1];
                        currTokens[0] = tokensArr[0];
                        currQDClientDetails.setTokens(currTokens);
                        queryDetails.addEntityInfo(currQDClientDetails);
                    }
                }
            }

            JSONArray functionCallInfo = queryDetails.getFunctionCallAsJson();
            if (functionCallInfo == null && NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL"))
            {
                functionCallInfo = (JSONArray) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL");
                // The function call is stored as the string form of the array.
                queryDetails.setFunctionCall(functionCallInfo + "");
            }
        }
    }

    /**
     * Runs only when the user flag checked by isCopilotEnabled is on. It adds the client payload
     * first; then, when a sentence exists, it appends the session's sentences plus this
     * standardized query and sets the context key, in that order.
     */
    public static void setQDContextForSession(QueryDetails currentQueryDetails)
    {
        if(isCopilotEnabled())
        {
            NLPUtil.addClientPayloadToQD(currentQueryDetails);
            if(currentQueryDetails.getSentence() != null)
            {
                String sentence = currentQueryDetails.getSentence().getStandardizedQuery();
                NLPUtil.addOverallSentencesToQD(currentQueryDetails, sentence);
                ContextHandler contextHandler = new ContextHandler();
                contextHandler.setContextKeyToQD(currentQueryDetails);
            }
        }
    }



    /**
     * Previous sentences of the session, or an empty array.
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
     * Current sentence, or null when it is absent or not a String.
     */
    public static String getCurrentSentence(){
        if(NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_CURRENT_SENTENCE")) {
            Object currentSentence = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CURRENT_SENTENCE");
            if( currentSentence != null && currentSentence instanceof String){
                return (String) currentSentence;
            }
        }
        return null;
    }

    /**
     * Adds one entity holding the previous session sentences followed by the given one, so [q1,
     * q2] and q3 give [q1, q2, q3]. Nothing is added when the entity already exists or no previous
     * sentences are stored.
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

    /**
     * User flag, default false.
     */
    public static boolean isCopilotEnabled() {
        boolean isAskZiaCopilotEnabled = NLPUtil.getUserPropertyBooleanValue("ZA_ZIA_COPILOT_ENABLE_INFO", false);
        return isAskZiaCopilotEnabled;
    }

    /**
     * Scans every array in the object and returns the entry with the largest "timestamp". Ties
     * keep the first entry found, entries with a timestamp of 0 or less are never chosen, and no
     * entries give null. Each value must be an array of objects with a timestamp, otherwise
     * JSONException propagates.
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


    /**
     * Returns the raw string, or "false" when unset; callers compare it case-insensitively with
     * "true".
     */
    public static String isOpenAIAddTestCaseFlowEnabled(DBDetails dBDetails) {
        String isOpenAIAddTestCaseFlowEnabled = NLPUtil.getWorkspacePropertyValue("false", "OPENAI_ADDTESTCASE_FLOW_ENABLED", dBDetails);
        return isOpenAIAddTestCaseFlowEnabled;
    }


    /**
     * Uses the first element of the HTML trace; on failure, the error is logged and null is
     * returned.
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
     * A null trace gives null. With the workspace flag on and tracing enabled, the LLM logs are
     * extracted from the trace; otherwise a fixed explanatory message is returned.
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

    /**
     * Same gate as the method above; returns null when the gate is off.
     */
    public static JSONObject getCQTestCaseLogs(DBDetails dbDetails, String nlpTraceInHTML){
        String isOpenAIAddTestCaseFlowEnabled = NLPUtil.isOpenAIAddTestCaseFlowEnabled(dbDetails);
        if (isOpenAIAddTestCaseFlowEnabled.equalsIgnoreCase("true")&& isTracingEnabled()) {
            return NLPTracerUtil.getCQTestCaseLogs(nlpTraceInHTML);
        }
        return null;
    }

    /**
     * The overloads fill in a null model name and null DBDetails.
     */
    public static String getModelPrompt(String module) {
        return getModelPrompt(module, null);
    }

    public static String getModelPrompt(String module, String modelName) {
        return getModelPrompt(module, modelName, null);
    }

    /**
     * Resolves a prompt by precedence: first a workspace-level app property named key + "_" +
     * database ID, then a user-level one with the user ID, then the request-level property. With
     * database 42 and user 7, the lookups are key_42, key_7 and then key. Without dbDetails, only
     * the request-level property is used.
     */
    public static String getModelPrompt(String module, String modelName, DBDetails dbDetails) {
        if(modelName != null) {
            // A model name that contains the fixed substring adds a module suffix, which changes
            // the property key.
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

    /**
     * Returns an empty ModelDetails rather than null when the skill is not allowed or there is no
     * configuration.
     */
    public static ModelDetails getSkillModelDetails(SkillConfiguration skillConfigurations, String skill) {
        if(skillConfigurations != null && skillConfigurations.isSkillAllowed(skill)) {
            return skillConfigurations.getSkillConfig(skill);
        }
        return new ModelDetails();
    }

    /**
     * Collects the sub-skill configuration from each allowed skill, keyed by vendor. A later skill
     * overwrites an earlier one with the same vendor, and empty details are skipped. When several
     * vendors remain and none matches the preferred name, the choice follows HashMap iteration
     * order, which is unspecified.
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
                return vendorVsModelDetails.values().iterator().next();
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching sub-skill model details", e);
        }
        return new ModelDetails();
    }

    /**
     * Single-skill variant: every gate must pass, otherwise an empty ModelDetails is returned.
     */
    public static ModelDetails getSubSkillModelDetails(SkillConfiguration skillConfigurations, String skill, String subSkill) {
        if(skillConfigurations != null && subSkill != null && skillConfigurations.isSkillAllowed(skill) && skillConfigurations.isSubSkillAllowed(skill, subSkill)) {
            return skillConfigurations.getSubSkillConfig(skill, subSkill);
        }
        return new ModelDetails();
    }

    /**
     * Requires the skill, the sub-skill and the module all to be allowed.
     */
    public static ModelDetails getModuleModelDetails(SkillConfiguration skillConfigurations, String skill, String subSkill, String module) {
        if(skillConfigurations != null && subSkill != null && module != null && skillConfigurations.isSkillAllowed(skill) && skillConfigurations.isSubSkillAllowed(skill, subSkill) && skillConfigurations.isModuleAllowed(skill, subSkill, module)) {
            return skillConfigurations.getModuleConfig(skill, subSkill, module);
        }
        return new ModelDetails();
    }

    /**
     * query must be a JSON object. Returns true when output.type maps to USER_SELECT.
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
     * Returns true as soon as one character is a digit or is neither a letter nor a space, so "Q3"
     * and "a-b" give true and "net sales" gives false. Tabs count as special characters, and str
     * must be non-null.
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
     * Comma-separated tokens, trimmed and lower-cased; an unset property gives an empty set.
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

    /**
     * On by default.
     */
    public static Boolean isContextCatchingEnabled() {
        Boolean isEnabled = getBooleanPropertyValue(true, "za.askzia.context.caching.enabled");
        return isEnabled;
    }

    public static String getModifyActionSkillOpenAIImpl() {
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

    /**
     * Reflective factory; an unset property or a failed creation gives null.
     */
    public static ModifyActionSkillHelper getOpenAIModifyActionImplementation() {
        try {
            String propValue = getPropertyValue("MODIFY_ACTION_OPENAI_IMPL_CLASS");
            if (propValue == null) {
                return null;
            }
            ModifyActionSkillHelper openAIModifyActionSkillHelper = (ModifyActionSkillHelper) Class.forName(propValue).newInstance();
            return openAIModifyActionSkillHelper;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching open ai modify action helper implementation", e);
            return null;
        }
    }

    public static QueryDetailsUpdationHandler getQueryDetailsUpdationImpl(String contextType) {
        return getQueryDetailsUpdationImpl(contextType, false);
    }

    /**
     * Chooses the handler class by context type, case-insensitively: slideshow, REPORT, or
     * DASHBOARD only when isDashBoardAskZiaQuery is true. Other types give null. A null flag for a
     * dashboard query also gives null, because unboxing throws inside the try.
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
     * Returns the configured JSON, or a built-in default object with presentation and slide
     * defaults. Malformed configured JSON is logged and gives null.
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

    /**
     * Defaults to 1, read for the fixed service and English.
     */
    public static int getSlideshowViewListLimit() {
        return getIntegerPropertyValue("ZIA_SLIDESHOW_DETAILS_VIEWS_COUNT", 1);
    }

    public static boolean isSlideshowAddSlideComponentEnabled() {
        try {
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
     * Returns -1 when the property is unset or not numeric.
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
     * True for input that is not a JSON object, or whose "qd" is missing or serialises to "{}".
     */
    public static Boolean isConvHistoryEmpty(String nlpStr) {
        if(NLPUtil.isJSONObject(nlpStr)) {
            JSONObject obj = new JSONObject(nlpStr);
            return !obj.has("qd") || obj.get("qd").toString().equals("{}");
        }
        return true;
    }

    /**
     * Unsaved views carry the NLPUNSAVEDCONFIG prefix; unsaved widgets also contain WIDGET
     * somewhere in the ID.
     */
    public static boolean isUnsavedView(String viewId) {
        return (viewId != null && viewId.startsWith("NLPUNSAVEDCONFIG"));
    }

    public static boolean isUnsavedWidget(String viewId) {
        return (viewId != null && viewId.startsWith("NLPUNSAVEDCONFIG") &&  viewId.contains("WIDGET"));
    }

    /**
     * Storage limit from the property, or the NLPConstants default; a bad value is logged.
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

    /**
     * Defaults to true; errors give false.
     */
    public static boolean skipErrorMsgForExportUnsavedView(){
        try{
            Boolean flag = NLPUtil.getBooleanPropertyValue(true, "za.askzia.unsavedchart.skip.errormsg.export");
            return flag;
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching Unsanved view export enabling property", e);
            return false;
        }
    }

    /**
     * Builds a Sentence from the raw query. Standardized tokens are the whitespace split,
     * tokenized tokens come from the core engine, and stemmed tokens are stemmed from the
     * whitespace split rather than from the tokenizer output. The raw query fills both the
     * original-query and the second text slot.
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

    /**
     * Workspace flag, default false.
     */
    public static Boolean isZlabsAgenticFlowReportCreationEnabled(DBDetails dbDetails) {
        return getBooleanWorkspacePropertyValue(false,"za.askzia.zlabs.agentic.framework.report_creation.enabled", dbDetails);
    }

    /**
     * The class name comes from a property. An unset property makes Class.forName throw, which is
     * logged and gives null.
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
     * className is a property key whose value names the engine class. A null key gives null
     * without any lookup.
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
