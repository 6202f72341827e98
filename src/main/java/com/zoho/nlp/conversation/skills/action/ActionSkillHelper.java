/*
 * Static helpers for an action skill in a conversational query flow. They group extracted
 * key/value pairs by module, look up view-metadata matches for a token string, and build JSON UI
 * components (select lists, text, buttons, confirmation dialogs) for prompting the user. They also
 * fold client payloads back into a QueryDetails. Most methods read or change the QDEntityInfo list
 * of a QueryDetails, where QDFilter entries are keyed by their joined tokens and carry a resolve
 * state. The payload path runs through updatePayloadClientInputIntoQueryDetails, which timestamps
 * entries, resolves the "viewid" array through updatePayloadValuesIntoQueryDetails, stores the
 * input with setClientInput and then calls setContext. New entity ids come from getQDEntityId, one
 * above the current maximum.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.UIComponents.AddReportUIComponent;
import com.zoho.nlp.conversation.skills.action.UIComponents.ConvActionUIComponent;
import com.zoho.nlp.conversation.skills.action.UIComponents.CreateTableUIComponent;
import com.zoho.nlp.conversation.skills.action.UIComponents.ExportViewUIComponent;
import com.zoho.nlp.conversation.skills.action.UIComponents.ListViewUIComponent;
import com.zoho.nlp.conversation.skills.action.UIComponents.OpenViewUIComponent;
import com.zoho.nlp.conversation.skills.action.UIComponents.ShareViewUIComponent;
import com.zoho.nlp.conversation.skills.action.valuegenerator.ModuleKeyValueGenerator;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.DictionaryUtil;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.ColumnWrapper;
import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.MetaMatch;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.treedatastructure.TreeUtil;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ActionSkillModuleHandler;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataMatchFinder;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataMatchFinderModel;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataModelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract and holding only static members, so it works as a namespace and cannot be instantiated
 * directly.
 */
public abstract class ActionSkillHelper {

	private static final Logger LOGGER = Logger.getLogger(ActionSkillHelper.class.getName());

	/**
	 * Puts each value under the module that ActionSkillModuleHandler.moduleKeysVsModule gives for
	 * its key, keeping the insertion order of both modules and keys. Keys with no mapped module
	 * are dropped. For example, the store {a=x, b=y}, with a mapped to "report" and b unmapped,
	 * gives {report={a=x}}.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, String>> getFinalModuleWiseInformation(
			LinkedHashMap<String, String> keyVsValueStore, QueryDetails extractedQueryDetails) {
		LinkedHashMap<String, LinkedHashMap<String, String>> moduleWiseInformation = new LinkedHashMap<>();
		// get key info vs value
		for (Map.Entry<String, String> entry : keyVsValueStore.entrySet()) {
			String keyModule = ActionSkillModuleHandler.moduleKeysVsModule.get(entry.getKey());

			// For a CREATE action on module SLIDESHOW, every key that already has a module is
			// regrouped under "slideshow". The override applies only to mapped keys, so unmapped
			// keys are still dropped.
			if (keyModule != null && extractedQueryDetails.getActionType() != null && extractedQueryDetails.getActionType().equals("CREATE")
					&& extractedQueryDetails.getActionModule() != null && extractedQueryDetails.getActionModule().equals("slideshow".toUpperCase())) {
				keyModule = "slideshow";
			}

			if (keyModule != null) {
				moduleWiseInformation.computeIfAbsent(keyModule, k -> new LinkedHashMap<>()).put(entry.getKey(), entry.getValue());
			}
		}
		return moduleWiseInformation;
	}

	/**
	 * Changes and returns the caller's map. Only the first entity token is used as the key, and
	 * every non-empty standardized token from every row is appended to its value with single
	 * spaces. For example, entity ["name"] with stdTokens [["sales",""],["q1"]] gives name="sales
	 * q1" in an empty store, or "x sales q1" when name="x" already exists. With null or empty
	 * entityTokens the store comes back unchanged.
	 */
	public static LinkedHashMap<String, String> getCombinedKeyVsValue(String[][] stdTokens, String[] entityTokens,
			LinkedHashMap<String, String> keyVsValueStore) {
		if (entityTokens != null && entityTokens.length > 0) {

			String entityToken = entityTokens[0];
			for (String[] stdToken : stdTokens) {
				for (String token : stdToken) {
					if (!token.isEmpty()) {
						keyVsValueStore.merge(entityToken, token, (oldValue, newValue) -> oldValue + " " + newValue);
					}
				}
			}
			return keyVsValueStore;
		}
		return keyVsValueStore;
	}

	/**
	 * Adds one Pair of the DB column name and the id holder for each meta-data entry that has both
	 * an NLP table and a column id. Other entries are skipped. A null list adds nothing.
	 */
	public static void populateDbColNameVsIdHolderMap(List<MetaDataInfo> stageMetaDataInfoList, Set<Pair> matchedDbColNameVsIdHodler) {
		if (stageMetaDataInfoList != null) {
			for (MetaDataInfo metaDataInfo : stageMetaDataInfoList) {
				if (metaDataInfo.getNLPTable() != null && metaDataInfo.getColumnID() != null) {
					Pair dbColNameIdHolderPair = new Pair<>(metaDataInfo.getNLPTable().getColumn(metaDataInfo.getColumnID()).getDBColName(), metaDataInfo.getIDHolder());
					matchedDbColNameVsIdHodler.add(dbColNameIdHolderPair);
				}
			}
		}
	}

	/**
	 * Optionally normalises the token string with TreeUtil.preProcessValue and then delegates to
	 * searchAndRank. The result is null whenever the search fails, because searchAndRank logs
	 * exceptions instead of rethrowing them.
	 */
	public static DataMatch[] getMatchedInfo(String tokens, Boolean canBePreProcessed, String nerType, Set<ColumnType> restrictToColumnType, DBMetaMatchStage restrictToStage, ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel, Set<Long> allowedClusters, TreeDataInterface treeDataInterface, int editDistance, DBDetails dbDetails) throws JSONException
	{
		DataMatch[] dataMatches = null;

		String processedKey = tokens;

		// canBePreProcessed is a Boolean and is unboxed here, so it must not be null.
		if (canBePreProcessed) {
			processedKey = TreeUtil.preProcessValue(tokens);
		}

		dataMatches = searchAndRank(processedKey, nerType, restrictToColumnType, viewsMetaDataMatchFinderModel, allowedClusters, canBePreProcessed, treeDataInterface, editDistance, dbDetails);

		return dataMatches;
	}

