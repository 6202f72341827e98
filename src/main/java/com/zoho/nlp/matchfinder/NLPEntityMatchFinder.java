/*
 * Finds database columns that match a text entity and returns them ranked. getMatchingColumns
 * optionally normalises the text through TreeUtil and hands it to searchAndRank, which builds a
 * new DBMetaMatchFinder for the call and turns any failure into an empty MetaMatch. It then
 * reduces the ranked wrappers to one per column ID, optionally keeping a single match stage, and
 * sorts them by data-model rank, highest first. The helpers share no state between calls.
 */
package com.zoho.nlp.matchfinder;

import com.zoho.nlp.datamodel.meta.DBMetaInterface;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinderModel;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.MetaMatch;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONException;

/**
 * NLP Entity Match Finder finds the matching entities from the given set of tokens
 *
 */
public class NLPEntityMatchFinder { 
	private static final Logger LOGGER = Logger.getLogger(NLPEntityMatchFinder.class.getName());

	/**
	 * restrictToStage may be null to keep every stage; the type, cluster and edit-distance
	 * arguments are only passed on to DBMetaMatchFinder.
	 */
	public static MetaMatch getMatchingColumns(String tokens, Boolean canBePreProcessed, String nerType,
			Set<ColumnType> restrictToColumnType, DBMetaMatchStage restrictToStage, DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters,
			DBMetaInterface dbMetaImpl, int editDistance, DBDetails dbDetails) throws JSONException {
		MetaMatch metaMatches = new MetaMatch();
		String processedKey = tokens;

		// When preprocessing is off, the raw tokens string is searched as given; the same flag is
		// also forwarded to the finder.
		if (canBePreProcessed) {
			processedKey = TreeUtil.preProcessValue(tokens);
		}

		metaMatches = searchAndRank(processedKey, nerType, restrictToColumnType, dbMetaMatchFinderModel, allowedClusters, canBePreProcessed, dbMetaImpl, editDistance, dbDetails);

		ColumnWrapper[] columnWrappers = metaMatches.getRankedMatches();
		// Deduplication runs before sorting, so the sort sees at most one wrapper per column ID.
		columnWrappers = removeDuplicatesAndApplyFilters(columnWrappers, restrictToStage);
		columnWrappers = sortByDataModelRank(columnWrappers);

		metaMatches.setRankedMatches(columnWrappers);
		return metaMatches;
	}

	/**
	 * Keeps one wrapper per column ID among those whose DataModel rank passes the stage filter.
	 * For duplicates, the stage that enum compareTo orders first wins; at equal stages the higher
	 * probability wins, and on a tie the wrapper already stored stays. Example: same stage with
	 * probabilities 0.6 then 0.8 keeps the 0.8 one, while 0.7 then 0.7 keeps the first.
	 */
	private static ColumnWrapper[] removeDuplicatesAndApplyFilters(ColumnWrapper[] columnWrappers, DBMetaMatchStage restrictToStage) {
		BidirectionalMap<Long, ColumnWrapper> biMap = new BidirectionalMap<>();

		for (ColumnWrapper columnWrapper : columnWrappers) {
			// The cast requires every wrapper to carry a DBMetaRank for the DataModel stage.
			DBMetaRank dmRank1 = (DBMetaRank)columnWrapper.getRank(RankStage.DataModel);
			
			if (restrictToStage == null || dmRank1.getMetaMatchStage().equals(restrictToStage)) {
				Long id = columnWrapper.getDBMetaIDHolder().getColumnID();
				ColumnWrapper duplicateColumnWrapper;

				if ((duplicateColumnWrapper = biMap.getVal(id)) != null) {
					DBMetaRank dmRank2 = (DBMetaRank)duplicateColumnWrapper.getRank(RankStage.DataModel);
					ColumnWrapper bestColumnWrapper;

					int stageRank = dmRank1.getMetaMatchStage().compareTo(dmRank2.getMetaMatchStage());
					
					if(stageRank < 0) {
						bestColumnWrapper = columnWrapper;
					} else if(stageRank > 0) {
						bestColumnWrapper = duplicateColumnWrapper;
					} else {
						Double prob1 = dmRank1.getProbability();
						Double prob2 = dmRank2.getProbability();
						
						bestColumnWrapper = (prob1 > prob2)?columnWrapper:duplicateColumnWrapper;
					}

					biMap.put(id, bestColumnWrapper);
				} else {
					biMap.put(id, columnWrapper);
				}
			}
		}

		// Output order follows the map's value set, not the input order; sortByDataModelRank sets
		// the final order.
		return biMap.getValSet().toArray(new ColumnWrapper[biMap.size().intValue()]);
	}

