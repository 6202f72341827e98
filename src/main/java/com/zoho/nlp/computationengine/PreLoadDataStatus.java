package com.zoho.nlp.computationengine;

/**
 * Outcome of preloading data: whether the provider returned data and how many rows.
 */
public class PreLoadDataStatus {

    private boolean dataFetched = false;
    private int totalRowFetched = 0;

    public boolean isDataFetched() {
        return dataFetched;
    }

    public void setDataFetched(boolean dataFetched) {
        this.dataFetched = dataFetched;
    }

    public int getTotalRowFetched() {
        return totalRowFetched;
    }

    public void setTotalRowFetched(int totalRowFetched) {
        this.totalRowFetched = totalRowFetched;
    }
}
