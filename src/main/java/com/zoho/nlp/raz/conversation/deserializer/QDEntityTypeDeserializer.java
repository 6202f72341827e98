/*
 * Lets Jackson read a QDEntityType written as its position in the array
 * RAZQDEntityType.getAllValues() returns, so that order must match the one used when writing.
 */
package com.zoho.nlp.raz.conversation.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.querydetails.QDEntityType;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;

import java.io.IOException;

public class QDEntityTypeDeserializer extends StdDeserializer<QDEntityType> {

    public QDEntityTypeDeserializer() {
        this(null);
    }

    public QDEntityTypeDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public QDEntityType deserialize(JsonParser jp, DeserializationContext dc) throws IOException, JsonProcessingException {
        // The text is parsed as an index, e.g. "2" yields the third element; non-numeric text
        // throws NumberFormatException and an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        String s = jp.getText();
        QDEntityType[] trendTypes = RAZQDEntityType.getAllValues();
        return trendTypes[Integer.parseInt(s)];
    }

}
