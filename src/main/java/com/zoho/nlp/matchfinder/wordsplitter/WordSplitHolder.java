package com.zoho.nlp.matchfinder.wordsplitter;

import com.zoho.nlp.dataholder.Pair;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The words a compound name splits into ("OrderDate" into "order" and "date"), and the split name
 * ("order date") paired with its stem (null when the split was made without stemming). A name
 * that does not split holds no words.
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
     * The (split name, stem) pair; none when the name does not split.
     */
    public Set<Pair<String, String>> getSplitWordStemmedSplitWord() {
        return splitWordStemmedSplitWord;
    }
}
