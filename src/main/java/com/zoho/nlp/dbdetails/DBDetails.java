package com.zoho.nlp.dbdetails;

import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.NLPThreadLocalConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The database a request works on, with the clusters it is limited to. With no clusters the
 * whole database is used.
 *
 * @param <T> type of the database ID
 */
public class DBDetails<T> {

    private T dbId;

    private List<ClusterDetails> clusterDetailsList = new ArrayList<>();

    public DBDetails(T dbId) {
        this.dbId = dbId;
    }

    public DBDetails(T dbId, ClusterDetails[] clusterDetails) {
        this.dbId = dbId;
        if (clusterDetails != null) {
            this.clusterDetailsList.addAll(Arrays.asList(clusterDetails));
        }
    }

    public T getDbId() {
        return dbId;
    }

    public void addClusterDetails(ClusterDetails clusterDetails) {
        clusterDetailsList.add(clusterDetails);
    }

    /**
     * The cluster IDs in the order added, never null; empty when the request is not cluster based.
     */
    public Long[] getClusterIds() {
        Long[] clusterIds = new Long[clusterDetailsList.size()];
        for (int i = 0; i < clusterIds.length; i++) {
            clusterIds[i] = clusterDetailsList.get(i).getClusterId();
        }
        return clusterIds;
    }

    public Boolean isClusterBased() {
        return !clusterDetailsList.isEmpty();
    }

    /**
     * The host's context of the current request, as stored in the thread local.
     */
    public Object getServiceContext() {
        return NLPThreadLocal.getAttribute(NLPThreadLocalConstants.THREADLOCAL_KEY_REQUEST_CONTEXT);
    }

    /**
     * Part of the keys of values cached per request, so that entries of other databases or cluster
     * sets are kept apart.
     */
    public String getThreadLocalKey() {
        return " dbId" + dbId + " clusterIds" + Arrays.toString(getClusterIds());
    }
}
