package com.zoho.nlp.matchfinder;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Searches a tree token by token and groups consecutive matched token indices into phrases.
 */
public class AbstractTreeDictionary {
	private static final Logger LOGGER = Logger.getLogger(AbstractTreeDictionary.class.getName());

	/**
	 * This method is used to get the indecswise matched results from the tree
	 * <p>
	 * 
	 * @param tokens
	 *            an array of whitespace separated tokens/words for the input
	 *            query
	 * @param tree
	 *            the tree dictionary to be used
	 * @param requestKey
	 *            represents an unique key for the current request
	 * @param matchFinderType
	 *            represents the type of Initializer
	 * @param trieDictImpl
	 *            the dictionary implementation used for fuzzy and stemmed matching
	 * @param doStemmedSearch
	 *            represents whether stemmed search is required or not
	 * @param maxEdits
	 *            represents max edit distance permitted for the fuzzy match finder
	 * @param dbDetails
	 *            represents {@link DBDetails} object which having all info regarding the views
	 * @return a map containing matched leaves per query category for each token index which
	 *         got a match in the search against the tree
	 * @throws Exception if the search fails
	 */
	protected Map<Integer, Map<QueryCategory, Set<Leaf>>> getIndexWiseMatches(String[] tokens,
			TreeInterface tree,
			String requestKey,
			MatchFinderType matchFinderType,
			DictInterface trieDictImpl,
			Boolean doStemmedSearch,
			int maxEdits,
			DBDetails dbDetails) throws Exception {

		// Keys are put in ascending token order. getProbablePhraseIndeces depends on that order to
		// find consecutive runs.
		Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo = 
				new LinkedHashMap<Integer, Map<QueryCategory, Set<Leaf>>>();
		Boolean isSecondaryImplMatch = Boolean.FALSE;

		if (tree != null) {
			for (int i = 0; i < tokens.length; i++) {
				Map<QueryCategory, Set<Leaf>> queryCategoryVSLeaves = new LinkedHashMap<QueryCategory, Set<Leaf>>();
				/**
				 * To hold all type of tokens like actual and stemmed token
				 */
				String lowerCasedToken = tokens[i];
				String[] multiTokens = new String[] {};
				// doStemmedSearch is unboxed here, so it must not be null.
				if (doStemmedSearch) {
					String stemmedToken = TreeUtil.getStemmedValue(lowerCasedToken);
					// The actual token must stay at position 0 and the stemmed token at 1, because
					// the j == 1 checks below treat position 1 as the stemmed pass.
					multiTokens = new String[] { lowerCasedToken, stemmedToken };
				} else {
					multiTokens = new String[] { lowerCasedToken };
				}

				QueryCategory tempQueryCategory = QueryCategory.ACTUAL;
				/**
				 * To hold all type (EXACT, PARTIAL, STARTS_WITH) matches for a Single Token for
				 * all Token Stemmed Token
				 */
				Set<Leaf> tempLeafSet = new LinkedHashSet<Leaf>();
				/**
				 * Loop over the actual token and, if present, the stemmed token
				 */
				for (int j = 0; j < multiTokens.length; j++) {
					String token = multiTokens[j];
					tempLeafSet = new LinkedHashSet<Leaf>();
					if (j == 1) {
						tempQueryCategory = QueryCategory.STEMMED;
					}
					Map<MatchType, Set<Leaf>> matchTypeVSMetaInfoSet = null;
					try {
						// Results are cached per request under requestKey + "_" + token, so
						// repeated tokens skip the tree search. A null requestKey turns caching
						// off.
						if (requestKey != null) {
							Object tempMatchTypeVSMetaInfoSet = NLPThreadLocal
									.getAttribute(requestKey + "_" + token);
							if (tempMatchTypeVSMetaInfoSet != null) {
								matchTypeVSMetaInfoSet = (Map<MatchType, Set<Leaf>>) tempMatchTypeVSMetaInfoSet;
							}
						}
					} catch (Exception e) {
						// A failed cache read is only logged. matchTypeVSMetaInfoSet stays null
						// and a fresh tree search follows.
						LOGGER.log(Level.SEVERE, "Exception occurred for getIndexWiseMatches", e);
					}
					if (matchTypeVSMetaInfoSet == null) {
						// This result is dereferenced below without a null check.
						matchTypeVSMetaInfoSet = tree.search(token);
						if (requestKey != null) {
							NLPThreadLocal.setAttribute(requestKey + "_" + token, matchTypeVSMetaInfoSet);
						}
					}

					if (matchTypeVSMetaInfoSet.containsKey(MatchType.EXACT)) {
						tempLeafSet.addAll(matchTypeVSMetaInfoSet.get(MatchType.EXACT));
					}

					/**
					 * only if there is no exact match go for fuzzy
					 */
					if (tempLeafSet != null && tempLeafSet.isEmpty()) {
						Set<Leaf> probableTypoCandidates = new LinkedHashSet<Leaf>();
						if (matchTypeVSMetaInfoSet.containsKey(MatchType.STARTS_WITH)) {
							probableTypoCandidates.addAll(matchTypeVSMetaInfoSet.get(MatchType.STARTS_WITH));
						}
						if (matchTypeVSMetaInfoSet.containsKey(MatchType.PARTIAL)) {
							probableTypoCandidates.addAll(matchTypeVSMetaInfoSet.get(MatchType.PARTIAL));
						}

						if (probableTypoCandidates.size() > 0) {
							Set<Leaf> typoCandidates = new LinkedHashSet<Leaf>();
							// Outside the normal flow a single generic fuzzy matcher is used. In
							// the normal flow, a matchFinderType with no branch here adds no typo
							// candidates.
							if (NLPUtil.isNormalFlowForTrieFuzzyMatch()) {
								if (matchFinderType == MatchFinderType.DB_META) {
									typoCandidates = TreeUtil.getFuzzyMatchedDBMetaInfo(probableTypoCandidates,
											token, Boolean.FALSE, trieDictImpl, maxEdits, dbDetails);
								} else if (matchFinderType == MatchFinderType.DB_DATA && !isSecondaryImplMatch) {
									typoCandidates = TreeUtil.getFuzzyMatchedDBDataInfo(probableTypoCandidates, token,
											Boolean.FALSE, trieDictImpl, maxEdits, dbDetails);
								} else if (matchFinderType == MatchFinderType.DATA) {
									typoCandidates = TreeUtil.getFuzzyMatchedDataInfo(probableTypoCandidates, token,
											Boolean.FALSE, trieDictImpl, maxEdits, dbDetails);
								}
							} else {
								typoCandidates = TreeUtil.getFuzzyMatchedInfo(probableTypoCandidates, token,
										Boolean.FALSE, maxEdits);
							}
							if (typoCandidates.size() > 0) {
								tempLeafSet.addAll(typoCandidates);
							}
						}
					}
					if (tempLeafSet != null && tempLeafSet.size() > 0) {
						/**
						 * For the stemmed token keep only the leaves whose match category is
						 * allowed for a stemmed match
						 */
						if (j == 1) {
							// Leaves whose match category is not allowed for a stemmed match are
							// dropped. This can leave the STEMMED entry empty.
							tempLeafSet = getStemmedMatchCategory(tempLeafSet, trieDictImpl);
						}
						queryCategoryVSLeaves.put(tempQueryCategory, tempLeafSet);
					}
				}
				// A token with no leaves gets no key. The resulting gaps in the keys are where
				// phrases break.
				if (queryCategoryVSLeaves != null && queryCategoryVSLeaves.size() > 0) {
					indexWiseMatchInfo.put(i, queryCategoryVSLeaves);
				}
			}
		}
		return indexWiseMatchInfo;
	}

