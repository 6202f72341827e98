/*
 * Implements NLPColumnDataAPIInterface without any working behaviour. It covers holder lookup, the
 * modification check, prefix search over column data, and query matching, and none of these reads
 * its arguments or touches storage.
 */
package com.zoho.nlp.raz.datamodel.data;

import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Every method throws UnsupportedOperationException. Any caller wired to this class fails on first
 * use, and gets no null or empty result.
 */
public class ColumnDataRequestDemoImpl implements NLPColumnDataAPIInterface {

    /**
     * The throw here differs from the LRU storage, which returns null when data is missing.
     * Callers cannot handle the two cases the same way.
     */
    @Override
    public ColumnDataHolder getColumnDataHolder(Long dbID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The cluster-scoped overload throws as well, so a caller that retries without clusterID, or
     * with it, fails either way.
     */
    @Override
    public ColumnDataHolder getColumnDataHolder(Long dbID, Long clusterID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No Boolean comes back, not even false. The throw happens before dbID or createdTime is read,
     * so null arguments give the same exception.
     */
    @Override
    public Boolean isEnumDataModified(Long dbID, Long createdTime, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ColumnData getColumnData(IDHolder columnID, Boolean srlDataChecked, Long dbid, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Both prefix-search overloads throw instead of returning an empty map, so an empty prefix or
     * a null allowed set changes nothing.
     */
    @Override
    public Map<IDHolder, Set<String>> getColumnData(String dataThatStartsWith, Boolean srlDataChecked, Long dbid, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<IDHolder, Set<String>> getColumnData(String dataThatStartsWith, Boolean srlDataChecked, Set<IDHolder> allowedIDHolders, Long dbid, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Neither getDataMatches overload returns an empty array, and the query is never inspected.
     */
    @Override
    public DBDataMatch[] getDataMatches(String query, Boolean srlDataChecked, Set<IDHolder> allowedIDHolder, Long dbID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DBDataMatch[] getDataMatches(String query, Boolean srlDataChecked, Set<IDHolder> allowedIDHolder, Long dbID, Long clusterID, HttpServletRequest request) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The table and column ids are never checked, so the call fails whatever ids are passed.
     */
    @Override
    public ColumnData getDataThatStartsWith(String dataThatStartsWith, Long dbId, Long tableId, Long colId, HttpServletRequest req) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
