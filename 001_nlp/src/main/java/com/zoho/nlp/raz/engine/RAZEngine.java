/*
 * Interprets a natural-language question, given as plain text or as a JSON autosuggestion payload,
 * into RAZQuery results and keeps them with their QueryDetails for the getters. interpret picks
 * one of two paths: JSON input is parsed into spans, merged with earlier conversation context,
 * interpreted, optionally completed, and its entered tokens rebuilt, while plain text goes
 * straight through core sentence processing and interpretation. Thread-local state is set up at
 * the start of interpret and cleared in its finally block, so tracing output is copied into
 * inherited fields before that cleanup. The static helpers inspect a raw query string without
 * needing an engine instance.
 */
package com.zoho.nlp.raz.engine;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.raz.InterpretationEngine;
import com.zoho.nlp.raz.NLPCoreEngine;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.JSONToASQueryDetails;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.conversation.ConversationEngine;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.incomplete.IncHandlerInterface;
import com.zoho.nlp.raz.incomplete.util.IncUtils;
import com.zoho.nlp.raz.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.raz.narrationEngine.dataHolder.RAZQueryWithChartInfo;
import com.zoho.nlp.raz.tools.LogSentence;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.stats.raz.StatsConstants;
import com.zoho.nlp.threadlocal.RAZThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RAZEngine extends NLPEngine{

	private RAZQuery[] queries;
	
	private QueryDetails queryDetails;
	
	private static final Logger LOGGER = Logger.getLogger(RAZEngine.class.getName());
	
	/**
	 * Defaults to TRUE; when TRUE the JSON path passes the results of an incomplete query to the
	 * incomplete-query handler.
	 */
	private Boolean handleIncomplete = Boolean.TRUE;
	
	/**
	 * Starts with an empty result array and null details.
	 */
	public RAZEngine()
	{
		queries = new RAZQuery[0];
		queryDetails = null;
	}
	
	/**
	 * Leaves queries null until interpret assigns it, so interpret must run before getQueries; the
	 * IDs go to the inherited fields that interpret reads throughout.
	 */
	public RAZEngine(Long  dbID, HttpServletRequest httpServletRequest)
	{
		super(dbID, httpServletRequest);
	}
	
	public RAZEngine(Long dbID, Long clusterID, HttpServletRequest httpServletRequest)
	{
		super(dbID, clusterID, httpServletRequest);
	}
	
	public RAZEngine(Long dbID, Long clusterID, Long tableID, HttpServletRequest httpServletRequest)
	{
		super(dbID, clusterID, tableID, httpServletRequest);
	}
	
	/**
	 * Results are stored in queries and queryDetails rather than returned; any exception,
	 * including the size check, leaves both empty.
	 */
	public void interpret(String query)
	{
		Long startRAZTime = System.currentTimeMillis();
		try
		{
			RAZThreadLocal.init();
			NLPTracer.startMethodAction("RAZEngine.interpret", new StringTrace("processing  " + query), Boolean.TRUE, LogTextColor.RED);
			// A string that parses as a JSON object is treated as an autosuggestion payload,
			// anything else as plain text.
			Boolean isJSONValue = isJSONObject(query);
			if(isJSONValue)
			{
				ASInterpreter asInterpreter = new ASInterpreter();
				MetaDataHolder metaDataHolder = new MetaDataHolder(dbID, clusterID, tableID, httpServletRequest);
				// Fills metaDataHolder from the payload; the ASQueryDetails read next come from
				// it.
				JSONToASQueryDetails.updatedMetaDataHolder(query, Boolean.FALSE, metaDataHolder, Boolean.TRUE);
				ASQueryDetails asQueryDetails = metaDataHolder.getASQueryDetails();
				String userQuery = asQueryDetails.getCurrentQuery();
				ASSpan[] currentOrgASSpans = asQueryDetails.getCurrentASSpans();
				
				// Uses >=, so a query exactly at the limit is also rejected; the thrown exception
				// reaches the outer catch and empties the results.
				if(userQuery != null && userQuery.length() >= RAZConstants.MAX_CHARACTERS_ALLOWED_IN_QUERY)
				{
					throw new Exception("Query is size exceeds 500. So, request is killed");
				}
				
				// The tokenized spans drive interpretation, while the refined spans, derived from
				// both the current and the tokenized spans, are used only to build the
				// entered-token JSON near the end.
				ASSpan[] tokenizedOrgASSpans = asInterpreter.getModifiedOrgASSpans(metaDataHolder, Boolean.FALSE);
				ASSpan[] refinedASSpans = asInterpreter.getRefinedOrgSpans(currentOrgASSpans, tokenizedOrgASSpans);
				queryDetails = asInterpreter.getNLPQueryDetails(userQuery, asQueryDetails.getOrgQueryTokens(), asQueryDetails.getStdQueryTokens(), asQueryDetails.getStemmedQueryTokens(), tokenizedOrgASSpans, dbID, clusterID, httpServletRequest);
				ConversationEngine convEngine = new ConversationEngine();
				// queryDetails is replaced by the conversation engine's result before
				// interpretation, so interpretation works on that follow-up view of the query.
				queryDetails = convEngine.getFollowUpQueryDetails(query, queryDetails, dbID, httpServletRequest);	
				asInterpreter.getCurrentQueryTemplate(tokenizedOrgASSpans, queryDetails, dbID, clusterID, httpServletRequest);
				InterpretationEngine interpretationEngine = new InterpretationEngine();
				queries = interpretationEngine.interpret(queryDetails, InterpretationEngineConstants.BEST_GRAPHS_LIMITCOUNT, dbID, clusterID, tableID, httpServletRequest);
				// Runs only when the flag is on and the details count as incomplete; the handler
				// may replace the whole result array.
				if(handleIncomplete && IncUtils.isIncomplete(queryDetails))
				{
					IncHandlerInterface incompleteQueryHandler = RAZUtil.getIncompleteSentenceHandlerInterface();
					queries = incompleteQueryHandler.handleIncompleteQuery(queries, metaDataHolder);
				}
				//Stats Update
				String [] connectorList = DataModelAPI.getIntegrationConnectorList(dbID, clusterID, httpServletRequest);
				// The connector list is fetched outside the inner try, so a failure there aborts
				// the whole interpretation, while failures inside only log. One connector maps
				// through StatsConstants, two or more give MULTI_CONNECTOR, none gives
				// NO_CONNECTOR.
				String dbConnectortype = "NO_CONNECTOR";
				try 
				{
					if(connectorList.length == 0) 
					{
						dbConnectortype = "NO_CONNECTOR";
					}
					else if(connectorList.length > 1) 
					{
						dbConnectortype = "MULTI_CONNECTOR";
					}
					else 
					{
						dbConnectortype = StatsConstants.getConnectorType(connectorList[0]);
					}
					NLPTracer.updateStats("DB_CONNECTOR_TYPE", new StringStats(dbConnectortype));
					// A failure reading the current user is caught below and only skips the
					// remaining stats.
					User user = IAMUtil.getCurrentUser();
					String userCountry = user.getCountry();
					String userLanguage = user.getLanguage();
					String userTimeZone = user.getTimezone();
					NLPTracer.updateStats("USER_COUNTRY", new StringStats(userCountry));
					NLPTracer.updateStats("USER_LANGUAGE", new StringStats(userLanguage));
					NLPTracer.updateStats("USER_TIMEZONE", new StringStats(userTimeZone));
				} 
				catch (Exception e) 
				{
					LOGGER.log(Level.INFO, "Error occurred in uploading stats");
				}
				
				// Must follow interpretation and incomplete handling, since the token JSON is
				// built from the RAZ details of the final queries.
				JSONArray enteredQueryTokens = getEnteredQueryTokens(refinedASSpans, dbID, httpServletRequest);
				queryDetails.setEnteredQueryJSONArr(enteredQueryTokens);
				// Taken from the final result array and kept in the inherited field.
				previousConversationDetails = convEngine.getPreviousConversationDetails(queries);
			}
			else
			{
				NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
				queryDetails = nlpCoreEngine.processSentence(query, Boolean.FALSE, dbID, clusterID, httpServletRequest);
				InterpretationEngine interpretationEngine = new InterpretationEngine();
				queries = interpretationEngine.interpret(queryDetails, InterpretationEngineConstants.BEST_GRAPHS_LIMITCOUNT, dbID, clusterID, tableID, httpServletRequest);
			}
			// Timing is traced and recorded as a stat for both paths; after an exception none of
			// this runs.
			Long endRAZTime = System.currentTimeMillis();
			NLPTracer.endMethodAction("RAZEngine.interpret", new StringTrace(""), Boolean.TRUE, startRAZTime, endRAZTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.RED);
			NLPTracer.updateStats("RAZEngine.interpret", new LongStats(endRAZTime - startRAZTime));
			// Reads queryDetails, which both paths have set by this point.
			LogSentence.logSentence(query, queryDetails.getOrgTokens(), queryDetails.getNERTags());
			// Copied before the finally block clears thread-local state.
			nlpTracerInHTML = NLPTracer.getHTMLTraceString();
			traceManager = RAZThreadLocal.getTraceManager();
			nlpStats = NLPTracer.getStats();
		}
		catch(Exception e)
		{
			// Resets to an empty array and a fresh QueryDetails so callers get no partial results;
			// the tracing fields keep whatever they held before.
			LOGGER.log(Level.WARNING, "Some Exception occured in RAZ ", e);
			queries = new RAZQuery[0];
			queryDetails = new QueryDetails();
		}
		finally
		{
			// Runs on success and failure, pairing with the init at the start of the try.
			RAZThreadLocal.cleanAll();
		}
	}
	
	/**
	 * Collects per-span metadata from the current results, then turns the refined spans into JSON
	 * with an empty table-to-column map; any exception yields an empty array.
	 */
	private JSONArray getEnteredQueryTokens(ASSpan[] refinedASSpans, Long dbID, HttpServletRequest request) {
		try
		{
			Map<Span, List<MetaDataInfo>> existingSpanWiseColDetails = new HashMap<>();
			Map<Span, List<MetaDataInfo>> topMostCombExistingSpanWiseColDetails = new HashMap<>();
			Map<String, Set<String>> tableVSColumns = new HashMap<>();
			ASInterpreter asInterpreter = new ASInterpreter();
			asInterpreter.appendExistingSpanWiseMetaDataInformation(getRAZDetails(), topMostCombExistingSpanWiseColDetails, existingSpanWiseColDetails);
			SuggestionToJSON suggestionsToJson = new SuggestionToJSON();
			return suggestionsToJson.getCurrentQueryJSON(refinedASSpans, existingSpanWiseColDetails, tableVSColumns, dbID, clusterID, request);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while getting entered query tokens", e);
		}
		return new JSONArray();
	}
	
	/**
	 * One RAZDetails per query, in the same order as queries.
	 */
	private RAZDetails[] getRAZDetails()
	{
		List<RAZDetails> razDetailsList = new ArrayList<>();
		for(RAZQuery razQuery : queries)
		{
			razDetailsList.add(razQuery.getRAZDetails());
		}
		return razDetailsList.toArray(new RAZDetails[razDetailsList.size()]);
	}
	
	/**
	 * Builds a new array of wrappers on each call, one per stored query in the same order; throws
	 * if queries is still null.
	 */
	public RAZQuery[] getQueries() {
		RAZQueryWithChartInfo[] razQueryWithChartInfo = new RAZQueryWithChartInfo[queries.length];
		for(int i = 0; i < queries.length; i++)
		{
			razQueryWithChartInfo[i] = new RAZQueryWithChartInfo(queries[i]);
		}
		return razQueryWithChartInfo;
	}
	
	public QueryDetails getQueryDetails() {
		return queryDetails;
	}

	/**
	 * Non-JSON input is returned unchanged; for JSON the "eq" text is joined with "peq" when
	 * present, e.g. {"eq":"sales by ","peq":"region"} gives "sales by region". JSON without "eq"
	 * and any exception give null.
	 */
	public static String getUserQuery(String query) throws JSONException
	{
		try 
		{
			if(isJSONObject(query)) 
			{
				JSONObject jsonObject = new JSONObject(query);
				if(jsonObject.has("eq")) 
				{
					String eq = (String) jsonObject.get("eq");
					String peq = "";
					if(jsonObject.has("peq")) 
					{
						peq = (String) jsonObject.get("peq");
					}
					if(peq != null) 
					{
						eq = eq + peq;
					}
					return eq;	
				}
			}
			else 
			{
				return query;
			}
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception occured while getting the user query from the json",e);
		}
		return null;
	}
	
	/**
	 * True only for a JSON object carrying a "qd" key; plain text and other JSON give false.
	 */
	public static Boolean isConversationQuery(String query)
	{
		if(isJSONObject(query))
		{
			JSONObject obj = new JSONObject(query);
			return obj.has("qd");
		}
		return false;
	}
	
	/**
	 * Detection works by attempting a parse, so JSON arrays and malformed text both count as not a
	 * JSON object.
	 */
	public static Boolean isJSONObject(String query)
	{
		try
		{
			new JSONObject(query);
			return Boolean.TRUE;
		}
		catch(JSONException e)
		{
			return Boolean.FALSE;
		}
	}

	
	public Boolean getHandleIncomplete() {
		return handleIncomplete;
	}

	public void setHandleIncomplete(Boolean handleIncomplete) {
		this.handleIncomplete = handleIncomplete;
	}

	/**
	 * One line per query using the platform line separator; empty when there are no results.
	 */
	@Override
	public String toString() {
		String newLine = System.getProperty("line.separator");
		StringBuilder queriesBuilder = new StringBuilder("");
		if(queries != null)
		{
			for(RAZQuery query : queries)
			{
				queriesBuilder.append(query.toString());
				queriesBuilder.append(newLine);
			}
		}
		return queriesBuilder.toString();
	}
	
}
