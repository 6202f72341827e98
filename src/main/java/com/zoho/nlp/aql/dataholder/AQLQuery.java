package com.zoho.nlp.aql.dataholder;

import com.zoho.nlp.aql.dbquery.DBQueryType;
import com.zoho.nlp.dbdetails.DBDetails;

import org.json.JSONObject;

/**
 * The analytics query made from an interpreted query: the query's JSON form (measures,
 * dimensions, criteria, visualization), the kind of database query asked for, and the database.
 * A host's DBQuery writes its database query from it.
 */
public class AQLQuery {

    private final JSONObject queryJSON;

    private final DBQueryType dbQueryType;

    private final DBDetails dbDetails;

    public AQLQuery(JSONObject queryJSON, DBQueryType dbQueryType, DBDetails dbDetails) {
        this.queryJSON = queryJSON;
        this.dbQueryType = dbQueryType;
        this.dbDetails = dbDetails;
    }

    public JSONObject getQueryJSON() {
        return queryJSON;
    }

    public DBQueryType getDBQueryType() {
        return dbQueryType;
    }

    public DBDetails getDBDetails() {
        return dbDetails;
    }
}
