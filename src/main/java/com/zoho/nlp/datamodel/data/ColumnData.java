/*
 * Abstract serializable base for a column's stored values: holds its distinct values, a flag for
 * whether that list is complete, and an approximate memory size, all through plain setters and
 * getters.
 */
package com.zoho.nlp.datamodel.data;

import java.io.Serializable;

public abstract class ColumnData implements Serializable {

    /**
     * A new instance reads as a column with no values whose list is complete.
     */
    private String[] distinctData = {};
    private Boolean completeDistinctData = true;
    private long approxMemBytes;

    public ColumnData () {
        // Stays -1 until setApproxMemBytes is called.
        this.approxMemBytes=-1;
    }

    public void setDistinctData(String[] distinctData) {
        // The array is kept as passed, not copied.
        this.distinctData = distinctData;
    }

    public void setCompleteDistinctData(Boolean completeDistinctData) {
        this.completeDistinctData = completeDistinctData;
    }

    public void setApproxMemBytes(long approxMemBytes) {
        this.approxMemBytes = approxMemBytes;
    }

    public String[] getDistinctData() {
        return distinctData;
    }

    public Boolean containsCompleteDistinctData() {
        return completeDistinctData;
    }

    public long getApproxMemBytes() {
        return approxMemBytes;
    }
}
