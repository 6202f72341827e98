/*
 * Fills public fields through lambdas passed to with, then copies them into a new Conversation.
 * prevResultMetaMap is not copied, so the built Conversation's map stays null until it is cleared.
 */
package com.zoho.nlp.raz.conversation.data;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;

import java.util.Map;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletRequest;

@Deprecated
public class ConversationBuilder {

	public Map<String, QDEntityInfo[]> prevResultMetaMap;
	public QueryDetails previousQueryDetails;
	public QueryDetails currentQueryDetails;
	public Long dbID;
	public HttpServletRequest request;

	/**
	 * Returns this so calls chain, for example with(b -> b.dbID = 5L).buildConversation().
	 */
	public ConversationBuilder with(Consumer<ConversationBuilder> builderFunction) {
		builderFunction.accept(this);
		return this;
	}

	public Conversation buildConversation() {
		Conversation c = new Conversation();
		c.setCurrentQueryDetails(currentQueryDetails);
		c.setPreviousQueryDetails(previousQueryDetails);
		c.setDbID(dbID);
		c.setRequest(request);
		return c;
	}
}
