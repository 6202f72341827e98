package com.zoho.nlp.dataholder.format;

/**
 * How the values of a column are shown: the number of decimal places and the thousand and
 * decimal separators. Subclasses add what their kind of value needs (sign, currency, unit).
 */
public abstract class Format {

    protected Integer decimalPoints;
    protected Separator thousandSeparator = Separator.COMMA;
    protected Separator decimalSeparator = Separator.DOT;

    public Integer getDecimalPoints() {
        return decimalPoints;
    }

    public void setDecimalPoints(Integer decimalPoints) {
        this.decimalPoints = decimalPoints;
    }

    public Separator getThousandSeparator() {
        return thousandSeparator;
    }

    public void setThousandSeparator(Separator thousandSeparator) {
        this.thousandSeparator = thousandSeparator;
    }

    public Separator getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(Separator decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }
}
