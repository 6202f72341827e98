/*
 * Holds one category's change between two dates, with every value already in string form; only the
 * absolute change and the category can be read back through getters.
 */
package com.zoho.nlp.computationengine;

/**
 * The change of a measure for one category between a previous and a target date, as text.
 */
public class ChangeFromPrevDate {

    private final String pctChange;
    private final String absChange;
    private final String prevDateVal;
    private final String currentDateVal;
    private final String category;
    private final String categoryColumnName;

    public ChangeFromPrevDate(String pctChange, String absChange, String prevDateVal, String currentDateVal, String category, String categoryColumnName) {
        this.pctChange = pctChange;
        this.absChange = absChange;
        this.prevDateVal = prevDateVal;
        this.currentDateVal = currentDateVal;
        this.category = category;
        this.categoryColumnName = categoryColumnName;
    }

    /**
     * Returns the string given to the constructor, with no parsing or formatting here.
     */
    public String getAbsChange() {
        return absChange;
    }

    public String getCategory() {
        return category;
    }
}
