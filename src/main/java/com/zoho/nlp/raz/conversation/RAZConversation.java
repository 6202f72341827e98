/*
 * Answers one turn of an analytics conversation: it merges a follow-up question with the query
 * details carried from the last turn, chooses between a chat reply and a data answer, and builds
 * the JSON reply. The previous details travel under "qd" in the request string.
 * getFollowUpQueryDetails rebuilds them and merges in the current question, and it sets the
 * conversation history and tokens that isChitChat and the response builders read later. isChitChat
 * caches its verdict and the chosen chat in fields, which getConversationResponse then refines
 * using direct-match and history checks. Handler calls are wrapped by ConversationThreadLocal init
 * and cleanAll, because the handlers read the current history from that thread-local.
 */
package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.conversation.ActionStatus;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.chitchat.ChitChatAPI;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.model.ConvActionFinder;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.dataholder.Column;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.NLPEngine;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.ranking.FinderRankCollector;
import com.zoho.nlp.matchfinder.ranking.FinderRankStage;
import com.zoho.nlp.matchfinder.ranking.NLPRankStage;
import com.zoho.nlp.matchfinder.ranking.dbmeta.DBMetaMatchRankHolder;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.autosuggestion.interpretation.RAZASInterpreter;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASEngine;
import com.zoho.nlp.raz.conversation.chitchat.ZiaDetails;
import com.zoho.nlp.raz.conversation.chitchat.response.ChitchatReponseBuilder;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.raz.conversation.data.RAZConversationHistory;
import com.zoho.nlp.raz.conversation.entityhandler.CriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.DimensionHandler;
import com.zoho.nlp.raz.conversation.entityhandler.MeasureHandler;
import com.zoho.nlp.raz.conversation.entityhandler.QDForecastHandler;
import com.zoho.nlp.raz.conversation.entityhandler.QDTrendHandler;
import com.zoho.nlp.raz.conversation.entityhandler.WhTypeHandler;
import com.zoho.nlp.raz.conversation.model.ConvTypeFinder;
import com.zoho.nlp.raz.conversation.narration.ConversationalNarration;
import com.zoho.nlp.raz.conversation.narration.dataholder.ConvInterpretedQuery;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.ConvResponse;
import com.zoho.nlp.raz.conversation.serializer.ConvSerializer;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.engine.RAZEngine;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.querysuggestion.util.QueryGeneratorUtils;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.Entity;
import com.zoho.nlp.wh.WhType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

public class RAZConversation extends NLPConversation{
	
	/**
	 * Tokens of the current question after tokenization, set by getFollowUpQueryDetails;
	 * isChitChat prefers them over splitting the raw query on spaces.
	 */
	protected String[] currentQueryTokens;
	/**
	 * Cached result of updateCurrentConversationDetails: null until a conversation query computes
	 * it, and an empty object after a failure, so it is never recomputed.
	 */
	protected JSONObject currentConversationDetails;
	/**
	 * Entered-query tokens built from the first query; getConversationResponse writes them into
	 * the returned "nlpStr" through ConvASEngine.updateEqt.
	 */
	protected JSONArray autoSuggestEQT = new JSONArray();
	/**
	 * Null until isSimpleAnswerQuery runs; TRUE only when the narration of the first query used
	 * real data.
	 */
	private Boolean isSingleDataResponse;
	/**
	 * The conversation type an external classifier gave the query, with the skill details it
	 * found; both stay null for the native flow.
	 */
	private String classifierConvType;
	protected SkillDetails skillInfoHolder;
	private static final Logger LOGGER = Logger.getLogger(RAZConversation.class.getName());

	public RAZConversation(String nlpStr) {
		super(nlpStr);
	}

	public RAZConversation(NLPEngine nlpEngine, String nlpStr) {
		super(nlpEngine, nlpStr);
	}

	public RAZConversation(NLPEngine nlpEngine, String nlpStr, Object serviceContext) {
		super(nlpEngine, nlpStr, serviceContext);
	}
	
	public RAZConversation(String nlpStr, Language language) {
		super(nlpStr, language);
	}

	public RAZConversation(NLPEngine nlpEngine, String nlpStr, Language language) {
		super(nlpEngine, nlpStr, language);
	}

	public RAZConversation(NLPEngine nlpEngine, String nlpStr, Object serviceContext, Language language) {
		super(nlpEngine, nlpStr, serviceContext, language);
	}

	public void setClassifierConvType(String classifierConvType) {
		this.classifierConvType = classifierConvType;
	}

	public void setSkillInfoHolder(SkillDetails skillInfoHolder) {
		this.skillInfoHolder = skillInfoHolder;
	}

