/*
 * Holds the fallback values as boxed constants: an id, size, distance and table limits, four
 * dictionary probabilities, an edit distance, iteration and pass counts, and a separation flag.
 */
package com.zoho.nlp.util;

/**
 * Default values used when a setting is absent. RAZConstants implements this interface, so
 * callers read them as RAZConstants.DEFAULT_*.
 */
public interface NLPDefaultConstants {

	/**
	 * Interface fields are implicitly public, static and final, so these defaults cannot be
	 * reassigned at runtime.
	 */
	public static final Long DEFAULT_DB_ID = 0L;

	public static final Integer DEFAULT_ENUMDATAMAP_SIZE_LIMIT = 25;

	public static final Double DEFAULT_MAX_RELATIONAL_DISTANCE = 50.0;

	public static final Integer DEFAULT_MAX_TABLES_INVOLVED = 20;

	public static final Double DEFAULT_DIMENSION_DICTIONARY_PROB = 0.65;

	public static final Double DEFAULT_MEASURE_DICTIONARY_PROB = 0.65;

	public static final Double DEFAULT_CRITERIA_DICTIONARY_PROB = 0.65;

	/**
	 * Set slightly below the other three dictionary probabilities, which share 0.65.
	 */
	public static final Double DEFAULT_DATE_DETECTOR_DICTIONARY_PROB = 0.64;

	public static final Integer DEFAULT_FUZZY_MATCH_EDIT_DISTANCE = 2;

	public static final Double DEFAULT_THRESHOLD_DATA_DICT_PROB = 1.0;

	public static final Integer DEFAULT_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT = 2;

	public static final Integer DEFAULT_MAX_INPUT_FOR_NEXT_PASS = 2;

	/**
	 * A Boolean rather than boolean, so unboxing it is what callers get when they test it.
	 */
	public static final Boolean DEFAULT_RAZ_SEPARATING_ALLOWED = true;
}
