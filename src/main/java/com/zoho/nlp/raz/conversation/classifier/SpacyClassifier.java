/*
 * Classifies the current query into a conversation type by sending its tokens and per-token
 * dictionary labels to a Python prediction server over HTTP. getSkillType picks the query's
 * tokens, preprocesses double quotes, and hands the tokens and dictionary spans to
 * getConversationType. That method turns the spans into one label per token, checks a thread-local
 * entry keyed on sentence and dictionary string, signs and builds a GET request, and reads "type"
 * from the JSON reply. Failures are logged, recorded as negative tracer stats, and give null.
 */
package com.zoho.nlp.raz.conversation.classifier;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.classifier.SkillIdentifier;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.engine.PreprocessDoubleQuotes;
import com.zoho.nlp.ner.SpacyNER;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.PythonUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONObject;

public class SpacyClassifier extends SkillIdentifier{
	
	private static final Logger LOGGER = Logger.getLogger(SpacyClassifier.class.getName());

	/**
	 * The sentence and configuration arguments are not read; the tokens come from the query held
	 * in currentQueryDetails.
	 */
	public String getSkillType(String sentence, SkillConfiguration skillConfigurations) {
		PreprocessDoubleQuotes preProcessObj = new PreprocessDoubleQuotes();
		NLPTracer.updateStats("CLASSIFIER_ENGINE",new StringStats("NATIVE"));
		// Standardized tokens are preferred, and raw tokenization output is the fallback when they
		// are null.
		String[] classifierInputTokensArr = this.currentQueryDetails.getSentence().getStandardizedTokens();
		if(classifierInputTokensArr == null) {
			classifierInputTokensArr = this.currentQueryDetails.getSentence().getTokensAfterTokenization();
		}
		PreProcessedInfo preProcessedInfo =preProcessObj.getPreProcessedInfo(classifierInputTokensArr, Boolean.FALSE, dbDetails);
		return getConversationType(preProcessedInfo.getPreProcessedTokens(), preProcessedInfo.getPreProcessedDictSpans() ,dbDetails);
	}
	
	public FollowupDetails getFollowupDetails(String sentence, String skillType) {
		// Follow-up detection always reports no follow-up for this classifier.
		return new FollowupDetails(Boolean.FALSE);
	}
	
