/*
 * Central table of the string keys and numeric codes used by the auto-suggestion code, so that
 * code writing its JSON payloads and code reading them agree on field names and enum-like values.
 * Most keys are short abbreviations, and several distinct constants resolve to the same string, so
 * they address the same field. The numeric codes come in separate families: suggestion categories,
 * token types, column data types, UI templates and input types. Their ranges overlap, so a code
 * has meaning only together with the field it is stored under.
 */
package com.zoho.nlp.autosuggestion;

public class ASJSONConstants {
	/**
	 * The string value, not the constant name, is what appears in the payload. Renaming a value
	 * changes the key that readers must look for, while renaming a constant changes nothing in the
	 * payload.
	 */
	public static final String JSON_AUTOSUGGESTION = "autoSuggestion";
	public static final String JSON_ENTEREDQUERY = "eq";
	public static final String JSON_SUGGESTIONSAFTER = "sugaf";
	public static final String JSON_NEXTTEMPLATE = "nextTemplate";
	public static final String JSON_PARTIALENTEREDQUERY = "peq";
	public static final String JSON_COMMENT = "comment";
	public static final String JSON_TIMELOG = "timelog";
	public static final String JSON_NLPTRACE = "nlptrace";
	public static final String JSON_NLPTRACERINJSON = "nlpTracerJson";
	public static final String JSON_TEMPLATE = "template";
	public static final String JSON_STDTEMPLATE = "stdTemplate";
	public static final String JSON_NEXTTEMPLATES = "nextTemplates";
	public static final String JSON_OTHERSUGGESTIONS = "otherSuggestions";
	public static final String JSON_WILDCARDSUGGESTIONS = "wildCardSuggestions";
	public static final String JSON_TARGETPOSITION = "tp";
	public static final String JSON_TARGETTYPE = "targetType";
	public static final String JSON_ISTOKENSELECTEDBYALTERNATESUGGESTIONS = "tsa";
	public static final String JSON_REQUESTID = "rid";
	public static final String JSON_QUERY_INPUT_TYPE = "qit";
	public static final String JSON_PREFIX = "prefix";
	public static final String JSON_TOKENS = "tk";
	public static final String JSON_ICONTYPE = "ic";
	public static final String JSON_ADDITIONALINFOTEMPLATE = "ut";
	public static final String JSON_OTHER = "other";
	/**
	 * SuggestionFragment compares a fragment's token type with this value, ignoring case. Once
	 * column metadata is set, it replaces that type with JSON_MEASURE or JSON_DIMENSION.
	 */
	public static final String JSON_COLUMN = "column";
	public static final String JSON_MEASURE = "measure";
	public static final String JSON_DIMENSION = "dimension";
	public static final String JSON_SUGGESTIONSTARTINDEX = "ssi";
	public static final String JSON_SUGGESTIONENDINDEX = "sei";
	public static final String JSON_CURRENTPHRASE = "currentPhrase";
	public static final String JSON_NEXTPHRASE = "nextPhrase";
	public static final String JSON_QUERY = "query";
	public static final String JSON_CURRENTQUERY = "currentquery";
	public static final String JSON_ENTEREDQUERYTOKENS = "eqt";
	public static final String JSON_CONV_ENTEREDQUERYTOKENS = "ceqt";
	public static final String JSON_PREVENTEREDQUERYTOKENS = "peqt";
	/**
	 * This is the same string as JSON_SUGGESTION_BLOCK, so both constants name one key, and one
	 * JSON object can hold only one entry under it.
	 */
	public static final String JSON_SUGGESTIONS = "sug";
	public static final String JSON_TABLE_VS_COLUMNS = "tc";
	public static final String JSON_PRIROTIZEDCATEGORIES = "pc";
	public static final String JSON_ERROR = "er";
	public static final String JSON_TOKENTYPE = "tt";
	public static final String JSON_TOKENVALUE = "tv";
	public static final String JSON_ISVALIDTOKEN = "vt";
	public static final String JSON_ISTOKENSELECTED = "ts";
	public static final String JSON_PARTIALCOLUMNNAME = "partialColumnName";
	public static final String JSON_UNKNOWN = "unknown";
	public static final String JSON_TOKENVALUENER = "ner";
	public static final String JSON_HIDETOKEN = "hideToken";
	public static final String JSON_MEASURE_FUNCTION = "measureFunction";
	public static final String JSON_DATE_FUNCTION = "dateFunction";
	/**
	 * This has the same value as JSON_OTHER, so the two are interchangeable in string comparisons.
	 */
	public static final String JSON_TOKENTYPE_OTHER = "other";
	public static final String JSON_COLUMNDETAILS = "columnDetails";
	public static final String JSON_COLUMNNAME = "cn";
	public static final String JSON_COLUMNID = "cid";
	public static final String JSON_ISSYNONYM = "isSynonym";
	public static final String JSON_METADATA = "md";
        public static final String JSON_AREALTERNATESUGGESTIONSPOSSIBLE = "asp";
	public static final String JSON_ISDATA= "isData";
        public static final String JSON_INVALIDTOKENVALUE= "itv";
        public static final String JSON_INVALIDCRITERIAENTITY = "vce";
	
