/*
 * Checks the static helpers of QueryInterpreterUtil that wrap text in coloured HTML spans, map
 * date criteria types to mergeable date functions and build the JSON for a date criteria column.
 */
package com.zoho.nlp.analytics.narration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.nlp.function.Function;

import org.json.JSONObject;
import org.junit.Test;

public class QueryInterpreterUtilTest {

    @Test
    public void spansAreColoredAndEncoded() {
        // The measure type maps to #6688cf; the text is padded with a space on each side and its
        // ampersand is HTML-escaped.
        assertEquals("<span style=\"color: #6688cf;\"> sales &amp; profit </span>",
                QueryInterpreterUtil.getHtmlSpan("sales & profit", QueryInterpreterUtil.getColorType("measure")));
        // With FALSE as the third argument the markup passes through unescaped.
        assertEquals("<span style=\"color: #757575;\"> <b>x</b> </span>", QueryInterpreterUtil.getHtmlSpan("<b>x</b>", "#757575", Boolean.FALSE));
        // An unknown type falls back to #757575, and the double quote inside the title is written
        // as the numeric entity &#34;, so the attribute value cannot end early.
        assertEquals("<span style=\"color: #757575;\" title=\"a&#34;b\"> region </span>",
                QueryInterpreterUtil.getHtmlSpanWithAltTag("region", "a\"b", QueryInterpreterUtil.getColorType("unknown")));
    }

    @Test
    public void seasonalCriteriaMergeWithTheirDateFunction() {
        // Only some criteria types have a seasonal counterpart: month merges into seasonalmonth,
        // while year gets null.
        assertEquals("seasonalmonth", QueryInterpreterUtil.getMergableDateFunctionForDateCriteriaType("month"));
        assertNull(QueryInterpreterUtil.getMergableDateFunctionForDateCriteriaType("year"));
        assertEquals("seasonalmonth", QueryInterpreterUtil.getFunctionDisplayName(Function.SEASONAL_MONTH));
    }

    @Test
    public void columnJSONNamesItsColumn() {
        // The JSON carries the type tag datecriteria plus the value, column and table exactly as
        // passed.
        JSONObject json = QueryInterpreterUtil.getDateCriteriaJSON("2024", "Order Date", "Sales");
        assertEquals("datecriteria", json.getString("type"));
        assertEquals("2024", json.getString("value"));
        assertEquals("Order Date", json.getString("columnName"));
        assertEquals("Sales", json.getString("tableName"));
    }
}
