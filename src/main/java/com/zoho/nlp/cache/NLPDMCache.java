package com.zoho.nlp.cache;

import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.querysuggestion.SuggestedQueryWrapper;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;

/**
 * A store of the data model objects of a database: the meta (whole database or single
 * clusters), the suggested queries, the column data and the views meta. NLPDMLRUCache keeps them
 * in memory; NLPDMSecondaryCache in the host's NLPCache.
 */
public interface NLPDMCache {

	public NLPDataBase getNLPDataBase(Object dbID);

	public NLPCluster getNLPCluster(Object dbID, Long clusterID);

	public void storeNLPDataBase(NLPDataBase nlpDataBase, Object dbID);

	/**
	 * Drops the database and all its clusters, with their suggested queries.
	 */
	public void drop(Object dbID);

	public SuggestedQueryWrapper getGeneratedQueries(Object dbID, Long[] clusterIdsArr, Boolean isAllViewAccessible);

	public Boolean storeGeneratedQueries(SuggestedQueryWrapper generatedQueries, Object dbID, Long[] clusterIdsArr, Boolean isAllViewAccessible);

	public ColumnDataHolder getColumnDataHolder(Object dbID);

	public void setColumnDataHolder(ColumnDataHolder columnDataHolder, Object dbID);

	public void setColumnDataHolder(ColumnDataHolder columnDataHolder, Object dbID, Long[] clusterIdsArr);

	/**
	 * Drops the column data of the database.
	 */
	public void dropData(Object dbID);

	/**
	 * Drops the column data of the given clusters, or of the whole database when clusterIdsArr is
	 * null.
	 */
	public void dropIndividualData(Object dbID, Long[] clusterIdsArr);

	public ViewsMetaDataHolder getViewsMetaDatabase(Object dbID);

	public void storeViewsMetaDatabase(ViewsMetaDataHolder viewsMetaHolder, Object dbID);

	public void dropViewsMeta(Object dbID);
}
