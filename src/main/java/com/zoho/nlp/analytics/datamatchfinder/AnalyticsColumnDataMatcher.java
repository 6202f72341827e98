/*
 * Finds stored column values that match a user phrase and ranks them, for four query kinds:
 * equals, starts-with, ends-with and contains. Each public entry point may pre-process the phrase,
 * then updateIDHolderVSDBDataMatchDetails splits it into tokens. updateDataMatches fetches leaves
 * for each token and caches them per request in NLPThreadLocal. updateDBDataMatches sorts the
 * resulting span-keyed dictionary entries into direct and partial matches, and updateMetaMatches
 * keeps one best-ranked match per data ID holder in a shared map. getRestrictedDBDataMatches
 * filters that map by ignore rules and allowed ID holders, and a column permission check runs
 * last.
 */
package com.zoho.nlp.analytics.datamatchfinder;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.permission.NLPColumnWithProp;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.QueryType;
import com.zoho.nlp.datamodel.configurations.ConfigurationAPI;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.datamodel.data.DBDataFactory;
import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchFinderUtil;
import com.zoho.nlp.matchfinder.MatchType;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchHolder;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchRank;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchSubStage;
import com.zoho.nlp.matchfinder.dbdata.DBDataMiscImpl;
import com.zoho.nlp.matchfinder.dbdata.DBDataUtil;
import com.zoho.nlp.matchfinder.dbdata.MatchInfo;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbdata.AnalyticsDBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbdata.DBDataRank;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Holds no instance state apart from the static logger; each call builds its own maps, and the
 * per-request cache lives in NLPThreadLocal.
 */
public class AnalyticsColumnDataMatcher {

	public static final Logger LOGGER = Logger.getLogger(AnalyticsColumnDataMatcher.class.getName());

	/**
	 * Equals-match entry point. It pre-processes the word when asked, treats an empty allowed set
	 * as no restriction, collects ranked matches and filters them by permission. Any failure while
	 * matching is logged and leaves an empty array. canBePreProcessed must be non-null because it
	 * is unboxed. An editDistanceFuzzyMatch above zero turns on fuzzy categories and a separate
	 * cache key.
	 */
	public DBDataMatch[] getMatchedData(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word,
			Set<DBDataMatchCategory> dataMatchCategories, ColumnDataAPIInterface dataMatchFinderImpl,
			Boolean canBePreProcessed, int editDistanceFuzzyMatch) {

		long startTime = System.currentTimeMillis();

		DBDataMatch[] dataMatches = new DBDataMatch[0];

		try {
			// Insertion order is kept, so the returned array lists ID holders in the order they
			// were first matched; replacing a value keeps the key's position.
			Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo = new LinkedHashMap<>();

			String preProcessedString = word;
			if (canBePreProcessed) {
				preProcessedString = AnalyticsColumnDataUtil.preProcessValue(word);
			}

			// From here null means no restriction, so the data finder receives null rather than an
			// empty set; getRestrictedDBDataMatches treats null and empty alike.
			if (allowedIDHolders != null && allowedIDHolders.isEmpty()) {
				allowedIDHolders = null;
			}

			updateIDHolderVSDBDataMatchDetails(preProcessedString, dataMatchFinderImpl, allowedIDHolders,
					dataMatchCategories, idHolderVSMetaDataInfo, editDistanceFuzzyMatch, dbDetails, QueryType.EQUALS);

			dataMatches = getRestrictedDBDataMatches(idHolderVSMetaDataInfo, allowedIDHolders, dbDetails)
					.getDataMatches();

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the data matches", e);
		}

		// Runs outside the try, so a failed search still passes through the permission filter; in
		// that case it filters an empty array.
		dataMatches = getPermittedDataMatches(dataMatches, dbDetails);

		long endTime = System.currentTimeMillis();

		try {
			// Only matches whose final stage is DATA_ACTUAL_DIRECT are traced. That stage is the
			// one updateMetaMatches copied from the winning rank, not the stage the match was
			// created with.
			HashSet<Long> matchedColIdsSet = new HashSet<>();
			for (DBDataMatch dataMatch : dataMatches) {
				DBDataMatchStage dbDataMatchStage = dataMatch.getDataMatchStage();
				if (dbDataMatchStage.equals(DBDataMatchStage.DATA_ACTUAL_DIRECT)) {
					matchedColIdsSet.add(dataMatch.getIDHolder().getColumnID());
				}
			}

			// Trace failures are caught separately, so they never change the returned matches.
			NLPTracer.timeMethodAction("AnalyticsColumnDataAPI.getDataMatches",
					new StringTrace("Direct Matches for " + word + " Column Ids: " + matchedColIdsSet.toString()),
					startTime, endTime, TimeNotation.MILLI_SECOND);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception while populating tracer content", e);
		}

		return dataMatches;
	}

