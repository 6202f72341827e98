package com.zoho.nlp.dataholder.format;

import com.zoho.nlp.insights.unit.UnitType;

import org.json.JSONObject;

/**
 * Format of a plain number: the Format settings, given at once or one by one.
 */
public class NumberFormat extends Format {

    public NumberFormat() {
    }

    public NumberFormat(Integer decimalPoints, UnitType roundingMode) {
        this.decimalPoints = decimalPoints;
        this.roundingMode = roundingMode;
    }

    /**
     * The settings as JSON: decimalPoints, roundingMode (its name), thousandSeparator and
     * decimalSeparator; a setting that is not set is left out.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        json.put("decimalPoints", decimalPoints);
        json.put("roundingMode", roundingMode == null ? null : roundingMode.getValue());
        json.put("thousandSeparator", thousandSeparator == null ? null : thousandSeparator.name());
        json.put("decimalSeparator", decimalSeparator == null ? null : decimalSeparator.name());
        return json;
    }
}
