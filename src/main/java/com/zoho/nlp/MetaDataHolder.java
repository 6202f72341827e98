/*
 * Groups database, cluster and table identifiers, auto-suggestion query details and the servlet
 * request so they can be passed along together. The database id and request are fixed at
 * construction. The cluster id, table id and query details can be supplied later through setters.
 * Until a setter runs, they stay null after the two-argument constructor.
 */
package com.zoho.nlp;

import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;

import javax.servlet.http.HttpServletRequest;

public class MetaDataHolder
{
    private Long dbID;
    private Long clusterID;
    private Long tableID;

    private ASQueryDetails asQueryDetails;
    private HttpServletRequest request;

    public MetaDataHolder(Long dbID, HttpServletRequest request)
    {
        this.dbID = dbID;
        this.request = request;

        clusterID = null;
        tableID = null;
        asQueryDetails = null;
    }

    /**
     * Query details are still null here; only setASQueryDetails fills them in.
     */
    public MetaDataHolder(Long dbID, Long clusterID,Long tableID, HttpServletRequest request)
    {
        this.dbID = dbID;
        this.request = request;
        this.clusterID = clusterID;
        this.tableID = tableID;
        asQueryDetails = null;
    }

    public void setClusterID(Long clusterID) {
        this.clusterID = clusterID;
    }

    public void setTableID(Long tableID) {
        this.tableID = tableID;
    }

    public void setASQueryDetails(ASQueryDetails asQueryDetails) {
        this.asQueryDetails = asQueryDetails;
    }

    public Long getDBID() {
        return dbID;
    }

    public Long getClusterID() {
        return clusterID;
    }

    public Long getTableID() {
        return tableID;
    }

    public ASQueryDetails getASQueryDetails() {
        return asQueryDetails;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
