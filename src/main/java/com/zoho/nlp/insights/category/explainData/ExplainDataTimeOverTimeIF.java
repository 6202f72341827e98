/*
 * Finds time-over-time growth insights, one per measure, for the insight metadata. getInsightData
 * walks the measures and filters each with validate. For each measure that passes, it picks a date
 * dimension and swaps the date function of a copy. It then converts the measure, the date column
 * and the focused criteria into computation-engine types and asks the engine for growth per
 * period. The growth period comes from a TimeOverTimeInsightConfig or is derived from the date
 * function. Results with at least three categories and complete highest/lowest growth values
 * become insights, and failures are wrapped in NLPException.
 */
package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.TimeOverTimeInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeOverTimeInsight;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExplainDataTimeOverTimeIF extends DescriptiveIF {
    
    private static final Logger LOGGER = Logger.getLogger(ExplainDataTimeOverTimeIF.class.getName());
    
    public ExplainDataTimeOverTimeIF(InsightMeta insightsMeta, DBProp dbProp) {
        super(insightsMeta, dbProp);
    }
    
    public ExplainDataTimeOverTimeIF(InsightMeta insightsMeta, DescriptiveIC insightConfiguration, DBProp dbProp) {
        super(insightsMeta, insightConfiguration, dbProp);
    }

    /**
     * Only the first entry of measureCols is checked, so it must hold at least one measure.
     * Focused criteria are read from this.insightPCMeta, not from any metadata supplied by a
     * TimeOverTimeInsightConfig.
     */
    public boolean validate (InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
        InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
        // Returning here when there is no date column also keeps dateCols[0] below from indexing
        // an empty array.
        if (this.insightPCMeta.getFocusedCriteria() == null || dateCols.length < 1) {
            return false;
        }
        InsightMeasure measureCol = measureCols[0];
        QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
        QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
        // A measure with no window function gives null here, which counts as having no window.
        WindowFunction wf = (measureCol.getWindowFunction() != null) ? measureCol.getWindowFunction().getWindowFunctionType() : null;
        // Only the first date column is tested: a seasonal date function or DATE_TIME on it
        // rejects the measure whatever the other date columns hold.
        boolean notSeasonal = !InsightFinderUtil.isSeasonalDateFunction(dateCols[0].getFunction());
        boolean notDateTime = !dateCols[0].getFunction().equals(Function.DATE_TIME);
        boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);

        // Besides the window and date checks, the measure's aggregate function must be one of
        // five: SUM, COUNT, DISTINCT_COUNT, FORMULA or AVG. Any other aggregate, or none, fails
        // validation.
        return noWindow && notSeasonal && notDateTime && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
    }

    @Override
    public Boolean isThreadSafe() {
        return Boolean.TRUE;
    }

    @Override
    public String getInsightCategoryLabel() {
        return "EXPLAINDATA_INSIGHT_CATEGORY";
    }
    
    @Override
    public String getInsightSubCategoryLabel() {
        return "MINMAX";
    }
    
    @Override
    public String getDescriptiveNameForLog() {
        return "TIME_OVER_TIME";
    }
    
    @Override
    public String getTimeStatsKey() {
        return "EXPLAIN_DATA_TIME_OVER_TIME_INSIGHT";
    }

    /**
     * Collects results into a list and returns them as an array, which is empty when no measure
     * yields an insight.
     */
    @Override
    public DescriptiveID[] getInsightData() throws NLPException {
        List<DescriptiveID> insights = new ArrayList<>();
        InsightMeta insightMeta = this.insightPCMeta;
        this.getInsightData(insightMeta, this.insightConfig, insights);
        return insights.toArray(new DescriptiveID[insights.size()]);
    }
    
    private void getInsightData(InsightMeta insightMeta, InsightConf insightConf, List<DescriptiveID> insightData) throws NLPException {
        try {
            Integer preferredDateColIndex = null;
            InsightDimension dateDim = null;
            // These are declared outside the measure loop, so a period derived for one measure
            // stays set for every later measure instead of being derived again.
            GrowthConfiguration config = null;
            // A TimeOverTimeInsightConfig overrides three things: the metadata to scan, the
            // preferred date dimension index and the growth period. Any other configuration leaves
            // them at the defaults.
            if (insightConf != null && insightConf instanceof TimeOverTimeInsightConfig) {
                TimeOverTimeInsightConfig timeOverTimeInsightConfig = (TimeOverTimeInsightConfig) insightConf;
                insightMeta = timeOverTimeInsightConfig.getInsightMeta();
                preferredDateColIndex = timeOverTimeInsightConfig.getTargetDateDimIndex();
                config = timeOverTimeInsightConfig.getGrowthConfiguration();
            }
            // Null or blacklisted metadata produces no insights and no error.
            if (insightMeta != null && !insightMeta.isMetaBlackListed()) {
                InsightMeasure[] measureCols = insightMeta.getMeasures();
                InsightDimension[] dimensionCols = insightMeta.getDimensions();
                for (int i = 0; i < measureCols.length; i++) {
                    InsightMeasure measure = measureCols[i];
                    LOGGER.log(Level.INFO, "validating...");
                    // Each measure is wrapped in its own array, so validate judges it alone
                    // against all dimensions.
                    if (this.validate(InsightFinderUtil.getInsightMetaArr(measure), dimensionCols)) {
                        // The same key returned by getTimeStatsKey names the tracer entry, so
                        // changing that key also changes what the trace reports.
                        this.insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(this.getTimeStatsKey()), new StringTrace("Validated"));
                        LOGGER.log(Level.INFO, "validated");
                        // The configured index selects from all dimensions, not only the date
                        // columns, and is used without a range check.
                        if (preferredDateColIndex != null) {
                            dateDim = dimensionCols[preferredDateColIndex.intValue()];
                        } else {
                            InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
                            dateDim = dateCols[0];
                        }
                        // Working on a clone keeps setFunction below from changing the dimension
                        // held in the shared metadata.
                        InsightDimension dateCol = (InsightDimension) dateDim.clone();
                        Function dateFunction = InsightFinderUtil.getAllowedDescendantDateFunction(dateCol.getFunction(), dateCol);
                        dateCol.setFunction(dateFunction);
                        // A configuration that is not a DescriptiveIOConf throws here, and the
                        // catch below turns that into an INSIGHT_FAILED NLPException.
                        DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) this.dbProp.getInsightConfiguration();
                        ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
                        ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
                        ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
                        // Stays null when the metadata has no focused criteria, and the engine
                        // then receives null criteria.
                        ComputationCriteria[] computationCriterias = null;
                        InsightCriteria[] focusedInsightCriterias = insightMeta.getFocusedCriteria();
                        if (focusedInsightCriterias != null) {
                            List<ComputationCriteria> criteriaList = new ArrayList<ComputationCriteria>();
                            for (InsightCriteria criteria : focusedInsightCriterias) {
                                criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
                            }
                            computationCriterias = criteriaList.toArray(new ComputationCriteria[0]);
                        }
                        // Derive the growth period from the date granularity when none was configured
                        if (config == null && dateCol.getFunction() != null) {
                            // For example, ABS_MONTH yields a MONTH period. Any date function not
                            // listed leaves config null, so this measure produces nothing.
                            switch (dateCol.getFunction()) {
                                case YEAR : {
                                    config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR);
                                    break;
                                }
                                case ABS_QUARTER : {
                                    config = new GrowthConfiguration(GrowthConfiguration.Period.QUARTER);
                                    break;
                                }
                                case ABS_MONTH : {
                                    config = new GrowthConfiguration(GrowthConfiguration.Period.MONTH);
                                    break;
                                }
                                case ABS_WEEK : {
                                    config = new GrowthConfiguration(GrowthConfiguration.Period.WEEK);
                                    break;
                                }
                                case FULLDATE : {
                                    config = new GrowthConfiguration(GrowthConfiguration.Period.DAY);
                                    break;
                                }
                            }
                        }
                        if (config != null) {
                            CEConfiguration cNEngineConfiguration = insightOverallConfiguration.getcNEngineConfiguration();
                            TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias, cNEngineConfiguration, config);
                            // A null result from the engine skips the measure quietly.
                            TimeOverTimeGrowth timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);
                            if (timeOverTimeGrowth != null) {
                                // This break leaves the whole measure loop, not just this measure.
                                // With two growth categories, for instance, the remaining measures
                                // are never examined, though insights already added are still
                                // returned.
                                if (timeOverTimeGrowth.getCategoryGrowthMap().size() < 3) break;
                                TimeOverTimeInsight timeOverTimeInsight = new TimeOverTimeInsight(measure, dateCol, timeOverTimeGrowth, insightOverallConfiguration, insightMeta);
                                timeOverTimeInsight.setDateFunction(dateCol.getFunction());
                                // Passing true lets zero-growth categories compete when the
                                // highest and lowest growth are picked.
                                boolean includeZeroGrowth = true;
                                // The insight is kept only when all four values exist: highest
                                // category, highest rate, lowest category and lowest rate.
                                if (timeOverTimeInsight.getHighestGrowthCategory(includeZeroGrowth) != null && timeOverTimeInsight.getHighestGrowthRate(includeZeroGrowth) != null && timeOverTimeInsight.getLowestGrowthCategory(includeZeroGrowth) != null && timeOverTimeInsight.getLowestGrowthRate(includeZeroGrowth) != null) {
                                    insightData.add(timeOverTimeInsight);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (NLPException ne) {
            // An NLPException is rethrown unchanged, so it keeps its own code instead of being
            // reported as a generic failure.
            throw ne;
        }
        catch (Exception e) {
            // Any other exception, including runtime errors from casts or array indexing above, is
            // wrapped as INSIGHT_FAILED with the original as cause.
            throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
        }
    }
}
