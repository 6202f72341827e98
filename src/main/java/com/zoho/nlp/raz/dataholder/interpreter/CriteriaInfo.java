/*
 * Holds one parsed condition on a column: the column, function and span data kept by EntityInfo
 * plus the operator type, the condition's values, their spans, an optional negation span and the
 * standard criteria built for it. The constructor seeds each collection with one item. Callers
 * then grow them through the add methods or through the live sets that the getModifiable methods
 * return. Equality and hashing never look at the values, so two conditions on the same column and
 * operator with different values compare equal.
 */
package com.zoho.nlp.raz.dataholder.interpreter;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import opennlp.tools.util.Span;

/**
 * CriteriaInfo stores the criteria details
 */
public class CriteriaInfo extends EntityInfo
{

    /**
     * Being a HashSet, duplicate IDs collapse and getCriteriaIDS returns them in no set order.
     */
    private Set<Integer> criteriaIDS = new HashSet<>(); // Contains the indices of criteria values from values Set, that are not separated by And( &) or Or(|) symbols.
    /**
     * Insertion-ordered with duplicates dropped, so getCriteriaValues and toString list values in
     * the order they were first added.
     */
    private Set<String> criterionValuesSet = new LinkedHashSet<>();
    private final String criteriaType;// Eg.= , >, >=, range, ?,
    private final Boolean isCriteriaIncluded;
    /**
     * Stays null until setQDCriteriaType is called, as does isCriteriaKey until
     * setCriteriaKeyStatus.
     */
    private QDCriteriaType qDCriteriaType;
    private Boolean isCriteriaKey;  // Denotes if criteria key should be displayed as string.
    /**
     * The constructor's standard criteria is always the first element; later adds append after it
     * and keep duplicates.
     */
    private List<StandardCriteria> transCriteriaList;
    private Span negationSpan; // contains the span of the negation word.
    private Set<Span> criteriaValSpan = new LinkedHashSet<>(); // contains the span of the complete criteria value expression.
    private Boolean orgDataAdded;

    public CriteriaInfo(MetaDataInfo columnDetails, String function, Set<String> criterionValuesSet,
            String criteriaType, Boolean isCriteriaIncluded, Boolean isFormulaColumn,
            Boolean isExplicitCriteria, StandardCriteria transCriteria, Span columnSpan, Span functionSpan,
            Span criteriaValSpan, Span negationSpan, Boolean orgDataAdded)
    {
        super(columnDetails, function, isFormulaColumn, isExplicitCriteria, columnSpan, functionSpan);

        // A null set becomes an empty insertion-ordered set so later adds need no null check; a
        // non-null set is kept as the same object, so the caller's later changes show up here.
        if (criterionValuesSet == null)
        {
            this.criterionValuesSet = new LinkedHashSet<>();
        }
        else
        {
            this.criterionValuesSet = criterionValuesSet;
        }
        this.criteriaType = criteriaType;
        this.isCriteriaIncluded = isCriteriaIncluded;
        // transCriteria is added even when null, in which case getStdCriteria returns an array
        // holding one null element.
        this.transCriteriaList = new ArrayList<>();
        this.transCriteriaList.add(transCriteria);
        this.negationSpan = negationSpan;
        this.criteriaValSpan.add(criteriaValSpan);
        this.orgDataAdded = orgDataAdded;
    }

    public void setNegationSpan(Span negationSpan)
    {
        this.negationSpan = negationSpan;
    }

    public void addCriteriaID(Integer criteriaID)
    {
        criteriaIDS.add(criteriaID);
    }

    /**
     * Stores the set by reference with no null check, unlike the constructor; after passing null,
     * addCriteriaValue and getCriteriaValues throw NullPointerException.
     */
    public void setCriteriaValues(Set<String> criterionValuesSet)
    {
        this.criterionValuesSet = criterionValuesSet;
    }

    public void addCriteriaValue(String criterionValue)
    {
        this.criterionValuesSet.add(criterionValue);
    }

    public void addStdCriteria(StandardCriteria stdCriteria)
    {
        this.transCriteriaList.add(stdCriteria);
    }

    public void addStdCriteriaArr(StandardCriteria[] stdCriteria)
    {
        // Elements append in array index order; a null array throws NullPointerException.
        this.transCriteriaList.addAll(Arrays.asList(stdCriteria));
    }

    public void setQDCriteriaType(QDCriteriaType qDCriteriaType)
    {
        this.qDCriteriaType = qDCriteriaType;
    }

