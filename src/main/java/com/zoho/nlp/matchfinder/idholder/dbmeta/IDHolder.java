/*
 * Holds a fixed triple of cluster, table and column IDs, used as a value key. Equality and hashing
 * cover all three fields, with nulls allowed in each. clone returns a new holder with the same
 * IDs. The fields are final, so a holder's identity never changes after construction.
 */
package com.zoho.nlp.matchfinder.idholder.dbmeta;

import java.io.Serializable;
import java.util.Objects;

public class IDHolder implements Serializable, Cloneable {

    private final Long clusterID;
    private final Long tableID;
    private final Long columnID;

    public IDHolder(Long clusterID, Long tableID, Long columnID) {
        this.clusterID = clusterID;
        this.tableID = tableID;
        this.columnID = columnID;
    }

    /**
     *
     * @return clusterID of current IDHolder
     */
    public Long getClusterID() {
        return clusterID;
    }

    /**
     * @return tableID of current IDHolder
     */
    public Long getTableID() {
        return tableID;
    }

    /**
     * @return columnID of current IDHolder
     */
    public Long getColumnID() {
        return columnID;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof fails for null and for other types, so such arguments return false instead of
        // throwing.
        if (obj instanceof IDHolder) {
            IDHolder iDHolder = (IDHolder) obj;
            // Objects.equals lets a null ID match another null, so partially filled holders can
            // still be equal.
            return Objects.equals(this.clusterID, iDHolder.clusterID) && Objects.equals(this.tableID, iDHolder.tableID) && Objects.equals(this.columnID, iDHolder.columnID);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds in the same three fields as equals, so equal holders hash alike.
        hash = 53 * hash + Objects.hashCode(this.clusterID);
        hash = 53 * hash + Objects.hashCode(this.tableID);
        hash = 53 * hash + Objects.hashCode(this.columnID);
        return hash;
    }

    @Override
    public String toString() {
        return "ClusterID: " + clusterID + " TableID: " + tableID + " ColumnID: " + columnID;
    }

    public int getMem() {
        return 112;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The Long values are immutable, so sharing them between the original and the copy is
        // enough.
        return new IDHolder(this.clusterID, this.tableID, this.columnID);
    }

}
