/*
 * Scores and groups the matches a trie finds between query tokens and database names, synonyms and
 * data values. getDirectlyMatchedDataModelRank picks a sub-stage and a base probability from the
 * match category and token order and scales it through getAggProb, while getPartiallyMatchedRank
 * scores partial matches. updateProbableDictEntries sends each id holder's matches through
 * updatePartialAndFullyMatchedDictEntries, which cuts refined meta positions into runs, turns
 * their user positions into Spans and files them in the caller's exact or partial maps. The fuzzy
 * methods re-read the word behind each leaf, compare it with the query word and cache the answers
 * in NLPThreadLocal. Preprocessing, stemming and splitting helpers serve all of these.
 */
package com.zoho.nlp.treedatastructure;

import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.matchfinder.DictInfo;
import com.zoho.nlp.matchfinder.DictInterface;
import com.zoho.nlp.matchfinder.MatchCategory;
import com.zoho.nlp.matchfinder.MatchDetails;
import com.zoho.nlp.matchfinder.MatchSeq;
import com.zoho.nlp.matchfinder.QueryCategory;
import com.zoho.nlp.matchfinder.data.DataLeaf;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.datamodel.data.DBDataInterface;
import com.zoho.nlp.matchfinder.dbdata.DBDataLeaf;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.datamodel.meta.DBMetaInterface;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaLeaf;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchRank;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchUtil;
import com.zoho.nlp.matchfinder.fuzzystring.FuzzyStringMatcherUtil;
import com.zoho.nlp.translation.translator.util.Season;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;
import com.zoho.nlp.matchfinder.idholder.AbstractDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbdata.AbstractDBDataIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.AbstractDBMetaIDHolder;
import com.zoho.nlp.raz.trie.dictionary.constants.RAZConstantDictionaryUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.treedatastructure.trie.TreeConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.stemmer.snowball.SnowballStemmer;
import opennlp.tools.util.Span;

import org.apache.commons.lang3.EnumUtils;

/**
 * All members are static and the class keeps no instance state; the only shared state is the two
 * stage sets, filled once by the static block, and the NLPThreadLocal attributes used by the fuzzy
 * methods.
 */
public class TreeUtil {

	private final static Logger LOGGER = Logger.getLogger(TreeUtil.class.getName());

	/**
	 * Meta sub-stages that isFullMatch counts as full: the DIRECT and STEMMED forms of column,
	 * table and table-column matches on names and synonyms, twelve in all. Every non-null
	 * sub-stage getDirectlyMatchedDataModelRank can return is here, and none of the PARTIAL ones
	 * from getDBMetaMatchSubStageForPartialMatch is.
	 */
	public final static Set<DBMetaMatchSubStage> FULL_MATCH_METAMATCHSTAGES = new HashSet<DBMetaMatchSubStage>();

	/**
	 * Data stages counted as full matches: only the direct and stemmed matches on actual data
	 * values.
	 */
	public final static Set<DBDataMatchStage> FULL_MATCH_DATAMATCHSTAGES = new HashSet<DBDataMatchStage>();

	
	
	static {

		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT);
		FULL_MATCH_METAMATCHSTAGES.add(DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED);
		
