package com.zoho.nlp.insights.category.explainData;

import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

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

	/**
	 * The focused values, joined by commas (the date values of a date criteria); null without a focus.
	 */
	public static String getFocusedValue(InsightMeta insightMeta) {
		InsightCriteria[] focusedCriteria = insightMeta.getFocusedCriteria();
		if (focusedCriteria == null) {
			return null;
		}
		List<String> values = new ArrayList<>();
		for (InsightCriteria criteria : focusedCriteria) {
			String[] criteriaValues = criteria.getCriteriaValues() != null ? criteria.getCriteriaValues() : criteria.getDateCriteriaValues();
			if (criteriaValues != null) {
				values.addAll(Arrays.asList(criteriaValues));
			}
		}
		return String.join(", ", values);
	}

	/**
	 * The insights an ordinary finder found, each of the given type replaced by its explain-data
	 * form; insights of other types stay as they are.
	 */
	public static <A extends InsightData, T extends DescriptiveID> A[] toExplainData(A[] insights, Class<T> type, Function<T, ? extends A> explainData) {
		A[] result = Arrays.copyOf(insights, insights.length);
		for (int i = 0; i < result.length; i++) {
			if (type.isInstance(result[i])) {
				result[i] = explainData.apply(type.cast(result[i]));
			}
		}
		return result;
	}
}