	@Override
	public JSONObject getConversationResponse() {
		ConvResponse response = new ConvResponse();
		// Queries come only from a RAZEngine; without an engine they are null, and every later
		// check treats that as no result.
		NLPQuery[] queries = nlpEngine != null ? ((RAZEngine)nlpEngine).getQueries() : null;
		// This must run before the checks below, because it fills autoSuggestEQT and applies
		// default functions to the queries; its result is the "qd" sent back unless the chat
		// branch replaces it.
		JSONObject prevConvDetails = updateCurrentConversationDetails(queries, aSJSONHandler);
		Boolean isConvHistoryEmpty = isConvHistoryEmpty();
		Boolean isResultQueryEmpty = queries == null || queries.length == 0;
		// The first call computes and caches the verdict and the chat; isDirectMatchPresent on the
		// next line may then force the field to FALSE.
		isChitChat = isChitChat(language);
		Boolean isDirectMatchPresent = queries != null && isDirectMatchPresent(queries);
		Double chatProb = chat != null ? chat.getProbability().doubleValue() : 0.0;
		// Only chat turns fetch interpretations here; getInterpretedQuery can swap chat to the FAQ
		// chat, so isFaq below reflects the chat after that swap.
		List<ConvInterpretation> interpretations = isChitChat == true ? getInterpretedQuery() : new ArrayList<>();
		Boolean isFaq = chat != null && chat.getChatType().equals("FAQ");
		RAZQuery razq = !isResultQueryEmpty ? (RAZQuery) queries[0] : null;
		String userInput = NLPUtil.getUserQuery(nlpStr);
		String defaultNarration = razq != null && razq.getNarratedQuery() != null ? razq.getNarratedQuery().getNarratedQueryString() : userInput;
		RAZQueryDetails qd = (razq != null && razq.getNLPDetails() != null) ? ((RAZQueryDetails)razq.getNLPDetails().getQueryDetails()) : null;
		RAZConversationHistory convHistory = ((RAZConversationHistory)this.conversation);
		response.setInput(userInput);
		// With history, a chat survives only at probability 0.50 or more and when it is not an FAQ
		// that competes with a direct match; without history, any direct match cancels it.
		// Example: history present, probability 0.6, FAQ chat, direct match gives false.
		isChitChat = isChitChat & (!isConvHistoryEmpty ? ((chatProb >= 0.50) && (!isFaq || !isDirectMatchPresent)) : !isDirectMatchPresent);
		// Parsed as (isChitChat & isFaq) ? ... : isChitChat, so an FAQ chat is dropped only for a
		// custom-domain service context and other verdicts pass through.
		isChitChat = isChitChat & isFaq ? (isFaq && !isWhiteLabelCustomer()): isChitChat;
		// A follow-up that produced no query always becomes a chat reply, whatever the checks
		// above decided.
		isChitChat = isChitChat | ((isConvHistoryEmpty == false ) && (isResultQueryEmpty == true));
		if (isChitChat) {
			interpretations = interpretations.size() > 0 ? interpretations : getInterpretedQuery();
			// The builder's text is HTML-encoded before it is wrapped, so the text itself cannot
			// add markup.
			interpretations.forEach(i -> i.setDefaultResponse("<div style=\"line-height: 20px;margin: 0;\">" + com.adventnet.iam.xss.IAMEncoder.encodeHTML(i.getDefaultResponse()) + "</div>"));
			// The chat branch returns the previous details unchanged, or an empty object when the
			// chat resets history.
			prevConvDetails = getPreviousConvDetails();
		} else if (isSimpleAnswerQuery(razq,interpretations)) {
			response.setInput(defaultNarration);
		} else if (razq != null) {
			List<ConvInterpretation> temp = new ArrayList<>();
			// One paragraph per query, holding its HTML-encoded interpreted text; the input shown
			// becomes the first query's narration.
			Arrays.stream(queries).forEach(query -> {				
				temp.add(getConvInterpretation("<p style=\"line-height: 20px;margin: 0;\">" +
						com.adventnet.iam.xss.IAMEncoder.encodeHTML(((RAZQuery)query).getInterpretedQuery())
						+ "</p>"));
			});
			
			interpretations = temp;
			response.setInput(defaultNarration);
		}
		
		// Only the last interpretation carries the cleared flags, and only for a turn that had
		// history; auto-clear is not reported on chat turns.
		if(interpretations.size() > 0 && convHistory != null) {
			ConvInterpretation interpretation = interpretations.get(interpretations.size()-1);
			if(isConvHistoryEmpty == false && convHistory.isConvHistoryCleared())
				interpretation.setIsConvHistoryCleared(Boolean.TRUE);
			if(isConvHistoryEmpty == false && isChitChat == false && convHistory.isConvHistoryAutoCleared()) 
				interpretation.setIsConvHistoryAutoCleared(Boolean.TRUE);
		}
		
		response.setConvInterpretations(interpretations);
		// A null details object is sent as an empty map so the reply always has query details.
		response.setQueryDetails((prevConvDetails != null ? prevConvDetails : new JSONObject()).toMap());
		JSONObject convResponse = (JSONObject)SerializationUtils.toJSON(response, ConvSerializer.getMapper());
		if(this.conversation != null) {
			// When a history exists, the request JSON is returned with its entered-query tokens
			// replaced by those built for this turn; otherwise the raw request goes back.
			convResponse.put("nlpStr",  ConvASEngine.updateEqt(new JSONObject(this.conversation.getQueryJSONString()), autoSuggestEQT).toString());
		}
		else {
			convResponse.put("nlpStr", nlpStr.toString());
		}
		return convResponse;
	}
	
	@Override
	public String[] getCurrentQueryTokens() {
		return currentQueryTokens;
	}

	/**
	 * CHITCHAT or ZIA, as isChitChat found the query; null before it ran.
	 */
	@Override
	public String getOldConvOutput() {
		return isChitChat == null ? null : (isChitChat ? "CHITCHAT" : "ZIA");
	}

	/**
	 * The chat's answer, built by its response builder as for a chit-chat query, tagged with the
	 * skill type. A chat that resets the history marks its last interpretation cleared.
	 */
	@Override
	public JSONObject getConversationResponse(OngoingChat chat, String skillType, String sentence, Map<String, Object> userPropertiesMap, Object response) {
		this.chat = chat;
		List<ConvInterpretation> interpretations = chat != null ? getInterpretedQuery() : new ArrayList<>();
		interpretations.forEach(i -> i.setDefaultResponse("<div style=\"line-height: 20px;margin: 0;\">" + com.adventnet.iam.xss.IAMEncoder.encodeHTML(i.getDefaultResponse()) + "</div>"));
		if (interpretations.size() > 0 && this.chat != null && Boolean.TRUE.equals(this.chat.getResetHistory())) {
			interpretations.get(interpretations.size() - 1).setIsConvHistoryCleared(Boolean.TRUE);
		}
		ConvResponse convResponse = new ConvResponse();
		convResponse.setInput(NLPUtil.getUserQuery(sentence));
		convResponse.setConvInterpretations(interpretations);
		JSONObject convResponseJSON = (JSONObject) SerializationUtils.toJSON(convResponse, ConvSerializer.getMapper());
		convResponseJSON.put("skillType", skillType);
		return convResponseJSON;
	}

	/**
	 * The answer of the ZIA skill: the interpreted text of each query its engine found, and the
	 * details of the first query (under "qd"), which the next question of the conversation sends
	 * back. Returned under "convResponse", with skillType ZIA, as the skill's whole output. Without
	 * a query the answer is the "could not understand" reply.
	 */
	public JSONObject getConversationResponse(String sentence, NLPQuery[] queries, DBDetails dbDetails) {
		// Copies into a RAZQuery array; every element must be a RAZQuery, or the copy throws
		// ArrayStoreException.
		RAZQuery[] razQueries = queries != null ? Arrays.copyOf(queries, queries.length, RAZQuery[].class) : new RAZQuery[0];
		List<ConvInterpretation> interpretations = new ArrayList<>();
		for (RAZQuery query : razQueries) {
			// The interpreted query is the narration's HTML, whose values are already encoded.
			interpretations.add(getConvInterpretation("<p style=\"line-height: 20px;margin: 0;\">" + query.getInterpretedQuery() + "</p>"));
		}
		if (razQueries.length == 0) {
			// Nothing understood (a follow-up with no question before it): the reply of an empty turn.
			interpretations.add(getConvInterpretation("<div style=\"line-height: 20px;margin: 0;\">" + NLPConstants.DEFAULT_ERROR_RESPONSE + "</div>", true));
		}
		JSONObject qd;
		try {
			// PostConversationHandler reads the history from the thread-local, so a history built
			// from only dbDetails and the sentence is installed when none exists; finally removes
			// it even on failure.
			ConversationThreadLocal.init(this.conversation != null ? this.conversation : new RAZConversationHistory(null, dbDetails, sentence));
			qd = PostConversationHandler.getCurrentConversationDetails(razQueries);
		} finally {
			ConversationThreadLocal.cleanAll();
		}
		ConvResponse response = new ConvResponse(interpretations, qd.toMap());
		response.setInput(NLPUtil.getUserQuery(sentence));
		JSONObject convResponse = (JSONObject) SerializationUtils.toJSON(response, ConvSerializer.getMapper());
		convResponse.put("skillType", "ZIA");
		return new JSONObject().put("convResponse", convResponse);
	}

	//Added for checking white label customer
	private boolean isWhiteLabelCustomer() {
		// True only when serviceContext is a map whose "isCustomDomain" entry is Boolean true; a
		// missing entry or a null context gives false.
		Map<String, Object> context = (Map<String, Object>) serviceContext;
		return context != null && context.containsKey("isCustomDomain")  ? ((Boolean)context.get("isCustomDomain")).booleanValue() : false;
	}
	
