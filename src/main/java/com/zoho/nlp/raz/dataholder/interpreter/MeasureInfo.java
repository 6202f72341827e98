/*
 * Holds a measure entity: the column, function and spans from EntityInfo plus an optional sort
 * order and an optional window function with its query span. Both extras stay null until their
 * setters run. Equality adds the window function to the table, column, function and formula checks
 * but leaves out sort order and spans. Hashing returns one constant for every instance.
 */
package com.zoho.nlp.raz.dataholder.interpreter;

import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.MetaDataInfo;

import java.util.Objects;

import opennlp.tools.util.Span;

/**
 * Stores the measure details.
 */
public class MeasureInfo extends EntityInfo
{

    private SortType sortType; // Contains the type of sorting required to be performed based on the values.(Eg: ascending order)
    private String windowFunction; // Specifies the window function applied on a measure(Eg:rolling average,cumulative average). 
    private Span windowFunctionSpan; // Contains the position of the window function in the query.

    public MeasureInfo(MetaDataInfo columnDetails, String function, Boolean isFormulaColumn,
            Boolean isExplicitEntity, Span columnSpan, Span columnFunctionSpan)
    {
        super(columnDetails, function, isFormulaColumn, isExplicitEntity, columnSpan, columnFunctionSpan);
    }

    /**
     * Sets name and span together so the span always belongs to the stored window function;
     * passing nulls clears both.
     */
    public void setWindowFunction(String windowFunction, Span windowFunctionSpan)
    {
        this.windowFunction = windowFunction;
        this.windowFunctionSpan = windowFunctionSpan;
    }

    public void setSortType(SortType sortType)
    {
        this.sortType = sortType;
    }

    public SortType getSortType()
    {
        return this.sortType;
    }

    public String getWindowFunction()
    {
        return this.windowFunction;
    }

    public Span getWindowFunctionSpan()
    {
        return this.windowFunctionSpan;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Each string pair matches ignoring case and the formula flag must match exactly; in every
        // pair two nulls count as equal and one null against a value as unequal.
        if (obj instanceof MeasureInfo)
        {
            MeasureInfo measureInfo = (MeasureInfo) obj;
            String tableName = measureInfo.getTableName();
            String columnName = measureInfo.getColumnName();
            String function = measureInfo.getFunction();
            Boolean isFormulaCol = measureInfo.isFormulaColumn();
            String windowFunction = measureInfo.getWindowFunction();

            Boolean tableEqual = Boolean.FALSE;
            Boolean columnEqual = Boolean.FALSE;
            Boolean functionEqual = Boolean.FALSE;
            Boolean formulaColEqual = Boolean.FALSE;
            Boolean windowFunEqual = Boolean.FALSE;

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
            // A measure with no window function therefore differs from the same column and
            // function with one, such as a plain sum against its rolling average.
            if ((windowFunction != null && this.windowFunction != null && windowFunction
                    .equalsIgnoreCase(this.windowFunction)) || (windowFunction == null && this.windowFunction == null))
            {
                windowFunEqual = Boolean.TRUE;
            }
            if ((isFormulaCol != null && isFormulaColumn != null && Objects.equals(isFormulaCol,
                    isFormulaColumn)) || (isFormulaCol == null && isFormulaColumn == null))
            {
                formulaColEqual = Boolean.TRUE;
            }
            // All five checks must hold; sortType and the spans play no part.
            return tableEqual && columnEqual && functionEqual && formulaColEqual && windowFunEqual;
        }
        return false;
    }

    private Boolean areWindowFunctionsEqual(String windowFunction1, String windowFunction2)
    {
        if (windowFunction1 == null && windowFunction2 == null)
        {
            return Boolean.TRUE;
        }
        else if (windowFunction1 == null && windowFunction2 != null)
        {
            return Boolean.FALSE;
        }
        else if (windowFunction1 != null && windowFunction2 == null)
        {
            return Boolean.FALSE;
        }
        else
        {
            return windowFunction1.equals(windowFunction2);
        }

    }

    @Override
    public int hashCode()
    {
        // Every instance returns 7, which stays consistent with the case-insensitive equals since
        // equal measures always share it, at the cost of every measure landing in the same hash
        // bucket.
        int hash = 7;

        return hash;
    }

}
