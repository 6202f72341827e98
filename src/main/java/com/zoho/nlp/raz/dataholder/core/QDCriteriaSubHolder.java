/*
 * Holds one criterion's token arrays (standardized, user and org forms), the span of its value, an
 * optional geo dictionary type and a translated StandardCriteria. The three arrays and the span
 * are written to JSON under two-letter keys. Equality looks only at the standardized and user
 * tokens, each joined into one string, and at the span's start, end and type. orgTokens,
 * geoDictType and transCriteria play no part in equals or hashCode. clone copies the arrays and
 * rebuilds the span, so a copy's arrays and span can be changed without touching the original's.
 * setSpans lets a caller remap the span through a function.
 */
package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.dict.GeoDictType;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

import opennlp.tools.util.Span;

public class QDCriteriaSubHolder implements Cloneable {

    @JsonProperty("st")
    private String[] standardizedTokens;

    @JsonProperty("ut")
    private String[] userTokens;

    @JsonProperty("ot")
    private String[] orgTokens;

    @JsonProperty("sp")
    private Span criteriaValSpan;

    private GeoDictType geoDictType;

    /**
     * Delegates to the three-argument constructor with all nulls, so every field starts out null.
     */
    public QDCriteriaSubHolder() {
        this(null, null, null);
    }

    public QDCriteriaSubHolder(String[] standardizedTokens, String[] userTokens, Span criteriaValSpan, GeoDictType geoDictType) {
        this.standardizedTokens = standardizedTokens;
        this.userTokens = userTokens;
        this.criteriaValSpan = criteriaValSpan;
        this.geoDictType = geoDictType;
    }

    /**
     * Leaves geoDictType null; no constructor sets orgTokens or transCriteria, which only their
     * setters fill.
     */
    public QDCriteriaSubHolder(String[] standardizedTokens, String[] userTokens, Span criteriaValSpan) {
        this.standardizedTokens = standardizedTokens;
        this.userTokens = userTokens;
        this.criteriaValSpan = criteriaValSpan;
    }

    private StandardCriteria transCriteria;

    /**
     * @return the transCriteria
     */
    public StandardCriteria getTransCriteria() {
        return transCriteria;
    }

    /**
     * @param transCriteria the transCriteria to set
     */
    public void setTransCriteria(StandardCriteria transCriteria) {
        this.transCriteria = transCriteria;
    }

    /**
     * @param criteriaValSpan the criteriaValSpan to set
     */
    public void setCriteriaValSpan(Span criteriaValSpan) {
        this.criteriaValSpan = criteriaValSpan;
    }

    public void setOrgTokens(String[] orgTokens){
        this.orgTokens=orgTokens;
    }

    public void setUserTokens(String[] userTokens){
        this.userTokens=userTokens;
    }

    public void setStandardizedTokens(String[] stdTokens){
        standardizedTokens=stdTokens;
    }

    public void setGeoDictType(GeoDictType geoDictType){
        this.geoDictType=geoDictType;
    }

    public String[] getStandardizedTokens(){
       return standardizedTokens;
    }

    public String[] getUserTokens(){
       return userTokens;
    }

    public String[] getOrgTokens(){
        return orgTokens;
    }

    public Span getCriteriaValSpan(){
        return criteriaValSpan;
    }

    public GeoDictType getGeoDictType(){
        return geoDictType;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof QDCriteriaSubHolder)) {
            return false;
        }
        // These joins run outside the try below, so an exception thrown while joining propagates
        // instead of yielding false.
        String stdQuery = DataModelUtil.concatStrValues(this.standardizedTokens);
        String orgQuery = DataModelUtil.concatStrValues(this.userTokens);
        QDCriteriaSubHolder qdCriteriaSubHolder = (QDCriteriaSubHolder) object;
        String testStdQuery = DataModelUtil.concatStrValues(qdCriteriaSubHolder.getStandardizedTokens());
        String testOrgQuery = DataModelUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
        // Two null spans are equal, and a null span against a non-null one is unequal.
        try {
            Span testSpan = qdCriteriaSubHolder.getCriteriaValSpan();
            // If the joined standardized or user string is null, stdQuery.equals or
            // orgQuery.equals throws NullPointerException, which the catch turns into false.
            return stdQuery.equals(testStdQuery) && orgQuery.equals(testOrgQuery)
                    && (criteriaValSpan == null ? testSpan == null
                    : testSpan != null
                    && criteriaValSpan.getStart() == testSpan.getStart()
                    && criteriaValSpan.getEnd() == testSpan.getEnd()
                    && Objects.equals(criteriaValSpan.getType(), testSpan.getType()));
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * The function receives null when no span is set, and whatever it returns, including null,
     * replaces the stored span.
     */
    public void setSpans(Function<Span, Span> function) {
        setCriteriaValSpan(function.apply(getCriteriaValSpan()));
    }

    @Override
    public int hashCode(){
        // Combines three parts as 73*(73*(73*5 + std) + user) + span; with every part 0 the result
        // is 73*73*73*5 = 1945085.
        int hash = 5;
        hash = 73 * hash + Arrays.deepHashCode(this.standardizedTokens);
        hash = 73 * hash + Arrays.deepHashCode(this.userTokens);
        hash = 73 * hash + Objects.hashCode(this.criteriaValSpan);
        return hash;
    }

    @Override
    public QDCriteriaSubHolder clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, including geoDictType and transCriteria,
        // which stay shared with the original.
        QDCriteriaSubHolder subHolder = (QDCriteriaSubHolder) super.clone();
        subHolder.setOrgTokens(orgTokens != null ? orgTokens.clone() : null);
        subHolder.setStandardizedTokens(standardizedTokens != null ? standardizedTokens.clone() : null);
        subHolder.setUserTokens(userTokens != null ? userTokens.clone() : userTokens);
        // When the span is null, the copy already holds null from super.clone; otherwise a new
        // Span carries start, end, type and probability.
        if (criteriaValSpan != null) {
            subHolder.setCriteriaValSpan(new Span(criteriaValSpan.getStart(), criteriaValSpan.getEnd(), criteriaValSpan.getType(), criteriaValSpan.getProb()));
        }
        return subHolder;
    }
}
