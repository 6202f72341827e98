/*
 * Carries one interpreted query as plain text, HTML and a JSON array, all set in the constructor
 * with no setters; getQueryJSONPhrase returns the same array object that was passed in.
 */
package com.zoho.nlp.raz.narrationEngine;

import org.json.JSONArray;

public class InterpretedQueryPhrase {

    private String queryPhrase;
    private String queryHTMLPhrase;
    private JSONArray queryJSONArray;

    public InterpretedQueryPhrase(String queryPhrase, String queryHTMLPhrase, JSONArray queryJSONArray) {
        this.queryPhrase = queryPhrase;
        this.queryHTMLPhrase = queryHTMLPhrase;
        this.queryJSONArray = queryJSONArray;
    }

    public String getQueryPhrase() {
        return this.queryPhrase;
    }

    public String getQueryHTMLPhrase() {
        return this.queryHTMLPhrase;
    }
    
    public JSONArray getQueryJSONPhrase(){
        return this.queryJSONArray;
    }

}
