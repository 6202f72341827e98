/*
 * Wraps a criteria object in an EntityInfo of this package. The constructor gives EntityInfo the
 * column metadata, function, formula flag, explicit flag and the column and function spans, and
 * gives every argument to a new inner criterion. After that, criteria reads and writes go only to
 * the inner criterion. The function is the only value kept on both sides. Equality, hash and text
 * all come from the inner criterion, so isImplicitNeeded and anything held only by EntityInfo have
 * no effect on them.
 */
package com.zoho.nlp.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.Set;

import opennlp.tools.util.Span;

/**
 * CriteriaInfo stores the criteria details. The criterion itself (values, type, spans, standard
 * criteria, equality) is kept by the older raz.dataholder.interpreter CriteriaInfo, which this
 * class hands on to; this one makes it an entity of this package.
 */
public class CriteriaInfo extends EntityInfo
{

    /**
     * Built once in the constructor and final, so each wrapper keeps the same inner criterion for
     * its whole life.
     */
    private final com.zoho.nlp.raz.dataholder.interpreter.CriteriaInfo criterion;
    private Boolean isImplicitNeeded; // whether implicit entities may be added for this criteria.

    /**
     * The one standard criterion and the one value span passed here start their collections. More
     * are appended later through addStdCriteria, addStdCriteriaArr and getModifiableCriteriaSpans.
     */
    public CriteriaInfo(MetaDataInfo columnDetails, String function, Set<String> criterionValuesSet,
            String criteriaType, Boolean isCriteriaIncluded, Boolean isFormulaColumn,
            Boolean isExplicitCriteria, StandardCriteria transCriteria, Span columnSpan, Span functionSpan,
            Span criteriaValSpan, Span negationSpan, Boolean orgDataAdded)
    {
        super(columnDetails, function, isFormulaColumn, isExplicitCriteria, columnSpan, functionSpan);
        // The same metadata, function, flags and spans go to both sides, so EntityInfo and the
        // criterion start out agreeing.
        this.criterion = new com.zoho.nlp.raz.dataholder.interpreter.CriteriaInfo(columnDetails, function,
                criterionValuesSet, criteriaType, isCriteriaIncluded, isFormulaColumn, isExplicitCriteria,
                transCriteria, columnSpan, functionSpan, criteriaValSpan, negationSpan, orgDataAdded);
    }

    /**
     * The function also takes part in equals and toString, so the criterion gets it too.
     */
    @Override
    public void setFunction(String function)
    {
        super.setFunction(function);
        // Without this line the inner criterion would keep the old function, and equals and
        // toString would disagree with EntityInfo's function.
        criterion.setFunction(function);
    }

    public void setNegationSpan(Span negationSpan)
    {
        criterion.setNegationSpan(negationSpan);
    }

    public void setIsImplicitNeeded(Boolean isImplicitNeeded)
    {
        this.isImplicitNeeded = isImplicitNeeded;
    }

    public void addCriteriaID(Integer criteriaID)
    {
        criterion.addCriteriaID(criteriaID);
    }

    public void setCriteriaValues(Set<String> criterionValuesSet)
    {
        criterion.setCriteriaValues(criterionValuesSet);
    }

    public void addCriteriaValue(String criterionValue)
    {
        criterion.addCriteriaValue(criterionValue);
    }

    public void addStdCriteria(StandardCriteria stdCriteria)
    {
        criterion.addStdCriteria(stdCriteria);
    }

    public void addStdCriteriaArr(StandardCriteria[] stdCriteria)
    {
        criterion.addStdCriteriaArr(stdCriteria);
    }

    public void setQDCriteriaType(QDCriteriaType qDCriteriaType)
    {
        criterion.setQDCriteriaType(qDCriteriaType);
    }

    public void setCriteriaKeyStatus(Boolean isCriteriaKey)
    {
        criterion.setCriteriaKeyStatus(isCriteriaKey);
    }

    public String[] getCriteriaValues()
    {
        return criterion.getCriteriaValues();
    }

    public Set<String> getModifiableCriteriaValues()
    {
        return criterion.getModifiableCriteriaValues();
    }

    public String getCriteriaType()
    {
        return criterion.getCriteriaType();
    }

    public Boolean isCriteriaIncluded()
    {
        // The answer is the inner criterion's, so any default for an unset inclusion flag is
        // decided there, not here.
        return criterion.isCriteriaIncluded();
    }

    public QDCriteriaType getQDCriteriaType()
    {
        return criterion.getQDCriteriaType();
    }

    public Boolean isCriteriaKey()
    {
        return criterion.isCriteriaKey();
    }

    public StandardCriteria[] getStdCriteria()
    {
        return criterion.getStdCriteria();
    }

    public Integer[] getCriteriaIDS()
    {
        return criterion.getCriteriaIDS();
    }

    public Span getNegationSpan()
    {
        return criterion.getNegationSpan();
    }

    public Set<Span> getModifiableCriteriaSpans()
    {
        return criterion.getModifiableCriteriaSpans();
    }

    public Span[] getCriteriaValSpan()
    {
        return criterion.getCriteriaValSpan();
    }

    public Boolean isOrgDataPresent()
    {
        return criterion.isOrgDataPresent();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two wrappers are equal exactly when their inner criteria are equal. An older-package
        // CriteriaInfo passed in directly never equals this object, because the instanceof check
        // requires this class.
        return obj instanceof CriteriaInfo && criterion.equals(((CriteriaInfo) obj).criterion);
    }

    @Override
    public int hashCode()
    {
        // The hash comes from the same inner criterion as equals, so the two stay consistent when
        // a CriteriaInfo is used as a set or map key.
        return criterion.hashCode();
    }

    @Override
    public String toString()
    {
        // The text is the inner criterion's own, so it never shows the implicit flag.
        return criterion.toString();
    }

}
