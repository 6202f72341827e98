/*
 * Static helpers for the query auto-suggestion flow, built around lookup tables that the static
 * initializer fills once at class load. The tables cover the possible functions per entity kind, a
 * sample value and its stemmed form per template, the date functions ruled out by date criteria
 * templates and the reverse, two-way code maps for token, column and UI template types, and the
 * column types each criteria preposition accepts. The methods convert between suggestion spans and
 * NER spans so NER output can be merged with spans the user already accepted. They also filter
 * candidate templates and columns: metadata is fetched through DataModelAPI and column candidates
 * are checked with a combination validator. The remaining helpers split, join and trim query text,
 * and they hold no state besides the static tables.
 */
package com.zoho.nlp.raz.autosuggestion;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.Annotation;
import com.zoho.nlp.engine.AnnotationType;
import com.zoho.nlp.engine.Stemmer;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.CombinationValidatorInterface;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.PhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.PhrasePredictorPosition;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.PhrasePredictorUtil;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.TemplateConstants;
import com.zoho.nlp.raz.autosuggestion.ranking.SuggestionRankingEngine;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.raz.columnvalueprocessor.CriteriaPreposition;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.treedatastructure.trie.TreeConstants;
import com.zoho.nlp.wordprediction.QueryCursorPos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, and every method except getColType is static. The tables below are
 * filled once in the static initializer and only read after that, apart from the public
 * suggestion-code map.
 */
public class ASUtil {

    /**
     * Function names offered for measures, in the order of the constant array they are loaded
     * from. The getter hands out a copy.
     */
    private static final LinkedHashSet<String> MEASUREFUNCTIONS_SET = new LinkedHashSet<String>();
    private static final LinkedHashSet<String> DIMENSIONFUNCTIONS_SET = new LinkedHashSet<String>();
    private static final LinkedHashSet<String> DATEFUNCTIONS_SET = new LinkedHashSet<String>();
    /**
     * Narrower, preferred subset of date functions, kept apart from the full list so callers can
     * offer the best ones first.
     */
    private static final LinkedHashSet<String> BEST_DATEFUNCTIONS_SET = new LinkedHashSet<String>();
    private static final LinkedHashSet<String> DATE_TYPE2_FUNCTIONS_SET = new LinkedHashSet<String>();
    private static final LinkedHashSet<String> BEST_DATE_TYPE2_FUNCTIONS_SET = new LinkedHashSet<String>();
    private static final LinkedHashSet<String> INITIAL_MEASUREFUNCTIONS_SET = new LinkedHashSet<String>();

    /**
     * Sample text per template name, such as a year or a range phrase, used where a template slot
     * needs a concrete example. It is mirrored in stemmed form by the map below.
     */
    private static final HashMap<String, String> TEMPLATE_WISE_DEFAULTVALUE = new HashMap<String, String>();
    /**
     * Same keys as the sample-value map, each value stemmed token by token. The static block fills
     * it right after the sample values are in place.
     */
    private static final HashMap<String, String> TEMPLATE_WISE_DEFAULTSTEMMEDVALUE = new HashMap<String, String>();

    /**
     * Template tokens that count as date criteria without a preposition, used by
     * isDateCriteriaCategory.
     */
    private static final Set<String> DATE_CRITERIA_CATEGORIES = new HashSet<String>();
    private static final Set<String> NUMERIC_CRITERIA_CATEGORIES = new HashSet<String>();
    private static final Set<String> STRING_CRITERIA_WITHOUTPARENT_CATEGORIES = new HashSet<String>();

    /**
     * Date category to its phrase with a leading preposition, for example month to "in month" and
     * day to "on day". The linked map keeps the insertion order for anyone who iterates it.
     */
    private static final LinkedHashMap<String, String> DATECATEGORY_WISE_PHRASEWITHPREP = new LinkedHashMap<String, String>();
    private static final LinkedHashMap<String, String> DATECATEGORY_WISE_PHRASEWITHOUTPREP = new LinkedHashMap<String, String>();

    /**
     * Date criteria template to the date functions it rules out. The sets are shared between
     * templates, so a finer template such as day reuses the same set object as day_month_year and
     * date.
     */
    private static final Map<String, Set<String>> DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS = new HashMap<String, Set<String>>();
    /**
     * Date function key to the date criteria templates it rules out, the reverse direction of the
     * map above.
     */
    private static final Map<String, Set<String>> DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS = new HashMap<String, Set<String>>();

    /**
     * Suggestion category name to its numeric code. Unknown categories fall back to the misc code
     * in getSuggestionCategoryCode.
     */
    public static final Map<String, Integer> SUGGESTION_VS_SUGGESTIONCODE = new HashMap<String, Integer>();
    /**
     * Two-way map between token type names and their JSON codes, read by getTemplate and
     * getTemplateCode.
     */
    private static final BidirectionalMap<String, Integer> TOKEN_TYPEVSCODE = new BidirectionalMap<String, Integer>();
    private static final BidirectionalMap<ColumnType, Integer> COLUMN_TYPEVSCODE = new BidirectionalMap<ColumnType, Integer>();
    private static final BidirectionalMap<String, Integer> UITEMPLATE_TYPEVSCODE = new BidirectionalMap<String, Integer>();

    private static final Set<ColumnType> DIMENSION_COLUMNTYPE_SET = new HashSet<ColumnType>();
    private static final Set<ColumnType> MEASURE_COLUMNTYPE_SET = new HashSet<ColumnType>();

    /**
     * Optional group 1 takes the whole text, and only when it starts with a non-whitespace
     * character; group 2 takes a single trailing whitespace character at the end. A match
     * therefore needs only a trailing whitespace character.
     */
    private static Pattern startsWithAlphaNumEndsWithSpacePattern = Pattern.compile("(^\\S.*)?([\\t\\r\\n\\s])$");
    /**
     * Matches only when the whole string is one or more whitespace characters, so an empty string
     * does not match.
     */
    private static Pattern startsWithWhiteSpacePattern = Pattern.compile("^[\\t\\s]+$");
    private static Pattern whiteSpacePattern = Pattern.compile("[\\t\\s]+");
    /**
     * A single literal space; unlike whiteSpacePattern it leaves tabs and other whitespace alone.
     */
    private static Pattern replaceWhiteSpacePattern = Pattern.compile(" ");

    /**
     * Criteria preposition to the column types whose columns may follow it, read by
     * getMetaDataInfoForPrep.
     */
    private static final Map<CriteriaPreposition, Set<ColumnType>> CRITERIAPREPOSITION_VS_COLUMNTYPES = new HashMap<>();
    
    private static final Logger LOGGER = Logger.getLogger(ASUtil.class.getName());


