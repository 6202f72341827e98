/*
 * Pairs a dimension with the category names to use for it. The array is stored and returned as
 * given, so later changes to it by the caller show through.
 */
package com.zoho.nlp.raz.complexqueries1;

import com.zoho.nlp.dataholder.Dimension;

public class CategoryConfiguration {

	private final Dimension categoryDimension;
	private final String[] categories;
	
	public CategoryConfiguration(Dimension categoryDimension, String[] categories) {
		this.categoryDimension = categoryDimension;
		this.categories = categories;
	}

	public Dimension getCategoryDimension() {
		return categoryDimension;
	}

	public String[] getCategories() {
		return categories;
	}
	
	
}
