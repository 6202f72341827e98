/*
 * Gathers the string keys used to read and write query data as JSON. The first group holds
 * readable keys for the dimension, measure and criteria entries of each query row, together with
 * their spans, indexes and flags. The later groups hold short keys for serialized query detail
 * objects, one group per kind of object. Short keys repeat across groups, so each is unique only
 * inside the object it is written into.
 */
package com.zoho.nlp.raz.dataholder;

/**
 * This class contains JSON Key constants used in query processor
 *
 */
public class QueryConstants {

    // Json keys for each measure,dimemsion,criterias in each row in a query..
    public static final String DIMENSION = "dimension";
    public static final String MEASURE = "measure";
    public static final String CRITERIA = "criteria";
    public static final String VISUALIZATION_TYPE = "visualizationType";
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
     * The constant name says BASEINDEX but the key actually written is "windowFunctionBaseCol", so
     * code must use the constant; a literal guessed from the name would not match.
     */
    public static final String WINDOW_FUNCTION_BASEINDEX = "windowFunctionBaseCol";
    public static final String IS_FORMULA_COLUMN = "isFormulaColumn";
    public static final String SORT_TYPE = "sortType";
    public static final String CRITERIA_TYPE = "criteriaType";
    public static final String CRITERIA_VALUES = "criteriaValues";
    public static final String IS_CRITERIA_INCLUDED = "isCriteriaIncluded";


    //Query serialization json keys
    //QDEntityInfo 
    public static final String QDENTITYINFO_FILTER = "qdEntityInfoFilter";
    /**
     * Keys from here down are two to five letters, so serialized JSON can only be read back
     * through these constants, not by recognising key names; only QDENTITYINFO_FILTER and
     * QD_FILTER keep long values.
     */
    public static final String QDENTITYINFO_TOKENS = "tk";
    public static final String QDENTITYINFO_META = "mt";
    public static final String QDENTITYINFO_SPAN = "sp";
    public static final String QDENTITYINFO_ISSELECTED = "sd";
    public static final String QDENTITYINFO_ENABLETHRASHCHECK = "tc";
    public static final String QDENTITYINFO_CONVACTION = "ca";
    public static final String QDENTITYINFO_ID = "id";

    //QDCriteria
    public static final String QDCRITERIA_FUNCTIONTOKENS = "ft";
    /**
     * "ft" is reused by the dimension and measure groups, and "dt" likewise, so the same key means
     * a different field depending on which object is being read.
     */
    public static final String QDCRITERIA_SUBHOLDERS = "sh";
    public static final String QDCRITERIA_DATATYPE = "dt";
    public static final String QDCRITERIA_CRITERIATYPE = "ct";
    public static final String QDCRITERIA_RELATEDMEASURE = "rm";
    public static final String QDCRITERIA_RELATEDDIMENSION = "rd";
    public static final String QDCRITERIA_RELATEDID = "rid";
    public static final String QDCRITERIA_NEEDTOEXCLUDE = "ex";
    public static final String QDCRITERIA_DATAMETA = "dm";
    public static final String QDCRITERIA_FUNCTIONSPAN = "fs";
    public static final String QDCRITERIA_DATASELECTED = "ds";

    //DCSubHolder
    public static final String QDSUBHOLDER_STANDARDTOKENS = "st";
    public static final String QDSUBHOLDER_USERTOKENS = "ut";
    public static final String QDSUBHOLDER_ORIGTOKENS = "ot";
    /**
     * "sp" is the same string as QDENTITYINFO_SPAN; the two only stay apart because they are
     * written into different objects.
     */
    public static final String QDSUBHOLDER_CRITERIASPAN = "sp";

    //DCDimension
    public static final String QDDIMENSION_FUNCTIONTOKENS = "ft";
    public static final String QDDIMENSION_DATATYPE = "dt";
    /**
     * "st" also serves as QDSUBHOLDER_STANDARDTOKENS and QDMEASURE_SORTTOKENS, so it names
     * standard tokens in a sub holder but sort tokens here.
     */
    public static final String QDDIMENSION_SORTTOKENS = "st";
    public static final String QDDIMENSION_BESTDATECOLUMN = "bdc";
    public static final String QDDIMENSION_FUNCTIONSPAN = "fs";

    //DCMeasure
    public static final String QDMEASURE_FUNCTIONTOKENS = "ft";
    public static final String QDMEASURE_WINDOWFUNCTIONTOKENS = "wft";
    public static final String QDMEASURE_SORTTOKENS = "st";
    public static final String QDMEASURE_DATATYPE = "dt";
    public static final String QDMEASURE_FUNCTIONSPANS = "fs";
    public static final String QDMEASURE_WINDOWFUNCTIONSPANS = "wfs";

    //QDWHType
    public static final String QDWHTYPE_WHTYPE = "wt";
    /**
     * The only constant in this group written without spaces around the equals sign; its value
     * follows the same short-key pattern as the rest.
     */
    public static final String QDWHTYPE_RELATED_NER_SPANS="rs";

    //QueryDetails
    public static final String QD_FILTER = "querydetailsfilter";
    public static final String QD_DIMENSIONS = "dl";
    public static final String QD_MEASURES = "ml";
    public static final String QD_CRITERIAS = "cl";
    /**
     * Same string as QDWHTYPE_WHTYPE, which is written into a different object.
     */
    public static final String QD_WHTYPE = "wt";
    public static final String QD_REPORTTYPETOKENS = "rt";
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
    /**
     * "ct" is also QDCRITERIA_CRITERIATYPE, so chunk type and criteria type share a key in
     * different objects.
     */
    public static final String QD_CHUNKTYPE = "ct";
    public static final String QD_VACANTID = "vid";
    /**
     * Last key of the QueryDetails group; any new key must avoid the short values already taken in
     * the same object.
     */
    public static final String QD_ENTEREDQUERYJSON = "qj";

}
