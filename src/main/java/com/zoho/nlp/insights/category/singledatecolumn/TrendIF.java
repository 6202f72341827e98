/*
 * For each measure in the insight meta, decides whether it can be read as a time series over one
 * date column. It then asks the configured computation engine for a time-series result and turns
 * any trend component into a TimeSeriesTrendInsight. The public getInsightData hands off to a
 * private overload, which first lets a TrendInsightConfig swap the meta, pin the date column and
 * supply a trend configuration. After that, validate filters each measure, and the measure, date
 * column and criteria are converted to computation-engine types before the engine call. Insights
 * collect in one list that is returned as an array.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeSeries;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.configuration.TimeSeriesConfiguration;
import com.zoho.nlp.computationengine.configuration.TrendConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.TimeSeriesParams;
import com.zoho.nlp.exception.NLPException;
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
import com.zoho.nlp.insights.finder.TrendInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesTrendInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds trend insights for each measure against a single non-seasonal date column, using the
 * trend component returned by the computation engine.
 */
public class TrendIF extends DescriptiveIF {
	/**
	 * Records progress per measure and warns when the engine result carries no trend component.
	 */
	private static final Logger LOGGER = Logger.getLogger(TrendIF.class.getName());
	

	public TrendIF(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}
	
	/**
	 * Only a TrendInsightConfig passed here changes the meta, date column or trend configuration
	 * in getInsightData; any other DescriptiveIC leaves the defaults in place.
	 */
	public TrendIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	@Override
	public String getInsightCategoryLabel() {

		return "DATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "TREND";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "TREND";
	}

	@Override
	public String getTimeStatsKey() {
		// Passed to InsightStatsUtil.getDisplayStatsConstants to key the "Validated" trace
		// recorded for each accepted measure.
		return "TREND_INSIGHT";
	}
	
