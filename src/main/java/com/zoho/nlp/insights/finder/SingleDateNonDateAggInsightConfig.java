/*
 * Insight configuration that adds nothing to its base class; it only carries the InsightMeta.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

public class SingleDateNonDateAggInsightConfig extends InsightConfiguration {
    public SingleDateNonDateAggInsightConfig(InsightMeta insightMeta) { super(insightMeta); }
}
