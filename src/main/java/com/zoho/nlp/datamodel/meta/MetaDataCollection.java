package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.MetaDataInfo;

import java.util.HashMap;

public class MetaDataCollection {

	private final HashMap<Integer, Object> idMapperColumnDetailsMap;

	/**
	 * Returns a new array of clone() copies, so callers cannot change the stored entries. A
	 * missing id, or a stored value that is not a MetaDataInfo[], gives null. A null
	 * element in the array throws.
	 */
	public Object get(Integer uniqueID) {
        
        Object object = idMapperColumnDetailsMap.get(uniqueID);
		if(object != null && object instanceof MetaDataInfo[]){
            MetaDataInfo[] metaDataInformationArr = (MetaDataInfo[]) object;

            Integer size = metaDataInformationArr.length;
            MetaDataInfo[] newMetaDataInformationArr = new MetaDataInfo[size];
            for(int i=0; i<size; i++){
                newMetaDataInformationArr[i] = metaDataInformationArr[i].clone();
            }

			return newMetaDataInformationArr;
		}
		return null;
	}



	/**
	 * Any object is accepted, but get returns only MetaDataInfo[] values.
	 */
	public void set(Integer id, Object object) {
		idMapperColumnDetailsMap.put(id, object);
	}

    public void remove(Integer id) {
        if(idMapperColumnDetailsMap.containsKey(id)) {
            idMapperColumnDetailsMap.remove(id);
        }
    }

	public MetaDataCollection() {
		idMapperColumnDetailsMap = new HashMap<Integer, Object>();
	}
}
