/*
 * Abstract base holding the parent-child meta, DB API and DB properties that a generator passes to
 * the categories it builds; subclasses implement generateInsightCategories to return the
 * applicable categories.
 */
package com.zoho.nlp.insights.category;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;

public abstract class InsightCategoryGenerator {

	protected InsightPCMeta insightPCMeta;
	protected InsightDBAPIInterface insightDBAPIImpl;
	protected DBProp dbProp;

	public InsightCategoryGenerator(InsightPCMeta insightPCMeta,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {

		this.insightPCMeta = insightPCMeta;
		this.insightDBAPIImpl = insightDBAPIImpl;
		this.dbProp = dbProp;
	}

	public abstract InsightCategory[] generateInsightCategories();
}
