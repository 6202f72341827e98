/*
 * Carries the outcome of answering one complex query: the query and its fallback, the meta it was
 * built from, and a text reply and/or table. A JSON form of the table and a JSON array of
 * responses can be attached later through setters. toJSON serialises only those reply parts, not
 * the query, meta or cache flag.
 */
package com.zoho.nlp.raz.complexqueries1;

import com.zoho.nlp.raz.complexqueries1.visualization.pictorial.Table;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexQueryResult {
    
    private final String query;
    private final String fallBackQuery;
    
    private final ComplexQueryMeta meta;
    
    private final String stringResponse;
    private final Table table;
    /**
     * These two are not final and start null. They are filled only through their setters after
     * construction, and toJSON reads whatever was last set.
     */
    private JSONObject tableJSONObject;
    private JSONArray responses;
    
    private final boolean storeResponseInCache;
    
    /**
     * Defaults to no Table and to storing the response in the cache.
     */
    public ComplexQueryResult(String query, String fallBackQuery, ComplexQueryMeta meta, String stringResponse) {
        this(query, fallBackQuery, meta, stringResponse, null, true);
    }
    
    public ComplexQueryResult(String query, String fallBackQuery, ComplexQueryMeta meta, String stringResponse, boolean storeResponseInCache) {
        this(query, fallBackQuery, meta, stringResponse, null, storeResponseInCache);
    }
    
    public ComplexQueryResult(String query, String fallBackQuery, ComplexQueryMeta meta, String stringResponse, Table table, boolean storeResponseInCache) {
        this.query = query;
        this.fallBackQuery = fallBackQuery;
        this.meta = meta;
        this.stringResponse = stringResponse;
        this.table = table;
        this.storeResponseInCache = storeResponseInCache;
    }

    public String getQuery() {
        return query;
    }

    public String getFallBackQuery() {
        return fallBackQuery;
    }

    public ComplexQueryMeta getMeta() {
        return meta;
    }

    public String getStringResponse() {
        return stringResponse;
    }

    public Table getTable() {
        return table;
    }

    public JSONObject getTableJSONObject() {
        return tableJSONObject;
    }

    public void setTableJSONObject(JSONObject tableJSONObject) {
        this.tableJSONObject = tableJSONObject;
    }

    public JSONArray getResponses() {
        return responses;
    }

    public void setResponses(JSONArray responses) {
        this.responses = responses;
    }
    
    public boolean isStoreResponseInCache() {
        return storeResponseInCache;
    }

    /**
     * A non-null responses array wins over everything else: only "responses" is written, and the
     * string and table replies are dropped. Otherwise each non-null reply gets its own key. For
     * example, a text reply alone with no table JSON gives {"string_response":…}. The Table field
     * itself is never written; only tableJSONObject is.
     */
    public JSONObject toJSON() {

        JSONObject resultJSON = new JSONObject();
        
        if (responses != null) {
            resultJSON.put("responses", responses);
            return resultJSON;
        }
        
        if (stringResponse != null) {
            resultJSON.put("string_response", stringResponse);
        }
        if (tableJSONObject != null) {
            resultJSON.put("table_response", tableJSONObject);
        }
        
        return resultJSON;
    }
}