	//Added to get the custom zia name
	private ZiaDetails getZiaDetails() {
		// Null unless the service context supplies a custom name, and the response builder
		// receives that null as-is.
		Map<String, Object> context = (Map<String, Object>) serviceContext;
		String name = context != null && context.containsKey("ziaCustomName") ? (String)context.get("ziaCustomName") : null;
		if (name != null) {
			return new ZiaDetails(name);
		}
		return null;
	}
	
	/**
	 * Compares the details, once a WHAT wh-type has been removed from them, against the "qd"
	 * string of the request. The removal changes razqd itself, and any exception is logged and
	 * reported as false.
	 */
	private boolean isQdNotUpdated (RAZQueryDetails razqd) {
		JSONObject nlpStr = new JSONObject(this.nlpStr);
		try {
			ConversationThreadLocal.init(conversation);
			QDWhType whType  = razqd.getQdWhType();
			if (whType != null && whType.getWhType() != null && whType.getWhType().equals(WhType.WHAT)) {
				new WhTypeHandler().remove(whType,new QDEntityRemover(razqd));
			}
			JSONObject qdJson = (JSONObject)SerializationUtils.toJSON(razqd, ConvSerializer.getMapper());
			return com.zoho.nlp.data.bind.serialization.SerializationUtils.isEqualJson(nlpStr.getString("qd"), qdJson.toString());
		} catch( Exception ex) {
			LOGGER.log(Level.SEVERE,null,ex);
			return false;
		} finally {
			ConversationThreadLocal.cleanAll();
		}
		
	}
	
	private ConvInterpretation getConvInterpretation(String defaultResponse) {
		ConvInterpretation interpretation = new ConvInterpretation();
		interpretation.setDefaultResponse(defaultResponse);
		return interpretation;
	}
	
	private boolean isSimpleAnswerQuery(RAZQuery razq,List<ConvInterpretation> interpretations) {
		interpretations.clear();
		DBDetails dbDetails = this.conversation.getDbDetails();
		// The narration is rebuilt with the conversation's database details rather than reused
		// from the query, because only this narration reports whether real data was used.
		ConversationalNarration ne = new ConversationalNarration(dbDetails,serviceContext);
		if(razq!=null) {

			ConvInterpretedQuery intpQuery = (ConvInterpretedQuery) ne.getInterpretedQuery(
					razq.getMeasures(),
					razq.getDimensions(), 
					razq.getCriteria(),
					razq.getVisualizationType(),
					false,
					dbDetails,
					"RAZ");
			if(intpQuery.isRealDataUsed()) {
				ConvInterpretation interpretation = getConvInterpretation(intpQuery.getNarratedQueryHtmlInString());
				interpretation.setIsSimpleResponse(Boolean.TRUE);
				interpretations.add(interpretation);
				isSingleDataResponse = Boolean.TRUE;
				return true;
			}

		}
		isSingleDataResponse = Boolean.FALSE;
		return false;
	}
	
	public Boolean isSingleDataResponse() {
		return isSingleDataResponse;
	}
	
	/**
	 * True at the first entity the user picked as a column or data value, which also forces
	 * isChitChat to FALSE, or whose database-metadata match stage is DIRECT or STEMMED. Entities
	 * without a finder rank are skipped.
	 */
	private Boolean isDirectMatchPresent(NLPQuery[] queries) {
		
		for (NLPQuery query : queries) {
			for (EntityInfo e : query.getNLPDetails().getMapperCombination().getEntityInfoArr()) {
				AnalyticsEntityInfo aei = (AnalyticsEntityInfo) e;
				if (aei.isColumnSelected() || aei.isDataSelected()) {
					isChitChat = Boolean.FALSE;
					return true;
				}
				// Ranks come from the entity's metadata; a missing FINDER collector means no
				// metadata match to judge, so only the selection flags count.
				FinderRankCollector finderRankCollector = (FinderRankCollector) e.getMetaDataInformation().getRankHolder(NLPRankStage.FINDER);
				if(finderRankCollector != null) {
					DBMetaMatchStage dbMetaMatchStage = ((DBMetaMatchRankHolder) finderRankCollector.getRankHolder(FinderRankStage.DBMETARANK)).getMetaMatchStage();
					if (dbMetaMatchStage.equals(DBMetaMatchStage.DIRECT) || dbMetaMatchStage.equals(DBMetaMatchStage.STEMMED)) {
						return true;
					}
				}

			}
		}
		return Boolean.FALSE;
	}
	
	@Override
	public boolean isChitChat(Language language) {
		// Computed once per instance: every path that sets the field caches it, while paths that
		// leave it null, like a missing engine or an NLPException, are recomputed on the next
		// call. NLPThreadLocal carries language and service name to the classifier and is always
		// closed.
		if (isChitChat == null) {
			try {
				NLPThreadLocal.init();
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
				if (nlpEngine != null && nlpEngine.getServiceName() != null) {
					NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", nlpEngine.getServiceName().toUpperCase());
				}
				// An opening request marked "initConv" gets the HELLO_USER chat; the assignment
				// inside the && runs only when that chat exists.
				if (this.hasKey(this.nlpStr,"initConv")) {
					chat = ChitChatAPI.getChat("HELLO_USER", language);
					return chat != null && (isChitChat = true);
				}
				if (nlpEngine == null) {
					return false;
				}
				// An exception stored on the conversation turns the turn into the EXCEPTION chat,
				// which carries the exception for its reply.
				if (exception != null) {
					chat = ChitChatAPI.getChat("EXCEPTION", language);
					if (chat != null) chat.setException(exception);
					return chat != null && (isChitChat = true);
				}
				
				RAZEngine razEngine = (RAZEngine) nlpEngine;
				if (razEngine.getServiceName() != null) {
					NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", razEngine.getServiceName().toUpperCase());
				} 
				
				String userQuery = NLPUtil.getUserQuery(nlpStr);
				// Tokens from getFollowUpQueryDetails are preferred; otherwise the user query is
				// split on single spaces, or an empty array is used when there is no query.
				String[] tokens = (this.currentQueryTokens != null) ? this.currentQueryTokens : ((userQuery != null) ?  userQuery.split(" ") : new String[0]);
				ConvTypeFinder docCategorizer = new ConvTypeFinder(tokens, language);
				// Needs this.conversation, which getFollowUpQueryDetails sets; ALL_REMOVED means
				// the last action left no entities.
				ActionStatus cas = this.conversation.getActionStatus();
				Boolean isZeroEntitiesPresent = cas != null && cas == ActionStatus.ALL_REMOVED;
				isChitChat = docCategorizer.isChitChat();
				chat  = docCategorizer.getOngoingChat();

				if(isChitChat == false) {
					// A data question still gets the FAQ chat with its tokens, so
					// getConversationResponse can later weigh an FAQ answer against a direct
					// match.
					chat = ChitChatAPI.getChat("FAQ", language);
					chat.setChatTokens(tokens);
				}
				// The ALL_REMOVED chat replaces whatever was chosen above when the previous action
				// removed every entity.
				chat = isZeroEntitiesPresent ? ChitChatAPI.getChat("ALL_REMOVED", language) : chat;	
				// An engine with no query, or whose first query is empty, always makes the turn a
				// chat.
				isChitChat |= (razEngine.getQueries().length == 0) || razEngine.getQueries()[0].isEmpty();
			} catch(NLPException ex) {
				LOGGER.log(Level.SEVERE,"Unable to find the Chit chat",ex);
				return false;
			} finally {
				NLPThreadLocal.close();
			}
		}
		return isChitChat;
	}

