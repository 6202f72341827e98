package com.zoho.nlp.matchfinder;

/**
 * Implementations turn a category byte into its dictionary name and into its stemmed-match
 * counterpart.
 */
public interface DictInterface {
    
     /**
     * returns respective string with coresponding byte 
     * @param byteVal
     * @return 
     */
    public String getDictType(byte byteVal);
    
    /**
     *  For stemmed match of stemmed match category return byte based on byte provided
     *  as exactmatch or stemmedmatch etc ..
     *  @param byteCategory
     *  @return 
     */
    public byte getStemmedMatchCategory(byte byteCategory);
}
