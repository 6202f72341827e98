/*
 * Declares fetching a database's data model as raw tables and checking whether it changed since a
 * given fetch time.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.datamodel.meta.DMTable;

import javax.servlet.http.HttpServletRequest;

public interface DataModelRequestInterface {
    
    public DMTable[] getNLPDataModel(Long dbId) throws Exception;
    
    public Boolean isNLPDataModelModified(Long dbId,HttpServletRequest request,Long lastFetchedTime) throws Exception;
}
