/*
 * Checks how NarrationEngine1 turns measures, dimensions and criteria into a readable query
 * sentence, a placeholder template and a JSON form. Three small factories build columns, each test
 * passes them to getInterpretedQuery and compares the narrated string. One test subclasses the
 * engine to change how measure functions are shown.
 */
package com.zoho.nlp.analytics.narration;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.function.Function;

import org.junit.Test;

public class NarrationEngine1Test {

    /**
     * Every helper puts its column on table Sales, so all columns in a test share one table name
     * and differ only in column name and function.
     */
    private static Measure measure(String name, Function function) {
        Measure measure = new Measure();
        measure.setColumnName(name);
        measure.setTableName("Sales");
        measure.setFunction(function);
        return measure;
    }

    private static Dimension dimension(String name, Function function) {
        Dimension dimension = new Dimension();
        dimension.setColumnName(name);
        dimension.setTableName("Sales");
        dimension.setFunction(function);
        return dimension;
    }

    /**
     * The varargs become the criteria's value list; included FALSE turns the phrase into "is not",
     * as the second test shows.
     */
    private static Criteria criteria(String name, Boolean included, String... values) {
        Criteria criteria = new Criteria();
        criteria.setColumnName(name);
        criteria.setTableName("Sales");
        criteria.setCriteriaValue(values);
        criteria.setCriteriaInclusion(included);
        return criteria;
    }

    @Test
    public void narratesMeasuresByDimensionsWhereCriteria() {
        NarrationEngine1 engine = new NarrationEngine1(Boolean.TRUE, Boolean.TRUE);
        InterpretedQuery query = engine.getInterpretedQuery(
                new IMeasure[] {measure("sales", Function.SUM), measure("profit", Function.ACTUAL), measure("quantity", Function.AVERAGE)},
                new IDimension[] {dimension("order date", Function.ABS_MONTH)},
                new ICriteria[] {criteria("region", Boolean.TRUE, "east", "west")},
                null, VisualizationType.UNKNOWN, true, true, null, VisualizationType.UNKNOWN, "RAZ", null);

        // SUM reads as Total, ACTUAL adds no word, AVERAGE reads as Average and ABS_MONTH reads as
        // "month of"; the last two measures are joined with and, the two criteria values with or.
        assertEquals("Total sales, profit and Average quantity by month of order date where region is east or west", query.getNarratedQueryString());
        // The template keeps the function words but swaps each column, date function, criteria
        // column and value for a typed placeholder, one for each item in the sentence above.
        assertEquals("Total $measure$, $measure$ and Average $measure$ by $datefunction$ of $dimension$ where $criteriakey$ is $criteria$ or $criteria$",
                query.getNarrationQueryTemplateString());
        assertEquals(17, query.getNarrationQueryJSON().length());
    }

    @Test
    public void excludedCriteriaReadsNotAndTableNamesShowWhenColumnsAreNotUnique() {
        NarrationEngine1 engine = new NarrationEngine1(Boolean.TRUE, Boolean.TRUE);
        // Unlike the first test, the two flags after the visualization type are false here, and
        // both the dimension and the criteria column come out prefixed with their table name
        // Sales; a null dimension function adds no word.
        InterpretedQuery query = engine.getInterpretedQuery(new IMeasure[0], new IDimension[] {dimension("region", null)},
                new ICriteria[] {criteria("product", Boolean.FALSE, "tea")}, null, VisualizationType.UNKNOWN, false, false, null,
                VisualizationType.UNKNOWN, "RAZ", null);

        assertEquals("Sales region where Sales product is not tea", query.getNarratedQueryString());
    }

    @Test
    public void measureFunctionIsHiddenWhenTheSubclassSaysSo() {
        // Overriding showMeasureFunction to FALSE drops the Total that SUM would otherwise add,
        // leaving the bare column name.
        NarrationEngine1 engine = new NarrationEngine1(Boolean.TRUE, Boolean.FALSE) {
            @Override
            protected Boolean showMeasureFunction() {
                return Boolean.FALSE;
            }
        };
        InterpretedQuery query = engine.getInterpretedQuery(new IMeasure[] {measure("sales", Function.SUM)}, null, null, null,
                VisualizationType.UNKNOWN, false, false, null, VisualizationType.UNKNOWN, "RAZ", null);

        assertEquals("sales", query.getNarratedQueryString());
    }
}
