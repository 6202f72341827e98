/*
 * Turns a TrendFilter into a three-element JSONArray: the ordinal of its trend type, its
 * multiple-output flag, then its rank, so reordering the trend-type enum changes the written first
 * number.
 */
package com.zoho.nlp.raz.conversation.serializer;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.zoho.nlp.dataholder.TrendFilter;

import org.json.JSONArray;

public class TrendFilterSerializer extends StdConverter<TrendFilter,JSONArray> {

    @Override
    public JSONArray convert(TrendFilter trendFilter){
        JSONArray arr = new JSONArray();
        arr.put(trendFilter.getTrendType().ordinal());
        arr.put(trendFilter.getIsMultipleOutput());
        arr.put(trendFilter.getRank());
        return arr;
    }

}
