/*
 * Turns a database's columns into suggested queries and returns them as a JSON string. Columns
 * come either straight from the caller or from the measures, dimensions and criteria that
 * RAZEngine reads out of a query JSON. A call with no columns gives the database's general
 * suggestions: they are read from DataModelHandler's cache, rebuilt when missing, empty, in
 * another language or not permitted, and then filtered against recent queries. Each path sets
 * request context, language and service name in NLPThreadLocal, picks an integration-specific or
 * plain QueryGenerator, and closes the thread-local in a finally block. Generation errors are
 * logged rather than thrown, so callers usually get JSON with an empty suggestion list plus timing
 * fields.
 */
package com.zoho.nlp.raz.querysuggestion;

import com.zoho.nlp.dataholder.Column;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querysuggestion.GeneratedQueriesHolder;
import com.zoho.nlp.querysuggestion.GeneratedQuery;
import com.zoho.nlp.querysuggestion.datamodel.GenerationLevel;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.engine.RAZEngine;
import com.zoho.nlp.raz.querysuggestion.util.QueryGeneratorUtils;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class QueryGeneratorEngine {
	private final static Logger LOGGER = Logger.getLogger(QueryGeneratorEngine.class.getName());
	/**
	 * Set once per engine and passed to every generator and cache call, so one instance serves
	 * exactly one database.
	 */
	private final DBDetails dBDetails;
	/**
	 * Always "RAZ"; it is the value stored under NLP_THREADLOCAL_SERVICE_NAME on every path.
	 */
	private final String serviceName;
	
	public QueryGeneratorEngine(DBDetails dBDetails) {
		this.dBDetails = dBDetails;
		this.serviceName = "RAZ";
	}

	/**
	 * To return query generator instance based on RAZ or integration requests.
	 *
	 * @param dBDetails the database details
	 * @param serviceRequestContext the service request context
	 * @param language the language
	 * @return query generator instance
	 * @throws Exception the exception
	 */
	private QueryGenerator getQueryGeneratorInstance(DBDetails dBDetails,Object serviceRequestContext, Language language) throws Exception {
		// If the integration check or the connector-list fetch throws, the error is logged and the
		// plain QueryGenerator below is returned instead.
		try {
			if (RAZDataModelAPI.isIntegratedDB(dBDetails)) {
				return new IntegrationSpecificQueryGenerator(dBDetails,RAZDataModelAPI.getIntegrationConnectorList(dBDetails),serviceRequestContext, language);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in creating query generator instance", e);
		}
		return new QueryGenerator(dBDetails,serviceRequestContext, language);
	}
	
	public String getQuerySuggestion(Object serviceContext) throws Exception {
		// Convenience form with an empty recent-query set and English as the language.
		return getQuerySuggestion(new HashSet<String>(), serviceContext , Language.ENGLISH);
	}
	
	public String getQuerySuggestion(Object serviceContext, Language ziaLanguage) throws  Exception{
		return getQuerySuggestion(new HashSet<String>(), serviceContext , ziaLanguage);
	}
	
	/**
	 * Returns the suggestion JSON for only the last RAZQuery interpreted, because the loop
	 * overwrites the result each time; with no interpreted queries it returns "{}".
	 */
	public String getQuerySuggestion(String queryJSON, GenerationLevel generationLevel,Object serviceContext,Language ziaLanguage) throws Exception {
		String querySuggestionJSON = "{}";
		RAZEngine nlpEngine =  new RAZEngine(dBDetails);
		// Interpretation runs before the try block, so an exception from RAZEngine reaches the
		// caller instead of turning into "{}".
		nlpEngine.interpret(queryJSON,serviceContext,ziaLanguage,null);
		RAZQuery[] nlpQueryOutput = nlpEngine.getQueries();
		try {
			// getSuggestedQueries sets these same attributes again, and it closes the thread-local
			// in its own finally block on every pass through the loop.
			NLPThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			NLPTracer.startMethodAction("QuerySuggestor.getQuerySuggestions",new StringTrace("QuerySuggestor.getQuerySuggestions"),Boolean.TRUE,LogTextColor.BLUE);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", ziaLanguage);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME",serviceName );
			for (RAZQuery razQuery : nlpQueryOutput) {
				querySuggestionJSON = getSuggestedQueries(getColumns(razQuery), generationLevel, serviceContext, ziaLanguage);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured while generating queries ",ex);
			return querySuggestionJSON;
		} finally {
			NLPThreadLocal.close();
		}
		return querySuggestionJSON;
	}
	
	/**
	 * Collects measures first, then dimensions, then criteria, into one list; with 2 measures, 1
	 * dimension and 1 criterion, indexes 0 and 1 are measures, 2 is the dimension and 3 is the
	 * criterion.
	 */
	public List<Column> getColumns(RAZQuery razQuery){
		List<Column> columns= new ArrayList<Column>();
		for(Measure measure:razQuery.getMeasures()) {
			columns.add(measure);
		}
		for(Dimension dimension:razQuery.getDimensions()) {
			columns.add(dimension);
		}
		for(Criteria criteria:razQuery.getCriteria()) {
			columns.add(criteria);
		}
		return columns;
	}
	
	/**
	 * Same as the four-argument form with GenerationLevel.ALL.
	 */
	public String getQuerySuggestion(List<Column> column,Object serviceRequestContext,Language ziaLanguage) throws Exception {
		return getSuggestedQueries(column, GenerationLevel.ALL,serviceRequestContext,ziaLanguage);
	}


	public String getQuerySuggestion(List<Column> column,
			GenerationLevel generationLevel, Object serviceRequestContext,
			Language ziaLanguage) throws Exception {
		return getSuggestedQueries(column, generationLevel,serviceRequestContext,ziaLanguage);
	}

	/**
	 * Builds suggestions from the given columns and wraps them, with elapsed time and trace text,
	 * into a JSON string; nothing is cached here.
	 */
	private String getSuggestedQueries(List<Column> column,
			GenerationLevel generationLevel,Object serviceRequestContext,Language ziaLanguage) throws Exception  {
		JSONObject querySuggestionJSON = new JSONObject();
		try {
			Long startTime = System.currentTimeMillis();
			List<GeneratedQuery> suggestedQueries = new ArrayList<>();
			// When the language is not enabled, the thread-local is not set up and
			// suggestedQueries stays empty, but the JSON is still built with timing fields.
			if (RAZUtil.isQuerySuggestionsEnabledForLanguage(ziaLanguage)) {
				NLPThreadLocal.init();
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceRequestContext);
				NLPTracer.startMethodAction("QuerySuggestor.getQuerySuggestions",new StringTrace("QuerySuggestor.getQuerySuggestions"),Boolean.TRUE,LogTextColor.BLUE);
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", ziaLanguage);
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME",serviceName );
				// The inner catch means a failing generator still yields JSON with an empty list
				// and the timings, rather than the bare "{}" of the outer catch.
				try {
					QueryGenerator queryGenerator = getQueryGeneratorInstance(dBDetails,serviceRequestContext, ziaLanguage);
					GeneratedQueriesHolder generatedQueryInfo = queryGenerator.createQuerySuggestions(column,generationLevel,ziaLanguage);
					suggestedQueries = generatedQueryInfo.getGeneratedQueries();
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception occurred while getting suggested queries", e);
				}
			}
			SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
			querySuggestionJSON = suggestionToJSON.getInitialQuerySuggestionJSON(suggestedQueries);
			Long endTime = System.currentTimeMillis();
			NLPTracer.endMethodAction("QuerySuggestor.getQuerySuggestions",new StringTrace("QuerySuggestor.getQuerySuggestions"),startTime,endTime,TimeNotation.MILLI_SECOND,Boolean.TRUE,LogTextColor.BLUE);
			Long timeTaken = NLPTracerUtil.getTimeInMilliseconds(TimeNotation.MILLI_SECOND,startTime,endTime);
			// "nlplogs" holds the time between the two timestamps, as NLPTracerUtil returns it in
			// milliseconds.
			querySuggestionJSON.put("nlplogs",timeTaken);
			String [] nlpTracers = NLPTracer.getHTMLTraceString();
			// Only the second element of the HTML trace array is stored as "timelog"; a null or
			// shorter array leaves the key out.
			if (nlpTracers != null && nlpTracers.length >= 2) {
				querySuggestionJSON.put("timelog",nlpTracers [1]);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured", ex);
		} finally {
			NLPThreadLocal.close();
		}
		// If the outer catch runs before querySuggestionJSON is reassigned, this is the empty
		// JSONObject and the result is "{}".
		return querySuggestionJSON.toString();
	}
	
	
	/**
	 * Generate suggestions based on context.
	 *
	 * @param recentQueries the recent queries
	 * @param serviceRequestContext the service request context
	 * @param ziaLanguage the zia language
	 * @return the query suggestion
	 * @throws Exception the exception
	 */
	public String getQuerySuggestion(Set<String> recentQueries, Object serviceRequestContext, Language ziaLanguage) throws Exception {
		JSONObject querySuggestionJSON = new JSONObject();
		try {
			Long startTime = System.currentTimeMillis();
			List<GeneratedQuery> suggestedQueries = new ArrayList<>();
			if (RAZUtil.isQuerySuggestionsEnabledForLanguage(ziaLanguage)) {
				try {
					NLPThreadLocal.init();
					NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceRequestContext);
					NLPTracer.startMethodAction("QuerySuggestor.getQuerySuggestions",new StringTrace("QuerySuggestor.getQuerySuggestions"),Boolean.TRUE,LogTextColor.BLUE);
					NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", ziaLanguage);
					NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME",serviceName );
					GeneratedQueriesHolder generatedQueryInfo;
					// Cluster-based databases cache per database id plus cluster ids, so each
					// cluster set gets its own entry.
					if (!dBDetails.isClusterBased()) {
						generatedQueryInfo = DataModelHandler.getGeneratedQueries(dBDetails.getDbId());
					} else {
						generatedQueryInfo = DataModelHandler.getGeneratedQueries(dBDetails.getDbId(), dBDetails.getClusterIds());
					}
					// A cache entry built for another language is logged and treated as missing,
					// which forces regeneration below.
					if(generatedQueryInfo != null && !generatedQueryInfo.getLanguage().equals(ziaLanguage))  {
						LOGGER.log(Level.SEVERE, "Language stored in cache ({0}) and language in current request ({1}) differs.", new Object[]{ generatedQueryInfo.getLanguage(), ziaLanguage });
						generatedQueryInfo = null;
					}
					// Starts TRUE so that, with nothing cached, only the null check drives
					// regeneration; the permission check runs only on a cached entry.
					Boolean isAllSelectedColumnsPermitted = Boolean.TRUE;
					if(generatedQueryInfo != null) {
						isAllSelectedColumnsPermitted = DataModelHandler.isPermitted(generatedQueryInfo.getSelectedIDHolders(), dBDetails);
					}
					QueryGenerator queryGenerator = getQueryGeneratorInstance(dBDetails, serviceRequestContext, ziaLanguage);
					// Regenerates when there is no usable entry, when the entry has no queries, or
					// when the selected columns are not all permitted, and then stores the result
					// back under the same key as the lookup above.
					if (generatedQueryInfo == null || generatedQueryInfo.getGeneratedQueries().isEmpty() || !isAllSelectedColumnsPermitted) {
						// Integration databases call createQuerySuggestions through the
						// IntegrationSpecificQueryGenerator type; other databases use the base
						// type.
						if (queryGenerator instanceof IntegrationSpecificQueryGenerator) {
							IntegrationSpecificQueryGenerator generator=(IntegrationSpecificQueryGenerator) queryGenerator;
							generatedQueryInfo = new GeneratedQueriesHolder(generator.createQuerySuggestions(), ziaLanguage);
						} else {
							generatedQueryInfo = new GeneratedQueriesHolder(queryGenerator.createQuerySuggestions(), ziaLanguage);
						}
						if (!dBDetails.isClusterBased()) {
							DataModelHandler.storeGeneratedQueries(dBDetails.getDbId(), generatedQueryInfo);
						} else {
							DataModelHandler.storeGeneratedQueries(dBDetails.getDbId(), dBDetails.getClusterIds(), generatedQueryInfo);
						}
					}
					// Filters the cached or fresh queries against recentQueries; the cache keeps
					// the unfiltered list.
					suggestedQueries = QueryGeneratorUtils.removeDuplicateQueries(generatedQueryInfo.getGeneratedQueries(), recentQueries);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception occurred while getting suggested queries", e);
				}
			}
			SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
			querySuggestionJSON = suggestionToJSON.getInitialQuerySuggestionJSON(suggestedQueries);
			Long endTime = System.currentTimeMillis();
			NLPTracer.endMethodAction("QuerySuggestor.getQuerySuggestions",new StringTrace("QuerySuggestor.getQuerySuggestions"), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
			Long timeTaken = NLPTracerUtil.getTimeInMilliseconds(TimeNotation.MILLI_SECOND,startTime,endTime);
			querySuggestionJSON.put("nlplogs",timeTaken);
			String [] nlpTracers = NLPTracer.getHTMLTraceString();
			if (nlpTracers != null && nlpTracers.length >= 2) {
				querySuggestionJSON.put("timelog",nlpTracers [1]);
			}
		} finally {
			NLPThreadLocal.close();
		}
		return querySuggestionJSON.toString();
	}
	
	
}
