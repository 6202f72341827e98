/*
 * Finds measures whose totals over the single non-date dimension vary little. getInsightData takes
 * each measure of the meta that passes validate and asks the computation engine for its
 * coefficient of variation over that dimension, filtered by the meta's criteria. Each coefficient
 * at or below the threshold becomes a LowVarianceInsight data object. The label methods give the
 * keys the results are reported and timed under.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.computationengine.CoEffVariation;
import com.zoho.nlp.computationengine.params.CoEffVariationParams;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.finder.LowVarianceInsightConfig;
import com.zoho.nlp.insights.insightdata.LowVarianceInsight;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A measure whose totals over the values of its single non-date dimension vary little: their
 * coefficient of variation is at most 15 percent.
 */
public class LowVarianceIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(LowVarianceIF.class.getName());
	/**
	 * Compared inclusively with the engine's coefficient as it comes back, so 15.0 yields an
	 * insight and 15.01 does not.
	 */
	private static final Double THRESHOLD_LOW_VARIANCE_PERCENTAGE = 15D;

	public LowVarianceIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public LowVarianceIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}

	/**
	 * These labels and the log name are the same as in LowVarianceInsight, so both finders report
	 * under the same category keys.
	 */
	@Override
	public String getInsightCategoryLabel()
	{
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "VARIANCE";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "LOW_VARIANCE_SINGLE_DIMENSION";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "LOW_VARIANCE_INSIGHT";
	}

	/**
	 * Exactly one non-date dimension and a measure without a window function that is summed or
	 * counted.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols)
	{
		// Only the non-date half of the split is used, so date dimensions never block a match:
		// [Date, Region] passes, while [Region, Product] fails.
		InsightDimension[] nonDateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getSecond();
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		// The aggregate comes from the measure's own function, mapped to SQL and then to its
		// grouped form; DISTINCT_COUNT is accepted alongside SUM and COUNT.
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(measureCol.getFunction()));
		return noWindow && nonDateCols.length == 1
				&& (sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.COUNT || sqlMeaAggFun == QueryFunction.DISTINCT_COUNT);
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = getInsightMeta(LowVarianceInsightConfig.class);
		try
		{
			// A blacklisted meta yields an empty array rather than an error.
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			// The dimensions are read once and shared by every measure, so whether a measure
			// passes depends only on that measure.
			InsightDimension[] dimensions = insightMeta.getDimensions();
			for(InsightMeasure measure : insightMeta.getMeasures())
			{
				if(!validate(measure, dimensions))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// validate has just required exactly one non-date dimension, so index 0 is always
				// present here.
				InsightDimension nonDateDim = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getSecond()[0];
				// The configuration must be a DescriptiveIOConf; any other type throws
				// ClassCastException, which is wrapped as INSIGHT_FAILED below.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
				ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateDim);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				CoEffVariation coEffVariation = computationEngine.getCV(new CoEffVariationParams(computationMeasure, computationDimension, computationCriterias,
						insightsOverallConfiguration.getcNEngineConfiguration()));
				// A null result or a null coefficient skips the measure instead of failing the
				// run. A coefficient of 9.876 passes, and the unrounded value is tested before
				// formatting to two digits.
				if(coEffVariation != null && coEffVariation.getCv() != null && coEffVariation.getCv() <= THRESHOLD_LOW_VARIANCE_PERCENTAGE)
				{
					GenericDouble roundOffPCT = new GenericDouble(coEffVariation.getCv());
					roundOffPCT.setFormatDigits(2);
					insightData.add(new LowVarianceInsight(measure, nonDateDim, roundOffPCT, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException is rethrown unchanged so its own code is kept. Any other exception
			// becomes INSIGHT_FAILED, and insights already collected are discarded.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		// The results follow the meta's measure order.
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
