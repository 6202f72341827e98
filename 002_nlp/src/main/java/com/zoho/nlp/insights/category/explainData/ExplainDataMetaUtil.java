package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.db.meta.InsightMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The metas the explain-data finders run on: the focused slice (the request's criteria and its
 * focused criteria) and its peers (the request's criteria only). Both are plain metas, so the
 * finders of the other categories run on them unchanged.
 */
public class ExplainDataMetaUtil {

	private ExplainDataMetaUtil() {
	}

	/**
	 * A meta of the same columns filtered by the request's criteria and the focused criteria.
	 */
	public static InsightMeta getFocusedMeta(InsightMeta insightMeta) {
		List<InsightCriteria> criteria = new ArrayList<>();
		if (insightMeta.getCriteria() != null) {
			criteria.addAll(Arrays.asList(insightMeta.getCriteria()));
		}
		if (insightMeta.getFocusedCriteria() != null) {
			criteria.addAll(Arrays.asList(insightMeta.getFocusedCriteria()));
		}
		return getMeta(insightMeta, criteria.toArray(new InsightCriteria[criteria.size()]));
	}

	/**
	 * A meta of the same columns and criteria without the focus: the focused value and its peers.
	 */
	public static InsightMeta getPeersMeta(InsightMeta insightMeta) {
		return getMeta(insightMeta, insightMeta.getCriteria());
	}

	private static InsightMeta getMeta(InsightMeta insightMeta, InsightCriteria[] criteria) {
		InsightMeta meta = new InsightMeta();
		meta.setDimensions(insightMeta.getDimensions());
		meta.setMeasures(insightMeta.getMeasures());
		meta.setCriteria(criteria);
		if (insightMeta.isMetaBlackListed()) {
			meta.blackListMeta();
		}
		return meta;
	}
}
