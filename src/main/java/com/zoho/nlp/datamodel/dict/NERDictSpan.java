package com.zoho.nlp.datamodel.dict;

import com.zoho.nlp.matchfinder.DataMatchStage;

import opennlp.tools.util.Span;

/**
 * A span found by a dictionary (constants or geo) for the NER step, with the match stage it was
 * found in and, for geo matches, the kind of place.
 */
public class NERDictSpan extends Span {

	private final DataMatchStage dataMatchStage;

	private final GeoDictType geoType;

	public NERDictSpan(int start, int end, String type, double prob, DataMatchStage dataMatchStage) {
		this(start, end, type, prob, dataMatchStage, null);
	}

	public NERDictSpan(int start, int end, String type, double prob, DataMatchStage dataMatchStage, GeoDictType geoType) {
		super(start, end, type, prob);
		this.dataMatchStage = dataMatchStage;
		this.geoType = geoType;
	}

	/**
	 * Null for a span that is not a geo match.
	 */
	public GeoDictType getGeoType() {
		return geoType;
	}
}
