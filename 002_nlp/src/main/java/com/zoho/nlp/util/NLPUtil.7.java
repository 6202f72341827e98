package com.zoho.nlp.util;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.context.ContextHandler;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.action.PayloadType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.modelpromptsDetails.ModelPromptDataExtractor;
import com.zoho.nlp.modelpromptsDetails.ModelPromptVectorSourceDataLoader;
import com.zoho.nlp.modelpromptsDetails.ModelPromptXMLSourceDataLoader;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.viewsmetadata.TrieServiceHandler;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataProcessor;
import com.zoho.nlp.viewsmetadata.ZASearchAPIServiceHandler;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NLPUtil
{
    private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());

    /**
     * The default is used when no fetcher is configured, when the org value is null, or when any
     * exception occurs.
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

    /**
     * Unlike the overload with a default, this returns null for an unset value or on failure.
     */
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

            // Only "true", in any letter case, gives true. Any other non-null value, such as "yes"
            // or "1", gives false rather than the default.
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

    public static String getAppPropertyValue(String propertyName, DBDetails dbDetails)
    {
        // A missing value gives null here.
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

            // As in the app variant, any non-null value other than a case-insensitive "true" gives
            // false, not the default.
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

    public static NLPPropertyFetcher getNLPPropertyFetcherImpl(DBDetails dbDetails)
    {
        try
        {
            String propertyVal = getPropertyValue("NLP_SERVICE_PROPERTY_FETCHER_CLASS");

            if (propertyVal == null)
            {
                return null;
            }

            // The fetcher class is named by a property and must have a public constructor taking
            // DBDetails. A new instance is built on every lookup. Any failure returns null, so the
            // property getters fall back to their defaults.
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
        try
        {
            String propertyVal = getPropertyValue("ASK_ZIA_PYTHON_DEV_MODE_LOCALZOHO_EMAIL");

            // Blank or whitespace-only values count as unset. Otherwise the trimmed value is
            // returned.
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
        String propValue = getPropertyValue("ASK_ZIA_PYTHON_DEV_MODE_LOCALZOHO_ISC_SIGNATURE_URL");
        if (propValue != null && !propValue.trim().equals(""))
        {
            return "https://" + propValue.trim();
        }
        return null;
    }

    public static boolean isConversationNewFlow()
    {
        try
        {
            boolean isNLPThreadLocalInitialised = NLPThreadLocal.isInitialized();

            // An uninitialised thread local or an absent attribute means the flow is off.
            if (!isNLPThreadLocalInitialised || !NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_IS_NEW_CONVERSATION_FLOW"))
            {
                return false;
            }

            Object newConvPropVal = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_IS_NEW_CONVERSATION_FLOW");
            // A non-Boolean attribute fails the cast. That exception is caught and gives false.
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

    public static boolean isComplexQueriesFlow()
    {
        try
        {
            boolean isNLPThreadLocalInitialised = NLPThreadLocal.isInitialized();

            // As with the conversation flag, the flow is off unless the thread local holds the
            // attribute.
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

    public static Integer getMinTokensLengthForSecondaryImplUsage()
    {
        Integer minTokensLength = NLPConstants.DEFAULT_SECONDARY_IMPL_MIN_TOKENS_LENGTH;

        try
        {
            String propertyVal = getPropertyValue("SECONDARY_IMPL_MIN_TOKENS_LENGTH");
            if (propertyVal != null)
            {
                // An unparseable value is logged and the default is kept.
                minTokensLength = Integer.parseInt(propertyVal);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding min token length to use secondary data source", e);
        }
        return minTokensLength;
    }

    public static String getImplClassWithServiceName(String propName, Language language, String serviceName)
    {
        try
        {
            // The lookup is scoped by service name and language. The result is trimmed so class
            // names can be padded in the property source.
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

    public static String getServiceFileKey(String service, String fileName)
    {
        if (service != null && fileName != null)
        {
            // For example, "RAZ" and "stopwords" give "RAZ_stopwords". A null for either part
            // gives null.
            return (service + "_" + fileName);
        }
        return null;
    }

    public static boolean isPythonActionClassifierEnabled(DBDetails dbDetails)
    {
        try
        {
            Boolean propertyVal = getBooleanWorkspacePropertyValue(false, "ZA_ZIA_CONV_ACTION_CLASSIFIER_DB_ALL_ENABLE", dbDetails);
            // This flag for all DBs wins outright. Otherwise both the user flag and the per-DB
            // flag must be true.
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

    public static Integer getMaxDbIdCountForStoringActionData()
    {
        String maxLimitForDBCount = getPropertyValue("za.actionskill.dbcount");

        if(maxLimitForDBCount==null || maxLimitForDBCount.isEmpty())
        {
            return NLPConstants.ACTION_SKILL_DATA_DB_LIMIT_COUNT;
        }
        // A non-numeric value is not caught here, so the NumberFormatException reaches the caller.
        // Only null or empty falls back to the constant.
        return Integer.parseInt(maxLimitForDBCount);
    }

    public static String getAnalyticsDomainURL()
    {
        return (String) NLPUtil.getUserPropertyValue("ANALYTICSDOMAINURL");
    }

    public static BidirectionalMap<Long, String> getModulewiseKeyPairs(String module)
    {
        BidirectionalMap<Long, String> moduleWiseKeyVsId = new BidirectionalMap<>();

        HashMap<String, HashSet<Pair>> moduleVsKeyVsIdHolder = SkillAPI.getModuleWiseColIdPairs(ConversationSkillXMLLoader.getSkillObjectHolder());

        // The module must be a key in the map. Otherwise this is null and the loop throws
        // NullPointerException.
        Set<Pair> keyVsIdHolder = moduleVsKeyVsIdHolder.get(module);

        for (Pair keyVsIdHold : keyVsIdHolder)
        {
            String key = (String) keyVsIdHold.getFirst();
            IDHolder iDHolder = (IDHolder) keyVsIdHold.getSecond();
            // The map goes from column ID to key, which is the reverse of the pair order.
            moduleWiseKeyVsId.put(iDHolder.getColumnID(), key);
        }
        return moduleWiseKeyVsId;
    }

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
            // A non-string value fails the cast. The error is logged and null is returned.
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
     * Plain text is returned unchanged. For a JSON object the result is eq followed by peq, e.g.
     * {"eq":"sales by ","peq":"region"} gives "sales by region". A JSON object without "eq" gives
     * null.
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
                // A non-string "eq" or "peq", including JSON null, fails the cast. The error is
                // logged and null is returned.
                String eq = (String) jsonObject.get("eq");
                // An empty default leaves eq unchanged when "peq" is absent.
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
        // This defaults to true, so the call after create report happens unless the property says
        // otherwise.
        return getBooleanPropertyValue(true, "RAZ_ASENGINE_AFTER_CREATEREPORT");
    }

    public static Boolean isMECloudAnalyticsPlus()
    {
        try
        {
            String propertyVal = getPropertyValue("IS_MEAPLUS_CLOUD");
            if (propertyVal != null)
            {
                // This compares exactly and is case-sensitive, unlike the boolean property
                // getters. "TRUE" therefore gives false.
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

    public static Integer getOpenAIConversationLimit()
    {
        // When the property is unset or not an integer, 10 is used.
        return NLPUtil.getIntegerPropertyValue("ZA_ZIA_OPENAI_CONVERSATION_LIMIT", 10);
    }

    private static Integer getIntegerPropertyValue(String propertyKey, Integer defaultValue)
    {
        try
        {
            // Integer lookups read the property scoped to "RAZ" and English, not the bare key.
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

    public static ViewsMetaDataProcessor getViewsMetaDataProcessorInstance(DBDetails dbDetails)
    {
        String matchRequestType = getWorkspacePropertyValue("trie", "ZA_ZIA_CONV_ACTION_MATCH_REQUEST_TYPE", dbDetails);

        ViewsMetaDataProcessor viewsMetaDataProcessor = null;

        // Any value other than "searchapi" selects the trie handler. A null value would throw
        // NullPointerException in the switch.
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
            // The class name is read only on the first call in a thread. Afterwards the cached
            // handler is returned whatever propName is passed, because the cache key does not
            // include it.
            String className = NLPUtil.getPropertyValue(propName);
            // The class needs an accessible no-arg constructor. A missing property makes
            // Class.forName fail, and any failure is logged and returns null without caching
            // anything.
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

    public static ModelPromptDataExtractor getDataSourceForFunctionCall(DBDetails dbDetails)
    {
        String functionCallDataSource = getWorkspacePropertyValue("xml",
                "ZA_ZIA_FUNCTION_CALL_DATA_SOURCE", dbDetails);

        ModelPromptDataExtractor modelPromptDataExtractor = null;
        // Only an exact "vector" selects the vector loader, and everything else uses XML. A null
        // value would throw NullPointerException.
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

    public static PayloadType getPayloadType(String payloadType)
    {
        if(payloadType!=null)
        {
            // Matching is case-sensitive and "setContext" is camel-cased. Unknown or null types
            // give null.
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

    public static boolean isEmptyQuerySkillDetailsPopulation(String query)
    {
        String userQuery = NLPUtil.getUserQuery(query);
        // A JSON query without "eq" counts as empty, just like blank text. The initConv key
        // exempts it.
        return (userQuery==null || userQuery.trim().isEmpty()) && !NLPConversation.hasKey(query, "initConv");
    }

    public static boolean isSetContextSkillDetailsPopulation(String query)
    {
        // The query must be a JSON object and "output" must be an object. Otherwise JSONException
        // reaches the caller.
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

    public static void addClientPayloadToQD(QueryDetails queryDetails)
    {
        // Nothing is copied unless the thread local holds a client payload.
        if (NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD"))
        {
            QDCommonEntity currentQDClientPayload = ConvUtil.getCommonEntityByType(queryDetails, "CLIENT_INPUT_PAYLOAD");

            // An existing client payload entity on the query details is kept and not replaced.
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
            // The thread-local function call is copied only when the query details have none. It
            // is stored as the array's JSON string.
            if (functionCallInfo == null && NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL"))
            {
                functionCallInfo = (JSONArray) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL");
                queryDetails.setFunctionCall(functionCallInfo + "");
            }
        }
    }

    public static void setQDContextForSession(QueryDetails currentQueryDetails)
    {
        // Nothing is set unless copilot is enabled. Sentence context is added only when a sentence
        // exists, after the client payload has been merged.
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
}
