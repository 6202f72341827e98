/*
 * Implements ExtractReportsInfoAPIInterface with every method throwing
 * UnsupportedOperationException, so no call returns data. Because that exception is unchecked, it
 * is also thrown from the methods whose signatures declare no exception, such as the permission
 * checks.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.querydetails.QueryDetails;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ExtractReportsInfo implements ExtractReportsInfoAPIInterface{
    
    private static final Logger LOGGER = Logger.getLogger(ExtractReportsInfo.class.getName());

    @Override
    public JSONObject getReportsInformation(Object serviceContext,Long workspaceId) throws Exception {
        // Throws before using serviceContext or workspaceId, so argument values, including null,
        // make no difference.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<Object[]> getMatchesForReportsData(Object serviceContext,Long workspaceId, JSONObject config) throws Exception{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<String> getReportIdsInDashboard(Object serviceContext,Long viewId) throws Exception{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<String> getDashboardIdsForReportId(Object serviceContext,Long workspaceId, Long reportId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<String> getFolderListForViewId(Object serviceContext,Long workspaceId, Long reportId, String viewType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<String> getViewIdsInFolder(Object serviceContext,Long workspaceId, Long folderId, String viewType){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<String> getViewIdForDbId(Object serviceContext,Long workspaceId, String viewType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<String> getFolderIdsForDbId(Object serviceContext,Long workspaceId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Boolean isDBViewsMetaModified(Object serviceContext,Long currTime, Long workspaceId) {
        // Never answers true or false; a freshness check through this class ends in the exception
        // instead.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Boolean checkIfDBOwner(Object serviceContext,Long workspaceId) {
        // Ownership is neither granted nor denied: the call throws instead of returning a Boolean.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Boolean checkIfUserHasPermissionForView(Object serviceContext,Long viewId, QueryDetails queryDetails) {
        // The queryDetails argument is not read; the view permission check throws before any
        // lookup.
        throw new UnsupportedOperationException("Not supported yet.");
    }

	@Override
    public Long checkAndGetGroupIDForGroupName(Object serviceContext,Long workspaceId, String groupName)
    {
        // Returns no group id, not even null, for any group name.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<String> getSimilarViewsMetaDataFromRAG(Object serviceContext,String userQuery, Long workspaceId)
    {
        // No similar-view lookup runs; the user query is ignored and the call throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }
	
	@Override
	public Boolean checkIfUserHasPermissionForAction(Object serviceContext,Long workspaceId, QueryDetails queryDetails){
            // The action permission check, like the view check, ends in the exception rather than
            // a denial.
            throw new UnsupportedOperationException("Not supported yet.");
	}

}