	@Override
	public boolean isConversationQuery() {
		// True only when the request is JSON whose server info, read through the handler, is
		// itself JSON holding "qd".
		if (RAZEngine.isJSONObject(nlpStr)) {
			String serverInfo = aSJSONHandler.getServerInfo(nlpStr);
			if (RAZEngine.isJSONObject(serverInfo)) {
				JSONObject obj = new JSONObject(serverInfo);
				return obj.has("qd");
			}
		}
		return false;
	}
	
	/**
	 * Reads "qd" at the top level of the request rather than in server info; plain text, a missing
	 * key or "{}" all count as empty.
	 */
	protected Boolean isConvHistoryEmpty() {
		if(RAZEngine.isJSONObject(this.nlpStr)) {
			JSONObject obj = new JSONObject(this.nlpStr);
			return (!obj.has("qd") || obj.get("qd").toString().equals("{}"));
		}
		return true;
	}
	
	/**
	 * Keeps the request's previous details unless the chat resets history; a reset instead marks
	 * the conversation cleared and returns an empty object.
	 */
	private JSONObject getPreviousConvDetails() {
		JSONObject prevConvDetails = new JSONObject();
		boolean isNewQuery = chat != null && chat.getResetHistory() != null ? chat.getResetHistory() : false;
		if (isNewQuery == false && RAZEngine.isJSONObject(nlpStr)) {
			JSONObject obj = new JSONObject(nlpStr);
			prevConvDetails = obj.getJSONObject("qd");
		} else if(this.conversation != null) {
			conversation.setIsConvHistoryCleared(Boolean.TRUE); 
		}
		return prevConvDetails;
	}
	
	/**
	 * Needs a non-null chat. The builder class named by the chat is created by reflection, or the
	 * default builder is used when none is named, and any failure gives an empty list.
	 */
	private List<ConvInterpretation> getInterpretedQuery() {
		try {
			String resBuilderCls = chat.getResponseBuilder();
			ChitchatReponseBuilder resBuilder = new ChitchatReponseBuilder();
			// newInstance needs a public no-argument constructor, and the class must extend
			// ChitchatReponseBuilder or the cast fails into the catch.
			resBuilder = resBuilderCls != null && !resBuilderCls.isEmpty() ?
					(ChitchatReponseBuilder) (Class.forName(resBuilderCls)).newInstance() :
						resBuilder;
					resBuilder.setOngoingChat(chat);
					resBuilder.setConversationHistory(this.conversation);
					resBuilder.setServiceContext(this.serviceContext);
					resBuilder.setZiaDetails(getZiaDetails());
					resBuilder.setQueryLanguage(language);
					List<ConvInterpretation> interpretations = resBuilder.getInterpretations();
					if (interpretations != null && interpretations.size() > 0) {
						return interpretations;
					} else {
						// The retry stops here once the chat type is FAQ, so at most one fallback
						// to FAQ follows a non-FAQ chat.
						if ("FAQ".equals(chat.getChatType())) {
							return new ArrayList<>();
						}
						// An empty result from a non-FAQ chat retries with the FAQ chat, carrying over the tokens.
						OngoingChat temp = chat;
						// The swap to the FAQ chat stays in the field, so callers read the FAQ
						// chat afterwards.
						chat = ChitChatAPI.getChat("FAQ", language);
						chat.setChatTokens(temp.getChatTokens());
						return getInterpretedQuery();
					}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Failed to instantiate Response Builder",ex);
			return new ArrayList<>();
		}
	}

	@Override
	public QueryDetails getFollowUpQueryDetails(QueryDetails queryDetails, DBDetails dbDetails){
		RAZQueryDetails currentQueryDetails = (RAZQueryDetails)queryDetails;
		this.conversation = new RAZConversationHistory(currentQueryDetails, dbDetails,nlpStr);
		currentQueryTokens = currentQueryDetails.getSentence().getTokensAfterTokenization();
		QueryDetails result = currentQueryDetails;
		try {
			ConversationThreadLocal.init(conversation);
			// A plain-text question carries no previous details (as in isConvHistoryEmpty).
			RAZQueryDetails previousQD = RAZEngine.isJSONObject(this.nlpStr) ? getPrevQueryDetails(this.nlpStr) : null;
			Boolean isConvHistoryEmpty = isConvHistoryEmpty();
			// isNewQuery is consulted only when history exists, so a first question never runs the
			// classifier here.
			if(isConvHistoryEmpty == false && isNewQuery(currentQueryDetails,language) == false) {
				if (previousQD != null) {
					// mergeQD changes previousQD in place and returns it, so the merged object is
					// the previous details, which setTokensDetails then brings back in line with
					// its own tokens.
					result = mergeQD(previousQD, currentQueryDetails,language);
					setTokensDetails(result);
				}
			} else if (isConvHistoryEmpty == false) { 
				((RAZConversationHistory)conversation).setIsConvHistoryAutoCleared(true);
			}
		}catch(Throwable e) {
			LOGGER.log(Level.SEVERE, "Exception occured in Conversation Engine ",e);
		} finally {
			ConversationThreadLocal.cleanAll();
		}
		return result;
	}
	
	@Override
	public JSONObject updateCurrentConversationDetails(NLPQuery[] queries
			, ASJSONHandlerInterface aSJSONHandlerInterface) {
		// Runs once and only for conversation queries; the cast needs the engine to have returned
		// a RAZQuery array, not just RAZQuery elements.
		if (currentConversationDetails == null && this.isConversationQuery()) {
			try {
				ConversationThreadLocal.init(this.conversation);
				// Entered-query tokens are built before the default functions add tokens, so they
				// list only what the user typed.
				autoSuggestEQT = getEQT((RAZQuery[]) queries, aSJSONHandlerInterface,this.conversation.getDbDetails());
				this.applyDefaultMeasureFunctions((RAZQuery[]) queries);
				this.applyDefaultDimensionFunctions((RAZQuery[]) queries);
				// The details are built after the default functions are applied, so the "qd" sent
				// back already holds the inserted function tokens.
				currentConversationDetails = PostConversationHandler.getCurrentConversationDetails((RAZQuery[]) queries);
				return currentConversationDetails;
			} catch (Throwable e) {
				LOGGER.log(Level.SEVERE,"Failed To Load Previous Conversation Details",e);
				currentConversationDetails = new JSONObject();
			} finally {
				ConversationThreadLocal.cleanAll();
			} 
		}
		return currentConversationDetails;
	}
		
