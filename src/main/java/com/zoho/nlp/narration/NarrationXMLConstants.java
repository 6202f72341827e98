package com.zoho.nlp.narration;

import java.util.regex.Pattern;

/**
 * Constants of the narration templates.
 */
public class NarrationXMLConstants {

	private NarrationXMLConstants() {
	}

	/**
	 * A placeholder of a template: a name between two dollar signs, e.g. "$measure$".
	 */
	public static final Pattern TEMPLATE_PLACEHOLDER_REGEX_PATTERN = Pattern.compile("\\$[A-Za-z0-9_]+\\$");
}
