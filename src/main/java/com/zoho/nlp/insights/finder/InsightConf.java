package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * A per-request setting for one insight finder; it may narrow the meta the finder runs on.
 */
public interface InsightConf {

	InsightMeta getInsightMeta();

}
