/*
 * Returns a database's data model as JSON for the given database id. It sets up the same
 * per-thread request context as the data-match handler and loads the model string. The model is
 * then split in two: "keys_map", "column_type_map" and "column_property_map" go under
 * dataModelKeysMap, and the rest goes as a string under dataModel. A missing model yields an
 * "error" entry. Other failures are only logged, and the output may be partial.
 */
package com.zoho.nlp.agents.tools.handlers;

import com.zoho.nlp.datamodel.NLPDataModelUtil;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DataModelQueryHandlerAPI
{

    private static final Logger LOGGER = Logger.getLogger(DataModelQueryHandlerAPI.class.getName());

    public static JSONObject getDataModel(Long dbId, Object serviceContext) throws Exception
    {

        JSONObject output = new JSONObject();
        // Tracks ownership of the thread-local so only a context created here is closed.
        boolean isThreadLocalInitialised = Boolean.FALSE;

        try
        {
            if ((!NLPThreadLocal.isInitialized()) || (!NLPUtil.isConversationNewFlow()))
            {
                NLPThreadLocal.init();
                isThreadLocalInitialised = Boolean.TRUE;
            }

            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", Language.ENGLISH);
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", "RAZ");
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbId);
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<>());
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.HEAVY_WEIGHT);

            String dataModel = NLPDataModelUtil.getDataModelString(new DBDetails(dbId));

            if (dataModel == null || dataModel.isEmpty())
            {
                output.put("error", "Data model not found for the given DB ID.");
                // The finally block still runs on this return, so the thread-local is closed here
                // too.
                return output;
            }

            // Extracted from the raw string before those keys are removed below.
            JSONObject dataModelKeysMap = getDataModelKeysMapJSON(dataModel);
            output.put("dataModelKeysMap", dataModelKeysMap);

            // If the model is not valid JSON, this throws into the outer catch, and the output is
            // just {"dataModelKeysMap":{}} with no error entry.
            JSONObject dataModelJSON = new JSONObject(dataModel);

            try
            {
                // Removing an absent key does nothing, so models lacking these maps pass through
                // unchanged.
                dataModelJSON.remove("keys_map");
                dataModelJSON.remove("column_type_map");
                dataModelJSON.remove("column_property_map");
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception occurred while getting the data model", e);
            }

            // Stored as JSON text rather than a nested object, so consumers must parse it again.
            output.put("dataModel", dataModelJSON.toString());
        }
        catch (Exception ex)
        {
            // Unlike the not-found case, no "error" entry is added here.
            LOGGER.log(Level.SEVERE, "Exception occurred while getting the data model", ex);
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

    /**
     * Copies each of the three maps that is present, as text. A nested object value becomes its
     * JSON string, for example {"a":"b"} becomes "{\"a\":\"b\"}". Null, empty or unparsable input
     * gives an empty object.
     */
    private static JSONObject getDataModelKeysMapJSON(String dataModel)
    {
        JSONObject dataModelKeysMap = new JSONObject();

        try
        {
            if (dataModel != null && !dataModel.isEmpty())
            {
                JSONObject dataModelJSON = new JSONObject(dataModel);

                if (dataModelJSON.has("keys_map"))
                {
                    dataModelKeysMap.put("keys_map", dataModelJSON.optString("keys_map"));
                }
                if (dataModelJSON.has("column_type_map"))
                {
                    dataModelKeysMap.put("column_type_map", dataModelJSON.optString("column_type_map"));
                }
                if (dataModelJSON.has("column_property_map"))
                {
                    dataModelKeysMap.put("column_property_map", dataModelJSON.optString("column_property_map"));
                }
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while parsing data model keys map", ex);
        }

        return dataModelKeysMap;
    }

}
