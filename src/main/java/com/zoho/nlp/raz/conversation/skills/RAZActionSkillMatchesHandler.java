/*
 * Resolves what an action skill needs from a parsed query: filter key/value tokens, database
 * column matches for criteria keys, matched view entities, generated names and messages, and
 * follow-up query suggestions. Filters are walked depth-first through their sub-criteria, either
 * to a key-to-values map (getkeyVsToken) or to a key-value store that becomes a
 * SearchableViewsMetaData for the views search. populateMatchesForEntities chains
 * getFinalSearchableObject, getStageWiseMatches and filterStageWiseMatches on a one-filter copy of
 * the query. getValueForKey can overwrite the sentence tokens and restores them after text
 * generation. populateFollowupQueriesForAction fills template placeholders from skill enums and
 * stores the templates on the query so the next turn can take them over.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQueriesXMLParser;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQuery;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQueryPlaceholder;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQueryTemplate;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.skills.ExtractReportsInfoAPIInterface;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.action.ActionSkillResponseState;
import com.zoho.nlp.conversation.skills.action.EntityResolveState;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.querydetails.OpenAIQueryDetailsExtractor;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.matchfinder.dbmeta.MetaDataInfoMatch;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.SearchableViewsMetaData;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataModelAPI;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutates the QueryDetails it is given in several methods (criteria tokens, action module,
 * sub-holder lists, sentence tokens, follow-up templates), so callers see those changes after each
 * call.
 */
public class RAZActionSkillMatchesHandler extends ActionSkillMatchesHandler {
	private static final Logger LOGGER = Logger.getLogger(RAZActionSkillMatchesHandler.class.getName());

	@Override
	public HashMap<String, List<String>> getkeyVsToken(QueryDetails extractedQueryDetails) {
		HashMap<String, Set<String>> keyVsUniqueToken = new HashMap<>();
		HashMap<String, List<String>> keyVsToken = new HashMap<>();
		List<QDEntityInfo> entityInfoList = extractedQueryDetails.getQdEntityInfoList();
		for (QDEntityInfo entityInfo : entityInfoList) {
			if(entityInfo instanceof QDFilter criteria) {		
				processQDFilter(criteria, keyVsUniqueToken);
			}
		}
		// Copies each set into a list so the result matches the overridden signature; list order
		// follows HashSet iteration, not insertion.
		for(Map.Entry<String, Set<String>> entry : keyVsUniqueToken.entrySet()) {
			keyVsToken.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}
		return keyVsToken;
	}
	
	/**
	 * Returns the filter's tokens joined by DataModelUtil.arrayToString, or null when the filter
	 * has no tokens, which makes processQDFilter skip the key.
	 */
	private String getCriteriaKeyToken(QDFilter criteria) {
		String[] entityTokens = criteria.getTokens();
		if (entityTokens != null && entityTokens.length > 0) {
			return DataModelUtil.arrayToString(entityTokens);
		}
		return null;
	}
	
