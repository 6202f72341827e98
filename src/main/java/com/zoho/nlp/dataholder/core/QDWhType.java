package com.zoho.nlp.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.wh.WhType;

import opennlp.tools.util.Span;

/**
 * The question word of a question (what, which, how many...) and the spans of the NER entities it
 * asks about.
 */
public class QDWhType extends QDEntityInfo {

    @JsonProperty("wt")
    protected WhType whType;

    @JsonProperty("rs")
    protected Span[] relatedNERSpans;

    /**
     * Starts with no question word (NONE).
     */
    public QDWhType() {
        this.whType = WhType.NONE;
    }

    public QDWhType(String[] tokensArr, Span nerSpan, WhType whType, Integer id) {
        this.whType = whType;
        super.setId(id);
        super.setTokens(tokensArr);
        super.setSpan(nerSpan);
    }

    public WhType getWhType() {
        return this.whType;
    }

    public Span[] getRelatedNERSpans() {
        return relatedNERSpans;
    }

    public void setRelatedNERSpans(Span[] relatedNERSpans) {
        this.relatedNERSpans = relatedNERSpans;
    }
}
