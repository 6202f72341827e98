package com.zoho.nlp.matchfinder.wordsplitter;

import com.zoho.nlp.dataholder.Pair;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The words a compound name splits into ("OrderDate" into "order" and "date"), each paired with
 * its stem (null when the split was made without stemming). A name that does not split holds no
 * words.
 */
public class WordSplitHolder implements Serializable {

    private final String[] splitWords;
    private final Set<Pair<String, String>> splitWordStemmedSplitWord;

    public WordSplitHolder(String[] splitWords, Set<Pair<String, String>> splitWordStemmedSplitWord) {
        this.splitWords = splitWords;
        this.splitWordStemmedSplitWord = Collections.unmodifiableSet(new LinkedHashSet<>(splitWordStemmedSplitWord));
    }

    public String[] getSplitWords() {
        return splitWords.clone();
    }

    /**
     * (word, stem) pairs in the order the words appear.
     */
    public Set<Pair<String, String>> getSplitWordStemmedSplitWord() {
        return splitWordStemmedSplitWord;
    }
}
