/*
 * Finds, for each measure that passes validation, the percent change between the most recent date
 * period and the period before it, and turns that change into a narrated insight. getInsights
 * first takes the meta and an optional target date column from a
 * PercentChangeRecentPeriodInsightConfig. It then follows one of two routes, chosen by a user
 * property: the computation engine's time-over-time growth map, or ranked "nth" queries through a
 * DB API. In the query route, a current period with incomplete data is skipped and recorded as an
 * info holder that is passed into the narration. Both routes compute the change with
 * GenericArithmeticUtil.changeInPercent and append results to one shared list, and any exception
 * other than NLPException is wrapped as INSIGHT_FAILED.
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
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDataUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.PercentChangeRecentPeriodInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Insight finder for single-date-column data: one insight per qualifying measure, comparing the
 * last two periods of its date grouping.
 */
public class PercentChangeRecentPeriodInsight extends InsightFinder{
    /**
     * Uses no insight configuration, so the first date dimension is used and the meta passed here
     * is never replaced.
     */
    public PercentChangeRecentPeriodInsight(InsightMeta insightPCMeta,InsightDBAPIInterface insightDBAPIImpl,DBProp dbProp){
        super(insightPCMeta,insightDBAPIImpl,dbProp);
    }
    /**
     * The configuration is used only when it is a PercentChangeRecentPeriodInsightConfig; it can
     * then replace the meta and pick the date column.
     */
    public PercentChangeRecentPeriodInsight(InsightMeta insightPCMeta,InsightConfiguration insightConfiguration,InsightDBAPIInterface insightDBAPIImpl,DBProp dbProp){
        super(insightPCMeta,insightConfiguration,insightDBAPIImpl,dbProp);
    }

    /**
     * Accepts only when the dimensions contain exactly one date column and the first measure is a
     * SUM that is not of PERCENT datatype. Its window function must be absent or NORMAL, and the
     * date function must not be seasonal. Only measures[0] is read, so the array must be non-empty
     * whenever exactly one date column is present; with zero or several date columns it returns
     * false without touching the measures.
     */
    public boolean validate(InsightMeasure[] measures,InsightDimension[] dimensions){
        
        InsightDimension []dateCols=InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();
        if(dateCols.length==1){
            InsightMeasure measure=measures[0];
            Function  measureFunction=measure.getFunction(); 
            WindowFunction wf=measure.getWindowFunction()!=null?measure.getWindowFunction().getWindowFunctionType():null;  
            boolean noWindow=(wf==null||wf.equals(WindowFunction.NORMAL));
            boolean notSeasonal=!InsightFinderUtil.isSeasonalDateFunction(dateCols[0].getFunction());
            boolean notPercent=measure.getScalarDatatype()!=Datatype.PERCENT;
            return  notPercent&&noWindow&&notSeasonal&&measureFunction==Function.SUM;
        }
        return false;
    }
    
    /**
     * Gives insight on Percentage change in recent period for each date period,
     *For example,there are 2 data points,
     * | Period | Sales  |
     * |  2017  | $2000 |
     * |  2018  | $2400 |
     * Then insight will be narration as "Sales increased 20% from 2017".
     * 
     * @return - Insight array.
     * @throws NLPException 
     */
    @Override
    public Insight[]getInsights()throws NLPException{
        // Collects into a local list, so each call starts empty and nothing is kept between calls.
        List<Insight> insights=new ArrayList<Insight>();
        // Copied to a local so that a meta override from the configuration does not change the
        // field.
        InsightMeta insightMeta=insightPCMeta;
        getInsights(insightMeta,insightConfiguration,insights);
        return insights.toArray(new Insight[insights.size()]);

    }
    
