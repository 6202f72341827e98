/*
 * Declares the read side of an indexed data model: dictionaries, the match-finder model, type-wise
 * ID maps, ID sets, integration lookups, configurations and the graph. AbstractDatabase implements
 * every method except getAllClusters.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.datamodel.configurations.ConfigurationsHolder;
import com.zoho.nlp.datamodel.graph.DBGraphModel;
import com.zoho.nlp.datastructure.BidirectionalOneToNMap;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import opennlp.tools.dictionary.Dictionary;

/**
 * AbstractDatabase returns null when an integration lookup or connector name is not found.
 */
public interface DatabaseInterface {
	Dictionary getDimensionDictionary();
	Dictionary getMeasureDictionary();
	Dictionary getTableDictionary();
	DBMetaMatchFinderModel getTableColumnMatchFinderModel();
	/**
	 * AbstractDatabase leaves this to its subclasses, so each concrete database supplies the
	 * clusters keyed by Long.
	 */
	HashMap<Long,NLPCluster> getAllClusters();
	HashMap<ColumnType, List<IDHolder>> getColumnTypeWiseNLPIDMap();
	HashMap<Datatype, List<IDHolder>> getScalarTypeWiseNLPIDMap();
	HashMap<DefaultType, List<IDHolder>> getDefaultTypeWiseNLPIDMap();
	Set<IDHolder> getAllColumnIDs();
	Set<IDHolder> getBlackListedTableIDs();
	/**
	 * Argument order is column, then module, then service.
	 */
	IDHolder getIDHolderForIntegrationColumn(String serviceColumnName, String serviceModuleName,String serviceName);
	String getConnectorName(IDHolder idHolder);
	/**
	 * In AbstractDatabase, a connector missing from the priority map gives 0.0, not null.
	 */
	Double getConnectorPriority(String connectorName);
	BidirectionalOneToNMap<String, IDHolder> getTblDBNameVSTblID();
	ConfigurationsHolder getConfigurations();
	DBGraphModel getDBGraphModel();
	/**
	 * May return null when the host never set properties.
	 */
	Object getServiceProperties();
}
