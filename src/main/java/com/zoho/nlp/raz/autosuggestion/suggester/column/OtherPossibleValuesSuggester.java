/*
 * Builds autosuggestions for a partly typed query: further columns and column data values whose
 * text starts with what the user typed. The suggestions are grouped by category name inside an
 * OtherPossibleColumnsDataHolder. getOtherColumns chooses the text to complete from the trailing
 * spans plus the partial query, and looks it up in table metadata and in column data. Column
 * candidates then go through a pipeline: fill missing span metadata in place, keep candidates
 * whose table forms a valid combination with tables implied by earlier spans, rank, and drop
 * columns the spans already match. Data values are grouped per value across the ranked columns.
 * All members are static; the only state that changes is the metadata stored on the spans.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.column;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.raz.CombinationValidatorInterface;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.autosuggestion.ASEngineConstants;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.Suggestion;
import com.zoho.nlp.autosuggestion.datastructure.SuggestionFragment;
import com.zoho.nlp.raz.autosuggestion.ranking.SuggestionRankingEngine;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaMatch;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class suggests other possible columns and data values for a partially entered query
 *
 */
public class OtherPossibleValuesSuggester {
	// Logger object to log the required information's.
    private static final Logger LOGGER = Logger.getLogger(OtherPossibleValuesSuggester.class.getName());
    
	/**
	 * This method returns OtherPossibleColumnsDataHolder Object
	 * @param refinedASSpans -> ASSpans of the query entered so far
	 * @param partialEnteredQuery -> currently user typed query (may be null)
	 * @param maxColumns -> not used
	 * @param clusterID -> clusterID
	 * @param dbID -> database ID
	 * @param request -> current request
	 * @return OtherPossibleColumnsDataHolder, or null if there are no suggestions
	 * @throws Exception
	 */
	public static OtherPossibleColumnsDataHolder getOtherColumns(ASSpan[] refinedASSpans, String partialEnteredQuery, Integer maxColumns, Long clusterID, Long dbID, HttpServletRequest request) throws Exception {
		// There are two routes. With spans, the trailing window of spans is tried as the text to
		// complete, falling back to the partial query alone. With no spans, the partial query is
		// matched against columns and data with no earlier context. startTime and endTime below
		// time the whole lookup in milliseconds for the matching endMethodAction.
		NLPTracer.startMethodAction("OtherPossibleColumnsSuggester.getOtherColumns", new StringTrace(""), Boolean.TRUE);
		Long startTime = System.currentTimeMillis();
		// Only one of the branches below fills this; null here means no lookup produced any
		// category.
		OtherPossibleColumnsDataHolder otherPossibleColumndsDataHolder = null;
		
		/**
		 * If refinedASSpans length is more than zero
		*/
		if(refinedASSpans.length > 0) {
			String targetType = null;
			
			// Retrives the last 6 spans from refinedASSpans
			int startIndex = 0;
			// A negative difference means there are fewer spans than the window size, so scanning
			// starts at 0. For example, with a window of 6, 8 spans start at index 2 and 4 spans
			// start at index 0.
			int tempStartIndex = refinedASSpans.length - ASEngineConstants.MAX_ITERTATIONS_FOR_OTHER_POSSIBLE_COLUMNS_SUGGESTION;
			if(tempStartIndex >= 0) {
				startIndex = tempStartIndex;
			}
			// Scanning forward from the oldest span in the window tries the longest trailing text
			// first. For spans 'total', ' ', 'sa' it completes 'total sa' before trying 'sa', and
			// the first non-null result wins.
			for(int i = startIndex; i < refinedASSpans.length; i++) {
				ASSpan asSpan = refinedASSpans[i];
				String asSpanValue = asSpan.getSpanValue();
				// Whitespace or punctuation cannot begin the text to complete, but it is still
				// part of that text when an earlier span begins it.
				if(ASUtil.isWhiteSpace(asSpanValue) || ASUtil.isSpecialCharacter(asSpanValue)) {
					continue;
				}
				// targetType is still null here, so only the start span's own type can restrict
				// the suggestions inside the helper.
				otherPossibleColumndsDataHolder = getOtherColumnsBasedOnASSpans(refinedASSpans, i, partialEnteredQuery, targetType, clusterID, dbID, request);
				
				// Once otherPossibleColumndsDataHolder is not null then break the loop
				if(otherPossibleColumndsDataHolder != null) {
					break;
				}
			}
			
			// If otherPossibleColumndsDataHolder is null and if there is a partialEnteredQuery it will try to autosuggest the other columns using ASspans and partialQuery
			if(partialEnteredQuery != null && otherPossibleColumndsDataHolder == null) {
				// Passing the full span count makes the prefix the entire typed span text, and the
				// whole span array is kept as context while only the partial query is completed.
				// For example, spans 'sales by ' plus partial 'reg' look up 'reg' after 'sales by
				// '.
				String suggestionAfter = getSuggestionAfterForRefinedASSpans(refinedASSpans, refinedASSpans.length);
				otherPossibleColumndsDataHolder = getOtherPossibleColumns(refinedASSpans, partialEnteredQuery, null, suggestionAfter, clusterID, dbID, request);
			}
		}
		
		/**
		 * If refinedASSpans length is 0 && partilaEneteredQuery length > 0 then do autosuggestion to other columns
		 */
		else if(partialEnteredQuery != null && partialEnteredQuery.length() > 0) {
			// The LinkedHashMap keeps categories in insertion order, so column suggestions come
			// before criteria data.
			Map<String, Set<Suggestion>> templateWiseOtherSuggestions = new LinkedHashMap<String, Set<Suggestion>>();
			String lowerCasedPartialEnteredQuery = partialEnteredQuery.toLowerCase();
			//Retrives the MetaDatainformations which starts with partialEnteredQuery
			Map<ColumnType, MetaDataInfo[]> columnTypeVSMetaDataInfoArr = DataModelAPI.getMetaCandidatesThatStartWith(lowerCasedPartialEnteredQuery, dbID, clusterID, request);
			Map<IDHolder, Set<String>> idHolderVSTargetData = ColumnDataAPI.getColumnDataThatStartWith(lowerCasedPartialEnteredQuery, dbID, clusterID,request);
			
			MetaDataInfo[] metaDataInfoArr = ASUtil.getAllMeta(columnTypeVSMetaDataInfoArr);
			
			/**
			 * If the metaDataInfoArr length > 0 then retrives the possible column suggestions
			 */
			if(metaDataInfoArr.length > 0) {
				// No ranking, combination check or deduplication runs on this route. A null
				// result, meaning no groups, is ignored by the update call.
				Set<Suggestion> columnSuggestions = getOtherColumnSuggestions(metaDataInfoArr, "column");
				updateTemplateWiseOtherColumnSuggestions(columnSuggestions, "column", templateWiseOtherSuggestions);
			}
			
			/**
			 * If the idHolderVSTargetData > 0 then retrives the data based suggestions
			 */
			if(idHolderVSTargetData.size() > 0) {
				// An empty span array means no earlier tables constrain the choice.
				// getMatchedCombinations therefore finds no combinations, and every data column
				// passes the table check before ranking.
				updateTemplateWiseOtherDataSuggestionsUsingTargetType(new ASSpan[0], "criteria", idHolderVSTargetData, templateWiseOtherSuggestions, clusterID, dbID, request);
			}
			
			/**
			 * If the templateWiseOtherSuggestions size is > 0 then it will create OtherPossibleColumnsDataHolder out of templateWiseOtherSuggestions
			 */
			if(templateWiseOtherSuggestions.size() > 0) {
				// The suggestion-after text is empty because nothing was typed before the partial
				// query.
				otherPossibleColumndsDataHolder = new OtherPossibleColumnsDataHolder(refinedASSpans, templateWiseOtherSuggestions, "");
			}
		}
		
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("OtherPossibleColumnsSuggester.getOtherColumns", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.FALSE);
		return otherPossibleColumndsDataHolder;
	}

