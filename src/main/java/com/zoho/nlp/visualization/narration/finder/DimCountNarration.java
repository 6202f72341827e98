/*
 * Narrates the number of distinct values of a dimension. getNarrationInsightData reads the
 * insight's count, converts it to a GenericLong and hands off to getCountNarration. That static,
 * package-visible helper also accepts a column the count is taken across, builds the count holder,
 * and returns the result of NarrationVizUtil.getInsight.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericLong;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.DimCountInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.NarrationVisualization;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrates how many distinct values a dimension has.
 */
public class DimCountNarration implements NarrationVisualization {

	@Override
	public NarrationInsightData getNarrationInsightData(DescriptiveID insightData) throws NLPException {
		DimCountInsight dimCountInsight = (DimCountInsight) insightData;
		// A missing count holder or a missing value returns null before any conversion.
		if (dimCountInsight.getCount() == null || dimCountInsight.getCount().getValue() == null) {
			return null;
		}
		// longValue() drops any fraction. The across column is null here, so this path always uses
		// CASE1.
		return getCountNarration(dimCountInsight.getDimension(), null, new GenericLong(dimCountInsight.getCount().getValue().longValue()),
				dimCountInsight.getInsightGroup(), dimCountInsight.getInsightsOverallConfiguration());
	}

	/**
	 * CASE1 names the counted column only; CASE2 also the column it is counted across, when that
	 * column has a table and a column name. The counted column is plural for a count above 1.
	 */
	static NarrationInsightData getCountNarration(InsightColumn countColumn, InsightColumn acrossColumn, Numeric count, InsightGroup insightGroup,
			InsightsOverallConf insightsOverallConf) throws NLPException {
		List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
		// Plural flag: a count of 5 sets TRUE, while a count of 1 or 0 sets FALSE.
		insNRCols.add(new InsNRCol(countColumn, Boolean.TRUE, count.toLong() > 1 ? Boolean.TRUE : Boolean.FALSE));
		String insightSubCategory = "INSIGHT_COUNT_CASE1_SC";
		// An across column that lacks a table name or column name is ignored, and CASE1 is kept.
		if (acrossColumn != null && acrossColumn.getTableName() != null && acrossColumn.getColumnName() != null) {
			insNRCols.add(new InsNRCol(acrossColumn));
			insightSubCategory = "INSIGHT_COUNT_CASE2_SC";
		}
		InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder("INSIGHT_COUNT_CAT", insightSubCategory);
		insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()]));
		// The count is passed with no format, unlike the measure-based numbers elsewhere.
		insightNarrationHolder.setInsightNumVals(new InsNRNum[] { new InsNRNum(count, InsightNarrationType.NUMBER) });
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightsOverallConf);
	}

	@Override
	public String getTimeStatsKey() {
		return "DIM_COUNT_INSIGHT_NR";
	}

}
