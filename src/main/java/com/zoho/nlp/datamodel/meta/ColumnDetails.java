/*
 * Holds the metadata of one table column: names, IDs, type, property, synonyms, an auto-suggest
 * display name and a map of ranks by rank stage. Every constructor leads to the full one, which
 * copies the given rank map and then stores a UsageFrequency rank built from the usage count.
 * Ranks are added or merged through updateRank and read back with getRank. clone gives an object
 * whose rank holders are cloned one by one, while the table and the synonyms array are shared.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.dbmeta.UsageFrequencyRank;
import com.zoho.nlp.matchfinder.idholder.RankHolder;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The column details of a table. It will have all the data regarding a column in the table.
 */

@Deprecated
public class ColumnDetails {
	private Integer uniqueID;
	private final Long columnID;
	private final TableDetails table;
	private final String columnName;
	private final String dbColumnName;
	private final ColumnType columnType;
	private final DefaultType defaultType;
	private final HashMap<RankStage, RankHolder> rankStageValueMap;
	private Boolean isSelectedColumn;
	private final int usageCountFromMetaData;
	private final String[] synonyms;
	private String autoSuggestColDispName;
	private static final Logger LOGGER = Logger.getLogger(ColumnDetails.class.getName());
		
	private final ColumnProperty columnProperty;
	private final Long parentColumnID;
	
	public ColumnDetails(TableDetails table, String colName,String dbColumnName,Long colId,ColumnType colType,DefaultType defltType, ColumnProperty columnProperty, Long parentColumnID,Integer uniqueID, int usageCount, String[] synonyms, HashMap<RankStage, RankHolder> rankStageValueMap){
		this.table = table;
		this.columnName = colName;
		this.dbColumnName = dbColumnName;
		this.columnID = colId;
		this.columnType = colType;
		this.defaultType = defltType;
		this.columnProperty = columnProperty;
		this.parentColumnID = parentColumnID;
		this.uniqueID = uniqueID;
		// The rank map starts as a copy, so later updates do not touch the caller's map.
		this.rankStageValueMap = new HashMap<RankStage, RankHolder>(rankStageValueMap);
		this.isSelectedColumn = false;
		this.usageCountFromMetaData = usageCount;
		this.synonyms = synonyms;
		this.autoSuggestColDispName = colName;
		// This runs after the copy, so any UsageFrequency entry in the given map is replaced by
		// one built from the usage count.
		setUsageFrequencyRank();
	}
	
	@Deprecated
	public ColumnDetails(TableDetails table, String colName,String dbColumnName,Long colId,ColumnType colType,DefaultType defltType, ColumnProperty columnProperty, Long parentTableID,Integer uniqueID){
		// Passes a usage count of 0 and no synonyms, so getSynonyms gives an empty array and the
		// usage rank is built from 0.
		this(table, colName,dbColumnName,colId,colType,defltType, columnProperty, parentTableID,uniqueID, 0, null);
	}
	
	public ColumnDetails(TableDetails table, String colName,String dbColumnName,Long colId,ColumnType colType,DefaultType defltType, ColumnProperty columnProperty, Long parentTableID, Integer uniqueID, int usageCount, String[] synonyms){
		this(table, colName, dbColumnName, colId, colType, defltType, columnProperty, parentTableID, uniqueID, usageCount, synonyms, new HashMap<RankStage, RankHolder>(0));
	}
	
	public void updateRank(RankStage rankStage, RankHolder rankHolder) {
		// An existing rank for the stage is replaced by whatever the new holder's updateRank
		// returns when given the old one; otherwise the new holder is stored as it is.
		if(rankStageValueMap.containsKey(rankStage))
			rankStageValueMap.put(rankStage, rankHolder.updateRank(rankStageValueMap.get(rankStage)));
		else
			rankStageValueMap.put(rankStage, rankHolder);
	}
	
	/**
	 * Returns null for a stage with no rank; callers cast the result to the rank class they
	 * expect, as getDoubleValueOfDataModelRank does.
	 */
	public Object getRank(RankStage rankStage) {
		return rankStageValueMap.get(rankStage);
	}
	
	public void setAutoSuggestColDisplayName(String colDisplayName){
		autoSuggestColDispName = colDisplayName;
	}
	
	public void setIsSelectedColumn(Boolean isSelectedColumn){
		this.isSelectedColumn = isSelectedColumn;
	}
	
	public void setUniqueID(Integer uniqueID) {
		this.uniqueID = uniqueID;
	}
	
	public Integer getUniqueID() {
		return uniqueID;
	}
	
	public String[] getSynonyms(){
		return synonyms != null ? synonyms : new String[0];
	}
	
	public Long getColumnID() {
		return columnID;
	}
	
	public String getDbColumnName() {
		return dbColumnName;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public ColumnType getColumnType() {
		return columnType;
	}
	
	public DefaultType getDefaultType(){
		return defaultType;
	}
	
	public TableDetails getTable() {
		return table;
	}
	
	public ColumnProperty getColumnProperty() {
		return this.columnProperty;
	}
	
	public Long getParentColumnID() {
		return parentColumnID;
	}
	
	public String getAutoSuggestColDisplayName(){
		return autoSuggestColDispName;
	}
	
	public Boolean isSelectedColumn(){
		return isSelectedColumn;
	}
	
	public int getUsageCount(){
		return usageCountFromMetaData;
	}
	
	@Override
	public ColumnDetails clone() {
		HashMap<RankStage, RankHolder> rankStageValueMapClone = new HashMap<RankStage, RankHolder>();
		Set<RankStage> rankStageSet = rankStageValueMap.keySet();
		for (RankStage rankStage : rankStageSet) {
			// Each rank holder is cloned, so updating the clone's ranks leaves this object's ranks
			// alone; the constructor then replaces the UsageFrequency entry with one built from
			// the same usage count.
			rankStageValueMapClone.put(rankStage, rankStageValueMap.get(rankStage) .clone());
		}
		ColumnDetails clonedColumnDetails = new ColumnDetails(this.table, this.columnName, this.dbColumnName, this.columnID, this.columnType, this.defaultType,this.columnProperty, this.parentColumnID, this.uniqueID, this.usageCountFromMetaData, this.synonyms, rankStageValueMapClone);
		return clonedColumnDetails;
	}

	@Override
	public String toString(){
		return "";
	}
	
	private void setUsageFrequencyRank() {
		rankStageValueMap.put(RankStage.UsageFrequency, new UsageFrequencyRank(usageCountFromMetaData));
	}

    /*
    * Could be invoked to check, will it be right to compare the datamodel probability of different ColumnDetails from serviceAnalyzers or not
    */
    @Deprecated
	public Double getDoubleValueOfDataModelRank() {
										// DataModel -> DBMetaRank
		DBMetaRank dmRank = (DBMetaRank)getRank(RankStage.DataModel);
		// Needs a DBMetaRank stored under DataModel; with none stored, the call on the null result
		// fails.
		Integer stage = dmRank.getMetaMatchStage().ordinal();
		// Each later match stage costs 0.1, and the missing probability costs a tenth of itself:
		// stage ordinal 1 with probability 0.8 gives 1.0 - 0.1 - 0.02 = 0.88.
		return 1.0-(0.1*stage)-((1.0-dmRank.getProbability())*0.1);
	}
}
