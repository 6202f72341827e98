/*
 * Groups the measures, dimensions and criteria resolved for one complex query. The three arrays
 * are fixed when the object is built, while the target dimension and the response filter criteria
 * stay null until their setters are called.
 */
package com.zoho.nlp.raz.complexqueries;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;

public class ComplexQueryMeta {
    private final Measure[] measures;
    private final Dimension[] dimensions;
    private final Criteria[] criteria;
    private Dimension targetDimension;
    private Criteria responseFilterCriteria;

    public ComplexQueryMeta(Measure[] measures, Dimension[] dimensions, Criteria[] criteria) {
        // The arrays are kept by reference, not copied, so a caller that changes an array after
        // construction also changes what the getters return.
        this.measures = measures;
        this.dimensions = dimensions;
        this.criteria = criteria;
    }

    public Measure[] getMeasures() {
        return measures;
    }

    public Dimension[] getDimensions() {
        return dimensions;
    }

    public Criteria[] getCriteria() {
        return criteria;
    }

    public Dimension getTargetDimension() {
        return targetDimension;
    }

    public void setTargetDimension(Dimension targetDimension) {
        this.targetDimension = targetDimension;
    }

    public Criteria getResponseFilterCriteria() {
        return responseFilterCriteria;
    }

    public void setResponseFilterCriteria(Criteria responseFilterCriteria) {
        this.responseFilterCriteria = responseFilterCriteria;
    }
}
