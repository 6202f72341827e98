package com.zoho.nlp.wordprediction.ndfa;

import com.zoho.nlp.wordprediction.QueryCursorPos;
import com.zoho.nlp.wordprediction.ndfa.datastructure.NDFAState;
import com.zoho.nlp.wordprediction.ndfa.datastructure.NDFASymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Steps of the NDFA template search. A template is a space-separated run of state codes, each
 * optionally followed by the symbol typed after it, e.g. "MEASURE by DIMENSION".
 */
public class NDFAUtil {

    /**
     * Joins a predicted symbol to the state it leads to, e.g. "by|DIMENSION".
     */
    public static final String SEPERATOR = "|";

    /**
     * The state is valid when it, or one of its synonym states, is among validStates. The refined
     * states are those valid codes, the state's own first; an invalid state keeps only itself.
     */
    public static void validateState(StateWrapper stateWrapper, Set<NDFAState> validStates, Map<String, Set<String>> symbolCodeWiseSynonymSymbols, Map<String, Set<String>> stateCodeWiseSynonymStates) {
        String state = stateWrapper.getState();
        List<String> refinedStates = new ArrayList<>();
        if (validStates.contains(new NDFAState(state))) {
            refinedStates.add(state);
        }
        for (String synonymState : getSynonyms(stateCodeWiseSynonymStates, state)) {
            if (validStates.contains(new NDFAState(synonymState)) && !refinedStates.contains(synonymState)) {
                refinedStates.add(synonymState);
            }
        }
        stateWrapper.setValidState(!refinedStates.isEmpty());
        if (!refinedStates.isEmpty()) {
            stateWrapper.setRefinedState(refinedStates.toArray(new String[refinedStates.size()]));
        }
    }

    /**
     * The first token is always a state; later tokens are states when ndfaStates names them, and
     * the words between two states make the symbol of the first, e.g. "MEASURE group by
     * DIMENSION" gives (MEASURE, "group by") and (DIMENSION, null).
     */
    public static StateAndSymbol[] getStateAndSymbols(String[] templateTokens, Set<String> ndfaStates) {
        List<StateAndSymbol> stateAndSymbols = new ArrayList<>();
        String state = null;
        String symbol = null;
        for (String token : templateTokens) {
            if (state == null || ndfaStates.contains(token)) {
                if (state != null) {
                    stateAndSymbols.add(new StateAndSymbol(state, symbol));
                }
                state = token;
                symbol = null;
            } else {
                symbol = symbol == null ? token : symbol + " " + token;
            }
        }
        if (state != null) {
            stateAndSymbols.add(new StateAndSymbol(state, symbol));
        }
        return stateAndSymbols.toArray(new StateAndSymbol[stateAndSymbols.size()]);
    }

    /**
     * Templates for every transition: "symbol|state". With useAllSynonymSymbols each synonym of a
     * symbol gives its own templates. While a word is being typed (the cursor is not after a
     * space), only symbols starting with the partial word are kept.
     */
    public static List<String> getTemplatesForTheTransistion(Map<NDFASymbol, Set<NDFAState>> symbolStateTransMap, Map<String, Set<String>> symbolCodeWiseSynonymSymbols, Map<String, Set<String>> stateCodeWiseSynonymStates, String partialEnteredQuery, Boolean useAllSynonymSymbols, QueryCursorPos queryCursorPos) {
        List<String> templates = new ArrayList<>();
        if (symbolStateTransMap == null) {
            return templates;
        }
        for (Map.Entry<NDFASymbol, Set<NDFAState>> entry : symbolStateTransMap.entrySet()) {
            String symbolCode = entry.getKey().getSymbolCode();
            Set<String> symbols = new LinkedHashSet<>();
            symbols.add(symbolCode);
            if (Boolean.TRUE.equals(useAllSynonymSymbols)) {
                symbols.addAll(getSynonyms(symbolCodeWiseSynonymSymbols, symbolCode));
            }
            for (String symbol : symbols) {
                if (isStartingWithPartialQuery(symbol, partialEnteredQuery, queryCursorPos)) {
                    for (NDFAState ndfaState : entry.getValue()) {
                        templates.add(symbol + SEPERATOR + ndfaState.getStateCode());
                    }
                }
            }
        }
        return templates;
    }

    /**
     * The symbol is already typed, so the templates are the states it leads to.
     */
    public static List<String> getTemplatesForTheTransistion(Map<NDFASymbol, Set<NDFAState>> symbolStateTransMap, Map<String, Set<String>> symbolCodeWiseSynonymSymbols, Map<String, Set<String>> stateCodeWiseSynonymStates, String symbol, String partialEnteredQuery, Boolean useAllSynonymSymbols, QueryCursorPos queryCursorPos) {
        List<String> templates = new ArrayList<>();
        for (NDFAState ndfaState : getValidStates(symbolStateTransMap, symbolCodeWiseSynonymSymbols, stateCodeWiseSynonymStates, symbol)) {
            templates.add(ndfaState.getStateCode());
        }
        return templates;
    }

    /**
     * Target states of every transition; none for a null map.
     */
    public static Set<NDFAState> getAllStates(Map<NDFASymbol, Set<NDFAState>> symbolStateTransMap) {
        Set<NDFAState> ndfaStates = new LinkedHashSet<>();
        if (symbolStateTransMap != null) {
            for (Set<NDFAState> states : symbolStateTransMap.values()) {
                ndfaStates.addAll(states);
            }
        }
        return ndfaStates;
    }

    /**
     * Target states of the transitions on the symbol, given as its code or as one of the code's
     * synonyms.
     */
    public static Set<NDFAState> getValidStates(Map<NDFASymbol, Set<NDFAState>> symbolStateTransMap, Map<String, Set<String>> symbolCodeWiseSynonymSymbols, Map<String, Set<String>> stateCodeWiseSynonymStates, String symbol) {
        Set<NDFAState> ndfaStates = new LinkedHashSet<>();
        if (symbolStateTransMap != null) {
            for (Map.Entry<NDFASymbol, Set<NDFAState>> entry : symbolStateTransMap.entrySet()) {
                String symbolCode = entry.getKey().getSymbolCode();
                if (symbolCode.equals(symbol) || getSynonyms(symbolCodeWiseSynonymSymbols, symbolCode).contains(symbol)) {
                    ndfaStates.addAll(entry.getValue());
                }
            }
        }
        return ndfaStates;
    }

    /**
     * "by|DIMENSION" gives "by DIMENSION".
     */
    public static String getValueAfterRemovingSeperator(String template) {
        return template.replace(SEPERATOR, " ");
    }

    private static Set<String> getSynonyms(Map<String, Set<String>> codeWiseSynonyms, String code) {
        if (codeWiseSynonyms == null || !codeWiseSynonyms.containsKey(code)) {
            return Collections.emptySet();
        }
        return codeWiseSynonyms.get(code);
    }

    private static boolean isStartingWithPartialQuery(String symbol, String partialEnteredQuery, QueryCursorPos queryCursorPos) {
        if (partialEnteredQuery == null || partialEnteredQuery.trim().isEmpty() || queryCursorPos == QueryCursorPos.QUERY_ENDS_WITH_SPACE) {
            return true;
        }
        return symbol.toLowerCase(Locale.ENGLISH).startsWith(partialEnteredQuery.trim().toLowerCase(Locale.ENGLISH));
    }
}
