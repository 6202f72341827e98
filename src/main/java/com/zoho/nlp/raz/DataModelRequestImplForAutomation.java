/*
 * Serves a data model fetched from one fixed catalog URL and parsed by the inherited JSON loader
 * on each request, and always reports the database as unmodified.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.datamodel.meta.NLPDataBase;

import javax.servlet.http.HttpServletRequest;

public class DataModelRequestImplForAutomation extends DataModelRequestImpl{
    @Override
    public NLPDataBase getNLPDataModel(Long dbID, HttpServletRequest request) {
        // Fixed catalog URL. This override bypasses the cache, so every call fetches again.
        String url = "https://reportsapi.example/api/user@example.com/Blank DB?ZOHO_ACTION=DATABASEMETADATA&ZOHO_METADATA=ZOHO_CATALOG_INFO&ZOHO_OUTPUT_FORMAT=JSON&ZOHO_ERROR_FORMAT=XML&authtoken=YOUR_AUTH_TOKEN&ZOHO_API_VERSION=1.0";
        // A failed fetch or a catalog of the wrong shape makes this null, and the null goes
        // straight back to the caller.
        NLPDataBase nlpDatabase = getNLPDataModel(dbID,url);
        return nlpDatabase;
    }

    @Override
    public Boolean isDBModified(Long dbID, Long createdTime, HttpServletRequest request) {
        return Boolean.FALSE;
    }
    
}
