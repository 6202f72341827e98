/*
 * Checks that DBMetaDictSpan keeps a single category per span and stage, holding the highest
 * probability it was given, while categories of different stages on the same span are kept side by
 * side.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;

import opennlp.tools.util.Span;

import org.junit.Test;

public class DBMetaDictSpanTest {

    private static DBMetaDictSpanCategory category(DBMetaMatchSubStage stage, double probability) {
        // The probability is given on the span; the category's probability asserted below comes
        // from it.
        Span span = new Span(0, 1, "dimension", probability);
        return new DBMetaDictSpanCategory(stage, "dimension", span, Boolean.TRUE);
    }

    @Test
    public void aRepeatedMatchIsKeptOnceWithItsBestProbability() {
        DBMetaDictSpan dictSpan = new DBMetaDictSpan();
        Span span = new Span(0, 1, "dimension");
        // The order 0.4, 0.9, 0.6 shows that neither a higher nor a later value is simply taken:
        // 0.6 arrives last but does not replace 0.9.
        dictSpan.addDictSpanCategory(span, category(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, 0.4));
        dictSpan.addDictSpanCategory(span, category(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, 0.9));
        dictSpan.addDictSpanCategory(span, category(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, 0.6));

        assertEquals(1, dictSpan.getDictSpanCategories().length);
        assertEquals(0.9, dictSpan.getDictSpanCategories()[0].getProbability(), 0.0);
    }

    @Test
    public void matchesOfAnotherStageAreHeldBeside() {
        DBMetaDictSpan dictSpan = new DBMetaDictSpan();
        Span span = new Span(0, 1, "dimension");
        dictSpan.addDictSpanCategory(span, category(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, 0.4));
        dictSpan.addDictSpanCategory(span, category(DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT, 0.5));

        // Categories are grouped per span, and both stages stay in the span's list.
        assertEquals(2, dictSpan.getSpanMetaDictSpanCategoryMap().get(span).size());
    }
}
