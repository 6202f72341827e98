/*
 * Holds the result of comparing two measures: the total of each, the number of group-by values,
 * and the query function used for the comparison. All four values are set only by the constructor
 * and are read back through getters.
 */
package com.zoho.nlp.insightsdep.group.multimeasure;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;

public class MultiMeasureCompareInsight {
	
	private Numeric firstMeasureTotVal;
	private Numeric secondMeasureTotVal;
	private int totalGroupByValues;
	private QueryFunction compareSQLFunction;

	/**
	 * The Numeric references are stored as passed, so later changes to those objects show through
	 * the getters.
	 */
	public MultiMeasureCompareInsight(Numeric firstMeasure, Numeric secondMeasure, int totalGroupByValues, QueryFunction compareSQLFunction) {
		
		this.firstMeasureTotVal = firstMeasure;
		this.secondMeasureTotVal = secondMeasure;
		this.totalGroupByValues = totalGroupByValues;
		this.compareSQLFunction = compareSQLFunction;
	}
	
	public Numeric getFirstMeasureVal() {
		
		return this.firstMeasureTotVal;
	}
	
	public Numeric getSecondMeasureVal() {
		
		return this.secondMeasureTotVal;
	}
	
	public int getTotalGroupByValues() {
		
		return this.totalGroupByValues;
	}
	
	public QueryFunction getCompareFunction() {
		
		return this.compareSQLFunction;
	}
}
