/*
 * Bundles the lookup structures prepared from a data model: three word dictionaries for
 * dimensions, measures and tables, and a match finder model. It also holds lists of IDHolders
 * grouped by column type, scalar data type and default type. The rest are the set of suggestable
 * column ids, the table and column blacklists, and a DB-table-name map. Every field is final and
 * created empty here, and the getters hand out the live objects, so the index is filled by
 * mutating what they return.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.datastructure.BidirectionalOneToNMap;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import opennlp.tools.dictionary.Dictionary;

public class DataModelPreprocessedIndex implements Serializable{

	private final DictionaryWrapper dimensionDictionary;
	private final DictionaryWrapper measureDictionary;
	private final DictionaryWrapper tableDictionary;
	
	/**
	 * Built with null and one less than RAZUtil's minimum characters for spelling correction, so a
	 * minimum of 4 passes 3.
	 */
	private final DBMetaMatchFinderModel dbMetaMatchFinderModel = new DBMetaMatchFinderModel(null, RAZUtil.getMinCharactersToMatchForSpellingCorrection() - 1);
	/**
	 * Initial capacity 0, so the table is allocated on the first put.
	 */
	private final HashMap<ColumnType,List<IDHolder>> typeWiseNLPIDsMap = new HashMap<ColumnType, List<IDHolder>>(0);
	private final HashMap<Datatype,List<IDHolder>> scalarTypeWiseNLPIDsMap = new HashMap<Datatype, List<IDHolder>>();
	private final HashMap<DefaultType, List<IDHolder>> defaultTypeWiseNLPIDsMap = new HashMap<DefaultType,List<IDHolder>>(0);
	private final Set<IDHolder> allColumnIDHolders = new HashSet<IDHolder>();						// All idHolders that can be suggestable
	private final Set<IDHolder> blackListedTableIDs = new HashSet<IDHolder>();
	private final Set<IDHolder> blackListedColumnIDs = new HashSet<IDHolder>();
	/**
	 * DB table name to the tables (cluster and table ID) stored under it, of every cluster.
	 */
	private final BidirectionalOneToNMap<String, IDHolder> tblDBNameVSTblID = new BidirectionalOneToNMap<String, IDHolder>();
	
	public DataModelPreprocessedIndex() {
		// Each dictionary is created case-insensitive and wrapped, and the getters return the
		// wrapper.
		this.dimensionDictionary = new DictionaryWrapper(new Dictionary(false));
		this.measureDictionary = new DictionaryWrapper(new Dictionary(false));
		this.tableDictionary = new DictionaryWrapper(new Dictionary(false));
	}
	
	public DBMetaMatchFinderModel getTableColumnMatchFinderModel() {
		return dbMetaMatchFinderModel;
	}
	
	public Set<IDHolder> getAllColumnIDs() {
		return allColumnIDHolders;
	}
	
	public HashMap<ColumnType, List<IDHolder>> getColumnTypeWiseNLPIDMap() {
		return this.typeWiseNLPIDsMap;
	}
	
	public HashMap<Datatype, List<IDHolder>> getScalarTypeWiseNLPIDMap() {
		return this.scalarTypeWiseNLPIDsMap;
	}
	
	public HashMap<DefaultType, List<IDHolder>> getDefaultTypeWiseNLPIDMap() {
		return defaultTypeWiseNLPIDsMap;
	}
	
	public Set<IDHolder> getBlackListedTableIDs() {
		return blackListedTableIDs;
	}
	
	public Set<IDHolder> getBlackListedColumnIDs() {
		return blackListedColumnIDs;
	}
	
	public BidirectionalOneToNMap<String, IDHolder> getTblDBNameVSTblID() {
		return tblDBNameVSTblID;
	}
	
	public DictionaryWrapper getDimensionDictionary() {
		return dimensionDictionary;
	}
	
	public DictionaryWrapper getMeasureDictionary() {
		return measureDictionary;
	}
	
	public DictionaryWrapper getTableDictionary() {
		return tableDictionary;
	}
}
