/*
 * Builds alternate suggestions for one span of an auto-suggested query and returns them as a JSON
 * string. The public entry point first maps the target index from the original spans onto the
 * refined spans and computes the target's character range in the refined text. It then switches on
 * the target span's type to a helper that gathers replacement candidates: other columns for
 * dimensions and measures, other function names, other string or date criteria values, chart types
 * or sort types. Column names and string data values are ordered by getSortedValues, which ranks
 * candidate strings by how closely they match the target text. Each branch passes its candidates,
 * a ranking category and the character range to SuggestionToJSON, whose output is returned.
 */
package com.zoho.nlp.raz.autosuggestion.alternatesuggestions;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.fuzzystring.FuzzyStringMatcherUtil;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.EntitiesGrouper;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASEngineConstants;
import com.zoho.nlp.raz.autosuggestion.ASTemplateGenerator;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.autosuggestion.ranking.SuggestionRankingEngine;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.raz.autosuggestion.suggester.column.AssociatedColumnDetailsFinderUtil;
import com.zoho.nlp.raz.autosuggestion.suggester.column.ColumnEntityValuesFinder;
import com.zoho.nlp.raz.autosuggestion.suggester.criteria.DateCriteriaSuggester;
import com.zoho.nlp.raz.autosuggestion.suggester.reportstype.ReportsTypeFinder;
import com.zoho.nlp.raz.autosuggestion.suggester.sort.SortTypeFinder;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.data.StringColumnData;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaMatch;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.plugin.reports.ReportsPluginConstants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * Holds no instance state; the only field is the static logger, so instance and static helpers
 * share nothing between calls.
 */
public class AlternateSuggestionsGenerator {

	/**
	 * Used only by getSortedValues to record a failed ranking pass before it falls back to the
	 * unranked input.
	 */
	private static final Logger LOGGER = Logger.getLogger(AlternateSuggestionsGenerator.class.getName());

