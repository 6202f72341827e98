package com.zoho.nlp.datamodel.permission;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

/**
 * The host's view of what the current user may see of a data model, named by the property
 * NLP_PERMISSION_CLASS.
 */
public interface NLPDMPermission {

	/**
	 * The tables (IDHolders without column) of the database the user may see.
	 */
	public IDHolder[] getAllowedTables(Object dbId);

	/**
	 * The tables of one cluster the user may see.
	 */
	public IDHolder[] getAllowedTables(Object dbId, Long clusterId);

	/**
	 * TRUE when the user may see every view of the database (owners and admins).
	 */
	public Boolean isAllViewAccessible(Object dbId);

	/**
	 * TRUE when the user may use the table with every operation.
	 */
	public Boolean isTablePermittedWithAllOperations(Object dbId, IDHolder tableIDHolder);

	/**
	 * TRUE when the user may use the column with every operation.
	 */
	public Boolean isColumnPermittedWithAllOperations(Object dbId, IDHolder columnIDHolder);
}
