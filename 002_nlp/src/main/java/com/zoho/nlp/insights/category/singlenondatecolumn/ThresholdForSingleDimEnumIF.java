package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.computationengine.ThresholdLine;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.category.singledatecolumn.ThresholdForSingleDimDateIF;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.ChartAxis;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ThresholdForSingleDimEnumInsight;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * For each threshold of a measure plotted over a single text dimension on the X axis, the values
 * whose total reaches or exceeds it.
 */
public class ThresholdForSingleDimEnumIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(ThresholdForSingleDimEnumIF.class.getName());

	public ThresholdForSingleDimEnumIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public ThresholdForSingleDimEnumIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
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
		return "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "THRESHOLD";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "THRESHOLD_FOR_X_AXIS_DIM";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "THRESHOLD_INSIGHT";
	}

	/**
	 * Exactly one non-date dimension, on the X axis, no date dimension on an axis, and a measure
	 * as the date form requires.
	 */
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

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = insightPCMeta;
		try
		{
			if(insightConfig instanceof DescriptiveIC && ((DescriptiveIC) insightConfig).getInsightMeta() != null)
			{
				insightMeta = ((DescriptiveIC) insightConfig).getInsightMeta();
			}
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			Pair<InsightDimension[], InsightDimension[]> dateNonDateColumns = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
			InsightDimension[] dateCols = dateNonDateColumns.getFirst();
			InsightDimension[] nonDateCols = dateNonDateColumns.getSecond();
			for(InsightMeasure insightMeasure : insightMeta.getMeasures())
			{
				if(!validate(insightMeasure, dateCols, nonDateCols) || insightMeasure.getThresholds() == null)
				{
					continue;
				}
				if(insightsTracer != null)
				{
					insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
				}
				LOGGER.log(Level.INFO, "validated");
				DescriptiveIOConf conf = (DescriptiveIOConf) dbProp.getInsightConfiguration();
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
}
