/*
 * Holds the shared constants for the data model: property keys read from configuration, defaults
 * used when those properties are absent, weighting and probability values, cache limits, demo
 * database ids and the key names of a test report. It has no behaviour of its own. Other classes
 * refer to these fields directly.
 */
package com.zoho.nlp.datamodel;

public class DataModelConstants {

	/**
	 * Request-scoped attribute names that record whether the database or its enum data was used in
	 * the current request.
	 */
	public static final String IS_NLPDATABASE_ACCESSED_IN_REQUEST = "is_nlpdb_accessed";

	/**
	 * Keys that name where the English and Spanish demo data model XML files are located.
	 */
	public static final String RAZPROPERTY_DEMO_DM_XML_PATH = "DEMO_DM_XML_PATH";
	public static final String RAZPROPERTY_SPANISH_DEMO_DM_XML_PATH = "SPANISH_DEMO_DM_XML_PATH";

	/**
	 * Default allocations for the metadata cache and the SRL data cache. The THRESHOLD and MAX
	 * keys further down name the properties that can override them.
	 */
	public static final long DEFAULT_MEM_ALLOCATED_FOR_META = 50000000;

	public static final String APPPROPERTY_THRESHOLD_MEM_FOR_LRU_DATA = "THRESHOLD_MEM_FOR_LRU_SRL_DATA";

	public static final long DEFAULT_MEM_ALLOCATED_FOR_SRL_DATA = 50000000;

	public static final String APPPROPERTY_THRESHOLD_MEM_FOR_LRU_META = "THRESHOLD_MEM_FOR_LRU_META";

	/**
	 * Each cache chooses how it evicts by reading one of these properties, which should hold
	 * LRU_MECHANISM_COUNT or LRU_MECHANISM_MEMORY.
	 */
	public static final String APPPROPERTY_LRU_MECHANISM_FOR_META = "LRU_MECHANISM_FOR_META";

	public static final String APPPROPERTY_LRU_MECHANISM_FOR_SRL_DATA = "LRU_MECHANISM_FOR_SRL_DATA";

	public static final String LRU_MECHANISM_COUNT = "count";

	public static final String LRU_MECHANISM_MEMORY = "memory";

	/**
	 * When no mechanism is configured, the memory-based one is used.
	 */
	public static final String DEFAULT_LRU_MECHANISM = LRU_MECHANISM_MEMORY;

	public static final Integer LRU_LIMIT = 5;
	public static final String APPPROPERTY_DATAMODEL_URL = "DATAMODEL_URL";
	public static final String APPPROPERTY_METADATA_LRU_LIMIT = "METADATA_LRU_LIMIT";

	/**
	 * Properties that switch the primary LRU storage and the secondary storage on or off, and that
	 * name the classes implementing secondary storage.
	 */
	public static final String APPPROPERTY_IS_DEFAULT_LRU_STORAGE_ENABLED = "RAZ_LRU_STORAGE_ENABLED";

	public static final String APPPROPERTY_IS_DEFAULT_SECONDARY_STORAGE_ENABLED = "RAZ_SECONDARY_STORAGE_ENABLED";

	public static final String APPPROPERTY_DATAMODEL_SECONDARY_STORAGE_IMPL_CLASS = "META_SECONDARY_STORAGE_IMPL";

	public static final String IS_NLPDATABASEENUMDATA_ACCESSED_IN_REQUEST = "is_nlpdbenumdata_accessed";

	public static final String APPPROPERTY_LRU_REFRESH_TIME = "NLP_LRU_REFRESH_TIME";

	/**
	 * Defaults used when NLP_LRU_REFRESH_TIME or NLP_LRU_TIME_STAMP_LIMIT is not set.
	 */
	public static final Long DEFAULT_LRU_REFRESH_TIME = 259200000L;

	public static final String APPPROPERTY_LRU_TIME_STAMP_LIMIT = "NLP_LRU_TIME_STAMP_LIMIT";

	public static final Long DEFAULT_LRU_TIME_STAMP_LIMIT = 1000000000L;

	public static final Integer DEFAULT_ENUMDATAMAP_SIZE_LIMIT = 5;

	public static final String APPPROPERTY_ENUMDATA_LRU_LIMIT = "ENUMDATA_LRU_LIMIT";

	public static final String APPPROPERTY_ENUMDATA_CREATOR_IMPL_CLASS = "ENUMDATA_CREATOR_IMPL";

	/**
	 * These paired weights add up to 1.0 in each group. For example, DATA_STAGE plus
	 * DATA_PROBABILITY is 0.5 + 0.5, and DBMETA_PROBABILITY plus DATAMATCH_PROBABILITY plus
	 * DBMETA_NERTYPE is 0.4 + 0.5 + 0.1.
	 */
	public static final Double DATA_STAGE_CONTRIBUTION = 0.5;

