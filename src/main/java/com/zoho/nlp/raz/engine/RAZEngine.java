/*
 * Turns a user's natural-language question into structured query results for one database and
 * keeps them on the engine for the caller to read. The main interpret call opens or reuses a
 * thread-local request scope. A JSON auto-suggestion payload is turned into query details either
 * by a configured extraction engine or by the auto-suggestion interpreter; plain text goes to
 * interpretQuery. Details flagged as complex can first go through a complex query engine fed with
 * earlier conversation responses. Results land in the shared nlpQueries and queryDetails fields,
 * which the getters, isComplexQuery, getCodeWiseExceptions and the DB query step read afterwards.
 * The synonym, data model refresh and JSON rebuild helpers each run inside their own thread-local
 * scope.
 */
package com.zoho.nlp.raz.engine;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreConfigurations;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.NLPRequestType;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.aql.dataholder.AQLQuery;
import com.zoho.nlp.aql.dbquery.DBQueryContext;
import com.zoho.nlp.aql.dbquery.DBQueryType;
import com.zoho.nlp.aql.dbquery.DefaultDBQueryContext;
import com.zoho.nlp.autosuggestion.ASEngineAPI;
import com.zoho.nlp.autosuggestion.ASEngineAPIFactory;
import com.zoho.nlp.autosuggestion.datastructure.ASMetaDataHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.context.ComplexSkillQuery;
import com.zoho.nlp.conversation.context.ComplexSkillResponse;
import com.zoho.nlp.conversation.context.ContextHandler;
import com.zoho.nlp.conversation.context.ConversationContext;
import com.zoho.nlp.conversation.context.FollowUpType;
import com.zoho.nlp.conversation.context.SkillQueryResponse;
import com.zoho.nlp.conversation.context.SkillResponse;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Meta;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.NLPEngine;
import com.zoho.nlp.exception.ErrorCode;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.interpreter.NLPInterpreterUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.phrasepredictor.markov.MarkovPhrasePredictor;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.HybridFlowSwitcher;
import com.zoho.nlp.raz.RAZCoreImpl;
import com.zoho.nlp.raz.aql.AQLQueryExtractor;
import com.zoho.nlp.raz.autosuggestion.interpretation.RAZASInterpreter;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.RAZPhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.ndfa.RAZNDFAPhrasePredictor;
import com.zoho.nlp.raz.complexqueries1.CQServiceToolKitFactory;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryResult;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryServiceToolKit;
import com.zoho.nlp.raz.complexqueries1.engine.ComplexQueryEngine;
import com.zoho.nlp.raz.complexqueries1.extraction.ExtractorImplementation;
import com.zoho.nlp.raz.complexqueries1.interpretation.InterpreterImplementation;
import com.zoho.nlp.raz.complexqueries1.util.ComplexQueryUtil;
import com.zoho.nlp.raz.complexqueries1.util.JsonQDConverter;
import com.zoho.nlp.raz.conversation.ConvCoreEngine;
import com.zoho.nlp.raz.conversation.ConvNERInterpreter;
import com.zoho.nlp.raz.conversation.OpenAIConversation;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASInterpreter;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.RAZQueryType;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.dbquery.DBQuery;
import com.zoho.nlp.raz.dbquery.DBQueryFactory;
import com.zoho.nlp.raz.incomplete.IncompleteInterpreter;
import com.zoho.nlp.raz.narrationEngine.dataHolder.RAZQueryWithChartInfo;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.tools.LogSentence;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StatsConstants;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RAZ Engine interprets natural language queries into RAZ queries.
 */
public class RAZEngine extends NLPEngine {

	private static final Logger LOGGER = Logger.getLogger(RAZEngine.class.getName());
	
	/**
	 * Starts as true, but the native extraction path recomputes it on every interpret from
	 * configuration and language, so a value given to the setter lasts only until that path runs
	 * again.
	 */
	private Boolean handleIncomplete = true;
	
	/**
	 * Read by interpret only for conversational queries that use an extraction engine: its skill
	 * type and the holder itself are copied into the conversation object before follow-up
	 * resolution, and it is dereferenced there.
	 */
	private SkillDetails skillInfoHolder;
	
	/**
	 * Placed into the thread local by reference whenever interpret opens a new scope, so later
	 * edits to this map are seen by the next interpretation.
	 */
	private Map<String, Object> userPropertiesMap = new HashMap<>();

	/**
	 * 
	 * The default constructor.
	 */
	public RAZEngine() {
		// Starts with an empty array rather than null, so getQueries, isComplexQuery and toString
		// work before the first interpret call.
		nlpQueries = new RAZQuery[0];
		queryDetails = null;
	}

	/**
	 * It creates an instance of RAZ Engine object with the given parameters for the
	 * default DB query context.
	 *
	 * @param dbDetails The Database Details object.
	 */
	public RAZEngine(DBDetails dbDetails) {
		// Uses the default DB query context; whether interpret attaches DB queries depends on the
		// query type that context reports.
		super(dbDetails, "RAZ", new DefaultDBQueryContext());
	}
	
	public RAZEngine(DBDetails dbDetails, Boolean detectVisualization) {
		super(dbDetails, "RAZ", new DefaultDBQueryContext());
		// The flag is passed to every NLPInterpreterUtil.interpret call this engine makes,
		// including the ones that rebuild previous meta.
		this.detectVisualization = detectVisualization;
	}

	/**
	 * It creates an instance of RAZ Engine object with the given parameters for the
	 * specified DB query context.
	 *
	 * @param dbDetails      The Database Details object.
	 * @param dbQueryContext The context used by <code>DBQueryFactory</code> to get
	 *                       the <code>DBQuery</code> implementation.
	 */
	public RAZEngine(DBDetails dbDetails, DBQueryContext dbQueryContext) {
		super(dbDetails, "RAZ", dbQueryContext);
	}
	
	public RAZEngine(DBDetails dbDetails, DBQueryContext dbQueryContext, Boolean detectVisualization) {
		super(dbDetails, "RAZ", dbQueryContext);
		this.detectVisualization = detectVisualization;
	}

	/**
	 * Interprets the specified query.
	 * 
	 * Suppose if there are multiple responses returned for the query, then all the
	 * NLP Query objects for each response can be retrieved with <code>getQueries()</code>.
	 *
	 */
	public void interpret(String query, Object serviceContext) throws Exception {
		// Defaults to English and no skill configuration; with no skill configuration the complex
		// query flow is skipped, because it needs the diagnostic insights skill to be allowed.
		interpret(query, serviceContext, Language.ENGLISH, null);
	}
	
	@Override
	public void interpret(String query, Object serviceContext, Language language, SkillConfiguration skillConfiguration) throws Exception {
		// Passes true for the old conversation flow, so a null previous query details is looked up
		// again from the query and database.
		interpret(query, null, serviceContext, language, skillConfiguration, true);
	}
	
