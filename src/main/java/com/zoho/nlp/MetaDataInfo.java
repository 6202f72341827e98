/*
 * Holds one candidate column, or a bare table when the column ID is null, that was matched against
 * a query, together with how it matched and how it ranks. Most column accessors look the column up
 * in the NLPTable by ID on each call and return null, 0 or false when no column ID was given.
 * Ranks live in two places: a per-stage map of RankHolder values merged through updateRank, and a
 * RankCollector taken from the NLP ranker at construction, whose getRank gives the overall score.
 * Match details such as query text, span, name used, synonym index and data values are filled in
 * through setters after construction. clone and deepClone differ in which of these details they
 * carry over.
 */
package com.zoho.nlp;

import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.datamodel.meta.integration.ConnectorIDHolder;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.dbmeta.RelationalDistanceRank;
import com.zoho.nlp.matchfinder.dbmeta.UsageFrequencyRank;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ranking.NLPRanker;
import com.zoho.nlp.ranking.RankCollector;
import com.zoho.nlp.ranking.datamodel.RankHolderInterface;
import com.zoho.nlp.ranking.datamodel.RankStageInterface;
import com.zoho.nlp.scalarIdentifier.SRL.ColumnSRLFunctionType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.Type;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * This Class holds all the information about a particular column.
 */
public class MetaDataInfo {
    
    private static final Logger LOGGER = Logger.getLogger(MetaDataInfo.class.getName());
    /**
     * Table the column belongs to. The table getters dereference it without a check, so they need
     * a non-null table.
     */
    private final NLPTable table; 
    private final Long columnID; 
    private final Long clusterID;
    private String columnNameUsed; 
    private Set<String> columnDataUsed;
    private Integer uniqueID;
    private Boolean isColumnSelected; //Whether user has manually selected this column or not
    private Leaf matchInfo;
    private Boolean showTableNameInUI; 
    private final HashMap<RankStage, RankHolder> rankMap; // a map containing various ranks for a column
    /**
     * Kept apart from rankMap. It is read by getRank(), getRankCollectorString and the rank-holder
     * methods, and setRankCollector can replace it.
     */
    private RankCollector rankCollector;
    // Match specific information
    private String query;
    private Span matchSpan;
    /**
     * Position of the matched name within getSynonyms(). A value of -1 means no synonym index is
     * known, and name lookups then fall back to the column's own name.
     */
    private int index;
    private Boolean allOperationsAllowed;
    /**
     * Starts as an empty array rather than null, and setAllowedOperations replaces it whole
     * instead of merging.
     */
    private Function[] allowedFunctions;
    /**
     * Fixed at construction, so no setter can make column details available later.
     */
    private final Boolean isColumnInformationAvailable; // false when no column ID is given
    private Long instanceID;
    
    /**
     * Constructor to form MetaDataInfo 
     * @param table
     * @param columnID
     * @param clusterID
     * @param allowedAllOperations
     */
    public MetaDataInfo(NLPTable table, Long columnID, Long clusterID, Boolean allowedAllOperations) {
        this.table = table;
        this.columnID = columnID;
        this.clusterID = clusterID;
        this.rankMap = new HashMap();
        this.isColumnSelected = false;
        this.columnNameUsed = null;
        this.matchInfo = null;
        this.showTableNameInUI = true;
        this.isColumnInformationAvailable = (columnID != null);
        this.columnDataUsed = new LinkedHashSet();
        // Stays at -1 until setColumnNameUsedInQuery or setMatchIndex assigns a synonym position.
        this.index = -1;
        
        // The collector comes from whatever ranker NLPUtil provides at construction time.
        NLPRanker ranker = NLPUtil.getNLPRankerImpl();
        this.rankCollector = ranker.getRankCollector();
        
        this.allOperationsAllowed = allowedAllOperations;
        // Kept apart from the allOperationsAllowed flag stored just above.
        this.allowedFunctions = new Function[0];
    }
    
    /**
     * Constructor of the older form, which had no operation restrictions: all operations are allowed.
     * @param table
     * @param columnID
     * @param clusterID
     */
    public MetaDataInfo(NLPTable table, Long columnID, Long clusterID) {
        this(table, columnID, clusterID, Boolean.TRUE);
    }
    
