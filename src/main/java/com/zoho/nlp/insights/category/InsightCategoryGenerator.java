package com.zoho.nlp.insights.category;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Produces the categories for one meta and DB property pair. Subclasses read both fields.
 */
public abstract class InsightCategoryGenerator {
    protected InsightMeta insightPCMeta;
    protected DBProp dbProp;

    public InsightCategoryGenerator(InsightMeta insightPCMeta, DBProp dbProp) {
        super();
        this.insightPCMeta = insightPCMeta;
        this.dbProp = dbProp;
    }

    /**
     * Generates the insight categories for the current meta.
     *
     * @return the generated insight categories
     */
    public abstract InsightCategory[] generateInsightCategories();
}
