/*
 * Produces the query details for one conversational turn, picking follow-up, consecutive or fresh
 * extraction, and later turns that result into the JSON carried into the next turn.
 * getFollowUpQueryDetails replaces the conversation field and binds it to ConversationThreadLocal
 * while extraction runs. updateCurrentConversationDetails binds the same conversation while the
 * details JSON is built. Both clear the thread-local in a finally block, so a failure cannot leave
 * it set on the thread. The JSON is cached in currentConversationDetails and rebuilt only while
 * that field is null.
 */
package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.NLPEngine;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.RAZCoreImpl;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OpenAIConversation extends RAZConversation {
	private static final Logger LOGGER = Logger.getLogger(OpenAIConversation.class.getName());

	public OpenAIConversation(String nlpStr) {
		super(nlpStr);
	}

	public OpenAIConversation(NLPEngine nlpEngine, String nlpStr, Object serviceContext, Language language) {
		super(nlpEngine, nlpStr, serviceContext, language);
	}

	@Override
	public QueryDetails getFollowUpQueryDetails(QueryDetails queryDetails, QueryDetails previousQueryDetails,
			ASQueryDetails asQueryDetails, DBDetails dbDetails, SkillConfiguration skillConfigurations) {

		// A history without query details is installed first so the thread-local has a
		// conversation to hold during extraction; each branch that extracts replaces it with one
		// built from the result.
		this.conversation = new ConversationHistory(null, dbDetails, nlpStr);
		QueryDetails result = null;

		// Any Throwable is logged and swallowed, so callers get whatever result held at that
		// point: null if extraction failed, or a non-null partial result if a later step threw.
		try {
			ConversationThreadLocal.init(this.conversation);

			Boolean isConvHistoryEmpty = isConvHistoryEmpty();
			RAZCoreImpl extractionEngineImpl = RAZUtil.getExtractionEngineImpl(skillConfigurations, this.nlpStr,
					Boolean.TRUE);
			String userQuery = NLPUtil.getUserQuery(this.nlpStr);

			// Follow-up needs both existing history and the follow-up flag on skillInfoHolder;
			// with a null previousQueryDetails nothing is extracted and null is returned.
			if (!isConvHistoryEmpty && skillInfoHolder.isFollowup()) {// Follow up
				if (previousQueryDetails != null) {
					result = extractionEngineImpl.getNLPQueryDetails(userQuery, previousQueryDetails, asQueryDetails,
							dbDetails, dbDetails.getServiceContext(), skillConfigurations);
					this.currentQueryTokens = result.getSentence().getTokensAfterTokenization();
					this.conversation = new ConversationHistory(result, dbDetails, nlpStr);
				}
			} else if (!isConvHistoryEmpty) { // consecutive query
				// History exists but the turn is not a follow-up, so the previous query details
				// are not passed on; context comes only from a dashboard provider when one is
				// registered.
				Boolean isFromDashBoard = Boolean.FALSE;
				DashBoardAnalystContextProvider dashAnalystContextImpl = DashAnalystContextProviderFactory
						.getDashAnalystContextProviderInstance();
				if (dashAnalystContextImpl != null) {
					LOGGER.log(Level.INFO, "DashBoard Analyst Implementation Class is provided :  {0}",
							dashAnalystContextImpl);
					isFromDashBoard = dashAnalystContextImpl.isDashBoardSource(dbDetails.getServiceContext());
				}
				// isFromDashBoard stays FALSE when no provider exists, so dashAnalystContextImpl
				// is non-null whenever this branch runs.
				if (isFromDashBoard) {
					LOGGER.log(Level.INFO, "Request is from DashBoard : {0}", isFromDashBoard);
					QueryDetails qd = dashAnalystContextImpl.constructQueryDetails(dbDetails.getServiceContext(),
							dbDetails, this.language.toString(), Boolean.TRUE);
					result = extractionEngineImpl.getNLPQueryDetails(userQuery, qd, asQueryDetails, dbDetails,
							dbDetails.getServiceContext(), skillConfigurations);
				} else {
					LOGGER.log(Level.INFO, "Request is from DashBoard : {0}", isFromDashBoard);
					result = extractionEngineImpl.getNLPQueryDetails(userQuery, null, asQueryDetails, dbDetails,
							dbDetails.getServiceContext(), skillConfigurations);
				}

				this.currentQueryTokens = result.getSentence().getTokensAfterTokenization();
				this.conversation = new ConversationHistory(result, dbDetails, nlpStr);
				result.getSentence().setUserEnteredQueries(Arrays.asList(userQuery));
				// Only this branch marks the history as auto-cleared: history existed, yet this
				// turn was extracted without the previous query details.
				this.conversation.setIsConvHistoryAutoCleared(true);
			} else {
				// Fresh extraction with no previous conversation
				result = extractionEngineImpl.getNLPQueryDetails(userQuery, null, asQueryDetails, dbDetails,
						dbDetails.getServiceContext(), skillConfigurations);

				this.currentQueryTokens = result.getSentence().getTokensAfterTokenization();
				this.conversation = new ConversationHistory(result, dbDetails, nlpStr);

				result.getSentence().setUserEnteredQueries(Arrays.asList(userQuery));

			}
		} catch (Throwable e) {
			LOGGER.log(Level.SEVERE, "Exception occurred in Conversation Engine ", e);
		} finally {
			// Clean ThreadLocal
			ConversationThreadLocal.cleanAll();
		}
		return result;
	}

	@Override
	public JSONObject updateCurrentConversationDetails(NLPQuery[] queries,
			ASJSONHandlerInterface aSJSONHandlerInterface) {
		// The null check caches the JSON, so it is built at most once per instance; when
		// isConversationQuery is false the cached value, possibly null, is returned unchanged.
		if (this.currentConversationDetails == null && isConversationQuery()) {
			try {
				ConversationThreadLocal.init(conversation);
				// The runtime array must really be a RAZQuery[]; otherwise the cast throws and is
				// handled by the catch below.
				this.autoSuggestEQT = getEQT((RAZQuery[]) queries, aSJSONHandlerInterface, this.conversation.getDbDetails());
				this.currentConversationDetails = PostConversationHandler
						.getCurrentOpenAIConversationDetails((RAZQuery[]) queries);
			} catch (Throwable e) {
				LOGGER.log(Level.SEVERE, "Failed To Load Previous Conversation Details", e);
				// On failure an empty object is stored rather than null, so later calls return it
				// instead of retrying.
				this.currentConversationDetails = new JSONObject();
			} finally {
				ConversationThreadLocal.cleanAll();
			}
		}
		return this.currentConversationDetails;
	}
}
