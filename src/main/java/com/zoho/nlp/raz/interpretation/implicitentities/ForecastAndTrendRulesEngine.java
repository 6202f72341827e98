/*
 * Applies forecast, trend and correlation rules to the measure, dimension and criteria sets built
 * for one query, and changes those sets in place. It walks every entity in the id-to-entity map
 * and handles each one by its kind. A forecast entity sets a date granularity from the date
 * dimensions and a forecast length from the extracted future dates or a default; it then measures
 * the gap between the column's last data and the current date, may add a date filter, and attaches
 * a forecast to each measure. A trend entity attaches trends, can replace date criteria with a
 * "last ..." filter and may fix a date function. Date filters are built as criteria and handed to
 * the explicit criteria handler.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.function.AnalyticsFunctionUtil;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dataholder.NLPForecast;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.RAZTrend;
import com.zoho.nlp.dataholder.TrendFilter;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.DateColumnData;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.mapper.MapperUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.analytics.data.RAZDataProvider;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.dataholder.core.QDCorrelation;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDForecast;
import com.zoho.nlp.raz.dataholder.core.QdTrend;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.raz.interpretation.explicitentities.ExplicitCriteriaHandler;
import com.zoho.nlp.raz.mapper.RAZForecastUtil;
import com.zoho.nlp.raz.matchfinder.ImplicitEntityMatchFinder;
import com.zoho.nlp.raz.trend.TrendConstants;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.translator.forecast.ForeCastDateCriteria;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.wh.WhType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class ForecastAndTrendRulesEngine extends AbstractRulesEngine {
    private final static Logger LOGGER = Logger.getLogger(ForecastAndTrendRulesEngine.class.getName());

    /**
     * Looks up the column's data by its cluster, table and column ids first. When that gives null,
     * it falls back to the date column data that RAZDataProvider derives from the metadata, and
     * that fallback does not use the id holder. Any exception is logged and turned into a null
     * return, so callers must check for null.
     */
    public static ColumnData getColumnData(IDHolder columnIDHolder, MetaDataInfo metaDataInfo, DBDetails dbDetails) {
        try {
            ColumnData columnData = PrimaryColumnDataAPI.getColumnData(columnIDHolder, true, dbDetails);
            if (columnData == null) {
                LOGGER.log(Level.INFO, "Primary column data is null, trying RAZDataProvider");
                RAZDataProvider razDataProvider = new RAZDataProvider();
                DateColumnData dateColumnData = razDataProvider.getDateColumnDataFromSRL(metaDataInfo, dbDetails);
                columnData = dateColumnData;
            }
            return columnData;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error retrieving column data", ex);
            return null;
        }
    }

    /**
     * Returns true as soon as any extracted date is a RANGE type with a positive duration, and
     * false for an empty list. applyRules uses this to decide whether the gap between the data's
     * end and now is added to the forecast length.
     */
    public static boolean findRangeQuery(ArrayList<ForeCastDateCriteria> extractedFutureDatesArr) {
        for (ForeCastDateCriteria criteria : extractedFutureDatesArr) {
            if(criteria.getDuration() > 0 && criteria.getForecastDateType().equals(ForeCastDateCriteria.ForecastDateType.RANGE)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Each forecast entity has its own try/catch, so a failure skips only that entity. The trend
     * and correlation branches have no catch, so their exceptions reach the caller through the
     * throws clause.
     */
    @Override
    public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination,
                           Map<Integer, QDEntityInfo> idQDEntityMap, VisualizationTypeInfo visualizationType, DBDetails dbDetails) throws Exception {

        for (Integer key : idQDEntityMap.keySet()) {
            QDEntityInfo qdEntityInfo = idQDEntityMap.get(key);
            if (qdEntityInfo instanceof QDForecast) {
                try {
                    QDForecast forecastQDEntityInfo = (QDForecast) qdEntityInfo;
                    // Entities not flagged as considered are passed over entirely.
                    if (forecastQDEntityInfo.getIsConsidered()) {
                        ArrayList<DimensionInfo> dateInfoArr = new ArrayList<>();
                        DateIndvCriteria.DateType outputDateType = null;
                        // Every date dimension is collected, but its function is derived again
                        // only when its function rank is not exactly 1.0. updateDateFunction sets
                        // that rank, so a function fixed there is kept. A null rank would throw
                        // here and skip the whole entity through the catch.
                        for (DimensionInfo dimensionInfo : dimensionInfoSet) {
                            if (dimensionInfo.getColumnType() == ColumnType.DATE) {
                                Double existingFunRank = dimensionInfo.getFunctionRank();
                                if (!existingFunRank.equals(1.0)) {
                                    String functionBasedOnStartAndEndTime = AnalyticsFunctionUtil.getDateFunctionBasedOnStartAndEndDate(dimensionInfo.getMetaDataInformation(), dbDetails);
                                    if (functionBasedOnStartAndEndTime != null) {
                                        RankedFunction rankedFunction = ImplicitEntityMatchFinder.getBestDateFunction(functionBasedOnStartAndEndTime, dimensionInfo.getMetaDataInformation(), dbDetails);
                                        if (rankedFunction != null) {
                                            dimensionInfo.getMetaDataInformation().updateRank(RankStage.Function, new FunctionRank(rankedFunction), Boolean.TRUE);
                                            dimensionInfo.setFunction(functionBasedOnStartAndEndTime);
                                        }
                                    }
                                }

                                dateInfoArr.add(dimensionInfo);
                                // The output date type is overwritten for each date dimension, so
                                // with several date dimensions the last one in set order decides
                                // it.
                                outputDateType = RAZForecastUtil.getDateType(dimensionInfo.getFunction());
                            }
                        }
                        int ignoreLastForForecast = RAZForecastUtil.DEFAULT_IGNORE_RANGE;
                        int confidencePercentageForForecast = RAZForecastUtil.DEFAULT_CONFIDENCE_PERCENTAGE;
                        // The -1 start means the first extracted duration, even 0, always becomes
                        // the maximum.
                        long actualForecastRange = -1;
                        ArrayList<ForeCastDateCriteria> extractedFutureDatesArr = ((QDForecast) qdEntityInfo).getExtractedFutureDatesArr();
                        if (extractedFutureDatesArr.size() > 0) {
                            DateIndvCriteria.DateType forecastObjDateType = null;
                            // Keeps the largest raw duration and its unit, and the first one wins
                            // on ties. Units are not normalised, so "3 months" and "2 years" give
                            // range 3 with the month type, because 3 > 2.
                            for (ForeCastDateCriteria foreCastDateCriteria : extractedFutureDatesArr) {
                                long range = foreCastDateCriteria.getDuration();
                                if (range > actualForecastRange) {
                                    forecastObjDateType = foreCastDateCriteria.getType();
                                    actualForecastRange = range;
                                }
                            }
                            // With no date dimension, the forecast takes the unit of the longest
                            // extracted date.
                            if (outputDateType == null) {
                                outputDateType = forecastObjDateType;
                            } else {
                                // When the units differ, the range is converted into output units
                                // through their second counts. The integer division truncates, so
                                // a forecast shorter than one output unit becomes 0.
                                if (outputDateType != forecastObjDateType) {
                                    long forecastTypeSeconds = RAZForecastUtil.getSeconds(actualForecastRange, forecastObjDateType);
                                    long outputTypeSeconds = RAZForecastUtil.getSeconds(1, outputDateType);
                                    actualForecastRange = (forecastTypeSeconds / outputTypeSeconds);
                                }
                            }
                        } else {
                            // Without extracted dates, the range comes from the default for the
                            // output type and the ignore count. The output type can still be null
                            // here.
                            actualForecastRange = RAZForecastUtil.getDefaultForecastRange(outputDateType, ignoreLastForForecast);
                        }

                        // These defaults make the later gap check pass whenever there is not
                        // exactly one date dimension: a gap of 0 is always below Long.MAX_VALUE.
                        long variableForecastRange = 0;
                        long variableForecastRangeLimit = Long.MAX_VALUE;

                        // Only a single date dimension gives an unambiguous column to measure the
                        // gap on and to filter.
                        if (dateInfoArr.size() == 1) {
                            variableForecastRangeLimit = RAZForecastUtil.getDefaultForecastVariableRangeLimit(outputDateType);
                            try {
                                DimensionInfo dateInfo = dateInfoArr.get(0);
                                IDHolder iDHolder = new IDHolder(dateInfo.getMetaDataInformation().getClusterID(),
                                        dateInfo.getMetaDataInformation().getTableID(),
                                        dateInfo.getMetaDataInformation().getColumnID());

                                ColumnData columnData = getColumnData(iDHolder, dateInfo.getMetaDataInformation(), dbDetails);
                                if (columnData != null && columnData instanceof DateColumnData ) {

                                    DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
                                    Calendar columnDataDateEndCalendar = DatePropertyAPI.getCalendar(dateProperty);
                                    // Loads the column data's end date, in milliseconds, into a
                                    // calendar that uses NLPUtil's time zone and locale. The
                                    // second calendar is left as getCalendar returns it and serves
                                    // as the current date.
                                    columnDataDateEndCalendar.setTimeInMillis(((DateColumnData) columnData).getEndDateInMilliSecs());
                                    Calendar currentDateCalender = DatePropertyAPI.getCalendar(dateProperty);

                                    // Log the initial calendar values
                                    LOGGER.log(Level.INFO, "Column Data Calender in milliseconds : {0}", Long.toString(columnDataDateEndCalendar.getTimeInMillis()));
                                    LOGGER.log(Level.INFO, "Current Date Calender in milliseconds : {0}", Long.toString(currentDateCalender.getTimeInMillis()));

                                    // Log the outputDateType value
                                    if (outputDateType != null) {
                                        LOGGER.log(Level.INFO, "Output Date Type : {0}", outputDateType.name());
                                    }
                                    // Both calendars are adjusted for the output type before the
                                    // duration is measured, so getDuration works on the adjusted
                                    // values.
                                    RAZForecastUtil.updateDateColumnValue(columnDataDateEndCalendar, currentDateCalender, outputDateType);
                                    // Log the modified calendar values after updateDateColumnValue()
                                    LOGGER.log(Level.INFO, "Column Data Calender after updateDateColumnValue : {0}", Long.toString(columnDataDateEndCalendar.getTimeInMillis()));
                                    LOGGER.log(Level.INFO, "Current Date Calender after updateDateColumnValue : {0}", Long.toString(currentDateCalender.getTimeInMillis()));

                                    if (outputDateType != null) {
                                        // Measures the gap in output units. With a null output
                                        // type the gap stays 0, and the filter and forecast steps
                                        // below still run.
                                        variableForecastRange = ForeCastDateCriteria.getDuration(columnDataDateEndCalendar, currentDateCalender, outputDateType);
                                    }
                                } else {
                                    // Without date column data, use half of the limit as the variable forecast range
                                    long variableForecastRangeAverage = variableForecastRangeLimit / 2;
                                    variableForecastRange = variableForecastRangeAverage;
                                    LOGGER.log(Level.SEVERE, "Column Data is null in Forecast rules engine");
                                }

                            } catch (Exception e) {
                                // A failure resets the gap to 0. The date filter may then still be
                                // added and the forecast is still attached, because 0 is within
                                // the limit.
                                variableForecastRange = 0;

                                LOGGER.log(Level.SEVERE, "Unable to fill the gap between data and the forecasting range", e);

                            }

                            LOGGER.log(Level.INFO, "Forecast - variable forecast range : {0} , Allowed Forecast range: {1}", new Object[]{variableForecastRange, variableForecastRangeLimit});

                            // An existing date criterion is left as it is and no extra filter is
                            // added. A gap above the limit skips both the filter and, below, the
                            // forecast.
                            if (variableForecastRange <= variableForecastRangeLimit) {
                                if (!hasDateCriteria(criteriaInfoSet)) {
                                    // The gap is cast to int before the filter strings are built
                                    // from it.
                                    String[] dateFilterStringArr = RAZForecastUtil.getDateFilterStringArr(outputDateType, (int) variableForecastRange);
                                    if (dateFilterStringArr != null) {
                                        // The filter is placed on the single date dimension's
                                        // column.
                                        addDateCriteriaFilter(dateInfoArr.get(0).getMetaDataInformation(), mapperCombination, dimensionInfoSet, measureInfoSet, criteriaInfoSet, dateFilterStringArr, dbDetails);
                                    }
                                }
                            } else {
                                LOGGER.log(Level.INFO, "Skipping Forecast due to more variable forecast range");
                            }
                        }

                        // The gap check uses a strict less-than here but less-than-or-equal in the
                        // date filter check above. So a gap exactly equal to the limit still adds
                        // the date filter but attaches no forecast. When there is not exactly one
                        // date dimension, the gap is 0 and the limit is Long.MAX_VALUE, so this
                        // branch always runs.
                        if (variableForecastRange < variableForecastRangeLimit) {
                            // The ignored trailing points are added back on top of the requested
                            // length. For example, an actual range of 6 with 2 ignored gives a
                            // total of 8. For a range query with a gap of 3, the total becomes 11
                            // and the actual range 9, so the forecast spans the empty stretch up
                            // to the requested end.
                            long totalForecastRange = (actualForecastRange + ignoreLastForForecast);
                            boolean isRangeQuery = findRangeQuery(extractedFutureDatesArr);
                            if(isRangeQuery) {
                                totalForecastRange = totalForecastRange + variableForecastRange;
                                actualForecastRange = actualForecastRange + variableForecastRange;
                            }
                            // Both branches build identical forecasts, so whether the entity has
                            // measure entities does not change the result.
                            QDEntityInfo[] measureEntityInfoArr = ((QDForecast) qdEntityInfo).getMeasureEntityInfoArr();
                            if (measureEntityInfoArr.length > 0) {
                                for (MeasureInfo eachMeasureInfo : measureInfoSet) {
                                    // Each measure gets its own NLPForecast instance, so no two
                                    // measures share one object.
                                    NLPForecast forecastObj = new NLPForecast(totalForecastRange, ignoreLastForForecast, confidencePercentageForForecast);
                                    forecastObj.setActualRange(actualForecastRange);
                                    forecastObj.setDateType(outputDateType);
                                    eachMeasureInfo.setForecast(forecastObj);
                                }
                            } else {
                                for (MeasureInfo eachMeasureInfo : measureInfoSet) {
                                    NLPForecast forecastObj = new NLPForecast(totalForecastRange, ignoreLastForForecast, confidencePercentageForForecast);
                                    forecastObj.setActualRange(actualForecastRange);
                                    forecastObj.setDateType(outputDateType);
                                    eachMeasureInfo.setForecast(forecastObj);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // The error is logged and the loop moves on to the next entity.
                    LOGGER.log(Level.SEVERE, "Unable to apply the forecast rules", ex);
                }

            } else if (qdEntityInfo instanceof QdTrend) {
                // This is trend
                QdTrend trendEntityInfo = (QdTrend) qdEntityInfo;
                if (trendEntityInfo.getIsConsidered()) {
                    // Get trendfilter
                    TrendFilter trendFilter = null;
                    // A null trend filter is allowed. It is passed through to each RAZTrend and
                    // only changes whether updateDateFunction runs.
                    if (trendEntityInfo.getTrendFilter() != null) {
                        trendFilter = trendEntityInfo.getTrendFilter();

                    }
                    // To avoid apply Trend for two measure columns (while using qd_how_many)
                    ArrayList<MeasureInfo> validMeasureInfoSet = getValidMeasuresForTrend(measureInfoSet, idQDEntityMap);

                    // If every measure was excluded for the how-many case, the trend falls back to
                    // all measures. An empty measure set leaves both loops with nothing to do.
                    Boolean trendApplied = false;
                    for (MeasureInfo eachMeasureInfo : validMeasureInfoSet) {

                        // A separate RAZTrend is created for each measure, with the default
                        // confidence percentage.
                        RAZTrend razTrend = new RAZTrend(RAZForecastUtil.DEFAULT_CONFIDENCE_PERCENTAGE, trendFilter);
                        eachMeasureInfo.setTrend(razTrend);
                        trendApplied = true;

                    }

                    if (!trendApplied) {
                        for (MeasureInfo eachMeasureInfo : measureInfoSet) {

                            RAZTrend razTrend = new RAZTrend(RAZForecastUtil.DEFAULT_CONFIDENCE_PERCENTAGE, trendFilter);
                            eachMeasureInfo.setTrend(razTrend);

                        }
                    }
                    //if only one date in extracted dates array then add date filter
                    ArrayList<ForeCastDateCriteria> extractedDatesArr = ((QdTrend) qdEntityInfo).getExtractedDatesArr();
                    // The replacement runs only when exactly one date was extracted, it was
                    // reprocessed, and its reprocessed text is not null.
                    if (extractedDatesArr.size() == 1) {
                        ForeCastDateCriteria currExtractedDate = extractedDatesArr.get(0);
                        if (currExtractedDate.getIsReprocessed()) {
                            String reProcessedString = currExtractedDate.getReprocessedStr();
                            if (reProcessedString != null) {
                                //remove previous date criteria
                                ArrayList<CriteriaInfo> removableCriterias = new ArrayList<>();
                                // Matches are collected first and removed afterwards. Removing
                                // while iterating the same set would throw
                                // ConcurrentModificationException.
                                for (CriteriaInfo criteriaInfo : criteriaInfoSet) {
                                    if (criteriaInfo.getQDCriteriaType() == QDCriteriaType.DATE_CRITERIA) {
                                        removableCriterias.add(criteriaInfo);
                                    }
                                }
                                MetaDataInfo criteriaColumnMetaDataInfo = null;
                                // The new filter's column comes from the last removed criterion in
                                // iteration order. If no date criterion existed, nothing is
                                // removed and no filter is added.
                                for (CriteriaInfo criteriaInfo : removableCriterias) {
                                    criteriaColumnMetaDataInfo = criteriaInfo.getMetaDataInformation();
                                    criteriaInfoSet.remove(criteriaInfo);
                                }
                                if (criteriaColumnMetaDataInfo != null) {
                                    // The reprocessed text is prefixed with "last ", so "6 months"
                                    // becomes the filter string "last 6 months".
                                    String[] dateFilterStringArr = new String[]{"last " + reProcessedString};
                                    addDateCriteriaFilter(criteriaColumnMetaDataInfo, mapperCombination, dimensionInfoSet, measureInfoSet, criteriaInfoSet, dateFilterStringArr, dbDetails);

                                }

                            }
                        }
                    }
                    // This runs after the criteria replacement above, so updateDateFunction sees
                    // the updated criteria set.
                    if (trendFilter != null) {
                        //if no date criteria,for complex queries
                        updateDateFunction(dimensionInfoSet, criteriaInfoSet, dbDetails);
                    }
                }
            } else if (qdEntityInfo instanceof QDCorrelation) {
                // Unlike forecast and trend, correlation is applied without checking the
                // considered flag, and it marks every measure.
                QDCorrelation correlationEntityInfo =(QDCorrelation) qdEntityInfo;
                for (MeasureInfo eachMeasureInfo : measureInfoSet) {
                    eachMeasureInfo.setConceptType(RAZConceptType.CORRELATION);
                    eachMeasureInfo.setCorrelationType(correlationEntityInfo.getCorrelationType());
                }
            }
        }
    }

    /**
     * Keeps the measures that may carry a trend. When a wh entity of type HOW_MANY exists, it
     * drops any measure whose column span matches that entity's first related span, a dimension or
     * measure span, in start, end and type. Without such an entity every measure is kept. A new
     * list is returned and the input set is not changed.
     */
    private ArrayList<MeasureInfo> getValidMeasuresForTrend(Set<MeasureInfo> measureInfoSet, Map<Integer, QDEntityInfo> idQDEntityMap){
        ArrayList<MeasureInfo> validMeasuresArr = new ArrayList<>();
        QDWhType whEntityInfo = null;
        // If the map holds several wh entities, the last one in iteration order is used.
        for(Map.Entry entry: idQDEntityMap.entrySet()){
            QDEntityInfo entityInfo = (QDEntityInfo) entry.getValue();
            if(entityInfo instanceof QDWhType){
                whEntityInfo = (QDWhType)entityInfo;
            }
        }
        for(MeasureInfo measureInfo: measureInfoSet){
            Boolean isValid = true;
            if(whEntityInfo != null){
                if(whEntityInfo.getWhType() == WhType.HOW_MANY){
                    Span[] whRelatedSpansArr = whEntityInfo.getRelatedNERSpans();
                    // Only the first related span is compared, and an empty array keeps every
                    // measure.
                    if(whRelatedSpansArr.length > 0){
                        Span whRelatedSpan = whRelatedSpansArr[0];
                        if(whRelatedSpan.getType().equals("dimension") || whRelatedSpan.getType().equals("measure")){
                            Span currSpan = measureInfo.getColumnSpan();
                            if(currSpan.getStart() == whRelatedSpan.getStart() && currSpan.getEnd() == whRelatedSpan.getEnd() && currSpan.getType().equals(whRelatedSpan.getType())){
                                // whRelatedSpan is same as currentMeasureSpan
                                // This will case while using qd_how_many. Neglect this measure
                                isValid = false;
                            }
                        }
                    }

                }
            }
            if(isValid){
                validMeasuresArr.add(measureInfo);
            }
        }
        return validMeasuresArr;
    }

    /**
     * Sets a date function only when no date criterion exists and there is exactly one date
     * dimension. The function is chosen from the column's start and end dates, using the trend's
     * minimum data points for complex queries. The function rank is set to 1.0 so that the
     * forecast branch in applyRules does not replace the function later.
     */
    private void updateDateFunction(Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, DBDetails dbDetails) {
        ArrayList<DimensionInfo> dateInfoArr = new ArrayList<>();
        for (DimensionInfo dimensionInfo : dimensionInfoSet) {
            if (dimensionInfo.getColumnType() == ColumnType.DATE) {
                dateInfoArr.add(dimensionInfo);
            }
        }
        Boolean hasDateFilter = false;
        for (CriteriaInfo criteriaInfo : criteriaInfoSet) {
            if (criteriaInfo.getQDCriteriaType() == QDCriteriaType.DATE_CRITERIA) {
                hasDateFilter = true;
            }
        }

        // if no date filter & only one date dimension is there
        if ((!hasDateFilter) && (dateInfoArr.size() == 1)) {
            try {
                DimensionInfo dimensionInfo = dateInfoArr.get(0);
                String functionBasedOnStartAndEndTime = AnalyticsFunctionUtil.getDateFunctionBasedOnStartAndEndDate(dimensionInfo.getMetaDataInformation(),
                        TrendConstants.TREND_COMPLEX_QUERIES_MIN_DATA_POINTS, dbDetails);
                if (functionBasedOnStartAndEndTime != null) {
                    RankedFunction rankedFunction = ImplicitEntityMatchFinder.getBestDateFunction(functionBasedOnStartAndEndTime, dimensionInfo.getMetaDataInformation(), dbDetails);
                    if (rankedFunction != null) {
                        dimensionInfo.getMetaDataInformation().updateRank(RankStage.Function, new FunctionRank(rankedFunction), Boolean.TRUE);
                        dimensionInfo.setFunction(functionBasedOnStartAndEndTime);
                        dimensionInfo.setFunctionRank(1.0);
                    }
                }


            } catch (Exception e) {

                // The error is logged and the trend step goes on. The rank update may already have
                // happened even if setting the function did not.
                LOGGER.log(Level.SEVERE, "Unable to fill the gap between data and the forecasting range", e);

            }
        }
    }
    /**
     * Wraps the filter strings in a "datecriteria" QDCriteria with one sub-holder. It then passes
     * that criteria to ExplicitCriteriaHandler together with the live dimension, measure and
     * criteria sets, the column metadata, and the measure and dimension entities of the mapper
     * combination. The date filter is therefore handled the same way as an explicit one.
     * Exceptions are logged, and in that case no filter comes from this call.
     */
    private void addDateCriteriaFilter(MetaDataInfo columnDetails, MapperCombination mapperCombination,
                                       Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet,
                                       Set<CriteriaInfo> criterionInfoSet, String[] rangeStringArr, DBDetails dbDetails) {
        try {
            QDCriteria qdCriteria = new QDCriteria();
            // The same string array is passed as both of the sub-holder's first two arguments, and
            // the third is null.
            QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder(rangeStringArr, rangeStringArr, null);
            ArrayList<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
            qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
            qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
            qdCriteria.setQDCriteriaType("datecriteria");

            // Target measure and dimension entities are resolved from the mapper combination so
            // that the handler can tie the criteria to the query's entities.
            EntityInfo[] measureEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.MEASURE);
            EntityInfo[] dimensionEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.DIMENSION);

            ExplicitCriteriaHandler criteriaHandler = new ExplicitCriteriaHandler();

            criteriaHandler.handleCriteriaLocation(columnDetails, mapperCombination, dimensionInfoSet, measureInfoSet,
                    criterionInfoSet, qdCriteria, new HashMap<>(), measureEntityInfoArr, dimensionEntityInfoArr, dbDetails);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to apply the Forecast date criteria filter", e);
        }
    }
}
