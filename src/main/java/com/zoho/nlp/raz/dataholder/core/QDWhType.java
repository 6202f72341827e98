/*
 * Adds a WhType value and an array of related NER spans to an entity holder. The superclass is
 * com.zoho.nlp.querydetails.QDEntityInfo, not the same-named class in this package, because a
 * single-type import takes precedence over same-package types.
 */
package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.wh.WhType;

import opennlp.tools.util.Span;

public class QDWhType extends  QDEntityInfo{

    @JsonProperty("wt")
    WhType whType;

    @JsonProperty("rs")
    Span[] relatedNERSpans;


    /**
     * whType defaults to WhType.NONE, and relatedNERSpans stays null until it is set.
     */
    public QDWhType() {
        this.whType = WhType.NONE;
    }

    /**
     * whType is assigned first; id, tokens and span then go through the superclass setters.
     */
    public QDWhType(String[] tokensArr,
                    Span nerSpan,
                    WhType whType,
                    Integer id) {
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
    
    public void setWhType(WhType whType) {
    	this.whType = whType;
    }
}
