package com.zoho.nlp.datamodel.data;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.datamodel.dict.GeoDictType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.data.GeoDataAPIInterface;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.util.NLPUtil;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the geo data matcher the host names by the property GEODATA_API_CLASS. Without one, no
 * geo type is matched as geo data, so geo values go through the column data matching like any
 * other value.
 */
public class GeoDataAPIFactory {

	private static final Logger LOGGER = Logger.getLogger(GeoDataAPIFactory.class.getName());

	private static final GeoDataAPIInterface NO_GEO_DATA_API = new GeoDataAPIInterface() {
		@Override
		public Boolean isValidGeoType(GeoDictType geoDictType) {
			return Boolean.FALSE;
		}

		@Override
		public DBDataMatch[] getGeoDataMatches(String value, Set<IDHolder> columnIDHolders, DBDetails dbDetails) {
			return new DBDataMatch[0];
		}
	};

	/**
	 * A new instance of the named class per call; the matcher of no geo type when the property is
	 * unset or the class cannot be built.
	 */
	public static GeoDataAPIInterface getGeoDataAPIImpl() {
		try {
			String propertyVal = NLPUtil.getPropertyValue(NLPConstants.APPROPERTY_NLP_GEODATA_API_CLASS);
			if (propertyVal != null) {
				return (GeoDataAPIInterface) Class.forName(propertyVal).getDeclaredConstructor().newInstance();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for GeoDataAPIInterface", e);
		}
		return NO_GEO_DATA_API;
	}
}