	/**
	 * Runs only when preprocessing changed the whitespace token count. In that case the positions
	 * in each ranked match's span refer to the preprocessed tokens, so DictionaryUtil maps them
	 * back to positions in the original tokens and the span is replaced in place. When the strings
	 * are equal or the counts match, the positions already line up and the spans are left
	 * untouched.
	 */
	private static void rebuildAndUpdateMatchedSpans(String originalToken, String preProcessedToken, MetaMatch metaMatches) {
		if (!originalToken.equals(preProcessedToken)) {
			String[] originalTokens = NLPUtil.splitByWhiteSpace(originalToken);
			String[] preprocessedTokens = NLPUtil.splitByWhiteSpace(preProcessedToken);

			if (originalTokens.length != preprocessedTokens.length) {
				ArrayList<Integer> rebuildableTokensArr = DictionaryUtil.getRebuidableTokensArr(originalTokens, preprocessedTokens);
				ColumnWrapper[] matchesInfoArr = metaMatches.getRankedMatches();
				for (ColumnWrapper matchesInfo : matchesInfoArr) {
					Span span = matchesInfo.getMatchSpan();
					// rebuildSpanArr takes an array, so the single span is wrapped. A null or
					// empty result keeps the old span.
					Span[] spanArr = new Span[1];
					spanArr[0] = span;
					Span[] rebuildedSpanArr = DictionaryUtil.rebuildSpanArr(originalTokens, preprocessedTokens, spanArr, rebuildableTokensArr);
					if (rebuildedSpanArr != null && rebuildedSpanArr.length > 0) {
						matchesInfo.setMatchSpan(rebuildedSpanArr[0]);
					}
				}
			}
		}
	}

	/**
	 * Orders the wrappers by data-model rank, highest first. For example, ranks 0.2, 0.9, 0.5
	 * become 0.9, 0.5, 0.2.
	 */
	private static ColumnWrapper[] sortByDataModelRank(ColumnWrapper[] columnWrappers) {
		// Arrays.asList is backed by the given array, so sorting the list also reorders the
		// caller's array. A new array copy is then returned.
		List<ColumnWrapper> columnWrapperList = Arrays.asList(columnWrappers);
		if (columnWrapperList != null) {
			try {
				Collections.sort(columnWrapperList, new Comparator<ColumnWrapper>() {
					@Override
					public int compare(ColumnWrapper column1, ColumnWrapper column2) {
						// Returning 1 when the first rank is smaller is what puts larger ranks
						// ahead of smaller ones.
						if (column1.getDoubleValueOfDataModelRank() < column2.getDoubleValueOfDataModelRank()) {
							return 1;
						} else if (Objects.equals(column1.getDoubleValueOfDataModelRank(), column2.getDoubleValueOfDataModelRank())) {
							return 0;
						} else {
							return -1;
						}
					}
				});
			}
			catch (Exception e) {
				// Some problem in Comparator
				LOGGER.log(Level.INFO, "NLPEntityMatchFinder : Error with comparator{0}", e);
			}
			ColumnWrapper[] sortedColumnWrappers = columnWrapperList.toArray(new ColumnWrapper[columnWrapperList.size()]);
			return sortedColumnWrappers;
		}
		return columnWrappers;
	}

	/**
	 * Keeps one wrapper per id, using the column id or, when that is null, the table id. If
	 * restrictToStage is given, wrappers whose data-model match stage differs from it are dropped
	 * first. Among duplicates, the one whose stage compares lower wins. On equal stages the higher
	 * probability wins, and equal probabilities keep the wrapper already stored. For example, two
	 * wrappers for column 7 at the same stage with probabilities 0.6 and then 0.8 leave the 0.8
	 * one.
	 */
	private static ColumnWrapper[] removeDuplicatesAndApplyFilters(ColumnWrapper[] columnWrappers, DBMetaMatchStage restrictToStage) {
		BidirectionalMap<Long, ColumnWrapper> biMap = new BidirectionalMap<>();
		for (ColumnWrapper columnWrapper : columnWrappers) {
			DBMetaRank dmRank1 = (DBMetaRank) columnWrapper.getRank(RankStage.DataModel);
			if (restrictToStage != null && !dmRank1.getMetaMatchStage().equals(restrictToStage)) {
				continue;
			}
			Long id = columnWrapper.getDBMetaIDHolder().getColumnID();
			if (id == null) id = columnWrapper.getDBMetaIDHolder().getTableID();
			ColumnWrapper duplicateColumnWrapper;
			if ((duplicateColumnWrapper = biMap.getVal(id)) != null) {
				DBMetaRank dmRank2 = (DBMetaRank) duplicateColumnWrapper.getRank(RankStage.DataModel);
				int stageRank = dmRank1.getMetaMatchStage().compareTo(dmRank2.getMetaMatchStage());
				ColumnWrapper bestColumnWrapper;
				if (stageRank < 0) {
					bestColumnWrapper = columnWrapper;
				}
				else if (stageRank > 0) {
					bestColumnWrapper = duplicateColumnWrapper;
				}
				else {
					Double prob1 = dmRank1.getProbability(), prob2 = dmRank2.getProbability();
					bestColumnWrapper = prob1 > prob2 ? columnWrapper : duplicateColumnWrapper;
				}
				biMap.put(id, bestColumnWrapper);
			}
			else {
				biMap.put(id, columnWrapper);
			}
		}
		return biMap.getValSet().toArray(new ColumnWrapper[biMap.size().intValue()]);
	}


	/**
	 * Wraps the trie search and logs any exception at SEVERE. It then returns null, so callers
	 * must handle a null array.
	 */
	private static DataMatch[] searchAndRank(String entity, String nerType, Set<ColumnType> restrictToTypes, ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel, Set<Long> allowedClusters, Boolean canBePreProcessed, TreeDataInterface treeDataInterface, int editDistance, DBDetails dbDetails) {

		DataMatch[] dataMatches = null;
		try {
			dataMatches = searchAndRankUsingTrie(entity, nerType, restrictToTypes, viewsMetaDataMatchFinderModel, allowedClusters, canBePreProcessed, treeDataInterface, editDistance, dbDetails);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding matches for " + entity, e);
		}
		return dataMatches;
	}
	
