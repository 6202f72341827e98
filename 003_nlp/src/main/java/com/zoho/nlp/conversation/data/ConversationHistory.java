/*
 * Holds the state of one conversation turn: the current and previous query details, the database
 * details, the query JSON string, an action status and a cleared flag. The three-argument
 * constructor fixes the JSON string, which has no setter, and starts the history as not cleared;
 * the other fields are filled through setters.
 */
package com.zoho.nlp.conversation.data;

import com.zoho.nlp.conversation.ActionStatus;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;

public class ConversationHistory {

    private QueryDetails previousQueryDetails;
    private QueryDetails currentQueryDetails;
    private DBDetails dbDetails;
    private String queryJSONString;
    private ActionStatus actionStatus;
    /**
     * Null under the no-argument constructor and false under the three-argument one; the getter
     * returns the Boolean itself, so callers that unbox it must handle null.
     */
    private Boolean isConvHistoryCleared;

    public ConversationHistory() {

    }

    public ActionStatus getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(ActionStatus actionStatus) {
        this.actionStatus = actionStatus;
    }

    public ConversationHistory(QueryDetails queryDetails, DBDetails dbDetails, String queryJSONString) {
        // The given details become the current ones; the previous details stay null until set.
        this.currentQueryDetails = queryDetails;
        this.dbDetails = dbDetails;
        this.queryJSONString = queryJSONString;
        this.isConvHistoryCleared = false;
    }

    public QueryDetails getPreviousQueryDetails() {
        return previousQueryDetails;
    }

    public void setPreviousQueryDetails(QueryDetails previousQueryDetails) {
        this.previousQueryDetails = previousQueryDetails;
    }

    public QueryDetails getCurrentQueryDetails() {
        return currentQueryDetails;
    }

    public void setCurrentQueryDetails(QueryDetails currentQueryDetails) {
        this.currentQueryDetails = currentQueryDetails;
    }

    public String getQueryJSONString() {
        return queryJSONString;
    }

    public DBDetails getDbDetails() {
        return dbDetails;
    }

    public void setDbDetails(DBDetails dbDetails) {
        this.dbDetails = dbDetails;
    }

    public Boolean isConvHistoryCleared() {
        return isConvHistoryCleared;
    }

    public void setIsConvHistoryCleared(Boolean isConvHistoryCleared) {
        this.isConvHistoryCleared = isConvHistoryCleared;
    }
}
