/*
 * Finds outlier insights for numeric measures plotted over one date column. For each measure that
 * passes validate, it gets lower and upper anomalies in one of two ways: from the computation
 * engine, or from a grouped query of the measure per date bucket whose values go to an outlier
 * API. Both paths keep at most two outliers per side and turn any survivors into one narrated
 * Insight for that measure. An optional TimeSeriesOutlierInsightConfig can replace the meta and
 * choose the date column. A user property, read again for every measure, decides which path runs.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.OutlierParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.TimeSeriesOutlierInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.InsightOutlierAPI;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.insights.timeseries.TimeSeriesUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TimeSeriesOutliers extends InsightFinder {

    /**
     * Passed to getQueryData as the cap on how many date groups are fetched for one measure on the
     * SQL path.
     */
    private static final Integer                   DATE_POINT_LIMIT = 1000;

    public TimeSeriesOutliers(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        super(insightPCMeta, insightDBAPIImpl, dbProp);
    }
    
    public TimeSeriesOutliers(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
    		super(insightPCMeta,insightConfiguration,  insightDBAPIImpl, dbProp);
    }

    /**
     * Accepts only metas with exactly one date dimension, for example one order date plus any
     * number of other dimensions. Only measureCols[0] is checked, which is why getInsights wraps
     * each measure in its own one-element array. Its aggregate must come out as SUM, COUNT,
     * DISTINCT_COUNT, FORMULA or AVG, with no window function or a NORMAL one. So a MAX measure, a
     * running-total window or two date columns all return false.
     */
    public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {

        // getFirst holds the date dimensions of the split; the non-date ones are ignored here.
        InsightDimension[] dateColIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
        if (dateColIndeces.length == 1) {
            InsightMeasure measureCol = measureCols[0];
            QueryFunction meaFun = InsightFinderUtil.getSQLFunction( measureCol.getFunction());
            // The grouped aggregate is derived from the measure and its SQL function; a null
            // result fails the check below.
            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
            WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
            boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
            return noWindow && grpMeaFun != null
                                    && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
                                            || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
        }
        return false;
    }

    @Override
    public Insight[] getInsights() throws NLPException {
        List<Insight> insights = new ArrayList<>();
        
        InsightMeta insightMEta = this.insightPCMeta;
        this.getInsights(insightMEta,this.insightConfiguration,insights);
        return insights.toArray(new Insight[insights.size()]);
    }

	/**
	 * The parameters may be reassigned from the config before use, so insightMeta below can differ
	 * from the field passed in.
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException {
    	
		Integer targetDateColIndex =null;

    	// A config of any other type leaves the meta and the date column choice untouched.
    	if(insightConfiguration !=null && insightConfiguration instanceof TimeSeriesOutlierInsightConfig ) {
    			TimeSeriesOutlierInsightConfig timeSeriesOutlierInsightConfig = (TimeSeriesOutlierInsightConfig)insightConfiguration;
    			if(timeSeriesOutlierInsightConfig.getInsightMeta()!=null) {
    				insightMeta = timeSeriesOutlierInsightConfig.getInsightMeta();
    			}

    			// This is an index into all dimensions of the meta, not into the date-only array.
    			// It only changes which column is grouped, after validate has already passed on
    			// the meta's dimensions.
    			targetDateColIndex = timeSeriesOutlierInsightConfig.getTargetDateColIndex();
    	}
        // A blacklisted meta yields no insights and no query is run.
        if (!insightMeta.isMetaBlackListed()) {

            InsightMeasure[] measureCols = insightMeta.getMeasures();
            InsightDimension[] dimensionCols = insightMeta.getDimensions();

            for (InsightMeasure measure : measureCols) {

                // Each measure is validated alone, so one unsuitable measure does not stop the
                // others.
                if (validate(new InsightMeasure[] { measure }, dimensionCols)) {

                    try {

                        InsightDimension dateCols[] = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
                    
                        // The single date dimension that validate guaranteed, so index 0 exists.
                        InsightDimension dateCol = dateCols[0];
                        
                        if(targetDateColIndex!=null) {
                        	dateCol = dimensionCols[targetDateColIndex];
                        }
                        

                        // These functions define the date buckets. The first one also names the
                        // granularity handed to the narrator in both paths.
                        QueryFunction[] dateFunctions = InsightFinderUtil.getDateGrpFunctions(dateCol, null, dbProp, insightMeta);

                        InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
                        // Defaults to false, so the SQL path below runs unless the property is
                        // set.
                        if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
                            ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
                            ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
                            ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
                            ComputationCriteria[] computationCriterias = null;
                            InsightCriteria[] insightCriterias = insightMeta.getCriteria();
                            // A null or empty criteria array leaves computationCriterias null, so
                            // no filter is passed to the engine.
                            if(insightCriterias!=null && insightCriterias.length>0) {
                                List<ComputationCriteria> criteriaList = new ArrayList<>();
                                for(InsightCriteria criteria : insightCriterias) {
                                    criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
                                }
                                computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
                            }
                            
                            OutlierParams outlierParams = new OutlierParams(computationMeasure, computationDimension, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
                            // On this path the engine's anomalies are keyed by date label, so the
                            // String-keyed selectAnomalies is used. Unlike the SQL path, no
                            // minimum number of points is checked here.
                            Outliers outliers = computationEngine.getOutlier(outlierParams);
                            
                            Outlier[] loweOutliers = this.selectAnomalies(outliers.getLowerAnomalies());
                            Outlier[] upperOutliers = this.selectAnomalies(outliers.getUpperAnomalies());

                            // An insight is only built when at least one side has an outlier; the
                            // group and narration are built once and cover both sides.
                            if (loweOutliers.length > 0 || upperOutliers.length > 0) {
                                InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                                Insight outlierInsight = InsightNarrator.getOutlierInsight(measure, InsightFinderUtil.getFunction(dateFunctions[0]), loweOutliers, upperOutliers, insightGroup, dbProp.getInsightConfiguration());
                                insights.add(outlierInsight);
                            }
                            
                        } else {
                            // The rows hold values already aggregated per dimension values, so the
                            // SQL path averages an average measure per date group and sums every
                            // other one (counts too). Grouping is on the date-function column,
                            // which also supplies the label stored in dateVals.
                            QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM;
                            // meaFun is only AVG or SUM here. getAggMeasureFunction then adjusts
                            // it for the measure, as validate does.
                            QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measure, meaFun);
                            QueryColumn measQueryColumn = new QueryColumn(measure, grpMeaFun);
                            QueryColumn dateQueryColumn = new QueryColumn(dateCol, dateFunctions);

                            QueryColumn[] selectColumns = {measQueryColumn, dateQueryColumn};
                            QueryColumn[] groupByColumns = {dateQueryColumn};

                            // The DB API is picked per measure by whether it is a formula column,
                            // rather than taken from the constructor argument.
                            InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
                            // Rows are grouped only on the date column, so each row is one date
                            // bucket with one aggregated value.
                            QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, groupByColumns, 2, Sort.DESCENDING, null, null, DATE_POINT_LIMIT, dbProp, insightMeta, false);
                       
                            QueryRowData[] qr = queryData.getSQLRowData();
                            ArrayList<String> timeSeriesVals = new ArrayList<String>();
                            ArrayList<String> dateVals = new ArrayList<String>();

                            //Sorted descending values. So reversing
                            for (int i=qr.length-1;i>=0;i--) {
                                QueryRowData queryRowData = qr[i];
                                String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
                                String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
                                // Rows with a null date or value are dropped from both lists
                                // together. This keeps index i in timeSeriesVals and dateVals
                                // pointing at the same bucket, which the Integer-keyed
                                // selectAnomalies relies on.
                                if (dateCellInfo != null && measCellInfo != null) {
                                    dateVals.add(dateCellInfo);
                                    timeSeriesVals.add(measCellInfo);
                                }
                            }

                            // At least five usable points are required. For example, four months
                            // of data yields no insight and the outlier API is never called.
                            if (timeSeriesVals.size() > 4) {

                                InsightOutlierAPI insightOutlierAPI = InsightTimeSeriesAPIFactory.getInsightOutlierAPI(0.1, dbProp.getServiceContext());

                                // The API reports anomalies by position in timeSeriesVals, and
                                // dateVals turns each position back into a date label.
                                Outlier[] loweOutliers = this.selectAnomalies(insightOutlierAPI.getLowerAnomalies(timeSeriesVals), dateVals);
                                Outlier[] upperOutliers = this.selectAnomalies(insightOutlierAPI.getUpperAnomalies(timeSeriesVals), dateVals);

                                if (loweOutliers.length > 0 || upperOutliers.length > 0) {

                                    InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta,
                                            getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
                                    Insight outlierInsight = InsightNarrator.getOutlierInsight(measure, InsightFinderUtil.getFunction(dateFunctions[0]), loweOutliers, upperOutliers,
                                            insightGroup, dbProp.getInsightConfiguration());
                                    insights.add(outlierInsight);
                                }
                            }
                        }
                    } catch (NLPException ne) {
                    		throw ne;
                    } catch (Exception e) {
                        throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
                    }
                }
            }
        }
    }

    /**
     * Returns the date labels whose DeviationPercentage is strictly above the threshold. With a
     * threshold of 20, entries at 35 and 20 give only the first label. Each key must be a valid
     * index into dateVals, and each entry must carry DeviationPercentage, because it is unboxed
     * for the comparison.
     */
    private String[] selectAnomalies(List<String> dateVals, Map<Integer, Map<String, Double>> anomalies, Double deviationPercentage) {

        List<String> anomalyDates = new ArrayList<String>();

        for (Map.Entry<Integer, Map<String, Double>> entry : anomalies.entrySet()) {
            Integer key = entry.getKey();
            Map<String, Double> value = entry.getValue();
            Double dp = value.get("DeviationPercentage");  //Deviation percentage from expected
            if(dp > deviationPercentage)
                anomalyDates.add(dateVals.get(key));
        }

        return anomalyDates.toArray(new String[anomalyDates.size()]);
    }

    @Override
    public Boolean isThreadSafe() {
        return true;
    }

    /**
     * Builds an Outlier for every entry, keyed by the engine's date label, with whatever
     * statistics the entry holds. It then sorts them with the shared deviation comparator and
     * keeps the first two. Three anomalies give two Outliers, one gives one, and an empty map
     * gives an empty array, which the caller treats as no outliers on that side.
     */
    private Outlier[] selectAnomalies(Map<String, Map<String, Double>> anomalies) {

        List<Outlier> selectedAnomalies = new ArrayList<Outlier>(); //Final list

        List<Outlier> outliers = new ArrayList<Outlier>(); //Raw anomalies

        for (Map.Entry<String, Map<String, Double>> entry : anomalies.entrySet()) {

            String key = entry.getKey();
            Map<String, Double> value = entry.getValue();
            Double dp = value.get("DeviationPercentage");
            Double cs = value.get("ContextualSignificance");
            Double expected = value.get("Expected");
            Double actual = value.get("Actual");
            Double difference = value.get("Difference");

            Outlier outlier = new Outlier(key, expected, actual, difference, dp, cs,this.dbProp.getInsightConfiguration());
            outliers.add(outlier);
        }

        Comparator<Outlier> deviationComparator = TimeSeriesUtil.getDeviationComparator();
        Collections.sort(outliers, deviationComparator);

        // The result is never longer than two, so a narration lists at most two dates per
        // direction.
        if (outliers.size() > 0) {
            selectedAnomalies.add(outliers.get(0));  		//Maximum-most diviant
            if (outliers.size() > 1) {
                selectedAnomalies.add(outliers.get(1));  //Second Maximum-most diviant
            }
        }

        return selectedAnomalies.toArray(new Outlier[selectedAnomalies.size()]);
    }

    /**
     * Same selection as the String-keyed overload, except that keys are positions in the series.
     * Each key is mapped through dateValues, so key 3 becomes the fourth label in the reversed,
     * null-filtered list built by getInsights. A key outside that list would throw
     * IndexOutOfBoundsException before any sorting.
     */
    private Outlier[] selectAnomalies(Map<Integer, Map<String, Double>> anomalies, List<String> dateValues) {

        List<Outlier> selectedAnomalies = new ArrayList<Outlier>(); //Final list

        List<Outlier> outliers = new ArrayList<Outlier>(); //Raw anomalies

        for (Map.Entry<Integer, Map<String, Double>> entry : anomalies.entrySet()) {

            Integer key = entry.getKey();
            Map<String, Double> value = entry.getValue();
            Double dp = value.get("DeviationPercentage");
            Double cs = value.get("ContextualSignificance");
            Double expected = value.get("Expected");
            Double actual = value.get("Actual");
            Double difference = value.get("Difference");

            Outlier outlier = new Outlier(dateValues.get(key), expected, actual, difference, dp, cs,this.dbProp.getInsightConfiguration());
            outliers.add(outlier);
        }

        Comparator<Outlier> deviationComparator = TimeSeriesUtil.getDeviationComparator();
        // Sorting happens before truncation, so the two kept are the first in comparator order,
        // not the first in map iteration order.
        Collections.sort(outliers, deviationComparator);

        if (outliers.size() > 0) {
            selectedAnomalies.add(outliers.get(0));  		//Maximum-most diviant
            if (outliers.size() > 1) {
                selectedAnomalies.add(outliers.get(1));  //Second Maximum-most diviant
            }
        }

        return selectedAnomalies.toArray(new Outlier[selectedAnomalies.size()]);
    }

    @Override
    public String getInsightCategoryLabel() {
        return "DATE_INSIGHT_CATEGORY";
    }

    @Override
    public String getInsightSubCategoryLabel() {
        // Subcategory label used beside DATE_INSIGHT_CATEGORY when the insight group is built.
        return "OUTLIER";
    }

	@Override
	public String getDescriptiveNameForLog() {
		return "OUTLIERS";
	}
}