	/**
	 * Returns null for blank input, a missing server URL or signature, an HTTP 400 reply, an
	 * exception, or a reply with no "type".
	 */
	public static String getConversationType(String[] tokensArr, Span dictSpanArr[] ,DBDetails dbDetails) { 
		String convType = null;
		try {
			// A token array that joins to an empty or whitespace-only string returns null before
			// any server call.
			if(isEmptyString(tokensArr)) {
				return convType;
			}			
			long startIscTime = System.currentTimeMillis();
			String inputSentence = DataModelUtil.arrayToString(tokensArr).trim();
			// One feature list is made per token and filled from the dictionary spans, so the
			// dictionary string keeps one label per token, aligned by position with the sentence.
			ArrayList<ArrayList<String>> dictFeaturesArr = SpacyNER.inititalizeDictionaryFeaturesArr(tokensArr.length);
			SpacyNER.updateFeatureMap(dictSpanArr, dictFeaturesArr);
			String dictionaryStr = getDictionaryStr(dictFeaturesArr).trim();
			// Both values go into the query string, so they are URL-encoded; the cache key below
			// uses the unencoded forms.
			String encodedSentence = URLEncoder.encode(inputSentence,"UTF-8"); 
			String encodedDictStr = URLEncoder.encode(dictionaryStr,"UTF-8");
			String threadLocalKey = getSpacyNERThreadLocalKey(inputSentence, dictionaryStr);
			Object cachedClassifierOutput  = NLPThreadLocal.getAttribute(threadLocalKey);
			// Only a cached String is returned here; any other cached value falls through to a new
			// server call.
			if(cachedClassifierOutput!=null){
				if(cachedClassifierOutput instanceof String){
					String currentConvType = (String)cachedClassifierOutput;
					return currentConvType;
				}
			}

			String serverURL = NLPUtil.getSpacyServerURL();
			if(serverURL == null || serverURL.isEmpty()) {
				LOGGER.log(Level.SEVERE ,"Spacy server URL is Empty");
				// Error codes recorded in the tracer: -2 no URL, -3 no signature, -4 HTTP 400, -5
				// request or reply failure, -6 any other failure.
				NLPTracer.updateStats("SpacyClassifier.getConvType",new LongStats(-2l,Boolean.TRUE));
				return null;
			}
			String iscSignature ;
			// In Python dev mode the signature comes from PythonUtil; otherwise it comes from
			// SecurityUtil.sign.
			if(NLPUtil.isPythonDevModeEnabled()) {
				iscSignature = PythonUtil.getISCSignature();
			}else {
				iscSignature = SecurityUtil.sign();
			}
			if(iscSignature == null || iscSignature.isEmpty()) {
				LOGGER.log(Level.SEVERE ,"Spacy ISC Signature is Empty");
				NLPTracer.updateStats("SpacyClassifier.getConvType",new LongStats(-3l,Boolean.TRUE));
				return null;
			}
			// This span starts before the sentence is joined, so it also covers feature building,
			// encoding and the cache lookup, not only signing.
			long totalIscTimeTaken = System.currentTimeMillis() - startIscTime;
			long startSpacyCallTime = System.currentTimeMillis();
			
			String requestURL = serverURL +"/predict?model="; 
			// The model name is "conv_action" when the Python action classifier is enabled for
			// this database, else "conv", giving serverURL + "/predict?model=conv" by default.
			if(NLPUtil.isPythonActionClassifierEnabled(dbDetails)) {
				requestURL = requestURL+"conv_action";
			}
			else {
				requestURL = requestURL+"conv";
			}
			LOGGER.log(Level.INFO,"Spacy Base Request URL: {0}",requestURL);
			requestURL+="&sentence="+encodedSentence+"&dictionary="+encodedDictStr;		
			// The signature is appended without URL encoding; every log of the URL replaces it
			// with "****".
			requestURL+="&iscsignature="+iscSignature;
			if(NLPUtil.isNERPythonPredictionEnabledForUser()) {
				LOGGER.log(Level.INFO,"Spacy Overall Request URL: {0}",requestURL.replace(iscSignature, "****"));
			}
			// User and database ids are added only when present, after the base URL has been
			// logged.
			Long zuid = NLPUtil.getZUID();
			Long dbId = NLPUtil.getDBID();
			if(zuid!=null) {
				requestURL+="&zuid="+zuid.toString();
			}
			
			if(dbId!=null) {
				requestURL+="&dbid="+dbId.toString();
			}		
			int serverTimeOut =  NLPUtil.getPythonServerRequestTimeOutLimit();
			int status = 0;
			String resp = "";
			HttpURLConnection response = null;
			try { 	
				response = PythonUtil.getResponse(requestURL,serverTimeOut);
				status = response.getResponseCode();
				// Only status 400 is handled apart; any other status goes on to read and parse the
				// body, and a parse failure lands in the catch below.
				if(status == HttpURLConnection.HTTP_BAD_REQUEST) {
					LOGGER.log(Level.SEVERE,"Spacy Bad Request , Request URL : {0}",requestURL.replace(iscSignature, "****"));
					NLPTracer.updateStats("SpacyClassifier.getConvType",new LongStats(-4l,Boolean.TRUE));
					return null;
				}
				
				resp = PythonUtil.getResponseString(response);	
				// Prediction is read from "output" when present, otherwise from the whole response
				JSONObject respJSON = new JSONObject(resp);
				JSONObject outputJson = new JSONObject();
				if(respJSON.has("output")) {
					outputJson = (JSONObject) respJSON.get("output");	
				}else {
					outputJson = respJSON;
				}
				// The parsed output object, not the type string, is stored under the key.
				NLPThreadLocal.setAttribute(threadLocalKey, outputJson);
				// A reply without "type" leaves convType null while still counting as a successful
				// call in the stats.
				if(outputJson.has("type")) {
					convType = outputJson.getString("type");		
				}
				long totalSpacyCallTime = System.currentTimeMillis() - startSpacyCallTime;
				NLPTracer.updateStats("SpacyClassifier.getConvType",new LongStats(totalSpacyCallTime,Boolean.TRUE));
				// The full sentence and reply are logged only when this user flag is set;
				// otherwise only the dictionary, output and the server's "log" field are logged.
				if(NLPUtil.isNERPythonPredictionEnabledForUser()) {
					LOGGER.log(Level.INFO,"Spacy Result: Input - Sentence : {0}, Dictionary : {1}, Output: {2}",new Object[] {inputSentence,dictionaryStr,respJSON.toString()});
				}else {
					String outputLog = "";
					if(respJSON.has("log")) {
						outputLog = respJSON.getString("log");
					}
					LOGGER.log(Level.INFO,"Spacy Result: Input - Dictionary : {0}, Output: {1}, Logs : {2}",new Object[] {dictionaryStr, outputJson.toString(), outputLog});
				}
				// Kept in its own try so a malformed "serverDetails" block is logged but does not
				// discard the type already read.
				try {
					String ipAddress = "";
					String hostName = "";
					String processID = "";
					String errorDetails = "";
					if(respJSON.has("serverDetails")) {
						JSONObject serverDetailsJson = respJSON.getJSONObject("serverDetails");
						if(serverDetailsJson.has("ipAddress")) {
							ipAddress = serverDetailsJson.getString("ipAddress");
						}
						
						if(serverDetailsJson.has("hostName")) {
							hostName = serverDetailsJson.getString("hostName");
						}
						
						if(serverDetailsJson.has("pid")) {
							processID = serverDetailsJson.getString("pid");
						}
						
						if(serverDetailsJson.has("error")) {
							errorDetails = serverDetailsJson.getString("error");
						}
					}
					
					LOGGER.log(Level.INFO,"Python Server Details - IPAddress : {0} , Host Name : {1} , Process ID : {2} , Error Info : {3}",new Object[] {ipAddress,hostName,processID,errorDetails});
				}catch(Exception e) {
					LOGGER.log(Level.SEVERE ,"Unable to fetch server details", e);
				}
				LOGGER.log(Level.INFO,"Spacy Time Taken: Spacy call time : {0} , ISC time taken : {1}",new Object[] {totalSpacyCallTime,totalIscTimeTaken});
			} catch (Exception ex) {
					if(NLPUtil.isNERPythonPredictionEnabledForUser()) {
						LOGGER.log(Level.SEVERE,"Some Error Occured in Spacy, Sentence Info : Sentence: {0} , status code : {1}",new Object[] {inputSentence,status});
					}
					if(zuid != null) {
						LOGGER.log(Level.SEVERE ,"Spacy classifier User ID {0}", zuid);
					}
					if(dbId != null) {
						LOGGER.log(Level.SEVERE ,"Spacy classifier DB ID {0}", dbId);
					}
					if(requestURL != null) {
						LOGGER.log(Level.SEVERE ,"Spacy classifier request url {0}", requestURL.replace(iscSignature, "****"));
					}
					if(resp != null) {
						LOGGER.log(Level.SEVERE ,"Spacy classifier response {0}", resp);
					}
					LOGGER.log(Level.SEVERE ,"Some Exception occured in the Spacy Server",ex);
					NLPTracer.updateStats("SpacyClassifier.getConvType",new LongStats(-5l,Boolean.TRUE));
					return convType;
			} finally {
				if(response != null) {
					response.disconnect();
				}
			}
			return convType;	
		}catch(Exception e) {
			if(NLPUtil.isNERPythonPredictionEnabledForUser()) {
				LOGGER.log(Level.SEVERE,"Some Error Occured in Spacy, Sentence Info : Sentence: {0} , Dictionary: {1} ",new Object[] {Arrays.toString(tokensArr)});
			}
			LOGGER.log(Level.SEVERE ,"Some error occured while processing Spacy request" ,e);
			NLPTracer.updateStats("SpacyClassifier.getConvType",new LongStats(-6l,Boolean.TRUE));
		}
		return convType;
	}
	