	/**
	 * Builds a fresh ViewsMetaDataMatchFinder from the model and tree data on every call, then
	 * asks it for matches on the entity with the flag set to TRUE. Failures inside getMatches are
	 * logged here and give null. A failure in the constructor propagates to searchAndRank instead.
	 */
	private static DataMatch[] searchAndRankUsingTrie(String entity, String nerType, Set<ColumnType> restrictToTypes, ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel, Set<Long> allowedClusters, Boolean canBePreProcessed, TreeDataInterface treeDataInterface, int editDistance, DBDetails dbDetails) throws InterruptedException, JSONException, Exception {
		ViewsMetaDataMatchFinder viewsMetaDataMatchFinder = new ViewsMetaDataMatchFinder(viewsMetaDataMatchFinderModel, treeDataInterface);
		DataMatch[] dataMatches = null;

		try
		{
			dataMatches = viewsMetaDataMatchFinder.getMatches(entity, Boolean.TRUE);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception while search and ranking the columns using Trie", e);
		}
		return dataMatches;
	}

	/**
	 * Maps an action module to the criteria key that names it: CHART and REPORT share REPORTNAME,
	 * and any other module gives null. A null module throws NullPointerException, because
	 * switching on a String dereferences it.
	 */
	public static String getModuleNameCriteriaKey(String actionModule) {
		switch (actionModule) {
			case "CHART": 
			case "REPORT":
				return "REPORTNAME";

			case "TABLE":
				return "TABLENAME";
				
			case "DASHBOARD":
				return "DASHBOARDNAME";
		}
		return null;
	}

