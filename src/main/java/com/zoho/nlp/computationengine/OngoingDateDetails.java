package com.zoho.nlp.computationengine;

/**
 * The ongoing (not yet complete) period of a date computation: whether it is the latest period in
 * the data, whether it was left out of the computation, and its value.
 */
public class OngoingDateDetails {

    private final boolean ongDateEqualsLatestDate;
    private final boolean ongDateExcluded;
    private final String ongoingDateValue;

    public OngoingDateDetails(boolean ongDateEqualsLatestDate, boolean ongDateExcluded, String ongoingDateValue) {
        this.ongDateEqualsLatestDate = ongDateEqualsLatestDate;
        this.ongDateExcluded = ongDateExcluded;
        this.ongoingDateValue = ongoingDateValue;
    }

    public boolean isOngDateExcluded() {
        return ongDateExcluded;
    }

    public String getOngoingDateValue() {
        return ongoingDateValue;
    }
}
