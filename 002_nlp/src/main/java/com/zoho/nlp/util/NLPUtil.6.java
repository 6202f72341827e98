package com.zoho.nlp.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.datamodel.data.APICategory;
import com.zoho.nlp.datamodel.data.APISubCategory;
import com.zoho.nlp.datamodel.data.ColumnDataHandler;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.datamodel.data.SourceType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class NLPUtil {

    private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());

    /**
     * If the property cannot be parsed, or numberOfCharacters is null, the failure is caught and
     * the result is false. For example, with a limit of 3, a 3-character input passes and a
     * 2-character input does not.
     */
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

    /**
     * This follows the same rules as the ends-with check: the input length must be at least the
     * limit, and any failure gives false.
     */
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
     * An absent property keeps the default. A non-numeric property logs SEVERE and also keeps the
     * default. The parsed value is not range-checked, so zero or a negative number is returned
     * unchanged.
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
     * A null workspace ID gives false without reading the property. Membership is an exact string
     * match against the comma-separated list.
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
     * PRIMARY is always enabled and SECONDARY depends on configuration. A null source type, or any
     * other enum value, gives false.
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
     * A null category gives false, but any category not listed below falls through to the default
     * branch and gives true. ENTITY_MATCH_POPULATOR under DICTIONARY_MATCH has its own switch and
     * bypasses the layered dictionary check.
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
     * The global property is checked first with TRUE as its default. Workspace and org settings
     * are consulted only when the global check does not already give true. Because the ||
     * short-circuits, those lookups are skipped entirely in that case.
     */
    public static boolean isSecondaryDataSourceEnabledForDictMatches(DBDetails dbDetails) {
        return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_DICTIONARY_MATCHES")
                || getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES", dbDetails)
                || getBooleanOrgPropertyValue(Boolean.FALSE, "IS_SECONDARY_DATA_SOURCE_ENABLED_FOR_DICTIONARY_MATCHES", dbDetails);
    }

    /**
     * Unlike the dictionary check, all three levels default to TRUE. The result is false only when
     * each level that resolves says otherwise.
     */
    public static boolean isSecondaryDataSourceEnabledForFuzzyMatches(DBDetails dbDetails) {
        return getBooleanPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_FUZZY_MATCHES")
                || getBooleanWorkspacePropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_FUZZY_MATCHES", dbDetails)
                || getBooleanOrgPropertyValue(Boolean.TRUE, "USE_SECONDARY_IMPL_FOR_FUZZY_MATCHES", dbDetails);
    }

    /**
     * Any failure in the property lookup disables validation rather than propagating.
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
     * A holder that reports null, or a lookup that throws, is treated as incomplete data.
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

    /**
     * If the lookup throws, the answer is false, even though the configured default is TRUE.
     */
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

    public static Boolean isFilteringSpansByPOSTagsEnabled() {
        return NLPUtil.getBooleanPropertyValue(Boolean.FALSE, "FILTER_DICT_MATCHES_USING_POS_TAGS");
    }

    /**
     * The general NER flag wins in either mode. Otherwise only the flag for the current mode is
     * checked: conversation or QA. Only the exact lowercase string "true" counts.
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
     * Null or empty sentences are skipped. If no log path is configured, nothing is written. The
     * path is resolved against the resource base path, and only NLPException is caught here.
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
    
    public static String logOpenAIDetails(String query, String llmOutputLogs, String dbId, DBDetails dBDetails) {
		// The raw flag string is returned to the caller whether or not anything was logged.
		String isOpenAIAddTestCaseFlowEnabled = isOpenAIAddTestCaseFlowEnabled(dBDetails);
		if (isOpenAIAddTestCaseFlowEnabled.equalsIgnoreCase("true")) {

			// This stays empty when there is no current user or the user has no display name,
			// which leaves that field blank in the record.
			String userName = new String();

			Long startRAZTime = System.currentTimeMillis();

			// The timestamp uses the JVM default zone and minute precision, with a dot between
			// hour and minute. For example, 09:05 is written as "09.05".
			LocalDateTime time = LocalDateTime.ofInstant(new Date(startRAZTime).toInstant(), ZoneId.systemDefault());
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH.mm");
			String formattedDateTime = time.format(formatter);

			User user = IAMUtil.getCurrentUser();
			if (user != null) {
				String displayName = user.getDisplayName();
				if (displayName != null)
					userName = displayName;
			}

			// llmOutputLogs must be non-null because it is trimmed. dbId and query are
			// concatenated as they are, so a null value appears as the text "null".
			String output = dbId + "\t" + query + "\t" + userName + "\t" + formattedDateTime + "\t" + llmOutputLogs.trim();
			// Collapsing every whitespace run to one space keeps the whole record on a single
			// line. This matters because writeToFile adds exactly one "\n" per call, and the log
			// is read one record per line.
			output = output.replaceAll("\\s+", " ").replace("\n", "").replace("\r",
					"");
			logOpenAIFlowDetails(output);
		}

		return isOpenAIAddTestCaseFlowEnabled;
	}

    /**
     * This follows the same rules as logConversationSentence but uses its own configured path
     * property.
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

    public static void logCQTestCase(String userQuery, JSONObject testCaseLogs, String dbId, DBDetails dbDetails) {
    	String isOpenAIAddTestCaseFlowEnabled = isOpenAIAddTestCaseFlowEnabled(dbDetails);
    	if (isOpenAIAddTestCaseFlowEnabled.equalsIgnoreCase("true")) {
    		String output = dbId + "\t" + userQuery + "\t" + testCaseLogs.toString();
    		// As in logOpenAIDetails, collapsing whitespace keeps the record on one line,
    		// including any newlines inside the JSON text.
    		output = output.replaceAll("\\s+", " ").replace("\n", "").replace("\r", "");
    		addToCQTestCaseLogFile(output);
    	}
	}

    /**
     * Empty output is skipped, and nothing is written when no path property is set.
     */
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

    public static void writeToFile(String line, String file) {
        writeToFile(line, file, Boolean.TRUE);
    }

	/**
	 * Every failure is swallowed here with nothing logged and nothing thrown, including a missing
	 * directory or an unwritable path, so callers cannot tell whether the line was written. Each
	 * call opens the file, writes one line ending in "\n" and closes it again.
	 */
	public static void writeToFile(String line, String file, Boolean append) {
		try {
			File outputSingleDatePattern = new File(file);
			BufferedWriter br = new BufferedWriter(new FileWriter(outputSingleDatePattern, append));

			br.write(line);
			br.write("\n");
			br.close();
		} catch (Exception e) {
		}
	}

    /**
     * The workspace setting is checked first. Either the workspace setting or the global setting
     * is enough to enable configurations.
     */
    public static Boolean isConfigurationsEnabled(DBDetails dbDetails) {
        return NLPUtil.isConfigurationsEnabledForWorkspace(dbDetails) || NLPUtil.isConfigurationsEnabledForAll();
    }

    /**
     * Only the exact string "false" disables this. Any other present value, such as "FALSE" or
     * "no", enables configurations for everyone, and an absent property disables them.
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
     * Both a missing fetcher and an absent value fall back to defaultValue, as does any exception.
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
     * Unlike the overload that takes a default, this returns null for a missing fetcher, an absent
     * value or a failure.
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
     * Any value that is present but is not "true" (ignoring case) gives FALSE, not the default.
     * For example, "yes" gives FALSE. The default is returned only when the value is absent, when
     * there is no fetcher, or when an exception occurs.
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

    /**
     * The same rule as the workspace variant, but read at user level. A present value other than
     * "true" gives FALSE, and the default covers only an absent value, a missing fetcher or a
     * failure.
     */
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
}
