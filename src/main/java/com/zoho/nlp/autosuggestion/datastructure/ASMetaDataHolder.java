package com.zoho.nlp.autosuggestion.datastructure;

import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;

import java.util.Arrays;

/**
 * Request-scoped database details and auto-suggest query details. The database details are a copy
 * of the caller's, made at construction, so the clusters the auto-suggest engines add stay in this
 * request; the query details are set once the request JSON is read.
 */
public class ASMetaDataHolder {

	private final DBDetails dBDetails;

	private ASQueryDetails asQueryDetails;

	/**
	 * The query details stay null until setASQueryDetails runs.
	 */
	public ASMetaDataHolder(DBDetails dBDetails) {
		this.dBDetails = new DBDetails<>(dBDetails.getDbId(), Arrays.stream(dBDetails.getClusterIds()).map(ClusterDetails::new).toArray(ClusterDetails[]::new));
	}

	/**
	 * The form of the engines that take ids: the database, limited to the cluster when one is
	 * given. The table is not kept; the readers of these details take the database and clusters.
	 */
	public ASMetaDataHolder(Long dbID, Long clusterID, Long tableID) {
		this(clusterID != null ? new DBDetails<>(dbID, new ClusterDetails[] {new ClusterDetails(clusterID)}) : new DBDetails<>(dbID));
	}

	public void setASQueryDetails(ASQueryDetails asQueryDetails) {
		this.asQueryDetails = asQueryDetails;
	}

	public ASQueryDetails getASQueryDetails() {
		return asQueryDetails;
	}

	public DBDetails getdBDetails() {
		return dBDetails;
	}
}
