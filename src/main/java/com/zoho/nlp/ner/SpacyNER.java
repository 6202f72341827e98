/*
 * Sends a token array and dictionary-derived features to a remote NER server and turns its JSON
 * reply into OpenNLP Spans. getSpacyNEROutput does the request work. It encodes each token's
 * dictionary spans as DICT_ feature strings and first looks in the NLPThreadLocal store for a
 * reply to the same sentence and features. On a miss it signs and POSTs the request and stores the
 * parsed reply under that key. getNERSpans returns the spans, while getAndLogNERSpans renders them
 * as an OpenNLP-style string, traces the call and appends a JSON line comparing them with
 * OpenNLP's output to a log file.
 */
package com.zoho.nlp.ner;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.SpanUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpacyNER 
{
	private static final Logger LOGGER = Logger.getLogger(com.zoho.nlp.ner.SpacyNER.class.getName());
	
	/**
	 * Shared by every caller of this class; getAndLogNERSpans formats inside a lock on it because
	 * SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat format =  new SimpleDateFormat(SpacyConstants.LOGGER_DATE_FORMAT);
	
	/**
	 * This methods tries to make a Java Syncronous connection request to the spacy server , fetches all the fields and converts them
	 * into the opennlp span array converts it and return 
	 * @param tokensArr
	 * @param dictSpanArr
	 * @return
	 */
	public static Span[] getNERSpans( String[] tokensArr ,  Span[] dictSpanArr)
	{
		Span[] nerSpanArr = null;
		Double timeTaken = 0.0;
		try
		{
			// In this case the method returns null rather than an empty array.
			if ( !NLPUtil.isNERPythonServerEnabled() || isEmptyString(tokensArr) )
			{
				// Update the stats and then end the method
				//Update the failure
				NLPTracer.updateStats("SpacyNER.getNERSpans", new LongStats(-1L,Boolean.TRUE));
				return nerSpanArr;
			}
			
			JSONObject outputJson = getSpacyNEROutput(tokensArr,dictSpanArr);
			if ( outputJson != null )
			{
				// The value is not kept, but getString throws when the reply has no sentence key,
				// so such a reply ends in the catch and yields null.
				outputJson.getString(SpacyConstants.OUTPUT_JSON_KEY_SENTENCE).trim();
				
				JSONArray nerSpansJsonArr = outputJson.getJSONArray(SpacyConstants.OUTPUT_JSON_KEY_NER);
				// getDouble likewise throws when time_taken is missing. A value of 0.042 becomes
				// 42.0 in the trace.
				timeTaken = outputJson.getDouble(SpacyConstants.OUTPUT_JSON_KEY_TIME_TAKEN); 
				
				// Multiply with 1000 to convert it to miliseconds
				timeTaken = timeTaken *1000;
				
				// Calls the private JSONArray overload below, which gives null only when the ner
				// array is null.
				nerSpanArr = getNERSpans(nerSpansJsonArr);
				
				// Start the Traces
				NLPTracer.startMethodAction( "Spacy Prediction" , new StringTrace("Input Sentence : " + Arrays.toString(tokensArr) + "  Dictionary Input : " + Arrays.toString(dictSpanArr)), Boolean.TRUE);
				NLPTracer.endMethodAction("Spacy Prediction" , new StringTrace("Output : " + Arrays.toString(nerSpanArr) + " and time taken : " + timeTaken + " ms"));
			    
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Some error occured while retriving Spacy ner spans", e);
			// Any exception, including a missing reply key, yields null, the same result as a
			// disabled server or a missing reply.
			return null;
		}
		return nerSpanArr;
	}
	
	/**
	 * This methods tries to make a Java Syncronous connection request to the spacy server for getting the output json
	 * for given input and sentence
	 * @param tokensArr
	 * @param dictSpanArr
	 * @return Spacy JSONOBject output or null
	 */
	public static JSONObject getSpacyNEROutput(String[] tokensArr , Span[] dictSpanArr)
	{
		try
		{
			
			// The same gate is checked here, so direct callers also get null when the server is
			// disabled or the input is blank.
			if( !NLPUtil.isNERPythonServerEnabled() || isEmptyString(tokensArr) )
			{
				return null;
			}
			
			// The timer starts before feature building, so the ISC time logged later covers
			// feature building, encoding, cache lookup, URL lookup and signing, not signing alone.
			long startIscTime = System.currentTimeMillis();
			// One list per token. updateFeatureMap sorts dictSpanArr in place and fills the lists,
			// and getDictionaryStr flattens them. For three tokens with a city span [1,3), this
			// gives "None DICT_city_START DICT_city_END".
			ArrayList<ArrayList<String>> dictFeaturesArr = inititalizeDictionaryFeaturesArr(tokensArr.length);
			updateFeatureMap(dictSpanArr, dictFeaturesArr);
			String dictionaryStr = getDictionaryStr(dictFeaturesArr).trim();
			
			String inputSentence = DataModelUtil.arrayToString(tokensArr).trim();
			String encodedSentence = URLEncoder.encode(inputSentence,SpacyConstants.ENCODING);
			String encodedDictStr  = URLEncoder.encode(dictionaryStr,SpacyConstants.ENCODING);
			// The key is built from the unencoded sentence and feature string, so a stored reply
			// is found only for an identical text and dictionary string.
			String threadLocalKey  = getSpacyNERThreadLocalKey(inputSentence,dictionaryStr);
			
			Object cachedNERSpans =  NLPThreadLocal.getAttribute(threadLocalKey);
			
			JSONObject outputJson = null ;
			
			// A hit returns the stored reply with no URL lookup, no signature, no request and no
			// stats update.
			if( cachedNERSpans != null && cachedNERSpans instanceof JSONObject )
			{
				outputJson = (JSONObject) cachedNERSpans;
				return outputJson;
			}
			
			String serverURL = NLPUtil.getSpacyServerURL();
			if( serverURL == null || serverURL.isEmpty() )
			{
				LOGGER.log(Level.SEVERE, "Spacy server URL is Empty");
				return null;
			}
			
			// A fresh signature is taken for each uncached request and appended as the
			// iscsignature parameter.
			String iscSignature = SecurityUtil.sign();
			if(iscSignature==null || iscSignature.isEmpty())
			{
				LOGGER.log(Level.SEVERE, "Spacy ISC Signature is Empty");
				return null;
			}
			
			long totalIscTimeTaken = System.currentTimeMillis() - startIscTime;
			long startSpacyCallTime = System.currentTimeMillis();
			
			// <serverURL>/predict?model=ner&sentence=<sentence>&dictionary=<dictionary features>&iscsignature=<signature>
			
			String requestURL = serverURL+ SpacyConstants.SLASH + SpacyConstants.SERVER_URL_PATH_PREDICT + SpacyConstants.QUESTION + SpacyConstants.SERVER_URL_MODEL_KEY + SpacyConstants.EQUALS + SpacyConstants.SERVER_URL_MODEL_TYPE_NER + SpacyConstants.AMPERSAND + SpacyConstants.SERVER_URL_SENTENCE_KEY  + SpacyConstants.EQUALS + encodedSentence + SpacyConstants.AMPERSAND + SpacyConstants.SERVER_URL_DICTIONARY_KEY + SpacyConstants.EQUALS + encodedDictStr;
			LOGGER.log(Level.INFO, "Spacy Request URL: {0}", requestURL);
			// The signed URL is kept out of the logs
			String signedRequestURL = requestURL + SpacyConstants.AMPERSAND + SpacyConstants.SERVER_URL_ISCSIGNATURE_KEY + SpacyConstants.EQUALS + iscSignature;
			
			PostMethod post = null;
			
			// A new client is created for each request; its connection manager is cleaned up in
			// the finally block below.
			HttpClient client = new HttpClient() {};
            
	    	int serverTimeOut = NLPUtil.getPythonServerRequestTimeOutLimit();
	    	// This is a socket read timeout in milliseconds. A slower reply throws inside the
	    	// inner try, is logged there, and the method then returns null.
	    	client.getHttpConnectionManager().getParams().setSoTimeout(serverTimeOut);
	    	
	    	// The whole query, signature included, travels in the URL of a POST that sets no body.
	    	post = new PostMethod(signedRequestURL);

	    	// If executeMethod itself throws, this stays 0 in the error log.
	    	int status = 0;
	    	try 
	        {	
				status = client.executeMethod(post);
		        // Only 400 is turned away here. Any other status goes on to parse the body, and a
		        // body that is not JSON throws into the catch below, giving null.
		        if (status == 400) 
		        {
		        	LOGGER.log(Level.SEVERE, "Spacy Bad Request , Request URL : {0}", requestURL);
		        	return null;
		        }
				String resp = post.getResponseBodyAsString();
				
				outputJson = new JSONObject(resp);
			    
			    // Only a parsed reply is stored, so after a failure the next call with the same
			    // input sends a new request.
			    NLPThreadLocal.setAttribute(threadLocalKey, outputJson);
			    
			    long totalSpacyCallTime = System.currentTimeMillis() - startSpacyCallTime;
			    //Update the Stats
			    NLPTracer.updateStats("SpacyNER.getNERSpans", new LongStats(totalSpacyCallTime,Boolean.TRUE));
			    
			    LOGGER.log(Level.INFO, "Spacy Result: Input - Sentence : {0}, Dictionary : {1}, Output: {2}, Spacy call time : {3} , ISC time taken : {4}", new Object[]{ inputSentence, dictionaryStr,outputJson.toString(),totalSpacyCallTime,totalIscTimeTaken});
			    
			    return outputJson;
	        }
	        catch(Exception ex){

	        	LOGGER.log(Level.SEVERE, "Some Error Occured in Spacy, Sentence Info : Sentence: {0} , Dictionary: {1} , status code : {2}", new Object[]{inputSentence, dictionaryStr, status});
	            LOGGER.log(Level.SEVERE, "Some Exception occured in the Spacy Server", ex);
	        }
	        finally
	        {
	        	// Runs on success, on a 400 and on failure alike: it returns the connection and
	        	// closes idle connections of this per-request client.
	        	post.releaseConnection();
	        	client.getHttpConnectionManager().closeIdleConnections(0);
	        }
			
		}
		catch(Exception e)
		{
			// Errors before the request is sent are reported here with the raw tokens and spans.
			// Examples are a null dictSpanArr or a span ending past the token count.
			LOGGER.log(Level.SEVERE,"Some Error Occured in Spacy, Sentence Info : Sentence: {0} , Dictionary: {1} ",new Object[]{Arrays.toString(tokensArr), Arrays.toString(dictSpanArr) });
			LOGGER.log(Level.SEVERE, "Some error occured while processing Spacy request", e);
		}
		return null;
	}
	
	/**
	 * Returns the server's spans as an OpenNLP-format string. It returns "" when prediction is off
	 * for the user or the input is blank, and "Error" when no reply came back. In both of the last
	 * two cases it appends a comparison line to the log file. openNLPTimeTaken must be non-null
	 * because its intValue is logged.
	 */
	public static String getAndLogNERSpans( String[] tokensArr , Span[] dictSpanArr, Span[] openNLPOutputSpanArr , Long openNLPTimeTaken )
	{
		String nerOutput = "";
		Double timeTaken = 0.0 ;
		// This gate is per user, unlike the server gate inside getSpacyNEROutput. When the user is
		// enabled but the server is not, the reply is null and the result is "Error".
		if( !NLPUtil.isNERPythonPredictionEnabledForUser() || isEmptyString(tokensArr) )
		{
			return nerOutput;
		}
		
		// The dictionary string is rebuilt here for the trace and log line; getSpacyNEROutput
		// derives it again from the same inputs, and sorting dictSpanArr a second time leaves it
		// unchanged.
		ArrayList<ArrayList<String>> dictFeaturesArr = inititalizeDictionaryFeaturesArr(tokensArr.length);
		updateFeatureMap(dictSpanArr, dictFeaturesArr);
		String dictionaryStr = getDictionaryStr(dictFeaturesArr).trim();
		
		String inputSentence = DataModelUtil.arrayToString(tokensArr).trim();
		JSONObject outputJson = getSpacyNEROutput(tokensArr,dictSpanArr);
		String[] spacyTokensArr;
		if ( outputJson != null )
		{
			String sentence = outputJson.getString(SpacyConstants.OUTPUT_JSON_KEY_SENTENCE).trim();
			
			// The returned spans index the server's own tokens, so its returned sentence, split on
			// whitespace, is used for rendering instead of tokensArr.
			spacyTokensArr = sentence.split(SpacyConstants.SPACE_SPLITTER);
			
			JSONArray nerSpansJsonArr = outputJson.getJSONArray(SpacyConstants.OUTPUT_JSON_KEY_NER);
			
			Span[] nerSpanArr = getNERSpans(nerSpansJsonArr);
			nerOutput = SpanUtil.convertSpanToOpennlp(spacyTokensArr, nerSpanArr);
			
			timeTaken = outputJson.getDouble(SpacyConstants.OUTPUT_JSON_KEY_TIME_TAKEN);
			// Multiply with 1000 to convert it to miliseconds
			timeTaken = timeTaken *1000;
		}
		else
		{
			nerOutput = SpacyConstants.ERROR_STR;
		}
		
		NLPTracer.startMethodAction( "Spacy Prediction" , new StringTrace("Input Sentence : " + inputSentence + "  Dictionary Input : " + dictionaryStr), Boolean.TRUE);
		NLPTracer.endMethodAction("Spacy Prediction" , new StringTrace("Output : " + nerOutput + " and time taken : " + timeTaken + " ms"));
		    
		Date date = new Date();
		String currTime;
		synchronized (format)
		{
			currTime = format.format(date);
		}
		
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(SpacyConstants.LOGGER_LOG_TIME, currTime);
		jsonObj.put(SpacyConstants.LOGGER_REQUEST_TYPE, NLPUtil.getInputRequestType().toString());
		// OpenNLP output is rendered over the caller's tokens. Both time fields are cut to whole
		// milliseconds, so 12.7 becomes 12.
		jsonObj.put(SpacyConstants.LOGGER_OPENNLP_OUTPUT, SpanUtil.convertSpanToOpennlp(tokensArr, openNLPOutputSpanArr).trim() );
		jsonObj.put(SpacyConstants.LOGGER_SPACY_OUTPUT, nerOutput.trim() );
		jsonObj.put(SpacyConstants.LOGGER_OPENNLP_TIME_TAKEN, openNLPTimeTaken.intValue());
		jsonObj.put(SpacyConstants.LOGGER_SPACY_TIME_TAKEN, timeTaken.intValue());
		jsonObj.put(SpacyConstants.LOGGER_DICT_FEATURES, dictionaryStr);
		
		// Each call adds one JSON object on its own line.
		writeToFile(jsonObj.toString());
		
		return nerOutput;
		
		
	}
	
	/**
	 * 
	 * This method gets a JSONArray which is the output json and converts it into opennlp standard Span[]
	 * @param nerJsonArr
	 * @return
	 */
	private static Span[] getNERSpans( JSONArray nerJsonArr )
	{
		// A null array gives null and an empty one gives an empty Span[]. Each element needs
		// start, end, type and prob, or org.json throws, which callers catch. For example,
		// {start:2,end:4,type:"city",prob:0.9} becomes a Span covering tokens 2 and 3.
		if ( nerJsonArr != null )
		{
			ArrayList<Span> nerSpansArr = new ArrayList<Span>();
			
			for(int i=0;i<nerJsonArr.length();i++)
			{
				JSONObject spanJson = nerJsonArr.getJSONObject(i);
				if( spanJson != null )
				{
					int start = spanJson.getInt(SpacyConstants.OUTPUT_JSON_KEY_SPAN_START);
					int end   = spanJson.getInt(SpacyConstants.OUTPUT_JSON_KEY_SPAN_END);
					String type  = spanJson.getString(SpacyConstants.OUTPUT_JSON_KEY_SPAN_TYPE);
					Double probability = spanJson.getDouble(SpacyConstants.OUTPUT_JSON_KEY_SPAN_PROBABILITY);
					Span span = new Span(start,end,type,probability);
					nerSpansArr.add(span);
				}
			}
			return nerSpansArr.toArray(new Span[nerSpansArr.size()]);
		}
		return null;
	}
	
	/**
	 * Returns true when the tokens joined by DataModelUtil.arrayToString are only whitespace, so
	 * blank input never reaches the server.
	 */
	private static Boolean isEmptyString(String[] tokensArr)
	{
		String inputSentence = DataModelUtil.arrayToString(tokensArr).trim();
		if (inputSentence.trim().equals(""))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * To get the threadlocal key with the spacy model, sentence and dictionary concatenated
	 * @param sentence
	 * @param dictStr
	 * @return
	 */
	private static String getSpacyNERThreadLocalKey( String sentence , String dictStr )
	{
		// For the sentence "in paris" with features "None DICT_city_START_END", the key is "spacy
		// modelsentencein parisdictionaryNone DICT_city_START_END".
		return SpacyConstants.THREADLOCAL_KEY_SPACY_MODEL + SpacyConstants.THREADLOCAL_KEY_SENTENCE + sentence + SpacyConstants.THREADLOCAL_KEY_DICTIONARY + dictStr;
	}
	
	/**
	 * Marks every token each dictionary span covers with a position feature. Spans must be
	 * non-null and end within the list size, or Arrays.sort or get(i) throws. The sort reorders
	 * the caller's array in place. A city span [1,4) gives DICT_city_START on token 1,
	 * DICT_city_CONTINUE on token 2 and DICT_city_END on token 3.
	 */
	public static void updateFeatureMap( Span[] dictCombinedSpanArr , ArrayList<ArrayList<String>> dictFeaturesArr )
	{
		Arrays.sort(dictCombinedSpanArr);
		for( Span span : dictCombinedSpanArr)
		{
			int start = span.getStart();
			int end   = span.getEnd();
			String type = span.getType();
			// Holds only the span's own type, so the next loop runs once per span.
			String[] nerTypesArr = new String[]{type};
			
			for ( String nerType : nerTypesArr ){
				// A span with start equal to end marks nothing.
				for ( int i = start ; i < end ; i ++)
				{
					// Passing the list through a HashSet keeps a feature from being added twice to
					// a token, for example by two same-type spans starting there. It also leaves
					// the order of that token's features to the set.
					HashSet<String> currDictFeaturesArr = new HashSet<String>(dictFeaturesArr.get(i));
					if ( i == start )
					{
						if( i == ( end-1 ) )
						{
							currDictFeaturesArr.add(SpacyConstants.DICTIONARY_DICT+nerType+SpacyConstants.DICTIONARY_START_END);
						}
						else
						{
							currDictFeaturesArr.add(SpacyConstants.DICTIONARY_DICT+nerType+SpacyConstants.DICTIONARY_START);						}
					}
					else if ( i > start && i < ( end - 1) )
					{
						currDictFeaturesArr.add(SpacyConstants.DICTIONARY_DICT+nerType+SpacyConstants.DICTIONARY_CONTINUE);
					}
					else if ( i == ( end - 1) )
					{
						currDictFeaturesArr.add(SpacyConstants.DICTIONARY_DICT+nerType+SpacyConstants.DICTIONARY_END);
					}
					dictFeaturesArr.set(i, new ArrayList<String>(currDictFeaturesArr));
				}
			}
		}
	}
	
	/**
	 * Returns size empty lists, one per token, so updateFeatureMap can replace entries by token
	 * index; a size of 0 gives an empty list.
	 */
	public static ArrayList<ArrayList<String>> inititalizeDictionaryFeaturesArr(int size)
	{
		ArrayList<ArrayList<String>> dictFeaturesArr = new ArrayList<ArrayList<String>>();
		for(int i=0;i<size;i++)
		{
			dictFeaturesArr.add(new ArrayList<String>());
		}
		return dictFeaturesArr;
	}
	
	/**
	 * Flattens the per-token lists into one space-separated field per token: "None" for a token
	 * with no feature, otherwise its features joined by commas. For example, [[], [A,B], [C]]
	 * gives "None A,B C", and no tokens gives an empty string.
	 */
	private static String getDictionaryStr(ArrayList<ArrayList<String>> dictFeaturesArr)
	{
		String dictFeatureStr = "";
		for(ArrayList<String> dictFeat : dictFeaturesArr)
		{
			String currentFeat = SpacyConstants.DICTIONARY_VALUE_NONE;
			if ( dictFeat.size() > 1 )
			{
				currentFeat = dictFeat.get(0);
				for ( int i = 1 ; i < dictFeat.size() ; i++ )
				{
					currentFeat = currentFeat + "," + dictFeat.get(i);
				}
			}
			else if ( dictFeat.size() > 0 )
			{
				currentFeat = dictFeat.get(0);
			}
			dictFeatureStr = dictFeatureStr + currentFeat + " ";
		}
		return dictFeatureStr.trim();
	}
	
	/**
	 * Appends the line and a line separator to the file NLPUtil names, looked up on every call.
	 * The writer is closed by try-with-resources, and any failure, a null path included, is logged
	 * rather than thrown.
	 */
	public static void writeToFile(String line)
	{
		try
	   	{
	   		String filePath = NLPUtil.getPathToSpacyLogSentencesFile();
	   		File dataFile = new File(filePath);
		    
	   		try (BufferedWriter bw = new BufferedWriter(new FileWriter(dataFile, true))) {
	   			bw.write(line);
	   			bw.newLine();
	   		}
	   	}
	   	catch(Exception e)
	   	{
	   		LOGGER.log(Level.SEVERE,"Exception occured while logging spacy sentences",e);
	   	}
	}
		
        
	
}
