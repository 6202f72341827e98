package com.zoho.nlp.raz;

import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;

import java.util.HashMap;

/**
 * The older form of NLPDetails, on the older query details, entity and mapper classes: the
 * query details, the entities keyed by ID (a HashMap), the chosen mapper combination and the
 * thrashed entity details.
 */
public class RAZDetails {

	private final QueryDetails queryDetails;
	private final HashMap<Integer, QDEntityInfo> idVSQDEntityInfoMap;
	private final MapperCombination mapperCombination;
	private ThrashedEntityDetails[] thrashedEntityDetails;

	public RAZDetails(QueryDetails queryDetails, HashMap<Integer, QDEntityInfo> idVSQDEntityInfoMap, MapperCombination mapperCombinations) {
		this.queryDetails = queryDetails;
		this.idVSQDEntityInfoMap = idVSQDEntityInfoMap;
		this.mapperCombination = mapperCombinations;
		this.thrashedEntityDetails = new ThrashedEntityDetails[0];
	}

	public void setThrashedEntityDetails(ThrashedEntityDetails[] thrashedEntityDetails) {
		this.thrashedEntityDetails = thrashedEntityDetails;
	}

	public QueryDetails getQueryDetails() {
		return queryDetails;
	}

	/**
	 * Always the HashMap given to the constructor.
	 */
	public HashMap<Integer, QDEntityInfo> getIDVSQDEntityInfoMap() {
		return idVSQDEntityInfoMap;
	}

	public MapperCombination getMapperCombination() {
		return mapperCombination;
	}

	public ThrashedEntityDetails[] getThrashedEntityDetails() {
		return thrashedEntityDetails;
	}
}
