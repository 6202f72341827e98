/*
 * Applies the forecast and trend requests found in a parsed query to its measures, and adjusts the
 * query's date criteria to match. applyRules walks every query entity. For a forecast, it fixes
 * the date granularity from the date dimensions and works out how many periods to predict from the
 * extracted future dates or a default. It then widens that count by the gap between the data's
 * last date and now, and attaches an NLPForecast to the targeted measures. For a trend, it
 * attaches a RAZTrend to the targeted measures and may replace existing date criteria with a
 * single "last ..." filter. Both paths change the measure, dimension and criteria sets passed in,
 * and new date filters go through addDateCriteriaFilter, which hands them to
 * ExplicitCriteriaHandler.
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
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.data.DateColumnData;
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
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDForecast;
import com.zoho.nlp.raz.dataholder.core.QdTrend;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.raz.interpretation.explicitentities.ExplicitCriteriaHandler;
import com.zoho.nlp.raz.mapper.RAZForecastUtil;
import com.zoho.nlp.raz.matchfinder.ImplicitEntityMatchFinder;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.translator.forecast.ForeCastDateCriteria;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Keeps no per-call fields; every result is written into the sets and objects passed to
 * applyRules.
 */
public class ForecastAndTrendRulesEngine extends AbstractRulesEngine
{
    private static final Logger LOGGER           = Logger.getLogger(ForecastAndTrendRulesEngine.class.getName());

