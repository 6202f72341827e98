/*
 * Tests WordSplitterUtil.getWordSplit. A name is split into lowercase words at case changes,
 * underscores, hyphens and letter-digit boundaries. A single word or a null name gives no split.
 * The words joined by spaces are paired with their stemmed form only when the second argument is
 * true.
 */
package com.zoho.nlp.matchfinder.wordsplitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zoho.nlp.dataholder.Pair;

import java.util.Iterator;

import org.junit.Test;

public class WordSplitterUtilTest {

    @Test
    public void namesSplitAtCaseChangesPunctuationAndDigits() {
        assertArrayEquals(new String[] { "order", "date" }, WordSplitterUtil.getWordSplit("OrderDate", false).getSplitWords());
        assertArrayEquals(new String[] { "unit", "price" }, WordSplitterUtil.getWordSplit("unit_price", false).getSplitWords());
        // In a run of capitals, the last capital starts the next word, so "XML" stays one word
        // before "File", and the hyphen splits as well: xml, file, name.
        assertArrayEquals(new String[] { "xml", "file", "name" }, WordSplitterUtil.getWordSplit("XMLFile-Name", false).getSplitWords());
        // A digit forms its own word between letters: "Q1Sales" gives q, 1, sales.
        assertArrayEquals(new String[] { "q", "1", "sales" }, WordSplitterUtil.getWordSplit("Q1Sales", false).getSplitWords());
    }

    @Test
    public void aSingleWordHasNoSplit() {
        assertEquals(0, WordSplitterUtil.getWordSplit("Region", true).getSplitWords().length);
        // A null name gives an empty collection of pairs rather than an exception.
        assertEquals(0, WordSplitterUtil.getWordSplit(null, true).getSplitWordStemmedSplitWord().size());
    }

    @Test
    public void stemsArePairedOnlyWhenAsked() {
        // With stemming there is exactly one pair: the split words joined by spaces, and their
        // stems joined the same way.
        Iterator<Pair<String, String>> stemmed = WordSplitterUtil.getWordSplit("SalesRegions", true).getSplitWordStemmedSplitWord().iterator();
        Pair<String, String> first = stemmed.next();
        assertEquals("sales regions", first.getFirst());
        assertEquals("sale region", first.getSecond());
        assertFalse(stemmed.hasNext());

        Pair<String, String> unstemmed = WordSplitterUtil.getWordSplit("SalesRegions", false).getSplitWordStemmedSplitWord().iterator().next();
        // Without stemming the pair still exists, but its second element is null.
        assertNull(unstemmed.getSecond());
    }
}
