/*
 * Holds, for each original word of a column, its set of synonyms in a LinkedHashMap, and can
 * flatten every synonym into one array without duplicates.
 */
package com.zoho.nlp.datamodel.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class ColumnDataSynonyms implements Serializable {

	private LinkedHashMap<String, HashSet> columnSynonymsData=new LinkedHashMap<>();


	/**
	 * Stores the given map itself, replacing the default empty one.
	 */
	public void setSynonymsData(LinkedHashMap<String, HashSet> synonymsData) {
		this.columnSynonymsData = synonymsData;
	}

	public LinkedHashMap<String, HashSet> getSynonymsData() {
		return columnSynonymsData;
	}
	
	
/**
 * Walks the words in insertion order and keeps each synonym's first occurrence. For example,
 * {x:[p,q], y:[q,r]} gives [p,q,r], though order inside each HashSet is not fixed. Every key must
 * map to a non-null set.
 */
public String[] getUniqueSynonyms() {
		
	
	Set<String> keysSet = this.columnSynonymsData.keySet();
	
	Set<String> synonymsList = new LinkedHashSet<>();
	
	//Looping set of words
	for(String orgWord :keysSet) {
		
		//word synonyms
		HashSet<String> synonymsArr = this.columnSynonymsData.get(orgWord);
		
		//looping word synonyms
		for (String synonym:synonymsArr) {
			
			//checking duplicate
			if(!synonymsList.contains(synonym)) {
				
				synonymsList.add(synonym);
				
			}
			
		}
		
	}
	
		return synonymsList.toArray(new String[0]);
		
	}

}