	public void interpret(String query, QueryDetails prevQueryDetails, Object serviceContext, Language language, SkillConfiguration skillConfigurations) throws Exception {
		// Passes false, so the given previous query details are used as they are, even when null.
		interpret(query, prevQueryDetails, serviceContext, language, skillConfigurations, false);
	}
	/**
	 * Fills nlpQueries and queryDetails for the query. Any exception inside is logged and
	 * swallowed: both fields are reset to an empty array and null, and an NLPException is also
	 * handed to the conversation object when one exists, so callers check results rather than
	 * catch.
	 */
	public void interpret(String query, QueryDetails prevQueryDetails, Object serviceContext, Language language, SkillConfiguration skillConfigurations, Boolean isOldConvFlow) throws Exception {
		Long startRAZTime = System.currentTimeMillis();
		Boolean isThreadLocalInitialised = false;
		try {
			// A new scope is opened only when none exists or the new conversation flow is off; the
			// flag records that, so the finally block closes only a scope this call opened and
			// leaves an enclosing caller's scope open.
			if(!NLPThreadLocal.isInitialized() || !NLPUtil.isConversationNewFlow()) {
				NLPThreadLocal.init();
				isThreadLocalInitialised = true;
				
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
				
				// Setting serviceName in case RAZ is invoked from any other Service
				if(serviceName != null) {
					NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
				}
				
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
					
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS", new LinkedList<NLPException>());
				
				// The live map is stored, not a copy, so properties added through setUserProperty
				// reach code that reads this attribute.
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP", userPropertiesMap);
				
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_NLP_DATABASE_SEAL_MODE", SealMode.HEAVY_WEIGHT);
				
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbDetails.getDbId());
				
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_TYPE", NLPRequestType.ASK_ZIA);
			}
			
			// Setting isTestMode flag
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_IS_TEST_MODE", getIsTestingMode());
			
			NLPTracer.startMethodAction("RAZEngine.interpret", new StringTrace("processing  "+query), true, LogTextColor.RED);
		
			LOGGER.log(Level.INFO, "User Props: {0}", userPropertiesMap.toString());
			// Get the Previous Query Details if it is not sent through API
			if(prevQueryDetails == null && isOldConvFlow) {
				// Only the old conversation flow fetches stored previous details; callers of the
				// five-argument overload supply their own or none.
				prevQueryDetails = RAZConversation.getPrevQueryDetails(query, dbDetails);
			}
			
			// Getting the NLPConversation object
			nlpConversation = NLPUtil.getNLPConvImpl(this, query, serviceContext, language, skillConfigurations, true);
			
			// Update properties of Stats
			NLPUtil.updateNLPStatsProperties();
			
			// Only a string that parses as a JSON object takes the auto-suggestion path; anything
			// else, such as the text sales by region, goes to interpretQuery.
			if(isJSONObject(query)) {
				// Accents are normalised before the JSON handler parses the payload, so the spans
				// and the current query are built from the normalised text.
				query = AccentNormalizerUtil.normalizeAccents(query);
				
				ASEngineAPI aSEngineAPI = ASEngineAPIFactory.getASEngineAPIImpl();
				ASJSONHandlerInterface aSJSONHandler = aSEngineAPI.getASJSONHandlerFactory().getInstance(query);
				
				// Default interpreter for ordinary queries; it is replaced below by a
				// conversational one when the query continues a conversation.
				ASInterpreter asInterpreter = new RAZASInterpreter(aSJSONHandler);
				
				if(nlpConversation != null) {
					nlpConversation.setASJSONHandler(aSJSONHandler);
				}
				Boolean isConvQuery = nlpConversation != null && nlpConversation.isConversationQuery();
				
				if(isConvQuery) {
					NLPTracer.updateStats("ISCONV", new IntegerStats(Integer.valueOf(1)));
					
					NLPTracer.updateStats("IS_INIT_CONV_REQUEST", RAZUtil.checkIfRequestIsInitConv(query));
					
					nlpConversation.setASJSONHandler(aSJSONHandler);
					
					// The previous details are cast here, so a non-null value must be a
					// RAZQueryDetails for a conversational query.
					RAZQueryDetails razPrevQueryDetails = (RAZQueryDetails) prevQueryDetails;
					
					NLPCoreAPI nLPCoreAPI = new RAZCoreImpl(new ConvNERInterpreter(razPrevQueryDetails));
					
					AggregateNamedEntityRecognizer aggregateNER = new AggregateNamedEntityRecognizer(nLPCoreAPI);
					
					// The conversational interpreter's recogniser is built from the previous query
					// details, so tokens in the follow-up are resolved against what the earlier
					// query used.
					asInterpreter = new ConvASInterpreter(
							new RAZPhrasePredictor(true, new MarkovPhrasePredictor(), new RAZNDFAPhrasePredictor()),
							new ConvCoreEngine(aggregateNER), aSJSONHandler);
					
				} else {
					NLPTracer.updateStats("ISCONV", new IntegerStats(Integer.valueOf(0)));
				}
						
				ASMetaDataHolder metaDataHolder = new ASMetaDataHolder(dbDetails);
				ASQueryDetails aSQueryDetails = aSJSONHandler.getASQueryDetails(query, false, false, true, dbDetails);
				metaDataHolder.setASQueryDetails(aSQueryDetails);
				// The details are read back from the holder, and the copy held there is what later
				// steps use.
				ASQueryDetails asQueryDetails = metaDataHolder.getASQueryDetails();
				String userQuery = asQueryDetails.getCurrentQuery();
				
				ASSpan[] currentOrgASSpans = asQueryDetails.getCurrentASSpans();
							
				NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
				NLPCoreConfigurations coreConfigurations = nlpCoreImpl.getNLPCoreConfigurations();
				
				int maxCharectersAllowedInQuery = coreConfigurations.getMaxCharectersAllowedInQuery();

				// The count of length of the user query should not exceed limit of characters allowed in query configured
				if (userQuery != null && userQuery.length() >= maxCharectersAllowedInQuery) {
					throw new NLPException(NLPExceptions.CHARACTER_COUNT_EXCEEDED, null, "Character Count in query exceeds limit of "+maxCharectersAllowedInQuery+".");
				}
				
				// Stored only after the length check, so a rejected query never sets this
				// attribute.
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_ISCONVERSATION", nlpConversation != null ? nlpConversation.isConversationQuery() : false);
				
				// Tokenised spans feed native extraction and the query template; the refined spans
				// below decide the hybrid switch and build the entered query tokens.
				ASSpan[] tokenizedOrgASSpans = asInterpreter.getModifiedOrgASSpans(metaDataHolder, false);
				ASSpan[] refinedASSpans = asInterpreter.getRefinedOrgSpans(currentOrgASSpans, tokenizedOrgASSpans);
				
				// Whether the query goes to the OpenAI-based flow depends on both the hybrid
				// setting for this database and the refined spans.
				Boolean isOpenAIQuery = HybridFlowSwitcher.isOpenAIQuery(RAZUtil.isHybridApproachEnabled(this.dbDetails), refinedASSpans);
				
				// A null result means no extraction engine applies, and the native interpreter
				// branch further down handles the query instead.
				RAZCoreImpl extractionEngineImpl = RAZUtil.getExtractionEngineImpl(skillConfigurations, query,
						isOpenAIQuery);
		
				if (extractionEngineImpl != null) {
					if (!isConvQuery) {
						queryDetails = extractionEngineImpl.getNLPQueryDetails(userQuery, asQueryDetails, dbDetails, serviceContext, skillConfigurations);
					} else {
						// The classifier type and skill holder are copied over before follow-up
						// resolution, which reads them.
						if(nlpConversation instanceof RAZConversation) {
							RAZConversation razConversation = (RAZConversation) nlpConversation;
							razConversation.setClassifierConvType(skillInfoHolder.getSkillType());
							razConversation.setSkillInfoHolder(skillInfoHolder);
						}
						// Follow up query detected
						queryDetails = nlpConversation.getFollowUpQueryDetails(queryDetails, prevQueryDetails, asQueryDetails, dbDetails, skillConfigurations);
						queryDetails.setSkillType("ZIA");
					}
					
					// Stores the engine's string form on the details, so the chosen extraction
					// engine can be read off the result.
					queryDetails.setExtractionEngineImpl(extractionEngineImpl.toString());
			
					// Check if the query is a complex query and perform processing with complex query engine
					if(queryDetails != null && queryDetails.isComplexQuery()) {
						NLPTracer.updateStats("SKILL_TYPE", new StringStats("INSIGHTS_AS_SKILL", true));
						NLPTracer.updateStats("SKILL_ACTION",
								new StringStats("", true));
						// The model name comes from the complex query extraction sub-skill; when
						// no model details exist it stays null and the flow below falls back.
						ModelDetails modelDetails = NLPUtil.getSubSkillModelDetails(skillConfigurations, "ZIA", "COMPLEX_QUERY_EXTRACTION");
						String model = null;
						if (modelDetails != null) {
							model = modelDetails.getModel();
						}
						// Both an allowed diagnostic insights skill and, inside, a toolkit plus
						// model are needed; when the skill is not allowed, the complex flag stays
						// set and no regular interpretation runs for this query.
						Boolean isInsightsAsSkillEnabled = skillConfigurations != null
								&& skillConfigurations.isSkillAllowed("DIAGNOSTIC_INSIGHTS");
						if (isInsightsAsSkillEnabled) {
							ComplexQueryServiceToolKit complexQueryServiceToolKit = CQServiceToolKitFactory
									.getComplexQueryServiceToolKit();
							// both conditions should yield true for the complex query flow to continue
							if (complexQueryServiceToolKit != null && model != null) {
								LOGGER.log(Level.INFO, "Complex Query Processing Started");
								// This is paired with the revertComplexQueryServiceContextConfig
								// call below. The fiscal year, week and time zone lookups run while
								// the service context config is applied.
								complexQueryServiceToolKit.applyComplexQueryServiceContextConfig(serviceContext);
								// Get fiscal year, week configuration, and time zone using service toolkit
								FiscalYear fiscalYear = complexQueryServiceToolKit
										.getFiscalYear((Long) dbDetails.getDbId(), serviceContext);
								WeekConfiguration weekConfiguration = complexQueryServiceToolKit
										.getWeekConfiguration((Long) dbDetails.getDbId(), serviceContext);
								TimeZone timeZone = complexQueryServiceToolKit
										.getTimeZone((Long) dbDetails.getDbId(), serviceContext);

								// Initialize the complex query configuration with the required parameters
								ComplexQueryConfiguration complexQueryConfiguration = null;
								// A model name containing the checked substring selects one
								// extractor and interpreter pair; otherwise an AI vendor of openai
								// selects the OpenAI pair, and the trace stats record which was
								// used.
								if (model.contains("qwen")) {
									complexQueryConfiguration = new ComplexQueryConfiguration(dbDetails, timeZone,
											fiscalYear, weekConfiguration, ExtractorImplementation.LLM_QWEN,
											InterpreterImplementation.LLM_QWEN, serviceContext, skillConfigurations);
									NLPTracer.updateStats("CQ_EXTRACTION_ENGINE",
											new StringStats("ZOHO_LLM"));
									NLPTracer.updateStats("CQ_SUMMARIZATION_ENGINE",
											new StringStats("ZOHO_LLM"));
								} else if (modelDetails.getAiVendor().equals("openai")) {
									complexQueryConfiguration = new ComplexQueryConfiguration(dbDetails, timeZone,
											fiscalYear, weekConfiguration, ExtractorImplementation.LLM_OPENAI,
											InterpreterImplementation.LLM_OPENAI, serviceContext, skillConfigurations);
									NLPTracer.updateStats("CQ_EXTRACTION_ENGINE",
											new StringStats("OPENAI"));
									NLPTracer.updateStats("CQ_SUMMARIZATION_ENGINE",
											new StringStats("OPENAI"));
								}

								// Initialize the complex query engine with the configuration
								ComplexQueryEngine complexQueryEngine = new ComplexQueryEngine(complexQueryConfiguration);

								ConversationContext conversationContext = null;
								FollowUpType followUpType;
								// This call can overwrite this.nlpQueries through
								// populatePreviousMeta. The field is only replaced again by the
								// interpret call on the result's details when a result comes back,
								// or by the regular interpret call below on fallback.
								SkillQueryResponse[] skillQueryResponses = getAllPreviousQueryResponses(prevQueryDetails, serviceContext);
								// Earlier responses make this a follow-up. The loop walks the
								// array from its last element to its first, so for responses A, B,
								// C the context receives C, B, A.
								if(skillQueryResponses != null && skillQueryResponses.length > 0) {
									followUpType = FollowUpType.QUERY;
									conversationContext = new ConversationContext();
									for(int responseIndex = skillQueryResponses.length - 1; responseIndex >= 0; responseIndex--) {
										conversationContext.addQueryResponse(skillQueryResponses[responseIndex]);
									}
								} else {
									followUpType = FollowUpType.NOT_FOLLOW_UP;
								}

								// Get the complex query result from the engine
								ComplexQueryResult complexQueryResult = complexQueryEngine.getComplexQueryResult(
										queryDetails.getSentence().getUserQuery(), followUpType,
										conversationContext);
								complexQueryServiceToolKit.revertComplexQueryServiceContextConfig(serviceContext);
								LOGGER.log(Level.INFO, "Complex Query Processing Completed");
								if (complexQueryResult != null) {
									NLPTracer.updateStats("IS_CQ_FALLBACK", new StringStats("No"));
									// The response text is kept only when the result asks to be
									// cached; otherwise an empty string is stored with the meta.
									String complexQueryStringResponse =  complexQueryResult.isStoreResponseInCache() ? NLPTracerUtil.decodeAllTagsInHTML(complexQueryResult.toJSON().toString()) : "";
									ComplexSkillQuery complexSkillQuery = new ComplexSkillQuery(complexQueryResult.getQuery());
									ComplexSkillResponse complexSkillResponse =  new ComplexSkillResponse(complexQueryStringResponse, complexQueryResult.getMeta().getDBDetailsJSON()); 
									SkillQueryResponse skillQueryResponse = new SkillQueryResponse(complexSkillQuery, complexSkillResponse);
									// Collects the user query, response, meta and, when a view was
									// selected, its id under the same keys that
									// getAllPreviousQueryResponses reads back from stored context.
									ContextHandler contextHandler = new ContextHandler();
									contextHandler.setContext("userQuery", ((ComplexSkillQuery) skillQueryResponse.getSkilQuery()).getQuery());
									contextHandler.setContext("response", ((ComplexSkillResponse) skillQueryResponse.getSkillResponse()).getResponse());
									contextHandler.setContext("meta", ((ComplexSkillResponse) skillQueryResponse.getSkillResponse()).getMeta());
									if(complexQueryConfiguration.getSelectedViewId() != null) {
										contextHandler.setContext("view_id", complexQueryConfiguration.getSelectedViewId());
									}
									// Prefers the fallback query when the result has one; this
									// text is used only if building details from the meta throws.
									String narrationQuery = complexQueryResult.getFallBackQuery() != null ? complexQueryResult.getFallBackQuery() : complexQueryResult.getQuery();
									QueryDetails qd = null;
									try {
										ComplexQueryMeta complexQueryMeta = complexQueryResult.getMeta();	
										if(complexQueryMeta != null) {
											Meta meta = new Meta();
											meta.setMeasures(complexQueryMeta.getMeasures());
											meta.setDimensions(complexQueryMeta.getDimensions());
											meta.setCriteria(complexQueryMeta.getCriteria());
											// Builds query details straight from the result's
											// measures, dimensions and criteria, so the regular
											// interpreter produces chart output for what the
											// complex engine chose.
											qd = JsonQDConverter.convertToQD(meta);
										}	
									} catch (Exception e) {
										LOGGER.log(Level.SEVERE, "Exception occurred while constructing QD from Meta", e);
										// If the meta conversion throws, the narration query is
										// extracted again as if the user had typed it.
										qd = extractionEngineImpl.getNLPQueryDetails(narrationQuery, asQueryDetails, dbDetails, serviceContext, skillConfigurations);
									}
									// The original sentence, skill type and complex flag are set
									// on the rebuilt details, so the entered query and complex
									// status carry over.
									qd.setSentence(queryDetails.getSentence());
									qd.setSkillType("ZIA");
									qd.setComplexQuery(true);
									nlpQueries = NLPInterpreterUtil.interpret(qd, InterpretationEngineConstants.BEST_GRAPHS_LIMITCOUNT, false, detectVisualization, dbDetails, skillConfigurations);
									
									// Only the first query carries the complex result and the
									// COMPLEX_QUERY type, and that is enough for isComplexQuery to
									// return true.
									if(nlpQueries.length > 0) {
										RAZQuery razQuery = (RAZQuery) nlpQueries[0];
										razQuery.setComplexQueryOutput(null);
										razQuery.setComplexQueryResult(complexQueryResult);
										razQuery.setQueryType(RAZQueryType.COMPLEX_QUERY);
									}
									
								}
								// If complex query result is null, just fall back to Ask Zia flow
								else {
									NLPTracer.updateStats("IS_CQ_FALLBACK", new StringStats("Yes"));
									LOGGER.log(Level.SEVERE,
											"Unable to find complex query result for this query, so falling back to ask zia query interpretation");
									NLPTracer.addMessageAction("RAZEngine.interpret", new StringTrace(
											"Unable to find complex query result for this query, so falling back to ask zia query interpretation"));
									// Clearing the flag is what makes the regular interpretation
									// under !queryDetails.isComplexQuery() below run for this query.
									queryDetails.setComplexQuery(false);
								}
							} else {
								NLPTracer.updateStats("IS_CQ_FALLBACK", new StringStats("Yes"));
								LOGGER.log(Level.WARNING,
										"Unable to proceed with the interpretation in Insights As Skill flow, falling back to Ask Zia flow");
								NLPTracer.addMessageAction("RAZEngine.interpret", new StringTrace(
										"Unable to proceed with the interpretation in Insights As Skill flow, falling back to Ask Zia flow"));
								// Mark the complex query flag as false and continue with the regular query flow
								queryDetails.setComplexQuery(false);
							}
						}
					} 
					// If the query is not a complex query, then continue with the regular query flow
					// If the complex query flow fails at any point, then mark the complex query flag as false and continue with the regular query flow
					if(!queryDetails.isComplexQuery()) {
						nlpQueries = (RAZQuery[]) NLPInterpreterUtil.interpret(queryDetails, InterpretationEngineConstants.BEST_GRAPHS_LIMITCOUNT, false, detectVisualization, dbDetails, skillConfigurations);
					}
				} else {
					// Native path: no extraction engine applied, so the auto-suggestion
					// interpreter extracts details from the tokens and spans.
					NLPTracer.updateStats("EXTRACTION_ENGINE", new StringStats("NATIVE"));
					
					queryDetails = asInterpreter.getNLPQueryDetails(userQuery, asQueryDetails.getOrgQueryTokens(), asQueryDetails.getStdQueryTokens(), asQueryDetails.getStemmedQueryTokens(), tokenizedOrgASSpans, dbDetails, skillConfigurations);
					
					if(isConvQuery) {
						// When an OpenAI conversation was chosen but the hybrid switch says this
						// is not an OpenAI query, the conversation is rebuilt with false as the
						// last argument and the thread's query language, and the JSON handler is
						// attached again before follow-up resolution.
						if (nlpConversation instanceof OpenAIConversation && !isOpenAIQuery) {
							nlpConversation = NLPUtil.getNLPConvImpl(this, query, serviceContext, NLPUtil.getQueryLanguage(), skillConfigurations, false);
							nlpConversation.setASJSONHandler(aSJSONHandler);
						}
						queryDetails = nlpConversation.getFollowUpQueryDetails(queryDetails, prevQueryDetails, asQueryDetails, dbDetails, skillConfigurations);
						queryDetails.setSkillType("ZIA");
					}
	
					// The query template is derived from the final details, after any follow-up
					// merge.
					asInterpreter.getCurrentQueryTemplate(tokenizedOrgASSpans, queryDetails, dbDetails);
					nlpQueries = (RAZQuery[]) NLPInterpreterUtil.interpret(queryDetails, InterpretationEngineConstants.BEST_GRAPHS_LIMITCOUNT, false, detectVisualization, dbDetails, skillConfigurations);
					
					// Recomputed here on every native run, which overrides any value set through
					// setHandleIncomplete.
					handleIncomplete = RAZUtil.isIncompleteHandled() && RAZUtil.isIncompleteHandlingEnabledForLanguage(language);
					
					if(handleIncomplete) {
						// The incomplete interpreter receives the queries just produced and
						// returns the set that replaces them.
						IncompleteInterpreter incompleteEngine = new IncompleteInterpreter((RAZQueryDetails) queryDetails, dbDetails);
						incompleteEngine.setOldRazQueries((RAZQuery[])nlpQueries);
						nlpQueries = incompleteEngine.interpret(skillConfigurations);
					}
					
				}
				
				// The connector count picks the stat value: none or a null list gives
				// NO_CONNECTOR, more than one gives MULTI_CONNECTOR, and exactly one is mapped to
				// its connector type.
				String[] connectorList = RAZDataModelAPI.getIntegrationConnectorList(dbDetails);
				
				NLPTracer.updateStats("QUERY_LANGUAGE", new StringStats(language.getValue()));
				
				String dbConnectortype = "NO_CONNECTOR";
				
				// Any failure while collecting these stats is logged at INFO and does not affect
				// the results.
				try {
					if(connectorList != null) {
						if(connectorList.length == 0) {
							dbConnectortype = "NO_CONNECTOR";
						} else if(connectorList.length > 1) {
							dbConnectortype = "MULTI_CONNECTOR";
						} else {
							dbConnectortype = StatsConstants.getConnectorType(connectorList[0]);
						}
					}
					
					NLPTracer.updateStats("DB_CONNECTOR_TYPE", new StringStats(dbConnectortype));
					User user=IAMUtil.getCurrentUser(); 
					if(user != null) {
						String userCountry = user.getCountry();
						String userLanguage = user.getLanguage();
						String userTimeZone = user.getTimezone();
						
						NLPTracer.updateStats("USER_COUNTRY", new StringStats(userCountry));
						NLPTracer.updateStats("USER_LANGUAGE", new StringStats(userLanguage));
						NLPTracer.updateStats("USER_TIMEZONE", new StringStats(userTimeZone));
					}
				
				}
				catch(Exception e) {
					LOGGER.log(Level.INFO, "Error occurred in uploading stats");
				}
				// Built from the refined spans and the details of the queries now in nlpQueries,
				// so it must come after interpretation.
				JSONArray enteredQueryTokens = getEnteredQueryTokens(refinedASSpans, aSJSONHandler, dbDetails);
				
				queryDetails.setEnteredQueryJSONArr(enteredQueryTokens);
				
								
				// The conversation records the final queries, after complex, regular, incomplete
				// and follow-up handling have all run.
				if(isConvQuery) {
					nlpConversation.updateCurrentConversationDetails(nlpQueries, aSJSONHandler);
				}
				
			} else {
				// Plain-text path; interpretQuery is expected to fill the same result fields this
				// branch fills.
				interpretQuery(query, skillConfigurations);
			}
			
			// DB queries are attached only when a context exists and its type is not NONE.
			if (dbQueryContext != null && dbQueryContext.getDBQueryType() != DBQueryType.NONE) {
				updatedDBQueries();
			}

			Long endRAZTime = System.currentTimeMillis();
			NLPTracer.endMethodAction("RAZEngine.interpret",  new StringTrace(""), true, startRAZTime, endRAZTime, TimeNotation.MILLI_SECOND, true, LogTextColor.RED);
			
			// Elapsed time in milliseconds for the whole interpretation, including the complex
			// query flow.
			NLPTracer.updateStats("RAZEngine.interpret", new LongStats(Long.valueOf(endRAZTime - startRAZTime)));
			
		

			if(queryDetails.getNERTags() != null) {
				LogSentence.logSentence(query, queryDetails.getSentence().getTokensAfterTokenization(), queryDetails.getNERTags());
			}
			
			// The exception queue, trace, stats and trace manager are read here, before the
			// finally block can close the thread-local scope they live in.
			nLPExceptionsQueue = (Queue<NLPException>) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_NLPEXCEPTIONS");
			
			nlpTracerInHTML = NLPTracer.getHTMLTraceString();
			
			// Must follow the HTML trace fetch, because it edits the array just stored.
			updateLLMTrace();
			
			traceManager = NLPThreadLocal.getTraceManager();
			nlpStats = NLPTracer.getStats();	
			
		} catch (Exception e) {
			// Results are cleared so a failed call never leaves half-built output or an earlier
			// call's queries.
			LOGGER.log(Level.SEVERE, "Some Exception occured in RAZ ", e);
			nlpQueries = new RAZQuery[0];
			queryDetails = null;
			if(e instanceof NLPException && nlpConversation != null) {
				nlpConversation.setException((NLPException) e);
			}
		} finally {
			if(isThreadLocalInitialised) {
				NLPThreadLocal.close();
			}
		}
	}

	/**
	 * Prepends the trace of LLM calls to the first trace entry, dropping that entry's first
	 * opening div; for example, <div><p>x</p></div> becomes the LLM trace followed by
	 * <p>x</p></div>. Nothing changes when the array is null, has fewer than two entries, or its
	 * first entry is null, and errors are only logged.
	 */
	private void updateLLMTrace() {
		try {
			if (nlpTracerInHTML != null) {
				if (nlpTracerInHTML.length >= 2) {
					String nlpTrace = nlpTracerInHTML[0];
					if (nlpTrace != null) {
						nlpTrace = nlpTrace.replaceFirst("<div>", "");
						String llmTrace = NLPTracerUtil.getLLMCallsTrace();
						nlpTracerInHTML[0] = llmTrace + nlpTrace;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while updating LLM trace", e);
		}
	}

	/**
	 * Fetches and sets the NLPQuery object using the provided previous QueryDetails.
	 * <p>
	 * This method retrieves the previous QueryDetails and uses it to get the
	 * corresponding NLPQuery object.
	 * </p>
	 *
	 * @param previousQueryDetails The previous QueryDetails used to fetch the NLPQuery object.
	 */
	private void populatePreviousMeta(QueryDetails previousQueryDetails) {
	    // Interprets the previous details again with no skill configuration and keeps only the
	    // first result, replacing this.nlpQueries. When nothing comes back or an exception is
	    // caught, the field keeps its current value. The local array shadows the field.
	    try {
	        if (previousQueryDetails != null) {
	            NLPQuery[] nlpQueries = NLPInterpreterUtil.interpret(previousQueryDetails, InterpretationEngineConstants.BEST_GRAPHS_LIMITCOUNT, false, detectVisualization, dbDetails, null);
	            if (nlpQueries != null && nlpQueries.length > 0) {
	                this.nlpQueries = new NLPQuery[] { nlpQueries[0] };
	            }
	        }
	    } catch (Exception e) {
	        LOGGER.log(Level.SEVERE, "Exception occurred while populating previous meta", e);
	    }
	}

	/**
	 * Gathers earlier exchanges as query and response pairs for the complex query engine. Previous
	 * details with action type OPEN give at most one pair, built from the opened view's report
	 * meta. Non-complex ZIA details give at most one pair, built from re-interpreting them.
	 * Otherwise the context stored for this database is read back. It returns null when none of
	 * these applies, or when the previous details lack a sentence or its user-entered queries.
	 */
	private SkillQueryResponse[] getAllPreviousQueryResponses(QueryDetails previousQueryDetails, Object serviceContext) throws Exception {
		ContextHandler contextHandler = new ContextHandler();
		if(previousQueryDetails != null && Objects.equals(previousQueryDetails.getActionType(), "OPEN")) {
			Sentence previousSentences = previousQueryDetails.getSentence();
			SkillQueryResponse skillQueryResponse;
			if(previousSentences != null && previousSentences.getUserEnteredQueries() != null) {
				List<String> previousSentencesList = previousSentences.getUserEnteredQueries();
				ArrayList<SkillQueryResponse> skillQueryResponses = new ArrayList<>();
				// The latest user-entered query is the default question text, and the action
				// module below can replace it.
				String latestQuery = previousSentencesList.get(previousSentencesList.size() - 1);
				Long viewId = null;
				String viewName = null;
				QDCommonEntity qdCommonEntity = ConvUtil.getCommonEntityByType(previousQueryDetails, "CLIENT_OUTPUT");
				if(qdCommonEntity != null) {
					viewId = getViewIdFromClientOutput(qdCommonEntity);
					viewName = getViewNameFromClientOutput(qdCommonEntity);
				}
				
                // Replaces the question with a phrase naming the opened item; for example, module
                // VIEW with title Sales gives: Open the report named "Sales". Other modules keep
                // the last entered query.
                if(previousQueryDetails.getActionModule() != null) {
                	switch (previousQueryDetails.getActionModule()) {
					case "VIEW":
						latestQuery = "Open the report named \"" + viewName + "\"";
						break;
					case "PIVOT":
						latestQuery = "Open the pivot table named \"" + viewName + "\"";
						break;
					case "SUMMARYVIEW":
						latestQuery = "Open the summary view named \"" + viewName + "\"";	
						break;
					default:
						break;
					}
                }
				// The report meta is looked up only when both the database id and a view id from
				// the client output are present; otherwise an empty array is returned.
				if(dbDetails.getDbId() != null && viewId != null) {
					InsightMeta insightMeta = ComplexQueryUtil.getReportMeta((Long)dbDetails.getDbId(), viewId, serviceContext);
					if(insightMeta != null) {
						Measure[] measures = InsightColumnUtil.getRAZMeasures(insightMeta.getMeasures(), dbDetails);
						Dimension[] dimensions = InsightColumnUtil.getRAZDimensions(insightMeta.getDimensions(), dbDetails);
						Criteria[] criteria = InsightColumnUtil.getRAZCriteria(insightMeta.getCriteria(), dbDetails);
						ComplexQueryMeta complexQueryMeta = new ComplexQueryMeta(measures, dimensions, criteria);
						ComplexSkillQuery complexSkillQuery = new ComplexSkillQuery(latestQuery);
						// No response text exists for an opened view, so only the meta JSON and
						// view id describe it.
						skillQueryResponse = new SkillQueryResponse(complexSkillQuery, new ComplexSkillResponse(null, complexQueryMeta.getDBDetailsJSON(), viewId));
						skillQueryResponses.add(skillQueryResponse);
						contextHandler.setContext("userQuery", latestQuery);
						contextHandler.setContext("response", "");
						contextHandler.setContext("meta", complexQueryMeta.getDBDetailsJSON());
						contextHandler.setContext("view_id", viewId);
						// Stores the context for this database id, so a later call without
						// matching previous details can read it back in the last branch.
						contextHandler.storeContext(dbDetails.getDbId());
						JSONObject currentQueryContextJSON = new JSONObject();
						// Marks the current conversation as continuing rather than new for code
						// that reads this thread-local key.
						currentQueryContextJSON.put("isNewConv", false);
						NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONVERSATION_CURRENT_CONTEXT_DATA", currentQueryContextJSON);
					}
				}
				return skillQueryResponses.toArray(new SkillQueryResponse[0]);
			}
		} else if(previousQueryDetails != null && Objects.equals(previousQueryDetails.getSkillType(), "ZIA") && !previousQueryDetails.isComplexQuery()) {
			Sentence previousSentences = previousQueryDetails.getSentence();
			SkillQueryResponse skillQueryResponse;
			if(previousSentences != null && previousSentences.getUserEnteredQueries() != null) {
				List<String> previousSentencesList = previousSentences.getUserEnteredQueries();
				ArrayList<SkillQueryResponse> skillQueryResponses = new ArrayList<>();
				String latestQuery = previousSentencesList.get(previousSentencesList.size() - 1);
				// Called for its side effect: the meta below is read from the first entry of
				// nlpQueries as that call leaves it.
				populatePreviousMeta(previousQueryDetails);
				if(nlpQueries != null && nlpQueries.length > 0) {
					RAZQuery razQuery = (RAZQuery) nlpQueries[0];
					ComplexQueryMeta complexQueryMeta = new ComplexQueryMeta(razQuery.getMeasures(), razQuery.getDimensions(), razQuery.getCriteria());
					ComplexSkillQuery complexSkillQuery = new ComplexSkillQuery(latestQuery);
					skillQueryResponse = new SkillQueryResponse(complexSkillQuery, new ComplexSkillResponse(null, complexQueryMeta.getDBDetailsJSON()));
				
					skillQueryResponses.add(skillQueryResponse);
					contextHandler.setContext("userQuery", latestQuery);
					contextHandler.setContext("response", "");
					contextHandler.setContext("meta", complexQueryMeta.getDBDetailsJSON());
					contextHandler.storeContext(dbDetails.getDbId());
					JSONObject currentQueryContextJSON = new JSONObject();
					currentQueryContextJSON.put("isNewConv", false);
					NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONVERSATION_CURRENT_CONTEXT_DATA", currentQueryContextJSON);
				}
				return skillQueryResponses.toArray(new SkillQueryResponse[0]);			
			}
		} else if(contextHandler.getPreviousContext(dbDetails.getDbId(), 5) != null) {
			ArrayList<SkillQueryResponse> skillQueryResponses = new ArrayList<>();
			SkillResponse skillResponse;
			JSONArray prevDetails = contextHandler.getPreviousContext(dbDetails.getDbId(), 5);
			for(Object prevQueryDetails : prevDetails) {
				JSONObject jsonObject = (JSONObject)prevQueryDetails;
				// Entries without a user query or meta are skipped; the response defaults to null
				// and the view id is read only when present.
				if(jsonObject.has("userQuery") && jsonObject.has("meta")) {
					String response = jsonObject.optString("response", null);
					Long viewId = jsonObject.has("view_id") ? jsonObject.getLong("view_id") : null;
					skillResponse = new ComplexSkillResponse(response, jsonObject.getJSONObject("meta"), viewId);
					SkillQueryResponse skillQueryResponse = new SkillQueryResponse(new ComplexSkillQuery(jsonObject.getString("userQuery")), skillResponse);
					skillQueryResponses.add(skillQueryResponse);
				}
			}
			return skillQueryResponses.toArray(new SkillQueryResponse[0]);
		}
		return null;
	}

	/**
	 * Reads the first token as JSON and follows extractedParams, finalValues and the key viewid
	 * (the lowercased literal) to the first array element's id. For
	 * {"extractedParams":{"finalValues":{"viewid":[{"id":"123"}]}}} the result is 123. An empty
	 * array, a missing or empty id, or any parse failure, including a non-numeric id, gives null.
	 */
	private Long getViewIdFromClientOutput(QDCommonEntity qdCommonEntity) {
		if(qdCommonEntity != null && Objects.equals(qdCommonEntity.getCommonEntityType(), "CLIENT_OUTPUT")) {
			String[] tokens =  qdCommonEntity.getTokens();
			try {
				JSONObject tokensJSON = new JSONObject(tokens[0]);
				JSONObject extractedParams = tokensJSON.getJSONObject("extractedParams");
				JSONObject finalValues = extractedParams.getJSONObject("finalValues");
				JSONArray viewIdArray = finalValues.getJSONArray("viewId".toLowerCase());	
				if(viewIdArray.length() > 0) {
					 JSONObject viewIdObject = viewIdArray.getJSONObject(0);
					 if(!viewIdObject.has("id")) {
				        return null;
				     }
				     String viewId = viewIdObject.getString("id");
				     if (viewId == null || viewId.isEmpty()) {
				       return null;
				     } 
				     return Long.parseLong(viewId);
				}	
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while getting view id from client output", e);
				return null;
			}			
		}
		return null;
	}
	
	/**
	 * Follows the same JSON path as getViewIdFromClientOutput but returns the first element's
	 * title as a string; a missing or empty title, an empty array or any parse failure gives null.
	 */
	private String getViewNameFromClientOutput(QDCommonEntity qdCommonEntity) {
		if(qdCommonEntity != null && Objects.equals(qdCommonEntity.getCommonEntityType(), "CLIENT_OUTPUT")) {
			String[] tokens =  qdCommonEntity.getTokens();
			try {
				JSONObject tokensJSON = new JSONObject(tokens[0]);
				JSONObject extractedParams = tokensJSON.getJSONObject("extractedParams");
				JSONObject finalValues = extractedParams.getJSONObject("finalValues");
				JSONArray viewIdArray = finalValues.getJSONArray("viewId".toLowerCase());	
				if(viewIdArray.length() > 0) {
					 JSONObject viewIdObject = viewIdArray.getJSONObject(0);
					 if(!viewIdObject.has("title")) {
				        return null;
				     }
				     String viewId = viewIdObject.getString("title");
				     if (viewId == null || viewId.isEmpty()) {
				       return null;
				     } 
				     return viewId;
				}	
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while getting view id from client output", e);
				return null;
			}			
		}
		return null;
	}
	/**
	 * Returns a boolean value indicating if the interpreted queries are of complex query type
	 * @return returns true if the query type is of complex query type, else returns false
	 */
	public Boolean isComplexQuery() {
		RAZQuery[] razQueries = getQueries();
		if(razQueries.length > 0) {
			for(int i = 0; i < razQueries.length; i++) {
				RAZQuery currentRAZQuery = razQueries[i];
				if(currentRAZQuery.getQueryType() == RAZQueryType.COMPLEX_QUERY) {
					return true;
				}
			}
 		}
		return false;
	}

	/**
	 * Must be set before a conversational interpret that uses an extraction engine, because that
	 * path dereferences it.
	 */
	public void setSkillInfoHolder(SkillDetails skillInfoHolder) {
		this.skillInfoHolder = skillInfoHolder;
	}
	/**
	 * Method to get SkillInfoHolder
	 * @return returns SkillDetails object present for the specific object
	 */
	public SkillDetails getSkillInfoHolder() {
		return skillInfoHolder;
	}

	/**
	 * For each stored query, asks the factory for a DB query renderer, builds the AQL query from
	 * the RAZQuery and sets both the rendered query string and the AQL query on it. When the
	 * factory returns null, that query is left without either.
	 */
	private void updatedDBQueries() {
		if (nlpQueries != null) {
			for (int i = 0; i < nlpQueries.length; i++) {
				DBQuery dbQuery = DBQueryFactory.getDBQuery(dbQueryContext);
				if (dbQuery != null) {
					AQLQueryExtractor aQLQueryExtractor = new AQLQueryExtractor((RAZQuery) nlpQueries[i], dbQueryContext, dbDetails);
					AQLQuery aqlQuery = aQLQueryExtractor.getAQLQuery();
					String query = dbQuery.getQuery(aqlQuery, dbDetails);
					nlpQueries[i].setDBQuery(query);
					nlpQueries[i].setAQLQuery(aqlQuery);
				}
			}
		}
	}
	
	/**
	 * Builds the JSON array of tokens the user entered, with meta-data from the current queries'
	 * details. The table-to-columns map is passed empty, and any exception yields an empty array
	 * instead of failing interpretation.
	 */
	private JSONArray getEnteredQueryTokens(ASSpan[] refinedASSpans, ASJSONHandlerInterface aSJSONHandlerInterface, DBDetails dbDetails) {
		try
		{
			Map<Span, List<MetaDataInfo>> existingSpanWiseColDetails = new HashMap<>();
			Map<Span, List<MetaDataInfo>> topMostCombExistingSpanWiseColDetails = new HashMap<>();		
			Map<String, Set<String>> tableVSColumns = new HashMap<>();
			
			ASInterpreter aSInterpreter = new RAZASInterpreter(aSJSONHandlerInterface);
			
			aSInterpreter.appendExistingSpanWiseMetaDataInformation(getRAZDetails(), topMostCombExistingSpanWiseColDetails, existingSpanWiseColDetails);
			
			SuggestionToJSON suggestionsToJson = new SuggestionToJSON();
			
			return suggestionsToJson.getCurrentQueryJSON(refinedASSpans, existingSpanWiseColDetails, tableVSColumns, dbDetails);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occured while getting entered query tokens", e);
		}
		return new JSONArray();
	}

	/**
	 * Returns one NLPDetails per stored query, in the same order as nlpQueries.
	 */
	private NLPDetails[] getRAZDetails()
	{
		List<NLPDetails> nlpDetailsList = new ArrayList<>();
		for(NLPQuery nlpQuery : nlpQueries)
		{
			nlpDetailsList.add(nlpQuery.getNLPDetails());
		}
		return nlpDetailsList.toArray(new NLPDetails[nlpDetailsList.size()]);
	}

	/**
	 * It returns a list of RAZ queries interpreted from the specified query.
	 * <p>
	 * The interpretation will return multiple responses if the query has multiple
	 * visualizations.
	 *
	 * @return The list of <code>RAZQuery</code> objects.
	 */
    @Override
	public RAZQuery[] getQueries() {
	     // Casts the shared array, so the value stored in nlpQueries must be a RAZQuery array at
	     // runtime for this to succeed.
	     return (RAZQuery[]) nlpQueries;
	}
	
	public QueryDetails getQueryDetails() {
		return queryDetails;
	}
	
	@SuppressWarnings("deprecation")
	public static RAZQueryWithChartInfo convertToRAZQueryWithChartInfo(RAZQuery razQuery) {
		return new RAZQueryWithChartInfo(razQuery);
	}
	
	@SuppressWarnings("deprecation")
	public static RAZQueryWithChartInfo[] convertToRAZQueryWithChartInfo(RAZQuery[] razQueries) {
		// The output array matches the input in length and order, each entry wrapping the query at
		// the same index.
		RAZQueryWithChartInfo[] razQueryWithChartInfo = new RAZQueryWithChartInfo[razQueries.length];
		for(int i=0; i<razQueries.length; i++) {
			razQueryWithChartInfo[i] = new RAZQueryWithChartInfo(razQueries[i]);
		}
		return razQueryWithChartInfo;
	}
	
	/**
	 * Only JSONException counts as not an object, so valid JSON that is an array or a bare value
	 * also gives false.
	 */
	public static Boolean isJSONObject(String query) {
		try {
			new JSONObject(query);
			return true;
		} catch(JSONException e) {
			return false;
		}
	}

	/**
	 * Reflects the value computed by the last native-path interpretation, or the last value set,
	 * whichever came later.
	 */
	public Boolean getHandleIncomplete() {
		return handleIncomplete;
	}

	public void setHandleIncomplete(Boolean handleIncomplete) {
		this.handleIncomplete = handleIncomplete;
	}
	
	@Override
	public String toString() {
		// Each query's text is followed by the platform line separator; with no queries the result
		// is an empty string.
		String newLine = System.getProperty("line.separator");
		
		StringBuilder queriesBuilder = new StringBuilder("");
						
		if(this.nlpQueries != null) {
			for(NLPQuery query : this.nlpQueries) {
				queriesBuilder.append(query.toString());
				queriesBuilder.append(newLine);
			}
		}
		
		return queriesBuilder.toString();
	}
	
	/**
	 * Always opens and closes its own thread-local scope, then marks both the data model and the
	 * primary column data of this database as modified. Failures are logged and not rethrown.
	 */
	public void refreshNLPDataModel(Object serviceContext) {

		try {

			NLPThreadLocal.init();

			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			
			RAZDataModelAPI.setDataModelModified(dbDetails);
			
			PrimaryColumnDataAPI.setColumnDataModified(dbDetails);

		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured while refreshing the nlp datamodels", ex);
		} finally {
			NLPThreadLocal.close();
		}

	}
	
	/**
	 * Returns a map of grouped-by ErrorCodes and exceptions which came during
	 * interpretation.
	 * 
	 * @return Map<ErrorCode, List<NLPException>>.
	 */
	public Map<ErrorCode, List<NLPException>> getCodeWiseExceptions() {

		Map<ErrorCode, List<NLPException>> codeWiseExceptions = new HashMap<ErrorCode, List<NLPException>>();

		List<NLPException> exceptionList;

		if (nLPExceptionsQueue != null) {
			for (NLPException nlpEx : nLPExceptionsQueue) {

				if (codeWiseExceptions.containsKey(nlpEx.getErrorCode())) {
					exceptionList = codeWiseExceptions.get(nlpEx.getErrorCode());
					exceptionList.add(nlpEx);
				} else {
					exceptionList = new ArrayList<NLPException>();
					exceptionList.add(nlpEx);
					codeWiseExceptions.put(nlpEx.getErrorCode(), exceptionList);
				}
			}
		}

		return codeWiseExceptions;

	}
	 
	/**
	 * The map is handed to the thread local (NLP_THREADLOCAL_USER_PROPERTY_MAP) by reference in
	 * interpret, so properties added here reach the next interpretation.
	 */
	public void setUserProperty(String key, Object value) {
		 userPropertiesMap.put(key, value);
	}
	
	/**
	 * Returns the live map, so changes made through it also reach the next interpretation.
	 */
	public Map<String, Object> getUserPropertiesMap(){
		return userPropertiesMap;
	}

	/**
	 * The replacement map is the one placed into the thread local from the next interpret that
	 * opens a scope.
	 */
	public void setUserPropertiesMap(Map<String, Object> userPropertiesMap) {
		this.userPropertiesMap = userPropertiesMap;
	}
	
	@Override
	public Integer getNumberOfOutputsLimit() {
	    	return RAZConstants.RAZ_OUTPUTS_LIMIT;
	}
	
	/**
	 * With a non-empty allowed set, counts only spans whose type is in the set; otherwise counts
	 * all spans; the result is true when the count is below the maximum. For maximum 3, set {A}
	 * and spans A, A, B, the count is 2, giving true; an empty set with three spans gives false.
	 */
	private Boolean areNERTagsAllowed(int maxAllowedEntities, HashSet<String> allowedEntitiesSet, Span[] nerSpansArr) {
		if(allowedEntitiesSet.size() > 0) {
			int currEntitiesCount = 0;
			for(Span span : nerSpansArr){
				if(allowedEntitiesSet.contains(span.getType())) {
					currEntitiesCount++;
				}
			}
			if(currEntitiesCount < maxAllowedEntities) {
				return true;
			}
		} else if(nerSpansArr.length < maxAllowedEntities) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns contextual synonym columns for the corresponding synonym phrase.
	 * 
	 * @return List<HashMap<Long, MetaDataInfo[]>>
	 */
	public List<HashMap<Long, MetaDataInfo[]>> getContextualSynonymColumns(String synonymPhrase, String apiInput, DBDetails dBDetails, Object serviceContext) {
		// Opens its own scope with the request context and, when set, the upper-cased service
		// name; any exception is logged and an empty list is returned.
		try {

			NLPThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			if(serviceName != null) {
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
			}
			return RAZUtil.getContextualSynonymColumns(synonymPhrase, apiInput, dBDetails);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some Exception occured in RAZ ", e);
		} finally {
			NLPThreadLocal.close();
		}
		return new ArrayList<>();
	}
	/**
	 * This api is used to get the existing synonyms for a given column.
	 * 
	 * @param tableName          The name of the table
	 * 
	 * @param columnName         The name of the column
	 * 
	 * @param columnID           The ID of the column
	 * 
	 * @param dBDetails          The Database Details object
	 * 
	 * @param serviceContext          The service context
	 * 
	 * @return Set of existing synonyms
	 */
	public Set<String> getExistingSynonyms(String tableName, String columnName, Long columnID, DBDetails dBDetails, Object serviceContext) {
		// Runs the lookup inside a fresh scope closed in finally; on any exception an empty set is
		// returned instead of propagating.
		try {

			NLPThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			if(serviceName != null) {
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
			}
			Set<String> existingSynonyms = RAZUtil.getExistingSynonyms(tableName, columnName, columnID, dBDetails);

			return existingSynonyms;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some Exception occurred while fetching existing synonyms in RAZ ", e);
		} finally {
			NLPThreadLocal.close();
		}
		return new HashSet<>();
	}
	
	/**
	 * This api is used to get the existing synonyms for a given table.
	 * 
	 * @param tableName          The name of the table
	 *                        
	 * 
	 * @param tableId           The ID of the table
	 * 
	 * @param dBDetails          The Database Details object
	 * 
	 * @param serviceContext          The service context
	 * 
	 * @return Set of existing synonyms
	 */
	public Set<String> getExistingSynonymsForTable(String tableName, Long tableId, DBDetails dBDetails, Object serviceContext) {
		// Same scope handling as the column variant; a failure yields an empty set, never null
		// from this method itself.
		try {

			NLPThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			if(serviceName != null) {
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
			}
			Set<String> existingSynonyms = RAZUtil.getExistingSynonymsForTable(tableName, tableId, dBDetails);

			return existingSynonyms;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some Exception occurred while fetching existing synonyms for table in RAZ ", e);
		} finally {
			NLPThreadLocal.close();
		}
		return new HashSet<>();
	}

	/**
	 * Returns the RAZQuery object built from the given output JSON. Does not
	 * require an NLP engine object
	 * 
	 * @param outputJson      JSONObject containing the RAZQuery details
	 * @param dbDetails       The Database Details object
	 * @param serviceContext  The service context
	 * 
	 * @return RAZQuery
	 */
	public static RAZQuery getRAZQueryOutput(JSONObject outputJson, DBDetails dbDetails, Object serviceContext) {
		// A scope is opened only when none exists or the new conversation flow is off, and only
		// one opened here is closed in finally.
		boolean isThreadLocalInitialised = Boolean.FALSE;
		try {
			if(!NLPThreadLocal.isInitialized() || !NLPUtil.isConversationNewFlow()) {
				NLPThreadLocal.init();
				isThreadLocalInitialised = Boolean.TRUE;
			}
			// These four attributes are written even into a reused scope, so an enclosing request
			// sees its request context, database id, language and service name replaced after this
			// call.
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dbDetails.getDbId());
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", Language.ENGLISH);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", "RAZ");

			// Renames the plural keys dimensions and measures to dimension and measure, and copies
			// criteria, concept and visualizationType unchanged; keys absent from the input are
			// left out.
			JSONObject normalized = new JSONObject();
			if (outputJson.has("dimensions")) {
				normalized.put("dimension", outputJson.getJSONArray("dimensions"));
			}
			if (outputJson.has("measures")) {
				normalized.put("measure", outputJson.getJSONArray("measures"));
			}
			if (outputJson.has("criteria")) {
				normalized.put("criteria", outputJson.getJSONArray("criteria"));
			}
			if (outputJson.has("concept")) {
				normalized.put("concept", outputJson.getJSONArray("concept"));
			}
			if (outputJson.has("visualizationType")) {
				normalized.put("visualizationType", outputJson.getString("visualizationType"));
			}
			return new RAZQuery(normalized, dbDetails);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some Exception occurred in RAZ ", e);
		} finally {
			if(isThreadLocalInitialised) {
				NLPThreadLocal.close();
			}
		}
		// Reached only after an exception: the fallback is a query built from an empty JSON object
		// for the same database.
		return new RAZQuery(new JSONObject(), dbDetails);
	}
}