	/**
	 * For the first query only, each measure without function spans whose engine entity at the
	 * same span start is a Measure gets a default function, taken from the column's function
	 * display string. Example: a column with no function gives "total".
	 */
	private void applyDefaultMeasureFunctions(RAZQuery[] queries) {
		for (RAZQuery q : queries) {
			RAZQueryDetails queryDetails = (RAZQueryDetails) q.getNLPDetails().getQueryDetails();
			Map<Integer,Entity> spanStartVsEntity = new HashMap<>();
			Map<Integer,Entity> spanStartVsQdEntity = new HashMap<>();
			// Engine entities keyed by span start; a measure's details are matched to its engine
			// entity by that start alone.
			ConvUtil.applyForAllEntities(q,(sp,e) ->{
				spanStartVsEntity.put(sp.getStart(),e);
			});
			ConvUtil.applyForAllEntities(queryDetails,(sp,e) ->{
				spanStartVsQdEntity.put(sp.getStart(),e);
			});
			Map<QDMeasure,String> measureVsFnMap = new HashMap<>();
			for (QDMeasure m : queryDetails.getMeasures()) {
				Entity entity = (m.getSpan() != null) ? 
						spanStartVsEntity.get(m.getSpan().getStart()) : null;
						if((m.getFunctionSpans() == null || m.getFunctionSpans().length == 0) && 
								entity != null && entity instanceof Measure) {
							int qdMeasreStart = m.getSpan().getStart();
							Function fn = ((Column)spanStartVsEntity.get(qdMeasreStart)).getFunction();
							String measureFunc = QueryGeneratorUtils.getFunctionDisplayString(fn);
							String measureFunction = (fn != null && measureFunc != null) ? measureFunc : "total";
							measureVsFnMap.put(m,measureFunction);
							// Moves engine spans that start after the measure so they stay aligned
							// with the details, which gain one function token.
							updateRazQuerySpans(q,qdMeasreStart);
						}
			}
			// The functions are collected during the scan and applied afterwards, one call per
			// measure.
			measureVsFnMap.forEach((k,v) -> {
				MeasureHandler.applyDefaultFunction(k, queryDetails, v);
			});
			setTokensDetails(queryDetails);
			// only the first query is processed
			break;
		}
	}
	
	/**
	 * For the first query only, a DATE-typed dimension with no function span gets a one-token
	 * function, taken from the column's function display name, or "year" when the column has none.
	 * The token is lowercased and inserted at the dimension's end.
	 */
	private void applyDefaultDimensionFunctions(RAZQuery[] queries) {
		for (RAZQuery q : queries) {
			RAZQueryDetails queryDetails = (RAZQueryDetails) q.getNLPDetails().getQueryDetails();
			Map<Integer,Entity> spanStartVsEntity = new HashMap<>();
			Map<Integer,Entity> spanStartVsQdEntity = new HashMap<>();
			ConvUtil.applyForAllEntities(q,(sp,e) ->{
				spanStartVsEntity.put(sp.getStart(),e);
			});
			ConvUtil.applyForAllEntities(queryDetails,(sp,e) ->{
				spanStartVsQdEntity.put(sp.getStart(),e);
			});
			for (QDDimension dimension : queryDetails.getDimensions()) {
				if (dimension.getSpan() != null) {
					int dimEnd = dimension.getSpan().getEnd();
					int dimStart = dimension.getSpan().getStart();
					Entity entity = (dimension.getSpan() != null) ? 
							spanStartVsEntity.get(dimStart) : null;
					Dimension razDimension = entity instanceof Dimension ? (Dimension) entity : null;
					if(razDimension != null && razDimension.getColumnType() != null){
						if (razDimension.getColumnType().equals(ColumnType.DATE) && dimension.getFunctionSpan() == null) {
							Function fn = ((IColumn)spanStartVsEntity.get(dimStart)).getFunction();
							String dimFunction = (fn != null) ? QueryInterpreterUtil.getFunctionDisplayName(fn) : "year";
							QDEntityAdder adder = new QDEntityAdder(queryDetails,dimEnd);
							String[] dateFunction = {dimFunction.toLowerCase()};
							// The span 0..1 is a one-token span relative to the insert point
							// dimEnd, and the adder passes the placed span to setFunctionSpan,
							// which the next line reads back.
							adder.addSpan(new Span(0,1,"function"),dateFunction,dimension::setFunctionSpan);
							dimension.setFunctionTokens(dateFunction, "datefunction", dimension.getFunctionSpan());
							// pos is dimEnd - 1, so engine spans starting at dimEnd or later
							// shift. Example: dimension 3..5 gets "year" at 5, so an engine span
							// 5..6 becomes 6..7.
							updateRazQuerySpans(q, dimEnd - 1);
						}
					}
				}
			}
			setTokensDetails(queryDetails);
			// only the first query is processed
			break;
		}
	}
	
	/**
	 * Shifts every engine span that starts after pos one token right, keeping its type and
	 * probability. Example: with pos 2, span 3..4 becomes 4..5 and span 2..3 stays.
	 */
	private void updateRazQuerySpans(RAZQuery q,int pos) {
		q.stream().forEach(c -> {
			c.setSpans(sp -> {
				if(sp != null && sp.getStart() > pos) {
					return new Span(sp.getStart() + 1, sp.getEnd()+ 1,sp.getType(),sp.getProb());
				} 
				return sp;
			});
		});
	}

	/**
	 * Returns inside the loop, so only the first query's tokens are built, though the details of
	 * all queries feed the existing-span metadata; null or empty input gives an empty array.
	 */
	protected static JSONArray getEQT(RAZQuery[] queries, ASJSONHandlerInterface aSJSONHandlerInterface,DBDetails dbDetails) {
		JSONArray eqts = new JSONArray();
		if (queries != null) {
			List<NLPDetails> nlpDetails = Arrays.stream(queries).map(query -> query.getNLPDetails()).collect(Collectors.toList());
			for (RAZQuery query : queries) {
				RAZQueryDetails qd = (RAZQueryDetails) query.getNLPDetails().getQueryDetails();
				Map<Span, MetaDataInfo[]> mp =  ConvUtil.getSpanVsMetas(query);
				ASSpan[] aSSpans = getASSpans(mp, qd.getNERTags(), qd.getSentence().getTokensAfterTokenization());
				return getEQTJsonArrFromASSpans(aSSpans, aSJSONHandlerInterface,nlpDetails.toArray(new NLPDetails[nlpDetails.size()]),dbDetails); 
			}
		} 
		return eqts;
	}

	/**
	 * Passes no NLPDetails, so no existing-span metadata is gathered and the tokens rest on the
	 * given map alone.
	 */
	public static JSONArray getEQT(Map<Span, MetaDataInfo[]> mp,
			ASJSONHandlerInterface aSJSONHandlerInterfaces,
			Span[] qdSpans, String[] tokens,DBDetails dbDetails){
		ASSpan[] aSSpans = getASSpans(mp, qdSpans, tokens);
		return getEQTJsonArrFromASSpans(aSSpans, aSJSONHandlerInterfaces, null,dbDetails);
	}

