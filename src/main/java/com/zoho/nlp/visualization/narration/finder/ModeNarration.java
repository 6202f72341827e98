/*
 * Narrates a mode insight: the last entry of the mode map gives the value and its occurrence
 * count. Only when the count is above InsightConstants.MODE_MIN_THRESHOLD is the value converted
 * to a Numeric of the measure's column type and narrated. The narration holds the measure column,
 * the value in the column's format and the count as text, rendered through NarrationVizUtil.
 * Otherwise the result is null, as it is for the title, description and explanation hooks.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.computationengine.Mode;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.ModeInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.Map;

public class ModeNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		// The cast assumes a ModeInsight; other DescriptiveID subtypes throw ClassCastException.
		ModeInsight modeInsight = (ModeInsight) insightData;
		Mode mode = modeInsight.getMode();
		InsightMeasure measureCol = modeInsight.getMeasure();
		// The last entry of the mode map is taken as the mode value
		String targetVal = (String) ((Map.Entry) mode.getModeMap().entrySet().stream().reduce((one, two) -> two).get()).getKey();
		// Counts are kept as strings in the mode map, so "12" becomes 12L; a non-numeric count
		// throws NumberFormatException.
		Long occurences = Long.parseLong(mode.getModeMap().get(targetVal));
		// The comparison is strict: a count equal to the threshold is not narrated and the method
		// returns null.
		if (targetVal != null && occurences != null && occurences > InsightConstants.MODE_MIN_THRESHOLD.intValue()) {
			// Converting by column type lets the value be formatted with the measure's own number
			// format below.
			Numeric targetValue = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), targetVal);
			return getModeInsightNarration(targetValue, occurences, measureCol, modeInsight.getInsightGroup(),(DescriptiveIOConf)modeInsight.getInsightsOverallConfiguration());
		}
		return null;
	}

	@Override
	public String getTimeStatsKey() {
		return "MODE_INSIGHT_NR";
	}

	private static NarrationInsightData getModeInsightNarration(Numeric targetVal, Long occurences,
			 InsightColumn meaCol,  InsightGroup insightGroup, DescriptiveIOConf insightConfiguration) throws NLPException {
		String insightNarrationCategory = "INSIGHT_MODE_CAT";
		String insightNarrationSubCategory = "INSIGHT_SUB_CATEGORY_DEFAULT";

		InsNRNum insNRNum1 = new InsNRNum(meaCol.getFormat(), targetVal, InsightNarrationType.NUMBER);

		// The count goes in as text via string concatenation, so 12L becomes "12", while still
		// tagged with the NUMBER narration type.
		InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt("" + occurences, InsightNarrationType.NUMBER);

		InsNRCol insNRCol = new InsNRCol(meaCol);

		InsNRCol[] insNRCols = { insNRCol };
		InsNRNum[] insNRNum = { insNRNum1 };
		InsNRSingleTxt[] insNRTxt = { insNRTxt1 };

		// No dates or aggregation functions are set on this holder, only the column, the number
		// and the text.
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightNarrationCategory,insightNarrationSubCategory);
		insightNarrationHolder.setInsightCols(insNRCols);
		insightNarrationHolder.setInsightNumVals(insNRNum);
		insightNarrationHolder.setInsightTextVals(insNRTxt);

		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,insightConfiguration);
	}

	@Override
	public NarrationInsightData getInsightDataTitle(DescriptiveID insightData) throws NLPException {
		return null;
	}

	@Override
	public NarrationInsightData getInsightDataDescription(DescriptiveID insightData) throws NLPException {
		return null;
	}

	@Override
	public NarrationInsightData getInsightDataExplanation(DescriptiveID insightData) throws NLPException {
		return null;
	}

}
