/*
 * Turns each measure's thresholds into insights when the chart has exactly two non-date
 * dimensions, one on the X axis and one on the colour axis. getInsightData splits the meta's
 * dimensions into date and non-date columns. It keeps measures that pass validate and have a
 * non-null threshold list, then calls addInsights. addInsights finds the two axis dimensions and
 * hands them to the static addCategoryThresholdInsights. For each threshold, that helper gets a
 * category threshold line from ThresholdForSingleDimDateIF and builds one insight per category
 * value. With dateDimension true, the same helper builds the one-date-one-enum insight type
 * instead.
 */
package com.zoho.nlp.insights.category.multinondatecolumn;

import com.zoho.nlp.computationengine.CategoryThresholdLine;
import com.zoho.nlp.computationengine.ThresholdLine;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightExceptions;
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
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.insights.threshold.ThresholdResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.zoho.nlp.insights.insightdata.ThresholdForMultiDimOneDateOneEnumInsight;
import com.zoho.nlp.insights.insightdata.ThresholdForMultiDimTwoEnumInsight;

/**
 * For each threshold of a measure plotted over two text dimensions (one on the X axis, one on
 * the colour axis): per value of the colour dimension, the X values whose total reaches or
 * exceeds it.
 */
public class ThresholdForMultiDimTwoEnumIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(ThresholdForMultiDimTwoEnumIF.class.getName());

	public ThresholdForMultiDimTwoEnumIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public ThresholdForMultiDimTwoEnumIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	@Override
	public Boolean isThreadSafe()
	{
		// No instance field is written by the code shown, and each getInsightData call builds its
		// own result list.
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "MULTI_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "THRESHOLD";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "THRESHOLD_WITH_ENUM_FOR_CRITERIA";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "THRESHOLD_INSIGHT";
	}

	/**
	 * Exactly two text dimensions, one on the X axis and one on the colour axis, and a measure as
	 * the single-dimension forms require.
	 */
	public boolean validate(InsightMeasure insightMeasure, InsightDimension[] dateCols, InsightDimension[] nonDateCols)
	{
		// The count is checked first, so one or three text dimensions fail before any axis scan.
		// Both axis lookups must succeed, so two dimensions on the same axis also fail.
		return nonDateCols.length == 2 && getOnAxis(nonDateCols, ChartAxis.X_AXIS) != null && getOnAxis(nonDateCols, ChartAxis.COLOR_AXIS) != null
				&& ThresholdForSingleDimDateIF.isThresholdMeasure(insightMeasure);
	}

	/**
	 * Linear scan that compares chart axes by identity and returns the first match, or null when
	 * none matches. If two dimensions share an axis, the earlier array element wins.
	 */
	private static InsightDimension getOnAxis(InsightDimension[] dimensions, ChartAxis chartAxis)
	{
		for(InsightDimension dimension : dimensions)
		{
			if(dimension.getChartAxis() == chartAxis)
			{
				return dimension;
			}
		}
		return null;
	}

	/**
	 * Adds the insights of one validated measure: per value of the colour-axis dimension, the
	 * values of the X-axis dimension.
	 */
	protected void addInsights(List<DescriptiveID> insightData, InsightMeasure insightMeasure, InsightDimension[] dateCols, InsightDimension[] nonDateCols, InsightMeta insightMeta,
			DescriptiveIOConf conf) throws NLPException
	{
		// Runs only after validate has passed, so neither axis lookup returns null here. Passing
		// false selects the two-enum insight type.
		addCategoryThresholdInsights(insightData, insightMeasure, getOnAxis(nonDateCols, ChartAxis.X_AXIS), getOnAxis(nonDateCols, ChartAxis.COLOR_AXIS), false, insightMeta, conf);
	}

	/**
	 * For each threshold of the measure, per value of the category dimension, the values of the
	 * other dimension (a date dimension when dateDimension) whose total reaches or exceeds it.
	 */
	protected static void addCategoryThresholdInsights(List<DescriptiveID> insightData, InsightMeasure insightMeasure, InsightDimension dimension,
			InsightDimension categoryDimension, boolean dateDimension, InsightMeta insightMeta, DescriptiveIOConf conf) throws NLPException
	{
		// Precondition: getThresholds is non-null, which getInsightData ensures by skipping
		// measures whose list is null.
		for(Threshold threshold : insightMeasure.getThresholds())
		{
			CategoryThresholdLine categoryThresholdLine = ThresholdForSingleDimDateIF.getCategoryThresholdLine(insightMeasure, dimension, categoryDimension, threshold, insightMeta, conf);
			// A threshold with no computed line, or with no category map, yields no insights, and
			// the loop moves on to the next threshold.
			if(categoryThresholdLine == null || categoryThresholdLine.getCategoryThresholdLineMap() == null)
			{
				continue;
			}
			for(Map.Entry<String, ThresholdLine> entry : categoryThresholdLine.getCategoryThresholdLineMap().entrySet())
			{
				// The numeric value is resolved per category key, so one threshold can give a
				// different value for each colour value. A null value drops only that category.
				Double thresholdValue = ThresholdForSingleDimDateIF.getThresholdValue(threshold, entry.getKey());
				ThresholdLine thresholdLine = entry.getValue();
				if(thresholdValue == null || thresholdLine == null)
				{
					continue;
				}
				// Both lists are converted against the same resolved value and the measure's
				// column type. They stay as two separate lists: values above the line and values
				// on it.
				ArrayList<ThresholdResult> exceededValues = ThresholdForSingleDimDateIF.getThresholdResults(thresholdLine.getExceededList(), thresholdValue, insightMeasure.getColumnType());
				ArrayList<ThresholdResult> equalValues = ThresholdForSingleDimDateIF.getThresholdResults(thresholdLine.getEqualList(), thresholdValue, insightMeasure.getColumnType());
				// One insight is added per category entry, in the map's iteration order. Both
				// insight types take the category key and the other dimension in the same argument
				// positions.
				insightData.add(dateDimension
						? new ThresholdForMultiDimOneDateOneEnumInsight(insightMeta, insightMeasure, categoryDimension, entry.getKey(), dimension, exceededValues, equalValues, threshold, thresholdValue, conf)
						: new ThresholdForMultiDimTwoEnumInsight(insightMeta, insightMeasure, categoryDimension, entry.getKey(), dimension, exceededValues, equalValues, threshold, thresholdValue, conf));
			}
		}
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		// This call sits outside the try, so an exception from getInsightMeta is not wrapped as
		// INSIGHT_FAILED.
		InsightMeta insightMeta = getInsightMeta(DescriptiveIC.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				// A blacklisted meta yields an empty array, not null.
				return new DescriptiveID[0];
			}
			Pair<InsightDimension[], InsightDimension[]> dateNonDateColumns = InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions());
			InsightDimension[] dateCols = dateNonDateColumns.getFirst();
			InsightDimension[] nonDateCols = dateNonDateColumns.getSecond();
			for(InsightMeasure insightMeasure : insightMeta.getMeasures())
			{
				// Failing measures are skipped one by one. Each remaining measure adds zero or
				// more insights.
				if(!validate(insightMeasure, dateCols, nonDateCols) || insightMeasure.getThresholds() == null)
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				// The configuration is cast to DescriptiveIOConf. Any other type throws
				// ClassCastException, which the generic catch below wraps as INSIGHT_FAILED.
				DescriptiveIOConf conf = (DescriptiveIOConf) dbProp.getInsightConfiguration();

				addInsights(insightData, insightMeasure, dateCols, nonDateCols, insightMeta, conf);
			}
		}
		catch(NLPException ne)
		{
			// An NLPException is rethrown unchanged so its own code survives. Every other
			// exception becomes INSIGHT_FAILED with the cause attached.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}