	/**
	 * JSON_COLUMNSYNONYMS shares the value "syn" with JSON_SYNONYMS further down.
	 */
	public static final String JSON_COLUMNTYPE = "ct";
	public static final String JSON_COLUMNPROPERTY = "cp";
	public static final String JSON_COLUMNSYNONYMS = "syn";

	public static final String JSON_TABLENAME = "tn";

	public static final String JSON_COLUMNIDMETA = "columnIDMeta";
	public static final String JSON_NLPTEXTCOLUMNIDMETA = "nlpTextColumnIDMeta";
	public static final String JSON_ZOHOTOKENSCOLUMNIDMETA = "zohoTokensColumnIDMeta";

	public static final String JSON_TABLEID = "tableID";

	/**
	 * These keys are upper case, unlike the others, and JSON lookups are case-sensitive, so they
	 * must be used exactly as spelled.
	 */
	public static final String JSON_NLPTEXT = "NLPTEXT";
	public static final String JSON_ZOHOTOKENS = "ZOHO_TOKENS";
	public static final String JSON_TESTCASE_ADDITION_TIME = "testCaseAdditionTime";

	public static final String JSON_SYNONYMS = "syn";


	/**
	 * These are boxed Integer values, so compare them with equals rather than ==. Because they are
	 * not compile-time constants, they cannot be used as switch case labels.
	 */
	public static final Integer SUG_DIMENSION = 0;
	public static final Integer SUG_MEASURE = 0;
	public static final Integer SUG_COLUMN = 1;
	public static final Integer SUG_FUNCTION = 2;
	public static final Integer SUG_DATECR = 3;
	public static final Integer SUG_NUMCR = 4;
	public static final Integer SUG_STRCR = 5;
	public static final Integer SUG_CRITERIAKEY = 6;
	public static final Integer SUG_REPORTSTYPE = 7;
	public static final Integer SUG_SORT = 8;
	public static final Integer SUG_MISC = 9;
	public static final Integer SUG_TOPBOT = 10;
	public static final Integer SUG_DATEFUNCTION = 11;

    /**
     * The asp flags are numbers 1 and 0, while TS_TRUE and TS_FALSE just below are Booleans. So
     * the JSON type written depends on which pair is used.
     */
    public static final Integer ASP_TRUE = 1;
    public static final Integer ASP_FALSE = 0;
    public static final Boolean TS_TRUE = Boolean.TRUE;
    public static final Boolean TS_FALSE = Boolean.FALSE;    
	public static final Integer VT_TRUE = 1; 
	public static final Integer VT_FALSE = 0;

