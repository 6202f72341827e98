/*
 * Builds small query details whose token forms are all the same array, registers entities with
 * spans, and runs the handlers and QDEntityAdder/QDEntityRemover on them. Each test then checks
 * that the sentence tokens, the NER tags, the entity spans and the entity ids moved together. Most
 * tests start from "sales by region", with the measure as id 0 on tokens 0-1 and the dimension as
 * id 1 on tokens 2-3.
 */
package com.zoho.nlp.raz.conversation.entityhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.conversation.entityhandler.criteriahandler.NumericCriteriaHandler;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.stream.Collectors;

import opennlp.tools.util.Span;

import org.junit.Test;

/**
 * The follow-up rules on the query details of "sales by region": a measure asked without a
 * function gets the default one written into the query, and entity ids stay contiguous when
 * entities are added and removed.
 */
public class QDEntityHandlerTest {

    /**
     * All three token forms and all four sentence strings are equal, so any insert or removal
     * shows in getTokensAfterTokenization regardless of which form a handler edits.
     */
    private static RAZQueryDetails salesByRegion(QDMeasure measure, QDDimension dimension) {
        String[] tokens = {"sales", "by", "region"};
        Span measureSpan = new Span(0, 1, "measure");
        Span dimensionSpan = new Span(2, 3, "dimension");
        Sentence sentence = new Sentence("sales by region", "sales by region", "sales by region", "sales by region",
                tokens, tokens, tokens);
        RAZQueryDetails qd = new RAZQueryDetails(sentence, new Span[] {measureSpan, dimensionSpan}, new Span[0], new Span[0], null, new Span[0]);
        measure.setSpan(measureSpan);
        measure.setTokens(new String[] {"sales"});
        dimension.setSpan(dimensionSpan);
        dimension.setTokens(new String[] {"region"});
        // The entities are added in id order, 0 then 1; later checks of renumbering rely on that
        // order.
        qd.addEntityInfo(measure);
        qd.addEntityInfo(dimension);
        return qd;
    }

    @Test
    public void defaultFunctionIsWrittenAfterTheMeasure() {
        QDMeasure measure = new QDMeasure(0);
        QDDimension dimension = new QDDimension(1);
        RAZQueryDetails qd = salesByRegion(measure, dimension);

        // "total" lands at index 1, right after the measure's span end of 1, so the function span
        // is 1-2 and everything from index 1 on shifts right by one.
        MeasureHandler.applyDefaultFunction(measure, qd, "total");

        assertArrayEquals(new String[] {"sales", "total", "by", "region"}, qd.getSentence().getTokensAfterTokenization());
        assertArrayEquals(new String[][] {{"total"}}, measure.getFunctionTokens());
        assertEquals(new Span(1, 2, "function"), measure.getFunctionSpans()[0]);
        // The dimension after the inserted token moves one place right.
        assertEquals(new Span(3, 4, "dimension"), dimension.getSpan());
    }

    @Test
    public void removingAnEntityKeepsIdsContiguousAndTakesOutItsTokens() {
        QDMeasure measure = new QDMeasure(0);
        QDDimension dimension = new QDDimension(1);
        RAZQueryDetails qd = salesByRegion(measure, dimension);

        // With the measure at id 0 gone, the dimension is renumbered from 1 to 0 and "sales"
        // leaves the sentence.
        new MeasureHandler().remove(measure, new QDEntityRemover(qd));

        assertEquals(1, qd.getQDEntityInfo().length);
        assertEquals(Integer.valueOf(0), Integer.valueOf(dimension.getId()));
        assertArrayEquals(new String[] {"by", "region"}, qd.getSentence().getTokensAfterTokenization());
    }

    @Test
    public void removingAWordOutsideEveryTagShiftsTheLaterTags() {
        RAZQueryDetails qd = salesByRegion(new QDMeasure(0), new QDDimension(1));

        // The untyped span 1-2 covers "by", which no tag covers. The measure tag before it stays
        // at 0-1, and the dimension tag moves from 2-3 to 1-2.
        new QDEntityRemover(qd).removeSpan(new Span(1, 2));

        assertArrayEquals(new String[] {"sales", "region"}, qd.getSentence().getTokensAfterTokenization());
        assertArrayEquals(new Span[] {new Span(0, 1, "measure"), new Span(1, 2, "dimension")}, qd.getNERTags());
    }

