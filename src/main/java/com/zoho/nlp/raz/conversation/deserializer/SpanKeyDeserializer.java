/*
 * Lets Jackson use Span values as map keys: the key string is parsed as a JSON array of start, end
 * and token type, and the type number becomes a template name through RAZASUtil.getTemplate, with
 * probability fixed at 1.0.
 */
package com.zoho.nlp.raz.conversation.deserializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;

import java.io.IOException;
import java.util.Iterator;

import opennlp.tools.util.Span;

import org.json.JSONArray;

public class SpanKeyDeserializer  extends KeyDeserializer {
    

    @Override
    public Object deserializeKey(String string, DeserializationContext dc) throws IOException, JsonProcessingException {
        // The key must be array text such as ["4","9","2"], giving start 4, end 9 and the template
        // for 2.
        JSONArray array = new JSONArray(string);
        Iterator<Object> iterator = array.iterator();
        // Each element is cast to String before parsing, so the array elements must be JSON
        // strings; the first three are used in order.
        int start =  Integer.parseInt((String) iterator.next());
        int end = Integer.parseInt((String) iterator.next());   
        Double prob = 1.0;
        int tokenType = Integer.parseInt((String) iterator.next());
        
        String type = RAZASUtil.getTemplate(tokenType);
        return new Span(start, end, type, prob);
    }
}
