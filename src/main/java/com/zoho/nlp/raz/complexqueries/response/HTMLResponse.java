/*
 * Turns lines of styled tokens into HTML. Each outer map entry becomes a pair of nested div
 * blocks, and each token inside it becomes a span whose inline style carries its color and
 * boldness. The two public builders differ only in the key type of the inner map: plain strings,
 * or WordToken whose getWord supplies the text. Both hand each token to generateTokenHTML, which
 * escapes the text and the style through escapeHtml. Lines and tokens come out in the iteration
 * order of the maps passed in, so a stable result needs ordered maps.
 */
package com.zoho.nlp.raz.complexqueries.response;

import java.util.Map;

public class HTMLResponse {

	public HTMLResponse() {
	}
	
	/**
	 * An empty outer map gives an empty string, while an empty inner map still gives its two empty
	 * div blocks. isTitle only switches the font class from zaFont14 to zaFont16.
	 */
	public static String generateHTMLResponse(Map<Integer, Map<String, TokenProperty>> lineToTokens, boolean isTitle) {
		StringBuilder htmlResponse = new StringBuilder();

		for (Map.Entry<Integer, Map<String, TokenProperty>> lineEntry : lineToTokens.entrySet()) {
			htmlResponse.append("<div class=\"za-complex-simp-res\" style=\"margin-bottom: 10px;\">");
			if (isTitle) {
				htmlResponse.append("<div class=\"za-complex-simp-res-val zaFont16\">");
			} else {
				htmlResponse.append("<div class=\"za-complex-simp-res-val zaFont14\">");
			}
			for (Map.Entry<String, TokenProperty> tokenEntry : lineEntry.getValue().entrySet()) {
				String token = tokenEntry.getKey();
				TokenProperty tokenProperty = tokenEntry.getValue();
				htmlResponse.append(generateTokenHTML(token, tokenProperty));
			}
			htmlResponse.append("</div>");
			htmlResponse.append("</div>");
		}

		return htmlResponse.toString();
	}
	
	public static String generateHTMLResponseNew(Map<Integer, Map<WordToken, TokenProperty>> lineToTokens, boolean isTitle) {
	    StringBuilder htmlResponse = new StringBuilder();
	    for (Map.Entry<Integer, Map<WordToken, TokenProperty>> lineEntry : lineToTokens.entrySet()) {
	        htmlResponse.append("<div class=\"za-complex-simp-res\" style=\"margin-bottom: 10px;\">");
	        if (isTitle) {
	            htmlResponse.append("<div class=\"za-complex-simp-res-val zaFont16\">");
	        } else {
	            htmlResponse.append("<div class=\"za-complex-simp-res-val zaFont14\">");
	        }
	        for (Map.Entry<WordToken, TokenProperty> tokenEntry : lineEntry.getValue().entrySet()) {
	            // Only the word text is rendered; anything else the WordToken key holds is
	            // ignored.
	            String token = tokenEntry.getKey().getWord();
	            TokenProperty tokenProperty = tokenEntry.getValue();
	            htmlResponse.append(generateTokenHTML(token, tokenProperty));
	        }
	        htmlResponse.append("</div>");
	        htmlResponse.append("</div>");
	    }
	    return htmlResponse.toString();
	}

	/**
	 * A null color falls back to black and a null bold flag to false. For example, token "a<b"
	 * with no color and bold true gives <span style="color: black;font-weight:
	 * bold;">a&lt;b</span>.
	 */
	private static String generateTokenHTML(String token, TokenProperty tokenProperty) {
		String color = tokenProperty.getColor() != null ? tokenProperty.getColor() : "black";
		boolean isBold = tokenProperty.isBold() != null ? tokenProperty.isBold() : false;
		StringBuilder tokenHTML = new StringBuilder("<span");
		StringBuilder style = new StringBuilder();
		style.append("color: ").append(color).append(";");
		if (isBold) {
			style.append("font-weight: bold;");
		}
		tokenHTML.append(" style=\"").append(escapeHtml(style.toString())).append("\"");
		tokenHTML.append(">").append(escapeHtml(token)).append("</span>");
		return tokenHTML.toString();
	}

	/**
	 * Null gives null. Each character is replaced on its own, so "a<b" becomes "a&lt;b", and text
	 * that is already escaped is escaped again: "&amp;" becomes "&amp;amp;".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