	/**
	 * Keeps each match whose column gets a non-null result from
	 * DataModelUtil.getPermittedOperationsForColumn, in the same order. If a check throws, the
	 * loop stops and only the matches accepted before the failure are returned.
	 */
	private static DBDataMatch[] getPermittedDataMatches(DBDataMatch[] dataMatchArr, DBDetails dBDetails) {
		List<DBDataMatch> permittedDataMatches = new ArrayList<>();
		try {
			for (DBDataMatch dataMatch : dataMatchArr) {
				IDHolder idHolder = dataMatch.getIDHolder();
				NLPColumnWithProp nlpColumnWithProp = DataModelUtil.getPermittedOperationsForColumn(idHolder, TRUE,
						TRUE, dBDetails);
				if (nlpColumnWithProp != null) {
					permittedDataMatches.add(dataMatch);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error occurred while fetching the permitted data matches", e);
		}

		return permittedDataMatches.toArray(new DBDataMatch[permittedDataMatches.size()]);
	}

	/**
	 * Applies the same permission rule as getPermittedDataMatches to a map from ID holder to
	 * values and keeps the map's order. A null map gives an empty map, and unlike that method it
	 * lets exceptions reach the caller.
	 */
	protected static Map<IDHolder, Set<String>> getPermittedColumnData(
			Map<IDHolder, Set<String>> dataVSMetaDataInformation, DBDetails dBDetails) throws Exception {
		Map<IDHolder, Set<String>> idHolderVSPermittedData = new LinkedHashMap<>();
		if (dataVSMetaDataInformation != null) {
			for (Entry<IDHolder, Set<String>> entry : dataVSMetaDataInformation.entrySet()) {
				IDHolder idHolder = entry.getKey();
				Set<String> values = entry.getValue();
				NLPColumnWithProp nlpColumnWithProp = DataModelUtil.getPermittedOperationsForColumn(idHolder, TRUE,
						TRUE, dBDetails);
				if (nlpColumnWithProp != null) {
					idHolderVSPermittedData.put(idHolder, values);
				}
			}
		}
		return idHolderVSPermittedData;
	}

	/**
	 * Fills idHolderVSMetaDataInfo for one phrase. Leaves are gathered for each token first.
	 * AnalyticsColumnDataUtil.updateProbableDictEntries then groups them into spans that cover all
	 * tokens or only some, and updateDBDataMatches ranks those entries. A null finder leaves the
	 * map untouched, and after an exception anything already added stays.
	 */
	private void updateIDHolderVSDBDataMatchDetails(String preProcessedEntity,
			ColumnDataAPIInterface dataMatchFinderImpl, Set<IDHolder> allowedIDHolders,
			Set<DBDataMatchCategory> allowedMatchCategories,
			Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo, int editDistanceFuzzyMatch,
			DBDetails dbDetails, QueryType queryType) {

		Map<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>> dataVSIDHolderIndexMatchDetailsMap = new HashMap<>();

		try {
			if (dataMatchFinderImpl != null) {

				String[] preProcessedEntityTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedEntity);

				Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDHolderVSMatchDetailsMap = new LinkedHashMap<>();

				// Filled by AnalyticsColumnDataUtil.getMatchDetails inside updateDataMatches and
				// read later by updateProbableDictEntries, so both calls must get this same map
				// instance.
				Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions = new HashMap<>();

				updateDataMatches(preProcessedEntityTokens, dataIDHolderVSMatchDetailsMap, allowedIDHolders,
						allowedMatchCategories, dataMatchFinderImpl, TRUE, idHolderVSTokenPositions,
						editDistanceFuzzyMatch, dbDetails, queryType);

				// The map holds only this one phrase, so the loop below runs once.
				dataVSIDHolderIndexMatchDetailsMap.put(preProcessedEntity, dataIDHolderVSMatchDetailsMap);

				Map<Span, Set<DictInfo>> spanVSAllTokensMatchedDataIDS = new HashMap<>();
				Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedDataIDS = new HashMap<>();

				for (Iterator<Entry<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>>> dataIterator = dataVSIDHolderIndexMatchDetailsMap
						.entrySet().iterator(); dataIterator.hasNext();) {

					Entry<String, Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>>> entry = dataIterator.next();

					String preProcessedSplitColName = entry.getKey();

					Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> tempColIDOccurencesMap = entry.getValue();

					// Splitting again gives the phrase token count, which decides whether a
					// dictionary entry spans all tokens.
					String[] preProcessedSplitColTokens = MatchFinderUtil.splitByWhiteSpace(preProcessedSplitColName);

					int tempEntityTokensCount = preProcessedSplitColTokens.length;

					AbstractMisc dbDataMiscImpl = new DBDataMiscImpl();
					DBDataInterface trieDataImpl = DBDataFactory.getDBDataImpl();
					AnalyticsColumnDataUtil.updateProbableDictEntries(tempColIDOccurencesMap,
							spanVSAllTokensMatchedDataIDS, spanVSPartialTokensMatchedDataIDS, trieDataImpl,
							tempEntityTokensCount, dbDataMiscImpl, idHolderVSTokenPositions, preProcessedSplitColName,
							dbDetails);

				}

				// Called only after every entry is grouped, because it needs both span maps
				// complete.
				updateDBDataMatches(spanVSAllTokensMatchedDataIDS, spanVSPartialTokensMatchedDataIDS,
						idHolderVSMetaDataInfo, dbDetails);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while updating the match details", e);
		}
	}

	/**
	 * For each token position i, gets grouped leaves from the request cache or the data finder,
	 * picks the best match type and records the match details against i in
	 * dataIDHolderVSMatchDetailsMap. For example, "north east" is handled as token 0 "north" and
	 * token 1 "east", each with its own cache key.
	 */
	private void updateDataMatches(String[] preProcessedEntityTokens,
			Map<AbstractIDHolder, Map<MatchCategory, MatchDetails>> dataIDHolderVSMatchDetailsMap,
			Set<IDHolder> allowedIDHolders, Set<DBDataMatchCategory> allowedMatchCategories,
			ColumnDataAPIInterface dataMatchFinderImpl, Boolean usePartialMatches,
			Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions,
			int editDistanceFuzzyMatch, DBDetails dbDetails, QueryType queryType) {

		for (int i = 0; i < preProcessedEntityTokens.length; i++) {

			String preProcessedEntityToken = preProcessedEntityTokens[i];

			// The cache key depends on the token, on whether fuzzy matching is on, and on the query
			// type. A null key disables caching for that token.
			String requestKey = AnalyticsColumnDataAPI.getDBDataMatchKey(preProcessedEntityToken, TRUE,
					(editDistanceFuzzyMatch > 0));
			// EQUALS keeps the plain key and every other query type adds a suffix, so a
			// starts-with lookup never reuses leaves cached by an equals lookup of the same token.
			if (requestKey != null && queryType != QueryType.EQUALS) {
				requestKey = requestKey + "_" + queryType.name();
			}

			// These categories are added into the caller's set, so the set passed in grows. When
			// it is null, the first token's set is used and later tokens add into that set.
			Set<DBDataMatchCategory> matchCategories = AnalyticsColumnDataUtil.getAllowedMatchCategories(TRUE,
					(editDistanceFuzzyMatch > 0));

			if (allowedMatchCategories != null) {
				allowedMatchCategories.addAll(matchCategories);
			} else {
				allowedMatchCategories = matchCategories;
			}

			Map<MatchType, Set<Leaf>> matchTypeVSTrieLeaves = null;

			Set<Leaf> matchesLeafSet = new LinkedHashSet<>();

			try {
				// A cache hit is kept only when some cached leaf belongs to an allowed holder.
				// With no allowed holders the check returns false, so the entry is dropped and
				// fetched again.
				Object preProcessedTokenMetaMatches = NLPThreadLocal.getAttribute(requestKey);

				if (preProcessedTokenMetaMatches != null) {
					// The cast holds because the only value this method stores under such a key is
					// the grouped map written below.
					matchTypeVSTrieLeaves = (Map<MatchType, Set<Leaf>>) preProcessedTokenMetaMatches;
					if (!isMatchesPresentInAllowedIDHolders(matchTypeVSTrieLeaves, allowedIDHolders)) {
						matchTypeVSTrieLeaves = null;
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while reading the data matches from request object", e);
			}

			if (matchTypeVSTrieLeaves == null) {

				long startTime = System.nanoTime();

				MatchInfo[] dataMatchDetails = getDataMatchesForCriteria(dataMatchFinderImpl, dbDetails,
						allowedIDHolders, preProcessedEntityToken, allowedMatchCategories, queryType);

				long timeTaken = System.nanoTime() - startTime;

				NLPTracer.updatedModuleTimeLog("AnalyticsColumnDataAPI-InterpretationStageAPICall", timeTaken);

				matchTypeVSTrieLeaves = AnalyticsColumnDataUtil.groupMatchDetailsByType(dataMatchDetails);

				// Only a non-null key is cached; with a null key the token is fetched again on
				// every call.
				if (requestKey != null) {
					NLPThreadLocal.setAttribute(requestKey, matchTypeVSTrieLeaves);
				}
			}

			// Starts-with and partial leaves are used only when the better match types yield
			// nothing; see updateTrieLeaves.
			updateTrieLeaves(matchTypeVSTrieLeaves, matchesLeafSet, TRUE, usePartialMatches);

			Set<MatchDetails> matchDetails = AnalyticsColumnDataUtil.getMatchDetails(preProcessedEntityToken,
					matchesLeafSet, idHolderVSTokenPositions);

			DBDataUtil.updateDataOccurencesMap(matchDetails.toArray(new MatchDetails[matchDetails.size()]), null,
					dataIDHolderVSMatchDetailsMap, i);
		}
	}

	/**
	 * Maps the query type to the matching finder call. Starts-with, ends-with and contains pass a
	 * result limit from NLPUtil, while equals passes none. A type outside these four returns null.
	 */
	private MatchInfo[] getDataMatchesForCriteria(ColumnDataAPIInterface dataMatchFinderImpl, DBDetails dbDetails,
			Set<IDHolder> allowedIDHolders, String preProcessedEntityToken,
			Set<DBDataMatchCategory> allowedMatchCategories, QueryType queryType) {
		switch (queryType) {
		case STARTS_WITH:
			return (MatchInfo[]) dataMatchFinderImpl.getDataMatchesForStartsWith(dbDetails, allowedIDHolders,
					preProcessedEntityToken, NLPUtil.getDataMatchesForStartsWithLimit(), allowedMatchCategories);
		case ENDS_WITH:
			return (MatchInfo[]) dataMatchFinderImpl.getDataMatchesForEndsWith(dbDetails, allowedIDHolders,
					preProcessedEntityToken, NLPUtil.getDataMatchesForEndsWithLimit(), allowedMatchCategories);
		case CONTAINS:
			return (MatchInfo[]) dataMatchFinderImpl.getDataMatchesForContains(dbDetails, allowedIDHolders,
					preProcessedEntityToken, NLPUtil.getDataMatchesForContainsLimit(), allowedMatchCategories);
		case EQUALS:
			return (MatchInfo[]) dataMatchFinderImpl.getDataMatches(dbDetails, allowedIDHolders,
					preProcessedEntityToken, allowedMatchCategories);
		default:
			return null;
		}
	}

	/**
	 * Fills matchesLeafSet from a single tier: EXACT leaves if present, otherwise STARTS_WITH when
	 * enabled, otherwise PARTIAL when enabled. With EXACT {a} and PARTIAL {b, c}, only a is added;
	 * with neither an EXACT nor a STARTS_WITH key, b and c are added. An EXACT entry holding an
	 * empty set still lets the next tier through.
	 */
	private void updateTrieLeaves(Map<MatchType, Set<Leaf>> matchTypeVSTrieLeaves, Set<Leaf> matchesLeafSet,
			Boolean useStartsWithMatches, Boolean usePartialMatches) {
		if (matchTypeVSTrieLeaves.containsKey(MatchType.EXACT)) {
			matchesLeafSet.addAll(matchTypeVSTrieLeaves.get(MatchType.EXACT));
		}
		if (useStartsWithMatches && matchesLeafSet.isEmpty()
				&& matchTypeVSTrieLeaves.containsKey(MatchType.STARTS_WITH)) {
			matchesLeafSet.addAll(matchTypeVSTrieLeaves.get(MatchType.STARTS_WITH));
		}
		if (usePartialMatches && matchesLeafSet.isEmpty() && matchTypeVSTrieLeaves.containsKey(MatchType.PARTIAL)) {
			matchesLeafSet.addAll(matchTypeVSTrieLeaves.get(MatchType.PARTIAL));
		}
	}

	/**
	 * Turns dictionary entries into ranked matches, handling spans that cover all user tokens
	 * first and partial spans second. An entry counts only if its holder is an
	 * AnalyticsDBDataIDHolder with non-null original data.
	 */
	private void updateDBDataMatches(Map<Span, Set<DictInfo>> spanVSAllTokensMatchedDataIDS,
			Map<Span, Set<DictInfo>> spanVSPartialTokensMatchedDataIDS,
			Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo, DBDetails dbDetails) {
		for (Iterator<Entry<Span, Set<DictInfo>>> iterator = spanVSAllTokensMatchedDataIDS.entrySet()
				.iterator(); iterator.hasNext();) {
			Entry<Span, Set<DictInfo>> entry = iterator.next();
			Set<DictInfo> dictMetaSet = entry.getValue();
			Span matchSpan = entry.getKey();
			for (DictInfo dataDictMeta : dictMetaSet) {

				int phraseTokensCount = dataDictMeta.getUserPhraseTokensCount();
				int enteredTokensMatchCount = dataDictMeta.getMatchDetails().getOccurenceCount();
				int metaTokensCount = dataDictMeta.getMatchDetails().getActualTokensCount();
				String query = dataDictMeta.getQuery();
				AbstractIDHolder abstractIDHolder = dataDictMeta.getIDHolder();

				if (abstractIDHolder != null && abstractIDHolder instanceof AnalyticsDBDataIDHolder) {

					AnalyticsDBDataIDHolder dbDataIDHolder = (AnalyticsDBDataIDHolder) abstractIDHolder;

					String targetData = dbDataIDHolder.getOriginalData();

					if (targetData != null) {

						// An entry is direct only when it matched every phrase token and the
						// stored value has exactly that many tokens. For the phrase "new york" (2
						// tokens), stored "new york" gives 2, 2 and 2 and is direct. Stored "new
						// york city" has an actual count of 3, so it becomes partial.
						if (enteredTokensMatchCount == phraseTokensCount && metaTokensCount == phraseTokensCount) {

							// The direct rank is derived from the phrase token count, while the
							// partial rank below uses the stored value's token count.
							updateExactDataMatches(targetData, abstractIDHolder,
									DBDataUtil.getDirectlyMatchedDataStageRank(dataDictMeta.getMatchDetails(),
											phraseTokensCount),
									matchSpan, query, idHolderVSMetaDataInfo);

						} else {
							updatePartialDataMatches(targetData, abstractIDHolder,
									DBDataUtil.getPartialMatchedDataStageRank(dataDictMeta.getMatchDetails(),
											metaTokensCount),
									matchSpan, query, idHolderVSMetaDataInfo);
						}
					}
				}
			}
		}
		for (Iterator<Entry<Span, Set<DictInfo>>> iterator = spanVSPartialTokensMatchedDataIDS.entrySet()
				.iterator(); iterator.hasNext();) {
			Entry<Span, Set<DictInfo>> entry = iterator.next();
			Set<DictInfo> dictMetaSet = entry.getValue();
			Span matchSpan = entry.getKey();
			for (DictInfo dataDictMeta : dictMetaSet) {
				int metaTokensCount = dataDictMeta.getMatchDetails().getActualTokensCount();
				String query = dataDictMeta.getQuery();
				AbstractIDHolder abstractIDHolder = dataDictMeta.getIDHolder();
				if (abstractIDHolder != null && abstractIDHolder instanceof AnalyticsDBDataIDHolder) {
					AnalyticsDBDataIDHolder dbDataIDHolder = (AnalyticsDBDataIDHolder) abstractIDHolder;
					// Looked up for every entry, though only the multi-line branch reads it.
					MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, dbDataIDHolder.getClusterID(),
							dbDataIDHolder.getTableID(), dbDataIDHolder.getColumnID());
					String targetData = dbDataIDHolder.getOriginalData();
					if (targetData != null) {
						// The branches are tried in order. A partial-span entry becomes direct
						// when the org-data check is on and the stored value matches the user
						// tokens. Otherwise, if none of the app, org or workspace multi-line flags
						// is set, it stays partial. Otherwise a MULTI_LINE column whose value
						// contains the user tokens becomes direct with the extra rank flag, and
						// anything left is partial.
						if (NLPUtil.validateUserTokensWithPartialMatchesOrgData()
								&& AnalyticsColumnDataUtil.isOrgDataMatchesUserTokens(query, targetData)) {
							updateExactDataMatches(targetData, abstractIDHolder,
									DBDataUtil.getDirectlyMatchedDataStageRank(dataDictMeta.getMatchDetails(),
											metaTokensCount),
									matchSpan, query, idHolderVSMetaDataInfo);
						} else if (!NLPUtil.getBooleanAppPropertyValue(false, "za.fw.srl.is_multiline_enabled",
								dbDetails) && !NLPUtil.getBooleanOrgPropertyValue(false, "SRL_ORG_MULTILINE_ENABLED",
										dbDetails)
								&& !NLPUtil.getBooleanWorkspacePropertyValue(false, "SRL_DB_MULTILINE_ENABLED",
										dbDetails)) {
							updatePartialDataMatches(targetData, abstractIDHolder,
									DBDataUtil.getPartialMatchedDataStageRank(dataDictMeta.getMatchDetails(),
											metaTokensCount),
									matchSpan, query, idHolderVSMetaDataInfo);
						} else if (metaDataInfo != null && metaDataInfo.getColumnType() != null
								&& metaDataInfo.getColumnType().equals(ColumnType.MULTI_LINE)
								&& AnalyticsColumnDataUtil.isOrgDataContainsUserTokens(query, targetData)) {
							updateExactDataMatches(targetData, abstractIDHolder,
									DBDataUtil.getDirectlyMatchedDataStageRank(dataDictMeta.getMatchDetails(),
											metaTokensCount, true),
									matchSpan, query, idHolderVSMetaDataInfo);
						} else {
							updatePartialDataMatches(targetData, abstractIDHolder,
									DBDataUtil.getPartialMatchedDataStageRank(dataDictMeta.getMatchDetails(),
											metaTokensCount),
									matchSpan, query, idHolderVSMetaDataInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a DATA_ACTUAL_DIRECT match for the holder's underlying IDHolder and passes it to
	 * updateMetaMatches; a null rank pair adds nothing.
	 */
	private void updateExactDataMatches(String targetData, AbstractIDHolder abstractIDHolder,
			Pair<DBDataMatchSubStage, DBDataMatchRank> dbDataMatchSubStageVSDBDataMatchRankMap, Span matchSpan,
			String query, Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo) {

		if (abstractIDHolder != null && abstractIDHolder instanceof AnalyticsDBDataIDHolder
				&& dbDataMatchSubStageVSDBDataMatchRankMap != null) {

			AnalyticsDBDataIDHolder analyticsDBDataIDHolder = (AnalyticsDBDataIDHolder) abstractIDHolder;

			// updateMetaMatches overwrites this 1.0 probability and this stage with the rank and
			// its meta match stage whenever it stores the match.
			DBDataMatch dbDataMatch = new DBDataMatch(targetData, analyticsDBDataIDHolder.getIDHolder(),
					DBDataMatchStage.DATA_ACTUAL_DIRECT, 1.0D, matchSpan);

			updateMetaMatches(abstractIDHolder, dbDataMatchSubStageVSDBDataMatchRankMap, dbDataMatch, matchSpan, query,
					idHolderVSMetaDataInfo);
		}
	}

	/**
	 * Works like updateExactDataMatches but uses DATA_ACTUAL_PARTIAL. The rank pair is not checked
	 * here; a null pair fails inside updateMetaMatches, which logs the error and stores nothing.
	 */
	private void updatePartialDataMatches(String targetData, AbstractIDHolder abstractIDHolder,
			Pair<DBDataMatchSubStage, DBDataMatchRank> dbDataMatchSubStageVSDBDataMatchRankMap, Span matchSpan,
			String query, Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo) {

		if (abstractIDHolder != null && abstractIDHolder instanceof AnalyticsDBDataIDHolder) {

			AnalyticsDBDataIDHolder analyticsDBDataIDHolder = (AnalyticsDBDataIDHolder) abstractIDHolder;

			DBDataMatch dbDataMatch = new DBDataMatch(targetData, analyticsDBDataIDHolder.getIDHolder(),
					DBDataMatchStage.DATA_ACTUAL_PARTIAL, 1.0D, matchSpan);

			updateMetaMatches(abstractIDHolder, dbDataMatchSubStageVSDBDataMatchRankMap, dbDataMatch, matchSpan, query,
					idHolderVSMetaDataInfo);
		}
	}

	/**
	 * Keeps one match per ID holder, the one with the highest rank. A new entry replaces the
	 * stored one only when its rank is strictly greater, so on a tie the first stored match stays.
	 * For example, a stored rank 2 is replaced by rank 3 but not by another rank 2. Before
	 * storing, the match's probability and stage are set from the rank.
	 */
	private void updateMetaMatches(AbstractIDHolder abstractIDHolder,
			Pair<DBDataMatchSubStage, DBDataMatchRank> dataMatchStageRankMap, DBDataMatch dbDataMatch, Span matchSpan,
			String query, Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo) {

		try {
			DBDataMatchDetails newMetaMatchDetails = getDataMatchSubStageVSDataModeRank(dataMatchStageRankMap,
					dbDataMatch, matchSpan, query);

			if (idHolderVSMetaDataInfo.containsKey(abstractIDHolder)) {

				DBDataMatchDetails existingMetaMatchDetails = idHolderVSMetaDataInfo.get(abstractIDHolder);

				DBDataRank newDBDataRank = newMetaMatchDetails.getDBDataRank();
				DBDataRank exisitingDBDataRank = existingMetaMatchDetails.getDBDataRank();

				if (newDBDataRank.getRank() > exisitingDBDataRank.getRank()) {
					newMetaMatchDetails.getDBDataMatch().setProbability(newDBDataRank.getRank());
					newMetaMatchDetails.getDBDataMatch()
							.setDataMatchStage(newMetaMatchDetails.getDBDataRank().getMetaMatchStage());
					idHolderVSMetaDataInfo.put(abstractIDHolder, newMetaMatchDetails);
				}
			} else {
				newMetaMatchDetails.getDBDataMatch().setProbability(newMetaMatchDetails.getDBDataRank().getRank());
				newMetaMatchDetails.getDBDataMatch()
						.setDataMatchStage(newMetaMatchDetails.getDBDataRank().getMetaMatchStage());
				idHolderVSMetaDataInfo.put(abstractIDHolder, newMetaMatchDetails);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while updating the rank", e);
		}
	}

	/**
	 * Builds match details from the pair. The first element becomes the sub-stage, and the second
	 * supplies both the rank and its stage for a new DBDataRank.
	 */
	private DBDataMatchDetails getDataMatchSubStageVSDataModeRank(
			Pair<DBDataMatchSubStage, DBDataMatchRank> dataMatchStageDateModelRankPair, DBDataMatch dbDataMatch,
			Span span, String query) {

		DBDataMatchRank dataMatchRank = dataMatchStageDateModelRankPair.getSecond();

		DBDataRank dbDataRank = new DBDataRank(dataMatchRank.getDBDataMatchStage(), dataMatchRank.getRank());

		return new DBDataMatchDetails(dataMatchStageDateModelRankPair.getFirst(),
				dbDataMatch, dbDataRank, span, query);
	}

	/**
	 * Drops matches whose original data ConfigurationAPI marks as ignored. It then keeps those
	 * whose IDHolder passes the allowed-holder check, or all of them when the allowed set is null
	 * or empty. Survivors go into a flat array in the map's iteration order and into lists grouped
	 * by sub-stage. An exception stops the scan and returns what was gathered so far.
	 */
	private DBDataMatchHolder getRestrictedDBDataMatches(
			Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo, Set<IDHolder> allowedIDHolders,
			DBDetails dbDetails) {
		Map<DBDataMatchSubStage, List<DBDataMatch>> dbDataMatchSubStageVSDBMatchList = new HashMap<DBDataMatchSubStage, List<DBDataMatch>>();
		List<DBDataMatch> dbDataMatchList = new ArrayList<>();
		try {
			for (Iterator<Entry<AbstractIDHolder, DBDataMatchDetails>> iterator = idHolderVSMetaDataInfo.entrySet()
					.iterator(); iterator.hasNext();) {
				Entry<AbstractIDHolder, DBDataMatchDetails> entry = iterator.next();
				AbstractIDHolder abstractIDHolder = entry.getKey();
				DBDataMatchDetails dbDataMatchDetails = entry.getValue();
				DBDataMatch dbDataMatch = dbDataMatchDetails.getDBDataMatch();
				DBDataMatchSubStage dbDataMatchSubStage = dbDataMatchDetails.getDBDataMatchStage();

				if (abstractIDHolder != null && abstractIDHolder instanceof AnalyticsDBDataIDHolder) {

					AnalyticsDBDataIDHolder dbDataIDHolder = (AnalyticsDBDataIDHolder) abstractIDHolder;

					IDHolder idHolder = dbDataIDHolder.getIDHolder();
					String orgData = dbDataIDHolder.getOriginalData();
					Boolean ignoredData = ConfigurationAPI.ignoreData(orgData, idHolder, dbDetails);
					if (ignoredData) {
						continue;
					}
					if (allowedIDHolders == null || allowedIDHolders.isEmpty()
							|| isMatchesPresentInAllowedIDHolders(allowedIDHolders, idHolder)) {
						if (dbDataMatchSubStageVSDBMatchList.containsKey(dbDataMatchSubStage)) {
							dbDataMatchSubStageVSDBMatchList.get(dbDataMatchSubStage).add(dbDataMatch);
						} else {
							List<DBDataMatch> tempDBataMatchList = new ArrayList<>();
							tempDBataMatchList.add(dbDataMatch);
							dbDataMatchSubStageVSDBMatchList.put(dbDataMatchSubStage, tempDBataMatchList);
						}
						dbDataMatchList.add(dbDataMatch);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the data matches", e);
		}
		return new DBDataMatchHolder(dbDataMatchSubStageVSDBMatchList,
				dbDataMatchList.toArray(new DBDataMatch[dbDataMatchList.size()]));
	}

	// ----------------startswith-matches---------------

	public DBDataMatch[] getStartsWithMatches(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word,
			ColumnDataAPIInterface dataMatchFinderImpl, Boolean canBePreProcessed, Integer editDistanceFuzzyMatch,
			Set<DBDataMatchCategory> allowedMatchCategories) {

		// Starts-with version of getMatchedData without the trace step. An empty allowed set is
		// not turned into null here, though getRestrictedDBDataMatches still treats it as no
		// restriction. editDistanceFuzzyMatch is unboxed, so a null value fails inside the try and
		// gives an empty result.
		DBDataMatch[] dataMatches = new DBDataMatch[0];
		try {
			Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo = new LinkedHashMap<>();
			String preProcessedString = word;
			if (canBePreProcessed) {
				preProcessedString = AnalyticsColumnDataUtil.preProcessValue(word);
			}
			updateIDHolderVSDBDataMatchDetails(preProcessedString, dataMatchFinderImpl, allowedIDHolders,
					allowedMatchCategories, idHolderVSMetaDataInfo, editDistanceFuzzyMatch, dbDetails,
					QueryType.STARTS_WITH);
			dataMatches = getRestrictedDBDataMatches(idHolderVSMetaDataInfo, allowedIDHolders, dbDetails)
					.getDataMatches();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the starts with data matches", e);
		}
		return getPermittedDataMatches(dataMatches, dbDetails);
	}

	// ----------------endswith-matches---------------

	public DBDataMatch[] getEndsWithMatches(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word,
			ColumnDataAPIInterface dataMatchFinderImpl, Boolean canBePreProcessed, Integer editDistanceForFuzzyMatch,
			Set<DBDataMatchCategory> allowedMatchCategories) {

		// Ends-with version with the same handling as getStartsWithMatches, including the unboxing
		// of the Boolean and Integer arguments.
		DBDataMatch[] dataMatches = new DBDataMatch[0];

		try {
			Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo = new LinkedHashMap<>();
			String preProcessedString = word;
			if (canBePreProcessed) {
				preProcessedString = AnalyticsColumnDataUtil.preProcessValue(word);
			}
			updateIDHolderVSDBDataMatchDetails(preProcessedString, dataMatchFinderImpl, allowedIDHolders,
					allowedMatchCategories, idHolderVSMetaDataInfo, editDistanceForFuzzyMatch, dbDetails,
					QueryType.ENDS_WITH);
			dataMatches = getRestrictedDBDataMatches(idHolderVSMetaDataInfo, allowedIDHolders, dbDetails)
					.getDataMatches();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the ends with data matches", e);
		}

		return getPermittedDataMatches(dataMatches, dbDetails);
	}

	// ----------------contains-matches---------------

	public DBDataMatch[] getContainsMatches(DBDetails dbDetails, Set<IDHolder> allowedIDHolders, String word,
			ColumnDataAPIInterface dataMatchFinderImpl, Boolean canBePreProcessed, Integer editDistanceForFuzzyMatch,
			Set<DBDataMatchCategory> allowedMatchCategories) {

		// Contains version with the same flow; the finder receives the contains result limit from
		// NLPUtil.
		DBDataMatch[] dataMatches = new DBDataMatch[0];

		try {
			Map<AbstractIDHolder, DBDataMatchDetails> idHolderVSMetaDataInfo = new LinkedHashMap<>();
			String preProcessedString = word;
			if (canBePreProcessed) {
				preProcessedString = AnalyticsColumnDataUtil.preProcessValue(word);
			}
			updateIDHolderVSDBDataMatchDetails(preProcessedString, dataMatchFinderImpl, allowedIDHolders,
					allowedMatchCategories, idHolderVSMetaDataInfo, editDistanceForFuzzyMatch, dbDetails,
					QueryType.CONTAINS);
			dataMatches = getRestrictedDBDataMatches(idHolderVSMetaDataInfo, allowedIDHolders, dbDetails)
					.getDataMatches();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while getting the contains data matches", e);
		}

		return getPermittedDataMatches(dataMatches, dbDetails);
	}

	/**
	 * Returns true as soon as any cached leaf of any match type belongs to an allowed holder. Leaf
	 * IDs are cast to AnalyticsDBDataIDHolder, and a failed cast or any other error is logged and
	 * gives false. A null or empty allowed set always gives false.
	 */
	private boolean isMatchesPresentInAllowedIDHolders(Map<MatchType, Set<Leaf>> matchTypeVSTrieLeaves,
			Set<IDHolder> allowedIDHolders) {
		try {
			if (allowedIDHolders == null || allowedIDHolders.isEmpty()) {
				return FALSE;
			}
			for (MatchType matchType : matchTypeVSTrieLeaves.keySet()) {
				Set<Leaf> leafSet = matchTypeVSTrieLeaves.get(matchType);
				for (Leaf leaf : leafSet) {
					AnalyticsDBDataIDHolder analyticsDBDataIDHolder = (AnalyticsDBDataIDHolder) leaf.getID();
					IDHolder idHolder = analyticsDBDataIDHolder.getIDHolder();
					if (isMatchesPresentInAllowedIDHolders(allowedIDHolders, idHolder)) {
						return TRUE;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception occurred while filtering allowed IDHolders", e);
		}
		return FALSE;
	}

	/**
	 * An allowed holder with a null column ID covers a whole table, so any holder with equal
	 * cluster and table IDs passes; otherwise full equality is needed. For example, allowed
	 * (cluster 1, table 5, no column) accepts (1, 5, 9), while allowed (1, 5, 7) accepts only (1,
	 * 5, 7). An exception stops the scan and gives false.
	 */
	private boolean isMatchesPresentInAllowedIDHolders(Set<IDHolder> allowedIDHolders, IDHolder idHolder) {
		try {
			for (IDHolder allowedIDHolder : allowedIDHolders) {
				if (allowedIDHolder.getColumnID() == null) {
					if (allowedIDHolder.getClusterID().equals(idHolder.getClusterID())
							&& allowedIDHolder.getTableID().equals(idHolder.getTableID())) {
						return TRUE;
					}
				} else if (allowedIDHolder.equals(idHolder)) {
					return TRUE;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception occurred while filtering allowed IDHolders", e);
		}
		return FALSE;
	}
}
