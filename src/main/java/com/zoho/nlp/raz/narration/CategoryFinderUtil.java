package com.zoho.nlp.raz.narration;

import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the sub-category of a column's RAZ narration template, and the template of the whole
 * query. Only the date function and top/bottom criteria have sub-categories of their own; a
 * measure, dimension or other criteria template is looked up by the name of the function applied
 * to the column.
 */
public class CategoryFinderUtil {

	private static final String TOPBOTTOM = "TOPBOTTOM";

	/**
	 * context is the engine's isOnlyDateDimensionPresent flag: when the date dimension is the only
	 * dimension, the date function attaches to the measure.
	 */
	public static String getDateFunctionSubCategory(IColumn column, Object context) {
		return Boolean.TRUE.equals(context) ? RAZNarrationSubCategory.MEASURE_WITH_DATEFUNCTION.toString()
				: RAZNarrationSubCategory.DIMENSION_WITH_DATEFUNCTION.toString();
	}

	public static String getMeasureSubCategory(IMeasure measure) {
		return String.valueOf(measure.getFunction());
	}

	public static String getDimensionSubCategory(IDimension dimension) {
		return String.valueOf(dimension.getFunction());
	}

	/**
	 * The top-level template of a query: category QUERY, sub-category the parts the query narrates
	 * joined by "_" in the order MEASURE, DIMENSION, CRITERIA, TOPBOTTOM, e.g.
	 * MEASURE_DIMENSION_CRITERIA. dimensions are the non-date ones; a date dimension narrated alone (isOnlyDateDimensionPresent)
	 * fills the dimension placeholder, while with measures it joins the measure ("sales by year").
	 * CRITERIA counts the criteria other than top/bottom, TOPBOTTOM the top/bottom ones.
	 */
	public static Pair<String, String> getMainCatVsSubCatPair(IMeasure[] measures, IDimension[] dimensions, ICriteria[] criteria,
			boolean isOnlyDateDimensionPresent) {
		List<String> parts = new ArrayList<>();
		if (measures != null && measures.length > 0) {
			parts.add(RAZNarrationCategory.MEASURE.toString());
		}
		if ((dimensions != null && dimensions.length > 0)
				|| (isOnlyDateDimensionPresent && (measures == null || measures.length == 0))) {
			parts.add(RAZNarrationCategory.DIMENSION.toString());
		}
		if (criteria != null && RAZNarrationTemplatesHandler.removeTopBottomCriteria(criteria).length > 0) {
			parts.add(RAZNarrationCategory.CRITERIA.toString());
		}
		if (criteria != null && RAZNarrationTemplatesHandler.hasTopBottom(criteria)) {
			parts.add(TOPBOTTOM);
		}
		return new Pair<>(RAZNarrationCategory.QUERY.toString(), String.join("_", parts));
	}

	public static String getCriteriaSubCategory(ICriteria criteria) {
		if (criteria.getStandardCriteria() instanceof TopBottomCriteria) {
			return RAZNarrationSubCategory.TOPBOTTOM_CRITERIA_RANKING.toString();
		}
		return String.valueOf(criteria.getFunction());
	}
}
