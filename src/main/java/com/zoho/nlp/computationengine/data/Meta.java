/*
 * Key and description of one in-memory table: the measures, dimensions and criteria it was loaded
 * for. equals and hashCode treat each of the three arrays as a set. Order and repeats inside an
 * array do not matter, but each column still has to sit in the right group.
 */
package com.zoho.nlp.computationengine.data;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The measures, dimensions and criteria one in-memory table is loaded for. Two metas are equal
 * when they hold the same columns in any order, so a table is reused for an equal request.
 */
public class Meta {

    private ComputationMeasure[] measures;
    private ComputationDimension[] dimensions;
    private ComputationCriteria[] criteria;

    public Meta() {
    }

    public Meta(ComputationMeasure[] measures, ComputationDimension[] dimensions, ComputationCriteria[] criteria) {
        this.measures = measures;
        this.dimensions = dimensions;
        this.criteria = criteria;
    }

    public ComputationMeasure[] getMeasures() {
        return measures;
    }

    public void setMeasures(ComputationMeasure[] measures) {
        this.measures = measures;
    }

    public ComputationDimension[] getDimensions() {
        return dimensions;
    }

    public void setDimensions(ComputationDimension[] dimensions) {
        this.dimensions = dimensions;
    }

    public ComputationCriteria[] getCriteria() {
        return criteria;
    }

    public void setCriteria(ComputationCriteria[] criteria) {
        this.criteria = criteria;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        Meta meta = (Meta) object;
        return sameColumns(measures, meta.measures) && sameColumns(dimensions, meta.dimensions) && sameColumns(criteria, meta.criteria);
    }

    /**
     * A null array matches only null, so a null array and an empty array are not equal.
     */
    private static boolean sameColumns(ComputationColumn[] source, ComputationColumn[] target) {
        if (source == null || target == null) {
            return source == target;
        }
        // Compared as sets: [a, a, b] equals [b, a], since repeats collapse and order is ignored.
        return new HashSet<>(Arrays.asList(source)).equals(new HashSet<>(Arrays.asList(target)));
    }

    @Override
    public int hashCode() {
        // Combines the three set hashes in a fixed order with factors 31, so the same columns
        // placed in another group usually hash differently.
        return setHash(measures) * 31 * 31 + setHash(dimensions) * 31 + setHash(criteria);
    }

    private static int setHash(ComputationColumn[] columns) {
        // Null and empty both hash to 0, which is consistent because hashes of unequal objects may
        // collide.
        return columns == null ? 0 : new HashSet<>(Arrays.asList(columns)).hashCode();
    }

    @Override
    public String toString() {
        return "Meta{measures=" + Arrays.toString(measures) + ", dimensions=" + Arrays.toString(dimensions) + ", criteria=" + Arrays.toString(criteria) + '}';
    }
}
