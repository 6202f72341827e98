/*
 * Wraps an IDHolder with a meta type byte and an index byte, so the same cluster, table and column
 * can be held once for each name or synonym entry. Cluster, table and column lookups delegate to
 * the wrapped holder. Equality, hashing and toString also take in the two bytes.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.idholder.dbmeta.AbstractDBMetaIDHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.Objects;

public class DBMetaIDHolder extends AbstractDBMetaIDHolder implements Serializable {
    private IDHolder idHolder;
    private byte metaType;
    /**
     * Stored as a byte, so values outside -128 to 127 wrap around.
     */
    private byte index;

    public DBMetaIDHolder(IDHolder idHolder, byte metaType, byte index) {
        this.idHolder = idHolder;
        this.metaType = metaType;
        this.index = index;
    }

    /**
     * The index as the data model sealing counts it (-1 for a name, else the synonym position),
     * stored as a byte like the other constructor's.
     */
    public DBMetaIDHolder(IDHolder idHolder, byte metaType, int index) {
        // The narrowing cast keeps the low eight bits; for example, -1 stays -1 and 200 becomes
        // -56.
        this(idHolder, metaType, (byte) index);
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
    
    public IDHolder getIDHolder(){
        return idHolder;
    }
    public int getMem() {
        return idHolder.getMem()+1;
    }
    public byte getIndex() {
        return index;
    }
    public byte getMetaType() {
        return metaType;
    }
    public String toString(){
        return idHolder.toString()+" MetaType:"+metaType+" index:"+index;
    }
    
    @Override
    public boolean equals(Object dataIDHolderObj) {
        // Two holders are equal only when the wrapped holder, the index and the meta type all
        // match; any other type of object is never equal.
        if( dataIDHolderObj instanceof DBMetaIDHolder){
            DBMetaIDHolder testDBMetaIDHolder = (DBMetaIDHolder)dataIDHolderObj;
            IDHolder testIDHolder = testDBMetaIDHolder.getIDHolder();
            if(testIDHolder.equals(idHolder) && index == testDBMetaIDHolder.getIndex() && metaType == testDBMetaIDHolder.getMetaType()){
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal holders always hash alike.
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this.idHolder);
        hash = 73 * hash + this.metaType;
        hash = 73 * hash + this.index;
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        IDHolder clonedIDHolder = (IDHolder)idHolder.clone();
        return new DBMetaIDHolder(clonedIDHolder, metaType, index);
    }
}
