/*
 * Bundles what one query's processing yields: the query details, the QDEntityInfo objects keyed by
 * integer id, and a mapper combination, all fixed at construction. The ThrashedEntityDetails array
 * is the one part that can be replaced later through its setter.
 */
package com.zoho.nlp;

import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;

import java.util.Map;
import java.util.logging.Logger;

public class NLPDetails {
	private QueryDetails queryDetails;
	private Map<Integer, QDEntityInfo> idVSQDEntityInfoMap;
	private MapperCombination mapperCombination;
	private ThrashedEntityDetails[] thrashedEntityDetails;
	private static final Logger LOGGER = Logger.getLogger(NLPDetails.class.getName());

	public NLPDetails(QueryDetails queryDetails, Map<Integer, QDEntityInfo> idVSQDEntityInfoMap, MapperCombination mapperCombinations) {
		this.queryDetails = queryDetails;
		this.idVSQDEntityInfoMap = idVSQDEntityInfoMap;
		this.mapperCombination = mapperCombinations;
		// Until setThrashedEntityDetails is called, the getter returns this empty array instead of
		// null.
		this.thrashedEntityDetails = new ThrashedEntityDetails[0];
	}
	public void setThrashedEntityDetails(ThrashedEntityDetails[] thrashedEntityDetails){
		this.thrashedEntityDetails = thrashedEntityDetails;
	}
	public QueryDetails getQueryDetails() {
		return queryDetails;
	}
	/**
	 * Returns the map as held, so a caller's changes to it show in this object too.
	 */
	public Map<Integer, QDEntityInfo> getIDVSQDEntityInfoMap() {
		return idVSQDEntityInfoMap;
	}
	public MapperCombination getMapperCombination(){
		return mapperCombination;
	}
	public ThrashedEntityDetails[] getThrashedEntityDetails(){
		return thrashedEntityDetails;
	}
}
