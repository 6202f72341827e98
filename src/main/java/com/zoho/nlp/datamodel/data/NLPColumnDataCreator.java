package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.util.DataModelLoaderUtil;
import com.zoho.nlp.raz.util.RAZConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds a database's column data from the program's own store: the data elements of the data
 * model file (RAZConstants.demo_DM_XML_PATH). The holders it returns are not sealed; the caller
 * seals them. As the NLPDMData of that store, it tells a cached copy is stale when the file
 * changed after the copy was made.
 */
public class NLPColumnDataCreator implements NLPDMData {

	private static final Logger LOGGER = Logger.getLogger(NLPColumnDataCreator.class.getName());

	public static ColumnDataHolder getColumnData(Object dbID) {
		return updateColumnData(new ColumnDataHolder(Boolean.TRUE), dbID, null);
	}

	public static ColumnDataHolder getColumnData(Object dbID, Long[] clusterIDs) {
		return updateColumnData(new ColumnDataHolder(Boolean.TRUE), dbID, clusterIDs);
	}

	/**
	 * Adds the requested clusters the holder does not have yet; every cluster of the database when
	 * clusterIDs is null or empty. A requested cluster without data is still recorded as loaded.
	 */
	public static ColumnDataHolder updateColumnData(ColumnDataHolder columnDataHolder, Object dbID, Long[] clusterIDs) {
		Map<Long, ClusterLevelColumnDataHolder> clusterIdVsColumnDataMap = getClusterLevelColumnData(dbID);
		Boolean isEntireDB = clusterIDs == null || clusterIDs.length == 0;
		Set<Long> requestedClusterIDs = isEntireDB ? clusterIdVsColumnDataMap.keySet() : new HashSet<>(Arrays.asList(clusterIDs));
		Long createdTime = System.currentTimeMillis();
		for (Long clusterID : requestedClusterIDs) {
			if (!columnDataHolder.hasCluster(clusterID)) {
				ClusterLevelColumnDataHolder clusterData = clusterIdVsColumnDataMap.get(clusterID);
				columnDataHolder.addClusterColumnData(clusterID,
						clusterData != null ? clusterData.getIdHolderVSColumnData() : new HashMap<>(), createdTime);
			}
		}
		if (isEntireDB) {
			columnDataHolder.setEntireDBLoaded();
		}
		return columnDataHolder;
	}

	/**
	 * Empty when no data model file is set or it cannot be read (logged).
	 */
	private static Map<Long, ClusterLevelColumnDataHolder> getClusterLevelColumnData(Object dbID) {
		Map<Long, ClusterLevelColumnDataHolder> clusterIdVsColumnDataMap = new HashMap<>();
		if (RAZConstants.demo_DM_XML_PATH == null) {
			return clusterIdVsColumnDataMap;
		}
		try (InputStream iStream = new FileInputStream(RAZConstants.demo_DM_XML_PATH)) {
			Long dbId = dbID instanceof Long ? (Long) dbID : Long.valueOf(String.valueOf(dbID));
			for (Map.Entry<IDHolder, ColumnData> entry : DataModelLoaderUtil.getColumnDataFromXML(dbId, iStream).entrySet()) {
				clusterIdVsColumnDataMap.computeIfAbsent(entry.getKey().getClusterID(), k -> new ClusterLevelColumnDataHolder())
						.addColumnData(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to load the column data of the database " + dbID, e);
		}
		return clusterIdVsColumnDataMap;
	}

	@Override
	public Boolean isSRLDataModified(Long createdTime, Object dbID) {
		return RAZConstants.demo_DM_XML_PATH != null && createdTime != null
				&& new File(RAZConstants.demo_DM_XML_PATH).lastModified() > createdTime;
	}

	/**
	 * The store keeps no data synonyms apart from its values: they change with the file.
	 */
	@Override
	public Boolean isdataSynonymModified(Long createdTime, Object dbID) {
		return isSRLDataModified(createdTime, dbID);
	}
}
