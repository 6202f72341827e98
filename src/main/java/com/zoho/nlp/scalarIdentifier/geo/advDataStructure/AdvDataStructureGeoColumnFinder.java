package com.zoho.nlp.scalarIdentifier.geo.advDataStructure;

import com.zoho.nlp.matchfinder.DataDictSpanCategory;
import com.zoho.nlp.matchfinder.DataMatchStage;
import com.zoho.nlp.matchfinder.data.DataMatchFinder;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.scalarIdentifier.data.geo.GeoColumnFinderInterface;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoDictImpl;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatch;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatcherUtil;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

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
	 * Geo entries whose whole name is in the text, one per geo ID: every word of the name, next to
	 * each other (a word the text shares with a name, such as "new" of New York, is no match). When
	 * some name covers every word of the text, only such entries come back (probability 1, or 0.95
	 * when the words are reordered); otherwise all of them whose words stand in their order, scored
	 * by the share of the text they cover. Empty for text without geo names.
	 */
	public GeoMatch[] getGeoMatches(String text) {
		String[] tokens = getTokens(text);
		Map<Long, GeoMatch> geoIDVSMatch = getWholeNameMatches(tokens, true);
		if (geoIDVSMatch.isEmpty()) {
			geoIDVSMatch = getWholeNameMatches(tokens, false);
		}
		return geoIDVSMatch.values().toArray(new GeoMatch[geoIDVSMatch.size()]);
	}

	/**
	 * The words of the text as the names were put on the tree: lowercased, without the geo stop
	 * words, so "Rio de Janeiro" is the whole name "rio janeiro".
	 */
	private static String[] getTokens(String text) {
		String preProcessedText = GeoMatcherUtil.preProcessValue(text);
		return preProcessedText.isEmpty() ? new String[0] : TreeUtil.splitByWhiteSpace(preProcessedText);
	}

	/**
	 * Entries whose whole name is in the tokens (or, with wholeText, is the tokens), with the types
	 * of those names. A name inside a longer name found there is not one: "New York City" gives
	 * the city, not York; but "York and New York City" gives York too, since "york new" is no name
	 * in text.
	 */
	private Map<Long, GeoMatch> getWholeNameMatches(String[] tokens, boolean wholeText) {
		Map<Long, Double> geoIDVSProbability = new LinkedHashMap<>();
		Map<Long, Set<GeoType>> geoIDVSGeoTypes = new LinkedHashMap<>();
		if (tokens.length > 0) {
			Map<Span, List<DataDictSpanCategory>> spanVSCategories = dataMatchFinder.findDict(tokens, Boolean.FALSE, 0).getSpanVSDataDictSpanCategoryMap();
			List<Span> wholeNameSpans = new ArrayList<>();
			for (Map.Entry<Span, List<DataDictSpanCategory>> entry : spanVSCategories.entrySet()) {
				if (entry.getValue().stream().anyMatch(category -> isWholeName(category, wholeText))) {
					wholeNameSpans.add(entry.getKey());
				}
			}
			// A span's type is the geo type of the names found there, as GeoDictImpl names it.
			for (Map.Entry<Span, List<DataDictSpanCategory>> entry : spanVSCategories.entrySet()) {
				Span span = entry.getKey();
				int spanLength = span.getEnd() - span.getStart();
				if ((wholeText && spanLength != tokens.length)
						|| wholeNameSpans.stream().anyMatch(longer -> longer.length() > spanLength && longer.contains(span))) {
					continue;
				}
				GeoType geoType = GeoMatcherUtil.getGeoTypeValue(GeoMatcherUtil.getGeoConstantsValue(span.getType()));
				for (DataDictSpanCategory category : entry.getValue()) {
					if (!isWholeName(category, wholeText)) {
						continue;
					}
					double probability = category.getProbability() * spanLength / tokens.length;
					for (AbstractIDHolder idHolder : category.getIDs()) {
						Long geoID = (Long) ((DataIDHolder) idHolder).getID();
						geoIDVSProbability.merge(geoID, probability, Math::max);
						geoIDVSGeoTypes.computeIfAbsent(geoID, id -> EnumSet.noneOf(GeoType.class)).add(geoType);
					}
				}
			}
		}
		Map<Long, GeoMatch> geoIDVSMatch = new LinkedHashMap<>();
		for (Map.Entry<Long, Set<GeoType>> entry : geoIDVSGeoTypes.entrySet()) {
			Set<GeoType> geoTypes = entry.getValue();
			geoIDVSMatch.put(entry.getKey(), new GeoMatch(geoTypes.toArray(new GeoType[geoTypes.size()]), entry.getKey(), geoIDVSProbability.get(entry.getKey())));
		}
		return geoIDVSMatch;
	}

	/**
	 * A name all of whose words are found (DATA_ACTUAL_PARTIAL is a name only some of whose words
	 * are); in text, not a whole value, its words must also stand in their order (probability 1, not
	 * 0.95), as "guinea equatorial" of "Guinea and Equatorial Guinea" is no Equatorial Guinea.
	 */
	private static boolean isWholeName(DataDictSpanCategory category, boolean wholeText) {
		return category.getDataMatchStage() == DataMatchStage.DATA_ACTUAL_DIRECT && (wholeText || category.getProbability() >= 1.0);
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
	 * For each geo type, the number of values that are a whole name of that type, as in
	 * LuceneGeoColumnFinder: "New Phone" shares only a word with New York and counts for none.
	 */
	private Map<GeoType, Integer> getGeoTypeCounts(String[] sampleData) {
		Map<GeoType, Integer> geoTypeVSCount = new EnumMap<>(GeoType.class);
		for (String value : sampleData) {
			Set<GeoType> valueGeoTypes = EnumSet.noneOf(GeoType.class);
			for (GeoMatch geoMatch : getWholeNameMatches(getTokens(value), true).values()) {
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
