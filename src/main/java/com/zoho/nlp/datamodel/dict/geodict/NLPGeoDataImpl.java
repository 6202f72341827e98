package com.zoho.nlp.datamodel.dict.geodict;

import com.zoho.nlp.datamodel.dict.NLPGeoDictionaryUtil;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;

/**
 * Tree data source for the geo dictionary: each id and synonym index maps to the name held in
 * the map given to the constructor, which is kept by reference.
 */
public class NLPGeoDataImpl<T> implements TreeDataInterface<T> {

	private final GeoDictionaryMap<T> idVSGeoData;

	public NLPGeoDataImpl(GeoDictionaryMap<T> idVSGeoData) {
		this.idVSGeoData = idVSGeoData;
	}

	@Override
	public String getDictType(byte dictType) {
		return NLPGeoDictionaryUtil.getGeoType(dictType);
	}

	@Override
	public String getData(T dataId, short synonymIndex) {
		return idVSGeoData.getData(dataId, synonymIndex);
	}

	@Override
	public byte getStemmedMatchCategory(byte matchCategory) {
		return matchCategory;
	}
}