	/**
	 * Fills ${key} placeholders in order, one value each. For example, "Open ${name} in ${place}"
	 * with ["Sales","tab"] becomes "Open Sales in tab". Substitution happens only when the number
	 * of values equals the number of placeholders. Otherwise prevEnd stays 0 and the template
	 * comes back unchanged.
	 */
	public static String getUpdatedFormBotResponse(String formBotResponse, String[] values) {
		Pattern pattern = Pattern.compile("\\$\\{(\\w|_)*\\}");
		Matcher m = pattern.matcher(formBotResponse);
		List<Span> keySpans = new ArrayList<>();
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			// Strips the leading "${" and trailing "}" to get the key name. It is kept as the span
			// type, but the rebuild below uses only the positions.
			String s = formBotResponse.substring(start + 2, end - 1);
			keySpans.add(new Span(start, end, s));
		}
		StringBuilder response = new StringBuilder();
		int prevEnd = 0;
		int defResLen = formBotResponse.length();
		int i = 0;
		if (values.length == keySpans.size()) {
			for (Span sp : keySpans) {
				// A placeholder at index 0 has no preceding text. Any other placeholder takes the
				// text between the previous placeholder's end and its own start.
				String prefix = ((sp.getStart() - 1) >= 0) ? formBotResponse.substring(prevEnd, sp.getStart()) : "";
				prevEnd = sp.getEnd();
				response.append(prefix).append(values[i++]);
			}
		}
		// Appends the text after the last placeholder. When the counts did not match, this appends
		// the whole template.
		if (prevEnd < defResLen) {
			response.append(formBotResponse.substring(prevEnd));
		}
		return response.toString();
	}

	/**
	 * When the previous query came from the ZIA skill, "REPORTNAME" is not prompted for. The list
	 * is changed in place, and ArrayList.remove(Object) drops only the first occurrence.
	 */
	public static void filterFormBotEntities(ArrayList<String> formBotEntities, QueryDetails prevQueryDetails) {
		if (prevQueryDetails != null && prevQueryDetails.getSkillType() != null && prevQueryDetails.getSkillType().equals("ZIA") && formBotEntities != null && !formBotEntities.isEmpty()) {
			formBotEntities.remove("REPORTNAME");
		}
	}

	/**
	 * Uses the formula columns of the named table, or all formula columns when tableName is null.
	 * At most the first five are formatted, each as "<br>name</br>". For example, [A,B] gives
	 * "<br>A</br><br>B</br>". When there are no columns the result is null rather than an empty
	 * string.
	 */
	public static String getFormulaList(String tableName, DBDetails dbDetails) {
		ArrayList<String> formulaColumns = null;
		if (tableName != null) { 
			formulaColumns = DataModelAPI.getFormulaColumnsFromTable(tableName, dbDetails);
		} 
		else { 
			formulaColumns = DataModelAPI.getFormulaColumns(dbDetails);
		} 

		String finalOutput = "";
		int count=0; 
		for (String formulaColumnName : formulaColumns) { 
			count++;
			finalOutput = finalOutput +"<br>" + formulaColumnName+"</br>";
			if(count == 5) { 
				break;
			}	
		} 
		return finalOutput.isEmpty() ? null : finalOutput;
	}

	/**
	 * Drops the first missing entity and keeps the rest in order, so [X,Y,Z] becomes [Y,Z]. A null
	 * or empty array is replaced by an empty array.
	 */
	public static void removeMissingEntity(QueryDetails queryDetails) {
		ArrayList<String> updatedMissingEntities = new ArrayList<>();
		if (queryDetails.getMissingEntities() != null && queryDetails.getMissingEntities().length > 0) {
			for (int i = 0; i < queryDetails.getMissingEntities().length; i++) {
				if (i != 0) {
					updatedMissingEntities.add(queryDetails.getMissingEntities()[i]);
				}
			}
		}
		queryDetails.setMissingEntities(updatedMissingEntities.toArray(new String[0]));
	}

	//To filter TOP 20 matches.
	public static LinkedHashMap<String, String> filterTopMatches(Map<String, String> finalMatches) {
		// Copies up to 20 entries in the iteration order of finalMatches. The result is the best
		// 20 only when that map already iterates in rank order. With fewer than 20 entries, all
		// are copied.
		LinkedHashMap<String, String> topMatches = new LinkedHashMap<>();
		int count = 0;
		for (Map.Entry<String, String> entry : finalMatches.entrySet()) {
			topMatches.put(entry.getKey(), entry.getValue());
			count++;
			if (count == 20) { 
				break;
			} 
		}
		return topMatches;
	}
	/**
	 * Carries the conversation state (context type, skill type, action, module and missing
	 * entities) from the previous turn into the current one. Entity infos are not copied here.
	 */
	public static void setInfoToQueryDetails(QueryDetails currentQueryDetails, QueryDetails previousQueryDetails) {
		currentQueryDetails.setContextType(previousQueryDetails.getContextType());
		currentQueryDetails.setSkillType(previousQueryDetails.getSkillType());
		currentQueryDetails.setActionType(previousQueryDetails.getActionType());
		currentQueryDetails.setActionModule(previousQueryDetails.getActionModule());
		currentQueryDetails.setMissingEntities(previousQueryDetails.getMissingEntities());
	}

	/**
	 * Returns the next free entity id, one above the largest existing id, so ids 0, 3 and 1 give
	 * 4. It returns 0 when queryDetails or its entity list is null.
	 */
	public static int getQDEntityId(QueryDetails queryDetails) {
		int max_entity_id = Integer.MIN_VALUE;
		if (queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
			for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
				max_entity_id = Math.max(max_entity_id, qdEntityInfo.getId().intValue());
			}
			return max_entity_id + 1;
		}
		return 0;
	}

	/**
	 * Returns false when any argument is null. Otherwise it defers to
	 * SkillAPI.isMatchesRequiredForKey.
	 */
	public static boolean isResolvableKey(SkillObjectHolder skillObjectHolder, String action, String module, String key) {
		if(action == null || module == null || key == null) {
			return false;
		}
		return SkillAPI.isMatchesRequiredForKey(skillObjectHolder, action, module, key);
	}

	/**
	 * Builds a select prompt for a missing entity. The text comes from the form bot message for
	 * that entity, and the component is single- or multi-select depending on the flag. The given
	 * values array and the resolved key are placed as is, in component group "0".
	 */
	public static JSONObject createMultiSelectComponent(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, String missingEntity,  String resolvedKey, JSONArray valuesArr, boolean isSingleSelectComponentType) {
		JSONObject componentObj = new JSONObject();
		String formBotTextResponse = SkillAPI.getFormBotTextMessage(skillObjectHolder, actionSkillMatchesHandler, queryDetails, missingEntity);
		componentObj.put("text", formBotTextResponse);
		componentObj.put("componentType", isSingleSelectComponentType ? "singleselect" : "multiselect");
		componentObj.put("key", resolvedKey);
		componentObj.put("values", valuesArr);
		componentObj.put("componentGroup", "0");
		return componentObj;
	}

	/**
	 * Returns a fixed display component saying a match was found, in group "0". Its content does
	 * not depend on the arguments.
	 */
	public static JSONObject createSingleMatchComponent(SkillObjectHolder skillObjectHolder,QueryDetails queryDetails, String missingEntity) {
		JSONObject componentObj = new JSONObject();
		String formBotTextResponse = "I found a match.";
		componentObj.put("text", formBotTextResponse);
		componentObj.put("componentType", "display");
		componentObj.put("componentGroup", "0");
		return componentObj;
	}
	
	/**
	 * Returns a button with only a text. Unlike the buttons from getButtonArr, it has no "execute"
	 * key.
	 */
	public static JSONObject createButtonComponent(SkillObjectHolder skillObjectHolder,QueryDetails queryDetails, String title) {
		JSONObject componentObj = new JSONObject();
		componentObj.put("componentType", "button");
		componentObj.put("text", title);
		return componentObj;
	}

	/**
	 * Looks up both the prompt text and the optional list of choices for the query's action and
	 * module, then builds the component with the two-argument overload.
	 */
	public static JSONObject createTextComponent(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, String missingEntity) {
		String formBotTextResponse = SkillAPI.getFormBotTextMessage(skillObjectHolder, actionSkillMatchesHandler, queryDetails, missingEntity);
		String[] formBotListResponse = SkillAPI.getFormBotListMessage(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), missingEntity);
		return createTextComponent(formBotTextResponse, formBotListResponse);
	}

	/**
	 * A non-null list makes a "select" component with one {title} object per entry. An empty array
	 * still gives "select" with empty values. A null list gives a plain "textContent" component.
	 * The text is set in both cases.
	 */
	public static JSONObject createTextComponent(String formBotTextResponse, String[] formBotListResponse) {
		JSONObject componentObj = new JSONObject();
		JSONArray valuesArr = new JSONArray();
		if (formBotListResponse != null) {
			for (String listResponse : formBotListResponse) {
				JSONObject valueObj = new JSONObject();
				valueObj.put("title", listResponse);
				valuesArr.put(valueObj);
			}
			componentObj.put("componentType", "select");
			componentObj.put("values", valuesArr);
		}
		else {
			componentObj.put("componentType", "textContent");
		}
		componentObj.put("text", formBotTextResponse);
		return componentObj;
	}
	
	/**
	 * Same shape as the no-list case of createTextComponent, for text that is already prepared.
	 */
	public static JSONObject createTextContentComponent(String textContent) {
		JSONObject componentObj = new JSONObject();
		componentObj.put("componentType", "textContent");
		componentObj.put("text", textContent);
		return componentObj;
	}

	/**
	 * Returns a "No matches found." display component when any QDFilter whose key needs resolving
	 * (per SkillAPI) is in a null or NO_MATCHES state. Otherwise it returns an empty JSONObject.
	 * Entries that are not filters are skipped.
	 */
	public static JSONObject createNoMatchesComponent(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails) {
		JSONObject componentObj = new JSONObject();
		boolean isNoMatchesResponse = false;
		for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
			if (!(qdEntityInfo instanceof QDFilter)) {
				continue;
			}
			QDFilter qdFilter = (QDFilter) qdEntityInfo;
			// A filter without tokens is checked with a null key.
			String tokenKey = null;
			if (qdFilter.getTokens() != null) {
				tokenKey = DataModelUtil.arrayToString(qdFilter.getTokens());
			}
			if (SkillAPI.isResolveRequiredForKey(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), tokenKey)) {
				if ((qdFilter.getResolveState() == null || qdFilter.getResolveState() == EntityResolveState.NO_MATCHES)) {
					isNoMatchesResponse = true;
					break;
				}
			}
		}
		if (isNoMatchesResponse) {
			String noMatchesTextResponse = "No matches found.";
			componentObj.put("text", noMatchesTextResponse);
			componentObj.put("componentType", "display");
		}
		return componentObj;
	}

	/**
	 * Builds the confirmation dialog shown before executing an action. The text comes from the
	 * action/module form bot message and the buttons from getButtonArr.
	 */
	public static JSONObject getConfirmationObj(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails) {
		JSONObject confirmationObj = new JSONObject();
		confirmationObj.put("componentGroup", "0");
		confirmationObj.put("componentType", "confirmation");
		confirmationObj.put("text", SkillAPI.getFormBotTextMessage(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule()));
		JSONArray buttonArr = getButtonArr(queryDetails);
		confirmationObj.put("buttons", buttonArr);
		return confirmationObj;
	}

	/**
	 * The first button executes the action type. It is rewritten to SEND for a share by mail, or
	 * to OPEN for a list. The two modifiers test different action types, so at most one applies. A
	 * cancel button follows unless the action is SHARE (in any case) or null. For example, LIST
	 * gives [{OPEN,OPEN},{cancel,cancel}], and SHARE by mail gives [{SEND,SEND}] only.
	 */
	private static JSONArray getButtonArr(QueryDetails queryDetails) {
		JSONArray buttonArr = new JSONArray();
		JSONObject buttonObj1 = new JSONObject();
		buttonObj1.put("text", queryDetails.getActionType());
		buttonObj1.put("execute", queryDetails.getActionType());

		modifyShareActionButtonInCaseOfMail(buttonObj1, queryDetails);

		modifyListActionButton(buttonObj1, queryDetails);
		
		buttonArr.put(buttonObj1);
		if (queryDetails.getActionType() != null && !queryDetails.getActionType().equalsIgnoreCase("SHARE")) {
			JSONObject buttonObj2 = new JSONObject();
			buttonObj2.put("text", "cancel");
			buttonObj2.put("execute", "cancel");
			buttonArr.put(buttonObj2);
		}
		return buttonArr;
	}

	/**
	 * Picks the UI component class for an action name. Matching is case-sensitive because the
	 * switch uses String.equals, and unknown or null actions give null.
	 */
	public static ConvActionUIComponent getUIComponentForAction(String action, String text) {
		if (action != null) {
			switch (action) {
				case "EXPORT":
					return new ExportViewUIComponent(text);
				case "SHARE":
					return new ShareViewUIComponent(text);
				case "OPEN":
					return new OpenViewUIComponent(text);
				case "LIST":
					return new ListViewUIComponent(text);
				case "CREATE":
					return new CreateTableUIComponent(text);
				case "ADD":
					return new AddReportUIComponent(text);
			}
		}
		return null;
	}

	/**
	 * Returns true for any action other than SHARE, SCHEDULE, REVOKE_SHARE, SEND and ADD (compared
	 * case-insensitively). For those five it returns true only when no missing entities remain, so
	 * SHARE with missing ["EMAIL"] gives false. A null query or action type gives false.
	 */
	public static boolean isResolvingBeforePromptingEnabled(QueryDetails queryDetails) {
		if (queryDetails != null && queryDetails.getActionType() != null) {
			String actionType = queryDetails.getActionType();
			if (!actionType.equalsIgnoreCase("SHARE") && !actionType.equalsIgnoreCase("SCHEDULE") && !actionType.equalsIgnoreCase("REVOKE_SHARE") && !actionType.equalsIgnoreCase("SEND") && !actionType.equalsIgnoreCase("ADD")) {
				return true;
			}
			else if(!(queryDetails.getMissingEntities() == null || queryDetails.getMissingEntities().length <= 0)) {
				return false;
			}
			else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only LIST actions, in any case, resolve when there are no criteria.
	 */
	public static boolean isResolvingForNoCriteriaEnabled(QueryDetails queryDetails) {
		if (queryDetails != null && queryDetails.getActionType() != null && queryDetails.getActionType().equalsIgnoreCase("LIST")) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the criteria's resolve information with one entry per match: the key is the numeric
	 * view id and the value is the title. The type is looked up in the views metadata and defaults
	 * to "chart". Resolve information is set only after the loop, so a non-numeric id (a
	 * NumberFormatException from Long.parseLong) is logged and leaves the criteria unchanged. An
	 * empty match map sets an empty array.
	 */
	public static void updateResolvedInformationForCriteria(QDFilter qdCriteria, LinkedHashMap<String, String> actionSkillMatches, DBDetails dbDetails) {
		try {
			if (qdCriteria != null && actionSkillMatches != null) {
				ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
				ArrayList<EntityResolvedInformation> resolvedInfoArr = new ArrayList<>();
				for (Map.Entry<String, String> entry : actionSkillMatches.entrySet()) {
					String id = entry.getKey();
					String title = entry.getValue();
					String type = viewsMetaDataHolder.getViewTypeForId(Long.parseLong(entry.getKey()));
					if (type == null) {
						type = "chart";
					}
					EntityResolvedInformation entityResolvedInformation = new EntityResolvedInformation(title, id, type);
					resolvedInfoArr.add(entityResolvedInformation);
				}
				qdCriteria.setResolveInformation(resolvedInfoArr.toArray(new EntityResolvedInformation[0]));
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred while updating action skill meta data information", e);
		}
	}

	/**
	 * Instantiates the generator class configured for the key, using reflection and its
	 * no-argument constructor. It returns null when no class is configured, or when loading,
	 * construction or the cast fails, in which case the error is logged.
	 */
	public static ModuleKeyValueGenerator getGenerateValueImplForKey(SkillObjectHolder skillObjectHolder, String action, String module, String key) {
		String generateValImplForKey = SkillAPI.getGenerateValueImplForKey(skillObjectHolder, action, module, key);
		if (generateValImplForKey != null) {
			try {
				return (ModuleKeyValueGenerator) Class.forName(generateValImplForKey).newInstance();
			} 
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting module key value generator impl", e);
			}
		}
		return null;
	}

	/**
	 * A previous turn counts as present only when it recorded a skill type.
	 */
	public static Boolean hasPreviousQueryDetails(QueryDetails previousQueryDetails) {
		if(previousQueryDetails.getSkillType() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Expects a payload of the form {key, values:[{title,id},...]}. For every QDFilter in UPDATE
	 * state whose joined tokens equal the key ignoring case, it replaces the resolve information
	 * with the payload entries and marks the filter RESOLVED. It returns true if any filter was
	 * updated. The "values" entry must exist, because JSONObject.get throws JSONException on a
	 * missing key.
	 */
	public static Boolean updatePayloadValuesIntoQueryDetails(QueryDetails queryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, JSONObject outputObj, DBDetails dbDetails) {
		Boolean isUpdated = false;
		
		ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
		if(outputObj.get("values") != null && outputObj.get("values") instanceof JSONArray) {	
			JSONArray valuesArr = outputObj.getJSONArray("values");
			if(valuesArr != null && valuesArr.length() > 0) {
				String payloadKey = null;
				// Without a "key" entry, no filter can match, and the method returns false.
				if (outputObj.has("key")) {
					payloadKey = outputObj.getString("key");
				}
				if(queryDetails.getQdEntityInfoList() != null) {
					for(QDEntityInfo qdEntityInfo: queryDetails.getQdEntityInfoList()) {
						if(qdEntityInfo instanceof QDFilter) {
							QDFilter qdFilter = (QDFilter) qdEntityInfo;
							String columnToken = null;
							if(qdFilter.getTokens() != null) {
								columnToken = DataModelUtil.arrayToString(qdFilter.getTokens());
							}
							if (qdFilter.getResolveState() == EntityResolveState.UPDATE && payloadKey != null && payloadKey.equalsIgnoreCase(columnToken)) {
								// Key from clientInput matches with the filter key. Now replace resolved information in the filter with this data
								ArrayList<EntityResolvedInformation> resolvedInfoArr = new ArrayList<>();
								for(int i=0; i<valuesArr.length(); i++) {
									JSONObject valueObj = valuesArr.getJSONObject(i);
									String title = valueObj.getString("title");
									String id = valueObj.getString("id");
									// Each id must be a numeric string. The view type again
									// defaults to "chart" when the metadata has none.
									String type = viewsMetaDataHolder.getViewTypeForId(Long.parseLong(id));
									if (type == null) {
										type = "chart";
									}
									EntityResolvedInformation entityResolvedInformation = new EntityResolvedInformation(title, id, type);
									resolvedInfoArr.add(entityResolvedInformation);
								}
								if (resolvedInfoArr.size() > 0) {
									qdFilter.setResolveInformation(resolvedInfoArr.toArray(new EntityResolvedInformation[resolvedInfoArr.size()]));
								}
								qdFilter.setResolveState(EntityResolveState.RESOLVED);
								isUpdated  = true;
							}
						}
					}
				}
			}
		}
		return isUpdated;
	}

	/**
	 * Passes each extracted parameter that has a non-empty value array to getCriteriaWithKey,
	 * together with the previous query. "extractedParams" must be present, and each of its values
	 * must be an array, or org.json throws JSONException.
	 */
	public static void updatePayloadExtractedParamsIntoQueryDetails(QueryDetails previousQueryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, JSONObject outputObj, DBDetails dbDetails) {
		JSONObject extractedParamsObj = outputObj.getJSONObject("extractedParams");
		for(String extractedParam : extractedParamsObj.keySet()) {
			JSONArray extractedParamValues = extractedParamsObj.getJSONArray(extractedParam);
			if(extractedParamValues != null && extractedParamValues.length() > 0) {
				actionSkillMatchesHandler.getCriteriaWithKey(previousQueryDetails, extractedParam, extractedParamValues);
			}
		}
	}

	/**
	 * Clones each entity info of the previous query into the current one, then copies skill type,
	 * action, module and payload type. A failed clone is logged, and the loop goes on with the
	 * remaining entities.
	 */
	public static void copyQueryDetailsPostPayloadProcessing(QueryDetails currentQueryDetails, QueryDetails prevQueryDetails) {
		for(QDEntityInfo entityInfo : prevQueryDetails.getQDEntityInfo()) {
			try {
				QDEntityInfo clonedEntityInfo = entityInfo.clone();
				currentQueryDetails.addEntityInfo(clonedEntityInfo);
				// Because this sits inside the loop, the context type carries over only when the
				// previous query has at least one entity info.
				currentQueryDetails.setContextType(prevQueryDetails.getContextType());
			} catch (CloneNotSupportedException ex) {
				Logger.getLogger(ActionSkillHelper.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		currentQueryDetails.setSkillType(prevQueryDetails.getSkillType());
		currentQueryDetails.setActionType(prevQueryDetails.getActionType());
		currentQueryDetails.setActionModule(prevQueryDetails.getActionModule());
		currentQueryDetails.setPayloadType(prevQueryDetails.getPayloadType());
	}

	/**
	 * The views metadata is dropped and refreshed, whenever clientInput is non-empty, before any
	 * lookups below. Every key not containing "slideshow" is then copied with a timestamp on each
	 * entry. If any such key remains, the "viewid" array is resolved against the filter keyed
	 * "name". For example, {viewid:[{id:"12",title:"Sales",type:"report"}]} resolves a "name"
	 * filter in UPDATE state to Sales with id 12. Finally the input is stored and the context set.
	 */
	public static void updatePayloadClientInputIntoQueryDetails(SkillObjectHolder skillObjectHolder, QueryDetails previousQueryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, JSONObject outputObj, DBDetails dbDetails) {
		JSONObject mainClientInputObj = outputObj.getJSONObject("clientInput");
		if(mainClientInputObj.length() > 0) {
			ViewsMetaDataModelAPI.dropViewsMetaAndRefresh(dbDetails);
		}
		JSONObject clientInputObj = new JSONObject();
		for(String jsonKey: mainClientInputObj.keySet()) {
			if(!jsonKey.contains("slideshow")){  
				JSONArray currJsonArr = mainClientInputObj.getJSONArray(jsonKey);
				for (int i=0;i<currJsonArr.length();i++) {
					JSONObject currJson = currJsonArr.getJSONObject(i);
					// These are the same objects held in mainClientInputObj, so setContext later
					// sees them with the timestamp too.
					currJson.put("timestamp", System.currentTimeMillis());
				}
				clientInputObj.put(jsonKey,currJsonArr);	
			}
		}
		if(clientInputObj.length() > 0) {
			// A "viewid" key is required once any non-slideshow key exists. The toString round
			// trip gives an independent copy of the array.
			JSONArray valuesArr = new JSONArray(clientInputObj.getJSONArray("viewid").toString());
			JSONObject values = new JSONObject().put("values", valuesArr);
			values.put("key","name");
			ActionSkillHelper.updatePayloadValuesIntoQueryDetails(previousQueryDetails, actionSkillMatchesHandler, values, dbDetails);
		}
		setClientInput(clientInputObj,previousQueryDetails);
		setContext(skillObjectHolder,previousQueryDetails, actionSkillMatchesHandler, outputObj, mainClientInputObj);
	}

	/**
	 * Keeps the client input as a CLIENT_INPUT_PAYLOAD common entity whose single token is JSON
	 * text. If no such entity exists, one is created with the next entity id. It is added only
	 * when the first key holds an array, because optJSONArray returns null otherwise. An empty
	 * input changes nothing.
	 */
	public static void setClientInput(JSONObject clientInputObj, QueryDetails queryDetails) {
		QDCommonEntity clientInputCommonEntity = ConvUtil.getCommonEntityByType(queryDetails, "CLIENT_INPUT_PAYLOAD");
		if(clientInputObj.length() > 0) {
			if(clientInputCommonEntity == null) {
				QDCommonEntity qdCommonEntity = new QDCommonEntity();
				qdCommonEntity.setCommonEntityType("CLIENT_INPUT_PAYLOAD");
				qdCommonEntity.setId(ActionSkillHelper.getQDEntityId(queryDetails));
				JSONArray clientInputParamObj = clientInputObj.optJSONArray(clientInputObj.keys().next());
				if(clientInputParamObj != null) {
					qdCommonEntity.setTokens(new String[] { clientInputObj.toString() });
					queryDetails.addEntityInfo(qdCommonEntity);
				}
			}
			else {
				try {
					// The stored JSON is parsed into a separate object, so a failure part way
					// through leaves the entity's tokens unchanged.
					String tokens = clientInputCommonEntity.getTokens()[0];
					JSONObject qdClientJson = new JSONObject(tokens);
					boolean isJsonUpdated = false;
					for(String jsonKey : qdClientJson.keySet()) {
						JSONArray qdClientInfoArr = qdClientJson.getJSONArray(jsonKey);
						// Only keys already stored are merged; keys that appear only in the new
						// input are not added. Each new entry with a "type" first removes stored
						// entries of the related types, then is appended as
						// {type,id,title,timestamp}. For example, stored
						// {viewid:[{type:"report"}]} and new {viewid:[{type:"QueryTable"}]} leave
						// only the QueryTable entry.
						if(clientInputObj.has(jsonKey)) {
							JSONArray clientInputInfoArr = clientInputObj.getJSONArray(jsonKey);
							for(int j = 0; j <clientInputInfoArr.length(); j++ ) {
								JSONObject clientInputParamObj = clientInputInfoArr.getJSONObject(j);
								if(clientInputParamObj.has("type")) {
									String[] typesArr=getPayLoadTypes(clientInputParamObj.getString("type"));
									for(String type : typesArr) {
										for (int i = 0; i < qdClientInfoArr.length(); i++) {
											JSONObject qdClientInfoObj = qdClientInfoArr.getJSONObject(i);
											if (qdClientInfoObj.has("type") && qdClientInfoObj.getString("type").equalsIgnoreCase(type)) {
												qdClientInfoArr.remove(i);
												// Steps back after the removal so the element that
												// shifted into slot i is checked too.
												i--;
											}
										}
									}
		
									JSONObject newObj = new JSONObject();
									newObj.put("type", clientInputParamObj.getString("type"));
									newObj.put("id", clientInputParamObj.get("id"));
									newObj.put("title", clientInputParamObj.get("title"));
									newObj.put("timestamp", System.currentTimeMillis());
									qdClientInfoArr.put(newObj);
									Boolean typePresent = false;
									isJsonUpdated = true;
								}
							}
						}
					}
					// The token is rewritten only when some entry was merged.
					if(isJsonUpdated) {
						clientInputCommonEntity.setTokens(new String[] { qdClientJson.toString() }, true);
					}
				} 
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception occured in updating client info", e);
				}
			}
		}
	}
	
	/**
	 * Maps "dashboard" (any case) to ["Dashboard"], and any other type to
	 * ["report","QueryTable","Table"]. So reports and tables replace one another, while dashboards
	 * replace only dashboards. A null type gives an empty array.
	 */
	private static String[] getPayLoadTypes(String type) {
		ArrayList<String> payLoadTypes = new ArrayList<>();
		if(type != null) {	
			String currType = type.toLowerCase();
			if(currType.equals("dashboard")) {
				payLoadTypes.add("Dashboard");
			}
			else {
				payLoadTypes.add("report");
				payLoadTypes.add("QueryTable");
				payLoadTypes.add("Table");
			}
		}
		return payLoadTypes.toArray(new String[payLoadTypes.size()]);
	}


	/**
	 * Reads ACTION as a string and MODULE as an array (its first element) from the output keys,
	 * ignoring case. The presence of ACTION sets the skill type to "ACTION". Then, for a slideshow
	 * action or module, or for OPEN on REPORT, it adds one POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD
	 * entity per clientInput key, holding the first entry of that key's array.
	 */
	private static void setContext(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, JSONObject outputObj, JSONObject mainClientInputObj) {
		String action = null;
		String module = null;
		for(String jsonKey: outputObj.keySet()) {
			if("ACTION".equalsIgnoreCase(jsonKey)) {
				action = outputObj.getString(jsonKey);
				queryDetails.setSkillType("ACTION");
			}
			if("MODULE".equalsIgnoreCase(jsonKey)) {
				module = outputObj.getJSONArray(jsonKey).getString(0);
			}
		}
		// Iterates over the unfiltered input, so slideshow keys excluded from clientInputObj are
		// still used here. Each added entity gets a fresh id, because getQDEntityId rescans the
		// list after each add.
		for(String jsonKey : mainClientInputObj.keySet()) {
			if(action != null && module != null && (action.equalsIgnoreCase("slideshow") || module.equalsIgnoreCase("slideshow") || (action.equalsIgnoreCase("OPEN") && module.equalsIgnoreCase("REPORT")))) {
				QDCommonEntity qdCommonEntity = new QDCommonEntity();
				qdCommonEntity.setCommonEntityType("POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD");
				qdCommonEntity.setId(ActionSkillHelper.getQDEntityId(queryDetails));
				JSONObject populateDetailsArr = mainClientInputObj.getJSONArray(jsonKey).getJSONObject(0);
				qdCommonEntity.setTokens(new String[] { populateDetailsArr.toString() });
				queryDetails.addEntityInfo(qdCommonEntity);
			}
		}
	}

	/**
	 * Asks the generator for values, and adds nothing when it returns null. The values are wrapped
	 * as {key: lower-cased entity, value: values} and turned into criteria by the matches handler.
	 * These are attached as sub-criteria of every QDFilter whose joined tokens equal the parent
	 * key ignoring case, so several matching parents all receive the same criteria objects. With
	 * no such parent, including a null parent key, the criteria are added as top-level entities.
	 */
	public static void addEntityForValueGenerationKey(QueryDetails queryDetails, QueryDetails previousQueryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, String formBotEntity, ModuleKeyValueGenerator generationImpl, Object serviceContext, DBDetails dbDetails, SkillConfiguration skillConfigurations) {
		JSONArray generatedValues = generationImpl.generateValueForKey(skillObjectHolder, actionSkillMatchesHandler, queryDetails, previousQueryDetails, formBotEntity, serviceContext, dbDetails, skillConfigurations);
		if(generatedValues == null) {
			return;
		}
		JSONObject keyValeObj = new JSONObject();
		keyValeObj.put("key", formBotEntity.toLowerCase());
		keyValeObj.put("value", generatedValues);

		QDFilter[] qdFilters = actionSkillMatchesHandler.getQDCriteriaEntity(queryDetails, keyValeObj);
		String parentKey = SkillAPI.getParentKeyForAttribute(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), formBotEntity);
		boolean isFilterAddedToQueryDetails = false;
		if(queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
			for(QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
				if(qdEntityInfo instanceof QDFilter) {
					QDFilter qdFilter = (QDFilter) qdEntityInfo;
					if(qdFilter.getTokens() != null) {
						String colToken = DataModelUtil.arrayToString(qdFilter.getTokens());
						if(colToken.equalsIgnoreCase(parentKey)) {
							for(QDFilter criteria : qdFilters) {
								qdFilter.addSubCriteria(criteria);
								isFilterAddedToQueryDetails = true;
							}
						}
					}
				}
			}
		}
		if(isFilterAddedToQueryDetails == false) {
			for(QDFilter qdFilter : qdFilters) {
				queryDetails.addEntityInfo(qdFilter);
			}
		}
	}
	
	/**
	 * Uses the same attach-to-parent-or-add rule as addEntityForValueGenerationKey. The single
	 * value here is the default enum that SkillAPI gives for the key.
	 */
	public static void addEntityForDefaultValueKey(QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, String formBotEntity) {
		JSONObject missingEntityObj = new JSONObject();
		JSONArray valueArr = new JSONArray();
		valueArr.put(SkillAPI.getDefaultEnumForKey(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), formBotEntity));
		missingEntityObj.put("key", formBotEntity.toLowerCase());
		missingEntityObj.put("value", valueArr);
		QDFilter[] missingEntityCriterias = actionSkillMatchesHandler.getQDCriteriaEntity(queryDetails, missingEntityObj);
		String parentKey = SkillAPI.getParentKeyForAttribute(skillObjectHolder, queryDetails.getActionType(), queryDetails.getActionModule(), formBotEntity);

		boolean isFilterAddedToQueryDetails = false;
		if(queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
			for(QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
				if(qdEntityInfo instanceof QDFilter) {
					QDFilter qdFilter = (QDFilter) qdEntityInfo;
					if(qdFilter.getTokens() != null) {
						String colToken = DataModelUtil.arrayToString(qdFilter.getTokens());
						if(colToken.equalsIgnoreCase(parentKey)) {
							for(QDFilter criteria : missingEntityCriterias) {
								qdFilter.addSubCriteria(criteria);
								isFilterAddedToQueryDetails = true;
							}
						}
					}
				}
			}
		}
		if(isFilterAddedToQueryDetails == false) {
			for(QDFilter qdFilter : missingEntityCriterias) {
				queryDetails.addEntityInfo(qdFilter);
			}
		}
	}

	/**
	 * Returns true if any QDFilter is in the NO_MATCHES state. Unlike createNoMatchesComponent, it
	 * ignores a null state and does not check whether the key needs resolving.
	 */
	public static boolean isNoMatchesForEntity(QueryDetails queryDetails) {
		if(queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
			for(QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
				if(qdEntityInfo instanceof QDFilter) {
					QDFilter qdFilter = (QDFilter) qdEntityInfo;
					if((qdFilter.getResolveState()!= null && qdFilter.getResolveState() == EntityResolveState.NO_MATCHES)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void modifyShareActionButtonInCaseOfMail(JSONObject buttonObj, QueryDetails queryDetails) {
		//Change the action type from SHARE to SEND if the mail type happens to be either the query entity or has the available standardzed token.
		if (queryDetails.getActionType() != null && queryDetails.getActionType().equalsIgnoreCase("SHARE")) {
			// Only a filter whose joined tokens equal "sharetype" exactly (case-sensitive) is
			// checked. Only its first standardized token row is read, and that row is compared to
			// "mail" ignoring case.
			for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
				if (qdEntityInfo instanceof QDFilter) {
					QDFilter qdFilter = (QDFilter) qdEntityInfo;
					if (qdFilter.getTokens() != null && DataModelUtil.arrayToString(qdFilter.getTokens()).equals("sharetype") && qdFilter.getStandardizedTokens() != null && qdFilter.getStandardizedTokens().length > 0) {
						String shareType = DataModelUtil.arrayToString(qdFilter.getStandardizedTokens()[0]);
						if (shareType.equalsIgnoreCase("mail")) {
							buttonObj.put("text", "SEND");
							buttonObj.put("execute", "SEND");
						}
					}
				}
			}
		}
	}
	
	/**
	 * A LIST confirmation executes as OPEN, overwriting the text and execute values set in
	 * getButtonArr.
	 */
	public static void modifyListActionButton(JSONObject buttonObj, QueryDetails queryDetails)  {
		if (queryDetails.getActionType() != null && queryDetails.getActionType().equalsIgnoreCase("LIST")) {
			buttonObj.put("text", "OPEN");
			buttonObj.put("execute", "OPEN");
		}

	}
}
