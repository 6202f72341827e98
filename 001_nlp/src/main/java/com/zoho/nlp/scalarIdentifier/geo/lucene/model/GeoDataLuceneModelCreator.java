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
			geoDataLuceneIndexer.indexFile(geoFolder + "zrgeoredisdump.csv");
			// Reached only when indexing succeeds; if an exception is thrown, the indexer is not
			// closed here.
			geoDataLuceneIndexer.close();

		} catch (Exception e) {
			// Only this fixed message is logged; the exception and its cause are not recorded.
			LOGGER.log(Level.SEVERE, "Exception occured while creating index");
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
