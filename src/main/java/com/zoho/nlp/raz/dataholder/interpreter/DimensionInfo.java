/*
 * Holds a dimension entity from the query, adding only an optional sort order to the column,
 * function and span data kept by EntityInfo. The sort order stays null until setSortType is
 * called. It plays no part in equality, so two dimensions differing only in sort order compare
 * equal.
 */
package com.zoho.nlp.raz.dataholder.interpreter;

import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.MetaDataInfo;

import java.util.Objects;

import opennlp.tools.util.Span;

public class DimensionInfo extends EntityInfo
{

    private SortType sortType; // Contains the type of sorting required to be performed based on the values.(Eg: ascending order)

    public DimensionInfo(MetaDataInfo columnDetails, String function, Boolean isFormulaColumn,
            Boolean isExplicitEntity, Span columnSpan, Span functionSpan)
    {
        super(columnDetails, function, isFormulaColumn, isExplicitEntity, columnSpan, functionSpan);
    }

    public void setSortType(SortType sortType)
    {
        this.sortType = sortType;
    }

    public SortType getSortType()
    {
        return sortType;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Table, column and function match ignoring case, and the formula flag must match exactly.
        // In each pair two nulls count as equal and one null against a value as unequal, so a
        // dimension whose function is null never equals one with a function set.
        if (obj instanceof DimensionInfo)
        {
            DimensionInfo dimensionInfo = (DimensionInfo) obj;
            String tableName = dimensionInfo.getTableName();
            String columnName = dimensionInfo.getColumnName();
            String function = dimensionInfo.getFunction();
            Boolean isFormulaCol = dimensionInfo.isFormulaColumn();

            Boolean tableEqual = Boolean.FALSE;
            Boolean columnEqual = Boolean.FALSE;
            Boolean functionEqual = Boolean.FALSE;
            Boolean formulaColEqual = Boolean.FALSE;
            if ((tableName != null && this.tableName != null && tableName
                    .equalsIgnoreCase(this.tableName)) || (tableName == null && this.tableName == null))
            {
                tableEqual = Boolean.TRUE;
            }
            if ((columnName != null && this.columnName != null && columnName
                    .equalsIgnoreCase(this.columnName)) || (columnName == null && this.columnName == null))
            {
                columnEqual = Boolean.TRUE;
            }
            if ((function != null && this.function != null && function.equalsIgnoreCase(this.function))
                    || (function == null && this.function == null))
            {
                functionEqual = Boolean.TRUE;
            }
            if ((isFormulaCol != null && isFormulaColumn != null && Objects.equals(isFormulaCol,
                    isFormulaColumn)) || (isFormulaCol == null && isFormulaColumn == null))
            {
                formulaColEqual = Boolean.TRUE;
            }
            return (tableEqual && columnEqual && functionEqual && formulaColEqual);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Every instance returns 3. That stays consistent with the case-insensitive equals,
        // because equal dimensions always share the value, but it places all dimensions in one
        // hash bucket.
        int hash = 3;
        return hash;
    }

}