    public void setCriteriaKeyStatus(Boolean isCriteriaKey)
    {
        this.isCriteriaKey = isCriteriaKey;
    }

    /**
     * Returns a new array, so changing it leaves the stored set alone; getModifiableCriteriaValues
     * gives the live set for in-place edits.
     */
    public String[] getCriteriaValues()
    {
        return criterionValuesSet.toArray(new String[criterionValuesSet.size()]);
    }

    public Set<String> getModifiableCriteriaValues()
    {
        return criterionValuesSet;
    }

    public String getCriteriaType()
    {
        return this.criteriaType;
    }

    public Boolean isCriteriaIncluded()
    {
        return isCriteriaIncluded;
    }

    public QDCriteriaType getQDCriteriaType()
    {
        return qDCriteriaType;
    }

    public Boolean isCriteriaKey()
    {
        return isCriteriaKey;
    }

    public StandardCriteria[] getStdCriteria()
    {
        return transCriteriaList.toArray(new StandardCriteria[transCriteriaList.size()]);
    }

    public Integer[] getCriteriaIDS()
    {
        return criteriaIDS.toArray(new Integer[criteriaIDS.size()]);
    }

    public Span getNegationSpan()
    {
        return this.negationSpan;
    }

    public Set<Span> getModifiableCriteriaSpans()
    {
        return this.criteriaValSpan;
    }

    public Span[] getCriteriaValSpan()
    {
        return criteriaValSpan.toArray(new Span[criteriaValSpan.size()]);
    }
    
    public Boolean isOrgDataPresent()
    {
        return orgDataAdded;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Table, column and function match ignoring case, while criteria type and both flags must
        // match exactly; in each pair two nulls count as equal and one null as unequal. For
        // example, tables Sales and sales match, but criteria types range and Range do not.
        if (obj instanceof CriteriaInfo)
        {
            CriteriaInfo criteriaInfo = (CriteriaInfo) obj;
            String tableName = criteriaInfo.getTableName();
            String columnName = criteriaInfo.getColumnName();
            String function = criteriaInfo.getFunction();
            Boolean isFormulaCol = criteriaInfo.isFormulaColumn();
            String criteriaType = criteriaInfo.getCriteriaType();
            Boolean isCriteriaInc = criteriaInfo.isCriteriaIncluded;

            Boolean tableEqual = Boolean.FALSE;
            Boolean columnEqual = Boolean.FALSE;
            Boolean functionEqual = Boolean.FALSE;
            Boolean formulaColEqual = Boolean.FALSE;
            Boolean criteriaTypeEqual = Boolean.FALSE;
            Boolean isCriteiraIncEqual = Boolean.FALSE;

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
            if ((criteriaType != null && this.criteriaType != null && Objects.equals(criteriaType,
                    this.criteriaType)) || (criteriaType == null && this.criteriaType == null))
            {
                criteriaTypeEqual = Boolean.TRUE;
            }
            if ((isCriteriaInc != null && isCriteriaIncluded != null && Objects.equals(isCriteriaInc,
                    isCriteriaIncluded)) || (isCriteriaInc == null && isCriteriaIncluded == null))
            {
                isCriteiraIncEqual = Boolean.TRUE;
            }
            // All six checks must hold; values, spans, negation, key status and standard criteria
            // play no part.
            return tableEqual && columnEqual && functionEqual && formulaColEqual && criteriaTypeEqual
                    && isCriteiraIncEqual;

        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Uses only fields that equals compares exactly, so equal objects always share a hash;
        // with both fields null the result is 29 * (29 * 3 + 0) + 0 = 2523.
        int hash = 3;
        hash = 29 * hash + Objects.hashCode(this.criteriaType);
        hash = 29 * hash + Objects.hashCode(this.isCriteriaIncluded);
        return hash;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("  criteriaValues:");
        // Each value is followed by a space, so values a and b with type = give "
        // criteriaValues:a b   criteriaType:=".
        for (String criteriaValue : criterionValuesSet)
        {
            stringBuilder.append(criteriaValue);
            stringBuilder.append(" ");
        }
        stringBuilder.append("  criteriaType:");
        stringBuilder.append(criteriaType);
        stringBuilder.append("  isCriteriaIncluded=");
        stringBuilder.append(isCriteriaIncluded);
        stringBuilder.append("  QDCriteriaType=");
        stringBuilder.append(qDCriteriaType);
        stringBuilder.append("  isCriteriaKey=");
        stringBuilder.append(isCriteriaKey);
        return super.toString() + " " + stringBuilder.toString();
    }

}
