/*
 * Holds one column's metadata together with the aggregation function chosen for it, and answers
 * name, ID and type queries by reading that metadata on each call.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;

/**
 * Pairs column metadata with an aggregation function; every getter except getFunction reads
 * metaDataInfo, which therefore must be non-null.
 */
public class InsightColumn {

    protected MetaDataInfo metaDataInfo;
    protected Function function;

    /**
     * Neither argument is checked; a null function is stored and later returned by getFunction as
     * is.
     */
    public InsightColumn(MetaDataInfo metaDataInfo, Function function) {
        this.metaDataInfo = metaDataInfo;
        this.function = function;
    }

    public String getColumnName() {
        return metaDataInfo.getColumnName();
    }
    
    public String getTableName() {
        return metaDataInfo.getTableName();
    }
    
    public Long getColumnID() {
        return metaDataInfo.getColumnID();
    }
    
    public Long getTableID() {
        return metaDataInfo.getTableID();
    }
    
    public Long getClusterID() {
        return metaDataInfo.getClusterID();
    }

    public Function getFunction() {
        return function;
    }
    
    public ColumnType getColumnType() {
        return metaDataInfo.getColumnType();
    }
    
    /**
     * Returns the held object itself, so changes made through it show in every getter here.
     */
    public MetaDataInfo getMetaDataInfo() {
        return metaDataInfo;
    }

}
