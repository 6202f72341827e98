package com.zoho.nlp.scalarIdentifier.geo.lucene;

import com.zoho.nlp.Lucene.LuceneIndexer;
import com.zoho.nlp.scalarIdentifier.Util.PreProcessorUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;

/**
 * Indexes the geo dump: one document per line, holding the lowercased name as a single term and
 * the line's well-formed "<geoID>_<typeID>" entries as they stand in the dump.
 */
public class GeoDataLuceneIndexer extends LuceneIndexer {

	private static final Logger LOGGER = Logger.getLogger(GeoDataLuceneIndexer.class.getName());

	/**
	 * Whole lowercased name, e.g. "new york", not split into words.
	 */
	public static final String NAME_FIELD = "name";

	/**
	 * Entries joined by "$$$$", e.g. "7_4$$$$12_2"; LuceneGeoColumnFinder reads the types from it.
	 */
	public static final String ID_FIELD = "id";

	public GeoDataLuceneIndexer(String indexDir) throws IOException {
		super(indexDir);
	}

	/**
	 * Lines without a name and a well-formed id are skipped and logged. The documents are written
	 * when the indexer is closed.
	 */
	public void indexFile(String fileName) throws IOException {
		List<Document> docs = new ArrayList<>();
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = br.readLine()) != null) {
				String[] splitted = PreProcessorUtil.splitByDoubleQuotesAndComma(line);
				String ids = splitted.length < 2 ? "" : getWellFormedIDs(splitted[1]);
				if (splitted[0].isEmpty() || ids.isEmpty()) {
					LOGGER.log(Level.WARNING, "Skipping line of the geo dump: " + line);
					continue;
				}
				Document doc = new Document();
				doc.add(new StringField(NAME_FIELD, splitted[0].toLowerCase(), Field.Store.YES));
				doc.add(new StringField(ID_FIELD, ids, Field.Store.YES));
				docs.add(doc);
			}
		}
		index(docs);
	}

	/**
	 * The entries with a type byte after the "_", which LuceneGeoColumnFinder reads; the others
	 * ("9200", "12_x") are left out and logged, as the tree loader skips them.
	 */
	private static String getWellFormedIDs(String ids) {
		StringJoiner wellFormedIDs = new StringJoiner("$$$$");
		for (String id : ids.split("\\$\\$\\$\\$")) {
			String[] geoIDAndType = id.split("_");
			try {
				if (geoIDAndType.length > 1) {
					Byte.parseByte(geoIDAndType[1]);
					wellFormedIDs.add(id);
					continue;
				}
			} catch (NumberFormatException e) {
				// logged below
			}
			LOGGER.log(Level.WARNING, "Skipping malformed id of the geo dump: " + id);
		}
		return wellFormedIDs.toString();
	}
}
