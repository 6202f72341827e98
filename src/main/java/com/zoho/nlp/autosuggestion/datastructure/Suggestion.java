package com.zoho.nlp.autosuggestion.datastructure;

import java.util.List;
import java.util.Objects;

/**
 * One suggested continuation of the query: its tokens in order.
 */
public class Suggestion {

	private final List<SuggestionFragment> suggestionFragList;

	public Suggestion(List<SuggestionFragment> suggestionFragList) {
		this.suggestionFragList = suggestionFragList;
	}

	public List<SuggestionFragment> getSuggestionFragList() {
		return suggestionFragList;
	}

	/**
	 * Suggestions with the same fragments are one suggestion, so sets of suggestions hold each once.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Suggestion)) {
			return false;
		}
		return Objects.equals(suggestionFragList, ((Suggestion) obj).suggestionFragList);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(suggestionFragList);
	}
}