	/**
	 * Walks metadata spans in sorted order; tokens between spans become one-token "other" entries,
	 * and each span becomes one entry holding its joined tokens and metadata. Its type comes from
	 * the details span with the same start, or from the span itself when none matches.
	 */
	private static ASSpan[] getASSpans(Map<Span, MetaDataInfo[]> mp,
			Span[] qdSpans, String[] tokens) {
		List<ASSpan> aSSpans = new ArrayList<>();
		int prevTknIdx = 0;
		// The TreeSet orders spans by Span's natural order and merges spans that compare equal.
		Set<Span> sortedKeySpans = mp.keySet().stream().sorted().collect(Collectors.toCollection(TreeSet::new));
		for (Span sp : sortedKeySpans) {
			ASSpan aSSpan = null;
			int totUnknownTkns = sp.getStart() - prevTknIdx;
			if (totUnknownTkns > 0) {
				for (int i = prevTknIdx; i  < sp.getStart(); i++) {
					aSSpan = new ASSpan(i, i + 1, "other", tokens[i]);
					aSSpans.add(aSSpan);
				}
			}
			prevTknIdx = sp.getEnd();
			Span qdSpan = Arrays.stream(qdSpans).filter(span -> sp.getStart() == span.getStart()).findFirst().orElse(sp);
			String s = String.join(" ", Arrays.copyOfRange(tokens, sp.getStart(), sp.getEnd()));
			MetaDataInfo[] metas = mp.get(sp);
			aSSpans.add(getASSpan(sp.getStart(), sp.getEnd(), qdSpan.getType(), s, metas, Boolean.TRUE, Boolean.TRUE));
		}
		// Inserts a " " separator after every entry: with entries A and B, i=1 gives A,S,B and i=3
		// gives A,S,B,S. Separators take list positions as start and end, not token indices.
		int totAsSpans = aSSpans.size()*2;
		for (int i = 1; i < totAsSpans; i+=2) {
			ASSpan aSSpan = new ASSpan(i, i + 1, "other", " ");
			aSSpans.add(i, aSSpan); 
		}
		return aSSpans.toArray(new ASSpan[aSSpans.size()]);
	}

	private static ASSpan getASSpan(int st, int end, String type, String val, MetaDataInfo[] metas, Boolean tkSlctd, Boolean vaildTkn) {
		ASSpan aSSpan = new ASSpan(st, end, type, val);
		aSSpan.setMetaDataInfo(metas);
		aSSpan.setTokenSelectedByAlternateSuggestions(tkSlctd);
		aSSpan.setValidToken(vaildTkn);
		return aSSpan;
	}

	private static JSONArray getEQTJsonArrFromASSpans(ASSpan[] aSSpans, 
			ASJSONHandlerInterface aSJSONHandlerInterface, NLPDetails[] nlpDetails,DBDetails dbDetails) {
		JSONArray eqts = new JSONArray();
		try {
			/*** Dummy Values */
			Long clusterID = null;

			/*** Consumes Data */
			Map<Span,List<MetaDataInfo>> existingSpanWiseColDetails = new HashMap<>();
			Map<Span,List<MetaDataInfo>> topMostCombExistingSpanWiseColDetails = new HashMap<>();
			/*** Consumes Data */

			Map<String,Set<String>> tableVSColumns = new HashMap<>();

			// Only with NLPDetails does the interpreter fill the existing span-to-metadata maps;
			// without them the maps stay empty.
			if (nlpDetails != null) {

				ASInterpreter aSInterpreter = new RAZASInterpreter(aSJSONHandlerInterface);
				aSInterpreter.appendExistingSpanWiseMetaDataInformation(nlpDetails, topMostCombExistingSpanWiseColDetails, existingSpanWiseColDetails);

			}

			SuggestionToJSON suggestionsToJson = new SuggestionToJSON();
			// Any exception is logged and the empty array is returned in place of tokens.
			eqts = suggestionsToJson.
					getCurrentQueryJSON(aSSpans, existingSpanWiseColDetails, tableVSColumns,dbDetails);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while getting entered query tokens",e);
		}
		return eqts;

	}
	
	/**
	 * Merges the current question into the previous details in place and returns them. Each step
	 * runs on the results of the steps before it: unused spans become entities in the current
	 * details before criteria are split and actions found, and the entity handlers read both.
	 */
	private static RAZQueryDetails mergeQD(RAZQueryDetails prevQueryDetails, RAZQueryDetails currentQueryDetails,Language language) {
		 processUnusedSpans(prevQueryDetails, currentQueryDetails);
		 splitCriterias(currentQueryDetails, language);
		 ConvActionFinder.findActions(currentQueryDetails, language);
		 new WhTypeHandler().processWhType(prevQueryDetails, currentQueryDetails);
		 new DimensionHandler().processDimension(prevQueryDetails, currentQueryDetails);
		 new MeasureHandler().processMeasure(prevQueryDetails, currentQueryDetails);
		 new QDForecastHandler().merge(prevQueryDetails, currentQueryDetails);
		 new QDTrendHandler().merge(prevQueryDetails, currentQueryDetails);
		 CriteriaHandler.processCriteria(prevQueryDetails, currentQueryDetails);
		 processReportTypes(prevQueryDetails,currentQueryDetails);
		 updateOtherDetails(prevQueryDetails, currentQueryDetails);
		 return prevQueryDetails;
	}
	
	/**
	 * When the action spans hold both REPLACE_FROM and REPLACE_TO, or both ADD and REMOVE, and all
	 * point to one criteria, that criteria is split in two. Values whose span starts at a FROM or
	 * REMOVE action move into a clone marked REPLACE_FROM, and the rest stay marked REPLACE_TO.
	 */
	private static void splitCriterias(RAZQueryDetails qd,Language language) {
		Map<Integer,QDEntityInfo> spanStartVsEntityMap = new HashMap<>();
		Map<Integer,Span> spanStartVsSpanMap = new HashMap<>();
		ConvUtil.applyForAllEntities(qd,(span,entity) ->{
			spanStartVsEntityMap.put(span.getStart(),(QDEntityInfo)entity);
		});
		// The span map handed to replaceTokensBySpanType is the one the lookups below read to go
		// from an action's start to its entity's span.
		String[] modifiedTokens = ConvActionFinder.replaceTokensBySpanType(qd.getSentence().getTokensAfterTokenization(), qd.getNERTags(),spanStartVsSpanMap);
		Span[] actions = ConvActionFinder.getActionsAfterStandardization(modifiedTokens,language);
		// Actions grouped by type, so each required action name can be checked and its spans
		// listed.
		Map<String,List<Span>> actionVsEntitiesMap = Arrays.stream(actions).collect(Collectors.groupingBy(sp -> sp.getType()));
		List<QDEntityInfo> allEntities = Arrays.stream(actions).filter(sp -> spanStartVsSpanMap.containsKey(sp.getStart()))
				.map(sp -> spanStartVsEntityMap.get(spanStartVsSpanMap.get(sp.getStart()).getStart())).distinct().collect(Collectors.toList());
		Set<String> required = new HashSet<>();
		required.add(Action.REPLACE_FROM.toString());
		required.add(Action.REPLACE_TO.toString());
		
		if(actionVsEntitiesMap.keySet().containsAll(required) && allEntities.size() == 1 && allEntities.get(0) instanceof QDCriteria) {
			QDCriteria criteria = (QDCriteria)allEntities.get(0);
			actionVsEntitiesMap.get(Action.REPLACE_FROM.toString()).forEach(sp ->{
				// Example: a criteria with values at tokens 3 and 5 and a REPLACE_FROM action at 3
				// gives a clone holding the value at 3, while the original keeps the value at 5.
				List<QDCriteriaSubHolder> qdcshs = criteria.getQDCriteriaSubHolderList().stream().filter(sh -> sh.getCriteriaValSpan().getStart() == sp.getStart()).collect(Collectors.toList());
				criteria.getQDCriteriaSubHolderList().removeAll(qdcshs);
				criteria.setConvAction(Action.REPLACE_TO);
				try {
					QDCriteria clonedCriteria = criteria.clone();
					clonedCriteria.setQDCriteriaSubHolderList(qdcshs);
					clonedCriteria.setConvAction(Action.REPLACE_FROM);
					qd.addCriteria(clonedCriteria);
				} catch (CloneNotSupportedException e) {}
			});
		}
		required.clear();
		required.add(Action.ADD.toString());
		required.add(Action.REMOVE.toString());
		if(actionVsEntitiesMap.keySet().containsAll(required) && allEntities.size() == 1 && allEntities.get(0) instanceof QDCriteria) {
			QDCriteria criteria = (QDCriteria)allEntities.get(0);
			actionVsEntitiesMap.get(Action.REMOVE.toString()).forEach(sp ->{
				List<QDCriteriaSubHolder> qdcshs = criteria.getQDCriteriaSubHolderList().stream().filter(sh -> sh.getCriteriaValSpan().getStart() == sp.getStart()).collect(Collectors.toList());
				criteria.getQDCriteriaSubHolderList().removeAll(qdcshs);
				criteria.setConvAction(Action.REPLACE_TO);
				try {
					QDCriteria clonedCriteria = criteria.clone();
					clonedCriteria.setQDCriteriaSubHolderList(qdcshs);
					clonedCriteria.setConvAction(Action.REPLACE_FROM);
					qd.addCriteria(clonedCriteria);
				} catch (CloneNotSupportedException e) {}
			});
		}
	}
	