	/**
	 * Returns the JSON built by SuggestionToJSON for the span at orginalTargetPosition in
	 * orgASSpans. Branch choice depends on the matching refined span's type, and the reported
	 * range is measured on the refined spans. Exceptions from the metadata, data and
	 * interpretation helpers are not caught here and reach the caller.
	 */
	public String getAlternateSuggestions(ASSpan[] orgASSpans, int orginalTargetPosition,
			ASQueryDetails asQueryDetails, String queryJSON, ASSpan[] refinedOrgASSpans,
			QueryDetails nlpQueryDetails, Span[] nerSpans, String[] stdTokens, String[] stemmedTokens,
			String partialEnteredQuery, Integer startIndex, Integer endIndex, String requestID, Long zdbid, Long clusterID, Long tableID,
			HttpServletRequest request)
			throws ClassNotFoundException, Exception {
		// Yields -1 whenever the target cannot be lined up with a refined span; that value must be
		// handled before any refined span is indexed.
		int refinedTargetPosition = getRefinedTargetPosition(orgASSpans, refinedOrgASSpans, orginalTargetPosition);
		ASInterpreter asInterpreter = new ASInterpreter();

		// using json api
		SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
		String suggestionCategory = new String("");

		@SuppressWarnings("unused")
		String alternateColumDimesion = new String("");

		// An unaligned target still produces a response: an "other" payload with no values and a
		// 0..0 range, returned before refinedOrgASSpans is indexed with -1.
		if (refinedTargetPosition == -1) {
			String[] otherValues = {};
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("other");
			return suggestionToJSON.getAlternateSuggestionJSON(otherValues, "other", suggestionCategory,
					refinedOrgASSpans, refinedTargetPosition, 0, 0, requestID, zdbid, clusterID, request);
		}

		ASSpan targetASSpan = refinedOrgASSpans[refinedTargetPosition];
		String targetType = targetASSpan.getSpanType();
		String targetValue = targetASSpan.getSpanValue();
		MetaDataInfo[] targetMetaDataInformation = targetASSpan.getMetaInfo();

		// Commonly used for all the cases
		int suggestionStartIndex = getSuggestionStartIndex(refinedOrgASSpans, refinedTargetPosition);
		// The end index is inclusive. With refined spans "show " and "sales" and target position
		// 1, start is 5 and end is 5 + 5 - 1 = 9.
		int suggestionEndIndex = suggestionStartIndex + targetValue.length() - 1;

		// Interpretations of the query with the target span left out are computed once here; the
		// dimension/measure and criteria branches use them to find what else could fill the
		// target's slot.
		RAZDetails[] razDetailsArr = asInterpreter.getASMapperCombinationsBySkippingTargetEntity(refinedOrgASSpans,
				refinedTargetPosition, zdbid, clusterID, tableID, request);

		switch (targetType) {
		case "dimension":
		case "measure": {

			// Asks for columns that fit the same template as the target, i.e. the dimension or
			// measure slot, given the rest of the query. The result map is keyed by template name.
			String[] nextTemplates = { targetType };
			Map<String, MetaDataInfo[]> alternateMetaDataInformationMap = ColumnEntityValuesFinder
					.getColumnEntityValues(razDetailsArr, nextTemplates, orgASSpans, null, null, Boolean.TRUE,
							RAZConstants.MAX_COLUMNS_FOR_ALTERNATE_SUGGESTIONS, zdbid, clusterID, tableID, request);

			// A LinkedHashSet keeps the finder's order while dropping metadata entries returned
			// more than once.
			Set<MetaDataInfo> alternateMetaDataInformation = new LinkedHashSet<>();
			if (targetType.equals("criteriaKey")) {
				Set<String> granularCriteriaKeys = ASUtil.getGranularCriteriaKey(targetMetaDataInformation);
				for (String criteriaKey : granularCriteriaKeys) {
					alternateMetaDataInformation.addAll(Arrays.asList(alternateMetaDataInformationMap.get(criteriaKey)));
				}
			} else {
				alternateMetaDataInformation.addAll(Arrays.asList(alternateMetaDataInformationMap.get(targetType)));
			}

			// For a dimension or measure target this returns null, because only criteriaKey
			// targets collect column types.
			Set<ColumnType> whiteListedColumnTypes = getWhiteListedColumnTypesForAltSuggestions(targetType,
					targetASSpan);
			// Puts columns from tables whose names match the target text first, then the rest
			// ordered by name similarity to the target.
			Map<String, List<MetaDataInfo>> refinedLocationMap = getRefinedAlternateMetaDataInformation(
					new ArrayList<MetaDataInfo>(alternateMetaDataInformation), targetValue, whiteListedColumnTypes, zdbid, clusterID, request);
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory(targetType);

			return suggestionToJSON.getAlternateColumnsSuggestionJSON(refinedOrgASSpans, targetType, suggestionCategory,
					refinedTargetPosition, refinedLocationMap, suggestionStartIndex, suggestionEndIndex, zdbid, request, requestID);


		}

		case "datefunction": {
			// Finds date criteria key columns that fit the query context;
			// getAlternateDateFunctions uses them only when neither the target nor its group
			// carries a date column.
			MetaDataInfo[] dateFnMetaDataInformation = getMetaDataInformationForAlternateSuggestions(
					"datecriteriakey", asInterpreter, refinedOrgASSpans, refinedTargetPosition,
					stemmedTokens, orgASSpans, null, zdbid, clusterID, tableID, request);
			// Maps each alternate date function name to the date columns it would apply to.
			Map<String, Set<IDHolder>> otherDateFunctions = getAlternateDateFunctions(targetValue, refinedOrgASSpans,
					refinedTargetPosition, nerSpans, stdTokens, stemmedTokens, dateFnMetaDataInformation);
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("datefunction");
			return suggestionToJSON.getAlternateSuggestionJSON(otherDateFunctions, "datefunction", suggestionCategory,
					refinedOrgASSpans, refinedTargetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterID, request);
		}
		case "function": {
			// The list depends on the current function's family and, for measure functions, on the
			// column type of the grouped column.
			String[] possibleFunctions = getAlternateFunctions(targetValue, refinedOrgASSpans, refinedTargetPosition,
					nerSpans, stdTokens, stemmedTokens);
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("function");
			return suggestionToJSON.getAlternateSuggestionJSON(possibleFunctions, targetType, suggestionCategory,
					refinedOrgASSpans, refinedTargetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterID, request);
		}
		case "windowfunction": {
			// All known window functions except the one currently in the query.
			String[] possibleWindowFunctions = getAlternateWindowFunctions(targetValue, refinedOrgASSpans,
					refinedTargetPosition, nerSpans, stdTokens, stemmedTokens);
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("windowfunction");
			return suggestionToJSON.getAlternateSuggestionJSON(possibleWindowFunctions, targetType, suggestionCategory,
					refinedOrgASSpans, refinedTargetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterID, request);
		}
		case "criteria": {
			// Maps each alternate data value to the columns that hold it; see
			// getAlternateStringCriteria for the two lookup paths.
			Map<String, Set<IDHolder>> otherStringDataVSIDHolders = getAlternateStringCriteria(orgASSpans,
					refinedOrgASSpans, targetValue, refinedTargetPosition, razDetailsArr, nerSpans, stdTokens,
					stemmedTokens, zdbid, clusterID, tableID, request);
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("criteria");
			return suggestionToJSON.getAlternateSuggestionJSON(otherStringDataVSIDHolders, "criteria", suggestionCategory,
					refinedOrgASSpans, refinedTargetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterID, request);
		}
		case "datecriteria": {
			// Same context lookup as the datefunction branch, supplying fallback columns for date
			// criteria.
			MetaDataInfo[] dateCrMetaDataInformation = getMetaDataInformationForAlternateSuggestions(
					"datecriteriakey", asInterpreter, refinedOrgASSpans, refinedTargetPosition,
					stemmedTokens, orgASSpans, null, zdbid, clusterID, tableID, request);
			Map<String, Set<IDHolder>> otherDateCriteria = getAlternateDateCriteria(refinedOrgASSpans,
					refinedTargetPosition, nerSpans, stdTokens, stemmedTokens, dateCrMetaDataInformation, zdbid, clusterID, request);
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("datecriteria");
			return suggestionToJSON.getAlternateSuggestionJSON(otherDateCriteria, "datecriteria", suggestionCategory,
					refinedOrgASSpans, refinedTargetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterID, request);
		}
		case "reporttype": {
			// Chart types come from the original spans, whereas sort types below are derived from
			// the refined spans and the refined position.
			String[] reportsTypes = ReportsTypeFinder.getChartType(orgASSpans);
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("reporttype");
			return suggestionToJSON.getAlternateSuggestionJSON(reportsTypes, "reporttype", suggestionCategory,
					refinedOrgASSpans, refinedTargetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterID, request);
		}
		case "sort": {
			String[] sortTypes = SortTypeFinder.getSortTypes(refinedOrgASSpans, refinedTargetPosition);
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("sort");
			return suggestionToJSON.getAlternateSuggestionJSON(sortTypes, "sort", suggestionCategory, refinedOrgASSpans,
					refinedTargetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterID, request);
		}
		// Any other span type also gets an empty "other" payload, but unlike the unaligned case it
		// carries the target's real range.
		default: {
			String[] otherValues = {};
			suggestionCategory = SuggestionRankingEngine.getSuggestionCategory("other");
			return suggestionToJSON.getAlternateSuggestionJSON(otherValues, "other", suggestionCategory,
					refinedOrgASSpans, refinedTargetPosition, suggestionStartIndex, suggestionEndIndex, requestID, zdbid, clusterID, request);
		}
		}
	}

