/*
 * Declares the one operation that turns an incomplete query into interpreted RAZ queries.
 */
package com.zoho.nlp.raz.incomplete;

import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.raz.dataholder.RAZQuery;

public interface IncHandlerInterface {

    public RAZQuery[] handleIncompleteQuery(RAZQuery[] oldRAZQueries, MetaDataHolder metaDataHolder);

}