    /**
     * Copy constructor
     * @param metaDataInformation
     */
    public MetaDataInfo(MetaDataInfo metaDataInformation) {
        this.table = metaDataInformation.table;
        this.columnID = metaDataInformation.columnID;
        this.clusterID = metaDataInformation.clusterID;
        // The rank map object itself is shared, not copied, so updateRank on either object changes
        // the ranks seen by both.
        this.rankMap = metaDataInformation.rankMap;
        this.isColumnSelected = metaDataInformation.isColumnSelected;
        this.columnNameUsed = metaDataInformation.columnNameUsed;
        this.matchInfo = metaDataInformation.matchInfo;
        this.showTableNameInUI = metaDataInformation.showTableNameInUI;
        this.isColumnInformationAvailable = metaDataInformation.isColumnInformationAvailable;
        // The match index is reset to -1. columnDataUsed, query, matchSpan, uniqueID and
        // instanceID are not carried over; columnDataUsed starts empty.
        this.columnDataUsed = new LinkedHashSet();
        this.index = -1;
        
        NLPRanker ranker = NLPUtil.getNLPRankerImpl();
        this.rankCollector = ranker.getRankCollector();
        
        // Allowed functions are not copied, so the copy starts with an empty array, while the
        // allOperationsAllowed flag below is carried over.
        this.allowedFunctions = new Function[0];
        this.allOperationsAllowed = metaDataInformation.allOperationsAllowed;
    }
    
    /**
     * Method to update rank for a column
     * @param rankStage
     * @param currentRank 
     */
    public void updateRank(RankStage rankStage, RankHolder currentRank) {
        // Passes false, so a stage that already has a rank is merged rather than replaced.
        updateRank(rankStage, currentRank, false);
    }
    
    /**
     * Method to update rank for a column
     * @param rankStage
     * @param currentRank
     * @param isNewRank 
     */
    public void updateRank(RankStage rankStage, RankHolder currentRank, Boolean isNewRank) {
        // A true isNewRank discards any stored rank for the stage. Otherwise an existing rank is
        // combined through currentRank.updateRank(existing) and the returned holder is stored. A
        // stage's first rank is stored as given.
        if (isNewRank) {
            this.rankMap.put(rankStage, currentRank);
        }
        else if (this.rankMap.containsKey(rankStage)) {
            this.rankMap.put(rankStage, currentRank.updateRank(this.rankMap.get(rankStage)));
        }
        else {
            this.rankMap.put(rankStage, currentRank);
        }
    }
    
