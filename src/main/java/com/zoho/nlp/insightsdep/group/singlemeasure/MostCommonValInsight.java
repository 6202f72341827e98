/*
 * Holds a most-common value together with its occurrence count, both fixed by the constructor.
 */
package com.zoho.nlp.insightsdep.group.singlemeasure;

public class MostCommonValInsight {

	private String mostCommonVal;
	private int occurenceCount;
	
	public MostCommonValInsight(String mostCommonVal, int occurenceCount) {
	
		this.mostCommonVal = mostCommonVal;
		this.occurenceCount = occurenceCount;
	}
	
	public String getMostCommonVal() {
		
		return this.mostCommonVal;
	}
	
	public int getOccurenceCount() {
		
		return this.occurenceCount;
	}
	
}
