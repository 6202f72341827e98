package com.zoho.nlp.raz.aql;

import com.zoho.nlp.aql.dataholder.AQLQuery;
import com.zoho.nlp.aql.dbquery.DBQueryContext;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.dataholder.RAZQuery;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

/**
 * Makes the analytics query of an interpreted query: its measures, dimensions, criteria and
 * visualization as the query's JSON form, for the database of the given details.
 */
public class AQLQueryExtractor {

    private static final Logger LOGGER = Logger.getLogger(AQLQueryExtractor.class.getName());

    private final RAZQuery razQuery;

    private final DBQueryContext dbQueryContext;

    private final DBDetails dbDetails;

    public AQLQueryExtractor(RAZQuery razQuery, DBQueryContext dbQueryContext, DBDetails dbDetails) {
        this.razQuery = razQuery;
        this.dbQueryContext = dbQueryContext;
        this.dbDetails = dbDetails;
    }

    /**
     * Null when the query cannot be written as JSON.
     */
    public AQLQuery getAQLQuery() {
        try {
            return new AQLQuery(razQuery.getQueryJSON(), dbQueryContext.getDBQueryType(), dbDetails);
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Exception occured while making the AQL query", e);
        }
        return null;
    }
}
