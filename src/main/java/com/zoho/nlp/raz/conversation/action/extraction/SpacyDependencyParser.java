/*
 * Asks a spaCy server for action extraction output. The sentence tokens and a dictionary string
 * built from the dictionary spans are URL encoded into a GET request, together with a signature
 * and, when known, the user and database ids. It returns the "output" object of the JSON reply, or
 * null when the server URL or signature is empty, the server answers 400 or the reply has no
 * output key. The time spent before the call and the call itself are logged separately.
 */
package com.zoho.nlp.raz.conversation.action.extraction;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.ner.SpacyNER;
import com.zoho.nlp.raz.conversation.classifier.SpacyClassifier;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.PythonUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONObject;

public class SpacyDependencyParser {

	private static final Logger LOGGER = Logger.getLogger(SpacyDependencyParser.class.getName());
	
	public static JSONObject getDependencyParserOutput(String[] tokens, Span[] dictSpanArr) {
		
		JSONObject dependencyParserOutput = null;
		try {
			
			long startIscTime =  System.currentTimeMillis();
			
			String inputSentence = DataModelUtil.arrayToString(tokens).trim();
			
			// A feature array sized to the token count is filled from the dictionary spans, then
			// flattened into the dictionary string sent with the sentence.
			ArrayList<ArrayList<String>> dictFeaturesArr = SpacyNER.inititalizeDictionaryFeaturesArr(tokens.length);
							
			SpacyNER.updateFeatureMap(dictSpanArr, dictFeaturesArr);
			
			String dictionaryStr = SpacyClassifier.getDictionaryStr(dictFeaturesArr).trim();
			String encodedSentence = URLEncoder.encode(inputSentence, "UTF-8");
			String encodedDictStr = URLEncoder.encode(dictionaryStr, "UTF-8");
			String serverURL = NLPUtil.getSpacyServerURL();
			if(serverURL == null || serverURL.isEmpty()) {
				LOGGER.log(Level.SEVERE, "Spacy server URL is Empty");
				return null;
			}
			String iscSignature;
			// In Python dev mode the signature comes from PythonUtil, otherwise from
			// SecurityUtil.sign. The ISC time measured here covers everything from the start of
			// the method up to signing.
			if(NLPUtil.isPythonDevModeEnabled()) {
				iscSignature = PythonUtil.getISCSignature();
			}
			else {
				iscSignature = SecurityUtil.sign();
			}
			if(iscSignature == null || iscSignature.isEmpty()) {
				LOGGER.log(Level.SEVERE, "Spacy ISC Signature is Empty");
				return null;
			}
			long totalIscTimeTaken = (System.currentTimeMillis() - startIscTime);

			long startSpacyCallTime = System.currentTimeMillis();
			
			String requestURL = serverURL + "/predict?model=extract_actions";
			// The base URL is logged before the sentence, dictionary and signature are appended,
			// so none of them appear in this log line.
			LOGGER.log(Level.INFO, "Spacy Base Request URL: {0}", requestURL);
			requestURL += "&sentence=" + encodedSentence + "&dictionary=" + encodedDictStr;

			requestURL += "&iscsignature=" + iscSignature;

			Long zuid = NLPUtil.getZUID();
			Long dbId = NLPUtil.getDBID();

			if (zuid != null) {
				requestURL += "&zuid=" + zuid.toString();
			}

			if (dbId != null) {
				requestURL += "&dbid=" + dbId.toString();
			}

			int serverTimeOut =NLPUtil.getPythonServerRequestTimeOutLimit();
			int status = 0;

			String resp = "";
			HttpURLConnection response = null;
			try {

				response = PythonUtil.getResponse(requestURL, serverTimeOut);
				status = response.getResponseCode();
				
				if (status != 400) {
					resp = PythonUtil.getResponseString(response);
					
					JSONObject respJSON = new JSONObject(resp);
					JSONObject outputJson = new JSONObject();
					
					if(respJSON.has("output")) {
						outputJson = (JSONObject)respJSON.get("output");
						dependencyParserOutput = outputJson;
					}
									
					long totalSpacyCallTime = (System.currentTimeMillis() - startSpacyCallTime);
					// The full input sentence and reply are logged only when NER Python prediction
					// is enabled for the user. Otherwise only the dictionary, the output object
					// and the reply's "log" field are logged.
					if(NLPUtil.isNERPythonPredictionEnabledForUser()) {
						LOGGER.log(Level.INFO, "Spacy Result: Input - Sentence : {0}, Dictionary : {1}, Output: {2}", new Object[] {inputSentence, dictionaryStr, respJSON.toString()});
					}
					else {
						String outputLog = "";
						if(respJSON.has("log")) {
							outputLog = respJSON.getString("log");
						}
						LOGGER.log(Level.INFO, "Spacy Result: Input - Dictionary : {0}, Output: {1}, Logs : {2}", new Object[] {dictionaryStr, outputJson.toString(), outputLog});
					}
					LOGGER.log(Level.INFO, "Spacy Time Taken: Spacy call time : {0} , ISC time taken : {1}", new Object[] {totalSpacyCallTime, totalIscTimeTaken});
					return dependencyParserOutput;
				} else {
					// the ISC signature is kept out of the log
					LOGGER.log(Level.SEVERE, "Spacy Bad Request , Request URL : {0}", requestURL.replace(iscSignature, "***"));
					return null;
				}
			} catch (Exception ex) {
				
				// Failures during the request are logged with the user id, database id, request
				// URL with the signature masked and the raw response. Then whatever output was
				// already set is returned. The outer catch handles failures outside this block,
				// such as while building the request.
				if(NLPUtil.isNERPythonPredictionEnabledForUser()) {
					LOGGER.log(Level.SEVERE, "Some Error Occured in Spacy, Sentence Info : Sentence: {0} , status code : {1}", new Object[]{inputSentence, status});
				}
				
				if(zuid != null) {
					LOGGER.log(Level.SEVERE, "Spacy classifier User ID {0}",zuid);
				}
				if(dbId != null) {
					LOGGER.log(Level.SEVERE, "Spacy classifier DB ID {0}",dbId);
				}
				if(requestURL != null) {
					LOGGER.log(Level.SEVERE, "Spacy classifier request url {0}",requestURL.replace(iscSignature, "***"));
				}
				if(resp != null) {
					LOGGER.log(Level.SEVERE, "Spacy classifier response {0}",resp);
				}
				
				LOGGER.log(Level.SEVERE, "Some Exception occured in the Spacy Server", ex);
				return dependencyParserOutput;
			} finally {
				if (response != null) {
					response.disconnect();
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Unexpected exception occurred in fetching spaCy dependency parser output", e);
		}
		return dependencyParserOutput;
	}

}
