/*
 * Finds time-over-time growth insights for each measure of an insight meta, measured against one
 * date dimension. validate accepts a measure only if there is a non-seasonal date dimension, the
 * first date column is not DATE_TIME, the window function is absent or NORMAL, and the aggregate
 * is one of a fixed set. For each accepted measure, getInsightData picks a date column and
 * converts the measure, date column and criteria to computation-engine types. If no growth period
 * is configured, it derives one from the date granularity, then asks the computation engine for
 * growth. A growth result with fewer than three categories stops the whole search, and any non-NLP
 * failure is wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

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
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.TimeOverTimeInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeOverTimeInsight;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeOverTimeIF extends DescriptiveIF {

	private static final Logger LOGGER = Logger.getLogger(TimeOverTimeIF.class.getName());

	public TimeOverTimeIF(InsightMeta insightsMeta, DBProp dbProp) {
		super(insightsMeta, dbProp);
	}
	
	public TimeOverTimeIF(InsightMeta insightsMeta, DescriptiveIC insightConfiguration, DBProp dbProp) {
		super(insightsMeta, insightConfiguration, dbProp);
	}

	/**
	 * Returns false when there are no date dimensions. Only measureCols[0] is inspected. The
	 * DATE_TIME check looks at dateCols[0], which need not be the column getInsightData later
	 * chooses.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		var dateAndNonDateDims = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateCols = dateAndNonDateDims.getFirst();
		if (dateCols.length > 0) {
			InsightMeasure measureCol = measureCols[0];
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			// wf stays null when the measure has no window function, which counts the same as
			// NORMAL below.
			WindowFunction wf = measureCol.getWindowFunction()!=null?measureCol.getWindowFunction().getWindowFunctionType():null;

			var seasonalAndNonSeasonalDateDims = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols);
			// Requires at least one non-seasonal date dimension; getInsightData relies on this
			// when it takes element 0 of that array.
			boolean notSeasonal = seasonalAndNonSeasonalDateDims.getSecond().length>0;
			boolean notDateTime = !(dateCols[0].getFunction().equals(Function.DATE_TIME));
			boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
			// A null aggregate function fails the check before any comparison.
			return noWindow && notSeasonal && notDateTime && grpMeaFun!=null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT
					|| grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG || grpMeaFun == QueryFunction.MIN
					|| grpMeaFun == QueryFunction.MAX || grpMeaFun == QueryFunction.MEDIAN || grpMeaFun == QueryFunction.STANDARD_DEVIATION
					|| grpMeaFun == QueryFunction.MODE || grpMeaFun == QueryFunction.PERCENTILE || grpMeaFun == QueryFunction.VARIANCE);
		}
		return false;
	}

	public Boolean isThreadSafe() {
		return true;
	}

	public String getInsightCategoryLabel() {
		return "DATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "MINMAX";
	}

	public String getDescriptiveNameForLog() {
		return "TIME_OVER_TIME";
	}

	@Override
	public String getTimeStatsKey() {
		return "TIME_OVER_TIME_INSIGHT";
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException {

		List<DescriptiveID> insights = new ArrayList<>();
		// insightPCMeta comes from the parent class; getInsightData may replace it with the meta
		// carried by a TimeOverTimeInsightConfig.
		InsightMeta insightMeta = insightPCMeta;
		getInsightData(insightMeta, (DescriptiveIC)insightConfig, insights);

		// The array is empty when no measure produced an insight.
		return insights.toArray(new DescriptiveID[insights.size()]);
	}

	private void getInsightData(InsightMeta insightMeta, DescriptiveIC descriptiveIC, List<DescriptiveID> insightData)
			throws NLPException {
		try {
			Integer preferredDateColIndex = null;
			InsightDimension dateCol = null;
			GrowthConfiguration config = null;
			if(descriptiveIC != null) {
				// Any other DescriptiveIC type leaves the date index and growth configuration null
				// and keeps the caller's meta.
				if(descriptiveIC instanceof TimeOverTimeInsightConfig) {
					TimeOverTimeInsightConfig timeOverTimeInsightConfig = ((TimeOverTimeInsightConfig) descriptiveIC);
					insightMeta = timeOverTimeInsightConfig.getInsightMeta();
					preferredDateColIndex = timeOverTimeInsightConfig.getTargetDateDimIndex();
					config = timeOverTimeInsightConfig.getGrowthConfiguration();

				}
			}
			// A null or blacklisted meta yields no insights and no error.
			if (insightMeta!=null && insightMeta.isMetaBlackListed()== false) {
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				for (int i = 0; i < measureCols.length; i++) {

					InsightMeasure measure = measureCols[i];
					LOGGER.log(Level.INFO, "validating...");
					// Each measure is validated on its own against all dimensions, so one meta can
					// produce several insights.
					if(validate(InsightFinderUtil.getInsightMetaArr(measure), dimensionCols)) {

						insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()),
								new StringTrace("Validated"));
						LOGGER.log(Level.INFO, "validated");							

						// The preferred index is used without a bounds check; an out-of-range
						// index throws, and the catch below reports it as INSIGHT_FAILED.
						if(preferredDateColIndex!=null) {
							dateCol = dimensionCols[preferredDateColIndex];	
						}
						else {
							var dateAndNonDateDims = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
							InsightDimension[] dateCols = dateAndNonDateDims.getFirst();
							var seasonalAndNonSeasonalDateDims = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols);
							// With no preferred index, the first non-seasonal date dimension is
							// used; validate already ensured one exists.
							dateCol = seasonalAndNonSeasonalDateDims.getSecond()[0];
						}

						DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
						ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
						ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
						ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
						// Stays null when the meta has no criteria, so the computation runs
						// unfiltered.
						ComputationCriteria[] computationCriterias=null;
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();
						if(insightCriterias != null && insightCriterias.length > 0) {
							List<ComputationCriteria> criteriaList = new ArrayList<>();
							for(InsightCriteria criteria : insightCriterias) {
								criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
							}
							computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
						}


						// Without an explicit configuration, the growth period follows the date column's granularity
						if(config == null && dateCol.getFunction()!=null) {
							// For example, ABS_MONTH yields a MONTH period and FULLDATE yields
							// DAY. Any other function leaves config null, and the measure is then
							// skipped silently.
							switch(dateCol.getFunction()) {
							case YEAR: config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR);			
							break;
							case ABS_QUARTER: config = new GrowthConfiguration(GrowthConfiguration.Period.QUARTER);
							break;
							case ABS_MONTH: config = new GrowthConfiguration(GrowthConfiguration.Period.MONTH);
							break;
							case ABS_WEEK: config = new GrowthConfiguration(GrowthConfiguration.Period.WEEK);
							break;
							case FULLDATE: config = new GrowthConfiguration(GrowthConfiguration.Period.DAY);
							break;
							default:
							break;
							}
						}


						// A configuration from TimeOverTimeInsightConfig is reused for every
						// measure. A derived one also carries over to later measures, because
						// config is declared outside the loop.
						if(config!= null) {
							CEConfiguration cNEngineConfiguration = insightOverallConfiguration.getcNEngineConfiguration();
							TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias, cNEngineConfiguration, config);
							TimeOverTimeGrowth timeOverTimeGrowth = computationEngine
									.getTimeOverTimeGrowth(timeOverTimeGrowthParams);

							if(timeOverTimeGrowth!=null) {

								LOGGER.log(Level.INFO, "Computation Output is not null");
								// Fewer than three growth categories returns from the whole
								// method, not just this measure. Later measures are never
								// examined, while insights already added are kept.
								if(timeOverTimeGrowth.getCategoryGrowthMap().size()<3) {
									return;
								}
								TimeOverTimeInsight timeOverTimeInsight = new TimeOverTimeInsight(measure, dateCol,
										timeOverTimeGrowth, insightOverallConfiguration, insightMeta);

								// The date function is set separately from the constructor
								// arguments.
								timeOverTimeInsight.setDateFunction(dateCol.getFunction());

								// The same flag is passed to all four getters, so the check and
								// the insight's reported values agree.
								boolean includeZeroGrowth = true;
								// The insight is kept only when both extremes, category and rate,
								// are present.
								if (timeOverTimeInsight.getHighestGrowthCategory(includeZeroGrowth) != null
										&& timeOverTimeInsight.getHighestGrowthRate(includeZeroGrowth) != null
										&& timeOverTimeInsight.getLowestGrowthCategory(includeZeroGrowth) != null
										&& timeOverTimeInsight.getLowestGrowthRate(includeZeroGrowth) != null) {
									
									insightData.add(timeOverTimeInsight);
								}

							}

						}

					}
				}
			}
		} catch(NLPException ne) {
			// NLPException is rethrown as is, so the general catch below does not wrap it a second
			// time.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	
	
}