	public static final Double DBMETA_PROBABILITY_CONTRIBUTION = 0.4;

	public static final Double DATAMATCH_PROBABILITY_CONTRIBUTION = 0.5;

	public static final Double DBMETA_NERTYPE_CONTRIBUTION = 0.1;

	public static final Double DATAMATCH_STAGE_CONTRIBUTION = 0.5;

	public static final Double DATA_PROBABILITY_CONTRIBUTION = 0.5;

	public static final Double DBMETA_STAGE_CONTRIBUTION = 0.5;

	public static final Double LOW_THRESHOLD_PROBABILITY_FOR_DICT_DIRECT_MATCH = 0.5;

	public static final int MAX_SQLREQUEST_COUNT = 3;

	/**
	 * Default probabilities for dictionary matches, one for each kind of dictionary. The date
	 * detector uses 0.64, and every other kind uses 0.65.
	 */
	public static final Double DEFAULT_DICTIONARY_PROB = 0.65;

	public static final Double DEFAULT_MEASURE_DICTIONARY_PROB = 0.65;

	public static final Double DEFAULT_DATE_DETECTOR_DICTIONARY_PROB = 0.64;

	public static final Double NLPCONTSTANT_ENTITIES_DICT_PORB = 0.65;

	public static final Double NLP_GEO_ENTITIES_DICT_PORB = 0.65;

	public static final Double DEFAULT_DIMENSION_DICTIONARY_PROB = 0.65;

	public static final Double DEFAULT_CRITERIA_DICTIONARY_PROB = 0.65;

	public static final String APPPROPERTY_THRESHOLD_DATA_DICT_PROB = "THRESHOLD_DATA_DICT_PROB";

	/**
	 * Default for the THRESHOLD_DATA_DICT_PROB property. It is 1.0, the top of a 0 to 1
	 * probability range.
	 */
	public static final Double DEFAULT_THRESHOLD_DATA_DICT_PROB = 1.0;

	public static final Double THRESHOLD_DICTIONARY_PARTIAL_MATCH_PROBABILITY = 0.3;

	public static final String RAZPROPERTY_DICTIONARY_THRESHOLD_PROBABILITY = "DICTIONARY_THRESHOLD_PROB";

	public static final String APPPROPERTY_COLUMNDATA_SECONDARY_STORAGE_IMPL_CLASS = "DATA_SECONDARY_STORAGE_IMPL";

	/**
	 * Default edit distance for fuzzy matching. The FUZZY_MATCH_EDIT_DISTANCE key can override it.
	 */
	public static final Integer DEFAULT_FUZZY_MATCH_EDIT_DISTANCE = 2;

	public static final Integer DATAMODEL_UNORDEREDCOMBO_LIMIT = 2;

	public static final long DEFAULT_THRESHOLD_MEM_FOR_META = 10000000;

	public static final long DEFAULT_THRESHOLD_MEM_FOR_DATA = 10000000;// 10 mb

	public static final String APPPROPERTY_MAX_MEM_FOR_LRU_DATA = "MAX_MEM_FOR_LRU_SRL_DATA";

	public static final String APPPROPERTY_MAX_MEM_FOR_META = "MAX_MEM_FOR_LRU_META";

	public static final String FUZZY_MATCH_EDIT_DISTANCE = "FUZZY_MATCH_EDIT_DISTANCE";

	/**
	 * Both mapper limits are set to Integer.MAX_VALUE, the largest value an int can hold.
	 */
	public static final Integer MAPPER_MAX_RELATIONAL_DISTANCE = Integer.MAX_VALUE;

	public static final Integer MAPPER_MAX_TABLES_INVOLVED = Integer.MAX_VALUE;

	/**
	 * Database ids used by default and for the English and Spanish demo databases. The three
	 * values are distinct.
	 */
	public static final Long DEFAULT_DB_ID = 0L;

	public static final Long ENGLISH_DEMO_DB_ID = 1L;

	public static final Long SPANISH_DEMO_DB_ID = 2L;

	/**
	 * Key names used in a test report of memory use and LRU state taken before and after eviction.
	 */
	public static final String TEST_MEMORY_USED = "memoryUsed";

	public static final String TEST_TOTAL_MEMORY = "totalMemory";

	public static final String TEST_DB_COUNT = "dbCount";

	public static final String TEST_DB_KEY = "dbKey";

	public static final String TEST_BEFORE_LRU = "before";

	public static final String TEST_AFTER_LRU = "after";

	public static final String TEST_ISSUE_LRU = "issue";

}
