package com.zoho.nlp.mapper;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.querydetails.QDEntityType;

import opennlp.tools.util.Span;

/**
 * One entity of a mapper combination: the words of the question it came from, their span and the
 * spans of its criteria values, the column it was mapped to, its kind, and whether the user chose
 * the column or the data.
 */
public abstract class EntityInfo {

    protected String[] tokens;
    protected Span span;
    protected Span[] criteriaValueSpans;
    protected MetaDataInfo metaDataInformation;
    protected final QDEntityType entityType;
    protected final Boolean isSelected;
    protected final Boolean isDataSelected;
    protected Boolean ignoreNarration;

    public EntityInfo(String[] tokens, Span span, Span[] criteriaValueSpans, MetaDataInfo metaDataInformation, QDEntityType entityType, Boolean isSelected, Boolean isDataSelected) {
        this.tokens = tokens;
        this.span = span;
        this.criteriaValueSpans = criteriaValueSpans;
        this.metaDataInformation = metaDataInformation;
        this.entityType = entityType;
        this.isSelected = isSelected;
        this.isDataSelected = isDataSelected;
    }

    public String[] getTokens() {
        return tokens;
    }

    public void setTokens(String[] tokens) {
        this.tokens = tokens;
    }

    public Span getSpan() {
        return span;
    }

    public void setSpan(Span span) {
        this.span = span;
    }

    public Span[] getCriteriaValueSpans() {
        return criteriaValueSpans;
    }

    public MetaDataInfo getMetaDataInformation() {
        return metaDataInformation;
    }

    public void setMetaDataInformation(MetaDataInfo metaDataInformation) {
        this.metaDataInformation = metaDataInformation;
    }

    public QDEntityType getEntityType() {
        return entityType;
    }

    public Boolean isColumnSelected() {
        return isSelected;
    }

    public Boolean isDataSelected() {
        return isDataSelected;
    }

    /**
     * Whether the narration should leave this entity out; null when not decided.
     */
    public Boolean getIgnoreNarration() {
        return ignoreNarration;
    }
}
