/*
 * Declares an ID holder that reports the cluster, table and column IDs it refers to.
 */
package com.zoho.nlp.matchfinder.idholder;

import com.zoho.nlp.treedatastructure.AbstractIDHolder;

public abstract class AbstractDBIDHolder extends AbstractIDHolder {
    public abstract Long getClusterID();
    public abstract Long getTableID();
    public abstract Long getColumnID();
}
