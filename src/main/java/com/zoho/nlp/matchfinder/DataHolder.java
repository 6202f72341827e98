package com.zoho.nlp.matchfinder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LM Data holder conatins Orginal data  ex: MarketingAutomation,Marketing, automation etc
 * types and its synonymVS type ...
 * 
 * eg: <Marketing Automation=>1, 2 || marketing automation=>1,2 || marketing=>4 || automation =>4>
 * 
 * note: Synonyms are normalized based on our requirement and we consider synonyms only if 
 * synonym words lies inside tokenized fullData
 * 
 * @param <T>
 */
public class DataHolder<T> {
    
    /**
     * Orginal data  ex: "Year"
     */
    private String data;
    
    /**
     * Its respective dataCategories ... please see {@link EngageMatchTypes.DM_MATCH_DATA}
     */
    private byte[] dataCategories;
    
    /**
     * contains synonyms with their dataCategories
     * Format - <synonym , dataCategories>
     * ex: <year,2>
     */
    private Map<String,byte[]> dataSynonymVSCategories;
    
    /**
     * unique ID of this instance ...
     */
    private T id;
    
    
    /**
     * OVerloaded Constructor for DataHolder
     * Note '0'-- DM_MATCH_DATA.DIRECT 
     * --0-- DM_MATCH_DATA.ACTUAL_SYNONYM
     * @param orgData
     * @param synonyms
     * @param dataID 
     */
    public DataHolder(String orgData, String[] synonyms, T dataID) {
        // This constructor marks the original data and every synonym with category byte 0.
        byte[] dummyOrgByteArr = new byte[1];
        dummyOrgByteArr[0] = 0;
        this.data=orgData;
        this.dataCategories=dummyOrgByteArr;
        this.dataSynonymVSCategories = new LinkedHashMap<>();
        
        // A null synonym array leaves the map empty. A repeated synonym is stored once, in
        // first-seen order.
        if(synonyms != null) //if any synonyms
        {
            for (String synonym : synonyms) {
                // Each synonym gets its own one-element array, so editing one synonym's categories
                // leaves the others unchanged.
                byte[] dummySynonymByteArr = new byte[1];
                dummySynonymByteArr[0] = 0;
                this.dataSynonymVSCategories.put(synonym,dummySynonymByteArr);
            }
        }
        this.id=dataID;
    }
    
    /**
     * Keeps the given array and map references, so later changes by the caller show through the
     * getters.
     */
    public DataHolder(String orgData,byte[] orgDataTypes,Map<String,byte[]> synonymVSTypes,T dataID)
    {
        this.data=orgData;
        this.dataCategories=orgDataTypes;
        this.dataSynonymVSCategories = synonymVSTypes;
        this.id=dataID;
    }
    
    
    /**
     * returns OrgData stored as per MetaTokens with a space as a delimiter between each MetaTokens.
     * @return 
     */
    public String getOrgData()
    {
        return this.data;
    }
    
    /**
     * returns orgData's per respective DataMatch Types 
     * @return 
     */
    public byte[] getOrgDataTypes()
    {
        return this.dataCategories;
    }
    
    public Map<String,byte[]> getSynonymTypesMap()
    {
        return this.dataSynonymVSCategories;
    }
    
    public T getDataID()
    {
        return this.id;
    }
    
}
