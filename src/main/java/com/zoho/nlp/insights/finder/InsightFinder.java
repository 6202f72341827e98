package com.zoho.nlp.insights.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.narration.Insight;

/**
 * Base type for one insight source. InsightExecutor uses isThreadSafe to choose how to run it.
 */
public abstract class InsightFinder {

    protected final InsightMeta insightPCMeta;
    protected final InsightDBAPIInterface insightDBAPIImpl;
    protected final DBProp dbProp;
    /**
     * The finder's per-request setting; null when none is given.
     */
    protected final InsightConfiguration insightConfiguration;

    public InsightFinder(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        this(insightPCMeta, null, insightDBAPIImpl, dbProp);
    }

    public InsightFinder(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
        this.insightPCMeta = insightPCMeta;
        this.insightConfiguration = insightConfiguration;
        this.insightDBAPIImpl = insightDBAPIImpl;
        this.dbProp = dbProp;
    }

    /**
     * A null return is treated as no insights. A thrown NLPException is logged and skipped.
     */
    public abstract Insight[] getInsights() throws NLPException;

    /**
     * Must not return null, since the executor unboxes it.
     */
    public abstract Boolean isThreadSafe();

    public abstract String getInsightCategoryLabel();

    public abstract String getInsightSubCategoryLabel();

    public abstract String getDescriptiveNameForLog();

    /**
     * Key of the finder's time in the request stats. The finders of the current engine
     * (DescriptiveIF, DiagnosticIF) name their own; the others are keyed by their log name.
     */
    public String getTimeStatsKey() {
        return getDescriptiveNameForLog();
    }
}
