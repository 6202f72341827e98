/*
 * Supplies the single-dimension insight category: its tag identifies the category, and each call
 * to getInsightFinders builds four new finders from the inherited insightPCMeta and dbProp and
 * returns them as an array.
 */
package com.zoho.nlp.insights.category.singlenondatecolumn;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;

import java.util.ArrayList;
import java.util.List;

public class SingleNonDateInsightCategory extends InsightCategory {

	public static final String INSIGHT_CATEGORY_NAME		=	"SINGLE_DIMENSION_INSIGHT_CATEGORY";
	
    public SingleNonDateInsightCategory(InsightMeta insightPCMeta, DBProp dbProp) {
        super(insightPCMeta, dbProp);
    }

    @Override
    public String getCategoryTag() {
        return INSIGHT_CATEGORY_NAME;
    }

    @Override
    public InsightFinder[] getInsightFinders() {
    	List<InsightFinder> insights = new ArrayList<>();

    	// The returned array keeps this insertion order, so Pareto analysis comes first and the
    	// threshold finder comes last.
    	insights.add(new ParetoAnalysisIF(insightPCMeta, dbProp));
    	insights.add(new DimMInMaxIF(insightPCMeta, dbProp));
    	insights.add(new LowVarianceIF(insightPCMeta, dbProp));
    	insights.add(new ThresholdForSingleDimEnumIF(insightPCMeta, dbProp));
    	
    	return insights.toArray(new InsightFinder[insights.size()]);
    	
    }
}