    @Test
    public void removingAnEntityKeepsACriterionRelatedToALowerId() {
        QDMeasure measure = new QDMeasure(0);
        QDDimension dimension = new QDDimension(1);
        RAZQueryDetails qd = salesByRegion(measure, dimension);
        // The criterion has id 2 and points at the measure, id 0. Removing id 1 lowers the
        // criterion's own id to 1 but leaves the related id alone, since 0 is below the removed
        // id.
        QDCriteria criterion = new QDCriteria();
        criterion.setId(2);
        criterion.setRelatedId(0);
        qd.addEntityInfo(criterion);

        new DimensionHandler().remove(dimension, new QDEntityRemover(qd));

        assertEquals(Integer.valueOf(1), criterion.getId());
        assertEquals(Integer.valueOf(0), criterion.getRelatedId());
    }

    @Test
    public void replacingValuesFoundInTwoPlacesWritesTheNewValueOnce() {
        String[] tokens = {"sales", "east", "by", "region", "west"};
        Sentence sentence = new Sentence("sales east by region west", "sales east by region west", "sales east by region west",
                "sales east by region west", tokens, tokens, tokens);
        RAZQueryDetails qd = new RAZQueryDetails(sentence, new Span[] {new Span(0, 1, "measure")}, new Span[0], new Span[0], null, new Span[0]);
        QDCriteria prev = new QDCriteria();
        prev.setId(0);
        // The old criterion holds two values, "east" at 1-2 and "west" at 4-5; the new one holds
        // only "north". After replace, "north" takes the place of "east" and "west" is deleted,
        // giving four tokens.
        prev.setQDCriteriaSubHolderList(Arrays.asList(new QDCriteriaSubHolder(new String[] {"east"}, new String[] {"east"}, new Span(1, 2)),
                new QDCriteriaSubHolder(new String[] {"west"}, new String[] {"west"}, new Span(4, 5))));
        qd.addEntityInfo(prev);
        QDCriteria curr = new QDCriteria();
        curr.setQDCriteriaSubHolderList(Arrays.asList(new QDCriteriaSubHolder(new String[] {"north"}, new String[] {"north"}, new Span(0, 1))));

        new NumericCriteriaHandler().replace(qd, prev, curr);

        assertArrayEquals(new String[] {"sales", "north", "by", "region"}, qd.getSentence().getTokensAfterTokenization());
    }

    @Test
    public void addedEntityTakesTheNextId() {
        QDMeasure measure = new QDMeasure(0);
        QDDimension dimension = new QDDimension(1);
        RAZQueryDetails qd = salesByRegion(measure, dimension);
        // The constructor id 7 is ignored on add: the entity gets 2, the next id after 0 and 1.
        QDDimension year = new QDDimension(7);
        year.setSpan(new Span(0, 1, "dimension"));
        year.setTokens(new String[] {"year"});

        // "year" ends at index 3, the end of the three-token sentence and the same value passed to
        // the adder, even though its own span said 0-1.
        new DimensionHandler().add(year, new QDEntityAdder(qd, 3));

        assertEquals(Integer.valueOf(2), Integer.valueOf(year.getId()));
        assertArrayEquals(new String[] {"sales", "by", "region", "year"}, qd.getSentence().getTokensAfterTokenization());
        assertEquals(new Span(3, 4, "dimension"), year.getSpan());
    }

    @Test
    public void removingAMatchedFunctionTakesOutThatRowEvenWhenTheStandardizedSetIsOrderedOtherwise() {
        String[] tokens = {"total", "average", "sales"};
        Sentence sentence = new Sentence("total average sales", "total average sales", "total average sales", "total average sales",
                tokens, tokens, tokens);
        RAZQueryDetails qd = new RAZQueryDetails(sentence, new Span[0], new Span[0], new Span[0], null, new Span[0]);
        QDMeasure prev = new QDMeasure(0);
        // The old measure has function rows "total" at 0-1 and "average" at 1-2, and the new one
        // has "average".
        prev.setFunctionTokens(new String[][] {{"total"}, {"average"}}, new Span[] {new Span(0, 1), new Span(1, 2)});
        QDMeasure curr = new QDMeasure(1);
        curr.setFunctionTokens(new String[][] {{"average"}}, new Span[] {new Span(0, 1)});

        // The last function flattens the rows into a TreeSet, which orders them {"average",
        // "total"}, not in row order. The matched row is still found by its tokens, so row 1 and
        // sentence token 1 are removed.
        new QDEntityRemover(qd).removeSpansAndTokens(prev, curr, QDMeasure::getFunctionTokens, QDMeasure::getFunctionSpans,
                m -> m::setFunctionTokens, rows -> Arrays.stream(rows).flatMap(Arrays::stream).collect(Collectors.toCollection(TreeSet::new)));

        assertArrayEquals(new String[][] {{"total"}}, prev.getFunctionTokens());
        assertArrayEquals(new String[] {"total", "sales"}, qd.getSentence().getTokensAfterTokenization());
    }
}
