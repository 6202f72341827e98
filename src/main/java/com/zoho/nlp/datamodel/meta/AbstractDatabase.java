/*
 * Base class for a data model's meta holder. Most query methods hand back parts of a
 * DataModelPreprocessedIndex created for each instance: its dictionaries, its match finder model
 * and its IDHolder groupings. The configurations holder, the graph model and the host properties
 * are kept on this class itself. Integration lookups read a three-level map, from connector to
 * module to column to IDHolder. addIntegrationInfo installs that map together with the
 * connector-name array, so it must run before those lookups. Connector priorities come from the
 * map given to setServicePriority, and a few protected helpers give rough byte estimates of the
 * index's maps and sets.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.datamodel.configurations.ConfigurationsHolder;
import com.zoho.nlp.datamodel.graph.DBGraphModel;
import com.zoho.nlp.datastructure.BidirectionalOneToNMap;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.datamodelprocessor.columnmatcher.ColumnMatcherUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.dictionary.Dictionary;

/**
 * Holds the meta information and indexed information about the dataModel.
 */
public abstract class AbstractDatabase implements DatabaseInterface,Serializable {
	
	/**
	 * Epoch milliseconds taken when this instance was constructed, fixed afterwards.
	 */
	private final Long createdTime;
	/**
	 * Package-visible so code in this package can fill the indexes that the getters below return.
	 */
	DataModelPreprocessedIndex index = new DataModelPreprocessedIndex();
	private String[] integrationList;
	// connector name -> module/table name -> column name -> id holder
	private HashMap<String,HashMap<String,HashMap<String,IDHolder>>> integrationConnectorInfoMap; 
	/**
	 * Connector name to priority, read by getConnectorPriority; it stays null until
	 * setServicePriority is called.
	 */
	private Map<String, Double> servicePriority;
	/**
	 * The relations of the sealed clusters; filled while sealing.
	 */
	DBGraphModel dbGraphModel = new DBGraphModel();
	/**
	 * The data model's configurations (ignored names, synonyms, ignored data), read while sealing.
	 */
	private final ConfigurationsHolder configurations = new ConfigurationsHolder();
	/**
	 * The host's own properties of the data model; untyped, may be null.
	 */
	private Object serviceProperties;
	
	public AbstractDatabase() {
		createdTime = System.currentTimeMillis();
	}
	
	public Long getCreatedTime() {
		return createdTime;
	}
	
	@Override
	public Dictionary getDimensionDictionary() {
		return index.getDimensionDictionary().getDictionary();
	}
	
	@Override
	public Dictionary getMeasureDictionary() {
		return index.getMeasureDictionary().getDictionary();
	}
	
	@Override
	public Dictionary getTableDictionary() {
		return index.getTableDictionary().getDictionary();
	}
	
	@Override
	public DBMetaMatchFinderModel getTableColumnMatchFinderModel() {
		return index.getTableColumnMatchFinderModel();
	}
	
	@Override
	public HashMap<ColumnType, List<IDHolder>> getColumnTypeWiseNLPIDMap() {
		return index.getColumnTypeWiseNLPIDMap();
	}
	
	@Override
	public HashMap<Datatype, List<IDHolder>> getScalarTypeWiseNLPIDMap() {
		return index.getScalarTypeWiseNLPIDMap();
	}
	
	@Override
	public HashMap<DefaultType, List<IDHolder>> getDefaultTypeWiseNLPIDMap() {
		return index.getDefaultTypeWiseNLPIDMap();
	}
	
	@Override
	public Set<IDHolder> getAllColumnIDs() {
		// Only this getter wraps its result in a read-only view, which still reflects later
		// changes to the index; the sets and maps from the other getters are the index's own
		// objects, so callers may change them.
		return Collections.unmodifiableSet(index.getAllColumnIDs());
	}
	
	@Override
	public Set<IDHolder> getBlackListedTableIDs() {
		return index.getBlackListedTableIDs();
	}
	
	@Override
	public BidirectionalOneToNMap<String, IDHolder> getTblDBNameVSTblID() {
		return index.getTblDBNameVSTblID();
	}
	
	@Override
	public ConfigurationsHolder getConfigurations() {
		return configurations;
	}
	
	@Override
	public DBGraphModel getDBGraphModel() {
		return dbGraphModel;
	}
	
	@Override
	public Object getServiceProperties() {
		return serviceProperties;
	}
	
	public void setServiceProperties(Object serviceProperties) {
		this.serviceProperties = serviceProperties;
	}
	
	public long getTrieMem() {
		// Reports 0 when there is no match finder model, otherwise the trie's own approximate byte
		// count.
		if(index.getTableColumnMatchFinderModel() != null)
			return index.getTableColumnMatchFinderModel().getTree().getApproxMemBytes();
		return 0L;
	}
	
	// Approximate memory estimates of the index maps
	protected int getTypeVSIDHoldersMapMem() {
		// A fixed 144 plus 36 per entry, so 3 column types give 144 + 108 = 252.
		return 144 + 36 * index.getColumnTypeWiseNLPIDMap().size();
	}
	
	protected int getDefautTypeVSIDHoldersMapMem() {
		return 144 + 36 * index.getDefaultTypeWiseNLPIDMap().size();
	}
	
