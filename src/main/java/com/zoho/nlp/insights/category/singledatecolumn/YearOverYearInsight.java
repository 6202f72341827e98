/*
 * Finds year-over-year growth insights for metadata with one date dimension. For each measure that
 * passes validate, it finds the periods of the date column with the highest and lowest growth and
 * passes them to InsightNarrator, which returns an Insight. The user property
 * ZIA_INSIGHTS_CE_ENGINE_ENABLE picks the source of the growth figures. When it is true, they come
 * from the computation engine's category growth map. Otherwise they come from two
 * getTimeOverTimeGrowth database calls, one ascending and one descending, with a lag set by the
 * date granularity. A YearOverYearInsightConfig can replace the metadata and choose the date
 * column by its index.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDBAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.YearOverYearInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class YearOverYearInsight extends InsightFinder
{
    private static final Logger LOGGER = Logger.getLogger(InsightSQLiteDBAPI.class.getName());

    public YearOverYearInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
    {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }

    public YearOverYearInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
    {
        super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
    }

    /**
     * Returns true only when exactly one date dimension exists and the first measure has no window
     * function or a NORMAL one. Its aggregated query function must also be SUM, COUNT,
     * DISTINCT_COUNT, FORMULA or AVG. For example, a SUM measure grouped by one date column
     * passes, but adding a second date column fails.
     */
    public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
    {
        // The first element of the returned pair holds the date dimensions; the non-date ones are
        // ignored here.
        InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();

        if (dateCols.length == 1)
        {
            InsightMeasure measureCol = measureCols[0];
            QueryFunction meaFun      = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
            QueryFunction grpMeaFun   = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);

            // A measure with no window function counts the same as one with a NORMAL window.
            WindowFunction wf         =   measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null ;
            boolean noWindow          =   wf == null  || wf.equals(WindowFunction.NORMAL) ;

            return noWindow && (grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG));
        }
        return false;
    }

    /**
     * Returns an empty array when the year-over-year feature flag is off; otherwise the private
     * overload fills the list.
     */
    @Override
    public Insight[] getInsights() throws NLPException
    {

        List<Insight> insights = new ArrayList<>();

        if (NLPUtil.isYOYInsightEnabled()) {
            InsightMeta insightMeta = insightPCMeta;
            getInsights(insightMeta, insightConfiguration, insights);

            return insights.toArray(new Insight[insights.size()]);
        }
        return insights.toArray(new Insight[insights.size()]);
    }

    /**
     * Fills the list with at most one insight per measure. NLPException passes through unchanged,
     * and any other exception is wrapped as INSIGHT_FAILED.
     */
    private void getInsights (InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException
    {
        try
        {
            // Stays null unless the config supplies an index; null means the first date dimension
            // is used.
            Integer targetDateColIndex = null;
            // A YearOverYearInsightConfig can swap in its own metadata (only when non-null) and a
            // target date column index. Other configuration types are ignored here.
            if(insightConfiguration != null && insightConfiguration instanceof YearOverYearInsightConfig) {
                YearOverYearInsightConfig yearOverYearInsightConfig = (YearOverYearInsightConfig)insightConfiguration;
                if(yearOverYearInsightConfig.getInsightMeta() != null) {
                    insightMeta = yearOverYearInsightConfig.getInsightMeta();
                }
                targetDateColIndex = yearOverYearInsightConfig.getTargetDateColIndex();
            }

            // Blacklisted metadata produces no insights at all.
            if (! insightMeta.isMetaBlackListed())
            {
                InsightMeasure[] measureCols    = insightMeta.getMeasures();
                InsightDimension[] dimensionCols= insightMeta.getDimensions();

                for (int i = 0; i < measureCols.length; i++)
                {
                    InsightMeasure measure  = measureCols[i];

                    // Each measure is validated on its own, wrapped as a one-element array,
                    // against all dimensions of the metadata.
                    if (validate(InsightFinderUtil.getInsightMetaArr(measure), dimensionCols))
                    {
                        // A fresh list per measure, so the week or day narration holders of one
                        // measure never reach another measure's insight.
                        List<InsightNarrationHolder> insightInfos  = new ArrayList<>();
                        InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
                        InsightDimension dateCol    = dateCols[0];
                        if(targetDateColIndex != null) {
                            // The index refers to the full dimension array, not to the filtered
                            // date columns. The chosen column therefore need not be the first date
                            // dimension.
                            dateCol = dimensionCols[targetDateColIndex];
                        }
                        // Only the first returned function is used later, converted back to a
                        // Function for the narration.
                        QueryFunction[] dateFuns    = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);

                        InsightsOverallConfiguration insightOverallConfiguration  = dbProp.getInsightConfiguration();

                        // Off by default, so without the property the database path below runs.
                        if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                            ComputationEngine computationEngine               = insightOverallConfiguration.getComputationEngine();
                            ComputationMeasure computationMeasure             = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
                            ComputationDimension computationDimension         = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);

                            ComputationCriteria[] computationCriterias        = null;
                            InsightCriteria[]     insightCriterias            = insightMeta.getCriteria();

                            // Criteria are converted one by one; with no criteria the engine
                            // receives null instead of an empty array.
                            if (insightCriterias != null && insightCriterias.length > 0)
                            {
                                List<ComputationCriteria> criteriaList  = new ArrayList<>();
                                for (InsightCriteria criteria : insightCriterias)
                                {
                                    criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
                                }
                                computationCriterias  = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
                            }

                            // Only quarter, month, week and full-date granularities are handled on
                            // this path. Any other function adds no insight for this measure.
                            if ((dateCol.getFunction().equals(Function.ABS_QUARTER)) || (dateCol.getFunction().equals(Function.ABS_MONTH)) || (dateCol.getFunction().equals(Function.ABS_WEEK)) || (dateCol.getFunction().equals(Function.FULLDATE))) {

                                // Growth is measured against the same period one year earlier, and
                                // the resulting map is ordered by growth percentage.
                                GrowthConfiguration config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
                                TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure,computationDimension,computationCriterias, insightOverallConfiguration.getcNEngineConfiguration() ,config);

                                TimeOverTimeGrowth timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);
                                Map<String, Pair<String,String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();

                                String lowGrowthDate1=null;

                                // Takes the first key in the map's iteration order whose growth
                                // value (the pair's second element) is non-null. With the map
                                // ordered by growth, this is the lowest growth.
                                for( String  key : categoryGrowthMap.keySet() )
                                {
                                    if( categoryGrowthMap.get(key).getSecond() != null )
                                    {
                                        lowGrowthDate1 = key;
                                        break;
                                    }
                                }

                                // When no period has a growth value, the loop moves on to the next
                                // measure without adding an insight.
                                if (lowGrowthDate1 == null) {
                                    continue;
                                }

                                // The last entry of the growth-ordered map holds the highest growth
                                String highGrowthDate1 = categoryGrowthMap.entrySet().stream().reduce((one , two) -> two).get().getKey();
                                // Growth values arrive as strings in the pair's second element and
                                // are parsed here.
                                Double lowGrowthValue1  =  Double.parseDouble(categoryGrowthMap.get(lowGrowthDate1).getSecond());
                                Double highGrowthValue1 =  Double.parseDouble(categoryGrowthMap.get(highGrowthDate1).getSecond());

                                GenericDouble highGrowthNumeric1= new GenericDouble(highGrowthValue1);
                                GenericDouble lowGrowthNumeric1 = new GenericDouble(lowGrowthValue1);

                                // Both growth numbers are formatted to two decimal digits for the
                                // narration.
                                highGrowthNumeric1.setFormatDigits(2);
                                lowGrowthNumeric1.setFormatDigits(2);

                                // Week and full-date granularities each add an extra narration
                                // holder; quarter and month add none.
                                if(dateCol.getFunction().equals(Function.ABS_WEEK)) {
                                    InsightNarrationHolder info = getYearOverYearWeekInfo(measure);
                                    insightInfos.add(info);
                                }

                                if(dateCol.getFunction().equals(Function.FULLDATE)) {
                                    InsightNarrationHolder info = getYearOverYearDayInfo(measure);
                                    insightInfos.add(info);
                                }
                                // The group uses this finder's category and subcategory labels, so
                                // the insight is filed as a date min-max insight.
                                InsightGroup insightGroup1 = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                                Insight insight1 = InsightNarrator.getYearOverYearInsight(measure, dateCol, highGrowthNumeric1, lowGrowthNumeric1, highGrowthDate1, lowGrowthDate1, measure.getFunction(), InsightFinderUtil.getFunction(dateFuns[0]), insightGroup1, insightInfos, dbProp.getInsightConfiguration());
                                insights.add(insight1);
                            }
                        } else {
                            InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());

                            // Counts distinct date values before querying growth.
                            int noOfDates = noOfDates(dateCol, insightMeta);
                            // With fewer than three distinct dates this returns rather than
                            // continues, so the remaining measures are not examined either.
                            if (noOfDates < 3) {
                                return;
                            }

                            // The measure is aggregated with AVG when its SQL function is AVG, and
                            // with SUM in every other case, including COUNT measures.
                            QueryColumn measQryCol = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure, InsightFinderUtil.getSQLFunction(measure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM));
                            QueryColumn dateQryCol = new QueryColumn(dateCol, dateFuns);

                            Object[] minValues = null;
                            Object[] maxValues = null;

                            if ((dateCol.getFunction().equals(Function.ABS_QUARTER))) {
                                // For quarters the lag is 4, so each quarter is compared with the
                                // same quarter a year earlier. The ascending call passes lag plus
                                // one and the descending call passes 1.
                                minValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 4, Sort.ASCENDING, 5, dbProp, insightMeta);
                                maxValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 4, Sort.DESCENDING, 1, dbProp, insightMeta);
                            } else if ((dateCol.getFunction().equals(Function.ABS_MONTH))) {
                                // Months use a lag of 12, so each month is compared with the same
                                // month of the previous year.
                                minValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 12, Sort.ASCENDING, 13, dbProp, insightMeta);
                                maxValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 12, Sort.DESCENDING, 1, dbProp, insightMeta);


                            } else if ((dateCol.getFunction().equals(Function.ABS_WEEK))) {
                                // Weeks use a lag of 52 and also attach the week-over-week
                                // narration holder.
                                minValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 52, Sort.ASCENDING, 53, dbProp, insightMeta);
                                maxValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 52, Sort.DESCENDING, 1, dbProp, insightMeta);

                                InsightNarrationHolder info = getYearOverYearWeekInfo(measQryCol.getInsightCol());

                                insightInfos.add(info);
                            } else if ((dateCol.getFunction().equals(Function.FULLDATE))) {

                                // Full dates use a lag of 365 days and attach the day-over-day
                                // narration holder.
                                minValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 365, Sort.ASCENDING, 366, dbProp, insightMeta);
                                maxValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol, dateQryCol, 365, Sort.DESCENDING, 1, dbProp, insightMeta);

                                InsightNarrationHolder info = getYearOverYearDayInfo(measQryCol.getInsightCol());

                                insightInfos.add(info);
                            } else {
                                // Any other date granularity produces no insight for this measure.
                                continue;
                            }

                            // Element 0 of each result row is the period label and element 1 is
                            // its growth value. The descending result gives the highest growth and
                            // the ascending one the lowest.
                            String highGrowthDate   = new String(maxValues[0].toString());
                            String lowGrowthDate    = new String(minValues[0].toString());

                            // The growth is parsed from its string form. A non-numeric value
                            // throws, and the outer catch wraps it as INSIGHT_FAILED.
                            Double highGrowthValue  = new Double(maxValues[1].toString());
                            Double lowGrowthValue   = new Double(minValues[1].toString());

                            GenericDouble highGrowthNumeric = new GenericDouble(highGrowthValue);
                            GenericDouble lowGrowthNumeric  = new GenericDouble(lowGrowthValue);

                            highGrowthNumeric.setFormatDigits(2);
                            lowGrowthNumeric.setFormatDigits(2);

                            // Built the same way as on the engine path, so both paths yield
                            // insights in the same group.
                            InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                            Insight insight = InsightNarrator.getYearOverYearInsight(measure, dateCol, highGrowthNumeric, lowGrowthNumeric, highGrowthDate, lowGrowthDate, measure.getFunction(), InsightFinderUtil.getFunction(dateFuns[0]), insightGroup, insightInfos, dbProp.getInsightConfiguration());
                            insights.add(insight);
                        }
                    }
                }
            }
        }
        catch (NLPException ne) {
            // Rethrown as is so that callers see the original NLPException and not a wrapped one.
            throw ne;
        }
        catch (Exception e)
        {
            // Any other failure, such as a parse error or an empty result array, becomes a single
            // INSIGHT_FAILED exception that keeps the cause.
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }

    /**
     * Reports that this finder can run concurrently with other finders.
     */
    @Override
    public Boolean isThreadSafe()
    {
        return true;
    }

    /**
     * Category key used when grouping this insight for narration.
     */
    @Override
    public String getInsightCategoryLabel()
    {
        return "DATE_INSIGHT_CATEGORY";
    }

    /**
     * Subcategory key; year-over-year results are narrated as min-max findings.
     */
    @Override
    public String getInsightSubCategoryLabel()
    {
        return "MINMAX";
    }

    @Override
    public String getDescriptiveNameForLog()
    {
        return "YEAR_OVER_YEAR";
    }

    /**
     * Counts the distinct values of the date column by selecting and grouping it with the ACTUAL
     * function. The row count is the number of distinct dates. It returns 0 when the query data or
     * its rows are null.
     */
    private int noOfDates(InsightColumn dateColumn, InsightMeta insightMeta) throws Exception {
        QueryColumn dateQueryColumn = new QueryColumn(dateColumn,QueryFunction.ACTUAL);
        List<QueryColumn> selectColumns = new ArrayList<>();
        selectColumns.add(dateQueryColumn);
        List<QueryColumn> groupByColumns = new ArrayList<>();
        groupByColumns.add(dateQueryColumn);

        // Always obtains the non-formula database API from the factory, whatever API this finder
        // was built with.
        InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
        QueryData countQueryData = insightDBAPIImpl.getQueryData(selectColumns.toArray(new QueryColumn[selectColumns.size()]), groupByColumns.toArray(new QueryColumn[groupByColumns.size()]), null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
        if(countQueryData != null) {
            QueryRowData[] rowData = countQueryData.getSQLRowData();
            if(rowData != null) {
                return rowData.length;
            }
        }
        return 0;
    }

    /**
     * Builds a narration holder with the week-over-week category and neglected-subcategory keys,
     * carrying only the given measure column.
     */
    private InsightNarrationHolder getYearOverYearWeekInfo(InsightColumn measureCol)
    {
        InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_MINMAX_WOW_CAT", "INSIGHT_MINMAX_WOW_NEGLECTED_SC");
        InsNRCol insNRCol = new InsNRCol(measureCol);
        info.setInsightCols(new InsNRCol[]{insNRCol});
        return info;
    }

    /**
     * Same as the week holder but with the day-over-day keys, used for full-date granularity.
     */
    private InsightNarrationHolder getYearOverYearDayInfo(InsightColumn measureCol)
    {
        InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_MINMAX_DOD_CAT", "INSIGHT_MINMAX_DOD_NEGLECTED_SC");
        InsNRCol insNRCol = new InsNRCol(measureCol);
        info.setInsightCols(new InsNRCol[]{insNRCol});
        return info;
    }

}
