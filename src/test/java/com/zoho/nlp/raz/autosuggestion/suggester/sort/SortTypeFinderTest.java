/*
 * Checks that SortTypeFinder turns the text of one sort span into an ascending and descending
 * label pair, chosen by the sort word in the text, and returns null when the text has no such
 * word.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.sort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;

import org.junit.Test;

public class SortTypeFinderTest {

    /**
     * Builds an array holding a single span and asks for the labels of the span at index 0.
     */
    private static String[] sortTypesOf(String value) {
        return SortTypeFinder.getSortTypes(new ASSpan[]{new ASSpan(0, 1, "sort", value)}, 0);
    }

    @Test
    public void theWrittenSortWordChoosesTheLabels() {
        // "Descending" is capitalised here but still matches, so the word match ignores case.
        assertArrayEquals(new String[]{"ascending order", "descending order"}, sortTypesOf("in Descending order"));
        assertArrayEquals(new String[]{"increasing order", "decreasing order"}, sortTypesOf("highest first"));
        assertArrayEquals(new String[]{"alphabetical order (A-Z)", "alphabetical order (Z-A)"}, sortTypesOf("sorted alphabetically"));
    }

    @Test
    public void noSortWordGivesNull() {
        assertNull(sortTypesOf("sorted"));
    }
}
