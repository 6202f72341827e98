package com.zoho.nlp.dataholder.format;

import com.zoho.nlp.insights.unit.UnitType;

/**
 * How the values of a column are shown: the number of decimal places, the thousand and decimal
 * separators and the unit the value is shown in (its rounding mode; null for none). Subclasses add
 * what their kind of value needs (sign, currency).
 */
public abstract class Format {

    protected Integer decimalPoints;
    protected UnitType roundingMode;
    protected Separator thousandSeparator = Separator.COMMA;
    protected Separator decimalSeparator = Separator.DOT;

    public Integer getDecimalPoints() {
        return decimalPoints;
    }

    public void setDecimalPoints(Integer decimalPoints) {
        this.decimalPoints = decimalPoints;
    }

    public UnitType getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(UnitType roundingMode) {
        this.roundingMode = roundingMode;
    }

    public Separator getThousandSeparator() {
        return thousandSeparator;
    }

    public Separator getDecimalSeparator() {
        return decimalSeparator;
    }
}
