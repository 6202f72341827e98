package com.zoho.nlp.narration.xml.core;

import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.insights.narration.AltToken;
import com.zoho.nlp.insights.narration.xml.MetaSets;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.NarrationXMLConstants;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHandler;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHolder;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;

/**
 * Fills the narration templates of one service and language. A template's placeholders
 * ("$name$") are replaced by the tokens given for their names; a placeholder with no token is
 * dropped. The result is given as plain text, as html (the template's own words in the default
 * color, each token in its color with its alternative text as the title) and as JSON tokens (the
 * template's own words as "others").
 * <p>
 * Templates are looked up in the holder under the service name, then the language (English when
 * the language has none), the category and the sub-category; the template kept without a meta set
 * is taken, else the first one.
 */
public class XMLNarrationEngine {

	private final NarrationTemplatesHolder holder;
	private final Language language;
	private final String serviceName;
	private String defaultColor = QueryInterpreterUtil.DEFAULT_COLOR;

	public XMLNarrationEngine(NarrationTemplatesHolder holder, Language language, String serviceName) {
		this.holder = holder;
		this.language = language;
		this.serviceName = serviceName;
	}

	/**
	 * The color of the template's own words in the html form.
	 */
	public void setDefaultColor(String defaultColor) {
		this.defaultColor = defaultColor;
	}

	/**
	 * Null when the holder has no such template.
	 */
	public TemplateInfo getTemplate(String category, String subCategory) {
		Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>> serviceTemplates = holder.getNarrationTemplates().get(serviceName);
		if (serviceTemplates == null) {
			return null;
		}
		Map<String, Map<String, Map<MetaSets, TemplateInfo>>> languageTemplates = serviceTemplates.get(language);
		if (languageTemplates == null) {
			languageTemplates = serviceTemplates.get(Language.ENGLISH);
		}
		Map<String, Map<MetaSets, TemplateInfo>> categoryTemplates = languageTemplates != null ? languageTemplates.get(category) : null;
		Map<MetaSets, TemplateInfo> templates = categoryTemplates != null ? categoryTemplates.get(subCategory) : null;
		if (templates == null || templates.isEmpty()) {
			return null;
		}
		TemplateInfo template = templates.get(null);
		return template != null ? template : templates.values().iterator().next();
	}

	/**
	 * Fills the template of the category and sub-category; an empty narration when there is none.
	 */
	public InterpretedQuery frameNarration(Map<String, TokenWithProp> placeHolderVsValues, String category, String subCategory, boolean applyTokProp) {
		TemplateInfo templateInfo = getTemplate(category, subCategory);
		if (templateInfo == null) {
			return new InterpretedQuery("", "", "", new JSONArray());
		}
		return frameNarration(placeHolderVsValues, templateInfo, applyTokProp);
	}

	/**
	 * With applyTokProp a token with a property is shown in the property's color (the default
	 * color when it has none); otherwise, and for a token without property, its given html form is
	 * used, or its text in the default color.
	 */
	public InterpretedQuery frameNarration(Map<String, TokenWithProp> placeHolderVsValues, TemplateInfo templateInfo, boolean applyTokProp) {
		String template = templateInfo.getTemplate();
		StringBuilder text = new StringBuilder();
		StringBuilder html = new StringBuilder();
		JSONArray json = new JSONArray();
		Matcher matcher = NarrationXMLConstants.TEMPLATE_PLACEHOLDER_REGEX_PATTERN.matcher(template);
		int pointer = 0;
		while (matcher.find()) {
			appendWords(template.substring(pointer, matcher.start()), text, html, json);
			String placeHolder = matcher.group().substring(1, matcher.group().length() - 1);
			TokenWithProp token = placeHolderVsValues.get(placeHolder);
			if (token != null) {
				appendToken(token, applyTokProp, text, html, json);
			}
			pointer = matcher.end();
		}
		appendWords(template.substring(pointer), text, html, json);
		return new InterpretedQuery(text.toString().trim(), html.toString(), template, json);
	}

	/**
	 * Joins the narrations as a list: "a, b and c" with the language's separators.
	 */
	public String addSeparator(String[] narrations) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < narrations.length; i++) {
			if (i > 0) {
				joined.append(getSeparator(i, narrations.length));
			}
			joined.append(narrations[i]);
		}
		return joined.toString();
	}

	/**
	 * Joins html narrations as a list, each separator in the default color.
	 */
	public String addSeparatorForHTML(String[] narrations) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < narrations.length; i++) {
			if (i > 0) {
				joined.append(QueryInterpreterUtil.getHtmlSpan(getSeparator(i, narrations.length).trim(), defaultColor));
			}
			joined.append(narrations[i]);
		}
		return joined.toString();
	}

	/**
	 * Joins JSON narrations as a list, each separator as an "others" token.
	 */
	public JSONArray addSeparator(List<JSONArray> narrations) {
		JSONArray joined = new JSONArray();
		for (int i = 0; i < narrations.size(); i++) {
			if (i > 0) {
				joined.put(QueryInterpreterUtil.getOthersJSON(getSeparator(i, narrations.size()).trim()));
			}
			for (Object token : narrations.get(i)) {
				joined.put(token);
			}
		}
		return joined;
	}

	/**
	 * The separator before the element at index: LAST_ELEMENT before the last one,
	 * LAST_BEFORE_ELEMENT before the others; a single space when the templates lack it.
	 */
	private String getSeparator(int index, int count) {
		SeparatorType separatorType = index == count - 1 ? SeparatorType.LAST_ELEMENT : SeparatorType.LAST_BEFORE_ELEMENT;
		String separator = NarrationTemplatesHandler.getSeparatorNarration(separatorType, language, holder);
		return separator != null ? separator : " ";
	}

	private void appendWords(String words, StringBuilder text, StringBuilder html, JSONArray json) {
		if (words.isEmpty()) {
			return;
		}
		text.append(words);
		if (!words.trim().isEmpty()) {
			html.append(QueryInterpreterUtil.getHtmlSpan(words.trim(), defaultColor));
			json.put(QueryInterpreterUtil.getOthersJSON(words.trim()));
		}
	}

	private void appendToken(TokenWithProp token, boolean applyTokProp, StringBuilder text, StringBuilder html, JSONArray json) {
		String value = token.getToken() != null ? token.getToken() : "";
		text.append(value);
		NarratorTokenProperty prop = token.getTokenProp();
		if (applyTokProp && prop != null) {
			String color = prop.getColor() != null ? prop.getColor() : defaultColor;
			AltToken altToken = prop.getAltToken();
			html.append(altToken != null ? QueryInterpreterUtil.getHtmlSpanWithAltTag(value, String.join(", ", altToken.getValues()), color)
					: QueryInterpreterUtil.getHtmlSpan(value, color));
		} else if (token.getTokenInHTML() != null) {
			html.append(token.getTokenInHTML());
		} else {
			html.append(QueryInterpreterUtil.getHtmlSpan(value, defaultColor));
		}
		if (token.getTokenJsonProp() != null) {
			for (Object jsonToken : token.getTokenJsonProp()) {
				json.put(jsonToken);
			}
		} else if (!value.isEmpty()) {
			json.put(QueryInterpreterUtil.getOthersJSON(value));
		}
	}
}
