/*
 * Holds one automaton of a category: its start nodes, a flag marking the main automaton, and a
 * transition map from state name to symbol to target states. The map passed in is kept by
 * reference, and addNDFATransitionMap merges into it. getNDFATransitionMap instead returns a fresh
 * copy built from cloned symbols and states, so callers may change that copy freely. Start nodes
 * are stored and returned as the same set object.
 */
package com.zoho.nlp.wordprediction.ndfa.datastructure;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NDFATransition {

    private String ndfaCategory;
    private Set<NDFAState> ndfaStartNodes;
    private Boolean mainNDFA;
    private Map<String, Map<NDFASymbol, Set<NDFAState>>> ndfaDefaultSymbolTransitionMap;

    public NDFATransition(String ndfaCategory, Map<String, Map<NDFASymbol, Set<NDFAState>>> ndfaDefaultSymbolTransitionMap) {
        this.ndfaCategory = ndfaCategory;
        this.ndfaDefaultSymbolTransitionMap = ndfaDefaultSymbolTransitionMap;
        // Starts empty and non-main until setNDFAStartNodes and setIsMainNDFA are called.
        this.ndfaStartNodes = new HashSet<>();
        this.mainNDFA = Boolean.FALSE;
    }

    public void setIsMainNDFA(Boolean isMainNDFA) {
        this.mainNDFA = isMainNDFA;
    }

    /**
     * putAll replaces the whole symbol map of any state name already present; it does not merge
     * symbols within that state.
     */
    public void addNDFATransitionMap(Map<String, Map<NDFASymbol, Set<NDFAState>>> ndfaTransitionMap) {
        this.ndfaDefaultSymbolTransitionMap.putAll(ndfaTransitionMap);
    }

    public void setNDFAStartNodes(Set<NDFAState> ndfaStartNodes) {
        this.ndfaStartNodes = ndfaStartNodes;
    }

    public String getNDFACategory() {
        return this.ndfaCategory;
    }

    public Set<NDFAState> getNDFAStartNodes() {
        return this.ndfaStartNodes;
    }

    public Boolean isMainNDFA() {
        return this.mainNDFA;
    }

    /**
     * Builds a new copy on every call, walking every state, symbol and target.
     */
    public Map<String, Map<NDFASymbol, Set<NDFAState>>> getNDFATransitionMap() throws CloneNotSupportedException {
        return getClonedNDFATransitionMap(ndfaDefaultSymbolTransitionMap);
    }

    private Map<String, Map<NDFASymbol, Set<NDFAState>>> getClonedNDFATransitionMap(Map<String, Map<NDFASymbol, Set<NDFAState>>> ndfaDefaultSymbolTransitionMap) throws CloneNotSupportedException {
        // LinkedHashMap and LinkedHashSet keep the source's iteration order in the copy.
        Map<String, Map<NDFASymbol, Set<NDFAState>>> tempNDFADefaultSymbolTransitionMap = new LinkedHashMap<>();
        for (Map.Entry<String, Map<NDFASymbol, Set<NDFAState>>> entry : ndfaDefaultSymbolTransitionMap.entrySet()) {
            String key = entry.getKey();
            Map<NDFASymbol, Set<NDFAState>> value = entry.getValue();
            tempNDFADefaultSymbolTransitionMap.put(key, getClonedNDFASymbolStatesMap(value));
        }
        return tempNDFADefaultSymbolTransitionMap;
    }

    private Map<NDFASymbol, Set<NDFAState>> getClonedNDFASymbolStatesMap(Map<NDFASymbol, Set<NDFAState>> ndfaSymbolStateMap) throws CloneNotSupportedException {
        Map<NDFASymbol, Set<NDFAState>> tempNDFASymbolStateMap = new LinkedHashMap<>();
        for (Map.Entry<NDFASymbol, Set<NDFAState>> entry : ndfaSymbolStateMap.entrySet()) {
            // Both symbol keys and states are cloned, so changing an object in the copy leaves the
            // stored automaton's objects alone.
            NDFASymbol ndfaSymbol = entry.getKey().clone();
            Set<NDFAState> ndfaStates = getClonedNDFAStates(entry.getValue());
            tempNDFASymbolStateMap.put(ndfaSymbol, ndfaStates);
        }
        return tempNDFASymbolStateMap;
    }

    private Set<NDFAState> getClonedNDFAStates(Set<NDFAState> ndfaStates) throws CloneNotSupportedException {
        Set<NDFAState> clonedNDFAStates = new LinkedHashSet<>();
        for (NDFAState ndfaState : ndfaStates) {
            clonedNDFAStates.add(ndfaState.clone());
        }
        return clonedNDFAStates;
    }
}
