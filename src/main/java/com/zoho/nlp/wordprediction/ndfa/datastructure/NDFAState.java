package com.zoho.nlp.wordprediction.ndfa.datastructure;

import java.util.Objects;

/**
 * A state of an NDFA, named by its code; two states with the same code are equal.
 */
public class NDFAState implements Cloneable {

    private final String stateCode;

    public NDFAState(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateCode() {
        return stateCode;
    }

    @Override
    public NDFAState clone() throws CloneNotSupportedException {
        return (NDFAState) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NDFAState && Objects.equals(stateCode, ((NDFAState) o).stateCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(stateCode);
    }

    @Override
    public String toString() {
        return stateCode;
    }
}
