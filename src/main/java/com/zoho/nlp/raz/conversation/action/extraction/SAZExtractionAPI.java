/*
 * Sends a sentence to an HTTP extraction service and returns the JSON object found under "filters"
 * and then "1000" in its reply. It returns null when the feature is disabled, the URL is empty,
 * the reply is status 400 or that key is absent. Exceptions are logged, and the method then
 * returns whatever output was already set. The call time is recorded with NLPTracer only on the
 * path that reads a reply.
 */
package com.zoho.nlp.raz.conversation.action.extraction;

import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.PythonUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SAZExtractionAPI {

	private static final Logger LOGGER = Logger.getLogger(SAZExtractionAPI.class.getName());
	
	public static JSONObject getSAZExtractionAPIOutput(String[] tokens) {
		
		JSONObject SAZExtractionAPIOutput = null;
		try {
			
			if(!NLPUtil.isSAZExtractionAPIEnabled()) {
				return SAZExtractionAPIOutput;
			}

			// The tokens are joined, trimmed and URL encoded as UTF-8 so the sentence fits in the
			// query string; the service parameter is fixed to mails.
			String inputSentence = DataModelUtil.arrayToString(tokens).trim();
			String encodedSentence = URLEncoder.encode(inputSentence, "UTF-8");
			
			String serverURL = NLPUtil.getSAZExtractionAPIUrl();
			if(serverURL == null || serverURL.isEmpty()) {
				LOGGER.log(Level.SEVERE, "SAZ extraction API URL is Empty");
				return null;
			}

			long startAPICallTime = System.currentTimeMillis();
			String requestURL = serverURL+"?query=";
			requestURL += encodedSentence+"&service=mails";
			
			int serverTimeOut =NLPUtil.getPythonServerRequestTimeOutLimit();
			int status = 0;
			String resp = "";
			HttpURLConnection response = null;
			try {

				response = PythonUtil.getResponse(requestURL, serverTimeOut);
				status = response.getResponseCode();
				
				// Only status 400 is treated as a bad request; any other code goes on to read and
				// parse the body as JSON. A failure while reading or parsing is logged by the
				// catch below, and the method falls through to the final return.
				if (status != 400) {
					resp = PythonUtil.getResponseString(response);
					
					JSONObject respJSON = new JSONObject(resp);
					JSONObject outputJson = new JSONObject();
					
					if(respJSON.has("filters")) {
						JSONObject filtersObj = (JSONObject)respJSON.get("filters");
						
						if(filtersObj.has("1000")) {
							
							// this has to be handled in a better way.
							outputJson = filtersObj.getJSONObject("1000");
							SAZExtractionAPIOutput = outputJson;
						}
					}
					
					long totalAPICallTime = (System.currentTimeMillis() - startAPICallTime);
					
					NLPTracer.updatedModuleTimeLog("SAZ Extraction API", totalAPICallTime);
					
					return SAZExtractionAPIOutput;
				} else {
					LOGGER.log(Level.SEVERE, "Spacy Bad Request , Request URL : {0}", requestURL);
					return null;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception occurred in fetching SAZ extraction API output", e);
			} finally {
				// The connection is disconnected on every path once it has been opened, including
				// the early returns inside the try.
				if (response != null) {
					response.disconnect();
				}
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occurred in fetching SAZ extraction API output", e);
		}
		return SAZExtractionAPIOutput;
	}
}
