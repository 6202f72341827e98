package com.zoho.nlp.raz.util;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.raz.datamodel.data.ColumnDataUtil;
import com.zoho.nlp.datamodel.data.StringColumnData;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericIndvCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericRangeCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsStringPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.util.NLPUtil;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.logging.Level;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.ModelHandler;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.RAZCoreImpl;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.englishdict.EnglishDictUtil;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.autosuggestion.TemplateDictionaryHandler;
import com.zoho.nlp.wordprediction.markov.model.NWFModelHandler;
import com.zoho.nlp.raz.autosuggestion.suggester.reportstype.ReportsTypeLoader;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.querysuggestion.util.TemplateHandler;
import com.zoho.nlp.raz.service.ServiceConfLoader;
import com.zoho.nlp.raz.trie.dictionary.constants.ConstantDictionaryCreator;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngine;
import com.zoho.nlp.wordprediction.ndfa.NDFATransitionLoader;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import com.zoho.nlp.stats.StatsPushInterface;
import com.zoho.nlp.tokenizer.NewTokenizer;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.treedatastructure.trie.TreeConstants;
import java.lang.reflect.InvocationTargetException;
import java.util.TreeMap;
import com.zoho.nlp.ranking.raz.RankingEngine;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.raz.CombinationValidatorDefaultImpl;
import com.zoho.nlp.raz.CombinationValidatorInterface;
import com.zoho.nlp.raz.DataModelRequestDemoImpl;
import com.zoho.nlp.raz.DataModelRequestInterface;
import com.zoho.nlp.raz.DataModelStorageInterface;
import com.zoho.nlp.raz.MapperEngineRelImpl;
import com.zoho.nlp.raz.MapperInterface;
import com.zoho.nlp.raz.NLPDataModelRequester;
import com.zoho.nlp.raz.columnvalueprocessor.ColumnDataHandler2;
import com.zoho.nlp.raz.datamodel.data.ColumnDataStorageInterface;
import com.zoho.nlp.raz.datamodel.data.NLPColumnDataAPIInterface;
import java.text.DecimalFormat;
import org.json.JSONArray;
import org.json.JSONException;
import com.zoho.nlp.raz.columnvalueprocessor.ColumnDataRequestImpl;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.datamodel.data.ColumnDataInterface;
import com.zoho.nlp.datamodel.meta.MetaDataCollection;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.TemplateConstants;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import java.io.BufferedWriter;
import java.io.FileWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.ranking.raz.demodatamatch.DBDataMatchRankHolder;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.raz.dataholder.ranking.DataMatchRank;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaMatch;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;
import java.util.Iterator;
import java.util.LinkedList;
import com.zoho.nlp.raz.NLPCoreEngine;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QDWhType;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import java.util.Collection;
import com.zoho.nlp.engine.AggregateNERMergeSpansImpl;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.NERDictionaryMatcher;
import com.zoho.nlp.engine.unstructured.RefineSentenceDefaultImpl;
import com.zoho.nlp.engine.unstructured.RefineSentenceImpl;
import com.zoho.nlp.engine.unstructured.RefineSentenceInterface;
import com.zoho.nlp.raz.dataholder.Dimension;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.raz.incomplete.IncHandlerInterface;
import com.zoho.nlp.raz.incomplete.IncHandlingUsingAS;
import com.zoho.nlp.raz.incomplete.IncHandlingUsingFixedTemplates;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.translation.translator.datedetector.DateDetector;
import com.zoho.nlp.translation.translator.stringcriteriadetector.StringCriteriaDetector;

/**
 * Most getters here read their property on every call instead of caching it, so a changed dynamic
 * or application property takes effect on the next call. The values that are kept once read are
 * the tracer user set, the two training resource paths, the base path and the loaded properties
 * maps.
 */
public class RAZUtil {