	/**
	 * To get the leaves whose match category is allowed for a stemmed token
	 * 
	 * @param leaves
	 *            represents set of leaves
	 * @return the leaves with a non-negative stemmed match category
	 */
	private Set<Leaf> getStemmedMatchCategory(Set<Leaf> leaves,
			DictInterface trieDictImpl) {
		Set<Leaf> refinedLeaves = new LinkedHashSet<Leaf>();
		for (Leaf leaf : leaves) {
			byte actualMatchCategory = leaf.getMatchCategory();
			byte refinedMatchCategory = trieDictImpl.getStemmedMatchCategory(actualMatchCategory);
			// A negative category from the dictionary means the leaf is not allowed for a stemmed
			// match.
			if (refinedMatchCategory >= 0) {
				refinedLeaves.add(leaf);
			}
		}
		return refinedLeaves;
	}

	/**
	 * adds the token position details about each of the TrieLeafs passed as first argument
	 * <p>
	 * <b>Note:</b> Keep in mind that TrieLeaf has the information about the position
	 *  of token in any assosiated string. Thus this index position now needs to be implicitly
	 *  associated with the original token that the user searched, for which the TrieLeaf got a match
	 *
	 * @param token string for which the TrieLeafs found a match...in other words, this is the target token
	 * @param idHolderVSTokenPositions - map for which the details to be added
	 * @param trieLeafArr an array of TrieLeafs
	 */
	private void updateIDHolderVSTokenPositions(
			String token,
			Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions,
			Leaf[] trieLeafArr) {
		// Target positions are grouped per ID holder and then per searched token. The
		// LinkedHashSet drops duplicate positions and keeps first-seen order, and
		// getRefinedMetaIndeces hands out aliases in that order.
		for (Leaf trieLeaf : trieLeafArr) {
			int targetTokenPos = trieLeaf.getTargetTokenPos();
			AbstractIDHolder abstractIDHolder = trieLeaf.getID();
			if (idHolderVSTokenPositions.containsKey(abstractIDHolder)) {
				Map<String, LinkedHashSet<Integer>> tokenVSIndeces = idHolderVSTokenPositions.get(abstractIDHolder);
				if (tokenVSIndeces.containsKey(token) == false) {
					LinkedHashSet<Integer> tempIndeces = new LinkedHashSet<Integer>();
					tempIndeces.add(targetTokenPos);
					tokenVSIndeces.put(token, tempIndeces);
				} else {
					tokenVSIndeces.get(token).add(targetTokenPos);
				}
			} else {
				Map<String, LinkedHashSet<Integer>> tokenVSIndeces = new HashMap<String, LinkedHashSet<Integer>>();
				LinkedHashSet<Integer> tempIndeces = new LinkedHashSet<Integer>();
				tempIndeces.add(targetTokenPos);
				tokenVSIndeces.put(token, tempIndeces);
				idHolderVSTokenPositions.put(abstractIDHolder, tokenVSIndeces);
			}
		}
	}

