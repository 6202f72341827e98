/*
 * Collects, for one group-by column, the aggregate result of each query function, keyed by that
 * function.
 */
package com.zoho.nlp.insightsdep.group.singlemeasure;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.column.Meta;

import java.util.HashMap;
import java.util.Map;

public class MeasureFunctionInsight {
	
	private Meta groupByCol;
	private Map<QueryFunction, Pair<String[], String>> functionVSVal = new HashMap<>();
	
	public void setGroupByCol(Meta groupByCol) {
		
		this.groupByCol = groupByCol;
	}
	
	/**
	 * The Pair stores the group-by values first and the aggregate second, the reverse of the
	 * parameter order. Calling again with the same function replaces the earlier entry.
	 */
	public void setFunctionVal(QueryFunction function, String aggValue, String[] groupByValues) {
		
		Pair<String[], String> value = new Pair<String[], String> (groupByValues, aggValue);
		this.functionVSVal.put(function, value);
	}
	
	public Meta getGroupByCol() {
		
		return this.groupByCol;
	}
	
	/**
	 * Returns the live map, so changes the caller makes also alter this object.
	 */
	public Map<QueryFunction, Pair<String[], String>> getFunctionVSVal() {
		
		return this.functionVSVal;
	}
	
	/**
	 * Returns null when no value has been set for the function.
	 */
	public Pair<String[], String> getVal(QueryFunction function) {
		
		return this.functionVSVal.get(function);
	}
	
}
