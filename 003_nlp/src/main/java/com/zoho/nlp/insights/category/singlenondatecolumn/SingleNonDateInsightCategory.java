/*
 * Groups the insight finders that work on a single non-date dimension under one category tag. Each
 * call to getInsightFinders builds a fresh set of five finders in the order they are added. Every
 * finder shares the category's meta, DB API and DB properties.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;

import java.util.ArrayList;
import java.util.List;

public class SingleNonDateInsightCategory extends InsightCategory {

	/**
	 * LowVarianceInsight, ParetoAnalysisInsight and SkewnessInsight return this value as their
	 * category label.
	 */
	public static final String INSIGHT_CATEGORY_NAME = "SINGLE_DIMENSION_INSIGHT_CATEGORY";
	
	public SingleNonDateInsightCategory(InsightPCMeta insightPCMeta,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	@Override
	public String getCategoryTag() {
		return INSIGHT_CATEGORY_NAME;
	}

	@Override
	public InsightFinder[] getInsightFinders() {
		List<InsightFinder> insights = new ArrayList<InsightFinder>();
		insights.add(new ParetoAnalysisInsight(insightPCMeta, insightDBAPIImpl, dbProp));
		insights.add(new DimMInMaxInisght(insightPCMeta, insightDBAPIImpl, dbProp));
		insights.add(new SkewnessInsight(insightPCMeta, insightDBAPIImpl, dbProp));
		insights.add(new LowVarianceInsight(insightPCMeta, insightDBAPIImpl, dbProp));
		insights.add(new ThresholdForSingleDimEnum(insightPCMeta, insightDBAPIImpl, dbProp));
		return insights.toArray(new InsightFinder[insights.size()]);
	}
}
