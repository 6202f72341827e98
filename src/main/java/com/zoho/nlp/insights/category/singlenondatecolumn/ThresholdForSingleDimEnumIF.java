package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.computationengine.ThresholdLine;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.category.multinondatecolumn.ThresholdForMultiDimTwoEnumIF;
import com.zoho.nlp.insights.category.singledatecolumn.ThresholdForSingleDimDateIF;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.ChartAxis;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ThresholdForSingleDimEnumInsight;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.List;

/**
 * For each threshold of a measure plotted over a single text dimension on the X axis, the values
 * whose total reaches or exceeds it. It runs as the two-text-dimension finder does, with its own
 * rule and insights.
 */
public class ThresholdForSingleDimEnumIF extends ThresholdForMultiDimTwoEnumIF
{
	public ThresholdForSingleDimEnumIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public ThresholdForSingleDimEnumIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "THRESHOLD_FOR_X_AXIS_DIM";
	}

	/**
	 * Exactly one non-date dimension, on the X axis, no date dimension on an axis, and a measure
	 * as the date form requires.
	 */
	@Override
	public boolean validate(InsightMeasure insightMeasure, InsightDimension[] dateCols, InsightDimension[] nonDateCols)
	{
		boolean thresholdDimensionAllowed = nonDateCols.length == 1 && nonDateCols[0].getChartAxis() == ChartAxis.X_AXIS && nonDateCols[0].getColumnType() != ColumnType.DATE;
		boolean dateColCheck = dateCols.length == 0 || dateCols[0].getChartAxis() == ChartAxis.UNSET;
		return thresholdDimensionAllowed && dateColCheck && ThresholdForSingleDimDateIF.isThresholdMeasure(insightMeasure);
	}

	/**
	 * A constant threshold, one computed over the entire table (by a function or from a measure):
	 * these have a single value, its static value.
	 */
	private boolean hasSingleValue(Threshold threshold)
	{
		Function thresholdFunction = threshold.getFunction();
		boolean entireTable = threshold.getScope() == Threshold.Scope.ENTIRE_TABLE;
		return thresholdFunction == Function.CONSTANT || (thresholdFunction != null && entireTable)
				|| (thresholdFunction == null && threshold.getThresholdMeasure() != null && entireTable);
	}

	/**
	 * Adds the insights of one validated measure: for each threshold of a single value, the values
	 * of the X-axis dimension.
	 */
	@Override
	protected void addInsights(List<DescriptiveID> insightData, InsightMeasure insightMeasure, InsightDimension[] dateCols, InsightDimension[] nonDateCols, InsightMeta insightMeta,
			DescriptiveIOConf conf) throws NLPException
	{
		for(Threshold threshold : insightMeasure.getThresholds())
		{
			Double thresholdValue = threshold.getThesholdStaticValue();
			if(!hasSingleValue(threshold) || thresholdValue == null)
			{
				continue;
			}
			ThresholdLine thresholdLine = ThresholdForSingleDimDateIF.getThresholdLine(insightMeasure, nonDateCols[0], thresholdValue, insightMeta, conf);
			if(thresholdLine != null)
			{
				insightData.add(new ThresholdForSingleDimEnumInsight(insightMeasure, nonDateCols[0],
						ThresholdForSingleDimDateIF.getThresholdResults(thresholdLine.getExceededList(), thresholdValue, insightMeasure.getColumnType()),
						ThresholdForSingleDimDateIF.getThresholdResults(thresholdLine.getEqualList(), thresholdValue, insightMeasure.getColumnType()), threshold, thresholdValue, conf));
			}
		}
	}
}
