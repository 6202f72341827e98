package com.zoho.nlp.query;

import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.aql.dataholder.AQLQuery;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;

import org.json.JSONObject;

/**
 * One interpreted query: the details it was built from, the database it belongs to, the entities
 * left out of it, and the database query made from it.
 */
public abstract class NLPQuery {

    protected NLPDetails nlpDetails;

    protected Long dbID;

    protected ThrashedEntityDetails[] trashedEntitiesDetails = new ThrashedEntityDetails[0];

    protected String dbQuery;

    protected AQLQuery aqlQuery;

    public NLPQuery(NLPDetails nlpDetails) {
        this.nlpDetails = nlpDetails;
    }

    /**
     * The JSON form carries neither the details nor the database id; both stay null.
     */
    public NLPQuery(JSONObject queryJSONObj) {
    }

    public NLPDetails getNLPDetails() {
        return nlpDetails;
    }

    public void setDBID(Long dbID) {
        this.dbID = dbID;
    }

    public Long getDBID() {
        return dbID;
    }

    public void setThrashedEntities(ThrashedEntityDetails[] trashedEntitiesDetails) {
        this.trashedEntitiesDetails = trashedEntitiesDetails;
    }

    public ThrashedEntityDetails[] getThrashedEntityDetails() {
        return trashedEntitiesDetails;
    }

    public abstract void setDBQuery(String dbQuery);

    public abstract void setAQLQuery(AQLQuery aqlQuery);
}
