/*
 * Returns a new DefaultInsightCategoryGenerator built from the given meta, DB API and DB
 * properties, so callers depend only on the abstract generator type.
 */
package com.zoho.nlp.insights.category;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;

public class InsightCategoryGeneratorFactory {

	public static InsightCategoryGenerator getInsightCategoryGenerator(
			InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {

		return new DefaultInsightCategoryGenerator(insightPCMeta, insightDBAPIImpl, dbProp);
	}

}
