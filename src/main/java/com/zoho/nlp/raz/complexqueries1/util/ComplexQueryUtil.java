package com.zoho.nlp.raz.complexqueries1.util;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.AnalyticsUtil;
import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.computationengine.CategoryConcentration;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.configuration.WeekConfiguration;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.configuration.Configuration;
import com.zoho.nlp.configuration.ConfigurationFactory;
import com.zoho.nlp.conversation.context.ComplexSkillResponse;
import com.zoho.nlp.conversation.context.SkillQueryResponse;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Column;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.dataholder.format.CurrencyFormat;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.RAZDefaultType;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.category.InsightCategory;
import com.zoho.nlp.insights.config.InsightsBackendTableConfigFactory;
import com.zoho.nlp.insights.config.InsightsBackendTableConfiguration;
import com.zoho.nlp.insights.configuration.DescriptivePreferredCategory;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.configuration.ServiceConfiguration;
import com.zoho.nlp.insights.configuration.ServiceConfigurationFactory;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.diagnostic.DiagnosticConstants;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.explainbycols.ExplainByFinder;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.KeyIFChangeOverPreviousYearInsightConfig;
import com.zoho.nlp.insights.finder.KeyIFDeviationOverAverageInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.ChangeInCountOverPrevDateInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.ExtremeValuesInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.MeasureGrowthAnomalyInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.OutlierDrillDownInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.TopContributorsOfKeyInfInsightConfig;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.insights.insightdata.ChangeInCountOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.trace.stats.DiagnosticInsightsRequestType;
import com.zoho.nlp.insights.unit.UnitType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.complexqueries.response.ColumnHeader;
import com.zoho.nlp.raz.complexqueries.response.HTMLResponse;
import com.zoho.nlp.raz.complexqueries.response.TableResponse;
import com.zoho.nlp.raz.complexqueries.response.TokenProperty;
import com.zoho.nlp.raz.complexqueries.response.WordToken;
import com.zoho.nlp.raz.complexqueries1.CategoryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ConceptConfiguration;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.CorrelationConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.DiagnosticAnalysisType;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.DiagnosticsConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Direction;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ForecastConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.InsightsConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Periodicity;
import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;
import com.zoho.nlp.raz.narration.RAZNarrationEngine;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.multidate.MultiDateCriteria;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexQueryUtil {

    private static final Logger LOGGER = Logger.getLogger(ComplexQueryUtil.class.getName());
    /**
     * Two-way map between the lowercase keywords that incoming JSON uses for a column's function
     * and the Function values; getNLPFunction reads it by keyword and getFunctionString by value.
     * Date granularities come in pairs: getCriteriaValues uses "absmonth" and "absweek" with
     * individual date values and "month" and "week" with seasonal ones.
     */
    public static final BidirectionalMap<String, Function> NLP_FUNCTION_MAP = new BidirectionalMap<>();
    /**
     * Three-letter month forms mapped to full English names, twelve entries with "May" mapping to
     * itself; getLongHandMonthNotation reads it to expand the month word of diagnostic period
     * labels, the reverse of what getShortHandMonthNotation does.
     */
    public static final BidirectionalMap<String,String>SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION=new BidirectionalMap<>();

    static {
    // Filled once when the class is initialised, so every static lookup below already sees all
    // entries; each keyword and each Function appears only once here, which keeps lookups in both
    // directions unambiguous.
    NLP_FUNCTION_MAP.put("dimension", Function.DIMENSION);
    NLP_FUNCTION_MAP.put("measure", Function.MEASURE);
    NLP_FUNCTION_MAP.put("range", Function.RANGE);
    NLP_FUNCTION_MAP.put("sum", Function.SUM);
    NLP_FUNCTION_MAP.put("average", Function.AVERAGE);
    NLP_FUNCTION_MAP.put("max", Function.MAXIMUM);
    NLP_FUNCTION_MAP.put("min", Function.MINIMUM);
    NLP_FUNCTION_MAP.put("count", Function.COUNT);
    NLP_FUNCTION_MAP.put("distinct count", Function.DISTINCT_COUNT);
    NLP_FUNCTION_MAP.put("variance", Function.VARIANCE);
    NLP_FUNCTION_MAP.put("percentile", Function.PERCENTILE);
    NLP_FUNCTION_MAP.put("standard deviation", Function.STANDARD_DEVIATION);
    NLP_FUNCTION_MAP.put("median", Function.MEDIAN);
    NLP_FUNCTION_MAP.put("mode", Function.MODE);
    NLP_FUNCTION_MAP.put("formula", Function.FORMULA);
    NLP_FUNCTION_MAP.put("year", Function.YEAR);
    NLP_FUNCTION_MAP.put("absquarter", Function.ABS_QUARTER);
    NLP_FUNCTION_MAP.put("absmonth", Function.ABS_MONTH);
    NLP_FUNCTION_MAP.put("absweek", Function.ABS_WEEK);
    NLP_FUNCTION_MAP.put("fulldate", Function.FULLDATE);
    NLP_FUNCTION_MAP.put("datetime", Function.DATE_TIME);
    NLP_FUNCTION_MAP.put("quarter", Function.QUARTER);
    NLP_FUNCTION_MAP.put("month", Function.MONTH);
    NLP_FUNCTION_MAP.put("week", Function.WEEK);
    NLP_FUNCTION_MAP.put("weekday", Function.WEEKDAY);
    NLP_FUNCTION_MAP.put("day", Function.DAY);
    NLP_FUNCTION_MAP.put("hour", Function.HOUR);
    NLP_FUNCTION_MAP.put("minute", Function.MINUTE);
    NLP_FUNCTION_MAP.put("actual", Function.ACTUAL);
    NLP_FUNCTION_MAP.put("seasonal", Function.SEASONAL);
    NLP_FUNCTION_MAP.put("relative", Function.RELATIVE);  
        
    // Keys are the capitalised three-letter forms that getShortHandMonthNotation returns, so a
    // value shortened by that method can be expanded again here.
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Jan","January");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Feb","February");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Mar","March");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Apr","April");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("May","May");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Jun","June");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Jul","July");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Aug","August");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Sep","September");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Oct","October");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Nov","November");
    SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.put("Dec","December");
  }

    /**
     * getRazColumn replaces a null result with ACTUAL, while the explain-by parsing in
     * getConceptConfiguration passes a null result on as the column's function.
     */
    public static Function getNLPFunction(String functionStr) {
        return NLP_FUNCTION_MAP.getVal(functionStr);
    }

    /**
     * Reverse lookup that writes a Function back as the keyword the JSON uses, for example SUM as
     * "sum".
     */
    public static String getFunctionString(Function function) {
        return NLP_FUNCTION_MAP.getKey(function);
    }

    /**
     * Builds a Dimension, Measure or Criteria for a column named in JSON and fills it from the
     * data model's metadata. Returns null when the table name, column name or category is null,
     * when the category is none of the three, or when the data model has no metadata for the
     * names. A FILTER starts out included; getCriteriaFromJSON overwrites that inclusion with the
     * JSON value afterwards.
     */
    public static Column getRazColumn(String tableName, String columnName, String functionStr, EntityCategory entityCategory, DBDetails dbDetails, Object serviceContext) {
        if (tableName != null && columnName != null && entityCategory != null) {
            Column razColumn = null;
            if (entityCategory == EntityCategory.DIMENSION) {
                razColumn = new Dimension();
            } else if (entityCategory == EntityCategory.MEASURE) {
                razColumn = new Measure();
            } else if (entityCategory == EntityCategory.FILTER) {
                razColumn = new Criteria();
                ((Criteria) razColumn).setCriteriaInclusion(true);
                ((Criteria) razColumn).setZiaCriteria(true);
            }
            if (razColumn != null) {
                // When several metadata entries match, only the first is used, and the column
                // takes its table and column names from that metadata rather than from the names
                // passed in.
                List<MetaDataInfo> metaDataInfos = DataModelAPI.getMetaDataInfo(tableName, columnName, dbDetails, true);
                if (metaDataInfos != null && !metaDataInfos.isEmpty()) {
                    MetaDataInfo metaDataInfo = metaDataInfos.get(0);
                    razColumn.setColumnName(metaDataInfo.getColumnName());
                    razColumn.setTableName(metaDataInfo.getTableName());
                    // The function is chosen in a fixed order: the keyword first, then ACTUAL when
                    // the keyword has no entry, then FORMULA for a formula column regardless of
                    // the first two. For example "sum" on a formula column ends as FORMULA, while
                    // "median" on a plain column stays MEDIAN.
                    Function function = getNLPFunction(functionStr);
                    if (function == null) {
                        function = Function.ACTUAL;
                    }
                    if (metaDataInfo.getColumnProperty() == ColumnProperty.FORMULA_COLUMN) {
                        function = Function.FORMULA;
                    }
                    razColumn.setFunction(function);
                    razColumn.setMetaDataInformation(metaDataInfo);
                    razColumn.setColumnType(metaDataInfo.getColumnType());
                    // Only measure column types get a format. dbDetails.getDbId() is cast to Long,
                    // so the database id must be held as a Long here.
                    if (AnalyticsUtil.getMeasureColumnTypes().contains(metaDataInfo.getColumnType())) {
                        razColumn.setFormat(getColumnFormatting((Long) dbDetails.getDbId(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), metaDataInfo.getColumnType(), function, serviceContext));
                    }
                    return razColumn;
                }
            }
        }
        return null;
    }

    /**
     * Prefers the format configured for the column. It falls back to getDefaultFormat when there
     * is no Configuration, when the configuration has no format for the column, or when the lookup
     * throws. The exception is logged at SEVERE and not rethrown, so a failed lookup never stops
     * the column from being built.
     */
    public static Format getColumnFormatting(Long dbId, Long tableId, Long columnId, ColumnType columnType, Function function, Object serviceContext) {
        try {
            Configuration configuration = ConfigurationFactory.getConfiguration();
            if (configuration != null) {
                Format format = configuration.getColumnFormat(dbId, tableId, columnId, serviceContext);
                if (format != null) {
                    return format;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting column formatting, so using default formatting", e);
        }
        return getDefaultFormat(columnType, function);
    }

    /**
     * Chooses a fallback format. COUNT and DISTINCT_COUNT always get a NumberFormat built with 0
     * and the thousands/millions/billions unit, whatever the column type, so a count of a currency
     * column isn't shown in dollars. Otherwise CURRENCY gets a dollar format with two decimal
     * points, PERCENT gets a PercentFormat, and the three number types get a NumberFormat built
     * with 2. Any other type, such as DATE, returns null.
     */
    public static Format getDefaultFormat(ColumnType columnType, Function function) {
        // Default Format
        Format format = null;
        if (function == Function.COUNT || function == Function.DISTINCT_COUNT) {
            format = new NumberFormat(0, UnitType.THOUSANDS_MILLIONS_BILLIONS);
        } else {
            if (columnType == ColumnType.CURRENCY) {

                format = new CurrencyFormat("US", Language.ENGLISH.getValue(), "$");
                ((CurrencyFormat) format).setDecimalPoints(2);
                ((CurrencyFormat) format).setRoundingMode(UnitType.THOUSANDS_MILLIONS_BILLIONS);
            }
            if (columnType == ColumnType.PERCENT) {
                format = new PercentFormat();
            }
            if (columnType == ColumnType.NUMBER || columnType == ColumnType.POSITIVE_NUMBER || columnType == ColumnType.DECIMAL_NUMBER) {
                format = new NumberFormat(2, UnitType.THOUSANDS_MILLIONS_BILLIONS);
            }
        }
        return format;
    }

    /**
     * Turns a filter into a grouping column on the same column, copying names, metadata and column
     * type. A non-date filter groups by ACTUAL. A DATE filter takes its function from getFunction,
     * which is null for RANGE and for seasonal types such as MONTH; getBestDateDimension reads
     * that null as a signal to search the data model instead. A null filter gives null.
     */
    public static Dimension getDimension(Criteria criteria) {
        if (criteria != null) {
            Dimension dimension = new Dimension();
            Function function = Function.ACTUAL;
            if (criteria.getColumnType() == ColumnType.DATE) {
                function = getFunction(criteria.getCriteriaType());
            }
            dimension.setColumnName(criteria.getColumnName());
            dimension.setTableName(criteria.getTableName());
            dimension.setFunction(function);
            dimension.setMetaDataInformation(criteria.getMetaDataInformation());
            dimension.setColumnType(criteria.getColumnType());
            return dimension;
        }
        return null;
    }

    /**
     * Parses one criterion object. "column_name", "table_name" and "type" are required, because
     * getString throws a JSONException when a key is absent; "include" defaults to true. For
     * "date_criteria", "sub_type" picks both the function keyword and the CriteriaType, and the
     * text is translated as a date criterion; any other type keeps ACTUAL, INDIVIDUAL_VALUES and
     * string translation. Example: sub_type "relative", date_type "month", relative_position
     * "last" and period 3 give function RELATIVE, type MONTH and the value "last 3 month".
     */
    public static Criteria getCriteriaFromJSON(JSONObject criteriaJSON, Language language, DBDetails dbDetails, Object serviceContext) {
        String columnName = criteriaJSON.getString("column_name");
        String tableName = criteriaJSON.getString("table_name");
        Boolean isCriteriaIncluded = criteriaJSON.optBoolean("include", true);
        String functionStr = "actual";
        CriteriaType criteriaType = CriteriaType.INDIVIDUAL_VALUES;
        String type = criteriaJSON.getString("type");
        TranslationEngine.TranslationType translationType = TranslationEngine.TranslationType.STRING_CRITERIA;
        if (type != null && type.equalsIgnoreCase("date_criteria")) {
            String subType = criteriaJSON.getString("sub_type");
            translationType = TranslationEngine.TranslationType.DATE_CRITERIA;
            if (subType != null && subType.equalsIgnoreCase("individual")) {
                functionStr = "actual";
                // A "date_type" that getCriteriaTypeForDateType doesn't know gives a null
                // CriteriaType, which is still set on the criterion below.
                String dateType = criteriaJSON.getString("date_type");
                criteriaType = getCriteriaTypeForDateType(dateType);
            } else if (subType != null && subType.equalsIgnoreCase("range")) {
                functionStr = "actual";
                criteriaType = CriteriaType.RANGE;
            } else if (subType != null && subType.equalsIgnoreCase("seasonal")) {
                functionStr = "seasonal";
                String dateType = criteriaJSON.getString("date_type");
                criteriaType = getCriteriaTypeForDateType(dateType);
            } else if (subType != null && subType.equalsIgnoreCase("relative")) {
                functionStr = "relative";
                String dateType = criteriaJSON.getString("date_type");
                criteriaType = getCriteriaTypeForDateType(dateType);
            }
        }
        // The named column must exist in the data model, because getRazColumn returns null
        // otherwise and the calls below need a criterion.
        Criteria razCriterion = (Criteria) getRazColumn(tableName, columnName, functionStr, EntityCategory.FILTER, dbDetails, serviceContext);
        razCriterion.setCriteriaType(criteriaType);
        // Replaces the inclusion of true that getRazColumn set with the JSON's "include" value, so
        // "include": false makes this an excluding filter.
        razCriterion.setCriteriaInclusion(isCriteriaIncluded);
        Pair<String[], String[]> stringCriteriaValues = getCriteriaValues(criteriaJSON);
        String[] razDataCriteriaValues = stringCriteriaValues.getFirst();
        String[] standardCriteriaValues = stringCriteriaValues.getSecond();
        // Values are set only when both lists are non-empty, so a criterion whose values were all
        // empty strings has no values and no standard criteria. The translation values are joined
        // with commas into one string; for example ["East","West"] becomes "East,West". If
        // translation fails, the criterion keeps its raw values only.
        if (razDataCriteriaValues != null && standardCriteriaValues != null && razDataCriteriaValues.length > 0 && standardCriteriaValues.length > 0) {
            razCriterion.setCriteriaValue(razDataCriteriaValues);
            StandardCriteria standardCriteria = getStandardCriteria(String.join(",", standardCriteriaValues), translationType, language);
            if (standardCriteria != null) {
                razCriterion.setStandardCriteria(standardCriteria);
            }
        }
        return razCriterion;
    }

    /**
     * Returns a pair of parallel value lists: first the values written the way the data query uses
     * them, second the values sent to the translation engine. The two lists differ only for week
     * and month values. Null or empty entries in "values" are skipped. A "type" other than date or
     * string criteria, or an unrecognised sub_type, gives two empty arrays, and a null argument
     * gives null.
     */
    public static Pair<String[], String[]> getCriteriaValues(JSONObject criteriaJSON) {
        if (criteriaJSON != null) {
            ArrayList<String> razDataCriteriaValues = new ArrayList<>();
            ArrayList<String> standardCriteriaValues = new ArrayList<>();
            String type = criteriaJSON.getString("type");
            if (type != null && type.equalsIgnoreCase("date_criteria")) {
                String subType = criteriaJSON.getString("sub_type");
                if (subType != null && subType.equalsIgnoreCase("range")) {
                    JSONObject rangeJSON = criteriaJSON.getJSONObject("range");
                    JSONObject fromJSON = rangeJSON.getJSONObject("from");
                    int fromDay = fromJSON.getInt("day");
                    int fromMonth = fromJSON.getInt("month");
                    int fromYear = fromJSON.getInt("year");
                    JSONObject toJSON = rangeJSON.getJSONObject("to");
                    int toDay = toJSON.getInt("day");
                    int toMonth = toJSON.getInt("month");
                    int toYear = toJSON.getInt("year");
                    // The range covers whole days, from midnight on the first day to 23:59:59 on
                    // the last, so a range ending on the 30th includes all of that day.
                    // LocalDateTime.of throws for an impossible day, such as 31 in a 30-day month,
                    // and the exception reaches the caller. The result looks like "01 Jul yyyy
                    // 00:00:00 to 30 Sep yyyy 23:59:59", which is the form getRangeFunction
                    // parses.
                    LocalDateTime fromDate = LocalDateTime.of(fromYear, fromMonth, fromDay, 0, 0, 0);
                    LocalDateTime toDate = LocalDateTime.of(toYear, toMonth, toDay, 23, 59, 59);
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss");
                    String criteriaValue = fromDate.format(formatter) + " to " + toDate.format(formatter);
                    standardCriteriaValues.add(criteriaValue);
                    razDataCriteriaValues.add(criteriaValue);
                } else if (subType != null && subType.equalsIgnoreCase("individual")) {
                    String dateType = criteriaJSON.getString("date_type");
                    JSONArray criteriaValues = criteriaJSON.getJSONArray("values");
                    for (int ind = 0; ind < criteriaValues.length(); ind++) {
                        String value = criteriaValues.getString(ind);
                        if (value != null && !value.isEmpty()) {
                            String razDataCriteriaValue;
                            // Absolute weeks: every "W" becomes "Week" for the data query, while
                            // translation gets the value as sent; for example "W5" becomes
                            // "Week5".
                            if (dateType.equalsIgnoreCase("absweek")) {
                                razDataCriteriaValue = value.replace("W", "Week");
                            } else if (dateType.equalsIgnoreCase("absmonth")) {
                                String[] whiteSpaceTokens = value.split(" ");
                                String monthPart = whiteSpaceTokens[0];
                                String shortHandNotation = getShortHandMonthNotation(monthPart);
                                razDataCriteriaValue = value.replace(monthPart, shortHandNotation);
                                if(monthPart.equalsIgnoreCase("Feb")){
                                    value=value.replace("Feb", "February");
                                }
                            } else {
                                razDataCriteriaValue = value;
                            }
                            razDataCriteriaValues.add(razDataCriteriaValue);
                            standardCriteriaValues.add(value);
                        }
                    }
                } else if (subType != null && subType.equalsIgnoreCase("seasonal")) {
                    String dateType = criteriaJSON.getString("date_type");
                    JSONArray criteriaValues = criteriaJSON.getJSONArray("values");
                    for (int ind = 0; ind < criteriaValues.length(); ind++) {
                        String value = criteriaValues.getString(ind);
                        if (value != null && !value.isEmpty()) {
                            String razDataCriteriaValue;
                            // Seasonal values carry no year. Weeks get the same "W" to "Week"
                            // change, and a month value is shortened as a whole, so "march"
                            // becomes "Mar" for the data query. "feb" in any case is sent to
                            // translation as "February"; all other values go as sent.
                            if (dateType.equalsIgnoreCase("week")) {
                                razDataCriteriaValue = value.replace("W", "Week");
                            } else if (dateType.equalsIgnoreCase("month")) {
                                razDataCriteriaValue = getShortHandMonthNotation(value);
                                if(value.equalsIgnoreCase("Feb")) value="February";
                            } else {
                                razDataCriteriaValue = value;
                            }
                            razDataCriteriaValues.add(razDataCriteriaValue);
                            standardCriteriaValues.add(value);
                        }
                    }
                }
                else if (subType != null && subType.equalsIgnoreCase("relative")) {
                    String dateType = criteriaJSON.getString("date_type");
                    String relative_position = criteriaJSON.getString("relative_position");
                    // "period" is read even when the position is "this", so it must be present
                    // either way. "this" and a period of 1 give "this month" and "last quarter"
                    // (the date criteria read "last 1 quarter" as the 1st of this month), and any
                    // other period gives, for example, "last 3 month". The words come from the
                    // JSON exactly as given.
                    int period = criteriaJSON.getInt("period");
                    String criteriaValue;
                    if(relative_position.equalsIgnoreCase("this") || period == 1) {
                        criteriaValue = relative_position + " " + dateType;
                    }
                    else {
                        criteriaValue = relative_position + " " + period + " " + dateType;
                    }
                    // The same relative phrase serves both the data query and translation.
                    razDataCriteriaValues.add(criteriaValue);
                    standardCriteriaValues.add(criteriaValue);
                }
            } else if (type != null && type.equalsIgnoreCase("string_criteria")) {
                // String criteria are copied unchanged into both lists.
                JSONArray criteriaValues = criteriaJSON.getJSONArray("values");
                for (int ind = 0; ind < criteriaValues.length(); ind++) {
                    String value = criteriaValues.getString(ind);
                    if (value != null && !value.isEmpty()) {
                        razDataCriteriaValues.add(value);
                        standardCriteriaValues.add(value);
                    }
                }
            }
            return new Pair<>(razDataCriteriaValues.toArray(new String[0]), standardCriteriaValues.toArray(new String[0]));
        }
        return null;
    }

    /**
     * Runs the text through a new TranslationEngine with the "RAZ" context and returns the parsed
     * criteria. Any exception is logged at SEVERE and gives null, including the one thrown when
     * translation returns null; getCriteriaFromJSON treats null as no standard criteria.
     */
    public static StandardCriteria getStandardCriteria(String displayCriteria, TranslationEngine.TranslationType translationType, Language language) {
        TranslationEngine translationEngine = new TranslationEngine();
        try {
            TranslationQueryDetails translationQueryDetails = translationEngine.translate(displayCriteria, translationType, true, "RAZ", language);
            return translationQueryDetails.getCriteria();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while translating criteria into standard criteria", e);
        }
        return null;
    }

    /**
     * Cuts the data-model JSON down to the one cluster the query uses. The cluster id comes from
     * the first measure that has one, then the first dimension, then the first criterion. The
     * result holds only a "Clusters" array with that cluster, and every other top-level key is
     * dropped. The input string is returned unchanged when there is no cluster id, when no
     * cluster's "Cluster ID" matches, or when parsing fails (the error is logged).
     */
    public static String getFilteredDataModel(String dataModel, Measure[] measures, Dimension[] dimensions, Criteria[] criteria) {
        try {
            if (dataModel != null) {
                JSONObject targetClusterObject = null;
                Long targetClusterID = null;
                if (measures != null) {
                    for (Measure measure : measures) {
                        if (measure != null && measure.getClusterID() != null) {
                            targetClusterID = measure.getClusterID();
                            break;
                        }
                    }
                }
                if (targetClusterID == null && dimensions != null) {
                    for (Dimension dimension : dimensions) {
                        if (dimension != null && dimension.getClusterID() != null) {
                            targetClusterID = dimension.getClusterID();
                            break;
                        }
                    }
                }
                if (targetClusterID == null && criteria != null) {
                    for (Criteria criterion : criteria) {
                        if (criterion != null && criterion.getClusterID() != null) {
                            targetClusterID = criterion.getClusterID();
                            break;
                        }
                    }
                }
                JSONObject dataModelObject = new JSONObject(dataModel);
                JSONArray clusters = dataModelObject.getJSONArray("Clusters");
                for (int ind = 0; ind < clusters.length(); ind++) {
                    JSONObject cluster = clusters.getJSONObject(ind);
                    // getLong returns a primitive long, so the comparison unboxes the Long id and
                    // compares numbers, not references.
                    if (targetClusterID != null && cluster.has("Cluster ID") && cluster.getLong("Cluster ID") == targetClusterID) {
                        targetClusterObject = cluster;
                        break;
                    }
                }
                if (targetClusterObject != null) {		// If cluster is available, filter to remove other clusters
                    JSONArray filteredClusters = new JSONArray();
                    filteredClusters.put(targetClusterObject);
                    JSONObject filteredDataModel = new JSONObject();
                    filteredDataModel.put("Clusters", filteredClusters);
                    return filteredDataModel.toString();
                }
            }
            return dataModel;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while filtering data model", e);
        }
        return dataModel;
    }

    /**
     * Expects a JSON array of chat messages and returns the "content" of the last one when its
     * "role" is "user". Otherwise, or when that message has no content, the whole input string is
     * returned. An empty array makes getJSONObject(-1) throw, and text that isn't a JSON array
     * throws as well; neither exception is caught here.
     */
    public static String getLatestQueryFromConversation(String conversations) {
        if (conversations != null) {
            JSONArray conversationsArray = new JSONArray(conversations);
            JSONObject lastObject = conversationsArray.getJSONObject(conversationsArray.length() - 1);
            if ("user".equals(lastObject.optString("role"))) {
                return lastObject.optString("content", conversations);  // Default to the original string if 'content' is not present
            }
        }
        return conversations;
    }

    /**
     * Reports whether any dimension groups a DATE column; the array and its elements must be
     * non-null.
     */
    public static boolean hasDateColumn(Dimension[] dimensions) {
        for(Dimension dimension : dimensions){
            if(dimension.getColumnType() == ColumnType.DATE){
                return true;
            }
        }
        return false;
    }

    /**
     * Splits dimensions into date and non-date arrays, keeping their order. Null entries and
     * entries with no column type are dropped from both, and a null array gives two empty arrays.
     */
    public static Pair<Dimension[], Dimension[]> getDateAndNonDateDimensions(Dimension[] dimensions) {
        ArrayList<Dimension> dateDimensions = new ArrayList<>();
        ArrayList<Dimension> nonDateDimensions = new ArrayList<>();
        if(dimensions != null){
            for(Dimension dimension: dimensions){
                if(dimension != null && dimension.getColumnType() != null){
                    if(dimension.getColumnType() == ColumnType.DATE){
                        dateDimensions.add(dimension);
                    }
                    else{
                        nonDateDimensions.add(dimension);
                    }
                }
            }
        }
        return new Pair<>(dateDimensions.toArray(new Dimension[0]), nonDateDimensions.toArray(new Dimension[0]));
    }

    /**
     * A column counts as explain-by only when its cluster, table and column ids and its function
     * all match one entry, so the same column under YEAR and under ABS_MONTH are different
     * explain-by columns. Each entry must hold a non-null explain-by column.
     */
    public static Boolean isExplainByColumn(Column razColumn, ExplainBy[] explainByArray) {
        if (razColumn != null && explainByArray != null) {
            for (ExplainBy explainBy : explainByArray) {
                ExplainByColumn explainByColumn = explainBy.getExplainByColumn();
                if (Objects.equals(razColumn.getClusterID(), explainByColumn.getClusterID())
                        && Objects.equals(razColumn.getTableID(), explainByColumn.getTableID())
                        && Objects.equals(razColumn.getColumnID(), explainByColumn.getColumnID())
                        && razColumn.getFunction() == explainByColumn.getFunction()) {
                    return true;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * True when any criterion passes the single-criterion check below; a null dimension or a null
     * array gives false.
     */
    public static Boolean isCriteriaDimension(Dimension dimension, Criteria[] criteria) {
        if (dimension != null && criteria != null) {
            for (Criteria criterion : criteria) {
                if(isCriteriaDimension(dimension, criterion)){
                    return true;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * A dimension matches a filter when both are on the same cluster, table and column with the
     * same column type, and the filter is a RANGE or the dimension's function equals getFunction
     * of the filter's type. Example: an ABS_MONTH filter matches an ABS_MONTH dimension but not a
     * YEAR one, and a string filter (INDIVIDUAL_VALUES) maps to ACTUAL. For types that getFunction
     * maps to null, such as MONTH, only a dimension whose function is null matches, because
     * Objects.equals(null, null) is true.
     */
    public static Boolean isCriteriaDimension(Dimension dimension, Criteria criteria) {
        if (
                dimension != null &&
                        criteria != null &&
                        Objects.equals(dimension.getClusterID(), criteria.getClusterID()) && 
                        Objects.equals(dimension.getTableID(), criteria.getTableID()) && 
                        Objects.equals(dimension.getColumnID(), criteria.getColumnID())
        ) {
            if (
                (criteria.getCriteriaType() == CriteriaType.RANGE || Objects.equals(dimension.getFunction(), ComplexQueryUtil.getFunction(criteria.getCriteriaType())))
                &&
                Objects.equals(dimension.getColumnType(), criteria.getColumnType())
            ) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public static Boolean isCriteriaMeasure(Measure measure, Criteria[] criteria) {
        if (measure != null && criteria != null) {
            for (Criteria criterion : criteria) {
                if(isCriteriaMeasure(measure, criterion)){
                    return true;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Unlike the dimension check, a measure matches a filter on ids and column type alone and its
     * function is never compared, so SUM and AVERAGE of a column both match a filter on that
     * column.
     */
    public static Boolean isCriteriaMeasure(Measure measure, Criteria criteria) {
        if (
                measure != null && 
                criteria != null && 
                Objects.equals(measure.getClusterID(), criteria.getClusterID()) && 
                Objects.equals(measure.getTableID(), criteria.getTableID()) && 
                Objects.equals(measure.getColumnID(), criteria.getColumnID()) &&
                Objects.equals(measure.getColumnType(), criteria.getColumnType())
            ) {
            return true;
        }
        return Boolean.FALSE;
    }
    
    /**
     * The array must be non-null. Each entry is compared with areCriteriaSame, so a null entry
     * just doesn't match.
     */
    public static Boolean isCriteriaPresent(Criteria targetCriterion, Criteria[] criteria) {
        for(Criteria criterion: criteria){
            if(areCriteriaSame(targetCriterion, criterion)){
                return true;
            }
        }
        return Boolean.FALSE;
    }
    
    /**
     * Two criteria are the same only when ids, function, criteria type, standard criteria and
     * inclusion all match. The raw values aren't compared, only the translated StandardCriteria,
     * so the result depends on that class's equals. An included filter and an excluded filter with
     * the same values count as different.
     */
    public static Boolean areCriteriaSame(Criteria criteria1, Criteria criteria2) {
        if(
            criteria1 != null 
            &&
            criteria2 != null
            &&
            Objects.equals(criteria1.getClusterID(), criteria2.getClusterID())
            &&
            Objects.equals(criteria1.getTableID(), criteria2.getTableID())
            &&
            Objects.equals(criteria1.getColumnID(), criteria2.getColumnID())
            &&
            Objects.equals(criteria1.getFunction(), criteria2.getFunction())
            &&
            Objects.equals(criteria1.getCriteriaType(), criteria2.getCriteriaType())
            &&
            Objects.equals(criteria1.getStandardCriteria(), criteria2.getStandardCriteria())
            &&
            Objects.equals(criteria1.isCriteriaIncluded(), criteria2.isCriteriaIncluded())
        ){
            return true;
        }
        return Boolean.FALSE;
    }
    
    /**
     * The same comparison for a diagnostic criterion, done entirely by DiagnosticUtil.
     */
    public static Boolean areCriteriaSame(DiagnosticCriteria diagnosticCriteria, Criteria criteria) {
        return DiagnosticUtil.areCriteriaSame(diagnosticCriteria, criteria);
    }

    /**
     * Looks through earlier skill responses in array order and takes the meta of the first
     * complex-skill response whose meta is non-null, then merges it with the current meta. With no
     * earlier responses the current meta is returned as is. When no complex meta is found, the
     * merge below also returns the current meta.
     */
    public static JSONObject getConsolidatedMetaDetails(SkillQueryResponse[] skillQueryResponses, JSONObject currentMetaDetails) {
        if (skillQueryResponses != null && skillQueryResponses.length != 0) {
            JSONObject previousMetaDetails = null;
            for (SkillQueryResponse skillQueryResponse : skillQueryResponses) {
                if (skillQueryResponse.getSkillResponse() instanceof ComplexSkillResponse) {
                    ComplexSkillResponse complexSkillResponse = (ComplexSkillResponse) skillQueryResponse.getSkillResponse();
                    previousMetaDetails = complexSkillResponse.getMeta();
                }
                if (previousMetaDetails != null) {
                    break;
                }
            }
            return getConsolidatedMetaDetails(previousMetaDetails, currentMetaDetails);
        }
        return currentMetaDetails;
    }

    /**
     * Carries the previous turn's columns forward only when both turns use the same cluster, taken
     * from the first measure, else dimension, else criterion of each. The result then holds just
     * "measures", "dimensions" and "criteria", and other keys of the current meta are not kept.
     * Different clusters, or a null or empty previous meta, return the current meta unchanged and
     * drop the earlier context. Two metas with no columns at all both give a null cluster, count
     * as equal, and merge into empty arrays.
     */
    public static JSONObject getConsolidatedMetaDetails(JSONObject previousMetaDetails, JSONObject currentMetaDetails) {
        if (previousMetaDetails != null && previousMetaDetails.length() != 0) {
            // Get previous columns or empty arrays if not available
            JSONArray previousMeasures = previousMetaDetails.has("measures") 
                        ? previousMetaDetails.getJSONArray("measures") : new JSONArray();
            JSONArray previousDimensions = previousMetaDetails.has("dimensions") 
                                        ? previousMetaDetails.getJSONArray("dimensions") : new JSONArray();
            JSONArray previousCriteria = previousMetaDetails.has("criteria") 
                                        ? previousMetaDetails.getJSONArray("criteria") : new JSONArray();
            // Get current columns or empty arrays if not available
            JSONArray currentMeasures = currentMetaDetails.has("measures") 
                                        ? currentMetaDetails.getJSONArray("measures") : new JSONArray();
            JSONArray currentDimensions = currentMetaDetails.has("dimensions") 
                                        ? currentMetaDetails.getJSONArray("dimensions") : new JSONArray();
            JSONArray currentCriteria = currentMetaDetails.has("criteria") 
                                        ? currentMetaDetails.getJSONArray("criteria") : new JSONArray();

            // Determine if merging is required based on cluster IDs
            Long previousClusterID = getClusterId(previousMeasures, previousDimensions, previousCriteria);
            Long currentClusterID = getClusterId(currentMeasures, currentDimensions, currentCriteria);

            if (Objects.equals(previousClusterID, currentClusterID)) {
                JSONObject consolidatedMetaDetails = new JSONObject();

                // Merge measures, dimensions and criteria
                JSONArray mergedMeasures = mergeColumns(previousMeasures, currentMeasures);
                JSONArray mergedDimensions = mergeColumns(previousDimensions, currentDimensions);
                JSONArray mergedCriteria = mergeCriteria(previousCriteria, currentCriteria);

                consolidatedMetaDetails.put("measures", mergedMeasures);
                consolidatedMetaDetails.put("dimensions", mergedDimensions);
                consolidatedMetaDetails.put("criteria", mergedCriteria);

                return consolidatedMetaDetails;
            }
        }
        return currentMetaDetails;
    }

    // Helper method to extract cluster ID
    private static Long getClusterId(JSONArray previousMeasures, JSONArray previousDimensions, JSONArray previousCriteria) {
        if (previousMeasures.length() != 0) {
            JSONObject firstMeasure = previousMeasures.getJSONObject(0);
            return firstMeasure.getLong("cluster_id");
        } else if (previousDimensions.length() != 0) {
            JSONObject firstDimension = previousDimensions.getJSONObject(0);
            return firstDimension.getLong("cluster_id");
        } else if (previousCriteria.length() != 0) {
            JSONObject firstCriterion = previousCriteria.getJSONObject(0);
            return firstCriterion.getLong("cluster_id");
        }
        return null;
    }

    // Helper method to merge columns
    public static JSONArray mergeColumns(JSONArray previousColumns, JSONArray currentColumns) {
        JSONArray mergedColumns = new JSONArray(previousColumns.toString());

        for (int i = 0; i < currentColumns.length(); i++) {
            JSONObject currentColumn = currentColumns.getJSONObject(i);
            if (!isAvailableInPreviousColumns(previousColumns, currentColumn)) {
                mergedColumns.put(currentColumn);
            }
        }

        return mergedColumns;
    }

    // Helper method to merge criteria
    public static JSONArray mergeCriteria(JSONArray previousCriteria, JSONArray currentCriteria) {
        JSONArray mergedCriteria = new JSONArray(previousCriteria.toString());

        for (int i = 0; i < currentCriteria.length(); i++) {
            JSONObject currentCriterion = currentCriteria.getJSONObject(i);
            JSONObject matchingCriterion = getMatchingColumnFromPreviousColumns(mergedCriteria, currentCriterion);
            if (matchingCriterion != null) {
                matchingCriterion.put("criteria_values", new JSONArray(currentCriterion.get("criteria_values")));
            } else {
                mergedCriteria.put(currentCriterion);
            }
        }

        return mergedCriteria;
    }

    /**
     * Table and column names are compared exactly and case-sensitively. Every entry needs both
     * keys, since getString throws when one is absent.
     */
    public static boolean isAvailableInPreviousColumns(JSONArray previousColumns, JSONObject currentColumn) {
        for (int ind = 0; ind < previousColumns.length(); ind++) {
            JSONObject previousColumn = previousColumns.getJSONObject(ind);
            if (previousColumn.getString("table_name").equals(currentColumn.getString("table_name")) && previousColumn.getString("column_name").equals(currentColumn.getString("column_name"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same match as above, but it returns the matching object itself so the caller can edit it
     * in place.
     */
    public static JSONObject getMatchingColumnFromPreviousColumns(JSONArray previousColumns, JSONObject currentColumn) {
        for (int ind = 0; ind < previousColumns.length(); ind++) {
            JSONObject previousColumn = previousColumns.getJSONObject(ind);
            if (previousColumn.getString("table_name").equals(currentColumn.getString("table_name")) && previousColumn.getString("column_name").equals(currentColumn.getString("column_name"))) {
                return previousColumn;
            }
        }
        return null;
    }

    public static Dimension getBestDateDimension(Measure[] measures, Dimension[] dimensions, Criteria[] criteria, DBDetails dbDetails, Long clusterID) throws Exception {
        // A date criterion already in the query is preferred, because it keeps the user's own date
        // column. The data model is searched when no criterion has a DATE column type, or when the
        // criterion's type maps to no function (a RANGE), which that search reads as ABS_MONTH.
        Dimension bestDateDimension = getDateDimensionFromExisting(criteria);
        // The result can still be null when the data model offers no date column that allows the
        // chosen function.
        if (bestDateDimension == null || bestDateDimension.getFunction() == null) {
            bestDateDimension = (Dimension) getBestRelatedColumn(RAZDefaultType.DATE, dbDetails, clusterID, measures, dimensions, criteria);
        }
        return bestDateDimension;
    }

    /**
     * The first criterion with a DATE column type wins, even when a later date criterion has a
     * type that maps to a function. The array must be non-null.
     */
    private static Dimension getDateDimensionFromExisting(Criteria[] criteria) {
        for (Criteria criterion : criteria) {
            if (criterion != null && criterion.getColumnType() == ColumnType.DATE) {
                return getDimension(criterion);
            }
        }
        return null;
    }

    /**
     * Suggests a column related to the query's columns, using the data model. Each measure,
     * dimension and criterion becomes entity info built from metadata looked up by its ids, so all
     * three arrays must be non-null. The relational information supplies the combination's mean
     * relation score and table count, or 0.0 and 0 when there is none. Only DIMENSION and DATE
     * targets are searched; any other target returns null. Exceptions are rethrown unchanged.
     */
    public static Column getBestRelatedColumn(RAZDefaultType targetType, DBDetails dbDetails, Long clusterID, Measure[] measures, Dimension[] dimensions, Criteria[] criteria) throws Exception {

        try {
            AnalyticsDataModelInterface analyticsDataModelImpl = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();

            List<EntityInfo> entityInfoList = new ArrayList<>();
            for (Measure measure : measures) {
                MetaDataInfo mdi = analyticsDataModelImpl.getMetaCandidate(dbDetails, measure.getClusterID(), measure.getTableID(), measure.getColumnID());
                EntityInfo entityInfo = new AnalyticsEntityInfo(null, null, null, mdi, RAZQDEntityType.MEASURE, true, false);
                entityInfoList.add(entityInfo);
            }
            for (Dimension dimension : dimensions) {
                MetaDataInfo mdi = analyticsDataModelImpl.getMetaCandidate(dbDetails, dimension.getClusterID(), dimension.getTableID(), dimension.getColumnID());
                EntityInfo entityInfo = new AnalyticsEntityInfo(null, null, null, mdi, RAZQDEntityType.DIMENSION, true, false);
                entityInfoList.add(entityInfo);
            }

            for (Criteria criterion : criteria) {
                MetaDataInfo mdi = analyticsDataModelImpl.getMetaCandidate(dbDetails, criterion.getClusterID(), criterion.getTableID(), criterion.getColumnID());
                EntityInfo entityInfo = new AnalyticsEntityInfo(null, null, null, mdi, RAZQDEntityType.CRITERIA, true, false);
                entityInfoList.add(entityInfo);
            }
            EntityInfo[] entityInfoArray = entityInfoList.toArray(new EntityInfo[entityInfoList.size()]);

            RelationalInformation relInfo = analyticsDataModelImpl.getRelationalInformation(entityInfoArray, dbDetails, clusterID);

            MapperCombination mapperCombination = new MapperCombination(entityInfoArray, (relInfo != null) ? relInfo.getMeanRelScore().doubleValue() : 0.0, (relInfo != null) ? relInfo.getNumberOfTablesInvolved().intValue() : 0);
            // Dimensions: geographic column types that are allowed under ACTUAL are tried first.
            // If none remain, geographic and text types together are fetched again without the
            // ACTUAL restriction, and the first result is used.
            if (targetType.equals(RAZDefaultType.DIMENSION)) {
                Set<ColumnType> restrictedTypes = new HashSet<>();
                restrictedTypes.addAll(DataModelUtil.getGeoDimensionColumnTypes());
                List<MetaDataInfo> associatedDimensions = analyticsDataModelImpl.getAssociatedColumns(mapperCombination, restrictedTypes, false, RAZEntityType.DIMENSION, dbDetails);
                List<MetaDataInfo> bestDimensions = analyticsDataModelImpl.getRestrictedMetaDataInfos(Function.ACTUAL, associatedDimensions);
                if (bestDimensions.isEmpty()) {
                    restrictedTypes.addAll(DataModelUtil.getTextDimensionColumnTypes());
                    bestDimensions = analyticsDataModelImpl.getAssociatedColumns(mapperCombination, restrictedTypes, false, RAZEntityType.DIMENSION, dbDetails);
                }
                if (bestDimensions.size() > 0) {
                    MetaDataInfo dimensionMDI = bestDimensions.get(0);
                    InsightDimension bestDimension = new InsightDimension(dimensionMDI.getClusterID(), dimensionMDI.getTableID(), dimensionMDI.getColumnID(), dimensionMDI.getTableName(), dimensionMDI.getColumnName(), dimensionMDI.getColumnType(), Function.ACTUAL);
                    return InsightColumnUtil.getRAZDimension(bestDimension, dbDetails);
                }
            } else if (targetType.equals(RAZDefaultType.DATE)) {
                Set<ColumnType> restrictedTypes = DataModelUtil.getDateDimensionColumnTypes();
                AnalyticsDataModelInterface analyticsDataModelInterface = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
                List<MetaDataInfo> bestDateColumns = analyticsDataModelInterface.getAssociatedColumns(mapperCombination, restrictedTypes, true, RAZEntityType.DATE_CRITERIA, dbDetails);
                for (MetaDataInfo dateMDI : bestDateColumns) {
                    Function dateFunction;
                    Criteria dateCriteria = ComplexQueryUtil.getDateCriteria(criteria);
                    if (dateCriteria != null) {
                        dateFunction = ComplexQueryUtil.getFunction(dateCriteria.getCriteriaType());
                    } else {
                        dateFunction = null;
                    }
                    if (dateCriteria != null && dateFunction != null) {
                        Function descendantDateFunction = InsightFinderUtil.getAllowedDescendantDateFunction(dateFunction, InsightColumnUtil.getInsightCriteria(dateCriteria, null));
                        if (descendantDateFunction != null) {
                            dateFunction = descendantDateFunction;
                        }
                    } else {
                        dateFunction = Function.ABS_MONTH; // if there is no date criteria or its function, consider with month as a default time granularity
                    }
                    if (analyticsDataModelImpl.isOperationAllowedOnMetadataInfo(dateFunction, dateMDI)) {
                        InsightDimension bestDateDimension = new InsightDimension(dateMDI.getClusterID(), dateMDI.getTableID(), dateMDI.getColumnID(), dateMDI.getTableName(), dateMDI.getColumnName(), dateMDI.getColumnType(), dateFunction);
                        return InsightColumnUtil.getRAZDimension(bestDateDimension, dbDetails);
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
        return null;
    }

    /**
     * Finds the first criterion whose translated standard criteria is a single or multi date
     * criterion. It looks at the translation rather than the column type, which is what
     * getDateDimensionFromExisting checks. Entries must be non-null, and a null array or no match
     * gives null.
     */
    public static com.zoho.nlp.dataholder.Criteria getDateCriteria(Criteria[] criteria) {
        if (criteria != null) {
            for (Criteria criterion : criteria) {
                StandardCriteria standardCriteria = criterion.getStandardCriteria();
                if (standardCriteria instanceof DateCriteria || standardCriteria instanceof MultiDateCriteria) {
                    return criterion;
                }
            }
        }
        return null;
    }

    /**
     * Maps the JSON "date_type" word case-insensitively. Abs-prefixed words and plain words map to
     * different types; for example "absmonth" gives ABS_MONTH and "month" gives MONTH. "date" (not
     * "fulldate") gives FULLDATE. Any other word, such as "minute", gives null, and so does null.
     */
    public static CriteriaType getCriteriaTypeForDateType(String dateType) {
        if (dateType != null) {
            if (dateType.equalsIgnoreCase("year")) {
                return CriteriaType.YEAR;
            }
            if (dateType.equalsIgnoreCase("absquarter")) {
                return CriteriaType.ABS_QUARTER;
            }
            if (dateType.equalsIgnoreCase("quarter")) {
                return CriteriaType.QUARTER;
            }
            if (dateType.equalsIgnoreCase("absmonth")) {
                return CriteriaType.ABS_MONTH;
            }
            if (dateType.equalsIgnoreCase("month")) {
                return CriteriaType.MONTH;
            }
            if (dateType.equalsIgnoreCase("absweek")) {
                return CriteriaType.ABS_WEEK;
            }
            if (dateType.equalsIgnoreCase("week")) {
                return CriteriaType.WEEK;
            }
            if (dateType.equalsIgnoreCase("weekday")) {
                return CriteriaType.WEEKDAY;
            }
            if (dateType.equalsIgnoreCase("date")) {
                return CriteriaType.FULLDATE;
            }
            if (dateType.equalsIgnoreCase("day")) {
                return CriteriaType.DAY;
            }
            if (dateType.equalsIgnoreCase("datetime")) {
                return CriteriaType.DATE_TIME;
            }
            if (dateType.equalsIgnoreCase("hour")) {
                return CriteriaType.HOUR;
            }
        }
        return null;
    }

    /**
     * Maps the analysis-method text to a Concept case-insensitively; "Concentration" gives
     * CONTRIBUTION and "Time Over Time" gives TIME_OVER_TIME_GROWTH. Null or unrecognised text
     * gives DEFAULT, which getConceptConfiguration handles like INSIGHTS.
     */
    public static CQStaticQueryDetails.Concept getConcept(String analysisMethod, ComplexQueryMeta[] complexQueryMetas) {
        if (analysisMethod != null) {
            if (analysisMethod.equalsIgnoreCase("Concentration")) {
                return CQStaticQueryDetails.Concept.CONTRIBUTION;
            }
            if (analysisMethod.equalsIgnoreCase("Correlation")) {
                return CQStaticQueryDetails.Concept.CORRELATION;
            }
            if (analysisMethod.equalsIgnoreCase("Category Correlation")) {
                return CQStaticQueryDetails.Concept.CATEGORY_CORRELATION;
            }
            if (analysisMethod.equalsIgnoreCase("Inter-Category Correlation")) {
                return CQStaticQueryDetails.Concept.INTER_CATEGORY_CORRELATION;
            }
            if (analysisMethod.equalsIgnoreCase("Outlier")) {
                return CQStaticQueryDetails.Concept.OUTLIER;
            }
            if (analysisMethod.equalsIgnoreCase("Category Outlier")) {
                return CQStaticQueryDetails.Concept.CATEGORY_OUTLIER;
            }
            if (analysisMethod.equalsIgnoreCase("Forecast")) {
                return CQStaticQueryDetails.Concept.FORECAST;
            }
            if (analysisMethod.equalsIgnoreCase("Category Forecast")) {
                return CQStaticQueryDetails.Concept.CATEGORY_FORECAST;
            }
            if (analysisMethod.equalsIgnoreCase("Trend")) {
                return CQStaticQueryDetails.Concept.TREND;
            }
            if (analysisMethod.equalsIgnoreCase("Category Trend")) {
                return CQStaticQueryDetails.Concept.CATEGORY_TREND;
            }
            if (analysisMethod.equalsIgnoreCase("Seasonality")) {
                return CQStaticQueryDetails.Concept.SEASONALITY;
            }
            if (analysisMethod.equalsIgnoreCase("Category Seasonality")) {
                return CQStaticQueryDetails.Concept.CATEGORY_SEASONALITY;
            }
            if (analysisMethod.equalsIgnoreCase("Time Over Time")) {
                return CQStaticQueryDetails.Concept.TIME_OVER_TIME_GROWTH;
            }
            if (analysisMethod.equalsIgnoreCase("Category Time Over Time")) {
                return CQStaticQueryDetails.Concept.CATEGORY_TIME_OVER_TIME_GROWTH;
            }
            if (analysisMethod.equalsIgnoreCase("Standard Deviation")) {
                return CQStaticQueryDetails.Concept.STANDARD_DEVIATION;
            }
            if (analysisMethod.equalsIgnoreCase("Skewness")) {
                return CQStaticQueryDetails.Concept.SKEWNESS;
            }
            if (analysisMethod.equalsIgnoreCase("Mode")) {
                return CQStaticQueryDetails.Concept.MODE;
            }
            if (analysisMethod.equalsIgnoreCase("diagnosis")) {
                return CQStaticQueryDetails.Concept.DIAGNOSIS;
            }
            if (analysisMethod.equalsIgnoreCase("recommendation")) {
                return CQStaticQueryDetails.Concept.RECOMMENDATION;
            }
            if (analysisMethod.equalsIgnoreCase("Insights")) {
                return CQStaticQueryDetails.Concept.INSIGHTS;
            }
        }
        return CQStaticQueryDetails.Concept.DEFAULT;
    }

    /**
     * Builds the configuration object a concept needs from the combination JSON. Correlation,
     * diagnosis and forecast concepts return null when their configuration key is absent. Insights
     * and default always return an InsightsConfig, built from "insights_config" or from MEDIUM,
     * ENGLISH and DESCRIPTIVE defaults. Concepts without a case here, such as TREND or OUTLIER,
     * return null, as do a null concept and a null JSON.
     */
    public static ConceptConfiguration getConceptConfiguration(CQStaticQueryDetails.Concept concept, JSONObject cqCombinationJSON, Language language, TimeZone timeZone, DBDetails dbDetails, Object serviceContext) {
        if (concept != null && cqCombinationJSON != null) {
            JSONObject correlationConfigurationJSON;
            Periodicity periodicity;
            CorrelationAlgorithm correlationAlgorithm;
            CorrelationConfig correlationConfig;
            switch (concept) {
                case CORRELATION:
                case CATEGORY_CORRELATION:
                case INTER_CATEGORY_CORRELATION:
                    // Both correlation settings are optional, and a JSON null counts as absent. An
                    // unrecognised algorithm name leaves the algorithm that CorrelationConfig
                    // starts with, while an unrecognised periodicity is stored as null.
                    if (cqCombinationJSON.has("correlation_configuration")) {
                        correlationConfigurationJSON = cqCombinationJSON.getJSONObject("correlation_configuration");
                        periodicity = null;
                        correlationAlgorithm = null;
                        if (correlationConfigurationJSON.has("periodicity") && correlationConfigurationJSON.get("periodicity") != JSONObject.NULL) {
                            periodicity = getPeriodicity(correlationConfigurationJSON.getString("periodicity"));
                        }

                        if (correlationConfigurationJSON.has("correlation_algorithm") && correlationConfigurationJSON.get("correlation_algorithm") != JSONObject.NULL) {
                            correlationAlgorithm = getCorrelationAlgorithm(correlationConfigurationJSON.getString("correlation_algorithm"));
                        }

                        correlationConfig = new CorrelationConfig();
                        correlationConfig.setPeriodicity(periodicity);
                        if (correlationAlgorithm != null) {
                            correlationConfig.setCorrelationAlgorithm(correlationAlgorithm);
                        }

                        return correlationConfig;
                    }
                    break;
                case DIAGNOSIS:
                    // Diagnosis compares a target period with a comparator period. Each is the
                    // first element of its array, parsed with getCriteriaFromJSON and converted to
                    // a diagnostic criterion in the given time zone. Both arrays and "direction"
                    // are required; "direction" is upper-cased and must name a Direction constant,
                    // or valueOf throws IllegalArgumentException.
                    if (cqCombinationJSON.has("diagnosis_configuration")) {
                        JSONObject targetDateJSON = cqCombinationJSON.getJSONObject("diagnosis_configuration").getJSONArray("target_date").getJSONObject(0);
                        JSONObject comparatorDateJSON = cqCombinationJSON.getJSONObject("diagnosis_configuration").getJSONArray("comparator_date").getJSONObject(0);
                        Criteria targetRazCriteria = getCriteriaFromJSON(targetDateJSON, language, dbDetails, serviceContext);
                        Criteria comparatorRazCriteria = getCriteriaFromJSON(comparatorDateJSON, language, dbDetails, serviceContext);
                        DiagnosticCriteria targetCriteria = DiagnosticUtil.convertInsightCriteriaToDiagnosticCriteria(InsightColumnUtil.getInsightCriteria(targetRazCriteria, timeZone));
                        DiagnosticCriteria comparatorCriteria = DiagnosticUtil.convertInsightCriteriaToDiagnosticCriteria(InsightColumnUtil.getInsightCriteria(comparatorRazCriteria, timeZone));
                        ExplainBy[] explainByArray = null;
                        JSONArray explainByJSONArray;
                        // Explain-by columns are resolved by name through the data model. A name
                        // with no metadata is skipped without notice, and a function keyword with
                        // no entry leaves the function null. An empty array, or one whose names
                        // are all skipped, leaves the config's explain-by unset, so
                        // applyDiagnosticConfigurations looks for columns itself.
                        if (cqCombinationJSON.getJSONObject("diagnosis_configuration").has("explain_by_columns")) {
                            explainByJSONArray = cqCombinationJSON.getJSONObject("diagnosis_configuration").getJSONArray("explain_by_columns");
                            if (explainByJSONArray.length() > 0) {
                                JSONObject explainByJSON;
                                String columnName;
                                String tableName;
                                String functionStr;
                                Function function;
                                ArrayList<ExplainBy> explainByList = new ArrayList<>();
                                for (int explainByIndex = 0; explainByIndex < explainByJSONArray.length(); ++explainByIndex) {
                                    explainByJSON = explainByJSONArray.getJSONObject(explainByIndex);
                                    columnName = explainByJSON.getString("column_name");
                                    tableName = explainByJSON.getString("table_name");
                                    functionStr = explainByJSON.getString("function");
                                    function = getNLPFunction(functionStr);
                                    List<MetaDataInfo> metaDataInfos = DataModelAPI.getMetaDataInfo(tableName, columnName, dbDetails, true);
                                    if (metaDataInfos != null && !metaDataInfos.isEmpty()) {
                                        MetaDataInfo metaDataInfo = metaDataInfos.get(0);

                                        ExplainByColumn explainByColumn = new ExplainByColumn(metaDataInfo.getClusterID(),
                                                metaDataInfo.getTableID(),
                                                metaDataInfo.getColumnID(),
                                                metaDataInfo.getTableName(),
                                                metaDataInfo.getColumnName(),
                                                metaDataInfo.getColumnType(),
                                                function
                                        );
                                        ExplainBy explainBy = new ExplainBy(explainByColumn, null);
                                        explainByList.add(explainBy);
                                    }
                                }

                                explainByArray = explainByList.toArray(new ExplainBy[0]);
                            }
                        }

                        // A non-empty "target_influencer" array changes the request from WHAT to
                        // WHY and stores each entry as a criterion. applyDiagnosticConfigurations
                        // adds its drill-down insight configs for any request type other than
                        // WHAT.
                        ArrayList<Criteria> targetKeyInfluencers = null;
                        DiagnosticInsightsRequestType requestType = DiagnosticInsightsRequestType.WHAT;
                        if (cqCombinationJSON.getJSONObject("diagnosis_configuration").has("target_influencer")) {
                            explainByJSONArray = cqCombinationJSON.getJSONObject("diagnosis_configuration").getJSONArray("target_influencer");
                            if (explainByJSONArray.length() > 0) {
                                targetKeyInfluencers = new ArrayList<>();
                                for (int i = 0; i < explainByJSONArray.length(); i++) {
                                    JSONObject targetKeyInfluencerJSON = explainByJSONArray.getJSONObject(i);
                                    targetKeyInfluencers.add(getCriteriaFromJSON(targetKeyInfluencerJSON, language, dbDetails, serviceContext));
                                }
                                requestType = DiagnosticInsightsRequestType.WHY;
                            }
                        }
                        // The analysis type defaults to "one_vs_one", and
                        // getDiagnosticAnalysisType also maps unrecognised text to ONE_VS_ONE.
                        String analysisTypeStr = cqCombinationJSON.getJSONObject("diagnosis_configuration").has("type")?cqCombinationJSON.getJSONObject("diagnosis_configuration").getString("type"):"one_vs_one";
                        DiagnosticAnalysisType analysisType = getDiagnosticAnalysisType(analysisTypeStr);
                        Direction direction = Direction.valueOf(cqCombinationJSON.getJSONObject("diagnosis_configuration").getString("direction").toUpperCase());
                        DiagnosticsConfig diagnosticsConfig = new DiagnosticsConfig();
                        diagnosticsConfig.setDirection(direction);
                        diagnosticsConfig.setTargetCriteria(targetCriteria);
                        diagnosticsConfig.setComparatorCriteria(comparatorCriteria);
                        diagnosticsConfig.setAnalysisType(analysisType);
                        if (explainByArray != null && explainByArray.length > 0) {
                            diagnosticsConfig.setExplainBy(explainByArray);
                        }
                        if (targetKeyInfluencers != null) {
                            diagnosticsConfig.setTargetKeyInfluencers(targetKeyInfluencers.toArray(new Criteria[0]));
                        }
                        diagnosticsConfig.setDiagnosticInsightsRequestType(requestType);
                        return diagnosticsConfig;
                    }
                    break;
                case INSIGHTS:
                case DEFAULT:
                    // Verbosity, language and view type are required and upper-cased into enum
                    // constants, so "medium" becomes InsightPriority.MEDIUM; unrecognised text
                    // makes valueOf throw. Focussed criteria are parsed with this language from
                    // the JSON, not with the method's language parameter. The focussed measure is
                    // null when its column isn't in the data model.
                    if (cqCombinationJSON.has("insights_config")) {
                        JSONObject insightConfigJSON = cqCombinationJSON.getJSONObject("insights_config");
                        InsightPriority insightPriority = InsightPriority.valueOf(insightConfigJSON.getString("verbosity").toUpperCase());
                        Language language1 = Language.valueOf(insightConfigJSON.getString("language").toUpperCase());
                        InsightsConfig.VIEW_TYPE viewType = InsightsConfig.VIEW_TYPE.valueOf(insightConfigJSON.getString("view_type").toUpperCase());
                        Measure focussedMeasure = null;
                        Criteria[] focussedCriteria = null;
                        JSONObject focussedMetaJSON;
                        JSONArray focussedCriteriaArray;
                        if (insightConfigJSON.has("focussed_meta") && insightConfigJSON.get("focussed_meta") != null && insightConfigJSON.get("focussed_meta") != JSONObject.NULL) {
                            focussedMetaJSON = insightConfigJSON.getJSONObject("focussed_meta");
                            if (focussedMetaJSON.has("focussed_measure") && focussedMetaJSON.get("focussed_measure") != null && focussedMetaJSON.get("focussed_measure") != JSONObject.NULL) {
                                JSONObject measure = focussedMetaJSON.getJSONObject("focussed_measure");
                                String columnName = measure.getString("column_name");
                                String tableName = measure.getString("table_name");
                                String functionStr = measure.getString("function");
                                focussedMeasure = (Measure) getRazColumn(tableName, columnName, functionStr, EntityCategory.MEASURE, dbDetails, serviceContext);
                            }

                            if (focussedMetaJSON.has("focussed_criteria") && focussedMetaJSON.get("focussed_criteria") != null && focussedMetaJSON.get("focussed_criteria") != JSONObject.NULL) {
                                focussedCriteriaArray = focussedMetaJSON.getJSONArray("focussed_criteria");
                                if (focussedCriteriaArray.length() > 0) {
                                    ArrayList<Criteria> focussedCriteriaList = new ArrayList<>();
                                    for (int i = 0; i < focussedCriteriaArray.length(); i++) {
                                        JSONObject criteriaJSON = focussedCriteriaArray.getJSONObject(i);
                                        focussedCriteriaList.add(getCriteriaFromJSON(criteriaJSON, language1, dbDetails, serviceContext));
                                    }
                                    focussedCriteria = focussedCriteriaList.toArray(new Criteria[0]);
                                }
                            }
                        }

                        InsightsConfig insightsConfig = new InsightsConfig(insightPriority, language1, viewType, focussedMeasure, focussedCriteria);
                        return insightsConfig;
                    }InsightsConfig insightsConfig = new InsightsConfig(InsightPriority.MEDIUM, Language.ENGLISH, InsightsConfig.VIEW_TYPE.DESCRIPTIVE,null,null);
                    return insightsConfig;
                    
                case FORECAST:
                case CATEGORY_FORECAST:
                    if (cqCombinationJSON.has("forecast_configuration")) {
                        JSONObject forecastConfigJSON = cqCombinationJSON.getJSONObject("forecast_configuration");
                        // forecast_period defaults to 3 points when absent.
                        Integer pointsToForecast = forecastConfigJSON.has("forecast_period") ? forecastConfigJSON.getInt("forecast_period") : 3;
                        return new ForecastConfig(pointsToForecast);
                    }
                    break;
            }
        }
        return null;
    }

  
    /**
     * This and the next two lookups ask the service configuration about one report, identified by
     * database and view. A missing configuration gives null, and any exception is logged and also
     * gives null, so callers carry on with defaults.
     */
    public static InsightMeta getReportMeta(Long dbId, Long viewId, Object serviceContext) {
        try {
            ServiceConfiguration serviceConfiguration = ServiceConfigurationFactory.getServiceConfiguration();
            if (serviceConfiguration == null) {
                return null;
            }
            return serviceConfiguration.getInsightMeta(dbId, viewId, serviceContext);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching report meta", e);
        }
        return null;
    }

    public static DescriptivePreferredCategory getInsightsConfigurations(Long dbId, Long viewId, Object serviceContext) {
        try {
            ServiceConfiguration serviceConfiguration = ServiceConfigurationFactory.getServiceConfiguration();
            if (serviceConfiguration == null) {
                return null;
            }
            return serviceConfiguration.getDescriptivePreferredCategory(dbId, viewId, serviceContext);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching insights configurations. So continuing with default configurations.", e);
        }
        return null;
    }

    public static InsightColumn[] getConfiguredColumnsForInsights(Long dbId, Long viewId, Object serviceContext) {
        try {
            ServiceConfiguration serviceConfiguration = ServiceConfigurationFactory.getServiceConfiguration();
            if (serviceConfiguration == null) {
                return null;
            }
            return serviceConfiguration.getExplainByColumn(dbId, viewId, serviceContext);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching insights configurations. So continuing with default configurations.", e);
        }
        return null;
    }

    /**
     * A missing configuration or an exception counts as recommendations disabled.
     */
    public static Boolean isRecommendationsEnabledForReport(Long dbId, Long viewId, Object serviceContext) {
        try {
            ServiceConfiguration serviceConfiguration = ServiceConfigurationFactory.getServiceConfiguration();
            if (serviceConfiguration != null) {
                return serviceConfiguration.isRecommendationEnabled(dbId, viewId, serviceContext);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking recommendations enable state for the report. So setting it as disabled", e);
        }
        return false;
    }

    /**
     * Reports true when any dimension, measure, criterion, focussed measure or focussed criterion
     * isn't among the report's allowed columns, matched by cluster, table and column id. A null
     * allowedMeta means no restriction and gives false. The allowed columns pool the meta's
     * dimensions, measures and criteria, so a column allowed as a dimension also passes as a
     * measure. Any exception, such as a null array in the meta, is logged and reported as false.
     */
    public static boolean hasUnsupportedColumns(InsightMeta allowedMeta, InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria, InsightMeasure focussedMeasure, InsightCriteria[] focussedCriteria) {
        if (allowedMeta == null) {
            return false;
        }
        try {
            ArrayList<InsightColumn> allowedColumnsList = new ArrayList<>();
            allowedColumnsList.addAll(Arrays.asList(allowedMeta.getDimensions()));
            allowedColumnsList.addAll(Arrays.asList(allowedMeta.getMeasures()));
            allowedColumnsList.addAll(Arrays.asList(allowedMeta.getCriteria()));
            InsightColumn[] allowedColumns = allowedColumnsList.toArray(new InsightColumn[0]);
            if (insightDimensions != null) {
                for (InsightDimension dimension : insightDimensions) {
                    if (!isColumnAllowed(allowedColumns, dimension)) {
                        return true;
                    }
                }
            }
            if (insightMeasures != null) {
                for (InsightMeasure measure : insightMeasures) {
                    if (!isColumnAllowed(allowedColumns, measure)) {
                        return true;
                    }
                }
            }
            if (insightCriteria != null) {
                for (InsightCriteria criterion : insightCriteria) {
                    if (!isColumnAllowed(allowedColumns, criterion)) {
                        return true;
                    }
                }
            }
            if (focussedMeasure != null && !isColumnAllowed(allowedColumns, focussedMeasure)) {
                return true;
            }
            if (focussedCriteria != null) {
                for (InsightCriteria criterion : focussedCriteria) {
                    if (!isColumnAllowed(allowedColumns, criterion)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while checking unsupported columns", e);
        }
        return false;
    }

    /**
     * The ids are compared with equals on the allowed column's ids, so those must be non-null,
     * while a null id on the checked column just doesn't match. Null arguments give false.
     */
    public static boolean isColumnAllowed(InsightColumn[] allowedColumns, InsightColumn column) {
        if (allowedColumns != null && column != null) {
            for (InsightColumn allowedColumn : allowedColumns) {
                if (allowedColumn.getClusterID().equals(column.getClusterID()) && allowedColumn.getTableID().equals(column.getTableID()) && allowedColumn.getColumnID().equals(column.getColumnID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns {"skill_enabled", "concept_enabled"}, both true unless a rule below turns one off; a
     * null configuration leaves both true. Recommendations need the "PRESCRIPTIVE_INSIGHTS" skill
     * and, when a view is selected, recommendations enabled for that report. Diagnosis with a
     * configuration needs isKDAEnabled on the DiagnosticsConfig, and the cast assumes that type.
     * Insights and default are always enabled. Every other concept is checked against the report's
     * blacklist, including diagnosis without a configuration.
     */
    public static JSONObject isConceptEnabled(CQStaticQueryDetails.Concept concept, ConceptConfiguration conceptConfiguration, ComplexQueryConfiguration complexQueryConfiguration) {
        JSONObject conceptEnabledDetails = new JSONObject();
        Boolean skillEnabled = true;
        Boolean conceptEnabled = true;
        if (complexQueryConfiguration != null) {
           //Irrespective of config for current insights, Recommendation has to be checked as they has to be allowed or not of that view
            if (concept == CQStaticQueryDetails.Concept.RECOMMENDATION) {
                SkillConfiguration skillConfiguration = complexQueryConfiguration.getSkillConfiguration();
                if (skillConfiguration != null && !skillConfiguration.isSkillAllowed("PRESCRIPTIVE_INSIGHTS")) {
                    skillEnabled = false;
                } else if (complexQueryConfiguration.getSelectedViewId() != null && !isRecommendationsEnabledForReport((Long) complexQueryConfiguration.getDbDetails().getDbId(), complexQueryConfiguration.getSelectedViewId(), complexQueryConfiguration.getServiceContext())) {
                    conceptEnabled = false;
                }
            } else if (concept == CQStaticQueryDetails.Concept.DIAGNOSIS && conceptConfiguration != null) {
                DiagnosticsConfig diagnosticsConfig = (DiagnosticsConfig) conceptConfiguration;
                if (!diagnosticsConfig.isKDAEnabled()) {
                    conceptEnabled = false;
                }
            }else if (concept != CQStaticQueryDetails.Concept.INSIGHTS && concept != CQStaticQueryDetails.Concept.DEFAULT) {
                conceptEnabled = isConceptEnabledInReport(concept, complexQueryConfiguration.getDescriptivePreferredCategory());
            }

        }
            conceptEnabledDetails.put("skill_enabled", skillEnabled);
            conceptEnabledDetails.put("concept_enabled", conceptEnabled);
            return conceptEnabledDetails;
        
    }


    /**
     * A concept is disabled only when its insight category is on the report's blacklist; no
     * preferred category, or no blacklist, means enabled. Concepts with no category, such as
     * DIAGNOSIS, look up null in the blacklist.
     */
    public static Boolean isConceptEnabledInReport(CQStaticQueryDetails.Concept concept, DescriptivePreferredCategory descriptivePreferredCategory) {
        if (descriptivePreferredCategory != null && descriptivePreferredCategory.getBlackListedInsights() != null) {
            InsightCategory insightCategory = getAssociatedInsightCategory(concept);
            return !descriptivePreferredCategory.getBlackListedInsights().contains(insightCategory);
        }
        return true;
    }

    /**
     * Several concepts share a category. Category and inter-category correlation both map to
     * CATEGORY_CORRELATION, both time-over-time concepts map to TIME_OVER_TIME, and CONTRIBUTION
     * maps to PARETO. DIAGNOSIS, RECOMMENDATION, INSIGHTS and DEFAULT have no category and give
     * null.
     */
    public static InsightCategory getAssociatedInsightCategory(CQStaticQueryDetails.Concept concept) {
        if (concept != null) {
            switch (concept) {
                case CORRELATION:
                    return InsightCategory.CORRELATION;
                case CATEGORY_CORRELATION:
                case INTER_CATEGORY_CORRELATION:
                    return InsightCategory.CATEGORY_CORRELATION;
                case FORECAST:
                    return InsightCategory.FORECAST;
                case CATEGORY_FORECAST:
                    return InsightCategory.CRITERIA_FORECAST;
                case CONTRIBUTION:
                    return InsightCategory.PARETO;
                case OUTLIER:
                    return InsightCategory.OUTLIER;
                case CATEGORY_OUTLIER:
                    return InsightCategory.CRITERIA_OUTLIER;
                case TREND:
                    return InsightCategory.TREND;
                case CATEGORY_TREND:
                    return InsightCategory.CRITERIA_TREND;
                case SEASONALITY:
                    return InsightCategory.SEASONALITY;
                case CATEGORY_SEASONALITY:
                    return InsightCategory.CRITERIA_SEASONALITY;
                case TIME_OVER_TIME_GROWTH:
                case CATEGORY_TIME_OVER_TIME_GROWTH:
                    return InsightCategory.TIME_OVER_TIME;
                case STANDARD_DEVIATION:
                    return InsightCategory.STANDARD_DEVIATION;
                case SKEWNESS:
                    return InsightCategory.SKEWNESS;
                case MODE:
                    return InsightCategory.MODE;
            }
        }
        return null;
    }

    /**
     * Case-insensitive; unrecognised text gives null, which getConceptConfiguration stores as the
     * correlation periodicity.
     */
    public static Periodicity getPeriodicity(String periodicity) {
        if (periodicity != null) {
            if (periodicity.equalsIgnoreCase("Yearly")) {
                return Periodicity.YEARLY;
            }
            if (periodicity.equalsIgnoreCase("Quarterly")) {
                return Periodicity.QUARTERLY;
            }
            if (periodicity.equalsIgnoreCase("Monthly")) {
                return Periodicity.MONTHLY;
            }
            if (periodicity.equalsIgnoreCase("Weekly")) {
                return Periodicity.WEEKLY;
            }
            if (periodicity.equalsIgnoreCase("Daily")) {
                return Periodicity.DAILY;
            }
        }
        return null;
    }

    /**
     * Only the absolute granularities have a periodicity; the seasonal QUARTER, MONTH and WEEK,
     * and every other function, give null.
     */
    public static Periodicity getPeriodicity(Function function) {
        if (function != null) {
            switch (function) {
                case YEAR:
                    return Periodicity.YEARLY;
                case ABS_QUARTER:
                    return Periodicity.QUARTERLY;
                case ABS_MONTH:
                    return Periodicity.MONTHLY;
                case ABS_WEEK:
                    return Periodicity.WEEKLY;
                case FULLDATE:
                    return Periodicity.DAILY;
            }
        }
        return null;
    }

    /**
     * Names are matched case-insensitively, and anything else gives null.
     */
    public static CorrelationAlgorithm getCorrelationAlgorithm(String correlationAlgorithm) {
        if (correlationAlgorithm != null) {
            if (correlationAlgorithm.equalsIgnoreCase("PEARSONS")) {
                return CorrelationAlgorithm.PEARSONS;
            }
            if (correlationAlgorithm.equalsIgnoreCase("SPEARMANS")) {
                return CorrelationAlgorithm.SPEARMANS;
            }
            if (correlationAlgorithm.equalsIgnoreCase("KENDALLS")) {
                return CorrelationAlgorithm.KENDALLS;
            }
        }
        return null;
    }

    /**
     * Unrecognised or null text falls back to ONE_VS_ONE rather than null.
     */
    public static DiagnosticAnalysisType getDiagnosticAnalysisType(String analysisType) {
        if (analysisType != null) {
            if (analysisType.equalsIgnoreCase("one_vs_one")) {
                return DiagnosticAnalysisType.ONE_VS_ONE;
            }
            if (analysisType.equalsIgnoreCase("one_vs_others")) {
                return DiagnosticAnalysisType.ONE_VS_OTHERS;
            }
        }
        return DiagnosticAnalysisType.ONE_VS_ONE;
    }

    /**
     * These three helpers step one level finer: a year maps to months, a quarter to weeks, and
     * everything else, a month included, to days. The criteria version tests CriteriaType.QUARTER,
     * while the function version tests ABS_QUARTER.
     */
    public static Function getBestFunctionForPeriodicity(Periodicity periodicity) {
        if (periodicity == Periodicity.YEARLY) {
            return Function.ABS_MONTH;
        }
        if (periodicity == Periodicity.QUARTERLY) {
            return Function.ABS_WEEK;
        }
        return Function.FULLDATE;
    }

    /**
     * criteria must be non-null.
     */
    public static Function getBestFunctionForDateCriteria(Criteria criteria) {
        if (criteria.getCriteriaType() == CriteriaType.YEAR) {
            return Function.ABS_MONTH;
        }
        if (criteria.getCriteriaType() == CriteriaType.QUARTER) {
            return Function.ABS_WEEK;
        }
        return Function.FULLDATE;
    }

    public static Function getBestDrilledDownFunction(Function function) {
        if (function == Function.YEAR) {
            return Function.ABS_MONTH;
        }
        if (function == Function.ABS_QUARTER) {
            return Function.ABS_WEEK;
        }
        return Function.FULLDATE;
    }

    /**
     * Maps a criteria type to the grouping function used by getDimension and the matching checks.
     * YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK and FULLDATE map to themselves, and INDIVIDUAL_VALUES
     * maps to ACTUAL. Every other type gives null, including RANGE and the seasonal MONTH, QUARTER
     * and WEEK. The two if chains test disjoint types, so at most one assignment happens.
     */
    public static Function getFunction(CriteriaType criteriaType) {
        Function function = null;
        if (criteriaType == CriteriaType.YEAR) {
            function = Function.YEAR;
        } else if (criteriaType == CriteriaType.ABS_QUARTER) {
            function = Function.ABS_QUARTER;
        }
        if (criteriaType == CriteriaType.ABS_MONTH) {
            function = Function.ABS_MONTH;
        } else if (criteriaType == CriteriaType.ABS_WEEK) {
            function = Function.ABS_WEEK;
        } else if (criteriaType == CriteriaType.FULLDATE) {
            function = Function.FULLDATE;
        } else if (criteriaType == CriteriaType.INDIVIDUAL_VALUES) {
            function = Function.ACTUAL;
        }
        return function;
    }

    /**
     * The function of a date range ("01 Jul 2026 00:00:00 to 30 Sep 2026 23:59:59", as
     * getCriteriaValues writes it) that spans one whole month (ABS_MONTH), calendar quarter
     * (ABS_QUARTER) or calendar year (YEAR); null for any other range.
     */
    public static Function getRangeFunction(String[] criteriaValues) {
        // Accepts exactly one value containing " to "; several values, no values or any other text
        // give null before any parsing.
        if (criteriaValues == null || criteriaValues.length != 1 || !criteriaValues[0].contains(" to ")) {
            return null;
        }
        String[] ends = criteriaValues[0].split(" to ");
        // The pattern matches what getCriteriaValues writes. Text that doesn't fit makes
        // LocalDate.parse throw DateTimeParseException to the caller. Parsing into LocalDate drops
        // the times and keeps only the dates.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        LocalDate start = LocalDate.parse(ends[0].trim(), formatter);
        // One day is added to the inclusive end so the span can be compared with whole months. For
        // example, an end on the 28th of February becomes the 1st of March, which equals a start
        // of 1 February plus one month.
        LocalDate end = LocalDate.parse(ends[1].trim(), formatter).plusDays(1);
        // Both the start and the day after the end must be the first of a month, so a range
        // starting on the 2nd gives null.
        if (start.getDayOfMonth() != 1 || end.getDayOfMonth() != 1) {
            return null;
        }
        if (end.equals(start.plusMonths(1))) {
            return Function.ABS_MONTH;
        }
        // A quarter must start in month 1, 4, 7 or 10 (month % 3 == 1). July gives 7 % 3 = 1,
        // while a three-month range from August gives 2 and returns null.
        if (end.equals(start.plusMonths(3)) && start.getMonthValue() % 3 == 1) {
            return Function.ABS_QUARTER;
        }
        // A twelve-month span counts as YEAR only when it starts in January; one from April gives
        // null.
        return end.equals(start.plusYears(1)) && start.getMonthValue() == 1 ? Function.YEAR : null;
    }

    /**
     * Maps a periodicity to the correlation engine's period: DAILY to DAILY, the others to the
     * matching absolute period, and null to null.
     */
    public static CorrelationConfiguration.Period getCorrelationPeriodConfiguration(Periodicity periodicity) {
        if (periodicity != null) {
            switch(periodicity) {
                case YEARLY:
                    return CorrelationConfiguration.Period.YEAR;
                case QUARTERLY:
                    return CorrelationConfiguration.Period.ABS_QUARTER;
                case MONTHLY:
                    return CorrelationConfiguration.Period.ABS_MONTH;
                case WEEKLY:
                    return CorrelationConfiguration.Period.ABS_WEEK;
                case DAILY:
                    return CorrelationConfiguration.Period.DAILY;
            }
        }
        return null;
    }

    /**
     * Takes the computation engine's Function, a different type from the Function used elsewhere
     * here, and maps its absolute granularities to growth periods. FULLDATE maps to DAY, and any
     * other value to null.
     */
    public static GrowthConfiguration.Period getGrowthPeriodFromFunction(com.zoho.nlp.computationengine.data.Function dateFunction) {
        if (dateFunction != null) {
            switch (dateFunction) {
                case YEAR:
                    return GrowthConfiguration.Period.YEAR;
                case ABS_QUARTER:
                    return GrowthConfiguration.Period.QUARTER;
                case ABS_MONTH:
                    return GrowthConfiguration.Period.MONTH;
                case ABS_WEEK:
                    return GrowthConfiguration.Period.WEEK;
                case FULLDATE:
                    return GrowthConfiguration.Period.DAY;
            }
        }
        return null;
    }

    /**
     * The String switch is case-sensitive: only "asc" and "desc" are recognised, so "ASC" gives
     * SortType.DEFAULT, and so does null.
     */
    public static SortType getSortTypeFromString(String sortTypeStr) {
        if (sortTypeStr != null) {
            switch (sortTypeStr) {
                case "asc":
                    return SortType.ASCENDING;
                case "desc":
                    return SortType.DESCENDING;
            }
        }
        return SortType.DEFAULT;
    }

    /**
     * DEFAULT and null have no Sort and give null.
     */
    public static Sort getSortFromSortType(SortType sortType) {
        if (sortType == SortType.ASCENDING) {
            return Sort.ASCENDING;
        }
        if (sortType == SortType.DESCENDING) {
            return Sort.DESCENDING;
        }
        return null;
    }
     /**
      * Shortens a month name to its capitalised three-letter form, accepting full or short names
      * in any case, so "SEPTEMBER" and "sep" both give "Sep". Anything else, such as "Sept" or
      * "W5", is returned unchanged, and null stays null.
      */
     public static String getShortHandMonthNotation(String monthName){
        if(monthName !=null){
            switch(monthName.toLowerCase()){
                case "january":
                case "jan":
                    return "Jan";
                case "february":
                case "feb":
                    return "Feb";
                case "march":
                case "mar":
                    return "Mar";
                case "april":
                case "apr":
                    return "Apr";
                case "may":
                    return "May";
                case "june":
                case "jun":
                    return "Jun";
                case "july":
                case "jul":
                    return "Jul";
                case "august":
                case "aug":
                    return "Aug";
                case "september":
                case "sep":
                    return "Sep";
                case "october":
                case "oct":
                    return "Oct";
                case "november":
                case "nov":
                    return "Nov";
                case "december":
                case "dec":
                    return "Dec";
            }
        }
        return monthName;
  
    }
    
    /**
     * Expands a three-letter form through the map, for example "Mar" to "March". When the lookup
     * gives null the input is returned unchanged, so a week label passes straight through.
     */
    public static String getLongHandMonthNotation(String shortHandMonthName){
        if(shortHandMonthName !=null){ 
            String longHandNotation=SHORT_HAND_VS_LONG_HAND_MONTH_NOTATION.getVal(shortHandMonthName);
            if(longHandNotation !=null) return longHandNotation;
        }
        return shortHandMonthName;
    }
    /**
     * Prepares a diagnostic run by appending insight configs to diagnosticICS and filling
     * diagnosticIOConf and diagnosticEntities in place. ONE_VS_ONE adds the
     * change-over-previous-year config, ONE_VS_OTHERS adds deviation-over-average and extreme
     * values, and a null analysis type adds neither.
     */
    public static void applyDiagnosticConfigurations(DiagnosticsConfig diagnosticsConfig, List<DiagnosticIC> diagnosticICS, ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIOConf diagnosticIOConf, DiagnosticInsightsRequestType diagnosticInsightsRequestType, Boolean useLLM, DBDetails dbDetails, String userQuery, Object serviceContext) {
        Boolean addAggMeasuresInExplainBy = Boolean.FALSE;
        if (diagnosticsConfig.getAnalysisType() == DiagnosticAnalysisType.ONE_VS_ONE) {
            diagnosticICS.add(new KeyIFChangeOverPreviousYearInsightConfig());
        } else if (diagnosticsConfig.getAnalysisType() == DiagnosticAnalysisType.ONE_VS_OTHERS) {
            diagnosticICS.add(new KeyIFDeviationOverAverageInsightConfig());
            diagnosticICS.add(new ExtremeValuesInsightConfig());
        }
        // Any request other than WHAT lifts the key-influencer limit by setting it to null and
        // adds four drill-down configs. The config's target key influencers must then be a
        // non-null array, since the code loops over it. A WHAT request caps key influencers at
        // KEYINFLUENCERSMAXLIMIT.
        if (diagnosticInsightsRequestType != DiagnosticInsightsRequestType.WHAT) {
            diagnosticIOConf.setMaxKeyInf(null);
            diagnosticICS.add(new TopContributorsOfKeyInfInsightConfig());
            diagnosticICS.add(new ChangeInCountOverPrevDateInsightConfig());
            diagnosticICS.add(new OutlierDrillDownInsightConfig());
            diagnosticICS.add(new MeasureGrowthAnomalyInsightConfig());
            Criteria[] targetKeyInfluencers = diagnosticsConfig.getTargetKeyInfluencers();
            for (Criteria targetKeyInf : targetKeyInfluencers) {
                if (targetKeyInf != null && InsightFinderUtil.getMeasureColumnTypes().contains(targetKeyInf.getColumnType())) {
                    addAggMeasuresInExplainBy = Boolean.TRUE;
                    break;
                }
            }
        } else {
            diagnosticIOConf.setMaxKeyInf(DiagnosticConstants.KEYINFLUENCERSMAXLIMIT);
        }
        // Explain-by columns set on the config win. Otherwise the backend table may supply them,
        // and ExplainByFinder runs only when that still leaves them null; its result is stored
        // only when it is non-empty.
        if (diagnosticsConfig.getExplainBy() != null) {
            diagnosticEntities.setExplainBy(diagnosticsConfig.getExplainBy());
        } else {
            applyDiagnosticConfigurationsFromBackEndTable(diagnosticEntities, diagnosticInsightsRequestType, dbDetails, serviceContext);
            if (diagnosticEntities.getExplainByColumns() == null) {
                ExplainBy[] explainByColumns = getExplainByColumns(reportEntities, diagnosticEntities, diagnosticIOConf, dbDetails, Boolean.FALSE, useLLM, userQuery, serviceContext);
                if (explainByColumns != null && explainByColumns.length > 0) {
                    diagnosticEntities.setExplainBy(explainByColumns);
                }
            }
        }

    }

    /**
     * Anything other than DECREASE, null included, reads as "Increase".
     */
    public static String getDiagnosticChangeInString(DiagnosticEntities.Change change) {
        if (change == DiagnosticEntities.Change.DECREASE) {
            return "Decrease";
        }
        return "Increase";
    }

    /**
     * Collects the key-influencer values from change-over-previous-date and deviation-over-average
     * insights that answer the user's target influencers. When a target has no values and names
     * the insight's column, the insight's value is kept. Otherwise the value is kept only if it
     * equals one of the target's values, ignoring case. Example: a Region target with no values
     * keeps "East" from a Region insight, and a target with values ["west"] keeps "West". A value
     * matching several targets is added once per match, and a target on another column with no
     * values adds nothing.
     */
    public static String[] getMatchingKeyInfluencers(DiagnosticID[] diagnosticIDS, Criteria[] targetKeyInfluencers) {
        ArrayList<String> matchingKeyInfluencers = new ArrayList<>();
        for (DiagnosticID diagnosticID : diagnosticIDS) {
            // A count change (a KeyIF subclass) tells of a value that its measure insight lists.
            if ((diagnosticID instanceof KeyIFChangeOverPreviousDateInsight && !(diagnosticID instanceof ChangeInCountOverPreviousDateInsight)) || diagnosticID instanceof KeyInfDevOverAverageInsight) {
                String keyInfluencer = null;
                String keyInfluencerColumn = null;
                if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight keyIFChangeOverPreviousDateInsight) {
                    keyInfluencer = keyIFChangeOverPreviousDateInsight.getKeyInfValue();
                    if (keyIFChangeOverPreviousDateInsight.getKeyInfDimension() != null) {
                        keyInfluencerColumn = keyIFChangeOverPreviousDateInsight.getKeyInfDimension().getColumnName();
                    } else if (keyIFChangeOverPreviousDateInsight.getTargetKeyInfMeasure() != null) {
                        keyInfluencerColumn = keyIFChangeOverPreviousDateInsight.getTargetKeyInfMeasure().getColumnName();
                    }
                } else if (diagnosticID instanceof KeyInfDevOverAverageInsight keyInfDevOverAverageInsight) {
                    keyInfluencer = keyInfDevOverAverageInsight.getKeyInfValue();
                    if (keyInfDevOverAverageInsight.getKeyInfDimension() != null) {
                        keyInfluencerColumn = keyInfDevOverAverageInsight.getKeyInfDimension().getColumnName();
                    }
                }
                for (Criteria targetKeyInf : targetKeyInfluencers) {
                    // keyInfluencer must be non-null whenever a target has values, since
                    // equalsIgnoreCase is called on it.
                    if ((targetKeyInf.getCriteriaValues() != null && targetKeyInf.getCriteriaValues().length != 0) || keyInfluencerColumn == null || !keyInfluencerColumn.equalsIgnoreCase(targetKeyInf.getColumnName())) {
                        if (targetKeyInf.getCriteriaValues() != null) {
                            for (String keyInfValue : targetKeyInf.getCriteriaValues()) {
                                if (keyInfluencer.equalsIgnoreCase(keyInfValue)) {
                                    matchingKeyInfluencers.add(keyInfluencer);
                                }
                            }
                        }
                    } else {
                        matchingKeyInfluencers.add(keyInfluencer);
                    }
                }
            }
        }
        return matchingKeyInfluencers.toArray(new String[0]);
    }

    /**
     * Asks ExplainByFinder for the best explain-by columns, with the LLM option as given; any
     * exception is logged and gives null.
     */
    public static ExplainBy[] getExplainByColumns(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIOConf diagnosticIOConf, DBDetails dbDetails, Boolean withFactors, Boolean useLLM, String userQuery, Object serviceContext) {
        try {
            ExplainByFinder explainByFinder = new ExplainByFinder(serviceContext, useLLM);
            return explainByFinder.getBestExplainBy(reportEntities, diagnosticEntities, userQuery, dbDetails, diagnosticIOConf, withFactors);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching ExplainBy columns", e);
        }
        return null;
    }

    /**
     * Finds the columns that could explain the first measure only, using empty report entities,
     * the DEFAULT service and English. The array must be non-empty; otherwise the exception is
     * logged and two empty arrays come back. Explain-by columns of a measure type are returned as
     * measures unless their function is RANGE. A RANGE measure and every other column go to the
     * dimensions. The sets drop duplicates by equals and don't keep the finder's order.
     */
    public static Pair<InsightDimension[], InsightMeasure[]> getExplainableColumns(InsightMeasure[] insightMeasures, Boolean useLLM, DBDetails dbDetails, String userQuery, TimeZone timeZone, Object serviceContext) {
        HashSet<InsightDimension> explainableDimensions = new HashSet<>();
        HashSet<InsightMeasure> explainableMeasures = new HashSet<>();
        try {
            AnalyzeColumn analyzeColumn = DiagnosticUtil.convertInsightMeasuresToAnalyzeColumn(insightMeasures[0]);
            ReportEntities reportEntities = new ReportEntities(new InsightMeasure[0], new InsightDimension[0], new InsightCriteria[0]);
            DiagnosticEntities diagnosticEntities = new DiagnosticEntities(analyzeColumn, null, null, null);
            DiagnosticIOConf diagnosticIOConf = new DiagnosticIOConf(InsightService.DEFAULT, Language.ENGLISH.getValue(), "in", timeZone);
            ExplainBy[] explainByColumns = getExplainByColumns(reportEntities, diagnosticEntities, diagnosticIOConf, dbDetails, Boolean.FALSE, useLLM, userQuery, serviceContext);
            if (explainByColumns != null) {
                for (ExplainBy explainBy : explainByColumns) {
                    ExplainByColumn explainByColumn = explainBy.getExplainByColumn();
                    if (explainByColumn != null) {
                        if (InsightFinderUtil.getMeasureColumnTypes().contains(explainByColumn.getColumnType()) && explainByColumn.getFunction() != Function.RANGE) {
                            explainableMeasures.add(DiagnosticUtil.convertToInsightMeasure(explainByColumn));
                        } else {
                            explainableDimensions.add(DiagnosticUtil.convertToInsightDimension(explainByColumn));
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching explainable columns", e);
        }
        return new Pair<>(explainableDimensions.toArray(new InsightDimension[0]), explainableMeasures.toArray(new InsightMeasure[0]));
    }

    /**
     * Builds an HTML list: a plain heading line, then one numbered line for each driver row that
     * has key "1", with the category in bold followed by " from " and its column. The number
     * counts every row, so a row without key "1" is skipped but still uses up a number, while the
     * line keys stay consecutive. The path diagnostic.drivers.rowDetails is required, and rows
     * follow the JSONObject's key order.
     */
    public static String getDiagnosticWhatNarration(String change, JSONObject diagnosticResponseJSON, String measureColName) {
        Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
        Map<WordToken, TokenProperty> line1Tokens = new LinkedHashMap<>();
        line1Tokens.put(new WordToken("The key drivers that might have influenced the overall " + change + " in " + measureColName + " are:"), new TokenProperty(false, "black"));
        lineToTokens.put(1, line1Tokens);
        JSONObject rowDetailsJson = diagnosticResponseJSON.getJSONObject("diagnostic").getJSONObject("drivers").getJSONObject("rowDetails");
        int currCount = 0;
        for (String rowKey : rowDetailsJson.keySet()) {
            currCount++;
            JSONObject rowJson = rowDetailsJson.getJSONObject(rowKey);
            if (rowJson.has("1")) {
                JSONObject firstColumnJson = rowJson.getJSONObject("1");
                line1Tokens = new LinkedHashMap<>();
                line1Tokens.put(new WordToken(currCount + ". "), new TokenProperty(false, "black"));
                line1Tokens.put(new WordToken(firstColumnJson.getString("categoryName")), new TokenProperty(true, "black"));
                line1Tokens.put(new WordToken(" from "), new TokenProperty(false, "black"));
                line1Tokens.put(new WordToken(firstColumnJson.getString("columnName")), new TokenProperty(false, "black"));
                lineToTokens.put(lineToTokens.size() + 1, line1Tokens);
            }
        }
        return HTMLResponse.generateHTMLResponseNew(lineToTokens, false);
    }

    /**
     * Builds a bold title such as "Reasons for the Increase in Sales (from February ... to March
     * ...)". Only the first value of each period's criteria is used, and its first word is
     * expanded when it is a three-letter month, so "Mar" becomes "March" while a label like "Week
     * 5" stays as it is. ONE_VS_OTHERS shows "<target> vs Other Periods". Any exception while
     * reading the periods, such as a null comparator, is logged and the title goes out without the
     * bracketed part.
     */
    public static String getDiagnosticWhatTitle(String change, String measureColName, DiagnosticsConfig diagnosticsConfig) {
        Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
        Map<WordToken, TokenProperty> line1Tokens = new LinkedHashMap<>();
        StringBuilder titleBuilder = new StringBuilder();
        String periodInfo = null;
        try {
            DiagnosticAnalysisType analysisType = diagnosticsConfig.getAnalysisType();
            String targetPeriod;
            String targetPeriodDisplayName;
            if (analysisType == DiagnosticAnalysisType.ONE_VS_OTHERS) {
                targetPeriod = diagnosticsConfig.getTargetCriteria().getCriteriaValues()[0];
                String[] whiteSpaceTokens = targetPeriod.split(" ");
                String monthPart = whiteSpaceTokens[0];
                String longHandMonth = ComplexQueryUtil.getLongHandMonthNotation(monthPart);
                targetPeriodDisplayName = targetPeriod.replace(monthPart, longHandMonth);
                periodInfo = targetPeriodDisplayName + " vs Other Periods";
            } else {
                targetPeriod = diagnosticsConfig.getTargetCriteria().getCriteriaValues()[0];
                String[] targetWhiteSpaceTokens = targetPeriod.split(" ");
                String targetMonthPart = targetWhiteSpaceTokens[0];
                String targetLongHandMonth = ComplexQueryUtil.getLongHandMonthNotation(targetMonthPart);
                targetPeriodDisplayName = targetPeriod.replace(targetMonthPart, targetLongHandMonth);
                String comparatorPeriod = diagnosticsConfig.getComparatorCriteria().getCriteriaValues()[0];
                String[] comparatorWhiteSpaceTokens = comparatorPeriod.split(" ");
                String comparatorMonthPart = comparatorWhiteSpaceTokens[0];
                String comparatorLongHandMonth = ComplexQueryUtil.getLongHandMonthNotation(comparatorMonthPart);
                String comparatorPeriodDisplayName = comparatorPeriod.replace(comparatorMonthPart, comparatorLongHandMonth);
                periodInfo = "from " + comparatorPeriodDisplayName + " to " + targetPeriodDisplayName;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while adding period info to diagnostic what title", e);
        }
        titleBuilder.append("Reasons for the ").append(change).append(" in ").append(measureColName);
        if (periodInfo != null) {
            titleBuilder.append(" (").append(periodInfo).append(")");
        }

        line1Tokens.put(new WordToken(titleBuilder.toString()), new TokenProperty(true, "black"));
        lineToTokens.put(1, line1Tokens);
        return HTMLResponse.generateHTMLResponseNew(lineToTokens, true);
    }

    /**
     * Turns the drivers section into a table titled "Key Drivers and Their Impact Percentage".
     * Each header joins its "val" tokens after removing parentheses, lower-casing "Impact on
     * Overall " and capitalising the first token, so ["Impact on Overall ", "(Sales)"] gives
     * "Impact on overall Sales". The first token must be non-empty, since its first character is
     * taken. "Potential Drivers" is typed PLAIN and every other header NUMBER.
     */
    public static JSONObject getDiagnosticWhatTableResponse(JSONObject diagnosticResponseJSON) {
        JSONObject columnDetails = diagnosticResponseJSON.getJSONObject("diagnostic").getJSONObject("drivers").getJSONObject("columnDetails");
        List<ColumnHeader> columnHeaders = new ArrayList<>();
        for (String key : columnDetails.keySet()) {
            JSONObject columnDetail = columnDetails.getJSONObject(key);
            JSONArray valArray = columnDetail.getJSONArray("val");
            StringBuilder concatenatedName = new StringBuilder();
            for (int i = 0; i < valArray.length(); i++) {
                String token = valArray.getJSONObject(i).getString("token");
                token = token.equals("Impact on Overall ") ? "Impact on overall " : token;  // Handle specific case for "Impact on Overall "
                token = token.replace("(", "").replace(")", "");
                // Capitalize the first letter for the first element
                if (i == 0) {
                    token = token.substring(0, 1).toUpperCase() + token.substring(1);
                }
                concatenatedName.append(token);
            }
            String type = "NUMBER";
            if (concatenatedName.toString().equalsIgnoreCase("Potential Drivers")) {
                type = "PLAIN";
            }
            columnHeaders.add(new ColumnHeader(concatenatedName.toString(), type));
        }

        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> rowDetails = new ArrayList<>();
        JSONObject rowDetailsJson = diagnosticResponseJSON.getJSONObject("diagnostic").getJSONObject("drivers").getJSONObject("rowDetails");
        int keyIf = 0;
        for (String rowKey : rowDetailsJson.keySet()) {
            // The counter is raised before the test, so rows one to five are kept and the sixth
            // ends the loop.
            if(++keyIf>5) break;
            rowDetails = new ArrayList<>();
            JSONObject rowJson = rowDetailsJson.getJSONObject(rowKey);
            Map<String, Object> row = new LinkedHashMap<>();
            String firstColumn = "", secondColumn = null, thirdColumn = null;
            // Row cells are fixed by key: "1" is "<category> from <column>", "2" is the absolute
            // value, and "3" is the percentage with " %" appended. Header i gets the cell of key
            // i + 1, so a row that lacks a key leaves an empty cell under its header.
            if (rowJson.has("1")) {
                JSONObject firstColumnJson = rowJson.getJSONObject("1");
                firstColumn = firstColumnJson.getString("categoryName") + " from " + firstColumnJson.getString("columnName");
                rowDetails.add(firstColumn);
            }
            if (rowJson.has("2")) {
                JSONObject secondColumnJson = rowJson.getJSONObject("2");
                secondColumn = secondColumnJson.getJSONObject("absoluteVal").getString("value");
                rowDetails.add(String.valueOf(secondColumn));
            }
            if (rowJson.has("3")) {
                JSONObject thirdColumnJson = rowJson.getJSONObject("3");
                thirdColumn = thirdColumnJson.getJSONObject("percentVal").getString("value") + " %";
                rowDetails.add(thirdColumn);
            }
            // A row with none of keys "1", "2" and "3" is left out; rowDetails exists only for
            // this test.
            if (rowDetails.size() > 0) {
                String[] cells = {firstColumn, secondColumn, thirdColumn};
                for (int i = 0; i < columnHeaders.size() && i < cells.length; i++) {
                    row.put(columnHeaders.get(i).getName(), cells[i] != null ? cells[i] : "");
                }
                rows.add(row);
            }
        }
        return TableResponse.generateJSONOutput(columnHeaders, rows, "Key Drivers and Their Impact Percentage");
    }

    /**
     * Single bold line reading "Impact Details of <value>".
     */
    public static String getDiagnosticImpactDetailsTitle(String keyInfluencer) {
        Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
        Map<WordToken, TokenProperty> line1Tokens = new LinkedHashMap<>();
        String impactDetailsTitle = "Impact Details of " + keyInfluencer;
        line1Tokens.put(new WordToken(impactDetailsTitle), new TokenProperty(true, "black"));
        lineToTokens.put(1, line1Tokens);
        return HTMLResponse.generateHTMLResponseNew(lineToTokens, true);
    }

    /**
     * Wraps the impactDetails "value" array as {"type":"insight","value":[{"insightval": ...}]},
     * the same insight shape that getDiagnosticWhyResponse uses for its narrations. The path
     * diagnosticknowmore.impactDetails.value is required.
     */
    public static JSONObject getDiagnosticImpactDetails(JSONObject diagnosticResponseJSON) {
        JSONArray impactDetails = diagnosticResponseJSON.getJSONObject("diagnosticknowmore").getJSONObject("impactDetails").getJSONArray("value");
        JSONArray impactDetailsInsArray = new JSONArray();
        JSONObject insightJSON = new JSONObject();
        JSONObject impactDetailsAsInsight = new JSONObject().put("insightval", impactDetails);
        impactDetailsInsArray.put(impactDetailsAsInsight);
        insightJSON.put("type", "insight");
        insightJSON.put("value", impactDetailsInsArray);
        return insightJSON;
    }

    /**
     * Single bold line such as "Here are some potential reasons for the Decrease in Sales from
     * East".
     */
    public static String getDiagnosticWhyTitle(String change, String measureColName, String keyInfluencer) {
        Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
        Map<WordToken, TokenProperty> line1Tokens = new LinkedHashMap<>();
        line1Tokens.put(new WordToken("Here are some potential reasons for the " + change + " in " + measureColName + " from " + keyInfluencer), new TokenProperty(true, "black"));
        lineToTokens.put(1, line1Tokens);
        return HTMLResponse.generateHTMLResponseNew(lineToTokens, true);
    }

    public static JSONArray getDiagnosticWhyResponse(JSONObject diagnosticResponseJSON) {
        // Each entry is a {"type","value"} object: "html" for a title, which also carries
        // "isTitle": true; "insight" for a narration; "table" for a table built by TableResponse.
        JSONArray diagnosticWhyResponse = new JSONArray();

        JSONArray whyJSONArray = diagnosticResponseJSON.getJSONObject("diagnosticknowmore").getJSONArray("why");
        // Each reason adds an html title numbered from 1 (the number alone when the reason has no
        // title, as the drill-down reasons), then narration "1" as an insight, then narration "2"
        // if present, then its table if it has one, always in this order. Narration "1" is required.
        for (int ind = 0; ind < whyJSONArray.length(); ind++) {
            Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
            Map<WordToken, TokenProperty> line1Tokens = new LinkedHashMap<>();
            JSONObject whyJSON = whyJSONArray.getJSONObject(ind);
            JSONArray titleJSONArray = whyJSON.optJSONArray("title", new JSONArray());
            StringBuilder title = new StringBuilder();
            title.append(ind + 1).append(". ");
            for (int titleInd = 0; titleInd < titleJSONArray.length(); titleInd++) {
                String token = titleJSONArray.getJSONObject(titleInd).getString("token");
                title.append(token);
            }
            line1Tokens.put(new WordToken(title.toString()), new TokenProperty(true, "black"));
            lineToTokens.put(1, line1Tokens);
            JSONObject titleRespJSON = new JSONObject();
            titleRespJSON.put("type", "html");
            titleRespJSON.put("value", HTMLResponse.generateHTMLResponseNew(lineToTokens, true));
            titleRespJSON.put("isTitle", true);
            diagnosticWhyResponse.put(titleRespJSON);

            JSONObject whyNarrationJSON = whyJSON.getJSONObject("narration");
            JSONArray whyNarrations = new JSONArray();
            JSONObject whyInsightJSON = new JSONObject();
            JSONObject individualNarrationJSON = new JSONObject();
            individualNarrationJSON.put("insightval", whyNarrationJSON.getJSONArray("1"));
            whyNarrations.put(individualNarrationJSON);
            whyInsightJSON.put("type", "insight");
            whyInsightJSON.put("value", whyNarrations);
            diagnosticWhyResponse.put(whyInsightJSON);
            if (whyNarrationJSON.has("2")) {
                whyNarrations = new JSONArray();
                whyInsightJSON = new JSONObject();
                individualNarrationJSON = new JSONObject();
                individualNarrationJSON.put("insightval", whyNarrationJSON.getJSONArray("2"));
                whyNarrations.put(individualNarrationJSON);
                whyInsightJSON.put("type", "insight");
                whyInsightJSON.put("value", whyNarrations);
                diagnosticWhyResponse.put(whyInsightJSON);
            }

            if (whyJSON.has("table")) {
                JSONObject tableJSON = TableResponse.generateJSONOutputForWhy(whyJSON.getJSONObject("table"));
                JSONObject tableRespJSON = new JSONObject();
                tableRespJSON.put("type", "table");
                tableRespJSON.put("value", tableJSON);
                diagnosticWhyResponse.put(tableRespJSON);
            }
        }
        return diagnosticWhyResponse;
    }

    /**
     * Puts a {"token":" "} after every token, the last one included, then trims the non-space
     * tokens in a copy. Example: [{"token":" Cut costs "},{"token":"now"}] becomes "Cut costs", "
     * ", "now", " ". Token objects without a "token" key are kept as they are. The input entries
     * must be JSON objects. If the trimming step fails, the spaced but untrimmed list is returned.
     */
    public static JSONArray preProcessRecommendations(JSONArray recommendations) {
        JSONArray spacedOutRecommendations = new JSONArray();
        for (int ind = 0; ind < recommendations.length(); ind++) {
            JSONObject tokenJSON = recommendations.getJSONObject(ind);
            JSONObject spaceTokenJSON = new JSONObject();
            spaceTokenJSON.put("token", " ");
            spacedOutRecommendations.put(tokenJSON);
            spacedOutRecommendations.put(spaceTokenJSON);
        }
        try {
            JSONArray preProcessedRecommendations = new JSONArray();
            for (int ind = 0; ind < spacedOutRecommendations.length(); ind++) {
                // Each token is copied by reserialising, so trimming doesn't change the input
                // objects, which the spaced list still shares.
                JSONObject tokenJSON = new JSONObject(spacedOutRecommendations.getJSONObject(ind).toString());
                if (tokenJSON.has("token")) {
                    String token = tokenJSON.getString("token");
                    if (!token.equals(" ")) {
                        // Trim white spaces from the start and end of the token
                        String trimmedToken = token.trim();
                        tokenJSON.put("token", trimmedToken);
                    }
                }
                preProcessedRecommendations.put(tokenJSON);
            }
            return preProcessedRecommendations;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while pre-processing recommendations", e);
        }
        return spacedOutRecommendations;
    }

    /**
     * Serialises each query detail into one JSON array string, skipping any whose toJSON gives
     * null; the list must be non-null.
     */
    public static String getCQDetailsAsString(List<ComplexQueryDetails> complexQueryDetails) {
        JSONArray complexQueryDetailsJSONArray = new JSONArray();
        for (ComplexQueryDetails targetComplexQueryDetails : complexQueryDetails) {
            JSONObject complexQueryDetailsJSON = targetComplexQueryDetails.toJSON();
            if (complexQueryDetailsJSON != null) {
                complexQueryDetailsJSONArray.put(complexQueryDetailsJSON);
            }
        }
        return complexQueryDetailsJSONArray.toString();
    }

    /**
     * Same as above for visualisation data: entries whose toJSON gives null are skipped, and the
     * list must be non-null.
     */
    public static String getCQDataAsString(List<ComplexQueryData> complexQueryData) {
        JSONArray complexQueryDataJSONArray = new JSONArray();
        for (ComplexQueryData targetComplexQueryData : complexQueryData) {
            JSONObject targetComplexQueryDataJSON = targetComplexQueryData.toJSON();
            if (targetComplexQueryDataJSON != null) {
                complexQueryDataJSONArray.put(targetComplexQueryDataJSON);
            }
        }
        return complexQueryDataJSONArray.toString();
    }

    /**
     * Narrates the first meta's measures, dimensions and criteria as a plain query with an UNKNOWN
     * visualization. Null details, an empty metas array or any exception (logged) give null.
     */
    public static String getFallBackQuery(CQStaticQueryDetails cqStaticQueryDetails, DBDetails dbDetails) {
        try {
            if (cqStaticQueryDetails != null && cqStaticQueryDetails.getComplexQueryMetas().length > 0) {
                ComplexQueryMeta complexQueryMeta = cqStaticQueryDetails.getComplexQueryMetas()[0];
                RAZNarrationEngine narrationEngine = new RAZNarrationEngine();
                InterpretedQuery interpretedQuery = narrationEngine.getInterpretedQuery(complexQueryMeta.getMeasures(), complexQueryMeta.getDimensions(), complexQueryMeta.getCriteria(), VisualizationType.UNKNOWN, false, dbDetails, "RAZ");
                return interpretedQuery.getNarratedQueryString();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting fallback query", e);
        }
        return null;
    }

    /**
     * Returns the first meta, or null. Unlike getFallBackQuery it has no try block, so a null
     * metas array throws.
     */
    public static ComplexQueryMeta getMeta(CQStaticQueryDetails cqStaticQueryDetails) {
        if (cqStaticQueryDetails != null && cqStaticQueryDetails.getComplexQueryMetas().length > 0) {
            return cqStaticQueryDetails.getComplexQueryMetas()[0];
        }
        return null;
    }
//Below method to get KeyInfluencerColumns And ExplainByColumn From backend table
    public static void applyDiagnosticConfigurationsFromBackEndTable(DiagnosticEntities diagnosticEntities, DiagnosticInsightsRequestType diagnosticInsightsRequestType, DBDetails dbDetails, Object serviceContext) {
        // Backend entries replace the explain-by columns and key influencers only when their
        // arrays are non-empty, and "isFormulaCol" switches the analysed column to FORMULA only
        // when its value equals the String "true". With no configuration instance nothing changes.
        // Any exception, such as a null map, is logged as a warning and keeps whatever was set
        // before it.
        try {
            InsightsBackendTableConfiguration insightsBackendTableConfigurationImpl = InsightsBackendTableConfigFactory.getInsightsBackendTableConfigInstance();
            if (insightsBackendTableConfigurationImpl != null) {
                Map<String, Object> configMap = insightsBackendTableConfigurationImpl.getDiagnosticConfigForMeasure(diagnosticEntities, dbDetails, diagnosticInsightsRequestType, serviceContext, false);
                if (configMap.containsKey("explainByColumns") && (((ExplainBy[]) configMap.get("explainByColumns")).length > 0)) {
                    LOGGER.log(Level.INFO, "configured explain by columns");
                    diagnosticEntities.setExplainBy((ExplainBy[]) configMap.get("explainByColumns"));
                }
                if (configMap.containsKey("keyInfluencerColumns") && (((KeyInfluencer[]) configMap.get("keyInfluencerColumns")).length > 0)) {
                    LOGGER.log(Level.INFO, "configured key influencers");
                    diagnosticEntities.setKeyInfluencers((KeyInfluencer[]) configMap.get("keyInfluencerColumns"));
                }
                if (configMap.containsKey("isFormulaCol") && configMap.get("isFormulaCol").equals("true")) {
                    diagnosticEntities.getAnalyzeColumn().setFunction(Function.FORMULA);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while fetching config from the table", e);
        }
    }
    
    /**
     * Stores a value in the user-property map held in the thread-local store when one has been set
     * up for this thread; otherwise nothing happens. The stored object is cast to Map<String,
     * Object> without a check, and any exception is logged as a warning.
     */
    public static void updateUserProp(String prop, Object value) {
        try {
            if (NLPThreadLocal.isInitialized() && NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP")) { // User Property Map
                Object userPropObject = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP");

                if (userPropObject != null) {
                    Map<String, Object> userPropMap = (Map<String, Object>) userPropObject;
                    userPropMap.put(prop, value);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while updating user property", e);
        }
    }

    /**
     * Turns a millisecond date string into an English label for the given function, with short
     * month names and MEDIUM absolute-week display. The week mode is ISO 8601 unless the
     * configuration asks for JAN1_WEEK1, and the first day of the week is copied from the
     * configuration, so weekConfiguration is needed. Any failure is logged and gives null.
     */
    public static String narrateDateInMS(String dateInMS, Function function, WeekConfiguration weekConfiguration) {
        try {
            com.zoho.nlp.insights.configuration.WeekConfiguration.WeekMode weekMode = com.zoho.nlp.insights.configuration.WeekConfiguration.WeekMode.ISO_8601; // iso is the default week mode
            if (weekConfiguration != null && weekConfiguration.getWeekMode() == WeekConfiguration.WeekMode.JAN1_WEEK1) {
                weekMode = com.zoho.nlp.insights.configuration.WeekConfiguration.WeekMode.JAN1_WEEK1; // Get Week mode from week configuration
            }
            com.zoho.nlp.insights.configuration.WeekConfiguration.FirstDayOfWeek firstDayOfWeek = com.zoho.nlp.insights.configuration.WeekConfiguration.FirstDayOfWeek.of(weekConfiguration.getFirstDayOfWeek().getWeekday()); // First day of week configuration
            com.zoho.nlp.insights.configuration.WeekConfiguration insightsWeekConfig = new com.zoho.nlp.insights.configuration.WeekConfiguration(weekMode, firstDayOfWeek, AbsoluteWeekDisplayType.MEDIUM);
            MonthConfiguration monthConfiguration = new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT); // Default month representation is short
            return DateNarrationUtil.getDateNarration(InsightDateUtil.MillisecondDateConversion(null, insightsWeekConfig, dateInMS, function), function, Language.ENGLISH, null, insightsWeekConfig, monthConfiguration);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while narrating date in ms", e);
        }
        return null;
    }
        
    /**
     * Narrates each value in order. Failed narrations are dropped, and values that narrate to the
     * same label collapse into one.
     */
    private static Set<String> narrateDateInMS(Set<String> dateValues, Function function, WeekConfiguration weekConfiguration) {
        LinkedHashSet<String> narratedDateValues = new LinkedHashSet<>();
        for (String dateValue : dateValues) {
           String narratedDate= narrateDateInMS(dateValue,function,weekConfiguration);
           if(narratedDate !=null){
               narratedDateValues.add(narratedDate);
           }
        }
        return narratedDateValues;
    }

    /**
     * Finds the entry whose millisecond key narrates to the category label, narrating every key
     * again on each call; the first match wins, and null comes back when none matches.
     */
    private static Pair<String, String> getNarratedConcentrationValue(Map<String, Pair<String, String>> concentrationMap, String categoryValue, Function function, WeekConfiguration weekConfiguration) {
        for (Map.Entry<String, Pair<String, String>> entry : concentrationMap.entrySet()) {
            if (categoryValue.equals(narrateDateInMS(entry.getKey(), function, weekConfiguration))) {
                return entry.getValue();
            }
        }
        return null;
    }
 
  /**
   * Keeps only the configured categories, in the configuration's order, with their values. For a
   * period concentration on a seasonal date function the keys are millisecond dates, so they are
   * narrated before the test, letting a configured label such as a month name match. The value is
   * then read by the raw key first and by narration otherwise. When no category matches, or an
   * argument is null, the input concentration is returned unchanged. The category array and the
   * category dimension must be non-null.
   */
  public static CategoryConcentration getCategoryFilteredConcentration(CategoryConcentration categoryConcentration, CategoryConfiguration categoryConfiguration, WeekConfiguration weekConfiguration) {
        if (categoryConcentration != null && categoryConfiguration != null) {
            LinkedHashMap<String, Pair<String, String>> filteredConcentrationMap = new LinkedHashMap<>();
            Map<String, Pair<String, String>> concentrationMap = categoryConcentration.getConcentrationMap();
            Set<String> keySet = ((categoryConcentration.isPeriodConcentration()) && (InsightFinderUtil.isSeasonalDateFunction(categoryConfiguration.getCategoryDimension().getFunction())) ? narrateDateInMS(concentrationMap.keySet(),categoryConfiguration.getCategoryDimension().getFunction(),weekConfiguration) : concentrationMap.keySet());
            String[] categoryValues = categoryConfiguration.getCategories();
                for (String categoryValue: categoryValues) {
                if(keySet.contains(categoryValue)){
                    filteredConcentrationMap.put(categoryValue,concentrationMap.containsKey(categoryValue) ? concentrationMap.get(categoryValue) : getNarratedConcentrationValue(concentrationMap, categoryValue, categoryConfiguration.getCategoryDimension().getFunction(), weekConfiguration));
                }
               }
            if (!filteredConcentrationMap.isEmpty()) {
               // The filtered copy keeps the meta, ongoing date details, total sum, period flag
               // and date function of the input, so its total still covers every category, not
               // only the kept ones.
               CategoryConcentration filteredCategoryConcentration = new CategoryConcentration(categoryConcentration.getMeta(), categoryConcentration.getOngoingDateDetails(), categoryConcentration.getTotalSum(), filteredConcentrationMap);
               filteredCategoryConcentration.setPeriodConcentration(categoryConcentration.isPeriodConcentration());
               filteredCategoryConcentration.setDateFunction(categoryConcentration.getDateFunction());
               return filteredCategoryConcentration;
             }
        }
      return categoryConcentration;
    }
        
}