	private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());

	/**
	 * Fixed pool of 10 threads, created in the static block and shared by every caller of
	 * getRankingEngineExecutorService; nothing in this class shuts it down.
	 */
	private static ExecutorService rankingEngineExecutor;
	/**
	 * Fixed pool of 40 threads, created in the static block and shared by every caller of
	 * getTemplateChunkerExecutorService.
	 */
	private static ExecutorService templateChunkerExecutor;

	/**
	 * Email addresses allowed to use the tracer. It starts empty, so canUseNLPTracer answers false
	 * until loadNLPTracerUsers swaps in a new set built from the NLPTRACER_ACCESS_USERS property.
	 */
	private static Set<String> nlpTracerUsers = new HashSet<>();

	/**
	 * Maps each supported function to itself. getRAZFunction uses membership in this map as the
	 * test that a function is supported, so a function absent from the static block comes back as
	 * null with a warning.
	 */
	private static final Map<com.zoho.nlp.function.Function, com.zoho.nlp.function.Function> SCALARFUNCTION_VS_RAZFUNCTION_MAP = new HashMap<com.zoho.nlp.function.Function, com.zoho.nlp.function.Function>();

	/**
	 * The aggregate functions that can be applied to a measure; isMeasureFunction tests membership
	 * through the set built from this array.
	 */
	public static final Function[] MEASURE_FUNCTIONS = { Function.SUM, Function.MAXIMUM, Function.MINIMUM,
	        Function.AVERAGE, Function.STANDARD_DEVIATION, Function.MEDIAN, Function.MODE, Function.VARIANCE,
	        Function.COUNT, Function.DISTINCT_COUNT };
	/**
	 * Set form of MEASURE_FUNCTIONS for constant-time membership checks; it is built once when the
	 * class loads and is not changed afterwards by this class.
	 */
	public static final Set<Function> MEASURE_FUNCTION_SET = new HashSet<>(Arrays.asList(RAZUtil.MEASURE_FUNCTIONS));
	/**
	 * Column types treated as text dimensions. GEO and BOOLEAN are included, so isEntityTypeText
	 * and isEntityTypeDimension accept them as well as the plain text kinds.
	 */
	public static final ColumnType[] TEXT_COLUMNTYPES = { ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL,
	        ColumnType.URL, ColumnType.GEO, ColumnType.BOOLEAN, ColumnType.AUTO };
	public static final ColumnType[] GEO_COLUMNTYPES = { ColumnType.GEO };
	public static final ColumnType[] DATE_COLUMNTYPES = { ColumnType.DATE };
	/**
	 * Plain number types used for measures. CURRENCY appears here and in CURRENCY_COLUMNTYPES,
	 * while PERCENT is kept out so that isEntityTypeNumeric rejects percentages and
	 * getMeasureColumnTypes must add them separately.
	 */
	public static final ColumnType[] NUMBER_COLUMNTYPES = { ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER,
	        ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY };
	public static final ColumnType[] CURRENCY_COLUMNTYPES = { ColumnType.CURRENCY };
	public static final ColumnType[] PERCENTAGE_COLUMNTYPES = { ColumnType.PERCENT };
	/**
	 * Scalar datatypes classed as text, covering free text, enums, names, contact fields and every
	 * geographic level from continent to city.
	 */
	public static final Datatype[] TEXT_SCALAR_DATATYPES = { Datatype.PLAIN, Datatype.MULTI_LINE, Datatype.EMAIL,
	        Datatype.URL, Datatype.GEO, Datatype.BOOLEAN, Datatype.AUTO, Datatype.ENUM, Datatype.ORG, Datatype.PERSON,
	        Datatype.PHONE, Datatype.PINCODE, Datatype.NAME, Datatype.CONTINENT, Datatype.COUNTRY,
	        Datatype.STATE_PROVINCE, Datatype.COUNTY, Datatype.CITY_TOWN };
	/**
	 * Scalar datatypes classed as plain numeric measures; percentages are held apart in
	 * PERCENTAGE_SCALAR_DATATYPES.
	 */
	public static final Datatype[] NUMERIC_SCALAR_DATATYPES = { Datatype.NUMBER, Datatype.DECIMAL_NUMBER,
	        Datatype.POSITIVE_NUMBER, Datatype.CURRENCY, Datatype.SEMI_AGGREGATIVE, Datatype.TEMPERATURE };
	public static final Datatype[] PERCENTAGE_SCALAR_DATATYPES = { Datatype.PERCENT };
	/**
	 * Scalar datatypes classed as date parts; callers copy the array into a LinkedHashSet, so only
	 * membership matters for these checks.
	 */
	public static final Datatype[] DATE_SCALAR_DATATYPES = { Datatype.DATE, Datatype.DAY, Datatype.MONTH,
	        Datatype.MONTH_YEAR, Datatype.MONTH_YEAR, Datatype.QUARTER, Datatype.QUARTER_YEAR, Datatype.WEEK,
	        Datatype.WEEKDAY, Datatype.WEEK_YEAR, Datatype.YEAR };
	/**
	 * The column types a numeric criteria can apply to: the number types and percentages.
	 */
	public static final ColumnType[] NUMERIC_COLUMNTYPES = { ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER,
	        ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY, ColumnType.PERCENT };

	/**
	 * As the older form: the date column the combination already uses (dimensions, then criteria,
	 * then measures), fetched again from the data model, or else the first date column that goes
	 * best with it. Null when there is none or the lookup fails.
	 */
	public static MetaDataInfo getBestDateColumn(com.zoho.nlp.mapper.MapperCombination mapperCombination, DBDetails dBDetails) {
		try {
			// Entity types are tried in this order, so a date column used as a dimension wins over
			// one used in a criteria, which wins over one used as a measure; inside one type the
			// first entity in the array wins.
			for (com.zoho.nlp.querydetails.analytics.RAZQDEntityType entityType : new com.zoho.nlp.querydetails.analytics.RAZQDEntityType[] {
			        com.zoho.nlp.querydetails.analytics.RAZQDEntityType.DIMENSION, com.zoho.nlp.querydetails.analytics.RAZQDEntityType.CRITERIA,
			        com.zoho.nlp.querydetails.analytics.RAZQDEntityType.MEASURE }) {
				for (com.zoho.nlp.mapper.EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
					MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
					// An entity with no column ID is skipped, since there would be no concrete
					// column to hand back.
					if (entityInfo.getEntityType() == entityType && metaDataInfo.getColumnID() != null && metaDataInfo.getColumnType() == ColumnType.DATE) {
						// The column found in the combination is refetched from the data model by
						// its IDHolder, so the caller gets the model's current metadata, not the
						// copy held by the entity.
						return com.zoho.nlp.datamodel.DataModelAPI.getMetaDataInformationFromIDHolder(metaDataInfo.getIDHolder(), dBDetails);
					}
				}
			}
			// Only reached when the combination uses no date column; the associated columns come
			// back in the data model's order and only the first one is used.
			List<MetaDataInfo> dateColumns = com.zoho.nlp.datamodel.DataModelAPI.getBestAssociatedColumns(mapperCombination, getDateDimensionColumnTypes(), RAZEntityType.DATE_CRITERIA, Boolean.TRUE, dBDetails);
			return dateColumns.isEmpty() ? null : dateColumns.get(0);
		} catch (Exception e) {
			// Any failure while reading the combination or the data model is logged and the method
			// falls through to return null.
			LOGGER.log(Level.SEVERE, "Exception occured while finding best column", e);
		}
		return null;
	}

	/**
	 * The threshold is the application's THRESHOLD_DATA_MATCH_PROB, the same for every database.
	 */
	public static DBDataMatch[] getPartialMatchedDataMatches(DBDataMatch[] dataMatches, DBDetails dBDetails) {
		return getPartialMatchedDataMatches(dataMatches);
	}

	/**
	 * True when ALLOW_ALL_COLOUMNS_FOR_DATAMATCHES is on globally or for the org, workspace or user:
	 * criteria values are then looked up in every column, not only the candidate ones.
	 */
	public static Boolean allowAllColumnsForDataMatches(DBDetails dBDetails) {
		return isEnabledAtAnyLevel(RAZConstants.ALLOW_ALL_COLOUMNS_FOR_DATAMATCHES, dBDetails);
	}

	/**
	 * Whether the columns of a criteria may be recalled through the model that answered: the QWEN
	 * flag for a model whose name holds "qwen", else the OPENAI one, each on at any level.
	 */
	public static Boolean isRecallForCriteriaDataAllowed(DBDetails dBDetails, org.json.JSONObject llmResponse) {
		// opt returns null for an absent key, and anything that is not a SkillConfiguration leaves
		// the model name null, so such responses fall to the second flag.
		Object skillConfigurations = llmResponse.opt("skillConfigurations");
		// The model name is read from the sub-skill entry under the ZIA skill and the QDEXTRACTOR
		// sub-skill of the configuration.
		String model = skillConfigurations instanceof com.zoho.nlp.conversation.skills.configurations.SkillConfiguration
		        ? NLPUtil.getSubSkillModelDetails((com.zoho.nlp.conversation.skills.configurations.SkillConfiguration) skillConfigurations, "ZIA", "QDEXTRACTOR").getModel() : null;
		// contains is case-sensitive, so only the lower-case substring selects the first flag; a
		// null model name always selects the second.
		return isEnabledAtAnyLevel(model != null && model.contains("qwen") ? RAZConstants.IS_RECALL_FOR_CRITERIA_DATA_ALLOWED_QWEN
		        : RAZConstants.IS_RECALL_FOR_CRITERIA_DATA_ALLOWED_OPENAI, dBDetails);
	}

	/**
	 * How many distinct values of each column go with a recall request (CRITERIA_UNIQUE_COUNT_LIMIT).
	 */
	public static int getCountLimitForColumnCriteriaData(DBDetails dBDetails) {
		// Only the global property is read, so the limit is the same for every database; a missing
		// or non-integer value gives the default constant.
		return getIntegerPropertyValue(RAZConstants.CRITERIA_UNIQUE_COUNT_LIMIT, RAZConstants.DEFAULT_CRITERIA_UNIQUE_COUNT_LIMIT);
	}

	/**
	 * How many columns go with a recall request (CRITERIA_KEY_COLUMN_LIMIT).
	 */
	public static int getCountLimitForColumnData(DBDetails dBDetails) {
		// Same global lookup as the limit above: a missing or non-integer value gives
		// DEFAULT_CRITERIA_KEY_COLUMN_LIMIT.
		return getIntegerPropertyValue(RAZConstants.CRITERIA_KEY_COLUMN_LIMIT, RAZConstants.DEFAULT_CRITERIA_KEY_COLUMN_LIMIT);
	}

	/**
	 * As setDataInMetaDataInfo(Map, MetaDataInfo...), with rank filtering chosen by the caller.
	 */
	public static void setDataInMetaDataInfo(Boolean rankFilteringNeeded, Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSDataSet, DBDetails dBDetails, MetaDataInfo... metaDataInforamtionArr) {
		// Columns with no entry in the map are left untouched, so the array may hold a mix of
		// ranked and unranked columns afterwards.
		for (MetaDataInfo metaDataInfo : metaDataInforamtionArr) {
			if (idHolderVSDataSet.containsKey(metaDataInfo.getIDHolder())) {
				setDataInMetaDataInfo(metaDataInfo, idHolderVSDataSet.get(metaDataInfo.getIDHolder()), dBDetails, rankFilteringNeeded);
			}
		}
	}

	/**
	 * The rank comes from the best stage's best probability as in the older form. With rank
	 * filtering only the values of that probability are kept as the column's data; without it
	 * (starts-with lookups) every value found, of any stage and probability, is kept.
	 */
	public static void setDataInMetaDataInfo(MetaDataInfo metaDataInfo, Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataSetMap, DBDetails dBDetails, Boolean rankFilteringNeeded) {
		// This call ranks the column and records the values of the best probability; the loop
		// below only adds further values when filtering is off.
		setDataInMetaDataInfo(metaDataInfo, dbDataMatchStageVSDataSetMap);
		// rankFilteringNeeded is unboxed here, so it must not be null.
		if (!rankFilteringNeeded) {
			for (TreeMap<Double, Set<String>> probabilityVSDataSet : dbDataMatchStageVSDataSetMap.values()) {
				// descendingMap walks each stage's probabilities from highest to lowest, so within
				// a stage the better-scored values are added first.
				for (Set<String> dataSet : probabilityVSDataSet.descendingMap().values()) {
					metaDataInfo.addColumnDataUsed(dataSet);
				}
			}
		}
	}

	/**
	 * Refetches fresh metadata for each column and drops the values matched so far.
	 */
	public static MetaDataInfo[] getClonedMetaDataInfo(Collection<MetaDataInfo> metaDataInfoCollection, DBDetails dBDetails) {
		return getClonedMetaDataInfo(metaDataInfoCollection, Boolean.FALSE, dBDetails);
	}

	/**
	 * Refetches fresh metadata for each column and carries over the values matched so far.
	 */
	public static MetaDataInfo[] getClonedMetaDataInfoWithColumDataUsed(Collection<MetaDataInfo> metaDataInfoCollection, DBDetails dBDetails) {
		return getClonedMetaDataInfo(metaDataInfoCollection, Boolean.TRUE, dBDetails);
	}

	/**
	 * Fresh metadata of the same columns from the data model, as the older form; columns no longer
	 * permitted are dropped. With keepColumnDataUsed the values matched so far go along.
	 */
	private static MetaDataInfo[] getClonedMetaDataInfo(Collection<MetaDataInfo> metaDataInfoCollection, Boolean keepColumnDataUsed, DBDetails dBDetails) {
		List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
		for (MetaDataInfo metaDataInfo : metaDataInfoCollection) {
			// A null answer means the data model no longer returns that column, so it is left out
			// and the result can be shorter than the input.
			MetaDataInfo tempMetaDataInfo = com.zoho.nlp.datamodel.DataModelAPI.getMetaDataInformationFromIDHolder(metaDataInfo.getIDHolder(), dBDetails);
			if (tempMetaDataInfo != null) {
				if (keepColumnDataUsed) {
					// The matched values are copied into a new LinkedHashSet, keeping their order,
					// before being attached to the fresh metadata.
					tempMetaDataInfo.addColumnDataUsed(new LinkedHashSet<>(Arrays.asList(metaDataInfo.getColumnDataUsed())));
				}
				metaDataInfoList.add(tempMetaDataInfo);
			}
		}
		return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
	}

	static {
		// Both pools are built once when the class loads; their sizes are fixed here and no
		// property changes them.
		rankingEngineExecutor = Executors.newFixedThreadPool(10);
		templateChunkerExecutor = Executors.newFixedThreadPool(40);

		// Every supported function is mapped to itself. A new Function constant needs an entry
		// added in this block, or getRAZFunction will report it as out of sync and return null.
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ABSOLUTE,
		        com.zoho.nlp.function.Function.ABSOLUTE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ABS_MONTH,
		        com.zoho.nlp.function.Function.ABS_MONTH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ABS_QUARTER,
		        com.zoho.nlp.function.Function.ABS_QUARTER);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ABS_WEEK,
		        com.zoho.nlp.function.Function.ABS_WEEK);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ACOS,
		        com.zoho.nlp.function.Function.ACOS);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ACOSH,
		        com.zoho.nlp.function.Function.ACOSH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ACOT,
		        com.zoho.nlp.function.Function.ACOT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ACTUAL,
		        com.zoho.nlp.function.Function.ACTUAL);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ASIN,
		        com.zoho.nlp.function.Function.ASIN);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ASINH,
		        com.zoho.nlp.function.Function.ASINH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ATAN,
		        com.zoho.nlp.function.Function.ATAN);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.ATANH,
		        com.zoho.nlp.function.Function.ATANH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.AVERAGE,
		        com.zoho.nlp.function.Function.AVERAGE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.COUNT,
		        com.zoho.nlp.function.Function.COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.DATE_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.DATE_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.DATE_TIME,
		        com.zoho.nlp.function.Function.DATE_TIME);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(
		        com.zoho.nlp.function.Function.DATE_TIME_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.DATE_TIME_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.DAY,
		        com.zoho.nlp.function.Function.DAY);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.DIMENSION,
		        com.zoho.nlp.function.Function.DIMENSION);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.FREQUENCY,
		        com.zoho.nlp.function.Function.FREQUENCY);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.FULLDATE,
		        com.zoho.nlp.function.Function.FULLDATE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.HOUR,
		        com.zoho.nlp.function.Function.HOUR);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.HOUR_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.HOUR_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.MAXIMUM,
		        com.zoho.nlp.function.Function.MAXIMUM);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.MEASURE,
		        com.zoho.nlp.function.Function.MEASURE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.MEDIAN,
		        com.zoho.nlp.function.Function.MEDIAN);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.MINIMUM,
		        com.zoho.nlp.function.Function.MINIMUM);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.MONTH,
		        com.zoho.nlp.function.Function.MONTH);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.MONTH_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.MONTH_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(
		        com.zoho.nlp.function.Function.MONTH_YEAR_DISCTINCT_COUNT,
		        com.zoho.nlp.function.Function.MONTH_YEAR_DISCTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.QUARTER,
		        com.zoho.nlp.function.Function.QUARTER);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.QUARTER_DISCTINCT_COUNT,
		        com.zoho.nlp.function.Function.QUARTER_DISCTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(
		        com.zoho.nlp.function.Function.QUARTER_YEAR_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.QUARTER_YEAR_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.RANGE,
		        com.zoho.nlp.function.Function.RANGE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.RELATIVE,
		        com.zoho.nlp.function.Function.RELATIVE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.SEASONAL,
		        com.zoho.nlp.function.Function.SEASONAL);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.STANDARD_DEVIATION,
		        com.zoho.nlp.function.Function.STANDARD_DEVIATION);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.SUM,
		        com.zoho.nlp.function.Function.SUM);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.VARIANCE,
		        com.zoho.nlp.function.Function.VARIANCE);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.WEEK,
		        com.zoho.nlp.function.Function.WEEK);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.WEEKDAY,
		        com.zoho.nlp.function.Function.WEEKDAY);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.WEEKDAY_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.WEEKDAY_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.WEEK_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.WEEK_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(
		        com.zoho.nlp.function.Function.WEEK_YEAR_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.WEEK_YEAR_DISTINCT_COUNT);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.YEAR,
		        com.zoho.nlp.function.Function.YEAR);
		SCALARFUNCTION_VS_RAZFUNCTION_MAP.put(com.zoho.nlp.function.Function.YEAR_DISTINCT_COUNT,
		        com.zoho.nlp.function.Function.YEAR_DISTINCT_COUNT);
	}

	public static ExecutorService getRankingEngineExecutorService() {
		// The same pool object is returned on every call, so shutting it down would affect every
		// later caller.
		return rankingEngineExecutor;
	}

	public static ExecutorService getTemplateChunkerExecutorService() {
		// The same pool object is returned on every call, so shutting it down would affect every
		// later caller.
		return templateChunkerExecutor;
	}

	public static Pair<Span, Span> getColumnEntityUsingDictionary(Span originalSpan, String value, Long zdbID,
	        Long clusterID, HttpServletRequest request) {
		Pair<Span, Span> columnEntityAndCriteriaSpans = null;
		if (value != null) {
			String[] tokens = splitByWhiteSpace(value);
		}

		return columnEntityAndCriteriaSpans;
	}

	// one of the span should not be zero or full length
	private static Span getRemainingSpan(Span originalSpan, Span firstSpan) {
		if (firstSpan.getStart() == originalSpan.getStart()) {
			return new Span(firstSpan.getEnd(), originalSpan.getEnd(), originalSpan.getType());

		}
		else if (firstSpan.getEnd() == originalSpan.getEnd()) {
			return new Span(originalSpan.getStart(), firstSpan.getStart(), originalSpan.getType());
		}
		return null;
	}

	/**
	 * Both indexes are inclusive. Example: tokens [a, b, c, d] with start 1 and end 2 keep a and d
	 * and give "a d". A start greater than the end removes nothing, and null indexes throw on
	 * unboxing.
	 */
	public static String removeTokensUsingStartAndEndIndex(Integer startIndex, Integer endIndex, String[] tokens) {
		StringBuilder stringBuilder = new StringBuilder("");

		// Each kept token is followed by a space, and the trailing one is removed by the trim
		// below.
		for (int i = 0; i < tokens.length; i++) {
			if (!(i >= startIndex && i <= endIndex)) {
				stringBuilder.append(tokens[i]).append(" ");
			}
		}
		return stringBuilder.toString().trim();
	}

	/**
	 * Both ends are inclusive, unlike a Span end, so callers pass span.getEnd() - 1. Example:
	 * tokens [top, 5, cities] with 1 and 2 give "5 cities". An end past the last token throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getTokenUsingStartAndEndIndex(Integer startIndex, Integer endIndex, String[] tokens) {
		StringBuilder stringBuilder = new StringBuilder("");

		for (int i = startIndex; i <= endIndex; i++) {
			stringBuilder.append(tokens[i]).append(" ");
		}

		return stringBuilder.toString().trim();
	}

	/**
	 * Here endIndex is exclusive, like a Span end, and both gaps are shifted by baseIndex into
	 * sentence positions. Example: 5 tokens, start 1, end 3, base 10 give [10,11) and [13,15).
	 */
	public static Span[] getMissingTokenSpans(Integer startIndex, Integer endIndex, String[] tokens,
	        Integer baseIndex, String spanType) {
		List<Span> missingSpans = new ArrayList<Span>();
		// A left gap exists only when the covered range does not begin at the first token.
		if (startIndex != 0) {
			Span leftSpan = new Span(0 + baseIndex, startIndex + baseIndex, spanType);
			missingSpans.add(leftSpan);
		}
		// A right gap exists only when the covered range stops before the end of the token array.
		if (endIndex != tokens.length) {
			Span rightSpan = new Span(endIndex + baseIndex, tokens.length + baseIndex, spanType);
			missingSpans.add(rightSpan);
		}
		return missingSpans.toArray(new Span[missingSpans.size()]);
	}

	/**
	 * Works on character offsets in token. The spans must be sorted, must not overlap and the list
	 * must not be empty, because previousSpan is read after the loop. Each gap's type is the gap
	 * text itself. Gaps before the first span are not reported. Example: "top sales" with [0,3)
	 * and [4,9) gives one gap [3,4) typed " ".
	 */
	public static List<Span> getMissingSpans(List<Span> inputSpanArr, String token) {
		List<Span> missingSpans = new ArrayList<>();
		Span previousSpan = null;
		int start = -1;
		int end = -1;
		for (Span currSpan : inputSpanArr) {
			if (previousSpan != null) {

				start = previousSpan.getEnd();
				end = currSpan.getStart();

				// Adjacent spans leave no gap, so nothing is added between them.
				if (previousSpan.getEnd() != currSpan.getStart()) {
					missingSpans.add(new Span(start, end, token.substring(start, end)));
				}
			}

			previousSpan = currSpan;

		}

		// The tail after the last span counts as a gap when any text is left after it.
		if ((start = previousSpan.getEnd()) < (end = token.length())) {

			missingSpans.add(new Span(start, end, token.substring(start, end)));
		}

		return missingSpans;
	}

	/**
	 * Works on token indexes. Every token not covered by a span is reported as its own one-token
	 * span, with no type, including tokens before the first span and after the last. Example: 6
	 * tokens with spans [1,3) and [4,5) give [0,1), [3,4) and [5,6). The spans must be sorted and
	 * must not overlap.
	 */
	public static List<Span> getMissingSpans(List<Span> inputSpanArr, String[] tokens) {
		List<Span> missingSpans = new ArrayList<>();
		Span previousSpan = null;
		int index = 0;
		for (Span currSpan : inputSpanArr) {
			int start = 0;
			int end = currSpan.getStart();

			if (previousSpan != null) {
				start = previousSpan.getEnd();
			}

			if (start != currSpan.getStart()) {
				for (int i = start; i < end; i++) {
					missingSpans.add(new Span(i, i + 1));
				}
			}
			// index remembers where the last span ended, so the loop below can report the trailing
			// tokens.
			index = currSpan.getEnd();
			previousSpan = currSpan;
		}

		while (index < tokens.length) {
			missingSpans.add(new Span(index, index + 1));
			index++;
		}

		return missingSpans;
	}

	/**
	 * A null array gives null and an empty array gives "". Null elements are written as the text
	 * "null" by StringBuilder.append.
	 */
	public static String mergeStringArrToString(String[] tokens) {
		if (tokens != null) {
			StringBuilder stringBuilder = new StringBuilder("");
			for (int i = 0; i < tokens.length; i++) {
				stringBuilder.append(" ").append(tokens[i]);
			}
			return stringBuilder.toString().trim();
		}
		return null;
	}



	private static StringIndvCriteria[] convertNumericStartAndEndToStringCriteria(Double startValue,
			Double endValue, String rawCriteriaTokens, MetaDataInfo columnDetails, DBDetails dBDetails) throws InstantiationException, IllegalAccessException, Exception 
	{
		// Only a string column has distinct values to compare against; any other kind of column
		// data, or none, leaves the flag false so the fallback below runs.
		ColumnData columnData = com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), Boolean.FALSE, dBDetails);

		List<StringIndvCriteria> stringIndvCriteria = new ArrayList<StringIndvCriteria>();
		Boolean areDistinctDataAvailable = false;
		if (columnData != null && columnData instanceof StringColumnData) 
		{
			StringColumnData stringColumnData = (StringColumnData) columnData;
			String [] distinctData = stringColumnData.getDistinctData();
			// The set is only used for the membership test of the raw text; the loop below still
			// walks the original array.
			Set<String> distinctDataSet = new LinkedHashSet<String>(Arrays.asList(distinctData));
			if (distinctDataSet.size()>0) 
			{
				areDistinctDataAvailable = true;
			}
			// An exact match of the raw text wins on its own, and no range test is done.
			if (distinctDataSet.contains(rawCriteriaTokens)) 
			{
				StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
				stringIndvCiterion.setStringValue(rawCriteriaTokens);
				stringIndvCriteria.add(stringIndvCiterion);
			}
			else 
			{
				// Otherwise each value that parses as a number and lies in the range is kept.
				// Bounds are inclusive and a null bound is open. Example: start 10 and end 20 over
				// "5", "10", "15" and "x" keep "10" and "15"; "x" fails to parse and is skipped.
				for (String indvData : distinctData) 
				{
					try 
					{
						Double numericData = Double.parseDouble(indvData);
						if (startValue!=null && endValue!=null && (startValue <= numericData) && (endValue >= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);
						}
						else if (startValue!=null && endValue==null && (startValue <= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);	
						}
						else if (endValue!=null && startValue==null && (endValue >= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);
						}
					}
					catch (Exception e) 
					{
						// Values that are not numbers are normal in a string column, so they are
						// only logged at FINE.
						LOGGER.log(Level.FINE,"failed to convert to numeric data");
					}
				}
			}
		}
		// No distinct column data: fall back to the raw text plus generated numbers around the range
		if (Objects.equals(areDistinctDataAvailable, Boolean.FALSE)) 
		{
			// This branch runs only when the column gave no distinct values; when it had values
			// but none matched, the result stays empty. The raw text always heads the list so the
			// literal can still match.
			StringIndvCriteria stringRawCriteria = new StringIndvCriteria();
			stringRawCriteria.setStringValue(rawCriteriaTokens);
			stringIndvCriteria.add(stringRawCriteria);
			if (startValue!=null && endValue!=null) 
			{
				// Every whole step from start to end inclusive is added in double form, e.g. 3.0
				// to 5.0 gives "3.0", "4.0" and "5.0"; a wide range adds one value per unit.
				for(double i = startValue ; i<=endValue;i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
			else if (startValue!=null) 
			{
				// With only a lower bound, ten values from start upward are added, e.g. 7.0 gives
				// "7.0" through "16.0".
				for(double i = startValue ; i<(startValue+10);i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
			else if (endValue!=null) 
			{
				// With only an upper bound, the ten values below end are added and end itself is
				// left out, e.g. 20.0 gives "10.0" through "19.0".
				for(double i = endValue-10 ; i<(endValue);i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
		}

		return stringIndvCriteria.toArray(new StringIndvCriteria[stringIndvCriteria.size()]);
	}

	private static StringIndvCriteria[] convertDateStartAndEndToStringCriteria(Integer startValue,
			Integer endValue, String stdCriteria, String orgCriteria, MetaDataInfo columnDetails, DBDetails dBDetails) throws InstantiationException, IllegalAccessException, Exception 
	{
		// As in the numeric version, only a string column supplies distinct values; otherwise the
		// fallback below runs.
		ColumnData columnData = com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), Boolean.FALSE, dBDetails);

		List<StringIndvCriteria> stringIndvCriteria = new ArrayList<StringIndvCriteria>();
		Boolean distinctDataAvaiable = false;
		if (columnData != null && columnData instanceof StringColumnData) 
		{
			StringColumnData stringColumnData = (StringColumnData) columnData;
			String [] distinctData = stringColumnData.getDistinctData();

			// The flag follows the raw array length here, so an empty value array still leads to
			// the fallback.
			if (distinctData.length>0) 
			{
				distinctDataAvaiable = true;
			}
			// The original text is first matched against the values by
			// ColumnDataUtil.getMatchedData; a hit is used alone and the range test is skipped.
			String transCriteria = ColumnDataUtil.getMatchedData(distinctData,orgCriteria);			
			if (transCriteria!=null) 
			{
				StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
				stringIndvCiterion.setStringValue(transCriteria);
				stringIndvCriteria.add(stringIndvCiterion);
			}
			else 
			{
				// Otherwise values that parse as integers within the inclusive bounds are kept,
				// e.g. start 2019 and end 2021 keep "2019", "2020" and "2021" when the column
				// holds them; a null bound is open.
				for (String indvData : distinctData) 
				{
					try 
					{
						Integer numericData = Integer.parseInt(indvData);
						if (startValue!=null && endValue!=null && (startValue <= numericData) && (endValue >= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);
						}
						else if (startValue!=null && endValue==null && (startValue <= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);	
						}
						else if (endValue!=null && startValue==null && (endValue >= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);
						}
					}
					catch (Exception e) 
					{
						// Values that are not integers, such as month names, are skipped and only
						// logged at FINE.
						LOGGER.log(Level.FINE,"failed to convert to numeric data");
					}
				}
			}
		}
		// No distinct column data: fall back to the original text plus generated numbers around the range
		if (Objects.equals(distinctDataAvaiable, Boolean.FALSE)) 
		{
			// This branch runs only when the column gave no distinct values; the original text
			// heads the fallback list.
			StringIndvCriteria stringRawCriteria = new StringIndvCriteria();
			stringRawCriteria.setStringValue(orgCriteria);
			stringIndvCriteria.add(stringRawCriteria);
			if (startValue!=null && endValue!=null) 
			{
				// Whole numbers from start to end inclusive, e.g. 1 to 4 gives "1" through "4".
				for(int i = startValue ; i<=endValue;i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
			else if (startValue!=null) 
			{
				// With only a lower bound, ten values from start upward, e.g. 3 gives "3" through
				// "12".
				for(int i = startValue ; i<(startValue+10);i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
			else if (endValue!=null) 
			{
				// With only an upper bound, the ten values below end, e.g. 12 gives "2" through
				// "11".
				for(int i = endValue-10 ; i<(endValue);i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
		}

		return stringIndvCriteria.toArray(new StringIndvCriteria[stringIndvCriteria.size()]);
	}	

	public static StandardCriteria convertStringToDateFilter(StringCriteria stringCriteria,
			String rawCriteriaTokens, MetaDataInfo columnDetails, DBDetails dBDetails) throws IllegalAccessException, Exception 
	{
		// A new date property and translation engine are built on every call, using the time zone
		// and locale that NLPUtil supplies.
		DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(),NLPUtil.getLocale());
		TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS,dateProperty);

		//return criteria
		TranslationQueryDetails transaltionQueryDetails = translationEngine.translate(rawCriteriaTokens,TranslationEngine.TranslationType.DATE_CRITERIA);			
		return transaltionQueryDetails.getCriteria();
	}
	
	public static StandardCriteria convertNumericToDateFilter(StringCriteria stringCriteria,
			String rawCriteriaTokens, MetaDataInfo columnDetails, DBDetails dBDetails) throws IllegalAccessException, Exception 
	{
		// Gets its result exactly as convertStringToDateFilter does, from the raw tokens alone.
		DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(),NLPUtil.getLocale());
		TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS,dateProperty);

		//return criteria
		TranslationQueryDetails transaltionQueryDetails = translationEngine.translate(rawCriteriaTokens,TranslationEngine.TranslationType.DATE_CRITERIA);			
		return transaltionQueryDetails.getCriteria();
	}
	
	public static StandardCriteria convertDateToStringFilter(DateCriteria dateCriterion, Span[] nerSpans, String[] tokens, 
			String stdCriteria, String orgCriteria, MetaDataInfo columnDetails, DBDetails dBDetails) throws IllegalAccessException, Exception 
	{
		StringCriteria stringCriteria = new StringCriteria();
		List<StringIndvCriteria> stringIndvCriteria = new ArrayList<StringIndvCriteria>();
		if (dateCriterion != null) 
		{
			// One plugin-format map per criterion; the same index i is used for the individual
			// array and for the range array, so each map must line up with the criterion at that
			// position.
			HashMap [] pluginFormatMap = dateCriterion.getPluginFormat();
			if (dateCriterion.getIndvDateCriteria() != null) 
			{
				// The LinkedHashSet drops repeated part values while keeping the order they were
				// first seen.
				Set<Integer> targetNumericValues = new LinkedHashSet<Integer>();
				DateIndvCriteria [] dateIndvCriteria = dateCriterion.getIndvDateCriteria();
				for(int i=0;i<dateIndvCriteria.length;i++) 
				{
					DateIndvCriteria dateIndvCriterion = dateIndvCriteria[i];
					// The date part to read (year, month, quarter and so on) is named by the NER
					// spans; null comes back when no part or more than one part is named.
					Integer targetValue = getIndvNumericValue(dateIndvCriterion, pluginFormatMap[i], nerSpans, tokens);
					if (targetValue != null) 
					{
						targetNumericValues.add(targetValue);
					}
				}
				for (Integer targetNumericValue : targetNumericValues) 
				{
					StringIndvCriteria stringIndvCriterion = new StringIndvCriteria();
					stringIndvCriterion.setStringValue(String.valueOf(targetNumericValue)); 
					stringIndvCriteria.add(stringIndvCriterion);
				}
			}
			if (dateCriterion.getDateRangeCriteria() != null) 
			{
				DateRangeCriteria [] dateRangeCriteria = dateCriterion.getDateRangeCriteria();
				for(int i=0;i<dateRangeCriteria.length;i++) 
				{
					DateRangeCriteria dateRangeCriterion = dateRangeCriteria[i];
					// BETWEEN passes both bounds, FROM only the start and TO only the end to
					// convertDateStartAndEndToStringCriteria; a null range type or any other type
					// adds nothing.
					DateRangeCriteria.RangeType rangeType = dateRangeCriterion.getRangeType();
					if (rangeType!=null) 
					{
						switch(rangeType) 
						{
							case BETWEEN:
								// For BETWEEN either bound may be null, and the helper then treats
								// that side as open.
								Integer startValue = getIndvNumericValue(dateRangeCriterion.getStartDate(), pluginFormatMap[i], nerSpans, tokens);
								Integer endValue = getIndvNumericValue(dateRangeCriterion.getEndDate(), pluginFormatMap[i], nerSpans, tokens);								
								StringIndvCriteria [] stringIndvCriterionArr = convertDateStartAndEndToStringCriteria(startValue, endValue, stdCriteria, orgCriteria, columnDetails, dBDetails);
								stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								break;
							case FROM:
								startValue = getIndvNumericValue(dateRangeCriterion.getStartDate(), pluginFormatMap[i], nerSpans, tokens);
								// FROM with no readable start adds nothing at all, not even the
								// original text.
								if (startValue != null) 
								{
									stringIndvCriterionArr = convertDateStartAndEndToStringCriteria(startValue, null, stdCriteria, orgCriteria, columnDetails, dBDetails);
									stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								}
								break;
							case TO:
								endValue = getIndvNumericValue(dateRangeCriterion.getEndDate(), pluginFormatMap[i], nerSpans, tokens);
								if (endValue != null) 
								{
									stringIndvCriterionArr = convertDateStartAndEndToStringCriteria(null, endValue, stdCriteria, orgCriteria, columnDetails, dBDetails);
									stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}
		// Nothing came from the date parts, so the reports string plugin decides instead: a
		// BOOLEAN column gets its one mapped value or nothing.
		if (stringIndvCriteria.isEmpty()) 
		{
			if (columnDetails.getColumnType() == ColumnType.BOOLEAN) 
			{
				String booleanData = ReportsStringPlugin.getBooleanColumnData(orgCriteria, columnDetails, dBDetails);
				if (booleanData != null) 
				{
					StringIndvCriteria stringIndcCriterion = new StringIndvCriteria();
					stringIndcCriterion.setStringValue(booleanData);
					stringIndvCriteria.add(stringIndcCriterion);
				}
			}
			else 
			{
				// Any other column gets the plugin's string criteria for the original text.
				stringIndvCriteria.addAll(ReportsStringPlugin.getStringCriteria(orgCriteria, columnDetails, dBDetails));
			}
		}
		stringCriteria.setStringCriteria(stringIndvCriteria.toArray(new StringIndvCriteria[stringIndvCriteria.size()]));
		return stringCriteria;
	}

	public static StandardCriteria convertNumericToStringFilter(NumericCriteria numericCriterion,
			String stdCriteria, String orgCriteria, MetaDataInfo columnDetails, DBDetails dBDetails) throws IllegalAccessException, Exception 
	{
		StringCriteria stringCriteria = new StringCriteria();
		List<StringIndvCriteria> stringIndvCriteria = new ArrayList<StringIndvCriteria>();
		if (numericCriterion != null) 
		{
			if (numericCriterion.getNumericIndvCriteria() != null) 
			{
				// Numbers are written with String.valueOf(Double), so 5 becomes "5.0"; the set
				// drops repeats.
				Set<String> targetStringValues = new LinkedHashSet<String>();
				NumericIndvCriteria [] numericIndvCriteria = numericCriterion.getNumericIndvCriteria();
				for(NumericIndvCriteria numericIndvCriterion : numericIndvCriteria) 
				{
					Double targetValue = numericIndvCriterion.getNumValue();
					if (targetValue != null) 
					{
						targetStringValues.add(String.valueOf(targetValue));
					}
				}
				for (String targetStringValue : targetStringValues) 
				{
					StringIndvCriteria stringIndvCriterion = new StringIndvCriteria();
					stringIndvCriterion.setStringValue(targetStringValue); 
					stringIndvCriteria.add(stringIndvCriterion);
				}
				// The standardized text is added after the numbers, even when none of the
				// individual values had a number.
				StringIndvCriteria stringRawCriteria = new StringIndvCriteria();
				stringRawCriteria.setStringValue(stdCriteria);
				stringIndvCriteria.add(stringRawCriteria);
			}
			if (numericCriterion.getNumericRangeCriteria() != null) 
			{
				for (NumericRangeCriteria numericRangeCriterion : numericCriterion.getNumericRangeCriteria()) 
				{
					NumericRangeCriteria.RangeType rangeType = numericRangeCriterion.getRangeType();
					if (rangeType!=null) 
					{
						switch(rangeType) 
						{
							case BETWEEN:
								// BETWEEN reads both bound objects directly, so both must be
								// present, though their numbers may be null.
								Double startValue = numericRangeCriterion.getStartValue().getNumValue();
								Double endValue = numericRangeCriterion.getEndValue().getNumValue();
								// The standardized text is passed as the raw text the helper falls
								// back to.
								StringIndvCriteria [] stringIndvCriterionArr = convertNumericStartAndEndToStringCriteria(startValue, endValue, stdCriteria, columnDetails, dBDetails);
								stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								break;
							case ABOVE:
								// ABOVE uses only the start bound; with no number in it nothing is
								// added.
								startValue = numericRangeCriterion.getStartValue().getNumValue();
								if (startValue != null) 
								{
									stringIndvCriterionArr = convertNumericStartAndEndToStringCriteria(startValue, null, stdCriteria, columnDetails, dBDetails);
									stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								}
								break;
							case BELOW:
								// BELOW uses only the end bound; with no number in it nothing is
								// added.
								endValue = numericRangeCriterion.getEndValue().getNumValue();
								if (endValue != null) 
								{
									stringIndvCriterionArr = convertNumericStartAndEndToStringCriteria(null, endValue, stdCriteria, columnDetails, dBDetails);
									stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}
		// Same fallback as the date conversion: BOOLEAN columns get one mapped value, others the
		// reports string plugin's criteria for the original text.
		if (stringIndvCriteria.isEmpty()) 
		{
			if (columnDetails.getColumnType() == ColumnType.BOOLEAN) 
			{
				String booleanData = ReportsStringPlugin.getBooleanColumnData(orgCriteria, columnDetails, dBDetails);
				if (booleanData != null) 
				{
					StringIndvCriteria stringIndcCriterion = new StringIndvCriteria();
					stringIndcCriterion.setStringValue(booleanData);
					stringIndvCriteria.add(stringIndcCriterion);
				}
			}
			else 
			{
				stringIndvCriteria.addAll(ReportsStringPlugin.getStringCriteria(orgCriteria, columnDetails, dBDetails));
			}
		}
		stringCriteria.setStringCriteria(stringIndvCriteria.toArray(new StringIndvCriteria[stringIndvCriteria.size()]));
		return stringCriteria;
	}




    public static StandardCriteria convertDateToNumericFilter(DateCriteria dateCriterion, Span[] nerSpans, String[] criteriaTokens)
    { //returns null if template value is there but the span value is not there.
        if (dateCriterion != null)
        {
            List<NumericIndvCriteria> numericIndvCriteria = new ArrayList<>();
            List<NumericRangeCriteria> numericRangeCriteria = new ArrayList<>();
            // The plugin-format maps are indexed in step with both the individual and the range
            // criteria, as in convertDateToStringFilter.
            HashMap[] pluginFormatMap = dateCriterion.getPluginFormat();
            if (dateCriterion.getIndvDateCriteria() != null)
            {
                Set<Integer> targetNumericValues = new LinkedHashSet<>();
                DateIndvCriteria[] dateIndvCriteria = dateCriterion.getIndvDateCriteria();
                for (int i = 0; i < dateIndvCriteria.length; i++)
                {
                    DateIndvCriteria dateIndvCriterion = dateIndvCriteria[i];
                    // Each criterion's value is the one date part named by the NER spans; criteria
                    // that give no value are skipped.
                    Integer targetValue = getIndvNumericValue(dateIndvCriterion, pluginFormatMap[i], nerSpans, criteriaTokens);
                    if (targetValue != null)
                    {
                        targetNumericValues.add(targetValue);
                    }
                }
                for (Integer targetNumericValue : targetNumericValues)
                {
                    NumericIndvCriteria numericIndvCriterion = new NumericIndvCriteria();
                    // Each distinct part value becomes its own individual criterion, e.g. year
                    // 2020 becomes 2020.0.
                    numericIndvCriterion.addNumValue(targetNumericValue.doubleValue());
                    numericIndvCriteria.add(numericIndvCriterion);
                }
            }
            if (dateCriterion.getDateRangeCriteria() != null)
            {
                DateRangeCriteria[] dateRangeCriteria = dateCriterion.getDateRangeCriteria();
                for (int i = 0; i < dateRangeCriteria.length; i++)
                {
                    DateRangeCriteria dateRangeCriterion = dateRangeCriteria[i];
                    DateRangeCriteria.RangeType rangeType = dateRangeCriterion.getRangeType();
                    if (rangeType != null)
                    {
                        Integer startValue;
                        Integer endValue;
                        NumericIndvCriteria numericIndvCriterion;
                        // Only BETWEEN, FROM and TO are handled; any other range type adds
                        // nothing.
                        switch (rangeType)
                        {
                            case BETWEEN:
                                startValue = getIndvNumericValue(dateRangeCriterion.getStartDate(), pluginFormatMap[i], nerSpans, criteriaTokens);
                                endValue = getIndvNumericValue(dateRangeCriterion.getEndDate(), pluginFormatMap[i], nerSpans, criteriaTokens);
                                // A BETWEEN needs both bounds; when either is missing nothing is
                                // added for it.
                                if (startValue != null && endValue != null)
                                {
                                    NumericRangeCriteria numericRangeCriterion = new NumericRangeCriteria();
                                    // Equal bounds collapse to one individual value, e.g. between
                                    // quarter 2 and quarter 2 gives 2.0 instead of a range.
                                    if (!Objects.equals(startValue, endValue))
                                    {
                                        NumericIndvCriteria startNumIndvCriterion = new NumericIndvCriteria();
                                        startNumIndvCriterion.addNumValue(startValue.doubleValue());
                                        NumericIndvCriteria endNumIndvCriterion = new NumericIndvCriteria();
                                        endNumIndvCriterion.addNumValue(endValue.doubleValue());
                                        numericRangeCriterion.addStartValue(startNumIndvCriterion);
                                        numericRangeCriterion.addEndValue(endNumIndvCriterion);
                                        numericRangeCriterion.addRangeType(NumericRangeCriteria.RangeType.BETWEEN);
                                        numericRangeCriteria.add(numericRangeCriterion);
                                    }
                                    else
                                    {
                                        numericIndvCriterion = new NumericIndvCriteria();
                                        numericIndvCriterion.addNumValue(startValue.doubleValue());
                                        numericIndvCriteria.add(numericIndvCriterion);
                                    }
                                }
                                break;
                            case FROM:
                                // FROM becomes an ABOVE range carrying only the start value.
                                startValue = getIndvNumericValue(dateRangeCriterion.getStartDate(), pluginFormatMap[i], nerSpans, criteriaTokens);
                                if (startValue != null)
                                {
                                    NumericRangeCriteria numericRangeCriterion = new NumericRangeCriteria();
                                    NumericIndvCriteria startNumIndvCriterion = new NumericIndvCriteria();
                                    startNumIndvCriterion.addNumValue(startValue.doubleValue());
                                    numericRangeCriterion.addStartValue(startNumIndvCriterion);
                                    numericRangeCriterion.addRangeType(NumericRangeCriteria.RangeType.ABOVE);
                                    numericRangeCriteria.add(numericRangeCriterion);
                                }
                                break;
                            case TO:
                                // TO becomes a BELOW range carrying only the end value.
                                endValue = getIndvNumericValue(dateRangeCriterion.getEndDate(), pluginFormatMap[i], nerSpans, criteriaTokens);
                                if (endValue != null)
                                {
                                    NumericRangeCriteria numericRangeCriterion = new NumericRangeCriteria();
                                    NumericIndvCriteria endNumIndvCriterion = new NumericIndvCriteria();
                                    endNumIndvCriterion.addNumValue(endValue.doubleValue());
                                    numericRangeCriterion.addEndValue(endNumIndvCriterion);
                                    numericRangeCriterion.addRangeType(NumericRangeCriteria.RangeType.BELOW);
                                    numericRangeCriteria.add(numericRangeCriterion);
                                }
                                break;
                        }
                    }
                }
            }
            // The result type follows which lists are filled: both give INDIVIDUAL_AND_RANGE, one
            // gives INDIVIDUAL or RANGE, and neither falls through to null.
            if (numericIndvCriteria.size() > 0 && numericRangeCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericIndvCriteria(numericIndvCriteria.toArray(new NumericIndvCriteria[numericIndvCriteria.size()]));
                numeriCriteria.setNumericRangeCriteria(numericRangeCriteria.toArray(new NumericRangeCriteria[numericRangeCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL_AND_RANGE);
                return numeriCriteria;
            }
            else if (numericIndvCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericIndvCriteria(numericIndvCriteria.toArray(new NumericIndvCriteria[numericIndvCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL);
                return numeriCriteria;
            }
            else if (numericRangeCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericRangeCriteria(numericRangeCriteria.toArray(new NumericRangeCriteria[numericRangeCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.RANGE);
                return numeriCriteria;
            }
        }
        return null;
    }

    public static StandardCriteria convertStringToNumericFilter(StringCriteria stringCriterion) throws Exception
    {
        if (stringCriterion != null)
        {
            List<NumericIndvCriteria> numericIndvCriteria = new ArrayList<>();
            List<NumericRangeCriteria> numericRangeCriteria = new ArrayList<>();
            if (stringCriterion.getStringCriteria() != null)
            {
                StringIndvCriteria[] stringIndvCriteria = stringCriterion.getStringCriteria();
                for (StringIndvCriteria stringIndvCriterion : stringIndvCriteria)
                {
                    // Each string value is translated on its own as a numeric criteria, and the
                    // individual and range parts of all of them are pooled.
                    NumericCriteria tempNumericCriteria = getIndvNumericValue(stringIndvCriterion);
                    // A value that translates to no criteria is skipped, so a mix of numeric and
                    // plain text values keeps only the numeric ones.
                    if (tempNumericCriteria != null)
                    {
                        if (tempNumericCriteria.getNumericIndvCriteria() != null && tempNumericCriteria.getNumericIndvCriteria().length > 0)
                        {
                            numericIndvCriteria.addAll(Arrays.asList(tempNumericCriteria.getNumericIndvCriteria()));
                        }
                        if (tempNumericCriteria.getNumericRangeCriteria() != null && tempNumericCriteria.getNumericRangeCriteria().length > 0)
                        {
                            numericRangeCriteria.addAll(Arrays.asList(tempNumericCriteria.getNumericRangeCriteria()));
                        }
                    }
                }
            }

            // Same choice of result type as in convertDateToNumericFilter: both lists, only one,
            // or null when nothing translated.
            if (numericIndvCriteria.size() > 0 && numericRangeCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericIndvCriteria(numericIndvCriteria.toArray(new NumericIndvCriteria[numericIndvCriteria.size()]));
                numeriCriteria.setNumericRangeCriteria(numericRangeCriteria.toArray(new NumericRangeCriteria[numericRangeCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL_AND_RANGE);
                return numeriCriteria;
            }
            else if (numericIndvCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericIndvCriteria(numericIndvCriteria.toArray(new NumericIndvCriteria[numericIndvCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL);
                return numeriCriteria;
            }
            else if (numericRangeCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericRangeCriteria(numericRangeCriteria.toArray(new NumericRangeCriteria[numericRangeCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.RANGE);
                return numeriCriteria;
            }
        }
        return null;
    }

    private static Integer getIndvNumericValue(DateIndvCriteria dateIndvCriterion, HashMap pluginFormat, Span[] nerSpans, String[] tokens)
    {
        // The spans must name exactly one date part; with none or several the part is ambiguous
        // and the method gives null.
        String colNameUsingSpans[] = getDateCriteriaColumnName(nerSpans, tokens);
        if (colNameUsingSpans.length == 1)
        {
            String predictedType = colNameUsingSpans[0];
            // Year, month, day, hour, minute and second come from the criterion itself; quarter
            // and week come only from the plugin-format map, under the same key name.
            if (predictedType.equals("year"))
            {
                return dateIndvCriterion.getYear();
            }
            else if (predictedType.equals("quarter"))
            {
                if (pluginFormat != null)
                {
                    if (pluginFormat.containsKey("quarter"))
                    {
                        // The value stored under "quarter" is cast to Integer, so the map must
                        // hold an Integer there; a missing map or key falls through to null.
                        return (Integer) pluginFormat.get("quarter");
                    }
                }
            }
            else if (predictedType.equals("month"))
            {
                return dateIndvCriterion.getMonth();
            }
            else if (predictedType.equals("week"))
            {
                if (pluginFormat != null)
                {
                    if (pluginFormat.containsKey("week"))
                    {
                        // As for quarter, the week number must be an Integer in the plugin-format
                        // map.
                        return (Integer) pluginFormat.get("week");
                    }
                }
            }
            else if (predictedType.equals("day"))
            {
                return dateIndvCriterion.getDay();
            }
            else if (predictedType.equals("hour"))
            {
                return dateIndvCriterion.getHour();
            }
            else if (predictedType.equals("minute") || predictedType.equals("minutes"))
            {
                return dateIndvCriterion.getMinute();
            }
            else if (predictedType.equals("second") || predictedType.equals("seconds"))
            {
                return dateIndvCriterion.getSecond();
            }
        }
        return null;
    }

    private static NumericCriteria getIndvNumericValue(StringIndvCriteria stringIndvCriteria) throws Exception
    {
        // A new engine is built for every value; the cast expects the numeric translation to give
        // a NumericCriteria or null.
        TranslationEngine translationEngine = new TranslationEngine();
        return (NumericCriteria) translationEngine.translate(stringIndvCriteria.getStringValue(), TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria();
    }

    public static Boolean canUseNLPTracer(String emailID)
    {

        // Exact, case-sensitive match against the configured tracer users; a null address is never
        // allowed.
        if (emailID != null && nlpTracerUsers != null && nlpTracerUsers.contains(emailID))
        {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Boolean canUseNLPTracer()
    {
        // The current user's primary email decides; with no current user the answer is false.
        User user = IAMUtil.getCurrentUser();
        if (user != null)
        {
            return canUseNLPTracer(user.getPrimaryEmail());
        }
        return Boolean.FALSE;
    }

    public static Long getUserZUID()
    {
        // Null when there is no current user.
        User user = IAMUtil.getCurrentUser();
        if (user != null)
        {
            return user.getZUID();
        }
        return null;

    }

    public static MetaDataInfo[] getDeDuplicatedMetaDataInformation(List<MetaDataInfo> columnDetailsList)
    {
        // Only the column ID is compared, so columns from different tables that share an ID are
        // collapsed, and all null IDs count as one; the first column in list order is kept.
        Set<Long> colIDS = new LinkedHashSet<>();
        List<MetaDataInfo> deDuplicatedMetaDataInformationList = new ArrayList<>();
        // A null list gives an empty array.
        if (columnDetailsList != null)
        {
            for (MetaDataInfo columnDetails : columnDetailsList)
            {
                Long columnID = columnDetails.getColumnID();
                if (!colIDS.contains(columnID))
                {
                    deDuplicatedMetaDataInformationList.add(columnDetails);
                }
                colIDS.add(columnID);
            }
        }
        return deDuplicatedMetaDataInformationList.toArray(new MetaDataInfo[deDuplicatedMetaDataInformationList.size()]);
    }

    public static MetaDataInfo[] getAllColumnsForTables(Set<IDHolder> tableIDSet, Long dbID, Long clusterId, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception
    {
        // All columns of the database are fetched, then kept only when their table is in
        // tableIDSet.
        MetaDataInfo[] allMetaDataInformation = DataModelAPI.getAllColumns(dbID, clusterId, request);
        List<MetaDataInfo> tableMetaDataInformation = new ArrayList<>();
        for (MetaDataInfo columnDetail : allMetaDataInformation)
        {
            Long clusterID = columnDetail.getClusterID();
            Long tableID = columnDetail.getTableID();
            // The key is built with a null column ID so it matches the table-level entries in
            // tableIDSet.
            IDHolder tempIDHolder = new IDHolder(clusterID, tableID, null);
            if (tableIDSet.contains(tempIDHolder))
            {
                // Each kept column is refetched as a candidate; candidates the data model does not
                // return are dropped.
                MetaDataInfo refinedMetaDataInformation = DataModelAPI.getMetaCandidate(dbID, columnDetail.getClusterID(), tableID, columnDetail.getColumnID(), request);
                if (refinedMetaDataInformation != null)
                {
                    tableMetaDataInformation.add(refinedMetaDataInformation);
                }
            }
        }
        return tableMetaDataInformation.toArray(new MetaDataInfo[tableMetaDataInformation.size()]);
    }

    //Strips leading and trailing horizontal whitespace, including special space characters
    public static String getSpaceTrimmedValue(String orgValue)
    {
        // \h matches horizontal whitespace such as the no-break space, which String.trim keeps;
        // the runs at each end are turned into one plain space that trim then removes. Example:
        // "sales" wrapped in no-break spaces gives "sales".
        String spaceTrimmedValue = orgValue.replaceAll("(^\\h*)|(\\h*$)", " ");
        return spaceTrimmedValue.trim();
    }

    public static LinkedHashSet<IDHolder> getColIDSFromColDetails(MetaDataInfo[] columnDetails)
    {
        // The LinkedHashSet keeps the column order and drops columns that repeat the same cluster,
        // table and column.
        LinkedHashSet<IDHolder> colIDS = new LinkedHashSet<>();
        for (MetaDataInfo columnDetail : columnDetails)
        {
            colIDS.add(new IDHolder(columnDetail.getClusterID(), columnDetail.getTableID(), columnDetail.getColumnID()));
        }
        return colIDS;
    }
    public static LinkedHashMap<IDHolder, MetaDataInfo> getExistingMetaDataInfo(MetaDataInfo[] metaDataInfoArr)
    {
        // A later entry with the same IDHolder replaces the earlier value but keeps the earlier
        // position.
        LinkedHashMap<IDHolder, MetaDataInfo> metaDataInfoMap = new LinkedHashMap<>();
        for (MetaDataInfo metaDataInfo : metaDataInfoArr)
        {
            metaDataInfoMap.put(metaDataInfo.getIDHolder(), metaDataInfo);
        }
        return metaDataInfoMap;
    }

    public synchronized static void loadNLPProperties() throws Exception
    {
        // Loads only once: after the first success razProperties is non-null and later calls do
        // nothing. The method is synchronized so concurrent first callers do not load twice.
        if (RAZResource.razProperties == null)
        {
            if (RAZResource.basePath == null)
            {
                // With no base path yet, the directory above the class-loader root is used and
                // stored for every later path lookup.
                RAZResource.basePath = getCanonicalPathToWEBINFDir();
            }
            String razPropertiesFilePath = getFullPath(getRazPropertiesFileName(), RAZResource.basePath);
            File file = new File(razPropertiesFilePath);
            // A missing file is an error here, unlike loadServiceProperties, which ignores it.
            if (!file.exists())
            {
                throw new Exception("Unable to find the " + razPropertiesFilePath + " File");
            }
            if (razPropertiesFilePath != null)
            {
                String razProperties[] = RAZUtil.readFileContents(razPropertiesFilePath);
                // initializeRAZProperties replaces RAZResource.razProperties with a fresh map
                // built from the lines read.
                initializeRAZProperties(razProperties);
            }
        }
    }

    public synchronized static void loadServiceProperties(String pathToFile)
    {
        try
        {
            File file = new File(pathToFile);
            // A missing file is skipped without a message and the previous service properties stay
            // in place.
            if (file.exists() && pathToFile != null)
            {
                String serviceProperties[] = RAZUtil.readFileContents(pathToFile);
                initializeServiceProperties(serviceProperties);
            }
        }
        catch (IOException e)
        {
            // Read errors are only logged, so startup continues without service properties.
            LOGGER.log(Level.WARNING, "Exception occured while reading Service properties");
        }
    }

    public static String[] splitByComma(String value)
    {
        if (value != null)
        {
            // No trimming is done: "a, b" gives "a" and " b". A null value gives an empty array.
            return value.split(",");
        }
        else
        {
            return new String[0];
        }

    }

    public synchronized static void loadNLPTracerUsers()
    {
        String nlpTracerUsersValue = getPropertyValue("NLPTRACER_ACCESS_USERS");
        if (nlpTracerUsersValue != null)
        {
            // The set is replaced, not changed, and entries are not trimmed, so the addresses must
            // be listed without spaces after the commas.
            nlpTracerUsers = new HashSet<>(Arrays.asList(splitByComma(nlpTracerUsersValue)));
        }
    }

    public static String readFile(String file) throws FileNotFoundException, IOException
    {
        File dataFile = new File(file);
        // FileReader uses the platform default charset.
        BufferedReader br = new BufferedReader(new FileReader(dataFile));
        StringBuilder contentBuilder = new StringBuilder("");
        String line;
        try
        {
            // Non-empty lines are joined with no separator, so the line breaks are lost: lines "a"
            // and "b" give "ab".
            while ((line = br.readLine()) != null)
            {
                if (!line.isEmpty())
                {
                    contentBuilder.append(line);
                }
            }
        }
        finally
        {
            br.close();
        }
        return contentBuilder.toString();
    }

    public static String[] readFileContents(String file) throws FileNotFoundException, IOException
    {
        List<String> fileContents = new ArrayList<>();
        File dataFile = new File(file);
        // FileReader uses the platform default charset.
        BufferedReader br = new BufferedReader(new FileReader(dataFile));
        String line;
        while ((line = br.readLine()) != null)
        {
            // Blank lines are dropped but lines holding only spaces are kept; the lines keep their
            // file order.
            if (!line.isEmpty())
            {
                fileContents.add(line);
            }
        }
        br.close();
        return fileContents.toArray(new String[fileContents.size()]);
    }

    private synchronized static void initializeRAZProperties(String[] values)
    {
        RAZResource.razProperties = new HashMap<>();
        if (values != null)
        {
            for (String value : values)
            {
                // Lines starting with # are comments and are skipped.
                if (value != null && !value.isEmpty() && !value.startsWith("#"))
                {
                    // A line must split into exactly two parts. "a=b=c" is dropped, and so is
                    // "a=", because split drops the trailing empty string and leaves one part.
                    String[] keyValues = value.split("=");
                    if (keyValues.length == 2)
                    {
                        // Keys and values are trimmed, so "key = value" is stored as "key" and
                        // "value".
                        RAZResource.razProperties.put(keyValues[0].trim(), keyValues[1].trim());
                    }
                }
            }
        }
    }

    private synchronized static void initializeServiceProperties(String[] values)
    {
        RAZResource.razServiceProperties = new HashMap<>();
        if (values != null)
        {
            for (String value : values)
            {
                if (value != null && !value.isEmpty() && !value.startsWith("#"))
                {
                    // Same line format as the properties file, with the same two-part rule.
                    String[] keyValues = value.split("=");
                    if (keyValues.length == 2)
                    {
                        // Unlike initializeRAZProperties, keys and values are stored untrimmed, so
                        // "key = value" gives the key "key " and the value " value".
                        RAZResource.razServiceProperties.put(keyValues[0], keyValues[1]);
                    }
                }
            }
        }
    }

    public synchronized static void loadNLPModelsUsingNLPProperites() throws IOException, SAXException, ParserConfigurationException, CloneNotSupportedException, Exception
    {
        try
        {
            // Does nothing until loadNLPProperties has filled razProperties.
            if (RAZResource.razProperties != null)
            {
                // The loaders run one after another; the first exception stops the sequence, so
                // the loaders after it do not run.
                TemplateHandler.loadTemplates();
                ModelHandler.loadNLPModels();
                NWFModelHandler.loadMarkovModels();
                NDFATransitionLoader.loadNDFAModel();
                TranslationEngine.loadTranslationModels(RAZResource.basePath);
                ConstantDictionaryCreator.loadConstantDictionaries();
                TemplateDictionaryHandler.loadMarkoTemplatesDictionary();
                EnglishDictUtil.loadEnglishDictTrie(getEnglishDictFilePath());
                ReportsTypeLoader.loadReportsType();
                ServiceConfLoader.loadServiceConf();
                ScalarIdentifierEngine.loadScalarIdentifierEngineModels();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while loading nlp resources", e);
            // The error is logged and rethrown so the caller sees the failure.
            throw e;
        }
    }




	public static Span getRefinedSpan(Span span, String spanType, Integer baseValue) {
		// Shifts both ends by baseValue and sets the type, e.g. [2,4) with base 5 becomes [7,9).
		return  new Span(span.getStart()+baseValue.intValue(), span.getEnd()+baseValue.intValue(), spanType);
	}
	
	/**
	 * Orders the spans by start index; of spans sharing a start index only the last one is kept.
	 */
	public static Span[] getSortedSpans(Set<Span> baseNERSpans) {
		
		// TreeMap keeps the spans ordered by start index; a later span with the same start
		// replaces the earlier one, so the set's iteration order decides which survives.
		Map<Integer, Span> startIndexVSSpan = new TreeMap<>();
		
		for( Span span : baseNERSpans ) {
			// Null entries in the set are skipped.
			if( span != null ) {
				Integer startIndex = span.getStart();
				startIndexVSSpan.put(startIndex, span);
			}
		}
		
		return startIndexVSSpan.values().toArray(new Span[startIndexVSSpan.values().size()]);
	}
	
	/**
	 * Returns the first preprocessing special character that does not occur in the query, or null if none.
	 */
	public static String getSpecialCharacterForPreProcessing(String query) {
		
		// A null query gives null; candidates are tried in the order TreeConstants lists them.
		if( query != null ) {
			
			for( String NER_PREPROCESSING_SPECIAL_CHAR : TreeConstants.NER_PREPROCESSING_SPECIAL_CHAR ) {
				
				if( !query.contains(NER_PREPROCESSING_SPECIAL_CHAR) ) {
					return NER_PREPROCESSING_SPECIAL_CHAR;
				}
			}
		}
		
		return null;
	}
	
	public static Boolean canUseDistinctQuriesForEnumData() {
		
		// Only the exact lower-case "true" turns this on; any other value, or none, gives false.
		String canUseDicstinctQueries = getPropertyValue("RAZ_USE_DISTINCT_QUERY_FOR_ENUM");
		
		if( canUseDicstinctQueries != null ) {
			return canUseDicstinctQueries.equals("true");
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * Returns true if default values for boolean column need to be consideration
	 */
	public static Boolean canUseDefaultValuesForBooleanColumn() {
		
		// Only the exact lower-case "true" turns this on; any other value, or none, gives false.
		String canUseDefaultValuesForBooleanColumn = getPropertyValue("RAZ_USE_DEFAULT_VALUES_FOR_BOOLEAN");
		
		if( canUseDefaultValuesForBooleanColumn != null ) {
			return canUseDefaultValuesForBooleanColumn.equals("true");
		}
		
		return Boolean.FALSE;
	}
	
	/**
	 * Returns the default value to be used for true value of boolean column
	 */
	public static String getDefaultBooleanTrueValue() {
		
		// The property value is returned as stored; "Yes" is used only when it is unset.
		String defautltBooleanTrueValue = getPropertyValue("DEFAULT_BOOLEAN_COLUMN_TRUE_VALUE");
		
		if( defautltBooleanTrueValue != null ) {
			return defautltBooleanTrueValue;
		}
		
		return "Yes";
	}
	
	/**
	 * Returns the default value to be used for false value of boolean column
	 */
	public static String getDefaultBooleanFalseValue() {
		
		// The property value is returned as stored; "False" is used only when it is unset.
		String defautltBooleanFalseValue = getPropertyValue("DEFAULT_BOOLEAN_COLUMN_FALSE_VALUE");
		
		if( defautltBooleanFalseValue != null ) {
			return defautltBooleanFalseValue;
		}
		
		return "False";
	}

	public static Boolean isNLPReportsInTestingMode() throws IOException {
		String isTestingMode = null;
		if (isTestingMode == null) {
			// The answer is true only for the exact lower-case "true"; any other value or none
			// gives false.
			isTestingMode = getPropertyValue("REPORTS_NLP_TESTING_MODE");
		}
		if (isTestingMode != null) {
			if (isTestingMode.equals("true")) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}

	public static Boolean isNLPConversationEnabledForUser(String emailId) throws IOException {
		// Unset means disabled for everyone.
		String nlpUserListStr = getPropertyValue("nlp.conversation.userslist");
		if (nlpUserListStr == null) {
			return Boolean.FALSE;
		}
		// A plain substring test on the configured text, so the list needs no particular
		// separator; a null emailId throws.
		return nlpUserListStr.contains(emailId);
	}

	public static String getTemplatesDictionaryPath() throws IOException {
		String relativePath = getPropertyValue("RAZ_PHRASE_SYNONYMS_FILE_PATH");
		// Resolved against the base path; an unset property makes getFullPath log and return null.
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getNDFATransitionTablePath() throws IOException {
		String relativePath = getPropertyValue("RAZ_NDFA_TRANSITION_FILE_PATH");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getNLPReportsTestCasesPath() throws IOException {
		// Resolved under the WEB-INF directory; the property must be set, since a null name cannot
		// build a file.
		return getCanonicalPathForAppProp("REPORTS_NLP_TESTCASES_FILE_PATH");
	}

	public static String getNLPReportsAutoSuggestTestCasesPath() throws IOException {
		return getCanonicalPathForAppProp("REPORTS_NLP_AUTOSUGGEST_TESTCASES_FILE_PATH");
	}

	public static StatsPushInterface getStatsPushClass() {
		try {
			// An unset property gives null without building anything.
			String statsPushClass = getPropertyValue("RAZ_STATSPUSH_CLASS_TYPE");
			if( statsPushClass == null ) {
				return null;
			}
			// Class.newInstance needs an accessible no-argument constructor; any failure,
			// including a wrong class, is logged and gives null.
			return (StatsPushInterface) Class.forName(statsPushClass).newInstance();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the statsPushClass", e);
			return null;
		}
	}

	public static Tokenizer getTokenizerClass() {

		String tokenizerClassType = getPropertyValue("RAZ_TOKENIZER_CLASS_TYPE");
		if (tokenizerClassType != null) {
			// "new" and "old" pick the tokenizer explicitly; any other value, or none, falls to
			// the new one.
			if (tokenizerClassType.equals("new")) {
				return new NewTokenizer();
			} else if (tokenizerClassType.equals("old")) {
				return new Tokenizer();
			}
		}

		/*
		 * Default Tokenizer class
		 */
		return new NewTokenizer();
	}

	public static Boolean useImplicitDateCriteriaForDateFunction() {
		String useStaticCriteria = null;
		if (useStaticCriteria == null) {
			// The answer is true only for the exact lower-case "true"; any other value or none
			// gives false.
			useStaticCriteria = getPropertyValue("APPLY_IMPLICITDATECRITERIA_FOR_DATEFUNCTION");
		}
		if (useStaticCriteria != null) {
			if (useStaticCriteria.equals("true")) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}
	
	public static String getPathToTempDir() throws IOException {
		

		String pathToWebInf = getCanonicalPathToWEBINFDir();
		
		// TrainingTempDir lives directly under the base directory and is made with mkdir when
		// absent, creating that one level only.
		File file = new File(pathToWebInf, "TrainingTempDir");
		
		if( !file.exists() ) {
			file.mkdir();
		}
		
		String path = file.getCanonicalPath();
		return path;
	}

	public static String getPathToNERModel() throws IOException {
		// Resolved against the base path; an unset property makes getFullPath log and return null.
		String relativePath = getPropertyValue("NER_MODEL_GENERAL");
		return getFullPath( relativePath, RAZResource.basePath );
	}

	public static String getPathToReportsConstantEntitiesDictFile() throws IOException {
		String relativePath = getPropertyValue("RAZ_CONSTANT_SYNONYMS_FILE_PATH");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToDateDetectorConstantEntitiesDictFile() throws IOException {
		String relativePath = getPropertyValue("DATE_DETECTOR_CONSTANT_DICTIONARY_FILE");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToAutoSuggestCreamyModel() throws IOException {
		String relativePath = getPropertyValue("RAZ_CREAMY_AUTOSUGGEST_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToAutoSuggestNonCreamyModel() throws IOException {
		String relativePath = getPropertyValue("RAZ_NONCREAMY_AUTOSUGGEST_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToAutoSuggestBackupModel() throws IOException {
		String relativePath = getPropertyValue("RAZ_BACKUP_AUTOSUGGEST_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToTranslationDateCriteriaNERModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_NER_MODEL_DATE");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static String getPathToTranslationMultiDateCriteriaNERModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_NER_MODEL_MULTIDATECRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationMultiCriteriaNERModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_NER_MODEL_MULTICRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationNumericCriteriaNERModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_NER_MODEL_NUMERICCRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationDateCriteriaChunkerModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_CHUNKER_MODEL_DATE");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationMultiDateCriteriaChunkerModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_CHUNKER_MODEL_MULTIDATECRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}

	public static String getPathToTranslationNumericCriteriaChunkerModel() throws IOException {

		String relativePath = getPropertyValue("TRANSLATION_CHUNKER_MODEL_NUMERICCRITERIA");
		return getFullPath(relativePath, RAZResource.basePath);

	}
	
	public static String getPathToUnbiasedNERModel() throws IOException {
		
		String relativePath = getPropertyValue("NER_MODEL_GENERAL_UNBIASED");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToDateDetectorNERModel() throws IOException {
		
		String relativePath = getPropertyValue("DATE_DETECTOR_NER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	
	public static String getPathToStringDetectorNERModel() throws IOException {
		
		String relativePath = getPropertyValue("STRING_DETECTOR_NER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToNumericDetectorNERModel() throws IOException {
		
		String relativePath = getPropertyValue("NUMERIC_DETECTOR_NER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToConversationNERModel() throws IOException {
		
		String relativePath = getPropertyValue("CONVERSATION_NER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToConvInputDetectorModel() throws IOException {
		
		String relativePath = getPropertyValue("CONVERSATION_INPUT_DETECTOR_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToPOSModel() throws IOException {
		
		String relativePath = getPropertyValue("POS_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getNERModelType() {
		
		// NORMAL is used when the property is unset.
		String modelType = getPropertyValue("NERMODEL_TYPE");
		
		if( modelType == null ) {
			return "NORMAL";
		}
		
		return modelType;
	}
	
	public static String getPathToCustomFeatureXML() throws IOException {
		// Resolved under the WEB-INF directory; the property must be set.
		return getCanonicalPathForAppProp("CUSTOM_FEATURE_XML");
	}
	
	public static String getPathToDateDetectorCustomFeatureXML() throws IOException {
		
		// Returned as stored, not resolved against the base path, unlike the model paths above.
		String pathToCustomFeatureXMLFile = getPropertyValue("DATE_DETECTOR_CUSTOM_FEATURE_XML");
		
		return pathToCustomFeatureXMLFile;
	}
	
	public static String getPathToStringDetectorCustomFeatureXML() throws IOException {
		
		// Returned as stored, not resolved against the base path.
		String pathToCustomFeatureXMLFile = getPropertyValue("STRING_DETECTOR_CUSTOM_FEATURE_XML");
		
		return pathToCustomFeatureXMLFile;
	}
	
	public static String getPathToNumericDetectorCustomFeatureXML() throws IOException {
		
		// Returned as stored, not resolved against the base path.
		String pathToCustomFeatureXMLFile = getPropertyValue("NUMERIC_DETECTOR_CUSTOM_FEATURE_XML");
		
		return pathToCustomFeatureXMLFile;
	}

	public static String getPathToUmbcData() throws IOException {
		return getCanonicalPathForAppProp("PATH_TO_UMBC_DATA");
	}

	public static Boolean isBackupModuleEnabled() {
		String isBackupModelEnabledKey = getPropertyValue("IS_BACKUP_MODULE_ENABLED");
		if (isBackupModelEnabledKey != null) {
			// Boolean.valueOf gives true only for "true" in any case.
			return Boolean.valueOf(isBackupModelEnabledKey);
		}
		return Boolean.FALSE;
	}

	public static Integer getEditDistance() {
		String editDistanceKey = getPropertyValue("EDIT_DISTANCE");
		if (editDistanceKey != null) {
			// No guard here: a value that is not an integer throws NumberFormatException; unset
			// gives 0.
			return Integer.parseInt(editDistanceKey);
		} else {
			return 0;
		}
	}

	public static Integer getMetaDataLRULimit() {
		String lruLimit = getPropertyValue("METADATA_LRU_LIMIT");
		// A value that is not an integer is logged and the default limit is used instead.
		try {
			if (lruLimit != null) {
				return Integer.parseInt(lruLimit);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while reading the lru limit for meta", e);
		}
		return RAZConstants.DEFAULT_METADATAMAP_SIZE_LIMIT;
	}

	public static Integer getENUMDataLRULimit() {
		String lruLimit = getPropertyValue("ENUMDATA_LRU_LIMIT");
		// A value that is not an integer is logged and the default limit is used instead.
		try {
			if (lruLimit != null) {
				return Integer.parseInt(lruLimit);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while reading the lru limit for data", e);
		}
		return RAZConstants.DEFAULT_ENUMDATAMAP_SIZE_LIMIT;
	}
	
	public static String getPathToPolarityData() throws IOException {
		String relativePath = getPropertyValue("POLARITY_DATA");
		return getFullPath(relativePath, RAZResource.basePath);
	}

	public static Boolean isCheckinEnabled() {
		// Boolean.valueOf(null) is false, so an unset property means disabled.
		return Boolean.valueOf(getPropertyValue("IS_TRAINING_FILE_CHECKIN_ENABLED"));
	}

	public static String getCheckInScript() throws IOException {
		return getPropertyValue("CHECKIN_FILE");
	}

	public static String getTargetAddress() throws IOException {
		return getPropertyValue("TARGET_ADDRESS");
	}

	public static String getCheckinLogFilePath() throws IOException {
		return getPropertyValue("CHECKIN_LOGFILE");
	}

	public static String getPathToSimilarCriteria() throws IOException {

		return getCanonicalPathForAppProp("SIMILAR_CRITERIA_PATH");
	}
	
	public static Integer getSimpleNLGPatternLimit() throws IOException {

		// There is no default: an unset property makes Integer.valueOf(null) throw
		// NumberFormatException.
		return Integer.valueOf(getPropertyValue("PATTERN_LIMIT"));
	}

	public static String getPathToLexData() throws IOException {

		return getCanonicalPathForAppProp("LEXDATA");
	}

	public static Double getDimensionDictProb() {
		String value = getPropertyValue("NER_DICTIONARY_DIMENSION_PROB");
		if (value != null) {
			// A value that is not a number is ignored silently and the default probability is
			// used.
			try {
				return Double.valueOf(value);
			} catch (Exception e) {
			}
		}
		return RAZConstants.DEFAULT_DIMENSION_DICTIONARY_PROB;
	}

	public static Double getMeasureDictProb() {
		String value = getPropertyValue("NER_DICTIONARY_MEASURE_PROB");
		if (value != null) {
			try {
				return Double.valueOf(value);
			} catch (Exception e) {
			}
		}
		return RAZConstants.DEFAULT_MEASURE_DICTIONARY_PROB;
	}

	/**
	 * Any failure, including a non-integer value, gives the default threshold.
	 */
	public static Integer getMapperCombThresholdLimit() {
		try {
			String value = getPropertyValue("NLP_MAPPER_COMBINATION_THRESHOLD");
			if (value != null) {
				return Integer.valueOf(value);
			}
			return RAZConstants.DEFAULT_MAX_MAPPER_COMBINATIONS_THRESHOLD;
		} catch (Exception e) {
			return RAZConstants.DEFAULT_MAX_MAPPER_COMBINATIONS_THRESHOLD;
		}
	}

	public static Double getCriteriaProb() {
		// Unlike getMeasureDictProb, an unparsable value throws NumberFormatException instead of
		// falling back.
		String nerMeasureDictProbKey = getPropertyValue("NER_DICTIONARY_CRITERIA_PROB");
		if (nerMeasureDictProbKey != null) {
			return Double.valueOf(nerMeasureDictProbKey);
		}
		return RAZConstants.DEFAULT_CRITERIA_DICTIONARY_PROB;
	}

	/**
	 * Any failure, including a non-number value, gives the default probability.
	 */
	public static Double getReportsConstantsEntitiesDictProb() {
		try {
			String value = getPropertyValue("NER_DICTIONARY_CONSTANTENTITIES_PROB");
			if (value != null) {
				return Double.valueOf(value);
			}
			return RAZConstants.REPORTSCONTSTANT_ENTITIES_DICT_PORB;
		} catch (Exception e) {
			return RAZConstants.REPORTSCONTSTANT_ENTITIES_DICT_PORB;
		}
	}

	/**
	 * Any failure, including a non-number value, gives the default threshold.
	 */
	public static Double getThresholdProbablilityForDictionaryMatches() {
		try {
			String value = getPropertyValue("DICTIONARY_THRESHOLD_PROB");
			if (value != null) {
				return Double.valueOf(value);
			}
			return RAZConstants.THRESHOLD_DICTIONARY_PARTIAL_MATCH_PROBABILITY;
		} catch (Exception e) {
			return RAZConstants.THRESHOLD_DICTIONARY_PARTIAL_MATCH_PROBABILITY;
		}
	}

	/**
	 * @return whether RAZ may use reports column data
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Boolean canUseReportsColumnData() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// Unset means false; Boolean.valueOf accepts "true" in any case.
		String value = getPropertyValue("reports.nlp.can.use.data");
		try{
			if(value != null) {
				return Boolean.valueOf(value);
			}
			return Boolean.FALSE;
		} catch(Exception e){
			return Boolean.FALSE;
		}
	}

	/**
	 * @return whether RAZ may use reports column data for auto suggest validation
	 */
	public static Boolean canUseReportsColumnDataForAutoSuggestValidation() {
		// Unset means false; Boolean.valueOf accepts "true" in any case.
		String value = getPropertyValue("reports.nlp.can.use.data.autosuggestvalidation");
		try{
			if(value != null) {
				return Boolean.valueOf(value);
			}
			return Boolean.FALSE;
		} catch(Exception e){
			return Boolean.FALSE;
		}
	}

	public static String getMapperEngineImplClass() {
		// Returns the raw class name, or null when unset; getMapper loads it by reflection.
		return getPropertyValue("MAPPERENGINE_CLASS");
	}

	public static String getColumnDataRequestImplClass() {
		return getPropertyValue("COLUMNVALUES_CLASS");
	}

	public static String getDataModelVersion(){
		return getPropertyValue("DATAMODEL_VERSION");
	}

	public static String getDataModelRequestImplClass() {
		// Same key as getNLPDataModelRequestImplClass, so both return the same class name.
		return getPropertyValue("DATAMODEL_CREATOR_IMPL");
	}

	
	public static String getNLPDataModelRequestImplClass() {
		return getPropertyValue("DATAMODEL_CREATOR_IMPL");
	}
	
	public static String getNLPColumnDataRequestImplClass() {
		// The class name used by getNLPColumnEnumDataRequester when default implementations are
		// off.
		return getPropertyValue("ENUMDATA_CREATOR_IMPL");
	}
	
	public static String getDefaultLRUStorageStatus() {
		return getPropertyValue("RAZ_LRU_STORAGE_ENABLED");
	}

	public static String getDefaultSecondaryStorageStatus() {
		return getPropertyValue("RAZ_SECONDARY_STORAGE_ENABLED");
	}

	public static String getDataModelSecondaryStorageImplClass() {
		return getPropertyValue("META_SECONDARY_STORAGE_IMPL");
	}

	public static String getColumnDataSecondaryStorageImplClass() {
		return getPropertyValue("DATA_SECONDARY_STORAGE_IMPL");
	}

	public static String getCombinationValidatorImplClass() {
		return getPropertyValue("COMBINATION_VALIDATOR_IMPL");
	}

	public static String getRankingEngineMultiThreadFlow() {
		// Returned as text; isRankingEngineMultiThreadFlowEnabled treats only "false" as off.
		return getPropertyValue("RANKING_ENGINE_MULTITHREADFLOW_ENABLED");
	}
	public static String isNewRankingEngineImplEnabled(){
		// Returned as text; getRankingEngineImpl treats only "true", in any case, as on.
		return getPropertyValue("RANKING_ENGINE_IMPL");
	}
	public static String getNarrationEngineFlow() {
		// Returned as text; isNewNarrationEngineFlowEnabled treats only "false" as off.
		return getPropertyValue("NARRATION_ENGINE_NEW_FLOW_ENABLED");
	}
	
	public static String getPathToChunkerModel() throws IOException {
		
		String relativePath = getPropertyValue("CHUNKER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToUnbiasedChunkerModel() throws IOException {
		
		String relativePath = getPropertyValue("CHUNKER_MODEL_UNBIASED");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}

	public static String getPathToExplicitChunkerModel() throws IOException {
		
		String relativePath = getPropertyValue("EXPLICIT_CHUNKER_MODEL");
		return getFullPath(relativePath, RAZResource.basePath);
		
	}
	
	public static String getPathToIntegratedDBQuerySuggestionTemplates() throws IOException {
		String relativePath = getPropertyValue("RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_FILE_PATH");
		
		if(relativePath != null) {
			// Resolved by the one-argument getFullPath, which starts from the base path when it is
			// set and from the directory above the class-loader root otherwise; null when unset.
			return getFullPath(relativePath);
		}
		
		return null;
	}

	public static String getPathToIntegratedDBQuerySuggestionTemplatesXML() throws IOException {
		String relativePath = getPropertyValue("RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH");
		
		if(relativePath != null) {
			return getFullPath(relativePath);
		}
		
		return null;
	}

	public static String getPathToQuerySuggestionTemplates() throws IOException {
		String relativePath = getPropertyValue("RAZ_QUERY_SUGGESTION_TEMPLATE_FILE_PATH");
		
		if(relativePath != null) {
			// Resolved against the base path; null when unset.
			return getFullPath(relativePath, RAZResource.basePath);
		}
		
		return null;
	}

	public static String getPathToQuerySuggestionTemplatesXML() throws IOException {
		String relativePath = getPropertyValue("RAZ_QUERY_SUGGESTION_TEMPLATE_XML_FILE_PATH");
		
		if(relativePath != null) {
			return getFullPath(relativePath, RAZResource.basePath);
		}
		
		return null;
	}


    
    public static String[] getPathToAllQuerySuggestionTemplates() throws IOException {
        String[] filePaths = null;
        String paths = getPropertyValue("RAZ_QUERY_SUGGESTION_TEMPLATE_FILE_PATH");
        if (paths != null) {
            // The property may list several comma-separated files, each resolved against the base
            // path; entries are not trimmed, so a space after a comma stays in the path. Unset
            // gives null.
            filePaths = paths.split(",");
            for (int i = 0; i < filePaths.length; i++) {
                filePaths[i] = RAZUtil.getFullPath(filePaths[i], RAZResource.basePath);
            }
        }
        return filePaths;
    }
    
    public static String getPathToColumnTypeFinderKeywords() throws IOException {
        String relativePath = getPropertyValue("SCALARIDENTIFIER_KEYWORDS_FILE_PATH");
        // Resolved against the base path; an unset property makes getFullPath log and return null.
        return RAZUtil.getFullPath(relativePath, RAZResource.basePath);
    }
    
    public static String getPathToGeoData() throws IOException {
        String relativePath = getPropertyValue("SCALARIDENTIFIER_GEODATA");
        return RAZUtil.getFullPath(relativePath, RAZResource.basePath);
    }
    
    public static String getPathToWordnetDictionary() throws IOException {
        // Returned as stored, not resolved against any base path.
        return getPropertyValue("WORDNET_PATH");
    }

    public static String getDataModelURL() {
        return getPropertyValue("DATAMODEL_URL");
    }
    
    public static String getPathToChunkerModelImplClass() {
        return getPropertyValue("CHUNKER_TYPE");
    }

    /**
     * Given an array of spans and tokens, returns a string of <START:[label]> key1 key2 ... <END> tags
     * @param spans Spans array to be converted to string
     * @param tokens Tokens array
     * @return String containing spans info
     */
    public static String convertSpansToString(Span[] spans, String[] tokens) {
        // The spans must be sorted and must not overlap: a span starting before the current token
        // writes its START marker without repeating tokens. Example: tokens [sales, by, region]
        // with [2,3) typed dimension give "sales by <START:dimension> region <END>". A null array
        // gives "" and null entries are skipped.
        StringBuilder spansStringBuilder = new StringBuilder("");
        int tokenCounter = 0;
        if(spans != null){
            for(Span span : spans){
                if( span != null) {
                    int start = span.getStart();
                    int end = span.getEnd();
                    String label = span.getType();
                    span.getProb();
                    for(; tokenCounter < start; ++tokenCounter){
                        spansStringBuilder.append(tokens[tokenCounter]).append(" ");
                    }
                    spansStringBuilder.append("<START:").append(label).append("> ");
                    for( ;tokenCounter < end; ++tokenCounter){
                        spansStringBuilder.append(tokens[tokenCounter]).append(" ");
                    }
                    spansStringBuilder.append("<END> ");
                }
            }
            // Tokens after the last span are copied unchanged.
            for(; tokenCounter < tokens.length; ++tokenCounter){
                spansStringBuilder.append(tokens[tokenCounter]).append(" ");
            }
        }
        return spansStringBuilder.toString().trim();
    }



    public static String getLoggerString(Span[] spanArr, String[] tokens) {
        StringBuilder loggerStr = new StringBuilder();
        // "#.00" gives two decimals and drops the leading zero, so a probability of 0.876 prints
        // as ".88".
        DecimalFormat formatter = new DecimalFormat("#.00");

        int tokenCounter = 0;
        // The spans must be sorted and non-null; the layout matches convertSpansToString, with the
        // probability in the start marker.
        for (Span span : spanArr) {
            int start = span.getStart();
            int end = span.getEnd();
            String label = span.getType();
            double prob = span.getProb();
            for (; tokenCounter < start; ++tokenCounter) {
                loggerStr.append(tokens[tokenCounter]).append(" ");
            }
            loggerStr.append("<start(").append(formatter.format(prob)).append("):").append(label).append("> ");
            for (; tokenCounter < end; ++tokenCounter) {
                loggerStr.append(tokens[tokenCounter]).append(" ");
            }
            loggerStr.append("<end> ");
        }
        for (; tokenCounter < tokens.length; ++tokenCounter) {
            loggerStr.append(tokens[tokenCounter]).append(" ");
        }

        // Unlike convertSpansToString the result is not trimmed, so it ends with a space.
        return loggerStr.toString();
    }

    /**
     *
     * @param strArr is a String array
     * @param doubleArr is a double array
     * @return a strings of {strArr[i](doubleArr[i]), strArr[i+1](doubleArr[i+1]) ...}.
     */
    public static String getLoggerString(String[] strArr, double[] doubleArr) {
        StringBuilder loggerStr = new StringBuilder();

        // Arrays of different lengths give null after a warning. Example: ["a", "b"] and [0.5,
        // 1.0] give "a(0.5) b(1.0)".
        if(strArr.length != doubleArr.length) {
            LOGGER.log(Level.WARNING, "String array and double array have different lengths.");
            return null;
        }

        for(int i=0; i<strArr.length; ++i) {
            loggerStr.append(strArr[i]).append("(").append(doubleArr[i]).append(")").append(" ");
        }

        return loggerStr.toString().trim();
    }

    /**
     * checks whether a value is present in the given array or not
     * @param value value to be checked
     * @param array array for value to be checked
     * @param <T> datatype of the value
     * @return true if Value is present in given array
     */
    public static <T> Boolean isValueInArray(T value, T[] array) {

        for(T valueInArr : array) {
            // value.equals is called on the searched value, so that value must not be null; null
            // entries in the array compare false.
            if(value.equals(valueInArr)) return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Get JSONArray for given array[]
     * @param valueArr is a array of value
     * @param <T> is type of array
     * @return The JSONArray of array
     */
    public static<T> JSONArray getJSONArrForArray(T[] valueArr) {
        // A null or empty array gives null, not an empty JSONArray.
        if(valueArr != null && valueArr.length > 0) {
            JSONArray jsonArr = new JSONArray();
            for (T value : valueArr) {
                jsonArr.put(value);
            }
            return jsonArr;
        }
        return null;
    }

    /**
     * Get JSONArray for given 2D array
     * @param value2DArr is a value 2D array
     * @param <T> is the type of value2DArr
     * @return The JSONArray of a 2D Array
     */
    public static <T> JSONArray getJSONArrForArray(T[][] value2DArr) {
        if(value2DArr != null && value2DArr.length >0 ) {
            JSONArray jsonArr = new JSONArray();
            for (T[] valueArr : value2DArr) {
                // Each row goes through the one-dimensional form, so an empty row is added as the
                // null that form returns.
                jsonArr.put(RAZUtil.getJSONArrForArray(valueArr));
            }
            return jsonArr;
        }
        return null;
    }

    /**
     * Gets an Object[] of declared dataType containing data stored in a json array
     * @param jsonArr JSONArray object
     * @param dataType Object of type to be allocated in Object[]
     * @return Object[] containing data in JSONArray
     * @throws JSONException
     */
    public static Object[] getArrayForJsonArr(JSONArray jsonArr, Object dataType) throws JSONException {
        if(jsonArr != null && jsonArr.length() > 0) {
            // The element type is chosen by the runtime class of dataType, and only String is
            // supported; passing any String instance selects the string branch and any other class
            // throws UnsupportedOperationException.
            switch(dataType.getClass().toString()) {
                case "class java.lang.String" :
                    ArrayList<String> list = new ArrayList<>();
                    for(int i=0; i<jsonArr.length(); ++i) {
                        list.add(jsonArr.getString(i));
                    }
                    return list.toArray(new String[list.size()]);

                default:
                    throw new UnsupportedOperationException("Cannot get data from json array. Data type: \""
                            + dataType.getClass().toString() + "\"");
            }
        }
        // A null or empty JSON array gives null.
        return null;
    }
    
    /**
     * Gets an Object[][] of declared dataType containing data stored in a json array
     * @param jsonArr JSONArray object
     * @param dataType Object of type to be allocated in Object[][]
     * @return Object[][] containing data in JSONArray
     * @throws JSONException
     */
    public static Object[][] get2DArrayForJsonArr(JSONArray jsonArr, Object dataType) throws JSONException {
        if(jsonArr != null && jsonArr.length() > 0) {
            switch(dataType.getClass().toString()) {
                case "class java.lang.String" :
                    ArrayList<String[]> list = new ArrayList<>();
                    for(int i=0; i<jsonArr.length(); ++i) {
                        // Each row is read by getArrayForJsonArr, so an empty inner array becomes
                        // a null row.
                        list.add((String[])getArrayForJsonArr(jsonArr.getJSONArray(i), dataType));
                    }
                    return list.toArray(new String[list.size()][]);

                default:
                    throw new UnsupportedOperationException("Cannot get data from json array. Data type: \""
                            + dataType.getClass().toString() + "\"");
            }
        }
        return null;
    }

    public static String getPropertyValueFromRAZProp(String propName) {
        // The properties file is loaded lazily on first need, except in training mode; a failed
        // load is logged and the lookup returns null.
        if(null == RAZResource.razProperties && !NLPConstants.isTraining) {
            try {
                RAZUtil.loadNLPProperties();
            } catch (Exception e) {
                RAZUtil.LOGGER.log(Level.SEVERE, "Unable to Load the Ask Zia Models",e);
            }
        }
        if(RAZResource.razProperties!=null && RAZResource.razProperties.containsKey(propName)) {
            return RAZResource.razProperties.get(propName);
        }
        return null;
    }

    /**
     * Fetches the prop value from the dynamic props, App Prop, service props and Raz Prop File
     * @param propName Key of the Prop
     * @return String Prop Value
     */
    public static String getPropertyValue(String propName) {
        // Sources are tried in order and the first non-null value wins, so a dynamic value
        // overrides every other source and the file is read last.
        String dynamicPropValue = RAZResource.dynamicPropValueMap.get(propName);
        if(dynamicPropValue != null) {
            return dynamicPropValue;
        }

        String appPropertyValue = NLPUtil.getAppPropValue(propName);
        if(appPropertyValue != null){
            return appPropertyValue;
        }

        // Service properties are consulted only once loadServiceProperties has filled them.
        if(RAZResource.razServiceProperties != null && RAZResource.razServiceProperties.containsKey(propName)){
            return RAZResource.razServiceProperties.get(propName);
        }
        
        String razPropValue = getPropertyValueFromRAZProp(propName);
        if(razPropValue != null){
            return razPropValue;
        }
        // Every miss is logged at WARNING, so optional keys that are read often produce a log line
        // each time they are unset.
        LOGGER.log(Level.WARNING,"Unable to get value from app.properties for key: " + propName);
        return null;
    }

    public static String getPathForProp(String propName) throws IOException {
        String value = getPropertyValue(propName);
        // Unset gives null; otherwise the value is resolved under the WEB-INF directory.
        if(value != null) {
            String pathToWebInf = RAZUtil.getCanonicalPathToWEBINFDir();
            RAZUtil.LOGGER.log(Level.INFO, "Path to App Property : " + pathToWebInf + "; " + propName);
            File file = new File (pathToWebInf,RAZUtil.getPropertyValue(propName));
            return file.getCanonicalPath();
        }
        return null;
    }
    
    private static String getCanonicalPathForAppProp(String propertyName) throws IOException {
        try {
            String pathToWebInf = RAZUtil.getCanonicalPathToWEBINFDir();
            RAZUtil.LOGGER.log(Level.INFO, "Path to App Property : " + pathToWebInf + "; " + propertyName);
            // The property must be set, since new File with a null child name throws
            // NullPointerException.
            File file = new File (pathToWebInf,RAZUtil.getPropertyValue(propertyName));
            return file.getCanonicalPath();
        } catch (IOException ex) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while trying to determine the propertyName value path. PropName: . " + propertyName, ex);
            throw ex;
        }
    }
    
    public static String getFullPath(String relativePath) throws IOException {
        String webInfDirectoryPath = RAZUtil.getCanonicalPathToWEBINFDir();
        try {
            // getCanonicalPath resolves "." and ".." segments, e.g. base B with
            // "./conf/raz_properties.txt" gives B/conf/raz_properties.txt.
            File file = new File(webInfDirectoryPath, relativePath);
            return file.getCanonicalPath();
        } catch(IOException e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= " + webInfDirectoryPath + " and relative path=" + relativePath, e);
            throw e;
        }
    }
    
    public static String getFullPath(String relativePath, String basePath) throws IOException {
        // A null base delegates to the one-argument form, which starts from the WEB-INF directory.
        if(basePath == null && relativePath != null){
            return getFullPath(relativePath); 
        }
        if(basePath != null && relativePath != null) {
            try {
                File file = new File(basePath, relativePath);
                return file.getCanonicalPath();
            } catch(IOException e) {
                RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while trying to find complete path for base path= " + basePath + " and relative path=" + relativePath, e);
                throw e;
            }
        }
        // A null relative path is logged and gives null, which every path getter above passes on
        // to its caller.
        RAZUtil.LOGGER.log(Level.SEVERE,"Exception occured while trying to find complete path for base path= " + basePath + " and relative path=" + relativePath);
        return null;
    }
    
    public static String getRazPropertiesFileName() {
        // Relative to the base path; loadNLPProperties resolves it with getFullPath.
        return "./conf/raz_properties.txt";
    }
    
    public static String getAssociatedMatchLimiterType(){
        try {
            String limiter = RAZUtil.getPropertyValue("ASSOCIATED_MATCH_LIMITER_TYPE");
            // COUNT_LIMIT is the type when the property is unset or the lookup fails.
            return limiter == null ? "COUNT_LIMIT" : limiter;
        } catch(Exception e) {
            return "COUNT_LIMIT";
        }
    }
    
    public static Integer getAssociatedMatchLimit(){
        try {
            // An unset or non-integer value makes parseInt throw, and the catch gives 10.
            return Integer.parseInt(RAZUtil.getPropertyValue("ASSOCIATED_MATCH_LIMIT"));
        } catch(Exception e) {
            return 10;
        }
    }
    
    public static Integer getAssociatedMatchHOPLimit(){
        try {
            // An unset or non-integer value makes parseInt throw, and the catch gives 5.
            return Integer.parseInt(RAZUtil.getPropertyValue("ASSOCIATED_MATCH_HOP_LIMIT"));
        } catch(Exception e) {
            return 5;
        }
    }
    
    public static String getCanonicalPathToWEBINFDir() throws IOException {
       // A base path set earlier, by loadNLPProperties or by a caller, takes priority over the
       // class-loader location.
       if(RAZResource.basePath != null) {
           return RAZResource.basePath;
       }
       String path;
       try {
           // The class-loader root is usually the classes folder, so its parent is the WEB-INF
           // directory; the result is computed on each call and not stored here.
           path = Thread.currentThread().getContextClassLoader().getResource("").toURI().getPath();
       } catch (URISyntaxException e) {
           throw new IOException(e);
       }
       File serverHome = new File(path).getParentFile();
       return serverHome.getCanonicalPath();
    }
    
    public static String getLRUMechanismForMeta() {
        try {
            String lruMechanismForMeta = RAZUtil.getPropertyValue("LRU_MECHANISM_FOR_META");
            if(lruMechanismForMeta == null) {
                return "count";
            }
            // Matching ignores case; any value other than "count" or "memory" falls back to
            // "count".
            String lowerCasedLRUMechForData = lruMechanismForMeta.toLowerCase();
            if(lowerCasedLRUMechForData.equals("count")) {
                return "count";
            } else if(lowerCasedLRUMechForData.equals("memory")) {
                return "memory";
            } else {
                return "count";
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the LRU_MECHANISM_FOR_SRL_DATA. So, using the default mechanism");
            return "count";
        }
    }
    
    public static String getLRUMechanismForSRL() {
        try {
            String lruMechanismForData = RAZUtil.getPropertyValue("LRU_MECHANISM_FOR_SRL_DATA");
            if(lruMechanismForData == null) {
                return "count";
            }
            // Matching ignores case; any value other than "count" or "memory" falls back to
            // "count".
            String lowerCasedLRUMechForData = lruMechanismForData.toLowerCase();
            if(lowerCasedLRUMechForData.equals("count")) {
                return "count";
            } else if(lowerCasedLRUMechForData.equals("memory")) {
                return "memory";
            } else {
                return "count";
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the LRU_MECHANISM_FOR_SRL_DATA. So, using the default mechanism");
            return "count";
        }
    }
    
    public static long getMaxMemForLRUMeta() {
        try {
            String maxMemForLRUMeta = RAZUtil.getPropertyValue("MAX_MEM_FOR_LRU_META");
            if(maxMemForLRUMeta == null) {
                return DataModelConstants.DEFAULT_MEM_ALLOCATED_FOR_META;
            }
            // A value that is not a whole number makes parseLong throw, and the catch gives the
            // default.
            return Long.parseLong(maxMemForLRUMeta);
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the APPPROPERTY_MAX_MEM_FOR_META. So, using the default value");
            return DataModelConstants.DEFAULT_MEM_ALLOCATED_FOR_META;
        }
    }
    
    public static long getThresholdMemForMetaLRUCache() {
        try {
            String thresholdMetaLRUMem = RAZUtil.getPropertyValue("THRESHOLD_MEM_FOR_LRU_META");
            if(thresholdMetaLRUMem == null) {
                return DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_META;
            }
            // A value that is not a whole number makes parseLong throw, and the catch gives the
            // default.
            return Long.parseLong(thresholdMetaLRUMem);
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the THRESHOLD_MEM_FOR_LRU_META. So, using the default value");
            return DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_META;
        }
    }
    
    public static long getMaxMemForLRUSRLData() {
        try {
            String maxMemForLRUSRLData = RAZUtil.getPropertyValue("MAX_MEM_FOR_LRU_SRL_DATA");
            if(maxMemForLRUSRLData == null) {
                return DataModelConstants.DEFAULT_MEM_ALLOCATED_FOR_SRL_DATA;
            }
            // A value that is not a whole number makes parseLong throw, and the catch gives the
            // default.
            return Long.parseLong(maxMemForLRUSRLData);
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the MAX_MEM_FOR_LRU_SRL_DATA. So, using the default value");
            return DataModelConstants.DEFAULT_MEM_ALLOCATED_FOR_SRL_DATA;
        }
    }
    
    public static long getThresholdMemForDataLRUCache() {
        try {
            String thresholdMemForData = RAZUtil.getPropertyValue("THRESHOLD_MEM_FOR_LRU_SRL_DATA");
            if(thresholdMemForData == null) {
                return DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_DATA;
            }
            // A value that is not a whole number makes parseLong throw, and the catch gives the
            // default.
            return Long.parseLong(thresholdMemForData);
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting the THRESHOLD_MEM_FOR_LRU_SRL_DATA. So, using the default value");
            return DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_DATA;
        }
    }

    public static DataModelRequestInterface getDataModelRequest()
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	String dateModelRequestImplClass = getDataModelRequestImplClass();
        // There is no default implementation for this requester: an unset property makes
        // Class.forName(null) throw NullPointerException.
        return (DataModelRequestInterface) Class.forName(dateModelRequestImplClass).newInstance();
    }
    
    public static NLPDataModelRequester getNLPDataModelRequester()
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // In default mode the demo requester is used and the property is not read.
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return new DataModelRequestDemoImpl();
        }
        String nlpDataModelRequestImplClass = getNLPDataModelRequestImplClass();
        return (NLPDataModelRequester) Class.forName(nlpDataModelRequestImplClass).newInstance();
    }
    
    public static NLPColumnDataAPIInterface getNLPColumnEnumDataRequester()
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // In default mode the built-in column data handler is used and the property is not read.
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return new ColumnDataHandler2();
        }
        String columnDataRequestImplClass = getNLPColumnDataRequestImplClass();
        return (NLPColumnDataAPIInterface) Class.forName(columnDataRequestImplClass).newInstance();
    }
    
    public static Boolean isDefaultLRUStorageEnabled() {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return true;
        }
        String lruMetaStorage = getDefaultLRUStorageStatus();
        if(lruMetaStorage != null) {
            // Any value other than "true", ignoring case, disables it; unset leaves it enabled.
            Boolean isDefaultLRUStorageEnabled = lruMetaStorage.equalsIgnoreCase("true");
            return isDefaultLRUStorageEnabled;
        }
        return Boolean.TRUE;
    }
    
    public static Boolean isDefaultSecondaryStorageEnabled() {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return true;
        }
        String redisMetaStorage = getDefaultSecondaryStorageStatus();
        if(redisMetaStorage != null) {
            // Any value other than "true", ignoring case, disables it; unset leaves it disabled.
            Boolean isSecondaryStorageEnabled = redisMetaStorage.equalsIgnoreCase("true");
            return isSecondaryStorageEnabled;        }
        return Boolean.FALSE;
    }
    
    public static Boolean isRankingEngineMultiThreadFlowEnabled() {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return true;
        }
        String value = getRankingEngineMultiThreadFlow();
        // Only an explicit "false", ignoring case, turns the multi-thread flow off.
        if(value != null && value.equalsIgnoreCase("false")) {
            return false;
        }
        return true;
    }

    /**
     * Instantiates the RankingEngine class or the Old RankingEngine class based on raz prop
     * @param zdbID current user zdbID
     * @param clusterID current user clusterID
     * @param request current user request
     * @return Instance of RankingEngineInterface : RankingEngine, Old RankingEngine
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     */
    public static RankingEngineInterface getRankingEngineImpl(Long zdbID, Long clusterID,
        HttpServletRequest request) throws InstantiationException, ClassNotFoundException, IllegalAccessException {
        String value = isNewRankingEngineImplEnabled();
        // Only "true", ignoring case, picks the new engine with the caller's database, cluster and
        // request; anything else gives the engine from the interpretation package, which takes no
        // arguments.
        if(value != null && value.equalsIgnoreCase("true")) {
            return new RankingEngine(zdbID, clusterID, request);
        }
        return new com.zoho.nlp.raz.interpretation.ranking.RankingEngine();
    }
    
    public static Boolean isNewNarrationEngineFlowEnabled() {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            return true;
        }
        String value = getNarrationEngineFlow();
        // Only an explicit "false", ignoring case, turns the new narration flow off.
        if(value != null && value.equalsIgnoreCase("false")) {
            return false;
        }
        return true;
    }

    /**
     * Get mapper cluster combination limit for expected mapping
     * @return Combination limit
     */
    public static Integer getMapperClusterCombinationLimit() {
        String combinationPropertyValue = RAZUtil.getPropertyValue("MAPPER_CLUSTER_COMBINATION_LIMIT");
        if(combinationPropertyValue == null) {
            // -1 is returned when the property is unset; a value that is not an integer throws
            // NumberFormatException.
            return -1;
        }
        Integer combinatonLimit = Integer.parseInt(combinationPropertyValue);
        return combinatonLimit;
    }
    
    public static DataModelStorageInterface getMetaSecondaryStorageImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Default mode has no secondary storage, so null is returned after logging.
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Secondary storage is not enabled for default implementation");
            return null;
        }
        String dmImpl = getDataModelSecondaryStorageImplClass();
        if(dmImpl != null){
            try {
                // Reflection failures are logged and give null, the same answer as an unset
                // property.
                DataModelStorageInterface dataModelStorageInterface = (DataModelStorageInterface) Class.forName(dmImpl).newInstance();
                return dataModelStorageInterface;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                RAZUtil.LOGGER.log(Level.SEVERE, "Secondary storage interface implementation not found", e);
                return null;
            }
        }
        return null;
    }
    
    public static ColumnDataStorageInterface getColumnDataSecondaryStorageImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Secondary storage is not enabled for default implementation");
            return null;
        }
        String dmImpl = getColumnDataSecondaryStorageImplClass();
        if(dmImpl != null){
            try {
                // Reflection failures are logged and give null, the same answer as an unset
                // property.
                ColumnDataStorageInterface colDataStorageInterface = (ColumnDataStorageInterface) Class.forName(dmImpl).newInstance();
                return colDataStorageInterface;
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                RAZUtil.LOGGER.log(Level.SEVERE, "Secondary storage interface implementation not found", e);
                return null;
            }
        }
        return null;
    }

    public static CombinationValidatorInterface getCombinationValidatorImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Using default Combination Validator. This always returns true.");
            return new CombinationValidatorDefaultImpl();
    	}
    	// Outside default mode there is no fallback: an unset property makes Class.forName(null)
    	// throw.
    	String cv = getCombinationValidatorImplClass();
    	return (CombinationValidatorInterface)Class.forName(cv).newInstance();
    }

    /**
     * This method helps to return the Instance of MapperInterface based on the implementation that we usually provide in the raz prop file.
     * @return Instance of MapperInterface
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static MapperInterface getMapper() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	if(Objects.equals(RAZResource.useDefaultImplementations,Boolean.TRUE)) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Using default Mapper implementation. There is no Mapper Implementaiton key in raz properties");
            return new MapperEngineRelImpl();
    	}
    	// Outside default mode there is no fallback: an unset property makes Class.forName(null)
    	// throw.
    	String mapperImplClass = getMapperEngineImplClass();
        return (MapperInterface) Class.forName(mapperImplClass).newInstance();
    }




	public static ColumnDataInterface getColumnDataInterfaceImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if (Objects.equals(RAZResource.useDefaultImplementations, Boolean.TRUE)) {
			return new ColumnDataRequestImpl();
		}
		// Outside default mode the class named by COLUMNVALUES_CLASS is loaded; an unset property
		// makes Class.forName(null) throw.
		String columnDataRequestImplClass = getColumnDataRequestImplClass();
		return (ColumnDataInterface) Class.forName(
			columnDataRequestImplClass).newInstance();
	}

	public static String getTrimmedValue(String value) {
        // A null value throws NullPointerException.
        return value.trim();
    }

    public static String[] splitByWhiteSpace(String value) {
        if (value != null && value.length() > 0) {
            String trimmedValue = getTrimmedValue(value);
            // Splits on single spaces only, so runs of spaces give empty tokens: "a  b" gives
            // ["a", "", "b"]. Null or empty input gives an empty array.
            return trimmedValue.split(" ");
        }
        return new String[]{};
    }

    public static String[] splitByWhiteSpaceAndQuotes(String value) {
		if (value != null && value.length() > 0) {
            List<String> tokenstemp = new ArrayList<String>();
            // Each token is either a quoted run kept whole or a word that does not start with a
            // quote; the quotes are then removed. Example: top 'new york' sales gives [top, new
            // york, sales].
            Matcher m = Pattern.compile("([^']\\S*|'.+?')\\s*").matcher(value);
            while (m.find()) {
                tokenstemp.add(m.group(1).replace("'", ""));
            }
            return tokenstemp.toArray(new String[tokenstemp.size()]);
        }
        return new String[]{};
	}

    public static String concatStrValues(String[] values){
        StringBuilder builder = new StringBuilder("");
        // A null array gives null; otherwise the values are joined with single spaces and trimmed.
        if(values != null){
            for(String str:values){
                builder.append(str);
                builder.append(" ");
            }
            return builder.toString().trim();
        }
        return null;
    }

    public static String[] getDateCriteriaColumnName(Span[] nerSpans, String[] tokens){
        Set<String> probableColumnNames = new HashSet<String>();
        if(nerSpans != null){
            for(Span nerSpan : nerSpans){
                String spanType = nerSpan.getType();
                // Two kinds of spans name a date part: spans whose type is itself a backup date
                // column name, and "format" spans whose text standardizes to a part.
                if(AnalyticsInterpretationUtil.isBackupDatecolumn(spanType)){
                    probableColumnNames.add(spanType);
                }
                else if(spanType.equals("format")){
                    // The span end is exclusive while getTokenUsingStartAndEndIndex is inclusive,
                    // hence the - 1.
                    String formatType = TranslatorsUtil.getStandardizedFormat(getTokenUsingStartAndEndIndex(nerSpan.getStart(), nerSpan.getEnd() - 1, tokens));
                    if(formatType != null){
                        probableColumnNames.add(formatType);
                    }
                }
            }
        }
        // The HashSet drops repeated names, which lets getIndvNumericValue see a single part when
        // several spans name the same one.
        return probableColumnNames.toArray(new String[probableColumnNames.size()]);
    }

    public static String convertToLowerCase(String sourceString){
        return sourceString.toLowerCase();
    }

    public static Boolean areEntitiesReorderingAllowed() {
        String reorderingAllowed = getPropertyValue("RAZ_ENTITIES_REORDERING_ALLOWED");
        if (reorderingAllowed != null) {
            // Only "true", ignoring case, allows reordering; any other value disallows it, and
            // unset gives the default constant.
            return reorderingAllowed.equalsIgnoreCase("true");
        }
        return RAZConstants.RAZPROPERTY_ENTITIES_REORDERING_ALLOWED_DEFAULT;
    }

	public static String getRAZNerFactoryClassName() {
		// The factory class names are fixed in code and not read from properties.
		return "com.zoho.nlp.features.CustomTokenNameFinderFactory";
	}

	public static String getDateDetectorNerFactoryClassName() {
		return "com.zoho.nlp.translation.translator.datedetector.features.CustomTokenNameFinderFactory";
	}

	public static String getStringDetectorNerFactoryClassName() {
	    return "com.zoho.nlp.translation.translator.stringcriteriadetector.features.StringCriteriaDetectorTokenNameFinderFactory";
    }

	public static String getNumericDetectorNerFactoryClassName() {
		return "com.zoho.nlp.translation.translator.numericdetector.features.CustomTokenNameFinderFactory";
	}

	public static String getRAZNerBioCodecClassName() {
		return "com.zoho.nlp.features.CustomBioCodec";
	}

    public static MetaDataInfo[] getClonedColumnDetails(MetaDataInfo[] columnDetailsArr) {
        List<MetaDataInfo> clonedColumnDetails = new ArrayList<MetaDataInfo>();
        for(MetaDataInfo columnDetails : columnDetailsArr){
            // Each element is copied through MetaDataInfo.clone, so how deep the copy goes depends
            // on that method; a null element throws.
            clonedColumnDetails.add(columnDetails.clone());
        }
        return clonedColumnDetails.toArray(new MetaDataInfo[clonedColumnDetails.size()]);
    }

    public static Integer getMinCharactersToMatchForSpellingCorrection() {
        Integer minCharacters = RAZConstants.SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS_DEFAULT;
        try {
            String property = getPropertyValue("SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS");
            if(property != null){
                // An integer that fails to parse is logged and the default is kept; the outer
                // catch guards the property lookup itself.
                try {
                    minCharacters = Integer.parseInt(property);
                }
                catch (Exception e){
                    RAZUtil.LOGGER.log(Level.SEVERE, "Property value for SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS is not integer", e);
                }
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting minimum characters match for fuzzy match", e);
        }
        return minCharacters;
    }

    public static Integer getMaxCandidatesForFuzzyMatch(){
        Integer maxCandidates = RAZConstants.DEFAULT_MAX_CANDIDATES_FUZZY_MATCH;
        try {
            String property = getPropertyValue("MAX_CANDIDATES_FUZZY_MATCH");
            if(property != null){
                try {
                    // A value that is not an integer is logged and the default is kept.
                    maxCandidates = Integer.parseInt(property);
                }
                catch (Exception e){
                    RAZUtil.LOGGER.log(Level.SEVERE, "Property value for MAX_CANDIDATES_FUZZY_MATCH is not integer", e);
                }
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting max candidates for fuzzy match", e);
        }
        return maxCandidates;
    }

    public static Integer getEditDistanceForFuzzyMatch() {
        Integer editDistance = RAZConstants.DEFAULT_FUZZY_MATCH_EDIT_DISTANCE;
        try {
            String property = getPropertyValue("FUZZY_MATCH_EDIT_DISTANCE");
            if(property != null){
                try {
                    // A value that is not an integer is logged and the default is kept.
                    editDistance = Integer.parseInt(property);
                }
                catch (Exception e){
                    RAZUtil.LOGGER.log(Level.SEVERE, "Property value for FUZZY_MATCH_EDIT_DISTANCE is not integer", e);
                }
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting edit distance for fuzzy match", e);
        }
        return editDistance;
    }

	public static Integer getMaxColumnsStartEndDate() {
        String value = getPropertyValue("MAX_COLUMNS_START_END_TIME");
        if(value != null){
            try{
                // A value that is not an integer gives the default without logging.
                return Integer.parseInt(value);
            }
            catch (Exception e) {
                return RAZConstants.DEFAULT_COLUMNS_START_END_TIME;
            }
        }
        return RAZConstants.DEFAULT_COLUMNS_START_END_TIME;
    }

	public static void populateID(Integer id, MetaDataInfo columnDetails) {
        // Sets the unique ID on one column; a null column is ignored.
        setUniqueIDForMetaDataInformation(columnDetails, id);
	}

    public static void populateID(Integer id, MetaDataInfo[] columnDetailsArr, MetaDataCollection metaDataCollection) {
        setUniqueIDForMetaDataInformation(columnDetailsArr, id);
        // After tagging every column, the array is also stored in the collection under the same
        // ID.
        metaDataCollection.set(id, columnDetailsArr);
    }

    public static void setUniqueIDForMetaDataInformation(MetaDataInfo[] columnDetailsArr, Integer uniqueID) {
        for(MetaDataInfo columnDetails : columnDetailsArr) {
            setUniqueIDForMetaDataInformation(columnDetails, uniqueID);
        }
    }

	public static void setUniqueIDForMetaDataInformation(MetaDataInfo columnDetails, Integer uniqueID) {
        if(columnDetails != null) {
            // A null column is ignored.
            columnDetails.setUniqueID(uniqueID);
        }
    }

    public static void updateQDCriteriaWithColumns(QDCriteria qdCriteria, Long dbID, Long clusterID, HttpServletRequest request) {
        List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();
        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
        QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();
        for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
            String rawCriteria = RAZUtil.mergeStringArrToString(qdCriteriaSubHolder.getUserTokens());
            Span orgCriteriaValSpan = qdCriteriaSubHolder.getCriteriaValSpan();
            // The span is moved so it starts at 0, relative to this sub-holder's own tokens, e.g.
            // [5,8) becomes [0,3).
            Span tempCriteriaValSpan = new Span(orgCriteriaValSpan.getStart() - orgCriteriaValSpan.getStart(), orgCriteriaValSpan.getEnd() - orgCriteriaValSpan.getStart(), orgCriteriaValSpan.getType());
            Pair<Span, Span> columnEntitySpan = RAZUtil.getColumnEntityUsingDictionary(tempCriteriaValSpan, rawCriteria, dbID, clusterID, request);
            if (columnEntitySpan != null) {
                Span criteriaColSpan = columnEntitySpan.getFirst();
                String columnEntity = RAZUtil.getTokenUsingStartAndEndIndex(criteriaColSpan.getStart(), criteriaColSpan.getEnd() - 1, qdCriteriaSubHolder.getUserTokens());
                QDEntityInfo qdEntityInfo = new QDEntityInfo();
                qdEntityInfo.setTokens(RAZUtil.splitByWhiteSpace(columnEntity));
                String searchString = DataModelProcessorUtil.arrayToString(qdEntityInfo.getTokens());
                Span span = qdEntityInfo.getSpan();
                MetaDataInfo[] metaDataInfoArr = DataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE, (span != null) ? span.getType(): null, dbID, clusterID, request).getRankedMatches();
                qdEntityInfo.setMetaDataInformation(metaDataInfoArr);
                columnDetailsList.addAll(Arrays.asList(qdEntityInfo.getMetaDataInformation()));
            }
            // Date criteria also look up columns named by the date parts the translator finds in
            // the criteria text, e.g. a year part leads to a search for a column called year.
            if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
                TranslationEngine translationEngine = new TranslationEngine();
                TranslationQueryDetails translationQueryDetails = translationEngine.translate(rawCriteria, TranslationEngine.TranslationType.DATE_CRITERIA);
                String[] backupColNamesUsingData = RAZUtil.getDateCriteriaColumnName(translationQueryDetails.getNERTags(), translationQueryDetails.getTokens());
                for (String backupColNamesUsingDatum : backupColNamesUsingData) {
                    QDEntityInfo qdEntityInfo = new QDEntityInfo();
                    qdEntityInfo.setTokens(RAZUtil.splitByWhiteSpace(backupColNamesUsingDatum));
                    String searchString = DataModelProcessorUtil.arrayToString(qdEntityInfo.getTokens());
                    Span span = qdEntityInfo.getSpan();
                    MetaDataInfo[] metaDataInfoArr = DataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE, (span != null) ? span.getType(): null, dbID, clusterID, request).getRankedMatches();
                    qdEntityInfo.setMetaDataInformation(metaDataInfoArr);
                    columnDetailsList.addAll(Arrays.asList(qdEntityInfo.getMetaDataInformation()));
                }
            }
        }
        // For date criteria the function tokens and related dimensions and measures are cleared
        // once the columns are gathered.
        if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
            qdCriteria.emptyFunctionTokens();
            qdCriteria.emptyRelatedDimensions();
            qdCriteria.emptyRelatedMeasures();
        }
        // Fall back to the generic date column names when nothing else matched
        if (columnDetailsList.isEmpty() && qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
            // Only when no column matched does a date criteria search the generic backup date
            // column names.
            for (String probableDateColumn : InterpretationEngineConstants.BACKUP_DATE_COLUMNS) {
                QDEntityInfo qdEntityInfo = new QDEntityInfo();
                qdEntityInfo.setTokens(RAZUtil.splitByWhiteSpace(probableDateColumn));
                String searchString = DataModelProcessorUtil.arrayToString(qdEntityInfo.getTokens());
                Span span = qdEntityInfo.getSpan();
                MetaDataInfo[] metaDataInfoArr = DataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE, (span != null) ? span.getType(): null, dbID, clusterID, request).getRankedMatches();
                qdEntityInfo.setMetaDataInformation(metaDataInfoArr);
                columnDetailsList.addAll(Arrays.asList(qdEntityInfo.getMetaDataInformation()));
            }
        }
        // The gathered columns are de-duplicated by column ID, keeping the first occurrence.
        qdCriteria.setMetaDataInformation(getDeDuplicatedMetaDataInformation(columnDetailsList));
    }

    public static Set<ColumnType> getDimensionColumnTypes() {
        // Each call builds a new LinkedHashSet, so callers may change it freely; the is* tests
        // below build one on every call.
        Set<ColumnType> dimensionColumnTypes = new LinkedHashSet<ColumnType>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_COLUMNTYPES));
        dimensionColumnTypes.addAll(Arrays.asList(DATE_COLUMNTYPES));
        return dimensionColumnTypes;
    }

    public static Set<ColumnType> getDateDimensionColumnTypes() {
        Set<ColumnType> dimensionColumnTypes = new LinkedHashSet<ColumnType>();
        dimensionColumnTypes.addAll(Arrays.asList(DATE_COLUMNTYPES));
        return dimensionColumnTypes;
    }

    public static Set<ColumnType> getTextDimensionColumnTypes() {
        Set<ColumnType> dimensionColumnTypes = new LinkedHashSet<ColumnType>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_COLUMNTYPES));
        return dimensionColumnTypes;
    }

    public static Set<ColumnType> getGeoDimensionColumnTypes() {
        Set<ColumnType> dimensionColumnTypes = new LinkedHashSet<ColumnType>();
        dimensionColumnTypes.addAll(Arrays.asList(GEO_COLUMNTYPES));
        return dimensionColumnTypes;
    }

    public static Set<ColumnType> getMeasureColumnTypes() {
        Set<ColumnType> measureColumnTypes = new LinkedHashSet<ColumnType>();
        // Measures are the plain number types plus percentages.
        measureColumnTypes.addAll(Arrays.asList(NUMBER_COLUMNTYPES));
        measureColumnTypes.addAll(Arrays.asList(PERCENTAGE_COLUMNTYPES));
        return measureColumnTypes;
    }

    public static Set<ColumnType> getNumberMeasureColumnTypes() {
        Set<ColumnType> measureColumnTypes = new LinkedHashSet<ColumnType>();
        measureColumnTypes.addAll(Arrays.asList(NUMBER_COLUMNTYPES));
        return measureColumnTypes;
    }

    public static Set<ColumnType> getCurrencyMeasureColumnTypes() {
        Set<ColumnType> measureColumnTypes = new LinkedHashSet<ColumnType>();
        measureColumnTypes.addAll(Arrays.asList(CURRENCY_COLUMNTYPES));
        return measureColumnTypes;
    }

    public static Set<ColumnType> getPercentMeasureColumnTypes() {
        Set<ColumnType> measureColumnTypes = new LinkedHashSet<ColumnType>();
        measureColumnTypes.addAll(Arrays.asList(PERCENTAGE_COLUMNTYPES));
        return measureColumnTypes;
    }

    public static Set<Datatype> getDimensionDatatypes() {
        Set<Datatype> dimensionColumnTypes = new LinkedHashSet<Datatype>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_SCALAR_DATATYPES));
        dimensionColumnTypes.addAll(Arrays.asList(DATE_SCALAR_DATATYPES));
        return dimensionColumnTypes;
    }

    public static Set<Datatype> getDateDimensionDatatypes() {
        Set<Datatype> dimensionColumnTypes = new LinkedHashSet<Datatype>();
        dimensionColumnTypes.addAll(Arrays.asList(DATE_SCALAR_DATATYPES));
        return dimensionColumnTypes;
    }

    public static Set<Datatype> getTextDimensionDatatypes() {
        Set<Datatype> dimensionColumnTypes = new LinkedHashSet<Datatype>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_SCALAR_DATATYPES));
        return dimensionColumnTypes;
    }

    public static Set<Datatype> getMeasureDatatypes() {
        Set<Datatype> measureColumnTypes = new LinkedHashSet<Datatype>();
        measureColumnTypes.addAll(Arrays.asList(NUMERIC_SCALAR_DATATYPES));
        measureColumnTypes.addAll(Arrays.asList(PERCENTAGE_SCALAR_DATATYPES));
        return measureColumnTypes;
    }

    public static Set<Datatype> getNumberMeasureDatatypes() {
        Set<Datatype> measureColumnTypes = new LinkedHashSet<Datatype>();
        measureColumnTypes.addAll(Arrays.asList(NUMERIC_SCALAR_DATATYPES));
        return measureColumnTypes;
    }

    public static Set<Datatype> getPercentMeasureDatatypes() {
        Set<Datatype> measureColumnTypes = new LinkedHashSet<Datatype>();
        measureColumnTypes.addAll(Arrays.asList(PERCENTAGE_SCALAR_DATATYPES));
        return measureColumnTypes;
    }

    public static Boolean isEntityTypeMeasure(ColumnType columnType) {
        // Percent and currency columns count as measures; a null column type gives false.
        return RAZUtil.getMeasureColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeDimension(ColumnType columnType) {
        // Text, geo, boolean and date columns count as dimensions.
        return RAZUtil.getDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeText(ColumnType columnType) {
        return RAZUtil.getTextDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeGEO(ColumnType columnType) {
        return RAZUtil.getGeoDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeDate(ColumnType columnType) {
        return RAZUtil.getDateDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypePercent(ColumnType columnType) {
        return RAZUtil.getPercentMeasureColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeNumeric(ColumnType columnType) {
        // Percentages are not numeric here; only the types in NUMBER_COLUMNTYPES, which include
        // currency, pass.
        return RAZUtil.getNumberMeasureColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeCurrency(ColumnType columnType) {
        return RAZUtil.getCurrencyMeasureColumnTypes().contains(columnType);
    }

    public static Boolean isEntityScalarTypeMeasure(Datatype datatype) {
        // Percentages count as measures here but not as plain numerics in
        // isEntityScalarTypeNumeric.
        return RAZUtil.getMeasureDatatypes().contains(datatype);
    }

    public static Boolean isEntityScalarTypeDimension(Datatype datatype) {
        return RAZUtil.getDimensionDatatypes().contains(datatype);
    }

    public static Boolean isEntityScalarTypeText(Datatype datatype) {
        return RAZUtil.getTextDimensionDatatypes().contains(datatype);
    }

    public static Boolean isEntityScalarTypeDate(Datatype datatype) {
        return RAZUtil.getDateDimensionDatatypes().contains(datatype);
    }

    public static Boolean isEntityScalarTypePercent(Datatype datatype) {
        return RAZUtil.getPercentMeasureDatatypes().contains(datatype);
    }




    public static Boolean isEntityScalarTypeNumeric(Datatype datatype) {
        // Only the types in NUMERIC_SCALAR_DATATYPES pass; percentages do not.
        return getNumberMeasureDatatypes().contains(datatype);
    }

    public static Boolean isColumnEntity(String entity) {
        // Membership in TemplateConstants.COLUMN_ENTITIES_SET decides; the match is exact.
        if (TemplateConstants.COLUMN_ENTITIES_SET.contains(entity)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private static MetaDataInfo getTableMeasure(MapperCombination mapperCombination, Long dbID, HttpServletRequest request) {
        try {
            if (mapperCombination != null) {
                EntityInformation[] measureEntityInfoArr = mapperCombination.getMeasureEntityInformation();
                for (EntityInformation entityInfo : measureEntityInfoArr) {
                    MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
                    Long columnID = metaDataInfo.getColumnID();
                    RankHolder rankHolder = metaDataInfo.getRank(RankStage.Function);
                    // Looks for a measure entity with no column ID whose function-stage rank is
                    // exactly 1.0, meaning a measure bound to the table itself.
                    if (columnID == null && rankHolder != null) {
                        Double functionRank = rankHolder.getRank();
                        if (functionRank != null && functionRank.equals(1.0)) {
                            // The column ID passed here is null, so the data model is asked for
                            // the table-level candidate.
                            return DataModelAPI.getMetaCandidate(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), request);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is logged and the method returns null, so callers move on to the next
            // source of numeric columns.
            LOGGER.log(Level.SEVERE, "Exception occured while getting the table measure column for applying top bot", e);
        }
        return null;
    }

    public static MetaDataInfo[] getBestNumericColumns(MapperCombination mapperCombination, Integer totalColumns, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            if (mapperCombination != null) {
                // Numeric columns already used in the combination come first and are returned
                // without further search.
                MetaDataInfo[] existingNumericCols = getExistingNumericColumns(mapperCombination, dbID, request);
                if (existingNumericCols.length > 0) {
                    return existingNumericCols;
                }

                // Next a table-level measure is tried, returned alone.
                MetaDataInfo tableMeasureColumn = getTableMeasure(mapperCombination, dbID, request);
                if (tableMeasureColumn != null) {
                    return new MetaDataInfo[]{tableMeasureColumn};
                }
                // Otherwise the data model's associated numeric columns, at most
                // IMPLICIT_COLUMNS_COUNT of them, are used.
                List<MetaDataInfo> numericColumns = DataModelAPI.getBestAssociatedColumns(mapperCombination, getNumberMeasureColumnTypes(), RAZEntityType.NUMERIC_CRITERIA, RAZConstants.IMPLICIT_COLUMNS_COUNT, Boolean.TRUE, dbID, clusterID, request);
                return numericColumns.toArray(new MetaDataInfo[numericColumns.size()]);
            } else {
                MetaDataInfo[] numericColumns = new MetaDataInfo[0];
                // With no combination the database's best numeric columns are used, with the same
                // count limit.
                numericColumns = DataModelAPI.getBestColumns(getNumberMeasureColumnTypes(), RAZConstants.IMPLICIT_COLUMNS_COUNT, dbID, clusterID, request);
                return numericColumns;
            }
        } catch (Exception e) {
            // Any failure is logged and an empty array is returned.
            LOGGER.log(Level.SEVERE, "Exception occured while getting best numeric columns", e);
        }
        return new MetaDataInfo[0];
    }

    public static void copyID(MetaDataInfo sourceMetaDataInfo, MetaDataInfo destinationMetaDataInfo) {
        // Only the unique ID is copied; every other field of the destination stays as it was.
        destinationMetaDataInfo.setUniqueID(sourceMetaDataInfo.getUniqueID());
    }

    public static int getNumberofImplicitColumns(MapperCombination[] mapperCombinations) {
        // Several combinations get one implicit column each; a single combination gets the default
        // count.
        if (mapperCombinations.length > 1) {
            return 1;
        } else {
            return RAZConstants.IMPLICIT_COLUMNS_COUNT;
        }
    }

    public static MetaDataInfo getBestDateColumn(MapperCombination mapperCombination, Long dbID, Long clusterId, HttpServletRequest request) {
        MetaDataInfo[] bestDateColumns = getBestDateColumns(mapperCombination, dbID, clusterId, request);
        // The first of the best date columns, or null when there is none.
        if (bestDateColumns.length > 0) {
            return bestDateColumns[0];
        }
        return null;
    }

    public static MetaDataInfo[] getBestDateColumns(MapperCombination mapperCombination, Integer limitColumns, Long dbID, Long clusterID, HttpServletRequest request) {
        MetaDataInfo[] bestDateColumns = getBestDateColumns(mapperCombination, dbID, clusterID, request);
        List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
        // Keeps the first limitColumns entries in order, e.g. 5 columns with a limit of 2 give the
        // first 2.
        for (int i = 0; i < bestDateColumns.length && i < limitColumns; i++) {
            metaDataInfoList.add(bestDateColumns[i]);
        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }

    public static MetaDataInfo[] getBestDateColumns(MapperCombination mapperCombination, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            MetaDataInfo existingDateCol = getExistingDateColumn(mapperCombination);
            // A date column already in the combination is returned alone, refetched from the data
            // model; clusterID is replaced by that column's own cluster.
            if (existingDateCol != null) {
                clusterID = existingDateCol.getClusterID();
                Long tableID = existingDateCol.getTableID();
                Long columnID = existingDateCol.getColumnID();
                return new MetaDataInfo[]{DataModelAPI.getMetaCandidate(dbID, clusterID, tableID, columnID, request)};
            }
            // Otherwise the data model's associated date columns are returned in its order.
            List<MetaDataInfo> dateColumns = DataModelAPI.getBestAssociatedColumns(mapperCombination, getDateDimensionColumnTypes(), RAZEntityType.DATE_CRITERIA, Boolean.TRUE, dbID, clusterID, request);
            return dateColumns.toArray(new MetaDataInfo[dateColumns.size()]);
        } catch (Exception e) {
            // Any failure is logged and an empty array is returned.
            LOGGER.log(Level.SEVERE, "Exception occured while finding best column", e);
        }
        return new MetaDataInfo[0];
    }

    private static MetaDataInfo getExistingDateColumn(MapperCombination mapperCombination) {
        // Searches dimensions first, then criteria, then measures; the first date column with a
        // column ID wins.
        if (mapperCombination.getDimensionEntityInformation().length > 0) {
            EntityInformation[] dimColInfoArr = mapperCombination.getDimensionEntityInformation();
            MetaDataInfo dateDimCol = getDateCol(dimColInfoArr);
            if (dateDimCol != null) {
                return dateDimCol;
            }
        }
        if (mapperCombination.getCriteriaEntityInformation().length > 0) {
            EntityInformation[] criteriaColInfoArr = mapperCombination.getCriteriaEntityInformation();
            MetaDataInfo dateDimCol = getDateCol(criteriaColInfoArr);
            if (dateDimCol != null) {
                return dateDimCol;
            }
        }
        if (mapperCombination.getMeasureEntityInformation().length > 0) {
            EntityInformation[] measureColInfoArr = mapperCombination.getMeasureEntityInformation();
            MetaDataInfo dateDimCol = getDateCol(measureColInfoArr);
            if (dateDimCol != null) {
                return dateDimCol;
            }
        }
        return null;
    }

    public static MetaDataInfo[] getBestGeoColumns(MapperCombination mapperCombination, Long dbID, Long clusterId, HttpServletRequest request) {
        try {
            MetaDataInfo existingGeoDimensionCol = getExistingGeoDimensionColumns(mapperCombination);
            // A geo dimension already in the combination means nothing more is needed, and null is
            // returned, not an empty array.
            if (existingGeoDimensionCol != null) {
                return null;
            }

            Set<ColumnType> columnTypesArr = new HashSet<>();
            columnTypesArr.add(ColumnType.GEO);
            Set<Datatype> scalarTypesArr = RAZConstants.WHERE_SCALAR_TYPE_SET;
            // At most 10 geo columns are requested, selected by the GEO column type or the where
            // scalar types.
            List<MetaDataInfo> bestGeoColumnsArr = DataModelAPI.getBestColumnsForWhType(mapperCombination, columnTypesArr, scalarTypesArr, 10, RAZEntityType.MEASURE, dbID, clusterId, request);
            HashSet<Long> existingColumIds = new HashSet<>();
            // A geo column already used in a criteria is removed from the candidates.
            MetaDataInfo existingGeoFilterCol = getExistingGeoFilterColumns(mapperCombination);
            if (existingGeoFilterCol != null) {
                Long columnID = existingGeoFilterCol.getColumnID();
                existingColumIds.add(columnID);
            }
            List<MetaDataInfo> filteredColumnsArr = new ArrayList<>();
            for (MetaDataInfo metaDataInformation : bestGeoColumnsArr) {
                if (existingColumIds.contains(metaDataInformation.getColumnID())) {
                    continue;
                }
                filteredColumnsArr.add(metaDataInformation);
            }
            bestGeoColumnsArr = filteredColumnsArr;
            return bestGeoColumnsArr.toArray(new MetaDataInfo[bestGeoColumnsArr.size()]);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding best column", e);
        }
        // Errors are logged and give null, the same answer as an existing geo dimension.
        return null;
    }

    public static MetaDataInfo[] getBestPersonColumns(MapperCombination mapperCombination, Long dbID, Long clusterId, HttpServletRequest request) {
        try {

            // The column-type set is empty, so only the NAME scalar type selects columns.
            HashSet<ColumnType> columnTypesArr = new HashSet<>();
            HashSet<Datatype> scalarTypesArr = new HashSet<>();
            scalarTypesArr.add(Datatype.NAME);
            // At most 10 candidates; any failure is logged and gives null.
            List<MetaDataInfo> bestPersonColumnsArr = DataModelAPI.getBestColumnsForWhType(mapperCombination, columnTypesArr, scalarTypesArr, 10, RAZEntityType.MEASURE, dbID, clusterId, request);

            return bestPersonColumnsArr.toArray(new MetaDataInfo[bestPersonColumnsArr.size()]);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding best person column", e);
        }
        return null;
    }

    public static MetaDataInfo getExistingGeoFilterColumns(MapperCombination mapperCombination) {
        if (mapperCombination != null) {
            // Only criteria entities are searched for a geo column.
            if (mapperCombination.getCriteriaEntityInformation().length > 0) {
                EntityInformation[] criteriaColInfoArr = mapperCombination.getCriteriaEntityInformation();
                MetaDataInfo dateDimCol = getGeoCol(criteriaColInfoArr);
                if (dateDimCol != null) {
                    return dateDimCol;
                }
            }
        }

        return null;
    }

    public static MetaDataInfo getExistingGeoDimensionColumns(MapperCombination mapperCombination) {
        if (mapperCombination != null) {
            // Only dimension entities are searched for a geo column.
            if (mapperCombination.getDimensionEntityInformation().length > 0) {
                EntityInformation[] dimColInfoArr = mapperCombination.getDimensionEntityInformation();
                MetaDataInfo dateDimCol = getGeoCol(dimColInfoArr);
                if (dateDimCol != null) {
                    return dateDimCol;
                }
            }
        }
        return null;
    }

    private static MetaDataInfo getGeoCol(EntityInformation[] entityInfoArr) {
        for (EntityInformation entityInfo : entityInfoArr) {
            Long columnID = entityInfo.getMetaDataInformation().getColumnID();
            // Entities with no column ID are skipped.
            if (columnID != null) {
                Datatype scalarType = entityInfo.getMetaDataInformation().getScalarType();
                // A column is geographic either by its GEO column type or by any geographic scalar
                // level from continent to city.
                if (entityInfo.getMetaDataInformation().getColumnType() == ColumnType.GEO) {
                    return entityInfo.getMetaDataInformation();
                } else if (scalarType != null && (scalarType == Datatype.GEO || scalarType == Datatype.CONTINENT
                        || scalarType == Datatype.COUNTRY || scalarType == Datatype.STATE_PROVINCE
                        || scalarType == Datatype.COUNTY || scalarType == Datatype.CITY_TOWN)) {
                    return entityInfo.getMetaDataInformation();
                }
            }
        }
        return null;
    }

    private static MetaDataInfo[] getExistingNumericColumns(MapperCombination mapperCombination, Long dbID, HttpServletRequest request) {
        MetaDataInfo[] numericMeaCols;
        // Searches measures first, then criteria, then dimensions; the first group with any
        // numeric column wins, and all of that group's numeric columns are returned.
        if (mapperCombination.getMeasureEntityInformation().length > 0) {
            EntityInformation[] measureColInfoArr = mapperCombination.getMeasureEntityInformation();
            numericMeaCols = getNumericCols(measureColInfoArr, dbID, request);
            if (numericMeaCols.length > 0) {
                return numericMeaCols;
            }
        }
        if (mapperCombination.getCriteriaEntityInformation().length > 0) {
            EntityInformation[] criteriaColInfoArr = mapperCombination.getCriteriaEntityInformation();
            numericMeaCols = getNumericCols(criteriaColInfoArr, dbID, request);
            if (numericMeaCols.length > 0) {
                return numericMeaCols;
            }
        }
        if (mapperCombination.getDimensionEntityInformation().length > 0) {
            EntityInformation[] dimColInfoArr = mapperCombination.getDimensionEntityInformation();
            numericMeaCols = getNumericCols(dimColInfoArr, dbID, request);
            if (numericMeaCols.length > 0) {
                return numericMeaCols;
            }
        }
        return new MetaDataInfo[0];
    }

    private static MetaDataInfo getDateCol(EntityInformation[] entityInfoArr) {
        for (EntityInformation entityInfo : entityInfoArr) {
            Long columnID = entityInfo.getMetaDataInformation().getColumnID();
            // The first entity with a column ID and the DATE column type wins.
            if (columnID != null && entityInfo.getMetaDataInformation().getColumnType() == ColumnType.DATE) {
                return entityInfo.getMetaDataInformation();
            }
        }
        return null;
    }

    private static MetaDataInfo[] getNumericCols(EntityInformation[] entityInfoArr, Long dbID, HttpServletRequest request) {
        List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
        for (EntityInformation entityInfo : entityInfoArr) {
            ColumnType columnType = entityInfo.getMetaDataInformation().getColumnType();
            MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
            // Percentages are not counted; each numeric column is refetched as a candidate in
            // entity order.
            if (isEntityTypeNumeric(columnType)) {
                metaDataInfoList.add(DataModelAPI.getMetaCandidate(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), request));
            }
        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }

    private static MetaDataInfo getNumericCol(EntityInformation[] entityInfoArr, Long dbID, HttpServletRequest request) {
        for (EntityInformation entityInfo : entityInfoArr) {
            ColumnType columnType = entityInfo.getMetaDataInformation().getColumnType();
            MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
            if (isEntityTypeNumeric(columnType)) {
                return DataModelAPI.getMetaCandidate(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), request);
            }
        }
        return null;
    }

    public static String getHtmlSpan(String entity, String color) {
        // Only the entity text is HTML-encoded before being wrapped; a space pads it on each side
        // inside the span.
        return "<span style=\"color: " + color + ";\"> " + IAMEncoder.encodeHTML(entity) + " </span>";
    }

    public static void writeToFile(String line, String file) {
        // Appends by default.
        writeToFile(line, file, Boolean.TRUE);
    }

    public static void writeToFile(String line, String file, Boolean append) {
        BufferedWriter br = null;
        try {
            File dataFile = new File(file);
            // The file is opened, written and closed on each call, one line followed by "\n".
            br = new BufferedWriter(new FileWriter(dataFile, append));
            br.write(line);
            br.write("\n");
        } catch (Exception e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static Boolean writeToXMLFile(File file, Document doc) {
        try {
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            // Indented output with four spaces per level; the indent amount is set through the
            // transformer's vendor extension key.
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            tf.setOutputProperty(OutputKeys.METHOD, "xml");
            tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            DOMSource domSource = new DOMSource(doc);
            StreamResult sr = new StreamResult(file);
            tf.transform(domSource, sr);
            return true;
        } catch (IllegalArgumentException | TransformerException e) {
            return false;
        }
    }

    public static String getPathToResources() throws IOException {
        // Read once from TRAINING_RESOURCE_PATH and kept in NLPConstants; setPathToResources can
        // replace it at any time.
        if (NLPConstants.trainingDictionaryResourcePath == null) {
            setPathToResources(getPropertyValue("TRAINING_RESOURCE_PATH"));
        }
        return NLPConstants.trainingDictionaryResourcePath;
    }

    public static void setPathToResources(String pathToResources) throws IOException {
        NLPConstants.trainingDictionaryResourcePath = pathToResources;
    }

    public static String getPathToTrainingDictionaryFile() throws IOException {
        // Plain string concatenation with "/", so the base must not end with a separator; an unset
        // base gives a path that starts with "null/".
        return getPathToResources() + "/training_dictionary.xml";
    }

    public static String getPathToTrainingConfictingTagsFile() throws IOException {
        return getPathToResources() + "/conflicting_tags.txt";
    }

    public static String getPathToPOSTrainFileForNER() throws IOException {
        return getPathToResources() + "/training_pos_dictionary.txt";
    }

    public static String getPathToTokenClassFeatureTrainFileForNER() throws IOException {
        return getPathToResources() + "/training_tokenclass_dictionary.txt";
    }

    public static String getPathToStringCriteriaResources() throws IOException {
        // Read once from STRING_CRITERIA_TRAINING_RESOURCE_PATH and kept in RAZConstants.
        if (RAZConstants.stringCriteriaTrainingDictionaryResourcePath == null) {
            setPathToStringCriteriaResources(getPropertyValue("STRING_CRITERIA_TRAINING_RESOURCE_PATH"));
        }
        return RAZConstants.stringCriteriaTrainingDictionaryResourcePath;
    }

    public static void setPathToStringCriteriaResources(String pathToResources) throws IOException {
        RAZConstants.stringCriteriaTrainingDictionaryResourcePath = pathToResources;
    }

    public static String getPathToStringCriteriaTrainingDictionaryFile() throws IOException {
        return getPathToStringCriteriaResources() + "/training_dictionary.xml";
    }

    public static String getPathToTokenClassFeatureTrainFileForDateDetectorNER() throws IOException {
        // Returned as stored, not resolved against any base path.
        return getPropertyValue("DATE_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToTokenClassFeatureTrainFileForStringDetectorNER() throws IOException {
        return getPropertyValue("STRING_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToTokenClassFeatureTrainFileForNumericDetectorNER() throws IOException {
        return getPropertyValue("NUMERIC_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static Map<String, HashSet<Long>> getEntityWiseTableIDS(ASSpan[] asSpanArr) {
        Map<String, HashSet<Long>> entityWiseTableIDS = new HashMap<>();
        for (ASSpan asSpan : asSpanArr) {
            String asSpanType = asSpan.getSpanType();
            // Only valid spans bound to exactly one column contribute a table.
            if (asSpan.isValidToken()) {
                MetaDataInfo[] metaDataInformation = asSpan.getMetaInfo();
                if (metaDataInformation.length == 1) {
                    Long tableID = metaDataInformation[0].getTableID();
                    if (asSpanType.equals("dimension") || asSpanType.equals("measure") || asSpanType.equals("stringcriteriakey")
                            || asSpanType.equals("datecriteriakey") || asSpanType.equals("numericcriteriakey")) {
                        // Key spans are filed under their own type.
                        updateEntityTableIDMap(asSpanType, tableID, entityWiseTableIDS);
                    } else if (asSpanType.equals("datefunction") || asSpanType.equals("datefunctiontype2")) {
                        // Value spans are filed under the template of their key: date functions
                        // under dimension, date criteria under datecriteriakey, string criteria
                        // under stringcriteriakey and numeric criteria under numericcriteriakey.
                        updateEntityTableIDMap("dimension", tableID, entityWiseTableIDS);
                    } else if (asSpanType.equals("datecriteria")) {
                        updateEntityTableIDMap("datecriteriakey", tableID, entityWiseTableIDS);
                    } else if (asSpanType.equals("criteria")) {
                        updateEntityTableIDMap("stringcriteriakey", tableID, entityWiseTableIDS);
                    } else if (asSpanType.equals("numericcriteria")) {
                        updateEntityTableIDMap("numericcriteriakey", tableID, entityWiseTableIDS);
                    }
                }
            }
        }
        return entityWiseTableIDS;
    }

    private static void updateEntityTableIDMap(String template, Long tableID, Map<String, HashSet<Long>> entityWiseTableIDS) {
        // Adds the table to the template's set, creating the set on first use.
        if (entityWiseTableIDS.containsKey(template)) {
            entityWiseTableIDS.get(template).add(tableID);
        } else {
            HashSet<Long> tableIDSet = new HashSet<>();
            tableIDSet.add(tableID);
            entityWiseTableIDS.put(template, tableIDSet);
        }
    }

    
	
	public static Span[] getSortedSpans (Span[] nerSpans) {
		
		Map<Integer, Span> startIndexVSSpan = new TreeMap<Integer, Span>();
		
		// Same rule as the Set form: ordered by start index, and a later span with the same start
		// replaces an earlier one. The array and its entries must not be null.
		for (int i=0; i<nerSpans.length; i++) {
			
			startIndexVSSpan.put(nerSpans[i].getStart(), nerSpans[i]);
		}
		
		List<Span> sortedSpanList = new ArrayList<Span>();
		
		Iterator iterator = startIndexVSSpan.entrySet().iterator();
		
		while(iterator.hasNext()) {
			
			Map.Entry<Integer, Span> entry = (Map.Entry<Integer, Span>)iterator.next();
			
			sortedSpanList.add(entry.getValue());
		}
		
		return sortedSpanList.toArray(new Span[sortedSpanList.size()]);
	}
	
	public static SuggestionValueHolder getStringCriteriaHolder (String[] distinctData) {
		
		// Wraps the distinct values in a holder for suggestions.
		SuggestionValueHolder stringCriteriaHolder = new SuggestionValueHolder(distinctData);
		
		return stringCriteriaHolder;
	}
	
	public static ArrayList<HashMap<String, HashSet<Long>>> getExactlyMatchedCombinations(ASSpan[] asSpans, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
		
		// Timing for the tracer starts here and ends just before the return, whether or not the
		// work failed.
		NLPTracer.startMethodAction("RAZUtil.getExactlyMatchedCombinations", new StringTrace(""), true);
		ArrayList<HashMap<String, HashSet<Long>>> combinations = new ArrayList<HashMap<String, HashSet<Long>>>();
		Long startTime = System.currentTimeMillis();
		try {
			List<Set<Long>> dimensionTableIDs = new LinkedList<Set<Long>>();
			List<Set<Long>> measureTableIDs = new LinkedList<Set<Long>>();
			List<Set<Long>> dimensionFilterTableIDs = new LinkedList<Set<Long>>();
			List<Set<Long>> measureFilterTableIDs = new LinkedList<Set<Long>>();
			
			/*
			 *  only exact matches are taken:
			 *      if MetaDataInformation is already assigned for the ASSpan, only those are considered,
			 *      otherwise meta matches are fetched and filtered by the exact match stages
			 *  table IDs are separated into dimension, measure, filter dimension and filter measure table IDs,
			 *  and every combination of them is formed as a map of template to table IDs
			 */
			
			for (ASSpan asSpan : asSpans) {
				
				String spanType = asSpan.getSpanType();
				String asSpanValue = asSpan.getSpanValue();
				Boolean isValidToken = asSpan.isValidToken();
				
				if (spanType.equals("dimension")) {
					
					// Dimension and measure spans use their bound columns when valid, otherwise
					// the exact-stage meta matches of the span text.
					Set<Long> tempTableIDS = getTableIDS(asSpan, dbID, clusterId, request);
					
					if (tempTableIDS.size() > 0) {
						
						// Only non-empty sets are kept, since an empty one would wipe out every
						// combination in getCombinations.
						dimensionTableIDs.add(tempTableIDS);
					}
					
				}
				
				else if (spanType.equals("measure")) {
					
					Set<Long> tempTableIDS = getTableIDS(asSpan, dbID, clusterId, request);
					
					if (tempTableIDS.size() > 0) {
						
						measureTableIDs.add(tempTableIDS);
					}
				}
				
				else if (spanType.equals("criteriaKey")) {
					
					MetaDataInfo existingMetaDataInfo[] = new MetaDataInfo[0];
					Pair<Set<Long>, Set<Long>> filterTableIDS = null;
					
					/*
					 *  check existing meta data information (considered if any)
					 */
					if (isValidToken) {
						
						existingMetaDataInfo = asSpan.getMetaInfo();
						filterTableIDS = getFilterTableIDS(existingMetaDataInfo);
						
					} 
					/*
					 *  get matched meta data information
					 */
					else {
						
						// Without a bound column, the span text is matched against metadata and
						// only exact-stage matches count.
						RAZMetaMatch metaMatches = DataModelAPI.getMetaCandidatesByEntity(asSpanValue, true, dbID, clusterId, request);
						filterTableIDS = getFilterTableIDS(metaMatches.getStageWiseMatches());
					}
					
					if (filterTableIDS != null) {
						
						// Each criteria key is split by column type: numeric and percent columns
						// give measure filters, everything else dimension filters.
						if (filterTableIDS.getFirst().size() > 0) {
							
							dimensionFilterTableIDs.add(filterTableIDS.getFirst());
						}
						
						if (filterTableIDS.getSecond().size() > 0) {
							
							measureFilterTableIDs.add(filterTableIDS.getSecond());
						}
					}
				}
				
				
				else if (spanType.equals("datefunction")) {
					
					// Date functions only contribute when already bound to columns, and then as
					// dimensions.
					if (isValidToken) {
						
						MetaDataInfo existingMetaDataInfo[] = asSpan.getMetaInfo();
						Set<Long> dateFunTableIDS =getUniqueTableIDS(existingMetaDataInfo);
						
						if (dateFunTableIDS.size() > 0) {
							
							dimensionTableIDs.add(dateFunTableIDS);
						}
					}
				}
				
				else if (spanType.equals("datecriteria") || spanType.equals("criteria")) {
					
					// Date and string criteria contribute dimension-filter tables only when bound
					// to columns.
					if (isValidToken) {
						
						MetaDataInfo existingMetaDataInfo[] = asSpan.getMetaInfo();
						Set<Long> criteriaTableIDS = getUniqueTableIDS(existingMetaDataInfo);
						if (criteriaTableIDS.size()>0) {
							dimensionFilterTableIDs.add(criteriaTableIDS);
						}
					}
				}
				
				else if (spanType.equals("numericcriteria")) {
					
					// Numeric criteria contribute measure-filter tables only when bound to
					// columns.
					if (isValidToken) {
						
						MetaDataInfo existingMetaDataInfo[] = asSpan.getMetaInfo();
						Set<Long> criteriaTableIDS = getUniqueTableIDS(existingMetaDataInfo);
						if (criteriaTableIDS.size()>0) {
							measureFilterTableIDs.add(criteriaTableIDS);
						}
					}
				}
			}
			combinations = getExactlyMatchedCombinations(dimensionTableIDs, measureTableIDs, dimensionFilterTableIDs, measureFilterTableIDs);
		}catch (Exception e) {
			// An error is logged and the combinations built so far, possibly none, are returned.
			LOGGER.log(Level.SEVERE, "Exception occured while doing combinations for column suggestion", e);
		}
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("RAZUtil.getExactlyMatchedCombinations", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);
		return combinations;
	}

	private static ArrayList<HashMap<String, HashSet<Long>>> getExactlyMatchedCombinations(List<Set<Long>> dimensionTableIDs, List<Set<Long>> measureTableIDs, List<Set<Long>> dimensionFilterTableIDs, List<Set<Long>> measureFilterTableIDs) {
		
		ArrayList<HashMap<String, HashSet<Long>>> combinations = new ArrayList<HashMap<String, HashSet<Long>>>();
		
		
		// Each span's table set multiplies the combinations. Example: dimension sets {1, 2} and
		// measure set {3} give {dimension:[1], measure:[3]} and {dimension:[2], measure:[3]}. The
		// groups are applied as dimension, measure, stringcriteriakey, numericcriteriakey.
		for (int i=0; i<dimensionTableIDs.size(); i++) {
			
			Set<Long> indvDimTableIDS = dimensionTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvDimTableIDS, "dimension", combinations);
			combinations = tempCombiations;
		}
		
		for (int i=0; i<measureTableIDs.size(); i++) {
			
			Set<Long> indvMeaTableIDs = measureTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvMeaTableIDs, "measure", combinations);
			combinations = 	tempCombiations;
		}
		
		for (int i=0; i<dimensionFilterTableIDs.size(); i++) {
			
			Set<Long> indvDimFilterTableIDS = dimensionFilterTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indvDimFilterTableIDS, "stringcriteriakey", combinations);
			combinations = tempCombiations;
		}
		
		for (int i=0; i<measureFilterTableIDs.size(); i++) {
			
			Set<Long> indMeaFilterTableIDS = measureFilterTableIDs.get(i);
			ArrayList<HashMap<String, HashSet<Long>>> tempCombiations = getCombinations(indMeaFilterTableIDS, "numericcriteriakey", combinations);
			combinations = tempCombiations;
		}
		return combinations;
		
		
	}
	
    private static  ArrayList<HashMap<String, HashSet<Long>>> getCombinations(Set<Long> tableIDS, String template, ArrayList<HashMap<String, HashSet<Long>>> existingCombinations) {
    	
    	// Each table in the set is combined with each existing combination, so the count grows as
    	// the product of set sizes; an empty set gives no combinations at all.
    	ArrayList<HashMap<String, HashSet<Long>>> newCombinations = new ArrayList<HashMap<String, HashSet<Long>>>();
    	Iterator<Long> iterator = tableIDS.iterator();
		while (iterator.hasNext()) {
			Long tableID = iterator.next();
			
			// The first set applied starts one combination per table.
			if (existingCombinations.size() > 0) {
				
				for (int i=0; i<existingCombinations.size(); i++) {
					
					// The map is cloned so each new combination is independent of the one it came
					// from.
					HashMap<String, HashSet<Long>> clonedExistingComb = (HashMap<String, HashSet<Long>>) existingCombinations.get(i).clone();
					if (clonedExistingComb.containsKey(template)) {
						
						// the clone is shallow, so the set is copied before adding
						HashSet<Long> tempTableIDS = new HashSet<Long>(clonedExistingComb.get(template));
						// A second span of the same template adds to that template's set. Example:
						// dimension {1} then dimension {2, 3} give {dimension:[1, 2]} and
						// {dimension:[1, 3]}.
						tempTableIDS.add(tableID);
						clonedExistingComb.put(template, tempTableIDS);
					}
					
					else {
						HashSet<Long> tempTableIDS = new HashSet<Long>();
						tempTableIDS.add(tableID);
						clonedExistingComb.put(template, tempTableIDS);
					}
					newCombinations.add(clonedExistingComb);
				}
			} else {
				HashMap<String, HashSet<Long>> temp = new HashMap<String, HashSet<Long>>();
				HashSet<Long> tempTableIDS = new HashSet<Long>();
				tempTableIDS.add(tableID);
				temp.put(template, tempTableIDS);
				newCombinations.add(temp);
			}
		}

    	return newCombinations;
    }
	
	private static Set<Long> getTableIDS(ASSpan asSpan, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
		
		Set<Long> uniqueTableIDS = new HashSet<Long>();
		Boolean isValidToken = asSpan.isValidToken();
		String spanValue = asSpan.getSpanValue();
		
		// Bound columns are used first.
		if (isValidToken) {
			uniqueTableIDS.addAll(getUniqueTableIDS(asSpan.getMetaInfo()));
		}
		
		// Only when the bound columns give no table is the span text looked up against metadata.
		if (uniqueTableIDS.isEmpty()) {
			RAZMetaMatch metaMatches = DataModelAPI.getMetaCandidatesByEntity(spanValue, true, dbID, clusterID, request);
			uniqueTableIDS = getViewTableIDS(metaMatches.getStageWiseMatches());
		}
		return uniqueTableIDS;
	}
	
	private static Set<Long> getUniqueTableIDS(MetaDataInfo[] metaDataInformationArr) {
		
		Set<Long> uniqueTableIDS = new HashSet<Long>();
		// A null array gives an empty set; the set drops repeated tables.
		if (metaDataInformationArr != null) {
			for (MetaDataInfo metaDataInformation : metaDataInformationArr) {
				uniqueTableIDS.add(metaDataInformation.getTableID());
			}
		}
		return uniqueTableIDS;
	}
    
 	private static Set<Long> getViewTableIDS(Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInfo) {

 		List<MetaDataInfo> metaDataInfoList = new ArrayList<MetaDataInfo>();
 		Set<Long> tableIDS = new HashSet<Long>();
 		
 		if(metaMatchStageVSMetaDataInfo != null) {
 			
 			// Only stages listed in RAZConstants.EXACT_MATCH_STAGES count; partial matches are
 			// ignored.
 			for (DBMetaMatchSubStage metaMatchStage : RAZConstants.EXACT_MATCH_STAGES) {
 				
 				if (metaMatchStageVSMetaDataInfo.containsKey(metaMatchStage)) {
 					
 					metaDataInfoList.addAll(metaMatchStageVSMetaDataInfo.get(metaMatchStage));
 				}
 			}
 			
 			for (MetaDataInfo metaDataInfo : metaDataInfoList) {
 				tableIDS.add(metaDataInfo.getTableID());
 			}
 		}
 		return tableIDS;
 	}
 	
 	private static Pair<Set<Long>, Set<Long>> getFilterTableIDS(MetaDataInfo[] metaDataInformationArr) {
 		
 		Set<Long> dimensionFilterTableIDS = new HashSet<Long>();
 		Set<Long> measureFilterTableIDS = new HashSet<Long>();
 		
 		// A null array gives two empty sets.
 		if (metaDataInformationArr != null) {
 			
 			for (MetaDataInfo metaDataInfo : metaDataInformationArr) {
 				updateDimMeaFilters(metaDataInfo.getColumnType(), metaDataInfo.getTableID(), dimensionFilterTableIDS, measureFilterTableIDS);
 			}
 		}
 		
 		Pair<Set<Long>, Set<Long>> dimFilterTableIDS = new Pair<Set<Long>, Set<Long>>(dimensionFilterTableIDS, measureFilterTableIDS);
 		
 		return dimFilterTableIDS;
 	}
 		
 	private static Pair<Set<Long>, Set<Long>> getFilterTableIDS(Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInfo) { 
 		
 		List<MetaDataInfo> metaDataInfoList = new ArrayList<MetaDataInfo>();

 		Set<Long> filterDimensiontableIDS = new HashSet<Long>();
 		Set<Long> filterMeasuretableIDS = new HashSet<Long>();
 		
 		if(metaMatchStageVSMetaDataInfo != null) {
 			
 			// Only exact stages count, as in getViewTableIDS; the matched columns are then split
 			// by column type.
 			for (DBMetaMatchSubStage metaMatchStage : RAZConstants.EXACT_MATCH_STAGES) {
 				
 				if (metaMatchStageVSMetaDataInfo.containsKey(metaMatchStage)) {
 					
 					metaDataInfoList.addAll(metaMatchStageVSMetaDataInfo.get(metaMatchStage));
 				}
 			}

 			updateDimMeaFilters(metaDataInfoList.toArray( new MetaDataInfo[metaDataInfoList.size()]), filterDimensiontableIDS, filterMeasuretableIDS);
 		}
 		
 		Pair<Set<Long>, Set<Long>> filterTableIDS = new Pair<Set<Long>, Set<Long>>(filterDimensiontableIDS, filterMeasuretableIDS);
 		return filterTableIDS;	
 	}
 	
 	private static void updateDimMeaFilters(MetaDataInfo[] metaDataInfoArr, Set<Long> filterDimensiontableIDS, Set<Long> filterMeasuretableIDS) {
 		 
 		for (MetaDataInfo metaDataInfo : metaDataInfoArr) {
 			
 			updateDimMeaFilters(metaDataInfo.getColumnType(), metaDataInfo.getTableID(), filterDimensiontableIDS, filterMeasuretableIDS);
 		} 
 	}

 	private static void updateDimMeaFilters(ColumnType columnType, Long tableID, Set<Long> filterDimensiontableIDS, Set<Long> filterMeasuretableIDS) {
 			
 			if (columnType != null) {
 				
 				// Numeric and percent columns are measure filters.
 				if (isEntityTypeNumeric(columnType) || isEntityTypePercent(columnType)) {
 					
 					filterMeasuretableIDS.add(tableID);
 				} else {
 					
 					filterDimensiontableIDS.add(tableID);
 				}
 			} else {
 				
 				// A column with no type is treated as a dimension filter.
 				filterDimensiontableIDS.add(tableID);
 			}
 	}
 	
/*
 *      METHODS USED FOR DATA STUFF
 */
 	
	public static Set<DBDataMatchStage> getExactMetaDataStages() {
		
		// A new set on each call, holding the direct and stemmed stages.
		Set<DBDataMatchStage> dataMatchStages = new HashSet<DBDataMatchStage>();
		dataMatchStages.add(DBDataMatchStage.DATA_ACTUAL_DIRECT);
		dataMatchStages.add(DBDataMatchStage.DATA_ACTUAL_STEMMED);
		return dataMatchStages;
	}
	
	public static DBDataMatch[] getExactlyMatchedDataMatches(DBDataMatch[] dataMatches) {
			
		List<DBDataMatch> exactDataMatchList = new ArrayList<DBDataMatch>();
		
		for (DBDataMatch dataMatch : dataMatches) {
			
			// Only direct and stemmed matches count as exact; partial ones are dropped.
			if (dataMatch.getDataMatchStage() == DBDataMatchStage.DATA_ACTUAL_DIRECT || dataMatch.getDataMatchStage() == DBDataMatchStage.DATA_ACTUAL_STEMMED) {
				
				exactDataMatchList.add(dataMatch);
			}
		}
		return exactDataMatchList.toArray(new DBDataMatch[exactDataMatchList.size()]);
	}
			
	public static DBDataMatch[] getPartialMatchedDataMatches(DBDataMatch[] dataMatches) {
		
		List<DBDataMatch> partialDataMatchList = new ArrayList<DBDataMatch>();
		
		for (DBDataMatch dataMatch : dataMatches) {
				
			// The threshold is inclusive: a match with probability equal to it is kept.
			if (dataMatch.getProbability() >= getDataThresholdMatchProb()) {
					
				partialDataMatchList.add(dataMatch);
			}
		}
		return partialDataMatchList.toArray(new DBDataMatch[partialDataMatchList.size()]);
	}
	
	public static Double getDataThresholdMatchProb() {
	
		String dataThresholdValue = getPropertyValue("THRESHOLD_DATA_MATCH_PROB");
		// The default from RAZConstants is used when the property is unset or not a number.
		Double dataThresholdProb = RAZConstants.THRESHOLD_DATA_MATCH_PROB;
		
		if(dataThresholdValue != null) {
			try {
				dataThresholdProb =  Double.valueOf(dataThresholdValue);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception occured while reading the THRESHOLD_DATA_MATCH_PROB_KEY");
			}
		}
		return dataThresholdProb;
	}
	
	public static Set<IDHolder> getIDHolders(DBDataMatch[] dataMatches) {
		
		// The LinkedHashSet keeps the first-seen order and drops repeated columns.
		Set<IDHolder> idHolderList = new LinkedHashSet<IDHolder>();
	
		for (DBDataMatch dataMatch : dataMatches) {
			
			idHolderList.add(dataMatch.getIDHolder());
		}
		return idHolderList;
	}
	
	public static Set<String> getData(DBDataMatch[] dataMatches) {

		// The LinkedHashSet keeps the first-seen order and drops repeated values.
		Set<String> dataMatchSet = new LinkedHashSet<String>();
		
		for (DBDataMatch dataMatch : dataMatches) {
			
			dataMatchSet.add(dataMatch.getOrgData());
		}
		return dataMatchSet;
	}
	
	public static void setDataInMetaDataInfo(Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSDataSet, MetaDataInfo... metaDataInforamtionArr) {
		
		for (MetaDataInfo metaDataInfo : metaDataInforamtionArr) {
						
			IDHolder idHolder = metaDataInfo.getIDHolder();
			
			// Columns with no entry in the map are left untouched.
			if (idHolderVSDataSet.containsKey(idHolder)) {
				
				Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataSet = idHolderVSDataSet.get(idHolder);
				setDataInMetaDataInfo(metaDataInfo, dbDataMatchStageVSDataSet);				
			}
		}
	}
	
	public static void setDataInMetaDataInfo(MetaDataInfo metaDataInfo, List<Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> dbDataMatchStageVSDataSetMap) {
		
		// Applies each map in turn to the same column, so values from every map are added.
		for (Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataSetIndvMap : dbDataMatchStageVSDataSetMap) {
			
			setDataInMetaDataInfo(metaDataInfo, dbDataMatchStageVSDataSetIndvMap);
		}
	}
	
	public static void setDataInMetaDataInfo(MetaDataInfo metaDataInfo, Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataSetMap) {
		
		Set<String> dataSet = new LinkedHashSet<String>();
		RankHolder rankHolder = null;
		DBDataMatchRankHolder dBDataMatchRankHolder = null;
		
		
		// Stage priority is direct, then stemmed, then partial. Within the chosen stage only the
		// highest probability's values are used, taken from lastEntry of the TreeMap. Example:
		// direct {0.8:[a], 0.9:[b]} gives rank 0.9 and data [b].
		if (dbDataMatchStageVSDataSetMap.containsKey(DBDataMatchStage.DATA_ACTUAL_DIRECT)) {
			
			TreeMap<Double, Set<String>> probabilityVSDataSet = dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_DIRECT);
			Map.Entry<Double, Set<String>> temp = probabilityVSDataSet.lastEntry();
			rankHolder = new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_DIRECT, temp.getKey());
			dBDataMatchRankHolder = new DBDataMatchRankHolder(DBDataMatchStage.DATA_ACTUAL_DIRECT, temp.getKey());
			dataSet = temp.getValue();
		} else if (dbDataMatchStageVSDataSetMap.containsKey(DBDataMatchStage.DATA_ACTUAL_STEMMED)) {
			
			TreeMap<Double, Set<String>> probabilityVSDataSet = dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_STEMMED);
			Map.Entry<Double, Set<String>> temp = probabilityVSDataSet.lastEntry();
			rankHolder = new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_STEMMED, temp.getKey());
			dBDataMatchRankHolder = new DBDataMatchRankHolder(DBDataMatchStage.DATA_ACTUAL_STEMMED, temp.getKey());
			dataSet = temp.getValue();
		} else {
			
			// The map must hold at least one of the three stages; with none of them the partial
			// lookup gives null and the next line throws.
			TreeMap<Double, Set<String>> probabilityVSDataSet = dbDataMatchStageVSDataSetMap.get(DBDataMatchStage.DATA_ACTUAL_PARTIAL);
			Map.Entry<Double, Set<String>> temp = probabilityVSDataSet.lastEntry();
			rankHolder = new DataMatchRank(DBDataMatchStage.DATA_ACTUAL_PARTIAL, temp.getKey());
			dBDataMatchRankHolder = new DBDataMatchRankHolder(DBDataMatchStage.DATA_ACTUAL_PARTIAL, temp.getKey());
			dataSet = temp.getValue();
		}
		// The same stage and probability feed both rank holders, one for each ranking flow.
		metaDataInfo.addColumnDataUsed(dataSet);
		metaDataInfo.updateRank(RankStage.DataMatch, rankHolder);
		metaDataInfo.setRankHolder(dBDataMatchRankHolder, com.zoho.nlp.ranking.raz.RankStage.DEMODATAMATCHER);
	}	

    
    
    
    public static Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> getIDHolderVSMatchStageVSProbabilityVSDataSet(DBDataMatch[] dataMatches){
        // Groups matches by column, then stage, then probability. Values keep their first-seen
        // order, and the TreeMap orders probabilities ascending so lastEntry is the best. Example:
        // two matches of one column and stage at 0.9 with values a and b give
        // {column:{stage:{0.9:[a, b]}}}.
        Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSProbabilityVSDataSet = new HashMap<>();
        for(DBDataMatch dataMatch: dataMatches){
            IDHolder idHolder = dataMatch.getIDHolder();
            Map<DBDataMatchStage, TreeMap<Double, Set<String>>> temp;
            if(idHolderVSProbabilityVSDataSet.containsKey(idHolder)){
                temp = idHolderVSProbabilityVSDataSet.get(idHolder);
            }
            else {
                temp = new HashMap<>();
            } 
            TreeMap<Double, Set<String>> probabilityVSOrgData;
            if(temp.containsKey(dataMatch.getDataMatchStage())){
                probabilityVSOrgData = temp.get(dataMatch.getDataMatchStage());
                if(probabilityVSOrgData.containsKey(dataMatch.getProbability())){
                    probabilityVSOrgData.get(dataMatch.getProbability()).add(dataMatch.getOrgData());
                }
                else{
                    Set<String> orgDataSet = new LinkedHashSet<>();
                    orgDataSet.add(dataMatch.getOrgData());
                    probabilityVSOrgData.put(dataMatch.getProbability(), orgDataSet);
                }
            }
            else {
                probabilityVSOrgData = new TreeMap<>();
                Set<String> orgDataSet = new LinkedHashSet<>();
                orgDataSet.add(dataMatch.getOrgData());
                probabilityVSOrgData.put(dataMatch.getProbability(), orgDataSet);
            }
            // Putting the same maps back is harmless and covers the case where they were just
            // created.
            temp.put(dataMatch.getDataMatchStage(), probabilityVSOrgData);
            idHolderVSProbabilityVSDataSet.put(idHolder, temp);   
        }
        return idHolderVSProbabilityVSDataSet;
    }

    public static MetaDataInfo[] getMetaInfoForDataMatches(DBDataMatch[] dataMatches, Long dbID, HttpServletRequest request) {
        Map<IDHolder, MetaDataInfo> idHolderVSMetaDataInfo = new HashMap<>();
        List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
        for(DBDataMatch dataMatch : dataMatches){
            String orgData = dataMatch.getOrgData();
            IDHolder idHolder = dataMatch.getIDHolder();
            try{
                // One metadata object per column, fetched on the first match and then gathering
                // every later matched value.
                if(idHolderVSMetaDataInfo.containsKey(idHolder)){
                    MetaDataInfo metaDataInformation = idHolderVSMetaDataInfo.get(idHolder);
                    metaDataInformation.addColumnDataUsed(orgData);
            
                }
                else{
                    MetaDataInfo metaDataInformation =  DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                    // A null lookup is not remembered, so the next match of that column tries the
                    // data model again.
                    if( metaDataInformation != null) {
                        metaDataInformation.addColumnDataUsed(orgData);
                        idHolderVSMetaDataInfo.put(idHolder, metaDataInformation);
                    }
                }
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception occured while getting metadatainformation for idholder", e);
            }
            
        }
        // The result follows HashMap iteration order, not input order.
        Iterator iterator = idHolderVSMetaDataInfo.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<IDHolder, MetaDataInfo> entry = (Map.Entry<IDHolder, MetaDataInfo>) iterator.next();
            MetaDataInfo metaDataInfo = entry.getValue(); 
            metaDataInfoList.add(metaDataInfo);
        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }
    
    public static MetaDataInfo[] getMetaDataInfoArr(IDHolder[] idHolders, Long dbID, HttpServletRequest request) {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<>();
        for(IDHolder idHolder : idHolders){
            MetaDataInfo metaDataInformation = null;
            
            try {
                metaDataInformation = DataModelAPI.getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured at getMetaDataInfoArr", e);
            }
           
            if(metaDataInformation != null) {
                metaDataInformationList.add(metaDataInformation);
            }
            
        }
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }
    
    public static IDHolder[] getIDHolders(MetaDataInfo[] metaDataInfoArr) {
        List<IDHolder> idHolderList = new ArrayList<>();
        // Keeps duplicates and input order.
        for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
            idHolderList.add(metaDataInfo.getIDHolder());
        }  
        return idHolderList.toArray(new IDHolder[idHolderList.size()]);
    }
    
    public static List<Pair<IDHolder, Byte>> getIDHoldersWithSynonymIndex(MetaDataInfo[] metaDataInfoArr) {
        List<Pair<IDHolder, Byte>> idHolderAndSynonymIndexList = new ArrayList<>();
        for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
            // The index is cast to byte, so only values from -128 to 127 survive unchanged.
            Pair<IDHolder, Byte> pair = new Pair<>(metaDataInfo.getIDHolder(), (byte) metaDataInfo.getIndex());
            idHolderAndSynonymIndexList.add(pair);
        }
        return idHolderAndSynonymIndexList;
    }
    
    public static Set<IDHolder> getIDHolderSet(MetaDataInfo[] metaDataInfoArr) {
        // The LinkedHashSet keeps the order and drops repeated columns.
        Set<IDHolder> idHolderSet = new LinkedHashSet<>();
        for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
            idHolderSet.add(metaDataInfo.getIDHolder());
        }  
        return idHolderSet;
    }
    
    public static ASSpan getLatestCriteriaASSpan(ASSpan[] asSpans){
        // Scans from the end and skips "other" spans; the first other span decides. A criteria
        // span is returned and anything else gives null. Example: [criteria, other] gives the
        // criteria span; [criteria, dimension, other] gives null.
        for(int i = asSpans.length - 1; i >= 0; i--){
            ASSpan asSpan = asSpans[i];
            String spanType = asSpan.getSpanType();
            if(spanType.equals("other")){
                continue;
            }
            if(spanType.equals("criteria")){
                return asSpan;
            }
            return null;    
        }
        return null;
    }
    
    /**
     * Get memory used value as string with bytes or MB or KB
     * @param bytes
     * @return 
     */
    public static String getMemInString(Long bytes) {
        // Decimal units: above 100,000 bytes the value is shown in MB by dividing by 1,000,000,
        // e.g. 250,000 gives "0.25MB".
        if (bytes > 1000 * 100) {
            Double megaBytes = bytes.longValue() / 1E6;
            return String.valueOf(megaBytes + "MB");
        }
        // Above 100 bytes the value is shown in KB, e.g. 500 gives "0.5KB"; 100 or less stays in
        // bytes.
        if(bytes > 100) {
            Double kiloBytes = bytes.longValue() / 1000.0;
            return String.valueOf(kiloBytes + "KB");
        }
        return String.valueOf(bytes + "bytes");
    }
    
    public static int getStringApproxMemInBytes(String data) {
        // A rough size that grows by 2 per character, e.g. 10 characters give 56.
        return 36 + data.length() * 2;
    }
    
    public static int getArrayListStringApproxMemInBytes(int size) {
        // A rough size of 80 per element, e.g. 3 elements give 240.
        return 2 * 8 * 5 * size;
    }
    
    public static TranslationQueryDetails[] getDateCriteria(String query, TranslationPlugin.ZohoPlugin zohoPlugin) {
        List<TranslationQueryDetails> translationQueryDetailsList = new ArrayList<>();
        TranslationEngine translationEngine = new TranslationEngine(zohoPlugin);
        NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
        try{
            // The whole sentence pipeline runs first; only its date and numeric criteria are
            // translated.
            QueryDetails queryDetails = nlpCoreEngine.processSentence(query, Boolean.FALSE);
            QDCriteria[] qdCriteria = queryDetails.getCriteria();
            for(QDCriteria qdCriterion : qdCriteria) {
                QDCriteriaType qdCriteriaType = qdCriterion.getCriteriaType();
                if(qdCriteriaType == QDCriteriaType.DATE_CRITERIA){
                    // Each set of original criteria tokens is joined with spaces and translated as
                    // a date criteria.
                    String[][] criteriaTokens = qdCriterion.getOrgCriteriaTokens();
                    for(String[] criterionTokens : criteriaTokens) {
                        TranslationQueryDetails transQueryDetails = translationEngine.translate(RAZUtil.mergeStringArrToString(criterionTokens), TranslationEngine.TranslationType.DATE_CRITERIA);
                        if(transQueryDetails != null) {
                            translationQueryDetailsList.add(transQueryDetails);
                        }
                    }
                }
                else if(qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA){
                    // Numeric criteria are also collected, translated as numeric criteria.
                    String[][] criteriaTokens = qdCriterion.getOrgCriteriaTokens();
                    for(String[] criterionTokens : criteriaTokens) {
                        TranslationQueryDetails transQueryDetails = translationEngine.translate(RAZUtil.mergeStringArrToString(criterionTokens), TranslationEngine.TranslationType.NUMERIC_CRITERIA);
                        if(transQueryDetails != null) {
                            translationQueryDetailsList.add(transQueryDetails);
                        }
                    }
                }
            }
        }catch(Exception e) {
            // An error is logged and the translations made so far are returned.
            LOGGER.log(Level.SEVERE, "Exception occured while getting date criteria from query", e);
        }
        return translationQueryDetailsList.toArray(new TranslationQueryDetails[translationQueryDetailsList.size()]);
    }
    
    //Log the sentence to the sentence log file
    public static void logSentence(String sentence){
        try{
            // Null and empty sentences are skipped.
            if(sentence != null && !sentence.equals("")){
                String relativePath = getPropertyValue("SENTENCE_LOG_FILE_PATH");
                // Nothing is written unless SENTENCE_LOG_FILE_PATH is set; the line is appended to
                // the file resolved against the base path.
                if(relativePath != null){
                    String pathToLogFile = getFullPath(relativePath, RAZResource.basePath);
                    RAZUtil.writeToFile(sentence, pathToLogFile);
                }
            }
        }
        catch(IOException ex){
            Logger.getLogger(RAZUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * To get the approach to be used for Meta matching
     * @return 
     */
    public static String getMetaMatcherApproach(){
        String approach = getPropertyValue("RAZ_COLUMN_MATCHER_APPROACH");
        if(approach != null){
            try{
                // Only an exact "APPROACH1" selects the first approach; every other value, or
                // none, gives APPROACH2.
                if(approach.equals("APPROACH1")){
                    return "APPROACH1";
                }
                else if(approach.equals("APPROACH2")){
                    return "APPROACH2";
                }
                else{
                    return "APPROACH2";
                }
            }catch(Exception e){
                return "APPROACH2";
            }   
        }
        else{
            return  "APPROACH2";
        }
    }
    
     public static Boolean isPreProcessingEnabled(){
        String preProcessingEnabled = getPropertyValue("RAZ_TOKENIZER_PREPROCESSING_ENABLE");
        if(preProcessingEnabled != null){
            try{
                // Only an explicit "false", ignoring case, turns preprocessing off.
                if(preProcessingEnabled.equalsIgnoreCase("true")){
                    return Boolean.TRUE;
                }
                else if(preProcessingEnabled.equalsIgnoreCase("false")){
                    return Boolean.FALSE;
                }else{
                    return Boolean.TRUE;
                }  
            }catch(Exception e){
                return Boolean.TRUE;
            }
        }
        else{
            return  Boolean.TRUE;
        }       
    }
    
    public static MetaDataInfo[] getClonedMetaDataInfo(Collection<MetaDataInfo> metaDataInfoCollection, Long dbID, HttpServletRequest request){
        List<MetaDataInfo> metaDataInfoList = new ArrayList<>(); 
        for(MetaDataInfo metaDataInfo : metaDataInfoCollection){
            try {
                // Each column is refetched; failed lookups and nulls are dropped without logging.
                MetaDataInfo tempMetaDataInfo = DataModelAPI.getMetaCandidate(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), request);
                if(tempMetaDataInfo != null) {
                    metaDataInfoList.add(tempMetaDataInfo);
                }
            } catch (Exception e) {
            }
        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }
    
    public static String getEnglishDictFilePath(){
        try{
            // Resolved by the one-argument getFullPath; unset or failing lookups give null.
            String englishDictWordsFilePath = getPropertyValue("RAZ_ENGLISH_DICTIONARY_WORDS_FILE_PATH");
            if(englishDictWordsFilePath == null){
                return null;
            }
            return getFullPath(englishDictWordsFilePath);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while getting english dictionary for creating trie", e);
        }
        return null;
    }
    
    public static Function getRAZFunction(com.zoho.nlp.function.Function function){
        if(function != null){
            // The map is the only test of support: a function not registered in the static block
            // is logged as out of sync and gives null.
            if(SCALARFUNCTION_VS_RAZFUNCTION_MAP.containsKey(function)){
                return SCALARFUNCTION_VS_RAZFUNCTION_MAP.get(function);
            }
            LOGGER.log(Level.WARNING, "RazFunction and ScalarFunctions are not in Sync");
            
        }
        return null;
    }
    
    public static Long getDefaultDBId(){
        String defaultDBIdStr = RAZUtil.getPropertyValue("DEFAULT_DB_ID");
        if(defaultDBIdStr != null){
            // Parsed as base 10; a value that is not a number throws.
            return Long.parseLong(defaultDBIdStr,10);
        }
        return null;
    }
    
    public static Integer getMaxDataForEndsContainsCheck(){
        String maxDataForEndsContainsCheckStr = RAZUtil.getPropertyValue("MAX_DATA_FOR_ENDS_CONTAINS_CHECK");
        if(maxDataForEndsContainsCheckStr != null){
            // No guard here: a value that is not an integer throws; unset gives the default.
            return Integer.parseInt(maxDataForEndsContainsCheckStr);
        }
        return RAZConstants.DEFAULT_MAX_DATA_ENDSWITH_CONTAINS_CHECK;
    }

    public static Boolean isMeasureFunction(Function function) {
        if(function != null){
            return MEASURE_FUNCTION_SET.contains(function);
        }
        return Boolean.FALSE;
    }
/**
 * Get columns whose column type is restricted
 * @param metaDataInfoArr - All column
 * @param restrictedColumnTypes - Restricted column types
 * @return 
 */
    public static MetaDataInfo[] getRestrictedColumns(MetaDataInfo[] metaDataInfoArr, Set<ColumnType> restrictedColumnTypes) {
        List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
        for(MetaDataInfo metaDataInfo : metaDataInfoArr){
            // Keeps, in order, the columns whose type is in the given set.
            if(restrictedColumnTypes.contains(metaDataInfo.getColumnType())){
                metaDataInfoList.add(metaDataInfo);
            }
        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }

    public static Double getThresholdDataDictProb() {
        String thresholdDataDictProbPropVal = getPropertyValue("THRESHOLD_DATA_DICT_PROB");
        // The default is kept when the property is unset or not a number, the latter being logged.
        Double thresholdDataDictProb = RAZConstants.DEFAULT_THRESHOLD_DATA_DICT_PROB;
        try{
            if(thresholdDataDictProbPropVal != null) {
                thresholdDataDictProb = Double.parseDouble(thresholdDataDictProbPropVal);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the threshold prop of data dict");
        }
        return thresholdDataDictProb;
    }
    
    public static Boolean useConnectorSynonyms() {
        String useConnectorSynonymsPropVal = getPropertyValue("USE_CONNECTOR_SYNONYMS");
        if(useConnectorSynonymsPropVal != null) {
            // Only "false", exact and lower-case, turns connector synonyms off.
            if(useConnectorSynonymsPropVal.equals("false")) {
                return Boolean.FALSE;
            }
            else{
                return Boolean.TRUE;
            }
        }
        return Boolean.TRUE;
    }
    
    public static Boolean useDateDetectorNER(){
        try{
            String useDateDetectorNERPropVal = getPropertyValue("USE_DATE_DETECTOR_NER");
            if(useDateDetectorNERPropVal != null) {
                // On by default; only "false" turns the date detector off.
                if(useDateDetectorNERPropVal.equals("false")) {return Boolean.FALSE;}
                else{return Boolean.TRUE;}
            }
            return Boolean.TRUE;
        }
        catch(Exception e) {
            return Boolean.TRUE;
        }
    }
    
    public static Boolean useStringDetectorNER(){
        try{
            String useStringDetectorNERPropVal = getPropertyValue("USE_STRING_CRITERIA_DETECTOR_NER");
            if(useStringDetectorNERPropVal != null) {
                // Off by default; only "true" turns the string detector on.
                if(useStringDetectorNERPropVal.equals("true")) {return Boolean.TRUE;}
                else{return Boolean.FALSE;}
            }
            return Boolean.FALSE;
        }
        catch(Exception e) {
            return Boolean.FALSE;
        }
    }

    public Span mergeAndGetLongestIndexSpan(Span[] spans, String type) {
        if(spans != null){
            // Sorts the caller's array in place by the span ordering, then spans from the first
            // span's start to the end of the span sorted last, e.g. [3,5) and [1,2) give [1,5). An
            // empty array throws.
            Arrays.sort(spans);
            Integer startIndex = spans[0].getStart();
            Integer endIndex = spans[spans.length - 1].getEnd();
            return new Span(startIndex, endIndex, type);
        }      
        return null;
    }
    
    public static Boolean handleThrashedEntities() {
        Boolean handleThrashedEntities = RAZConstants.DEFAULT_THRASHED_ENTITIES_HANDLING;
        String handleThrashedEntitiesPropVal = getPropertyValue("THRASHED_ENTITIES_HANDLING");
        if(handleThrashedEntitiesPropVal != null) {
            // Any value other than "true", ignoring case, turns handling off; unset keeps the
            // default.
            if(handleThrashedEntitiesPropVal.equalsIgnoreCase("true")){
                handleThrashedEntities = Boolean.TRUE;
                
            }
            else {
                handleThrashedEntities = Boolean.FALSE;
            }
        }
        return handleThrashedEntities;
        
    }
    public static Integer getTotalCombinationsForHandlingThrashedEntities() {
        Integer totalCombinationsToHandleThrashedEntities = RAZConstants.DEFAULT_THRASHED_ENTITIES_HANDLING_COUNT;
        String totalCombinationsToHandleThrashedEntitiesPropVal = getPropertyValue("THRASHED_ENTITIES_HANDLING_COUNT");
        if(totalCombinationsToHandleThrashedEntitiesPropVal != null) {
            try{
                // A value that is not an integer is logged and the default count is kept.
                totalCombinationsToHandleThrashedEntities = Integer.parseInt(totalCombinationsToHandleThrashedEntitiesPropVal);
            }
            catch(Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured while getting the thrashed entities handling count", e);
            }
        }
        return totalCombinationsToHandleThrashedEntities;
    }

    public static HashMap<Integer, QDEntityInfo> getIdQDEntityMap(QueryDetails queryDetails) {
        HashMap<Integer, QDEntityInfo> idQDEntityMap = new HashMap<>();
        // On an ID clash the later kind wins, in the order measure, dimension, criteria, wh-type.
        QDMeasure[] qDMeasureArr = queryDetails.getMeasure();
        for(QDMeasure qDMeasure : qDMeasureArr){
            idQDEntityMap.put(qDMeasure.getId(), qDMeasure);
        }
        QDDimension[] qDDimensionArr = queryDetails.getDimension();
        for(QDDimension qDDimension : qDDimensionArr){
            idQDEntityMap.put(qDDimension.getId(), qDDimension);
        }
        QDCriteria[] qDCriteriaArr = queryDetails.getCriteria();
        for(QDCriteria qDCriteria : qDCriteriaArr){
            idQDEntityMap.put(qDCriteria.getId(), qDCriteria);
        }
        QDWhType qDWhType = queryDetails.getQdWhType();
        if(qDWhType != null)
            idQDEntityMap.put(qDWhType.getId(), qDWhType);
        return idQDEntityMap;
    }

    public static Integer getRAZEntityProcessingIterationsCount() {
        Integer razEntitiesProcessingIterationsCount = RAZConstants.DEFAULT_RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT;
        try{
            String razEntitiesProcessingIterationsCountPropVal = getPropertyValue("RAZ_ENTITIES_PROCESSING_ITERATIONS_COUNT");
            if(razEntitiesProcessingIterationsCountPropVal != null) {
                // A value that is not an integer is logged and the default count is kept.
                razEntitiesProcessingIterationsCount = Integer.parseInt(razEntitiesProcessingIterationsCountPropVal);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the iterations count for RAZ processing", e);
        }
        return razEntitiesProcessingIterationsCount;
    }

    public static Integer getMaxRAZDetailsForNextPass() {
        Integer maxInputForNextPass = RAZConstants.DEFAULT_MAX_INPUT_FOR_NEXT_PASS;
        try{
            String maxInputForNextPassPropVal = getPropertyValue("MAX_INPUT_FOR_NEXT_PASS");
            if(maxInputForNextPassPropVal != null) {
                // A value that is not an integer is logged and the default is kept.
                maxInputForNextPass = Integer.parseInt(maxInputForNextPassPropVal);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the max input for next pass", e);
        }
        return maxInputForNextPass;
    }
    
    public static String getDataMatcherApproach(){
        String dataMatchApproach = "RAZ_DATA_MATCHER_APPROACH_2";
        String dataMatcherApproachPropVal = getPropertyValue("RAZ_DATA_MATCHER_APPROACH");
        // Any set value is used as given, with no check against known approaches.
        if(dataMatcherApproachPropVal != null){
            dataMatchApproach = dataMatcherApproachPropVal;
        }
        return dataMatchApproach;
        
    }



	public static void writeDatabaseDetailsToFile(Long dbID, Long clusterId, HttpServletRequest request) throws Exception{
		MetaDataInfo[] metaDataInformations = DataModelAPI.getAllColumns(dbID,clusterId,request);
		// Writes one CSV row per column of the whole database.
		writeColumnDetailsToFile(metaDataInformations, dbID);
	}


	public static void writeColumnDetailsToFile(MetaDataInfo[] metaDataInformations, Long dbID) throws IOException{
		String heading = "Table Name, Table ID, Column Name, Column ID, Column Priority, Default Function, Synonyms";
		// The file is dbID_Columns.csv in the models folder; writeToFile appends, so each run adds
		// another header and set of rows to an existing file.
		writeToFile(heading,getPathToWriteDatabaseDetails() + "/"+ dbID.toString() + "_Columns.csv");
		for(MetaDataInfo metaDataInformation : metaDataInformations){
			writeToFile(getColumnDetails(metaDataInformation),getPathToWriteDatabaseDetails() + "/"+ dbID.toString() + "_Columns.csv");
		}
	}

	public static String getColumnDetails(MetaDataInfo metaDataInformation){
		String details = "";
		details += metaDataInformation.getTableName();
		details += "," + metaDataInformation.getTableID().toString();
		details += "," + metaDataInformation.getColumnName();
		details += "," + metaDataInformation.getColumnID().toString();
		String columnPriority = "";
		// The priority field is left empty for the DEFAULT priority.
		if(!metaDataInformation.getColumnPriority().equals(ColumnPriority.DEFAULT)){
			columnPriority = metaDataInformation.getColumnPriority().toString();
		}
		details += "," + columnPriority;
		String defaultFunction = "";
		// The dimension function is preferred; the measure function is used only when there is no
		// dimension function.
		if(metaDataInformation.getDefaultUserDimensionFunction() != null){
			defaultFunction = metaDataInformation.getDefaultUserDimensionFunction().toString();
		} else if(metaDataInformation.getDefaultUserMeasureFunction() != null){
			defaultFunction = metaDataInformation.getDefaultUserMeasureFunction().toString();
		}
		details += "," + defaultFunction;
		// The synonyms are written in quotes so their commas stay inside one field.
		details += ",\"" + arrayToCommaSeparatedString(metaDataInformation.getSynonyms()) + "\"";
		return details;
	}

	public static String arrayToCommaSeparatedString(String[] strings){
		// Example: ["a", "b"] gives "a,b"; null or empty input gives "".
		if(strings != null && strings.length > 0){
			String output = strings[0];
			for(int i=1;i<strings.length;i++){
				output += "," + strings[i];
			}
			return output;
		} else{
			return "";
		}
	}

	public static String getTableDetails(MetaDataInfo metaDataInformations){
		String details = "";
		return details;
	}

	public static String getPathToWriteDatabaseDetails() throws IOException{
		// A fixed relative folder resolved against the base path.
		return getFullPath("./conf/nlp/models/zreports", RAZResource.basePath);
	}

	/**
	 * Reads a boolean property
	 * @return
	 * 		true - the property value is "true" (case insensitive)
	 * 		false - the property has any other value
	 * 		defaultValue - the property is not set
	 */
	public static Boolean getBooleanPropertyValue(Boolean defaultValue, String property){
		Boolean boolPropVal = defaultValue;
		String propertyVal = RAZUtil.getPropertyValue(property);
		if(propertyVal != null){
			// Only "true", ignoring case, gives true; any other set value gives false.
			if(propertyVal.equalsIgnoreCase("true")){
				boolPropVal = true;
			} else {
				boolPropVal = false;
			}
		}
		return boolPropVal;
	}

	/**
	 * Checks whether tables are allowed to get queried
	 * @return
	 * 		true - tables are allowed to get queried
	 * 		false - only Views and PivotViews are allowed to get queried
	 */
	public static Boolean isTableViewAllowed(){
		Boolean tableViewAllowed = RAZConstants.DEFAULT_RAZ_TABLE_VIEW_ALLOWED;
		String propertyVal = RAZUtil.getPropertyValue("RAZ_TABLE_VIEW_ALLOWED");
		if(propertyVal != null){
			// Only "true", ignoring case, allows tables; any other value disallows them, and unset
			// gives the default.
			if(propertyVal.equalsIgnoreCase("true")){
				tableViewAllowed = true;
			} else {
				tableViewAllowed = false;
			}
		}
		return tableViewAllowed;
	}

	private static String getDictSpanKey(String[] tokens, Long zdbID, Long clusterID, HttpServletRequest request, Boolean usePartialDictMatches){
		try{
			// The key includes the tokens, database, cluster and flag, so different settings do
			// not share a cached result.
			return "dictSpans tokens=" + Arrays.toString(tokens) + " zdbID=" + zdbID + " clusterID=" + clusterID + " usePartialDictMatches=" + usePartialDictMatches;
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while finding the dictSpanKey ", e);
			return null;
		}
	}

	private static String getDateSpanKey(String[] tokens){
		try{
			// The key is built from the tokens alone.
			return "dateSpans tokens=" + Arrays.toString(tokens);
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while finding the dateSpansKey ", e);
			return null;
		}
	}

	private static String getStringCriteriaSpanKey(String[] tokens){
		try{
			// The key is built from the tokens alone.
			return "StringCriteriaspans tokens=" + Arrays.toString(tokens);
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while finding the dateSpansKey ", e);
			return null;
		}
	}

	/**
	 * Finding the dictionary matches of the given tokens.
	 * Results are cached as request attributes.
	 */
	public static Span[] getDictSpans(String[] preprocessedTokensArr, Span[] dateNERSpanArray, Long zdbID, Long clusterID, HttpServletRequest request, Boolean usePartialDictMatches){
		Span[] dictSpanArr = new Span[0];
		try{
			// The date spans are not part of the key, so a second call with the same tokens, IDs
			// and flag gets the cached result even when its date spans differ.
			String dictSpanKey = getDictSpanKey(preprocessedTokensArr, zdbID, clusterID, request, usePartialDictMatches);
			if(dictSpanKey != null && request != null){
				Object dictSpanObj = request.getAttribute(dictSpanKey);
				// A cached array is returned as is; callers share it with every later call in the
				// same request.
				if(dictSpanObj != null && dictSpanObj instanceof Span[]){
					return (Span[])dictSpanObj;
				}
			}
			Long startDictTime = System.nanoTime();
			NERDictionaryMatcher dictionaryMatcher = new NERDictionaryMatcher();
			MergeSpansInterface mergeSpansImpl = new AggregateNERMergeSpansImpl();
			// The dictionary matcher merges its matches with the date spans through the aggregate
			// merge strategy.
			dictSpanArr = dictionaryMatcher.getDictionaryMatches(preprocessedTokensArr, dateNERSpanArray, true, mergeSpansImpl, zdbID, clusterID, request, usePartialDictMatches);
			Long endDictTime = System.nanoTime();
			if(dictSpanKey != null && request != null){
				request.setAttribute(dictSpanKey, dictSpanArr);
			}
			NLPTracer.updatedModuleTimeLog("getDictionaryMatches", (endDictTime - startDictTime));
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable To Find the Dictionary Matches");
			// On failure the date spans are returned unchanged and nothing is cached.
			dictSpanArr = dateNERSpanArray;
		}
		return dictSpanArr;
	}


	/**
	 * Finding the date matches of the given tokens.
	 * Results are cached as request attributes.
	 */
	public static Span[] getDateDictSpans(String[] preprocessedTokensArr, HttpServletRequest request){
		Long dateDetectorStartTime = System.nanoTime();
		Span[] dateNERSpanArray = new Span[0];
		String dateSpanKey = getDateSpanKey(preprocessedTokensArr);
		// Results are cached per request under a key built from the tokens.
		if(dateSpanKey != null && request != null){
			Object dateSpanObj = request.getAttribute(dateSpanKey);
			if(dateSpanObj != null && dateSpanObj instanceof Span[]){
				return (Span[])dateSpanObj;
			}
		}
		// With the detector turned off, an empty array is returned and also cached.
		if(RAZUtil.useDateDetectorNER()){
			dateNERSpanArray = DateDetector.detectDatesWithDictionaryProbability(preprocessedTokensArr);
		}
		Long dateDetectorEndTime = System.nanoTime();
		if(dateSpanKey != null && request != null){
			request.setAttribute(dateSpanKey, dateNERSpanArray);
		}
		NLPTracer.updatedModuleTimeLog("DateDetector", (dateDetectorEndTime - dateDetectorStartTime));
		return dateNERSpanArray;
	}

	public static Span[] getStringCriteriaDictSpans(String[] preprocessedTokensArr, HttpServletRequest request){
		Long dateDetectorStartTime = System.nanoTime();
		Span[] stringCriteriaNERSpanArray = new Span[0];

		// Unlike the two methods above, this result is not cached on the request.
		if(RAZUtil.useStringDetectorNER()){
			stringCriteriaNERSpanArray = StringCriteriaDetector.detectStringCriteriaWithDictionaryProbability(preprocessedTokensArr);
		}
		Long dateDetectorEndTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("StringCriteria Detector", (dateDetectorEndTime - dateDetectorStartTime));
		return stringCriteriaNERSpanArray;
	}
	
	/**
	 * Getting the best dimensions (at most 10) for the given table,
	 * starting with its first primary column
	 */
	public static Dimension[] getBestDimensionsForTable(MetaDataInfo table, Long dbID, HttpServletRequest request) throws Exception{
		List<Dimension> dimensionList = new ArrayList<>();
		int count = 0;
		try{
			if(table != null){
				Long clusterID = table.getClusterID();
				Long tableID = table.getTableID();
				MetaDataInfo[] primaryColumns = DataModelAPI.getPrimaryColumns(dbID, clusterID, tableID, request);
				Set<IDHolder> visitedIDHolder = new HashSet<>();
				// The first primary column, if any, is tried before the other columns.
				if(primaryColumns != null && primaryColumns.length > 0){
					Dimension dimension = getDimension(primaryColumns[0], dbID, request);
					if(dimension != null && count<10){
						visitedIDHolder.add(primaryColumns[0].getIDHolder());
						dimensionList.add(dimension);
						count++;
					}
				}
				MetaDataInfo[] bestColumns = DataModelAPI.getAllColumnsFromTable(dbID, clusterID, tableID, false, request);
				if(bestColumns != null && bestColumns.length > 0){
					// Each column is used once; after 10 dimensions the loop keeps going but adds
					// nothing more.
					for(MetaDataInfo bestColumn : bestColumns){
						if(!visitedIDHolder.contains(bestColumn.getIDHolder())){
							Dimension dimension = getDimension(bestColumn, dbID, request);
							if(dimension != null && count<10){
								dimensionList.add(dimension);
								visitedIDHolder.add(bestColumn.getIDHolder());
								count++;
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			// An error is logged and the dimensions found so far are returned.
			LOGGER.log(Level.SEVERE, "Exception occured while getting the dimensions for table", e);
		}

		return dimensionList.toArray(new Dimension[dimensionList.size()]);
	}
	
	private static Dimension getDimension(MetaDataInfo metaDataInformation, Long dbID, HttpServletRequest request){
		Dimension dimension = new Dimension();
		dimension.setColumnName(metaDataInformation.getColumnName());
		dimension.setColumnType(metaDataInformation.getColumnType());
		ColumnProperty columnProperty = metaDataInformation.getColumnProperty();
		// A column is marked as a formula column only for the FORMULA_COLUMN property.
		if(columnProperty != null && columnProperty == ColumnProperty.FORMULA_COLUMN){
			dimension.setFormulaColumnStatus(true);
		}else{
			dimension.setFormulaColumnStatus(false);
		}

		String[] rawFunctionTokens = null;
		// Text, percent and numeric columns ask for the actual function, date columns for
		// fulldate, and other types pass null tokens.
		if(RAZUtil.isEntityTypeText(metaDataInformation.getColumnType()) || RAZUtil.isEntityTypePercent(metaDataInformation.getColumnType()) || RAZUtil.isEntityTypeNumeric(metaDataInformation.getColumnType())){
			rawFunctionTokens = new String[]{"actual"};
		}else if(RAZUtil.isEntityTypeDate(metaDataInformation.getColumnType())){
			rawFunctionTokens = new String[]{"fulldate"};
		}

		RankedFunction rankedFunction = EntityFunction.getDimensionFunction(metaDataInformation, rawFunctionTokens, null, dbID, request);
		if(rankedFunction != null){
			String function = rankedFunction.getFunction();
			// A ranked function with no name rejects the column; no ranked function at all keeps
			// it with the function left unset.
			if(function ==null){
				return null;
			}
			dimension.setFunction( AnalyticsInterpretationUtil.getFunctionType( function ) );

		}
		dimension.setMetaDataInformation(metaDataInformation);
		dimension.setSortType(SortType.NO_SORT);
		dimension.setTableName(metaDataInformation.getTableName());

		return dimension;
	}
	
	public static int getIndexOf(String[] list, String value){
		for(int i=0; i<list.length; i++){
			// value.equals is called, so the value must not be null; the first matching index wins
			// and -1 means no match.
			if (value.equals(list[i])){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * this property is used to know to do an autosuggest call after every report creation
	 * @return
	 */
	public static Boolean doAutoSuggestCallAfterCreateReport(){
		// On by default; only a set value other than "true" turns it off.
		return getBooleanPropertyValue(Boolean.TRUE, "RAZ_ASENGINE_AFTER_CREATEREPORT");
	}
	
	/**
	 * this function is used to know whether service conf file is present or not
	 * @return
	 */
	public static Boolean isServiceConfPresent(){
		String propertyVal = RAZUtil.getPropertyValue("RAZ_SERVICE_CONF_FILE_PATH");
		// Only whether the property is set matters; the file itself is not checked.
		if(propertyVal != null){
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * this function is used to get the array of service stats labels from the property file
	 * @return
	 */
	public static String[] getServiceStatsLabels(){
		try{
			String propertyVal = getPropertyValue("RAZ_SERVICE_STATS_LABELS");
			if(propertyVal != null){
				// The labels are split on commas without trimming; unset gives an empty array.
				return RAZUtil.splitByComma(propertyVal);
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while reading service stats labels", e);
		}
		return new String[0];
	}
	
	public static String getPathToCorporaConnectorWordsFile(){
		try{
			String propertyVal = getPropertyValue("CORPORA_CONNECTOR_WORDS_FILE");
			if(propertyVal == null){
				return null;
			}
			// Resolved against the base path; errors are logged and give null.
			String pathToCorporaConnectorWordsFile = RAZUtil.getFullPath(propertyVal,RAZResource.basePath);
			return pathToCorporaConnectorWordsFile;
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception occured while getting the corpora connector words File", e);
			return null;
		}
	}

	
	/**
	 * this function is used to know whether RAZ Stats should be logged with user sentence
	 * @return
	 */
	public static Boolean isSentenceLoggingEnabled(){
		try{
			String propertyVal = getPropertyValue("RAZ_STATS_LOG_SENTENCE");
			if(propertyVal != null){
				// Only "true", exact and lower-case, turns sentence logging on.
				if(propertyVal.equals("true")){
					return(Boolean.TRUE);
				}else{
					return(Boolean.FALSE);
				}
				
			}
			return(Boolean.FALSE);
		}catch(Exception e){
			return(Boolean.FALSE);
		}
	}
	
	/**
	 * this property is used to know whether RAZ stats should be uploaded or not
	 * @return
	 */
	public static Boolean doUploadRAZStats(){
		try{
			String propertyVal = getPropertyValue("UPLOAD_RAZ_STATS");
			if(propertyVal != null){
				// On by default; only "false", exact and lower-case, turns uploads off.
				if(propertyVal.equals("false")){
					return(Boolean.FALSE);
				}else{
					return(Boolean.TRUE);
				}
			}
			return(Boolean.TRUE);
		}catch(Exception e){
			return(Boolean.TRUE);
		}
	}
	
	/**
	 * This property is used to know whether insights should be identified
	 * @return
	 */
	public static Boolean findInsights(){
		try{
			// Off by default; only "true", ignoring case, turns it on.
			return getBooleanPropertyValue(Boolean.FALSE, "RAZ_FIND_INSIGHTS"); 
		}catch(Exception e){
			return(Boolean.FALSE);
		}
	}
	
	/**
	 * This property is used to check whether blacklisted tables are allowed for creating relationship
	 * @return
	 */
	public static Boolean areBlackListedTablesAllowedForRelationship(){
		// Off by default; only "true", ignoring case, allows them.
		return getBooleanPropertyValue( Boolean.FALSE, "RAZ_ALLOW_BLACKLISTED_TABLES_FOR_RELATIONSHIP" );
	}
	
	/**
	 * returns tags that are allowed to get tested
	 */
	public static String[] getTestCaseTags(){
		try{
			String propertyVal = getPropertyValue("RAZ_TESTCASE_TAGS");
			if(propertyVal != null){
				// Split on commas without trimming; unset gives the default tags.
				return propertyVal.split(",");
			}
			return RAZConstants.DEFAULT_TESTCASE_TAGS;
		}catch(Exception e){
			return RAZConstants.DEFAULT_TESTCASE_TAGS;
		}
	}
	
	public static Integer getNumberOfLimitedTables(){
		try{
			String propertyVal = getPropertyValue("NUMBER_OF_TABLES_LIMIT");
			if(propertyVal != null){
				
				// A value that is not an integer gives the default.
				return Integer.parseInt(propertyVal);
			}
			
			return RAZConstants.DEFAULT_NUMBER_OF_TABLES_LIMIT;
		}catch(Exception e){
			return RAZConstants.DEFAULT_NUMBER_OF_TABLES_LIMIT;
		}
	}
	
	/**
	 * Limiting number of tables in both sets of the pair
	 * @param tableIdsPair
	 * @return
	 */
	public static Pair<Set<Long>,Set<Long>> limitNumberOfTables(Pair<Set<Long>,Set<Long>> tableIdsPair){
		// Each set of the pair is limited on its own.
		Set<Long> firstTableIds = limitNumberOfTables(tableIdsPair.getFirst());
		Set<Long> secondTableIds = limitNumberOfTables(tableIdsPair.getSecond());
		Pair<Set<Long>,Set<Long>> limitedTableIdsPair = new Pair<>(firstTableIds,secondTableIds);
		return limitedTableIdsPair;
	}
	
	/**
	 * limits the number of table ids in a set
	 * @param tableIdsArr
	 * @return
	 */
	public static Set<Long> limitNumberOfTables(Set<Long> tableIdsArr){
		Integer numberOfLimitedTableIds = RAZUtil.getNumberOfLimitedTables();
		if(tableIdsArr != null){
			// A set within the limit is returned as the same object; a null set is returned as
			// null.
			if(tableIdsArr.size() <= numberOfLimitedTableIds){
				return tableIdsArr;
			}
			Set<Long> limitedTableIds = new HashSet<>();
			int count= 0;
			// Otherwise the first tables in the input's iteration order are copied into a new
			// HashSet. Example: a limit of 3 over 5 tables keeps 3. A limit of 0 or less still
			// keeps one, since the check follows the first add.
			for( Long tableId : tableIdsArr ){
				count++;
				limitedTableIds.add(tableId);
				if(count >= numberOfLimitedTableIds){
					break;
				}
			}
			return limitedTableIds;
		}
		return tableIdsArr;
	}

	public static RefineSentenceInterface getRedefineSentenceImpl(){
		String propertyVal = RAZUtil.getPropertyValue("RAZ_ALLOW_ADVANCED_UNSTRUCTURED_TO_STRUCTURED_IMPL");
		// Only the exact value "1" selects the advanced implementation; anything else gets the
		// default one.
		if(propertyVal != null && propertyVal.equals("1")){
			return new RefineSentenceImpl();
		}
		return new RefineSentenceDefaultImpl();
	}
	
	/**
	 * this function is used to get the class instance which is used for handling incomplete sentences
	 * @return
	 */
	public static IncHandlerInterface getIncompleteSentenceHandlerInterface(){
		String propertyVal = RAZUtil.getPropertyValue("RAZ_ALLOW_INCOMPLETE_SENTENCE_HANDLING");
		if( propertyVal != null ){
			// "1" selects the suggestion-based handler and "2" the fixed-template handler; any
			// other value gets the default handler.
			if( propertyVal.equals("1") ){
				return new IncHandlingUsingAS();
			}
			if( propertyVal.equals("2") ){
				return new IncHandlingUsingFixedTemplates();
			}
		}
		// default handler leaves the queries unchanged
		IncHandlerInterface incHandler = (razQueries,metaDataHolder) -> {
			// The queries are handed back as given and the metadata holder is not used.
			return razQueries;
		};
		return incHandler ;
	}
	
	public static String getPathToIncompleteWhitelistXML() throws IOException{
		String relativePath = RAZUtil.getPropertyValue("INCOMPLETE_SENTENCES_WHITELIST_XML_FILE_PATH");
		if( relativePath != null ){
			// Resolved by the one-argument getFullPath; unset gives null.
			return RAZUtil.getFullPath(relativePath);
		}
		return null;
	}
	

	/**
	 * The axis named by its enum name in any case, e.g. "x_axis"; UNKNOWN for any other text.
	 */
	public static AxisPosition getAxisPosition(String axisPosition) {
		for (AxisPosition position : AxisPosition.values()) {
			if (position.name().equalsIgnoreCase(axisPosition)) {
				return position;
			}
		}
		return AxisPosition.UNKNOWN;
	}

	/**
	 * 1 when the request opens a conversation (a JSON request holding "initConv"), else 0.
	 */
	public static IntegerStats checkIfRequestIsInitConv(String query) {
		return new IntegerStats(NLPConversation.hasKey(query, "initConv") ? 1 : 0);
	}

	/**
	 * The extraction engine for a query that goes to the language-model flow: the class named by
	 * EXTRACTION_ENGINE_CLASS. Null (the native interpretation) for any other query, or when no
	 * class is configured or it cannot be built.
	 */
	public static RAZCoreImpl getExtractionEngineImpl(SkillConfiguration skillConfigurations, String query, Boolean isLLMQuery) {
		// Only isLLMQuery decides the result; the skill configuration and query are passed on to
		// nothing.
		return getExtractionEngineImpl(isLLMQuery);
	}

	public static RAZCoreImpl getExtractionEngineImpl(Boolean isLLMQuery) {
		// Null and FALSE both mean the query does not go to the language-model flow.
		if (!Boolean.TRUE.equals(isLLMQuery)) {
			return null;
		}
		String extractionEngineClass = getPropertyValue(NLPConstants.APPPROPERTY_NLP_EXTRACTION_ENGINE_CLASS);
		if (extractionEngineClass == null) {
			return null;
		}
		try {
			// The class needs an accessible no-argument constructor; reflection and cast failures
			// are logged and give null.
			return (RAZCoreImpl) Class.forName(extractionEngineClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			LOGGER.log(Level.SEVERE, "Exception occured while creating the extraction engine " + extractionEngineClass, e);
			return null;
		}
	}

	/**
	 * The classifier that picks the skill of a conversation turn. With useLLMImpl it is the host's
	 * LLM classifier named by RAZ_OPENAI_SKILL_IDENTIFIER_CLASS; otherwise, or when none is named
	 * or it cannot be made, the native SpacyClassifier (the classifier service named by
	 * askzia.reports.internal.domain).
	 */
	public static com.zoho.nlp.conversation.classifier.SkillIdentifier getSkillIdentifierImpl(boolean useLLMImpl, SkillConfiguration skillConfigurations) {
		String identifierClass = useLLMImpl ? getPropertyValue(NLPConstants.NLPPROPERTY_OPENAI_SKILL_IDENTIFIER_CLASS) : null;
		// Reflection and cast failures are logged and fall through to the native classifier rather
		// than giving null.
		if (identifierClass != null) {
			try {
				return (com.zoho.nlp.conversation.classifier.SkillIdentifier) Class.forName(identifierClass).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				LOGGER.log(Level.SEVERE, "Exception occured while creating the skill identifier " + identifierClass, e);
			}
		}
		return new com.zoho.nlp.raz.conversation.classifier.SpacyClassifier();
	}

	public static Integer getTopBottomFrequentValue() {
		// A missing or non-integer value gives the default.
		return getIntegerPropertyValue(RAZConstants.APPPROPERTY_TOPBOTTOM_FREQUENT_VALUE_LIMIT, RAZConstants.DEFAULT_TOPBOTTOM_FREQUENT_VALUE);
	}

	public static Integer getComplexQueryCategoryValue() {
		// The key itself is trimmed before lookup; the value is trimmed and parsed by
		// getIntegerPropertyValue.
		return getIntegerPropertyValue(RAZConstants.APPPROPERTY_COMPLEXQUERY_CATEGORY_VALUE_LIMIT.trim(), RAZConstants.DEFAULT_COMPLEXQUERY_CATEGORY_VALUE);
	}

	public static Integer getOverallTableIdsLimitForOpenAIQA() {
		return getIntegerPropertyValue(RAZConstants.APP_PROPERTY_OPENAI_TABLES_OVERALL_LIMIT, RAZConstants.OPENAI_TABLES_OVERALL_LIMIT_DEFAULT_VALUE);
	}

	public static Integer getVectorMatchesTableIdsLimit() {
		return getIntegerPropertyValue(RAZConstants.APP_PROPERTY_OPENAI_VECTOR_MATCHES_TABLES_LIMIT, RAZConstants.OPENAI_VECTOR_MATCHES_TABLES_LIMIT_DEFAULT_VALUE);
	}

	/**
	 * Handling is on when RAZ_ALLOW_INCOMPLETE_SENTENCE_HANDLING is "true" or names a handler
	 * ("1" or "2", see getIncompleteSentenceHandlerInterface).
	 */
	public static Boolean isIncompleteHandled() {
		String propertyVal = getPropertyValue(RAZConstants.APP_PROPERTY_INCOMPLETE_SENTENCE_HANDLING_ALLOWED);
		// "true" matches in any case; "1" and "2" must match exactly.
		return propertyVal != null && (propertyVal.equalsIgnoreCase("true") || propertyVal.equals("1") || propertyVal.equals("2"));
	}

	/**
	 * English always; Spanish when its property is on; no other language.
	 */
	public static Boolean isIncompleteHandlingEnabledForLanguage(Language language) {
		return isEnabledForLanguage(language, RAZConstants.APP_PROPERTY_IS_INCOMPLETE_HANDLING_ENABLED_FOR_SPANISH);
	}

	public static Boolean isQuerySuggestionsEnabledForLanguage(Language language) {
		// English always; Spanish only when its own property is on; any other language never.
		return isEnabledForLanguage(language, RAZConstants.APP_PROPERTY_IS_QUERY_SUGGESTIONS_ENABLED_FOR_SPANISH);
	}

	public static Boolean isRAZConceptEnabled() {
		// Off by default; only "true", ignoring case, turns it on.
		return getBooleanPropertyValue(Boolean.FALSE, RAZConstants.APP_PROPERTY_IS_CONCEPT_ENABLED);
	}

	public static Boolean isSettingColumnDataUsedInExplicitCriteriaEnabled() {
		return getBooleanPropertyValue(Boolean.FALSE, RAZConstants.RAZPROPERTY_IS_SET_COLDATA_USED_IN_EXPLICIT_CRITERIA_ENABLED);
	}

	public static Boolean isUpdatedExplicitCriteriaMatchFinderEnabled() {
		return getBooleanPropertyValue(Boolean.FALSE, RAZConstants.RAZPROPERTY_IS_UPDATED_EXPLICIT_CRITERIA_MATCHFINDER_ENABLED);
	}

	public static Boolean isOpenAISwitchSkillEnabled() {
		return getBooleanPropertyValue(Boolean.FALSE, RAZConstants.APP_PROPERTY_OPENAI_SWITCH_SKILL_ENABLED);
	}

	public static Boolean showOpenAIInputInOutput() {
		return getBooleanPropertyValue(Boolean.FALSE, RAZConstants.APP_PROPERTY_OPENAI_ENABLE_INPUT_IN_RESPONSE);
	}

	public static Boolean isHybridApproachEnabled(DBDetails dbDetails) {
		// Each of these flags can be turned on at the global, org, workspace or user level.
		return isEnabledAtAnyLevel(RAZConstants.IS_HYBRID_APPROACH_ENABLED_FOR_ZIA, dbDetails);
	}

	public static Boolean isSpacyClassifierForHybridApproachEnabled(DBDetails dbDetails) {
		return isEnabledAtAnyLevel(RAZConstants.IS_CLASSIFIER_HYBRID_APPROACH_FOR_ZIA, dbDetails);
	}

	public static Boolean isUniqueDataAllowedToBeAdded(DBDetails dbDetails) {
		return isEnabledAtAnyLevel(RAZConstants.IS_UNIQUE_DATA_ALLOWED_FOR_CRIERIA_DATA_IN_FIRST_PASS, dbDetails);
	}

	public static Boolean isLLMNarrationEnabled(DBDetails dbDetails) {
		return isEnabledAtAnyLevel(NLPConstants.PROPERTY_IS_LLM_NARRATION_ENABLED, dbDetails);
	}

	public static Boolean isLLMNarrationEnabledForSimpleResponse(DBDetails dbDetails) {
		return isEnabledAtAnyLevel(NLPConstants.PROPERTY_IS_LLM_NARRATION_ENABLED_FOR_SIMPLE_RESPONSE, dbDetails);
	}

	public static Boolean useUserQueryForRecallingCriteriaMetadata(DBDetails dbDetails) {
		return isEnabledAtAnyLevel(RAZConstants.USE_USER_QUERY_FOR_RECALLING_CRITERIA_METADATA, dbDetails);
	}

	/**
	 * As the flags of NLPUtil: the global property, then the org, workspace and user values can
	 * each only switch it on.
	 */
	private static Boolean isEnabledAtAnyLevel(String property, DBDetails dbDetails) {
		// Evaluation stops at the first level that is on, and no level can turn off a flag that
		// another level turns on.
		return getBooleanPropertyValue(Boolean.FALSE, property)
				|| NLPUtil.getBooleanOrgPropertyValue(Boolean.FALSE, property, dbDetails)
				|| NLPUtil.getBooleanWorkspacePropertyValue(Boolean.FALSE, property, dbDetails)
				|| NLPUtil.getBooleanUserPropertyValue(Boolean.FALSE, property, dbDetails);
	}

	private static Boolean isEnabledForLanguage(Language language, String spanishProperty) {
		// A null language is treated as English.
		if (language == null || language == Language.ENGLISH) {
			return Boolean.TRUE;
		}
		if (language == Language.SPANISH) {
			return getBooleanPropertyValue(Boolean.FALSE, spanishProperty);
		}
		return Boolean.FALSE;
	}

	/**
	 * A missing or non-integer value gives the default.
	 */
	private static Integer getIntegerPropertyValue(String property, Integer defaultValue) {
		String value = getPropertyValue(property);
		if (value != null) {
			try {
				// The value is trimmed before parsing, so " 12 " gives 12.
				return Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// The bad value is logged with its key and the default is returned.
				LOGGER.log(Level.WARNING, "Invalid integer for property {0}: {1}", new Object[]{property, value});
			}
		}
		return defaultValue;
	}

	/**
	 * The synonyms stored for a column, found by the table's name and the column's ID in any
	 * cluster of the data model. An unknown table or column gives an empty set.
	 */
	public static Set<String> getExistingSynonyms(String tableName, String columnName, Long columnID, DBDetails dBDetails) throws Exception {
		Set<String> existingSynonyms = new LinkedHashSet<>();
		// Every cluster is searched, so tables with the same name in several clusters all
		// contribute their synonyms for that column ID.
		for (com.zoho.nlp.datamodel.meta.NLPTable nlpTable : getTablesOfDataModel(dBDetails)) {
			// The table name is compared ignoring case.
			if (nlpTable.getTableName() != null && nlpTable.getTableName().equalsIgnoreCase(tableName)) {
				com.zoho.nlp.datamodel.meta.NLPColumn nlpColumn = nlpTable.getColumn(columnID);
				if (nlpColumn != null && nlpColumn.getSynonyms() != null) {
					existingSynonyms.addAll(Arrays.asList(nlpColumn.getSynonyms()));
				}
			}
		}
		return existingSynonyms;
	}

	/**
	 * The synonyms stored for a table, found by its ID and name. An unknown table gives an empty
	 * set.
	 */
	public static Set<String> getExistingSynonymsForTable(String tableName, Long tableId, DBDetails dBDetails) throws Exception {
		Set<String> existingSynonyms = new LinkedHashSet<>();
		for (com.zoho.nlp.datamodel.meta.NLPTable nlpTable : getTablesOfDataModel(dBDetails)) {
			// The table ID must match; a null tableName accepts any name, and otherwise the name
			// is compared ignoring case.
			if (nlpTable.getTableID().equals(tableId) && (tableName == null || tableName.equalsIgnoreCase(nlpTable.getTableName()))
					&& nlpTable.getSynonyms() != null) {
				existingSynonyms.addAll(Arrays.asList(nlpTable.getSynonyms()));
			}
		}
		return existingSynonyms;
	}

	/**
	 * The columns whose name or one of whose synonyms is the synonym phrase (ignoring case and
	 * surrounding spaces), one map per cluster from table ID to the table's matching columns.
	 * apiInput, the text the phrase came with, does not narrow the match.
	 */
	public static List<HashMap<Long, MetaDataInfo[]>> getContextualSynonymColumns(String synonymPhrase, String apiInput, DBDetails dBDetails) throws Exception {
		List<HashMap<Long, MetaDataInfo[]>> contextualSynonymColumns = new ArrayList<>();
		// A null or blank phrase gives an empty list.
		if (synonymPhrase == null || synonymPhrase.trim().isEmpty()) {
			return contextualSynonymColumns;
		}
		String phrase = synonymPhrase.trim();
		LinkedHashMap<Long, LinkedHashMap<Long, List<MetaDataInfo>>> clusterVsTableColumns = new LinkedHashMap<>();
		for (MetaDataInfo metaDataInfo : com.zoho.nlp.datamodel.DataModelAPI.getAllColumns(dBDetails)) {
			// The column name is compared without trimming, while each synonym is trimmed first.
			// Example: the phrase " Revenue " matches a column named revenue or one with the
			// synonym "REVENUE ".
			Boolean matched = phrase.equalsIgnoreCase(metaDataInfo.getColumnName());
			String[] synonyms = metaDataInfo.getSynonyms();
			for (int i = 0; synonyms != null && !matched && i < synonyms.length; i++) {
				matched = synonyms[i] != null && phrase.equalsIgnoreCase(synonyms[i].trim());
			}
			if (matched) {
				// Matches are grouped by cluster, then by table, keeping the data model's column
				// order.
				clusterVsTableColumns.computeIfAbsent(metaDataInfo.getClusterID(), k -> new LinkedHashMap<>())
						.computeIfAbsent(metaDataInfo.getTableID(), k -> new ArrayList<>()).add(metaDataInfo);
			}
		}
		// One map per cluster, in the order the clusters were first seen; within a map the tables
		// are held in a HashMap.
		for (LinkedHashMap<Long, List<MetaDataInfo>> tableColumns : clusterVsTableColumns.values()) {
			HashMap<Long, MetaDataInfo[]> tableVsColumns = new HashMap<>();
			for (Map.Entry<Long, List<MetaDataInfo>> entry : tableColumns.entrySet()) {
				tableVsColumns.put(entry.getKey(), entry.getValue().toArray(new MetaDataInfo[entry.getValue().size()]));
			}
			contextualSynonymColumns.add(tableVsColumns);
		}
		return contextualSynonymColumns;
	}

	private static List<com.zoho.nlp.datamodel.meta.NLPTable> getTablesOfDataModel(DBDetails dBDetails) throws Exception {
		List<com.zoho.nlp.datamodel.meta.NLPTable> nlpTables = new ArrayList<>();
		// Gathers every table of every cluster in the database.
		for (com.zoho.nlp.datamodel.meta.NLPCluster nlpCluster : com.zoho.nlp.datamodel.DataModelHandler.getNLPDatabase(dBDetails).getAllClusters().values()) {
			nlpTables.addAll(nlpCluster.getAllTables().values());
		}
		return nlpTables;
	}

	/**
	 * The best dimensions (at most 10) of the table a column stands for: its first primary column,
	 * then its columns in the data model's order, each once, with the "actual" function for text,
	 * percent and numeric columns and "fulldate" for dates. A column whose function has no name is
	 * skipped. An error ends the search and the dimensions found so far are returned.
	 */
	public static com.zoho.nlp.dataholder.Dimension[] getBestDimensionsForTable(MetaDataInfo table, DBDetails dbDetails) {
		List<com.zoho.nlp.dataholder.Dimension> dimensionList = new ArrayList<>();
		try {
			if (table != null) {
				Long clusterID = table.getClusterID();
				Long tableID = table.getTableID();
				List<MetaDataInfo> candidates = new ArrayList<>();
				MetaDataInfo[] primaryColumns = com.zoho.nlp.datamodel.DataModelAPI.getPrimaryColumns(dbDetails, clusterID, tableID);
				// The first primary column is listed first among the candidates.
				if (primaryColumns != null && primaryColumns.length > 0) {
					candidates.add(primaryColumns[0]);
				}
				MetaDataInfo[] bestColumns = com.zoho.nlp.datamodel.DataModelAPI.getAllColumnsFromTable(dbDetails, clusterID, tableID, false);
				if (bestColumns != null) {
					candidates.addAll(Arrays.asList(bestColumns));
				}
				// The visited set keeps the primary column from being added again when it appears
				// among all the columns; a column whose dimension is rejected is not marked, so a
				// later copy of it is tried again.
				Set<IDHolder> visitedIDHolder = new HashSet<>();
				for (MetaDataInfo candidate : candidates) {
					// Stops once 10 dimensions have been collected.
					if (dimensionList.size() >= 10) {
						break;
					}
					if (!visitedIDHolder.contains(candidate.getIDHolder())) {
						com.zoho.nlp.dataholder.Dimension dimension = getDimension(candidate, dbDetails);
						if (dimension != null) {
							dimensionList.add(dimension);
							visitedIDHolder.add(candidate.getIDHolder());
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the dimensions for table", e);
		}
		return dimensionList.toArray(new com.zoho.nlp.dataholder.Dimension[dimensionList.size()]);
	}

	private static com.zoho.nlp.dataholder.Dimension getDimension(MetaDataInfo metaDataInfo, DBDetails dbDetails) {
		com.zoho.nlp.dataholder.Dimension dimension = new com.zoho.nlp.dataholder.Dimension();
		dimension.setColumnName(metaDataInfo.getColumnName());
		dimension.setColumnType(metaDataInfo.getColumnType());
		// A column is a formula column only for the FORMULA_COLUMN property.
		dimension.setFormulaColumnStatus(metaDataInfo.getColumnProperty() == ColumnProperty.FORMULA_COLUMN);
		String[] rawFunctionTokens = null;
		// Text, percent and numeric columns ask for the actual function, date columns for
		// fulldate, and other types pass null tokens.
		if (isEntityTypeText(metaDataInfo.getColumnType()) || isEntityTypePercent(metaDataInfo.getColumnType()) || isEntityTypeNumeric(metaDataInfo.getColumnType())) {
			rawFunctionTokens = new String[] { "actual" };
		} else if (isEntityTypeDate(metaDataInfo.getColumnType())) {
			rawFunctionTokens = new String[] { "fulldate" };
		}
		com.zoho.nlp.function.RankedFunction[] rankedFunctions = com.zoho.nlp.raz.function.EntityFunction.getDimensionFunctions(metaDataInfo, rawFunctionTokens, null, dbDetails);
		// Only the first ranked function is used: a null name rejects the column, and an empty
		// result keeps the column with the function left unset.
		if (rankedFunctions.length > 0) {
			if (rankedFunctions[0].getFunction() == null) {
				return null;
			}
			dimension.setFunction(AnalyticsInterpretationUtil.getFunctionType(rankedFunctions[0].getFunction()));
		}
		dimension.setMetaDataInformation(metaDataInfo);
		dimension.setSortType(SortType.NO_SORT);
		dimension.setTableName(metaDataInfo.getTableName());
		return dimension;
	}

	/**
	 * The module that a query is scoped to: the MODULE of the JSON held in the first token of its
	 * SCOPED_DETAILS entity. Null when there is no such entity, key or valid JSON.
	 */
	public static String getScopedModule(com.zoho.nlp.querydetails.QueryDetails queryDetails) {
		com.zoho.nlp.querydetails.QDCommonEntity scopedDetails = com.zoho.nlp.conversation.resources.ConvUtil.getCommonEntityByType(queryDetails, "SCOPED_DETAILS");
		// A missing entity, or one with no tokens, gives null.
		if (scopedDetails == null || scopedDetails.getTokens() == null || scopedDetails.getTokens().length == 0) {
			return null;
		}
		try {
			// The first token is parsed as a JSON object; any parse or read failure gives null.
			org.json.JSONObject scopedJson = new org.json.JSONObject(scopedDetails.getTokens()[0]);
			return scopedJson.has("MODULE") ? scopedJson.getString("MODULE") : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The skill that a configuration fixes: its only allowed skill when no other skill is
	 * allowed. Null when there is no configuration or it leaves the choice open.
	 */
	public static String getSkillType(SkillConfiguration skillConfiguration) {
		if (skillConfiguration == null || skillConfiguration.isOthersAllowed()) {
			return null;
		}
		List<String> allowedSkills = skillConfiguration.getAllowedSkills();
		// Exactly one allowed skill fixes the type; zero or several leave it open and give null.
		return allowedSkills.size() == 1 ? allowedSkills.get(0) : null;
	}
}