	/**
	 * Orders candidate columns in two tiers. First come columns of tables whose name or synonym
	 * matches targetValue, taken in stage order: actual direct, actual stemmed, synonym direct,
	 * synonym stemmed; each such column is removed from the pool. The remaining columns are
	 * grouped by AssociatedColumnDetailsFinderUtil, their group keys ranked by getSortedValues
	 * against the lowercased target, and appended. The combined list is grouped once more and that
	 * map is returned.
	 */
	private static Map<String, List<MetaDataInfo>> getRefinedAlternateMetaDataInformation(
			List<MetaDataInfo> metaDataInfoList, String targetValue, Set<ColumnType> whiteListedColumnTypes, Long zdbid, Long clusterId,
			HttpServletRequest request) throws Exception {

		// Matches the target text against metadata names; the result is split by match stage so
		// the table stages can be read in priority order.
		RAZMetaMatch metaMatch = DataModelAPI.getMetaCandidatesByEntity(targetValue, Boolean.TRUE, zdbid, clusterId, request);
		Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInfoMap = metaMatch
				.getStageWiseMatches();
		// The pool of candidates still to be ranked, keyed by IDHolder so table lookups can find
		// and remove them.
		Map<IDHolder, MetaDataInfo> idHolderVSMetaDataInfo = AlternateSuggestionsGenerator
				.getIDHolderVSMetaDataInfo(metaDataInfoList);

		Map<IDHolder, MetaDataInfo> rankedIDHolderVSMetaDataInformation = new LinkedHashMap<>();

		// The order of these four checks sets the rank: a column reached through a direct
		// table-name match precedes one reached only through a stemmed or synonym match.
		if (metaMatchStageVSMetaDataInfoMap.containsKey(DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT)) {
			List<MetaDataInfo> directTableList = metaMatchStageVSMetaDataInfoMap
					.get(DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT);
			updateIDHolderMetaDataInfoForTable(directTableList, idHolderVSMetaDataInfo, rankedIDHolderVSMetaDataInformation, zdbid, request);
		}
		if (metaMatchStageVSMetaDataInfoMap.containsKey(DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED)) {
			List<MetaDataInfo> directTableList = metaMatchStageVSMetaDataInfoMap
					.get(DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED);
			updateIDHolderMetaDataInfoForTable(directTableList, idHolderVSMetaDataInfo, rankedIDHolderVSMetaDataInformation, zdbid, request);
		}
		if (metaMatchStageVSMetaDataInfoMap.containsKey(DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT)) {
			List<MetaDataInfo> directTableList = metaMatchStageVSMetaDataInfoMap
					.get(DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT);
			updateIDHolderMetaDataInfoForTable(directTableList, idHolderVSMetaDataInfo, rankedIDHolderVSMetaDataInformation, zdbid, request);
		}
		if (metaMatchStageVSMetaDataInfoMap.containsKey(DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED)) {
			List<MetaDataInfo> directTableList = metaMatchStageVSMetaDataInfoMap
					.get(DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED);
			updateIDHolderMetaDataInfoForTable(directTableList, idHolderVSMetaDataInfo, rankedIDHolderVSMetaDataInformation, zdbid, request);
		}

		// The first tier, in the order its columns were moved out of the pool.
		List<MetaDataInfo> rankedMetaDataInfoList = new ArrayList<>();
		rankedMetaDataInfoList.addAll(rankedIDHolderVSMetaDataInformation.values());

		// What remains after the table-matched columns were removed, so the second tier never
		// repeats a first-tier column.
		List<MetaDataInfo> remainingMetaDataInfoList = new ArrayList<MetaDataInfo>(
				idHolderVSMetaDataInfo.values());
		Map<String, List<MetaDataInfo>> deDuplicatedMetaDataInformationMap = AssociatedColumnDetailsFinderUtil
				.getRefinedMetaDataInformation(remainingMetaDataInfoList.toArray(new MetaDataInfo[remainingMetaDataInfoList.size()]),
						whiteListedColumnTypes, zdbid, request);

		Set<String> remainingValues = deDuplicatedMetaDataInformationMap.keySet();

		// When targetValue is null nothing from the second tier is appended, so only table-matched
		// columns reach the result.
		if (targetValue != null) {
			String lowerCasedTargetTokenValue = targetValue.toLowerCase();

			String[] rankedColumnValues = getSortedValues(lowerCasedTargetTokenValue,
					remainingValues.toArray(new String[remainingValues.size()]));

			for (String columnValue : rankedColumnValues) {
				if (deDuplicatedMetaDataInformationMap.containsKey(columnValue)) {
					rankedMetaDataInfoList.addAll(deDuplicatedMetaDataInformationMap.get(columnValue));
				}
			}
		}

		// Grouping the combined ordered list again applies the column-type whitelist and
		// deduplication to the first tier as well.
		deDuplicatedMetaDataInformationMap = AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation(
				rankedMetaDataInfoList.toArray(new MetaDataInfo[rankedMetaDataInfoList.size()]), whiteListedColumnTypes, zdbid, request);

		return deDuplicatedMetaDataInformationMap;
	}

	/**
	 * Keys keep first-seen order. If two entries share an IDHolder, the later entry replaces the
	 * value but the key keeps its original position, as LinkedHashMap does on re-insertion.
	 */
	private static Map<IDHolder, MetaDataInfo> getIDHolderVSMetaDataInfo(
			List<MetaDataInfo> metaDataInfoList) {
		Map<IDHolder, MetaDataInfo> idHolderVSMetaDataInfo = new LinkedHashMap<>();
		for (MetaDataInfo metaDataInfo : metaDataInfoList) {
			idHolderVSMetaDataInfo.put(metaDataInfo.getIDHolder(), metaDataInfo);
		}
		return idHolderVSMetaDataInfo;
	}

	/**
	 * For every matched table, fetches all its columns and moves each one still in the pool into
	 * the ranked map. Both maps are mutated: the ranked map grows and the pool shrinks, which is
	 * what keeps the caller's second tier free of first-tier columns.
	 */
	private static void updateIDHolderMetaDataInfoForTable(List<MetaDataInfo> tableMetaInfoList,
			Map<IDHolder, MetaDataInfo> idHolderVSMetaDataInfo,
			Map<IDHolder, MetaDataInfo> rankedIDHolderVSMetaDataInformation, Long dbID, HttpServletRequest request) throws Exception {
		for (MetaDataInfo tableMetaInfo : tableMetaInfoList) {
			// The database id comes from the caller; cluster and table ids come from the matched
			// table's metadata.
			MetaDataInfo[] columns = DataModelAPI.getAllColumnsFromTable(dbID, tableMetaInfo.getClusterID(),
					tableMetaInfo.getTableID(), request);
			for (MetaDataInfo column : columns) {
				IDHolder idHolder = column.getIDHolder();
				if (idHolderVSMetaDataInfo.containsKey(idHolder)) {
					MetaDataInfo tempMetaDataInfo = idHolderVSMetaDataInfo.get(idHolder);
					if (!rankedIDHolderVSMetaDataInformation.containsKey(idHolder)) {
						rankedIDHolderVSMetaDataInformation.put(idHolder, tempMetaDataInfo);
					}
					// Removing the column means a later table stage cannot rank it again, and the
					// remaining pool no longer contains it.
					idHolderVSMetaDataInfo.remove(idHolder);
				}
			}
		}
	}

