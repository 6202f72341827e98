package com.zoho.nlp.scalarIdentifier.geo.lucene.model;

import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoDataLuceneIndexer;
import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoDataLuceneUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GeoDataLuceneModelCreator {

	private static final Logger LOGGER = Logger.getLogger(GeoDataLuceneModelCreator.class.getName());

	/**
	 * @param geoFolder folder of the dump, ending with a separator; the index goes to its Index/
	 */
	public static void create(String geoFolder) {
		try {
			// Index directory and source CSV both sit in the given folder.
			GeoDataLuceneIndexer geoDataLuceneIndexer = GeoDataLuceneUtil.getIndexer(geoFolder + "Index/");
			try {
				geoDataLuceneIndexer.indexFile(geoFolder + "zrgeoredisdump.csv");
			} finally {
				// The indexer is closed whether or not indexing succeeds.
				geoDataLuceneIndexer.close();
			}

		} catch (Exception e) {
			// The exception and its cause are logged and passed on to the caller.
			LOGGER.log(Level.SEVERE, "Exception occured while creating index", e);
			throw new IllegalStateException("Exception occured while creating index", e);
		}
	}

	/**
	 * @param args the home folder; the dump is read from conf/nlp/dictionary/columnTypeSuggest/
	 *             under it (the working directory without one)
	 */
	public static void main(String[] args) {
		String geoFolder = "conf/nlp/dictionary/columnTypeSuggest/";
		create(args.length > 0 ? new File(args[0], geoFolder).getPath() + File.separator : geoFolder);
	}
}
