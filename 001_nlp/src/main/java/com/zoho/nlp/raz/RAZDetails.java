package com.zoho.nlp.raz;

import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;

import java.util.HashMap;

/**
 * The older name of NLPDetails, kept for the callers that build and read it with a HashMap.
 */
public class RAZDetails extends NLPDetails {

	public RAZDetails(QueryDetails queryDetails, HashMap<Integer, QDEntityInfo> idVSQDEntityInfoMap, MapperCombination mapperCombinations) {
		super(queryDetails, idVSQDEntityInfoMap, mapperCombinations);
	}

	/**
	 * Always the HashMap given to the constructor.
	 */
	@Override
	public HashMap<Integer, QDEntityInfo> getIDVSQDEntityInfoMap() {
		return (HashMap<Integer, QDEntityInfo>) super.getIDVSQDEntityInfoMap();
	}
}
