/*
 * Adds an index to a database ID holder that locates one data value.
 */
package com.zoho.nlp.matchfinder.idholder.dbdata;

import com.zoho.nlp.matchfinder.idholder.AbstractDBIDHolder;

public abstract class AbstractDBDataIDHolder extends AbstractDBIDHolder{
    public abstract int getDataIndex();
}
