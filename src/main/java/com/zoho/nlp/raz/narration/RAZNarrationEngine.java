package com.zoho.nlp.raz.narration;

import com.zoho.nlp.analytics.narration.NarrationEngine1;
import com.zoho.nlp.analytics.narration.categoryfinder.CategoryFinderInterface;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ISortable;
import com.zoho.nlp.dataholder.SortType;

/**
 * The narration engine of RAZ queries: columns by display name (with table names when the
 * columns are not unique), criteria refined by RAZCategoryFinder, and the sort each column holds.
 */
public class RAZNarrationEngine extends NarrationEngine1 {

	public RAZNarrationEngine() {
		super(Boolean.TRUE, Boolean.TRUE);
	}

	@Override
	protected SortType getSortType(IColumn column) {
		return column instanceof ISortable ? ((ISortable) column).getSortType() : null;
	}

	@Override
	protected CategoryFinderInterface getCategoryFinderImpl() {
		return new RAZCategoryFinder();
	}
}
