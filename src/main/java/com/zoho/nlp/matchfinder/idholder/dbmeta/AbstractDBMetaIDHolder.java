/*
 * Adds a byte index and a byte meta type to the cluster, table and column IDs.
 */
package com.zoho.nlp.matchfinder.idholder.dbmeta;

import com.zoho.nlp.matchfinder.idholder.AbstractDBIDHolder;

public abstract class AbstractDBMetaIDHolder extends AbstractDBIDHolder implements Cloneable {

    public abstract byte getIndex();

    public abstract byte getMetaType();
}
