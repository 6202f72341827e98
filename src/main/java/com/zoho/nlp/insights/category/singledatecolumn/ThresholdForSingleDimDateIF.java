package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.CategoryThresholdLine;
import com.zoho.nlp.computationengine.CategoryThresholdParams;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.ThresholdLine;
import com.zoho.nlp.computationengine.configuration.ThresholdConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.ThresholdParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.category.multinondatecolumn.ThresholdForMultiDimTwoEnumIF;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.ChartAxis;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdResult;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.insightdata.ThresholdForSingleDimDateInsight;

/**
 * For each threshold of a measure plotted over a single date dimension on the X axis, the dates
 * whose value reaches or exceeds it. It runs as the two-text-dimension finder does, with its own
 * rule and insights.
 */
public class ThresholdForSingleDimDateIF extends ThresholdForMultiDimTwoEnumIF
{
	public ThresholdForSingleDimDateIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public ThresholdForSingleDimDateIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "DATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "THRESHOLD_FOR_X_AXIS_DATE";
	}

	/**
	 * Exactly one date dimension, on the X axis, no non-date dimension on an axis, and a
	 * non-percent measure without a window function that is summed, counted, averaged or a
	 * formula.
	 */
	@Override
	public boolean validate(InsightMeasure insightMeasure, InsightDimension[] dateCols, InsightDimension[] nonDateCols)
	{
		boolean thresholdDateAllowed = dateCols.length == 1 && dateCols[0].getChartAxis() == ChartAxis.X_AXIS;
		boolean textColCheck = true;
		for(InsightDimension nonDateCol : nonDateCols)
		{
			if(nonDateCol.getChartAxis() != ChartAxis.UNSET)
			{
				textColCheck = false;
			}
		}
		return thresholdDateAllowed && textColCheck && isThresholdMeasure(insightMeasure);
	}

	public static boolean isThresholdMeasure(InsightMeasure insightMeasure)
	{
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(insightMeasure, InsightFinderUtil.getSQLFunction(insightMeasure.getFunction()));
		WindowFunction wf = insightMeasure.getWindowFunction() != null ? insightMeasure.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		boolean notPercent = insightMeasure.getColumnType() != ColumnType.PERCENT;
		return notPercent && noWindow && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT
				|| grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG);
	}

	/**
	 * The results of one list of a threshold line (value text and percent above the threshold
	 * per dimension value), read with the measure's column type.
	 */
	public static ArrayList<ThresholdResult> getThresholdResults(Map<String, Pair<String, Double>> thresholdMap, Double thresholdValue, ColumnType columnType)
	{
		ArrayList<ThresholdResult> results = new ArrayList<>();
		if(thresholdMap != null)
		{
			for(Map.Entry<String, Pair<String, Double>> entry : thresholdMap.entrySet())
			{
				ThresholdResult thresholdResult = new ThresholdResult(entry.getKey());
				thresholdResult.setThresholdValue(thresholdValue);
				thresholdResult.setActualValue(InsightSQLiteUtil.getNumericVal(columnType, entry.getValue().getFirst()));
				thresholdResult.setPctIncrease(InsightSQLiteUtil.getNumericVal(columnType, String.valueOf(entry.getValue().getSecond())));
				results.add(thresholdResult);
			}
		}
		return results;
	}

	/**
	 * The threshold line of a measure over a dimension; null when the engine finds none.
	 */
	public static ThresholdLine getThresholdLine(InsightMeasure insightMeasure, InsightDimension dimension, Double thresholdValue, InsightMeta insightMeta, DescriptiveIOConf conf) throws NLPException
	{
		ComputationEngine computationEngine = conf.getComputationEngine();
		ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure);
		ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dimension);
		ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
		return computationEngine.getThreshold(new ThresholdParams(computationMeasure, computationDimension, computationCriterias, conf.getcNEngineConfiguration(),
				new ThresholdConfiguration(thresholdValue, null)));
	}

	/**
	 * The threshold line of a measure over a dimension for each value of a category dimension:
	 * against the threshold's single value (whole table, or a constant), else against each
	 * category's own value.
	 */
	public static CategoryThresholdLine getCategoryThresholdLine(InsightMeasure insightMeasure, InsightDimension dimension, InsightDimension categoryDimension, Threshold threshold,
			InsightMeta insightMeta, DescriptiveIOConf conf) throws NLPException
	{
		ThresholdConfiguration thresholdConfiguration;
		if(threshold.getScope() == Threshold.Scope.PER_CELL && threshold.getFunction() != Function.CONSTANT)
		{
			if(threshold.getThresholdValuesPerCell() == null)
			{
				return null;
			}
			thresholdConfiguration = new ThresholdConfiguration(null, new HashMap<>(threshold.getThresholdValuesPerCell()));
		}
		else
		{
			thresholdConfiguration = new ThresholdConfiguration(threshold.getThesholdStaticValue(), null);
		}
		ComputationEngine computationEngine = conf.getComputationEngine();
		return computationEngine.getThreshold(new CategoryThresholdParams(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure),
				ComputationEngineConversion.convertInsightDimToComputationDim(dimension), ComputationEngineConversion.convertInsightDimToComputationDim(categoryDimension),
				ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria()), conf.getcNEngineConfiguration(), thresholdConfiguration));
	}

	/**
	 * The value a category is held against: the threshold's single value, else its own.
	 */
	public static Double getThresholdValue(Threshold threshold, String category)
	{
		if(threshold.getThesholdStaticValue() != null)
		{
			return threshold.getThesholdStaticValue();
		}
		return threshold.getThresholdValuesPerCell() != null ? threshold.getThresholdValuesPerCell().get(category) : null;
	}

	/**
	 * Adds the insights of one validated measure: for each threshold of a single value, the dates.
	 */
	@Override
	protected void addInsights(List<DescriptiveID> insightData, InsightMeasure insightMeasure, InsightDimension[] dateCols, InsightDimension[] nonDateCols, InsightMeta insightMeta,
			DescriptiveIOConf conf) throws NLPException
	{
		for(Threshold threshold : insightMeasure.getThresholds())
		{
			Double thresholdValue = threshold.getThesholdStaticValue();
			if(thresholdValue == null)
			{
				continue;
			}
			ThresholdLine thresholdLine = getThresholdLine(insightMeasure, dateCols[0], thresholdValue, insightMeta, conf);
			if(thresholdLine != null)
			{
				insightData.add(new ThresholdForSingleDimDateInsight(insightMeasure, dateCols[0],
						getThresholdResults(thresholdLine.getExceededList(), thresholdValue, insightMeasure.getColumnType()),
						getThresholdResults(thresholdLine.getEqualList(), thresholdValue, insightMeasure.getColumnType()), threshold, thresholdValue, conf));
			}
		}
	}
}
