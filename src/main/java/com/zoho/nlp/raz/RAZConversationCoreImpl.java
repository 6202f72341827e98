/*
 * Turns a conversational JSON request into skill details and keeps every intermediate result of
 * that work in instance fields, which getConversationDetails later bundles for the caller.
 * getSkillDetails routes to one of two populateSkillDetails overloads. The full overload
 * normalizes the query, builds span and query details, folds client payload data into the previous
 * turn's details and runs a skill classifier. The short overload only copies the skill type from
 * the previous turn's details. Because each call overwrites the fields, one instance holds the
 * state of one request at a time, and getConversationDetails is only meaningful after a populate
 * call. The remaining methods supply stats, Jackson type ids and serialization round trips, mostly
 * by delegating to RAZASUtil.
 */
package com.zoho.nlp.raz;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreConfigurations;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.autosuggestion.ASEngineAPI;
import com.zoho.nlp.autosuggestion.ASEngineAPIFactory;
import com.zoho.nlp.autosuggestion.datastructure.ASMetaDataHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.ConversationCoreAPI;
import com.zoho.nlp.conversation.ConversationDetails;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.classifier.FollowupLevel;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.classifier.SkillIdentifier;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.QueryDetailsUpdationHandler;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.action.EntityResolveState;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.conversation.skills.action.PayloadType;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.ASEngine;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.engine.PreprocessDoubleQuotes;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.phrasepredictor.markov.MarkovPhrasePredictor;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.autosuggestion.interpretation.RAZASInterpreter;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.RAZPhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.ndfa.RAZNDFAPhrasePredictor;
import com.zoho.nlp.raz.conversation.ConvCoreEngine;
import com.zoho.nlp.raz.conversation.ConvNERInterpreter;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASInterpreter;
import com.zoho.nlp.raz.conversation.classifier.LLMSkillIdentifier;
import com.zoho.nlp.raz.conversation.classifier.SpacyClassifier;
import com.zoho.nlp.raz.dataholder.core.QDContribution;
import com.zoho.nlp.raz.dataholder.core.QDCorrelation;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDiagnosis;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDForecast;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QDOutlier;
import com.zoho.nlp.raz.dataholder.core.QDQueryableForecast;
import com.zoho.nlp.raz.dataholder.core.QDQueryableTrend;
import com.zoho.nlp.raz.dataholder.core.QdTrend;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.engine.RAZASEngine;
import com.zoho.nlp.raz.engine.RAZEngine;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.StatsConstants;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataHolder;
import com.zoho.nlp.viewsmetadata.ViewsMetaDataModelAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RAZConversationCoreImpl extends RAZCoreImpl implements ConversationCoreAPI
{
	/**
	 * Details of the current turn from the full path. The short path instead stores the previous
	 * turn's details here.
	 */
	QueryDetails queryDetails;
	
	/**
	 * Details of the earlier turn in the conversation. It is null for non-conversation queries.
	 * The payload step can add filters to it, and an LLM follow-up can replace it with the
	 * classifier's updated copy.
	 */
	RAZQueryDetails previousQueryDetails;
	
	/**
	 * Starts as a RAZASInterpreter for each JSON query and is replaced by a ConvASInterpreter when
	 * the request is a conversation query.
	 */
	ASInterpreter asInterpreter;
	
	/**
	 * Spans produced by the interpreter's tokenization of the current query. The refined spans
	 * below are derived from them.
	 */
	ASSpan[] tokenizedOrgASSpans;
	
	ASSpan[] refinedASSpans;
	
	ASJSONHandlerInterface aSJSONHandler;
	
	PreProcessedInfo preProcessedInfo;
	
	NLPConversation nlpConversation;
	
	SkillDetails skillInfoHolder;
	
	SkillObjectHolder skillObjectHolder;
	
	/**
	 * Query details that the classifier extracted during the last full run.
	 */
	private QueryDetails extractedQueryDetails;
	
	/**
	 * Cleared on every full run and set only on the LLM follow-up path, so a value from an earlier
	 * call is never reported for a later one.
	 */
	JSONObject clientInformation;
	
	private static final Logger LOGGER = Logger.getLogger(RAZConversationCoreImpl.class.getName());
	
	/**
	 * Uses the full classification path unless NLPUtil flags the query as an empty-query or
	 * set-context population request. Flagged requests take the short path, which reuses the skill
	 * stored in the previous details.
	 */
	@Override
	public SkillDetails getSkillDetails(String query, SkillDetails scopedSkillDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, Language language, DBDetails dbDetails, Object serviceContext, SkillConfiguration skillConfigurations)
	{
		if(!NLPUtil.isEmptyQuerySkillDetailsPopulation(query) && !NLPUtil.isSetContextSkillDetailsPopulation(query))
		{
			return populateSkillDetails(query, scopedSkillDetails, actionSkillMatchesHandler, language, dbDetails, serviceContext, skillConfigurations);
		}
		return populateSkillDetails(query, dbDetails, serviceContext, skillConfigurations);
	}

	/**
	 * Each stage feeds the next: spans, then query details, then payload merging, then
	 * classification. Payload merging and client-information extraction change
	 * previousQueryDetails, so they must run before the classifier receives it in setParams.
	 */
	public SkillDetails populateSkillDetails(String query, SkillDetails scopedSkillDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, Language language, DBDetails dbDetails, Object serviceContext, SkillConfiguration skillConfigurations)
	{
		try 
		{
			RAZEngine nlpEngine = new RAZEngine(dbDetails, Boolean.TRUE);
			
			// The conversation object may come back null. Every later use either checks for null
			// or uses instanceof, so a null simply means the request is not treated as a
			// conversation query.
			nlpConversation = NLPUtil.getNLPConvImpl(nlpEngine, query, serviceContext, NLPUtil.getQueryLanguage(), skillConfigurations, Boolean.TRUE);
			NLPUtil.updateNLPStatsProperties();
			
			// Only JSON-object queries are processed. For anything else the method returns
			// skillInfoHolder as an earlier call left it, or null on a fresh instance. After any
			// exception caught below it returns null.
			if(RAZEngine.isJSONObject(query))
			{
				// Normalization happens before the JSON handler is built from the query, so every
				// later stage sees accent-normalized text.
				query = AccentNormalizerUtil.normalizeAccents(query);
				ASEngineAPI aSEngineAPI = ASEngineAPIFactory.getASEngineAPIImpl();
				aSJSONHandler = aSEngineAPI.getASJSONHandlerFactory().getInstance(query);
				asInterpreter = new RAZASInterpreter(aSJSONHandler);
				
				if(nlpConversation != null) {
					nlpConversation.setASJSONHandler(aSJSONHandler);
				}
				// A missing conversation object counts as a non-conversation query.
				Boolean isConvQuery = (nlpConversation  != null) ? nlpConversation.isConversationQuery() : false;
				if(isConvQuery)
				{
					NLPTracer.updateStats("ISCONV", new IntegerStats(1));
					
					NLPTracer.updateStats("IS_INIT_CONV_REQUEST",RAZUtil.checkIfRequestIsInitConv(query));
					
					nlpConversation.setASJSONHandler(aSJSONHandler);
					previousQueryDetails = RAZConversation.getPrevQueryDetails(query,dbDetails);
					
					// A null from getPrevQueryDetails fails here and lands in the catch block,
					// which leaves the skill details null.
					NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONVERSATION_CONTEXT_KEY", previousQueryDetails.getContextKey());
					// The entity recognizer for this turn is built around the previous turn's
					// details, and the interpreter is swapped for a conversation-aware one that
					// uses it.
					NLPCoreAPI nLPCoreAPI = new RAZCoreImpl(new ConvNERInterpreter(previousQueryDetails));
					AggregateNamedEntityRecognizer aggregateNER = new AggregateNamedEntityRecognizer(nLPCoreAPI);
					asInterpreter = new ConvASInterpreter(new RAZPhrasePredictor(true, new MarkovPhrasePredictor(), new RAZNDFAPhrasePredictor()), new ConvCoreEngine(aggregateNER), aSJSONHandler);
				}
				else
				{
					NLPTracer.updateStats("ISCONV", new IntegerStats(0));
					// Reset so that details left by an earlier call on this instance are not
					// treated as context for this request.
					previousQueryDetails = null;
				}
				
				ASMetaDataHolder metaDataHolder = new ASMetaDataHolder(dbDetails);
				ASQueryDetails aSQueryDetails = aSJSONHandler.getASQueryDetails(query, false, false, true, dbDetails);
				metaDataHolder.setASQueryDetails(aSQueryDetails);
				
				ASQueryDetails asQueryDetails = metaDataHolder.getASQueryDetails();
				String userQuery = asQueryDetails.getCurrentQuery();
				ASSpan[] currentOrgASSpans = asQueryDetails.getCurrentASSpans();
				
				NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();  
				NLPCoreConfigurations coreConfigurations = nlpCoreImpl.getNLPCoreConfigurations();
				int maxCharectersAllowedInQuery = coreConfigurations.getMaxCharectersAllowedInQuery();
					
				// The check uses >=, so a query exactly at the limit is rejected: with a limit of
				// 500, at most 499 characters pass. The exception is caught and logged below, and
				// the caller gets null.
				if(userQuery != null && userQuery.length() >= maxCharectersAllowedInQuery)
				{
					throw new NLPException(NLPExceptions.CHARACTER_COUNT_EXCEEDED, null, "Character Count in query exceeds limit of "+maxCharectersAllowedInQuery+".");
				}
				
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_ISCONVERSATION",(nlpConversation != null)?nlpConversation.isConversationQuery():false);
				// Tokenization uses whichever interpreter was chosen above, the plain one or the
				// conversation one.
				tokenizedOrgASSpans = asInterpreter.getModifiedOrgASSpans(metaDataHolder,false);
				
				NLPTracer.startMethodAction("TokenizedOrgASSpans", new StringTrace("TokenizedOrgASSpans input : "+metaDataHolder.toString()), true);
				NLPTracer.endMethodAction("TokenizedOrgASSpans", new StringTrace("TokenizedOrgASSpans output : "+Arrays.toString(tokenizedOrgASSpans)));
				
				// The refined spans combine the query's original spans with the tokenized ones.
				// The hybrid check below reads the refined spans.
				refinedASSpans = asInterpreter.getRefinedOrgSpans(currentOrgASSpans,tokenizedOrgASSpans);
				
				NLPTracer.startMethodAction("RefinedASSpans", new StringTrace("refinedASSpans"), true);
				NLPTracer.endMethodAction("RefinedASSpans", new StringTrace("refinedASSpans output : "+Arrays.toString(refinedASSpans)));
				
				Boolean isOpenAIQuery = HybridFlowSwitcher.isOpenAIQuery(RAZUtil.isHybridApproachEnabled(dbDetails), refinedASSpans);
				
				queryDetails = asInterpreter.getNLPQueryDetails(userQuery, asQueryDetails.getOrgQueryTokens(), asQueryDetails.getStdQueryTokens(), asQueryDetails.getStemmedQueryTokens(), tokenizedOrgASSpans, dbDetails,skillConfigurations);
				queryDetails.resetEntityInfoList();
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_CURRENT_SENTENCE", userQuery);
				PreprocessDoubleQuotes preProcessObj = new PreprocessDoubleQuotes();
				// Standardized tokens are preferred as classifier input. The method falls back to
				// the raw tokens after tokenization when no standardized tokens exist.
				String[] classifierInputTokensArr = queryDetails.getSentence().getStandardizedTokens();
				if(classifierInputTokensArr == null) {
					classifierInputTokensArr = queryDetails.getSentence().getTokensAfterTokenization();
				}
				preProcessedInfo = preProcessObj.getPreProcessedInfo(classifierInputTokensArr, false, dbDetails);
				
				updatePayloadInfoIntoQueryDetails(query, queryDetails, previousQueryDetails, scopedSkillDetails, actionSkillMatchesHandler, language, dbDetails, serviceContext);
				// Besides returning client information, this call removes the session-sentence and
				// client-payload entities from previousQueryDetails and publishes them as
				// thread-local attributes.
				JSONObject currClientInformation = getClientInformationFromPayload(query, queryDetails, previousQueryDetails, actionSkillMatchesHandler,dbDetails);
				SkillIdentifier classifierImpl = null;
			
				// Decides between the LLM identifier and the other skill identifier. The Boolean
				// returned by isOpenAIFlow is unboxed here.
				boolean useLLMImpl = isOpenAIFlow(preProcessedInfo, isOpenAIQuery, dbDetails);
				
				classifierImpl = RAZUtil.getSkillIdentifierImpl(useLLMImpl,  skillConfigurations);
				classifierImpl.setParams(queryDetails, previousQueryDetails, aSQueryDetails, scopedSkillDetails, dbDetails, serviceContext);
				skillInfoHolder = classifierImpl.getSkillDetails(userQuery, skillConfigurations);
				skillObjectHolder = classifierImpl.getSkillObjectHolder();
				clientInformation = null;
				
				// Follow-up handling applies only to the LLM identifier when it reports a
				// follow-up.
				if(classifierImpl != null &&  classifierImpl instanceof LLMSkillIdentifier && skillInfoHolder != null && skillInfoHolder.getFollowupDetails() != null && skillInfoHolder.getFollowupDetails().getIsFollowup())
				{
					// For an output-level follow-up, this resolves filters in the previous details
					// against the values the user selected from the earlier output.
					updateSelectedMetaFromClassifier(previousQueryDetails, skillInfoHolder, dbDetails);
					clientInformation = classifierImpl.getClientInformation(skillInfoHolder, currClientInformation);
					QueryDetails currUpdatedPrevQueryDetails = classifierImpl.getUpdatedPreviousQueryDetails(skillInfoHolder.getSkillType(), skillInfoHolder.getFollowupDetails());
					if(currUpdatedPrevQueryDetails != null)
					{
						// The cast assumes the classifier returns RAZQueryDetails. Any other
						// subtype throws ClassCastException, which the catch below turns into a
						// null result.
						previousQueryDetails = (RAZQueryDetails) currUpdatedPrevQueryDetails;
					}
				}
				extractedQueryDetails = classifierImpl.getExtractedQueryDetails();
				
				if(nlpConversation instanceof RAZConversation)
				{
					RAZConversation razConversation = (RAZConversation) nlpConversation;
					// A null skillInfoHolder here throws NullPointerException, which is caught
					// below, so the method returns null.
					razConversation.setClassifierConvType(skillInfoHolder.getSkillType());
					razConversation.setSkillInfoHolder(skillInfoHolder);
				}
				queryDetails.setSkillType(skillInfoHolder.getSkillType());
			}
			
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Some Exception occured in RAZ ", e);
			skillInfoHolder = null;
		}
		return skillInfoHolder;
	}
	
	/**
	 * Returns false only when all three hold: the spaCy hybrid setting is on, the spaCy classifier
	 * labels the tokens "ZIA", and isOpenAIQuery is false. For example, with the setting on, a
	 * "ZIA" label and isOpenAIQuery true, the result is true. Every other case, including the
	 * setting being off, yields true and selects the LLM identifier.
	 */
	private Boolean isOpenAIFlow(PreProcessedInfo preProcessedInfo, Boolean isOpenAIQuery, DBDetails dbDetails)
	{
		if(RAZUtil.isSpacyClassifierForHybridApproachEnabled(dbDetails))
		{
			String skillType = SpacyClassifier.getConversationType(preProcessedInfo.getPreProcessedTokens(), preProcessedInfo.getPreProcessedDictSpans(), dbDetails);
			if(skillType != null && skillType.equals("ZIA") && !isOpenAIQuery && RAZUtil.isSpacyClassifierForHybridApproachEnabled(dbDetails))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * No classification is done on this path. Skill type, action type and action module come from
	 * the previous details carried in the request. asInterpreter, the span fields and
	 * previousQueryDetails are not assigned here, so they keep whatever an earlier call on this
	 * instance left.
	 */
	public SkillDetails populateSkillDetails(String query, DBDetails dbDetails, Object serviceContext, SkillConfiguration skillConfigurations)
	{
		try 
		{
			RAZEngine nlpEngine = new RAZEngine(dbDetails, Boolean.TRUE);
			
			nlpConversation = NLPUtil.getNLPConvImpl(nlpEngine, query, serviceContext, NLPUtil.getQueryLanguage(), skillConfigurations, Boolean.TRUE);
			NLPUtil.updateNLPStatsProperties();
			
			if(RAZEngine.isJSONObject(query))
			{
				NLPUtil.getUserQuery(query);
				// This path always records ISCONV as 1, even though the full path records it per
				// request.
				NLPTracer.updateStats("ISCONV", new IntegerStats(1));
				
				NLPTracer.updateStats("IS_INIT_CONV_REQUEST",RAZUtil.checkIfRequestIsInitConv(query));
				
				queryDetails = RAZConversation.getPrevQueryDetails(query,dbDetails);
				// A null from getPrevQueryDetails throws here, and the catch makes the method
				// return null.
				skillInfoHolder = new SkillDetails(null, queryDetails.getSkillType(), queryDetails.getActionType(), queryDetails.getActionModule(), null);
				skillObjectHolder = ConversationSkillXMLLoader.getSkillObjectHolder(); 
				
				if(nlpConversation instanceof RAZConversation)
				{
					RAZConversation razConversation = (RAZConversation) nlpConversation;
					razConversation.setClassifierConvType(skillInfoHolder.getSkillType());
					razConversation.setSkillInfoHolder(skillInfoHolder);
				}
				queryDetails.setSkillType(skillInfoHolder.getSkillType());
			}
			
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some Exception occurred in populating skill details ", e);
			skillInfoHolder = null;
		}
		return skillInfoHolder;
	}
	
	/**
	 * Snapshots the fields as the latest populate call left them. Before any call, every field in
	 * the bundle is null.
	 */
	@Override
	public ConversationDetails getConversationDetails() 
	{
		ConversationDetails conversationInfoDetails = new ConversationDetails(queryDetails, previousQueryDetails, asInterpreter, tokenizedOrgASSpans, refinedASSpans, aSJSONHandler, preProcessedInfo, nlpConversation, skillInfoHolder, skillObjectHolder, extractedQueryDetails, clientInformation);
		return conversationInfoDetails;
	}
	
	/**
	 * Registers a short type id for each query-details entity class so Jackson can write and read
	 * these classes polymorphically. Changing an id means data written under the old id no longer
	 * maps back to its class.
	 */
	@Override
	public NamedType[] getSerializableQDNamedTypesArr()
	{
		ArrayList<NamedType> namedTypesArr = new ArrayList<>();
		
		namedTypesArr.add( new NamedType(QDMeasure.class, "ms") );
		
		namedTypesArr.add( new NamedType(QDDimension.class, "dm") );
		namedTypesArr.add( new NamedType(QDCriteria.class, "cr") );
		
		namedTypesArr.add( new NamedType(QDWhType.class, "wh") );
		
		namedTypesArr.add( new NamedType(QDForecast.class, "fc") );
		
		namedTypesArr.add( new NamedType(QdTrend.class, "tr") );
		namedTypesArr.add( new NamedType(QDCorrelation.class, "cor") );
		
		namedTypesArr.add( new NamedType(QDCommonEntity.class, "cme") );
		
		namedTypesArr.add( new NamedType(QDFilter.class, "qdf") );
		namedTypesArr.add( new NamedType(QDContribution.class, "qdcon") );
		
		namedTypesArr.add( new NamedType(QDDiagnosis.class, "qddia") );
		namedTypesArr.add( new NamedType(QDOutlier.class, "qdout") );
		namedTypesArr.add(new NamedType(QDQueryableForecast.class, "qdquefor"));
		namedTypesArr.add(new NamedType(QDQueryableTrend.class, "qdquetrend"));
		
		return namedTypesArr.toArray(new NamedType[namedTypesArr.size()]); 
	}
	
	@Override
	public ASEngine getASEngineImpl(DBDetails dbDetails)
	{
		return new RAZASEngine(dbDetails);
	}
	
	/**
	 * Failures are logged and not rethrown, so a stats problem never reaches the caller.
	 */
	@Override
	public void updateStats(DBDetails dbDetails) {
		try
		{
			String[] connectorList = RAZDataModelAPI.getIntegrationConnectorList(dbDetails);
			String dbConnectortype = "NO_CONNECTOR";
			
			// Connector type: a null or empty list gives NO_CONNECTOR, two or more give
			// MULTI_CONNECTOR, and exactly one is mapped through StatsConstants. For example, two
			// connectors give MULTI_CONNECTOR.
			if(connectorList != null) {
				if(connectorList.length == 0) {
					dbConnectortype = "NO_CONNECTOR";
				} else if (connectorList.length > 1) {
					dbConnectortype = "MULTI_CONNECTOR";
				} else {
					dbConnectortype = StatsConstants.getConnectorType(connectorList[0]);
				}
			}
			
			NLPTracer.updateStats("DB_CONNECTOR_TYPE", new StringStats(dbConnectortype));
			
			User user = IAMUtil.getCurrentUser();
			
			// User country, language and timezone are recorded only when a current user is
			// present.
			if(user != null)
			{
				String userCountry = user.getCountry();
				String userLanguage = user.getLanguage();
				String userTimeZone = user.getTimezone();
				
				NLPTracer.updateStats("USER_COUNTRY", new StringStats(userCountry));
				NLPTracer.updateStats("USER_LANGUAGE", new StringStats(userLanguage));
				NLPTracer.updateStats("USER_TIMEZONE", new StringStats(userTimeZone));
			}
			
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while populating stats", e);
		}
	}
	
	/**
	 * Paired with deSerializeMetaDataInfo. Both go through RAZASUtil's virtual-ID encoding.
	 */
	@Override
	public String serializeMetaDataInfo(DBDetails dbDetails, MetaDataInfo metaDataInfo)
	{
		return RAZASUtil.getVirtualID(dbDetails, metaDataInfo);
	}

	@Override
	public String serializeResolveInfo(DBDetails dbDetails, EntityResolvedInformation entityResolvedInformation)
	{
		
		return RAZASUtil.getVirtualID(dbDetails, entityResolvedInformation);
	}
	
	/**
	 * Function call data is stored as plain JSON text. The paired deserializer parses the same
	 * text back.
	 */
	@Override
	public String serializeFunctionCallInformation(DBDetails dbDetails, JSONArray functionCallInfo)
	{
		
		return functionCallInfo.toString();
	}
	
	/**
	 * The argument must be JSON array text. Anything else makes the JSONArray constructor throw
	 * JSONException to the caller, because nothing here catches it.
	 */
	@Override
	public JSONArray deSerializeFunctionCall(DBDetails dbDetails, String virtualID)
	{
		return new JSONArray(virtualID);
	}
	
	@Override
	public MetaDataInfo deSerializeMetaDataInfo(DBDetails dBDetails, String virtualID)
	{
		return RAZASUtil.getMetaDataInfo(dBDetails, virtualID);
	}

	@Override
	public EntityResolvedInformation deSerializeResolveInformation(DBDetails dBDetails, String virtualID)
	{
		return RAZASUtil.getResolveInformation(dBDetails, virtualID);
	}

	@Override
	public MetaDataInfo deSerializeMetaDataInfoUsingTableAndColumnName(DBDetails dBDetails, String tableColName)
	{
		return RAZASUtil.getMetaDataInfoFromTableColumnName(dBDetails, tableColName);
	}

	/**
	 * Maps a span type name to an integer code. deSerializeSpanType performs the reverse lookup.
	 */
	@Override
	public Integer serializeSpanType(String type)
	{
		return RAZASUtil.getTemplateCode(type);
	}
	
	@Override
	public String deSerializeSpanType(Integer code)
	{
		return RAZASUtil.getTemplate(code);
	}
	
	/**
	 * Runs only for an output-level follow-up that carries selected values. The follow-up details
	 * are read without a null check, so callers must ensure they exist, as populateSkillDetails
	 * does. Each QDFilter still in UPDATE state receives one resolved entry per selected key that
	 * also appears in the earlier output.
	 */
	public void updateSelectedMetaFromClassifier(QueryDetails previousQueryDetails, SkillDetails skillDetails, DBDetails dbDetails)
	{
		if(previousQueryDetails != null && skillDetails != null && skillDetails.getFollowupDetails().getIsFollowup() && skillDetails.getFollowupDetails().getFollowupLevel() != null && skillDetails.getFollowupDetails().getFollowupLevel() == FollowupLevel.OUTPUT && skillDetails.getFollowupDetails().getSelectedValues() != null)
		{
			JSONObject selectedValues = skillDetails.getFollowupDetails().getSelectedValues();	
			JSONObject outputValuesJson = getOutputJson(previousQueryDetails);
			if(outputValuesJson != null && previousQueryDetails.getQdEntityInfoList() != null)
			{
				ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
				for(QDEntityInfo qdEntityInfo : previousQueryDetails.getQdEntityInfoList())
				{
					if(qdEntityInfo instanceof QDFilter)
					{
						QDFilter qdFilter = (QDFilter) qdEntityInfo;
						if(qdFilter.getResolveState() == EntityResolveState.UPDATE)
						{
							ArrayList<EntityResolvedInformation> resolvedInfoArr = new ArrayList<>();
							// Keys from the selection are matched against the 1-based keys of
							// getOutputJson. For example, a selection keyed "2" against output
							// {"1":A,"2":B} yields one entry built from B.
							for(String key : selectedValues.keySet())
							{
								selectedValues.getString(key);
								if(outputValuesJson.has(key))
								{
									JSONObject valueObj = outputValuesJson.getJSONObject(key);
									String title = valueObj.getString("title");
									String id = valueObj.getString("id");
									// The id must be numeric, or Long.parseLong throws
									// NumberFormatException. An id with no known view type is
									// recorded as "chart".
									String type = viewsMetaDataHolder.getViewTypeForId(Long.parseLong(id));
									type = (type == null) ? "chart": type;
									EntityResolvedInformation entityResolvedInformation = new EntityResolvedInformation(title, id, type);
									resolvedInfoArr.add(entityResolvedInformation);
								}
							}
							// A filter moves to RESOLVED only when at least one key matched.
							// Otherwise it stays in UPDATE.
							if(resolvedInfoArr.size() > 0)
							{
								qdFilter.setResolveInformation(resolvedInfoArr.toArray(new EntityResolvedInformation[resolvedInfoArr.size()]));
								qdFilter.setResolveState(EntityResolveState.RESOLVED);
							}
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Parses the first token of the CLIENT_OUTPUT entity as JSON and finds the first component
	 * that has "values". Its entries are keyed "1" to "n" in array order, so [A,B] becomes
	 * {"1":A,"2":B}. Returns null when the entity, tokens or values are missing, or when parsing
	 * fails, which is logged.
	 */
	private static JSONObject getOutputJson(QueryDetails queryDetails)
	{
		QDCommonEntity clientOutputEntity = ConvUtil.getCommonEntityByType(queryDetails, "CLIENT_OUTPUT");
		String outputStr = "";
		if(clientOutputEntity != null)
		{
			String[] clientOutputTokensArr = clientOutputEntity.getTokens();
			if(clientOutputTokensArr != null && clientOutputTokensArr.length > 0)
			{
				String clientOutputStr = clientOutputTokensArr[0];
				try
				{
					JSONObject clientJson = new JSONObject(clientOutputStr);
					if(clientJson.has("componentDetails"))
					{
						JSONArray compnentsArr = clientJson.getJSONArray("componentDetails");
						for(int i=0;i< compnentsArr.length();i++)
						{
							JSONObject compJson = compnentsArr.getJSONObject(i);
							if(compJson.has("values"))
							{
								JSONArray valuesJsonArr = compJson.getJSONArray("values");
								JSONObject outputJson = new JSONObject();
								for(int j=0;j< valuesJsonArr.length();j++)
								{
									JSONObject currJson = valuesJsonArr.getJSONObject(j);
									outputJson.put(""+(j+1), currJson);
								}
								return outputJson;
							}
						}
					}
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception occured in Client Json retrival", e);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null when there are no previous details or no client-payload entity. Otherwise it
	 * returns the payload's first token parsed as a JSON object, or null if parsing fails.
	 */
	public JSONObject getClientInformationFromPayload(String query, QueryDetails queryDetails, QueryDetails previousQueryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, DBDetails dbDetails) {
		try
		{
			if(previousQueryDetails == null)
			{
				return null;
			}
			QDCommonEntity qdSessionOverallSentences = ConvUtil.getCommonEntityByType(previousQueryDetails, "SESSION_OVERALL_SENTENCES");
			String[] tokensArr = new String[]{};
			if(qdSessionOverallSentences != null)
			{
				tokensArr = qdSessionOverallSentences.getTokens();
				
				// The entity is removed after its tokens are read, so later users of
				// previousQueryDetails no longer see it.
				previousQueryDetails.removeEntityInfo(qdSessionOverallSentences.getId());
			}
			// This attribute is always written, with an empty array when the entity is absent. The
			// function-call attribute below is only written when data exists, so an older value on
			// the thread stays in place.
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_OVERALL_PREVIOUS_SENTENCES_IN_SESSION", tokensArr);
		
			
			QDCommonEntity qdClientPayload = ConvUtil.getCommonEntityByType(previousQueryDetails, "CLIENT_INPUT_PAYLOAD");
			JSONArray functionCallInfo = previousQueryDetails.getFunctionCallAsJson();
			if(functionCallInfo != null)
			{
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD_FUNCTIONCALL", functionCallInfo);
			}
			if(qdClientPayload == null)
			{
				return null;
			}
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_CLIENT_INPUT_PAYLOAD", qdClientPayload);
			// The payload entity is published to the thread-local first and then removed from the
			// previous details, so only the thread-local copy remains.
			previousQueryDetails.removeEntityInfo(qdClientPayload.getId());
			String[] scopedTokensArr = qdClientPayload.getTokens();
			if(scopedTokensArr != null && scopedTokensArr.length > 0)
			{
				String scopedJsonStr = scopedTokensArr[0];
				try 
				{
					JSONObject clientInfoJson = new JSONObject(scopedJsonStr);
					return clientInfoJson;
				}
				catch (Exception e) 
				{
					LOGGER.log(Level.SEVERE, "Unexpected exception occurred while extracting client information from payload", e);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred while extracting client information from payload", e);
		}
		return null;
	}
	
	/**
	 * Each change made before an exception is kept, because the catch only logs. For example, a
	 * null module on scopedSkillDetails throws at the first check and skips all payload handling.
	 */
	public void updatePayloadInfoIntoQueryDetails(String query, QueryDetails queryDetails, QueryDetails previousQueryDetails, SkillDetails scopedSkillDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, Language language, DBDetails dbDetails, Object serviceContext) {
		
		try {
			
			// A dashboard-scoped request runs the dashboard updater with an empty JSON object.
			if(scopedSkillDetails != null && scopedSkillDetails.getModule().equalsIgnoreCase("DASHBOARD")) {
				QueryDetailsUpdationHandler queryDetailsUpdationHandler = NLPUtil.getQueryDetailsUpdationImpl("dashboard", Boolean.TRUE);
				if(queryDetailsUpdationHandler != null)
				{
					queryDetailsUpdationHandler.updateQD(queryDetails, previousQueryDetails, new JSONObject(), language, dbDetails, serviceContext,Boolean.TRUE);
				}
			}
			
			
			// All payload handling needs previous details, because the changes are written into
			// them.
			if(previousQueryDetails != null) {
				JSONObject queryObj = new JSONObject(query);
				if(queryObj.has("output"))
				{
					JSONObject outputObj = queryObj.getJSONObject("output");
					if(outputObj.has("type"))
					{
						// The payload type is set on the current details. Only USER_SELECT
						// triggers the updates to the previous details below.
						PayloadType payloadType = NLPUtil.getPayloadType(outputObj.getString("type"));
						queryDetails.setPayloadType(payloadType);
						if(payloadType == PayloadType.USER_SELECT)
						{
							if(outputObj.has("value"))
							{
								String userInput = outputObj.getString("value");
								
								if(previousQueryDetails.getMissingEntities() != null)
								{
									// Only the first missing entity is filled. For example,
									// missing ["Region"] with value "East" becomes
									// {"key":"region","value":["East"]}, and each filter the
									// handler returns is added to the previous details. An empty
									// array or a null handler throws, and the outer catch logs the
									// error.
									String missingEntity = previousQueryDetails.getMissingEntities()[0].toLowerCase();
									JSONArray userInputArr = new JSONArray();
									userInputArr.put(userInput);
									JSONObject missingEntityObj = new JSONObject();
									missingEntityObj.put("key", missingEntity);
									missingEntityObj.put("value", userInputArr);
									QDFilter[] qdFilters = actionSkillMatchesHandler.getQDCriteriaEntity(previousQueryDetails, missingEntityObj);									
									if(qdFilters != null)
									{
										for(QDFilter qdFilter : qdFilters)
										{
											previousQueryDetails.addEntityInfo(qdFilter);										
										}				
									}
								}
							}
							
							if(outputObj.has("values"))
							{
								ActionSkillHelper.updatePayloadValuesIntoQueryDetails(previousQueryDetails, actionSkillMatchesHandler, outputObj, dbDetails);
							}
							
							if(outputObj.has("extractedParams"))
							{
								ActionSkillHelper.updatePayloadExtractedParamsIntoQueryDetails(previousQueryDetails, actionSkillMatchesHandler, outputObj, dbDetails);
							}
							
						}
						
					}
				}
				
				// A set-context payload stored in the previous details triggers a further update
				// driven by its own JSON.
				QDCommonEntity qdCommonEntity = ConvUtil.getCommonEntityByType(previousQueryDetails, "POPULATE_DETAILS_CLIENT_INPUT_PAYLOAD");
				if(qdCommonEntity != null)
				{
					updateQueryDetailsForSetContext(queryDetails, previousQueryDetails, qdCommonEntity, language,dbDetails,serviceContext);
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred while updating payload information to query details", e);
		}
	}
	
	/**
	 * Uses the same lookup that populateSkillDetails applies to the request to obtain previous
	 * details.
	 */
	@Override
	public QueryDetails getQueryDetails(String request, DBDetails dbDetails) {
		return RAZConversation.getPrevQueryDetails(request, dbDetails);
	}
	
	/**
	 * Parses the entity's first token as JSON, and its "type" value selects the updater. An empty
	 * token array or invalid JSON throws to the caller, which in updatePayloadInfoIntoQueryDetails
	 * is caught and logged.
	 */
	public void updateQueryDetailsForSetContext(QueryDetails queryDetails,QueryDetails previousQueryDetails,QDCommonEntity qdCommonEntity, Language language, DBDetails dbDetails, Object serviceContext)
	{
		if(qdCommonEntity != null && qdCommonEntity.getTokens() != null)
		{
			String contextTokens = qdCommonEntity.getTokens()[0];
			JSONObject contextTokensObj = new JSONObject(contextTokens);
			String contextType = null;
			if(contextTokensObj != null && contextTokensObj.length() > 0 && contextTokensObj.has("type"))
			{
				contextType = contextTokensObj.getString("type");
				if(contextType != null)
				{
					// The copilot user property defaults to false when it is not set and is passed
					// to the updater as its final argument.
					boolean isAskZiaCopilotEnabled = NLPUtil.getUserPropertyBooleanValue("ZA_ZIA_COPILOT_ENABLE_INFO", false);
					QueryDetailsUpdationHandler queryDetailsUpdationHandler = NLPUtil.getQueryDetailsUpdationImpl(contextType);
					if(queryDetailsUpdationHandler != null)
					{
						queryDetailsUpdationHandler.updateQD(queryDetails, previousQueryDetails, contextTokensObj, language, dbDetails, serviceContext,isAskZiaCopilotEnabled);
					}
				}
			}
		}
	}
}