	/**
	 * Returns the tokens not covered by any span, which requires spans sorted by start and not
	 * overlapping, with exclusive ends as in OpenNLP. Example: tokens [show, total, sales, by,
	 * region] and one span [1,3) give [show, by, region].
	 */
	private static String[] getTokensToBeSearched(String[] tokens, Span[] spanArr) {
		List<String> tokenList = new ArrayList<String>();

		Integer prevSpanEnd = 0, tokenLength = tokens.length;
		for (Span span: spanArr) {
			Integer curSpanStart = span.getStart();

			for (int i = prevSpanEnd; i < curSpanStart; i++) {
				tokenList.add(tokens[i]);
			}

			prevSpanEnd = span.getEnd();
		}


		for (int i = prevSpanEnd; i < tokenLength; i++) {
			tokenList.add(tokens[i]);
		}

		if(tokenList.isEmpty()) { // every token is covered by a span, so all tokens are searched
			return tokens;
		} else {
			return tokenList.toArray(new String[tokenList.size()]);
		}
	}

	/**
	 * Any exception from the trie search is logged without its stack trace and swallowed, so
	 * callers receive a fresh empty MetaMatch rather than a failure.
	 */
	private static MetaMatch searchAndRank(String entity, String nerType, Set<ColumnType> restrictToTypes, DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters, Boolean canBePreProcessed, DBMetaInterface dbMetaImpl, int editDistance, DBDetails dbDetails) {
		
		MetaMatch metaMatches = new MetaMatch();
		try {
			metaMatches = searchAndRankUsingTrie(entity, nerType, restrictToTypes, dbMetaMatchFinderModel, allowedClusters, canBePreProcessed, dbMetaImpl, editDistance, dbDetails);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding matches for " + entity);
		}

		return metaMatches;
	}

	private static MetaMatch searchAndRankUsingTrie(String entity, String nerType, Set<ColumnType> restrictToTypes, DBMetaMatchFinderModel dbMetaMatchFinderModel, Set<Long> allowedClusters, Boolean canBePreProcessed, DBMetaInterface dbMetaImpl, int editDistance, DBDetails dbDetails) throws InterruptedException, JSONException, Exception {

		DBMetaMatchFinder dbMetaMatchFinder = new DBMetaMatchFinder(dbMetaMatchFinderModel, dbMetaImpl, dbDetails);
		MetaMatch metaMatches = null;
		try {
			metaMatches = dbMetaMatchFinder.getMatches(entity, nerType, restrictToTypes, allowedClusters, canBePreProcessed, editDistance);
		} catch (Exception e) {
			// Logs with the stack trace, then rethrows so that searchAndRank applies the fallback.
			LOGGER.log(Level.SEVERE, "Some exception while search and ranking the columns using Trie", e);
			throw e;
		}
		return metaMatches;
	}

	private static ColumnWrapper[] sortByDataModelRank(ColumnWrapper[] columnWrappers) {
		// Arrays.asList writes through to the array, so sorting the list also reorders
		// columnWrappers itself.
		List<ColumnWrapper> columnWrapperList = Arrays.asList(columnWrappers);
		if (columnWrapperList != null) {
			try {
				// Orders by descending data-model rank, because a lower value returns 1 and so
				// moves later. Example: ranks 0.4, 0.9, 0.7 sort to 0.9, 0.7, 0.4.
				Collections.sort(columnWrapperList, new Comparator<ColumnWrapper>() {

					@Override
					public int compare(ColumnWrapper column1, ColumnWrapper column2) {

						if (column1.getDoubleValueOfDataModelRank() < column2.getDoubleValueOfDataModelRank()) {
							return 1;
						} else if (Objects.equals(column1.getDoubleValueOfDataModelRank(), column2.getDoubleValueOfDataModelRank())) {
							return 0;
						} else {
							return -1;
						}
					}

				});
			} catch (Exception e) {
				// A comparator failure is only logged, leaving the list in whatever order the sort
				// had reached.
				LOGGER.log(Level.INFO, "NLPEntityMatchFinder : Error with comparator{0}", e);
			}
			ColumnWrapper[] sortedColumnWrappers = columnWrapperList.toArray(new ColumnWrapper[columnWrapperList.size()]);
			return sortedColumnWrappers;
		}
		return columnWrappers;
	}
}
