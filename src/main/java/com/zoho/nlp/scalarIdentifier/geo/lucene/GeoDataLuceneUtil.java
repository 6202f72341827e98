package com.zoho.nlp.scalarIdentifier.geo.lucene;

import java.io.IOException;

public class GeoDataLuceneUtil {

	/**
	 * Opens a writer on the index folder, creating the folder when missing. Only one writer may be
	 * open on a folder at a time.
	 */
	public static GeoDataLuceneIndexer getIndexer(String indexDir) throws IOException {
		return new GeoDataLuceneIndexer(indexDir);
	}
}