	/**
	 * Same rules as the outlier finder, with one addition: measures of PERCENT column type are
	 * rejected. Only measureCols[0] is checked, and an empty array throws.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
	
		// The first element of the pair holds the date dimensions themselves, not indexes. When it
		// is empty, validate returns false without reading measureCols, so an empty measure array
		// throws only when a date column exists.
		InsightDimension[] dateColIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();

		if (dateColIndeces.length > 0) {
			InsightMeasure measureCol = measureCols[0];
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			// A null aggregated function fails the check below, as does any function outside the
			// twelve listed.
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			// Stays null when the measure has no window function, which counts as no window.
			WindowFunction wf = (measureCol.getWindowFunction() != null) ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		
            boolean noWindow = (wf == null || wf.equals(WindowFunction.NORMAL));
			boolean notSeasonal = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateColIndeces).getSecond().length > 0;
			// Percent measures pass the outlier check but are excluded here.
			boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
			// For example, a non-percent SUM measure with no window function and a non-seasonal
			// date dimension gives true. The same measure with a non-NORMAL window function gives
			// false, as does a PERCENT measure.
			return  notPercent &&  noWindow && notSeasonal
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
	public DescriptiveID[] getInsightData() throws NLPException {
		List<DescriptiveID> insights = new ArrayList<DescriptiveID>();
		InsightMeta insightMeta = this.insightPCMeta;
		// The stored insightConfig is passed through. Only a TrendInsightConfig changes the
		// behaviour below.
		getInsightData(insightMeta, insightConfig, insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
	}
	
	private void getInsightData(InsightMeta insightMeta, InsightConf insightConfiguration,
			List<DescriptiveID> insightData) throws NLPException {

		try {
				// Null means the first non-seasonal date dimension is used.
				Integer targetDateColIndex = null;
				TrendConfiguration trendConfiguration = null;
				// A TrendInsightConfig may replace the meta, fix the date column and supply a
				// trend configuration.
				if (insightConfiguration != null && insightConfiguration instanceof TrendInsightConfig) {
					TrendInsightConfig trendInsightConfig = (TrendInsightConfig) insightConfiguration;
					if(trendInsightConfig.getInsightMeta() != null) {
						insightMeta = trendInsightConfig.getInsightMeta();
					}
					// May be null, which keeps the default date column; trendConfiguration may
					// also be null and is filled in later.
					targetDateColIndex = trendInsightConfig.getTargetDateColIndex();
					trendConfiguration = trendInsightConfig.getTrendConfiguration();
				}
			// A blacklisted meta yields no insights, so the caller receives an empty array.
			if (!insightMeta.isMetaBlackListed()) {
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();

				// Insights are added in measure order, and a measure that fails validation or gets
				// no trend adds nothing.
				for (InsightMeasure measure : measureCols) {
					LOGGER.log(Level.INFO, "validating...");
					// Wrapped in a one-element array because validate reads only index 0.
					if (validate(new InsightMeasure[] { measure }, dimensionCols)) {
						this.insightsTracer.addMessageAction(
								InsightStatsUtil.getDisplayStatsConstants(this.getTimeStatsKey()), new StringTrace("Validated"));
						LOGGER.log(Level.INFO, "validated");
						
						InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
						
						// Recomputed for each measure from the same dimensions; since validate
						// passed against these dimensions, index 0 is in range.
						InsightDimension dateCol =  InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols)
								.getSecond()[0];
						
						if(targetDateColIndex != null) {
							// The index points into the full dimension array and skips the
							// seasonality checks in validate.
							dateCol = dimensionCols[targetDateColIndex];
						}
						// Must be a DescriptiveIOConf; otherwise the cast fails and the catch
						// below turns it into INSIGHT_FAILED.
						DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) this.dbProp.getInsightConfiguration();
						ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();

						ComputationMeasure computationMeasure = ComputationEngineConversion
								.convertInsightMeasureToComputatoinMeasure(measure);
						
						// No date grouping function is set on this dimension, so it reaches the
						// engine exactly as converted.
						ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
						
						if (trendConfiguration == null) {
							// Assigned to the shared variable, so the default made for the first
							// validated measure is reused for every later measure.
							trendConfiguration = new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS);
						}
						
						// Forecasting is always set to SERVICE, whatever the trend configuration
						// holds.
						TimeSeriesConfiguration timeSeriesConfiguration = new TimeSeriesConfiguration(trendConfiguration, new ForecastConfiguration(TimeSeriesAPIImplementation.SERVICE));

						// Stays null when the meta has no criteria.
						ComputationCriteria[] computationCriterias = null;
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();
						// Each criterion is converted in its original order.
						if (insightCriterias != null && insightCriterias.length > 0) {
							List<ComputationCriteria> criteriaList = new ArrayList<>();
							for (InsightCriteria criteria : insightCriterias) {
								criteriaList.add(
										ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
							}
							computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
						}
						
						
						// The criteria argument is null when the meta had none.
						TimeSeriesParams timeSeriesParams = new TimeSeriesParams(computationMeasure, computationDimension, timeSeriesConfiguration, computationCriterias,
								insightOverallConfiguration.getcNEngineConfiguration());
						
						// The engine comes from the overall configuration, not from the trend
						// configuration.
						TimeSeries timeSeries = computationEngine.getTimeSeries(timeSeriesParams);
						
						// An insight is added only when the engine returns a trend component.
						// Otherwise a warning is logged and the measure is skipped.
						if (timeSeries != null && timeSeries.getTrend() != null) {
							LOGGER.log(Level.INFO, "Computation Output is not null");
							
							// Only the trend component is passed on; the rest of the time-series
							// result is dropped.
							TimeSeriesTrendInsight timeSeriesTrendInsight = new TimeSeriesTrendInsight(insightMeta, insightOverallConfiguration, measure, dateCol, timeSeries.getTrend());
							insightData.add(timeSeriesTrendInsight);
						
						}
						else {
							// Also reached when the engine returns no TimeSeries at all.
							LOGGER.log(Level.WARNING, "Trend Component is not deduced from ZLabs API");
						}
					}
				}
			}
	
			
		} catch (NLPException ne) {
			// NLPException keeps its own code, and any other failure becomes INSIGHT_FAILED.
			throw ne;
		} catch (Exception e) {
			// The original exception is kept as the cause.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
	

}
