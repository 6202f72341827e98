package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.exception.NLPException;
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

import java.util.List;

/**
 * For each threshold of a measure plotted over a date and a text dimension (one on the X axis,
 * the other on the colour axis): per value of the text dimension, the dates whose value reaches
 * or exceeds it. It runs as the two-text-dimension finder does, with its own rule and columns.
 */
public class ThresholdForMultiDimOneDateOneEnumIF extends ThresholdForMultiDimTwoEnumIF
{
	public ThresholdForMultiDimOneDateOneEnumIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public ThresholdForMultiDimOneDateOneEnumIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "CRITERIA_INSIGHT_CATEGORY";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "THRESHOLD_WITH_DATE_FOR_CRITERIA";
	}

	/**
	 * One date and one text dimension, each on the X or the colour axis, and a measure as the
	 * single-dimension forms require.
	 */
	@Override
	public boolean validate(InsightMeasure insightMeasure, InsightDimension[] dateCols, InsightDimension[] nonDateCols)
	{
		return dateCols.length == 1 && nonDateCols.length == 1 && isPlotted(dateCols[0]) && isPlotted(nonDateCols[0])
				&& dateCols[0].getChartAxis() != nonDateCols[0].getChartAxis() && ThresholdForSingleDimDateIF.isThresholdMeasure(insightMeasure);
	}

	private static boolean isPlotted(InsightDimension dimension)
	{
		return dimension.getChartAxis() == ChartAxis.X_AXIS || dimension.getChartAxis() == ChartAxis.COLOR_AXIS;
	}

	/**
	 * Per text value, the series over the dates.
	 */
	@Override
	protected void addInsights(List<DescriptiveID> insightData, InsightMeasure insightMeasure, InsightDimension[] dateCols, InsightDimension[] nonDateCols, InsightMeta insightMeta,
			DescriptiveIOConf conf) throws NLPException
	{
		addCategoryThresholdInsights(insightData, insightMeasure, dateCols[0], nonDateCols[0], true, insightMeta, conf);
	}
}
