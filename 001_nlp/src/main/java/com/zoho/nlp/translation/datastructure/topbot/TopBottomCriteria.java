/*
 * Holds a top-or-bottom filter: whether the top or bottom entries are wanted, how many, and
 * whether that count is a plain value or a percentage. Setters fill each field on its own, and
 * toString joins them into a short readable form.
 */
package com.zoho.nlp.translation.datastructure.topbot;

import com.zoho.nlp.translation.datastructure.StandardCriteria;

public class TopBottomCriteria extends StandardCriteria {

    private TopBottomType topBottomType;
    private Integer numericValue;
    /**
     * Stays null until setTypeOfValue is called. toString adds "%" only for PERCENTAGE, so a null
     * here prints the same as VALUE.
     */
    private TopBottomValueType topBottomValueType = null;

    public enum TopBottomValueType {

        VALUE, PERCENTAGE
    }

    public enum TopBottomType {
        TOP, BOTTOM
    }

    public TopBottomCriteria() {
        this.numericValue = null;
        this.topBottomType = null;
    }

    public void setTypeTopBottom(TopBottomType typeTopBottom) {
        this.topBottomType = typeTopBottom;
    }

    public void setNumericValue(Integer numericValue) {
        this.numericValue = numericValue;
    }

    public void setTypeOfValue(TopBottomCriteria.TopBottomValueType topBottomValueType) {
        this.topBottomValueType = topBottomValueType;
    }

    public TopBottomCriteria.TopBottomType getTypeTopBottom() {
        return this.topBottomType;
    }

    public Integer getValue() {
        return this.numericValue;
    }

    public TopBottomCriteria.TopBottomValueType getTopBottomValueType() {
        return this.topBottomValueType;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(topBottomType);
        stringBuilder.append(" ");
        stringBuilder.append(numericValue);
        stringBuilder.append(" ");
        // For TOP, 10 and PERCENTAGE the result is "TOP 10 %". For BOTTOM, 5 and VALUE it is
        // "BOTTOM 5 " with a trailing space. Fields that were never set print as "null".
        if (topBottomValueType == TopBottomValueType.PERCENTAGE) {
            stringBuilder.append("%");
        }
        return stringBuilder.toString();
    }
}
