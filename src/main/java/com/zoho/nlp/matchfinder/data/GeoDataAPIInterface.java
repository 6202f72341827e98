package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.datamodel.dict.GeoDictType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.Set;

/**
 * Matches geographic values (as country names) of a question against the data of geo columns.
 * The host names its implementation by the property GEODATA_API_CLASS.
 */
public interface GeoDataAPIInterface {

	/**
	 * True when values of the given geo dictionary type are matched here.
	 */
	public Boolean isValidGeoType(GeoDictType geoDictType);

	/**
	 * The data matches of the value in the given columns.
	 */
	public DBDataMatch[] getGeoDataMatches(String value, Set<IDHolder> columnIDHolders, DBDetails dbDetails) throws Exception;
}
