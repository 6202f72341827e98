/*
 * Builds one diagnostic narration for the contributors of a key influencer's value. The key
 * influencer's value and then each contributor fill the text slots, and each contributor's change
 * fills a number slot in the same order. The sign of the first change picks growth or decline, and
 * the contributor count picks the case. The measure, the contributor dimension and the key
 * influencer dimension fill the column slots, and the target and previous dates fill the date
 * slots. No title or description is produced.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.insightdata.TopContributorsOfKeyInfInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.unit.UnitType;
import com.zoho.nlp.visualization.narration.DiagnosticNarrationVisualization;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Narrates the values of another column that changed most within a key influencer's value between
 * the previous and the target date: text1 the key influencer's value, text2 onwards the
 * contributors (one to three, CASE1 to CASE3) with their changes num1 onwards.
 */
public class TopContributorsOfKeyInfNarration implements DiagnosticNarrationVisualization {

	@Override
	public NarrationInsightData getDiagnosticNarrationInsightData(DiagnosticID diagnosticInsightData) throws NLPException {
		TopContributorsOfKeyInfInsight insight = (TopContributorsOfKeyInfInsight) diagnosticInsightData;
		InsightMeasure measure = insight.getMeasure();
		DiagnosticIOConf insightsOverallConfiguration = (DiagnosticIOConf) insight.getInsightsOverallConfiguration();
		// When the measure has no format, changes are shown with two decimals and thousands,
		// millions or billions units.
		Format numberFormat = measure.getFormat() != null ? measure.getFormat() : new NumberFormat(2, UnitType.THOUSANDS_MILLIONS_BILLIONS);

		List<InsNRTxt> insNRTxts = new ArrayList<>();
		List<InsNRNum> insNRNums = new ArrayList<>();
		// The key influencer's value is added first so that it becomes text1; contributor names
		// follow in the map's iteration order.
		insNRTxts.add(new InsNRSingleTxt(insight.getKeyInfValue(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE));
		// The contributors all changed in the requested direction.
		boolean growth = insight.getContributorChanges().values().iterator().next() > 0;
		// The growth value above comes from the first entry alone: a change above zero means
		// growth, and zero or less means decline. An empty map makes next() throw
		// NoSuchElementException, so at least one contributor must be present.
		for (Map.Entry<String, Double> contributor : insight.getContributorChanges().entrySet()) {
			insNRTxts.add(new InsNRSingleTxt(contributor.getKey(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE));
			// Every number takes the type chosen by growth, not by the sign of its own change.
			insNRNums.add(new InsNRNum(numberFormat, new GenericDouble(contributor.getValue()), growth ? InsightNarrationType.POSITIVE_NUMBER : InsightNarrationType.NEGATIVE_NUMBER));
		}
		// The case number is the count of contributors, so two growing contributors give
		// INSIGHT_KEY_INF_CAT_GROWTH_CASE2.
		String insightSubCategory = (growth ? "INSIGHT_KEY_INF_CAT_GROWTH_CASE" : "INSIGHT_KEY_INF_CAT_DECLINE_CASE") + insNRNums.size();

		// When the axis label was modified, the single function slot holds null instead of the
		// measure's function, so the array length stays one.
		InsNRFun[] insNRFuns = { !InsightColumnUtil.isAxisLabelModified(measure) ? new InsNRFun(measure.getFunction(), Boolean.FALSE) : null };
		// col1 is the measure, col2 the contributor dimension and col3 the key influencer
		// dimension; only col2 has its third flag set.
		InsNRCol[] insNRCols = { new InsNRCol(measure, Boolean.FALSE, Boolean.FALSE), new InsNRCol(insight.getContributorDimension(), Boolean.FALSE, Boolean.TRUE),
				new InsNRCol(insight.getKeyInfDimension(), Boolean.FALSE, Boolean.FALSE) };
		// date1 the target date, date2 the previous date, both epoch milliseconds.
		InsNRDate[] insNRDates = { new InsNRDate(true, insightsOverallConfiguration, insight.getTargetDateDimension().getFunction(), insight.getTargetDate()),
				new InsNRDate(true, insightsOverallConfiguration, insight.getTargetDateDimension().getFunction(), insight.getPrevDate()) };

		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_KEYIF_TOP_CONTRIBUTORS", insightSubCategory);
		insightNarrationHolder.setInsightFuns(insNRFuns);
		insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[0]));
		insightNarrationHolder.setInsightCols(insNRCols);
		insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[0]));
		insightNarrationHolder.setInsightDates(insNRDates);
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insight.getInsightGroup(), insightsOverallConfiguration);
	}

	/**
	 * This insight has no separate title or description, so both methods return null.
	 */
	@Override
	public NarrationInsightData getInsightDataTitle(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public NarrationInsightData getInsightDataDescription(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public String getTimeStatsKey() {
		return "TOP_CONTRIBUTORS_OF_KEY_INF_INSIGHT_NR";
	}
}
