package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: the request's meta only.
 */
public class LowVarianceInsightConfig extends DescriptiveIC {

	public LowVarianceInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

}
