package com.zoho.nlp.matchfinder;

import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaIDHolder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaRank;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.dbmeta.RelationalDistanceRank;
import com.zoho.nlp.matchfinder.dbmeta.UsageFrequencyRank;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.matchfinder.ranking.FinderRankCollector;
import com.zoho.nlp.matchfinder.ranking.FinderRankHolderInterface;
import com.zoho.nlp.matchfinder.ranking.FinderRankStage;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Per-column finder result: the column's id holder, display data, and ranks kept in two separate
 * stores (the RankStage map and the FinderRankCollector).
 */
public class ColumnWrapper {
    
    private static final Logger LOGGER = Logger.getLogger(ColumnWrapper.class.getName());
    
    /**
     * ColumnID holder which holds columnDBMetaIDHolder parent table details or id ..
     */
    private DBMetaIDHolder dbMetaIDHolder;
    
    private ColumnType columnType;

    /**
     * Our display columnName information
     */
    private String dispColName;
    
    /**
     * To show table name or not in Nlp result ui ..
     */
    private Boolean showTableNameInUI;
    
    /**
     * contains rank info which corresponds to respective rank stages ... 
     */
    private HashMap<RankStage, RankHolder> rankMap;
    
    private FinderRankCollector rank;
    
    private String query;
    
    /**
     * Overall Matched span - This span information used only when you consider the
     * determiner query phrases..
     */
    private Span matchSpan;
    
    /**
     * index of this columnDBMetaIDHolder in respective finder ..
     */
    private byte index =-1;
    
    /**
     * 
     * Initialize function for ColumnWrapper
     * @param idHolder
     * @param columnType
     */
    public ColumnWrapper(DBMetaIDHolder idHolder, ColumnType columnType) {
        this.dbMetaIDHolder = idHolder;
        this.columnType = columnType;
        this.rankMap   = new HashMap();   
        // Starts as the id holder's index, and setMatchIndex may overwrite it later. A null
        // idHolder throws NullPointerException here.
        index = idHolder.getIndex();
        rank = new FinderRankCollector();
    }
    
    /**
     * Initialize function for ColumnWrapper
     * @param idHolder
     * @param dispColName 
     */
    public ColumnWrapper(DBMetaIDHolder idHolder, String dispColName) {
        this.dbMetaIDHolder = idHolder;
        this.dispColName = dispColName;
        this.rankMap = new HashMap();
        this.rank = new FinderRankCollector();
        this.index = idHolder.getIndex();
    }
    
    /**
     * To set displayed column name ...
     * @param dispColName 
     */
    public void setDispName(String dispColName) {
        this.dispColName = dispColName;
    }
    
    /**
     * To get DBMetaIDHolder ...
     * @return 
     */
    public DBMetaIDHolder getDBMetaIDHolder() {
        return this.dbMetaIDHolder;
    }
    
    public String getDispColName() {
        return this.dispColName;
    }
    
    public ColumnType getColumnType() {
        return this.columnType;
    }
    
    /**
     * To set table name or not in UI ..
     * @param showTableNameInUI 
     */
    public void setTableNameInUI(Boolean showTableNameInUI) {
        this.showTableNameInUI =showTableNameInUI;
    }
    
    
    /**
     * FinderRankStage ranks go to the collector, kept apart from the RankStage map that the other
     * updateRank fills.
     */
    public void updateRank(FinderRankStage rankStage, FinderRankHolderInterface finderRankHolderInterface){
     
        rank.setRankHolder(finderRankHolderInterface, rankStage);
    }
    
    public FinderRankCollector getRankHolder() {
    
        return rank;
    }
    
    /**
     * To update dm rank or exactRank ..
     * @param rankStage
     * @param rankHolder 
     */
    public void updateRank(RankStage rankStage, RankHolder rankHolder) {

        // One holder per stage. On a repeated stage the incoming holder merges with the stored
        // one, and whatever its updateRank returns replaces the entry.
        if (rankMap.containsKey(rankStage)) {
            rankMap.put(rankStage, rankHolder.updateRank(rankMap.get(rankStage)));
        } else {
            rankMap.put(rankStage, rankHolder);
        }
    }
    
    /**
     * To set query to column ...
     * @param query 
     */
    public void setQuery(String query) {
        this.query = query;
    }
    
    /**
     * To set matchSpan ..
     * @param span 
     */
    public void setMatchSpan(Span span) {
        this.matchSpan = span;
    }
    
    /**
     * To set matchIndex ..
     * @param index 
     */
    public void setMatchIndex(byte index) {
        this.index = index;
    }
    
    /**
     * To get showTableNameInUI ..
     * @return 
     */
    public Boolean showTableNameInUI() {
        return this.showTableNameInUI;
    }
    
    public String getQuery() {
        return this.query;
    }
    
    public Span getMatchSpan() {
        return this.matchSpan;
    }
    
    /**
     * index of columnDBMetaIDHolder in respective finder 
     * @return 
     */
    public byte getIndex() {
        return this.index;
    }
    
    /**
     * returns rank object which contains all rank related informations ..
     * @return 
     */
    public HashMap<RankStage,RankHolder> getRank() {
        return this.rankMap;
    }
    
    /**
     * Returns the rank of the given stage, or the stage's default rank if none was set.
     * @param rankStage
     * @return 
     */
    public RankHolder getRank(RankStage rankStage) {
        
        // Defaults are built fresh on each call and never stored, so changes to a returned default
        // do not reach rankMap.
        if (this.rankMap.containsKey(rankStage)) {
            return this.rankMap.get(rankStage);
        } else {
            //you may get this column from DMcolum holder 
            //update that DMmatch stage to default stage
            switch (rankStage) {
                case DataModel:
                    // A missing DataModel rank counts as a MISC match with probability 0, so this
                    // default path never returns null for that stage.
                    return new DBMetaRank(DBMetaMatchStage.MISC, 0d);
                case Function:
                    return null;
                case RelationalDistance:
                    // An unranked column is placed at the largest possible distance.
                    return new RelationalDistanceRank(Double.MAX_VALUE);
                case UsageFrequency:
                    return new UsageFrequencyRank(Integer.MIN_VALUE, Integer.MAX_VALUE);
                case DataMatch:
                    return null; 
                case UniqueDataCount:
                    return null;
                default :
                    // A RankStage constant without a case here is logged and yields null.
                    LOGGER.log(Level.SEVERE, " Please add Missing rank stage to get appropriate default value");
            }
            return null;
        }
    }
    
    
    /**
     * To return double value of this DataModel rank ..
     * @return 
     */
    public Double getDoubleValueOfDataModelRank() {
        
        RankHolder rankHolder = getRank(RankStage.DataModel);
        if (rankHolder == null) {
            return 0d;
        }

        // Any holder other than DBMetaRank stored under DataModel throws ClassCastException here.
        DBMetaRank dmRank = (DBMetaRank) rankHolder;

        // The score depends on the constant's position in DBMetaMatchStage, so reordering that
        // enum changes every value. The stage is normalized over 0 to the number of stages.
        Integer actualStage = dmRank.getMetaMatchStage().ordinal();
        Double normalizedStage = MatchFinderUtil.normalizer(0d, (double) DBMetaMatchStage.values().length,
                (double) actualStage.intValue());

        // Weighted sum of the normalized stage and the match probability, each scaled by its
        // DataModelConstants contribution.
        Double value = (DataModelConstants.DBMETA_STAGE_CONTRIBUTION * normalizedStage)
                + (DataModelConstants.DBMETA_PROBABILITY_CONTRIBUTION * dmRank.getProbability());

        return value;
    }
    
}
