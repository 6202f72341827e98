/*
 * Identifies a data item by a generic ID plus the index of the synonym it matched. Equality and
 * hashing both use these two parts, so holders work as map or set keys.
 */
package com.zoho.nlp.matchfinder.idholder.data;

import com.zoho.nlp.matchfinder.idholder.AbstractDataIDHolder;

import java.util.Objects;

public class DataIDHolder<T> extends AbstractDataIDHolder {

    private T id;
    private short dataSynonymIndex;

    public DataIDHolder(T id, short dataSynonymIndex) {
        this.id = id;
        this.dataSynonymIndex = dataSynonymIndex;
    }

    public void setID(T id) {
        this.id = id;
    }

    /**
     * @return id of data
     */
    @Override
    public T getID() {
        return id;
    }

    /**
     * @return index of the data synonym
     */
    @Override
    public short getDataSynonymIndex() {
        return dataSynonymIndex;
    }

    @Override
    public boolean equals(Object dataIDHolderObj) {
        DataIDHolder targetDataIDHolder = (DataIDHolder) dataIDHolderObj;
        // Objects.equals treats two null IDs as equal, so holders with null IDs and the same
        // synonym index match.
        if (Objects.equals(this.id, targetDataIDHolder.getID()) && (this.dataSynonymIndex == targetDataIDHolder.getDataSynonymIndex())) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses the same two fields as equals, so equal holders always hash alike.
        hash = 29 * hash + Objects.hashCode(this.id);
        hash = 29 * hash + Objects.hashCode(this.dataSynonymIndex);
        return hash;
    }

    @Override
    public int getMem() {
        return 26;
    }

    @Override
    public String toString() {
        // Prints only the ID, so two unequal holders with different synonym indexes print the same
        // text.
        return id + "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh holder that shares the same ID reference instead of copying the ID
        // object.
        return new DataIDHolder(id, dataSynonymIndex);
    }
}
