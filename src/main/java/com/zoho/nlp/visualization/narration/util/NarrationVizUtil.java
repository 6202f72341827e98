package com.zoho.nlp.visualization.narration.util;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.timeseries.ExtremeValue;
import com.zoho.nlp.visualization.narration.NarrationInsightData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Helpers shared by the narration renderers of the visualization.
 */
public class NarrationVizUtil {

	private static final Logger LOGGER = Logger.getLogger(NarrationVizUtil.class.getName());

	/**
	 * Fills the builder's templates (the main holder, then each info holder) into a new narration
	 * of the given group.
	 */
	public static NarrationInsightData getInsight(InsightNarratorBuilder insightNarratorBuilder, InsightGroup insightGroup,
			InsightsOverallConfiguration insightsOverallConfiguration) throws NLPException {
		NarrationInsightData narrationInsightData = new NarrationInsightData(insightGroup);
		InsightNarrator.updateInsight(narrationInsightData, insightNarratorBuilder, insightsOverallConfiguration);
		return narrationInsightData;
	}

	/**
	 * The narration the insight narrator told for an insight, as the visualization renders it;
	 * null when the narrator told none.
	 */
	public static NarrationInsightData getInsight(Insight insight) {
		if (insight == null) {
			return null;
		}
		NarrationInsightData narrationInsightData = new NarrationInsightData(insight.getGroup());
		narrationInsightData.updateInsight(insight);
		return narrationInsightData;
	}

	/**
	 * Info line of a peak and valley insight for a measure value that no date accounts for.
	 */
	public static InsightNarrationHolder getInfoForPeakAndValleyInsight(InsightColumn measureColumn, InsightColumn dateColumn, String measValue) {
		InsightNarrationHolder info = new InsightNarrationHolder("INSIGHT_PEAK_VALLEY_CAT", "INFO_PEAK_VALLEY_UNACCOUNTED");
		InsNRCol insNRCol = new InsNRCol(measureColumn);
		InsNRDateFun insNRDateFun = new InsNRDateFun(dateColumn.getFunction());
		InsNRNum insNRNum = new InsNRNum(measureColumn.getFormat(), new GenericDouble(Double.parseDouble(measValue)), InsightNarrationType.NUMBER);
		info.setInsightCols(new InsNRCol[] { insNRCol });
		info.setInsightDateFuns(new InsNRDateFun[] { insNRDateFun });
		info.setInsightNumVals(new InsNRNum[] { insNRNum });
		return info;
	}

	/**
	 * True when the series is flat: its lowest and highest values are equal.
	 */
	public static boolean isMinMaxSame(Double min, Double max) {
		return min.equals(max);
	}

	/**
	 * The extreme values the visualization shows, from the engine's map of date to figures
	 * (ExtremeValue's keys): the ones that deviate most first, at most the configuration's maximum
	 * outlier insights (all of them when that is not set).
	 */
	public static ExtremeValue[] selectExtremeValues(Map<String, Map<String, Double>> extremeValues, InsightsOverallConf insightsOverallConf) {
		List<ExtremeValue> selected = new ArrayList<>();
		if (extremeValues != null) {
			for (Map.Entry<String, Map<String, Double>> entry : extremeValues.entrySet()) {
				Map<String, Double> figures = entry.getValue();
				selected.add(new ExtremeValue(entry.getKey(), figures.get(ExtremeValue.EXPECTED_VALUE), figures.get(ExtremeValue.ACTUAL_VALUE),
						figures.get(ExtremeValue.DIFFERENCE), figures.get(ExtremeValue.DEVIATION_PERCENTAGE), insightsOverallConf));
			}
		}
		selected.sort(Comparator.comparing((ExtremeValue extremeValue) -> extremeValue.getDeviationPercentage() == null ? 0d : Math.abs(extremeValue.getDeviationPercentage())).reversed());
		Integer max = insightsOverallConf == null ? null : insightsOverallConf.getMaxOutlierInsights();
		if (max != null && max >= 0 && max < selected.size()) {
			selected = selected.subList(0, max);
		}
		return selected.toArray(new ExtremeValue[0]);
	}

}
