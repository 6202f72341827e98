package com.zoho.nlp.querysuggestion;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * <ul>
 * <li>This class holds automatically generated query suggestions together with
 * the selected columns and the language.
 * 
 */
public class GeneratedQueryInfo implements Serializable {

	private List<Map<String, String>> querySuggestions;
	private Set<IDHolder> columnsSelected;
	private Language language;

	/**
	 * The list and set are kept by reference, so later changes by the caller show through the
	 * getters.
	 */
	public GeneratedQueryInfo(List<Map<String, String>> querySuggestions, Set<IDHolder> columnsSelected, Language language) {
		this.querySuggestions = querySuggestions;
		this.columnsSelected = columnsSelected;
		this.language = language;
	}

	/**
	 * <ul>
	 * <li>This method picks one random query from each suggestion map
	 * <p>
	 * @return generated queries in the format Map<query, query JSON>
	 */
	public Map<String, String> getGeneratedQueries() {
		Map<String, String> generatedQueries = new HashMap<>();
		// querySuggestions must not be null, or the loop throws NullPointerException.
		for (Map<String, String> query : querySuggestions) {
			String[] keys = query.keySet().toArray(new String[query.keySet().size()]);
			// keys is never null here; the length check skips empty maps, which add nothing.
			if (keys != null && keys.length > 0) {
				// Each call draws again, so repeated calls can return different queries.
				String queryString = keys[new Random().nextInt(keys.length)];
				String queryJSON = query.get(queryString);
				// If two maps pick the same query string, the later one wins, so the result can
				// hold fewer entries than querySuggestions.
				generatedQueries.put(queryString, queryJSON);
			}
		}
		return generatedQueries;
	}

	/**
	 * <ul>
	 * <li>This method provides the columns selected for the generated queries
	 * <p>
	 * @return set of selected IDHolders
	 */
	public Set<IDHolder> getSelectedIDHolders() {
		return columnsSelected;
	}

	public Language getLanguage() {
		return language;
	}

}
