/*
 * Reports time-series outliers of each valid measure, split by the values of a non-date dimension.
 * getInsightData takes the date and non-date columns from optional CriteriaTSOutlierInsightConfig
 * indexes, or else from the first date dimension and the best non-date column. It converts the
 * measure, columns and criteria to computation-engine types. It then asks the engine for category
 * outliers, configured with the configuration's sorted category values. The per-category map is
 * read with MAX_CRITERIA_VALUES as its argument. A category becomes a CriteriaTSOutlierInsight
 * only when it has at least one lower or upper anomaly.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.computationengine.CategoryOutlierParams;
import com.zoho.nlp.computationengine.CategoryOutliers;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Outliers;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.OutlierConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CriteriaTSOutlierInsightConfig;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.CriteriaTSOutlierInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The outliers of the time series of a measure for each of the first values of the best
 * non-date dimension.
 */
public class CriteriaTSOutlierIF extends DescriptiveIF
{
	/**
	 * Passed to getCategoryOutliersZlabsMap when reading the per-category outliers. Changing it
	 * changes how many categories that call is asked for.
	 */
	private static final int MAX_CRITERIA_VALUES = 5;

	private static final Logger LOGGER = Logger.getLogger(CriteriaTSOutlierIF.class.getName());

	public CriteriaTSOutlierIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public CriteriaTSOutlierIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "OUTLIER";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "OUTLIER_FOR_CRITERIA";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "CRITERIA_TS_OUTLIER_INSIGHT";
	}

	/**
	 * A measure without a window function that is summed, counted or a formula, with both a date
	 * and a non-date dimension.
	 * The rule of the finder CriteriaTSOutlierInsight of this package.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensionCols)
	{
		// The fully qualified name is needed because CriteriaTSOutlierInsight is also imported
		// from the insightdata package for the insight objects built below. A new finder is made
		// per call with a null second argument.
		return new com.zoho.nlp.insights.category.singledate.singlenondate.CriteriaTSOutlierInsight(insightPCMeta, null, dbProp).validate(measureCol, dimensionCols);
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = getInsightMeta(CriteriaTSOutlierInsightConfig.class);
		try
		{
			Integer targetDateColIndex = null;
			Integer targetNonDateColIndex = null;
			// Other configuration types leave both indexes null, so the default column choice
			// applies.
			if(insightConfig instanceof CriteriaTSOutlierInsightConfig)
			{
				CriteriaTSOutlierInsightConfig config = (CriteriaTSOutlierInsightConfig) insightConfig;
				targetDateColIndex = config.getTargetDateColIndex();
				targetNonDateColIndex = config.getTargetNonDateColIndex();
			}
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for(InsightMeasure measureCol : insightMeta.getMeasures())
			{
				if(!validate(measureCol, dimensionCols))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
				// An index points into the full dimension array, not into the date-only split.
				InsightDimension dateCol = targetDateColIndex != null ? dimensionCols[targetDateColIndex] : dimIndeces.getFirst()[0];
				InsightDimension nonDateCol = targetNonDateColIndex != null ? dimensionCols[targetNonDateColIndex]
						: (InsightDimension) InsightColumnUtil.getBestColumn(dimIndeces.getSecond(), dbProp.getdBDetails());
				// The configuration is reread and the engine inputs rebuilt for each measure. The
				// criteria come from the resolved meta, so every measure is filtered the same way.
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
				ComputationDimension nonDateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(nonDateCol);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				// The outliers of the sorted categories of the non-date column, as the category trend takes them.
				CategoryConfiguration categoryConfiguration = new CategoryConfiguration(nonDateDimension, insightsOverallConfiguration.getSortedCategoryValues(),
						InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
				// A default OutlierConfiguration is used; only the category setup comes from this
				// finder.
				CategoryOutliers categoryOutliers = computationEngine.getOutlier(new CategoryOutlierParams(computationMeasure, dateDimension, nonDateDimension, computationCriterias,
						insightsOverallConfiguration.getcNEngineConfiguration(), categoryConfiguration, new OutlierConfiguration()));
				// The no-argument getter is checked for null before the limited getter is
				// iterated. A null result skips only this measure.
				if(categoryOutliers == null || categoryOutliers.getCategoryOutliersZlabsMap() == null)
				{
					continue;
				}
				for(Map.Entry<String, Outliers> entry : categoryOutliers.getCategoryOutliersZlabsMap(MAX_CRITERIA_VALUES).entrySet())
				{
					Outliers outliers = entry.getValue();
					// A category with null outliers, or with both anomaly maps null or empty,
					// produces no insight. A single lower anomaly with no upper ones is enough to
					// produce one.
					if(outliers != null && (hasAnomalies(outliers.getLowerAnomalies()) || hasAnomalies(outliers.getUpperAnomalies())))
					{
						// The category key is passed as the criteria value, and insights are added
						// in the map's iteration order.
						insightData.add(new CriteriaTSOutlierInsight(insightMeta, measureCol, nonDateCol, dateCol, entry.getKey(), outliers, insightsOverallConfiguration));
					}
				}
			}
		}
		catch(NLPException ne)
		{
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}

	/**
	 * Null and empty maps are treated alike, so callers need no separate null check.
	 */
	private static boolean hasAnomalies(Map<String, Map<String, Double>> anomalies)
	{
		return anomalies != null && !anomalies.isEmpty();
	}
}
