package com.zoho.nlp.matchfinder;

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
