package com.zoho.nlp.querysuggestion;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The suggested questions made for one database in one language, in the order they were made,
 * with the columns they use (a cached set is used again only while all of them are permitted).
 */
public class GeneratedQueriesHolder implements Serializable {

	private final List<GeneratedQuery> generatedQueries;
	private final Set<IDHolder> selectedIDHolders;
	private final Language language;

	/**
	 * @param queries question text to its query JSON, in the order of the map
	 */
	public GeneratedQueriesHolder(Map<String, String> queries, Set<IDHolder> selectedIDHolders, Language language) {
		this.generatedQueries = new ArrayList<>();
		for (Map.Entry<String, String> query : queries.entrySet()) {
			generatedQueries.add(new GeneratedQuery(query.getKey(), query.getValue()));
		}
		this.selectedIDHolders = selectedIDHolders;
		this.language = language;
	}

	/**
	 * The questions of a query generator's set (its full ordered map), in the given language.
	 */
	public GeneratedQueriesHolder(GeneratedQueryInfo generatedQueryInfo, Language language) {
		this(generatedQueryInfo.getGeneratedQueries(), generatedQueryInfo.getSelectedIDHolders(), language);
	}

	public List<GeneratedQuery> getGeneratedQueries() {
		return generatedQueries;
	}

	public Set<IDHolder> getSelectedIDHolders() {
		return selectedIDHolders;
	}

	public Language getLanguage() {
		return language;
	}
}