	/**
	 * Treats the spans from targetIndex onward, plus any partial query, as the text to complete,
	 * and the spans before targetIndex as context.
	 */
	private static OtherPossibleColumnsDataHolder getOtherColumnsBasedOnASSpans(ASSpan[] refinedASSpans, Integer targetIndex, String partialEnteredQuery, String targetType, Long clusterID, Long zdbID, HttpServletRequest request) throws Exception {
		ASSpan asSpan = refinedASSpans[targetIndex];
		String spanType = asSpan.getSpanType();
		Boolean validToken = asSpan.isValidToken();
		
		/**
		 * If the ASSpan is valid tokens then there is no need to add it into templateWiseOtherSuggestions
		 */
		if(Objects.equals(validToken, Boolean.TRUE)) {
			return null;
		}
		// A dimension, measure or criteriaKey span restricts suggestions to its own type. Any
		// other span keeps the passed-in targetType; null there means columns must fit as both
		// dimension and measure.
		if(spanType.equals("dimension") || spanType.equals("measure") || spanType.equals("criteriaKey")) {
			targetType = spanType;
		}
		StringBuilder targetValueBuilder = new StringBuilder("");
		// Arrays.copyOf with length targetIndex keeps only the context spans. For example,
		// targetIndex 2 of five spans keeps spans 0 and 1, and spans 2 to 4 become the text to
		// complete.
		ASSpan[] refinedASSpansCopy = Arrays.copyOf(refinedASSpans, targetIndex); // clone(cutting) the array till targetIndex
		String suggestionAfter = getSuggestionAfterForRefinedASSpans(refinedASSpans, targetIndex);
		
		//Constructing partially entered query based on user entered word
		for(int j = targetIndex; j < refinedASSpans.length; j++) {
			targetValueBuilder.append(refinedASSpans[j].getSpanValue());
		}
		String refinedPartiallyEnteredQuery = "";
		if(partialEnteredQuery == null) {
			refinedPartiallyEnteredQuery = targetValueBuilder.toString();
		}
		else {
			refinedPartiallyEnteredQuery = targetValueBuilder.append(partialEnteredQuery).toString();
		}
		return getOtherPossibleColumns(refinedASSpansCopy, refinedPartiallyEnteredQuery, targetType, suggestionAfter, clusterID, zdbID, request);
	}

	/**
	 * A null set means no suggestions, so the category is left out rather than mapped to nothing.
	 * An existing entry for the same category is replaced, not merged.
	 */
	private static void updateTemplateWiseOtherColumnSuggestions(Set<Suggestion> columnSuggestions, String suggestionCategory, Map<String, Set<Suggestion>> templateWiseOtherColumnSuggestions) {
		if(columnSuggestions != null) {
			templateWiseOtherColumnSuggestions.put(suggestionCategory, columnSuggestions);
		}
	}
	
	/**
	 * Column pipeline. The order matters because combination validation and deduplication read the
	 * span metadata filled in the first step. suggCategoryType is both the fragment token type and
	 * the input for the category name. targetType lists the types under which every kept
	 * candidate's table must validate.
	 */
	private static void updateTemplateWiseOtherColumnSuggestions(ASSpan[] refinedASSpans, String suggCategoryType, MetaDataInfo[] allMetaDataInfoArr, Map<String, Set<Suggestion>> templateWiseOtherColumnSuggestions, Long clusterID, Long zdbID, HttpServletRequest request, String... targetType) throws Exception {
		updateMetaDataInformationForASSpans(refinedASSpans, clusterID, zdbID, request);
		// The combination check is skipped, and every candidate kept, once the number of matched
		// combinations passes the configured limit.
		MetaDataInfo[] allowedMetaDataInfoArr = getMetaDataInfoThatStartWith(refinedASSpans, allMetaDataInfoArr, RAZConstants.OTHER_COLUMNS_SUGG_VALID_COMB_LIMIT_CHECK, zdbID, clusterID, request, targetType);
		RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(zdbID, clusterID, request);
		// Ranking runs before deduplication, and deduplication keeps the ranked order, so
		// suggestion order follows rank.
		MetaDataInfo[] rankedMetaDataInformationArr = rankingEngineInterface.getRankedSuggestions(allowedMetaDataInfoArr, zdbID, clusterID, request);
		MetaDataInfo[] deDuplicatedMetaDataInfoArr = getDeDuplicatedMetaDataInfo(refinedASSpans, rankedMetaDataInformationArr);
		Set<Suggestion> columnSuggestions = getOtherColumnSuggestions(deDuplicatedMetaDataInfoArr, suggCategoryType);
		
		String suggestionCategory = SuggestionRankingEngine.getSuggestionCategory(suggCategoryType);
		updateTemplateWiseOtherColumnSuggestions(columnSuggestions, suggestionCategory, templateWiseOtherColumnSuggestions);
	}

	/**
	 * Fills a span's metadata only when it is empty, so a span that already has metadata is not
	 * looked up again in later steps. Dimension, measure and criteriaKey spans are matched by
	 * entity against metadata. Criteria spans are matched against column data and converted to
	 * column metadata. Other span types are left unchanged.
	 */
	private static void updateMetaDataInformationForASSpans(ASSpan[] refinedASSpans, Long clusterID, Long dbID, HttpServletRequest request) throws Exception {
		for(int i = 0; i < refinedASSpans.length; i++) {
			ASSpan asSpan = refinedASSpans[i];
			String spanType = asSpan.getSpanType();
			String spanValue = asSpan.getSpanValue();
			MetaDataInfo[] existingMetaDataInformation = asSpan.getMetaInfo();
			if(spanType.equals("dimension") || spanType.equals("measure") || spanType.equals("criteriaKey")) {
				if(existingMetaDataInformation.length == 0) {
					MetaDataInfo[] targetMetaDataInfoArr = new MetaDataInfo[0];
					// The span's own type is passed to the entity lookup, and the ranked matches
					// are stored on the span.
					RAZMetaMatch metaMatches = DataModelAPI.getMetaCandidatesByEntity(spanValue, Boolean.FALSE, spanType, dbID, clusterID, request);
					targetMetaDataInfoArr = metaMatches.getRankedMatches();
					asSpan.setMetaDataInfo(targetMetaDataInfoArr);
				}
			}
			else if(spanType.equals("criteria")) {
				if(existingMetaDataInformation.length == 0) {
					MetaDataInfo[] targetMetaDataInfoArr = new MetaDataInfo[0];
					DBDataMatch[] metaMatches = ColumnDataAPI.getDataMatches(spanValue, dbID, clusterID, request);
					// Data matches become the metadata of the columns that hold them.
					targetMetaDataInfoArr = RAZUtil.getMetaInfoForDataMatches(metaMatches, dbID, request);
					asSpan.setMetaDataInfo(targetMetaDataInfoArr);
				}
			}
		}
	}

