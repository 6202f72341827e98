/*
 * An InsightColumn that also carries a filter: the criteria type, its values, a StandardCriteria
 * and whether the criteria is included. clone builds a new column from the same parts, copying the
 * metadata and the value array.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

public class InsightFilterColumn extends InsightColumn {
    
    private CriteriaType criteriaType;
    private String[] criteriaValues;
    private StandardCriteria stdCriteria;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean isCriteriaIncluded;

    public InsightFilterColumn(MetaDataInfo metaDataInfo, Function function, CriteriaType criteriaType,
            String[] criteriaValues, StandardCriteria stdCriteria, Boolean isCriteriaIncluded) {
        super(metaDataInfo, function);
        this.criteriaType = criteriaType;
        this.criteriaValues = criteriaValues;
        this.stdCriteria = stdCriteria;
        this.isCriteriaIncluded = isCriteriaIncluded;
    }

    public CriteriaType getCriteriaType() {
        return criteriaType;
    }
    
    public String[] getCriteriaValues() {
        return criteriaValues;
    }
    
    public StandardCriteria getStdCriteria() {
        return stdCriteria;
    }
    
    public Boolean isCriteriaIncluded() {
        return isCriteriaIncluded;
    }
    
    @Override
    public InsightFilterColumn clone() throws CloneNotSupportedException {
        // Editing the clone's criteria array leaves this one unchanged, while criteriaType,
        // stdCriteria and the flag are shared; criteriaValues must not be null or this throws
        // NullPointerException.
        InsightFilterColumn insightFilterColumn = new InsightFilterColumn(this.metaDataInfo.clone(), this.function,
                this.criteriaType, this.criteriaValues.clone(), this.stdCriteria, this.isCriteriaIncluded);
        return insightFilterColumn;
    }
    
}