    /**
     * Each entity in idQDEntityMap is handled on its own. A forecast failure is logged and skipped
     * so the remaining entities still run, while an exception on the trend path propagates to the
     * caller. visualizationType is not read here.
     */
    @Override
    public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, Map<Integer, QDEntityInfo> idQDEntityMap, VisualizationTypeInfo visualizationType, DBDetails dBDetails)
    throws Exception
    {
        for(Integer key : idQDEntityMap.keySet())
        {
            QDEntityInfo qdEntityInfo = idQDEntityMap.get(key);

            /* Forecast */
            if(qdEntityInfo instanceof QDForecast)
            {
                try
                {
                    QDForecast forecastQDEntityInfo = (QDForecast) qdEntityInfo;
                    
                    // Entities not marked as considered are left alone, so no forecast is attached
                    // for them.
                    if(forecastQDEntityInfo.getIsConsidered())
                    {
                        ArrayList<DimensionInfo> dateInfoArr = new ArrayList<>();
                        DateIndvCriteria.DateType outputDateType = null;

                        /* Extract Date Information to find future date range */
                        for(DimensionInfo dimensionInfo : dimensionInfoSet)
                        {
                            // Only DATE columns take part; when there are several, outputDateType
                            // ends up coming from the last one visited, in the set's iteration
                            // order.
                            if(dimensionInfo.getColumnType() == ColumnType.DATE)
                            {
                                Double existingFunRank=dimensionInfo.getFunctionRank();
                               
                                // A function rank of exactly 1.0 keeps the current function; any
                                // other rank lets the function be replaced by one chosen by
                                // AnalyticsFunctionUtil from the column's start and end dates.
                                if(!(existingFunRank.equals(1.0))){
                                String functionBasedOnStartAndEndTime=AnalyticsFunctionUtil.getDateFunctionBasedOnStartAndEndDate(dimensionInfo.getMetaDataInformation(), dBDetails);

                                 if(functionBasedOnStartAndEndTime!=null){
                                     RankedFunction rankedFunction=ImplicitEntityMatchFinder.getBestDateFunction(functionBasedOnStartAndEndTime,dimensionInfo.getMetaDataInformation(), dBDetails);
                                     // The rank is updated before the function is set, and both
                                     // happen only when a ranked function is found; otherwise the
                                     // dimension keeps its current function.
                                     if(rankedFunction!=null)
                                {
                                dimensionInfo.getMetaDataInformation().updateRank(RankStage.Function, new FunctionRank(rankedFunction), Boolean.TRUE);
                                dimensionInfo.setFunction(functionBasedOnStartAndEndTime);

                                }
                                 }
                            }

                                dateInfoArr.add(dimensionInfo);
                                // The output date type follows the dimension's function, whether
                                // or not it was replaced above.
                                outputDateType = RAZForecastUtil.getDateType(dimensionInfo.getFunction());
                            }
                        }

                        // Defaults used for every forecast; the ignore range is also added into
                        // the total range further down.
                        int ignoreLastForForecast = RAZForecastUtil.DEFAULT_IGNORE_RANGE;
                        int confidencePercentageForForecast = RAZForecastUtil.DEFAULT_CONFIDENCE_PERCENTAGE;
                        // Starting at -1 lets any extracted duration, even 0, win the first
                        // comparison below.
                        long actualForecastRange = -1;
                        ArrayList<ForeCastDateCriteria> extractedFutureDatesArr = ((QDForecast) qdEntityInfo).getExtractedFutureDatesArr();
                        
                        if(extractedFutureDatesArr.size() > 0)
                        {
                            /* Pick the longest extracted future range */
                            DateIndvCriteria.DateType forecastObjDateType = null;

                            for(ForeCastDateCriteria foreCastDateCriteria : extractedFutureDatesArr)
                            {
                                long range = foreCastDateCriteria.getDuration();

                                // The strict comparison keeps the first of equal durations; for
                                // example, durations 3, 5, 5 pick the first 5 and its date type.
                                if(range > actualForecastRange)
                                {
                                    forecastObjDateType = foreCastDateCriteria.getType();
                                    actualForecastRange = range;
                                }
                            }

                            if(outputDateType == null)
                            {
                                // Without a date dimension, the forecast's own unit becomes the
                                // output unit and the range is used unchanged.
                                outputDateType = forecastObjDateType;
                            }
                            
                            else if(outputDateType != forecastObjDateType)
                            {
                                /* Convert the range into units of the output date type */
                                long forecastTypeSeconds = RAZForecastUtil.getSeconds(actualForecastRange, forecastObjDateType);
                             
                                long outputTypeSeconds = RAZForecastUtil.getSeconds(1,  outputDateType);
                                
                                // Both sides are converted to seconds and divided, so the range is
                                // counted in output units. Integer division drops any part unit:
                                // 1,209,600 seconds over a unit of 86,400 gives 14, while 100,000
                                // over 86,400 gives 1.
                                actualForecastRange = forecastTypeSeconds/outputTypeSeconds;
                               
                            }
                        }

                        else
                        {
                            // With no extracted future dates, the default range for the output
                            // type is used; outputDateType may still be null here when no date
                            // dimension exists.
                            actualForecastRange = RAZForecastUtil.getDefaultForecastRange(outputDateType, ignoreLastForForecast);
                           
                        }

                        // variableForecastRange counts output units between the data's last date
                        // and now. The limit starts at Long.MAX_VALUE, so without exactly one date
                        // dimension the check before the forecast step passes with a gap of 0.
                        long variableForecastRange = 0L;
                        long variableForecastRangeLimit = Long.MAX_VALUE;

                        // The gap is measured only for a single date dimension, since both the gap
                        // and any added filter are taken from dateInfoArr.get(0).
                        if(dateInfoArr.size() == 1)
                        {
                            try
                            {
                                DimensionInfo dateInfo = dateInfoArr.get(0);
                                IDHolder iDHolder = new IDHolder(dateInfo.getMetaDataInformation().getClusterID(), dateInfo.getMetaDataInformation().getTableID(), dateInfo.getMetaDataInformation().getColumnID());
                                
                                // Column data is fetched by the date column's cluster, table and
                                // column IDs; anything other than DateColumnData leaves the gap at
                                // 0.
                                ColumnData columnData = ColumnDataAPI.getColumnData(iDHolder, Boolean.TRUE, dBDetails);
                                
                                if(columnData != null && columnData instanceof DateColumnData)
                                {
                                    // Both calendars use the NLP time zone and locale; one is set
                                    // to the column's last date, and the other keeps the current
                                    // time.
                                    DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
                                    DateColumnData dateColumnData = (DateColumnData) columnData;
                                    Calendar columnDataDateEndCalendar = DatePropertyAPI.getCalendar(dateProperty);
                                    columnDataDateEndCalendar.setTimeInMillis(dateColumnData.getEndDateInMilliSecs());
                                    Calendar currentDateCalender = DatePropertyAPI.getCalendar(dateProperty);

                                    // Both calendars go through updateDateColumnValue with the
                                    // output date type before the duration between them is taken.
                                    RAZForecastUtil.updateDateColumnValue(columnDataDateEndCalendar, currentDateCalender, outputDateType);

                                    // A null output type leaves the gap at 0.
                                    if(outputDateType != null)
                                    {
                                        variableForecastRange = ForeCastDateCriteria.getDuration(columnDataDateEndCalendar, currentDateCalender, outputDateType);
                                    }
                                }
                            }

                            catch(Exception e)
                            {
                                // Any failure while reading the column falls back to no gap, so
                                // the forecast still proceeds with the extracted or default range.
                                variableForecastRange = 0L;
                                LOGGER.log(Level.SEVERE, "Unable to fill the gap between data and the forecasting range", e);
                            }

                            // The limit is reset from the output type; a gap at or above it
                            // cancels both the date filter and the forecast.
                            variableForecastRangeLimit = RAZForecastUtil.getDefaultForecastVariableRangeLimit(outputDateType);

                            /** Add a date filter when the gap between the data end and now is within the limit */
                            if(variableForecastRange < variableForecastRangeLimit && !hasDateCriteria(criteriaInfoSet))
                            {
                                // This runs only when the gap is under the limit and no date
                                // criterion exists yet, so an existing date criterion is not
                                // overridden here. The gap is narrowed to int to build the filter
                                // strings.
                                String[] dateFilterStringArr = RAZForecastUtil.getDateFilterStringArr(outputDateType, (int) variableForecastRange);
                                

                                // When the utility returns null, no filter is added, but the
                                // forecast still goes ahead.
                                if(dateFilterStringArr != null)
                                {
                                    // The filter is placed on the single date column's metadata.
                                    addDateCriteriaFilter(dateInfoArr.get(0).getMetaDataInformation(), mapperCombination, dimensionInfoSet, measureInfoSet, criteriaInfoSet, dateFilterStringArr, dBDetails);
                                }
                            }
                        }

                       
                        // When the gap reaches the limit, no measure gets a forecast.
                        if(variableForecastRange < variableForecastRangeLimit)
                        {
                            // For example, an extracted range of 6, a gap of 2 and an ignore range
                            // of 1 give a total of 9, while setActualRange keeps 6.
                            long totalForecastRange = actualForecastRange  + variableForecastRange + ignoreLastForForecast;
                            
                            /* Forecast the measure */
                            QDEntityInfo[] measureEntityInfoArr = ((QDForecast) qdEntityInfo).getMeasureEntityInfoArr();
                            
                            // When the forecast names measures, only measures whose column span
                            // matches one of them exactly, with the same start and end, get a
                            // forecast; otherwise every measure does.
                            if(measureEntityInfoArr.length > 0)
                            {

                                for(QDEntityInfo measureQDEntityInfo : measureEntityInfoArr)
                                {
                                    for(MeasureInfo eachMeasureInfo : measureInfoSet)
                                    {
                                        Span qdEntityInfoSpan = measureQDEntityInfo.getSpan();
                                        
                                        Span entityInfoSpan = eachMeasureInfo.getColumnSpan();

                                        if((qdEntityInfoSpan.getStart() == entityInfoSpan.getStart()) && (qdEntityInfoSpan.getEnd() == entityInfoSpan.getEnd()))
                                        {
                                            // A fresh NLPForecast is built for each matched
                                            // measure, so measures never share one object.
                                            NLPForecast forecastObj = new NLPForecast(totalForecastRange, ignoreLastForForecast, confidencePercentageForForecast);
                                            forecastObj.setActualRange(actualForecastRange);
                                            forecastObj.setDateType(outputDateType);
                                            eachMeasureInfo.setForecast(forecastObj);
                                        }
                                    }
                                }
                            }

                            else
                            {
                                for(MeasureInfo eachMeasureInfo : measureInfoSet)
                                {
                                    NLPForecast forecastObj = new NLPForecast(totalForecastRange, ignoreLastForForecast, confidencePercentageForForecast);
                                    forecastObj.setActualRange(actualForecastRange);
                                    forecastObj.setDateType(outputDateType);
                                    eachMeasureInfo.setForecast(forecastObj);
                                }
                            }
                        }
                    }
                }

                catch(Exception e)
                {
                    // The failure is logged and the loop moves on to the next entity.
                    LOGGER.log(Level.SEVERE, "Unable to apply the forecast rules", e);
                }
            }

            /* Trend */
            else if(qdEntityInfo instanceof QdTrend)
            {
                QdTrend trendEntityInfo = (QdTrend) qdEntityInfo;

                if(trendEntityInfo.getIsConsidered())
                {
                    // Measure spans named by the trend are matched to measures by exact start and
                    // end; when none are named, every measure gets a trend.
                    Span[] measureEntityInfoArr = trendEntityInfo.getTrendEntities("measure");

                    if(measureEntityInfoArr.length > 0)
                    {
                        for(Span measureSpan : measureEntityInfoArr)
                        {
                            for(MeasureInfo eachMeasureInfo : measureInfoSet)
                            {
                                Span entityInfoSpan = eachMeasureInfo.getColumnSpan();
                                if((measureSpan.getStart() == entityInfoSpan.getStart()) && (measureSpan.getEnd() == entityInfoSpan.getEnd()))
                                {
                                    RAZTrend razTrend = new RAZTrend(RAZForecastUtil.DEFAULT_CONFIDENCE_PERCENTAGE);
                                    eachMeasureInfo.setTrend(razTrend);
                                }
                            }
                        }
                    }

                    else
                    {
                        for(MeasureInfo eachMeasureInfo : measureInfoSet)
                        {
                            RAZTrend razTrend = new RAZTrend(RAZForecastUtil.DEFAULT_CONFIDENCE_PERCENTAGE);
                            eachMeasureInfo.setTrend(razTrend);
                        }
                    }

                    /** Filter Trend dates as filter, if it is a time span*/
                    ArrayList<ForeCastDateCriteria> extractedDatesArr = ((QdTrend) qdEntityInfo).getExtractedDatesArr();
                    
                    // The date criteria are rewritten only for a single extracted date that was
                    // reprocessed with a non-null string.
                    if(extractedDatesArr.size() == 1)
                    {
                        ForeCastDateCriteria currExtractedDate = extractedDatesArr.get(0);

                        if(currExtractedDate.getIsReprocessed())
                        {
                            String reProcessedString = currExtractedDate.getReprocessedStr();

                            if(reProcessedString != null)
                            {
                                // Date criteria are collected into a separate list first, so
                                // criteriaInfoSet is not changed while it is being iterated.
                                ArrayList<CriteriaInfo> removableCriterias = new ArrayList<>();
                               
                                for(CriteriaInfo criteriaInfo : criteriaInfoSet)
                                {
                                    if(criteriaInfo.getQDCriteriaType() == QDCriteriaType.DATE_CRITERIA)
                                    {
                                        removableCriterias.add(criteriaInfo);
                                    }
                                }

                                MetaDataInfo criteriaColumnMetaDataInfo = null;

                                // Every date criterion is removed; the metadata kept is that of
                                // the last one removed, in the set's iteration order.
                                for(CriteriaInfo criteriaInfo : removableCriterias)
                                {
                                    criteriaColumnMetaDataInfo = criteriaInfo.getMetaDataInformation();
                                    criteriaInfoSet.remove(criteriaInfo);
                                }

                                // If no date criterion was removed, there is no column to filter
                                // on, so no trend filter is added.
                                if(criteriaColumnMetaDataInfo != null)
                                {
                                    String[] dateFilterStringArr = new String[1];
                                    // The reprocessed string gets a "last " prefix; for example,
                                    // "6 months" becomes "last 6 months".
                                    dateFilterStringArr[0] = "last " + reProcessedString;
                                    addDateCriteriaFilter(criteriaColumnMetaDataInfo, mapperCombination, dimensionInfoSet, measureInfoSet, criteriaInfoSet, dateFilterStringArr, dBDetails);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns TRUE on the first DATE_CRITERIA entry, and FALSE for an empty set or one without
     * any.
     */
    private Boolean hasDateCriteria(Set<CriteriaInfo> criteriaInfoSet)
    {
        for(CriteriaInfo criteriaInfo : criteriaInfoSet)
        {
            if(criteriaInfo.getQDCriteriaType() == QDCriteriaType.DATE_CRITERIA)
            {
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }

    /**
     * Builds a one-holder date criterion from rangeStringArr, passing the same array as both of
     * the holder's first two arguments. It hands the criterion, with the query's target measure
     * and dimension entities and the given sets, to ExplicitCriteriaHandler. Failures are logged
     * and swallowed, so callers carry on as if no filter had been added.
     */
    private void addDateCriteriaFilter(MetaDataInfo columnDetails, MapperCombination mapperCombination, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet, String[] rangeStringArr, DBDetails dBDetails)
    {
        try
        {
            QDCriteria qdCriteria = new QDCriteria();

            QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder(rangeStringArr, rangeStringArr, null);

            ArrayList<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
            qdCriteriaSubHolderList.add(qdCriteriaSubHolder);

            qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
            // The criterion is typed by the string name "datecriteria", not by the QDCriteriaType
            // enum used when reading criteria.
            qdCriteria.setQDCriteriaType("datecriteria");

            EntityInfo[] measureEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.MEASURE);
            EntityInfo[] dimensionEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.DIMENSION);

            ExplicitCriteriaHandler criteriaHandler = new ExplicitCriteriaHandler();
            // A new empty map is passed on each call, so nothing is carried over between filters.
            criteriaHandler.handleCriteriaLocation(columnDetails, mapperCombination, dimensionInfoSet, measureInfoSet, criterionInfoSet, qdCriteria, new HashMap<>(), measureEntityInfoArr, dimensionEntityInfoArr, dBDetails);
        }

        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unable to apply the Forecast date criteria filter", e);
        }
    }
}
