package com.zoho.nlp.raz.autosuggestion.suggester.starters;

import com.zoho.nlp.raz.autosuggestion.ASUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * Suggests the words a question starts with, for the "initialStarters" template token.
 */
public class StartersSuggester {

    public static final String[] INITIAL_STARTERS = {"show", "what is", "how many", "compare", "list"};

    /**
     * The starters that begin with what the user has typed (in any case); all of them when
     * nothing is typed.
     */
    public static String[] getInitialStarters(String partialEnteredQuery) {
        if (partialEnteredQuery == null) {
            return INITIAL_STARTERS.clone();
        }
        return ASUtil.getRefinedFunctionsUsingPartialValue(partialEnteredQuery.trim(), new LinkedHashSet<String>(Arrays.asList(INITIAL_STARTERS)));
    }
}