	/**
	 * These token type codes are primitive int, so unlike the Integer families they are
	 * compile-time constants that can serve as switch case labels. They run from 0 through 23
	 * without gaps.
	 */
	public static final int TYPE_DIMENSION_CODE = 0;
	public static final int TYPE_DATEFUNCTION_CODE = 1;
	public static final int TYPE_MEASURE_CODE = 2;
	public static final int TYPE_GROUP_CODE = 3;
	public static final int TYPE_CRITERIA_CODE = 4;
	public static final int TYPE_NEGATION_CODE = 5;
	public static final int TYPE_DATECRITERIA_CODE = 6;
	public static final int TYPE_TOPBOTTOM_CODE = 7;
	public static final int TYPE_NUMERICCRITERIA_CODE = 8;
	public static final int TYPE_RANGE_CODE = 9;
	public static final int TYPE_GREATER_CODE = 10;
	public static final int TYPE_LESSER_CODE = 11;
	public static final int TYPE_FUNCTION_CODE = 12;
	public static final int TYPE_CRITERIAKEY_CODE = 13;
	public static final int TYPE_SORT_CODE = 14;
	public static final int TYPE_REPORTTYPE_CODE = 15;
	public static final int TYPE_TABLE_CODE = 16;
	public static final int TYPE_OTHER_CODE = 17;
	public static final int TYPE_WINDOWFUNCTION_CODE = 18;
	public static final int TYPE_QUERYSUGGESTION = 19;
	public static final int TYPE_COLUMN = 20;
	public static final int TYPE_WHTYPE = 21;
	public static final int TYPE_FORECAST = 22;
	public static final int TYPE_TREND = 23;

	/**
	 * These column data type codes run from 0 through 16 and overlap numerically with the SUG_ and
	 * TYPE_ codes.
	 */
	public static final Integer PLAIN_CODE = 0;
	public static final Integer MULTI_LINE_CODE = 1;
	public static final Integer EMAIL_CODE = 2;
	public static final Integer URL_CODE = 3;
	public static final Integer AUTO_CODE = 4;
	public static final Integer NUMBER_CODE = 5;
	public static final Integer POSITIVE_NUMBER_CODE = 6;
	public static final Integer DECIMAL_NUMBER_CODE = 7;
	public static final Integer CURRENCY_CODE = 8;
	public static final Integer PERCENT_CODE = 9;
	public static final Integer GEO_CODE = 10;
	public static final Integer DATE_CODE = 11;
	public static final Integer BOOLEAN_CODE = 12;
	public static final Integer PERSON_CODE = 13;
	public static final Integer ORG_CODE = 14;
	public static final Integer ENUM_CODE = 15;
	public static final Integer NO_TYPE_CODE = 16;

	public static final Integer UITEMPLATE_TABLE_CODE = 0;
	public static final Integer UITEMPLATE_TABLECOLUMN_CODE = 1;
	/**
	 * This is null rather than a number. Test for it with a null check or Objects.equals, because
	 * unboxing it to int throws NullPointerException.
	 */
	public static final Integer UITEMPLATE_NO_TABLE_COLUMN_CODE = null;

        public static final int INPUT_TYPE_TEXT = 0;
    public static final int INPUT_TYPE_VOICE = 1;
    public static final int INPUT_TYPE_QUERY_SUGGESTION = 2;


    public static final String JSON_SUGGESTION_BLOCK = "sug";
    public static final String JSON_SUGGESTION_LIST = "suglt";
    public static final String JSON_SUGGESTION_INFO_LIST = "sil";
    public static final String JSON_SERVER_INFO = "servinfo";
    public static final String JSON_SENTENCE_INFO = "seninfo";
    public static final String JSON_TOKEN_START = "s";
    public static final String JSON_TOKEN_END = "e";
    public static final String JSON_SUGGESTION_SELECTED_INFO = "si";
    public static final String JSON_COLUMN_SELECTED = "cs";
    
    public static final String JSON_RESPONSE_VERSION = "resv";
    public static final String JSON_REQUEST_VERSION = "reqv";
    
    /**
     * Declaring these arrays final fixes only the reference, so writing an element changes the
     * list for every user of this class. Each array currently holds one key, and "eqt" matches
     * JSON_ENTEREDQUERYTOKENS.
     */
    public static final String[] JSON_SERVER_INFO_KEYS = new String[]{"qd"};
    public static final String[] JSON_SENT_INFO_KEYS = new String[]{"eqt"};
}
