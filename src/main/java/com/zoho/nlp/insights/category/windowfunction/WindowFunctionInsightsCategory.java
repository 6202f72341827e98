/*
 * Supplies the window-function insight category: its tag names the category, and getInsightFinders
 * returns a one-element array holding a new highest/lowest finder built from the inherited meta
 * and dbProp.
 */
package com.zoho.nlp.insights.category.windowfunction;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;

import java.util.ArrayList;
import java.util.List;

public class WindowFunctionInsightsCategory extends InsightCategory {

	public static final String INSIGHT_CATEGORY_NAME		=	"WINDOWFUNCTION_INSIGHT_CATEGORY";

    public WindowFunctionInsightsCategory(InsightMeta insightPCMeta, DBProp dbProp) {
        super(insightPCMeta, dbProp);
    }

    @Override
    public String getCategoryTag() {
        return INSIGHT_CATEGORY_NAME;
    }

    @Override
    public InsightFinder[] getInsightFinders() {
    	List<InsightFinder> insightList = new ArrayList<>();

    	// A new finder is created on every call, so separate calls never share a finder instance.
    	insightList.add(new HIghestLowestWFIF(insightPCMeta, dbProp));
    	
    	return insightList.toArray(new InsightFinder[insightList.size()]);

    }

}
