/*
 * Holds nine text values for one impact result, filled only through its constructors. The shorter
 * constructor delegates to the longer one with the category and its column name left null. Callers
 * reading getCategory must therefore allow for null whenever the short form was used.
 */
package com.zoho.nlp.computationengine.params;

/**
 * The change of a measure between a previous and a current date, as text: for one category
 * (percent change, absolute change, previous and current value) beside the same for the whole
 * data, optionally naming the category and its column.
 */
public class ImpactPctComponents
{
    /**
     * Every value is kept as an already formatted string. No number is parsed or computed here, so
     * any formatting or rounding happens before construction.
     */
    private final String pctChange;
    private final String absChange;
    private final String prevDateVal;
    private final String currentDateVal;
    private final String ovrPrevDateVal;
    private final String ovrCurrDateVal;
    private final String ovrAbsChange;
    private final String category;
    private final String categoryColumnName;

    public ImpactPctComponents(String pctChange, String absChange, String prevDateVal, String currentDateVal, String ovrPrevDateVal, String ovrCurrDateVal, String ovrAbsChange)
    {
        this(pctChange, absChange, prevDateVal, currentDateVal, ovrPrevDateVal, ovrCurrDateVal, ovrAbsChange, null, null);
    }

    /**
     * Parameter order matters here. The seven change values come first, in the same order as in
     * the shorter constructor, and the category name comes before its column name. All nine are
     * String, so a swap compiles without notice.
     */
    public ImpactPctComponents(String pctChange, String absChange, String prevDateVal, String currentDateVal, String ovrPrevDateVal, String ovrCurrDateVal, String ovrAbsChange,
            String category, String categoryColumnName)
    {
        this.pctChange = pctChange;
        this.absChange = absChange;
        this.prevDateVal = prevDateVal;
        this.currentDateVal = currentDateVal;
        this.ovrPrevDateVal = ovrPrevDateVal;
        this.ovrCurrDateVal = ovrCurrDateVal;
        this.ovrAbsChange = ovrAbsChange;
        this.category = category;
        this.categoryColumnName = categoryColumnName;
    }

    public String getPctChange()
    {
        return this.pctChange;
    }

    public String getPrevDateVal()
    {
        return this.prevDateVal;
    }

    public String getCurrentDateVal()
    {
        return this.currentDateVal;
    }

    public String getOvrPrevDateVal()
    {
        return this.ovrPrevDateVal;
    }

    public String getOvrCurrDateVal()
    {
        return this.ovrCurrDateVal;
    }

    public String getOvrAbsChange()
    {
        return this.ovrAbsChange;
    }

    public String getCategory()
    {
        return this.category;
    }
}
