package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: the request's meta only.
 */
public class DimCountInsightConfig extends DescriptiveIC {

	public DimCountInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

}
