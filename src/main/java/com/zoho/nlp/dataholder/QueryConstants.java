/*
 * Gathers string keys for query details in one class: readable camelCase names for dimensions,
 * measures, criteria and forecasts, then short codes for the criteria, sub-holder, dimension and
 * measure entries and the query as a whole. Because it implements NLPQueryConstants, it also
 * inherits every key declared there. Where it declares a field with the same name as one in the
 * interface, this class's field hides the inherited one. For every such name here the value is the
 * same in both places.
 */
package com.zoho.nlp.dataholder;

/**
 * A constants class defining the constant keys used for query details.
 */
public class QueryConstants implements NLPQueryConstants
{
	// Dimension and Measure
	public static final String DIMENSION = "dimension";
	/**
	 * The readable keys up to SORT_TYPE each read the same as the name of the value they stand
	 * for.
	 */
	public static final String MEASURE = "measure";

	/**
	 * Criteria keys are spread across this block and the Criteria block below.
	 */
	public static final String CRITERIA = "criteria";
	public static final String VISUALIZATION_TYPE = "visualizationType";
	public static final String QUERY_TYPE = "queryType";
	public static final String TABLE_NAME = "tableName";
	public static final String COLUMN_NAME = "columnName";
	public static final String FUNCTION = "function";
	public static final String WINDOW_FUNCTION_SPAN = "windowFunctionSpan";
	public static final String COLUMN_SPAN = "columnSpan";
	public static final String COLUMN_FUNCTION_SPAN = "columnFunctionSpan";
	public static final String CRITERIA_VALUE_SPAN = "criteriaValueSpan";
	public static final String NEGATION_SPAN = "negationSpan";
	public static final String START_INDEX = "startIndex";
	public static final String END_INDEX = "endIndex";
	public static final String SPAN_TYPE = "spanType";

	public static final String WINDOW_FUNCTION = "windowFunction";
	public static final String WINDOW_FUNCTION_TYPE = "windowFunctionType";
	/**
	 * The constant name ends in BASEINDEX but the stored key is "windowFunctionBaseCol", so code
	 * that reads the key must use that text.
	 */
	public static final String WINDOW_FUNCTION_BASEINDEX = "windowFunctionBaseCol";
	public static final String IS_FORMULA_COLUMN = "isFormulaColumn";
	public static final String SORT_TYPE = "sortType";

	// Forecast
	public static final String FORECAST = "forecast";
	/**
	 * The forecast length key is the bare word "length", not prefixed with forecast.
	 */
	public static final String FORECAST_LENGTH = "length";
	public static final String FORECAST_ACTUAL_LENGTH = "actualLength";
	public static final String FORECAST_IGNORE_LAST = "ignoreLast";
	public static final String FORECAST_CONFIDENCE_PERCENT = "confidencePercent";

	// Criteria
	public static final String CRITERIA_TYPE = "criteriaType";
	/**
	 * CRITERIA_TYPE and QDCRITERIA_CRITERIATYPE are separate keys: "criteriaType" here and "ct"
	 * below.
	 */
	public static final String CRITERIA_VALUES = "criteriaValues";
	public static final String IS_CRITERIA_INCLUDED = "isCriteriaIncluded";
	public static final String SUB_CRITERIA = "subCriteria";
	//action skill criteria 
	public static final String QD_ACTION_SKILL_CRITERIA_RESOLVE_STATE	= "resolveState";
	/**
	 * The three resolve keys carry the QD_ prefix but are declared only in this class, not in
	 * NLPQueryConstants.
	 */
	public static final String QD_ACTION_SKILL_CRITERIA_RESOLVE_INFORMATION	= "resolveInformation";
	public static final String QD_ACTION_SKILL_CRITERIA_RESOLVE_HELPER	= "resolveHelper";
	
