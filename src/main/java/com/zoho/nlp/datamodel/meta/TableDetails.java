/*
 * Table record whose fields are fixed at construction, except the cluster ID, with value equality
 * over its IDs and names. The constructors chain downward and fill in a usage count of 0 and a
 * favorite flag of false when those are omitted. Only equals and hashCode relate the fields to one
 * another.
 */
package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.dataholder.Dimension;
import java.util.Objects;

/**
 * Table Information Object
 */
@Deprecated
public class TableDetails {

    private final Long tableID;
    private final Long tableObjID;
    /**
     * The only mutable field; no constructor sets it, so it stays null until setClusterID is
     * called.
     */
    private Long clusterID;
    private final String tableName;
    private final String dbTableName;
    private final int usageCount;
    private final boolean isFavorite;

    @Deprecated
    public TableDetails(String tableName, String dbTableName, Long tableID, Long tableObjID) {
        this(tableName, dbTableName, tableID, tableObjID, 0);
    }

    @Deprecated
    public TableDetails(String tableName, String dbTableName, Long tableID, Long tableObjID, int usageCount) {
        this(tableName, dbTableName, tableID, tableObjID, usageCount, false);
    }

    public TableDetails(String tableName, String dbTableName, Long tableID, Long tableObjID, int usageCount, boolean isFavorite) {
        this.tableName = tableName;
        this.dbTableName = dbTableName;
        this.tableID = tableID;
        this.tableObjID = tableObjID;
        this.usageCount = usageCount;
        this.isFavorite = isFavorite;
    }

    public Long getTableID() {
        return tableID;
    }

    public Long getTableObjID() {
        return tableObjID;
    }

    public Long getClusterID() {
        return clusterID;
    }

    public void setClusterID(Long clusterID) {
        this.clusterID = clusterID;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDbTableName() {
        return dbTableName;
    }

    @Override

    public boolean equals(Object obj) {
        // Equality needs both IDs equal and both names equal ignoring case. Cluster ID, usage
        // count and favorite flag play no part, so two records that differ only in those are
        // equal.
        if (obj instanceof TableDetails) {
            TableDetails tableLoc = (TableDetails) obj;
            return ((tableLoc.tableID.equals(this.tableID)) && (tableLoc.tableObjID.equals(this.tableObjID))
                    && (tableLoc.tableName.equalsIgnoreCase(this.tableName))
                    && (tableLoc.dbTableName.equalsIgnoreCase(this.dbTableName)));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes the same four fields that equals compares, passing the names through
        // Dimension.caseInsensitiveHash to match the case-ignoring name comparison in equals.
        hash = 97 * hash + Objects.hashCode(this.tableID);
        hash = 97 * hash + Objects.hashCode(this.tableObjID);
        hash = 97 * hash + Dimension.caseInsensitiveHash(this.tableName);
        hash = 97 * hash + Dimension.caseInsensitiveHash(this.dbTableName);
        return hash;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
