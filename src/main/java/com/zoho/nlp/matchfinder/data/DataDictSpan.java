package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DictSpan;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import opennlp.tools.util.Span;

/**
 * Collects match categories per span, merging repeats of the same category instead of adding
 * duplicates.
 */
public class DataDictSpan extends DictSpan implements Serializable {

	// span vs list of dict span categories
	private Map<Span, List<DataDictSpanCategory>> dictSpanCategoryMap = new HashMap<>();

	/**
	 * A category equal to an existing one under the same span is merged: the higher probability is
	 * kept and the IDs are unioned. Otherwise it is appended.
	 */
	public void addDictSpanCategory(Span span, DataDictSpanCategory dictSpanCategory) {

		Double newProb = span.getProb();

		Set<AbstractIDHolder> newIDs = dictSpanCategory.getIDs();

		// checking if entry already present for this dictionary span
		if(dictSpanCategoryMap.containsKey(span)) {
			List<DataDictSpanCategory> existingDictSpanCategoryList = dictSpanCategoryMap.get(span);

			Boolean visited = false;
			for(DataDictSpanCategory existingDictSpanCategory : existingDictSpanCategoryList) {
				// traversing through existing dict span categories to find for an existing matching category
				if(existingDictSpanCategory.equals(dictSpanCategory)) {
					visited = true;
					// to handle probability value based on duplicates across types of match
					Span existingSpan = existingDictSpanCategory.getSpan();
					Double existingProb = existingSpan.getProb();
					// On a tie the existing probability stays.
					if(newProb > existingProb) {
						existingDictSpanCategory.setProbability(newProb);
					}
					// merging newly found IDs into existing match category
					existingDictSpanCategory.addIDs(newIDs);
				}
			}
			// adding after the traversal so the list is not modified while iterating
			if(Objects.equals(visited, false)) {
				dictSpanCategoryMap.get(span).add(dictSpanCategory);		
			}

		} else {
			// creating new list for this dict span category
			List<DataDictSpanCategory> tempDictSpanCategories = new ArrayList<>();
			// adding to newly created set of dict span categories
			tempDictSpanCategories.add(dictSpanCategory);
			// creating entry for this span vs list of dict span categories
			dictSpanCategoryMap.put(span, tempDictSpanCategories);			
		}
	}


	/**
	 * Returns the live map, so callers' changes alter this object.
	 */
	public Map<Span, List<DataDictSpanCategory>> getSpanVSDataDictSpanCategoryMap() {
		return dictSpanCategoryMap;
	}

}
