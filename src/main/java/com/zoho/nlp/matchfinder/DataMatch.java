package com.zoho.nlp.matchfinder;

/**
 * DataMatch contains particular id with stemmedMatch and partialMatch based on these
 * DataMatchTypes we calculate probability of that id ...
 * 
 * Note DataMatch Types refer on {@link EngageMatchTypes.DM_MATCH_DATA} 
 * @param <T>
 */
public class DataMatch<T> {
    
    /**
     * byte array contains ActualMatch,PartialMatch 
     * refer on {@link EngageMatchTypes.DM_MATCH_DATA} 
     */
    private byte[] dataMatchTypes;
    
    
    /**
     * Set only in the constructor and has no setter, so changing it needs a new DataMatch.
     */
    private double probability;
    
    /**
     * unique ID object
     */
    private T dataID;

    
    /**
     * Initialize the model with required fields ..
     * @param dataMatchTypes
     * @param dataID
     * @param probability 
     */
    public DataMatch(byte[] dataMatchTypes,T dataID,double probability){
        // Stores the array reference, not a copy.
        this.dataMatchTypes=dataMatchTypes;
        this.dataID=dataID;
        this.probability=probability;
    }
    
    /**
     * To get matched dataTypes info based on this DataMatch Type
     * possible values are refer on {@link EngageMatchTypes.DM_MATCH_DATA} 
     * @return 
     */
    public byte[] getDataMatchTypes(){
        return dataMatchTypes;
    }
    
    /**
     * To get calculated probability of this dm
     * @return 
     */
    public double getProbability(){
        return this.probability;
    }
    
    /**
     * To get unique Id of this dm
     * @return 
     */
    public T getDataID(){
        return this.dataID;
    }
    
    @Override
    public String toString(){
        
        String text;
        // Formats as id, "=>", probability; for example id 7 with probability 0.5 gives "7=>0.5".
        text = this.dataID + "=>" +  this.probability;
        return text;
    }
    
}
