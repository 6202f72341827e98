/*
 * Finds forecast insights for data with a date column. Each measure of the insight metadata that
 * passes validate is paired with a date dimension. The measure, the date dimension and any
 * criteria are converted into computation-engine types, and the engine is asked for a time series
 * with a forecast. Each non-null forecast result is wrapped as a TimeSeriesForecastInsight. An
 * optional ForecastInsightConfig can replace the metadata, force the date column and choose the
 * time-series API implementation. Any failure other than NLPException is wrapped, and one failing
 * measure ends the whole run.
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
import com.zoho.nlp.insights.finder.ForecastInsightConfig;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.TimeSeriesForecastInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForecastIF extends DescriptiveIF 
{
	private static final Logger LOGGER = Logger.getLogger(ForecastIF.class.getName());
	
	public ForecastIF(InsightMeta insightPCMeta, DBProp dbProp) 
	{
		super(insightPCMeta, dbProp);
	}
	
	public ForecastIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta,insightConfiguration,dbProp);
	}
	
	/**
	 * Reports TRUE; getInsightData keeps every per-run value, such as the chosen date column and
	 * the computation params, in local variables.
	 */
	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "DATE_INSIGHT_CATEGORY";
	}


	@Override
	public String getInsightSubCategoryLabel()
	{
		return "TREND";
	}


	@Override
	public String getDescriptiveNameForLog()
	{
		return "FORECAST";
	}


	@Override
	public String getTimeStatsKey()
	{
		return "FORECAST_INSIGHT";
	}
	
	/**
	 * Accepts a measure only when all of these hold: the dimensions hold at least one date column,
	 * and the second group of the seasonal split of those columns is non-empty; the measure is not
	 * PERCENT-typed; it has no window function or a NORMAL one; and it aggregates with one of the
	 * listed group functions. Only measureCols[0] is examined, so callers pass a one-element
	 * array. With no date dimensions it returns false without reading measureCols.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		InsightDimension[] dateColIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
		
		if(dateColIndeces.length > 0)
		{
			InsightMeasure measureCol = measureCols[0];
			
			// The measure's function is first mapped to its SQL form and then to the group-level
			// aggregate; a null aggregate fails the check below.
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			
			WindowFunction wf = (measureCol.getWindowFunction()!=null) ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			boolean noWindow = (( wf==null) || wf.equals(WindowFunction.NORMAL));
			// True when the second group is non-empty; getInsightData relies on this to take
			// element 0 of that group without a bounds check.
			boolean notSeasonal = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateColIndeces).getSecond().length > 0;
			boolean notPercent= (measureCol.getColumnType()!=ColumnType.PERCENT);
			
			// Example: a SUM measure with no window over a date column in the second group passes;
			// the same measure with a non-NORMAL window, or with PERCENT column type, gives false.
			return notPercent && noWindow && notSeasonal && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || 
					grpMeaFun == QueryFunction.FORMULA || grpMeaFun==QueryFunction.AVG || grpMeaFun==QueryFunction.MIN || grpMeaFun==QueryFunction.MAX || 
					grpMeaFun == QueryFunction.MEDIAN  || grpMeaFun == QueryFunction.STANDARD_DEVIATION   ||
					grpMeaFun==QueryFunction.MODE || grpMeaFun==QueryFunction.PERCENTILE|| grpMeaFun==QueryFunction.VARIANCE);
		}
		return false;
	}
	
	/**
	 * Results come from the private overload, using the inherited insightPCMeta and insightConfig;
	 * if it throws, nothing is returned and the insights already built are lost.
	 */
	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insights = new ArrayList<DescriptiveID>();
		InsightMeta insightMeta = this.insightPCMeta;
		getInsightData(insightMeta, insightConfig, insights);
		return insights.toArray(new DescriptiveID[insights.size()]);
	}
	
	private void getInsightData(InsightMeta insightMeta, InsightConf insightConfiguration, List<DescriptiveID> insightData) throws com.zoho.nlp.exception.NLPException
	{
		try
		{
			Integer targetDateColIndex=null;
			TimeSeriesAPIImplementation configuredAPIImpl = null;

			// Only a ForecastInsightConfig contributes overrides; any other config leaves the
			// inherited metadata, no target index and no API choice.
			if((insightConfiguration!=null) && (insightConfiguration instanceof ForecastInsightConfig))  
			{
				ForecastInsightConfig forecastInsightConfig=(ForecastInsightConfig)insightConfiguration;
				if(forecastInsightConfig!=null){
					if(forecastInsightConfig.getInsightMeta()!=null){
						insightMeta = forecastInsightConfig.getInsightMeta();
					}
					targetDateColIndex=forecastInsightConfig.getTargetDateColIndex();					
					 configuredAPIImpl = forecastInsightConfig.getApiImplementation();

				}
			}
			
			// Blacklisted metadata gives an empty result without any validation or engine call.
			if(!insightMeta.isMetaBlackListed())
			{
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				
				for(InsightMeasure measure : measureCols)
				{
					LOGGER.log(Level.INFO, "validating...");

					// Each measure is validated on its own, so a rejected measure does not stop
					// the others from producing insights.
					if(validate(new InsightMeasure[]{measure}, dimensionCols))
					{
						insightsTracer.addMessageAction(InsightStatsUtil
								.getDisplayStatsConstants(this.getTimeStatsKey()),
								new StringTrace("Validated"));
						LOGGER.log(Level.INFO, "validated");

						InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
						// The default date column is element 0 of the second group of the seasonal
						// split, which validate has already guaranteed to be non-empty.
						InsightDimension dateCol = InsightFinderUtil.getSeasonalAndNonSeasonalDateDims(dateCols).getSecond()[0];
						// The target index selects from the full dimension array, not from the
						// date subset, and the column it picks is not passed through validate;
						// index 2 picks dimensionCols[2] whatever the position of the date
						// columns.
						if(targetDateColIndex!=null){
							dateCol=dimensionCols[targetDateColIndex];
						}
						DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) this.dbProp.getInsightConfiguration();
						
						ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
						
						ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
						ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
						
						// Stays null when the metadata has no criteria, so the engine then
						// receives null rather than an empty array.
						ComputationCriteria[] computationCriterias = null;
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();
						if(insightCriterias!=null && insightCriterias.length>0){
							List<ComputationCriteria> criteriaList = new ArrayList<ComputationCriteria>();
							for(InsightCriteria criteria : insightCriterias) {
								criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
							}
							computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
							
						}
						
						//falls back to SERVICE when no api implementation is configured
						TimeSeriesAPIImplementation apiImplementation = (configuredAPIImpl!=null)?configuredAPIImpl:TimeSeriesAPIImplementation.SERVICE;
						ForecastConfiguration forecastConfiguration = new ForecastConfiguration(apiImplementation);
						
						// The request carries both a trend configuration at ZLABS_INSIGHTS scope
						// and the forecast configuration, but only the forecast result is read
						// below.
						TimeSeriesConfiguration timeSeriesConfiguration = new TimeSeriesConfiguration(new TrendConfiguration(TrendConfiguration.TrendScope.ZLABS_INSIGHTS),forecastConfiguration);
						
						TimeSeriesParams timeSeriesParams = new TimeSeriesParams(computationMeasure, computationDimension, timeSeriesConfiguration, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
						
						TimeSeries timeSeries = computationEngine.getTimeSeries(timeSeriesParams);
						
						// A series without a forecast result is skipped, so that measure
						// contributes no insight.
						if(timeSeries != null && timeSeries.getForecastResult() != null)
						{
							LOGGER.log(Level.INFO, "Computation Output is not null");
							TimeSeriesForecastInsight timeSeriesForecastInsight = new TimeSeriesForecastInsight(insightOverallConfiguration, timeSeries.getForecastResult(), measure, dateCol);
							
							insightData.add(timeSeriesForecastInsight);
						}
					}
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException passes through unchanged; anything else becomes INSIGHT_FAILED with the
			// original cause attached.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
}
