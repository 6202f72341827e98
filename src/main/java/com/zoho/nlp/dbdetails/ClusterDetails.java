package com.zoho.nlp.dbdetails;

/**
 * One cluster of a database that a request is limited to. The ID is kept as given, null included.
 */
public class ClusterDetails {

    private Long clusterId;

    public ClusterDetails(Long clusterId) {
        this.clusterId = clusterId;
    }

    public Long getClusterId() {
        return clusterId;
    }
}
