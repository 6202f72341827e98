package com.zoho.nlp.raz.engine;

import com.zoho.nlp.aql.dbquery.DefaultDBQueryContext;
import com.zoho.nlp.autosuggestion.ASEngineAPIFactory;
import com.zoho.nlp.autosuggestion.datastructure.ASMetaDataHolder;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.ASEngine;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.autosuggestion.interpretation.RAZASInterpreter;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASEngine;
import com.zoho.nlp.raz.conversation.autosuggestion.ConvASJSONHandler;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

/**
 * The RAZ auto-suggest engine of a database given by its details (what a conversation core hands
 * out). A request carrying the previous query's details goes to ConvASEngine; any other gets the
 * plain suggestions.
 */
public class RAZASEngine extends ASEngine {

	public static final Logger LOGGER = Logger.getLogger(RAZASEngine.class.getName());

	public RAZASEngine(DBDetails dbDetails) {
		this.dbDetails = dbDetails;
		this.serviceName = "RAZ";
		this.dbQueryContext = new DefaultDBQueryContext();
	}

	@Override
	public Integer getNumberOfOutputsLimit() {
		return RAZConstants.RAZ_OUTPUTS_LIMIT;
	}

	/**
	 * The plain suggestions of queryJSON; runs inside the thread local scope of the caller.
	 */
	public String getSuggestions(String queryJSON, Object serviceContext) throws JSONException, Exception {
		ASJSONHandlerInterface aSJSONHandler = ASEngineAPIFactory.getASEngineAPIImpl().getASJSONHandlerFactory().getInstance(queryJSON);
		ASInterpreter asInterpreter = new RAZASInterpreter(aSJSONHandler);
		ASMetaDataHolder metaDataHolder = new ASMetaDataHolder(dbDetails);
		metaDataHolder.setASQueryDetails(aSJSONHandler.getASQueryDetails(queryJSON, false, false, false, dbDetails));
		return asInterpreter.getSuggestions(metaDataHolder, true, true, null, null, 0);
	}

	/**
	 * Runs in a thread local scope of its own. Failures are logged and give null.
	 */
	@Override
	public String getSuggestions(String queryJSON, Object serviceContext, Boolean isCreateReport, Language language,
			String classifierSkillType) throws Exception {
		try {
			NLPThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", this.serviceName);
			ASJSONHandlerInterface aSJSONHandler = ASEngineAPIFactory.getASEngineAPIImpl().getASJSONHandlerFactory().getInstance(queryJSON);
			String qdJSONString = new ConvASJSONHandler(aSJSONHandler).getQueryDetails(queryJSON);
			if (qdJSONString != null && !qdJSONString.isEmpty()) {
				ConvASEngine aSEngine = new ConvASEngine(dbDetails);
				aSEngine.setIsCreateReportCall(isCreateReport);
				return aSEngine.getSuggestions(queryJSON, serviceContext);
			}
			return getSuggestions(queryJSON, serviceContext);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occured while generating the suggestions", ex);
			return null;
		} finally {
			NLPThreadLocal.close();
		}
	}
}
