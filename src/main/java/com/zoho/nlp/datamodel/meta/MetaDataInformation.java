/*
 * Holds one match of a user query against a table and, when a column ID is given, one of its
 * columns; every column answer is looked up again through the table on each call. Ranks live in
 * two separate stores: a map keyed by match-finder RankStage, merged through updateRank, with
 * defaults for unset stages, and a RankCollector behind getRank() and the rank-holder accessors.
 * The matched synonym is kept as a byte index into the column's synonyms. The copy constructor
 * shares both rank stores with its source, while clone builds fresh ones.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.dbmeta.RelationalDistanceRank;
import com.zoho.nlp.matchfinder.dbmeta.UsageFrequencyRank;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;
import com.zoho.nlp.ranking.raz.RankCollector;
import com.zoho.nlp.datamodel.meta.integration.ConnectorIDHolder;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.SRL.ColumnSRLFunctionType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.treedatastructure.Leaf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 *
 * Metadata of a matched table and, optionally, one of its columns,
 * together with the ranks collected for the match.
 *
 */

public class MetaDataInformation{

	/**
	 * Every column lookup goes through this table using columnID, so changes to the table's
	 * columns show through here.
	 */
	private final NLPTable table;
	/**
	 * Null means the match is for the table alone; isColumnInformationAvailable and isTableAlone
	 * are both derived from this.
	 */
	private final Long columnID;
	private final Long clusterID;

    private String columnNameUsed;
    private Set<String> columnDataUsed;
    private Integer uniqueID;
    private Boolean isColumnSelected;
    private Leaf matchInfo;
    private Boolean showTableNameInUI;
	/**
	 * One holder per stage; a repeat update for a stage is merged with the holder already stored,
	 * unless it is forced.
	 */
	private final HashMap<RankStage, RankHolder> rankMap;
    private final RankCollector rankCollector;
    private String query;
    private Span matchSpan;
    /**
     * Position of the matched name in the column's synonyms, with -1 meaning no position is
     * recorded.
     */
    private Byte index;

    /**
     * Fixed at construction; each column getter checks it before calling table.getColumn, and
     * returns null, 0, 0.0 or false instead when it is false.
     */
    private final Boolean isColumnInformationAvailable;

    private static final Logger LOGGER = Logger.getLogger(MetaDataInformation.class.getName());

    public MetaDataInformation(NLPTable nlpTable, Long columnID, Long clusterID) {
		table = nlpTable;
		this.columnID = columnID;
		this.clusterID = clusterID;
		rankMap = new HashMap<RankStage, RankHolder>();
		isColumnSelected = false;
		columnNameUsed = null;
        matchInfo = null;
        showTableNameInUI = true;
		isColumnInformationAvailable = columnID != null;
        columnDataUsed = new LinkedHashSet<>();
        // -1 is the "no synonym position" marker read by getColumnNameUsedInQuery,
        // getUserQueryMatchedName and getIndex.
        index = -1;
        rankCollector = new RankCollector();
	}

    /**
     * rankMap and rankCollector are the same objects as the source's, so a rank update through
     * either copy is seen by both. columnDataUsed gets a new empty set and index goes back to -1;
     * uniqueID, query and matchSpan are not carried over and stay null.
     */
    public MetaDataInformation(MetaDataInformation metaDataInformation) {
        table = metaDataInformation.table;
        columnID = metaDataInformation.columnID;
        clusterID = metaDataInformation.clusterID;
        rankMap = metaDataInformation.rankMap;
        isColumnSelected = metaDataInformation.isColumnSelected;
        columnNameUsed = metaDataInformation.columnNameUsed;
        matchInfo = metaDataInformation.matchInfo;
        showTableNameInUI = metaDataInformation.showTableNameInUI;
        isColumnInformationAvailable = metaDataInformation.isColumnInformationAvailable;
        columnDataUsed = new LinkedHashSet<>();
        index = -1;
        rankCollector = metaDataInformation.rankCollector;
    }

    public void updateRank(RankStage rankStage, RankHolder rankHolder){
        // The non-forced path, so an existing holder for the stage is merged rather than replaced.
        updateRank(rankStage, rankHolder, Boolean.FALSE);
    }

