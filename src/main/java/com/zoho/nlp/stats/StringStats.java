/*
 * Wraps one string as a Stats value and gives the same text for both the plain and the formatted
 * view, showing null as an empty string; forceUpdate stays FALSE unless the second constructor
 * sets it.
 */
package com.zoho.nlp.stats;

public class StringStats extends Stats {

    private String stats;
	private Boolean forceUpdate = Boolean.FALSE;

    public StringStats(String stats) {
        this.stats = stats;
    }

    public StringStats(String stats, Boolean forceUpdate) {
        this.stats = stats;
        this.forceUpdate = forceUpdate;
    }

    public String getStats() {
        return stats;
    }
    
    public Boolean isForceUpdate() {
		return forceUpdate;
	}

    @Override
    public String getStatsInStr() {
        if( stats == null ) {
            return "";
        }
        return stats;
    }

    @Override
    public String getFormatedStats() {
        return getStatsInStr();
    }
    
}
