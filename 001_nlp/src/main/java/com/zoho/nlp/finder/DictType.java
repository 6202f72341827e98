package com.zoho.nlp.finder;

/**
 * DictType interface which returns
 * Dicttype value
 * 
 */
public interface DictType {
    
    /**
     * To return DictType value
     * @return 
     */
    public int getDictType();
}