	/**
	 * With forceRemoveAndUpdate the new holder replaces any old one. Otherwise, if the stage is
	 * already present, the stored holder is passed to rankHolder.updateRank and whatever that
	 * returns is stored. A stage not yet present is stored as given. A null Boolean throws when it
	 * is unboxed.
	 */
	public void updateRank(RankStage rankStage, RankHolder rankHolder, Boolean forceRemoveAndUpdate){
		if(forceRemoveAndUpdate) {
            rankMap.put(rankStage, rankHolder);
        }
		else if(rankMap.containsKey(rankStage)){
			rankMap.put(rankStage, rankHolder.updateRank(rankMap.get(rankStage)));
		}
		else {
            rankMap.put(rankStage, rankHolder);
        }
	}

	/**
	 * Each entry is merged through the two-argument updateRank, so stages already present are
	 * combined rather than overwritten. A null map does nothing. Any exception is logged and ends
	 * the loop, and entries merged before it stay in place.
	 */
	public void setRank(HashMap<RankStage, RankHolder> rankMap){
        try{
            if(rankMap != null) {
                Iterator iterator = rankMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<RankStage, RankHolder> entry = (Map.Entry) iterator.next();
                    RankStage rankStage = entry.getKey();
                    RankHolder rankholder = entry.getValue();
                    updateRank(rankStage, rankholder);
                }
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,  "Exception occured", e);
        }
	}

    public void setQuery(String query) {
        this.query = query;
    }
    public void setMatchSpan(Span matchSpan) {
        this.matchSpan = matchSpan;
    }

    /**
     * Also records where the name sits among the column's synonyms, using RAZUtil.getIndexOf, so
     * getUserQueryMatchedName and getColumnNameUsedInQuery can return that synonym later. The int
     * result is cast down to a byte.
     */
    public void setColumnNameUsedInQuery(String columnNameUsed){
        this.columnNameUsed = columnNameUsed;
        int index = RAZUtil.getIndexOf(this.getSynonyms(), columnNameUsed);
        this.index = (byte)index;
    }

    public void setUniqueID(Integer uniqueID){
    	this.uniqueID = uniqueID;
    }

    public void setMatchInfo(Leaf matchInfo){
        this.matchInfo = matchInfo;
    }

    public void setTableNameUIStatus(Boolean showTableNameInUI){
        this.showTableNameInUI = showTableNameInUI;
    }

    /**
     * The default set is a LinkedHashSet, so repeated values are kept once and getColumnDataUsed
     * returns them in the order they were first added.
     */
    public void addColumnDataUsed(String columnDataUsed) {
        this.columnDataUsed.add(columnDataUsed);
    }

    public void addColumnDataUsed(Set<String> columnDataUsed) {
        this.columnDataUsed.addAll(columnDataUsed);
    }

    public void setColumnDataUsed(Set<String> columnDataUsed) {
        // Stores the caller's set itself, so later addColumnDataUsed calls change that set too.
        this.columnDataUsed = columnDataUsed;
    }

    public void markColumnAsSelectedByUser(Boolean isSelectedByUser){
        isColumnSelected = isSelectedByUser;
    }

    public void setMatchIndex(byte index) {
        this.index = index;
    }

    public Integer getUniqueID() {
		return uniqueID;
	}
    
    public Long getClusterID() {
        return clusterID;
    }

	/**
	 * Table-level getters read through to the NLPTable and do not depend on whether a column is
	 * present.
	 */
	public Long getTableID() {
		return table.getTableID();
	}

	public String getTableName() {
		return table.getTableName();
	}
	
    public Integer getTableUsageCount() {
        return table.getUsageCount();
    }
    
    public Boolean isTableFavourite(){
    	return table.isFavorite();
    }
    
    public Boolean isColumnSelectedByUser(){
    	return isColumnSelected;
    }

    public Long getColumnID() {
        return this.columnID;
    }
    
    public String getColumnName() {
        if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getColumnName();
        } else {
        	LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }
    
    /**
     * Order of preference: first the name given to setColumnNameUsedInQuery; then the synonym at
     * index, when synonyms exist and index is not -1; then the column's own name. For a table-only
     * match it returns null.
     */
    public String getColumnNameUsedInQuery() {
        if (this.isColumnInformationAvailable) {
            if (this.columnNameUsed != null){
                return columnNameUsed;
            }
            else {
                String[] synonyms = getSynonyms();
                if(synonyms != null && synonyms.length > 0 && index != -1) {
                    return synonyms[index];
                }
                return this.getColumnName();
            }
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }
    
    public String[] getColumnDataUsed() {
        // Returns a new array on each call, in the iteration order of the current set.
        return columnDataUsed.toArray(new String[columnDataUsed.size()]);
    }

    public ColumnType getColumnType() {
        if (this.isColumnInformationAvailable) {
            NLPColumn column = table.getColumn(columnID);
            // This getter checks the looked-up column for null and returns null instead of
            // failing.
            return (column != null) ? column.getColumnType() : null;
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }
    
    public String getDateFormat() {
        if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getColumnFormat();
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }

    public Datatype getScalarType() {
    	if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getPredictedDataType();
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }
    
    public ColumnProperty getColumnProperty() {
    	if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getColumnProperty();
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }
    
    public ColumnPriority getColumnPriority() {
        if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getColumnPriority();
        } else {
            return null;
        }
    }

    public String[] getSynonyms() {
        if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getSynonyms();
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }
    
    /**
     * A table-only match counts as 0 uses.
     */
    public int getUsageCount() {
        if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getUsageCount();
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return 0;
        }
    }
    
    public DefaultType getDefaultType() {
        if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getDefaultType();
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }

    public Datatype getScalarBaseDataType(){
        if (this.isColumnInformationAvailable){
            return table.getColumn(columnID).getPredictedBaseDataType();
        }
        else{
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }

    public Function getScalarDimensionFunction() {
        if (this.isColumnInformationAvailable){
            // The function is looked up twice, and a null result is returned as null.
            if(table.getColumn(columnID).getScalarDimensionFunction() != null){
                return table.getColumn(columnID).getScalarDimensionFunction();
            }
            else{
                return null;
            }
        }
        else{
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }

    public Function getScalarMeasureFunction() {
        if (this.isColumnInformationAvailable){
            if(table.getColumn(columnID).getScalarMeasureFunction() != null){
                return table.getColumn(columnID).getScalarMeasureFunction();
            }
            else{
                return null;
            }
        }
        else{
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }

    /**
     * A table-only match gives false, not null.
     */
    public Boolean isPrimaryOrLookupColumn(){
        if (this.isColumnInformationAvailable){
        	return table.getColumn(columnID).isPrimaryOrLookupColumn();
        }
        else{
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
        	return false;
        }
    }

    public ColumnSRLFunctionType getSRLType() {
        if (this.isColumnInformationAvailable){
            return table.getColumn(columnID).getSRLType();
        }
        else{
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return null;
        }
    }
    
    public Boolean showTableInUI(){
        return showTableNameInUI;
    }
    
    /**
     * True when the column's default type is anything other than DefaultType.NIL. A table-only
     * match gives null rather than false.
     */
    public Boolean isDefaultColumn(){
        if(this.isColumnInformationAvailable){
            return !(table.getColumn(columnID).getDefaultType().equals(DefaultType.NIL));
        }
        else{
            LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
            return null;
        }
    }

    /**
     * Depends only on columnID being null, the same test that sets isColumnInformationAvailable.
     */
    public Boolean isTableAlone(){
        Long columnID = this.getColumnID();
        if (columnID == null){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Returns the holder stored for the stage if there is one. Otherwise it returns a new default
     * that is not stored: DataModel gets a MISC-stage rank with probability 0.0.
     * RelationalDistance gets Double.MAX_VALUE as its distance. UsageFrequency gets
     * Integer.MIN_VALUE and Integer.MAX_VALUE. Function, DataMatch and UniqueDataCount get null.
     */
    public RankHolder getRank(RankStage rankStage){
        if(rankMap.containsKey(rankStage)){
            return rankMap.get(rankStage);
        }
        /** Add any missing rank stage that is applicable in this Object to default values - START */
        switch (rankStage){
            case DataModel:   return new DBMetaRank(DBMetaMatchStage.MISC, 0.0);
            case Function:    return null;
            case RelationalDistance:    return new RelationalDistanceRank(Double.MAX_VALUE);
            case UsageFrequency: return new UsageFrequencyRank(Integer.MIN_VALUE, Integer.MAX_VALUE);
            case DataMatch: return null;
            case UniqueDataCount: return null;
            // Any stage not listed above is logged at SEVERE and gets null.
            default: LOGGER.log(Level.SEVERE, " Please add Missing rank stage to get appropriate default value");
                return null;
        }
    	/** Add any missing rank stage that is applicable in this Object to default values - END */
    }
    
    public IDHolder getIDHolder(){
        // The column ID is null for a table-only match, so the holder then names only the cluster
        // and the table.
        return new IDHolder(getClusterID(), getTableID(), getColumnID());
    }
    
    public ConnectorIDHolder getConnectorIDHolder(){
        // A null connector name becomes the empty string, so ConnectorIDHolder always gets a
        // non-null name.
        String connectorName = "";
        if(getConnectorName() != null) {
            connectorName = getConnectorName();
        }
        return new ConnectorIDHolder(connectorName, getIDHolder());
    }

    /**
     * A table-only match gives 0.0 rather than null.
     */
    public Double getColumnBlendedPriority() {
        if (this.isColumnInformationAvailable) {
            return table.getColumn(columnID).getColumnBlendedPriority();
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return 0.0;
        }
    }

    public Double getTableBlendedPriority() {
        return table.getTableBlendedPriority();
    }

    public Leaf getMatchInfo() {
        return matchInfo;
    }

    public Function getDefaultUserMeasureFunction() {
        if(this.isColumnInformationAvailable){
            return table.getColumn(columnID).getDefaultUserMeasureFunction();
        }
        else{
            return null;
        }
    }

    public Function getDefaultUserDimensionFunction(){
        if (this.isColumnInformationAvailable){
            return table.getColumn(columnID).getDefaultUserDimensionFunction();
        }
        else{
            return null;
        }
    }

    /**
     * Returns the synonym at index only when index is set and lies between 0 and the array length;
     * in every other case it returns the column name.
     */
    public String getUserQueryMatchedName(){
        if(index == null || index == -1) {
            return getColumnName();
        }
        String[] synonyms = getSynonyms();
        if(index < synonyms.length && index >= 0) {
            return synonyms[index];
        }
        return getColumnName();
    }

    /**
     * Returns index, which stays -1 when no synonym position has been recorded.
     */
    public byte getIndex(){
        if(index != -1){
            return index;
        }
        else{
            getColumnNameUsedInQuery();
            return index;
        }
    }

    public TablePriority getTablePriority() {
        return table.getTablePriority();
    }

    public String getQuery() {
        return query;
    }

    public Span getMatchSpan() {
        return matchSpan;
    }

    @Deprecated
    public Double getDoubleValueOfDataModelRank(){
        // Without a stored DataModel holder, getRank supplies the MISC default with probability
        // 0.0, so the value then comes from the MISC stage alone.
        RankHolder rankHolder = getRank(RankStage.DataModel);
        if(rankHolder == null) {
            return 0.0;
        }
        // The cast assumes that whatever is stored under DataModel is a DBMetaRank; any other
        // holder type throws ClassCastException.
        DBMetaRank dmRank = (DBMetaRank) rankHolder;
        Integer actualStage = dmRank.getMetaMatchStage().ordinal();

        // The stage ordinal is normalized over the range 0 to the number of DBMetaMatchStage
        // values. It is then weighted by RAZConstants.DBMETA_STAGE_CONTRIBUTION and added to the
        // probability weighted by DBMETA_PROBABILITY_CONTRIBUTION.
        Double normalizedStage = DataModelProcessorUtil.normalizer(0.0,
                (double) DBMetaMatchStage.values().length, (double) actualStage);
        Double value = (RAZConstants.DBMETA_STAGE_CONTRIBUTION * (normalizedStage))
                + (RAZConstants.DBMETA_PROBABILITY_CONTRIBUTION * dmRank.getProbability());

        return value;
    }

    /**
     * Reads the RankCollector's rank, which is unrelated to the RankStage-keyed rankMap above.
     */
    public double getRank(){
        return rankCollector.getRank();
    }

    /**
     * Takes the ranking.raz RankStage, a different type from the matchfinder RankStage that keys
     * rankMap.
     */
    public void setRankHolder(RankHolderInterface rankHolderInterface, com.zoho.nlp.ranking.raz.RankStage rankStage){
        rankCollector.setRankHolder(rankHolderInterface, rankStage);
    }

    public RankHolderInterface getRankHolder(com.zoho.nlp.ranking.raz.RankStage rankStage){
        return rankCollector.getRankHolder(rankStage);
    }

    public String getConnectorName(){
        return this.table.getConnectorName();
    }

    @Override
    public MetaDataInformation clone() {
        MetaDataInformation mdi = new MetaDataInformation(this.table, this.columnID, this.clusterID);
        for(RankStage rs : this.rankMap.keySet()) {
            mdi.updateRank(rs, this.rankMap.get(rs).clone());
        }
        return mdi;
    }

    @Override
    public String toString() {
        String str = "";
        // The table name appears only when the table ID is set, and the column part only for a
        // column match. A table-only match with no table ID gives an empty string.
        if(this.table.getTableID() != null) {
           str += "TableName : "+ getTableName();
        }
        if(this.columnID != null) {
            str += "; ColumnName : "+ getColumnName();
            str += "; Name used : " + getColumnNameUsedInQuery();
        }
        return str;
    }
}
