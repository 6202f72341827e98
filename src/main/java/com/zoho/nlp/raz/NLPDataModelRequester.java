package com.zoho.nlp.raz;

import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.raz.permissions.PermissionsInterface;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * The <code>NLPDataModelRequester</code> need to implemented by the application to intimate with the NLP Engine<br/>
 * The {@linkplain String}, {@linkplain NLPDataBase} and {@linkplain NLPCluster} classes can be used to get the details about the NLP entities<br/>
 * 
 */

public interface NLPDataModelRequester {
	/**
	 * Get the NLP model for the requested DBID
	 * @param dbID		The DB ID for which the NLP model need to be used
	 * @param request   The HTTP servlet request implemented by the customer with the cookie
	 * @return The data base model used by the NLP Engine
	 * @throws An exception without showing the DB information to the user in case of any failure in the user level.
	 */
    NLPDataBase getNLPDataModel(Long dbID, HttpServletRequest request) throws Exception;
    /**
	 * Returns the boolean value regarding whether the change happens in between the last modified time and current DB Model
	 * @param dbID		The DB for which the modified details need to be identified
	 * @param lastModifiedTime  Last modified time of the DB which NLP Engine currently localized
	 * @param request   The HTTP servlet request implemented by the customer with the cookie
	 * @return The boolean regarding whether the change in the data base {@code true} denotes there is some update in between
	 * @throws An exception without showing the DB information to the user in case of any failure in the user level.
	 */
    public Boolean isDBModified(Long dbID, Long lastModifiedTime, HttpServletRequest request) throws Exception;
    /**
     * Gets the cluster information from the use application
     * @param dbID  The id of the db within which cluster need to search
     * @param clusterID  The id of the cluster for which the information needs to be found
     * @param request   The HTTP servlet request implemented by the customer with the cookie
     * @return The cluster model used by the NLP Engine
     * @throws An exception without showing the DB information to the user in case of any failure in the user level.
     */
    public NLPCluster getCluster(Long dbID, Long clusterID, HttpServletRequest request) throws Exception;
    /**
     * To get the permission obj for the current user 
     * @param userID 		the id of the user 
     * @param request   	The HTTP servlet request implemented by the customer with the cookie
     * @return The permission obj Implemented by the customer 
     */
    PermissionsInterface getPermissionDetails(Long userID, HttpServletRequest request) throws Exception;
}
