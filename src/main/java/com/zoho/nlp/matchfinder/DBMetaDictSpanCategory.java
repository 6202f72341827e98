package com.zoho.nlp.matchfinder;

import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import opennlp.tools.util.Span;

/**
 * Dictionary Span Category which holds infos of span
 * used for entry nodes ... 
 * 
 * @linkplain DataDictSpanCategory - It is same as this class only
 *
 */
public class DBMetaDictSpanCategory extends DictSpanCategory{

    /**
     * Sub-stage of the dictionary match. Equality uses it together with the dictionary type and
     * the span bounds.
     */
    private DBMetaMatchSubStage metaMatchStage;
    
    private Boolean isOrdered;
    
    /**
     * User phrase matched dictionary type
     * ex: DataDictionary, MeasureDictionary, ColumnSynoynmDictionary ...
     */
    private String dicMatchType;
    
    /**
     * contains respective ids for this phrase
     */
    private Set<AbstractIDHolder> ids ;
    
    /**
     * Initialization of DictSpanCategory Interface contains
     * @param metaMatchStage
     * @param dictMatchType
     * @param span
     * @param isOrdered 
     */
    public DBMetaDictSpanCategory(DBMetaMatchSubStage metaMatchStage, String dictMatchType, Span span, Boolean isOrdered) {
        super(span);
        this.metaMatchStage = metaMatchStage;
        this.isOrdered = isOrdered;
        this.dicMatchType  = dictMatchType;
        // Insertion-ordered, so ids come back in the order added. An id equal to one already
        // present is kept once.
        this.ids = new LinkedHashSet<>();
    }
    
    public void addID(AbstractIDHolder id) {
        this.ids.add(id);
    }
   
    public void addIDs(Set<AbstractIDHolder> ids) {
        this.ids.addAll(ids);
    }     
    
    /**
     * To get DBMetaStage ...
     * @return
     */
    public DBMetaMatchSubStage getMetaMatchStage() {
        return this.metaMatchStage;
    }
    
    /**
     * To get user phrase matched dictionary type 
     * ex: DataDictionary, MeasureDictionary, ColumnSynoynmDictionary ...
     * @return 
     */
    public String getDictMatchType() {
        return this.dicMatchType;
    }
    
    /**
     * To get phrase attached datamatch infos ...
     * @return 
     */
    public Set<AbstractIDHolder> getIDs() {
        return this.ids;
    }
    
    
    /**
     * To check given eligible phrase is order or Not
     * @return
     */
    public Boolean isOrdered() {
        return this.isOrdered;
    }
    
    /**
     * over ridden method to make comparion easy ..
     * @param dictSpanCategory
     * @return 
     */
    @Override
    public boolean equals(Object dictSpanCategory) {

        // Equal when dictionary type, span start, span end and sub-stage all match. isOrdered, ids
        // and probability are ignored. A null dicMatchType on this side throws
        // NullPointerException.
        DBMetaDictSpanCategory targetDictSpanCategory = (DBMetaDictSpanCategory) dictSpanCategory;
        int paretnSpanStartIndex = super.span.getStart();
        int parentSpanEndIndex = super.span.getEnd();
        String parentDictMatchType = this.dicMatchType;
        DBMetaMatchSubStage parentMetaMatchStage = this.metaMatchStage;
        int targetSpanStartIndex = targetDictSpanCategory.getSpan().getStart();
        int targetSpanEndIndex = targetDictSpanCategory.getSpan().getEnd();
        String targetDictMatchType = targetDictSpanCategory.getDictMatchType();
        DBMetaMatchSubStage childMetaMatchStage = targetDictSpanCategory.getMetaMatchStage();

        if (parentDictMatchType.equals(targetDictMatchType) && paretnSpanStartIndex == targetSpanStartIndex && parentSpanEndIndex == targetSpanEndIndex && parentMetaMatchStage == childMetaMatchStage) {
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
        // Built from the dictionary type and the whole span, with sub-stage left out. Entries
        // differing only in sub-stage therefore collide when hashed.
        int hash = 3;
        hash = 53 * hash + Objects.hashCode(this.dicMatchType);
        hash = 53 * hash + Objects.hashCode(this.span);
        return hash;
    }
    
}