    static {
        // The constant arrays are copied into linked sets so that lookups are by membership while
        // the order of the arrays is kept for the copies callers get.
        MEASUREFUNCTIONS_SET.addAll(Arrays.asList(ASEngineConstants.POSSIBLE_MEASURE_FUNCTIONS));
        DIMENSIONFUNCTIONS_SET.addAll(Arrays.asList(ASEngineConstants.POSSIBLE_DIMENSION_FUNCTIONS));
        DATEFUNCTIONS_SET.addAll(Arrays.asList(ASEngineConstants.POSSIBLE_DATE_FUNCTIONS));
        BEST_DATEFUNCTIONS_SET.addAll(Arrays.asList(ASEngineConstants.BEST_DATE_FUNCTIONS));
        DATE_TYPE2_FUNCTIONS_SET.addAll(Arrays.asList(ASEngineConstants.POSSIBLE_DATETYPE2_FUNCTIONS));
        BEST_DATE_TYPE2_FUNCTIONS_SET.addAll(Arrays.asList(ASEngineConstants.BEST_DATETYPE2_FUNCTIONS));
        INITIAL_MEASUREFUNCTIONS_SET.addAll(Arrays.asList(ASEngineConstants.INITIAL_MEASUREFUNCTIONS));

        TEMPLATE_WISE_DEFAULTVALUE.put("dimension", "product");
        TEMPLATE_WISE_DEFAULTVALUE.put("measure", "sales");
        TEMPLATE_WISE_DEFAULTVALUE.put("datecriteriakey", "order-date");
        TEMPLATE_WISE_DEFAULTVALUE.put("stringcriteriakey", "category");
        TEMPLATE_WISE_DEFAULTVALUE.put("numericcriteriakey", "profit");
        TEMPLATE_WISE_DEFAULTVALUE.put("measurefunction", "total");
        TEMPLATE_WISE_DEFAULTVALUE.put("dimensionfunction", "actual");
        TEMPLATE_WISE_DEFAULTVALUE.put("datefunction", "yearly");
        TEMPLATE_WISE_DEFAULTVALUE.put("datefunctiontype2", "year");
        TEMPLATE_WISE_DEFAULTVALUE.put("datecriteria", "2016");
        TEMPLATE_WISE_DEFAULTVALUE.put("implicit", "today");
        TEMPLATE_WISE_DEFAULTVALUE.put("relativedate", "last year");
        TEMPLATE_WISE_DEFAULTVALUE.put("month", "march");
        TEMPLATE_WISE_DEFAULTVALUE.put("quarter", "first quarter");
        TEMPLATE_WISE_DEFAULTVALUE.put("weekname", "sunday");
        TEMPLATE_WISE_DEFAULTVALUE.put("year", "2016");
        TEMPLATE_WISE_DEFAULTVALUE.put("month_year", "march 2016");
        TEMPLATE_WISE_DEFAULTVALUE.put("day_month_year", "2nd march 2016");
        TEMPLATE_WISE_DEFAULTVALUE.put("day_year", "2nd 2016");
        TEMPLATE_WISE_DEFAULTVALUE.put("date", "02/03/1994");
        TEMPLATE_WISE_DEFAULTVALUE.put("week", "week 1");
        TEMPLATE_WISE_DEFAULTVALUE.put("week_year", "week 1 OF 2016");
        TEMPLATE_WISE_DEFAULTVALUE.put("quarter_year", "1st quarter of 2016");
        TEMPLATE_WISE_DEFAULTVALUE.put("rangedate", "from 2010 to 2016");
        TEMPLATE_WISE_DEFAULTVALUE.put("numericcriteria", "10000");
        TEMPLATE_WISE_DEFAULTVALUE.put("greater", "above 10000");
        TEMPLATE_WISE_DEFAULTVALUE.put("lesser", "below 10000");
        TEMPLATE_WISE_DEFAULTVALUE.put("range", "between 10000 and 20000");
        TEMPLATE_WISE_DEFAULTVALUE.put("criteria", "acme");
        TEMPLATE_WISE_DEFAULTVALUE.put("in_criteria", "acme");
        TEMPLATE_WISE_DEFAULTVALUE.put("on_criteria", "acme");
        TEMPLATE_WISE_DEFAULTVALUE.put("for_criteria", "acme");
        TEMPLATE_WISE_DEFAULTVALUE.put("by_criteria", "acme");
        TEMPLATE_WISE_DEFAULTVALUE.put("criteria_withparent", "acme");
        TEMPLATE_WISE_DEFAULTVALUE.put("topbottom", "top 10");


        // Builds the stemmed counterpart of each sample value: split on spaces, stem each token,
        // join with single spaces. For "last year" that is two tokens stemmed one by one and
        // rejoined, so the multi-word value keeps its token count. This loop calls static methods
        // of this class while the class is still initializing, which works because those methods
        // use only their arguments and a new Stemmer.
        for (Iterator<Map.Entry<String, String>> iterator = TEMPLATE_WISE_DEFAULTVALUE.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            String valueTokens[] = ASUtil.splitByWhilteSpace(value);
            String stemmedToknes[] = ASUtil.getStemmedTokens(valueTokens);
            String stemmedValue = ASUtil.mergeByWhiteSpace(stemmedToknes);
            TEMPLATE_WISE_DEFAULTSTEMMEDVALUE.put(key, stemmedValue);
        }

        // Loaded from TemplateConstants so the category checks below follow the template
        // definitions rather than a copy kept here.
        DATE_CRITERIA_CATEGORIES.addAll(Arrays.asList(TemplateConstants.ASTEMPLATE_DC_WITHOUT_PREP_PHRASES));
        NUMERIC_CRITERIA_CATEGORIES.addAll(Arrays.asList(TemplateConstants.ASTEMPLATE_NC_ALL_WITHOUT_PREP_PHRASES));
        STRING_CRITERIA_WITHOUTPARENT_CATEGORIES.addAll(Arrays.asList(TemplateConstants.ASTEMPLATE_SC_WITHOUT_PREP_PHRASES));

        // Each date category gets the preposition that reads naturally before it: "in" for year,
        // month, week and quarter forms, "on" for days, dates and weekdays, "is" for implicit and
        // range dates, and "for" for relative dates.
        DATECATEGORY_WISE_PHRASEWITHPREP.put("year", "in year");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("month_year", "in month_year");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("month", "in month");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("day", "on day");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("day_month_year", "on day_month_year");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("day_year", "on day_year");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("day_month", "on day_month");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("date", "on date");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("week", "in week");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("week_year", "in week_year");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("quarter", "in quarter");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("quarter_year", "in quarter_year");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("weekname", "on weekname");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("implicit", "is implicit");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("rangedate", "is rangedate");
        DATECATEGORY_WISE_PHRASEWITHPREP.put("relativedate", "for relativedate");

        // Same keys as the preposition map, with each phrase equal to the bare category name.
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("year", "year");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("month_year", "month_year");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("month", "month");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("day", "day");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("day_month_year", "day_month_year");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("day_year", "day_year");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("day_month", "day_month");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("date", "date");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("week", "week");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("week_year", "week_year");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("quarter", "quarter");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("quarter_year", "quarter_year");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("weekname", "weekname");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("implicit", "implicit");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("rangedate", "rangedate");
        DATECATEGORY_WISE_PHRASEWITHOUTPREP.put("relativedate", "relativedate");

        // The restriction sets grow from coarse to fine. Year holds 2 names, quarter adds 3 for 5,
        // month adds 3 for 8, week adds 3 for 11, day adds daily, day and date for 14, and hour
        // adds 3 for 17. A finer date criteria template rules out every function at its own grain
        // or coarser.
        Set<String> restrictedFunctionsForYear = new HashSet<String>();
        restrictedFunctionsForYear.add("yearly");
        restrictedFunctionsForYear.add("year");

        Set<String> restrictedFunctionsForQuarter = new HashSet<String>();
        restrictedFunctionsForQuarter.add("yearly");
        restrictedFunctionsForQuarter.add("year");
        restrictedFunctionsForQuarter.add("quarterly");
        restrictedFunctionsForQuarter.add("seasonal quarter");
        restrictedFunctionsForQuarter.add("quarter");

        Set<String> restrictedFunctionsForMonth = new HashSet<String>();
        restrictedFunctionsForMonth.add("yearly");
        restrictedFunctionsForMonth.add("year");
        restrictedFunctionsForMonth.add("quarterly");
        restrictedFunctionsForMonth.add("seasonal quarter");
        restrictedFunctionsForMonth.add("quarter");
        restrictedFunctionsForMonth.add("monthly");
        restrictedFunctionsForMonth.add("seasonal month");
        restrictedFunctionsForMonth.add("month");

        Set<String> restrictedFunctionsForWeek = new HashSet<String>();
        restrictedFunctionsForWeek.add("yearly");
        restrictedFunctionsForWeek.add("year");
        restrictedFunctionsForWeek.add("quarterly");
        restrictedFunctionsForWeek.add("seasonal quarter");
        restrictedFunctionsForWeek.add("quarter");
        restrictedFunctionsForWeek.add("monthly");
        restrictedFunctionsForWeek.add("seasonal month");
        restrictedFunctionsForWeek.add("month");
        restrictedFunctionsForWeek.add("weekly");
        restrictedFunctionsForWeek.add("seasonal week");
        restrictedFunctionsForWeek.add("week");

        Set<String> restrictedFunctionsForDay = new HashSet<String>();
        restrictedFunctionsForDay.add("yearly");
        restrictedFunctionsForDay.add("year");
        restrictedFunctionsForDay.add("quarterly");
        restrictedFunctionsForDay.add("seasonal quarter");
        restrictedFunctionsForDay.add("quarter");
        restrictedFunctionsForDay.add("monthly");
        restrictedFunctionsForDay.add("seasonal month");
        restrictedFunctionsForDay.add("month");
        restrictedFunctionsForDay.add("weekly");
        restrictedFunctionsForDay.add("seasonal week");
        restrictedFunctionsForDay.add("week");
        restrictedFunctionsForDay.add("daily");
        restrictedFunctionsForDay.add("day");
        restrictedFunctionsForDay.add("date");

        Set<String> restrictedFunctionsForHour = new HashSet<String>();
        restrictedFunctionsForHour.add("yearly");
        restrictedFunctionsForHour.add("year");
        restrictedFunctionsForHour.add("quarterly");
        restrictedFunctionsForHour.add("seasonal quarter");
        restrictedFunctionsForHour.add("quarter");
        restrictedFunctionsForHour.add("monthly");
        restrictedFunctionsForHour.add("seasonal month");
        restrictedFunctionsForHour.add("month");
        restrictedFunctionsForHour.add("weekly");
        restrictedFunctionsForHour.add("seasonal week");
        restrictedFunctionsForHour.add("week");
        restrictedFunctionsForHour.add("daily");
        restrictedFunctionsForHour.add("day");
        restrictedFunctionsForHour.add("date");
        restrictedFunctionsForHour.add("hourly");
        restrictedFunctionsForHour.add("hour");
        restrictedFunctionsForHour.add("date and time");

        // Templates of the same grain share one set object. Quarter and quarter_year both map to
        // the quarter set, and every day-level template, implicit included, maps to the day set.
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("year", restrictedFunctionsForYear);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("quarter", restrictedFunctionsForQuarter);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("quarter_year", restrictedFunctionsForQuarter);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("month", restrictedFunctionsForMonth);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("month_year", restrictedFunctionsForMonth);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("week_year", restrictedFunctionsForWeek);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("week", restrictedFunctionsForWeek);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("day", restrictedFunctionsForDay);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("day_month_year", restrictedFunctionsForDay);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("day_year", restrictedFunctionsForDay);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("day_month", restrictedFunctionsForDay);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("date", restrictedFunctionsForDay);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("implicit", restrictedFunctionsForDay);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("hour", restrictedFunctionsForHour);
        DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.put("hour", restrictedFunctionsForHour);

        // Reverse rules, keyed by date function. The year function rules out 15 templates
        // including year itself, the quarter set drops year for 14, the month set also drops
        // quarter and quarter_year for 12, the week set keeps only week and day-level templates
        // for 10, the date set keeps 7 day-level ones, and the date-time set has the same 6
        // without hour.
        Set<String> restictedDateCriteriaForYearFunction = new HashSet<String>();
        restictedDateCriteriaForYearFunction.add("year");
        restictedDateCriteriaForYearFunction.add("month_year");
        restictedDateCriteriaForYearFunction.add("month");
        restictedDateCriteriaForYearFunction.add("day");
        restictedDateCriteriaForYearFunction.add("day_month_year");
        restictedDateCriteriaForYearFunction.add("day_year");
        restictedDateCriteriaForYearFunction.add("day_month");
        restictedDateCriteriaForYearFunction.add("date");
        restictedDateCriteriaForYearFunction.add("week");
        restictedDateCriteriaForYearFunction.add("week_year");
        restictedDateCriteriaForYearFunction.add("quarter");
        restictedDateCriteriaForYearFunction.add("quarter_year");
        restictedDateCriteriaForYearFunction.add("weekname");
        restictedDateCriteriaForYearFunction.add("implicit");
        restictedDateCriteriaForYearFunction.add("hour");

        Set<String> restictedDateCriteriaForQuarterFunction = new HashSet<String>();
        restictedDateCriteriaForQuarterFunction.add("month_year");
        restictedDateCriteriaForQuarterFunction.add("month");
        restictedDateCriteriaForQuarterFunction.add("day");
        restictedDateCriteriaForQuarterFunction.add("day_month_year");
        restictedDateCriteriaForQuarterFunction.add("day_year");
        restictedDateCriteriaForQuarterFunction.add("day_month");
        restictedDateCriteriaForQuarterFunction.add("date");
        restictedDateCriteriaForQuarterFunction.add("week");
        restictedDateCriteriaForQuarterFunction.add("week_year");
        restictedDateCriteriaForQuarterFunction.add("quarter");
        restictedDateCriteriaForQuarterFunction.add("quarter_year");
        restictedDateCriteriaForQuarterFunction.add("weekname");
        restictedDateCriteriaForQuarterFunction.add("implicit");
        restictedDateCriteriaForQuarterFunction.add("hour");

        Set<String> restictedDateCriteriaForMonthFunction = new HashSet<String>();
        restictedDateCriteriaForMonthFunction.add("month_year");
        restictedDateCriteriaForMonthFunction.add("month");
        restictedDateCriteriaForMonthFunction.add("day");
        restictedDateCriteriaForMonthFunction.add("day_month_year");
        restictedDateCriteriaForMonthFunction.add("day_year");
        restictedDateCriteriaForMonthFunction.add("day_month");
        restictedDateCriteriaForMonthFunction.add("date");
        restictedDateCriteriaForMonthFunction.add("week");
        restictedDateCriteriaForMonthFunction.add("week_year");
        restictedDateCriteriaForMonthFunction.add("weekname");
        restictedDateCriteriaForMonthFunction.add("implicit");
        restictedDateCriteriaForMonthFunction.add("hour");

        Set<String> restictedDateCriteriaForWeekFunction = new HashSet<String>();
        restictedDateCriteriaForWeekFunction.add("day");
        restictedDateCriteriaForWeekFunction.add("day_month_year");
        restictedDateCriteriaForWeekFunction.add("day_year");
        restictedDateCriteriaForWeekFunction.add("day_month");
        restictedDateCriteriaForWeekFunction.add("date");
        restictedDateCriteriaForWeekFunction.add("week");
        restictedDateCriteriaForWeekFunction.add("week_year");
        restictedDateCriteriaForWeekFunction.add("weekname");
        restictedDateCriteriaForWeekFunction.add("implicit");
        restictedDateCriteriaForWeekFunction.add("hour");

        Set<String> restictedDateCriteriaForDateFunction = new HashSet<String>();
        restictedDateCriteriaForDateFunction.add("day");
        restictedDateCriteriaForDateFunction.add("day_month_year");
        restictedDateCriteriaForDateFunction.add("day_year");
        restictedDateCriteriaForDateFunction.add("day_month");
        restictedDateCriteriaForDateFunction.add("date");
        restictedDateCriteriaForDateFunction.add("implicit");
        restictedDateCriteriaForDateFunction.add("hour");

        Set<String> restictedDateCriteriaForDateTimeFunction = new HashSet<String>();
        restictedDateCriteriaForDateTimeFunction.add("day");
        restictedDateCriteriaForDateTimeFunction.add("day_month_year");
        restictedDateCriteriaForDateTimeFunction.add("day_year");
        restictedDateCriteriaForDateTimeFunction.add("day_month");
        restictedDateCriteriaForDateTimeFunction.add("date");
        restictedDateCriteriaForDateTimeFunction.add("implicit");

        // The abs-prefixed keys share the same set as their plain counterparts, so absmonth and
        // month give identical results.
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("year", restictedDateCriteriaForYearFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("absquarter", restictedDateCriteriaForQuarterFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("quarter", restictedDateCriteriaForQuarterFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("absmonth", restictedDateCriteriaForMonthFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("month", restictedDateCriteriaForMonthFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("absweek", restictedDateCriteriaForWeekFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("week", restictedDateCriteriaForWeekFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("fulldate", restictedDateCriteriaForDateFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("day", restictedDateCriteriaForWeekFunction);
        DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.put("datetime", restictedDateCriteriaForDateTimeFunction);

        // Each name and code pair is stored both ways, so getTemplate and getTemplateCode can each
        // be answered with one lookup.
        TOKEN_TYPEVSCODE.put("dimension", ASJSONConstants.TYPE_DIMENSION_CODE);
        TOKEN_TYPEVSCODE.put("datefunction", ASJSONConstants.TYPE_DATEFUNCTION_CODE);
        TOKEN_TYPEVSCODE.put("measure", ASJSONConstants.TYPE_MEASURE_CODE);
        TOKEN_TYPEVSCODE.put("group", ASJSONConstants.TYPE_GROUP_CODE);
        TOKEN_TYPEVSCODE.put("criteria", ASJSONConstants.TYPE_CRITERIA_CODE);
        TOKEN_TYPEVSCODE.put("negation", ASJSONConstants.TYPE_NEGATION_CODE);

        TOKEN_TYPEVSCODE.put("datecriteria", ASJSONConstants.TYPE_DATECRITERIA_CODE);
        TOKEN_TYPEVSCODE.put("topbottom", ASJSONConstants.TYPE_TOPBOTTOM_CODE);
        TOKEN_TYPEVSCODE.put("numericcriteria", ASJSONConstants.TYPE_NUMERICCRITERIA_CODE);
        TOKEN_TYPEVSCODE.put("range", ASJSONConstants.TYPE_RANGE_CODE);
        TOKEN_TYPEVSCODE.put("greater", ASJSONConstants.TYPE_GREATER_CODE);
        TOKEN_TYPEVSCODE.put("lesser", ASJSONConstants.TYPE_LESSER_CODE);

        TOKEN_TYPEVSCODE.put("function", ASJSONConstants.TYPE_FUNCTION_CODE);
        TOKEN_TYPEVSCODE.put("windowfunction", ASJSONConstants.TYPE_WINDOWFUNCTION_CODE);
        TOKEN_TYPEVSCODE.put("criteriaKey", ASJSONConstants.TYPE_CRITERIAKEY_CODE);
        TOKEN_TYPEVSCODE.put("sort", ASJSONConstants.TYPE_SORT_CODE);
        TOKEN_TYPEVSCODE.put("reporttype", ASJSONConstants.TYPE_REPORTTYPE_CODE);

        TOKEN_TYPEVSCODE.put("table", ASJSONConstants.TYPE_TABLE_CODE);
        TOKEN_TYPEVSCODE.put("other", ASJSONConstants.TYPE_OTHER_CODE);
        TOKEN_TYPEVSCODE.put("querysuggestion", ASJSONConstants.TYPE_QUERYSUGGESTION);
        TOKEN_TYPEVSCODE.put("column", ASJSONConstants.TYPE_COLUMN);
        TOKEN_TYPEVSCODE.put("whType", ASJSONConstants.TYPE_WHTYPE);
        
        // Every ColumnType listed here gets a code, so getColTypeCode returns one for each of
        // these types.
        COLUMN_TYPEVSCODE.put(ColumnType.PLAIN, ASJSONConstants.PLAIN_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.MULTI_LINE, ASJSONConstants.MULTI_LINE_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.EMAIL, ASJSONConstants.EMAIL_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.URL, ASJSONConstants.URL_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.AUTO, ASJSONConstants.AUTO_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.NUMBER, ASJSONConstants.NUMBER_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.POSITIVE_NUMBER, ASJSONConstants.POSITIVE_NUMBER_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.DECIMAL_NUMBER, ASJSONConstants.DECIMAL_NUMBER_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.CURRENCY, ASJSONConstants.CURRENCY_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.PERCENT, ASJSONConstants.PERCENT_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.GEO, ASJSONConstants.GEO_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.DATE, ASJSONConstants.DATE_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.BOOLEAN, ASJSONConstants.BOOLEAN_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.PERSON, ASJSONConstants.PERSON_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.ORG, ASJSONConstants.ORG_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.ENUM, ASJSONConstants.ENUM_CODE);
        COLUMN_TYPEVSCODE.put(ColumnType.NO_TYPE, ASJSONConstants.NO_TYPE_CODE);

        UITEMPLATE_TYPEVSCODE.put("table", ASJSONConstants.UITEMPLATE_TABLE_CODE);
        UITEMPLATE_TYPEVSCODE.put("tableAndColumn", ASJSONConstants.UITEMPLATE_TABLECOLUMN_CODE);
        UITEMPLATE_TYPEVSCODE.put("noTableAndColumn", ASJSONConstants.UITEMPLATE_NO_TABLE_COLUMN_CODE);

        // The category "filter" is stored under the criteria key code, so filter suggestions and
        // criteria key suggestions share a code.
        SUGGESTION_VS_SUGGESTIONCODE.put("dimension", ASJSONConstants.SUG_DIMENSION);
        SUGGESTION_VS_SUGGESTIONCODE.put("measure", ASJSONConstants.SUG_MEASURE);
        SUGGESTION_VS_SUGGESTIONCODE.put("column", ASJSONConstants.SUG_COLUMN);
        SUGGESTION_VS_SUGGESTIONCODE.put("filter", ASJSONConstants.SUG_CRITERIAKEY);
        SUGGESTION_VS_SUGGESTIONCODE.put("function", ASJSONConstants.SUG_FUNCTION);
        SUGGESTION_VS_SUGGESTIONCODE.put("datecriteria", ASJSONConstants.SUG_DATECR);
        SUGGESTION_VS_SUGGESTIONCODE.put("criteria", ASJSONConstants.SUG_STRCR);
        SUGGESTION_VS_SUGGESTIONCODE.put("numericcriteria", ASJSONConstants.SUG_NUMCR);
        SUGGESTION_VS_SUGGESTIONCODE.put("reporttype", ASJSONConstants.SUG_REPORTSTYPE);
        SUGGESTION_VS_SUGGESTIONCODE.put("sort", ASJSONConstants.SUG_SORT);
        SUGGESTION_VS_SUGGESTIONCODE.put("misc", ASJSONConstants.SUG_MISC);
        SUGGESTION_VS_SUGGESTIONCODE.put("topbottom", ASJSONConstants.SUG_TOPBOT);
        SUGGESTION_VS_SUGGESTIONCODE.put("datefunction", ASJSONConstants.SUG_DATEFUNCTION);
        SUGGESTION_VS_SUGGESTIONCODE.put("querysuggestion", ASJSONConstants.TYPE_QUERYSUGGESTION);

        // Column types treated as dimension candidates; getDimensionColumnTypes returns this set
        // itself.
        DIMENSION_COLUMNTYPE_SET.add(ColumnType.PLAIN);
        DIMENSION_COLUMNTYPE_SET.add(ColumnType.MULTI_LINE);
        DIMENSION_COLUMNTYPE_SET.add(ColumnType.EMAIL);
        DIMENSION_COLUMNTYPE_SET.add(ColumnType.URL);
        DIMENSION_COLUMNTYPE_SET.add(ColumnType.GEO);
        DIMENSION_COLUMNTYPE_SET.add(ColumnType.DATE);
        DIMENSION_COLUMNTYPE_SET.add(ColumnType.BOOLEAN);

        // Column types treated as measure candidates; getMeasureColumnTypes returns this set
        // itself.
        MEASURE_COLUMNTYPE_SET.add(ColumnType.NUMBER);
        MEASURE_COLUMNTYPE_SET.add(ColumnType.POSITIVE_NUMBER);
        MEASURE_COLUMNTYPE_SET.add(ColumnType.DECIMAL_NUMBER);
        MEASURE_COLUMNTYPE_SET.add(ColumnType.CURRENCY);
        MEASURE_COLUMNTYPE_SET.add(ColumnType.PERCENT);
        
        // BY accepts person, organization, enum, plain, email and URL columns. The set is cloned
        // before it is stored, so the later clone for FOR can add GEO without changing BY's entry.
        HashSet<ColumnType> prepByColumnTypes = new LinkedHashSet<>();
        prepByColumnTypes.add(ColumnType.PERSON);
        prepByColumnTypes.add(ColumnType.ORG);
        prepByColumnTypes.add(ColumnType.ENUM);
        prepByColumnTypes.add(ColumnType.PLAIN);
        prepByColumnTypes.add(ColumnType.EMAIL);
        prepByColumnTypes.add(ColumnType.URL);
        CRITERIAPREPOSITION_VS_COLUMNTYPES.put(CriteriaPreposition.BY, (HashSet) prepByColumnTypes.clone());
        
        // FOR is BY's six types plus GEO, seven in all.
        HashSet<ColumnType> prepForColumnTypes = (HashSet) prepByColumnTypes.clone();
        prepForColumnTypes.add(ColumnType.GEO);
        CRITERIAPREPOSITION_VS_COLUMNTYPES.put(CriteriaPreposition.FOR, prepForColumnTypes);

        // IN, AT and ON each get their own copy of the GEO-only set, so a change to one
        // preposition's set would not reach the others.
        HashSet<ColumnType> prepInColumnTypes = new LinkedHashSet<>();
        prepInColumnTypes.add(ColumnType.GEO);
        CRITERIAPREPOSITION_VS_COLUMNTYPES.put(CriteriaPreposition.IN, (HashSet) prepInColumnTypes.clone());
        CRITERIAPREPOSITION_VS_COLUMNTYPES.put(CriteriaPreposition.AT, (HashSet) prepInColumnTypes.clone());
        CRITERIAPREPOSITION_VS_COLUMNTYPES.put(CriteriaPreposition.ON, (HashSet) prepInColumnTypes.clone());
    }

    /**
     * Maps a real column ID into a space relative to the database ID. An ID at or above dbID
     * becomes its offset, and a smaller ID becomes its own negation. With dbID 1000, ID 1005 gives
     * 5 and ID 7 gives -7; getOriginalID reverses both cases. Null arguments fail on unboxing.
     */
    public static Long getVirtualID(Long dbID, Long originalID) {
        Long virtualColumnID = originalID - dbID;
        if (virtualColumnID < 0L) {
            return -originalID;
        } else {
            return virtualColumnID;
        }
    }

    /**
     * Inverse of getVirtualID: a negative value is negated back to the real ID, and a non-negative
     * one is added to dbID. With dbID 1000, 5 gives 1005 and -7 gives 7.
     */
    public static Long getOriginalID(Long dbID, Long virtualID) {
        if (virtualID < 0L) {
            return -virtualID;
        } else {
            return dbID + virtualID;
        }
    }

    /**
     * Looks up the UI template name for a code through the two-way map; a null code returns null
     * without a lookup.
     */
    public static String getUITemplate(Integer uiTemplateCode) {
        if (uiTemplateCode != null) {
            return UITEMPLATE_TYPEVSCODE.getKey(uiTemplateCode);
        }
        return null;
    }

    public static Integer getUITemplateCode(String uiTemplate) {
        if (uiTemplate != null) {
            return UITEMPLATE_TYPEVSCODE.getVal(uiTemplate);
        }
        return null;
    }

    /**
     * Reverse lookup from column type code to ColumnType. This method is not static, unlike its
     * sibling getColTypeCode.
     */
    public ColumnType getColType(Integer colTypeCode) {
        if (colTypeCode != null) {
            return COLUMN_TYPEVSCODE.getKey(colTypeCode);
        }
        return null;
    }

    public static Integer getColTypeCode(ColumnType columnType) {
        if (columnType != null) {
            return COLUMN_TYPEVSCODE.getVal(columnType);
        }
        return null;
    }

    public static String getTemplate(Integer templateCode) {
        if (templateCode != null) {
            return TOKEN_TYPEVSCODE.getKey(templateCode);
        }
        return null;
    }

    public static Integer getTemplateCode(String template) {
        if (template != null) {
            return TOKEN_TYPEVSCODE.getVal(template);
        }
        return null;
    }

    /**
     * Resolves a category name to its suggestion code; any name not in the map, for example a
     * category unknown to the static block, gets the misc code instead of null.
     */
    public static Integer getSuggestionCategoryCode(String suggestionCategory) {
        if (SUGGESTION_VS_SUGGESTIONCODE != null) {
            if (SUGGESTION_VS_SUGGESTIONCODE.containsKey(suggestionCategory)) {
                return SUGGESTION_VS_SUGGESTIONCODE.get(suggestionCategory);
            } else {
                return ASJSONConstants.SUG_MISC;
            }
        } else {
            return ASJSONConstants.SUG_MISC;
        }
    }

    /**
     * Keeps only the possible columns whose column ID also appears among the candidates. With
     * possible IDs 1, 2 and 3 and candidate IDs 2 and 5, only column 2 is returned. When the
     * candidates are null or empty, the possible array is returned as is, the same reference,
     * without filtering. If possible is null while candidates exist, an empty array results.
     */
    public static MetaDataInfo[] getValidMetaDataInformation(MetaDataInfo[] possibleMetaDataInformation, MetaDataInfo[] candidateMetaDataInformation) {
        List<MetaDataInfo> validMetaDataInformation = new ArrayList<MetaDataInfo>();
        Set<Long> candidateColumnIDS = new HashSet<>();
        if (candidateMetaDataInformation != null) {
            for (int i = 0; i < candidateMetaDataInformation.length; i++) {
                candidateColumnIDS.add(candidateMetaDataInformation[i].getColumnID());
            }
        }

        if (candidateColumnIDS.isEmpty()) {
            return possibleMetaDataInformation; //when there is no prev location
        }

        if (possibleMetaDataInformation != null) {
            for (MetaDataInfo columnDetails : possibleMetaDataInformation) {
                Long columnID = columnDetails.getColumnID();
                if (candidateColumnIDS.contains(columnID)) {
                    validMetaDataInformation.add(columnDetails);
                }
            }
        }
        return validMetaDataInformation.toArray(new MetaDataInfo[validMetaDataInformation.size()]);
    }

    /**
     * Fetches the metadata for the given ID holders from the data model for this database and
     * cluster.
     */
    public static MetaDataInfo[] getMetaDataInformationForIDS(Set<IDHolder> columnIDS, Long dbID, Long clusterId, HttpServletRequest request) {
        return DataModelAPI.getMetaCandidates(columnIDS, dbID, clusterId, request);
    }

    /**
     Groups meta data information by display name. A name used by a single column keeps its
     original case; a name shared by several columns is keyed in lower case.
     */
    public static Map<String, List<MetaDataInfo>> getDisplayNameWiseMetaDataInformation(MetaDataInfo[] columnDetails) {
        // First pass groups the columns under the lower-cased query name, so names differing only
        // by case fall into the same bucket while the linked map keeps first-seen order.
        Map<String, List<MetaDataInfo>> lowerCasedDispNameWiseMetaDataInformationMap = new LinkedHashMap<String, List<MetaDataInfo>>();
        if (columnDetails != null) {
            for (MetaDataInfo columnDetail : columnDetails) {
                String autoSuggestDispName = columnDetail.getColumnNameUsedInQuery();
                String lowerCasedDispName = RAZUtil.convertToLowerCase(autoSuggestDispName);
                if (lowerCasedDispNameWiseMetaDataInformationMap.containsKey(lowerCasedDispName)) {
                    lowerCasedDispNameWiseMetaDataInformationMap.get(lowerCasedDispName).add(columnDetail);
                } else {
                    List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();
                    columnDetailsList.add(columnDetail);
                    lowerCasedDispNameWiseMetaDataInformationMap.put(lowerCasedDispName, columnDetailsList);
                }
            }
        }

        // Second pass chooses the final key. With columns "Region" and "region" plus one named
        // "Sales", the result holds "region" with both columns and "Sales" with one.
        Map<String, List<MetaDataInfo>> dipaWiseMetaDataInformationMap = new LinkedHashMap<String, List<MetaDataInfo>>();
        for (Iterator<Map.Entry<String, List<MetaDataInfo>>> iterator = lowerCasedDispNameWiseMetaDataInformationMap.entrySet().iterator(); iterator.hasNext();) {
            Entry<String, List<MetaDataInfo>> entry = iterator.next();
            String lowerCasedDispValue = entry.getKey();
            List<MetaDataInfo> metaDataInfoList = entry.getValue();
            if (metaDataInfoList.size() == 1) {
                String tempOrgDispValue = metaDataInfoList.get(0).getColumnNameUsedInQuery();
                dipaWiseMetaDataInformationMap.put(tempOrgDispValue, metaDataInfoList);
            } else {
                dipaWiseMetaDataInformationMap.put(lowerCasedDispValue, metaDataInfoList);
            }
        }
        return dipaWiseMetaDataInformationMap;
    }

    /**
     * Chooses the metadata for the first column entity whose name occurs as a substring of
     * nextTemplate, in COLUMN_ENTITIES order, and returns the map's value for it even when that is
     * null. A generic "column" entry is tried only if no entity matched, and an empty array is the
     * last fallback.
     */
    public static MetaDataInfo[] getMetaDataInformationForColEntity(String nextTemplate, Map<String, MetaDataInfo[]> colEntityWiseMetaDataInformationMap) {
        for (String columnEntity : TemplateConstants.COLUMN_ENTITIES) {
            if (nextTemplate.contains(columnEntity)) {
                return colEntityWiseMetaDataInformationMap.get(columnEntity);
            }
        }
        if (nextTemplate.contains("column")) {
            if (colEntityWiseMetaDataInformationMap.containsKey("column")) {
                return colEntityWiseMetaDataInformationMap.get("column");
            }
        }
        return new MetaDataInfo[0];
    }

    /**
     * Gives the set of criteria-key templates the columns can fill. Each column adds at most one
     * key, tested in order date, then numeric or percent, then text; columns of other types add
     * nothing.
     */
    public static Set<String> getGranularCriteriaKey(MetaDataInfo[] columnDetails) {
        Set<String> granularCriteriaKeys = new HashSet<String>();
        if (columnDetails != null) {
            for (MetaDataInfo columnDetail : columnDetails) {
                if (RAZUtil.isEntityTypeDate(columnDetail.getColumnType())) {
                    granularCriteriaKeys.add("datecriteriakey");
                } else if (RAZUtil.isEntityTypeNumeric(columnDetail.getColumnType()) || RAZUtil.isEntityTypePercent(columnDetail.getColumnType())) {
                    granularCriteriaKeys.add("numericcriteriakey");
                } else if (RAZUtil.isEntityTypeText(columnDetail.getColumnType())) {
                    granularCriteriaKeys.add("stringcriteriakey");
                }
            }
        }
        return granularCriteriaKeys;
    }

    /**
     * Only the first column entity that occurs in nextTemplate is examined, and the method returns
     * on it, so later entities never contribute. Function, date function and window function spans
     * in that entity's groups add their values. A null template skips every entity and gives an
     * empty set.
     */
    public static Set<String> getExistingFunctions(String nextTemplate, Map<String, List<GroupInfo>> templateTokenWisegroupInfoList, ASSpan[] asSpans) {
        if (asSpans == null || templateTokenWisegroupInfoList == null) {
            return new HashSet<String>();
        }
        for (String columnEntity : TemplateConstants.COLUMN_ENTITIES) {
            if (nextTemplate == null || !nextTemplate.contains(columnEntity)) {
                continue;
            }
            List<GroupInfo> groupInfoList = templateTokenWisegroupInfoList.get(columnEntity);
            Set<String> existingFunctions = new HashSet<String>();
            if (groupInfoList == null) {
                return existingFunctions;
            }

            for (int groupInfoIndex = 0; groupInfoIndex < groupInfoList.size(); groupInfoIndex++) {
                GroupInfo groupInfo = groupInfoList.get(groupInfoIndex);
                Integer asSpanIndex = groupInfo.getASSpanIndex();

                if (asSpanIndex != null) {
                    // The group's span index must lie inside asSpans, since it is used directly as
                    // an array index.
                    ASSpan asSpan = asSpans[asSpanIndex];
                    if (asSpan.getSpanType().equals("function") || asSpan.getSpanType().equals("datefunction") || asSpan.getSpanType().equals("windowfunction")) {
                        existingFunctions.add(asSpan.getSpanValue());
                    }
                }
            }
            return existingFunctions;
        }
        return new HashSet<String>();
    }

    /**
     * Prefix match of the candidates against the lower-cased partial text, keeping the candidates'
     * iteration order. Only the partial text is lower-cased, so a candidate stored with capitals
     * would not match. With "to" and candidates total, top and average, the result is total and
     * top.
     */
    public static String[] getRefinedFunctionsUsingPartialValue(String partialFunction, Set<String> functions) {
        String lowerCasedPartialFunName = partialFunction.toLowerCase();
        Set<String> refinedFunctions = new LinkedHashSet<String>();
        for (String tempFunction : functions) {
            if (tempFunction.startsWith(lowerCasedPartialFunName)) {
                refinedFunctions.add(tempFunction);
            }
        }
        return refinedFunctions.toArray(new String[refinedFunctions.size()]);
    }

    /**
     * Like getExistingFunctions for a single group list, but it only collects function and date
     * function spans, not window functions. A null list gives an empty set.
     */
    public static Set<String> extractExistingFunctions(List<GroupInfo> groupInfoList, ASSpan[] asSpans) {
        Set<String> existingFunctions = new HashSet<String>();
        if (groupInfoList != null) {
            for (int i = 0; i < groupInfoList.size(); i++) {
                GroupInfo groupInfo = groupInfoList.get(i);
                Integer asSpanIndex = groupInfo.getASSpanIndex();
                if (asSpanIndex != null) {
                    ASSpan asSpan = asSpans[asSpanIndex];
                    if (asSpan.getSpanType().equals("function") || asSpan.getSpanType().equals("datefunction")) {
                        existingFunctions.add(asSpan.getSpanValue());
                    }
                }
            }
        }
        return existingFunctions;
    }
    
    /**
     * Returns the lower-cased partial text only when exactly one template token is left and that
     * token is a column entity; in any other case it returns null.
     */
    public static String getPartialEnteredColumnEntity(String[] templateTokens, String partialEnteredQuery) {
        if (templateTokens.length == 1) {
            String firstToken = templateTokens[0];
            if (partialEnteredQuery != null && TemplateConstants.COLUMN_ENTITIES_SET.contains(firstToken)) {
                return convertToLowerCase(partialEnteredQuery);
            }
        }
        return null;
    }

    /**
     * Same as getPartialEnteredColumnEntity without the column entity check: one template token
     * and non-null partial text give its lower-cased form.
     */
    public static String getPartialEnteredEntity(String[] templateTokens, String partialEnteredQuery) {
        if (templateTokens.length == 1 && partialEnteredQuery != null) {
            return convertToLowerCase(partialEnteredQuery);
        }
        return null;
    }

    /**
     * Records the elapsed time under the operation's key, suffixed with "ms"; start 100 and end
     * 135 store "35ms". The caller is responsible for passing both values in milliseconds.
     */
    public static void appendTimeLog(Long startTime, Long endTime, String operation, JSONObject jsonObject) throws JSONException {
        jsonObject.put(operation, (endTime - startTime) + "ms");
    }

    /**
     * First element of the array, or null when the array is null or empty. The caller must have
     * put the best match first.
     */
    public static MetaDataInfo getTopMostMetaDataInformation(MetaDataInfo[] columnDetails) {
        if (columnDetails != null && columnDetails.length > 0) {
            return columnDetails[0];
        }
        return null;

    }

    public static MetaDataInfo getTopMostMetaDataInformation(List<MetaDataInfo> columnDetailsList) {
        if (columnDetailsList != null && columnDetailsList.size() > 0) {
            return columnDetailsList.get(0);
        }
        return null;

    }

    /**
     * Array form of the time log: appends an object holding the time and operation name, so
     * repeated operations are kept as separate entries rather than overwriting a key.
     */
    public static void appendTimeLog(Long startTime, Long endTime, String operation, JSONArray jsonArray) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("time", (endTime - startTime) + "ms");
        jsonObject.put("operation", operation);
        jsonArray.put(jsonObject);
    }

    /**
     * Orders suggestion category names by ascending weight from the ranking engine. Both
     * categories must have a weight entry, or comparing the null weight fails.
     */
    public static class SuggestionComparator implements Comparator {

        @Override
        public int compare(Object category1, Object category2) {
            Integer category1Weight = SuggestionRankingEngine.CATEGORY_WISE_WEIGHT.get((String) category1);
            Integer category2Weight = SuggestionRankingEngine.CATEGORY_WISE_WEIGHT.get((String) category2);
            return category1Weight.compareTo(category2Weight);
        }
    }

    /**
     * Collects the map's values in the map's own iteration order; the span keys are dropped.
     */
    public static MetaDataInfo[] getPrevColumDetails(Map<Span, MetaDataInfo> spanWiseMetaDataInformationMap) {
        Iterator<Entry<Span, MetaDataInfo>> iterator = spanWiseMetaDataInformationMap.entrySet().iterator();
        List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();
        while (iterator.hasNext()) {
            Entry<Span, MetaDataInfo> entry = iterator.next();
            columnDetailsList.add(entry.getValue());
        }

        return columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);
    }

    /**
     * For each template, only the first column entity it contains is taken. The results are
     * collected in a HashSet, so the returned array has duplicates removed and no defined order.
     */
    public static String[] getColumnEntities(String[] templates) {
        Set<String> locationEntities = new HashSet<String>();
        for (String template : templates) {
            for (String columnEntity : TemplateConstants.COLUMN_ENTITIES) {
                if (template.contains(columnEntity)) {
                    locationEntities.add(columnEntity);
                    break;
                }
            }
        }

        return locationEntities.toArray(new String[locationEntities.size()]);
    }

    /**
     * Inverts templates into column entity to template lists by mapping each token through
     * ENTITY_VS_COLUMNENTITY. A template is added once per matching token, so if two tokens map to
     * the same column entity the template appears twice in that list. Templates with no mapped
     * token appear nowhere.
     */
    public static Map<String, List<String>> getTemplatesForColumnEntity(String[] templates) {
        Map<String, List<String>> columnEntityVSTemplates = new HashMap<String, List<String>>();
        Map<String, String> entityVSColumnEntity = TemplateConstants.ENTITY_VS_COLUMNENTITY;

        for (String template : templates) {
            String templateTokens[] = ASUtil.splitByWhilteSpace(template);
            for (String templateToken : templateTokens) {
                if (entityVSColumnEntity.containsKey(templateToken)) {
                    String columnEntity = entityVSColumnEntity.get(templateToken);
                    if (columnEntityVSTemplates.containsKey(columnEntity)) {
                        columnEntityVSTemplates.get(columnEntity).add(template);
                    } else {
                        List<String> tempTemplates = new ArrayList<String>();
                        tempTemplates.add(template);
                        columnEntityVSTemplates.put(columnEntity, tempTemplates);
                    }
                }
            }
        }
        return columnEntityVSTemplates;
    }

    /**
     * Direct-stage match of the raw token against column metadata, returning the ranked matches
     * for this database and cluster.
     */
    public static MetaDataInfo[] getDirectMatchLocations(String rawToken, Long dbId, Long clusterId, HttpServletRequest request) throws Exception {
        MetaDataInfo[] locations = DataModelAPI.getMetaCandidatesByEntity(rawToken, Boolean.TRUE, DBMetaMatchStage.DIRECT, dbId, clusterId, request).getRankedMatches();
        return locations;
    }

    /**
     * Only column-like token types (dimension, measure, criteria key and its three granular forms)
     * are looked up; any other type returns an empty array without calling the data model.
     */
    public static MetaDataInfo[] getDirectMatchedLocations(String tokenType, String tokenValue, Long zdbID, Long clusterId, HttpServletRequest request) throws Exception {
        MetaDataInfo[] locations = new MetaDataInfo[0];
        if (tokenType.equals("dimension") || tokenType.equals("measure")
                || tokenType.equals("criteriaKey")
                || tokenType.equals("datecriteriakey") || tokenType.equals("stringcriteriakey") 
                || tokenType.equals("numericcriteriakey")) {

            if (locations.length == 0) {
                locations = getDirectMatchLocations(tokenValue, zdbID, clusterId, request);
            }
        }
        return locations;
    }

    /**
     * Converts every span except "other" into an NER Span with probability 1, keeping start, end
     * and type, so the user's spans can be compared with model spans.
     */
    public static Span[] getNERSpansUsingASSpans(ASSpan[] asSpans) {
        List<Span> nerSpanList = new ArrayList<Span>();
        for (ASSpan asSpan : asSpans) {
            String asSpanType = asSpan.getSpanType();
            if (!asSpanType.equals("other")) {
                Span nerSpan = new Span(asSpan.getStart(), asSpan.getEnd(), asSpan.getSpanType(), 1d);
                nerSpanList.add(nerSpan);
            }
        }
        return nerSpanList.toArray(new Span[nerSpanList.size()]);
    }

    /**
     * Maps each valid span to an NER Span keyed by its index in asSpans. The index lets
     * getASSpansUsingNERSpans return to the original span later; invalid spans are left out of the
     * map.
     */
    public static Map<Integer, Span> getHistoricalNERSpansUsingASSpans(ASSpan[] asSpans) {
        Map<Integer, Span> indexWiseSpan = new LinkedHashMap<Integer, Span>();
        for (int i = 0; i < asSpans.length; i++) {
            ASSpan asSpan = asSpans[i];
            String asSpanType = asSpan.getSpanType();
            MetaDataInfo[] locations = asSpan.getMetaInfo();
            if (asSpan.isValidToken()) {
                Span nerSpan = new Span(asSpan.getStart(), asSpan.getEnd(), asSpan.getSpanType(), 1d);
                indexWiseSpan.put(i, nerSpan);
            }
        }
        return indexWiseSpan;
    }

    /**
     * Merges fresh NER spans with spans the user already accepted and rebuilds the span list from
     * the query tokens. Every key of indexWiseHistoricalSpan must be a valid index into asSpans,
     * since the span found there is used without a null check.
     */
    public static List<ASSpan> getASSpansUsingNERSpans(
            List<Span> nerSpanList, Map<Integer, Span> indexWiseHistoricalSpan, 
            ASSpan[] asSpans, String[] queryTokens) throws Exception {
        // Originals are found again by their "start_end" range key, because the rebuilt spans are
        // new objects.
        Map<String, ASSpan> spanWiseASSpan = new HashMap<String, ASSpan>();
        Iterator<Entry<Integer, Span>> iterator = indexWiseHistoricalSpan.entrySet().iterator();
        Set<String> columnTypeSelectedTokens = new HashSet<>();

        while (iterator.hasNext()) {
            Entry<Integer, Span> entry = iterator.next();
            Integer key = entry.getKey();
            Span value = entry.getValue();
            String spanWiseASSpanKey = ASUtil.getSpanStartEnd(value);
            ASSpan asSpan = null;
            if (key < asSpans.length) {
                asSpan = asSpans[key];
            }
            String asSpanType = asSpan.getSpanType();
            // Valid spans of type "unknown" are remembered by range. getHistoricalSpans drops them
            // from the conflict resolution, so this set is the only way their range is still
            // marked valid if NER yields the same range.
            if (asSpanType != null && asSpanType.equals("unknown") 
                    && asSpan.isValidToken()) {
                columnTypeSelectedTokens.add(spanWiseASSpanKey);
            }
            spanWiseASSpan.put(spanWiseASSpanKey, asSpan);
        }

        List<ASSpan> newASSpanList = new ArrayList<ASSpan>();
        // Conflict resolution runs on NER annotations together with the accepted non-unknown
        // spans; whatever annotations survive drive the rebuilt list.
        List<Annotation> refinedAnnotationList = ASUtil.getAnnotations(nerSpanList.toArray(new Span[nerSpanList.size()]), ASUtil.getHistoricalSpans(indexWiseHistoricalSpan));
        for (int i = 0; i < refinedAnnotationList.size(); i++) {
            Annotation annotation = refinedAnnotationList.get(i);
            AnnotationType annotationType = annotation.getType();
            Span span = annotation.getSpan();
            // The value of each surviving span is rebuilt from the query tokens, so it matches the
            // current text even if the stored span value differs.
            ASSpan asSpan = getASSpanUsingNERSpan(span, queryTokens);
            String spanKey = ASUtil.getSpanStartEnd(span);
            // Spans that came from user history stay valid and carry over the alternate-suggestion
            // flag of the original with the same range. An NER span is valid only if its range
            // equals one of the remembered unknown spans.
            if (annotationType == AnnotationType.AUTOSUGGEST) {
                ASSpan orgAsSpan = spanWiseASSpan.get(spanKey);
                if (orgAsSpan != null && orgAsSpan.isTokenSelectedByAlternateSuggestions()) {
                    asSpan.setTokenSelectedByAlternateSuggestions(Boolean.TRUE);
                }
                asSpan.setValidToken(Boolean.TRUE);
            } else if (columnTypeSelectedTokens.contains(spanKey)) {
                asSpan.setValidToken(Boolean.TRUE);
            }
            newASSpanList.add(asSpan);
        }

        return newASSpanList;
    }

    /**
     * Collects accepted spans for conflict resolution, skipping nulls and spans typed "unknown".
     */
    private static Span[] getHistoricalSpans(Map<Integer, Span> indexWiseHistoricalSpan) {
        List<Span> historicalSpans = new ArrayList<Span>();
        if (indexWiseHistoricalSpan != null) {
            Iterator<Entry<Integer, Span>> iterator = indexWiseHistoricalSpan.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<Integer, Span> entry = iterator.next();
                Span span = entry.getValue();
                if (span != null && !span.getType().equals("unknown")) {
                    historicalSpans.add(span);
                }
            }
        }
        return historicalSpans.toArray(new Span[historicalSpans.size()]);
    }

    /**
     * NER spans enter with their own probability and history spans with probability 1 under the
     * AUTOSUGGEST type. The return value of removeConflicts is not used, so the result is this
     * same list after the call. An exception at any step is swallowed and the list is returned in
     * whatever state it had.
     */
    private static List<Annotation> getAnnotations(Span[] nerSpans, Span[] historicalSpans) {
        List<Annotation> annotationList = new ArrayList<Annotation>();
        try {
            for (Span nerSpan : nerSpans) {
                Annotation annotation = new Annotation(nerSpan, nerSpan.getProb(), AnnotationType.NER);
                annotationList.add(annotation);
            }
            
            for (Span hisSpan : historicalSpans) {
                Integer startHisSpan = hisSpan.getStart();
                Integer endHisSpan = hisSpan.getEnd();
                // A history span whose start equals its end covers no tokens and is not added.
                if (startHisSpan != null && endHisSpan != null && !Objects.equals(startHisSpan, endHisSpan)) {
                    Annotation annotation = new Annotation(hisSpan, 1d, AnnotationType.AUTOSUGGEST);
                    annotationList.add(annotation);
                }
            }
            
            AggregateNamedEntityRecognizer aggregateNamedEntityRecognizer = new AggregateNamedEntityRecognizer();
            aggregateNamedEntityRecognizer.removeConflicts(annotationList);
        } catch (Exception ex) {
        }
        return annotationList;
    }

    /**
     * Builds a span whose value is the query tokens from start up to, but not including, end,
     * joined by single spaces. With tokens show, total and sales and a span from 1 to 3, the value
     * is "total sales".
     */
    public static ASSpan getASSpanUsingNERSpan(Span nerSpan, String[] queryTokens) {
        int start = nerSpan.getStart();
        int end = nerSpan.getEnd();
        String spanType = nerSpan.getType();
        String spanValue = getValueBasedOnStartAndEndIndex(start, end, queryTokens);
        ASSpan asSpan = new ASSpan(start, end, spanType, spanValue);
        return asSpan;
    }

    /**
     * Maps each span's range and type to its metadata. A later span with an equal Span key
     * replaces the earlier entry.
     */
    public static Map<Span, MetaDataInfo[]> getSpanWiseLocationsUsingASpans(ASSpan[] asSpans) {
        Map<Span, MetaDataInfo[]> spanWiseMetaDataInformation = new HashMap<Span, MetaDataInfo[]>();
        for (ASSpan asSpan : asSpans) {
            updateSpanWiseLocationsUsingASSpan(asSpan, spanWiseMetaDataInformation);
        }

        return spanWiseMetaDataInformation;
    }

    private static void updateSpanWiseLocationsUsingASSpan(ASSpan asSpan, Map<Span, MetaDataInfo[]> spanWiseLocations) {
        MetaDataInfo[] columnDetails = asSpan.getMetaInfo();
        Span span = new Span(asSpan.getStart(), asSpan.getEnd(), asSpan.getSpanType());
        spanWiseLocations.put(span, columnDetails);
    }

    /**
     * The end index is exclusive; when start is not below end the result is an empty string. The
     * trim removes the leading space added before the first token.
     */
    private static String getValueBasedOnStartAndEndIndex(int start, int end, String[] tokens) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = start; i < end; i++) {
            stringBuilder.append(" ").append(tokens[i]);
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Joins the tokens with single spaces. Trimming also strips leading whitespace from the first
     * token and trailing whitespace from the last.
     */
    public static String mergeTokensToAQuery(String[] tokens) {
        StringBuilder builder = new StringBuilder("");
        for (String token : tokens) {
            builder.append(token).append(" ");
        }
        String sentence = builder.toString();
        sentence = sentence.trim();
        return sentence;
    }

    /**
     * True only when the whole string is whitespace; text with any other character, or an empty
     * string, gives false.
     */
    public static boolean isWhiteSpace(String soureString) {
        Matcher matcher = startsWithWhiteSpacePattern.matcher(soureString);
        return matcher.find();
    }

    public static boolean isSpecialCharacter(String candidate) {
        if (TreeConstants.NER_PREPROCESSING_SPECICL_CHAR_SET.contains(candidate)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Set<String> convertArrayToLinkedHashSet(String[] values) {
        return new LinkedHashSet<String>(Arrays.asList(values));
    }

    /**
     * The special character is used as a regex replacement, so "$" or "\" in it would be treated
     * as replacement syntax. With "_", "total sales" becomes "total_sales".
     */
    public static String mergeBySpecialChar(String query, String specialChar) {
        return query.replaceAll(" ", specialChar);
    }

    /**
     * Null input gives an empty string rather than null; otherwise the tokens are joined by single
     * spaces and trimmed.
     */
    public static String mergeByWhiteSpace(String[] tokens) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (tokens != null) {
            for (String token : tokens) {
                stringBuilder.append(token).append(" ");
            }
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Splits on single spaces and drops the empty pieces that runs of spaces create, so "a  b "
     * gives a and b. Tabs are not separators here. Null input returns null, unlike
     * splitByWhilteSpace which returns an empty array.
     */
    public static String[] splitByWhiteSpace(String query) {
        if (query != null) {
            ArrayList<String> tokens = new ArrayList<String>();
            String[] whiteSpaceSplittedTokens = query.split(" ");
            
            for (String whiteSpaceSplittedToken : whiteSpaceSplittedTokens) {
                if (!whiteSpaceSplittedToken.isEmpty()) {
                    tokens.add(whiteSpaceSplittedToken);
                }
            }
            
            return tokens.toArray(new String[tokens.size()]);
        }
        return null;
    }

    /**
     * Returns null when the text does not end with whitespace. Otherwise it returns the text
     * before the final whitespace character and that character itself: "total sales " gives "total
     * sales" and " ". The first element is null when the text starts with whitespace, because
     * group 1 must begin with a non-whitespace character.
     */
    public static String[] getEndSpacedTokens(String sourceString) {
        String tokens[] = null;
        Matcher matcher = startsWithAlphaNumEndsWithSpacePattern.matcher(sourceString);
        if (matcher.find()) {
            tokens = new String[2];
            tokens[0] = matcher.group(1);
            tokens[1] = matcher.group(2);
        }
        return tokens;
    }

    /**
     * Concatenates span values with no separator, so spaces appear only where the values
     * themselves hold them.
     */
    public static String getStringValueFromASSpans(ASSpan asSpans[]) throws IOException {
        StringBuilder stringBuilder = new StringBuilder("");
        for (ASSpan asSpan : asSpans) {
            stringBuilder.append(asSpan.getSpanValue());
        }
        return stringBuilder.toString();
    }

    /**
     * Lower-cases each value and strips its spaces before joining, so spans "Total " and "Sales"
     * give "totalsales". Only the space character is stripped; tabs stay.
     */
    public static String getTrimmedStringValueFromASSpans(ASSpan asSpans[]) throws IOException {
        StringBuilder stringBuilder = new StringBuilder("");
        for (ASSpan asSpan : asSpans) {
            String lowerCasedValue = asSpan.getSpanValue().toLowerCase();
            stringBuilder.append(removeWhiteSpaces(lowerCasedValue));
        }
        return stringBuilder.toString();
    }

    /**
     * True when the text ends in a whitespace character; the optional group means the start of the
     * text does not matter.
     */
    public static boolean isTokenEndingWithSpace(String sourceString) {
        Matcher matcher = startsWithAlphaNumEndsWithSpacePattern.matcher(sourceString);
        return matcher.find();
    }

    public static String convertToLowerCase(String sourceString) {
        return sourceString.toLowerCase();
    }

    public static String getTrimmedValue(String value) {
        return value.trim();
    }

    /**
     * Strips only the literal space character. For "a\tb c" this gives "a\tbc", while removeSpaces
     * gives "abc".
     */
    public static String removeWhiteSpaces(String sourceString) {
        Matcher matcher = replaceWhiteSpacePattern.matcher(sourceString);
        if (matcher.find()) {
            sourceString = matcher.replaceAll("");
        }
        return sourceString;
    }

    /**
     * Strips every whitespace run, tabs included.
     */
    public static String removeSpaces(String sourceString) {
        Matcher matcher = whiteSpacePattern.matcher(sourceString);
        if (matcher.find()) {
            sourceString = matcher.replaceAll("");
        }
        return sourceString;
    }

    /**
     * Looks only at the first span type: "datecriteria" if it is one of the date criteria types,
     * else null. The array must hold at least one element.
     */
    public static String getCriteriaType(String[] spanTypeTokens) {
        String criteriaType = null;
        String firstSpanType = spanTypeTokens[0];
        for (String dateCriteriaType : TemplateConstants.DATECRITERIA_TYPES) {
            if (firstSpanType.equals(dateCriteriaType)) {
                return "datecriteria";
            }
        }
        return criteriaType;
    }

    public static List<Long> getColIDList(MetaDataInfo[] prevLocations) {
        List<Long> prevColList = new ArrayList<Long>();
        for (MetaDataInfo prevLocation : prevLocations) {
            prevColList.add(prevLocation.getColumnID());
        }
        return prevColList;
    }

    /**
     * The flags come from substring checks on the current template, so any token containing
     * "reporttype" or "sort" sets them.
     */
    private static void updateLegalTemplates(String currentTemplate, String template, 
            Set<String> legalTemplateList, Boolean useOnlyColTemplates) {
        Boolean containsReportsType = false;
        Boolean containsSortType = false;
        if (currentTemplate.contains("reporttype")) {
            containsReportsType = true;
        }
        if (currentTemplate.contains("sort")) {
            containsSortType = true;
        }

        if (isLegalTemplate(template, containsReportsType, containsSortType, useOnlyColTemplates)) {
            legalTemplateList.add(template);
        }
    }

    /**
     * Compares two span lists by their joined text with case and spaces ignored. Spans "Total" and
     * "Sales" therefore equal a single span "total sales".
     */
    private static Boolean areOrgASSpanAndTokenizedASSpanValuesEqual(ASSpan orgASSpans[], ASSpan tokenizedASSpans[]) throws IOException {
        String trimmedOrgASSpansValue = getTrimmedStringValueFromASSpans(orgASSpans);
        String lowerCasedTrimmedOrgASSpansValue = trimmedOrgASSpansValue.toLowerCase();
        String trimmedRefinedASSpansValue = getTrimmedStringValueFromASSpans(tokenizedASSpans);
        String lowerCasedTrimmedRefinedASSpansValue = trimmedRefinedASSpansValue.toLowerCase();
        return lowerCasedTrimmedOrgASSpansValue.equals(lowerCasedTrimmedRefinedASSpansValue);
    }

    /**
     * True when any whitespace-separated token is one of the six core entity or function names.
     * The template must not be null, since the split returns null for it.
     */
    public static boolean isValidEntityPresentInTemplate(String template) {
        String templateTokens[] = splitByWhiteSpace(template);
        for (String templateToken : templateTokens) {
            if (templateToken.equals("dimension") || templateToken.equals("measure")
                    || templateToken.equals("datefunction") 
                    || templateToken.equals("datefunctiontype2") 
                    || templateToken.equals("measurefunction") 
                    || templateToken.equals("topbottom")) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the column-only flag off, isLegalTemplate applies the report type and sort rules.
     * Afterwards a dimension template drops the string criteria key template and a measure
     * template drops the numeric one. With current template "dimension sort" and candidates
     * "dimension", "stringcriteriakey" and "sort by", the sort template is rejected, the string
     * key is then removed, and only "dimension" is left.
     */
    public static String[] getLegalTemplates(String currentTemplate, String[] templates, String partialEnteredQuery) {
        Boolean useOnlyColTemplates = false;
        Set<String> legalTemplateList = new LinkedHashSet<String>();
        for (String template : templates) {
            updateLegalTemplates(currentTemplate, template, legalTemplateList, useOnlyColTemplates);
        }

        if (legalTemplateList.contains("dimension")) {
            legalTemplateList.remove("stringcriteriakey");
        }
        if (legalTemplateList.contains("measure")) {
            legalTemplateList.remove("numericcriteriakey");
        }

        return legalTemplateList.toArray(new String[legalTemplateList.size()]);
    }

    /**
     * Trims, then splits on single spaces without dropping empties, so "a  b" gives a, an empty
     * piece and b. Null gives an empty array. Note the contrast with splitByWhiteSpace, which
     * drops empties and returns null for null.
     */
    public static String[] splitByWhilteSpace(String value) {
        if (value != null) {
            String trimmedValue = getTrimmedValue(value);
            return trimmedValue.split(" ");
        }
        return new String[0];
    }

    /**
     * Keeps the templates whose first token is on the next-word whitelist, in their original order
     * and without repeats.
     */
    public static String[] getTemplatesThatHaveStarters(String[] templates) {
        Set<String> templatesWithStarters = new LinkedHashSet<String>();
        for (String template : templates) {
            String templateTokens[] = splitByWhilteSpace(template);
            if (PhrasePredictorUtil.isEntityPresentInNextWordWhiteListedSet(templateTokens[0])) {
                templatesWithStarters.add(template);
            }
        }
        return templatesWithStarters.toArray(new String[templatesWithStarters.size()]);
    }

    /**
     * Appends the span values as they are, with no separator and no case change.
     */
    public static StringBuilder getOrgValueBuilder(ASSpan[] orgASSpans) {
        StringBuilder lowerCasedOrgValueBuilder = new StringBuilder();
        for (ASSpan orgASSpan : orgASSpans) {
            String tempOrgValue = orgASSpan.getSpanValue();
            lowerCasedOrgValueBuilder.append(tempOrgValue);
        }
        return lowerCasedOrgValueBuilder;
    }

    /**
     * In the partial-value mode only the first token matters and it must be a whitelisted partial
     * entity. Otherwise a template is rejected when the current template holds a report type and
     * one of its tokens is blacklisted after report types, or when the current template holds a
     * sort and one of its tokens contains "sort".
     */
    private static Boolean isLegalTemplate(String template, 
            Boolean containtsReportsType, Boolean containsSortType,
            Boolean usePartialValue) {
        String templateTokens[] = splitByWhiteSpace(template);
        if (usePartialValue) {
            return templateTokens.length > 0 && PhrasePredictorUtil.isEntityPresentInWhiteListedPartialEntities(templateTokens[0]);
        } else {
            if (containtsReportsType) {
                for (String templateToken : templateTokens) {
                    if (PhrasePredictorUtil.isEntityPresentInBlackListedAfterReportsTypesSet(templateToken)) {
                        return Boolean.FALSE;
                    }
                }
            }
            if (containsSortType) {
                for (String templateToken : templateTokens) {
                    if (templateToken.contains("sort")) {
                        return Boolean.FALSE;
                    }
                }
            }
            return Boolean.TRUE;
        }
    }

    /**
     * Phrases are predicted only when the suggestion point is the end of the query, that is when
     * suggestionsAfter equals the whole query. An empty suggestionsAfter or a mid-query position
     * gives an empty array. This follows the START, END and MID split of
     * getPhrasePredictorPosition.
     */
    public static String[] getPredictedPhrases(
            String currentQuery, String template, String partialEnteredQuery, 
            String suggestionsAfter, ASSpan[] asSpans, 
            Boolean containsPartialEnteredQuery, QueryCursorPos queryEndType) throws IOException, ClassNotFoundException {
        Boolean.valueOf(false);
        PhrasePredictor phrasePredictor = new PhrasePredictor();
        if (suggestionsAfter.isEmpty()) {
            return new String[0];
        }

        if (currentQuery.equals(suggestionsAfter)) {
            return phrasePredictor.getPredictedEndPhrases(asSpans, template, partialEnteredQuery, containsPartialEnteredQuery, queryEndType);
        }
        return new String[0];
    }

    /**
     * The position comes from string equality: empty text before the suggestion means START, text
     * equal to the whole query means END, and anything else means MID.
     */
    public static PhrasePredictorPosition getPhrasePredictorPosition(String searchQuery, String suggestionsAfter) {
        if (suggestionsAfter.isEmpty()) {
            return PhrasePredictorPosition.START;
        }

        if (searchQuery.equals(suggestionsAfter)) {
            return PhrasePredictorPosition.END;
        }
        return PhrasePredictorPosition.MID;
    }

    /**
     * A space must be inserted before the next suggestion when spans exist and the text does not
     * already end in whitespace: "total sales" needs one, "total sales " does not. With no spans,
     * no space is needed.
     */
    public static boolean isExtraSpaceRequired(String suggestionsAfter, ASSpan[] asSpans) {
        if (asSpans.length == 0) {
            return Boolean.FALSE;
        }
        
        return !isTokenEndingWithSpace(suggestionsAfter);
    }

    /**
     * Templates that have a UI-to-server translation are replaced by it; all others pass through
     * unchanged.
     */
    public static String getTranslatedTemplate(String template) {
        if (PhrasePredictorUtil.isTemplatePresentInUIvsServerTemplate(template)) {
            return PhrasePredictorUtil.getTemplateFromUIVsServerTemplate(template);
        }
        return template;
    }

    /**
     * True for any non-null, non-empty text, including text of spaces only.
     */
    public static Boolean containsPartialEnteredQuery(String partialEnteredQuery) {
        if (partialEnteredQuery == null) {
            return Boolean.FALSE;
        }
        
        if (partialEnteredQuery.isEmpty()) {
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    /**
     * Range key such as "3_5" for start 3 and end 5. The type is left out, so spans of different
     * types over the same tokens share a key.
     */
    public static String getSpanStartEnd(Span span) {
        return span.getStart() + "_" + span.getEnd();
    }

    public static String getASSpanStartEnd(ASSpan asSpan) {
        return asSpan.getStart() + "_" + asSpan.getEnd();
    }

    /**
     * Spans with the same range overwrite one another, so the map keeps the last span for each
     * range.
     */
    public static Map<String, Span> getStartEndSpanMap(Span[] spans) {
        Map<String, Span> startEndSpanMap = new HashMap<String, Span>();
        for (int i = 0; i < spans.length; i++) {
            String startEnd = getSpanStartEnd(spans[i]);
            startEndSpanMap.put(startEnd, spans[i]);
        }
        return startEndSpanMap;
    }

    /**
     * Inverts column to values into value to the ID holders of the columns that offer it. If
     * column A offers east and west and column B offers east, east maps to A and B, and west maps
     * to A only. A null column key still creates the entry for its values but adds no holder.
     */
    public static Map<String, Set<IDHolder>> getMultipleMetaDataInformationForCriteriaValue(Map<MetaDataInfo, SuggestionValueHolder> columnDetailsCriteriaHolderMap) {
        Map<String, Set<IDHolder>> criteriaValueWiseMetaDataInformation = new LinkedHashMap<String, Set<IDHolder>>();
        for (Iterator<Entry<MetaDataInfo, SuggestionValueHolder>> iterator = columnDetailsCriteriaHolderMap.entrySet().iterator(); iterator.hasNext();) {
            Entry<MetaDataInfo, SuggestionValueHolder> entry = iterator.next();
            MetaDataInfo columnDetails = entry.getKey();
            SuggestionValueHolder criteriaHolder = entry.getValue();
            Set<String> criteriaValues = criteriaHolder.getValues();
            for (Iterator<String> valuesIterator = criteriaValues.iterator(); valuesIterator.hasNext();) {
                String criteriaValue = valuesIterator.next();
                if (criteriaValueWiseMetaDataInformation.containsKey(criteriaValue)) {
                    if (columnDetails != null) {
                        criteriaValueWiseMetaDataInformation.get(criteriaValue).add(columnDetails.getIDHolder());
                    }
                } else {
                    Set<IDHolder> idHolderSet = new LinkedHashSet<IDHolder>();
                    if (columnDetails != null) {
                        idHolderSet.add(columnDetails.getIDHolder());
                    }
                    criteriaValueWiseMetaDataInformation.put(criteriaValue, idHolderSet);
                }
            }
        }
        return criteriaValueWiseMetaDataInformation;
    }

    /**
     * Keeps the first metadata seen for each column ID, in list order.
     */
    public static Set<MetaDataInfo> getDeDuplicatedMetaDataInformationByColId(List<MetaDataInfo> columnDetailsList) {
        Map<Long, MetaDataInfo> colIDWiseMetaDataInformation = new LinkedHashMap<Long, MetaDataInfo>();
        for (int i = 0; i < columnDetailsList.size(); i++) {
            MetaDataInfo columnDetails = columnDetailsList.get(i);
            Long colId = columnDetails.getColumnID();
            if (!colIDWiseMetaDataInformation.containsKey(colId)) {
                colIDWiseMetaDataInformation.put(colId, columnDetails);
            }
        }
        return new LinkedHashSet<MetaDataInfo>(colIDWiseMetaDataInformation.values());
    }

    /**
     * Each getter returns a copy, so callers may change the returned set or map without touching
     * the shared table.
     */
    public static Set<String> getPossibleMeasureFunctions() {
        return (Set<String>) MEASUREFUNCTIONS_SET.clone();
    }

    public static Set<String> getPossibleDimensionFunctions() {
        return (Set<String>) DIMENSIONFUNCTIONS_SET.clone();
    }

    public static Set<String> getPossibleDateFunctions() {
        return (Set<String>) DATEFUNCTIONS_SET.clone();
    }

    public static Set<String> getBestDateFunctions() {
        return (Set<String>) BEST_DATEFUNCTIONS_SET.clone();
    }

    public static Set<String> getPossibleDateType2Functions() {
        return (Set<String>) DATE_TYPE2_FUNCTIONS_SET.clone();
    }

    public static Set<String> getBestDateType2Functions() {
        return (Set<String>) BEST_DATE_TYPE2_FUNCTIONS_SET.clone();
    }
    

    public static Set<String> getInitialMeasureFunctions() {
        return (Set<String>) INITIAL_MEASUREFUNCTIONS_SET.clone();
    }

    public static Map<String, String> getTemplateWiseDefaultValue() {
        return (Map<String, String>) TEMPLATE_WISE_DEFAULTVALUE.clone();
    }

    public static Map<String, String> getTemplateWiseDefaultStemmedValue() {
        return (Map<String, String>) TEMPLATE_WISE_DEFAULTSTEMMEDVALUE.clone();
    }

    public static Map<String, String> getDateCriteriaPhrasesWithPreposition() {
        return (Map<String, String>) DATECATEGORY_WISE_PHRASEWITHPREP.clone();
    }
    
    public static Map<String, String> getDateCriteriaPhrasesWithoutPreposition() {
        return (Map<String, String>) DATECATEGORY_WISE_PHRASEWITHOUTPREP.clone();
    }

    /**
     * Membership test against the date criteria templates loaded from TemplateConstants.
     */
    public static Boolean isDateCriteriaCategory(String category) {
        if (DATE_CRITERIA_CATEGORIES.contains(category)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Boolean isStringCriteriaCategory(String category) {
        if (STRING_CRITERIA_WITHOUTPARENT_CATEGORIES.contains(category)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Boolean isNumericCriteriaCategory(String category) {
        if (NUMERIC_CRITERIA_CATEGORIES.contains(category)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * True when any of the tokens is a date criteria category; an empty set gives false.
     */
    public static Boolean isDateCriteriaCategory(Set<String> templateTokens) {
        for (String template : templateTokens) {
            if (isDateCriteriaCategory(template)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public static Boolean isNumericCriteriaCategory(Set<String> templateTokens) {
        for (String template : templateTokens) {
            if (isNumericCriteriaCategory(template)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public static Boolean isStringCriteriaCategory(Set<String> templateTokens) {
        for (String template : templateTokens) {
            if (isStringCriteriaCategory(template)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Date functions ruled out by a date criteria template; quarter gives yearly, year, quarterly,
     * seasonal quarter and quarter. Templates without an entry, and null, give null. The shared
     * set itself is returned, not a copy.
     */
    public static Set<String> getRestictedDateFunctionsForDateCriteriaTemplate(String dateCriteriaTemplate) {
        if (dateCriteriaTemplate != null) {
            return DATETEMPLATE_WISE_RESTRICTEDFUNCTIONS.get(dateCriteriaTemplate);
        }
        return null;
    }

    /**
     * Date criteria templates ruled out by a date function key; absweek gives the 10 week- and
     * day-level templates. Unknown keys and null give null, and the returned set is shared.
     */
    public static Set<String> getRestrictedDateCriteriaTemplateForDateFunctions(String dateCriteriaTemplate) {
        if (dateCriteriaTemplate != null) {
            return DATEFUNCTION_WISE_RESTRICTEDDATEFUNCTIONS.get(dateCriteriaTemplate);
        }
        return null;
    }

    /**
     * Delegates the name-to-type translation to EntityFunction; null gives null without a call.
     */
    public static String getDateFunctionType(String functionValue) {
        if (functionValue != null) {
            return EntityFunction.translateDateFunction(functionValue);
        }
        return null;
    }

    /**
     * Stems each token with one new Stemmer and returns an array of the same length.
     */
    public static String[] getStemmedTokens(String tokens[]) {
        Stemmer stemmer = new Stemmer();
        String stemmedToknes[] = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            stemmedToknes[i] = stemmer.stem(tokens[i]);
        }
        return stemmedToknes;
    }

    /**
     * Walks the groups in order. Function spans add their values to the caller's set, and each
     * dimension, measure or criteria key span replaces the result, so the last such span's
     * metadata is returned. An index outside asSpans is caught, and that group is skipped.
     */
    public static MetaDataInfo[] getExistingMetaDataInformation(List<GroupInfo> groupInfoList, ASSpan[] asSpans, Set<String> existingFunctions) {
        MetaDataInfo[] existingColDetails = new MetaDataInfo[0];
        if (groupInfoList != null) {
            for (GroupInfo groupInfo : groupInfoList) {
                Integer asSpanIndex = groupInfo.getASSpanIndex();

                ASSpan asSpan = null;
                if (asSpanIndex != null) {
                    try {
                        asSpan = asSpans[asSpanIndex];
                    } catch (Exception e) {
                    }
                    if (asSpan != null) {
                        String asSpanType = asSpan.getSpanType();
                        String asSpanValue = asSpan.getSpanValue();
                        if (asSpanType.equals("function")) {
                            existingFunctions.add(asSpanValue);
                        } else if (asSpanType.equals("dimension") || asSpanType.equals("measure") || asSpanType.equals("criteriaKey")) {
                            existingColDetails = asSpan.getMetaInfo();
                        }
                    }
                }

            }
        }
        return existingColDetails;

    }

    /**
     * Unions the columns valid for each combination and removes repeats by column ID, first one
     * kept. With no combinations, the candidates are returned unfiltered.
     */
    public static MetaDataInfo[] getValidColumnDetailsForCombs(RAZDetails[] razDetailsArr, String nextEntityType, MetaDataInfo[] nextColumnDetails, CombinationValidatorInterface combinationValidator, Long dbID, HttpServletRequest request) throws JSONException {
        if (razDetailsArr.length > 0) {
            List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();
            for (int i = 0; i < razDetailsArr.length; i++) {
                MetaDataInfo[] tempColDetails = getValidColumnDetailsForComb(razDetailsArr[i].getMapperCombination(), nextEntityType, nextColumnDetails, combinationValidator, dbID, request);
                columnDetailsList.addAll(Arrays.asList(tempColDetails));
            }
            return getDeDuplicatedColDetails(columnDetailsList);
        }
        return nextColumnDetails;
    }

    /**
     * Keeps the first metadata per column ID, in list order, as an array.
     */
    public static MetaDataInfo[] getDeDuplicatedColDetails(List<MetaDataInfo> columnDetailsList) {
        Set<Long> colIDS = new HashSet<Long>();
        List<MetaDataInfo> deDuplicatedCols = new ArrayList<MetaDataInfo>();
        for (MetaDataInfo columnDetails : columnDetailsList) {
            Long colID = columnDetails.getColumnID();
            if (!colIDS.contains(colID)) {
                deDuplicatedCols.add(columnDetails);
                colIDS.add(colID);
            }
        }
        return deDuplicatedCols.toArray(new MetaDataInfo[deDuplicatedCols.size()]);
    }

    /**
     * Checks, for each candidate column, whether adding its table to the current combination still
     * forms a valid combination. The combination's tables are gathered into dimension, measure and
     * filter sets, with filters split by numeric or percent type. A null combination leaves all
     * four sets empty, so only the candidate's table is checked.
     */
    public static MetaDataInfo[] getValidColumnDetailsForComb(MapperCombination mapperCombination, String nextEntityType, MetaDataInfo[] nextColumnDetails, CombinationValidatorInterface combinationValidator, Long dbID, HttpServletRequest request) throws JSONException {
        Long startTime = System.nanoTime();
        List<MetaDataInfo> validColumnDetails = new ArrayList<>();

        HashSet<Long> dimensionTableIDS = new HashSet<Long>();
        HashSet<Long> measureTableIDS = new HashSet<Long>();
        HashSet<Long> filterDimensionTableIDS = new HashSet<Long>();
        HashSet<Long> filterMeasureTableIDS = new HashSet<Long>();

        if (mapperCombination != null) {
            EntityInformation[] dimEntityInformation = mapperCombination.getDimensionEntityInformation();
            for (EntityInformation dimEntityInfo : dimEntityInformation) {
                dimensionTableIDS.add(dimEntityInfo.getMetaDataInformation().getTableID());
            }
            EntityInformation[] meaEntityInformation = mapperCombination.getMeasureEntityInformation();
            for (EntityInformation meaEntityInfo : meaEntityInformation) {
                measureTableIDS.add(meaEntityInfo.getMetaDataInformation().getTableID());
            }

            EntityInformation[] criteriaEntityInformation = mapperCombination.getCriteriaEntityInformation();
            for (EntityInformation criteriaEntityInfo : criteriaEntityInformation) {
                MetaDataInfo columnDetails = criteriaEntityInfo.getMetaDataInformation();
                ColumnType columnType = columnDetails.getColumnType();
                if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
                    filterMeasureTableIDS.add(columnDetails.getTableID());
                } else {
                    filterDimensionTableIDS.add(columnDetails.getTableID());
                }
            }
        }

        // Validity is cached per table and column kind, so each such pair is checked only once
        Map<String, Boolean> colVSCombStatus = new HashMap<>();
        for (MetaDataInfo nextColumnDetail : nextColumnDetails) {

            ColumnType columnType = nextColumnDetail.getColumnType();
            Long tableID = nextColumnDetail.getTableID();

            // Each candidate starts from fresh copies, so one candidate's table never leaks into
            // the check of another.
            HashSet<Long> targetDimensionTableIDS = (HashSet<Long>) dimensionTableIDS.clone();
            HashSet<Long> targeMeasureTableIDS = (HashSet<Long>) measureTableIDS.clone();
            HashSet<Long> targetFilterDimensionTableIDS = (HashSet<Long>) filterDimensionTableIDS.clone();
            HashSet<Long> targetFilterMeasureTableIDS = (HashSet<Long>) filterMeasureTableIDS.clone();

            // The next entity type picks the bucket for the candidate's table. Date criteria keys
            // count as dimension filters; any other type falls back to the column type, numeric to
            // measures and the rest to dimensions.
            if (nextEntityType.equals("dimension")) {
                targetDimensionTableIDS.add(tableID);
            } else if (nextEntityType.equals("measure")) {
                targeMeasureTableIDS.add(tableID);
            } else if (nextEntityType.equals("stringcriteriakey")) {
                targetFilterDimensionTableIDS.add(tableID);
            } else if (nextEntityType.equals("datecriteriakey")) {
                targetFilterDimensionTableIDS.add(tableID);
            } else if (nextEntityType.equals("numericcriteriakey")) {
                targetFilterMeasureTableIDS.add(tableID);
            } else {
                if (RAZUtil.isEntityTypeNumeric(columnType)) {
                    targeMeasureTableIDS.add(tableID);
                } else {
                    targetDimensionTableIDS.add(tableID);
                }
            }
            
            try {
                Boolean isValidComb;
                // The cache is keyed by table ID and whether the column is numeric, since the
                // bucket chosen above can depend on the column type.
                String cacheKey = tableID + "_" + RAZUtil.isEntityTypeNumeric(columnType);
                if (colVSCombStatus.containsKey(cacheKey)) {
                    isValidComb = colVSCombStatus.get(cacheKey);
                } else {
                    isValidComb = combinationValidator.isCombinationValid(
                            dbID, targetDimensionTableIDS.toArray(new Long[targetDimensionTableIDS.size()]),
                            targeMeasureTableIDS.toArray(new Long[targeMeasureTableIDS.size()]),
                            targetFilterDimensionTableIDS.toArray(new Long[targetFilterDimensionTableIDS.size()]),
                            targetFilterMeasureTableIDS.toArray(new Long[targetFilterMeasureTableIDS.size()]), request);
                    colVSCombStatus.put(cacheKey, isValidComb);
                }
                // A validator exception is caught and the candidate is left out, as if invalid.
                if (isValidComb) {
                    validColumnDetails.add(nextColumnDetail);
                }
            } catch (Exception ex) {
            }
        }
        // Elapsed time is in nanoseconds from System.nanoTime and is logged only when positive.
        Long endTime = System.nanoTime();
        Long totalTime = endTime - startTime;
        if (totalTime > 0) {
            NLPTracer.updatedModuleTimeLog("restricting colums", totalTime);
        }
        return validColumnDetails.toArray(new MetaDataInfo[validColumnDetails.size()]);
    }

    /**
     * Flattens every array in the map into one, in the map's iteration order.
     */
    public static MetaDataInfo[] getAllMetaInfoArr(Map<ColumnType, MetaDataInfo[]> columnTypeVSMetaDataInfoArr) throws JSONException {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        for (Iterator<Entry<ColumnType, MetaDataInfo[]>> iterator = columnTypeVSMetaDataInfoArr.entrySet().iterator(); iterator.hasNext();) {
            Entry<ColumnType, MetaDataInfo[]> entry = iterator.next();
            MetaDataInfo[] metaDataInfoArr = entry.getValue();
            metaDataInformationList.addAll(Arrays.asList(metaDataInfoArr));
        }
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    /**
     * Like getAllMetaInfoArr, but only the arrays whose column type is in the given set are taken.
     */
    public static MetaDataInfo[] getMetaDataInfoArrForColumnTypes(Map<ColumnType, MetaDataInfo[]> columnTypeVSMetaDataInfoArr, Set<ColumnType> restrictedColumnTypes) {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        for (Iterator<Entry<ColumnType, MetaDataInfo[]>> iterator = columnTypeVSMetaDataInfoArr.entrySet().iterator(); iterator.hasNext();) {
            Entry<ColumnType, MetaDataInfo[]> entry = iterator.next();
            ColumnType columnType = entry.getKey();
            if (restrictedColumnTypes.contains(columnType)) {
                MetaDataInfo[] metaDataInfoArr = entry.getValue();
                metaDataInformationList.addAll(Arrays.asList(metaDataInfoArr));
            }
        }
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    public static MetaDataInfo[] getAllMeta(Map<ColumnType, MetaDataInfo[]> columnTypeVSMetaDataInfoArr) {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        for (Iterator<Entry<ColumnType, MetaDataInfo[]>> iterator = columnTypeVSMetaDataInfoArr.entrySet().iterator(); iterator.hasNext();) {
            Entry<ColumnType, MetaDataInfo[]> entry = iterator.next();
            MetaDataInfo[] metaDataInfoArr = entry.getValue();
            metaDataInformationList.addAll(Arrays.asList(metaDataInfoArr));
        }
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    /**
     * Returns the shared set itself, not a copy, so a caller that changed it would change it for
     * every later caller.
     */
    public static Set<ColumnType> getDimensionColumnTypes() {
        return DIMENSION_COLUMNTYPE_SET;
    }

    public static Set<ColumnType> getMeasureColumnTypes() {
        return MEASURE_COLUMNTYPE_SET;
    }

    /**
     * Collects the columns of every type the preposition accepts, such as GEO only for IN. A
     * failed lookup for one type is logged and that type skipped, and the linked set drops
     * duplicates while keeping order. An unmapped preposition yields an empty array.
     */
    public static MetaDataInfo[] getMetaDataInfoForPrep(CriteriaPreposition criteriaPreposition, Long dbID, Long clusterId, HttpServletRequest request) {
        Set<ColumnType> columnTypes = CRITERIAPREPOSITION_VS_COLUMNTYPES.get(criteriaPreposition);
        LinkedHashSet<MetaDataInfo> metaDataInfoList = new LinkedHashSet<>();
        try {
            if (columnTypes != null) {
                for (ColumnType columnType: columnTypes) {
                    MetaDataInfo[] metaDataInformation = null;
                    try {
                        metaDataInformation = DataModelAPI.getMetaCandidatesByType(columnType, dbID, clusterId, request);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occured getColIDSForPrepositon", e);
                    }
                    if (metaDataInformation != null) {
                        metaDataInfoList.addAll(Arrays.asList(metaDataInformation));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured getColIDSForPrepositon", e);
        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }

    /**
     * The columns that the user picked from the suggestions: the ids of the metadata held by the
     * current spans of the query, in span order without repeats. Empty when there are none.
     */
    public static Set<IDHolder> getAutoSuggestionMetaDataInfo(com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails asQueryDetails) {
        Set<IDHolder> idHolders = new LinkedHashSet<>();
        if (asQueryDetails == null || asQueryDetails.getCurrentASSpans() == null) {
            return idHolders;
        }
        for (ASSpan asSpan : asQueryDetails.getCurrentASSpans()) {
            if (asSpan != null && asSpan.getMetaInfo() != null) {
                for (MetaDataInfo metaDataInfo : asSpan.getMetaInfo()) {
                    // Metadata without a column ID is skipped, so only identified columns reach
                    // the returned set.
                    if (metaDataInfo != null && metaDataInfo.getColumnID() != null) {
                        idHolders.add(metaDataInfo.getIDHolder());
                    }
                }
            }
        }
        return idHolders;
    }
}