	// Query Details -- QueryDetail starts
	// QDCriteria
	public static final String QDCRITERIA_FUNCTIONTOKENS    = "ft";
	/**
	 * Short codes repeat across groups, such as "ft", "dt" and "fs" for criteria, dimensions and
	 * measures, so a code names a field only together with its group.
	 */
	public static final String QDCRITERIA_SUBHOLDERS        = "sh";
	public static final String QDCRITERIA_DATATYPE          = "dt";
	public static final String QDCRITERIA_CRITERIATYPE      = "ct";
	public static final String QDCRITERIA_RELATEDMEASURE    = "rm";
	public static final String QDCRITERIA_RELATEDDIMENSION  = "rd";
	public static final String QDCRITERIA_RELATEDID         = "rid";
	public static final String QDCRITERIA_NEEDTOEXCLUDE     = "ex";
	public static final String QDCRITERIA_DATAMETA          = "dm";
	public static final String QDCRITERIA_FUNCTIONSPAN      = "fs";
	public static final String QDCRITERIA_DATASELECTED      = "ds";
	// QDSubHolder
	public static final String QDSUBHOLDER_STANDARDTOKENS   = "st";
	/**
	 * "st" means standard tokens in this group but sort tokens for dimensions and measures.
	 */
	public static final String QDSUBHOLDER_USERTOKENS       = "ut";
	public static final String QDSUBHOLDER_ORIGTOKENS       = "ot";
	public static final String QDSUBHOLDER_CRITERIASPAN     = "sp";
	// QDDimension
	public static final String QDDIMENSION_FUNCTIONTOKENS   = "ft";
	public static final String QDDIMENSION_DATATYPE         = "dt";
	public static final String QDDIMENSION_SORTTOKENS       = "st";
	public static final String QDDIMENSION_BESTDATECOLUMN   = "bdc";
	public static final String QDDIMENSION_FUNCTIONSPAN     = "fs";
	/**
	 * Although it sits in the dimension block, this key uses the QDENTITYINFO_ prefix and is
	 * declared only here, not in NLPQueryConstants.
	 */
	public static final String QDENTITYINFO_CONCEPT         = "con";
	public static final String QDDIMENSION_AXISPOSITION     = "ax";
	/**
	 * These common-entity keys also sit in the dimension block.
	 */
	public static final String QDCOMMON_ENTITY_TYPE = "cet";
	public static final String QDCOMMON_ENTITY_VALUE = "cev";
	public static final String QDCOMMON_ENTITY_MILLISECONDS = "cem";
	// QDMeasure
	public static final String QDMEASURE_FUNCTIONTOKENS     = "ft";
	/**
	 * The window function tokens and spans take their own codes, "wft" and "wfs", next to the
	 * plain function codes "ft" and "fs".
	 */
	public static final String QDMEASURE_WINDOWFUNCTIONTOKENS   = "wft";
	public static final String QDMEASURE_SORTTOKENS         = "st";
	public static final String QDMEASURE_DATATYPE           = "dt";
	public static final String QDMEASURE_FUNCTIONSPANS      = "fs";
	public static final String QDMEASURE_WINDOWFUNCTIONSPANS    = "wfs";
	public static final String QDMEASURE_AXISPOSITION       = "ax";

	/**
	 * Each QD_ key in this block that NLPQueryConstants also declares repeats the same value, so
	 * changing one means changing both.
	 */
	public static final String QD_FILTER = "querydetailsfilter";
	public static final String QD_ENTITYINFOS = "el";
	public static final String QD_PREFERREDMETADATA = "pmd";
	/**
	 * The dimension, measure and criteria list keys and the report type keys are declared only in
	 * this class, not in NLPQueryConstants.
	 */
	public static final String QD_DIMENSIONS = "dl";
	public static final String QD_MEASURES = "ml";
	public static final String QD_CRITERIAS = "cl";
	public static final String QD_WHTYPE = "wt";
	public static final String QD_REPORTTYPETOKENS = "rt";
	public static final String QD_REPORTTYPESPAN = "rts";
	public static final String QD_USERQUERY = "uq";
	public static final String QD_STANDARDQUERY = "sq";
	public static final String QD_QRYFROMSTDTOKENS = "qfsdt";
	public static final String QD_QRYFROMSTEMMEDTOKENS = "qfsmt";
	public static final String QD_STANDARDTOKENS = "sdt";
	public static final String QD_TOKENSAFTERTOKENIZATION = "tat";
	public static final String QD_STEMMEDTOKENS = "smt";
	public static final String QD_NERSPAN = "nsp";
	public static final String QD_CHUNKSPAN = "csp";
	public static final String QD_AUTOSUGGESTSPANS = "asp";
	public static final String QD_NERTYPE = "nt";
	public static final String QD_CHUNKTYPE = "ct";
	/**
	 * QD_VACANTID is declared only here.
	 */
	public static final String QD_VACANTID = "vid";
	public static final String QD_ENTEREDQUERYJSON = "qj";
	
	public static final String QD_SENTENCE_FILTER = "qdSentenceFilter";
	public static final String QD_SENTENCE = "qs";

	/**
	 * HTML_RESPONSE is a readable word key placed after the short codes.
	 */
	public static final String HTML_RESPONSE			= "htmlResponse";
}
