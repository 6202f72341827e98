package com.zoho.nlp.scalarIdentifier.data.geo;

import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;

/**
 * Tells from sample values of a column whether they are geo names and of which level.
 */
public interface GeoColumnFinderInterface {

	/**
	 * @return the geo type of the column, or null when the values are not geo names
	 */
	GeoType getGeoType(String[] sampleData);

	boolean isGeoType(String[] sampleData, GeoType geoType);
}
