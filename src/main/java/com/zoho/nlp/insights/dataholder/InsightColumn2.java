package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

/**
 * Describes a column used in an insight as its metadata together with a function. The getters for
 * names, IDs and type read through to the MetaDataInfo, so they reflect that object's current
 * values rather than copies.
 */
public class InsightColumn2 {
    protected MetaDataInfo metaDataInfo;
    protected Function function;

    /**
     * Neither argument is checked; a null metaDataInfo makes every delegating getter throw
     * NullPointerException.
     */
    public InsightColumn2(MetaDataInfo metaDataInfo, Function function) {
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

    public MetaDataInfo getMetaDataInfo() {
        return metaDataInfo;
    }

}
