package com.zoho.nlp.raz.autosuggestion.suggester;

/**
 * The values suggested for one token of a template, with the template token they stand for
 * (a column entity, a function, "initialStarters", "other"...). The values keep whatever form the
 * finder gave them: metadata, function lists, criteria or plain text.
 */
public class TemplateSuggestions {

	private final String templateToken;
	private final Object suggestions;

	public TemplateSuggestions(String templateToken, Object suggestions) {
		this.templateToken = templateToken;
		this.suggestions = suggestions;
	}

	public String getTemplateToken() {
		return templateToken;
	}

	public Object getSuggestions() {
		return suggestions;
	}
}