	/**
	 * To get the multi phrase indeces. This method is used to handle cases where there can be multiple
	 * phrases in a query. Eg : "enable import custom module export json", in this query there would be two 
	 * phrases 'enable import custom module', 'export json'
	 * 
	 * @param indexWiseMatchInfo an Map instance having list of matched leaves for each token from the input query indexed by token_position
	 * @return an array of multiple phrase indexes present in the query
	 */
	protected Integer[][] getProbablePhraseIndeces(Map<Integer, Map<QueryCategory, Set<Leaf>>> indexWiseMatchInfo) {
		// Keys {0, 1, 2, 5, 6} give [[0, 1, 2], [5, 6]], and {3} gives [[3]]. An empty map gives
		// an empty array.
		Iterator<Map.Entry<Integer, Map<QueryCategory, Set<Leaf>>>> iterator = indexWiseMatchInfo.entrySet().iterator();
		int totalPhrases = indexWiseMatchInfo.size();
		Integer startPhraseIndex = -1;
		Integer endPhraseIndex = -1;
		Integer prevIndex = -1;
		List<Integer[]> phraseIndeces = new ArrayList<Integer[]>();
		int phraseCounter = 0;
		while (iterator.hasNext()) {
			phraseCounter++;
			Map.Entry<Integer, Map<QueryCategory, Set<Leaf>>> entry = iterator.next();
			Integer index = entry.getKey();
			if (startPhraseIndex.intValue() == -1) {
				startPhraseIndex = index;
				endPhraseIndex = index;
			} else if ((index.intValue() == prevIndex.intValue() + 1)) {
				endPhraseIndex = index;
			} else {
				// A gap in the indices closes the current phrase before a new one starts at this
				// index.
				Integer[] tempPhraseIndeces = getPhraseIndeces(startPhraseIndex, endPhraseIndex);
				if (tempPhraseIndeces.length > 0) {
					phraseIndeces.add(tempPhraseIndeces);
				}
				startPhraseIndex = index;
				endPhraseIndex = index;
			}
			prevIndex = index;
			/**
			 * To handle last token in the query
			 */
			if (totalPhrases == phraseCounter) {
				Integer[] tempPhraseIndeces = getPhraseIndeces(startPhraseIndex, endPhraseIndex);
				if (tempPhraseIndeces.length > 0) {
					phraseIndeces.add(tempPhraseIndeces);
				}
			}
		}
		return phraseIndeces.toArray(new Integer[phraseIndeces.size()][]);
	}

