package com.zoho.nlp.scalarIdentifier.geo.lucene;

import com.zoho.nlp.Lucene.LuceneSearcher;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.TopDocs;

public class GeoLuceneMatcher {
	private static final Logger LOGGER = Logger.getLogger(GeoLuceneMatcher.class.getName());
	
	/**
	 * Stays null until loadSearcher runs; until then every lookup returns null without searching.
	 */
	private static LuceneSearcher searcher = null;
	
	/**
	 * @param geoDataLuceneSearcher
	 */
	public static void loadSearcher(GeoDataLuceneSearcher geoDataLuceneSearcher) {
		// Replaces any earlier searcher; all later calls use this one.
		searcher = geoDataLuceneSearcher;
	}
	
	/**
	 * @param sampleData
	 * @return top docs which has high score for the given sample data
	 */
	public static TopDocs getMatches(String[] sampleData) {
		if(searcher!=null) {
			return searcher.search(sampleData);
		}
		return null;
	}

	/**
	 * @param datum
	 * @return top docs which has high score for the given string
	 */
	public static TopDocs getMatches(String datum) {
		if(searcher!=null) {
			return searcher.search(datum);
		}
		return null;
	}

	/**
	 * @param doc
	 * @return document with the given doc id
	 * @throws  IOException
	 */
	static Document getDocument(int doc) throws IOException {
		if(searcher!=null) {
			return searcher.getDocument(doc);
		}
		return null;
	}
}
