package com.zoho.nlp.datamodel.dict.constant;

import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One loaded constants dictionary: the trie of its patterns, the original text of each pattern
 * by id, and the polarity of words (from the polarity file) when one was loaded.
 */
public class NLPConstantsDictionaryDataHolder implements Serializable {

	private DataMatchFinderModel dataMatchFinderModel;

	private Map<Long, String> idVSConstantData;

	private HashMap<String, Integer> polarityMap;

	public DataMatchFinderModel getDataMatchFinderModel() {
		return dataMatchFinderModel;
	}

	public void setDataMatchFinderModel(DataMatchFinderModel dataMatchFinderModel) {
		this.dataMatchFinderModel = dataMatchFinderModel;
	}

	public Map<Long, String> getIdVSConstantData() {
		return idVSConstantData;
	}

	public void setIdVSConstantData(Map<Long, String> idVSConstantData) {
		this.idVSConstantData = idVSConstantData;
	}

	public HashMap<String, Integer> getPolarityMap() {
		return polarityMap;
	}

	public void setPolarityMap(HashMap<String, Integer> polarityMap) {
		this.polarityMap = polarityMap;
	}
}
