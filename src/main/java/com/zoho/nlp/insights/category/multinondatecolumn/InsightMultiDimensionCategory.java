/*
 * Supplies the finders run for the multi-dimension category. LowVarianceMultiDimensionIF is always
 * built, and ThresholdForMultiDimTwoEnumIF is added only when the inherited priority is HIGH. Both
 * receive the category's own meta and database properties, so they work on the same data.
 */
package com.zoho.nlp.insights.category.multinondatecolumn;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.group.InsightPriority;

import java.util.ArrayList;
import java.util.List;

public class InsightMultiDimensionCategory extends InsightCategory {

	public static final String INSIGHT_CATEGORY_NAME = "MULTI_DIMENSION_INSIGHT_CATEGORY";

	public InsightMultiDimensionCategory(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}

	@Override
	public String getCategoryTag() {
		return INSIGHT_CATEGORY_NAME;
	}

	@Override
	public InsightFinder[] getInsightFinders() {
		List<InsightFinder> insightFinders = new ArrayList<>();
		
		insightFinders.add(new LowVarianceMultiDimensionIF(insightPCMeta, dbProp));
		
		InsightPriority insightPriority = getInsightPriority();
		// Any priority other than HIGH yields a one-element array holding only the low-variance
		// finder.
		if(insightPriority == InsightPriority.HIGH){
			insightFinders.add(new ThresholdForMultiDimTwoEnumIF(insightPCMeta, dbProp));
		}
		
		return insightFinders.toArray(new InsightFinder[insightFinders.size()]);
	}
}