	/**
	 * Removes candidates the spans already use, keyed by IDHolder, and returns the rest in input
	 * order. A span that is a valid token removes every column in its metadata. Any other span
	 * removes only columns it matched directly or by stemming at the DataModel stage, so looser
	 * matches can still be suggested. If anything throws, the input array is returned unchanged.
	 */
	private static MetaDataInfo[] getDeDuplicatedMetaDataInfo(ASSpan[] asSpans, MetaDataInfo[] metaDataInfoArr) {
		try {
			Map<IDHolder, MetaDataInfo> idHolderVSMetaDataInfo = new LinkedHashMap<IDHolder, MetaDataInfo>();
			
			// adding all the metadatainformations with their IDholder as key
			for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
				IDHolder idHolder = metaDataInfo.getIDHolder();
				// A repeated IDHolder keeps its first position in the LinkedHashMap but takes the
				// later MetaDataInfo as its value.
				idHolderVSMetaDataInfo.put(idHolder, metaDataInfo);
			}
			
			// Removing the direct/Stemmed matches at ASSpan level (i.e) Removing repeated items for other entity suggestions
			for(ASSpan asSpan : asSpans) {
				MetaDataInfo[] tempMetaDataInfoArr = asSpan.getMetaInfo();
				if(asSpan.isValidToken()) {
					if(tempMetaDataInfoArr != null) {
						for(MetaDataInfo tempMetaDataInfo : tempMetaDataInfoArr) {
							idHolderVSMetaDataInfo.remove(tempMetaDataInfo.getIDHolder());
						}
					}
				}
				else {
					if(tempMetaDataInfoArr != null) {
						for(MetaDataInfo tempMetaDataInfo : tempMetaDataInfoArr) {
							// Removal of already suggested columns(Direct Or stemmed) based on stages
							if(tempMetaDataInfo != null) {
								try {
									// Only a DBMetaRank at the DataModel stage is inspected; any
									// other rank object, or none, leaves the column in place.
									Object dataModelRankObj = tempMetaDataInfo.getRank(RankStage.DataModel);
									if(dataModelRankObj != null && dataModelRankObj instanceof DBMetaRank) {
										DBMetaRank dataModelRank = (DBMetaRank) dataModelRankObj;
										DBMetaMatchStage dataModelStage = dataModelRank.getMetaMatchStage();
										if(dataModelStage == DBMetaMatchStage.DIRECT || dataModelStage == DBMetaMatchStage.STEMMED) {
											idHolderVSMetaDataInfo.remove(tempMetaDataInfo.getIDHolder());
										}
									}
								}
								catch(Exception e) {
									// A failure on a single entry is logged and skipped
									LOGGER.log(Level.SEVERE, "Exception occured while deDuplicating the metadatainformation", e);
								}
							}
						}
					}
				}
			}
			// Copying the surviving values keeps the ranked order of first appearance.
			List<MetaDataInfo> deDuplicatedMetaDataInfoList = new ArrayList<MetaDataInfo>();
			Iterator iterator = idHolderVSMetaDataInfo.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<IDHolder, MetaDataInfo> entry = (Map.Entry)iterator.next();
				MetaDataInfo metaDataInfo = entry.getValue();
				deDuplicatedMetaDataInfoList.add(metaDataInfo);
			}
			return deDuplicatedMetaDataInfoList.toArray(new MetaDataInfo[deDuplicatedMetaDataInfoList.size()]);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while deDuplicating MetaDataInformation", e);
			return metaDataInfoArr;
		}
	}
	
	/**
	 * Data pipeline. Candidates are the columns whose data starts with the typed text. Each
	 * column's table is checked as a dimension filter ('stringcriteriakey') whatever its column
	 * type. Filter-specific ranking then orders the columns, and each data value becomes one
	 * suggestion. Unlike the column pipeline, no deduplication against the spans runs here.
	 */
	private static void updateTemplateWiseOtherDataSuggestionsUsingTargetType(ASSpan[] refinedASSpans, String targetType, Map<IDHolder, Set<String>> idHolderVSData, Map<String, Set<Suggestion>> templateWiseOtherColumnSuggestions, Long clusterID, Long dbID, HttpServletRequest request) throws Exception {
		updateMetaDataInformationForASSpans(refinedASSpans, clusterID, dbID, request);
		Set<IDHolder> allIDHolders = idHolderVSData.keySet();
		MetaDataInfo[] allMetaDataInfoArr = RAZUtil.getMetaDataInfoArr(allIDHolders.toArray(new IDHolder[allIDHolders.size()]), dbID, request);
		MetaDataInfo[] allowedMetaDataInfoArr = getMetaDataInfoThatStartWith(refinedASSpans, allMetaDataInfoArr, RAZConstants.OTHER_COLUMNS_SUGG_VALID_COMB_LIMIT_CHECK, dbID, clusterID, request, "stringcriteriakey");
		RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID, request);
		MetaDataInfo[] rankedMetaDataInformationArr = rankingEngineInterface.getRankedMetaDataInfoForASFilterSuggestions(refinedASSpans, allowedMetaDataInfoArr, dbID, clusterID, request);
		Set<Suggestion> columnSuggestions = getOtherColumnSuggestions(idHolderVSData, rankedMetaDataInformationArr, "criteria");
		String suggestionCategory = SuggestionRankingEngine.getSuggestionCategory(targetType);
		updateTemplateWiseOtherColumnSuggestions(columnSuggestions, suggestionCategory, templateWiseOtherColumnSuggestions);
	}
	
	/**
	 * With a target type, every candidate from the map is validated as that type and filed under
	 * it. Without one, the candidates from ASUtil.getAllMeta go under 'column' and must form a
	 * valid combination both as a dimension and as a measure.
	 */
	private static void updateTemplateWiseOtherColumnSuggestionsUsingTargetType(ASSpan[] refinedASSpans, String lowerCasedPartialEnteredQuery, String targetType, Map<ColumnType, MetaDataInfo[]> columnTypeVSMetaDataInfoArr, Map<String, Set<Suggestion>> templateWiseOtherColumnSuggestions, Long clusterID, Long zdbID, HttpServletRequest request) throws Exception {
		if(targetType != null) {
			MetaDataInfo[] allMetaDataInfoArr = ASUtil.getAllMetaInfoArr(columnTypeVSMetaDataInfoArr);
			updateTemplateWiseOtherColumnSuggestions(refinedASSpans, targetType, allMetaDataInfoArr, templateWiseOtherColumnSuggestions, clusterID, zdbID, request, targetType);
		}
		else {
			MetaDataInfo[] metaDataInfoArr = ASUtil.getAllMeta(columnTypeVSMetaDataInfoArr);
			updateTemplateWiseOtherColumnSuggestions(refinedASSpans, "column", metaDataInfoArr, templateWiseOtherColumnSuggestions, clusterID, zdbID, request, "dimension", "measure");
		}
	}
	
	/**
	 * Looks up columns and data values that start with the lowercased text and runs each non-empty
	 * result through its pipeline into one category map. The map is wrapped with the context spans
	 * and the prefix; null comes back when neither pipeline adds a category.
	 */
	private static OtherPossibleColumnsDataHolder getOtherPossibleColumns(ASSpan[] refinedASSpansCopy, String refinedPartiallyEnteredQuery, String targetType, String suggestionsAfter, Long clusterID, Long zdbID, HttpServletRequest request) throws Exception {
		String lowerCasedPartialEnteredQuery = refinedPartiallyEnteredQuery.toLowerCase();
		Map<String, Set<Suggestion>> templateWiseOtherSuggestions = new LinkedHashMap<String, Set<Suggestion>>();
		OtherPossibleColumnsDataHolder otherPossibleColumndsDataHolder = null;
		
		Map<ColumnType, MetaDataInfo[]> columnTypeVSstartWithMetaDataInfoArr = DataModelAPI.getMetaCandidatesThatStartWith(lowerCasedPartialEnteredQuery, zdbID, clusterID, request);
		Map<IDHolder, Set<String>> idHolderVSTargetData = ColumnDataAPI.getColumnDataThatStartWith(lowerCasedPartialEnteredQuery, zdbID, clusterID, request);
		
		if(columnTypeVSstartWithMetaDataInfoArr.size() > 0) {
			// Columns are added before criteria data, so they come first in the LinkedHashMap.
			updateTemplateWiseOtherColumnSuggestionsUsingTargetType(refinedASSpansCopy, lowerCasedPartialEnteredQuery, targetType, columnTypeVSstartWithMetaDataInfoArr, templateWiseOtherSuggestions, clusterID, zdbID, request);
		}
		
		if(idHolderVSTargetData.size() > 0) {
			updateTemplateWiseOtherDataSuggestionsUsingTargetType(refinedASSpansCopy, "criteria", idHolderVSTargetData, templateWiseOtherSuggestions, clusterID, zdbID, request);
		}
		
		if (templateWiseOtherSuggestions.size() > 0) {
			otherPossibleColumndsDataHolder = new OtherPossibleColumnsDataHolder(refinedASSpansCopy,
					templateWiseOtherSuggestions, suggestionsAfter);
		}
		return otherPossibleColumndsDataHolder;
	}

	/**
	 * Concatenates span values before targetIndex with no separators added. For example, 'sales',
	 * ' ', 'by', ' ' with index 4 gives 'sales by '; index 0 gives an empty string.
	 */
	private static String getSuggestionAfterForRefinedASSpans(ASSpan[] refinedASSpans, Integer targetIndex) {
		// string builder to identify the raw user typed query till targetIndex
		StringBuilder suggestionsAfterBuilder = new StringBuilder("");
		for (int i = 0; i < targetIndex; i++) {
			suggestionsAfterBuilder.append(refinedASSpans[i].getSpanValue());
		}
		return suggestionsAfterBuilder.toString();
	}

	/**
	 * An existing target type always wins. Otherwise a column whose type is in ASUtil's measure
	 * types is a measure, and everything else is a dimension.
	 */
	private static String getTargetType(String existingTargetType, MetaDataInfo metaDataInformation) {
		if(existingTargetType != null) {
			return existingTargetType;
		}
		ColumnType columnType = metaDataInformation.getColumnType();
		if(ASUtil.getMeasureColumnTypes().contains(columnType)) {
			return "measure";
		}
		return "dimension";
	}

	// will return targetType vs column MetaDataInformations for every column of the target tables
	private static Map<String, List<MetaDataInfo>> updateReqColumnMetaInfoFromTable(List<MetaDataInfo> targetTableMetaInfoList, String partiallyTypedData, String existingTargetType, Long dbID, HttpServletRequest request) throws Exception {
		Map<String, List<MetaDataInfo>> targetTypeVSMetaDataInformation = new HashMap<String, List<MetaDataInfo>>();
		for (MetaDataInfo metaDataInfo : targetTableMetaInfoList) {
			// Each table candidate expands into every column of its table, fetched with the
			// candidate's own cluster ID.
			MetaDataInfo[] columnMetaDataInfoArr = DataModelAPI.getAllColumnsFromTable(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), request);
			for(MetaDataInfo columnMetaDataInfo : columnMetaDataInfoArr) {
				String targetType = getTargetType(existingTargetType, columnMetaDataInfo);
				// The display text is the typed text, then one separating space unless it already
				// ends in a space, then the first synonym or else the column name. For example,
				// 'sales by' with synonym 'region' gives 'sales by region'.
				StringBuilder dispValueBuilder = new StringBuilder(partiallyTypedData);
				if(!partiallyTypedData.endsWith(" ")) {
					dispValueBuilder.append(" ");
				}
				String[] synonyms = columnMetaDataInfo.getSynonyms();
				if(synonyms.length > 0) {
					String firstSynonym = synonyms[0];
					dispValueBuilder.append(firstSynonym);
				}
				else {
					dispValueBuilder.append(columnMetaDataInfo.getColumnName());
				}
				// The display text is written into the column object returned by the lookup, and
				// its table-name UI flag is switched off.
				columnMetaDataInfo.setColumnNameUsedInQuery(dispValueBuilder.toString().trim());
				columnMetaDataInfo.setTableNameUIStatus(Boolean.FALSE);
				// Columns are grouped under their target type; HashMap gives no fixed order
				// between groups.
				if(targetTypeVSMetaDataInformation.containsKey(targetType)) {
					targetTypeVSMetaDataInformation.get(targetType).add(columnMetaDataInfo);
				}
				else {
					List<MetaDataInfo> tempMetaDataInformation = new ArrayList<MetaDataInfo>();
					tempMetaDataInformation.add(columnMetaDataInfo);
					targetTypeVSMetaDataInformation.put(targetType, tempMetaDataInformation);
				}
			}
		}
		return targetTypeVSMetaDataInformation;
	}

	// will update aggregateMetaDataInfoList and visitedIDHolderSet based on entries of targetMetaDataInfoList
	private static void updateUniqueMetaInfoBasedOnIDHolder(List<MetaDataInfo> targetMetaDataInfoList, List<MetaDataInfo> aggregateMetaDataInfoList, Set<IDHolder> visitedIDHolderSet) {
		for(MetaDataInfo metaDataInfo : targetMetaDataInfoList) {
			Long clusterID = metaDataInfo.getClusterID();
			Long tableID = metaDataInfo.getTableID();
			Long columnID = metaDataInfo.getColumnID();
			// A new IDHolder built from the cluster, table and column IDs is the identity. Only
			// the first entry per triple is appended, and triples already in the visited set from
			// earlier calls are skipped.
			IDHolder idHolder = new IDHolder(clusterID, tableID, columnID);
			if(!visitedIDHolderSet.contains(idHolder)) {
				visitedIDHolderSet.add(idHolder);
				aggregateMetaDataInfoList.add(metaDataInfo);
			}
		}
	}

	/**
	 * Checks whether a column type fits a target type. Dimensions accept date or text; measures
	 * and numeric criteria keys accept numeric or percent. Date criteria keys accept date, string
	 * criteria keys accept text, and 'criteriaKey' accepts any type. Only an explicit FALSE flag
	 * skips the check, and a null flag still checks. A null column type or an unknown target type
	 * gives FALSE.
	 */
	private static Boolean isValidMetaDataInfo(MetaDataInfo metaDataInformation, String targetType, Boolean restrictToTargetType) {
		if (Objects.equals(restrictToTargetType, Boolean.FALSE)) {
			return Boolean.TRUE;
		}
		ColumnType columnType = metaDataInformation.getColumnType();
		if (columnType != null) {
			if (targetType.equals("dimension")) {
				if (RAZUtil.isEntityTypeDate(columnType) || RAZUtil.isEntityTypeText(columnType)) {
					return Boolean.TRUE;
				}
			} else if (targetType.equals("measure")) {
				if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
					return Boolean.TRUE;
				}
			} else if (targetType.equals("datecriteriakey")) {
				if (RAZUtil.isEntityTypeDate(columnType)) {
					return Boolean.TRUE;
				}
			} else if (targetType.equals("numericcriteriakey")) {
				if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
					return Boolean.TRUE;
				}
			} else if (targetType.equals("stringcriteriakey")) {
				if (RAZUtil.isEntityTypeText(columnType)) {
					return Boolean.TRUE;
				}
			}
			else if (targetType.equals("criteriaKey")) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Groups data values across the ranked columns whose IDHolder is in the map, in order of first
	 * appearance. It builds one single-fragment suggestion per value, carrying every column that
	 * holds that value. For example, 'east' found in both a Region and a Zone column gives one
	 * suggestion with two columns. The result is an empty set, not null, when nothing matches.
	 */
	private static Set<Suggestion> getOtherColumnSuggestions(Map<IDHolder, Set<String>> idHolderVSData, MetaDataInfo[] rankedMetaDataInfoArr, String template) {
		Set<Suggestion> otherDataSuggestions = new LinkedHashSet<Suggestion>();
		Map<String, List<MetaDataInfo>> dataVSMetaDataInfoList = new LinkedHashMap<String, List<MetaDataInfo>>();
		for (MetaDataInfo metaDataInfo : rankedMetaDataInfoArr) {
			IDHolder idHolder = metaDataInfo.getIDHolder();
			if(idHolderVSData.containsKey(idHolder)) {
				Set<String> targetData = idHolderVSData.get(idHolder);
				if(targetData != null) {
					for(String data : targetData) {
						if(dataVSMetaDataInfoList.containsKey(data)) {
							dataVSMetaDataInfoList.get(data).add(metaDataInfo);
						}
						else {
							List<MetaDataInfo> tempMetaDataInformationList = new ArrayList<MetaDataInfo>();
							tempMetaDataInformationList.add(metaDataInfo);
							dataVSMetaDataInfoList.put(data, tempMetaDataInformationList);
						}
					}
				}
			}
		}
		Iterator iterator = dataVSMetaDataInfoList.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, List<MetaDataInfo>> entry = (Map.Entry) iterator.next();
			String data = entry.getKey();
			List<MetaDataInfo> tempDataInfoList = entry.getValue();
			ArrayList<SuggestionFragment> suggestionFragList = new ArrayList<SuggestionFragment>();
			SuggestionFragment tempSuggestionFrag = new SuggestionFragment(template, data);
			tempSuggestionFrag.setColumnsInfo(tempDataInfoList.toArray(new MetaDataInfo[tempDataInfoList.size()]));
			suggestionFragList.add(tempSuggestionFrag);
			Suggestion suggestion = new Suggestion(suggestionFragList);
			otherDataSuggestions.add(suggestion);
		}
		return otherDataSuggestions;
	}

	/**
	 * This method will do autosuggestion for possible other columns
	 * @param metaDataInformationArr -> array of metaDatainformation
	 * @param template -> token type of the suggestion fragments
	 * @return set of suggestions, or null if there are none
	 */
	private static Set<Suggestion> getOtherColumnSuggestions(MetaDataInfo[] metaDataInformationArr, String template) {
		Set<Suggestion> otherColumnSuggestions = new LinkedHashSet<Suggestion>();
		
		//Retrives the information between autosuggestion display value and array of associated MetaDataInformations
		Map<String, List<MetaDataInfo>> autoSuggVSMetaDataInfoList = getAutoSuggDispValueVSMetaDataInfo(metaDataInformationArr);
		
		// iterating through the autosuggestion display value candidates
		Iterator iterator = autoSuggVSMetaDataInfoList.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, List<MetaDataInfo>> entry = (Map.Entry) iterator.next();
			String autoDispValue = entry.getKey();
			List<MetaDataInfo> tempMetaDataInfoList = entry.getValue();
			// A display text shared by several columns keeps its lowercased key form; a text owned
			// by one column uses that column's own casing. For example, 'Sales' from two tables
			// shows as 'sales' with both columns attached, while a lone 'Region' stays 'Region'.
			if(tempMetaDataInfoList.size() == 1) {
				autoDispValue = tempMetaDataInfoList.get(0).getColumnNameUsedInQuery();
			}
			List<MetaDataInfo> metaDataInformationList = entry.getValue();
			ArrayList<SuggestionFragment> suggestionFragList = new ArrayList<SuggestionFragment>();
			SuggestionFragment tempSuggestionFrag = new SuggestionFragment(template, autoDispValue);
			tempSuggestionFrag.setColumnsInfo(metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]));
			suggestionFragList.add(tempSuggestionFrag);
			Suggestion suggestion = new Suggestion(suggestionFragList);
			otherColumnSuggestions.add(suggestion);
		}
		Map<String, Set<Suggestion>> templateWiseSuggestions = new LinkedHashMap<String, Set<Suggestion>>();
		// Returning null instead of an empty set lets updateTemplateWiseOtherColumnSuggestions
		// leave the category out.
		if (otherColumnSuggestions.size() > 0) {
			return otherColumnSuggestions;
		}
		return null;
	}
	
	/**
	 * Keys are display texts lowercased through ASUtil, so texts that differ only in case fall
	 * into one group. The LinkedHashMap keeps groups in the order their first column appears in
	 * the input.
	 */
	private static Map<String, List<MetaDataInfo>> getAutoSuggDispValueVSMetaDataInfo(MetaDataInfo[] metaDataInformationArr) {
		Map<String, List<MetaDataInfo>> autoSuggVSMetaDataInfoList = new LinkedHashMap<String, List<MetaDataInfo>>();
		
		//getting autoSuggDispValue through MetaDataInformation object
		for(MetaDataInfo metaDataInformation : metaDataInformationArr) {
			String autoDispValue = metaDataInformation.getColumnNameUsedInQuery();
			String lowerCasedAutoDispValue = ASUtil.convertToLowerCase(autoDispValue);
			if(autoSuggVSMetaDataInfoList.containsKey(lowerCasedAutoDispValue)) {
				autoSuggVSMetaDataInfoList.get(lowerCasedAutoDispValue).add(metaDataInformation);
			}
			else {
				List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
				metaDataInformationList.add(metaDataInformation);
				autoSuggVSMetaDataInfoList.put(lowerCasedAutoDispValue, metaDataInformationList);
			}
		}
		return autoSuggVSMetaDataInfoList;
	}

	/**
	 * Matches display texts against the typed target value in two ways. A display text that starts
	 * with the target becomes a suggestion under the template's category. Otherwise, each column
	 * whose table name prefixes the target is retried as 'table column'. For example, target
	 * 'orders am' with table 'Orders' and column 'Amount' gives 'Orders Amount'. Null comes back
	 * when neither way matches.
	 */
	private static Map<String, Set<Suggestion>> getTemplateWiseSuggestionsForOtherColumns(String template, String lowerCasedTargetValue, Map<String, List<MetaDataInfo>> columnDetailsMap, Boolean isFirstColumn) {
		String suggestionCategory = SuggestionRankingEngine.getSuggestionCategory(template);
		Set<Suggestion> otherColumnSuggestions = new LinkedHashSet<Suggestion>();
		Map<String, Set<Suggestion>> tableWiseColumnSuggestions = new HashMap<String, Set<Suggestion>>();
		Iterator iterator = columnDetailsMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, List<MetaDataInfo>> entry = (Map.Entry) iterator.next();
			String autoSuggestColDispValue = entry.getKey();
			String lowerCasedAutoSuggestColDispValue = ASUtil.convertToLowerCase(autoSuggestColDispValue);
			List<MetaDataInfo> columnDetailsList = entry.getValue();
			if(lowerCasedAutoSuggestColDispValue.startsWith(lowerCasedTargetValue)) {
				ArrayList<SuggestionFragment> suggestionFragList = new ArrayList<SuggestionFragment>();
				SuggestionFragment tempSuggestionFrag = new SuggestionFragment(template, autoSuggestColDispValue);
				tempSuggestionFrag.setColumnsInfo(columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
				suggestionFragList.add(tempSuggestionFrag);
				Suggestion suggestion = new Suggestion(suggestionFragList);
				otherColumnSuggestions.add(suggestion);
			}
			else {
				for(MetaDataInfo columnDetails : columnDetailsList) {
					String tableName = columnDetails.getTableName();
					String lowerCasedTableName = ASUtil.convertToLowerCase(tableName);
					
					// Checking whether the target value starts with the table name
					if(lowerCasedTargetValue.startsWith(lowerCasedTableName)) {
						// Checking Tablename+ColumnName(DisplayValue) with respect to targetValue(Keepingin mind the targetvalue might be partially written)
						String refinedColDispValue = tableName + " " + columnDetails.getColumnName();
						String lowerCasedRefinedColDispValue = ASUtil.convertToLowerCase(refinedColDispValue);
						if(lowerCasedRefinedColDispValue.startsWith(lowerCasedTargetValue)) {
							// The matched column object is changed in place, so its query display
							// text now includes the table name.
							columnDetails.setColumnNameUsedInQuery(refinedColDispValue);
							ArrayList<MetaDataInfo> tempMetaDataInformationList = new ArrayList<MetaDataInfo>();
							tempMetaDataInformationList.add(columnDetails);
							
							String[] suggestCategoryAndTokenType = getSuggestionCategoryAndTokenTypeForTableWiseColumnSuggestions(columnDetails, suggestionCategory, template, isFirstColumn);
							String tempSuggestionCategory = suggestCategoryAndTokenType[0];
							String tempTokenType = suggestCategoryAndTokenType[1];
							ArrayList<SuggestionFragment> suggestionFragList = new ArrayList<SuggestionFragment>();
							SuggestionFragment tempSuggestionFrag = new SuggestionFragment(tempTokenType, refinedColDispValue);
							tempSuggestionFrag.setColumnsInfo(tempMetaDataInformationList.toArray(new MetaDataInfo[tempMetaDataInformationList.size()]));
							suggestionFragList.add(tempSuggestionFrag);
							Suggestion suggestion = new Suggestion(suggestionFragList);
							if(tableWiseColumnSuggestions.containsKey(tempSuggestionCategory)) {
								tableWiseColumnSuggestions.get(tempSuggestionCategory).add(suggestion);
							}
							else {
								Set<Suggestion> tempSuggestion = new LinkedHashSet<Suggestion>();
								tempSuggestion.add(suggestion);
								tableWiseColumnSuggestions.put(tempSuggestionCategory, tempSuggestion);
							}
						}
					}
				}
			}
		}
		// Direct matches fill the template's category first; table-wise sets then join that
		// category or add their own. tableWiseColumnSuggestions is a HashMap, so the order of the
		// extra categories is not fixed.
		Map<String, Set<Suggestion>> categoryWiseSuggestions = new LinkedHashMap<String, Set<Suggestion>>();
		if(otherColumnSuggestions.isEmpty() && tableWiseColumnSuggestions.isEmpty()) {
			return null;
		}
		else if(otherColumnSuggestions.isEmpty()) {
			return tableWiseColumnSuggestions;
		}
		else if(tableWiseColumnSuggestions.isEmpty()) {
			categoryWiseSuggestions.put(suggestionCategory, otherColumnSuggestions);
			return categoryWiseSuggestions;
		}
		else {
			categoryWiseSuggestions.put(suggestionCategory, otherColumnSuggestions);
			Iterator tableWiseColumnsIterator = tableWiseColumnSuggestions.entrySet().iterator();
			while(tableWiseColumnsIterator.hasNext()) {
				Map.Entry<String, Set<Suggestion>> entry = (Map.Entry<String, Set<Suggestion>>)tableWiseColumnsIterator.next();
				String tempCategory = entry.getKey();
				Set<Suggestion> tempSuggestions = entry.getValue();
				if(categoryWiseSuggestions.containsKey(tempCategory)) {
					categoryWiseSuggestions.get(tempCategory).addAll(tempSuggestions);
				}
				else {
					categoryWiseSuggestions.put(tempCategory, tempSuggestions);
				}
			}
			return categoryWiseSuggestions;
		}
	}

	
	/**
	 * Returns the category followed by the token type. For the first column, a filter category
	 * yields a criteriaKey token. Otherwise currency and the number types become a measure, and
	 * every other type becomes a dimension. Later columns keep the given category and token type.
	 * isFirstColumn is unboxed, so it must not be null.
	 */
	private static String[] getSuggestionCategoryAndTokenTypeForTableWiseColumnSuggestions(MetaDataInfo columnDetails, String category, String tokenType, Boolean isFirstColumn) {
		String[] suggestionCategoryAndTokenType = new String[2];
		if (isFirstColumn) {
			if (category.equals("filter")) {
				suggestionCategoryAndTokenType[0] = category;
				suggestionCategoryAndTokenType[1] = "criteriaKey";
			} else {
				ColumnType columnType = columnDetails.getColumnType();
				if (columnType == ColumnType.CURRENCY || columnType == ColumnType.DECIMAL_NUMBER
						|| columnType == ColumnType.NUMBER || columnType == ColumnType.POSITIVE_NUMBER) {
					suggestionCategoryAndTokenType[0] = "measure";
					suggestionCategoryAndTokenType[1] = "measure";
				} else {
					suggestionCategoryAndTokenType[0] = "dimension";
					suggestionCategoryAndTokenType[1] = "dimension";
				}
			}
		} else {
			suggestionCategoryAndTokenType[0] = category;
			suggestionCategoryAndTokenType[1] = tokenType;
		}
		return suggestionCategoryAndTokenType;
	}
	
	

	/**
	 * Builds the cartesian product of the arrays in list order, taking one location from each. For
	 * example, [a,b] then [c] gives [a,c] and [b,c].
	 */
	private static ArrayList<ArrayList<MetaDataInfo>> getPrevLocationCombinations(ArrayList<MetaDataInfo[]> locationList) {
		ArrayList<ArrayList<MetaDataInfo>> finalLocationComb = new ArrayList<ArrayList<MetaDataInfo>>();
		for(int i = 0; i < locationList.size(); i++) {
			MetaDataInfo[] tempLocationArr = locationList.get(i);
			finalLocationComb = getLocCombinations(finalLocationComb, tempLocationArr);
		}
		return finalLocationComb;
	}

	/**
	 * Each earlier combination is cloned before the new location is appended, so combinations
	 * never share a list. An empty array yields no combinations, and the next array then starts
	 * fresh because the previous list is empty.
	 */
	private static ArrayList<ArrayList<MetaDataInfo>> getLocCombinations(ArrayList<ArrayList<MetaDataInfo>> prevLocationComb, MetaDataInfo[] locationArr) {
		ArrayList<ArrayList<MetaDataInfo>> combLocationList = new ArrayList<ArrayList<MetaDataInfo>>();
		for(MetaDataInfo location : locationArr) {
			if(prevLocationComb.isEmpty()) {
				ArrayList<MetaDataInfo> tempLocationList = new ArrayList<MetaDataInfo>();
				tempLocationList.add(location);
				combLocationList.add(tempLocationList);
			}
			else {
				for(int j = 0; j < prevLocationComb.size(); j++) {
					ArrayList<MetaDataInfo> tempLocationList = (ArrayList<MetaDataInfo>)prevLocationComb.get(j).clone();
					tempLocationList.add(location);
					combLocationList.add(tempLocationList);
				}
			}
		}
		return combLocationList;
	}

	/**
	 * Gives the unique tableIDS of the metaDatainformations matched in the exact match stages
	 */
	private static Set<Long> getViewTableIDS(Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInfo) { 
		// Stages are read in RAZConstants.EXACT_MATCH_STAGES order. Unlike the array overload, no
		// table cap is applied, and a null map gives an empty set.
		List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
		Set<Long> tableIDS = new HashSet<Long>();
		if(metaMatchStageVSMetaDataInfo != null) {
			for(DBMetaMatchSubStage metaMatchStage : RAZConstants.EXACT_MATCH_STAGES) {
				if(metaMatchStageVSMetaDataInfo.containsKey(metaMatchStage)) {
					metaDataInfoList.addAll(metaMatchStageVSMetaDataInfo.get(metaMatchStage));
				}
			}
			for(MetaDataInfo metaDataInfo : metaDataInfoList) {
				tableIDS.add(metaDataInfo.getTableID());
			}
		}
		return tableIDS;
	}
	
	/**
	 * Will return metaDataInformation arr which are valid based on targetType and validExactlyMatchedCombs
	 */
	public static MetaDataInfo[] getMetaDataInfoThatStartWith(ASSpan[] asSpans, MetaDataInfo[] candidateMetaDataInfoArr, Integer maxCombinationsLimit, Long zdbID, Long clusterID, HttpServletRequest request, String... targetTypes) throws Exception {
		// A candidate is kept only if, for every given target type, its table joins at least one
		// span combination that the combination validator accepts. No spans with tables, or more
		// combinations than the limit, keeps every candidate. The column type is never checked
		// here; the target type only decides which role the candidate's table is placed in.
		CombinationValidatorInterface combinationValidator = RAZUtil.getCombinationValidatorImpl();
		List<MetaDataInfo> validMetaDataInfoList = new ArrayList<>();
		ArrayList<HashMap<String, HashSet<Long>>> validExactlyMatchedCombs = getMatchedCombinations(asSpans, zdbID, clusterID, request);
		
		// Status is cached per table ID, because the candidate's table is the only
		// candidate-specific input to the validator; other columns of an already checked table
		// reuse the result.
		Map<Long, HashMap<String, Boolean>> tableIDVSState = new HashMap<Long, HashMap<String, Boolean>>();
		for(MetaDataInfo metaDataInformation : candidateMetaDataInfoArr) {
			Long targetTableID = metaDataInformation.getTableID();
			// Every target type starts invalid and needs one accepted combination to become valid.
			HashMap<String, Boolean> targetTypeVSStatus = new HashMap<String, Boolean>();
			for(String targetType : targetTypes) {
				targetTypeVSStatus.put(targetType, Boolean.FALSE);
			}
			if(tableIDVSState.containsKey(targetTableID)) {
				targetTypeVSStatus = tableIDVSState.get(targetTableID);
			}
			else {
				if(validExactlyMatchedCombs.size() > 0) {
					if(maxCombinationsLimit != null && validExactlyMatchedCombs.size() > maxCombinationsLimit) {
						updateStatus(targetTypeVSStatus, Boolean.TRUE, targetTypes);
						LOGGER.log(Level.INFO, "Other columns suggestions validation skipped because the probable candidate combinations exceeds 10000");
					}
					else {
						// For each target type, the candidate's table is added to the role that
						// type names, alongside that combination's tables, and the first accepted
						// combination settles it. For example, combination {dimension:{5}} with a
						// measure candidate from table 7 asks the validator about dimensions [5]
						// and measures [7].
						for(String targetType : targetTypes) {
							for(int i = 0; i < validExactlyMatchedCombs.size(); i++) {
								HashMap<String, HashSet<Long>> entityVSTableIDS = validExactlyMatchedCombs.get(i);
								Long[] viewDimensionTableIDs = getTableIDS(targetType, metaDataInformation, entityVSTableIDS, "dimension");
								Long[] viewMeasureTableIDs = getTableIDS(targetType, metaDataInformation, entityVSTableIDS, "measure");
								Long[] filterDimensionTableIDs = getTableIDS(targetType, metaDataInformation, entityVSTableIDS, "datecriteriakey", "stringcriteriakey");
								Long[] filterMeasureTableIDs = getTableIDS(targetType, metaDataInformation, entityVSTableIDS, "numericcriteriakey");
								
								Boolean combValid = combinationValidator.isCombinationValid(zdbID, viewDimensionTableIDs, viewMeasureTableIDs, filterDimensionTableIDs, filterMeasureTableIDs, request);
								if(Objects.equals(combValid, Boolean.TRUE)) {
									targetTypeVSStatus.put(targetType, combValid);
									break;
								}
							}
						}
					}
				}
				else {
					updateStatus(targetTypeVSStatus, Boolean.TRUE, targetTypes);
				}
				// A copy is cached, so the status map read below is not the cached instance.
				tableIDVSState.put(targetTableID, (HashMap<String, Boolean>)targetTypeVSStatus.clone());
			}
			// Every target type must be valid; with 'dimension' and 'measure' both given, a column
			// is kept only when its table fits as both.
			if(isValid(targetTypeVSStatus)) {
				validMetaDataInfoList.add(metaDataInformation);
			}
		}
		return validMetaDataInfoList.toArray(new MetaDataInfo[validMetaDataInfoList.size()]);
	}

	/**
	 * Returns TRUE unless some value is exactly FALSE, so an empty map or null values count as
	 * valid.
	 */
	private static Boolean isValid(HashMap<String, Boolean> targetTypeStatus) {
		Boolean status = Boolean.TRUE;
		Collection<Boolean> values = targetTypeStatus.values();
		for(Boolean value : values) {
			if(Objects.equals(value, Boolean.FALSE)) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	private static void updateStatus(HashMap<String, Boolean> targetMap, Boolean status, String... targetTypes) {
		for(String targetType : targetTypes) {
			targetMap.put(targetType, status);
		}
	}
	
	/**
	 * Collects, per span, the tables it could refer to and sorts them into four roles: dimension,
	 * measure, dimension filter and measure filter. It then expands them into every combination
	 * choosing one table per span. Valid tokens use their stored metadata. Unresolved dimension,
	 * measure and criteriaKey spans are looked up by entity, while unresolved value spans add
	 * nothing. On any exception the error is logged and an empty list is returned.
	 */
	private static ArrayList<HashMap<String, HashSet<Long>>> getMatchedCombinations(ASSpan[] asSpans, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
		NLPTracer.startMethodAction("RAZUtil.getExactlyMatchedCombinations", new StringTrace(""), Boolean.TRUE);
		ArrayList<HashMap<String, HashSet<Long>>> combinations = new ArrayList<>();
		Long startTime = System.currentTimeMillis();
		try {
			List<Set<Long>> dimensionTableIDs = new LinkedList<>();
			List<Set<Long>> measureTableIDs = new LinkedList<>();
			List<Set<Long>> dimensionFilterTableIDs = new LinkedList<>();
			List<Set<Long>> measureFilterTableIDs = new LinkedList<>();
			for (ASSpan asSpan : asSpans) {
				MetaDataInfo[] existingMetaDataInfo = new MetaDataInfo[0];
				String spanType = asSpan.getSpanType();
				String asSpanValue = asSpan.getSpanValue();
				Boolean isValidToken = asSpan.isValidToken();
				switch (spanType) {
				case "dimension": {
					Set<Long> tempTableIDS = getTableIDS(asSpan, dbID, clusterID, request);
					// Only non-empty sets are added, because an empty set would make
					// getCombinations return no combinations at all.
					if (tempTableIDS.size() > 0) {
						dimensionTableIDs.add(tempTableIDS);
					}
					break;
				}
				case "measure": {
					Set<Long> tempTableIDS = getTableIDS(asSpan, dbID, clusterID, request);
					if (tempTableIDS.size() > 0) {
						measureTableIDs.add(tempTableIDS);
					}
					break;
				}
				case "criteriaKey": {
					Pair<Set<Long>, Set<Long>> filterTableIDS = null;
					// A recognised criteriaKey splits its own columns by type; an unrecognised one
					// is looked up, and only its exact-match stages count.
					if (isValidToken) {
						existingMetaDataInfo = asSpan.getMetaInfo();
						filterTableIDS = getFilterTableIDS(existingMetaDataInfo);
					} else {
						RAZMetaMatch metaMatches = DataModelAPI.getMetaCandidatesByEntity(asSpanValue, Boolean.TRUE, dbID, clusterID, request);
						filterTableIDS = getFilterTableIDS(metaMatches.getStageWiseMatches());
					}
					if (filterTableIDS != null) {
						if (filterTableIDS.getFirst().size() > 0) {
							dimensionFilterTableIDs.add(filterTableIDS.getFirst());
						}
						if (filterTableIDS.getSecond().size() > 0) {
							measureFilterTableIDs.add(filterTableIDS.getSecond());
						}
					}
					break;
				}
				case "datefunction": {
					// A recognised date function counts as a dimension on its columns' tables.
					if (isValidToken) {
						existingMetaDataInfo = asSpan.getMetaInfo();
						Set<Long> dateFunTableIDS = getUniqueTableIDS(existingMetaDataInfo);
						if (dateFunTableIDS.size() > 0) {
							dimensionTableIDs.add(dateFunTableIDS);
						}
					}
					break;
				}
				case "datecriteria":
				case "criteria": {
					// Value spans count only once recognised; their tables become dimension
					// filters here, or measure filters for numeric criteria below.
					if (isValidToken) {
						existingMetaDataInfo = asSpan.getMetaInfo();
						Set<Long> criteriaTableIDS = getUniqueTableIDS(existingMetaDataInfo);
						if (criteriaTableIDS.size() > 0) {
							dimensionFilterTableIDs.add(criteriaTableIDS);
						}
					}
					break;
				}
				case "numericcriteria": {
					if (isValidToken) {
						existingMetaDataInfo = asSpan.getMetaInfo();
						Set<Long> criteriaTableIDS = getUniqueTableIDS(existingMetaDataInfo);
						if (criteriaTableIDS.size() > 0) {
							measureFilterTableIDs.add(criteriaTableIDS);
						}
					}
					break;
				}
				default:
					break;
				}
			}
			combinations = getExactlyMatchedCombinations(dimensionTableIDs, measureTableIDs, dimensionFilterTableIDs,
					measureFilterTableIDs);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while doing combinations for column suggestion", e);
		}
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("RAZUtil.getExactlyMatchedCombinations", new StringTrace(""), startTime, endTime,
				TimeNotation.MILLI_SECOND, Boolean.TRUE);
		return combinations;
	}
	
	/**
	 * Unions the combination's table sets for the given roles, and adds the candidate's table when
	 * the candidate's type is one of them. For example, roles 'datecriteriakey' and
	 * 'stringcriteriakey' with combination {stringcriteriakey:{3}} and a 'stringcriteriakey'
	 * candidate from table 9 give tables 3 and 9.
	 */
	private static Long[] getTableIDS(String nextTemplate, MetaDataInfo nextMetaDataInformation,
			Map<String, HashSet<Long>> entityVSTableIDS, String... templates) {
		Set<Long> tableIDS = new HashSet<>();
		for (String template : templates) {
			if (entityVSTableIDS.containsKey(template)) {
				tableIDS.addAll((HashSet<Long>) entityVSTableIDS.get(template).clone());
			}
			if (nextTemplate.equals(template)) {
				tableIDS.add(nextMetaDataInformation.getTableID());
			}
		}
		return tableIDS.toArray(new Long[tableIDS.size()]);
	}
	
	/**
	 * A recognised span uses its own columns' tables. If that gives nothing, the span text is
	 * looked up, and the column and table-column stages (actual or synonym, direct or stemmed) are
	 * gathered in a fixed order. When none of those stages matched, all ranked matches are used
	 * instead. The result is capped by RAZUtil.limitNumberOfTables.
	 */
	private static Set<Long> getTableIDS(ASSpan asSpan, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
		Set<Long> uniqueTableIDS = new HashSet<>();
		Boolean isValidToken = asSpan.isValidToken();
		String spanType = asSpan.getSpanType();
		String spanValue = asSpan.getSpanValue();
		if (isValidToken) {
			uniqueTableIDS.addAll(getUniqueTableIDS(asSpan.getMetaInfo()));
		}
		if (uniqueTableIDS.isEmpty()) {
			RAZMetaMatch metaMatches = DataModelAPI.getMetaCandidatesByEntity(spanValue, Boolean.TRUE, dbID, clusterID, request);
			Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInformationList = metaMatches.getStageWiseMatches();
			List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
			if (metaMatchStageVSMetaDataInformationList.containsKey(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT)) {
				metaDataInfoList
						.addAll(metaMatchStageVSMetaDataInformationList.get(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT));
			}
			if (metaMatchStageVSMetaDataInformationList.containsKey(DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED)) {
				metaDataInfoList
						.addAll(metaMatchStageVSMetaDataInformationList.get(DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED));
			}
			if (metaMatchStageVSMetaDataInformationList.containsKey(DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT)) {
				metaDataInfoList
						.addAll(metaMatchStageVSMetaDataInformationList.get(DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT));
			}
			if (metaMatchStageVSMetaDataInformationList.containsKey(DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED)) {
				metaDataInfoList
						.addAll(metaMatchStageVSMetaDataInformationList.get(DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED));
			}
			if (metaMatchStageVSMetaDataInformationList.containsKey(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT)) {
				metaDataInfoList.addAll(
						metaMatchStageVSMetaDataInformationList.get(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT));
			}
			if (metaMatchStageVSMetaDataInformationList.containsKey(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED)) {
				metaDataInfoList.addAll(
						metaMatchStageVSMetaDataInformationList.get(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED));
			}
			if (metaMatchStageVSMetaDataInformationList.containsKey(DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT)) {
				metaDataInfoList.addAll(
						metaMatchStageVSMetaDataInformationList.get(DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT));
			}
			if (metaMatchStageVSMetaDataInformationList.containsKey(DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED)) {
				metaDataInfoList.addAll(
						metaMatchStageVSMetaDataInformationList.get(DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED));
			}
			if (metaDataInfoList.size() > 0) {
				uniqueTableIDS = getViewTableIDS(
						metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]));
			} else {
				uniqueTableIDS = getViewTableIDS(metaMatches.getRankedMatches());
			}
		}
		return uniqueTableIDS;
	}

	private static Set<Long> getUniqueTableIDS(MetaDataInfo[] metaDataInformationArr) {
		Set<Long> uniqueTableIDS = new HashSet<Long>();
		// A null array gives an empty set before the table cap.
		if (metaDataInformationArr != null) {
			for (MetaDataInfo metaDataInformation : metaDataInformationArr) {
				uniqueTableIDS.add(metaDataInformation.getTableID());
			}
		}
		return RAZUtil.limitNumberOfTables(uniqueTableIDS);
	}
	
	/**
	 * Gives a unique list of tableIDS for every metaDatainformation provided in a array
	 */
	private static Set<Long> getViewTableIDS(MetaDataInfo[] metaDataInfoArr) { 
		// The LinkedHashSet keeps tables in first-seen order before the cap is applied.
		Set<Long> tableIDSet = new LinkedHashSet<Long>();
		for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
			tableIDSet.add(metaDataInfo.getTableID());
		}
		return RAZUtil.limitNumberOfTables(tableIDSet);
	}
	
	/**
	 * Splits the columns' tables into dimension and measure filter sets by column type, then caps
	 * the pair; a null array gives two empty sets.
	 */
	private static Pair<Set<Long>, Set<Long>> getFilterTableIDS(MetaDataInfo[] metaDataInformationArr) {
		Set<Long> dimensionFilterTableIDS = new HashSet<Long>();
		Set<Long> measureFilterTableIDS = new HashSet<Long>();
		if(metaDataInformationArr != null) {
			updateDimMeaFilters(metaDataInformationArr, dimensionFilterTableIDS, measureFilterTableIDS);
		}
		Pair<Set<Long>, Set<Long>> dimFilterTableIDS = new Pair<>(dimensionFilterTableIDS, measureFilterTableIDS);
		return RAZUtil.limitNumberOfTables(dimFilterTableIDS);
	}
	
	/**
	 * Only columns from the exact-match stages count; a null map gives two empty sets.
	 */
	private static Pair<Set<Long>, Set<Long>> getFilterTableIDS(Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInfo) {
		List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
		Set<Long> filterDimensiontableIDS = new HashSet<Long>();
		Set<Long> filterMeasuretableIDS = new HashSet<Long>();
		if(metaMatchStageVSMetaDataInfo != null) {
			for(DBMetaMatchSubStage metaMatchStage : RAZConstants.EXACT_MATCH_STAGES) {
				if(metaMatchStageVSMetaDataInfo.containsKey(metaMatchStage)) {
					metaDataInfoList.addAll(metaMatchStageVSMetaDataInfo.get(metaMatchStage));
				}
			}
			updateDimMeaFilters(metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]), filterDimensiontableIDS, filterMeasuretableIDS);
		}
		Pair<Set<Long>, Set<Long>> filterTableIDS = new Pair<>(filterDimensiontableIDS, filterMeasuretableIDS);
		return RAZUtil.limitNumberOfTables(filterTableIDS);
	}

	/**
	 * Numeric and percent columns mark their table as a measure filter; every other type, and a
	 * missing type, marks it as a dimension filter. A table with columns of both kinds lands in
	 * both sets.
	 */
	private static void updateDimMeaFilters(MetaDataInfo[] metaDataInfoArr, Set<Long> filterDimensiontableIDS, Set<Long> filterMeasuretableIDS) {
		for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
			ColumnType columnType = metaDataInfo.getColumnType();
			if(columnType != null) {
				if(RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
					filterMeasuretableIDS.add(metaDataInfo.getTableID());
				}
				else {
					filterDimensiontableIDS.add(metaDataInfo.getTableID());
				}
			}
			else {
				filterDimensiontableIDS.add(metaDataInfo.getTableID());
			}
		}
	}
	
	/**
	 * Folds each span's table set into the product in a fixed role order. For example, dimension
	 * set {1,2} and measure set {3} give {dimension:{1},measure:{3}} and
	 * {dimension:{2},measure:{3}}. A second dimension set {1} instead gives {dimension:{1}} and
	 * {dimension:{1,2}}. The count is the product of the set sizes, so three spans with four
	 * tables each give 64.
	 */
	private static ArrayList<HashMap<String, HashSet<Long>>> getExactlyMatchedCombinations(List<Set<Long>> dimensionTableIDs, List<Set<Long>> measureTableIDs, List<Set<Long>> dimensionFilterTableIDs, List<Set<Long>> measureFilterTableIDs) {
		ArrayList<HashMap<String,HashSet<Long>>> combinations = new ArrayList<>();
		for(int i = 0; i < dimensionTableIDs.size(); i++) {
			Set<Long> indvDimTableIDS = dimensionTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvDimTableIDS, "dimension", combinations);
			combinations = tempCombiations;
		}
		for(int i = 0; i < measureTableIDs.size(); i++) {
			Set<Long> indvMeaTableIDs = measureTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvMeaTableIDs, "measure", combinations);
			combinations = tempCombiations;
		}
		for(int i = 0; i < dimensionFilterTableIDs.size(); i++) {
			Set<Long> indvDimFilterTableIDS = dimensionFilterTableIDs.get(i);
			// All dimension filters, date ones included, go under 'stringcriteriakey';
			// getMetaDataInfoThatStartWith reads that key together with 'datecriteriakey'.
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvDimFilterTableIDS, "stringcriteriakey", combinations);
			combinations = tempCombiations;
		}
		for(int i = 0; i < measureFilterTableIDs.size(); i++) {
			Set<Long> indMeaFilterTableIDS = measureFilterTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indMeaFilterTableIDS, "numericcriteriakey", combinations);
			combinations = tempCombiations;
		}
		return combinations;
	}
	
	/**
	 * Pairs each table ID with every existing combination by adding it to the role's set. When
	 * there are no combinations yet, it starts one single-table combination per ID. An empty
	 * tableIDS returns an empty list.
	 */
	private static ArrayList<HashMap<String, HashSet<Long>>> getCombinations(Set<Long> tableIDS, String template, ArrayList<HashMap<String, HashSet<Long>>> existingCombinations) {
		ArrayList<HashMap<String, HashSet<Long>>> newCombinations = new ArrayList<>();
		for(Long tableID : tableIDS) {
			if(existingCombinations.size() > 0) {
				for(int i = 0; i < existingCombinations.size(); i++) {
					// The map clone is shallow, so other roles' sets stay shared between
					// combinations; every change replaces a set rather than editing it.
					HashMap<String, HashSet<Long>> clonedExistingComb = (HashMap<String, HashSet<Long>>)existingCombinations.get(i).clone();
					if(clonedExistingComb.containsKey(template)) {
						// copy the set so that combinations don't share it
						HashSet<Long> clonedTableIDS = new HashSet<>(clonedExistingComb.get(template));
						clonedTableIDS.add(tableID);
						clonedExistingComb.put(template, clonedTableIDS);
					}
					else {
						HashSet<Long> tempTableIDS = new HashSet<>();
						tempTableIDS.add(tableID);
						clonedExistingComb.put(template, tempTableIDS);
					}
					newCombinations.add(clonedExistingComb);
				}
			}
			else {
				HashMap<String, HashSet<Long>> temp = new HashMap<>();
				HashSet<Long> tempTableIDS = new HashSet<>();
				tempTableIDS.add(tableID);
				temp.put(template, tempTableIDS);
				newCombinations.add(temp);
			}
		}
		return newCombinations;
	}
}
