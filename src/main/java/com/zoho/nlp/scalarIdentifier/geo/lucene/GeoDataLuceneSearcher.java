package com.zoho.nlp.scalarIdentifier.geo.lucene;

import com.zoho.nlp.Lucene.LuceneSearcher;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.TopDocs;

/**
 * Looks geo names up in the index written by GeoDataLuceneIndexer. A value matches a document only
 * when it equals the whole name, case aside.
 */
public class GeoDataLuceneSearcher extends LuceneSearcher {

	private static final Logger LOGGER = Logger.getLogger(GeoDataLuceneSearcher.class.getName());

	public GeoDataLuceneSearcher(String indexDir) throws IOException {
		super(indexDir);
	}

	/**
	 * At most one document, the best match of the name. Null when the search fails.
	 */
	@Override
	public TopDocs search(String query) {
		return search(new String[] { query });
	}

	/**
	 * Documents whose name equals any of the values, at most as many as there are values. Null
	 * when the search fails.
	 */
	@Override
	public TopDocs search(String[] queries) {
		try {
			return search(GeoDataLuceneIndexer.NAME_FIELD, queries);
		} catch (ParseException | IOException e) {
			LOGGER.log(Level.SEVERE, "Exception occured while searching geo names", e);
		}
		return null;
	}
}
