package com.zoho.nlp.matchfinder;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class has a method to find the refined matched indeces for the AbstractIDHolder.
 *<p>
 * For a given input, a set of matched leaves are being identified by searching at the stored trie db.
 * This class's getRefinedMetaIndeces() method refines further on this set and provides refined matched indeces for the matched leaves.
 *  
 *
 */
public abstract class AbstractMisc {

	private static final Logger LOGGER = Logger.getLogger(AbstractMisc.class.getName());

	public abstract ArrayList<Integer> getRefinedMetaTokensList(byte matchCategory, ArrayList<Integer> metaTokensList,
			Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions, DBDetails dbDetails,
			AbstractIDHolder abstractIDHolder);

	/**
	 * This method takes a {@link AbstractIDHolder} object, list of indeces, and a {@link Map} with 
	 * details about each token's indeces for which the input {@link AbstractIDHolder} object
	 *  has any actual/potential match for.
	 *  <p>
	 *  For each of the index from the input list of indeces, this method gets the corresponding refined index by doing the following: <br>
	 *  <ul>
	 *  <li>get all the indeces stored for the same token as the input index (its aliases)</li>
	 *  <li>take the first of those indeces that has not been used yet as the refined index</li>
	 *  <li>if all of them were already used, keep the input index itself</li>
	 *  </ul>
	 *   
	 * @param abstractIDHolder an instance of {@link AbstractIDHolder}
	 * @param metaTokensList a list of indeces for which the refined indeces are to be found 
	 * @param idHolderVSTokenPositions a {@link Map} with details about each token's indeces for which the input {@link AbstractIDHolder} object
	 *  has any actual/potential match for
	 * @return a list of refined indeces for the input indeces, or the input list if they can't be refined
	 */
	protected ArrayList<Integer> getRefinedMetaIndeces(AbstractIDHolder abstractIDHolder,
			ArrayList<Integer> metaTokensList,
			Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions) {
 
		try {
			ArrayList<Integer> refinedMetaPosList = new ArrayList<Integer>();

			// With no position data the input list itself is returned, not a copy.
			if (idHolderVSTokenPositions == null) {
				return metaTokensList;
			}

			Map<String, LinkedHashSet<Integer>> tokenVSIndeces = idHolderVSTokenPositions.get(abstractIDHolder);
			Map<Integer, LinkedHashSet<Integer>> indexVSAliaIndeces = new HashMap<Integer, LinkedHashSet<Integer>>();

			if (tokenVSIndeces == null) {
				return metaTokensList;
			}
			// Each index maps to a copy of every index stored for its token. An index listed under
			// two tokens keeps the set of whichever token is iterated last.
			for (Map.Entry<String, LinkedHashSet<Integer>> tokenIndecesEntry : tokenVSIndeces.entrySet()) {
				LinkedHashSet<Integer> indeces = tokenIndecesEntry.getValue();
				for (int index : indeces) {
					indexVSAliaIndeces.put(index, (LinkedHashSet<Integer>) indeces.clone());
				}
			}

			// Visited indices are shared across the whole input list, so each alias is handed out
			// at most once. For token positions {2, 5}, input [2, 2, 2] gives [2, 5, 2].
			Set<Integer> visitedIndeces = new HashSet<Integer>();
			for (int actualMetaIndex : metaTokensList) {
				// An index found in no alias set gives null here. The loop below then throws, and
				// the catch returns the whole input list unrefined.
				LinkedHashSet<Integer> indeces = indexVSAliaIndeces.get(actualMetaIndex);
				int refinedIndex = actualMetaIndex;
				for (int index : indeces) {
					if (visitedIndeces.contains(index)) {
						continue;
					}
					refinedIndex = index;
					visitedIndeces.add(index);
					break;
				}
				refinedMetaPosList.add(refinedIndex);
			}
			return refinedMetaPosList;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding refined match pos", e);
		}
		return metaTokensList;
	}
}
