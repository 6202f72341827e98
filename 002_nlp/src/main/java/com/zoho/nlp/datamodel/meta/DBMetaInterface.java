package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.matchfinder.DictInterface;

/**
 * The data model's side of the meta (table and column name) dictionary, as the match finders
 * use it. DBMetaFactory gives the implementation.
 */
public interface DBMetaInterface extends DictInterface {
}
