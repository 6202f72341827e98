/*
 * Filter column that adds a criteria type, an optional standard criteria, an include or exclude
 * flag and the filter values to the column's identity. Two criteria are equal only if they are
 * equal as columns and also match on these filter fields. Because of this, a Meta with a different
 * filter never matches a Meta loaded for another filter.
 */
package com.zoho.nlp.computationengine.data;

import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.Arrays;
import java.util.Objects;

/**
 * A filter on a column: its values (or a standard criteria) and whether matching rows are kept
 * (included) or dropped.
 */
public class ComputationCriteria extends ComputationColumn {

    private final CriteriaType criteriaType;
    private final StandardCriteria stdCriteria;
    private final boolean criteriaIncluded;
    private final String[] criteriaValues;
    /**
     * Not part of equals or hashCode, so criteria that differ only in this flag count as the same.
     */
    private Boolean ziaCriteria = Boolean.FALSE;

    public ComputationCriteria(Long clusterID, Long tableID, Long columnID, String tableName, String columnName, ColumnType columnType, Function function,
            CriteriaType criteriaType, StandardCriteria stdCriteria, boolean criteriaIncluded, String[] criteriaValues) {
        super(clusterID, tableID, columnID, tableName, columnName, columnType, function);
        this.criteriaType = criteriaType;
        this.stdCriteria = stdCriteria;
        this.criteriaIncluded = criteriaIncluded;
        this.criteriaValues = criteriaValues;
    }

    public CriteriaType getCriteriaType() {
        return criteriaType;
    }

    public StandardCriteria getStdCriteria() {
        return stdCriteria;
    }

    public boolean isCriteriaIncluded() {
        return criteriaIncluded;
    }

    public String[] getCriteriaValues() {
        return criteriaValues;
    }

    public Boolean getZiaCriteria() {
        return ziaCriteria;
    }

    public void setZiaCriteria(Boolean ziaCriteria) {
        this.ziaCriteria = ziaCriteria;
    }

    @Override
    public boolean equals(Object object) {
        // The base check requires exactly the same class, so the cast below cannot fail.
        if (!super.equals(object)) {
            return false;
        }
        ComputationCriteria criteria = (ComputationCriteria) object;
        // Values are compared element by element in order, so {"A","B"} and {"B","A"} differ; a
        // null array equals only another null array.
        return criteriaType == criteria.criteriaType && criteriaIncluded == criteria.criteriaIncluded
                && Arrays.equals(criteriaValues, criteria.criteriaValues) && Objects.equals(stdCriteria, criteria.stdCriteria);
    }

    @Override
    public int hashCode() {
        // The standard criteria is left out of the hash, which is allowed because criteria that
        // are equal still get equal hashes. Values are hashed by their contents.
        return 31 * super.hashCode() + Objects.hash(criteriaType, criteriaIncluded, Arrays.hashCode(criteriaValues));
    }
}
