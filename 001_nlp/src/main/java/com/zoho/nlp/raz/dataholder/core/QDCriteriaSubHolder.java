package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.Arrays;
import java.util.Objects;

import opennlp.tools.util.Span;

/**
 * One value of a criterion: its standardized form, the user's tokens, the original tokens and the
 * span of the value in the query.
 */
public class QDCriteriaSubHolder implements Cloneable{

    /**
     * Represents standardized criteria tokens.
     */
    @JsonProperty("st")
    private String[] standardizedTokens;

    /**
     * Represents user criteria tokens.
     */
    @JsonProperty("ut")
    private String[] userTokens;

    /**
     * Represents original criteria tokens.
     */
    @JsonProperty("ot")
    private String[] orgTokens;

    /**
     * Represents span which has value information.
     */
    @JsonProperty("sp")
    private Span criteriaValSpan;

    /**
     * Represents an empty QDCriteriaSubHolder, so not sure what tokens we're going to use
     */
    public QDCriteriaSubHolder() {
        this(null, null, null);
    }

    /**
     * Represents a QDCriteriaSubHolder with given standardized tokens and user tokens
     * @param standardizedTokens standardized tokens
     * @param userTokens user tokens
     * @param criteriaValSpan criteria val Span
     */
    public QDCriteriaSubHolder(String[] standardizedTokens, String[] userTokens, Span criteriaValSpan) {
        // Stores the given arrays without copying them. orgTokens stays null until setOrgTokens is
        // called.
        this.standardizedTokens = standardizedTokens;
        this.userTokens = userTokens;
        this.criteriaValSpan = criteriaValSpan;
    }

    /**
     * Sets given SPAN to sub holder.
     * 
     * @param criteriaValSpan Span
     */
    public void setCriteriaValSpan(Span criteriaValSpan) {
        this.criteriaValSpan = criteriaValSpan;
    }

    /**
     * Sets original tokens to sub holder.
     * 
     * @param orgTokens {@code String[]}
     */
    public void setOrgTokens(String[] orgTokens) {
        this.orgTokens = orgTokens;
    }

    /**
     * Sets user tokens to sub holder.
     * 
     * @param userTokens user tokens.
     */
    public void setUserTokens(String[] userTokens) {
        this.userTokens = userTokens;
    }

    /**
     * Sets standardized tokens to sub holder.
     * 
     * @param stdTokens standardized tokens.
     */
    public void setStandardizedTokens(String[] stdTokens) {
        this.standardizedTokens = stdTokens;
    }


    /**
     * Returns standardized tokens.
     * 
     * @return String []
     */
    public String[] getStandardizedTokens() {
        return this.standardizedTokens;
    }

    /**
     * Returns user tokens.
     * 
     * @return String []
     */
    public String[] getUserTokens() {
        return this.userTokens;
    }

    /**
     * Returns original tokens.
     * 
     * @return String []
     */
    public String[] getOrgTokens() {
        return this.orgTokens;
    }

    /**
     * Returns span which has value information.
     * @return Span
     */
    public Span getCriteriaValSpan() {
        return criteriaValSpan;
    }

    /**
     * Returns if standardized tokens, user tokens and value span are the same.
     * 
     * @return {@code boolean}
     */
    @Override
    public boolean equals(Object object) {
        // Compares the concatenated token strings plus the value span's start, end and type.
        // orgTokens and span probability are ignored.
        String stdQuery = RAZUtil.concatStrValues(standardizedTokens);
        String orgQuery = RAZUtil.concatStrValues(userTokens);

        QDCriteriaSubHolder qdCriteriaSubHolder = (QDCriteriaSubHolder)object;
        String testStdQuery = RAZUtil.concatStrValues(qdCriteriaSubHolder.getStandardizedTokens());
        String testOrgQuery = RAZUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
        try {
            return stdQuery.equals(testStdQuery) 
                    && orgQuery.equals(testOrgQuery) 
                    && criteriaValSpan.getStart() == qdCriteriaSubHolder.getCriteriaValSpan().getStart()
                    && criteriaValSpan.getEnd() == qdCriteriaSubHolder.getCriteriaValSpan().getEnd()
                    && Objects.equals(criteriaValSpan.getType(), qdCriteriaSubHolder.getCriteriaValSpan().getType());
        }catch(Exception e) {
            // Any exception in the comparison gives false. A null span on either side therefore
            // makes two holders unequal, even when both spans are null.
            return Boolean.FALSE;
        }
    }

    @Override
    public int hashCode() {
        // Seed 5 and multiplier 73. orgTokens is left out, as it is in equals.
        int hash = 5;
        hash = 73 * hash + Arrays.deepHashCode(this.standardizedTokens);
        hash = 73 * hash + Arrays.deepHashCode(this.userTokens);
        hash = 73 * hash + Objects.hashCode(this.criteriaValSpan);
        return hash;
    }

    /**
     * Clones QDCriteriaSubHolder object.
     * 
     * @return QDCriteriaSubHolder clone of QDCriteriaSubHolder object.
     */
    @Override
    public QDCriteriaSubHolder clone() throws CloneNotSupportedException{
        QDCriteriaSubHolder subHolder = (QDCriteriaSubHolder) super.clone();
        // Token arrays are copied; the String elements are shared with the original.
        subHolder.setOrgTokens((orgTokens != null) ? (String[])orgTokens.clone() : null);
        subHolder.setStandardizedTokens((standardizedTokens != null) ? (String[])standardizedTokens.clone() : null);
        subHolder.setUserTokens((userTokens != null) ? (String[]) userTokens.clone() : userTokens);
        // A new Span with the same start, end, type and probability, so the clone shares no span
        // object with the original.
        if(criteriaValSpan != null) subHolder.setCriteriaValSpan(new Span(criteriaValSpan.getStart(), criteriaValSpan.getEnd(), criteriaValSpan.getType(), criteriaValSpan.getProb()));
        return subHolder;
    }
}
