/*
 * Holds one entity matched in the input: the token array, the span it covers, optional criteria
 * value spans, its metadata and two selection flags. Every field except the metadata can be
 * replaced through setters. clone gives a copy whose metadata is cloned, while the token and span
 * arrays are shared with the original.
 */
package com.zoho.nlp.raz.dataholder.mapper;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.interpretation.ranking.RankingEngine;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class EntityInformation {

    private String[] tokens;

    private Span span;

    private Span[] criteriaValueSpanArr;

    private Boolean isSelected;

    private Boolean isDataSelected;

    /**
     * Final and set only by the constructors; the one-argument constructor leaves every other
     * field null, so tokens, spans and both flags read as null until set.
     */
    private final MetaDataInfo metaDataInformation;

    private static final Logger LOGGER = Logger.getLogger(RankingEngine.class.getName());

    public EntityInformation(String[] tokens, Span span, Span[] criteriaValueSpanArr, MetaDataInfo metaDataInformation, Boolean isSelected, Boolean isDataSelected) {
        this.tokens = tokens;
        this.span = span;
        this.criteriaValueSpanArr = criteriaValueSpanArr;
        this.metaDataInformation = metaDataInformation;
        this.isSelected = isSelected;
        this.isDataSelected = isDataSelected;
    }

    public EntityInformation(MetaDataInfo metaDataInformation) {
        this(null, null, null, metaDataInformation, null, null);
    }

    public void setTokens(String[] tokens) {
        this.tokens = tokens;
    }

    public void setSpan(Span span) {
        this.span = span;
    }

    public void setCriteriaValueSpan(Span[] spanArr) {
        this.criteriaValueSpanArr = spanArr;
    }

    public String[] getTokens() {
        return this.tokens;
    }

    public Span getSpan() {
        return this.span;
    }

    public Span[] getCriteriaValueSpans() {
        return this.criteriaValueSpanArr;
    }

    public MetaDataInfo getMetaDataInformation() {
        return this.metaDataInformation;
    }

    public Boolean isColumnSelected() {
        return this.isSelected;
    }

    public Boolean isDataSelected() {
        return this.isDataSelected;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Requires non-null metadata. The unique ID is copied back onto the clone, and the column
        // data is rebuilt as a new LinkedHashSet that keeps insertion order, so the clone's set is
        // separate from the original's.
        MetaDataInfo clonedMetaDataInfo = metaDataInformation.clone();
        clonedMetaDataInfo.setUniqueID(metaDataInformation.getUniqueID());
        clonedMetaDataInfo.setColumnDataUsed(new LinkedHashSet<>(Arrays.asList(metaDataInformation.getColumnDataUsed())));
        return new EntityInformation(tokens, span, criteriaValueSpanArr, clonedMetaDataInfo, isSelected, isDataSelected);
    }
}
