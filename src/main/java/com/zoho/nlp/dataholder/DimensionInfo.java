/*
 * Carries a matched dimension column as EntityInfo, plus a sort type, usage type, concept type and
 * narration flag. None of these have defaults, so each stays null until it is set. Equality checks
 * the table, column and function names ignoring case, and the formula flag, with two nulls
 * counting as equal in each check. hashCode comes from EntityInfo over the same four fields, so
 * equal objects hash alike.
 */
package com.zoho.nlp.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.concepts.ConceptType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Objects;

import opennlp.tools.util.Span;

public class DimensionInfo extends EntityInfo {

    private SortType sortType;
    private ColumnType usageType;
    private ConceptType conceptType;
    Boolean ignoreNarration;

    /**
     * The parent constructor reads the table and column names from columnDetails, so columnDetails
     * must not be null.
     */
    public DimensionInfo(MetaDataInfo columnDetails, String function, Boolean isFormulaColumn, Boolean explicitEntity, Span dimensionSpan, Span functionSpan) {
        super(columnDetails, function, isFormulaColumn, explicitEntity, dimensionSpan, functionSpan);
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public SortType getSortType() {
        return sortType;
    }

    public ColumnType getUsageType() {
        return usageType;
    }

    public void setUsageType(ColumnType usageType) {
        this.usageType = usageType;
    }

    public ConceptType getConceptType() {
        return conceptType;
    }

    public void setConceptType(ConceptType conceptType) {
        this.conceptType = conceptType;
    }
    
    public Boolean getIgnoreNarration() {
        return ignoreNarration;
    }

    public void setIgnoreNarration(Boolean ignoreNarration) {
        this.ignoreNarration = ignoreNarration;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DimensionInfo) {
            DimensionInfo dimInfo = (DimensionInfo) o;
            String oTableName = dimInfo.getTableName();
            String oColumnName = dimInfo.getColumnName();
            String oFunction = dimInfo.getFunction();
            Boolean isOFormulaCol = dimInfo.isFormulaColumn();

            Boolean isTableNameEqual = Boolean.FALSE;
            Boolean isColumnNameEqual = Boolean.FALSE;
            Boolean isFunctionEqual = Boolean.FALSE;
            Boolean isFormulaColEqual = Boolean.FALSE;

            // Each check passes when both sides are non-null and match, or when both are null. One
            // null side and one set side fails.
            if ((oTableName != null && this.tableName != null && oTableName.equalsIgnoreCase(this.tableName)) || (oTableName == null && this.tableName == null)) {
                isTableNameEqual = Boolean.TRUE;
            }

            if ((oColumnName != null && this.columnName != null && oColumnName.equalsIgnoreCase(this.columnName)) || (oColumnName == null && this.columnName == null)) {
                isColumnNameEqual = Boolean.TRUE;
            }

            // Here the function is a string compared ignoring case, so "SUM" and "sum" match.
            if ((oFunction != null && this.function != null && oFunction.equalsIgnoreCase(this.function)) || (oFunction == null && this.function == null)) {
                isFunctionEqual = Boolean.TRUE;
            }

            // Gives the same result as Objects.equals alone: TRUE with TRUE passes, and so does
            // null with null, while TRUE with FALSE fails, and so does TRUE with null.
            if ((isOFormulaCol != null && isFormulaColumn != null && Objects.equals(isOFormulaCol, isFormulaColumn)) || (isOFormulaCol == null && isFormulaColumn == null)) {
                isFormulaColEqual = Boolean.TRUE;
            }

            return isTableNameEqual && isColumnNameEqual && isFunctionEqual && isFormulaColEqual;
        }
        return false;
    }

    /**
     * Uses the EntityInfo hash, which mixes table, column and function ignoring case, and the
     * formula flag.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
