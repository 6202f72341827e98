package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Per-request setting of the finder: the request's meta only.
 */
public class DimMinMaxInsightConfig extends DescriptiveIC {

	public DimMinMaxInsightConfig(InsightMeta insightMeta) {
		super(insightMeta);
	}

}