	/**
	 * Convenience overload that passes null as the candidate list to the full version.
	 */
	private MetaDataInfo[] getMetaDataInformationForAlternateSuggestions(String entity, ASInterpreter asInterpreter,
			ASSpan[] refinedOrgASSpans, Integer refinedTargetPosition, String[] stemmedTokens, ASSpan[] orgASSpans,
			String partialEnteredQuery, Long zdbid, Long clusterID, Long tabledID, HttpServletRequest request) throws Exception {
		return getMetaDataInformationForAlternateSuggestions(entity, asInterpreter,
				refinedOrgASSpans, refinedTargetPosition, stemmedTokens, orgASSpans, partialEnteredQuery, null, zdbid, clusterID, tabledID, request);
	}

	/**
	 * Recomputes the interpretations with the target span skipped, asks ColumnEntityValuesFinder
	 * for columns fitting the single template named by entity, and filters them through
	 * ASUtil.getValidMetaDataInformation against candidateMetaDataInformation.
	 */
	private MetaDataInfo[] getMetaDataInformationForAlternateSuggestions(String entity, ASInterpreter asInterpreter,
			ASSpan[] refinedOrgASSpans, Integer refinedTargetPosition, String[] stemmedTokens, ASSpan[] orgASSpans,
			String partialEnteredQuery, MetaDataInfo[] candidateMetaDataInformation, Long zdbid, Long clusterID, Long tabledID, HttpServletRequest request)
			throws Exception {

		RAZDetails[] razDetailsArr = asInterpreter.getASMapperCombinationsBySkippingTargetEntity(refinedOrgASSpans,
				refinedTargetPosition, zdbid, clusterID, tabledID, request);
		String[] nextTemplates = { entity };
		Map<String, MetaDataInfo[]> alternateMetaDataInformationMap = ColumnEntityValuesFinder
				.getColumnEntityValues(razDetailsArr, nextTemplates, orgASSpans, null, partialEnteredQuery,
						Boolean.TRUE, RAZConstants.MAX_COLUMNS_FOR_ALTERNATE_SUGGESTIONS, zdbid, clusterID, tabledID, request);

		// Taken from the map as is, so an entity the finder did not return arrives as null.
		MetaDataInfo[] possibleMetaDataInformation = alternateMetaDataInformationMap.get(entity);
		return ASUtil.getValidMetaDataInformation(possibleMetaDataInformation, candidateMetaDataInformation);
	}

	/**
	 * Collects the column types of the target's own metadata, but only for a span typed
	 * "criteriaKey". Returns null rather than an empty set when nothing was collected, so every
	 * other span type, and a criteriaKey span with no metadata, yields null.
	 */
	private Set<ColumnType> getWhiteListedColumnTypesForAltSuggestions(String targetType, ASSpan targetASSpan) {
		Set<ColumnType> whiteListedColumnTypes = new HashSet<>();
		if (targetType.equals("criteriaKey")) {
			MetaDataInfo[] columnDetails = targetASSpan.getMetaInfo();
			if (columnDetails != null) {
				for (int i = 0; i < columnDetails.length; i++) {
					whiteListedColumnTypes.add(columnDetails[i].getColumnType());
				}
			}
		}
		return (whiteListedColumnTypes.size() > 0 ? whiteListedColumnTypes : null);
	}

