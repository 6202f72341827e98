/*
 * Wraps an insight column with two rendering flags, capitalize-first-letter and pluralize. The
 * shorter constructors default to capitalizing and not pluralizing.
 */
package com.zoho.nlp.insights.narration;

import com.zoho.nlp.insights.dataholder.InsightColumn;

/**
 *
 * Represents column fragments in the narration results.
 *
 */
public class InsNRCol {

    private InsightColumn insightColumn;
    private Boolean capitalizeFirstLetter;
    private Boolean pluralize;

    public InsNRCol(InsightColumn insightColumn){
        this(insightColumn, Boolean.TRUE, Boolean.FALSE);
    }

    public InsNRCol(InsightColumn insightColumn, Boolean capitalizeFirstLetter){
        this(insightColumn, capitalizeFirstLetter, Boolean.FALSE);
    }

    /**
     * The flags are Boolean objects and may be null. A caller that unboxes the result of
     * doCapitalizeFirstLetter or doPluralize would then throw.
     */
    public InsNRCol(InsightColumn insightColumn, Boolean capitalizeFirstLetter, Boolean pluralize){
        this.insightColumn = insightColumn;
        this.capitalizeFirstLetter = capitalizeFirstLetter;
        this.pluralize = pluralize;
    }

    public InsightColumn getInsightColumn(){
        return insightColumn;
    }

    public Boolean doCapitalizeFirstLetter(){
        return capitalizeFirstLetter;
    }

    public Boolean doPluralize(){
        return pluralize;
    }
}
