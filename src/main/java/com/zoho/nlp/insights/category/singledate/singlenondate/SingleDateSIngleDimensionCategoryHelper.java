package com.zoho.nlp.insights.category.singledate.singlenondate;

/**
 * Limits shared by the finders on one date and one non-date column.
 */
public class SingleDateSIngleDimensionCategoryHelper {

	/**
	 * The most category values analysed one by one: those with the most dated rows.
	 */
	public static final Integer MAX_CRITERIA_LIMIT = 10;

}
