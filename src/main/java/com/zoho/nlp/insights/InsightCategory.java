/*
 * Holds the meta and DB properties that subclasses pass to each finder they create, while
 * subclasses supply a tag naming the category and its finder list; the configured priority is read
 * from the DB properties on every call, and drill-down is allowed only at HIGH priority.
 */
package com.zoho.nlp.insights;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.group.InsightPriority;

public abstract class InsightCategory {
    protected final InsightMeta insightPCMeta;
    protected final DBProp dbProp;

    public InsightCategory(InsightMeta insightPCMeta, DBProp dbProp) {
        super();
        this.insightPCMeta = insightPCMeta;
        this.dbProp = dbProp;
    }

    public abstract String getCategoryTag();

    public abstract InsightFinder[] getInsightFinders();

    public Boolean allowDrillDown() {
        InsightPriority insightPriority = dbProp.getInsightConfiguration().getInsightPriority();
        return insightPriority == InsightPriority.HIGH;
    }

    public InsightPriority getInsightPriority() {
        return dbProp.getInsightConfiguration().getInsightPriority();
    }
}
