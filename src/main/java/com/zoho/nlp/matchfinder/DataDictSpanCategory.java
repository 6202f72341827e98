/*
 * Holds one matched span together with its DataMatchStage and the id holders found for that
 * phrase, with the span and probability handling inherited from DictSpanCategory. Callers build it
 * with a stage and span and then gather ids through addID or addIDs. Equality depends only on the
 * span bounds and the stage, so two instances carrying different id sets still compare equal.
 */
package com.zoho.nlp.matchfinder;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import opennlp.tools.util.Span;

/**
 * DatadictSpan category holds..
 * MetaMatchStage and its spans
 * DataMatch related ids ...
 * 
 */
public class DataDictSpanCategory extends DictSpanCategory implements Serializable{

    /**
     * The constructor accepts null here, but equals never matches when either stage is null.
     */
    private DataMatchStage dataMatchStage;
    
    /**
     * contains respective ids for this phrase
     */
    private Set<AbstractIDHolder> ids ;
    
    /**
     * initialize function for DataDict SpanCategory
     * @param dataMatchStage
     * @param span 
     */
    public DataDictSpanCategory(DataMatchStage dataMatchStage, Span span){
        super(span);
        this.dataMatchStage = dataMatchStage;
        // LinkedHashSet keeps ids in the order they were added and drops duplicates by the id
        // holders' own equals.
        this.ids = new LinkedHashSet<>();
    }
    
    public void addID(AbstractIDHolder id){
        this.ids.add(id);
    }
    
    public void addIDs(Set<AbstractIDHolder> ids){
        this.ids.addAll(ids);
    }
    
    public DataMatchStage getDataMatchStage(){
        return this.dataMatchStage;
    }
    
    public Set<AbstractIDHolder> getIDs(){
        return this.ids;
    }
    
    
    /**
     * over ridden method to make comparion easy ..
     * @param dictSpanCategory
     * @return 
     */
    @Override
    public boolean equals(Object dictSpanCategory) {
        
        // The argument must be a non-null DataDictSpanCategory, since the cast and the getSpan
        // calls below rely on it.
        DataDictSpanCategory targetDataDictSpanCategory = (DataDictSpanCategory) dictSpanCategory;
        int paretnSpanStartIndex                  = super.span.getStart();
        int parentSpanEndIndex                    = super.span.getEnd();
        int targetSpanStartIndex                  = targetDataDictSpanCategory.getSpan().getStart();
        int targetSpanEndIndex                    = targetDataDictSpanCategory.getSpan().getEnd();
        DataMatchStage targetDataMatchStage       = targetDataDictSpanCategory.getDataMatchStage();
        DataMatchStage parentDataMatchStage       = this.dataMatchStage;

        // Example: two instances with span [2,4) and DATA_ACTUAL_DIRECT are equal even when one
        // has more ids.
        if( paretnSpanStartIndex == targetSpanStartIndex && parentSpanEndIndex== targetSpanEndIndex &&
            targetDataMatchStage != null && parentDataMatchStage != null && targetDataMatchStage == parentDataMatchStage) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * over ridden function to create uniqueness
     * @return 
     */
    @Override
    public int hashCode() {
        int hash = 3;
        // The hash uses only the span, so instances that differ just in stage fall in the same
        // bucket.
        hash = 53 * hash + Objects.hashCode(this.span);
        return hash;
    }
}
