package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;

/**
 * The host's view of a dashboard: whether a request comes from one, and the query details of the
 * dashboard it comes from, which a consecutive query then continues.
 */
public interface DashBoardAnalystContextProvider {

	Boolean isDashBoardSource(Object serviceContext);

	QueryDetails constructQueryDetails(Object serviceContext, DBDetails dbDetails, String language, Boolean isConversation);
}
