package com.zoho.nlp.raz.dbquery;

import com.zoho.nlp.aql.dataholder.AQLQuery;
import com.zoho.nlp.dbdetails.DBDetails;

/**
 * Writes the database query of an analytics query, in the language of the database it runs on.
 */
public interface DBQuery {

    public String getQuery(AQLQuery aqlQuery, DBDetails dbDetails);
}
