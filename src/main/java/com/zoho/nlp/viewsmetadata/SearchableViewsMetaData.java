package com.zoho.nlp.viewsmetadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an action request searches the views for: per module (the first key is the main module),
 * the entity keys in the order they were found and their values.
 */
public class SearchableViewsMetaData {

	private Map<String, LinkedHashMap<String, LinkedHashMap<String, String>>> viewsMetaDataInfo;

	public Map<String, LinkedHashMap<String, LinkedHashMap<String, String>>> getViewsMetaDataInfo() {
		return viewsMetaDataInfo;
	}

	public void setViewsMetaDataInfo(Map<String, LinkedHashMap<String, LinkedHashMap<String, String>>> viewsMetaDataInfo) {
		this.viewsMetaDataInfo = viewsMetaDataInfo;
	}
}
