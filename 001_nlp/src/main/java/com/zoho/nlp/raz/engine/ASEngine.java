/*
 * Serves auto-suggestion requests for a database, optionally narrowed to a cluster and table, and
 * lists a database's tables with their columns as JSON. getSuggestions sets up per-thread state
 * and tracing, builds a MetaDataHolder from the engine's IDs and request, and then takes one of
 * two paths. It either returns alternate suggestions for a target position, or builds suggestions
 * that can be merged with query suggestions. On the second path, trace output and stats are copied
 * into the inherited NLPEngine fields, and per-thread state is cleared on every path.
 */
package com.zoho.nlp.raz.engine;

import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.JSONToASQueryDetails;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.querysuggestion.QueryGenerator;
import com.zoho.nlp.raz.querysuggestion.util.QueryGeneratorUtils;
import com.zoho.nlp.threadlocal.RAZThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ASEngine extends NLPEngine
{
	public static final Logger LOGGER = Logger.getLogger(ASEngine.class.getName());

	public ASEngine(Long dbID, HttpServletRequest httpServletRequest) 	
	{
        super(dbID, httpServletRequest);
    }
    
    public ASEngine(Long dbID, Long clusterID, HttpServletRequest httpServletRequest)
	{
    	super(dbID, clusterID, httpServletRequest);
    }
    
	public ASEngine(Long dbID, Long clusterID, Long tableID, HttpServletRequest httpServletRequest)
	{
		super(dbID, clusterID, tableID, httpServletRequest);    	
	}
	
	/**
	 * Returns the suggestion JSON string, or null when an exception is thrown before any
	 * suggestion text has been assigned, since every exception is caught and logged here rather
	 * than passed to the caller.
	 */
	public String getSuggestions(String queryJSON, Boolean withQuerySuggestion) throws JSONException, Exception
	{	
		String finalJSON = null;
		
		try
		{
			// init here pairs with cleanAll in the finally block, so per-thread state is reset on
			// each call, including the early return and the exception path.
			RAZThreadLocal.init();
			NLPTracer.startMethodAction("ASEngine.getSuggestions", new StringTrace(""));		
			
			MetaDataHolder metaDataHolder = new MetaDataHolder(dbID, clusterID, tableID, httpServletRequest);
			Integer targetPostion = JSONToASQueryDetails.getTargetPosition(queryJSON);
			ASInterpreter asInterpreter = new ASInterpreter();
			SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
			
			
			// When the query JSON carries a target position, the alternate suggestions are
			// returned at once. That skips ending the trace and copying trace fields, though the
			// finally block still runs.
			if(targetPostion != null)
			{
				//AutoSuggestion from target position				
				return asInterpreter.getAlternateSuggestions(queryJSON, metaDataHolder);				
			}
			else
			{								
				// The holder must be filled from the query JSON before
				// asInterpreter.getSuggestions reads it on the next line.
				JSONToASQueryDetails.updatedMetaDataHolder(queryJSON, false, metaDataHolder, false);								
				finalJSON = asInterpreter.getSuggestions(metaDataHolder, true, true, null, null, 0);
				
				
				// The query generator is built from the same holder IDs and request, and its
				// output is merged into the auto-suggestion JSON.
				if(withQuerySuggestion)
				{
					QueryGenerator queryGenerator = QueryGeneratorUtils.getQueryGeneratorInstance(metaDataHolder.getDBID(), metaDataHolder.getClusterID(), metaDataHolder.getTableID(),metaDataHolder.getRequest(),null);
					String querySuggestionJSON = queryGenerator.getQuerySuggestion();
					finalJSON=suggestionToJSON.mergeQuerySuggestJSONWithAutoSuggestJSON(finalJSON, querySuggestionJSON).toString();
				}
				
			}
		
			// With no recorded start time, the trace action is closed without timing details.
			Long startTime = RAZThreadLocal.getStartTime();
			if( startTime != null )
			{
				NLPTracer.endMethodAction( "ASEngine.getSuggestions", new StringTrace( "" ), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, true, LogTextColor.RED );
			}
			else
			{
				NLPTracer.endMethodAction( "ASEngine.getSuggestions", new StringTrace( "" ), new StringTrace( "" ) );
			}
			// Trace HTML, trace manager and stats are copied into engine fields here, before
			// cleanAll runs in finally, so the NLPEngine getters can read them after this call.
			nlpTracerInHTML = NLPTracer.getHTMLTraceString();
			traceManager = RAZThreadLocal.getTraceManager();
			nlpStats = NLPTracer.getStats();
			
		} 
		catch( Exception e )
		{
			// If the merge step fails, finalJSON still holds the unmerged auto-suggestion JSON and
			// that is returned. A failure before that assignment returns null.
			LOGGER.log(Level.SEVERE,"Exception occured while generating the suggestions", e);
		}
		finally
		{
			
			RAZThreadLocal.cleanAll();		    	
		}
		return finalJSON;
    }

	/**
	 * Returns one JSON object keyed by table name, each value being that table's columns JSON.
	 * Columns are fetched with each table's own cluster ID, while the holder's database ID is used
	 * throughout. Two tables with the same name leave only the one put last, since JSONObject.put
	 * replaces the key. Exceptions pass to the caller.
	 */
	public String getDataModel() throws Exception
	{
		MetaDataInfo[] tables = new MetaDataInfo[0];
		MetaDataHolder metaDataHolder = new MetaDataHolder(dbID, clusterID, tableID, httpServletRequest);
		tables = DataModelAPI.getAllTables(metaDataHolder.getDBID(), metaDataHolder.getClusterID(), metaDataHolder.getRequest());

		JSONObject tableColumnJSON = new JSONObject();

		for (MetaDataInfo tableMetaDataInfo : tables)
		{

			MetaDataInfo[] columns = DataModelAPI.getAllColumnsFromTable(metaDataHolder.getDBID(), tableMetaDataInfo.getClusterID(), tableMetaDataInfo.getTableID(), metaDataHolder.getRequest());
			JSONObject columnJSONObject = SuggestionToJSON.getColumnsJSON(columns);

			tableColumnJSON.put(tableMetaDataInfo.getTableName(), columnJSONObject);
		}
		
		Long endTime = System.currentTimeMillis();

		return tableColumnJSON.toString();
	}
}
