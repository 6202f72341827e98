package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * A per-request setting of one descriptive insight finder.
 */
public abstract class DescriptiveIC extends InsightConfiguration {

	public DescriptiveIC(InsightMeta insightMeta) {
		super(insightMeta);
	}

}
