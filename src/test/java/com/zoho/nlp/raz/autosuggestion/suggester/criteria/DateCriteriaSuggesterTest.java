/*
 * Tests DateCriteriaSuggester. The finest date function in use chooses the set of relative dates
 * to suggest for a column. Criteria already entered are removed, and a partial query keeps only
 * values that start with it, ignoring case. Defaults exist for only a few date types, and other
 * types get an empty array.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DateCriteriaSuggesterTest {

    /**
     * One column, used both as input and as the key to read the result map.
     */
    private final MetaDataInfo column = new MetaDataInfo(null, 1L, 1L);

    /**
     * Returns the relative-date values suggested for the column, given the existing criteria, the
     * typed text and the date functions in use.
     */
    private List<String> relativeDates(List<String> existing, String partial, String... dateFunctions) throws Exception {
        Map<MetaDataInfo, SuggestionValueHolder> result = new DateCriteriaSuggester().getRelativeDateCriteria("relativedate", "relativedate",
                new MetaDataInfo[]{column}, existing, new HashSet<>(Arrays.asList(dateFunctions)), partial, Boolean.FALSE, null, 1L, null);
        return new ArrayList<>(result.get(column).getValues());
    }

    @Test
    public void theFinestDateFunctionChoosesTheRelativeDatesAndEnteredOnesAreDropped() throws Exception {
        // Given "hour" and "year", the finer "hour" picks the hour set, and "last 12 hours",
        // already entered, is left out of it.
        assertEquals(Arrays.asList("today", "yesterday", "last 24 hours", "this week"),
                relativeDates(Collections.singletonList("last 12 hours"), null, "hour", "year"));
        // With "year" alone, the year set is used.
        assertEquals(Arrays.asList("last 3 years", "last 5 years"), relativeDates(new ArrayList<>(), null, "year"));
    }

    @Test
    public void aPartialQueryKeepsValuesStartingWithItInAnyCase() throws Exception {
        // Even with no date functions, "LAST 3" keeps only "last 30 days", a case-insensitive
        // prefix match.
        assertEquals(Collections.singletonList("last 30 days"), relativeDates(new ArrayList<>(), "LAST 3"));
    }

    @Test
    public void defaultsExistForFiveTypesOnly() {
        assertArrayEquals(new String[]{"sunday"}, DateCriteriaSuggester.getDefaultDateCriteria("weekname"));
        // "year" has no defaults and gives an empty array rather than null.
        assertEquals(0, DateCriteriaSuggester.getDefaultDateCriteria("year").length);
    }
}
