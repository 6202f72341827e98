/*
 * Builds the narration data for a criteria-correlation insight. The interface entry point casts
 * the incoming insight and hands its correlated entity, dimension, group and configuration to a
 * static builder. The builder chooses an increase or decrease sub-category from the sign of the
 * correlation. It then fills a narration holder with three kinds of token: the measure as the only
 * column token, the two correlated category values as text tokens, and the coefficient as a number
 * token. NarrationVizUtil.getInsight turns that holder into the result. The title, description and
 * explanation hooks return null, so getNarrationInsightData is the only method here that produces
 * content.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.CriteriaCorrelationInsight;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

public class CriteriaCorrelationNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {

		// The cast assumes only CriteriaCorrelationInsight instances are routed to this class; any
		// other DescriptiveID fails with a ClassCastException.
		CriteriaCorrelationInsight criteriaCorrelationInsight = (CriteriaCorrelationInsight) insightData;

		CorrelatedEntity correlatedEntity = criteriaCorrelationInsight.getCorrelatedEntity();

		return getCriteriaCorrelationInsight(correlatedEntity,
				criteriaCorrelationInsight.getInsightDimension(), criteriaCorrelationInsight.getInsightGroup(),
				criteriaCorrelationInsight.getInsightsOverallConfiguration());
	}

	/**
	 * Returns null when there is no correlated entity; being static, it can be called without an
	 * instance of this class.
	 */
	protected static NarrationInsightData getCriteriaCorrelationInsight(CorrelatedEntity correlatedEntity,
			InsightDimension nonDateDimension, InsightGroup insightGroup,
			InsightsOverallConfiguration insightConfiguration) throws NLPException {
		if (correlatedEntity != null) {
			String insightCategory = null;
			String insightSubCategory = null;
			InsightNarrationType insightNarrationType = null;
			insightCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_CAT";

			Double correlation = correlatedEntity.getCorrelation();
			correlatedEntity.getpValue();

			// Only a strictly positive coefficient takes the increase branch, so 0.0 is narrated
			// with the decrease sub-category and NEGATIVE_NUMBER, the same as -0.3.
			if (correlation > 0.0) {
				insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_INC_SC";
				insightNarrationType = InsightNarrationType.POSITIVE_NUMBER;
			} else {
				insightSubCategory = "INSIGHT_ONLY_ONE_NONDATE_CORRELATION_DEC_SC";
				insightNarrationType = InsightNarrationType.NEGATIVE_NUMBER;
			}			
			
			InsNRCol insNRCol = new InsNRCol(correlatedEntity.getInsightMeasure(), Boolean.TRUE);
			// The pair holds the two category values whose correlation was measured; first and
			// second keep their order in the narration.
			Pair<String, String> criteriaValues = correlatedEntity.getCorrelatedEntites();
			String firstCatVal = criteriaValues.getFirst();
			String secondCatVal = criteriaValues.getSecond();
			
			// Both text tokens take the same dimension's alt token, because the two correlated
			// values come from that one non-date dimension.
			InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(firstCatVal, InsightNarrationType.KEY_TEXT_VALUE,
					Boolean.FALSE, Boolean.TRUE);
			insNRTxt1.setAltToken(nonDateDimension.getMetaAsAltToken());
			InsNRSingleTxt insNRTxt2 = new InsNRSingleTxt(secondCatVal, InsightNarrationType.KEY_TEXT_VALUE,
					Boolean.FALSE, Boolean.TRUE);
			insNRTxt2.setAltToken(nonDateDimension.getMetaAsAltToken());

			InsNRCol[] insNRCols = { insNRCol };
			InsNRSingleTxt[] insNRTxt = { insNRTxt1, insNRTxt2 };
			// The coefficient is narrated with a two-decimal-point setting, so a value such as
			// -0.4567 is passed as a GenericDouble with that format and the sign-based narration
			// type chosen above.
			NumberFormat nf = new NumberFormat();
			nf.setDecimalPoints(2);
			InsNRNum insNRNum = new InsNRNum(nf, new GenericDouble(correlation.doubleValue()),
					insightNarrationType);
			InsNRNum[] insiNRNums = { insNRNum };

			if (insightCategory != null && insightSubCategory != null) {
				InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCategory,
						insightSubCategory);
				insightNarrationHolder.setInsightCols(insNRCols);
				insightNarrationHolder.setInsightTextVals(insNRTxt);
				insightNarrationHolder.setInsightNumVals(insiNRNums);
				// The builder wraps the holder, and the group and configuration are passed
				// alongside it to produce the final narration data.
				return NarrationVizUtil.getInsight(
						new InsightNarratorBuilder(insightNarrationHolder), 
						insightGroup,
						insightConfiguration);
			}
		}
		return null;
	}

	@Override
	public String getTimeStatsKey() {
		// Fixed key under which this narration is identified for time statistics.
		return "CRITERIA_CORRELATION_INSIGHT_NR";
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