	/**
	 * The offset is the length of all span values before the target joined together. With spans
	 * "top ", "5 " and a target at position 2 it is 4 + 2 = 6.
	 */
	private static int getSuggestionStartIndex(ASSpan[] asSpans, int targetPosition) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < targetPosition; i++) {
			stringBuilder.append(asSpans[i].getSpanValue());
		}
		return stringBuilder.toString().length();
	}

	/**
	 * Finds the refined span that stands for the original target. An index past the original spans
	 * gives -1, and index 0 gives 0. Equal span counts with an identical value at the same index
	 * keep the index. Otherwise the original spans before the target are joined, and refined spans
	 * are accumulated until their joined text equals that prefix exactly; the next refined span
	 * must then equal the target after lowercasing and space trimming, or the result is -1. A
	 * prefix that is never matched exactly also gives -1.
	 */
	private static int getRefinedTargetPosition(ASSpan[] orgASSpans, ASSpan[] refinedASSpans,
			int originalTargetPosition) throws UnsupportedEncodingException {
		if (originalTargetPosition < orgASSpans.length) {
			String targetValue = orgASSpans[originalTargetPosition].getSpanValue();
			String lowerCasedTargetValue = ASUtil.convertToLowerCase(targetValue);
			String trimmedLowerCasedTargetValue = RAZUtil.getSpaceTrimmedValue(lowerCasedTargetValue);
			// Index 0 is returned without looking at the refined spans, because nothing precedes
			// the target.
			if (originalTargetPosition == 0) {
				return 0;
			}
			// Fast path: when refinement kept the span count and the target's text, the position
			// is unchanged.
			if ((orgASSpans.length == refinedASSpans.length)
					&& refinedASSpans[originalTargetPosition].getSpanValue().equals(targetValue)) {
				return originalTargetPosition;
			}
			StringBuilder orgASSpansValueBuilder = new StringBuilder("");
			// Example: original "sales ", "by ", "regon" with target 2 gives the prefix "sales by
			// "; refined "sales by ", "regon" reaches that prefix at index 0, and "regon" at index
			// 1 matches, so 1 is returned.
			for (int i = 0; i < originalTargetPosition; i++) {
				orgASSpansValueBuilder.append(orgASSpans[i].getSpanValue());
			}
			String orgASSpanValue = orgASSpansValueBuilder.toString();

			StringBuilder refinedASSpanValueBuilder = new StringBuilder();
			for (int i = 0; i < refinedASSpans.length; i++) {
				String refinedASSpanValue = refinedASSpans[i].getSpanValue();
				refinedASSpanValueBuilder.append(refinedASSpanValue);
				String tempRefinedASSpanValue = refinedASSpanValueBuilder.toString();
				if (tempRefinedASSpanValue.equals(orgASSpanValue)) {
					int tempTargetPos = i + 1;
					if (tempTargetPos < refinedASSpans.length) {
						String tempTargetValue = refinedASSpans[i + 1].getSpanValue();
						String lowerCasedTempTargetValue = ASUtil.convertToLowerCase(tempTargetValue);
						String trimmedLowerCasedTempTargetValue = RAZUtil
								.getSpaceTrimmedValue(lowerCasedTempTargetValue);
						// The first exact prefix match decides the outcome: the following refined
						// span either matches the target or the whole lookup fails.
						if (trimmedLowerCasedTempTargetValue.equals(trimmedLowerCasedTargetValue)) {
							return tempTargetPos;
						} else {
							return -1;
						}

					}
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Collects the date columns the function applies to. Grouped spans are scanned in order, and
	 * the first one holding any DATE column contributes those columns; the target span's own
	 * columns are then added. If any were found, the current function and every other function of
	 * its family map to that one Set instance. If none were found, only the current function is
	 * mapped, to the fallback date columns.
	 */
	private Map<String, Set<IDHolder>> getAlternateDateFunctions(String currentFunction, ASSpan[] asSpans,
			int refinedTargetPosition, Span[] nerSpans, String[] standardizedTokens, String[] stemmedTokens,
			MetaDataInfo[] dateFnMetaDataInformation) throws Exception {
		EntitiesGrouper entitiesGrouper = new EntitiesGrouper();
		ArrayList<GroupInfo> groupInfoList = entitiesGrouper.getEntititesGroupInfo(asSpans, nerSpans,
				standardizedTokens, stemmedTokens, refinedTargetPosition);

		Set<IDHolder> targetIDHolders = new LinkedHashSet<>();

		ASSpan targetASSpan = asSpans[refinedTargetPosition];

		if (groupInfoList != null) {
			for (int i = 0; i < groupInfoList.size(); i++) {
				GroupInfo groupInfo = groupInfoList.get(i);
				Integer asSpanIndex = groupInfo.getASSpanIndex();
				ASSpan asSpan = asSpans[asSpanIndex];
				MetaDataInfo[] columnDetails = asSpan.getMetaInfo();
				if (columnDetails.length > 0) {
					for (MetaDataInfo metaDataInformation : columnDetails) {
						if (metaDataInformation.getColumnType() == ColumnType.DATE) {
							targetIDHolders.add(metaDataInformation.getIDHolder());
						}
					}
					// Stops at the first grouped span that yielded a date column, so later groups
					// never add more.
					if (targetIDHolders.size() > 0) {
						break;
					}
				}
			}
		}
		Map<String, Set<IDHolder>> dateFunctionWiseMetaDataInformation = new LinkedHashMap<>();
		if (targetASSpan.getMetaInfo().length > 0) {
			MetaDataInfo[] metaDataInformation = targetASSpan.getMetaInfo();
			IDHolder[] idHolderArr = RAZUtil.getIDHolders(metaDataInformation);
			targetIDHolders.addAll(Arrays.asList(idHolderArr));
		}

		if (targetIDHolders.size() > 0) {
			String functionType = EntityFunction.getFunctionType(currentFunction);
			Set<String> dateFunctions = new LinkedHashSet<>();

			// Only the two date function families expand into alternates; any other or unknown
			// family leaves just the current function in the map.
			if (functionType != null) {
				switch (functionType) {
				case "datefunction":
					dateFunctions = ASUtil.getPossibleDateFunctions();
					break;
				case "datefunctiontype2":
					dateFunctions = ASUtil.getPossibleDateType2Functions();
					break;
				default:
					break;

				}
			}
			// Inserted first so the current function leads the map's order. Every entry shares
			// this Set, so changing the columns of one changes all of them.
			dateFunctionWiseMetaDataInformation.put(currentFunction, targetIDHolders);
			if (dateFunctions.contains(currentFunction)) {
				dateFunctions.remove(currentFunction);
			}
			for (String dateFunction : dateFunctions) {
				dateFunctionWiseMetaDataInformation.put(dateFunction, targetIDHolders);
			}
		} else if (targetIDHolders.isEmpty()) {
			// Fallback: with no date column in the target or its group, the context's date
			// criteria key columns are attached to the current function alone.
			IDHolder[] idHolderArr = RAZUtil.getIDHolders(dateFnMetaDataInformation);
			targetIDHolders.addAll(Arrays.asList(idHolderArr));
			dateFunctionWiseMetaDataInformation.put(currentFunction, targetIDHolders);
		}
		return dateFunctionWiseMetaDataInformation;
	}

	/**
	 * Returns the window function list in its declared order with the current one removed. If the
	 * current name has no translation, the full list is returned.
	 */
	private static String[] getAlternateWindowFunctions(String currentWindowFunction, ASSpan[] asSpans,
			int refinedTargetPosition, Span[] nerSpans, String[] standardizedTokens, String[] stemmedTokens)
			throws Exception {
		Set<String> windowFunctionsSet = new LinkedHashSet<>(
				Arrays.asList(ReportsPluginConstants.WINDOWFUNCTIONS));
		String translatedWindowFunction = EntityFunction.getTranslatedWindowFunction(currentWindowFunction);
		if (translatedWindowFunction != null) {
			windowFunctionsSet.remove(translatedWindowFunction);
		}
		return windowFunctionsSet.toArray(new String[windowFunctionsSet.size()]);
	}

	/**
	 * Chooses one fixed list by the current function's family. Only measure functions look at the
	 * column type of the first grouped span with metadata: numeric or percent columns get measure
	 * functions, text columns get dimension aggregate functions, and any other type gets measure
	 * functions. An unknown or unrecognised family yields an empty array.
	 */
	private static String[] getAlternateFunctions(String currentFunction, ASSpan[] asSpans, int refinedTargetPosition,
			Span[] nerSpans, String[] standardizedTokens, String[] stemmedTokens) throws Exception {

		EntitiesGrouper entitiesGrouper = new EntitiesGrouper();
		ArrayList<GroupInfo> groupInfoList = entitiesGrouper.getEntititesGroupInfo(asSpans, nerSpans,
				standardizedTokens, stemmedTokens, refinedTargetPosition);
		ColumnType existingFunctionColType = null;

		if (groupInfoList != null) {
			for (int i = 0; i < groupInfoList.size(); i++) {
				GroupInfo groupInfo = groupInfoList.get(i);
				Integer asSpanIndex = groupInfo.getASSpanIndex();
				ASSpan asSpan = asSpans[asSpanIndex];
				MetaDataInfo[] columnDetails = asSpan.getMetaInfo();
				if (columnDetails.length > 0) {
					// Only the first metadata entry of the first grouped span with any metadata
					// decides the column type.
					existingFunctionColType = columnDetails[0].getColumnType();
					break;
				}
			}
		}

		// A null family falls through both switches to the empty array at the end.
		String functionType = EntityFunction.getFunctionType(currentFunction);

		if (existingFunctionColType == null) {
			if (functionType != null) {
				switch (functionType) {
				case "measurefunction":
					return ASEngineConstants.POSSIBLE_MEASURE_FUNCTIONS;

				case "datefunction":
					return ASEngineConstants.POSSIBLE_DATE_FUNCTIONS;

				case "datefunctiontype2":
					return ASEngineConstants.POSSIBLE_DATETYPE2_FUNCTIONS;

				default:
					return new String[0];

				}
			}
		} else {
			if (functionType != null) {
				switch (functionType) {
				case "measurefunction":
					if (RAZUtil.isEntityTypeNumeric(existingFunctionColType)
							|| RAZUtil.isEntityTypePercent(existingFunctionColType)) {
						return ASEngineConstants.POSSIBLE_MEASURE_FUNCTIONS;
					} else if (RAZUtil.isEntityTypeText(existingFunctionColType)) {
						return ASEngineConstants.POSSIBLE_DIMENSION_AGGREGATE_FUNCTIONS;
					} else {
						return ASEngineConstants.POSSIBLE_MEASURE_FUNCTIONS;
					}

				case "datefunction":
					return ASEngineConstants.POSSIBLE_DATE_FUNCTIONS;

				case "datefunctiontype2":
					return ASEngineConstants.POSSIBLE_DATETYPE2_FUNCTIONS;

				default:
					return new String[0];

				}
			}
		}
		return new String[0];
	}

	/**
	 * Gathers the metadata of every grouped span typed "criteriaKey", in group order; duplicates
	 * across spans are kept.
	 */
	private MetaDataInfo[] getCriteriaMetaDataInformationFromGroupInfo(ArrayList<GroupInfo> groupInfoList,
			ASSpan[] asSpans) {
		List<MetaDataInfo> columnDetailsList = new ArrayList<>();
		for (GroupInfo groupInfo : groupInfoList) {
			Integer asSpanIndex = groupInfo.getASSpanIndex();
			ASSpan asSpan = null;
			if (asSpanIndex < asSpans.length) {
				asSpan = asSpans[asSpanIndex];
			}
			if (asSpan.getSpanType().equals("criteriaKey")) {
				columnDetailsList.addAll(Arrays.asList(asSpan.getMetaInfo()));
			}
		}
		return columnDetailsList
				.toArray(new MetaDataInfo[columnDetailsList.size()]);
	}

	/**
	 * Maps data values to the columns that hold them. First path: if the target resolves to
	 * exactly one column and it is a string column, all of its distinct values are returned,
	 * ranked by similarity to the target. Second path, only when the first produced nothing: the
	 * target text is searched in the data of string criteria key columns that fit the context.
	 * Exact matches (direct, then stemmed) are recorded, and the full distinct values of up to
	 * three matched columns are added; partial matches are used only when there is no exact match.
	 */
	private Map<String, Set<IDHolder>> getAlternateStringCriteria(ASSpan[] orgASSpans, ASSpan[] refinedASSpans,
			String targetData, int refinedTargetPosition, RAZDetails[] razDetailsArr, Span[] nerSpans,
			String[] standardizedTokens, String[] stemmedTokens, Long zdbid, Long clusterID, Long tableID, HttpServletRequest request)
			throws Exception {
		Map<String, Set<IDHolder>> dataVSIDHolderSet = new LinkedHashMap<>();
		EntitiesGrouper entitiesGrouper = new EntitiesGrouper();
		ArrayList<GroupInfo> groupInfoList = entitiesGrouper.getEntititesGroupInfo(refinedASSpans, nerSpans,
				standardizedTokens, stemmedTokens, refinedTargetPosition);
		ASSpan targetASSpan = refinedASSpans[refinedTargetPosition];
		MetaDataInfo[] targetColsInfo = targetASSpan.getMetaInfo();

		// The group's criteria key columns stand in only when the target span carries no column of
		// its own.
		if ((targetColsInfo.length == 0) && (groupInfoList != null && groupInfoList.size() > 0)) {
			targetColsInfo = getCriteriaMetaDataInformationFromGroupInfo(groupInfoList, refinedASSpans);
		}
		// With several candidate columns the first path is skipped, leaving the data search to
		// decide.
		if (targetColsInfo.length == 1) {
			MetaDataInfo targetColInfo = targetColsInfo[0];
			ColumnData columnData = ColumnDataAPI.getColumnData(targetColInfo.getIDHolder(), zdbid, clusterID, request);
			if (columnData instanceof StringColumnData) {
				StringColumnData stringColumnData = (StringColumnData) columnData;
				String[] distinctData = stringColumnData.getDistinctData();
				// The map keeps insertion order, so the ranking from getSortedValues carries
				// through to the suggestions.
				String[] sortedData = getSortedValues(targetData, distinctData);
				updateAlternateData(targetColInfo, sortedData, dataVSIDHolderSet);
			}
		}
		if (dataVSIDHolderSet.isEmpty()) {
			String[] nextTemplates = { "stringcriteriakey" };
			Map<String, MetaDataInfo[]> alternateMetaDataInformationMap = ColumnEntityValuesFinder
					.getColumnEntityValues(razDetailsArr, nextTemplates, orgASSpans, null, null, Boolean.TRUE,
							RAZConstants.MAX_COLUMNS_FOR_ALTERNATE_SUGGESTIONS, zdbid, clusterID, tableID, request);

			// Stays empty when the finder returns no string criteria key columns, so the data
			// search then covers no columns.
			MetaDataInfo[] allowedMetaDataInfo = new MetaDataInfo[0];
			if (alternateMetaDataInformationMap.containsKey("stringcriteriakey")) {
				allowedMetaDataInfo = alternateMetaDataInformationMap
						.get("stringcriteriakey");
			}
			Set<IDHolder> allowedIDHolders = RAZUtil.getIDHolderSet(allowedMetaDataInfo);
			DBDataMatch[] dataMatches = ColumnDataAPI.getDataMatches(allowedIDHolders, targetData, zdbid, clusterID, request);
			Map<DBDataMatchStage, List<DBDataMatch>> dataMatchStageVSDataMatches = AlternateSuggestionsGenerator
					.getStageWiseDataMatches(dataMatches);
			// Filled direct matches first, then stemmed, which decides which columns the loop
			// below expands.
			List<DBDataMatch> exactDataMatches = new ArrayList<>();
			if (dataMatchStageVSDataMatches.containsKey(DBDataMatchStage.DATA_ACTUAL_DIRECT)) {
				List<DBDataMatch> tempDataMatch = dataMatchStageVSDataMatches
						.get(DBDataMatchStage.DATA_ACTUAL_DIRECT);
				updateAlternateData(tempDataMatch.toArray(new DBDataMatch[tempDataMatch.size()]),
						dataVSIDHolderSet);
				exactDataMatches.addAll(tempDataMatch);
			}
			if (dataMatchStageVSDataMatches.containsKey(DBDataMatchStage.DATA_ACTUAL_STEMMED)) {
				List<DBDataMatch> tempDataMatch = dataMatchStageVSDataMatches
						.get(DBDataMatchStage.DATA_ACTUAL_STEMMED);
				updateAlternateData(tempDataMatch.toArray(new DBDataMatch[tempDataMatch.size()]),
						dataVSIDHolderSet);
				exactDataMatches.addAll(tempDataMatch);
			}

			if (dataVSIDHolderSet.size() > 0) {
				// The i <= 2 bound expands at most three matches: with five exact matches only
				// indexes 0, 1 and 2 are used. Two matches in the same column add that column's
				// values twice, which the value-to-set map absorbs.
				for (int i = 0; i < exactDataMatches.size() && i <= 2; i++) {
					IDHolder idHolder = exactDataMatches.get(i).getIDHolder();
					MetaDataInfo metaDataInfo = DataModelAPI.getMetaCandidate(zdbid, idHolder.getClusterID(), idHolder.getTableID(),
							idHolder.getColumnID(), request);
					// Matches whose column has no metadata candidate are skipped.
					if (metaDataInfo != null) {
						ColumnData columnData = ColumnDataAPI.getColumnData(idHolder, zdbid, clusterID, request);
						if (columnData != null && columnData instanceof StringColumnData) {
							StringColumnData stringColumnData = (StringColumnData) columnData;
							String[] distinctData = stringColumnData.getDistinctData();
							updateAlternateData(metaDataInfo, distinctData, dataVSIDHolderSet);
						}
					}
				}
			} else {
				// Partial matches are taken only when neither exact stage produced a value.
				if (dataMatchStageVSDataMatches.containsKey(DBDataMatchStage.DATA_ACTUAL_PARTIAL)) {
					List<DBDataMatch> tempDataMatch = dataMatchStageVSDataMatches
							.get(DBDataMatchStage.DATA_ACTUAL_PARTIAL);
					updateAlternateData(tempDataMatch.toArray(new DBDataMatch[tempDataMatch.size()]),
							dataVSIDHolderSet);
				}
			}
		}
		return dataVSIDHolderSet;
	}

	/**
	 * Groups matches by their stage, keeping input order within a stage. The HashMap has no stage
	 * order, so callers look up stages one by one in the order they want.
	 */
	private static Map<DBDataMatchStage, List<DBDataMatch>> getStageWiseDataMatches(DBDataMatch[] dataMatches) {
		Map<DBDataMatchStage, List<DBDataMatch>> dataMatchStageVSDataMatches = new HashMap<>();
		for (DBDataMatch dataMatch : dataMatches) {
			DBDataMatchStage dataMatchStage = dataMatch.getDataMatchStage();
			if (dataMatchStageVSDataMatches.containsKey(dataMatchStage)) {
				dataMatchStageVSDataMatches.get(dataMatchStage).add(dataMatch);
			} else {
				List<DBDataMatch> dataMatchList = new ArrayList<>();
				dataMatchList.add(dataMatch);
				dataMatchStageVSDataMatches.put(dataMatchStage, dataMatchList);
			}
		}
		return dataMatchStageVSDataMatches;
	}

	/**
	 * Ranks candidates against the target into buckets: exact equality after lowercasing; sharing
	 * any word, where both sides include stemmed words; fuzzy match within the configured edit
	 * distance when first letters agree; and the rest. Output order is fuzzy, exact, part-token,
	 * other, and repeated candidate strings keep their first position. Example: target "Region"
	 * with "Sales Region", "region", "Amount" gives "region", "Sales Region", "Amount". Any
	 * exception is logged and the input array is returned unchanged.
	 */
	public static String[] getSortedValues(String targetCandidate, String[] testCandidates) {
		Boolean alllowFuzzyMatch = Boolean.TRUE;

		// Fuzzy matching is skipped for large candidate sets
		if (testCandidates.length > 1000) {
			alllowFuzzyMatch = Boolean.FALSE;
		}

		try {
			String lowerCasedTargetCandidate = ASUtil.convertToLowerCase(targetCandidate);
			// The target's tokens include both the original and the stemmed words, so a candidate
			// matching either form counts as a token match.
			String lowerCasedAndStemmedTargetCandidate = lowerCasedTargetCandidate + " "
					+ DataModelProcessorUtil.getStemmedValue(lowerCasedTargetCandidate);
			String[] targetCandidateTokens = ASUtil.splitByWhilteSpace(lowerCasedAndStemmedTargetCandidate);

			Set<Integer> exactMatches = new LinkedHashSet<>();
			Set<Integer> partTokenMatches = new LinkedHashSet<>();
			Set<Integer> fuzzyMatches = new LinkedHashSet<>();
			Set<Integer> otherMatches = new LinkedHashSet<>();
			for (int i = 0; i < testCandidates.length; i++) {
				String lowerCasedTestCandidate = ASUtil.convertToLowerCase(testCandidates[i]);
				Set<String> testCandidateTokenSet = new TreeSet<>();
				testCandidateTokenSet = new TreeSet<>(Arrays.asList(ASUtil.splitByWhilteSpace(lowerCasedTestCandidate)));

				testCandidateTokenSet.addAll(
						Arrays.asList(ASUtil.getStemmedTokens(RAZUtil.splitByWhiteSpace(lowerCasedTestCandidate))));

				if (lowerCasedTargetCandidate.equals(lowerCasedTestCandidate)) {
					exactMatches.add(i);
				} else if (isTokenPresent(targetCandidateTokens, testCandidateTokenSet)) {
					partTokenMatches.add(i);
				} else if (alllowFuzzyMatch
						&& (lowerCasedTargetCandidate.charAt(0) == lowerCasedTestCandidate.charAt(0))) {
					if (FuzzyStringMatcherUtil.isFuzzyMatch(lowerCasedTargetCandidate, lowerCasedTestCandidate,
							RAZUtil.getEditDistanceForFuzzyMatch())) {
						fuzzyMatches.add(i);
					} else {
						otherMatches.add(i);
					}
				} else {
					otherMatches.add(i);
				}
			}

			// Bucket order sets the final ranking; being a set, it keeps each index once even if
			// it were added twice.
			Set<Integer> refinedMatchSetIndex = new LinkedHashSet<>();
			refinedMatchSetIndex.addAll(fuzzyMatches);
			refinedMatchSetIndex.addAll(exactMatches);
			refinedMatchSetIndex.addAll(partTokenMatches);
			refinedMatchSetIndex.addAll(otherMatches);
			Set<String> refinedMatchSet = new LinkedHashSet<>();
			for (Integer index : refinedMatchSetIndex) {
				if (index < testCandidates.length) {
					refinedMatchSet.add(testCandidates[index]);
				}
			}
			return refinedMatchSet.toArray(new String[refinedMatchSet.size()]);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while doing fuzzy string match", e);
		}
		return testCandidates;
	}

	/**
	 * True as soon as any target token is in the candidate's token set; a target with no tokens
	 * gives false.
	 */
	private static Boolean isTokenPresent(String[] targetCandidateTokens, Set<String> referenceTokens) {
		for (String token : targetCandidateTokens) {
			if (referenceTokens.contains(token)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Keys are the matched data as stored in the column. A value found in several columns collects
	 * all their IDHolders, and keys keep first-seen order.
	 */
	private void updateAlternateData(DBDataMatch[] dataMatches, Map<String, Set<IDHolder>> dataVSIDHolderSet) {
		for (DBDataMatch dataMatch : dataMatches) {
			IDHolder idHolder = dataMatch.getIDHolder();
			String orgData = dataMatch.getOrgData();
			if (dataVSIDHolderSet.containsKey(orgData)) {
				dataVSIDHolderSet.get(orgData).add(idHolder);
			} else {
				Set<IDHolder> idHolderSet = new LinkedHashSet<>();
				idHolderSet.add(idHolder);
				dataVSIDHolderSet.put(orgData, idHolderSet);
			}
		}
	}

	/**
	 * Every value is tied to the one given column. Repeated values in data map to the same set, so
	 * the column is recorded once per value.
	 */
	private void updateAlternateData(MetaDataInfo metaDataInfo, String[] data,
			Map<String, Set<IDHolder>> dataVSIDHolderSet) {
		IDHolder idHolder = metaDataInfo.getIDHolder();
		for (String datum : data) {
			if (dataVSIDHolderSet.containsKey(datum)) {
				dataVSIDHolderSet.get(datum).add(idHolder);
			} else {
				Set<IDHolder> idHolderSet = new LinkedHashSet<>();
				idHolderSet.add(idHolder);
				dataVSIDHolderSet.put(datum, idHolderSet);
			}
		}
	}

	/**
	 * With exactly one target column, DateCriteriaSuggester builds deduplicated date criteria for
	 * that column, and ASUtil turns them into a value-to-columns map. Otherwise the result has a
	 * single entry: the target's own text mapped to the target's columns, or to the fallback date
	 * criteria key columns when the target has none.
	 */
	private Map<String, Set<IDHolder>> getAlternateDateCriteria(ASSpan[] asSpans, int refinedTargetPosition,
			Span[] nerSpans, String[] standardizedTokens, String[] stemmedTokens,
			MetaDataInfo[] dateCrMetaDataInformation, Long zdbid, Long clusterId, HttpServletRequest request) throws Exception {

		Map<String, Set<IDHolder>> dateCriteriaWiseMetaDataInformation = new LinkedHashMap<>();

		EntitiesGrouper entitiesGrouper = new EntitiesGrouper();
		ArrayList<GroupInfo> groupInfoList = entitiesGrouper.getEntititesGroupInfo(asSpans, nerSpans,
				standardizedTokens, stemmedTokens, refinedTargetPosition);

		ASSpan targetASSpan = asSpans[refinedTargetPosition];
		MetaDataInfo[] targetMetaDataInformation = targetASSpan.getMetaInfo();
		Boolean isValidToken = targetASSpan.isValidToken();
		String targetDateCriteria = targetASSpan.getSpanValue();
		String targetDateCriteriaType = ASTemplateGenerator.getDateCriteriaTemplate(targetDateCriteria);

		Set<IDHolder> possibleMetaDataInformation = new LinkedHashSet<>();

		if (targetMetaDataInformation.length == 1) {
			DateCriteriaSuggester dateCriteriaSuggester = new DateCriteriaSuggester();
			Map<MetaDataInfo, SuggestionValueHolder> columnDetailsWiseCriteriaHolder = new LinkedHashMap<>();
			columnDetailsWiseCriteriaHolder = dateCriteriaSuggester.getDeDuplicatedDateCriteria(groupInfoList,
					targetMetaDataInformation, asSpans, targetDateCriteria, targetDateCriteriaType, null, Boolean.TRUE,
					columnDetailsWiseCriteriaHolder, zdbid, clusterId, request);
			dateCriteriaWiseMetaDataInformation = ASUtil
					.getMultipleMetaDataInformationForCriteriaValue(columnDetailsWiseCriteriaHolder);
		} else {
			if (targetMetaDataInformation.length > 0) {
				IDHolder[] idHolders = RAZUtil.getIDHolders(targetMetaDataInformation);
				possibleMetaDataInformation.addAll(Arrays.asList(idHolders));
			}
			// An invalid target with no columns of its own takes the context's date criteria key
			// columns; the next check gives a valid target the same fallback.
			if (Objects.equals(isValidToken, Boolean.FALSE) && possibleMetaDataInformation.isEmpty()) {
				IDHolder[] idHolders = RAZUtil.getIDHolders(dateCrMetaDataInformation);
				possibleMetaDataInformation.addAll(Arrays.asList(idHolders));
			}
			if (possibleMetaDataInformation.isEmpty()) {
				IDHolder[] idHolders = RAZUtil.getIDHolders(dateCrMetaDataInformation);
				possibleMetaDataInformation.addAll(Arrays.asList(idHolders));
			}
			// Keyed by the raw span text, so in this path the only suggestion is the current
			// criteria, carrying the chosen columns.
			dateCriteriaWiseMetaDataInformation.put(targetDateCriteria, possibleMetaDataInformation);
		}
		return dateCriteriaWiseMetaDataInformation;
	}

}
