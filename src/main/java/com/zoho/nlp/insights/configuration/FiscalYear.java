package com.zoho.nlp.insights.configuration;

import org.json.JSONObject;

/**
 * A fiscal year that starts on the first of a given month (1 for January, i.e. the calendar year)
 * and how its year is shown.
 */
public class FiscalYear {

    public static enum DisplayFormat {
        DISPLAY_START_YEAR, DISPLAY_END_YEAR, DISPLAY_YEAR_RANGE
    }

    private final int fiscalMonth;
    private final DisplayFormat yearFormat;

    public FiscalYear(int fiscalMonth, DisplayFormat yearFormat) {
        this.fiscalMonth = fiscalMonth;
        this.yearFormat = yearFormat;
    }

    public int getFiscalMonth() {
        return fiscalMonth;
    }

    public DisplayFormat getYearFormat() {
        return yearFormat;
    }

    /**
     * Months from the fiscal year start to the next 1 January: 9 for a year starting in April, 0
     * for the calendar year.
     */
    public int getAddMonth() {
        return (13 - fiscalMonth) % 12;
    }

    /**
     * The start month and the year format, for the configuration's JSON.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("FISCAL_MONTH", fiscalMonth);
        jsonObject.put("YEAR_FORMAT", yearFormat != null ? yearFormat.name() : null);
        return jsonObject;
    }
}
