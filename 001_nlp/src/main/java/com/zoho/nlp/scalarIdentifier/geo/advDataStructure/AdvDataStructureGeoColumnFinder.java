package com.zoho.nlp.scalarIdentifier.geo.advDataStructure;

import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.data.DataMatchFinder;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.scalarIdentifier.data.geo.GeoColumnFinderInterface;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoDictImpl;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatch;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatcherUtil;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Finds geo names in text with the geo DataMatchFinderModel (GeoDataModelUtil.createGeoModel), and
 * from them the geo type of a column.
 */
public class AdvDataStructureGeoColumnFinder implements GeoColumnFinderInterface {

	/**
	 * Share of sample values that must match a geo type, as in LuceneGeoColumnFinder.
	 */
	private static final double GEO_TYPE_THRESHOLD = 0.75;

	private final DataMatchFinder dataMatchFinder;

	public AdvDataStructureGeoColumnFinder(DataMatchFinderModel dataMatchFinderModel) {
		this.dataMatchFinder = new DataMatchFinder(dataMatchFinderModel, new GeoDictImpl<Long>());
	}

	/**
	 * Geo entries named in the text, one per geo ID. When some entry covers every word of the text,
	 * only such entries come back (probability 1, or 0.95 when the words are reordered); otherwise
	 * the entries whose words all or partly appear, scored by the share of the text they cover.
	 * Empty for text without geo names.
	 */
	public GeoMatch[] getGeoMatches(String text) {
		// A name and its synonyms are separate entries of one geo ID; the best scored one is kept.
		Map<Long, GeoMatch> geoIDVSMatch = new LinkedHashMap<>();
		for (DataMatch dataMatch : dataMatchFinder.getMatches(text, Boolean.TRUE)) {
			Long geoID = (Long) dataMatch.getDataID();
			GeoMatch existingMatch = geoIDVSMatch.get(geoID);
			if (existingMatch == null || existingMatch.getProbability() < dataMatch.getProbability()) {
				GeoType[] geoTypes = GeoMatcherUtil.getGeoTypes(dataMatch.getDataMatchTypes());
				geoIDVSMatch.put(geoID, new GeoMatch(geoTypes, geoID, dataMatch.getProbability()));
			}
		}
		return geoIDVSMatch.values().toArray(new GeoMatch[geoIDVSMatch.size()]);
	}

	/**
	 * The geo type matched by the largest share of the values, when that share is above the
	 * threshold; ties go to the broader type (CONTINENT before COUNTRY and so on).
	 */
	@Override
	public GeoType getGeoType(String[] sampleData) {
		Map<GeoType, Integer> geoTypeVSCount = getGeoTypeCounts(sampleData);
		GeoType bestGeoType = null;
		int bestCount = 0;
		for (Map.Entry<GeoType, Integer> entry : geoTypeVSCount.entrySet()) {
			if (entry.getValue() > bestCount) {
				bestGeoType = entry.getKey();
				bestCount = entry.getValue();
			}
		}
		if (bestGeoType != null && isAboveThreshold(bestCount, sampleData.length)) {
			return bestGeoType;
		}
		return null;
	}

	@Override
	public boolean isGeoType(String[] sampleData, GeoType geoType) {
		Integer count = getGeoTypeCounts(sampleData).get(geoType);
		return count != null && isAboveThreshold(count, sampleData.length);
	}

	/**
	 * For each geo type, the number of values with at least one match of that type.
	 */
	private Map<GeoType, Integer> getGeoTypeCounts(String[] sampleData) {
		Map<GeoType, Integer> geoTypeVSCount = new EnumMap<>(GeoType.class);
		for (String value : sampleData) {
			Set<GeoType> valueGeoTypes = EnumSet.noneOf(GeoType.class);
			for (GeoMatch geoMatch : getGeoMatches(value)) {
				for (GeoType geoType : geoMatch.getGeoType()) {
					valueGeoTypes.add(geoType);
				}
			}
			for (GeoType geoType : valueGeoTypes) {
				geoTypeVSCount.merge(geoType, 1, Integer::sum);
			}
		}
		return geoTypeVSCount;
	}

	private static boolean isAboveThreshold(int count, int sampleDataSize) {
		return sampleDataSize > 0 && (double) count / sampleDataSize > GEO_TYPE_THRESHOLD;
	}
}