	protected int getIDHolderSetMem() {
		// Each holder costs 36 plus ColumnMatcherUtil's per-holder estimate; with an estimate of
		// 40 and 10 holders this gives 144 + 760 = 904.
		return 144 + (36 + ColumnMatcherUtil.getIDHolderMem()) * index.getAllColumnIDs().size();
	}
	
	@Override
	public IDHolder getIDHolderForIntegrationColumn(String integrationColumnName, String integrationModuleName, String integrationType) {
		// An unknown connector type, or no match in the loop below, yields null.
		if(integrationConnectorInfoMap.containsKey(integrationType)) {
			HashMap<String,HashMap<String,IDHolder>> moduleVsColumnVsIDHolder = integrationConnectorInfoMap.get(integrationType);
			// Narrow the search to the given module, or to a module named like the column
			if(!integrationModuleName.isEmpty()) {
				// A module name that is absent from the connector leaves every module of that
				// connector in the search.
				if(moduleVsColumnVsIDHolder.containsKey(integrationModuleName)) {
					HashMap<String,HashMap<String,IDHolder>> narrowed = new HashMap<String,HashMap<String,IDHolder>>();
					narrowed.put(integrationModuleName, moduleVsColumnVsIDHolder.get(integrationModuleName));
					moduleVsColumnVsIDHolder = narrowed;
				}
			}
			else if(moduleVsColumnVsIDHolder.containsKey(integrationColumnName)) {
				// With no module name, a module whose name equals the column name becomes the only
				// one searched; for example, column "Deals" with a module "Deals" limits the
				// search to that module.
				HashMap<String,HashMap<String,IDHolder>> narrowed = new HashMap<String,HashMap<String,IDHolder>>();
				narrowed.put(integrationColumnName, moduleVsColumnVsIDHolder.get(integrationColumnName));
				moduleVsColumnVsIDHolder = narrowed;
			}
			// Returns the first hit: either an exact column entry in a module, or, when the module
			// itself is named like the column, that module's entry under a single-space key; among
			// several modules, HashMap order decides which is checked first.
			for(Map.Entry<String,HashMap<String,IDHolder>> moduleWithColumnVsIDHolder : moduleVsColumnVsIDHolder.entrySet()) {
				if(moduleWithColumnVsIDHolder.getValue().containsKey(integrationColumnName))
					return moduleWithColumnVsIDHolder.getValue().get(integrationColumnName);
				if(moduleWithColumnVsIDHolder.getKey().equals(integrationColumnName))
					return moduleWithColumnVsIDHolder.getValue().get(" ");
			}
		}
		return null;
	}
	
	public void setServicePriority(Map<String, Double> servicePriority) {
		this.servicePriority = servicePriority;
	}
	
	@Override
	public String getConnectorName(IDHolder idHolder) {
		String connectorName = null;
		// Linear scan over every connector, module and column; the first connector holding an
		// equal IDHolder wins, and HashMap order decides among several.
		for(Map.Entry<String,HashMap<String,HashMap<String,IDHolder>>> connectorNameWithTableNameVsColumnVsIDHolder : integrationConnectorInfoMap.entrySet()) {
			connectorName = connectorNameWithTableNameVsColumnVsIDHolder.getKey();
			HashMap<String,HashMap<String,IDHolder>> tableNameVsColumnVsIDHolder = connectorNameWithTableNameVsColumnVsIDHolder.getValue();
			for(Map.Entry<String,HashMap<String,IDHolder>> tableNameWithColumnVsIDHolder : tableNameVsColumnVsIDHolder.entrySet()) {
				HashMap<String,IDHolder> columnVsIDHolder = tableNameWithColumnVsIDHolder.getValue();
				for(Map.Entry<String,IDHolder> columnWithIDHolder : columnVsIDHolder.entrySet()) {
					IDHolder tempIDHolder = columnWithIDHolder.getValue();
					if(idHolder.equals(tempIDHolder))
						return connectorName;
				}
			}
		}
		// Null when no connector holds the given IDHolder.
		return null;
	}
	
	@Override
	public Double getConnectorPriority(String connectorName) {
		// Connectors absent from the priority map get 0.0.
		if(servicePriority.containsKey(connectorName))
			return servicePriority.get(connectorName);
		return 0.0;
	}
	
	public void addIntegrationInfo(HashMap<String,HashMap<String,HashMap<String,IDHolder>>> integrationConnectorInfoMap) {
		if(integrationConnectorInfoMap != null) {
			// Keeps the caller's map itself, while integrationList is a snapshot of its keys taken
			// now, so connectors added to the map later are not listed.
			this.integrationConnectorInfoMap = integrationConnectorInfoMap;
			Set<String> connectorNames = integrationConnectorInfoMap.keySet();
			integrationList = connectorNames.toArray(new String[connectorNames.size()]);
		}
		else {
			// A null argument leaves an empty map and an empty list, so lookups find nothing and
			// isIntegratedDB returns false.
			this.integrationConnectorInfoMap = new HashMap<String,HashMap<String,HashMap<String,IDHolder>>>();
			integrationList = new String[0];
		}
	}
	
	public String[] getIntegrationList() {
		return integrationList;
	}
	
	public boolean isIntegratedDB() {
		// Also false before addIntegrationInfo has run, while the list is still null.
		if(integrationList == null || integrationList.length < 1)
			return false;
		return true;
	}
}
