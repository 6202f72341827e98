/*
 * Holds an optional sort type and an optional result limit, and writes only the ones that are set.
 */
package com.zoho.nlp.raz.complexqueries1.extraction;

import com.zoho.nlp.dataholder.SortType;

import org.json.JSONObject;

public class OutputFormat {
    
    private final SortType sortType;
    private final Integer limit;
    
    public OutputFormat(SortType sortType, Integer limit) {
        this.sortType = sortType;
        this.limit = limit;
    }

    public SortType getSortType() {
        return sortType;
    }

    public Integer getLimit() {
        return limit;
    }
    
    /**
     * Uses the camelCase key "sortType", unlike the snake_case keys elsewhere. For example, (null,
     * 5) gives {"limit":5}, and (null, null) gives an empty object.
     */
    public JSONObject toJSON() {
        
        JSONObject outputFormatJSON = new JSONObject();
        
        if (sortType != null) {
            outputFormatJSON.put("sortType", sortType.toString());
        }
        if (limit != null) {
            outputFormatJSON.put("limit", limit.intValue());
        }
        return outputFormatJSON;
    }
}
