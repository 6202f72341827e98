/*
 * Holds tag names for a span tagged two ways at once, each built as a column kind (measure,
 * dimension, criteriaKey) joined by an underscore to the other tag, plus two sets of connector
 * words.
 */
package com.zoho.nlp.engine;

import java.util.Arrays;
import java.util.HashSet;

public class ResolveConfusionConstants {

	public static final String TYPE_COLUMN = "column";

	public static final String CONFUSING_TYPE_MEASURE_FUNCTION = "measure_function";
	public static final String CONFUSING_TYPE_DIMENSION_FUNCTION = "dimension_function";
	public static final String CONFUSING_TYPE_CK_FUNCTION = "criteriaKey_function";
	
	public static final String CONFUSING_TYPE_MEASURE_CRITERIA = "measure_criteria";
	public static final String CONFUSING_TYPE_DIMENSION_CRITERIA = "dimension_criteria";
	public static final String CONFUSING_TYPE_CK_CRITERIA = "criteriaKey_criteria";
	/**
	 * Used when two column tags and a criteria tag share a start, whichever two column kinds they
	 * are.
	 */
	public static final String CONFUSING_TYPE_MEASURE_DIMENSION_CRITERIA = "measure_dimension_criteria";
	
	public static final String CONFUSING_TYPE_MEASURE_DATEFUNCTION = "measure_datefunction";
	public static final String CONFUSING_TYPE_DIMENSION_DATEFUNCTION = "dimension_datefunction";
	public static final String CONFUSING_TYPE_CK_DATEFUNCTION = "criteriaKey_datefunction";
	
	public static final String CONFUSING_TYPE_MEASURE_DIMENSION = "measure_dimension";
	
	/**
	 * final fixes only the references; the HashSet contents can still be changed by any code that
	 * reaches them.
	 */
	public static final HashSet<String> CRITERIA_CONNECTORS_ARR = new HashSet<String>(Arrays.asList("in", "for", "on", "is", "at"));
	public static final HashSet<String> COLUMN_CONNECTOR_ARRAY = new HashSet<String>(Arrays.asList("across", "by", "wise", "where", "vs", "from"));

}