		FULL_MATCH_DATAMATCHSTAGES.add(DBDataMatchStage.DATA_ACTUAL_DIRECT);
		FULL_MATCH_DATAMATCHSTAGES.add(DBDataMatchStage.DATA_ACTUAL_STEMMED);
	}

	
	

	/**
	 * Returns false for null instead of asking the set, so the answer is never null even though
	 * the type is boxed.
	 */
	public static Boolean isFullMatch( DBDataMatchStage dataMatchStage ){
		
		if( dataMatchStage != null && FULL_MATCH_DATAMATCHSTAGES.contains( dataMatchStage ) ){
			
			return true;
			
		} else {
			
			return false;
			
		}
	}
	
	
	/**
	 * Same rule for meta sub-stages: null, or any sub-stage outside FULL_MATCH_METAMATCHSTAGES
	 * such as a PARTIAL one, gives false.
	 */
	public static Boolean isFullMatch( DBMetaMatchSubStage metaMatchStage ){

		if( metaMatchStage != null &&  FULL_MATCH_METAMATCHSTAGES.contains( metaMatchStage ) ){
			
			return true;
			
		} else {
			
			return false;
			
		}
	}


	/**
	 * Scores a table plus column partial match as one phrase by adding the two actual token counts
	 * and the two occurrence counts before calling getPartiallyMatchedRank; the sub-stage comes
	 * from the column's category alone. Example: a 2-token table with 1 occurrence and a 3-token
	 * column with 2, against 4 entities, give 5 tokens and 3 occurrences; 1 entity is missed, so
	 * the base is 5 + 2 = 7 and the score 3/7, about 0.43. The rank is PARTIAL and marked not
	 * ordered.
	 */
	public static Pair<DBMetaMatchSubStage, DBMetaMatchRank> getPartiallyMatchedDataModelRank(MatchDetails tableMatchDetails, MatchDetails columnMatchDetails, int entitiesCount) {

		Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDataModelRank;

		int actualTokensCount = tableMatchDetails.getActualTokensCount() + columnMatchDetails.getActualTokensCount();
		int occurenceCount = tableMatchDetails.getOccurenceCount() + columnMatchDetails.getOccurenceCount();

		double tempScore = getPartiallyMatchedRank( actualTokensCount, occurenceCount, entitiesCount );

		metaMatchStageDataModelRank = new Pair<DBMetaMatchSubStage, DBMetaMatchRank>( getDBMetaMatchSubStageForPartialMatch( columnMatchDetails.getMatchCategory() ), new DBMetaMatchRank( DBMetaMatchStage.PARTIAL, tempScore, false ));

		return metaMatchStageDataModelRank;
	}


	/**
	 * Single-match form of the same scoring: the match's own token and occurrence counts go
	 * straight to getPartiallyMatchedRank, with a PARTIAL rank marked not ordered.
	 */
	public static Pair<DBMetaMatchSubStage, DBMetaMatchRank> getPartiallyMatchedDataModelRank(MatchDetails matchDetails, int entitiesCount) {

		Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDataModelRank;

		double tempScore = getPartiallyMatchedRank(matchDetails.getActualTokensCount(), matchDetails.getOccurenceCount(), entitiesCount);

		metaMatchStageDataModelRank = new Pair<DBMetaMatchSubStage, DBMetaMatchRank>(getDBMetaMatchSubStageForPartialMatch(matchDetails.getMatchCategory()), new DBMetaMatchRank(DBMetaMatchStage.PARTIAL, tempScore, false));

		return metaMatchStageDataModelRank;
	}


	/**
	 * Maps a category byte to its PARTIAL sub-stage: column name forms, split or stemmed, go to
	 * COLUMN_ACTUAL_PARTIAL, column synonym forms to COLUMN_SYNOYM_PARTIAL, table names to
	 * TABLE_ACTUAL_PARTIAL and table-column names to TABLE_COLUMN_ACTUAL_PARTIAL. Any other
	 * category, for instance a table synonym or a split table name, and any exception from the
	 * lookup or the switch fall back to COLUMN_ACTUAL_PARTIAL, so the result is never null.
	 */
	private static DBMetaMatchSubStage getDBMetaMatchSubStageForPartialMatch( byte metaMatchCategory ){

		try{

			DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory( metaMatchCategory );

			switch( dbMetaMatchCategory ){

				case COLUMN_NAME :{

					return DBMetaMatchSubStage.COLUMN_ACTUAL_PARTIAL;

				}

				case COLUMN_SYNONYM :{

					return DBMetaMatchSubStage.COLUMN_SYNOYM_PARTIAL;

				}

				case COLUMN_NAME_SPLIT :{

					return DBMetaMatchSubStage.COLUMN_ACTUAL_PARTIAL;

				}

				case COLUMN_SYNONYM_SPLIT :{

					return DBMetaMatchSubStage.COLUMN_SYNOYM_PARTIAL;

				}

				case COLUMN_NAME_STEMMED :{

					return DBMetaMatchSubStage.COLUMN_ACTUAL_PARTIAL;

				}

				case COLUMN_SYNONYM_STEMMED :{

					return DBMetaMatchSubStage.COLUMN_SYNOYM_PARTIAL;

				}

				case COLUMN_NAME_SPLIT_STEMMED :{

					return DBMetaMatchSubStage.COLUMN_ACTUAL_PARTIAL;

				}

				case COLUMN_SYNONYM_SPLIT_STEMMED :{

					return DBMetaMatchSubStage.COLUMN_SYNOYM_PARTIAL;

				}

				case TABLE_NAME :{

					return DBMetaMatchSubStage.TABLE_ACTUAL_PARTIAL;

				}

				case TABLE_NAME_STEMMED :{

					return DBMetaMatchSubStage.TABLE_ACTUAL_PARTIAL;

				}

				case TABLE_COLUMN_NAME :{

					return DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_PARTIAL;

				}

				case TABLE_COLUMN_NAME_STEMMED :{

					return DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_PARTIAL;

				}

				default :{

					break;

				}

			}
		} catch( Exception e ){

			LOGGER.log( Level.SEVERE, "Exception occured while finding the DBMetaMatchSubStage", e );
		}

		return DBMetaMatchSubStage.COLUMN_ACTUAL_PARTIAL;
	}


	/**
	 * Scores how much of a name the user's words covered. Each user entity that did not occur adds
	 * 2 to the base, against 1 for each name token, so unmatched user words pull the score down
	 * faster. An exact tie between occurrences and base gives a fixed 0.6; otherwise the smaller
	 * of the two is divided by the larger. Example: a 4-token name with 2 occurrences out of 3
	 * user entities gives a base of 4 + 2 = 6 and a score of 2/6, about 0.33; a 3-token name with
	 * 2 occurrences out of 2 entities gives 2/3.
	 */
	public static Double getPartiallyMatchedRank(int actualMetaTokensCount, int occurences, int userEntitiesCount) {
		
		// Goes negative when occurrences exceed the entity count, which then shrinks the base
		// below the name's token count.
		double misstedOutEntitiesCount = userEntitiesCount - occurences;
		
		//Each missed out entity counts as 2 points
		double parentEntitiesCount = actualMetaTokensCount + ( misstedOutEntitiesCount * 2 );

		double partialMatchRank = 0;

		// The int is compared with a double; because the base is a double, the divisions below are
		// done in floating point, so 2 and 3 give 0.666 rather than 0.
		if (occurences == parentEntitiesCount) {

			partialMatchRank = 0.6;

		} else if (occurences < parentEntitiesCount) {

			partialMatchRank = occurences / parentEntitiesCount;

		} else if (occurences > parentEntitiesCount) {

			partialMatchRank = parentEntitiesCount / occurences;
			
		}

		return partialMatchRank;
	}


	/**
	 * True only when both matches have consecutive meta positions and the table match's first user
	 * token comes before the column match's first user token; a null match or an empty
	 * user-position list gives false. The primary match plays the column and the secondary the
	 * table. Example: user tokens 0 and 1 matching the table and then the column give true; the
	 * column word first gives false.
	 */
	private static Boolean isTableColumnOrdered(MatchDetails primaryMatchDetails, MatchDetails secondaryMatchDetails) {

		if( primaryMatchDetails != null && secondaryMatchDetails != null ){

			if( isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() ) && isOrdered( secondaryMatchDetails.getOrgMetaTokenPosList() ) ){

				ArrayList<Integer> columnUserTokensPosList = primaryMatchDetails.getUserTokenPosList();
				ArrayList<Integer> tableUserTokensPosList = secondaryMatchDetails.getUserTokenPosList();
				
				if( columnUserTokensPosList.size() > 0 && tableUserTokensPosList.size() > 0 ){
					
					Integer firstColumnUserTokenPos = (int) columnUserTokensPosList.get( 0 );
					Integer firstTableUserTokenPos = (int) tableUserTokensPosList.get( 0 );
					
					if( firstTableUserTokenPos < firstColumnUserTokenPos ){
						
						return true;
						
					}
					
				}
				
			}
			
		}

		return false;
	}


	/**
	 * Picks the sub-stage and score for a direct match from the primary match's category; only a
	 * DBMetaLeaf is scored, and any other leaf, or a category with no case here such as a
	 * table-column name, returns a pair of two nulls. Column categories take a fixed base that
	 * depends on whether a table match is given and on token order, then scale it through
	 * getAggProb; table categories use a fixed score and skip getAggProb. The parentProb argument
	 * is overwritten in every column case and unused in table cases.
	 */
	public static Pair<DBMetaMatchSubStage, DBMetaMatchRank> getDirectlyMatchedDataModelRank(MatchDetails primaryMatchDetails, MatchDetails secondaryMatchDetails, double parentProb, int entityTokensCount) {

		DBMetaMatchSubStage metaMatchStage = null;

		DBMetaMatchRank tempMetaMatchRank = null;

		double tempScore = 0;


		Leaf trieLeaf = primaryMatchDetails.getTrieLeaf();

		if( trieLeaf instanceof DBMetaLeaf ){

			byte matchCategoryByteValue = primaryMatchDetails.getMatchCategory();

			DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory( matchCategoryByteValue );

			Boolean isOrdered = true;

			switch( dbMetaMatchCategory ){

				case COLUMN_NAME :
				case COLUMN_NAME_SPLIT :{

					// With a table match as well, the column's score depends on
					// table-before-column order: an unordered pair is lowered twice, first by the
					// smaller base here and then by the 0.95 factor getAggProb applies when given
					// false. Example: unordered, actual query: 0.88 × 0.95 = 0.836.
					if( secondaryMatchDetails != null ){

						short tableTokensOccCount = secondaryMatchDetails.getOccurenceCount();
						
						// Entity tokens left for the column once the table's occurrences are taken
						// off; with 4 entity tokens and a 1-token table match, 3 are passed on as
						// the count for getWordPosSeq.
						int colTokesOccCount = entityTokensCount - tableTokensOccCount;

						parentProb = .99;

						isOrdered = isTableColumnOrdered( primaryMatchDetails, secondaryMatchDetails );

						if( !isOrdered ){

							parentProb = 0.88;

						}

						// A non-null order flag makes getAggProb skip the word sequence and apply
						// only the order factor and the query-category factor.
						tempScore = getAggProb( primaryMatchDetails, parentProb, colTokesOccCount, isOrdered );


						metaMatchStage = DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT;

					} else {

						// Without a table match, order means the column's own meta positions are
						// consecutive, and getAggProb is given null so the match sequence decides
						// the factor. Example: an ordered column match in
						// ASCENDING_ORDER_MISSING_FEW from a STEMMED query scores 1.0 × 0.9 × 0.8
						// = 0.72.
						parentProb = 1.0;

						isOrdered = isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() );

						if( !isOrdered ){

							parentProb = 0.9;

						}

						tempScore = getAggProb( primaryMatchDetails, parentProb, entityTokensCount, null );

						metaMatchStage = DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT;

					}

					// The stored flag is the table-column order when a table match was given and
					// the column's own order otherwise.
					tempMetaMatchRank = new DBMetaMatchRank( DBMetaMatchStage.DIRECT, tempScore, isOrdered );

					break;
				}

				case COLUMN_SYNONYM :
				case COLUMN_SYNONYM_SPLIT :{

					if( secondaryMatchDetails != null ){

						short tableTokensOccCount = secondaryMatchDetails.getOccurenceCount();
					
						int colTokesOccCount = entityTokensCount - tableTokensOccCount;

						// Synonyms with a table start lower than names: 0.95 ordered and 0.83 not.
						parentProb = 0.95;

						isOrdered = isTableColumnOrdered( primaryMatchDetails, secondaryMatchDetails );

						if( !isOrdered ){

							parentProb = 0.83;

						}

						tempScore = getAggProb( primaryMatchDetails, parentProb, colTokesOccCount, isOrdered );

						metaMatchStage = DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT;

					} else {

						parentProb = 1.0;

						isOrdered = isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() );

						if( !isOrdered ){

							parentProb = 0.9;

						}

						tempScore = getAggProb( primaryMatchDetails, parentProb, entityTokensCount, null );

						metaMatchStage = DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT;

					}

					tempMetaMatchRank = new DBMetaMatchRank( DBMetaMatchStage.DIRECT, tempScore, isOrdered );

					break;
				}

				case COLUMN_NAME_STEMMED :
				case COLUMN_NAME_SPLIT_STEMMED :{

					if( secondaryMatchDetails != null ){

						short tableTokensOccCount = secondaryMatchDetails.getOccurenceCount();
					
						int colTokesOccCount = entityTokensCount - tableTokensOccCount;

						// Stemmed column names with a table: 0.93 ordered, 0.83 not; the rank is
						// STEMMED rather than DIRECT.
						parentProb = 0.93;

						isOrdered = isTableColumnOrdered( primaryMatchDetails, secondaryMatchDetails );

						if( !isOrdered ){

							parentProb = 0.83;

						}

						tempScore = getAggProb( primaryMatchDetails, parentProb, colTokesOccCount, isOrdered );

						metaMatchStage = DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED;


					} else {

						// Alone, a stemmed column name starts at 0.95, or 0.85 when its meta
						// positions are not consecutive.
						parentProb = 0.95;

						isOrdered = isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() );

						if( !isOrdered ){

							parentProb = 0.85;

						}

						tempScore = getAggProb( primaryMatchDetails, parentProb, entityTokensCount, null );
						metaMatchStage = DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED;

					}

					tempMetaMatchRank = new DBMetaMatchRank( DBMetaMatchStage.STEMMED, tempScore, isOrdered );

					break;
				}

				case COLUMN_SYNONYM_STEMMED :
				case COLUMN_SYNONYM_SPLIT_STEMMED :{

					if( secondaryMatchDetails != null ){

						short tableTokensOccCount = secondaryMatchDetails.getOccurenceCount();
						
						int colTokesOccCount = entityTokensCount - tableTokensOccCount;

						parentProb = 0.95;

						isOrdered = isTableColumnOrdered( primaryMatchDetails, secondaryMatchDetails );

						if( !isOrdered ){

							parentProb = 0.83;

						}

						tempScore = getAggProb( primaryMatchDetails, parentProb, colTokesOccCount, isOrdered );

						metaMatchStage = DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED;

					} else {

						// A stemmed column synonym alone has the lowest column bases: 0.80, or
						// 0.75 unordered.
						parentProb = 0.80;

						isOrdered = isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() );

						if( !isOrdered ){

							parentProb = 0.75;

						}

						tempScore = getAggProb( primaryMatchDetails, parentProb, entityTokensCount, null );

						metaMatchStage = DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED;

					}

					tempMetaMatchRank = new DBMetaMatchRank( DBMetaMatchStage.STEMMED, tempScore, isOrdered );

					break;
				}

				// Table matches keep the fixed value as their score: 0.98 when the meta positions
				// are consecutive and 0.86 when not. Because getAggProb is not called, a table
				// name found through a stemmed or split query scores the same as one found
				// directly.
				case TABLE_NAME :
				case TABLE_NAME_SPLIT :{

					Double tableProb = 0.98;

					isOrdered = isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() );

					if( !isOrdered ){
						
						tableProb = 0.86;
						
					}

					tempMetaMatchRank = new DBMetaMatchRank( DBMetaMatchStage.DIRECT, tableProb, isOrdered );

					metaMatchStage = DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT;

					break;
				}

				case TABLE_NAME_STEMMED :
				case TABLE_NAME_SPLIT_STEMMED :{

					// Stemmed table names keep 0.98 when ordered but drop to 0.81 otherwise, with
					// a STEMMED rank.
					Double tableStemmedProb = 0.98;

					isOrdered = isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() );

					if( !isOrdered ){

						tableStemmedProb = 0.81;

					}

					tempMetaMatchRank = new DBMetaMatchRank( DBMetaMatchStage.STEMMED, tableStemmedProb, isOrdered );

					metaMatchStage = DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED;

					break;
				}

				case TABLE_SYNONYM :
				case TABLE_SYNONYM_SPLIT :{

					// Table synonyms score like table names, 0.98 or 0.86, with a DIRECT rank.
					Double tableSynonymProb = 0.98;

					isOrdered = isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() );

					if( !isOrdered ){

						tableSynonymProb = 0.86;

					}

					tempMetaMatchRank = new DBMetaMatchRank( DBMetaMatchStage.DIRECT, tableSynonymProb, isOrdered );

					metaMatchStage = DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT;

					break;
				}

				case TABLE_SYNONYM_STEMMED :
				case TABLE_SYNONYM_SPLIT_STEMMED :{

					// Stemmed table synonyms: 0.91 ordered, 0.81 not.
					Double tableSynonymStemmedProb = 0.91;

					isOrdered = isOrdered( primaryMatchDetails.getOrgMetaTokenPosList() );

					if( !isOrdered ){

						tableSynonymStemmedProb = 0.81;

					}

					tempMetaMatchRank = new DBMetaMatchRank( DBMetaMatchStage.STEMMED, tableSynonymStemmedProb, isOrdered );

					metaMatchStage = DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED;

					break;
				}

				// Categories without a case leave both sub-stage and rank null, and the returned
				// pair holds two nulls.
				default: {

					break;

				}

			}

		}

		Pair<DBMetaMatchSubStage, DBMetaMatchRank> metaMatchStageDataModelRank = new Pair<DBMetaMatchSubStage, DBMetaMatchRank>( metaMatchStage, tempMetaMatchRank );

		return metaMatchStageDataModelRank;

	}


	/**
	 * Scales a base probability by two factors. The first is 1 or 0.95 for a given table-column
	 * order flag, or, when the flag is null, 1, 0.95, 0.9 or 0.8 for an ascending, unordered,
	 * ascending-missing-few or unordered-missing-few sequence; any other sequence leaves the
	 * result 0. The second is 1, 0.8, 0.75 or 0.6 for an actual, stemmed, actual split or stemmed
	 * split query; a null or other category leaves the value as it is. Example: base 0.95,
	 * unordered sequence, stemmed query: 0.95 × 0.95 × 0.8 = 0.722.
	 */
	public static Double getAggProb(MatchDetails matchDetails, Double parentProb, int entityTokensCount, Boolean tableColumnOrdered) {

		Double aggProb = 0d;

		MatchSeq matchSeq = matchDetails.getWordPosSeq( entityTokensCount );

		QueryCategory queryCategory = matchDetails.getQueryCategory();

		if( tableColumnOrdered != null ){

			if( tableColumnOrdered ){

				aggProb = parentProb * 1d;

			} else {

				aggProb = parentProb * .95d;

			}

		} else if( matchSeq == MatchSeq.ASCENDING_ORDER ){

			aggProb = parentProb * 1d;

		} else if( matchSeq == MatchSeq.UNORDERED ){

			aggProb = parentProb * .95d;

		} else if( matchSeq == MatchSeq.ASCENDING_ORDER_MISSING_FEW ){

			aggProb = parentProb * .9d;

		} else if( matchSeq == MatchSeq.UNORDERED_MISSING_FEW ){

			aggProb = parentProb * .8d;

		}

		if( queryCategory != null ){

			if( queryCategory == QueryCategory.ACTUAL ){

				aggProb = aggProb * 1d;

			} else if( queryCategory == QueryCategory.STEMMED ){

				aggProb = aggProb * .8d;

			} else if( queryCategory == QueryCategory.ACTUAL_SPLITTED ){

				aggProb = aggProb * .75d;

			} else if( queryCategory == QueryCategory.STEMMED_SPLITTED ){

				aggProb = aggProb * .6d;

			}

		}

		return aggProb;
	}


	/**
	 * Groups token positions into Spans of consecutive positions, each with an exclusive end and
	 * the given type; the set keeps the order the runs were found in. Example: [2, 3, 5] gives [2,
	 * 4) then [5, 6). The positions must be ascending for runs to form: [3, 2] gives [3, 4) and
	 * [2, 3) as separate spans. An empty list gives an empty set.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	public static Set<Span> getSpansForParitalMatches( ArrayList<Short> userTokensPosList, String spanType ){

		Set<Span> spanSet = new LinkedHashSet<Span>();

		int startIndex = -1;
		int endIndex = -1;

		int prevIndex = -1;

		/*********************************************************/

		for( Short userTokenPos : userTokensPosList ){

			int userTokenPosVal = userTokenPos;

			// The first position opens a one-token run.
			if( startIndex == -1 ){

				startIndex = userTokenPos.shortValue();
				endIndex = startIndex + 1;
			}

			if( prevIndex != -1 ){

				// A position one past the previous one extends the run; the end stays exclusive.
				if( (prevIndex + 1 ) == userTokenPosVal ){

					endIndex = userTokenPosVal + 1;

				} else {

					if( startIndex != -1 && endIndex != -1 ){

						// A gap closes the current run and opens a new one at this position.
						spanSet.add( new Span( startIndex, endIndex, spanType ) );

						startIndex = userTokenPosVal;
						endIndex = userTokenPosVal + 1;

					} else {

						startIndex = -1;
						endIndex = -1;

					}
				}
			}

			prevIndex = userTokenPosVal;
		}

		/*********************************************************/

		if( startIndex != -1 && endIndex != -1 ){

			// The run still open when the loop ends is added here, since inside the loop a run is
			// only added when a gap follows it.
			spanSet.add( new Span( startIndex, endIndex, spanType ) );

		} else if( startIndex != -1 ) {

			spanSet.add( new Span( startIndex, startIndex + 1, spanType ) );

		} else if( endIndex != -1 ) {

			spanSet.add( new Span( endIndex, endIndex + 1, spanType ) );

		} else if( prevIndex != -1 ){

			spanSet.add( new Span( prevIndex, prevIndex + 1, spanType ) );
		}   
		/*********************************************************/

		return spanSet;
	}


	/**
	 * Files one id holder's match into the exact and partial span maps. The meta positions are
	 * first refined by abstractMiscImpl, using the token positions gathered per id holder. Then,
	 * from each start index in the refined list, a run grows while each meta position lies in 0 to
	 * metaTokensCount - 1 and has not been used in that run; every prefix of the run, and the run
	 * again once it stops, goes to the private overload, which builds a leaf and spans from those
	 * indices. Example: 2 meta tokens and refined positions [0, 1, 0] give index groups [0], [0,
	 * 1], [1], [1, 2] and [2].
	 */
	public static void updatePartialAndFullyMatchedDictEntries(AbstractIDHolder idHolder, MatchDetails matchDetails, Map< Span, Set< DictInfo > > exactlyMatchedEntries, Map< Span, Set< DictInfo > > partiallyMatchedEntries, DictInterface trieDictImpl, int phraseTokensCount, AbstractMisc abstractMiscImpl, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions, String query, DBDetails dbDetails) {

		ArrayList<Integer> orgMetaTokensPosList = matchDetails.getOrgMetaTokenPosList();

		ArrayList<Integer> userTokensPosList = matchDetails.getUserTokenPosList();

		byte matchCategory = matchDetails.getMatchCategory();

		int metaTokensCount = matchDetails.getActualTokensCount();

		int targtetTokenIndex = matchDetails.getTargetTokenPos();

		byte [] dictTypes = matchDetails.getDictTypes();

		QueryCategory queryCategory = matchDetails.getQueryCategory();

		/**********************************************************/

		ArrayList<Integer> refinedMetaMatchPosList = abstractMiscImpl.getRefinedMetaTokensList( matchCategory, orgMetaTokensPosList, idHolderVSTokenPositions, dbDetails, idHolder );

		/**********************************************************/

		HashSet<Integer> metaTokensIndecesSet = getIndecesSet( metaTokensCount );

		// Index groups already passed on in this call; a copy is stored because indexGroup keeps
		// growing.
		Set<List<Integer>> visitiedIndexGroup = new HashSet<List<Integer>>();

		for( int i = 0; i < refinedMetaMatchPosList.size(); i++ ){

			HashSet<Integer> visitedIndeces = new HashSet<Integer>();

			// A fresh set of 0 to metaTokensCount - 1 for each start, so each meta position can be
			// used once per run; a repeated or out-of-range position ends the run. When
			// metaTokensCount is 0 or less no run starts, and the call after the inner loop gets
			// an empty set, which adds no spans.
			Set<Integer> clonedMetaTokensIndecesSet = ( HashSet<Integer> ) metaTokensIndecesSet.clone();

			ArrayList<Integer> indexGroup = new ArrayList<Integer>();

			for( int j = i; j < refinedMetaMatchPosList.size(); j++ ){

				int refinedMetaMatchPos = refinedMetaMatchPosList.get( j );

				if( !clonedMetaTokensIndecesSet.contains( refinedMetaMatchPos ) ){

					break;
				}

				visitedIndeces.add( j );

				clonedMetaTokensIndecesSet.remove( refinedMetaMatchPos );

				indexGroup.add( j );

				if( !visitiedIndexGroup.contains( indexGroup ) ){

					ArrayList<Integer> clonedIndexGroup = ( ArrayList<Integer> ) indexGroup.clone();

					visitiedIndexGroup.add( clonedIndexGroup );

					// A copy is passed so the set handed on does not change as the run grows.
					HashSet<Integer> clonedVisitedIndeces = ( HashSet<Integer> ) visitedIndeces.clone();

					updatePartialAndFullyMatchedDictEntries( clonedVisitedIndeces, refinedMetaMatchPosList, userTokensPosList, metaTokensCount, targtetTokenIndex, matchCategory, dictTypes, idHolder, exactlyMatchedEntries, partiallyMatchedEntries, trieDictImpl, phraseTokensCount, query, queryCategory );
				}

			} 
			/**********************************************************/

			updatePartialAndFullyMatchedDictEntries( visitedIndeces, refinedMetaMatchPosList, userTokensPosList, metaTokensCount, targtetTokenIndex, matchCategory, dictTypes, idHolder, exactlyMatchedEntries, partiallyMatchedEntries, trieDictImpl, phraseTokensCount, query, queryCategory );
		}

	}

	
	/**
	 * Puts each span in the exact map only when every meta token occurred and the span covers
	 * exactly that many user tokens; otherwise it goes in the partial map. Example: a 2-token name
	 * matched at user positions 4 and 5 gives one span [4, 6) of length 2, an exact match; matched
	 * at 4 and 6 it gives [4, 5) and [6, 7), both partial. Entries under one span keep insertion
	 * order.
	 */
	private static void addSpans( Span [] spans, DictInfo dictMeta, Map< Span, Set< DictInfo > > spanVSExactDictMetaMap, Map< Span, Set< DictInfo > > spanVSPartialDictMetaMap, int occurencesCount, int metaTokensCount ){

		for( Span span : spans ){

			int spanLength = span.getEnd() - span.getStart();

			if( occurencesCount == metaTokensCount && metaTokensCount == spanLength ){

				if( spanVSExactDictMetaMap.containsKey( span ) ){

					spanVSExactDictMetaMap.get( span ).add( dictMeta );

				} else {

					Set< DictInfo > tempDictMetaSet = new LinkedHashSet< DictInfo >();

					tempDictMetaSet.add( dictMeta );

					spanVSExactDictMetaMap.put( span, tempDictMetaSet ); 
				}

			} else { 

				if( spanVSPartialDictMetaMap.containsKey( span ) ){

					spanVSPartialDictMetaMap.get( span ).add( dictMeta );

				} else {

					Set< DictInfo > tempDictMetaSet = new LinkedHashSet< DictInfo >();

					tempDictMetaSet.add( dictMeta );

					spanVSPartialDictMetaMap.put( span, tempDictMetaSet ); 
				}
			}
		}
	}


	/**
	 * Turns one group of refined-list indices into a DictInfo. The indices pick from the refined
	 * meta list and the user position list alike, so the two must line up item for item. The leaf
	 * type follows the id holder, tested as DB data, then DB meta, then plain data, and the first
	 * that fits wins; a holder of none of these kinds adds nothing. The occurrence count is the
	 * group size, and the new MatchDetails carries only this group's positions.
	 */
	private static void updatePartialAndFullyMatchedDictEntries( Set<Integer> visitedIndeces, ArrayList<Integer> orgMetaTokensPosIndecesList, ArrayList<Integer> orgUserTokensPosIndecesList, int metaTokensCount, int targetTokenPos, byte matchCategory, byte [] dictTypes, AbstractIDHolder idHolder, Map< Span, Set< DictInfo > > exactlyMatchedEntries, Map< Span, Set< DictInfo > > partiallyMatchedEntries, DictInterface trieDictImpl, int phraseTokensCount, String query, QueryCategory queryCategory  ) {

		int occurencesCount = visitedIndeces.size();

		ArrayList<Integer> refinedMetaTokensIndeces = getRefinedUserTokensPosList( visitedIndeces, orgMetaTokensPosIndecesList );

		ArrayList<Integer> refinedUserTokensIndeces = getRefinedUserTokensPosList( visitedIndeces, orgUserTokensPosIndecesList );

		DictInfo dictMeta;

		Leaf trieLeaf = null;

		/**********************************************************/

		if( idHolder instanceof AbstractDBDataIDHolder ){

			trieLeaf = new DBDataLeaf( idHolder, metaTokensCount, targetTokenPos, matchCategory, dictTypes );

		} else if( idHolder instanceof AbstractDBMetaIDHolder ){

			trieLeaf = new DBMetaLeaf( idHolder, metaTokensCount, targetTokenPos, matchCategory, dictTypes );

		} else if( idHolder instanceof AbstractDataIDHolder ){

			trieLeaf = new DataLeaf( idHolder, metaTokensCount, targetTokenPos, matchCategory, dictTypes );
		}

		/**********************************************************/


		if( trieLeaf != null ){

			MatchDetails matchInfo = new MatchDetails( trieLeaf, queryCategory );

			matchInfo.setUserTokenPosList( refinedUserTokensIndeces );

			matchInfo.setOrgMetaTokenPosList( refinedMetaTokensIndeces );

			matchInfo.setOccurencesCount( ( short ) occurencesCount );

			dictMeta = new DictInfo( idHolder, matchInfo );

			dictMeta.setUserPhraseTokensCount(phraseTokensCount);

			dictMeta.setQuery( query );

			// One span per run of consecutive user positions and per dictionary type of the match.
			Span[] spans = getSpanFromUserTokensPos( refinedUserTokensIndeces, dictMeta.getMatchDetails().getDictTypes(), trieDictImpl );

			addSpans( spans, dictMeta, exactlyMatchedEntries, partiallyMatchedEntries, occurencesCount, metaTokensCount );
		}
	}


	/**
	 * Cuts the user positions into runs of consecutive values and returns, for each run and each
	 * dictionary type, a Span from the run's first position to one past its last, typed by
	 * trieDictImpl. The list passed in is sorted in place, so the caller sees it sorted. Example:
	 * [6, 4, 5, 9] with two dictionary types becomes [4, 5, 6, 9] and gives [4, 7) and [9, 10) for
	 * each type, four spans. An empty list gives an empty array; on an exception the spans built
	 * so far are returned.
	 */
	public static Span[] getSpanFromUserTokensPos( ArrayList<Integer> userTokensIndeces, byte [] dictTypes, DictInterface trieDictImpl ) {

		Set<Span> spanList = new LinkedHashSet<Span>();

		Collections.sort( userTokensIndeces );

		try {

			List< List<Integer> > spanIndeces = new ArrayList< List<Integer> >();

			if( userTokensIndeces.size() > 0 ){

				int startIndex = userTokensIndeces.get( 0 );
				int endIndex = userTokensIndeces.get( userTokensIndeces.size() - 1 );

				ArrayList<Integer> tempIndexSet = new ArrayList<Integer>();

				// Every value from the smallest to the largest position is tested with contains,
				// so the work grows with that range times the list size.
				for( int i = startIndex; i <= endIndex; i++ ) {

					// The loop variable is boxed as an Integer so that contains() compares by value
					// against the Integer elements.
					if( userTokensIndeces.contains( i ) ) {

						tempIndexSet.add( i );

					} else {

						// A missing value ends the current run; a copy is stored and a new list
						// started.
						if( tempIndexSet.size() > 0 ){

							spanIndeces.add( (ArrayList<Integer>) tempIndexSet.clone() );

							tempIndexSet = new ArrayList<Integer>();

						}
					}
				}

				// The last run has no gap after it, so it is stored here.
				if( tempIndexSet.size() > 0 ){

					spanIndeces.add( (ArrayList<Integer>) tempIndexSet.clone() );

				}
			}

			for(List<Integer> indvSpanIndeces : spanIndeces){

				if( indvSpanIndeces != null && indvSpanIndeces.size() > 0  ){

					int startSpanIndex = indvSpanIndeces.get( 0 );
					int endSpanIndex = indvSpanIndeces.get( indvSpanIndeces.size() - 1 );

					for( byte dictType : dictTypes ){

						Span span = new Span( startSpanIndex, endSpanIndex + 1, trieDictImpl.getDictType( dictType ) );
						spanList.add( span );

					}
				}
			}

		} catch( Exception e ){

			LOGGER.log( Level.SEVERE, "Exception occured while finding spans ", e);
		}

		return spanList.toArray( new Span[spanList.size()] );
	}


	/**
	 * Returns the items of orgIndeces at each index in the set, in the set's iteration order; an
	 * index outside the list throws IndexOutOfBoundsException.
	 */
	private static ArrayList<Integer> getRefinedUserTokensPosList( Set<Integer> visitedIndeces, ArrayList<Integer> orgIndeces ){

		ArrayList<Integer> refinedIndeces = new ArrayList<Integer>();

		for( int visitedIndex: visitedIndeces ){

			Integer tempMetaTokenIndex = orgIndeces.get( visitedIndex );

			refinedIndeces.add( tempMetaTokenIndex );

		}

		return refinedIndeces;
	}


	/**
	 * Returns the set 0 to maxCount - 1; zero or a negative count gives an empty set.
	 */
	private static HashSet<Integer> getIndecesSet( int maxCount ){

		HashSet<Integer> indecesCount = new HashSet<Integer>();

		for( int i = 0; i < maxCount; i++ ){

			indecesCount.add( i );
		}

		return indecesCount;
	}


	/**
	 * Remaps matched meta token positions onto the stemmed, preprocessed words of the real name,
	 * so repeated words get distinct positions. Column name categories use the column name and
	 * table name categories the table name. Column synonym categories, and a column name that
	 * comes back null, leave the switch and try every synonym, keeping the one whose remapped list
	 * has the most distinct positions. A category that is not a DBMetaMatchCategory, any other
	 * category, or an exception returns the input list unchanged.
	 */
	@SuppressWarnings("unused")
	public static ArrayList<Short> getRefinedMetaTokensList(AbstractIDHolder idHolder, MatchCategory matchCategory, ArrayList<Short> metaTokensList, DictInterface trieMetaImpl, Long dbID, HttpServletRequest request) throws Exception{

		try{

			if( null != matchCategory && matchCategory instanceof DBMetaMatchCategory ){

				DBMetaMatchCategory dbMetaMatchCategory = (DBMetaMatchCategory) matchCategory;

				String[] stemmePreProcessedColNameTokens;

				switch( dbMetaMatchCategory ){

				case COLUMN_NAME :
				case COLUMN_NAME_STEMMED :{

					String orgColName = ((DBMetaInterface) trieMetaImpl).getColumnName( dbID, ( (AbstractDBMetaIDHolder) idHolder ).getClusterID(), ( (AbstractDBMetaIDHolder) idHolder ).getTableID(), ( (AbstractDBMetaIDHolder) idHolder ).getColumnID(), request );

					if(orgColName != null){

						String preProcessedColName = preProcessValue( orgColName );

						String stemmedPreProcessedColName = getStemmedValue( preProcessedColName );

						stemmePreProcessedColNameTokens = splitByWhiteSpace( stemmedPreProcessedColName );

						return getRefinedMetaIndeces( stemmePreProcessedColNameTokens, metaTokensList );
					}

					break;
				}

				case COLUMN_SYNONYM :
				case COLUMN_SYNONYM_STEMMED :{

					break;
				}

				case TABLE_NAME :
				case TABLE_NAME_STEMMED :{

					String orgTableName = ((DBMetaInterface) trieMetaImpl).getTableName( dbID, ( (AbstractDBMetaIDHolder) idHolder ).getClusterID(), ( (AbstractDBMetaIDHolder) idHolder ).getTableID(), ( (AbstractDBMetaIDHolder) idHolder ).getColumnID(), request );

					String preProcessedTableName = preProcessValue( orgTableName );

					String stemmedPreProcessedTableName = getStemmedValue( preProcessedTableName );

					String [] stemmedPreProcessedTableNameTokens = splitByWhiteSpace( stemmedPreProcessedTableName );

					return getRefinedMetaIndeces( stemmedPreProcessedTableNameTokens, metaTokensList );

				}

				default:{

					return metaTokensList;

				}

				}

				/**Pick the synonym whose tokens match the most unique meta positions**/

				String[] synonyms = ((DBMetaInterface) trieMetaImpl).getSynonyms( dbID, ( (AbstractDBMetaIDHolder) idHolder ).getClusterID(), ( (AbstractDBMetaIDHolder) idHolder ).getTableID(), ( (AbstractDBMetaIDHolder) idHolder ).getColumnID(), request );

				// Starting at 0, a synonym must give at least one distinct position to be chosen,
				// and on a tie the earlier synonym stays; when none does, an empty list is
				// returned.
				int maxMatches = 0;

				ArrayList< Short > refinedMetaIndeces = new ArrayList< Short >();

				for( int i = 0; i < synonyms.length; i++ ){

					String synonym = synonyms[i];

					String preProcessedColName = preProcessValue( synonym );

					String stemmedPreProcessedColName = getStemmedValue( preProcessedColName );

					stemmePreProcessedColNameTokens = splitByWhiteSpace( stemmedPreProcessedColName );

					ArrayList<Short> tempRefinedMetaIndeces = getRefinedMetaIndeces( stemmePreProcessedColNameTokens, metaTokensList );

					int uniqueMetaMatchesCount = new HashSet<Short>( tempRefinedMetaIndeces ).size();

					if( uniqueMetaMatchesCount > maxMatches ){

						refinedMetaIndeces = tempRefinedMetaIndeces;

						maxMatches = uniqueMetaMatchesCount;

					}

				}

				return refinedMetaIndeces;

			}

		}catch(Exception e){

			LOGGER.log(Level.SEVERE, "Exception occured in Trie dictionary", e);
		}


		return metaTokensList;
	}


	/**
	 * For each matched position, finds the word at that position in the name and moves the
	 * position to the earliest place holding the same word that no earlier item has taken; when
	 * all are taken the position stays as it was. Example: words [a, b, a] and positions [2, 0, 2]
	 * give [0, 2, 2]: the first 2 takes 0, the 0 takes 2, and the last 2 finds both used. A
	 * position past the word array throws ArrayIndexOutOfBoundsException, which
	 * getRefinedMetaTokensList catches.
	 */
	public static ArrayList<Short> getRefinedMetaIndeces( String [] stemmePreProcessedColNameTokens, ArrayList<Short> metaTokensList ){

		// Each word mapped to all its positions in the name, in ascending order.
		Map< String, Set<Integer> > uniqueTokenWiseIndeces = new HashMap< String, Set<Integer> >();

		for( int i = 0; i < stemmePreProcessedColNameTokens.length; i++ ){

			String stemmedToken = stemmePreProcessedColNameTokens[i];

			if( uniqueTokenWiseIndeces.containsKey( stemmedToken ) ){

				uniqueTokenWiseIndeces.get( stemmedToken ).add( i );

			} else {

				Set<Integer> tempIndecesSet = new LinkedHashSet<Integer>();

				tempIndecesSet.add( i );

				uniqueTokenWiseIndeces.put( stemmedToken, tempIndecesSet );

			}

		}

		ArrayList<Short> refinedMetaPosList = new ArrayList<Short>();

		Set<Integer> visitedIndeces = new HashSet<Integer>();

		for( Short actualMetaIndex: metaTokensList ){

			String targetToken = stemmePreProcessedColNameTokens[ actualMetaIndex ];

			Set< Integer > indeces = uniqueTokenWiseIndeces.get( targetToken );

			Short refinedIndex = actualMetaIndex;

			for(int index: indeces){

				if(!visitedIndeces.contains( index )){

					refinedIndex = (short) index;

					visitedIndeces.add(index);

					break;
				}
			}

			refinedMetaPosList.add(refinedIndex);

		}

		return refinedMetaPosList;

	}


	/**
	 * Keeps the DB meta leaves whose word at the leaf's target position is within maxEdits of the
	 * query word. The word comes from the column name, from a synonym when the holder's index is
	 * not -1, or from the table name when there is no column ID. A failed plain comparison is
	 * retried on stemmed forms of both words when doStemmedCheck is set. Other leaf kinds, null
	 * leaves, a null set or maxEdits of 0 or less add nothing; an exception is logged and the
	 * leaves found so far are returned.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public static Set<Leaf> getFuzzyMatchedDBMetaInfo(Set<Leaf> metaInfoSet, String targetCandidate, Boolean doStemmedCheck, DictInterface trieDictImpl, int maxEdits, DBDetails dbDetails ){

		Set< Leaf > bestMetaInfoSet = new LinkedHashSet<Leaf>();

		Long dbID = dbDetails != null ? (Long) dbDetails.getDbId() : null;

		try{

			if( maxEdits > 0 && metaInfoSet != null ){

				for( Leaf trieLeaf : metaInfoSet ){

					if( trieLeaf != null && trieLeaf instanceof DBMetaLeaf ){
						
						int matchPos = trieLeaf.getTargetTokenPos();

						String orgColumnName;

						AbstractIDHolder idHolder = trieLeaf.getID();

						Long clusterID = ((AbstractDBMetaIDHolder) idHolder).getClusterID();
						Long tableID = ((AbstractDBMetaIDHolder) idHolder).getTableID();
						Long columnID = ((AbstractDBMetaIDHolder) idHolder).getColumnID();

						short index = (short) ((AbstractDBMetaIDHolder) idHolder).getIndex();

						String[] preProcessedTokens = new String[0];

						if( columnID != null ){

							// An index of -1 selects the column name itself; any other index picks
							// that synonym.
							if(  index == -1 ){

								 orgColumnName = ((DBMetaInterface) trieDictImpl).getColumnName( dbID, clusterID, tableID, columnID, null);

								 if(orgColumnName != null){

									 String preProcessedColumnName = preProcessValue( orgColumnName );

									 preProcessedTokens = splitByWhiteSpace( preProcessedColumnName );
								 }

							} else {

								String[] synonyms = ((DBMetaInterface) trieDictImpl).getSynonyms( dbID, clusterID, tableID, columnID, null);
								
								orgColumnName = synonyms[ index ];

								String preProcessedColumnName = preProcessValue( orgColumnName );

								preProcessedTokens = splitByWhiteSpace( preProcessedColumnName );

							}

						} else {
							
							String orgTableName = ((DBMetaInterface) trieDictImpl).getTableName( dbID, clusterID, tableID, columnID, null);
							
							String preProcessedTableName = preProcessValue( orgTableName );

							preProcessedTokens = splitByWhiteSpace( preProcessedTableName );
						}

						// Null when the leaf's position lies past the name's words, and the leaf
						// is then skipped.
						String lowerCasedCandidate = getTargetWord( preProcessedTokens, matchPos );

						if( lowerCasedCandidate != null ){

							/*****************normal Check*****************/
							Boolean isFuzzyMatch = null;

							// Results are cached in the request's thread-local attributes keyed by both
							// strings, so each pair is compared at most once per request.
							if( NLPThreadLocal.isInitialized() ){

								Object obj = NLPThreadLocal.getAttribute( getFuzzyKey( targetCandidate, lowerCasedCandidate ) ); 

								if( obj != null && obj instanceof Boolean ){

									isFuzzyMatch = (Boolean) obj;
								}

							}

							if( isFuzzyMatch == null ){

								isFuzzyMatch = FuzzyStringMatcherUtil.isFuzzyMatch( targetCandidate, lowerCasedCandidate, maxEdits);
							}

							// The answer is stored whether it was read from the cache or computed.
							if( NLPThreadLocal.isInitialized() && isFuzzyMatch != null ){

								NLPThreadLocal.setAttribute( getFuzzyKey( targetCandidate, lowerCasedCandidate ), isFuzzyMatch );
							}

							if( isFuzzyMatch != null && isFuzzyMatch ){

								bestMetaInfoSet.add( trieLeaf );

							} else {

								/*****************Stemmed Check*****************/
								if( doStemmedCheck ){

									Boolean stemmedFuzzyMatch = null;

									// Both words are stemmed, and the stemmed pair is cached under
									// its own key, apart from the plain pair.
									String lowerCasedStemmedCandidate = getStemmedValue( lowerCasedCandidate );

									String lowerCasedStemmedTargetCandidate = getStemmedValue( targetCandidate );

									if( NLPThreadLocal.isInitialized() ){

										Object obj = NLPThreadLocal.getAttribute( getFuzzyKey( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate ) ); 

										if( obj != null && obj instanceof Boolean ){

											stemmedFuzzyMatch = (Boolean) obj;
										}
									}

									if( stemmedFuzzyMatch ==  null ){

										stemmedFuzzyMatch = FuzzyStringMatcherUtil.isFuzzyMatch( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate, maxEdits );
									}

									if( NLPThreadLocal.isInitialized() && stemmedFuzzyMatch != null ){

										NLPThreadLocal.setAttribute( getFuzzyKey( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate ), stemmedFuzzyMatch );
									}

									if( stemmedFuzzyMatch != null && stemmedFuzzyMatch.equals( Boolean.TRUE ) ){

										bestMetaInfoSet.add( trieLeaf );

									}
								}
							}
						}

					}

				}

			}
			
		} catch( Exception e ){

			LOGGER.log(Level.SEVERE, "Exception occured while getting fuzzy matches for meta", e);
			
		}

		return bestMetaInfoSet;
	}


	/**
	 * The key holds both words in order, so (a, b) and (b, a) are cached apart; either word null
	 * gives a null key.
	 */
	private static String getFuzzyKey( String targetCandidate, String lowerCasedCandidate ){

		if( targetCandidate != null && lowerCasedCandidate != null ){

			return "fuzzy match " + "targetCandidate" + targetCandidate + " " + "lowerCasedCandidate" + lowerCasedCandidate;

		}

		return null;
	}

	/**
	 * Data form of the fuzzy check: the word comes from the distinct value at the holder's data
	 * index in its column, and a leaf is also kept under the prefix rule below. Leaves that are
	 * not DBDataLeaf are skipped. There is no try block here, so exceptions reach the caller, and
	 * a null set with maxEdits above 0 throws NullPointerException.
	 */
	public static Set<Leaf> getFuzzyMatchedDBDataInfo(Set<Leaf> metaInfoSet, String targetCandidate, Boolean doStemmingCheck, DictInterface trieDataImpl, int maxEdits, DBDetails dbDetails ){

		Set< Leaf > bestMetaInfoSet = new LinkedHashSet<Leaf>();

		Long dbID = dbDetails != null ? (Long) dbDetails.getDbId() : null;

		if( maxEdits > 0 ){

			for( Leaf trieLeaf : metaInfoSet ){

				if(trieLeaf instanceof DBDataLeaf)
				{

					DBDataLeaf trieDBDataLeaf = (DBDataLeaf)trieLeaf ;

					int matchPos = trieDBDataLeaf.getTargetTokenPos(); 

					AbstractIDHolder idHolder = trieDBDataLeaf.getID();

					Integer targetDataIndex = ((AbstractDBDataIDHolder) idHolder).getDataIndex();                  
					
					String[] distinctData = ((DBDataInterface) trieDataImpl).getDistinctData(dbID, ((AbstractDBDataIDHolder) idHolder).getClusterID() ,   ((AbstractDBDataIDHolder) idHolder).getTableID() ,  ((AbstractDBDataIDHolder) idHolder).getColumnID() , null) ;

					String targetData = null;
					
					// A data index at or past the number of distinct values leaves targetData
					// null, and the leaf is skipped.
					if( distinctData != null && targetDataIndex  < distinctData.length )
					{
						targetData = distinctData[ targetDataIndex ];
					}
					
					if( targetData != null ){

						String preProcessedData = preProcessValue( targetData );

						String[] preProcessedTokens = splitByWhiteSpace( preProcessedData );

						String lowerCasedCandidate = getTargetWord( preProcessedTokens, matchPos );

						if( lowerCasedCandidate != null ){

							/*****************normal Check*****************/
							Boolean isFuzzyMatch = null;
							
							if(NLPThreadLocal.isInitialized()) {
								
								Object obj = NLPThreadLocal.getAttribute( getFuzzyKey( targetCandidate, lowerCasedCandidate ) ); 
								
								if( obj != null && obj instanceof Boolean ) {
									
									isFuzzyMatch = (Boolean) obj;
								}
								
							}
							
							if( isFuzzyMatch == null) {
								
								isFuzzyMatch = FuzzyStringMatcherUtil.isFuzzyMatch( targetCandidate, lowerCasedCandidate, maxEdits);
								
							}
							
							if( NLPThreadLocal.isInitialized() && isFuzzyMatch != null ) {
								
								NLPThreadLocal.setAttribute( getFuzzyKey( targetCandidate, lowerCasedCandidate ), isFuzzyMatch );
								
							}

							// A word of MIN_FUZZY_WORD_LENGTH letters or more that starts the value's word ("neuro" for
							// Neurology) matches too, as in DBDataMatcher: the rest of the word is no typing slip; a
							// month or season name ("march" of Marchmont, "spring" of Springfield) is a date instead, and a report type ("table" of Tablet)
							// names the report.
							if( ( isFuzzyMatch != null && isFuzzyMatch ) || ( targetCandidate.length() >= FuzzyStringMatcherUtil.MIN_FUZZY_WORD_LENGTH && lowerCasedCandidate.startsWith( targetCandidate ) && TranslatorsUtil.getNumericValueOfMonth( targetCandidate ) < 0 && !EnumUtils.isValidEnumIgnoreCase( Season.SeasonName.class, targetCandidate ) && !RAZConstantDictionaryUtil.isReportType( targetCandidate ) ) ){

								bestMetaInfoSet.add( trieLeaf ); 

							} else {

								/*****************Stemmed  Check*****************/
								if( doStemmingCheck){

									String lowerCasedStemmedCandidate = getStemmedValue( lowerCasedCandidate );
									
									String lowerCasedStemmedTargetCandidate = getStemmedValue( targetCandidate );
									
									Boolean stemmedFuzzyMatch = null;
									
									if( NLPThreadLocal.isInitialized() ){

										Object obj = NLPThreadLocal.getAttribute( getFuzzyKey( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate ) ); 

										if( obj != null && obj instanceof Boolean ){

											stemmedFuzzyMatch = (Boolean) obj;
										}
									}

									if( stemmedFuzzyMatch ==  null ) {
									
										stemmedFuzzyMatch = FuzzyStringMatcherUtil.isFuzzyMatch( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate, maxEdits );
									}

									if( NLPThreadLocal.isInitialized() && stemmedFuzzyMatch != null ){

										NLPThreadLocal.setAttribute( getFuzzyKey( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate ), stemmedFuzzyMatch );
									}
									
									if( stemmedFuzzyMatch != null && stemmedFuzzyMatch ){

										bestMetaInfoSet.add( trieLeaf ); 

									}
								}
							}
						}
					}
				}
			}
		}

		return bestMetaInfoSet;
	}


	/**
	 * Fuzzy check for plain data leaves: the word comes from the data value, or its synonym, that
	 * TreeDataInterface holds for the leaf's ID. Every leaf must carry a DataIDHolder, or the cast
	 * throws ClassCastException; exceptions are declared and not caught. As in the other forms,
	 * maxEdits of 0 or less gives an empty set.
	 */
	public static Set<Leaf> getFuzzyMatchedDataInfo(Set<Leaf> metaInfoSet, String targetCandidate, Boolean doStemmingCheck, DictInterface trieDataImpl, int maxEdits, DBDetails dbDetails) throws Exception{

		Set< Leaf > bestMetaInfoSet = new LinkedHashSet<Leaf>();

		if( maxEdits > 0 ){

			for( Leaf trieLeaf : metaInfoSet ){

                int matchPos = trieLeaf.getTargetTokenPos(); 

                DataIDHolder id = (DataIDHolder) trieLeaf.getID();
                
                String data = ((TreeDataInterface) trieDataImpl).getData( id.getID() , id.getDataSynonymIndex() );

				if( data != null ){

					String preProcessedData = preProcessValue( data );

					String[] preProcessedTokens = splitByWhiteSpace( preProcessedData );

					String lowerCasedCandidate = getTargetWord( preProcessedTokens, matchPos );

					if( lowerCasedCandidate != null ){

						/*****************normal Check*****************/

						Boolean isFuzzyMatch = null;
						
						if(NLPThreadLocal.isInitialized()) {
							
							Object obj = NLPThreadLocal.getAttribute( getFuzzyKey( targetCandidate, lowerCasedCandidate ) ); 
							
							if( obj != null && obj instanceof Boolean ) {
								
								isFuzzyMatch = (Boolean) obj;
							}
							
						}
						
						if( isFuzzyMatch == null) {
							
							isFuzzyMatch = FuzzyStringMatcherUtil.isFuzzyMatch( targetCandidate, lowerCasedCandidate, maxEdits);
							
						}
						
						if( NLPThreadLocal.isInitialized() && isFuzzyMatch != null ) {
							
							NLPThreadLocal.setAttribute( getFuzzyKey( targetCandidate, lowerCasedCandidate ), isFuzzyMatch );
							
						}
						
						if( isFuzzyMatch != null && isFuzzyMatch ){

							bestMetaInfoSet.add( trieLeaf ); 

						} else {

							/*****************Stemmed Check*****************/
							if( doStemmingCheck){

								String lowerCasedStemmedCandidate = getStemmedValue( lowerCasedCandidate );
								
								String lowerCasedStemmedTargetCandidate = getStemmedValue( targetCandidate );
								
								Boolean stemmedFuzzyMatch = null;
								
								if( NLPThreadLocal.isInitialized() ){

									Object obj = NLPThreadLocal.getAttribute( getFuzzyKey( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate ) ); 

									if( obj != null && obj instanceof Boolean ){

										stemmedFuzzyMatch = (Boolean) obj;
									}
								}

								if( stemmedFuzzyMatch ==  null ) {
								
									stemmedFuzzyMatch = FuzzyStringMatcherUtil.isFuzzyMatch( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate, maxEdits );
								}

								
								if( NLPThreadLocal.isInitialized() && stemmedFuzzyMatch != null ){

									NLPThreadLocal.setAttribute( getFuzzyKey( lowerCasedStemmedTargetCandidate, lowerCasedStemmedCandidate ), stemmedFuzzyMatch );
								}
								
								if( stemmedFuzzyMatch ){

									bestMetaInfoSet.add( trieLeaf ); 

								}
							}
						}
					}
				}
			}
		}

		return bestMetaInfoSet;
	}


	/**
	 * The generic fuzzy match, used when the normal flow is turned off: no dictionary is asked for
	 * the words behind the leaves, so the STARTS_WITH and PARTIAL candidates the tree gave for the
	 * target are taken as they are. As in the other forms, a maxEdits of 0 or less, or a null set,
	 * gives an empty set.
	 */
	public static Set<Leaf> getFuzzyMatchedInfo(Set<Leaf> metaInfoSet, String targetCandidate, Boolean doStemmingCheck, int maxEdits){

		Set< Leaf > bestMetaInfoSet = new LinkedHashSet<Leaf>();

		if( maxEdits > 0 && metaInfoSet != null ){

			bestMetaInfoSet.addAll( metaInfoSet );
		}

		return bestMetaInfoSet;
	}


	/**
	 * Null when the position is at or past the token count; a negative position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getTargetWord( String [] preProcessedColumnTokens, int matchPos ){

		if( matchPos < preProcessedColumnTokens.length ){

			return preProcessedColumnTokens[ matchPos ];

		}

		return null;
	}


	/**
	 * Runs the public updatePartialAndFullyMatchedDictEntries for every match of every id holder,
	 * so all of them add to the same exact and partial maps passed in. The token-position map, of
	 * the kind getMatchDetails fills, is handed through unchanged to the refining step.
	 */
	@SuppressWarnings("unused")
	public static void updateProbableDictEntries(Map< AbstractIDHolder, Map< MatchCategory, MatchDetails > > columnIDOccurencesMap, Map< Span, Set< DictInfo > > exactlyMatchedEntries, Map< Span, Set< DictInfo > > partiallyMatchedEntries, DictInterface trieDictImpl, int phraseTokensCount, AbstractMisc abstractMiscImpl, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions, String query, DBDetails dbDetails ) {

		Iterator iterator = columnIDOccurencesMap.entrySet().iterator();

		while ( iterator.hasNext() ) {

			Map.Entry< AbstractIDHolder, Map< MatchCategory, MatchDetails > > entry = (Map.Entry) iterator.next();

			AbstractIDHolder idHolder = entry.getKey();

			Map< MatchCategory, MatchDetails > metaTypeVSMatchInfo = entry.getValue();

			Iterator metaTypeMatchInfoIterator = metaTypeVSMatchInfo.entrySet().iterator();

			while ( metaTypeMatchInfoIterator.hasNext() ) {

				Map.Entry< MatchCategory, MatchDetails > entry1 = (Map.Entry) metaTypeMatchInfoIterator.next();

				MatchDetails matchDetails = entry1.getValue();

				updatePartialAndFullyMatchedDictEntries( idHolder, matchDetails, exactlyMatchedEntries, partiallyMatchedEntries, trieDictImpl, phraseTokensCount, abstractMiscImpl, idHolderVSTokenPositions, query, dbDetails );

			}
		}

	}


	/**
	 * Keys each span by its start and end only, so two spans with the same bounds but different
	 * types share a key and the later one in iteration order wins. Null gives an empty map.
	 */
	public static Map< Pair<Integer, Integer>, Span> getStartEndIndexVSTableSpanMap( Map< Span, Set< DictInfo > > spanVSAllTokensMatchedTableIDS ){

		Map< Pair<Integer, Integer>, Span> startEndIndexVSTableSpanMap = new HashMap< Pair<Integer, Integer>, Span>();

		if( spanVSAllTokensMatchedTableIDS != null ){

			Iterator iterator = spanVSAllTokensMatchedTableIDS.entrySet().iterator();

			while( iterator.hasNext() ){

				Map.Entry< Span, Set< DictInfo > > entry = ( Map.Entry ) iterator.next();

				Span span = entry.getKey();

				Pair pair = new Pair(  span.getStart(), span.getEnd() );

				startEndIndexVSTableSpanMap.put( pair, span );

			}

		}

		return startEndIndexVSTableSpanMap;
	}


	/**
	 * Builds spans for the phrase tokens outside orgSpan, where the phrase covers phraseStartIndex
	 * up to phraseStartIndex + phraseTokensCount, end exclusive. On the left each span ends at the
	 * span's start and starts one step further in; on the right each starts at the span's end and
	 * is one step shorter, longest first. Example: phrase start 0, 6 tokens and span [2, 4) give
	 * [0, 2), [1, 2), [4, 6) and [4, 5), all typed by the first dictionary type. The two sides
	 * share one counter, checked after each add against 100.
	 */
	public static Set<Span> getLeftOutTokensSpan( Span orgSpan, int phraseTokensCount, int phraseStartIndex, byte [] dictTypes, DictInterface trieDictImpl ){

		int startSpanIndex = orgSpan.getStart();
		int endSpanIndex = orgSpan.getEnd();

		int thresholdCount = 0;

		Set<Span> leftOutSpans = new LinkedHashSet<Span>();

		if( phraseStartIndex < startSpanIndex ){

			int newSpanStartIndex = phraseStartIndex;
			int newSpanEndIndex = startSpanIndex;

			for(int i = newSpanStartIndex; i < newSpanEndIndex; i++){

				int startIndex = i;
				int endIndex = newSpanEndIndex;

				leftOutSpans.add( new Span( startIndex, endIndex, trieDictImpl.getDictType( dictTypes[0] ) ) );

				thresholdCount++;

				if( thresholdCount >= 100 ) {

					break;

				}

			}
		}

		if( ( phraseTokensCount + phraseStartIndex ) > endSpanIndex){

			int newSpanStartIndex = endSpanIndex;
			int newSpanEndIndex = phraseTokensCount + phraseStartIndex;

			for(int i = newSpanEndIndex; i > newSpanStartIndex; i--){

				int startIndex = newSpanStartIndex;
				int endIndex = i;

				leftOutSpans.add( new Span( startIndex, endIndex, trieDictImpl.getDictType( dictTypes[0] ) ) );

				thresholdCount++;

				if( thresholdCount >= 100 ) {

					return leftOutSpans;

				}

			}
		}

		return leftOutSpans;
	}


	/**
	 * Casts both holders to DB meta holders and compares table IDs with equals; a holder of
	 * another kind, or a null first table ID, throws inside the try and gives false after logging.
	 */
	public static Boolean areTableIDSEqual( AbstractIDHolder firstIDHolder, AbstractIDHolder secondIDHolder ){

		try {

			if( ( ( ( AbstractDBMetaIDHolder ) firstIDHolder ).getTableID() ).equals( ( (AbstractDBMetaIDHolder ) secondIDHolder ).getTableID() ) ){

				return true;

			}

		} catch (Exception e) {

			LOGGER.log( Level.SEVERE, "Exception occured while comparing table ids of abstractDBIDHolder", e );
		}

		return false;
	}


	/**
	 * True as soon as any column's table ID equals any table's table ID; either set empty gives
	 * false. The casts are outside any try, so a holder of another kind throws to the caller.
	 */
	public static Boolean areTableIDSPartOfColIDS( Set< DictInfo > tablesDictMeta, Set< DictInfo > columnsDictMeta ){

		for( DictInfo tableDictMeta : tablesDictMeta ){

			AbstractIDHolder tableIDHolder = tableDictMeta.getIDHolder();

			for( DictInfo colDictMeta : columnsDictMeta ){


				AbstractIDHolder colIDHolder = colDictMeta.getIDHolder();

				if( ( ( ( AbstractDBMetaIDHolder ) colIDHolder ).getTableID() ).equals( ( ( AbstractDBMetaIDHolder ) tableIDHolder).getTableID() ) ){

					return true;

				}

			}

		}

		return false;
	}


	/**
	 * The smallest start and largest end of the two spans, so any gap between them is covered; the
	 * type comes from the first dictionary type, not from either span.
	 */
	public static Span getBiggestSpan( Span firstSpan, Span secondSpan, byte [] dictTypes, DictInterface trieDictImpl ){

		int startSpanIndex = firstSpan.getStart();
		int endSpanIndex = firstSpan.getEnd();


		if( secondSpan.getStart() < startSpanIndex ){

			startSpanIndex = secondSpan.getStart();

		}

		if( secondSpan.getEnd() > endSpanIndex ){

			endSpanIndex = secondSpan.getEnd();

		}

		return new Span( startSpanIndex, endSpanIndex, trieDictImpl.getDictType( dictTypes[0] ) );

	}


	/**
	 * Stems each space-separated token and joins the results with single spaces; a null value has
	 * no tokens and gives an empty string.
	 */
	public static String getStemmedValue( String value ){

		String[] tokens = splitByWhiteSpace( value );

		StringBuilder stringBuilder = new StringBuilder( "" );

		for( String token : tokens ){

			String tempValue = stem( token );

			stringBuilder.append( tempValue ).append( " " );

		}

		return stringBuilder.toString().trim();
	}


	/**
	 * A new stemmer is built on each call, so no stemmer object is shared between calls or
	 * threads.
	 */
	public static String stem( String token ){

		SnowballStemmer snowballStemmer =  new SnowballStemmer( SnowballStemmer.ALGORITHM.ENGLISH );

		// The English stemmer takes the s off a plural of any language (bairros, agences). A
		// Portuguese plural of -al, -el, -ol, -ão (filiais, hotéis, níveis, faróis, regiões, pães)
		// and a French one of -al, -eau (canaux, niveaux) go back to the singular first, as the
		// French stemmer does; mães and heróis are plurals of mãe and herói.
		Language language = NLPUtil.getQueryLanguage();
		// matches() tests the whole token, so only the exact words mães, heróis and herois skip
		// the rewrite. The lookbehind needs two characters before the vowel, so a short word such
		// as mais keeps its ending, while filiais becomes filial.
		if( language == Language.PORTUGUESE && !token.matches( "mães|her[oó]is" ) ){
			token = AccentNormalizerUtil.normalizeAccents( token.replaceFirst( "[ãõ]es$", "ão" ) ).replaceFirst( "(?<=..)([aeo])is$", "$1l" );
		} else if( language == Language.FRENCH ){
			// The eaux rule runs first, so niveaux becomes niveau rather than niveal; canaux
			// becomes canal, and the lookbehind leaves a bare aux unchanged.
			token = token.replaceFirst( "eaux$", "eau" ).replaceFirst( "(?<=..)aux$", "al" );
		}

		// The stemmer returns a CharSequence, hence the cast.
		return (String) snowballStemmer.stem( AccentNormalizerUtil.normalizeAccents( token ) );

	}


	/**
	 * Trims and splits on single spaces only, so two spaces in a row give an empty token;
	 * preProcessValue collapses whitespace, so its output splits into non-empty tokens. A null
	 * value gives an empty array.
	 */
	public static String[] splitByWhiteSpace( String value ){

		if( value != null ){

			String trimmedValue = getTrimmedValue( value );

			return trimmedValue.split( " " );

		}

		return new String[0];
	}


	public static String getTrimmedValue( String value ){

		return value.trim();
	}


	/**
	 * Joins the words with single spaces before preprocessing.
	 */
	public static String preProcessValue( String[] valueArr ){

		return preProcessValue( arrayToString( valueArr ) );
	}


	/**
	 * Replaces separator characters with spaces, lower-cases with the default locale and collapses
	 * whitespace runs to single spaces; null gives null.
	 */
	public static String preProcessValue(String value) {

		if( value != null ) {

			Long time = System.nanoTime();

			String processedValue = preProcessValueWithCase(value);

			processedValue = processedValue.toLowerCase();

			processedValue = processedValue.replaceAll("\\s+", " ");

			Long endTime = System.nanoTime();

			return processedValue;

		}

		return null;
	}


	/**
	 * Preprocesses as preProcessValue(String), then normalizes the accents with the normalizer of
	 * the given language and service, as the query is normalized. Null gives null.
	 */
	public static String preProcessValue(String value, Language language, String serviceName) {

		String processedValue = preProcessValue(value);

		if( processedValue != null ) {

			processedValue = AccentNormalizerUtil.normalizeAccents(processedValue, language, serviceName);
		}

		return processedValue;
	}


	/**
	 * Replaces with a space each string from TreeConstants.NER_PREPROCESSING_SPECIAL_CHAR that
	 * appears in the value and has a case below, keeping letter case; strings in that array
	 * without a case are left alone. Then it trims and collapses whitespace. Example, if the
	 * underscore is in that array: "Sales__Amount" becomes "Sales  Amount" and then "Sales
	 * Amount". An exception during replacement is logged, and the value as changed so far is still
	 * trimmed and returned.
	 */
	public static String preProcessValueWithCase(String value) {

		if(value!=null) {

			String[] preprocessCharArr = TreeConstants.NER_PREPROCESSING_SPECIAL_CHAR;

			String processedValue;

			try {

				for( String preProcessingChar : preprocessCharArr) {

					if(value.contains(preProcessingChar) == true) {

						switch( preProcessingChar ) {

							case "_" :
							case "#" :
							case "-" :
							case "*" :
							case "$" :
							case "/" :
							// These space and invisible characters, the no-break and zero-width
							// ones among them, are not matched by the default \s of Java regular
							// expressions nor removed by trim, so they are mapped to an ordinary
							// space here.
							case "\u00A0" :
							case "\u1680" :
							case "\u180E" :
							case "\u2000" :
							case "\u2001" :
							case "\u2002" :
							case "\u2003" :
							case "\u2004" :
							case "\u2005" :
							case "\u2006" :
							case "\u2007" :
							case "\u2008" :
							case "\u2009" :
							case "\u200A" :
							case "\u200B" :
							case "\u202F" :
							case "\u205F" :
							case "\u3000" :
							case "\uFEFF" :{

								value = value.replace(preProcessingChar, " ");
								break;

							}

							case "." :{

								// The dot is escaped because a bare dot in a regular expression
								// matches any character.
								value = value.replaceAll("\\.", " ");

								break;

							}

							case "\\" :{

								// Four backslashes in the source make the regular expression \\,
								// which matches one backslash.
								value = value.replaceAll("\\\\", " ");

								break;

							}

							default :{

								break;
							}

						}

					}

				}

			} catch(Exception e){

				LOGGER.log(Level.SEVERE, "Exception occured while preprocessing ",e);

			}

			processedValue = value.trim();

			processedValue = processedValue.replaceAll("\\s+", " ");

			return processedValue;

		}

		return null;

	}


	/**
	 * Drops all spaces: "net sales" becomes "netsales"; null gives an empty string.
	 */
	public static String mergeWithoutSpace(String word){

		String[] splitWords = splitByWhiteSpace(word);

		String finalWord = "";

		for(int i=0;i<splitWords.length;i++){

			finalWord += splitWords[i];

		}

		return finalWord;
	}


	/**
	 * Joins with single spaces and trims the trailing one; a null element appears as the text
	 * null, as Java string concatenation gives.
	 */
	public static String arrayToString(String [] array){

		String str = "";

		for(String val:array){

			str += val;
			str +=" ";

		}

		str = str.trim();

		return str;
	}


	/**
	 * Like splitByWhiteSpace, except that an empty string also gives an empty array.
	 */
	public static String[] splitByWhilteSpace(String value){

		if(value!=null && value.length() >0) {

			String trimmedValue = getTrimmedValue(value);

			return trimmedValue.split(" ");

		} else {

			return new String[0];

		}
	}


	/**
	 * Returns the file's non-empty lines in order, read with the platform's default charset; lines
	 * of only spaces are kept. Any failure is logged and the lines read so far are returned, so a
	 * missing file gives an empty array.
	 */
	public static String [] readFileContents( String file ){

		List<String> fileContents = new ArrayList<String>(); 

		try {

			File dataFile = new File(file);

			try (BufferedReader br = new BufferedReader(new FileReader(dataFile))) {

			String line;

			while ((line = br.readLine()) != null) {

				if(!line.isEmpty()){

					fileContents.add(line);
				}

			}

			br.close();
			}

		} catch (Exception e) {

			LOGGER.log(Level.SEVERE, "Exception occured whlile reading contents from file",e);
		}

		return fileContents.toArray(new String[fileContents.size()]);
	}


	/**
	 * Splits on spaces and stems each token through getStemmedValue, writing the results back into
	 * the split array.
	 */
	public static String[] getStemmedTokens(String value) {

		String[] valueTokens = splitByWhiteSpace(value);

		for (int i = 0; i < valueTokens.length; i++) {

			valueTokens[i] = TreeUtil.getStemmedValue(valueTokens[i]);

		}

		return valueTokens;
	}


	/**
	 * Stems each entry into a new array, leaving the input unchanged; an entry with spaces has
	 * each of its words stemmed.
	 */
	public static String[] getStemmedTokens(String [] tokens) {

		String [] stemmedTokens = new String[tokens.length];

		for (int i = 0; i < tokens.length; i++) {

			stemmedTokens[i] = TreeUtil.getStemmedValue(tokens[i]);

		}

		return stemmedTokens;
	}


	/**
	 * True when both lists are non-empty, each runs in consecutive ascending order, and the
	 * table's first position is before the column's first. Example: table [0, 1] and column [2, 3]
	 * give true; column [2, 4] gives false. Null lists give false, and exceptions are logged and
	 * give false.
	 */
	public static Boolean isOrdered( ArrayList<Integer> tableTokenMatchIndeces, ArrayList<Integer> columnTokenMatchIndeces ){

		try{

			if( tableTokenMatchIndeces != null && columnTokenMatchIndeces != null ){

				if( tableTokenMatchIndeces.size() > 0 && columnTokenMatchIndeces.size() > 0 ){

					Boolean tableTokenMatchesOrdered = isOrdered( tableTokenMatchIndeces );

					Boolean columnTokenMatchesOrdered = isOrdered( columnTokenMatchIndeces );

					if( tableTokenMatchesOrdered && columnTokenMatchesOrdered ){

						Integer firstTableTokenMatchIndex = tableTokenMatchIndeces.get(0);
						Integer firstColumnTokenMatchIndex = columnTokenMatchIndeces.get(0);

						if( firstTableTokenMatchIndex < firstColumnTokenMatchIndex ){

							return true;

						}
					}
				}
			}
		} catch( Exception e ){

			LOGGER.log( Level.SEVERE, "Exception occured while checking the dictionary matches are ordered", e );

		}

		return false;

	}


	/**
	 * True when each item is one more than the one before; a single item counts as ordered, an
	 * empty list does not. Example: [3, 4, 5] is true, [3, 5] and [4, 3] are false. A null list
	 * throws NullPointerException.
	 */
	public static Boolean isOrdered( ArrayList<Integer> tokenMatchIndeces ){

		if( tokenMatchIndeces.size() > 0  ){

			for( int i = 0; i < tokenMatchIndeces.size() - 1; i++ ){

				// The right side is an int, so the left Integer is unboxed and compared by value.
				if( tokenMatchIndeces.get( i + 1 ) != tokenMatchIndeces.get( i ) + 1 ){

					return false;

				}
			}

			return true;
		}

		return false;
	}


	/**
	 * Turns each query category's leaves for one token into MatchDetails and records the token's
	 * target positions per id holder in the caller's map, which keeps growing across calls for
	 * other tokens. Actual and split actual leaves are always kept; stemmed leaves are kept only
	 * when no leaf with the same id holder, target position and match category was added earlier
	 * in this call, so whether a stemmed duplicate is dropped depends on the map yielding the
	 * actual categories first.
	 */
	public static Set<MatchDetails> getMatchDetails( String token, Map< QueryCategory, Set< Leaf > > queryCategoryTrieLeavesPair, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions ){

		Set<MatchDetails> matchDetailsSet = new LinkedHashSet<MatchDetails>();

		// Each added leaf's id holder, target position and match category, gathered across all
		// categories in this call.
		Set< Pair< AbstractIDHolder, Pair<Integer, Byte> > > vistiedIDHolderIndexPairSet = new HashSet<Pair<AbstractIDHolder, Pair<Integer, Byte>>>();

		Iterator iterator = queryCategoryTrieLeavesPair.entrySet().iterator();

		while (iterator.hasNext()) {

			Map.Entry<QueryCategory, Set<Leaf>> entry = (Map.Entry) iterator.next();

			QueryCategory queryCategory = entry.getKey();

			Set<Leaf> trieLeafSet = entry.getValue();

			for(Leaf trieLeaf: trieLeafSet){

				AbstractIDHolder idHolder = trieLeaf.getID();

				/**************************************************************************/

				Boolean updateIDHolderVSTokenPos = true;

				Pair<Integer, Byte> indexVSMatchType = new Pair<Integer, Byte>(trieLeaf.getTargetTokenPos(), trieLeaf.getMatchCategory() );

				Pair< AbstractIDHolder, Pair<Integer, Byte> > vistiedIDHolderIndexPair = new Pair< AbstractIDHolder, Pair<Integer, Byte> >( trieLeaf.getID(), indexVSMatchType );


				if( queryCategory == QueryCategory.ACTUAL || queryCategory == QueryCategory.ACTUAL_SPLITTED ) {

					MatchDetails matchDetails = new MatchDetails(trieLeaf, queryCategory);

					matchDetailsSet.add( matchDetails );

					vistiedIDHolderIndexPairSet.add( vistiedIDHolderIndexPair );

				} else if( queryCategory == QueryCategory.STEMMED || queryCategory == QueryCategory.STEMMED_SPLITTED ){

					if( !vistiedIDHolderIndexPairSet.contains( vistiedIDHolderIndexPair ) ){

						MatchDetails matchDetails = new MatchDetails(trieLeaf, queryCategory);

						matchDetailsSet.add( matchDetails );

						vistiedIDHolderIndexPairSet.add(vistiedIDHolderIndexPair);

					} else {

						// A dropped stemmed duplicate also records no token position.
						updateIDHolderVSTokenPos = false;

					}

				}

				/**************************************************************************/

				if( updateIDHolderVSTokenPos ){

					// Positions are grouped per token; the LinkedHashSet keeps first-seen order
					// and ignores repeated positions.
					if( idHolderVSTokenPositions.containsKey( idHolder ) ){

						Map<String, LinkedHashSet<Integer>> tokenVSIndeces = idHolderVSTokenPositions.get( idHolder );

						if( !tokenVSIndeces.containsKey(token) ){

							LinkedHashSet<Integer> tempIndeces = new LinkedHashSet<Integer>();

							tempIndeces.add( trieLeaf.getTargetTokenPos() );

							tokenVSIndeces.put(  token, tempIndeces );

						} else {

							tokenVSIndeces.get(token).add( trieLeaf.getTargetTokenPos() );
						}

					} else {

						Map<String, LinkedHashSet<Integer>> tempTokenVsIndecesSet = new HashMap<String, LinkedHashSet<Integer>>();

						LinkedHashSet<Integer> tempIndeces = new LinkedHashSet<Integer>();

						tempIndeces.add( trieLeaf.getTargetTokenPos() );

						tempTokenVsIndecesSet.put( token, tempIndeces );

						idHolderVSTokenPositions.put( idHolder, tempTokenVsIndecesSet );

					} 

				}

				/**************************************************************************/

			}
		}

		return matchDetailsSet;
	}
}
