package com.zoho.nlp.matchfinder.idholder;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;

/**
 * Holder for a data value, identified by its ID and synonym index.
 */
public abstract class AbstractDataIDHolder<T> extends AbstractIDHolder{
    /**
     * @return data id
     */
    public abstract T getID();
    
    /**
     * @return index of the data synonym
     */
    public abstract short getDataSynonymIndex();  
}
