package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.querydetails.QueryDetails;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This interface is to get the required information from Reports
 */
public interface ExtractReportsInfoAPIInterface {

    /**
     * Gets the reports information that includes the views present in a given db. The response includes the view id, folder id and view information.
     * @param dBId - {@code dBId}
     * @return {@link JSONObject} 
     *          <b>Example - </b> <pre>{ "16797371000017185"} : [{ "viewinfo" : {
    "label": "Launch Details",
    "value": "16797371000017185"
  },
  "tablesinfo": {"label": "Launches","value": "9834679000005677"},
  "folderinfo": {
    "label": "Group By",
    "value": "16797371000003031",
    "is_def": false,
    "priv": "majo"
  }},.. ]}</pre>
     * @throws java.lang.Exception Exception 
    */
    public JSONObject getReportsInformation(Object serviceContext,Long dBId) throws Exception;

    /**
     * Gets the similarity score/ keywords matches for views.
     * @param dBId - {@code dBId}
     * @param matchTableNviewJson - {@code matchTableNviewJson} a {@link JSONObject} JsonObject that includes the modules in this db and the words to check if it is a view in this module.
     * <b>Example -</b> 
     * <pre>Key <code>QueryStringTableMapping</code>:
     * This field will list the set of possible tables mapped to a given set of keywords that appear in the user's 
     * query sentence. 
     * Key <code>QueryStringViewMapping</code>: This field is an extension to QueryStringTableMapping. This key will list 
     * the set of possible views mapped to a given set of table words mapped from the QueryStringTableMapping key.
     * JSON Format: 
     * {
     *   "QueryStringTableMapping": [],
     *   "QueryStringViewMapping": [[words_to_check_in_table, [tableid_list]]],
     * }
     * <b>Example</b> "QueryStringViewMapping": [[["Launches", "Onboarding"], ["250850000001022001", "250850000001022010"]]]
     * </pre>
     * @return {@link ArrayList} {@link ArrayList} {@link JSONObject} - Array of Array of entity details 
     * @throws java.lang.Exception Exception
     */
    public ArrayList<Object[]> getMatchesForReportsData(Object serviceContext,Long dBId, JSONObject matchTableNviewJson) throws Exception;


    /**
     * Gets the report ids that are present in every section of a dashboard.
     * @param viewId {@code id} The id of the dashboard
     * @return {@link ArrayList} <{@code String}>A list of all report ids that are present in the given dashboard.
     * @throws java.lang.Exception Exception 
     */
    public ArrayList<String> getReportIdsInDashboard(Object serviceContext,Long viewId) throws Exception;


    /**
     *Gets the dashboard ids that a report is present in.
     *@param dBId {@code dBId} The db id of the database from which to fetch the dashboard ids.
     *@param viewId {@code viewId} The id of the report.
     *@return {@link ArrayList} <{@code Object}> A list of ids of all the dashbaords that the given report is present in.
     */
    public ArrayList<String> getDashboardIdsForReportId(Object serviceContext,Long dBId, Long viewId);

    /**
     *Gets the folders that a given is view is present in.
     *@param viewId {@code viewId} The id of the view.
     *@param viewType {@code ViewType} The type of the view
     *@return {@link ArrayList} <{@code Object}> A list of folder ids of all the folders that the given report is present in.
     */
    public ArrayList<String> getFolderListForViewId(Object serviceContext,Long dBId, Long viewId, String viewType);

        
    /**
     * Gets the views that are present in a given folder.
     * @param folderId {@code folderId} The folder from which to fetch views.
     * @param viewType {@code viewType} The type of views to fetch.
     * @param dBId {@code dBId} The db id of the database from which to fetch views.
     * @return {@link ArrayList} <{@code Object}> Array of view ids of all views that are present in the given folder.
     */
    public ArrayList<String> getViewIdsInFolder(Object serviceContext,Long dBId, Long folderId, String viewType);
    
    /**
     * Gets all views(report/dashboard/form) using db id.
     * @param dBId {@code dBId} The db from which to fetch views.
     * @param viewType {@code viewType} The type of views to fetch.
     * @return {@link ArrayList} <{@code Object}> Array of view ids of all views(report/dashboard/form) of type viewType that are present in the given dBId.
     */
    public ArrayList<String> getViewIdForDbId(Object serviceContext,Long dBId, String viewType);

    /**
     * Gets all folder ids using db id.
     * @param dBId {@code dBId} The db from which to fetch views.
     * @return {@link ArrayList} <{@code Object}> Array of view ids of all folder ids that are present in the given dBId.
     */
    public ArrayList<String> getFolderIdsForDbId(Object serviceContext,Long dBId);


    /**
     * Returns true if there is any update in views meta for given db.
     * @param lastAccessedTime - {@code lastAccessedTime} last accessed time
     * @param dBId - {@code dBId} db id
     * @return {@link Boolean}
     */
    public Boolean isDBViewsMetaModified(Object serviceContext,Long lastAccessedTime, Long dBId);

    /**
     * Checks if the given user is owner of db.
     * @param dBId {@code dBId} The db id from which the query has to be run. This id is used for authentication purposes to check if the user has permissions for that db.
     * @return {@link boolean}Returns true if the user is owner of the db.
     */
    public Boolean checkIfDBOwner(Object serviceContext,Long dBId);

    /**
     * Returns true if user has permissions for action
     * @param dBId {@code dBId} The db id from which the query has to be run. This id is used for authentication purposes to check if the user has permissions for that db.
     * @param qDetails - {@code qDetails} query details
     * @return {@link Boolean} returns true or false if user has permissions for action
     */
    public Boolean checkIfUserHasPermissionForAction(Object serviceContext,Long dBId, QueryDetails qDetails);

    /**
     * Returns true if user has permissions for given view id
     * @param viewId viewId - {@code viewId} view id
     * @param qd - {@code qd} query details
     * @return {@link Boolean} returns true or false if user has permissions for view id
     */
    public Boolean checkIfUserHasPermissionForView(Object serviceContext,Long viewId, QueryDetails qd);

    /**
     * Returns the group id for the given group name
     * @param dBId - {@code dBId} db id
     * @param groupName - {@code groupName} name of the group
     * @return {@link Long} Returns the group id for the given group name
     */
	public Long checkAndGetGroupIDForGroupName(Object serviceContext,Long dBId, String groupName);

    /**
     * Returns the view meta data of the most similar views matched for the given user query
     * @param userQuery - {@code userQuery} user question for similarity check
     * @param dBId - {@code dBId} db id
     * @return {@link String} Returns the view meta data of the most similar views matched for the given user query
     */
	public ArrayList<String> getSimilarViewsMetaDataFromRAG(Object serviceContext,String userQuery, Long dBId);


}
