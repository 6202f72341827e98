/*
 * Holds static helpers for query suggestion. Lookup tables are built once at class load: display
 * words for functions, integration type names, a preposition for each date criterion, and which
 * finer date functions may follow a coarser one. Column picking first drops key, lookup and
 * restricted-type columns, then prefers a column not yet chosen whose type is also not yet used.
 * Token lists become a JSON array with a space entry after each token. Suggested queries already
 * among the recent ones are dropped. A QueryGenerator is chosen by whether the database is
 * integrated.
 */
package com.zoho.nlp.raz.querysuggestion.util;

import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querysuggestion.GeneratedQuery;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.querysuggestion.IntegrationSpecificQueryGenerator;
import com.zoho.nlp.raz.querysuggestion.IntegrationType;
import com.zoho.nlp.raz.querysuggestion.QSConstants;
import com.zoho.nlp.raz.querysuggestion.QueryGenerator;
import com.zoho.nlp.raz.querysuggestion.datamodel.TokenMetaHolder;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.meta.KeywordBasedColumnTypeFinder;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryGeneratorUtils {

    private static final Logger LOGGER = Logger.getLogger(QueryGeneratorUtils.class.getName());
    /**
     * Display words for aggregate functions. getFunctionDisplayString falls back to the
     * lower-cased enum name for any function not listed here.
     */
    private static final Map<Function, String> FUNCTION_VS_STRING_MAP = new HashMap<>();
    /**
     * Kept bidirectional so getIntegrationTypeFromString can go from the stored string back to the
     * enum.
     */
    private static final BidirectionalMap<IntegrationType, String> INTEGRATION_TYPE_VS_STRING_MAP;
    /**
     * Maps a date criterion type to the words placed before it in a generated question.
     * "rangedate" maps to an empty string, which matches the fallback for unknown types.
     */
    private static final HashMap<String, String> DATECRITERIA_VS_PREPOSITION_MAP;
    /**
     * For a date function, the set of finer date functions allowed to follow it. Several keys
     * point at the same set instance.
     */
    private static final HashMap<String, Set<String>> DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION = new HashMap<>();
    private static final HashMap<String, Set<String>> FUNCTION_VS_ALLOWEDWINDOWFUNCTIONS = new HashMap<>();

    static {
        FUNCTION_VS_STRING_MAP.put(Function.SUM, "total");
        FUNCTION_VS_STRING_MAP.put(Function.MAXIMUM, "maximum");
        FUNCTION_VS_STRING_MAP.put(Function.MINIMUM, "minimum");
        FUNCTION_VS_STRING_MAP.put(Function.AVERAGE, "average");
        FUNCTION_VS_STRING_MAP.put(Function.STANDARD_DEVIATION, "standard deviation");
        FUNCTION_VS_STRING_MAP.put(Function.VARIANCE, "variance");
        FUNCTION_VS_STRING_MAP.put(Function.COUNT, "count");
        FUNCTION_VS_STRING_MAP.put(Function.DISTINCT_COUNT, "distinct count");
        FUNCTION_VS_STRING_MAP.put(Function.RANGE, "range");
        FUNCTION_VS_STRING_MAP.put(Function.DIMENSION, "dimension");
        FUNCTION_VS_STRING_MAP.put(Function.MEASURE, "measure");
        FUNCTION_VS_STRING_MAP.put(Function.ACTUAL, "actual");
        INTEGRATION_TYPE_VS_STRING_MAP = new BidirectionalMap<>();
        INTEGRATION_TYPE_VS_STRING_MAP.put(IntegrationType.NONE, "NO_INTEGRATION");
        INTEGRATION_TYPE_VS_STRING_MAP.put(IntegrationType.ZOHO_CRM, "ZOHO_CRM");
        INTEGRATION_TYPE_VS_STRING_MAP.put(IntegrationType.ZOHO_PROJECTS, "ZOHO_PROJECTS");

        DATECRITERIA_VS_PREPOSITION_MAP = new HashMap<>();
        DATECRITERIA_VS_PREPOSITION_MAP.put("year", "in");
        DATECRITERIA_VS_PREPOSITION_MAP.put("month_year", "in");
        DATECRITERIA_VS_PREPOSITION_MAP.put("day_month_year", "on");
        DATECRITERIA_VS_PREPOSITION_MAP.put("day_year", "on");
        DATECRITERIA_VS_PREPOSITION_MAP.put("day_month", "on");
        DATECRITERIA_VS_PREPOSITION_MAP.put("date", "on");
        DATECRITERIA_VS_PREPOSITION_MAP.put("week_year", "in");
        DATECRITERIA_VS_PREPOSITION_MAP.put("quarter_year", "in the");
        DATECRITERIA_VS_PREPOSITION_MAP.put("month", "in");
        DATECRITERIA_VS_PREPOSITION_MAP.put("quarter", "in the");
        DATECRITERIA_VS_PREPOSITION_MAP.put("rangedate", "");
        DATECRITERIA_VS_PREPOSITION_MAP.put("weekname", "on");
        DATECRITERIA_VS_PREPOSITION_MAP.put("relativedate", "for");

        // Year allows every finer part listed here, quarter included. The quarter set below is the
        // same list without quarter.
        Set<String> nextAllowedDateFunctionForYearFunction = new HashSet<>();
        nextAllowedDateFunctionForYearFunction.add("month");
        nextAllowedDateFunctionForYearFunction.add("day");
        nextAllowedDateFunctionForYearFunction.add("day_month");
        nextAllowedDateFunctionForYearFunction.add("date");
        nextAllowedDateFunctionForYearFunction.add("week");
        nextAllowedDateFunctionForYearFunction.add("quarter");
        nextAllowedDateFunctionForYearFunction.add("weekname");
        nextAllowedDateFunctionForYearFunction.add("hour");

        Set<String> nextAllowedDateFunctionForQuarterFunction = new HashSet<>();
        nextAllowedDateFunctionForQuarterFunction.add("month");
        nextAllowedDateFunctionForQuarterFunction.add("day");
        nextAllowedDateFunctionForQuarterFunction.add("day_month");
        nextAllowedDateFunctionForQuarterFunction.add("date");
        nextAllowedDateFunctionForQuarterFunction.add("week");
        nextAllowedDateFunctionForQuarterFunction.add("weekname");
        nextAllowedDateFunctionForQuarterFunction.add("hour");

        // Month drops quarter and day_month but adds day_year, so "month" followed by "quarter" is
        // not offered.
        Set<String> nextAllowedDateFunctionForMonthFunction = new HashSet<>();
        nextAllowedDateFunctionForMonthFunction.add("day");
        nextAllowedDateFunctionForMonthFunction.add("day_year");
        nextAllowedDateFunctionForMonthFunction.add("date");
        nextAllowedDateFunctionForMonthFunction.add("week");
        nextAllowedDateFunctionForMonthFunction.add("weekname");
        nextAllowedDateFunctionForMonthFunction.add("hour");

        Set<String> nextAllowedDateFunctionForWeekFunction = new HashSet<>();
        nextAllowedDateFunctionForWeekFunction.add("day");
        nextAllowedDateFunctionForWeekFunction.add("date");
        nextAllowedDateFunctionForWeekFunction.add("hour");

        // Used for "fulldate", after which only an hour breakdown is allowed.
        Set<String> nextAllowedDateFunctionForDateFunction = new HashSet<>();
        nextAllowedDateFunctionForDateFunction.add("hour");

        // Left empty, so "datetime" permits no further date function; callers get an empty set
        // rather than the fallback for unknown keys.
        Set<String> nextAllowedDateFunctionForDateTimeFunction = new HashSet<>();

        // Keys share set instances: absquarter and quarter use one set; absmonth and month
        // another; absweek, week and day a third. A change through one key shows up under the
        // others.
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("year",nextAllowedDateFunctionForYearFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("absquarter",nextAllowedDateFunctionForQuarterFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("quarter",nextAllowedDateFunctionForQuarterFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("absmonth",nextAllowedDateFunctionForMonthFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("month",nextAllowedDateFunctionForMonthFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("absweek",nextAllowedDateFunctionForWeekFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("week",nextAllowedDateFunctionForWeekFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("fulldate",nextAllowedDateFunctionForDateFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("day",nextAllowedDateFunctionForWeekFunction);
        DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.put("datetime",nextAllowedDateFunctionForDateTimeFunction);

    }

    /**
     * Picks a uniformly random element rather than ranking anything, using a new Random on each
     * call. An empty array makes nextInt throw IllegalArgumentException, because its bound must be
     * positive.
     */
    public static <T> T returnBestFromArray(T[] objects) {
        Random r = new Random();
        int randomInt = r.nextInt(objects.length);
        return objects[randomInt];
    }

    /**
     * Splitting on a single space and concatenating removes spaces only. For example, "total sales
     * amount" splits into "total", "sales", "" and "amount", giving "totalsalesamount". Tabs and
     * other whitespace are kept.
     */
    public static String mergeName(String name) {
        String[] names = name.split(" ");
        name = "";
        for (String i : names) {
            name = name + i;
        }
        return name;
    }

    @Deprecated
    public static List<MetaDataInfo> filterByKeywords(List<MetaDataInfo> metaDataInformationList) {
        List<MetaDataInfo> filteredMetaDataInformationList = new ArrayList<>();
        for (MetaDataInfo metaDataInformation : metaDataInformationList) {
            if (isInclusive(metaDataInformation.getColumnNameUsedInQuery(), metaDataInformation.getColumnType())) {
                filteredMetaDataInformationList.add(metaDataInformation);
            }
        }
        return filteredMetaDataInformationList;
    }

    /**
     * Returns a new list in input order. It drops lookup and primary columns, entries flagged as
     * primary or lookup, and entries whose scalar type is restricted for query suggestion.
     */
    public static List<MetaDataInfo> validateList(List<MetaDataInfo> metaDataInformationList) {
        List<MetaDataInfo> validatedMetaDataInformationList = new ArrayList<>();
        for (MetaDataInfo metaDataInformation : metaDataInformationList) {
            if (metaDataInformation.getColumnProperty() != ColumnProperty.LOOKUP
                    && metaDataInformation.getColumnProperty() != ColumnProperty.PRIMARY
                    && !metaDataInformation.isPrimaryOrLookupColumn()
                    && !QSConstants.RESTRICTED_DATATYPES_QUERYSUGGESTION.contains(metaDataInformation.getScalarType())) {
                validatedMetaDataInformationList.add(metaDataInformation);
            }
        }
        return validatedMetaDataInformationList;
    }

    /**
     * The first validated entry whose id is not in columnsSelected and whose type is not in
     * columnTypesSelected wins. Example: selected {A}, types [T1], list [A(T1), B(T1), C(T2)]
     * gives C; list [A(T1), B(T1)] gives B on the retry; list [A] gives A. An empty list after
     * validation gives null.
     */
    public static MetaDataInfo returnBestFromArray(Set<IDHolder> columnsSelected, List<ColumnType> columnTypesSelected, List<MetaDataInfo> metaDataInformationList) {
        boolean isAnyOtherTypeAvailable = false;
        metaDataInformationList = validateList(metaDataInformationList);
        for (MetaDataInfo metaDataInformation : metaDataInformationList) {
            // Matching against columnsSelected uses Set.contains on a freshly built IDHolder, so
            // it depends on IDHolder's equality over cluster, table and column id.
            IDHolder id = new IDHolder(metaDataInformation.getClusterID(), metaDataInformation.getTableID(), metaDataInformation.getColumnID());
            if (!columnsSelected.contains(id)) {
                isAnyOtherTypeAvailable = true;
                if (!columnTypesSelected.contains(metaDataInformation.getColumnType())) {
                    return metaDataInformation;
                }
            }

        }
        // Unselected columns exist, but all their types are taken. The retry with an empty type
        // list returns the first unselected column, so the recursion goes only one level deep.
        if (isAnyOtherTypeAvailable) {
            return returnBestFromArray(columnsSelected, new ArrayList(), metaDataInformationList);
        }

        // Every remaining column is already selected, so the first one is reused rather than
        // returning null.
        if (!metaDataInformationList.isEmpty()) {
            return (MetaDataInfo) metaDataInformationList.toArray()[0];
        }

        return null;
    }

    @Deprecated
    public static Boolean isInclusive(String name, ColumnType columnType) {
        if (KeywordBasedColumnTypeFinder.getPredictedColumnType(name, columnType).getColumnType() != Datatype.UNIDENTIFIED) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Deprecated
    public static boolean isAutoNumber(String name) {
        for (String s : QSConstants.BLACKLISTED_MEASURE_KEYWORDS) {

            if (name.trim().toLowerCase().endsWith(s.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrows the candidates to columns whose lower-cased type name is in restrictToColumnType,
     * then applies the three-argument pick. Only the column side is lower-cased, so restriction
     * entries must already be lower case to match.
     */
    public static MetaDataInfo returnBestFromArray(Set<IDHolder> columnsSelected, List<ColumnType> columnTypesSelected, List<MetaDataInfo> metaDataInformationList, Set<String> restrictToColumnType) {
        List<MetaDataInfo> metaDataInformationListWithRestrictedType = new ArrayList<>();
        if (!restrictToColumnType.isEmpty()) {
            for (MetaDataInfo metaDataInformation : metaDataInformationList) {
                if (restrictToColumnType.contains(metaDataInformation.getColumnType().toString().toLowerCase())) {
                    metaDataInformationListWithRestrictedType.add(metaDataInformation);
                }
            }
            // No column has an allowed type, so the restriction is ignored and the full list is
            // used instead of returning null.
            if (metaDataInformationListWithRestrictedType.isEmpty()) {
                return returnBestFromArray(columnsSelected, columnTypesSelected, metaDataInformationList);
            } else {
                return returnBestFromArray(columnsSelected, columnTypesSelected, metaDataInformationListWithRestrictedType);
            }
        }

        // An empty restriction set means no narrowing.
        return returnBestFromArray(columnsSelected, columnTypesSelected, metaDataInformationList);
    }

    // Builds the JSON of the query token by token, each token followed by a space entry
    private static JSONArray getQueryJSON(Collection<TokenMetaHolder> tokens, Long zdbid, HttpServletRequest request) throws JSONException, Exception {
        SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
        JSONArray jsonArray = new JSONArray();
        for (TokenMetaHolder token : tokens) {
            boolean isValidToken = true;
            JSONObject jsonObject = new JSONObject();
            String nerToken = token.getNerToken();
            // Column-bearing tokens (dimension, measure and the three criteria keys) go to the
            // final else branch. There they get column ids and, when the user picked the column,
            // the "ts" flag.
            if (!nerToken.equals("dimension")
                    && !nerToken.equals("measure")
                    && !nerToken.equals("stringcriteriakey")
                    && !nerToken.equals("numericcriteriakey")
                    && !nerToken.equals("datecriteriakey")) {
                // A date criteria token carries the id of its column when metadata is attached,
                // and is always marked with ASP_TRUE.
                if (nerToken.equals("datecriteria")) {
                    if (token.getMetaDataInformation() != null) {
                        MetaDataInfo[] colsDetail = {token.getMetaDataInformation()};
                        if (colsDetail.length > 0) {
                            JSONArray colJSONArray = new JSONArray();
                            suggestionToJSON.updateColsIDJSON(zdbid, colsDetail, colJSONArray);
                            jsonObject.put("cid", colJSONArray);
                        }
                    }
                    jsonObject.put("tt", ASUtil.getTemplateCode(nerToken));
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (nerToken.equals("numericcriteria")
                        || nerToken.equals("criteria")) {
                    if (token.getMetaDataInformation() != null) {
                        MetaDataInfo[] colsDetail = {token.getMetaDataInformation()};
                        if (isValidToken || colsDetail.length > 0) {
                            jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                            jsonObject.put("isData", Boolean.TRUE);
                            isValidToken = Boolean.TRUE;
                        }
                    }
                    jsonObject.put("tt", ASUtil.getTemplateCode(nerToken));
                } else if (nerToken.equals("topbottom")) {
                    jsonObject.put("tt", ASUtil.getTemplateCode(nerToken));
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (nerToken.equals("datefunction") || nerToken.equals("datefunctiontype2")) {
                    if (token.getMetaDataInformation() != null) {
                        MetaDataInfo[] colsDetail = {token.getMetaDataInformation()};
                    }
                    jsonObject.put("tt", ASUtil.getTemplateCode("datefunction"));
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (nerToken.equals("measurefunction") || nerToken.equals("dimensionfunction")) {
                    jsonObject.put("tt", ASUtil.getTemplateCode("function"));
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                } else if (!nerToken.equals("reporttype") && !nerToken.equals("sort")) {
                    jsonObject.put("tt", ASUtil.getTemplateCode("other"));
                    jsonObject.put("asp", ASJSONConstants.ASP_FALSE);
                    isValidToken = Boolean.FALSE;
                } else {
                    jsonObject.put("tt", ASUtil.getTemplateCode(nerToken));
                    jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                }
            } else {
                // Column ids are built through SuggestionToJSON for the database id, one column
                // per token.
                MetaDataInfo metaDataInformation = token.getMetaDataInformation();
                if (metaDataInformation != null) {
                    JSONArray colJSONArray = new JSONArray();
                    suggestionToJSON.updateColsIDJSON(zdbid, new MetaDataInfo[]{metaDataInformation}, colJSONArray);
                    jsonObject.put("cid", colJSONArray);
                    if (metaDataInformation.isColumnSelectedByUser()) {
                        jsonObject.put("ts", ASJSONConstants.TS_TRUE);
                    }
                }
                jsonObject.put("asp", ASJSONConstants.ASP_TRUE);
                jsonObject.put("tt", ASUtil.getTemplateCode(nerToken));
            }
            if (isValidToken) {
                jsonObject.put("vt", Boolean.TRUE);
            }
            // "tv" holds the token's literal text, as it appears in the query.
            jsonObject.put("tv", token.getQueryToken());
            jsonArray.put(jsonObject);
            // A space entry follows every token, the last one included, so n tokens give 2n array
            // entries.
            jsonArray.put(suggestionToJSON.getJSONForSpace());

        }

        return jsonArray;
    }

    @Deprecated
    public static JSONObject createQuerySuggestionWithMeta(Collection<TokenMetaHolder> tokens, String query, MetaDataHolder metaDataHolder) {
        SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
        JSONObject queryWithMetaJSON = new JSONObject();
        try {
            // getQueryJSON runs before any put, so if it throws, the returned object is empty. The
            // exception is only logged at INFO.
            JSONArray enteredQueryTokenJSON = getQueryJSON(tokens, metaDataHolder.getDBID(), metaDataHolder.getRequest());
            queryWithMetaJSON.put("eqt", enteredQueryTokenJSON);
            queryWithMetaJSON.put("eq", query);
            queryWithMetaJSON.put("sugaf", query);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, e.toString());
        }
        return queryWithMetaJSON;
    }

    /**
     * Builds the suggestion object with the token JSON under "eqt", the query under both "eq" and
     * "sugaf", and "qit" set to 2. Any failure is logged at INFO and yields an empty or partly
     * filled object rather than an exception.
     */
    public static JSONObject createQuerySuggestionWithMeta(Collection<TokenMetaHolder> tokens, String query, Long dbID, HttpServletRequest request) {
        SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
        JSONObject queryWithMetaJSON = new JSONObject();
        try {
            JSONArray enteredQueryTokenJSON = getQueryJSON(tokens, dbID, request);
            queryWithMetaJSON.put("eqt", enteredQueryTokenJSON);
            queryWithMetaJSON.put("eq", query);
            queryWithMetaJSON.put("sugaf", query);
            queryWithMetaJSON.put("qit", 2);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, e.toString());
        }
        return queryWithMetaJSON;
    }

    /**
     * Returns the suggestions whose trimmed text is not among the first RECENTQUERY_MAX_THRESHOLD
     * distinct trimmed recent queries. Keys and values are copied unchanged, untrimmed. The order
     * follows the input map's iteration order, which for a plain HashMap is unspecified. The work
     * is bracketed by NLPTracer start and end calls carrying the elapsed milliseconds.
     */
    public static LinkedHashMap<String, String> removeDuplicateQueries(HashMap<String, String> suggestedQueries, Set<String> recentQueries) {
        NLPTracer.startMethodAction("QuerySuggestorUtils.removeDuplicateQueries", new StringTrace("QuerySuggestorUtils.removeDuplicateQueries"), Boolean.TRUE, LogTextColor.BLUE);
        Long startTime = System.currentTimeMillis();

        // Filtering recent query at max threshold
        LinkedHashSet<String> recentQueriesTemp = new LinkedHashSet<>();
        // The cap counts distinct trimmed values in the recent set's iteration order. With a
        // threshold of 2 and recent queries "a", "a " and "b", both "a" forms collapse into one,
        // so "a" and "b" are kept. A threshold of 0 keeps none, so nothing is removed.
        for (String recentQuery : recentQueries) {
            if (recentQueriesTemp.size() >= QSConstants.RECENTQUERY_MAX_THRESHOLD.intValue()) {
                break;
            } else {
                recentQueriesTemp.add(recentQuery.trim());
            }
        }
        // Drop suggested queries that are already among the recent queries
        LinkedHashMap<String, String> deduplicatedSuggestedQueries = new LinkedHashMap<>();
        for (Map.Entry<String, String> suggestedQuery : suggestedQueries.entrySet()) {
            // Both sides are trimmed before comparing, so a suggestion "top sales" is dropped when
            // the recent queries hold " top sales ".
            if (!recentQueriesTemp.contains(suggestedQuery.getKey().trim())) {
                deduplicatedSuggestedQueries.put(suggestedQuery.getKey(), suggestedQuery.getValue());
            }
        }

        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("QuerySuggestorUtils.removeDuplicateQueries", new StringTrace("QuerySuggestorUtils.removeDuplicateQueries"), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
        return deduplicatedSuggestedQueries;
    }

    /**
     * As the map form: the questions not among the first RECENTQUERY_MAX_THRESHOLD distinct
     * trimmed recent queries, in their order.
     */
    public static List<GeneratedQuery> removeDuplicateQueries(List<GeneratedQuery> suggestedQueries, Set<String> recentQueries) {
        // Queries with the same text collapse into one entry at the position of the first, holding
        // the JSON of the last. The LinkedHashMap keeps list order through the map overload.
        LinkedHashMap<String, String> queries = new LinkedHashMap<>();
        for (GeneratedQuery suggestedQuery : suggestedQueries) {
            queries.put(suggestedQuery.getQuery(), suggestedQuery.getQueryJSON());
        }
        List<GeneratedQuery> deduplicatedQueries = new ArrayList<>();
        for (Map.Entry<String, String> query : removeDuplicateQueries(queries, recentQueries).entrySet()) {
            // New GeneratedQuery objects are built from query text and JSON, so no other fields of
            // the input objects carry over.
            deduplicatedQueries.add(new GeneratedQuery(query.getKey(), query.getValue()));
        }
        return deduplicatedQueries;
    }

    /**
     * A null function gives null. A mapped function gives its display word, for example SUM gives
     * "total". Any other function gives its enum name in lower case.
     */
    public static String getFunctionDisplayString(Function function) {

        if (function != null) {
            if (FUNCTION_VS_STRING_MAP.containsKey(function)) {
                return FUNCTION_VS_STRING_MAP.get(function);
            }
            return function.toString().toLowerCase();
        }
        return null;
    }

    /**
     * Reverse lookup by stored string. Any string not among the stored values gives
     * IntegrationType.NONE rather than null.
     */
    public static IntegrationType getIntegrationTypeFromString(String integrationType) {
        if (INTEGRATION_TYPE_VS_STRING_MAP.containsValue(integrationType)) {
            return INTEGRATION_TYPE_VS_STRING_MAP.getKey(integrationType);
        } else {
            return IntegrationType.NONE;
        }
    }

    /**
     * Unknown types give "", the same as "rangedate", so callers cannot tell the two apart from
     * the result.
     */
    public static String getPrepositionForDataCriteria(String dateCriteriaType) {
        if (DATECRITERIA_VS_PREPOSITION_MAP.containsKey(dateCriteriaType)) {
            return DATECRITERIA_VS_PREPOSITION_MAP.get(dateCriteriaType);
        }
        return "";
    }

    /**
     * One IDHolder per column in input order. Duplicates are kept, unlike in a set.
     */
    public static List<IDHolder> returnIDHolderList(List<MetaDataInfo> columnsSelected) {
        List<IDHolder> idHolderList = new ArrayList<>();
        for (MetaDataInfo metaDataInformation : columnsSelected) {
            IDHolder id = new IDHolder(metaDataInformation.getClusterID(), metaDataInformation.getTableID(), metaDataInformation.getColumnID());
            idHolderList.add(id);
        }

        return idHolderList;
    }

    /**
     * Joins token texts in the map's iteration order, each followed by a space. For example,
     * tokens "sales", "by" and "region" give "sales by region " with a trailing space. Returns
     * null as soon as any token text is null, and "" for an empty map.
     */
    public static String formQuery(Map<Integer, TokenMetaHolder> tokens) {
        String query = "";
        for (Map.Entry<Integer, TokenMetaHolder> token : tokens.entrySet()) {
            if (token.getValue().getQueryToken() == null) {
                return null;
            }
            query += token.getValue().getQueryToken() + " ";
        }
        return query;

    }

    /**
     * True only for column types listed in QSConstants.MEASURE_TYPES.
     */
    public static boolean isMeasure(ColumnType columnType) {
        return QSConstants.MEASURE_TYPES.contains(columnType);
    }

    /**
     * Integrated databases get an IntegrationSpecificQueryGenerator fed with their connector list.
     * If the check or that construction throws, the error is logged at SEVERE and a plain
     * QueryGenerator is returned, so the caller never sees the exception.
     */
    public static QueryGenerator getQueryGeneratorInstance(Long dbID, Long clusterId, HttpServletRequest request, String integrationType) {
        try {
            if (DataModelAPI.isIntegratedDB(dbID, clusterId, request)) {
                return new IntegrationSpecificQueryGenerator(dbID, DataModelAPI.getIntegrationConnectorList(dbID, clusterId, request), request);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error in loading NLPDatabase");
        }
        return new QueryGenerator(dbID, request);
    }

    /**
     * Same choice as the overload above, but the generator is scoped to one cluster and table.
     */
    public static QueryGenerator getQueryGeneratorInstance(Long dbID, Long clusterID, Long tableID, HttpServletRequest request, String integrationType) {
        try {
            if (DataModelAPI.isIntegratedDB(dbID, clusterID, request)) {
                return new IntegrationSpecificQueryGenerator(dbID, clusterID, tableID, DataModelAPI.getIntegrationConnectorList(dbID, clusterID, request), request);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error in loading NLPDatabase");
        }
        return new QueryGenerator(dbID, clusterID, tableID, request);
    }

    /**
     * Returns the stored set itself, not a copy. Adding to it changes the static table for every
     * key sharing that set. Unknown functions get a new empty set, so the result is never null.
     */
    public static Set<String> getAllowedFunctionsForDateFunction(String dateFunction) {
        if (DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.containsKey(dateFunction)) {
            return DATEFUNCTION_VS_NEXTALLOWEDDATEFUNCTION.get(dateFunction);
        } else {
            return new HashSet<>();
        }

    }

    /**
     * Collects the token texts. Tokens with the same text collapse into one entry.
     */
    public static Set<String> getGroupedFunctionNameFromTokenHolder(Set<TokenMetaHolder> tokenMetaHolders) {
        Set<String> groupedFunction = new HashSet<>();
        for (TokenMetaHolder tokenMetaHolder : tokenMetaHolders) {
            groupedFunction.add(tokenMetaHolder.getQueryToken());
        }
        return groupedFunction;
    }

    /**
     * Intersects the candidate window functions with the ones each function allows, one function
     * at a time. With no functions, the input set instance itself is returned. Otherwise the
     * result is a new set.
     */
    public static Set<String> getSupportedWindowFunctions(Set<String> validWindowFunctions, Set<String> functions) {
        Set<String> refinedWindowFunctions = validWindowFunctions;
        for (String function : functions) {
            refinedWindowFunctions = updateAllowedWindowFunctions(refinedWindowFunctions, function);
        }
        return refinedWindowFunctions;
    }

    /**
     * Keeps only the window functions present in the set allowed for this function. It always
     * builds a new set and never changes the argument.
     */
    private static Set<String> updateAllowedWindowFunctions(Set<String> refinedWindowFunctions, String function) {

        Set<String> allowWindowFunctions = getSupportedWindowFunctionsForFunction(function);
        Set<String> resultantWindowfunctions = new HashSet<>();
        for (String windowFunction : refinedWindowFunctions) {
            if (allowWindowFunctions.contains(windowFunction)) {
                resultantWindowfunctions.add(windowFunction);
            }
        }
        return resultantWindowfunctions;
    }

    private static Set<String> getSupportedWindowFunctionsForFunction(String function) {
        return new HashSet<>();
    }

    public static String getBestWindowFunction(TokenMetaHolder groupColumnHolder, TokenMetaHolder holder, List<ColumnType> columnTypeSelected, Set<String> windowFunctions) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
