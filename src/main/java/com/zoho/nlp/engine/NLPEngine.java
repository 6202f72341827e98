package com.zoho.nlp.engine;

import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.aql.dbquery.DBQueryContext;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.interpreter.NLPInterpreterUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.TraceManager;

import java.util.Map;
import java.util.Queue;

/**
 * The base of the engines a host calls: it holds the database the questions are asked on, the
 * service asking, and what the last interpretation left behind (its query details, its queries,
 * its conversation, the exceptions raised and the trace).
 */
public abstract class NLPEngine {

	protected Long dbID;
	protected Long clusterID;
	protected Long tableID;

	protected DBDetails dbDetails;

	protected String serviceName;

	protected DBQueryContext dbQueryContext;

	/**
	 * Off unless a subclass constructor turns it on.
	 */
	protected Boolean detectVisualization = Boolean.FALSE;

	protected Boolean isTestingMode = Boolean.FALSE;

	protected QueryDetails queryDetails;

	protected NLPQuery[] nlpQueries;

	protected NLPConversation nlpConversation;

	protected Queue<NLPException> nLPExceptionsQueue;

	protected TraceManager traceManager;
	protected String[] nlpTracerInHTML;
	protected Map<String, Stats> nlpStats;

	public NLPEngine() {
	}

	public NLPEngine(Long dbID, String serviceName, DBQueryContext dbQueryContext) {
		this.dbID = dbID;
		this.serviceName = serviceName;
		this.dbQueryContext = dbQueryContext;
	}

	public NLPEngine(Long dbID, Long clusterID, String serviceName) {
		this.dbID = dbID;
		this.clusterID = clusterID;
		this.serviceName = serviceName;
	}

	public NLPEngine(Long dbID, Long clusterID, Long tableID, String serviceName) {
		this.dbID = dbID;
		this.clusterID = clusterID;
		this.tableID = tableID;
		this.serviceName = serviceName;
	}

	public NLPEngine(DBDetails dbDetails, String serviceName, DBQueryContext dbQueryContext) {
		this.dbDetails = dbDetails;
		this.serviceName = serviceName;
		this.dbQueryContext = dbQueryContext;
	}

	/**
	 * The most queries one interpretation of plain text returns.
	 */
	public abstract Integer getNumberOfOutputsLimit();

	/**
	 * Interprets plain text in a thread local scope of its own, which holds the service context,
	 * the language and the service name while it runs.
	 */
	public void interpret(String query, Object serviceContext, Language language, SkillConfiguration skillConfiguration) throws Exception {
		try {
			NLPThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
			if (serviceName != null) {
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
			}
			interpretQuery(query, skillConfiguration);
		} finally {
			NLPThreadLocal.close();
		}
	}

	public NLPQuery[] getQueries() {
		return nlpQueries;
	}

	public String getServiceName() {
		return serviceName;
	}

	public Boolean getIsTestingMode() {
		return isTestingMode;
	}

	/**
	 * Interprets plain text (not an auto-suggest JSON): the sentence is processed into query
	 * details, which are interpreted into at most getNumberOfOutputsLimit() queries.
	 */
	protected void interpretQuery(String query, SkillConfiguration skillConfigurations) throws Exception {
		NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
		queryDetails = nlpCoreEngine.processSentence(query, dbDetails, skillConfigurations);
		nlpQueries = NLPInterpreterUtil.interpret(queryDetails, getNumberOfOutputsLimit(), Boolean.FALSE, detectVisualization, dbDetails, skillConfigurations);
	}
}
