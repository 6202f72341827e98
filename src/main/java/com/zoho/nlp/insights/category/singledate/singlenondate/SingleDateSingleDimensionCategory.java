/*
 * Builds the list of finders for the single-date, single-dimension criteria category based on the
 * inherited priority. Each finder receives the category's meta and database properties.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.group.InsightPriority;

import java.util.ArrayList;
import java.util.List;

/**
 * single date single concept insight category.
 * 
 *
 */
public class SingleDateSingleDimensionCategory extends InsightCategory {

	/**
	 * This tag matches the category label reported by MeasureCategoryValCorrelationIF and
	 * SingleDateNonDateAggIF.
	 */
	public static final String INSIGHT_CATEGORY_NAME = "CRITERIA_INSIGHT_CATEGORY";

	public SingleDateSingleDimensionCategory(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}

	@Override
	public String getCategoryTag() {
		return INSIGHT_CATEGORY_NAME;
	}

	@Override
	public InsightFinder[] getInsightFinders() {
		List<InsightFinder> insights = new ArrayList<>();

		InsightPriority insightPriority = getInsightPriority();
		// LOW gets no finders at all; every other priority gets these four.
		if (insightPriority != InsightPriority.LOW) {
			insights.add(new CategoryLastDateTrendIF(insightPCMeta, dbProp));
			insights.add(new LargestSingleInclineDeclineIF(insightPCMeta, dbProp));
			insights.add(new SteadyShareIF(insightPCMeta, dbProp));
			insights.add(new MeasureCategoryValCorrelationIF(insightPCMeta, dbProp));
		}

		// HIGH and DEFAULT also get these five, for nine finders in total. A priority that is none
		// of LOW, HIGH or DEFAULT runs only the first four.
		if ((insightPriority == InsightPriority.HIGH || insightPriority == InsightPriority.DEFAULT)) {
			insights.add(new SingleDateNonDateAggIF(insightPCMeta, dbProp));
			insights.add(new CriteriaWiseInclineDeclineIF(insightPCMeta, dbProp));
			insights.add(new CriteriaTimeSeriesIF(insightPCMeta, dbProp));
			insights.add(new CriteriaTSOutlierIF(insightPCMeta, dbProp));
			insights.add(new ThresholdForMultiDimOneDateOneEnumIF(insightPCMeta, dbProp));
		}

		// Finders are returned in the order they were added.
		return insights.toArray(new InsightFinder[insights.size()]);
	}

}
