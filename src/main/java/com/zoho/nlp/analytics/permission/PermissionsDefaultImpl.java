/*
 * Grants everything: every table of the database's data model is listed as allowed, and each of
 * the three access checks answers true. Listing walks the model's clusters, optionally keeping one
 * cluster, and builds one IDHolder per table with a null third id.
 */
package com.zoho.nlp.analytics.permission;

import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.permission.NLPDMPermission;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used when no permission plug-in is configured: every table of the data model is allowed.
 */
public class PermissionsDefaultImpl implements NLPDMPermission {

	private static final Logger LOGGER = Logger.getLogger(PermissionsDefaultImpl.class.getName());

	@Override
	public IDHolder[] getAllowedTables(Object dbId) {
		// Delegates with no cluster filter, so tables from all clusters are returned.
		return getAllowedTables(dbId, null);
	}

	/**
	 * A null clusterId gives the tables of every cluster.
	 */
	@Override
	public IDHolder[] getAllowedTables(Object dbId, Long clusterId) {
		List<IDHolder> allowedTables = new ArrayList<IDHolder>();
		try {
			DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(new DBDetails(dbId));
			// A database without a data model yields an empty array, not null.
			if (nlpDataModel != null) {
				for (NLPCluster nlpCluster : nlpDataModel.getAllClusters().values()) {
					if (clusterId == null || clusterId.equals(nlpCluster.getClusterID())) {
						for (Long tableId : nlpCluster.getAllTables().keySet()) {
							allowedTables.add(new IDHolder(nlpCluster.getClusterID(), tableId, null));
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the model is logged and swallowed. The tables gathered
			// before it are still returned.
			LOGGER.log(Level.SEVERE, "Exception occured while finding the tables of the data model", e);
		}
		return allowedTables.toArray(new IDHolder[allowedTables.size()]);
	}

	@Override
	public Boolean isAllViewAccessible(Object dbId) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean isTablePermittedWithAllOperations(Object dbId, IDHolder tableIDHolder) {
		return Boolean.TRUE;
	}

	@Override
	public Boolean isColumnPermittedWithAllOperations(Object dbId, IDHolder columnIDHolder) {
		return Boolean.TRUE;
	}
}