	/**
	 * To get phrase indeces between the given start and end index
	 *
	 * @param startIndex represents start index of phrase
	 * @param endIndex represents end index of phrase
	 * @return an array of phrase indeces
	 */
	protected Integer[] getPhraseIndeces(Integer startIndex, Integer endIndex) {
		List<Integer> indeces = new ArrayList<Integer>();
		// The range is inclusive: (2, 4) gives [2, 3, 4]. A start after the end gives an empty
		// array, and a start of -1 always does.
		if (startIndex.intValue() != -1 && endIndex.intValue() != -1) {
			for (int i = startIndex; i <= endIndex; i++) {
				indeces.add(i);
			}
		} else if (startIndex.intValue() != -1) {
			indeces.add(startIndex);
		}
		return indeces.toArray(new Integer[indeces.size()]);
	}

	/**
	 * To get minimum index from the array of indexes
	 *
	 * @param indeces an array having all indeces present in a phrase
	 * @return the earliest index
	 */
	protected Integer getMinIndex(Integer[] indeces) {
		// MAX_VALUE is the sentinel. An empty array gives null, and so does an array that holds
		// only MAX_VALUE.
		Integer minValue = Integer.MAX_VALUE;
		for (int i = 0; i < indeces.length; i++) {
			if (indeces[i].intValue() < minValue.intValue()) {
				minValue = indeces[i];
			}
		}
		/* In case there is no index present or invalid index is present in the indeces */
		if (minValue.equals(Integer.MAX_VALUE)) {
			return null;
		}
		return minValue;
	}

	/**
	 * gives a boolean value telling whether or not the tokens represented by indeces in the list passed to this method occur in consecutive positions
	 * @param userTokenPostList list of token indeces
	 * @return true if sequence of indeces is adjacent, else false
	 */
	protected Boolean allTokensPresentAdjacentToEach(ArrayList<Integer> userTokenPostList) {
		// The TreeSet sorts the positions and drops duplicates: [3, 1, 2, 2] gives true, [1, 3]
		// gives false, and [4, 4] gives true. An empty list also gives true, since the loop never
		// runs.
		Set<Integer> indeces = new TreeSet<Integer>();
		for (int index : userTokenPostList) {
			indeces.add(index);
		}
		if (indeces.size() == 1) {
			return Boolean.TRUE;
		}
		/**
		 * The input positions may not be in ascending order, so they are sorted
		 * (via the TreeSet) before checking that each one is followed by the next
		 */
		List<Integer> indecesList = new ArrayList<>(indeces);
		for(int i=0; i<indecesList.size()-1; i++) {
			int firstValue = indecesList.get(i);
			int secondValue = indecesList.get(i+1);
			if((firstValue+1) != secondValue) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}
}
