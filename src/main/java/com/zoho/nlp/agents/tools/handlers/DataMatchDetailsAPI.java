/*
 * Finds which table and column hold a given data value. It first sets up the per-thread request
 * context: English, service "RAZ", the request context, database id, an exception list and
 * heavy-weight seal mode. It then asks the column-data implementation for matches and resolves
 * each match's id holder to table and column names. Matches are grouped by stage, and direct or
 * stemmed matches take precedence over partial ones. The result is returned as JSON, or as an
 * "error" entry on failure.
 */
package com.zoho.nlp.agents.tools.handlers;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataModelAPI;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This API returns table and columns details for given data.
 */
public class DataMatchDetailsAPI
{
    private static final Logger LOGGER = Logger.getLogger(DataMatchDetailsAPI.class.getName());

    /**
     * DataMatchDetailsAPI
     *
     * It will return column names and table names corresponding to the given data matched.
     *
     * @param dbDetails - DBDetails object
     * @param data - Data
     * @param serviceContext - Request context
     *
     * @return JSONObject
     *
     */
    public static JSONObject getTableAndColumnDetailsForDataMatch(DBDetails dbDetails, String data, Object serviceContext)
    {
        JSONObject output = new JSONObject();
        // Records whether this call created the thread-local, so the finally block closes only a
        // context it opened itself.
        boolean isThreadLocalInitialised = Boolean.FALSE;
        Language language = Language.ENGLISH;

        try
        {
            // A fresh thread-local is created unless one already exists and the new conversation
            // flow is on. In that case the existing context is reused and the attributes below are
            // set on it.
            if ((!NLPThreadLocal.isInitialized()) || (!NLPUtil.isConversationNewFlow()))
            {
                NLPThreadLocal.init();
                isThreadLocalInitialised = Boolean.TRUE;
            }

            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", "RAZ");
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbDetails.getDbId());
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<>());
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.HEAVY_WEIGHT);

            ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
            ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
            DBDataMatch[] dataMatches = dataMatchFinderImpl.getDataMatches(dbDetails,data);


            Map<String, JSONObject> directOrStemmedMatches = new HashMap<>();
            Map<String, JSONObject> partialMatches = new HashMap<>();

            for (DBDataMatch dbDataMatch : dataMatches)
            {
                JSONObject details = new JSONObject();

                IDHolder idHolder = dbDataMatch.getIDHolder();
                DBDataMatchStage dbDataMatchStage = dbDataMatch.getDataMatchStage();

                String matchType = dbDataMatchStage.name();

                // The lookup takes an array, so the single holder is wrapped, and only the first
                // result is read.
                IDHolder[] idHolders = {idHolder};
                MetaDataInfo[] metaDataInfoArr = NLPUtil.getMetaDataInfoArr(idHolders,dbDetails);
                String tableName = metaDataInfoArr[0].getTableName();
                String columnName = metaDataInfoArr[0].getColumnName();

                details.put("tableName",tableName);
                details.put("columnName",columnName);
                details.put("matchType",matchType);

                // Stages other than these three are dropped. Keys are the original matched text,
                // so a later match of the same text in the same group replaces the earlier one.
                if (matchType.equals("DATA_ACTUAL_DIRECT") || matchType.equals("DATA_ACTUAL_STEMMED"))
                {
                    directOrStemmedMatches.put(dbDataMatch.getOrgData(), details);
                }
                else if (matchType.equals("DATA_ACTUAL_PARTIAL"))
                {
                    partialMatches.put(dbDataMatch.getOrgData(), details);
                }
            }

            Map<String, JSONObject> dataMatchDetailsMap = new HashMap<>();

            // Partial matches are used only when there is no direct or stemmed match at all. For
            // example, with "India" matched directly and "Indiana" partially, only "India" is
            // returned.
            if (!directOrStemmedMatches.isEmpty())
            {
                dataMatchDetailsMap.putAll(directOrStemmedMatches);
            }
            else if (!partialMatches.isEmpty())
            {
                dataMatchDetailsMap.putAll(partialMatches);
            }

            if (!dataMatchDetailsMap.isEmpty())
            {
                // Shape: {"dataMatchDetails": {matchedText: {"tableName", "columnName",
                // "matchType"}}}.
                output.put("dataMatchDetails", new JSONObject(dataMatchDetailsMap));
            }
            else
            {
                LOGGER.log(Level.INFO, "No data matches found for the given input: {0}", data);
                output.put("error", "No data matches found for the given input.");
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Error while fetching data match details: ", e);
            output.put("error", "Error processing request. Retry the same API again.");
        }
        finally
        {
            if (isThreadLocalInitialised)
            {
                NLPThreadLocal.close();
            }
        }

        return output;
    }
}
