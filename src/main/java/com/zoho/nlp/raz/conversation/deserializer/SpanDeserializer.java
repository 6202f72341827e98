/*
 * Lets Jackson rebuild an OpenNLP Span from a JSON array of start, end and token type, mapping the
 * type number to a template name through RAZASUtil.getTemplate.
 */
package com.zoho.nlp.raz.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;

import java.io.IOException;
import java.util.Iterator;

import opennlp.tools.util.Span;

public class SpanDeserializer extends StdDeserializer<Span> {

    public SpanDeserializer() {
        this(null);
    }

    public SpanDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Span deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {

        // Elements are read by position, e.g. [4, 9, 2] gives start 4, end 9 and the template for
        // 2; an array with fewer than three elements throws NoSuchElementException.
        JsonNode node = jp.getCodec().readTree(jp);
        Iterator<JsonNode> iterator = node.iterator();
        int start = iterator.next().asInt();
        int end = iterator.next().asInt();
        // Probability is not read from the input; every span gets 1.0.
        Double prob = 1.0;
        int tokenType = iterator.next().asInt();
        String type = RAZASUtil.getTemplate(tokenType);
        return new Span(start, end, type, prob);
    }

}
