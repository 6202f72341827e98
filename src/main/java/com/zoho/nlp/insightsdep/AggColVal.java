/*
 * Holds the aggregate values computed for one table column, keyed by the display name SQLUtil
 * builds from table, column and function. Callers store values with updateAggValMap, and each
 * getter rebuilds the key for its own function and looks it up. A value is found only if it was
 * stored under exactly that display name; otherwise the getter returns null.
 */
package com.zoho.nlp.insightsdep;

import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.SQLUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AggColVal<T> {

    private String table;
    private String column;
    /**
     * Maps a display column name to its aggregate value; a repeated name overwrites the earlier
     * value.
     */
    private Map<String, T> colVSAggVal;

    public AggColVal(String table, String column) {
        this.table = table;
        this.column = column;
        this.colVSAggVal = new HashMap<>();
    }

    public void updateAggValMap(String dispName, T aggVal){
        this.colVSAggVal.put(dispName, aggVal);
    }

    public T getMin() {
        return this.colVSAggVal.get(SQLUtil.getDispCol(table,column, SQLUtil.getFunStr(QueryFunction.MIN)));
    }

    public T getMax() {
        return this.colVSAggVal.get(SQLUtil.getDispCol(table,column, SQLUtil.getFunStr(QueryFunction.MAX)));
    }

    public T getTotal() {
        return this.colVSAggVal.get(SQLUtil.getDispCol(table,column, SQLUtil.getFunStr(QueryFunction.SUM)));
    }

    public T getAvg() {
        return this.colVSAggVal.get(SQLUtil.getDispCol(table,column, SQLUtil.getFunStr(QueryFunction.AVG)));
    }

    public T getCount() {
        return this.colVSAggVal.get(SQLUtil.getDispCol(table,column, SQLUtil.getFunStr(QueryFunction.COUNT)));
    }

    public T getDC() {
        return this.colVSAggVal.get(SQLUtil.getDispCol(table,column, SQLUtil.getFunStr(QueryFunction.DISTINCT_COUNT)));
    }

    @Override
    public String toString() {
        // Writes each entry as key:value followed by a space, in HashMap iteration order, which
        // leaves a trailing space.
        StringBuilder stringBuilder = new StringBuilder("");
        Iterator iterator = this.colVSAggVal.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, T> entry = (Map.Entry<String, T>)iterator.next();
            stringBuilder.append(entry.getKey() + ":" + entry.getValue().toString() + " ");
        }
        return stringBuilder.toString();
    }

}
