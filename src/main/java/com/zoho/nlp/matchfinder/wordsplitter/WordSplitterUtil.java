package com.zoho.nlp.matchfinder.wordsplitter;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import opennlp.tools.stemmer.snowball.SnowballStemmer;

/**
 * Splits compound names of tables, columns and data ("OrderDate", "order_date", "Q1Sales") into
 * their words, so a question naming one of the words can reach the name.
 */
public class WordSplitterUtil {

    private WordSplitterUtil() {
    }

    /**
     * Words break at spaces, underscores, hyphens, dots and other non-alphanumerics, at a lower-
     * to upper-case change ("orderDate"), before the last capital of a capital run followed by a
     * lower-case letter ("XMLFile": "xml", "file") and between letters and digits. Words are
     * lower-cased. A name of fewer than two words gives an empty holder. The pair is the split
     * name, its words joined by spaces ("order date"), so one word of a name is a part of it, not
     * the whole name; with stem it carries the words' English Snowball stems joined alike, else null.
     */
    public static WordSplitHolder getWordSplit(String name, Boolean stem) {
        List<String> words = splitWords(name);
        if (words.size() < 2) {
            words.clear();
        }
        Set<Pair<String, String>> wordStemPairs = new LinkedHashSet<>();
        SnowballStemmer stemmer = new SnowballStemmer(SnowballStemmer.ALGORITHM.ENGLISH);
        List<String> stems = new ArrayList<>();
        for (String word : words) {
            stems.add(stemmer.stem(word).toString());
        }
        if (!words.isEmpty()) {
            wordStemPairs.add(new Pair<>(String.join(" ", words), Boolean.TRUE.equals(stem) ? String.join(" ", stems) : null));
        }
        return new WordSplitHolder(words.toArray(new String[words.size()]), wordStemPairs);
    }

    /**
     * The split rules do not depend on the service or the language: same as
     * getWordSplit(name, stem).
     */
    public static WordSplitHolder getWordSplit(String name, Boolean stem, String serviceName, Language language) {
        return getWordSplit(name, stem);
    }

    private static List<String> splitWords(String name) {
        List<String> words = new ArrayList<>();
        if (name == null) {
            return words;
        }
        StringBuilder word = new StringBuilder();
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char current = name.charAt(i);
            if (!Character.isLetterOrDigit(current)) {
                addWord(words, word);
                continue;
            }
            if (word.length() > 0) {
                char previous = name.charAt(i - 1);
                boolean lowerToUpper = Character.isLowerCase(previous) && Character.isUpperCase(current);
                boolean endOfCapitalRun = Character.isUpperCase(previous) && Character.isUpperCase(current)
                        && i + 1 < length && Character.isLowerCase(name.charAt(i + 1));
                boolean letterDigitChange = Character.isDigit(previous) != Character.isDigit(current);
                if (lowerToUpper || endOfCapitalRun || letterDigitChange) {
                    addWord(words, word);
                }
            }
            word.append(current);
        }
        addWord(words, word);
        return words;
    }

    private static void addWord(List<String> words, StringBuilder word) {
        if (word.length() > 0) {
            words.add(word.toString().toLowerCase());
            word.setLength(0);
        }
    }
}
