package com.zoho.nlp.datamodel.dict;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.resource.NLPResourceManager;

import java.util.ArrayList;
import java.util.List;

import opennlp.tools.util.Span;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The constants dictionary that RAZ_CONSTANT_SYNONYMS_FILE_PATH names
 * (home/conf/nlp/dictionary/constant_synonyms.xml) gives its words as spans of their entity type.
 */
public class NERDictMatcherTest {

    @BeforeClass
    public static void loadProperties() throws Exception {
        NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
    }

    private static List<String> spans(String question) {
        List<String> spans = new ArrayList<>();
        for (Span span : NERDictMatcher.getDictionaryMatches(question.split(" "), Boolean.FALSE, null, Boolean.FALSE)) {
            spans.add(span.getStart() + "-" + span.getEnd() + " " + span.getType());
        }
        return spans;
    }

    @Test
    public void constantWordsOfAQuestionAreSpansOfTheirType() {
        assertEquals("[0-1 function]", spans("total sales by region").toString());
        assertEquals("[1-2 sort, 4-5 negation]", spans("sales sorted by region except east").toString());
        // A leading dash that preprocessing removes stays outside the span of the next word.
        assertEquals("[1-2 function]", spans("- total sales by region").toString());
    }
}