	/**
	 * Flattens the two-level standardized tokens into one comma-separated string, skipping null or
	 * empty rows. For example [["a","b"], null, ["c"]] yields "a,b,c". A null or zero-length outer
	 * array gives "".
	 */
	private String getValue(QDFilter criteria) {
		String[][] stdTokens = criteria.getStandardizedTokens();
		if (stdTokens != null && stdTokens.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (String[] stdToken: stdTokens) {
				if (stdToken != null && stdToken.length > 0) {
					for (String token : stdToken) {
						sb.append(token).append(",");
					}
				}
			}
			// Drops the trailing comma left by the append loop; the length check covers the case
			// where every row was null or empty.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * Visits the parent before its sub-criteria. A later filter with the same key replaces the
	 * earlier entry through put, so a sub-criterion overrides its parent for a shared key.
	 */
	private void processQDFilter(QDFilter criteria, HashMap<String, Set<String>> keyVsToken) {
		String criteriaKeyToken = getCriteriaKeyToken(criteria);
		String value = getValue(criteria);
		
		// getValue never returns null, so in practice only a missing key token stops the entry
		// from being stored; an empty value still stores a set holding "".
		if (criteriaKeyToken != null && value != null) {
			keyVsToken.put(criteriaKeyToken, new HashSet<>(Collections.singleton(value)));
		}
		
		QDFilter[] subCriteria = criteria.getSubCriteria();
		if (subCriteria != null && subCriteria.length > 0) {
			for (QDFilter subCriterion : subCriteria) {
				processQDFilter(subCriterion, keyVsToken);
			}
		}
	}

	@Override
	public SearchableViewsMetaData getFinalSearchableObject(QueryDetails extractedQueryDetails) {
		LinkedHashMap<String, String> keyVsValueStore = new LinkedHashMap<>();
		List<QDEntityInfo> entityInfoList = extractedQueryDetails.getQdEntityInfoList();
		SearchableViewsMetaData searchableViewsMetaData = new SearchableViewsMetaData();
		if(entityInfoList != null && extractedQueryDetails.getActionModule() != null) {
			String mainModule = extractedQueryDetails.getActionModule().toLowerCase();
			for (QDEntityInfo entityInfo : entityInfoList) {
				if(entityInfo instanceof QDFilter criteria ) {
					keyVsValueStore = processCriteria(criteria, keyVsValueStore);
					// The break limits the search object to the first filter; any further filters
					// in the list do not contribute keys.
					break;
				}
			}
			LinkedHashMap<String, LinkedHashMap<String, String>> finalModuleWiseInfo = ActionSkillHelper.getFinalModuleWiseInformation(keyVsValueStore, extractedQueryDetails);
			Map<String, LinkedHashMap<String, LinkedHashMap<String, String>>> moduleWiseInfo = new HashMap<>();
			moduleWiseInfo.put(mainModule, finalModuleWiseInfo);
			searchableViewsMetaData.setViewsMetaDataInfo(moduleWiseInfo);
			return searchableViewsMetaData ;
		}
		return searchableViewsMetaData;
	}
	
	/**
	 * Folds the filter's standardized tokens and key tokens into the store through
	 * ActionSkillHelper.getCombinedKeyVsValue, then recurses into sub-criteria. The store is
	 * reassigned from each return value, so the helper may either extend the map it receives or
	 * hand back a new one.
	 */
	private LinkedHashMap<String, String> processCriteria(QDFilter criteria, LinkedHashMap<String, String> keyVsValueStore){
		String[][] stdTokens = criteria.getStandardizedTokens();
		String[] entityTokens = criteria.getTokens();
		keyVsValueStore = ActionSkillHelper.getCombinedKeyVsValue(stdTokens, entityTokens, keyVsValueStore);
		if(criteria.getSubCriteria() != null) {
			QDFilter[] subCriteria = criteria.getSubCriteria();
			for (QDFilter qdFilter : subCriteria) {
				keyVsValueStore = processCriteria(qdFilter, keyVsValueStore);
			}
		}
		return keyVsValueStore;
	}

	@Override
	public void standardizeCriteriaKeys(QueryDetails extractedQueryDetails) {
		try {
			if (extractedQueryDetails != null) {
				
				RAZQueryDetails razQueryDetails = (RAZQueryDetails) extractedQueryDetails;

				String moduleName = null;
				
				if (extractedQueryDetails.getActionType() != null && extractedQueryDetails.getActionModule() != null) {
					moduleName = extractedQueryDetails.getActionModule().toString();
					// Module lookup goes through the upper-cased name, so "report" and "REPORT"
					// resolve the same way.
					moduleName = SkillAPI.getOriginalModuleName(ConversationSkillXMLLoader.getSkillObjectHolder(), moduleName.toUpperCase());
					extractedQueryDetails.setActionModule(moduleName);
				} else if (razQueryDetails.getQdEntityInfoList() != null && razQueryDetails.getCommonEntities() != null) {
					QDCommonEntity qdCommonEntity = razQueryDetails.getCommonEntities()[0];
					JSONObject entityInformation = new JSONObject(qdCommonEntity.getCommonEntityType());
					moduleName = entityInformation.getString("module");
					moduleName = SkillAPI.getOriginalModuleName(ConversationSkillXMLLoader.getSkillObjectHolder(), moduleName.toUpperCase());
					extractedQueryDetails.setActionModule(moduleName);
				}
				
				// Key standardization uses the moduleName resolved above, so this step has to stay
				// after module resolution. When neither branch set a module, the upper-casing
				// below throws and the catch logs it.
				if (razQueryDetails.getQdEntityInfoList() != null && razQueryDetails.getCriterias() != null) {
					QDCriteria qdCriterias[] =  razQueryDetails.getCriterias();
					for (QDCriteria qdCriteria: qdCriterias) {
						if (qdCriteria.getTokens() != null) {
							// The lookup key is the joined tokens, lower-cased; when the skill has
							// no original name for it, the criteria keeps its tokens unchanged.
							String standardizedColToken = SkillAPI.getOriginalKeyName(ConversationSkillXMLLoader.getSkillObjectHolder(), moduleName.toUpperCase(), DataModelUtil.arrayToString(qdCriteria.getTokens()).toLowerCase());
							if (standardizedColToken != null) {
								//TO ASSUME THAT THES VALUE IS STANDARDIZED
								qdCriteria.setTokens(new String[] {standardizedColToken}, true);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred in standardizing criteria keys in extraction engine", e);
		}
	}
	
	@Override
	public boolean getCriteriaWithKey(QueryDetails queryDetails, String criteriaKey, String criteriaValue) {
		if(queryDetails.getQdEntityInfoList() != null && queryDetails.getQdEntityInfoList().size() > 0) {
			for(QDEntityInfo qdEntityInfo: queryDetails.getQdEntityInfoList()) {
				if(qdEntityInfo instanceof QDCriteria) {
					QDCriteria qdCriteria = (QDCriteria) qdEntityInfo;
					String columnTokens = DataModelUtil.arrayToString(qdCriteria.getTokens());
					if(columnTokens.equalsIgnoreCase(criteriaKey)) {
						QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder();
						qdCriteriaSubHolder.setStandardizedTokens(new String[] {criteriaValue});
						List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
						qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
						qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public boolean getCriteriaWithKey(QueryDetails queryDetails, String criteriaKey, JSONArray criteriaValueArr) {
		if(queryDetails.getQdEntityInfoList() != null && queryDetails.getQdEntityInfoList().size() > 0) {
			for(QDEntityInfo qdEntityInfo: queryDetails.getQdEntityInfoList()) {
				if(qdEntityInfo instanceof QDCriteria) {
					QDCriteria qdCriteria = (QDCriteria) qdEntityInfo;
					String columnTokens = DataModelUtil.arrayToString(qdCriteria.getTokens());
					if(columnTokens.equalsIgnoreCase(criteriaKey)) {
						List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
						for(int i=0;i<criteriaValueArr.length();i++) {
							String criteriaValue = criteriaValueArr.getString(i);
							QDCriteriaSubHolder qdCriteriaSubHolder= new QDCriteriaSubHolder();
							qdCriteriaSubHolder.setStandardizedTokens(new String[] {criteriaValue});
							qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
						}
						qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public Set<Pair> getMatchedTypeIdHolders(String columnToken, int matchType, DBDetails dbdetails) {
		try {

			Set<Pair> matchedDbColNameVsIdHodler = new HashSet<>();
			if (columnToken != null) {
				MetaDataInfoMatch razMetaMatch = RAZDataModelAPI.getMetaCandidatesByEntity(columnToken, false, "criteriaKey", null, null, dbdetails);
				if (razMetaMatch != null && razMetaMatch.getStageWiseMatches() != null) {
					Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMatches = razMetaMatch.getStageWiseMatches();
					switch (matchType) {
					case ActionSkillConstants.ACTION_SKILL_CRITERIA_KEY_DIRECT_MATCH_TYPE:
						// The outer check needs only one of the two stages to be present. For the
						// absent one, get returns null and that null is passed on to
						// populateDbColNameVsIdHolderMap.
						if (stageWiseMatches.containsKey(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT) || stageWiseMatches.containsKey(DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT)) {
							List<MetaDataInfo> stageMetaDataInfoList = stageWiseMatches.get(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT);
							ActionSkillHelper.populateDbColNameVsIdHolderMap(stageMetaDataInfoList, matchedDbColNameVsIdHodler);
							stageMetaDataInfoList = stageWiseMatches.get(DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT);
							ActionSkillHelper.populateDbColNameVsIdHolderMap(stageMetaDataInfoList, matchedDbColNameVsIdHodler);
						}
						break;
					case ActionSkillConstants.ACTION_SKILL_CRITERIA_KEY_STEMMED_MATCH_TYPE:
						if (stageWiseMatches.containsKey(DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED) || stageWiseMatches.containsKey(DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED)) {
							List<MetaDataInfo> stageMetaDataInfoList = stageWiseMatches.get(DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED);
							ActionSkillHelper.populateDbColNameVsIdHolderMap(stageMetaDataInfoList, matchedDbColNameVsIdHodler);
							stageMetaDataInfoList = stageWiseMatches.get(DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED);
							ActionSkillHelper.populateDbColNameVsIdHolderMap(stageMetaDataInfoList, matchedDbColNameVsIdHodler);
						}
						break;
					default:
						if (stageWiseMatches.containsKey(DBMetaMatchSubStage.COLUMN_ACTUAL_PARTIAL) || stageWiseMatches.containsKey(DBMetaMatchSubStage.COLUMN_SYNOYM_PARTIAL)) {
							List<MetaDataInfo> stageMetaDataInfoList = stageWiseMatches.get(DBMetaMatchSubStage.COLUMN_ACTUAL_PARTIAL);
							ActionSkillHelper.populateDbColNameVsIdHolderMap(stageMetaDataInfoList, matchedDbColNameVsIdHodler);
							stageMetaDataInfoList = stageWiseMatches.get(DBMetaMatchSubStage.COLUMN_SYNOYM_PARTIAL);
							ActionSkillHelper.populateDbColNameVsIdHolderMap(stageMetaDataInfoList, matchedDbColNameVsIdHodler);
						}
						break;
					}
				}
			}
			return matchedDbColNameVsIdHodler;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Unexpected exception in SAZQueryDetailsExtractor", e);
		}
		return null;
	}
	
	@Override
	public List<Set<Pair>> getMatchedIdHoldersForColumnName(String columnToken, int[] matchTypes, DBDetails dbdetails) {
		List<Set<Pair>> matchedIdHoldersList = new ArrayList<>();
		if (columnToken != null && matchTypes != null) {
			for (int matchType : matchTypes) {
				Set<Pair> matchedTypeIdHolder = getMatchedTypeIdHolders(columnToken, matchType, dbdetails);
				if (matchedTypeIdHolder != null) {
					matchedIdHoldersList.add(matchedTypeIdHolder);
				} else {
					matchedIdHoldersList.add(new HashSet<>());
				}
			}
		}
		return matchedIdHoldersList;
	}
	
	@Override
	public String getMatchedToken(String token, DBDetails chartDBDetails ) {
		List<Set<Pair>> directkeyMatches = getMatchedIdHoldersForColumnName(token, new int[]{ActionSkillConstants.ACTION_SKILL_CRITERIA_KEY_DIRECT_MATCH_TYPE}, chartDBDetails);
		Set<Pair> keyMatches = directkeyMatches.get(0);
		StringBuilder matchedToken = new StringBuilder();
		Iterator iterator = keyMatches.iterator();
		// only the first direct match is used
		if (iterator.hasNext()) {
			Pair keyMatch = (Pair) iterator.next();
			matchedToken.append((String) keyMatch.getFirst());
		}
		return matchedToken.toString();
	}
	
	@Override
	public QDFilter[] getQDCriteriaEntity(QueryDetails queryDetails, JSONObject keyValuesObj) {
		String columnToken = null;
		JSONArray criteriaValueArr = null;
		ArrayList<QDFilter> qdFilterEntities = new ArrayList<>();
		if (keyValuesObj != null && keyValuesObj.has("key")) {
			columnToken = keyValuesObj.getString("key");
		}
		if (keyValuesObj != null && keyValuesObj.has("value")) {
			criteriaValueArr = (JSONArray) keyValuesObj.get("value");
			if(criteriaValueArr != null && criteriaValueArr.length() > 0) {
				// The starting id comes from ActionSkillHelper.getQDEntityId for this query; it is
				// incremented per value so no two new criteria share an id.
				int qdEntityId = ActionSkillHelper.getQDEntityId(queryDetails);
				for (int i=0; i<criteriaValueArr.length(); i++) {
					String criteriaVal = criteriaValueArr.getString(i).trim();
					QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder();
					qdCriteriaSubHolder.setStandardizedTokens(new String[] { criteriaVal });
					List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
					qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
					QDCriteria qdCriteria = getQdCriteria(qdEntityId, qdCriteriaSubHolderList, columnToken);
					qdEntityId++;
					qdFilterEntities.add(qdCriteria);
				}
			}
			return qdFilterEntities.toArray(new QDFilter[0]);
		}
		return null;
	}

	/**
	 * Builds a bare QDCriteria with an empty metadata array and the given id and value holders;
	 * tokens stay unset when columnToken is null.
	 */
	private static QDCriteria getQdCriteria(int qdEntityId, List<QDCriteriaSubHolder> qdCriteriaSubHolderList,
			String columnToken) {
		QDCriteria qdCriteria = new QDCriteria();
		qdCriteria.setMetaDataInformation(new MetaDataInfo[0]);
		qdCriteria.setId(qdEntityId);
		qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
		if(columnToken != null) {
			qdCriteria.setTokens(new String[] { columnToken });
		}
		return qdCriteria;
	}

	/**
	 * Groups every QDCriteria that has tokens by its joined token string, keeping list order
	 * within each group; a null query or null entity list gives an empty map.
	 */
	private static HashMap<String, ArrayList<QDCriteria>> getQDCriteriaHashMap(QueryDetails queryDetails) {
		HashMap<String, ArrayList<QDCriteria>> criteriaTokensVsInfo = new HashMap<>();
		if (queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
			for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
				if (qdEntityInfo instanceof QDCriteria qdCriteria && qdCriteria.getTokens() != null) {
						String columnToken = DataModelUtil.arrayToString(qdCriteria.getTokens());
						if (criteriaTokensVsInfo.containsKey(columnToken)) {
							criteriaTokensVsInfo.get(columnToken).add(qdCriteria);
						} else {
							ArrayList<QDCriteria> criteriaList = new ArrayList<>();
							criteriaList.add(qdCriteria);
							criteriaTokensVsInfo.put(DataModelUtil.arrayToString(qdCriteria.getTokens()), criteriaList);
						}
				}
			}
		}
		return criteriaTokensVsInfo;
	}
	
	/**
	 * Delegates the views search to the ViewsMetaDataProcessor chosen for dbDetails; the result
	 * maps match-stage names such as "directMatches" and "partialMatches" to ordered candidate
	 * maps.
	 */
	public HashMap<String, HashMap<String, String>> getStageWiseMatches(ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, DBDetails dbDetails, DBDetails actionSkillDBDetails, SearchableViewsMetaData searchableViewsMetaData) {
		ViewsMetaDataProcessor viewsMetaDataProcessor = NLPUtil.getViewsMetaDataProcessorInstance(dbDetails);
		return viewsMetaDataProcessor.searchData(actionSkillMatchesHandler, queryDetails, dbDetails, actionSkillDBDetails, searchableViewsMetaData);
	}
	
	@Override
	public LinkedHashMap<String, String> filterStageWiseMatches(QueryDetails queryDetails, HashMap<String, HashMap<String, String>> stageWiseMatches) {
		LinkedHashMap<String, String> filteredMatches = new LinkedHashMap<>();
		if (!stageWiseMatches.isEmpty()) {
			filteredMatches = new LinkedHashMap<>(stageWiseMatches.getOrDefault("directMatches", new LinkedHashMap<>()));
			String actionName = queryDetails.getActionType();
			if (filteredMatches.isEmpty() || SkillAPI.isMultipleMatchesEnabledForAction(ConversationSkillXMLLoader.getSkillObjectHolder(), actionName)) {
				if(filteredMatches.isEmpty()) {
					// Reads "partialMatches" with get rather than getOrDefault, so this path
					// expects that entry to exist whenever direct matches are empty.
					return new LinkedHashMap<>(stageWiseMatches.get("partialMatches"));
				}
				filteredMatches.putAll(stageWiseMatches.getOrDefault("partialMatches", new LinkedHashMap<>()));
			}
		}
		return filteredMatches;
	}

	@Override
	public JSONArray getValueForKey(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails, QueryDetails previousQueryDetails, String keyName, Object serviceContext,
			DBDetails dbDetails, SkillConfiguration skillConfigurations) {
		JSONArray generatedValues = null;
		
		switch(keyName) {
		case "slideshowname":
			
			String moduleName = null;
			String userQuery = null;
			StringBuilder moduleValue = new StringBuilder();		
			// Each QDFilter overwrites moduleName, moduleValue and userQuery, so the last filter
			// that sets them decides the prompt. An exception on one filter is logged and the loop
			// moves on to the next.
			for (QDEntityInfo qdEntityInfo : queryDetails.getQDEntityInfo()) {
				try {
					if (qdEntityInfo instanceof QDFilter) {
						if(((QDFilter) qdEntityInfo).getResolveInformation() != null) {
							EntityResolvedInformation[] entityResolvedInformation = ((QDFilter) qdEntityInfo).getResolveInformation();
							if (entityResolvedInformation != null && entityResolvedInformation.length > 0) {
								String moduleId = entityResolvedInformation[0].getId();
								String type = entityResolvedInformation[0].getType();
								// For a resolved dashboard, the value becomes the comma-terminated
								// list of report titles on that dashboard, looked up by report id
								// in the views metadata. This is the only branch in the first loop
								// that sets userQuery.
								if (type.equalsIgnoreCase("DASHBOARD")) {
									moduleValue = new StringBuilder();
									ExtractReportsInfoAPIInterface extractsReportsInfo = NLPUtil.getProcessorInstance();
									ArrayList<String> reportsList = extractsReportsInfo.getReportIdsInDashboard(serviceContext, Long.valueOf(moduleId));
									ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
									for (String report: reportsList) {
										moduleValue.append(viewsMetaDataHolder.getViewTitleForId(Long.valueOf(report))).append(",");
									}
									moduleName = "REPORT".toLowerCase();
									userQuery = "create a slideshow with " + moduleName + "using charts titles listed - " + moduleValue;
								} else {
									moduleValue = new StringBuilder(entityResolvedInformation[0].getName());
									moduleName = entityResolvedInformation[0].getType();
								}
							}
						} else {
							// With no resolve information, the value falls back to the first
							// standardized token of the first row, and moduleName stays unchanged.
							if(((QDFilter) qdEntityInfo).getStandardizedTokens() != null &&  ((QDFilter) qdEntityInfo).getStandardizedTokens().length != 0 && ((QDFilter) qdEntityInfo).getStandardizedTokens()[0].length != 0) {
								moduleValue = new StringBuilder(((QDFilter) qdEntityInfo).getStandardizedTokens()[0][0]);
							}
							if((((QDFilter) qdEntityInfo).getResolveInformation() != null) && (((QDFilter) qdEntityInfo).getResolveInformation().length != 0)) {
								EntityResolvedInformation[] entityResolvedInformation = ((QDFilter) qdEntityInfo).getResolveInformation();
								if (entityResolvedInformation != null && entityResolvedInformation.length > 0) {
									String type = entityResolvedInformation[0].getType();
									if (type.equalsIgnoreCase("DASHBOARD")) {
										String moduleId = entityResolvedInformation[0].getId();
										ExtractReportsInfoAPIInterface extractsReportsInfo = NLPUtil.getProcessorInstance();
										ArrayList<String> reportsList = extractsReportsInfo.getReportIdsInDashboard(serviceContext, Long.valueOf(moduleId));
										ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
										for (String report: reportsList) {
											moduleValue.append(viewsMetaDataHolder.getViewTitleForId(Long.valueOf(report))).append(",");
										}
										moduleName = "REPORT".toLowerCase();
										userQuery = "create a slideshow with " + moduleName + "using charts titles listed - " + moduleValue;
									} else {
										moduleValue = new StringBuilder(entityResolvedInformation[0].getName());
									}
								}
							}
						}
					} 
				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE, "Exception occured while generating slideshow title", ex);
				}
			}

			// All three are set only after a dashboard was seen. The prompt then becomes "create a
			// slideshow using <titles>", followed by the module name when the titles do not
			// already contain it. For example titles "Sales,Revenue," with module "report" give
			// "create a slideshow using Sales,Revenue, report".
			if(moduleName != null && moduleValue.length() > 0 && userQuery != null) {
				userQuery = moduleValue.toString().contains(moduleName) ? "create a slideshow using " + moduleValue : "create a slideshow using " + moduleValue + " " + moduleName;
			} else {
				// Without a dashboard prompt, the last filter that has resolve information
				// supplies both its name and its type, giving "create a slideshow using <name>
				// <type>". If none has it, userQuery stays null and the original sentence is used.
				for (QDEntityInfo qdEntityInfo : queryDetails.getQDEntityInfo()) {
					if (qdEntityInfo instanceof QDFilter) {
						EntityResolvedInformation[] entityResolvedInformation = ((QDFilter) qdEntityInfo).getResolveInformation();
						if (entityResolvedInformation != null && entityResolvedInformation.length > 0) {
							moduleName = entityResolvedInformation[0].getType();
							moduleValue = new StringBuilder(entityResolvedInformation[0].getName());
							userQuery = "create a slideshow using " + moduleValue + " " + moduleName;
						} 
					}
				}
			}
			
			// Keeps the original token array so it can be put back after generation; generation
			// reads the sentence tokens, which is why the prompt is swapped in.
			String[] tokens = queryDetails.getSentence().getTokensAfterTokenization();
			
			// temporarily replace the sentence tokens with the generated query, restored after generation
			if (userQuery != null) {
				String[] userInput = {userQuery};
				queryDetails.getSentence().setTokensAfterTokenization(userInput);
			}
			
			generatedValues = OpenAIQueryDetailsExtractor.getSlideShowName(queryDetails, previousQueryDetails, serviceContext, dbDetails, skillConfigurations);
			
			queryDetails.getSentence().setTokensAfterTokenization(tokens);
			
			break;
			
		case "schedulername":
			// Scheduler and email names use the same generator as slideshow names but without the
			// sentence rewrite, so they work from the user's original tokens.
			generatedValues = OpenAIQueryDetailsExtractor.getSlideShowName(queryDetails, previousQueryDetails, serviceContext, dbDetails, skillConfigurations);
			break;
		
		case "emailname":
			generatedValues = OpenAIQueryDetailsExtractor.getSlideShowName(queryDetails, previousQueryDetails, serviceContext, dbDetails, skillConfigurations);
			break;
			
		case "successmessage":
			generatedValues = OpenAIQueryDetailsExtractor.getSuccessMessage(queryDetails, previousQueryDetails, serviceContext, dbDetails, skillConfigurations);
			break;
		}
		
		return generatedValues;

	}
	
	@Override 
	public LinkedHashMap<String, String> populateMatchesForEntities(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails , QDFilter qdCriteria, DBDetails dbDetails) {
		try {
			String action = queryDetails.getActionType();
			String module = queryDetails.getActionModule();
			Sentence sentence = queryDetails.getSentence();
			
			DBDetails actionSkillDBDetails = SkillAPI.getActionSkillDBDetails(skillObjectHolder);
			
			QueryDetails qdForResolving = new RAZQueryDetails();
			qdForResolving.addEntityInfo(qdCriteria);
			qdForResolving.setActionType(action);
			qdForResolving.setActionModule(module);
			qdForResolving.setSentence(sentence);
			
			SearchableViewsMetaData searchableViewsMetaData =  getFinalSearchableObject(qdForResolving);
			
			HashMap<String, HashMap<String, String>> stageWiseMatches = getStageWiseMatches(this, qdForResolving, dbDetails, actionSkillDBDetails, searchableViewsMetaData);
			// The sentence is cleared on the temporary query only, after the search that needs it
			// and before filtering; the caller's query keeps its sentence.
			qdForResolving.setSentence(null);
			LinkedHashMap<String, String> finalMatches = filterStageWiseMatches(qdForResolving, stageWiseMatches);
			return finalMatches;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred in populating matches in export action skill engine", e);
		}
		return null;
	}
	
	@Override
	public String getCriteriaValueWithKey(QueryDetails queryDetails, String criteriaKey) {
		if(queryDetails.getQdEntityInfoList() != null && queryDetails.getQdEntityInfoList().size() > 0) {
			for(QDEntityInfo qdEntityInfo: queryDetails.getQdEntityInfoList()) {
				QDFilter qdCriteria = null;
				if(qdEntityInfo instanceof QDCriteria) {
					qdCriteria = (QDCriteria) qdEntityInfo;
				} else if(qdEntityInfo instanceof QDFilter) {
					qdCriteria = (QDFilter) qdEntityInfo;
				}
				if(qdCriteria != null) {
					String columnTokens = DataModelUtil.arrayToString(qdCriteria.getTokens());
					if(columnTokens.equalsIgnoreCase(criteriaKey) && qdCriteria.getStandardizedTokens() != null) {
						String criteriaVal = DataModelUtil.arrayToString(qdCriteria.getStandardizedTokens()[0]);
						return criteriaVal;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public QDCommonEntity getCommonEntityWithType(QueryDetails queryDetails, String type) {
		if(queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
			for(QDEntityInfo qdEntityInfo: queryDetails.getQdEntityInfoList()) {
				if(qdEntityInfo instanceof QDCommonEntity qdCommonEntity) {
					if(qdCommonEntity.getCommonEntityType() != null && qdCommonEntity.getCommonEntityType().equalsIgnoreCase(type)) {
						return qdCommonEntity;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public boolean isGenerationEnabledForKey(QueryDetails queryDetails, String action, String module, String key) {
		if (key.equalsIgnoreCase ("successmessage") || key.equalsIgnoreCase ("emailname")) {
			HashMap<String, List<String>> keyVsValue = getkeyVsToken(queryDetails);
			if (keyVsValue != null && keyVsValue.containsKey("sharetype")) {
				return keyVsValue.get("sharetype").contains("mail");
			}
		}
		return true;
	}
	
	@Override
	public String populateFollowupQueriesForAction(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails, QueryDetails prevQueryDetails, JSONObject clientOutput, Object serviceContext, DBDetails dbDetails){
		
		if(clientOutput.has("state") && clientOutput.getString("state") != null) {
			if(Objects.equals(clientOutput.getString("state"), ActionSkillResponseState.INTERMEDIATE.toString())) {
				return null;
			}
			else {
				
				JSONObject followupQueriesJSON = new JSONObject();
				
				try {
					Long startTime = System.currentTimeMillis();
					NLPTracer.startMethodAction("ActionSkillEngine.populateFollowupQueries", new StringTrace("ActionSkillEngine.populateFollowupQueries"),
							Boolean.TRUE, LogTextColor.BLUE);
					String action = queryDetails.getActionType();
					String module = queryDetails.getActionModule();
					
					if(action != null) {
						action = action.toLowerCase();
					}
					if(module != null) {
						module = module.toLowerCase();
					}
					List<String> finalisedFollowupQueries = new ArrayList<>();
					// When the query resolved to an unsaved view, only templates flagged for
					// unsaved views are kept; otherwise every template for the action and module
					// is eligible.
					Boolean hasUnsavedViews= hasUnsavedView(queryDetails);
					
					if(FollowupQueriesXMLParser.skillFollowupInfo != null && FollowupQueriesXMLParser.skillFollowupInfo.containsKey(action) && FollowupQueriesXMLParser.skillFollowupInfo.get(action).getModule(module) != null) {
						List<FollowupQueryTemplate> mainFollowupQueriesTemplates = FollowupQueriesXMLParser.skillFollowupInfo.get(action).getModule(module).getFollowupQueries();
						ArrayList<FollowupQueryTemplate>  followupQueriesTemplates = new ArrayList<>();
						for(FollowupQueryTemplate followupQueryTemplate:mainFollowupQueriesTemplates) {
							
							if(!hasUnsavedViews || (followupQueryTemplate.getIsUnsavedView() && hasUnsavedViews)) {
								// A new template object is made per request, so the enums added
								// below are recorded on it rather than on the template held by the
								// XML parser.
								FollowupQueryTemplate currFollowupTemplate = new FollowupQueryTemplate(followupQueryTemplate.getId(), followupQueryTemplate.getAction(), followupQueryTemplate.getModule(),
										followupQueryTemplate.getPattern(),followupQueryTemplate.getIsUnsavedView());
								currFollowupTemplate.setKeys(followupQueryTemplate.getKeys());
								currFollowupTemplate.setPlaceholders(followupQueryTemplate.getPlaceholders());
								followupQueriesTemplates.add(currFollowupTemplate);							
							}
						}
						HashMap<String, List<String>> keyVsToken = getkeyVsToken(queryDetails);

						// Current query values are added as enums under the matching template
						// keys; getkeyVsToken supplies one comma-joined string per key.
						for(FollowupQueryTemplate followupQuery: followupQueriesTemplates) {
							if(followupQuery.getKeys()!=null) {
								for(String followupQueryKey: followupQuery.getKeys()) {
									if (keyVsToken.containsKey(followupQueryKey)) {
										List<String> tokenValues = keyVsToken.get(followupQueryKey);
										for(String value:tokenValues) {
											followupQuery.addEnumToKey(followupQueryKey, value);											
										}
									}
								}
							}
						}
						
						
						// Enums recorded on the previous turn's templates are carried over, keyed
						// by (template action, key), so a template shared by both turns also gets
						// the values the last turn already offered.
						if(prevQueryDetails != null) {
							FollowupQueryTemplate[] previousFollowupQueries = prevQueryDetails.getFollowupQueries();
							if(previousFollowupQueries != null) {
							    Map<Pair<String, String>,Set<String>> keyVsEnumMap = new HashMap<>();

					            for (FollowupQueryTemplate followupQuery: previousFollowupQueries) {
					            	Set<String> keys = followupQuery.getKeys();
					            	for(String key:keys) {
					            		keyVsEnumMap.put(new Pair<>(followupQuery.getAction(),key), followupQuery.getEnumsForKey(key));
					            	}
					            }
					            
					            for (FollowupQueryTemplate followupQuery: followupQueriesTemplates) {
					            	String followupQueryAction = followupQuery.getAction();

					            	for(String key:followupQuery.getKeys()) {
					            		Pair<String, String> actionKeyPair = new Pair<>(followupQueryAction, key);
						                if (keyVsEnumMap.containsKey(actionKeyPair)) {
						                    Set<String> usedEnums = keyVsEnumMap.get(actionKeyPair);
						                    for (String usedEnum : usedEnums) {
						                    	followupQuery.addEnumToKey(key, usedEnum);
						                    }
						                }
					            	}
					            }
							}
						}
						

						for(FollowupQueryTemplate followupQuery: followupQueriesTemplates) {
							
							// Placeholders address tokens by index in the whitespace-split
							// pattern, so getStart and getEnd are token positions, not character
							// offsets.
							String[] followupQueryTokens = followupQuery.getPattern().split("\\s+");							
							List<FollowupQueryPlaceholder> placeholders = followupQuery.getPlaceholders();
							boolean hasAllValues = true;
							
							for (FollowupQueryPlaceholder placeholder : placeholders) {
								
								String placeholderKey = placeholder.getKey();
								String replaceValue = null;

								String followupQueryAction = followupQuery.getAction();
								String followupQueryModule = followupQuery.getModule();
								
								if (followupQueryAction != null) {
									followupQueryAction = followupQueryAction.toLowerCase();
								}
								
								if (followupQueryModule != null) {
									followupQueryModule = followupQueryModule.toLowerCase();
								} else {
									followupQueryModule = module;
								}

								// The enabled enums for the key come from the skill configuration,
								// using the template's own module when it has one and the request
								// module otherwise.
								List<String> enabledEnumsForKey = SkillAPI.getAllEnabledEnumsForKey(skillObjectHolder, followupQueryAction, followupQueryModule, placeholderKey);
								for (String enabledEnum : enabledEnumsForKey) {
									if (!followupQuery.isEnumProcessed(placeholderKey, enabledEnum)) {
										replaceValue = enabledEnum;
										break;
									}
								}
								
								// A placeholder with no unprocessed enum left discards the whole
								// template, so no half-filled query is produced.
								if (replaceValue == null) {
									hasAllValues = false;
									break;
								}
								// The chosen enum replaces the token at the start position, and
								// the tokens after it up to end are blanked. With pattern "export
								// as FORMAT file" and a placeholder spanning 2..2 whose enums are
								// [pdf, csv] with pdf processed, the result is "export as csv
								// file".
								followupQueryTokens[placeholder.getStart()] = replaceValue;
								for (int i = placeholder.getEnd(); i > placeholder.getStart(); i--) {
									if (i < followupQueryTokens.length) {
										followupQueryTokens[i] = "";
									}
								}
							}
							
							if (!hasAllValues) {
								continue;
							}
							// Joins only the non-empty tokens with single spaces, which removes
							// the gaps left by blanked placeholder tokens.
							StringBuilder result = new StringBuilder();
							for (String token : followupQueryTokens) {
								if (!token.isEmpty()) {
									if (result.length() > 0) {
										result.append(" ");
									}
									result.append(token);
								}
							}
							finalisedFollowupQueries.add(result.toString());
						}
						// When at least one query was produced, every eligible template is stored
						// on the query, including ones dropped for missing values. The next turn
						// reads these through getFollowupQueries.
						if(finalisedFollowupQueries.size() > 0) {
							queryDetails.setFollowupQueries(followupQueriesTemplates.toArray(new FollowupQueryTemplate[followupQueriesTemplates.size()]));
						}
						
						
						List<FollowupQuery> followupQueries = new ArrayList<FollowupQuery>();
						
						for (String query : finalisedFollowupQueries) {
							FollowupQuery followupQuery = new FollowupQuery();
							query = NLPUtil.capitalizeFirstLetter(query);
							followupQuery.setQuery(query);
							followupQueries.add(followupQuery);
						}
						
						// Both steps read the capitalized query text, so they must run after the
						// FollowupQuery objects are built and before conversion to JSON.
						populateQueryInHtml(followupQueries);
					    populateQueryJson(followupQueries);
				        

						SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
						followupQueriesJSON = suggestionToJSON.getFollowupQueriesJSON(followupQueries);
					}
					Long endTime = System.currentTimeMillis();
					NLPTracer.endMethodAction("ActionSkillEngine.populateFollowupQueries", new StringTrace("ActionSkillEngine.populateFollowupQueries"), startTime,
							endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
					Long timeTaken = NLPTracerUtil.getTimeInMilliseconds(TimeNotation.MILLI_SECOND, startTime, endTime);
					// Timing is added after the suggestion JSON is built, so it is present in
					// every result that reaches this point, including one with no suggestions.
					followupQueriesJSON.put("nlplogs", timeTaken);

					String[] nlpTracers = NLPTracer.getHTMLTraceString();
					if (nlpTracers != null && nlpTracers.length >= 2) {
						followupQueriesJSON.put("timelog", nlpTracers[1]);
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception occured in generating followup questions in Action Skill Matches Handler", e);
				}
				// On an exception, the JSON built so far is still returned, which may be empty or
				// lack the timing entries.
				return followupQueriesJSON.toString();
			}
		}
		return null;
	}
	
	/**
	 * Returns true as soon as any RESOLVED filter carries resolve information whose id
	 * NLPUtil.isUnsavedView reports as unsaved; filters in any other state are not checked.
	 */
	public Boolean hasUnsavedView(QueryDetails queryDetails) {
		if(queryDetails!=null &&queryDetails.getQdEntityInfoList()!=null) {
				for(QDEntityInfo qdEntityInfo:queryDetails.getQdEntityInfoList()) {
					if(qdEntityInfo instanceof QDFilter) {
						QDFilter qdFilter = (QDFilter) qdEntityInfo;
						if(qdFilter.getResolveState() == EntityResolveState.RESOLVED && qdFilter.getResolveInformation()!= null) {
							for(EntityResolvedInformation entityResolvedInformation:qdFilter.getResolveInformation()) {
								Boolean isUnsavedView = NLPUtil.isUnsavedView(entityResolvedInformation.getId());
								if(isUnsavedView) {
									return true;
								}
							}
						}
					}
				}
		}
		return false;
	}
	
	public void populateQueryInHtml(List<FollowupQuery> followupQueries) {
		for (FollowupQuery followupQuery : followupQueries) {
			generateHtmlQuery(followupQuery);
		}
	}
	
	/**
	 * Wraps each whitespace-separated token in the default HTML span and separates the spans with
	 * single spaces, trimming the trailing one. A query with leading whitespace splits into an
	 * empty first token, which gets a span but no space after it.
	 */
	public void generateHtmlQuery(FollowupQuery followupQuery) {

		StringBuilder queryWithHTML = new StringBuilder();
		
		String query = followupQuery.getQuery();

		String[] tokens = query.split("\\s+");

		for (String token : tokens) {
			queryWithHTML.append(QueryInterpreterUtil.getDefaultHtmlSpan(token));
			if(!token.equals("")) {
				queryWithHTML.append(" ");
			}
		}
		followupQuery.setQueryInHtml(queryWithHTML.toString().trim());
	}
	
	public void populateQueryJson(List<FollowupQuery> followupQueries) {
		for (FollowupQuery followupQuery : followupQueries) {
			generateQueryJson(followupQuery);
		}
	}

	/**
	 * Serializes a follow-up query as the token array under "eqt", the query text under both "eq"
	 * and "sugaf", and "qit" set to 2. A failure is logged and leaves the query's JSON unset.
	 */
	public static void generateQueryJson(FollowupQuery followupQuery) {

		JSONObject queryWithMetaJSON = new JSONObject();

		try {
			JSONArray enteredQueryTokenJSON = getQueryJSON(followupQuery);
			queryWithMetaJSON.put("eqt", enteredQueryTokenJSON);

			queryWithMetaJSON.put("eq", followupQuery.getQuery());
			queryWithMetaJSON.put("sugaf", followupQuery.getQuery());
			queryWithMetaJSON.put("qit", 2);
			followupQuery.setJsonQuery(queryWithMetaJSON.toString());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred in SuggestedQueriesGenerator.generateQueryJson.",
					e);
		}
	}

	/**
	 * Emits one object per whitespace-separated token, each with the template code for "other"
	 * under "tt", ASP_FALSE under "asp" and the token text under "tv".
	 */
	public static JSONArray getQueryJSON(FollowupQuery followupQuery) {

		String query = followupQuery.getQuery();
		String[] tokens = query.split("\\s+");

		JSONArray queryJsonArr = new JSONArray();

		for (String token : tokens) {
			JSONObject tokenObj = new JSONObject();
			tokenObj.put("tt", RAZASUtil.getTemplateCode("other"));
			tokenObj.put("asp", ASJSONConstants.ASP_FALSE);
			tokenObj.put("tv", token);
			queryJsonArr.put(tokenObj);
		}

		return queryJsonArr;
	}
}
