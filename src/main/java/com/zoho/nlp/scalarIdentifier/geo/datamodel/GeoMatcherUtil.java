/*
 * Normalizes geographic names and converts between three encodings of a place type: a lowercase
 * label, a byte code and a GeoType constant. Both lookup tables are filled once in the static
 * block and use the same byte codes 0 to 6, so a label and a GeoType meet through their shared
 * byte: "province" maps to 2 and 2 maps to STATE_PROVINCE. preProcessValue cleans a name before it
 * is stored or matched, and the array converters turn a list of types into the byte array kept in
 * trie leaves.
 */
package com.zoho.nlp.scalarIdentifier.geo.datamodel;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.logging.Logger;

public class
GeoMatcherUtil
{
    private static final Logger             LOGGER                 = Logger.getLogger(GeoMatcherUtil.class.getName());

    /**
     * Label to byte code, e.g. "city_town" to 4; lookups run in both directions.
     */
    private static final BidirectionalMap<String, Byte>
                                            GEOTYPE_CONSTANTS_MAP  = new BidirectionalMap<String, Byte>();
    /**
     * Byte code to GeoType; its codes match the labels above and the numbers each GeoType returns
     * from getDictType.
     */
    private static final BidirectionalMap<Byte, GeoType>
                                            GEOTYPE_VALUES_MAP  = new BidirectionalMap<Byte, GeoType>();

    /**
     * Runs once at class load, so both tables are full before any static method is called.
     */
    static
    {
        GEOTYPE_CONSTANTS_MAP.put("continent", (byte) 0);
        GEOTYPE_CONSTANTS_MAP.put("country", (byte) 1);
        GEOTYPE_CONSTANTS_MAP.put("province", (byte) 2);
        GEOTYPE_CONSTANTS_MAP.put("county", (byte) 3);
        GEOTYPE_CONSTANTS_MAP.put("city_town", (byte) 4);
        GEOTYPE_CONSTANTS_MAP.put("capital", (byte) 5);
        GEOTYPE_CONSTANTS_MAP.put("country_abb", (byte) 6);

        GEOTYPE_VALUES_MAP.put((byte) 0, GeoType.CONTINENT);
        GEOTYPE_VALUES_MAP.put((byte) 1, GeoType.COUNTRY);
        GEOTYPE_VALUES_MAP.put((byte) 2, GeoType.STATE_PROVINCE);
        GEOTYPE_VALUES_MAP.put((byte) 3, GeoType.COUNTY);
        GEOTYPE_VALUES_MAP.put((byte) 4, GeoType.CITY_TOWN);
        GEOTYPE_VALUES_MAP.put((byte) 5, GeoType.COUNTRY_CAPITAL);
        GEOTYPE_VALUES_MAP.put((byte) 6, GeoType.COUNTRY_ABB);
    }

    /**
     * Runs TreeUtil preprocessing, splits on whitespace, drops stop words and empty tokens, and
     * rejoins the rest with single spaces.
     */
    public static String
    preProcessValue(String value)
    {
    	// Stays empty when preprocessing yields null or every token is a stop word or punctuation;
    	// callers skip such values.
    	StringBuilder stringBuilder = new StringBuilder("");
    	String preProcessedValue = TreeUtil.preProcessValue(value);
    	
    	if (preProcessedValue != null) {
    		String[] tokens = TreeUtil.splitByWhiteSpace(preProcessedValue);
    		
    		for (String token: tokens) {
    			// Punctuation around a word goes, so "germany," of a list meets the name Germany.
    			token = token.replaceAll("^\\p{P}+|\\p{P}+$", "");
    			if (!token.isEmpty() && !GeoMatcher.geoStopWords.contains(token)) {
    				stringBuilder.append(token).append(" ");
    			}
    		}
    	}
    	
        // Trimming removes the trailing space added after the last kept token.
        return stringBuilder.toString().trim();

    }

    /**
     * Byte code back to its label, e.g. 6 gives "country_abb".
     */
    public static String
    getGeoConstantsValue(byte geoTypeValue)
    {
        return GEOTYPE_CONSTANTS_MAP.getKey(geoTypeValue);
    }

    /**
     * Label to byte code; the byte is unboxed from the map's Byte value.
     */
    public static byte
    getGeoConstantsValue(String geoTypeValue)
    {
        return GEOTYPE_CONSTANTS_MAP.getVal(geoTypeValue);
    }

    /**
     * Byte code to GeoType, e.g. 5 gives COUNTRY_CAPITAL.
     */
    public static GeoType
    getGeoTypeValue(byte geoTypeValue)
    {
        return GEOTYPE_VALUES_MAP.getVal(geoTypeValue);
    }

    /**
     * GeoType to its byte code, unboxed from the map's Byte key.
     */
    public static byte
    getGeoTypeValue(GeoType geoTypeValue)
    {
        return GEOTYPE_VALUES_MAP.getKey(geoTypeValue);
    }
 
    /**
     * The output keeps the input's order and length, so position i of the result decodes position
     * i of the input.
     */
    public static GeoType[]
    getGeoTypes(byte[] geoTypeValues)
    {
        GeoType[] geoTypes = new GeoType[geoTypeValues.length];
        for(int i = 0; i<geoTypeValues.length; i++)
        {
            geoTypes[i] = GEOTYPE_VALUES_MAP.getVal(geoTypeValues[i]);
        }
        return geoTypes;
    }

    /**
     * The inverse of getGeoTypes, e.g. {COUNTRY, CITY_TOWN} becomes {1, 4}.
     */
    public static byte[]
    getGeoTypeValues(GeoType[] getoTypes)
    {
        byte[] geoTypes = new byte[getoTypes.length];
        for(int i = 0; i<getoTypes.length; i++)
        {
            geoTypes[i] = GEOTYPE_VALUES_MAP.getKey(getoTypes[i]);
        }
        return geoTypes;
    }
}
