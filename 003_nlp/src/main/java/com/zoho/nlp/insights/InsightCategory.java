/*
 * Abstract base for one category of insights: a subclass supplies a tag and the finders that
 * search for that category, and the insight configuration in dbProp supplies the priority that
 * decides drill-down.
 */
package com.zoho.nlp.insights;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.group.InsightPriority;

public abstract class InsightCategory
{
    protected final InsightPCMeta insightPCMeta;
    protected final InsightDBAPIInterface insightDBAPIImpl;
    protected final DBProp dbProp;

    public InsightCategory(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
    {
        this.insightPCMeta = insightPCMeta;
        this.insightDBAPIImpl = insightDBAPIImpl;
        this.dbProp = dbProp;
    }

    public abstract String getCategoryTag();
    public abstract InsightFinder[] getInsightFinders();

    /**
     * Reads the priority afresh on every call, with no caching, and gives true only for HIGH, so a
     * null or any other priority gives false.
     */
    public Boolean allowDrillDown()
    {
        InsightPriority insightPriority = dbProp.getInsightConfiguration().getInsightPriority();
        return insightPriority == InsightPriority.HIGH;
    }

    public InsightPriority getInsightPriority()
    {
        InsightPriority insightPriority = dbProp.getInsightConfiguration().getInsightPriority();
        return insightPriority;
    }


}
