/*
 * Finds time-series outlier insights by running each measure of an insight meta against a date
 * dimension through the computation engine. getInsightData checks each measure with validate and
 * picks a date column. It converts the measure, date column and criteria to computation-engine
 * types and asks the engine for lower and upper anomalies. selectAnomalies turns those anomaly
 * maps into Outlier objects sorted by deviation and keeps the first two. The result is either one
 * explain-data insight for a targeted date or one general outliers insight per measure, and
 * failures other than NLPException are wrapped in an NLPException.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.OutlierParams;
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
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.TimeSeriesOutlierInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ExplainDataOutlierInsight;
import com.zoho.nlp.insights.insightdata.TimeSeriesOutliersInsight;
import com.zoho.nlp.insights.timeseries.Outlier;
import com.zoho.nlp.insights.timeseries.TimeSeriesUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeSeriesOutliersIF extends DescriptiveIF {
	private static final Logger LOGGER = Logger.getLogger(TimeSeriesOutliersIF.class.getName());
	private static final Integer DATE_POINT_LIMIT =1000;

	public TimeSeriesOutliersIF(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}

	public TimeSeriesOutliersIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	/**
	 * Accepts only when at least one date dimension exists, and then checks just measureCols[0],
	 * so callers must pass a non-empty measure array. The aggregate function must be one of the
	 * listed SUM through VARIANCE values, and any window function must be absent or NORMAL. For
	 * example, an AVG measure with a running-total window function fails.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {

		InsightDimension[] dateColIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();

		if (dateColIndeces.length > 0) {
			InsightMeasure measureCol = measureCols[0];
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			WindowFunction wf = (measureCol.getWindowFunction() != null) ? measureCol.getWindowFunction().getWindowFunctionType() : null;

			// True when the second group returned for the date columns is non-empty;
			// getInsightData later takes element 0 of that same group, and this check guarantees
			// it exists.
			boolean notSeasonal = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateColIndeces).getSecond().length > 0;

			boolean noWindow = (wf == null || wf.equals(WindowFunction.NORMAL));
			return noWindow && notSeasonal
					&& (grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT
							|| grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA
							|| grpMeaFun == QueryFunction.AVG || grpMeaFun == QueryFunction.MIN
							|| grpMeaFun == QueryFunction.MAX
							|| grpMeaFun == QueryFunction.MEDIAN || grpMeaFun == QueryFunction.STANDARD_DEVIATION
							|| grpMeaFun == QueryFunction.MODE || grpMeaFun == QueryFunction.PERCENTILE
							|| grpMeaFun == QueryFunction.VARIANCE));

		}

		return false;

	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}
	
	// Keeps at most the two outliers ranked first by deviation
	private Outlier[] selectAnomalies(Map<String, Map<String, Double>> anomalies) {
		// Builds one Outlier per entry from the map keys shown here; a missing key gives a null
		// Double that is passed on unchanged.
		List<Outlier> selectedAnomalies = new ArrayList<Outlier>();
		List<Outlier> outliers = new ArrayList<Outlier>();
		for (Map.Entry<String, Map<String, Double>> entry : anomalies.entrySet()) {
			String key = entry.getKey();
			Map<String, Double> value = entry.getValue();
			Double dp = value.get("DeviationPercentage");
			Double cs = value.get("ContextualSignificance");
			Double expected = value.get("Expected");
			Double actual = value.get("Actual");
			Double difference = value.get("Difference");
			Outlier outlier = new Outlier(key, expected, actual, difference, dp, cs, (DescriptiveIOConf) this.dbProp.getInsightConfiguration());
			outliers.add(outlier);
		}

		// Sorting before taking indices 0 and 1 makes the comparator decide which two survive.
		// Five anomalies yield two, one yields one, and an empty map yields an empty array.
		Comparator<Outlier> deviationComparator = TimeSeriesUtil.getDeviationComparator();
		Collections.sort(outliers, deviationComparator);

		if (outliers.size() > 0) {
			selectedAnomalies.add(outliers.get(0));
			if (outliers.size() > 1) {
				selectedAnomalies.add(outliers.get(1));
			}

		}
		return selectedAnomalies.toArray(new Outlier[selectedAnomalies.size()]);
	}

	/**
	 * Same selection as the other overload, but each key is a position in dateValues used to look
	 * up the date label. A key outside the list's range makes get throw IndexOutOfBoundsException.
	 */
	private Outlier[] selectAnomalies(Map<Integer, Map<String, Double>> anomalies, List<String> dateValues) {
		List<Outlier> selectedAnomalies = new ArrayList<Outlier>();
		List<Outlier> outliers = new ArrayList<Outlier>();
		for (Map.Entry<Integer, Map<String, Double>> entry : anomalies.entrySet()) {
			Integer key = entry.getKey();
			Map<String, Double> value = entry.getValue();
			Double dp = value.get("DeviationPercentage");
			Double cs = value.get("ContextualSignificance");
			Double expected = value.get("Expected");
			Double actual = value.get("Actual");
			Double difference = value.get("Difference");
			Outlier outlier = new Outlier(dateValues.get(key), expected, actual, difference, dp, cs, (DescriptiveIOConf) this.dbProp.getInsightConfiguration());
			outliers.add(outlier);
		}

		Comparator<Outlier> deviationComparator = TimeSeriesUtil.getDeviationComparator();
		Collections.sort(outliers, deviationComparator);

		if (outliers.size() > 0) {
			selectedAnomalies.add(outliers.get(0));
			if (outliers.size() > 1) {
				selectedAnomalies.add(outliers.get(1));
			}

		}
		return selectedAnomalies.toArray(new Outlier[selectedAnomalies.size()]);
	}

	/**
	 * The label methods return fixed strings; the time-stats key also selects the tracer constant
	 * recorded when a measure validates.
	 */
	public String getInsightCategoryLabel() {

		return "DATE_INSIGHT_CATEGORY";
	}

	public String getInsightSubCategoryLabel() {

		return "OUTLIER";
	}

	public String getDescriptiveNameForLog(){
		return "OUTLIERS";
	}

	@Override
	public String getTimeStatsKey() {
		return "TIME_SERIES_OUTLIER_INSIGHT";
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException {

		// Collects into a list filled by the private overload using this finder's own meta and
		// configuration; an empty list gives an empty array.
		List<DescriptiveID> insights = new ArrayList<DescriptiveID>();
		InsightMeta insightMeta = this.insightPCMeta;
		getInsightData(insightMeta, (DescriptiveIC) this.insightConfig, insights);
		return insights.toArray(new DescriptiveID[insights.size()]);

	}

	/**
	 * Appends insights to insightData rather than returning them, so one list can gather results
	 * across all measures.
	 */
	private void getInsightData(InsightMeta insightMeta, DescriptiveIC descriptiveIC, List<DescriptiveID> insightData) throws NLPException {
		try {
			Integer targetDateColIndex = null;
			TimeSeriesAPIImplementation configuredAPIImpl = null;
			// Only a TimeSeriesOutlierInsightConfig can override the meta, fix the target date
			// column or choose the API implementation. Any other config type leaves all three at
			// their defaults.
			if (descriptiveIC != null && descriptiveIC instanceof TimeSeriesOutlierInsightConfig) {
				TimeSeriesOutlierInsightConfig timeSeriesOutlierInsightConfig = (TimeSeriesOutlierInsightConfig) descriptiveIC;
				if (timeSeriesOutlierInsightConfig.getInsightMeta() != null) {
					insightMeta = timeSeriesOutlierInsightConfig.getInsightMeta();
				}
				targetDateColIndex = timeSeriesOutlierInsightConfig.getTargetDateColIndex();
				configuredAPIImpl = timeSeriesOutlierInsightConfig.getApiImplementation();
				
			}
			// A blacklisted meta produces no insights and no engine calls.
			if (!insightMeta.isMetaBlackListed()) {
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();

				for (InsightMeasure measure : measureCols) {
					LOGGER.log(Level.INFO, "validating...");

					// Each measure is validated alone against every dimension, so one failing
					// measure does not stop the others.
					if (validate(new InsightMeasure[] { measure }, dimensionCols)) {
						this.insightsTracer.addMessageAction(
								InsightStatsUtil.getDisplayStatsConstants(this.getTimeStatsKey()), new StringTrace("Validated"));
						LOGGER.log(Level.INFO, "validated");

						InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols)
								.getFirst();

						// Defaults to the first date column in the group that validate required to
						// be non-empty.
						InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols)
								.getSecond()[0];

						// A configured index overrides that default and indexes the full dimension
						// array, not the date-column subset.
						if (targetDateColIndex != null) {
							dateCol = dimensionCols[targetDateColIndex];
						}

						// Only the first returned grouping function is used; with none,
						// dateFunction stays null and is converted as null.
						QueryFunction[] dateFuns = InsightFinderUtil.getDateGrpFunctions(dateCol, null, this.dbProp, insightMeta);

						DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) this.dbProp
								.getInsightConfiguration();
						ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();

						ComputationMeasure computationMeasure = ComputationEngineConversion
								.convertInsightMeasureToComputatoinMeasure(measure);
						ComputationDimension computationDimension = 
								ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
						Function dateFunction = null;
						if (dateFuns != null && dateFuns.length > 0) {
							dateFunction = InsightFinderUtil.getFunction(dateFuns[0]);
						}
						computationDimension.setFunction(ComputationEngineConversion.getComputationColumnFunction(dateFunction));

						// Criteria stay null when the meta has none or an empty array; otherwise
						// each is converted in order.
						ComputationCriteria[] computationCriterias = null;
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();
						if (insightCriterias != null && insightCriterias.length > 0) {
							List<ComputationCriteria> criteriaList = new ArrayList<>();
							for (InsightCriteria criteria : insightCriterias) {
								criteriaList.add(
										ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
							}
							computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
						}
						
						// Without a configured implementation the engine is asked to use SERVICE.
						TimeSeriesAPIImplementation apiImplementation = null;
						if(configuredAPIImpl != null) {
							apiImplementation = configuredAPIImpl;
						} else {
							apiImplementation = TimeSeriesAPIImplementation.SERVICE;
						}
						
						OutlierConfiguration outlierConfiguration = new OutlierConfiguration();
						
						outlierConfiguration.setApiImplementation(apiImplementation);
						
						OutlierParams outlierParams = new OutlierParams(computationMeasure, computationDimension, null,
								computationCriterias, insightOverallConfiguration.getcNEngineConfiguration(),outlierConfiguration);

						Outliers outliers = computationEngine.getOutlier(outlierParams);

						// A null engine result adds nothing for this measure.
						if (outliers != null) {
							LOGGER.log(Level.INFO, "Computation Output is not null");
							// Explain-data flow: only report the outlier matching the targeted date
							if (NLPUtil.getUserPropertyBooleanValue("EXPLAIN_DATA_NEW_FLOW", false)
									&& insightMeta.getFocusedCriteria() != null) {

								// Both lists are capped at two by selectAnomalies, so the targeted
								// date is matched only if it ranks in the top two of its side.
								Outlier[] loweOutliers = selectAnomalies(outliers.getLowerAnomalies());
								Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies());

								InsightCriteria targetCriteria = insightOverallConfiguration.getTargetCriteria();

								Outlier explainDataFilteredOutlier = null;

								for (int i = 0; i < loweOutliers.length; i++) {
									// Compares each outlier's date with the first date-criteria
									// value of the target criteria from the overall configuration.
									if (loweOutliers[i].getDateTime()
											.equals(targetCriteria.getDateCriteriaValues()[0])) {
										explainDataFilteredOutlier = loweOutliers[i];
										break;
									}
								}

								// Upper anomalies are searched only when no lower one matched, so
								// a lower match wins if both sides hold the date.
								if (explainDataFilteredOutlier == null) {
									for (int i = 0; i < upperOutliers.length; i++) {
										if (upperOutliers[i].getDateTime()
												.equals(targetCriteria.getDateCriteriaValues()[0])) {
											explainDataFilteredOutlier = upperOutliers[i];
											break;
										}

									}
								}

								// When neither side matches the target date, this measure adds no
								// insight.
								if (explainDataFilteredOutlier != null) {
									ExplainDataOutlierInsight explainDataOutlierInsight = new ExplainDataOutlierInsight(
											insightMeta, measure, null, dateCol, null, null, null, null,
											explainDataFilteredOutlier, targetCriteria.getCriteriaValues()[0],
											insightOverallConfiguration);
									insightData.add(explainDataOutlierInsight);
								}

								continue;
							} else {
								// The selected arrays here only test that some anomaly exists; the
								// insight receives the full Outliers object, not the two-per-side
								// selection.
								Outlier[] loweOutliers = selectAnomalies(outliers.getLowerAnomalies());
								Outlier[] upperOutliers = selectAnomalies(outliers.getUpperAnomalies());

								if (loweOutliers.length > 0 || upperOutliers.length > 0) {

									TimeSeriesOutliersInsight timeSeriesOutliersInsight = new TimeSeriesOutliersInsight(
											insightMeta, measure, outliers, dateCol, insightOverallConfiguration);
									insightData.add(timeSeriesOutliersInsight);
								}
							}

						}

					}
				}
			}

		} catch (NLPException ne) {
			// Rethrowing NLPException unchanged keeps its own error code instead of replacing it
			// with INSIGHT_FAILED.
			throw ne;
		} catch (Exception e) {
			// Any other exception, including runtime ones such as an index or cast failure,
			// becomes an INSIGHT_FAILED NLPException with the original as cause.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	
}
