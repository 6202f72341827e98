package com.zoho.nlp.dataholder.format;

/**
 * Format of a currency amount: a number format with the currency's symbol, for the country and
 * language it was made for. The representation shown before an amount is the symbol.
 */
public class CurrencyFormat extends NumberFormat {

    private String countryCode;
    private String language;
    private String currencySymbol;

    public CurrencyFormat() {
    }

    public CurrencyFormat(String countryCode, String language, String currencySymbol) {
        this.countryCode = countryCode;
        this.language = language;
        this.currencySymbol = currencySymbol;
    }

    public String getCurrentySymbol() {
        return currencySymbol;
    }

    public String getCurrencyRep() {
        return currencySymbol;
    }
}