    /**
     * Appends at most one insight per measure to the caller's list. It returns nothing when the
     * meta is blacklisted or when no measure validates.
     */
    private void getInsights(InsightMeta insightMeta,InsightConfiguration insightConfiguration,List<Insight> insights)throws NLPException {
        try {
            // Stays null unless the configuration supplies an index, in which case the first date
            // column is used.
            Integer targetDateColIndex=null;
            if(insightConfiguration!=null && insightConfiguration instanceof PercentChangeRecentPeriodInsightConfig){
                PercentChangeRecentPeriodInsightConfig percentChangeRecentPeriodInsightConfig= (PercentChangeRecentPeriodInsightConfig)insightConfiguration;
                if(percentChangeRecentPeriodInsightConfig.getInsightMeta()!=null){
                    // A null meta in the configuration keeps the meta passed in.
                    insightMeta=percentChangeRecentPeriodInsightConfig.getInsightMeta();
                }
                targetDateColIndex=percentChangeRecentPeriodInsightConfig.getTargetDateColIndex();
            }
            // A blacklisted meta produces no insights at all, not even info entries.
            if(!insightMeta.isMetaBlackListed()){
                InsightMeasure[] measures=insightMeta.getMeasures();
                InsightDimension[] dimensions = insightMeta.getDimensions();

                InsightDimension dateCol = null;
                // Each measure is validated and processed on its own, so one meta can yield
                // several insights.
                for (int i = 0; i < measures.length; i++) {
                    InsightMeasure measure = measures[i];

                     // Wraps the single measure in an array so that validate checks this measure
                     // rather than the first one of the meta.
                     if(validate(InsightFinderUtil.getInsightMetaArr(measure),dimensions)){
                        InsightDimension []dateCols=InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();
                        dateCol= dateCols[0];
                        if(targetDateColIndex!=null){
                            // The index points into the full dimensions array, not the date-only
                            // array, so it may select a column other than dateCols[0].
                            dateCol= dimensions[targetDateColIndex];
                        }
                        QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol,null,dbProp,insightMeta);

                        // Uses the measure's own aggregation, with SUM passed as the fallback.
                        QueryColumn meaQueryCol = new QueryColumn(measure, InsightFinderUtil.getAggMeasureFunction(measure,QueryFunction.SUM));
                        QueryColumn dateQueryCol = new QueryColumn(dateCol,dateFuns);
                        
                        // Created per measure, so neglected-period notes from one measure never
                        // appear in another measure's insight.
                        List<InsightNarrationHolder> infoHolders = new ArrayList<InsightNarrationHolder>();
                        InsightsOverallConfiguration insightOverallConfiguration =dbProp.getInsightConfiguration();
                        // The property defaults to false, so the DB query route in the else branch
                        // runs unless it is enabled.
                        if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE",false)){
                        ComputationEngine computationEngine =insightOverallConfiguration.getComputationEngine();
                        ComputationMeasure computationMeasure=ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
                        ComputationDimension computationDimension=ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
                        // Left null when the meta has no criteria, rather than set to an empty
                        // array.
                        ComputationCriteria[] computationCriterias=null;
                        InsightCriteria[] insightCriterias=insightMeta.getCriteria();
                        if(insightCriterias!=null && insightCriterias.length>0){
                            List<ComputationCriteria> criteriaList=new ArrayList<ComputationCriteria>();
                            for(InsightCriteria criteria:insightCriterias){
                                criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
                            }
                            computationCriterias=criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
                        }
                        GrowthConfiguration config=null;
                        // Maps the date grouping to a growth period ordered by the date dimension.
                        // A function not listed here, such as a seasonal one, leaves config null,
                        // and it is passed on as null.
                        if(dateCol.getFunction()==Function.YEAR){
                             config=new GrowthConfiguration(GrowthConfiguration.Period.YEAR, GrowthConfiguration.OrderBy.DIMENSION);
                        }else if(dateCol.getFunction()==Function.ABS_QUARTER){
                             config=new GrowthConfiguration(GrowthConfiguration.Period.QUARTER, GrowthConfiguration.OrderBy.DIMENSION);
                        }else if(dateCol.getFunction()==Function.ABS_MONTH){
                            config=new GrowthConfiguration(GrowthConfiguration.Period.MONTH, GrowthConfiguration.OrderBy.DIMENSION);
                        }else if(dateCol.getFunction()==Function.ABS_WEEK){
                        config=new GrowthConfiguration(GrowthConfiguration.Period.WEEK, GrowthConfiguration.OrderBy.DIMENSION);
                        }else if(dateCol.getFunction()==Function.FULLDATE){
                            config=new GrowthConfiguration(GrowthConfiguration.Period.DAY, GrowthConfiguration.OrderBy.DIMENSION);
                        }
                            TimeOverTimeGrowthParams timeOverTimeGrowthParams=new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration(), config);
                            TimeOverTimeGrowth timeOverTimeGrowth=computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);
                            Map<String,Pair<String,String>>categoryGrowthMap=timeOverTimeGrowth.getCategoryGrowthMap();
                            // the last two keys are the final and pre-final periods
                            String[] keys = categoryGrowthMap.keySet().toArray(new String[categoryGrowthMap.size()]);
                            // With fewer than two periods there is nothing to compare; continue
                            // moves to the next measure.
                            if(keys.length<2){
                                continue;
                            }
                            // The array follows the map's iteration order, so picking the last two
                            // keys depends on the engine returning the map in period order.
                            String lastDate=keys[categoryGrowthMap.size()-1];
                            String lastBeforeDate=keys[categoryGrowthMap.size()-2];
                            // The first element of each pair is parsed as the measure value, then
                            // turned back into text for typed conversion; for example "2400"
                            // becomes 2400.0 and then "2400.0".
                            Double lastDateMeaValue=Double.parseDouble(categoryGrowthMap.get(lastDate).getFirst());
                            Double lastDateBeforeMeaValue=Double.parseDouble(categoryGrowthMap.get(lastBeforeDate).getFirst());
                            Numeric startValue = InsightSQLiteUtil.getNumericVal(measure.getColumnType(),String.valueOf(lastDateBeforeMeaValue));
                            Numeric endValue =InsightSQLiteUtil.getNumericVal(measure.getColumnType(),String.valueOf(lastDateMeaValue));
                            // startValue is the earlier period and endValue the later, so in the
                            // 2017/2018 example the start is 2000 and the end is 2400.
                            Double lastDateChangePct=GenericArithmeticUtil.changeInPercent(startValue,endValue);
                            // A null change produces no insight for this measure, but the loop
                            // carries on.
                            if(lastDateChangePct!=null && lastDateMeaValue!=null&& lastDate!=null){
                                // The category and sub-category labels from this class tag the
                                // group the insight belongs to.
                                InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,insightMeta.getCriteria(), insightMeta,getInsightCategoryLabel(),getInsightSubCategoryLabel(),dbProp);
                                Insight insight=InsightNarrator.getFinalDateInsightNarration(measure, dateCol, lastDateChangePct, endValue, lastDate, dateQueryCol.getFunction(), measure.getFunction(), insightGroup, infoHolders, dbProp.getInsightConfiguration());
                                insights.add(insight);
                            }


                        }else{
                             // Ranks periods by the date column, with rank 1 as the latest period
                             // returned by getMaxValueNth.
                             int finalDateNumber = 1; //1st position
                            // The implementation is chosen per measure, by whether it is a formula
                            // column, rather than taken from the constructor argument.
                            InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
                            QueryData finalDateData=insightDBAPIImpl.getMaxValueNth(meaQueryCol,dateQueryCol,false, finalDateNumber,dbProp,insightMeta,Boolean.FALSE);
                            //when the final date is the current period and its data is incomplete, it is skipped and noted as neglected
                            if(!isFullDataAvailableForLatestDT(finalDateData,dateQueryCol,insightMeta,dbProp)) {
                                // Read before finalDateData is replaced, so the note names the
                                // incomplete period itself.
                                String neglectedDate = getData(finalDateData, dateQueryCol);
                                if(neglectedDate != null) {
                                    InsightNarrationHolder info = getNeglectedDateInfo(dateQueryCol.getInsightCol(), neglectedDate);
                                    infoHolders.add(info);
                                }
                                // For example, when the current month is incomplete, final becomes
                                // rank 2 and pre-final becomes rank 3.
                                finalDateNumber++;
                                finalDateData=insightDBAPIImpl.getMaxValueNth(meaQueryCol,dateQueryCol,false, finalDateNumber,dbProp,insightMeta,Boolean.FALSE);
                            }
                            int prefinalDateNumber = finalDateNumber+1; //position right before the final date
                            QueryData preFinalDateData=insightDBAPIImpl.getMaxValueNth(meaQueryCol,dateQueryCol,false, prefinalDateNumber,dbProp,insightMeta,Boolean.FALSE);

                            // Either query may return null, for instance when too few periods
                            // exist; no insight is made then.
                            if(finalDateData != null && preFinalDateData != null) {
                                String lastBeforeDT = getData(preFinalDateData,dateQueryCol);
                                String lastBeforeMeaVal = getData(preFinalDateData,meaQueryCol);

                                String lastDate = getData(finalDateData,dateQueryCol);
                                String lastMeaVal = getData(finalDateData,meaQueryCol);
                                // Converts the text values using the measure query column's type,
                                // so the arithmetic below works on typed numbers.
                                Numeric startValue = InsightSQLiteUtil.getNumericVal(meaQueryCol, lastBeforeMeaVal);
                                Numeric endValue = InsightSQLiteUtil.getNumericVal(meaQueryCol, lastMeaVal);
                                Double chgPct = GenericArithmeticUtil.changeInPercent(startValue, endValue);

                                // infoHolders may hold the neglected-period note, which the
                                // narration receives with the insight.
                                if (chgPct != null && endValue != null && lastDate != null) {
                                    InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta,getInsightCategoryLabel(),getInsightSubCategoryLabel(),dbProp);
                                    Insight insight = InsightNarrator.getFinalDateInsightNarration(measure, dateCol, chgPct, endValue, lastDate, dateQueryCol.getFunction(), measure.getFunction(), insightGroup, infoHolders, dbProp.getInsightConfiguration());
                                    insights.add(insight);
                                }
                            }
                            }
                    }

                }
            }
        }catch (NLPException ne){
            throw ne;
        }catch (Exception e){
            throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
        }
    }

    /**
     * Returns false only when the latest period equals the current period, rendered in the
     * configured time zone, and the period-completeness check reports missing data. In every other
     * case, including an error from that check, it returns true, so the latest period is used.
     */
    private boolean isFullDataAvailableForLatestDT(QueryData maxQueryData, QueryColumn dateQueryColumn, InsightMeta insightMeta,  DBProp dbProp) {
        TimeZone timeZone = dbProp.getInsightConfiguration().getTimeZone();
        String finalDT = getData(maxQueryData,dateQueryColumn);
        // The current period is formatted with the same date function as the query column, so it
        // can be compared as plain text with the fetched value.
        String currentDateTime = InsightDateUtil.getCurrentDateTime(dateQueryColumn.getFunction(), timeZone);

        // A null on either side counts as "not current", and the period is treated as complete.
        if(currentDateTime != null && finalDT != null && currentDateTime.equals(finalDT)){
            try {
                return InsightDataUtil.isFullDataAvailableForPeriod(finalDT, (InsightDimension) dateQueryColumn.getInsightCol(), insightMeta, dbProp);
            } catch (NLPException ex) {
                Logger.getLogger(PeakAndValleyInsight.class.getName()).log(Level.SEVERE, null, ex);
                // After logging, the error is treated as full data, so the period is kept rather
                // than skipped.
                return true;
            }
        }
        return true;
    }

    /**
     * Reads one column's value, by its database alias, from a single-row result. A null result, a
     * null row array, or any row count other than one yields null.
     */
    private String getData(QueryData dateData, QueryColumn queryColumn) {
        String date = null;
        if(dateData != null) {
            QueryRowData[] dateRowData = dateData.getSQLRowData();
            if (dateRowData != null && dateRowData.length == 1) {
                date = dateRowData[0].getData(queryColumn.getDBAliasColName()).getValue();
            }
        }
        return date;
    }

    
    /**
     * The shown code only reads fields and keeps per-call results in local variables.
     */
    @Override
    public Boolean isThreadSafe(){
        return Boolean.TRUE;
    }

    /**
     * Builds an info entry holding the skipped period and its date function, so the narration can
     * mention the neglected date.
     */
    private InsightNarrationHolder getNeglectedDateInfo(InsightColumn dateCol, String neglectedDate) {
        InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_FINAL_DATE_CAT", "INSIGHT_SUB_CATEGORY_INFO");
        InsNRDate insNRDate = new InsNRDate(dateCol.getFunction(), neglectedDate);
        info.setInsightDates(new InsNRDate[]{insNRDate});
        return info;
    }

    /**
     * Also passed to the insight group built for each insight.
     */
    @Override
    public String getInsightCategoryLabel()
    {
        return "DATE_INSIGHT_CATEGORY";
    }

    /**
     * Paired with the category label when the insight group is built.
     */
    @Override
    public String getInsightSubCategoryLabel()
    {
        return "MEASURE_COMPARISION";
    }

    /**
     * Used only as a name in logs, not in narration.
     */
    @Override
    public String getDescriptiveNameForLog() {
        return "PERCENT_CHANGE_RECENT_PERIOD";
    }
}
