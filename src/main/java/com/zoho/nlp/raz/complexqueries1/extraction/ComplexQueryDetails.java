/*
 * Base for the details pulled out of a user query: the original text, its transformed form, and
 * one ComplexQueryMeta per part. toJSON gives subclasses a shared JSON core that they extend.
 */
package com.zoho.nlp.raz.complexqueries1.extraction;

import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ComplexQueryDetails {
    
    private final String userQuery;
    private final String transformedQuery;
    
    private final ComplexQueryMeta[] complexQueryMetas;
    
    protected ComplexQueryDetails(String userQuery, String transformedQuery, ComplexQueryMeta[] complexQueryMetas) {
        this.userQuery = userQuery;
        this.transformedQuery = transformedQuery;
        this.complexQueryMetas = complexQueryMetas;
    }
    
    public ComplexQueryMeta[] getComplexQueryMetas() {
        return complexQueryMetas;
    }
    
    public String getUserQuery() {
        return userQuery;
    }
    
    public String getTransformedQuery() {
        return transformedQuery;
    }
    
    /**
     * Writes "user_query" and, when the meta array is non-null, one toJSON entry per meta in array
     * order. Each entry must be non-null. With org.json, a null user query leaves "user_query"
     * out.
     */
    public JSONObject toJSON() {
        
        JSONObject queryDetails = new JSONObject();
        
        queryDetails.put("user_query", userQuery);
        
        if (complexQueryMetas != null) {
            
            JSONArray metas = new JSONArray();
            
            for (ComplexQueryMeta meta : complexQueryMetas) {
                JSONObject metaJSON = meta.toJSON();
                metas.put(metaJSON);
            }
            queryDetails.put("meta", metas);
        }
        return queryDetails;
    }
}