	/**
	 * The skill type that the classifier gives for a skill named in the skills configuration:
	 * the name trimmed and upper-cased ("faq" gives "FAQ"). Null for null.
	 */
	public static String getConvType(String skillName) {
		return skillName != null ? skillName.trim().toUpperCase() : null;
	}

	/**
	 * The key joins a fixed prefix with "sentence" + sentence + "dictionary" + dictionary string,
	 * so the same sentence with different labels gets a different entry.
	 */
	private static String getSpacyNERThreadLocalKey(String sentence,String dictStr){
		String prefix = "classifier_spacy model";
		prefix += "sentence"+sentence;
		prefix += "dictionary"+ dictStr;
		return prefix;
	}

	/**
	 * Blank means the tokens joined by DataModelUtil.arrayToString are empty after trimming.
	 */
	private static Boolean isEmptyString(String[] tokensArr) {
		String inputSentence = DataModelUtil.arrayToString(tokensArr).trim();
		if(inputSentence.trim().equals("")) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Reduces each token's feature list to one label and joins them with single spaces. A list
	 * with several features takes the first starting with "DICT_measure" or "DICT_dimension", else
	 * its first feature; a single-feature list takes that feature; an empty list gives "None".
	 * Example: lists [], ["DICT_a", "DICT_measure_x"] give "None DICT_measure_x".
	 */
	public static String getDictionaryStr(ArrayList<ArrayList<String>> dictFeaturesArr) {
		String dictFeatureStr = "";
		for(ArrayList<String> dictFeat : dictFeaturesArr) {
			boolean isMeasureOrDimensionFound = false;
			String currentFeat = "None";
			if(dictFeat.size()>1) {
				for(String feature : dictFeat) {
					if(feature.startsWith("DICT_measure") || feature.startsWith("DICT_dimension")) {
						currentFeat = feature;
						isMeasureOrDimensionFound = true;
						break;
					}
				}
				if(!isMeasureOrDimensionFound) {
					// Inside this branch the list has more than one element, so the first feature
					// is always taken here.
					currentFeat = dictFeat.size() >0 ? dictFeat.get(0) : "None";
				}
			}else {
				if(dictFeat.size() >0 ) {
					currentFeat = dictFeat.get(0);
				}
			}
			dictFeatureStr += currentFeat+" ";
		}
		return dictFeatureStr.trim();
	}
}
