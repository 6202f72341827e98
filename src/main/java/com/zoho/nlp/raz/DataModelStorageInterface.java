/*
 * Declares a per-database store for built data models, their clusters and generated query
 * suggestions. Entries are keyed by database id, plus a cluster id for cluster-level data, and
 * each call receives the servlet request.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.querysuggestion.SuggestedQueryWrapper;

import javax.servlet.http.HttpServletRequest;

public interface DataModelStorageInterface {
    
    public NLPDataBase getNLPDataBase(Long dbID,HttpServletRequest request);
    
    public NLPCluster getNLPCluster(Long dbID,Long clusterID,HttpServletRequest request);
    
    public void drop(Long dbID,HttpServletRequest request);
    
    /**
     * Unlike drop, this takes neither a database id nor a request.
     */
    public void dropAll();
    
    public void storeNLPDataBase(Long dbID,HttpServletRequest request,NLPDataBase NlpDB);
    
    public void storeNLPCluster(Long dbID,HttpServletRequest request,NLPCluster NlpCluster);
    
    public Boolean containsNLPDataBase(Long dbID,HttpServletRequest request);
    
    /**
     * Each query operation has two overloads: one for the whole database and one that also takes a
     * cluster id.
     */
    public SuggestedQueryWrapper getGeneratedQueries(Long dbID, HttpServletRequest request, Boolean status);
    public SuggestedQueryWrapper getGeneratedQueries(Long dbID, Long clusterID, HttpServletRequest request, Boolean status);
    public Boolean storeGeneratedQueries(Long dbID, HttpServletRequest request, SuggestedQueryWrapper query, Boolean status);
    public Boolean storeGeneratedQueries(Long dbID, Long clusterID, HttpServletRequest request, SuggestedQueryWrapper query, Boolean status);
}
