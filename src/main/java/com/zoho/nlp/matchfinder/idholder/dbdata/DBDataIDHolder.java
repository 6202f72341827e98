/*
 * Locates one data value inside a database column by pairing a cluster/table/column IDHolder with
 * a data index. The three ID getters delegate to the wrapped IDHolder. Equality, hashing and
 * cloning cover both the IDHolder and the index.
 */
package com.zoho.nlp.matchfinder.idholder.dbdata;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.Objects;

public class DBDataIDHolder extends AbstractDBDataIDHolder implements Serializable{
    private IDHolder idHolder;
    private int dataIndex;

    public DBDataIDHolder(IDHolder idHolder, int dataIndex) {
        this.idHolder = idHolder;
        this.dataIndex = dataIndex;
    }

    @Override
    public Long getClusterID() {
        return idHolder.getClusterID();
    }

    @Override
    public Long getColumnID() {
        return idHolder.getColumnID();
    }

    @Override
    public Long getTableID() {
        return idHolder.getTableID();
    }

    @Override
    public int getMem() {
        // Adds 8 to the wrapped holder's figure, so with an IDHolder the result is 8 + 112 = 120.
        return 8 + idHolder.getMem();
    }

    @Override
    public int getDataIndex() {
        return dataIndex;
    }
    
    public IDHolder getIDHolder(){
        return idHolder;
    }

    @Override
    public boolean equals(Object obj) {
        // Any failure is caught and reported as not equal, such as a null argument, an object of
        // another class, or a null idHolder on this side.
        try {
            DBDataIDHolder testDataIDHolder = (DBDataIDHolder) obj;
            if (this.idHolder.equals(testDataIDHolder.idHolder) && this.dataIndex == testDataIDHolder.dataIndex) {
                return Boolean.TRUE;
            }
        } catch (Exception e) {
            return Boolean.FALSE;
        }
        return Boolean.FALSE;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 13 * hash + Objects.hashCode(this.idHolder);
        hash = 13 * hash + (this.dataIndex ^ (this.dataIndex >>> 32));
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Clones the wrapped IDHolder as well, so the copy does not share it with this holder.
        IDHolder clonedIDHolder = (IDHolder) this.idHolder.clone();
        return new DBDataIDHolder(clonedIDHolder, this.dataIndex);
    }
}
