package com.zoho.nlp.analytics.chartarchive.dataholder;

import com.zoho.nlp.analytics.chartarchive.datamodel.View;
import com.zoho.nlp.analytics.chartarchive.datamodel.ViewColumn;

/**
 * Holds the saved charts of a database. Charts are inserted one by one; seal ends the loading.
 */
public interface ChartArchiveDataHolder {

	public void insert(View view, ViewColumn[] viewColumns);

	public void seal();
}
