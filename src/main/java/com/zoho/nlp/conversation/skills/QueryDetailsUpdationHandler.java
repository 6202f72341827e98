/*
 * Abstract contract for handlers that update the current QueryDetails from a JSON input, given the
 * previous details and a qdCopyRequired flag, and that return context info as JSON.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONObject;

public abstract class QueryDetailsUpdationHandler
{

    public abstract void updateQD(QueryDetails currentQueryDetails, QueryDetails previousQueryDetails, JSONObject inputObj, Language language, DBDetails dbDetails, Object serviceContext, boolean qdCopyRequired);
    
    public abstract JSONObject getContextInfo(Object context);
}
