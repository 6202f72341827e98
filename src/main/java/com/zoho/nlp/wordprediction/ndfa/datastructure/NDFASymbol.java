package com.zoho.nlp.wordprediction.ndfa.datastructure;

import java.util.Objects;

/**
 * A symbol (a word or phrase) that moves an NDFA from one state to others, named by its code; two
 * symbols with the same code are equal.
 */
public class NDFASymbol implements Cloneable {

    private final String symbolCode;

    public NDFASymbol(String symbolCode) {
        this.symbolCode = symbolCode;
    }

    public String getSymbolCode() {
        return symbolCode;
    }

    @Override
    public NDFASymbol clone() throws CloneNotSupportedException {
        return (NDFASymbol) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NDFASymbol && Objects.equals(symbolCode, ((NDFASymbol) o).symbolCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(symbolCode);
    }

    @Override
    public String toString() {
        return symbolCode;
    }
}
