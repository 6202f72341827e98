package com.zoho.nlp.raz.narration;

import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

/**
 * Picks the sub-category of a column's RAZ narration template. Only the date function and top/bottom
 * criteria have sub-categories of their own; a measure, dimension or other criteria template is
 * looked up by the name of the function applied to the column.
 */
public class CategoryFinderUtil {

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

	public static String getCriteriaSubCategory(ICriteria criteria) {
		if (criteria.getStandardCriteria() instanceof TopBottomCriteria) {
			return RAZNarrationSubCategory.TOPBOTTOM_CRITERIA_RANKING.toString();
		}
		return String.valueOf(criteria.getFunction());
	}
}
