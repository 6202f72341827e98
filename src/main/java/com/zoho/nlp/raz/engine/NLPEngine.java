/*
 * Base class for NLP engines. It holds the request context, meaning the database, cluster and
 * table IDs and the servlet request, and it holds the trace and stats results that a subclass
 * stores after a run. The getters expose those results and return null when a subclass has not
 * filled them.
 */
package com.zoho.nlp.raz.engine;

import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.trace.TraceManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NLPEngine
{
	private static final Logger LOGGER = Logger.getLogger(NLPEngine.class.getName());
	
	/**
	 * The IDs stay null when a shorter constructor is used.
	 */
	protected Long dbID = null;
	protected Long clusterID = null;
	protected Long tableID = null;

	protected HttpServletRequest httpServletRequest = null;

	protected TraceManager traceManager = null;
	/**
	 * Holds two elements: index 0 is the trace HTML and index 1 is the time log HTML.
	 */
	protected String[] nlpTracerInHTML;
	protected Map<String, Stats> nlpStats;
	
	protected JSONArray previousConversationDetails;

	/**
	 * Only this constructor pre-allocates the trace array and stats map. The others leave both
	 * null until a subclass assigns them, which the getters below check for.
	 */
	public NLPEngine()
	{
		nlpTracerInHTML = new String[2];
		nlpStats = new LinkedHashMap<String, Stats>();
	}
	
	public NLPEngine(Long dbID, HttpServletRequest httpServletRequest)
	{
		this.dbID = dbID;
		this.httpServletRequest = httpServletRequest;
	}
	
	public NLPEngine(Long dbID, Long clusterID, HttpServletRequest httpServletRequest)
	{
		this.dbID = dbID;
		this.clusterID = clusterID;
		this.httpServletRequest = httpServletRequest;
	}
	
	public NLPEngine(Long dbID, Long clusterID, Long tableID, HttpServletRequest httpServletRequest)
	{
		this.dbID = dbID;
		this.clusterID = clusterID;
		this.tableID = tableID;
		this.httpServletRequest = httpServletRequest;
	}

	/**
	 * Returns null until a subclass has set traceManager after a run.
	 */
	public String getNLPTimeStats()
	{
		String jsonOutput;
		if( traceManager != null )
		{
			jsonOutput = traceManager.getTimeStatsJson();
			return jsonOutput;
		}
		return null;
	}

	public String getNLPTraceJSON()
	{
		String jsonOutput;

		if( traceManager != null )
		{
			// The JSON text is returned as built, with its escape sequences kept. For example,
			// a\"b stays a\"b.
			jsonOutput = traceManager.toJSONArray().toString();
			return jsonOutput;
		}
		return null;
	}

	public String getNLPTraceHTML()
	{
		String nlpTrace;

        // Requires both elements to be present even though only index 0 is read, matching the
        // check in getTimeLogHTML.
        if (nlpTracerInHTML == null || nlpTracerInHTML.length < 2) {
            return null;
        }
        
        nlpTrace = nlpTracerInHTML[0];
		return nlpTrace;
	}

	public String getTimeLogHTML()
	{
		String timeLog;
		if (nlpTracerInHTML == null || nlpTracerInHTML.length < 2)
		{
			return null;
		}
		timeLog = nlpTracerInHTML[1];
		return timeLog;
	}
	
	public Map<String, Stats> getNLPStats()
	{
		return nlpStats;
	}
	
	public JSONArray getPreviousConversationDetails()
	{
		return previousConversationDetails;
	}
	
	/**
	 * The function collects the performance stats from the nlpStats
	 * and puts into a JSON object. The JSON object is converted into
	 * String and returned to the caller.
	 * 
	 * @return String This contains performance stats in JSON
	 */
	public String getPerformanceStatsJSON()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			for(Map.Entry<String, Stats> entry : nlpStats.entrySet())
			{
				String moduleName = entry.getKey();
				Stats stats = entry.getValue();
				
				// Only integer and long stats go into the JSON, each as its string form. Other
				// stats kinds are left out.
				if (stats instanceof IntegerStats || stats instanceof LongStats)
				{
					jsonObj.put( moduleName, stats.getStatsInStr() );
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a null stats map, is logged, and the object built so far is
			// returned. With a null map that is "{}".
			LOGGER.log(Level.SEVERE,"Exception occured", e);
		}
		
		return jsonObj.toString();
	}
	
}
