package com.zoho.nlp.raz.dbquery;

import com.zoho.nlp.aql.dbquery.DBQueryContext;
import com.zoho.nlp.aql.dbquery.DBQueryType;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the host's DBQuery implementation, named by the property NLP_DBQUERY_CLASS, for a context
 * that asks for a database query.
 */
public class DBQueryFactory {

    private static final Logger LOGGER = Logger.getLogger(DBQueryFactory.class.getName());

    /**
     * Null when the context asks for none (NONE), when the property is unset, or when the class
     * cannot be loaded. A new instance is made on every call.
     */
    public static DBQuery getDBQuery(DBQueryContext dbQueryContext) {
        if (dbQueryContext == null || dbQueryContext.getDBQueryType() == DBQueryType.NONE) {
            return null;
        }
        try {
            String propertyVal = NLPUtil.getPropertyValue("NLP_DBQUERY_CLASS");
            if (propertyVal == null) {
                return null;
            }
            return (DBQuery) Class.forName(propertyVal).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the instance for DBQuery implementation", e);
        }
        return null;
    }
}