    /**
     * To set rank for a column
     * @param rankMap 
     */
    public void setRank(HashMap<RankStage, RankHolder> rankMap) {
        // Each entry goes through the two-argument updateRank, so stages already present are
        // combined, not overwritten. A null map is ignored. Any exception is logged and swallowed,
        // and entries merged before the failure stay applied.
        try {
            if (rankMap != null) {
                Iterator i = rankMap.entrySet().iterator(); 
                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    RankStage key = (RankStage) entry.getKey();
                    RankHolder currentRank = (RankHolder) entry.getValue();
                    this.updateRank(key, currentRank);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured", e); //NO I18N   
        }
    }
    
    public void setAllowedOperations(Function[] allowedFunctions) {
        this.allowedFunctions = allowedFunctions;
    }
    
    public void setQuery(String query) {
        this.query = query;
    }
    
    public void setMatchSpan(Span span) {
        this.matchSpan = span;
    }
    
    public void setColumnNameUsedInQuery(String columnNameUsed) {
        this.columnNameUsed = columnNameUsed;
        // Recomputes index as the name's position among getSynonyms(), through NLPUtil.getIndexOf.
        // getUserQueryMatchedName later reads the synonym at that index.
        this.index = NLPUtil.getIndexOf(this.getSynonyms(), columnNameUsed);
    }
    
    public void setUniqueID(Integer uniqueID) {
        this.uniqueID = uniqueID;
    }
    
    /**
     * To map metadata & its details (like token indexes/ Leaf objects) if any
     * @param matchInfo 
     */
    public void setMatchInfo(Leaf matchInfo) {
        this.matchInfo = matchInfo;
    }
    
    /**
     * To check whether the table name should be displayed in the user for Column selection or not
     * @param showTableNameInUI 
     */
    public void setTableNameUIStatus(Boolean showTableNameInUI) {
        this.showTableNameInUI = showTableNameInUI;
    }
    
    /**
     * To add a particular column data which is used in the query like (lala from [class]class1)
     *  
     * @param columnDataUsed 
     */
    public void addColumnDataUsed(String columnDataUsed) {
        // With the default LinkedHashSet, duplicates are dropped and insertion order is kept for
        // getColumnDataUsed.
        this.columnDataUsed.add(columnDataUsed);
    }
    
    public void addColumnDataUsed(Set<String> columnDataUsed) {
        this.columnDataUsed.addAll(columnDataUsed);
    }
    
    public void setColumnDataUsed(Set<String> columnDataUsed) {
        // Replaces the set by reference, so later addColumnDataUsed calls write into the caller's
        // set.
        this.columnDataUsed = columnDataUsed;
    }
    
    public void setRankCollector(RankCollector rankCollector) {
        this.rankCollector = rankCollector;
    }
    
    public void markColumnAsSelectedByUser(Boolean isColumnSelected) {
        this.isColumnSelected = isColumnSelected;
    }
    
    public void setMatchIndex(int index) {
        this.index = index;
    }
    
    public Integer getUniqueID() {
        return uniqueID;
    }
    
    public Long getClusterID() {
        return clusterID;
    }
    
    public Long getTableID() {
        return this.table.getTableID();
    }
    
    public String getTableName() {
        return this.table.getTableName();
    }
    
    public NLPTable getNLPTable(){
        return this.table;
    }
    
    public Integer getTableUsageCount() {
        return this.table.getUsageCount();
    }
    
    public Boolean isTableFavourite() {
        return this.table.isFavorite();
    }
    
    public Boolean isColumnSelectedByUser() {
        return this.isColumnSelected;
    }
    
    public Long getColumnID() {
        return this.columnID;
    }
    
    public String getColumnName() {
        if (isColumnInformationAvailable) {
            // Looks the column up by ID on every call; nothing is cached here.
            return this.table.getColumn(columnID).getColumnName();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public String getColumnNameUsedInQuery() {
        if (isColumnInformationAvailable) {
            // An explicitly set name comes first, then the synonym at index, then the column's own
            // name. Example: with synonyms {"revenue","sales"}, no name set and index 1, this
            // returns "sales".
            if (this.columnNameUsed != null) {
                return this.columnNameUsed;
            }
            // Special handling is required in some cases where the data is identified first than column name
            // So, Fill the columname by using the index found during data matching...
            String[] synonyms = getSynonyms();
            if (synonyms!=null && synonyms.length > 0 && this.index != -1) {
                return synonyms[index];
            }
            return this.getColumnName();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public String[] getColumnDataUsed() {
        // Builds a new array in the set's iteration order, so changing the array leaves the stored
        // set as it is.
        return this.columnDataUsed.toArray(new String[this.columnDataUsed.size()]);
    }
    
    public ColumnType getColumnType() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getColumnType();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public String getDateFormat() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getColumnFormat();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public Datatype getScalarType() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getPredictedDataType();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public Type getFormat(String formatCategory) {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getFormat(formatCategory);
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public String getFormatName(String formatCategory) {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getFormatString(formatCategory);
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public ColumnProperty getColumnProperty() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getColumnProperty();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public ColumnPriority getColumnPriority() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getColumnPriority();
        }
        // Unlike most accessors here, returns null without logging.
        return null;
    }
    
    public String[] getSynonyms() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getSynonyms();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public int getUsageCount() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getUsageCount();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        // Returns 0 rather than null because the return type is a primitive int.
        return 0;
    }
    
    public DefaultType getDefaultType() {
        // Also guards against a null table and a column the table does not hold, returning null
        // instead of dereferencing either.
        if (!isColumnInformationAvailable || (this.table ==null || this.columnID == null || this.table.getColumn(this.columnID) == null)) {
            LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
            return null;
        }
        return this.table.getColumn(columnID).getDefaultType();
    }
    
    public Datatype getPredictedDataType(){
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getPredictedDataType();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public Datatype getPredictedBaseDataType(){
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getPredictedBaseDataType();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    /**
     * Older name of getPredictedBaseDataType.
     * @return Datatype (or) null when column information is not available
     */
    public Datatype getScalarBaseDataType() {
        return getPredictedBaseDataType();
    }
    
    public Function getScalarDimensionFunction() {
        if (isColumnInformationAvailable) {
            if (this.table.getColumn(columnID).getScalarDimensionFunction() != null) {
                return this.table.getColumn(columnID).getScalarDimensionFunction();
            }
            return null;
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public Function getScalarMeasureFunction() {
        if (isColumnInformationAvailable) {
            if (this.table.getColumn(columnID).getScalarMeasureFunction() != null) {
                return this.table.getColumn(columnID).getScalarMeasureFunction();
            }
            return null;
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public Boolean isPrimaryOrLookupColumn() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).isPrimaryOrLookupColumn();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        // Returns false when no column is known.
        return false;
    }
    
    public ColumnSRLFunctionType getSRLType() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getSRLType();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    /**
     * Checked to know whether this table name can be displayed to user or not in select column UI
     * @return Boolean
     */
    public Boolean showTableInUI() {
        return this.showTableNameInUI;
    }
    
    public Boolean isDefaultColumn() {
        if (isColumnInformationAvailable) {
            // A column counts as default when it has any DefaultType at all.
            return this.table.getColumn(columnID).getDefaultType()!=null;
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    /**
     * True when this entry stands for a table without a column
     * @return Boolean
     */
    public Boolean isTableAlone() {
        // The same test as isColumnInformationAvailable, reversed and read through getColumnID.
        Long columnID = this.getColumnID();
        if (columnID == null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public RankHolder getRank(RankStage rankStage) {
        // A stored entry wins over the defaults below, even when its value is null. Without an
        // entry, a default is built fresh on each call and is not put into the map. DataModel gets
        // stage MISC with probability 0, RelationalDistance gets Double.MAX_VALUE, UsageFrequency
        // gets Integer.MIN_VALUE and Integer.MAX_VALUE, and Function, DataMatch and
        // UniqueDataCount get null.
        if (rankMap.containsKey(rankStage)) {
            return rankMap.get(rankStage);
        }
        switch(rankStage){
            case DataModel : return new DBMetaRank(DBMetaMatchStage.MISC, 0d);
            case Function : return null;
            case RelationalDistance : return new RelationalDistanceRank(Double.MAX_VALUE);
            case UsageFrequency : return new UsageFrequencyRank(Integer.MIN_VALUE, Integer.MAX_VALUE);	
            case DataMatch : return null;
            case UniqueDataCount: return null;	
            // Reached only for a RankStage value that has no case above; it logs and returns null.
            default : LOGGER.log(Level.SEVERE," Please add Missing rank stage to get appropriate default value");	
                      return null;	
        }
    }
    
    public IDHolder getIDHolder() {
        // Built fresh from the cluster, table and column IDs. The column ID is null for table-only
        // entries.
        return new IDHolder(this.getClusterID(), this.getTableID(), this.getColumnID());
    }
    
    /**
     * @return Leaf (or) null
     */
    public Leaf getMatchInfo() {
        return matchInfo;
    }
    
    public Function getDefaultUserMeasureFunction(){
        
        if( isColumnInformationAvailable ) {
	  return this.table.getColumn(columnID).getDefaultUserMeasureFunction();
	}
        return null;
    }
    
    /**
     * null when column information is not available
     * @return 
     */
    public Function getDefaultUserDimensionFunction(){
        
        if( isColumnInformationAvailable )  {
	  return this.table.getColumn(columnID).getDefaultUserDimensionFunction();
	}
        return null;
    }
    
    
    
    public String getUserQueryMatchedName(){
        // With no index, the column name is used. Otherwise the synonym at index is read from the
        // current synonyms list.
        if (this.index == -1){
            return this.getColumnName();
        }
        String[] synonyms = getSynonyms();
        return synonyms[this.index];
    }
   
    public int getIndex() {
        // A set index is returned at once. Otherwise index is returned after the call below, and
        // stays -1 when no index was set.
        if (this.index != -1) {
            return this.index;
        }
        this.getColumnNameUsedInQuery();
        return this.index;
    }
    
    public TablePriority getTablePriority(){
        return this.table.getTablePriority();
    }
    
    public String getQuery() {
        return this.query;
    }
    
    public Span getMatchSpan() {
        return this.matchSpan;
    }
    
    public Function[] getAllowedFunctions() {
        return this.allowedFunctions;
    }
    
    @Deprecated
    public Double getDoubleValueOfDataModelRank() {
        RankHolder rh = this.getRank(RankStage.DataModel);
        // The DataModel default from getRank is non-null, so this branch covers only a null that
        // was explicitly stored.
        if(rh == null){
            return 0d;
        }
        // The cast expects the DataModel stage to hold a DBMetaRank.
        DBMetaRank dmRank = (DBMetaRank) rh;
        Integer actualStage = dmRank.getMetaMatchStage().ordinal();
         // dm rank is like stage number + probability
        Double normalizedStage = DataModelUtil.normalizer(0, DBMetaMatchStage.values().length, actualStage);
        // A weighted sum of two parts. The first is the stage's enum position, scaled by
        // DataModelUtil.normalizer over the number of DBMetaMatchStage values. The second is the
        // match probability. The two contribution constants are the weights.
        Double dataModelRank = DataModelConstants.DBMETA_STAGE_CONTRIBUTION * normalizedStage + DataModelConstants.DBMETA_PROBABILITY_CONTRIBUTION * dmRank.getProbability();
        return dataModelRank;
    }
    
    /**
     * For usages please look at {@link RankCollector} class
     * @return 
     */
    public double getRank() {
        // The overall score comes from rankCollector, not from rankMap.
        return this.rankCollector.getRank();
    }
    
    public String getRankCollectorString() {
        return this.rankCollector.toString();
    }
    
    public void setRankHolder(RankHolderInterface rankHolderInterface, RankStageInterface rankStage) {
        // Stored under rankStage.getRankStage(), the same key that getRankHolder reads.
        this.rankCollector.setRankHolder(rankHolderInterface, rankStage.getRankStage());
    }
    
    public RankHolderInterface getRankHolder(RankStageInterface rankStage) {
        return this.rankCollector.getRankHolder(rankStage.getRankStage());
    }
    
    public String getConnectorName(){
        return this.table.getConnectorName();
    }
    
    public boolean isAllowedForAllOperations() {
        return this.allOperationsAllowed;
    }
    
    public ConnectorIDHolder getConnectorIDHolder() {
        String connectorName = "";
        // A null connector name becomes an empty string before the holder is built.
        if (this.getConnectorName() != null) {
            connectorName = this.getConnectorName();
        }
        return new ConnectorIDHolder(connectorName, this.getIDHolder());
    }
    
    public Boolean isLongDate() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).isLongDate();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public Object getColumnServiceProperties() {
        if (isColumnInformationAvailable) {
            return this.table.getColumn(columnID).getServiceProperties();
        }
        LOGGER.log(Level.FINE, "Column Information is not available, Returning null");
        return null;
    }
    
    public Object getTableServiceProperties() {
        // Returns null when table is null instead of dereferencing it.
        if (this.table != null) {
            return this.table.getNLPTableMiscProp();
        }
        LOGGER.log(Level.FINE, "Table Information is not available, Returning null");
        return null;
    }
    
    public Long getInstanceID() {
        return this.instanceID;
    }
    
    public void setInstanceID(Long instanceID) {
        this.instanceID = instanceID;
    }
    /***
     * Clone  method used for making a copy of the MetaDataInfo object.
     */
    @Override
    public  MetaDataInfo clone()
    {
	// Starts from the main constructor, so the copy gets its own rank map and a collector from the
	// ranker. Query, span, column data, name used, index, match info, uniqueID and instanceID are
	// not carried over. The selection and UI flags return to their constructor defaults.
	MetaDataInfo mdi = new MetaDataInfo( this.table, this.columnID, this.clusterID, this.allOperationsAllowed );
	if (this.allowedFunctions != null)	
	  mdi.setAllowedOperations(Arrays.copyOf(this.allowedFunctions, this.allowedFunctions.length));
	
	for (RankStage rs : this.rankMap.keySet()) 
	{
	  // Each RankHolder is cloned first. Because the new map starts empty, updateRank stores each
	  // clone as given.
	  mdi.updateRank( rs, this.rankMap.get(rs).clone() );
	}
        // Folds this object's collector into the copy's collector and keeps the returned value,
        // cast to RankCollector.
        mdi.rankCollector = (RankCollector) mdi.rankCollector.updateRank( this.rankCollector );
	return mdi;
    }
    /***
     *  deepClone  method used for making a copy of the MetaDataInfo object deeply.
     */
    public  MetaDataInfo deepClone()
    {
	// The copy constructor shares the rank map and keeps the name used, match info, selection flag
	// and UI flag. The lines below add what it leaves out.
	MetaDataInfo mdi = new MetaDataInfo( this );
	if ( this.allowedFunctions != null ) { 
	  mdi.setAllowedOperations( Arrays.copyOf(this.allowedFunctions, this.allowedFunctions.length));
	}
	// columnDataUsed is shared by reference, so data added to either object shows in both.
	mdi.setColumnDataUsed( this.columnDataUsed );
	mdi.setQuery( query );
	mdi.setMatchSpan( this.matchSpan);
	// Restores the index the copy constructor reset to -1. uniqueID and instanceID are still not
	// copied.
	mdi.index = this.index;
        mdi.rankCollector = (RankCollector) mdi.rankCollector.updateRank( this.rankCollector );
	return mdi;
    }
    
    @Override
    public String toString(){
        String str = "";
        // The table name appears only when the table and its ID are present, and the column parts
        // only when a column ID exists. An entry with neither yields an empty string.
        if(this.table!=null && this.table.getTableID()!=null){
            str+="TableName : "+this.getTableName();
        }
        if (columnID != null) {
            str+="; ColumnName : "+this.getColumnName();
            str+="; Name used : "+this.getColumnNameUsedInQuery();
        }
        return str;
    }
}
