package com.zoho.nlp.util;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.NLPRequestType;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.wh.WhType;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class NLPUtil {
	private static final Logger LOGGER = Logger.getLogger(NLPUtil.class.getName());
	/**
	 * An attribute that is absent, null, or not a Boolean gives false. A cast failure is logged
	 * and caught.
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
	 * A workspace-specific limit keyed by the db id wins over the global property, which in turn
	 * wins over the built-in default. An unparsable global value leaves the default.
	 */
	public static Integer getNLPMapperCombinationLimit(DBDetails dbDetails) {
		Integer nlpMapperCombinationLimit = NLPConstants.DEFAULT_NLP_MAPPER_COMBINATION_THRESHOLD;
		try {
			// The inner try makes a malformed workspace list fall back to the global property
			// instead of ending the lookup.
			try {
				String workspacePropertyVal = (String) getPropertyValue("NLP_MAPPER_COMBINATION_THRESHOLD_FOR_WORKSPACE");
				if (workspacePropertyVal != null) {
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
			String propertyVal = (String) getPropertyValue("NLP_MAPPER_COMBINATION_THRESHOLD");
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
	 * Uses the same lookup order as getNLPMapperCombinationLimit: the workspace entry, then the
	 * global property, then the default.
	 */
	public static Integer getClusterMapperCombinationLimit(DBDetails dbDetails) {
		Integer clusterMapperCombinationLimit = NLPConstants.DEFAULT_MAPPER_CLUSTER_COMBINATION_LIMIT;
		try {
			try {
				String workspacePropertyVal = (String) getPropertyValue("MAPPER_CLUSTER_COMBINATION_LIMIT_FOR_WORKSPACE");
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
			String propertyVal = (String) getPropertyValue("MAPPER_CLUSTER_COMBINATION_LIMIT");
			if (propertyVal != null) {
				clusterMapperCombinationLimit = Integer.parseInt(propertyVal);
			}
			return clusterMapperCombinationLimit;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while finding the cluster mapper combination limit",e);
		}
		return clusterMapperCombinationLimit;
	}
	
	public static Integer getOverallMapperCombinationMaxLimit() {
		Integer mapperCombinationOverallMaxLimit = NLPConstants.DEFAULT_NLP_MAPPER_COMBINATION_MAX_THRESHOLD;
		try {
			String propertyVal = (String) getPropertyValue("NLP_MAPPER_COMBINATION_MAX_THRESHOLD");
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
	 * Only the exact lower-case string "false" disables this; an unset value or any other value
	 * enables it.
	 */
	public static Boolean isYOYInsightEnabled() {
		String propertyVal = (String) getPropertyValue("ZIA_INSIGHT_YOY_ENABLED");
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
	 * Only the exact string "true" enables this, which is the opposite default to
	 * isYOYInsightEnabled.
	 */
	public static Boolean isZiaInsightsConfigEnabled() {
		String propertyVal = (String) getPropertyValue("ZIA_INSIGHTS_CONFIG_ENABLE");
		if(propertyVal != null) {
			if(propertyVal.equals("true")) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}
	
	public static Boolean isGeoSynonymsEnabled() {
		return getUserPropertyBooleanValue("USER_PROPERTY_GEO_SYNONYMS_ENABLED", Boolean.FALSE);
	}
	
	public static Boolean isContainsEnabledForUser() {
		return Boolean.FALSE;
	}
	
	/**
	 * A configured global limit wins. If it is unparsable, the value comes from the user flag
	 * instead: 5 when the flag is set, and null otherwise.
	 */
	public static Integer getCriteriaMatchesLimit(DBDetails dbDetails) {
		try {
			String propertyVal = (String) getPropertyValue("ZIA_STRING_CRITERIA_IMPLICIT_MATCHES_LIMIT");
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
	 * Builds a log-friendly form of a sentence in which entity tokens become their span type and
	 * the other tokens become their POS tag. For example, four tokens with one span [3,4) of type
	 * "date" give "tag0 tag1 tag2 date". Arrays of unequal length, or any exception, give "".
	 */
	public static String getLoggableSentence (String[] tokensArr, Span[] nerTagsArr, String[] posArr) {
		String loggableSentence = "";
		try {
			if (posArr.length == tokensArr.length) {
				// This sorts the caller's array in place, and the comma replacements below also
				// write into the caller's posArr.
				Arrays.sort(nerTagsArr);
				for (int i = 0, index = 0; i < tokensArr.length; i++) {
					Span currSpan = null;
					if (index < nerTagsArr.length) {
						currSpan = nerTagsArr[index];
					}
					if (currSpan != null) {
						if (i == currSpan.getStart()) {
							loggableSentence += currSpan.getType() + " ";
							// Jumps to the last token of the entity so that the loop's increment
							// lands on the first token after it. A multi-token entity is therefore
							// logged once, by its type.
							i = currSpan.getEnd() - 1;
							index++;
						} else {
							if (posArr[i].equals(",")) {
								loggableSentence += "comma" + " ";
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
	 * A null span gives NONE whatever the token is. The token is compared case-insensitively, and
	 * two-word tokens such as "how many" must match in full.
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
		// Blank and whitespace-only values count as not configured.
		String propValue = getPropertyValue("askzia.reports.platformai");
		if (propValue != null && !propValue.trim().equals("")) {
			return "https://"+propValue.trim();
		}
		return null;
	}
	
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
	 * Creates a new instance on every call through the class's no-arg constructor. A missing
	 * class, or one that is not a ColumnDataAPIInterface, is logged and gives null.
	 */
	public static ColumnDataAPIInterface getDataMatchFinderImpl() {
		try {
			String propertyVal = (String)getPropertyValue("NLP_DM_DATA_MATCHFINDER_CLASS");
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
			String propertyVal = (String)getPropertyValue("NLP_DM_DATA_MATCHFINDER_WRAPPER_CLASS");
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
	 * Global, org, workspace and user levels are ORed, so any level can switch this on but no
	 * level can switch off another level's true.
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
	 * It stays enabled unless the value is exactly "false", and an exception also leaves it
	 * enabled.
	 */
	public static boolean isChartNarrationEnabledForAllUsers() {
		try {
			
			String propertyVal = (String) getPropertyValue("za.enable.chartNarration.askZia.all");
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
	 * Any exception, including one from a lookup, gives FALSE.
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
					// Each request type gets its own cache entry, so an AUTOSUGGEST result is
					// never reused for another request type.
					threadLocalKey = "IS_SECONDARY_DATA_SOURCE_ENABLED_" + nlpRequestType;
				}
				else {
					threadLocalKey = "IS_SECONDARY_DATA_SOURCE_ENABLED";
				}
				isSecondaryDataSourceEnabled = (Boolean) NLPThreadLocal.getAttribute(threadLocalKey);
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Exception occurred while reading the meta matches from request object", ex);
			}	
			// The properties are read once per thread and key; after that, the cached value is
			// returned even if the properties change.
			if(isSecondaryDataSourceEnabled == null) {
				Boolean useCompleteDataAvailableInPrimaryCheck = getBooleanPropertyValue(Boolean.TRUE, "USE_COMPLETE_DATA_AVAILABLE_IN_PRIMARY_CHECK");
				if (useCompleteDataAvailableInPrimaryCheck) {
					isCompleteDataAvailableInPrimarySource = isCompleteDataAvailableInPrimarySource(dbDetails);
				}
				isEnabledForRequestType = canUseSecondaryImplForRequestType(nlpRequestType,dbDetails);
				
				isEnabledForWorkspace = getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_SECONDARY_DATA_SOURCE_ENABLED",dbDetails); 
				isEnabledForLanguage = getBooleanPropertyValue(Boolean.FALSE, "USE_SECONDARY_MATCHFINDER_IMPL");
				isSecondaryMatchFinderImplDisabled = getBooleanPropertyValue(Boolean.FALSE, "DISABLE_SECONDARY_IMPL_FOR_DATA_MATCHES"); 
				isDisabledForWorkspace = getBooleanWorkspacePropertyValue(Boolean.FALSE, "IS_SECONDARY_DATA_SOURCE_DISABLED", dbDetails); 

				// Every disabling condition is checked before any enabling one, so a global or
				// workspace disable, a request type that is not allowed, or the language switch
				// being off wins over any enable. Complete data in the primary source turns the
				// secondary off only while the primary itself is still in use.
				if(isSecondaryMatchFinderImplDisabled || isDisabledForWorkspace || !isEnabledForRequestType || !isEnabledForLanguage || (isCompleteDataAvailableInPrimarySource && !isPrimaryMatchFinderImplDisabled(dbDetails))) {
					isSecondaryDataSourceEnabled = Boolean.FALSE;
				}else {
					isSecondaryDataSourceEnabled = isEnabledForWorkspace || isSecondaryMatchFinderImplEnabledForOrg(dbDetails);
				}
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
	 * The global properties default to TRUE, so the workspace and org flags matter only once the
	 * global one is set to false. A null request type, and any type other than the two listed, is
	 * always allowed.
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
	 * Any one of these sources enabling it is enough.
	 */
	public static Boolean isSecondaryMatchFinderImplEnabledForOrg(DBDetails dbDetails) {
		return isSecondaryMatchFinderImplEnabledForAllUsers() ||
				getBooleanOrgPropertyValue(Boolean.FALSE, "ZIA_IS_SECONDARY_DATA_SOURCE_ENABLED", dbDetails) ||
				(isSecondaryMatchFinderImplEnabledForZohoCorpUsers() && isZohoCorpUser());
	}


	/**
	 * Only the exact string "true" enables this; an unset value or any other value gives FALSE.
	 */
	public static Boolean isSecondaryMatchFinderImplEnabledForZohoCorpUsers() {
		try {
			String propertyVal = (String) getPropertyValue("za.enable.secondaryDataMatchFinderImpl.askZia.zohocorp");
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
			String propertyVal = (String) getPropertyValue("za.enable.secondaryDataMatchFinderImpl.askZia.all");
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
	 * A null count or an unparsable configured limit ends in the catch and gives FALSE. With a
	 * limit of 3, 2 characters give FALSE and 3 characters give TRUE.
	 */
	public static Boolean hasMinimumCharactersForStartsWith(Integer numberOfCharacters) {
		Integer startsWithCharactersLimit = NLPConstants.DEFAULT_CHARACTERS_FOR_STARTS_WITH_MATCHES_LIMIT;
		try {
			String propertyVal = (String)getPropertyValue("STARTS_WITH_CHARACTERS_LIMIT");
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
}
