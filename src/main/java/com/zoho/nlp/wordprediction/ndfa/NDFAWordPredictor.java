/*
 * Predicts template completions for a space-separated query by walking a nondeterministic
 * automaton whose transition map goes from state name to symbol to a set of next states.
 * getTemplates checks the first token against the start nodes, then follows each token's state and
 * symbol through the map, narrowing the allowed states at each step; the last token's transitions
 * yield the templates. If nothing is found, it retries with leading tokens dropped one at a time.
 * The creamy and non-creamy entry points differ only in whether symbols narrow the allowed states,
 * and any exception yields an empty array.
 */
package com.zoho.nlp.wordprediction.ndfa;

import com.zoho.nlp.wordprediction.QueryCursorPos;
import com.zoho.nlp.wordprediction.datastructure.PredictedWord;
import com.zoho.nlp.wordprediction.datastructure.WordPredictionType;
import com.zoho.nlp.wordprediction.ndfa.datastructure.NDFAState;
import com.zoho.nlp.wordprediction.ndfa.datastructure.NDFASymbol;
import com.zoho.nlp.wordprediction.ndfa.datastructure.NDFATransition;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NDFAWordPredictor {

    public NDFAWordPredictor(String inputFile) throws IOException, FileNotFoundException, ClassNotFoundException, SAXException, ParserConfigurationException, CloneNotSupportedException {
        NDFATransitionLoader.getNDFA(inputFile);
    }

    public PredictedWord[] getPredictedWords(String query, 
            String nodeCatgegory, WordPredictionType wordPredictionType, Integer noOfWords) throws IOException, FileNotFoundException, ClassNotFoundException {
        return new PredictedWord[]{};
    }

    public PredictedWord[] getPredictedWords(String query, String nodeCatgegory, WordPredictionType wordPredictionType, Set<String> boundayEntities, boolean useSupportingTag) throws IOException, FileNotFoundException, ClassNotFoundException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public PredictedWord[] getPredictedWords(String query, String nodeCatgegory, WordPredictionType wordPredictionType, boolean useSupportingTag) throws IOException, FileNotFoundException, ClassNotFoundException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public PredictedWord[] getPredictedWords(String query, String nodeCatgegory, WordPredictionType wordPredictionType, Integer noOfWords, boolean useSupportingTag) throws IOException, FileNotFoundException, ClassNotFoundException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Runs getTemplates without symbol validation, so between tokens every target state of the
     * merged transitions stays allowed, whatever symbol the token carries.
     */
    public static PredictedWord[] getNonCreamyTemplates(String query, String partialEnteredQuery, String ndfaCategory,
            NDFATransition ndfaTransition, Set<String> ndfaStates, Map<String, Set<String>> symbolCodeWiseSynonymSymbols, Map<String, Set<String>> stateCodeWiseSynonymStates, Boolean useAllSynonymSymbols, QueryCursorPos queryCursorPos) {
        return getTemplates(query, partialEnteredQuery, ndfaCategory, ndfaTransition, ndfaStates, Boolean.FALSE, symbolCodeWiseSynonymSymbols, stateCodeWiseSynonymStates, useAllSynonymSymbols, queryCursorPos);
    }

    /**
     * Runs getTemplates with symbol validation, so a token that carries a symbol limits the next
     * allowed states to those NDFAUtil.getValidStates returns for that symbol.
     */
    public static PredictedWord[] getCreamyTemplates(String query, String partialEnteredQuery, String ndfaCategory,
            NDFATransition ndfaTransition, Set<String> ndfaStates, Map<String, Set<String>> symbolCodeWiseSynonymSymbols, Map<String, Set<String>> stateCodeWiseSynonymStates, Boolean useAllSynonymSymbols, QueryCursorPos queryCursorPos) {
        return getTemplates(query, partialEnteredQuery, ndfaCategory, ndfaTransition, ndfaStates, Boolean.TRUE, symbolCodeWiseSynonymSymbols, stateCodeWiseSynonymStates, useAllSynonymSymbols, queryCursorPos);
    }

    /**
     * Unions the target-state sets of every symbol into one insertion-ordered set, so a state
     * reached by two symbols appears once. The result is a new set, so adding to it leaves the map
     * untouched; a null map throws.
     */
    public static Set<NDFAState> getAllStates(Map<NDFASymbol, Set<NDFAState>> symbolStateTransMap) {
        Set<NDFAState> ndfaStates = new LinkedHashSet<>();
        for (Map.Entry<NDFASymbol, Set<NDFAState>> entry : symbolStateTransMap.entrySet()) {
            ndfaStates.addAll(entry.getValue());
        }
        return ndfaStates;
    }

    public static PredictedWord[] getTemplates(String query, String partialEnteredQuery, String ndfaCategory,
            NDFATransition ndfaTransition, Set<String> ndfaStates, Boolean useSymbolValidation, Map<String, Set<String>> symbolCodeWiseSynonymSymbols, Map<String, Set<String>> stateCodeWiseSynonymStates, Boolean useAllSynonymSymbols, QueryCursorPos queryCursorPos) {
        try {
            // Tokens are split on single spaces, and the first one is the state that must match a
            // start node.
            String[] templateTokens = query.split(" ");
            Set<NDFAState> validStates = ndfaTransition.getNDFAStartNodes();
            String firstState = templateTokens[0];

            StateWrapper stateWrapper = new StateWrapper(firstState);

            NDFAUtil.validateState(stateWrapper, validStates, symbolCodeWiseSynonymSymbols, stateCodeWiseSynonymStates);

            Boolean isValidTemplateStart = stateWrapper.isValidState();
            firstState = stateWrapper.getRefinedState()[0];
            // getNDFATransitionMap hands back a deep copy, so the target sets merged in place
            // further down change only this call's copy.
            Map<String, Map<NDFASymbol, Set<NDFAState>>> ndfaStateTransMap = ndfaTransition.getNDFATransitionMap();

            List<String> predictedTemplates = new ArrayList<>();
            if (isValidTemplateStart) {

                // Each entry pairs a token's state with an optional symbol; a null symbol changes
                // both how the last step looks up templates and how validation narrows states.
                StateAndSymbol[] stateAndSymbols = NDFAUtil.getStateAndSymbols(templateTokens, ndfaStates);

                Map<NDFASymbol, Set<NDFAState>> symbolStateTransMap;
                Boolean isNGramsUsed = Boolean.FALSE;
                Integer totalStateAndSymbols = stateAndSymbols.length;
                int totalGramsUsed = totalStateAndSymbols;
                StateAndSymbol stateAndSymbol;
                String state;
                String symbol;
                StateWrapper tempStateWrapper;
                // Each pass drops one more leading token until some template is predicted
                for (int m = 0; m < stateAndSymbols.length; ++m) {
                    // m counts dropped leading tokens: with three entries, pass m=1 starts at the
                    // second entry. For any m above 0, the allowed states become every target of
                    // firstState plus the start nodes.
                    symbolStateTransMap = ndfaStateTransMap.get(firstState);
                    if (m > 0) {
                        validStates = getAllStates(symbolStateTransMap);
                        validStates.addAll(ndfaTransition.getNDFAStartNodes());
                    }
                    // In the three-entry example, a hit at m=1 leaves totalGramsUsed at 2; if no
                    // pass finds anything, it ends at 1 from the last pass, m=2.
                    totalGramsUsed = totalStateAndSymbols - m;
                    for (int i = m; i < stateAndSymbols.length; ++i) {
                        stateAndSymbol = stateAndSymbols[i];
                        state = stateAndSymbol.getState();
                        symbol = stateAndSymbol.getSymbol();
                        tempStateWrapper = new StateWrapper(state);
                        // Refines the token's state against the states allowed so far; it may
                        // yield several refined states, whose transitions are merged below.
                        NDFAUtil.validateState(tempStateWrapper, validStates, symbolCodeWiseSynonymSymbols, stateCodeWiseSynonymStates);
                        String[] refinedStates = tempStateWrapper.getRefinedState();
                        Map<NDFASymbol, Set<NDFAState>> tempSymbolStateTransMap;
                        Map<NDFASymbol, Set<NDFAState>> indvSymbolStateTransMap = new LinkedHashMap<>();
                        for (String refinedState : refinedStates) {
                            tempSymbolStateTransMap = ndfaStateTransMap.get(refinedState);
                            if (tempSymbolStateTransMap != null) {
                                for (Map.Entry<NDFASymbol, Set<NDFAState>> entry : tempSymbolStateTransMap.entrySet()) {
                                    // Target sets for a symbol reached from several refined states
                                    // are unioned: the first set stored is extended in place by
                                    // the later ones.
                                    if (indvSymbolStateTransMap.containsKey(entry.getKey())) {
                                        indvSymbolStateTransMap.get(entry.getKey()).addAll(entry.getValue());
                                    } else {
                                        indvSymbolStateTransMap.put(entry.getKey(), entry.getValue());
                                    }
                                }
                            }
                        }
                        // An empty merge becomes null, so the next step sees no transitions at
                        // all.
                        if (indvSymbolStateTransMap.size() > 0) {
                            symbolStateTransMap = indvSymbolStateTransMap;
                        } else {
                            symbolStateTransMap = null;
                        }
                        // Only the last entry produces templates. With a symbol the lookup is
                        // restricted to that symbol; without one, all transitions of the merged
                        // map are used.
                        if (i == stateAndSymbols.length - 1) {
                            if (symbol == null) {
                                predictedTemplates.addAll(NDFAUtil.getTemplatesForTheTransistion(symbolStateTransMap, symbolCodeWiseSynonymSymbols, stateCodeWiseSynonymStates, partialEnteredQuery, useAllSynonymSymbols, queryCursorPos));
                            } else {
                                predictedTemplates.addAll(NDFAUtil.getTemplatesForTheTransistion(symbolStateTransMap, symbolCodeWiseSynonymSymbols, stateCodeWiseSynonymStates, symbol, partialEnteredQuery, useAllSynonymSymbols, queryCursorPos));
                            }
                        } else {
                            // Earlier entries only narrow validStates for the next entry. With
                            // validation on and no symbol, the allowed set is left as it was.
                            if (Objects.equals(useSymbolValidation, Boolean.FALSE)) {
                                validStates = NDFAUtil.getAllStates(symbolStateTransMap);
                            } else {
                                if (symbol != null) {
                                    validStates = NDFAUtil.getValidStates(symbolStateTransMap, symbolCodeWiseSynonymSymbols, stateCodeWiseSynonymStates, symbol);
                                }
                            }
                        }
                    }
                    // Stops at the first pass that predicts anything, so a longer context is
                    // preferred to a shorter one.
                    if (predictedTemplates.size() > 0) {
                        break;
                    }
                }

                // True only when pass m=0 succeeded, meaning the whole query was used. With no
                // entries the loop never runs and 0 equals 0, so the flag is also true.
                if (totalGramsUsed == stateAndSymbols.length) {
                    isNGramsUsed = Boolean.TRUE;
                }
                List<PredictedWord> predictedWordsList = new ArrayList<>();
                String[] predictedTokens;
                for (String predictedWord : predictedTemplates) {
                    // Separators are stripped before splitting, and the last token of the cleaned
                    // template is passed along as the predicted word. Every prediction gets the
                    // same fixed 1D value.
                    predictedWord = NDFAUtil.getValueAfterRemovingSeperator(predictedWord);
                    predictedTokens = predictedWord.split(" ");
                    predictedWordsList.add(new PredictedWord(query, predictedWord, totalStateAndSymbols, isNGramsUsed, 1D, predictedTokens[predictedTokens.length - 1], null));
                }
                return predictedWordsList.toArray(new PredictedWord[predictedWordsList.size()]);

            } else {
                return new PredictedWord[]{};
            }
        } catch (Exception e) {
            return new PredictedWord[]{};
        }
    }

}
