/*
 * Fixed strings for the confusion resolver: the column label, combined type names made of a column
 * kind plus a rival tag, and connector words checked on the token before a criteria confusion.
 */
package com.zoho.nlp.raz.confusion;

import java.util.Arrays;
import java.util.HashSet;

public class RAZResolveConfusionConstants
{
	//column types
	public static final String TYPE_COLUMN = "column";
	
	//Confusing Types
	public static final String CONFUSING_TYPE_MEASURE_FUNCTION = "measure_function";
	public static final String CONFUSING_TYPE_DIMENSION_FUNCTION = "dimension_function";
	public static final String CONFUSING_TYPE_CK_FUNCTION = "criteriaKey_function";
	public static final String CONFUSING_TYPE_MEASURE_CRITERIA = "measure_criteria";
	public static final String CONFUSING_TYPE_DIMENSION_CRITERIA = "dimension_criteria";
	public static final String CONFUSING_TYPE_CK_CRITERIA = "criteriaKey_criteria";
	/**
	 * Produced for a span group holding two column tags plus criteria, whichever two column tags
	 * they are.
	 */
	public static final String CONFUSING_TYPE_MEASURE_DIMENSION_CRITERIA = "measure_dimension_criteria"; 
	public static final String CONFUSING_TYPE_MEASURE_DATEFUNCTION = "measure_datefunction";
	public static final String CONFUSING_TYPE_DIMENSION_DATEFUNCTION = "dimension_datefunction";
	public static final String CONFUSING_TYPE_CK_DATEFUNCTION = "criteriaKey_datefunction"; 
	public static final String CONFUSING_TYPE_MEASURE_CONCEPT = "measure_concept";
	public static final String CONFUSING_TYPE_DIMENSION_CONCEPT = "dimension_concept";
	public static final String CONFUSING_TYPE_MEASURE_DIMENSION = "measure_dimension";

	//connector arrays for columns and criteria
	public static final HashSet<String> CRITERIA_CONNECTORS_ARR = new HashSet<>(Arrays.asList("in", "for", "on", "is","at"));
	/**
	 * A preceding word from this set makes a criteria confusion resolve to its column kind; a word
	 * from the set above makes it criteria instead.
	 */
	public static final HashSet<String> COLUMN_CONNECTOR_ARRAY = new HashSet<>(Arrays.asList("across", "by","wise","where","vs","from"));

}
