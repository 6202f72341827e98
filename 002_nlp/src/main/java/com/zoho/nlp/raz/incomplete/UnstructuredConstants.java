package com.zoho.nlp.raz.incomplete;

import com.zoho.nlp.raz.autosuggestion.ASEngineConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Template tokens of the queries that have no structure yet.
 */
public class UnstructuredConstants {

	/**
	 * The template token of a date function value: "datefunction" for the periodic functions
	 * ("monthly"), "datefunctiontype2" for the date parts ("month"), the auto-suggest function
	 * lists of ASEngineConstants. The first key whose set holds a value wins.
	 */
	public static final Map<String, Set<String>> DATE_FUNCTION_TYPE_MAP;

	static {
		Map<String, Set<String>> dateFunctionTypeMap = new LinkedHashMap<>();
		dateFunctionTypeMap.put("datefunction", Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(ASEngineConstants.POSSIBLE_DATE_FUNCTIONS))));
		dateFunctionTypeMap.put("datefunctiontype2", Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(ASEngineConstants.POSSIBLE_DATETYPE2_FUNCTIONS))));
		DATE_FUNCTION_TYPE_MAP = Collections.unmodifiableMap(dateFunctionTypeMap);
	}
}
