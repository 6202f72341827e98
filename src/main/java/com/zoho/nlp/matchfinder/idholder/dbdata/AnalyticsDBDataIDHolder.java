package com.zoho.nlp.matchfinder.idholder.dbdata;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.Objects;

/**
 * Like DBDataIDHolder, but also carries the original data value the match was found for, since
 * analytics column data is matched outside the data tree. Two holders are equal only when the
 * column, the data index and the original data all agree.
 */
public class AnalyticsDBDataIDHolder extends AbstractDBDataIDHolder implements Serializable {
    private IDHolder idHolder;
    private int dataIndex;
    private String originalData;

    public AnalyticsDBDataIDHolder(IDHolder idHolder, int dataIndex, String originalData) {
        this.idHolder = idHolder;
        this.dataIndex = dataIndex;
        this.originalData = originalData;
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

    /**
     * Approximate: the wrapped holder, the index and the characters of the original data.
     */
    @Override
    public int getMem() {
        return 8 + idHolder.getMem() + (originalData == null ? 0 : 2 * originalData.length());
    }

    @Override
    public int getDataIndex() {
        return dataIndex;
    }

    public IDHolder getIDHolder() {
        return idHolder;
    }

    public String getOriginalData() {
        return originalData;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AnalyticsDBDataIDHolder) {
            AnalyticsDBDataIDHolder testIDHolder = (AnalyticsDBDataIDHolder) obj;
            return Objects.equals(this.idHolder, testIDHolder.idHolder) && this.dataIndex == testIDHolder.dataIndex
                    && Objects.equals(this.originalData, testIDHolder.originalData);
        }
        return Boolean.FALSE;
    }

    /**
     * Uses the same three fields as equals, so equal holders hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 13 * hash + Objects.hashCode(this.idHolder);
        hash = 13 * hash + this.dataIndex;
        hash = 13 * hash + Objects.hashCode(this.originalData);
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The wrapped IDHolder is cloned as well, so the copy does not share it.
        IDHolder clonedIDHolder = (IDHolder) this.idHolder.clone();
        return new AnalyticsDBDataIDHolder(clonedIDHolder, this.dataIndex, this.originalData);
    }
}
