/*
 * Serves autosuggestion requests and data-model listings for the database, cluster and table IDs
 * held by the engine. getSuggestions opens a thread-local context holding the request context,
 * query language and service name. It then takes one of three paths: alternate suggestions when
 * the query JSON has a target position, hand-off to ConvASEngine when the conversation handler
 * yields query details, or the standard interpreter path. getDataModel builds a JSON object
 * mapping each table name to its columns. Both methods close the thread-local context in finally,
 * so each call opens and discards its own context.
 */
package com.zoho.nlp.raz.engine;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.aql.dbquery.DefaultDBQueryContext;
import com.zoho.nlp.autosuggestion.datastructure.ASMetaDataHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.NLPEngine;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.raz.autosuggestion.interpretation.RAZASInterpreter;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.ASJSONHandlerFactory;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.JSONToASQueryDetails;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASEngine;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASJSONHandler;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ASEngine extends NLPEngine{
	public static final Logger LOGGER = java.util.logging.Logger.getLogger(ASEngine.class.getName());
	
	/**
	 * Only constructor that passes a query context explicitly; all three pass the service name
	 * "RAZ".
	 */
	public ASEngine(Long dbID) {
		super(dbID, "RAZ", new DefaultDBQueryContext());
	}
	
	public ASEngine(Long dbID, Long clusterID) {
		super(dbID, clusterID, "RAZ");
	}
	
	public ASEngine(Long dbID, Long clusterID, Long tableID) {
		super(dbID, clusterID, tableID, "RAZ");
	}
	
	@Override
	public Integer getNumberOfOutputsLimit() {
		return RAZConstants.RAZ_OUTPUTS_LIMIT;
	}
	
	/**
	 * Convenience overloads fill in Boolean.FALSE for isCreateReport and Language.ENGLISH for
	 * language, then call the four-argument version.
	 */
	public String getSuggestions(String queryJSON, Object serviceContext) throws JSONException, Exception {
		return getSuggestions(queryJSON, serviceContext, Boolean.FALSE, Language.ENGLISH);
	}
	
	public String getSuggestions(String queryJSON, Object serviceContext, Language language) throws JSONException, Exception {
		return getSuggestions(queryJSON, serviceContext, Boolean.FALSE, language);
	}
	
	public String getSuggestions(String queryJSON, Object serviceContext, Boolean isCreateReport) throws JSONException, Exception {
		return getSuggestions(queryJSON, serviceContext, isCreateReport, Language.ENGLISH);
	}

    public String getSuggestions(String queryJSON, Object serviceContext, Boolean isCreateReport, Language language) throws JSONException, Exception {
            String finalJSON = null;
            try {
                // init must run before any setAttribute, because the attributes live in the
                // context it creates; the finally block closes it on every path, including the
                // early returns.
                NLPThreadLocal.init();
                NLPThreadLocal.setAttribute(
                        "NLP_THREADLOCAL_REQUEST_CONTEXT",
                        serviceContext
                );
                NLPThreadLocal.setAttribute(
                        "NLP_THREADLOCAL_QUERY_LANGUAGE",
                        language
                );
                NLPThreadLocal.setAttribute(
                        "NLP_THREADLOCAL_SERVICE_NAME",
                        this.serviceName
                );
                // Only the standard path reaches the matching endMethodAction and the trace
                // capture; the alternate and conversation returns skip both.
                NLPTracer.startMethodAction("ASEngine.getSuggestions", new StringTrace(""));
                ASMetaDataHolder metaDataHolder = new ASMetaDataHolder(dbID, clusterID, tableID);
                /**************** Interpretation Engine work starts here *********************/

                Integer targetPostion = JSONToASQueryDetails.getTargetPosition(queryJSON);
                // One handler is built from the raw JSON and shared by the interpreter, the
                // conversation check and the query-details parse, so all three read the request
                // the same way.
                ASJSONHandlerInterface aSJSONHandler = ASJSONHandlerFactory.getInstance(queryJSON);
                ASInterpreter asInterpreter = new RAZASInterpreter(aSJSONHandler);
                /*Alternate suggestion call*/
                if (targetPostion != null)
                    return asInterpreter.getAlternateSuggestions(queryJSON,metaDataHolder);

                /* Conversation Engine work starts here */
                String qdJSONString = new ConvASJSONHandler(aSJSONHandler).getQueryDetails(queryJSON);
                if (qdJSONString != null && !qdJSONString.isEmpty()) {
                    // The conversation engine gets this engine's database and a single cluster
                    // built from clusterID; tableID is not passed on.
                    ConvASEngine aSEngine = new ConvASEngine(new DBDetails<>(dbID, new ClusterDetails[]{new ClusterDetails(clusterID)}));
                    aSEngine.setIsCreateReportCall(isCreateReport);
                    return aSEngine.getSuggestions(queryJSON,serviceContext);
                }

                ASQueryDetails aSQueryDetails = aSJSONHandler.getASQueryDetails(queryJSON, false, false, Boolean.FALSE, dbID, clusterID);
                // The parsed details must be on the holder before the interpreter reads it in the
                // next step.
                metaDataHolder.setASQueryDetails(aSQueryDetails);

                finalJSON = asInterpreter.getSuggestions(metaDataHolder, Boolean.TRUE, Boolean.TRUE, null, null, 0);
                // When a Long start time was stored in the context, the end trace records the span
                // from that time to now in milliseconds; otherwise the plain end call is used.
                Object startTime = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_START_TIME");
                if (startTime != null && startTime instanceof Long) {
                    NLPTracer.endMethodAction("ASEngine.getSuggestions", new StringTrace(""), (Long) startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.RED);
                }
                else {
                    NLPTracer.endMethodAction("ASEngine.getSuggestions", new StringTrace(""));
                }
                // The trace output is copied to the engine's fields before finally closes the
                // thread-local context, so it stays readable after the call returns.
                nlpTracerInHTML = NLPTracer.getHTMLTraceString();
                traceManager = NLPThreadLocal.getTraceManager();
                nlpStats = NLPTracer.getStats();
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occured while generating the suggestions", ex);
                return finalJSON;
            } finally {
                NLPThreadLocal.close();
            }
            return finalJSON;
    }
	
	/**
	 * Returns a JSON object keyed by table name, each value the column JSON for that table. On
	 * failure the error is logged and whatever tables were added so far are returned. A repeated
	 * table name overwrites the earlier entry.
	 */
	public String getDataModel(Object serviceContext) throws Exception{
		JSONObject tableColumnJSON = new JSONObject();
		Long endTime;
		try {
			NLPThreadLocal.init();
			NLPThreadLocal.setAttribute(
					"NLP_THREADLOCAL_REQUEST_CONTEXT", 
					serviceContext
					);
			List<Pair<IDHolder, String>> tables = new ArrayList<Pair<IDHolder,String>>();
			ASMetaDataHolder metaDataHolder = new ASMetaDataHolder(dbID, clusterID, tableID);
			tables = DataModelAPI.getAllTables(metaDataHolder.getdBDetails());
			for(Pair<IDHolder, String> tableMetaDataInfo : tables) {
				IDHolder tableIDHolder = tableMetaDataInfo.getFirst();
				String tableName = tableMetaDataInfo.getSecond();
				// Columns are looked up with each table's own cluster and table IDs from its
				// IDHolder, not the engine's clusterID and tableID.
				MetaDataInfo[] columns = DataModelAPI.getAllColumnsFromTable(metaDataHolder.getdBDetails(), tableIDHolder.getClusterID(), tableIDHolder.getTableID());
				JSONObject columnJSONObject = SuggestionToJSON.getColumnsJSON(columns);
				tableColumnJSON.put(tableName, columnJSONObject);
			}
			endTime = System.currentTimeMillis();
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting the datamodel",ex);
		} finally {
			NLPThreadLocal.close();
		}
		return tableColumnJSON.toString();
	}
}
