/*
 * Turns an OpenNLP Span into a three-element JSONArray: start, end, then the template code
 * RAZASUtil gives for the span's type, so a span from 2 to 5 becomes [2, 5, code].
 */
package com.zoho.nlp.raz.conversation.serializer;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;

import opennlp.tools.util.Span;

import org.json.JSONArray;

public class SpanSerializer extends StdConverter<Span, JSONArray>{

	@Override
	public JSONArray convert(Span span) {
		JSONArray arr = new JSONArray();
		arr.put(span.getStart());
		arr.put(span.getEnd());
		arr.put(RAZASUtil.getTemplateCode(span.getType()));
		return arr;
	}

}