	/**
	 * Resets the report-type span from the reports-type span, and sets the current standardized
	 * tokens to its tokenized tokens. When the current question names a report type, the old span
	 * is removed and the new tokens are added at the end of the previous sentence's tokens.
	 */
	private static void processReportTypes(RAZQueryDetails prevQueryDetails,RAZQueryDetails currentQueryDetails) {
		if (prevQueryDetails.getReportsTypeSpan() != null) {
			prevQueryDetails.setReportTypeSpan(null);
			prevQueryDetails.setReportTypeSpan(prevQueryDetails.getReportsTypeSpan());
		}
		if (currentQueryDetails != null) {
			Sentence currentSentence = currentQueryDetails.getSentence();
			currentSentence.setStandardizedTokens(currentSentence.getTokensAfterTokenization());
			String[] tokens = currentQueryDetails.getReportTypeTokens();
			if (tokens != null) {
				// i is the previous token count, so the new report-type tokens are appended after
				// every existing token.
				int i = prevQueryDetails.getSentence().getTokensAfterTokenization().length;
				QDEntityAdder adder = new QDEntityAdder(prevQueryDetails,i); 
				QDEntityRemover remover = new QDEntityRemover(prevQueryDetails); 
				remover.removeSpan(prevQueryDetails.getReportsTypeSpan());
				adder.addSpan(currentQueryDetails.getReportsTypeSpan(), tokens, prevQueryDetails::setReportTypeSpan);
				prevQueryDetails.setReportType(tokens);
			}
		}
	}
	
	/**
	 * Resets metadata and chunk spans, then sets every sentence form to the tokenized tokens
	 * joined by spaces, or to an empty string when there are none, so later stages see the merged
	 * token list.
	 */
	private static void setTokensDetails(QueryDetails qd) {
		PostConversationHandler.resetMetaDataInfo((RAZQueryDetails)qd);
		String query = new String();
		if (qd.getSentence().getTokensAfterTokenization() != null) {
			query = String.join(" ", qd.getSentence().getTokensAfterTokenization());
		}
		qd.setChunkSpan(new Span[0]);
		Sentence sentence = qd.getSentence();
		sentence.setStandardizedTokens(qd.getSentence().getTokensAfterTokenization());
		sentence.setStemmedTokens(qd.getSentence().getTokensAfterTokenization());
		sentence.setQueryFromStemmedTokens(query);
		sentence.setStandardizedQuery(query);
		sentence.setUserQuery(query);
		sentence.setStandardizedQuery(query);
	}
	
	/**
	 * A question is new when it has no tokens or the classifier judges it not a follow-up; null
	 * details give empty tokens and so always count as new.
	 */
	public static boolean isNewQuery(RAZQueryDetails currentQueryDetails,Language language) throws IOException , NLPException{
		String[] orgTokens = currentQueryDetails != null ? 
				currentQueryDetails.getSentence().getTokensAfterTokenization() : new String[0];
		Span[] spans = currentQueryDetails != null ? currentQueryDetails.getNERTags() : new Span[0];
		String query = (orgTokens.length) > 0 ? String.join(" ", orgTokens) : "";
		ConvTypeFinder documentCategorizer = new ConvTypeFinder(orgTokens,spans,language);
		boolean isNonFollowup = documentCategorizer.isNonFollowUp();
		return query.equals("") || isNonFollowup;
	}
	
	@SuppressWarnings("unused")
	private static boolean isRelatedQuery(RAZQueryDetails currentQueryDetails) {
		RAZConversationHistory userConversation = (RAZConversationHistory)ConversationThreadLocal.getUserConversation();
		boolean isRelatedEntityFound = false;
		for(QDEntityInfo entityInfo : currentQueryDetails.getQDEntityInfo()){
			QDEntityInfo[] matchedEntities = userConversation.getMatchingEntityInfo(entityInfo.getTokens());
			isRelatedEntityFound = matchedEntities != null && matchedEntities.length > 0;
			if(isRelatedEntityFound){
				break;
			}
		}
		return isRelatedEntityFound;
	}
	
	/**
	 * Installs a history built from dbDetails and the request for the thread-local, always removes
	 * it afterwards, and turns any failure into null.
	 */
	public static RAZQueryDetails getPrevQueryDetails(String request,DBDetails dbDetails) {
		try {
			ConversationThreadLocal.init(new RAZConversationHistory(null,dbDetails,request));
			return getPrevQueryDetails(request);
		} catch (Throwable t) {
			LOGGER.log(Level.SEVERE,"Exception occured while building Previous QueryDetails",t);
			return null;
		} finally {
			ConversationThreadLocal.cleanAll();
		}
	}

	/**
	 * Null when the request lacks "qd"; a null or empty request is read as "{}". Otherwise the
	 * details are rebuilt with fresh NER spans and IDs, and the history's previous-result metadata
	 * is cleared and refilled from them.
	 */
	private static RAZQueryDetails getPrevQueryDetails(String request) {
		try {
			JSONObject obj = new JSONObject(request != null && !request.isEmpty() ? request : "{}");
			if(!obj.has("qd")) return null;
			((RAZConversationHistory)ConversationThreadLocal.getUserConversation()).clearPrevResultMetaMap();
			JSONObject qdJSON = obj.getJSONObject("qd");
			RAZQueryDetails prevQD = toQueryDetails(qdJSON.toString());
			updateNERSpans(prevQD);
			updateIDs(prevQD);
			((RAZConversationHistory)ConversationThreadLocal.getUserConversation()).updatePrevResultMeta(prevQD);
			return prevQD;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while building Previous QueryDetails",e);
			return null;
		}	
	}
	
