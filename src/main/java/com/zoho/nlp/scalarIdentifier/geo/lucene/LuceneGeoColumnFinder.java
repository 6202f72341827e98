package com.zoho.nlp.scalarIdentifier.geo.lucene;

import com.zoho.nlp.scalarIdentifier.data.geo.GeoColumnFinderInterface;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatcherUtil;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;
import com.zoho.nlp.trace.NLPTracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

/**
 * Decides a column's geo type from how many Lucene hits each type gets relative to the number of
 * sample values.
 */
public class
LuceneGeoColumnFinder implements GeoColumnFinderInterface
{
	private static final Logger LOGGER = Logger.getLogger(LuceneGeoColumnFinder.class.getName());

	@Override
	public GeoType getGeoType(String[] sampleData) {
		try {
			long startTime = System.currentTimeMillis();
			// With no searcher loaded this is null, the helper then throws, and the catch below
			// makes the method return null.
			TopDocs docs = GeoLuceneMatcher.getMatches(sampleData);
			long endTime = System.currentTimeMillis();
			NLPTracer.updatedModuleTimeLog("LuceneGeoColumnFinder.getGeoType", endTime-startTime);
			LOGGER.log(Level.WARNING, "LuceneGeoColumnFinder.getGeoType: "+(endTime-startTime));
		
			/*
			 * score doc contains the doc id of the lucene document, instead of the document
			 * itself
			 */
			GeoType[] geoTypes = geoTypesWithHighProbabilityAboveThreshold(docs, sampleData);
			
			if (geoTypes != null && geoTypes.length > 0) {
				// Among tied types the first is taken, in HashMap iteration order.
				return geoTypes[0];
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while finding the geotype for data using Lucene");
		}

		return null;
	}
	
	@Override
	public boolean isGeoType(String[] sampleData, GeoType geoType) {
		try {
			long startTime = System.currentTimeMillis();
			TopDocs docs = GeoLuceneMatcher.getMatches(sampleData);
			long endTime = System.currentTimeMillis();
			NLPTracer.updatedModuleTimeLog("LuceneGeoColumnFinder.isGeoType", endTime-startTime);
			LOGGER.log(Level.WARNING, "LuceneGeoColumnFinder.isGeoType: "+(endTime-startTime));
		
			/*
			 * score doc contains the doc id of the lucene document, instead of the document
			 * itself
			 */
			GeoType[] geoTypes = geoTypesWithHighProbabilityAboveThreshold(docs, sampleData);
			
			if (geoTypes != null && geoTypes.length > 0) {
				// True only if geoType is in the highest-ratio group; types with a lower ratio
				// above the threshold are not checked.
				for(GeoType geoTypeTemp : geoTypes) {
					if(geoTypeTemp.equals(geoType)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while finding the geotype for data using Lucene");
		}

		return false;
	}
	
	/**
	 * @param docs
	 * @param sampleData
	 * @return geo types sharing the highest probability above the threshold, or null if none
	 * @throws IOException
	 */
	private static GeoType[] geoTypesWithHighProbabilityAboveThreshold(TopDocs docs, String[] sampleData) throws IOException {
		Map<GeoType, Integer> geoTypeVSCount = new HashMap<>();
		for (ScoreDoc scoreDoc : docs.scoreDocs) {
			Document doc = GeoLuceneMatcher.getDocument(scoreDoc.doc);
			String id = doc.get("id");
			// The index holds a name once, so its document counts once for each value of that name.
			int valueCount = 0;
			for (String value : sampleData) {
				if (value.toLowerCase().equals(doc.get(GeoDataLuceneIndexer.NAME_FIELD))) {
					valueCount++;
				}
			}

			// Entries are separated by "$$$$", and the second "_"-separated part of each is the
			// type byte code. For example, "x_1$$$$y_4" counts COUNTRY and CITY_TOWN once each per
			// value, and "x_4$$$$y_4" (two cities of one name) counts CITY_TOWN once: a count is of values.
			String[] ids = id.split("\\$\\$\\$\\$");
			Set<GeoType> docGeoTypes = new HashSet<>();
			
			for (String s: ids) {
				byte typeValue = Byte.parseByte(s.split("_")[1]);
				GeoType geoType = GeoMatcherUtil.getGeoTypeValue(typeValue);
				if (!docGeoTypes.add(geoType)) {
					continue;
				}
				
				int count = 0;
				if (geoTypeVSCount.containsKey(geoType)) {
					count = geoTypeVSCount.get(geoType);
				}
				geoTypeVSCount.put(geoType, count + valueCount);
			}
		}

		// TreeMap sorts ratios descending, and types with equal ratios share one list.
		Map<Double, List<GeoType>> probabilityVSGeoType = new TreeMap<>(Collections.reverseOrder());
		for (Map.Entry<GeoType, Integer> entry : geoTypeVSCount.entrySet()) {
			Double d = (double) (entry.getValue()) / sampleData.length;
			// The threshold is strict: with 4 samples, 3 hits give 0.75 and are dropped, while 4
			// hits give 1.0 and are kept.
			if (d > 0.75) {
				List<GeoType> tempList;
				if (probabilityVSGeoType.containsKey(d)) {
					tempList = probabilityVSGeoType.get(d);
				} else {
					tempList = new ArrayList<GeoType>();
				}
				tempList.add(entry.getKey());
				probabilityVSGeoType.put(d, tempList);
			}
		}

		for (Iterator iterator = probabilityVSGeoType.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<Double, List<GeoType>> entry = (Map.Entry) iterator.next();
			// Returns on the first entry, i.e. the highest ratio above the threshold.
			return entry.getValue().toArray(new GeoType[entry.getValue().size()]);
		}

		return null;
	}
}
