package com.zoho.nlp.util;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPRequestType;
import com.zoho.nlp.analytics.permission.NLPColumnWithProp;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.constant.ConstantsDictionaryCreator;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that read per-request state (user property map, request flags) from
 * NLPThreadLocal and feature switches from properties. The switches decide whether the Python NER
 * and diagnostic servers are used.
 */
public class NLPUtil {

    private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());

    public static Set<String> getStopWords(String service, Language language) {
        try {
            // On failure, callers get a new empty set instead of an exception, so stop-word
            // filtering just removes nothing.
            return ConstantsDictionaryCreator.getStopWordsData(service, language);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Some exception occurred while getting stop words data");   //NO I18N
            return new HashSet<String>();
        }
    }

    public static Boolean arePermittedMetaDataInfo(MetaDataInfo[] metaDataInfoArr, DBDetails dbDetails) {
        try {
            if (metaDataInfoArr != null) {
                for (MetaDataInfo metaDataInfo : metaDataInfoArr) {
                    // A null element throws here and is caught, so it yields FALSE like any
                    // unpermitted column. A null array yields TRUE because no column is checked.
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

    public static Object getUserPropertyValue(String key) {
        // Returns null both when the map or key is absent and when the key maps to null, so
        // callers cannot tell these cases apart.
        if (NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP")) {
            Map<String, Object> userPropsMap = (Map) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP");
            if (userPropsMap.containsKey(key)) {
                return userPropsMap.get(key);
            }
        }
        return null;
    }

    public static Boolean getUserPropertyBooleanValue(String key, Boolean defaultValue) {
        Object userPropVal = getUserPropertyValue(key);
        // Only a real Boolean is honoured. A stored String "true" or any other type falls back to
        // defaultValue.
        if (userPropVal != null && userPropVal instanceof Boolean) {
            return (Boolean) userPropVal;
        }
        return defaultValue;
    }

    public static Boolean isNERPythonServerEnabled() {
        Language language = NLPUtil.getQueryLanguage();
        // The query language must be non-null, because a switch on null throws
        // NullPointerException. Every language other than ENGLISH is always disabled, and the same
        // holds in the methods below.
        switch (language) {
            case ENGLISH:
                // This path also accepts the org "calls" flags and the hour window.
                // canUseNERPythonServerPredictionInStack accepts only the prediction flags.
                return isNERPythonServerPropertyEnabled() && (isNERPythonPredictionEnabledForUser() || isNERPythonCallsEnabledForOrg());
            default:
                return Boolean.FALSE;
        }
    }

    public static Boolean canUseNERPythonServerPredictionInStack() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return isNERPythonServerPropertyEnabled() && (isNERPythonPredictionEnabledForUser() || canUseNERPythonPredictionEnabledForOrg());
            default:
                return Boolean.FALSE;
        }
    }

    public static Boolean isNERPythonServerPropertyEnabled() {
        boolean result = Boolean.TRUE;
        try {
            // Each switch is on only when its key is absent or holds exactly "false"
            // (case-sensitive, untrimmed) is not the case; the general key is checked first and
            // overrides the conversation and QA keys. If reading properties throws, the result
            // stays TRUE.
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

    public static Boolean isDiagnosticStatsEnabledForUser() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_IS_DIAGNOSTIC_STATS_ENABLED", Boolean.FALSE);
            default:
                return Boolean.FALSE;
        }
    }

    public static boolean removeTopBottomForTop0() {
        Boolean removeTopBottom = Boolean.FALSE;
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

    public static Boolean isDiagnosticPythonServerPredictionPropertyEnabled() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.diagnostic.server.askZia");
            // Enabled unless the value is exactly "false". An absent key or a failed read also
            // counts as enabled.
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

    public static Boolean isDiagnosticPythonServerPredictionEnabled() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                // Diagnostic prediction is never used for conversation requests. The property
                // switch is enabled unless explicitly "false".
                return isDiagnosticPythonServerPredictionPropertyEnabled() && isDiagnosticPythonPredictionEnabledForUser() && !isConversation();
            default:
                return Boolean.FALSE;
        }
    }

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

    public static Boolean isDiagnosticPythonPredictionEnabledForUser() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                // Unlike the other user flags, this one defaults to TRUE when the user property is
                // missing or not a Boolean.
                Boolean pythonEnabled = getUserPropertyBooleanValue("USER_PROPERTY_IS_DIAGNOSTIC_PYTHON_ENABLED", Boolean.TRUE);
                LOGGER.log(Level.INFO, "isPythonEnabledForUSer : {0}", pythonEnabled);
                return pythonEnabled;
            default:
                return Boolean.FALSE;
        }
    }

    public static Boolean isDiagnosticAnalysisEnabled() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return isDiagnosticAnalysisEnabledForUser() && isDiagnosticPythonPredictionEnabledForUser();
            default:
                return Boolean.FALSE;
        }
    }

    public static Boolean canUseDiagnosticAnalysisForWorkspace(String workspaceID) {
        if (workspaceID != null) {
            try {
                LOGGER.log(Level.INFO, "Workspace id : {0}", workspaceID);
                String enabledWorkspaceIds = NLPUtil.getPropertyValue("za.enable.python.diagnosticAnalysis.workspace");
                LOGGER.log(Level.INFO, "Diagnostic Engine Enabled Workspace ID's: {0}", enabledWorkspaceIds);
                if (enabledWorkspaceIds != null) {
                    // Membership is an exact string match against the comma-separated entries. The
                    // language is checked only after the workspace is found in the list.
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

    public static int getDiagnosticServerRequestTimeOutLimit() {
        Integer serverRequestTimeOut = 10000;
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
        boolean result = Boolean.FALSE;
        // The general NER flag wins for every request. Otherwise, only the flag matching the
        // request kind (conversation or QA) is consulted.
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

    public static Boolean isNERPythonCallsEnabledForOrg() {
        // The corp-user flags count only when the current user is flagged as a corp user. The hour
        // window and the all-user flags apply to every user.
        return ((isNERPythonCallsEnabledForZohoCorpUsers() || isNERPythonPredictionEnabledForZohoCorpUsers()) && isZohoCorpUser()) || isNERPythonEnabledForHour()
                || isNERPythonCallsEnabledForAllUsers() || isNERPythonPredictionEnabledForAllUsers();
    }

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
        // Hours come from the JVM's local clock via the deprecated Date.getHours, so listed values
        // must be 0 to 23 in server local time. For example, "9,10" enables the checks from 09:00
        // to 10:59.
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

    public static Boolean canUseNERPythonPredictionEnabledForOrg() {
        return (isNERPythonPredictionEnabledForZohoCorpUsers() && isZohoCorpUser()) || (isNERPythonPredictionEnabledForAllUsers());
    }

    public static int getPythonServerRequestTimeOutLimit() {
        Integer serverRequestTimeOut = 2000;
        try {
            // This reads the same key as getDiagnosticServerRequestTimeOutLimit, so one setting
            // drives both timeouts. Only the defaults differ, 2000 here against 10000 there. A
            // non-numeric value throws inside the try, so the default is kept.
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

    public static void updateNLPStatsProperties() {
        updateNLPStatsForIsZohoCorpUser();
        updateNLPStatsForZiaMode();
    }

    public static void updateNLPStatsForZiaMode() {
        String ziaMode = "";
        Object requestLevelziaModeObj = getUserPropertyValue("USER_PROPERTY_ZIA_MODE");
        // A missing or non-String mode is recorded as an empty mode, so a stat entry is always
        // written.
        if (requestLevelziaModeObj != null && requestLevelziaModeObj instanceof String) {
            ziaMode = (String) requestLevelziaModeObj;
        }
        NLPTracer.updateStats("ZIA_REQUEST_MODE", new StringStats(ziaMode));
    }

    public static Long getZUID() {
        Object userPropZuid = getUserPropertyValue("USER_PROPERTY_ZUID");
        Long zuid = null;
        // An id stored as Integer or String is not converted and yields null.
        if (userPropZuid != null && userPropZuid instanceof Long) {
            zuid = (Long) userPropZuid;
        }
        return zuid;
    }

    public static Long getDBID() {
        Object propDBID = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DB_ID");
        Long dbId = null;
        // This reads the thread-local attribute directly, not the user property map. Any non-Long
        // value, such as an Integer, yields null.
        if (propDBID != null && propDBID instanceof Long) {
            dbId = (Long) propDBID;
        }
        return dbId;
    }

    public static void updateNLPStatsForIsZohoCorpUser() {
        Boolean isZohoCorpUser = isZohoCorpUser();
        int corpVal = 0;
        // Recorded as 1 or 0 so the stat is numeric.
        if (isZohoCorpUser) {
            corpVal = 1;
        }
        NLPTracer.updateStats("IS_ZOHOCORP", new IntegerStats(corpVal));
    }

    public static HashSet<Integer> getSpacyEnabledHours() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.askZia.hours");
            if (propertyVal != null) {
                // Parts are not trimmed, so "9, 10" parses 9 but fails on " 10", which is logged
                // and skipped. An empty property gives one empty part, which also fails, so the
                // set is empty and no hour matches.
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

    public static String getSpacyServerURL() {
        String propValue = NLPUtil.getPropertyValue("askzia.reports.internal.domain");
        LOGGER.log(Level.INFO, "Spacy Local example domain URL : {0}", propValue);
        // A blank domain yields null, so callers must handle the case where no server URL is
        // configured.
        if (propValue != null && !propValue.trim().equals("")) {
            try {
                Boolean considerUserProp = getBooleanPropertyValue(Boolean.TRUE, "za.enable.python.askZia.https.consider.userprop");
                // A user property, when allowed and present, fixes the scheme before the global
                // HTTPS setting is read. Only a case-insensitive "true" gives https, and any other
                // string gives http. The value must be a String, or the cast throws and the global
                // setting decides.
                if (considerUserProp && getUserPropertyValue("USER_PROPERTY_PYTHON_HTTPS_ENABLED") != null) {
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

    public static Boolean isConversation() {
        Object isConv = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_ISCONVERSATION");
        // An unset attribute counts as not a conversation. A set attribute must be a Boolean, or
        // the cast throws.
        return isConv != null && (Boolean) isConv == true;
    }

    public static String getPathToSpacyLogSentencesFile() {
        try {
            return NLPUtil.getRelativePath(NLPUtil.getBasePath(), "./conf/nlp/log_spacy_sentences.txt");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while retriving spacy log file", e);
        }
        return null;
    }

    public static MetaDataInfo[] getMetaDataInfoArr(IDHolder[] idHolders, DBDetails dBDetails) {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        // Holders whose lookup throws or returns null are dropped. The result can therefore be
        // shorter than idHolders and its positions may not line up with the input, though order is
        // kept. A null idHolders array throws.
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

    public static NLPRequestType getInputRequestType() {
        try {
            NLPRequestType requestType = NLPRequestType.OTHER;
            if (NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_REQUEST_TYPE")) {
                // A value of another type throws ClassCastException, which is caught, so it also
                // ends as OTHER.
                requestType = (NLPRequestType) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_TYPE");
                // A missing or null request type falls back to OTHER.
                if (requestType != null) {
                    return requestType;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting language info from Threadlocal", e);
        }
        return NLPRequestType.OTHER;
    }

    public static Language[] getSupportedLanguages(String serviceName) {
        NLPResource nlpResource = NLPResourceManager.getNLPResource();
        return (Language[]) nlpResource.getServiceVsSupportedLanguagesMap().get(serviceName);
    }

}
