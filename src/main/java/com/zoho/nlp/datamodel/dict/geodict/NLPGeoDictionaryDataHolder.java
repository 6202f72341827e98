package com.zoho.nlp.datamodel.dict.geodict;

import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;

import java.io.Serializable;

/**
 * One loaded geo dictionary: the trie of its names and the names of each entry by id.
 */
public class NLPGeoDictionaryDataHolder implements Serializable {

	private DataMatchFinderModel dataMatchFinderModel;

	private GeoDictionaryMap idVSGeoData;

	public DataMatchFinderModel getDataMatchFinderModel() {
		return dataMatchFinderModel;
	}

	public void setDataMatchFinderModel(DataMatchFinderModel dataMatchFinderModel) {
		this.dataMatchFinderModel = dataMatchFinderModel;
	}

	public GeoDictionaryMap getIdVSGeoData() {
		return idVSGeoData;
	}

	public void setIdVSGeoData(GeoDictionaryMap idVSGeoData) {
		this.idVSGeoData = idVSGeoData;
	}
}
