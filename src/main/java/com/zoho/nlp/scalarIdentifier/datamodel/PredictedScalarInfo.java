/*
 * Holds one column's predicted scalar profile: a datatype, default dimension and measure
 * functions, a primary-or-lookup flag, and a map of format Types keyed by string. The constructor
 * derives the SRL function type once from the two functions and the flag through
 * ColumnSRLTypeFinderUtil, so that value stays fixed for the object's life. The measure and
 * dimension checks test the datatype against constant sets, and the flag forces dimension status.
 * Only the validated flag and the format map can change after construction.
 */
package com.zoho.nlp.scalarIdentifier.datamodel;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.scalarIdentifier.SRL.ColumnSRLFunctionType;
import com.zoho.nlp.scalarIdentifier.SRL.ColumnSRLTypeFinderUtil;
import com.zoho.nlp.scalarIdentifier.Util.ColumnInfoFinderConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

public class PredictedScalarInfo implements Serializable {

    private final Datatype datatype;
    /**
     * Starts as an empty map; setFormatInfo stores the caller's map reference rather than copying
     * its entries, so later changes to that map show through here.
     */
    private HashMap<String, com.zoho.nlp.scalarIdentifier.datamodel.Type> formatInfo;
    private final Function dimensionFunction;
    private final Function measureFunction;
    private final Boolean isPrimaryOrLookup;
    private final ColumnSRLFunctionType columnSRLType;
    /**
     * Starts false and only markAsValidated changes it; no method sets it back to false.
     */
    private boolean validated;

    /**
     * Constructor for Scalar info
     * @param datatype
     * @param defaultDimensionFunction
     * @param defaultMeasureFunction
     * @param isPrimary
     */
    public PredictedScalarInfo(Datatype datatype, Function defaultDimensionFunction, Function defaultMeasureFunction,
            Boolean isPrimary) {
        this.datatype = datatype;
        this.dimensionFunction = defaultDimensionFunction;
        this.measureFunction = defaultMeasureFunction;
        this.isPrimaryOrLookup = isPrimary;
        // Computed from the constructor arguments and never recomputed, which holds because the
        // functions and flag it depends on are final.
        this.columnSRLType = ColumnSRLTypeFinderUtil.findSRLFunctionType(defaultDimensionFunction, defaultMeasureFunction, isPrimary);
        this.validated = false;
        this.formatInfo = new HashMap<>();
    }

    public Datatype getDatatype() {
        return datatype;
    }

    public Function getScalarDimensionFunction() {
        return dimensionFunction;
    }

    public Function getScalarMeasureFunction() {
        return measureFunction;
    }

    public Boolean isPrimaryOrLookupColumn() {
        return isPrimaryOrLookup;
    }

    /**
     * Is column a measure
     * @return
     */
    public Boolean isMeasureColumn() {
        // Measure status depends only on the datatype and ignores the primary-or-lookup flag, so a
        // primary or lookup column whose datatype is in the measure set answers true here and in
        // isDimensionColumn.
        return (ColumnInfoFinderConstants.MEASURE_TYPE.contains(datatype));
    }

    /**
     * Is column a dimension
     * @return
     */
    public Boolean isDimensionColumn() {
        // The flag short-circuits the datatype check, so a primary or lookup column is a dimension
        // whatever its datatype.
        if (isPrimaryOrLookup) {
            return true;
        }
        return (ColumnInfoFinderConstants.DIMENSION_TYPE.contains(datatype));
    }

    /**
     * Get SRL type
     * @return
     */
    public ColumnSRLFunctionType getSRLType() {
        return columnSRLType;
    }

    /**
     * mark scalar info as validated
     */
    public void markAsValidated() {
        this.validated = true;
    }

    /**
     * get if scalar is validated
     *
     * @return
     */
    public boolean isValidated() {
        return validated;
    }

    /**
     * Set format for a column
     * @param types
     */
    public void setFormatInfo(HashMap<String, com.zoho.nlp.scalarIdentifier.datamodel.Type> types) {
        // Stores the given map itself, not a copy, replacing the empty map made by the
        // constructor.
        this.formatInfo = types;
    }

    /**
     * get format for a column
     * @param type
     * @return
     */
    public com.zoho.nlp.scalarIdentifier.datamodel.Type getFormatType(String type) {
        // A missing key returns null, and so does a key mapped to null, so callers cannot tell the
        // two apart from the result.
        if (formatInfo.containsKey(type)) {
            return formatInfo.get(type);
        }
        return null;
    }

    /**
     * get format for a column
     * @return
     */
    public HashMap<String, Type> getFormatInfo() {
        return formatInfo;
    }

    /**
     * equals function
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if(!(o instanceof PredictedScalarInfo)) {
            return false;
        }

        PredictedScalarInfo temp = (PredictedScalarInfo)o;
        // Two objects are equal only when every field matches, the validated flag included; the
        // format maps are compared entry by entry, so separately built maps holding equal Types
        // match.
        return  this.datatype.equals(temp.datatype) &&
                this.isPrimaryOrLookup.equals(temp.isPrimaryOrLookup) &&
                this.dimensionFunction.equals(temp.dimensionFunction) &&
                this.measureFunction.equals(temp.measureFunction) &&
                this.columnSRLType.equals(temp.columnSRLType) &&
                validated == temp.validated && (this.formatInfo == null ? temp.formatInfo == null : this.formatInfo.equals(temp.formatInfo));
    }

    /**
     * hashCode function
     * @return
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals except the validated flag, so marking one of two
        // otherwise equal objects as validated changes equality but not the hash.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.datatype);
        hash = 37 * hash + Objects.hashCode(this.dimensionFunction);
        hash = 37 * hash + Objects.hashCode(this.measureFunction);
        hash = 37 * hash + Objects.hashCode(this.isPrimaryOrLookup);
        hash = 37 * hash + Objects.hashCode(this.columnSRLType);
        hash = 37 * hash + Objects.hashCode(this.formatInfo);
        return hash;
    }

    /**
     * Create string representation of object
     * @return
     */
    @Override
    public String toString() {
        // Builds one tab-separated line of labelled fields; the SRL type is not part of it.
        String str = "";
        str = str + "Datatype : " + this.datatype + "\t";
        str = str + "Measure Function : " + this.measureFunction + "\t";
        str = str + "Dimension Function : " + this.dimensionFunction + "\t";
        str = str + "Validated : " + this.validated + "\t";
        str = str + "Is Primary or Lookup : " + this.isPrimaryOrLookup + "\t";
        str = str + "Unit type : " + this.formatInfo + "\t";
        return str;
    }

}
