package com.zoho.nlp.scalarIdentifier.geo.lucene.model;

import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoDataLuceneIndexer;
import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoDataLuceneUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GeoDataLuceneModelCreator {

	private static final Logger LOGGER = Logger.getLogger(GeoDataLuceneModelCreator.class.getName());

	public static void create() {
		try {
			// Index directory and source CSV are fixed absolute paths.
			GeoDataLuceneIndexer geoDataLuceneIndexer = GeoDataLuceneUtil.getIndexer("/home/local/EXAMPLECORP/builduser-1001/Allbuilds/ZohoReportsBuild/ZOHOREPORTS_NLP_21_OVER_DEFAULT_BRANCH_SCALAR_IDENTIFIER/zohoreports/build/ZOHODB/output/AdventNet/Sas/tomcat/webapps/ROOT/WEB-INF/conf/nlp/dictionary/columnTypeSuggest/Index/");
			geoDataLuceneIndexer.indexFile("/home/local/EXAMPLECORP/builduser-1001/Allbuilds/ZohoReportsBuild/ZOHOREPORTS_NLP_21_OVER_DEFAULT_BRANCH_SCALAR_IDENTIFIER/zohoreports/build/ZOHODB/output/AdventNet/Sas/tomcat/webapps/ROOT/WEB-INF/conf/nlp/dictionary/columnTypeSuggest/zrgeoredisdump.csv");
			// Reached only when indexing succeeds; if an exception is thrown, the indexer is not
			// closed here.
			geoDataLuceneIndexer.close();

		} catch (Exception e) {
			// Only this fixed message is logged; the exception and its cause are not recorded.
			LOGGER.log(Level.SEVERE, "Exception occured while creating index");
		}
	}

	public static void main(String[] args) {
		create();
	}
}
