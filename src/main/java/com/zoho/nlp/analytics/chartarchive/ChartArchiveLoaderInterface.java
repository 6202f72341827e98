package com.zoho.nlp.analytics.chartarchive;

import com.zoho.nlp.analytics.chartarchive.datamodel.View;
import com.zoho.nlp.analytics.chartarchive.datamodel.ViewColumn;

import java.util.List;

/**
 * The host's source of saved charts (views) and their columns, named by the property
 * NLP_CHART_DATA_CLASS.
 */
public interface ChartArchiveLoaderInterface {

	/**
	 * The saved views of one cluster of the database.
	 */
	public List<View> getViewInfo(Long dbID, Long clusterID);

	/**
	 * The columns that the view uses.
	 */
	public List<ViewColumn> getViewColumnInfo(Long viewID);
}