	/**
	 * NER tags are rebuilt from entity spans that start inside the sentence, plus the reports-type
	 * span, with duplicates removed and spans sorted. Example: with 4 tokens, a span starting at 4
	 * is dropped.
	 */
	private static void updateNERSpans(RAZQueryDetails qd) {
		Set<Span> spans = new HashSet<>();
		String[] tat = new String[0];
		final int toknsLen = (qd.getSentence() != null && (tat = qd.getSentence().getTokensAfterTokenization()) != null) ? tat.length : 0;
		ConvUtil.applyForAllEntities(qd,(s,e)->{
			if(s.getStart() < toknsLen)
				spans.add(s);
		});
		if(qd.getReportsTypeSpan() != null) {
			spans.add(qd.getReportsTypeSpan());
		}
		List<Span> sortedSpans = spans.stream().sorted().collect(Collectors.toList());
		qd.setNERTags(sortedSpans.toArray(new Span[sortedSpans.size()]));
	}
	
	/**
	 * Renumbers entities 0 to n-1, keeping their old ID order. Example: IDs 3, 7, 5 become 0, 2,
	 * 1.
	 */
	private static void updateIDs(RAZQueryDetails qd) {
		List<QDEntityInfo> sortedEntities = qd.stream().sorted((a,b) -> a.getId() - b.getId()).collect(Collectors.toList());
		IntStream.range(0, sortedEntities.size()).forEach(i -> sortedEntities.get(i).setId(i));		
	}
	
	/**
	 * A null deserialization result is replaced by empty details, so callers never receive null
	 * here.
	 */
	public static RAZQueryDetails toQueryDetails(String queryDetailsStr) {
		RAZQueryDetails qd = (RAZQueryDetails) SerializationUtils.toPOJO(queryDetailsStr, RAZQueryDetails.class, ConvSerializer.getMapper());
		return qd != null ? qd : new RAZQueryDetails();
	}

	@SuppressWarnings("deprecation")
	private static void processUnusedSpans(RAZQueryDetails pqd,RAZQueryDetails cqd) {
		Span[] unusedSpans = RAZConvUtil.getUnusedSpans(cqd);
		String[] allTokens = cqd.getSentence().getTokensAfterTokenization();
		for(Span span : unusedSpans) {
			String[] tokens = Arrays.copyOfRange(allTokens, span.getStart(), span.getEnd());
			String[][] tokensArr = {tokens};
			Span[] spans = {span};
			String type = span.getType();
			// The next free ID is the current entity count.
			int vacantID = (int)cqd.stream().count();
			QDMeasure[] prevMeasures = pqd.getMeasures();
			QDDimension[] prevDimensions = pqd.getDimensions();
			// Switching on a null String throws NullPointerException, so untyped spans are
			// skipped.
			if (type != null) {
			switch(type) {
		        case "sort":
		        		QDMeasure m = prevMeasures.length > 0 ? prevMeasures[prevMeasures.length - 1] : null;
		        		QDDimension d = prevDimensions.length  > 0 ? prevDimensions[prevDimensions.length - 1] : null;
		        		// The sort goes to the measure only when there is no dimension or the
		        		// dimension's ID is smaller. Example: measure ID 2 and dimension ID 4 send
		        		// it to the dimension.
		        		if(m != null && (d == null || d.getId() < m.getId())) {
		        			m.setSortTokens(tokensArr);
		        			new QDEntityAdder(pqd, (m.getSpan() != null) ? m.getSpan().getEnd() : 0).addSpan(span, tokens,null);
		        		} else if(d != null) {
		        			d.setSortTokens(tokensArr);
		        			new QDEntityAdder(pqd, (d.getSpan() != null) ? d.getSpan().getEnd() : 0).addSpan(span, tokens,null);
		        		}
		            break;
		        case "datefunction":
		        	    Consumer<QDEntityInfo> c = entity -> {
		        	    	((QDDimension)entity).setFunctionTokens(tokens, type , span);
		        	    	entity.setEntityType(RAZQDEntityType.DIMENSION);
		        	    };
		        	    // With no previous entities passed, the new dimension gets a null span and
		        	    // tokens and carries only the function tokens.
		        	    addEntityToQD(cqd,null,new QDDimension(vacantID),c,span.getEnd());
		            break;
		        case "windowfunction":
		        		if(prevMeasures.length > 0) {
			        		c = entity -> {
			        			((QDMeasure)entity).setWindowFunctionTokens(tokensArr, spans);
			        			entity.setEntityType(RAZQDEntityType.MEASURE);
			        		};
			        		// The new measure copies the span and tokens of the previous turn's
			        		// last measure, so the window function applies to that column.
			        		addEntityToQD(cqd,prevMeasures,new QDMeasure(vacantID),c,span.getEnd());
		        		}
		        		break;
		        case "function":
		        		if(prevMeasures.length > 0) {
		        			// The measure is added directly, with only function tokens and no span
		        			// or column tokens.
		        			QDMeasure tm = new QDMeasure(vacantID);
		        			tm.setFunctionTokens(tokensArr, spans);
		        			cqd.addEntityInfo(tm);  
		        		} else {
		        			c = entity -> {
		        				((QDDimension)entity).setFunctionTokens(tokens, type , span);
		        				entity.setEntityType(RAZQDEntityType.DIMENSION);
		        	    	};
		        			addEntityToQD(cqd,prevDimensions,new QDDimension(vacantID),c,span.getEnd());
		        		}
		        	break;
			}
			}
		}
	}
	
	/**
	 * The consumer configures the entity first, then the last previous entity's span and tokens
	 * are inserted at indexToAdd and the placed span is stored on the entity. With no previous
	 * entities both stay null.
	 */
	private static RAZQueryDetails addEntityToQD(RAZQueryDetails qd,QDEntityInfo[] prevEntities ,QDEntityInfo entity,Consumer<QDEntityInfo> c ,int indexToAdd) {
		int totalPrevEntites = prevEntities != null ? prevEntities.length : 0;
		Span span = null;
		String[] tokens = null;
		if(totalPrevEntites > 0) {
			span = prevEntities[totalPrevEntites - 1].getSpan();
			tokens = prevEntities[totalPrevEntites - 1].getTokens();
		}
		c.accept(entity);
		new QDEntityAdder(qd, indexToAdd).addSpan(span, tokens, entity::setSpan);
		entity.setTokens(tokens);
		qd.addEntityInfo(entity);
		return qd;
	}
	
	/**
	 * The action-finder spans and tokens of the current question replace those of the merged
	 * details.
	 */
	private static void updateOtherDetails(RAZQueryDetails prevQueryDetails,RAZQueryDetails currentQueryDetails) {
		prevQueryDetails.setActionFinderNERSpans(currentQueryDetails.getActionFinderNERSpans());
		prevQueryDetails.setTokensForConvActionFinder(currentQueryDetails.getTokensForConvActionFinder());
	}
}
