/*
 * Holds a measure's grand-total aggregate and builds its narration group. The group name comes
 * from the measure alone, its rank scores come from the measure, and the insight label is chosen
 * from the dimension's column type and the aggregate's range.
 */
package com.zoho.nlp.insights.insightdata;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.logging.Logger;

public class SumInsight extends DescriptiveID {
	private static final Logger LOGGER = Logger.getLogger(SumInsight.class.getName());
	private Aggregate aggregate;
	private InsightMeasure measure;
	private InsightDimension dimension;
	public InsightDimension getDimension() {
		return dimension;
	}

	public SumInsight(InsightMeasure measure, InsightDimension dimension, Aggregate aggregate,
			DescriptiveIOConf insightsOverallConfiguration) {
		super(insightsOverallConfiguration);
		this.aggregate = aggregate;
		this.measure = measure;
		this.dimension=dimension;
	}

	@Override
	public InsightGroup getInsightGroup() {
		InsightsNarrationEngine insightsNarrationEngine = new InsightsNarrationEngine();
		// Empty dimension and criteria arrays make the group name depend only on the measure.
		String groupName = insightsNarrationEngine.getGroupName2(new InsightMeasure[] { getMeasure() },
				new InsightDimension[] {}, new InsightCriteria[] {},
				(DescriptiveIOConf) getInsightsOverallConfiguration());
		InsightRootType insightRootType = InsightRootType.MEASURE;
		InsightType insightType = InsightType.Parent;

		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType,
				getInsightsOverallConfiguration().getLanguage());
		insightGroup.setRankScore(getMeasure().getRankScore());
		insightGroup.setCategoryLabel("AGGREGATE_INSIGHT_CATEGORY");
		insightGroup.setSubCategoryLabel("GRAND_TOTAL");
		insightGroup.setCategoryRankScore(measure.getRankScore());
		// CASE1 is the default, and the two checks below may overwrite it. They require opposite
		// column types (not DATE, then DATE), so at most one of them applies.
		insightGroup.setInsightLabel("INSIGHT_SUM_CASE1_SC");
		
		// For example, a non-date dimension with both table and column names gives CASE2, while a
		// null dimension keeps CASE1.
		if (dimension != null && dimension.getTableName() != null && dimension.getColumnName() != null && dimension.getColumnType() != ColumnType.DATE) {
			insightGroup.setInsightLabel("INSIGHT_SUM_CASE2_SC");
		}
		// When the dimension is a date, aggregate must not be null and the range's first value
		// must not be null, or this line throws. A range (Jan, Mar) gives CASE3, while (Jan, Jan)
		// keeps CASE1.
		if (dimension != null && dimension.getColumnType() == ColumnType.DATE && aggregate.getRange()!=null && !(aggregate.getRange().getFirst()).equals(aggregate.getRange().getSecond())) {
			insightGroup.setInsightLabel("INSIGHT_SUM_CASE3_SC");
		}
		insightGroup.setDisplayName("Sum");
		return insightGroup;
	}
	
	public Aggregate getAggregate() {
		return aggregate;
	}

	public InsightMeasure getMeasure() {
		return measure;
	}

}
