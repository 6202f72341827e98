/*
 * Builds a report test case from a client JSON, adds table and column names resolved from
 * underscore-separated id strings, and posts it as a form body to a test server whose URL comes
 * from a property. addTestCase drives the flow: it sets up the thread-local request context,
 * encodes special characters into a working copy, and splits on whether the case carries a
 * conversation response, which is logged through NLPUtil instead of posted. getTableColJSON turns
 * one id string into a {"tn","cn"} object, and getResponseStringFromHttpUrlConnection reads the
 * server reply.
 */
package com.zoho.nlp.raz.validation;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.JSONToASQueryDetails;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.validation.TestCaseAddition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsTestCaseAddition extends TestCaseAddition{

	private static final Logger LOGGER = Logger.getLogger(ReportsTestCaseAddition.class.getName());
	
	public static final String TESTCASE_OWNER = "testCaseOwner";
	public static final String TESTCASE_NER_OUPUT_KEY = "nerOutput";
	public static final String TESTCASE_TOKENIZER_OUPUT_KEY = "tokenizedSentence";
	public static final String TESTCASE_CHUNKER_OUTPUT_KEY = "chunkerOutput";
	public static final String TESTCASE_QUERY_OUTPUTS_KEY = "queryOutputs";
	public static final String TESTCASE_OUTPUTS_KEY = "output";
	public static final String TESTCASE_CONV_RESPONSE = "convResponse";
	
	/**
	 * Reads the cluster, table and column parts at the positions given by RAZConstants; a column
	 * part spelled "null" leaves columnID null. Returns null for empty input or when no metadata
	 * is found for the ids.
	 */
	public static JSONObject getTableColJSON(String idStr, DBDetails dbDetails) {
		if(idStr != null && idStr.length() > 0)
		{
			Long clusterID = null;
			Long tableID = null;
			Long columnID = null;
			String[] ids = idStr.split("_");
			
			if(ids[RAZConstants.CLUSTER_ID_INDEX] == null || ids[RAZConstants.TABLE_ID_INDEX] ==null)
			{
				LOGGER.log(Level.WARNING,"No cluster or table information");
				return null;
			}
			else {
				clusterID = Long.parseLong(ids[RAZConstants.CLUSTER_ID_INDEX]);
				tableID = Long.parseLong(ids[RAZConstants.TABLE_ID_INDEX]);
				if(!ids[RAZConstants.COLUMN_ID_INDEX].equals("null")) {
					columnID = Long.parseLong(ids[RAZConstants.COLUMN_ID_INDEX]);
				}
			}
			
			// -1 is the starting synonym index; the index returned by getOriginalIDS replaces it
			// and is set on columnDetails before the table and column names are read.
			byte synonymID = (byte)-1;
			Pair<IDHolder, Byte> idHolderVSSynonymIndex =  JSONToASQueryDetails.getOriginalIDS(clusterID, tableID,
					columnID, synonymID, dbDetails);
			// The metadata lookup uses the ids held in the returned IDHolder, not the ones parsed
			// from idStr.
			IDHolder idHolder = idHolderVSSynonymIndex.getFirst();
			synonymID = idHolderVSSynonymIndex.getSecond();
			MetaDataInfo columnDetails = null;
			columnDetails = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(),
					idHolder.getColumnID());
			
			if (columnDetails != null) {
				columnDetails.setMatchIndex(synonymID);
				String tableName = columnDetails.getTableName();
				String columnName = columnDetails.getColumnNameUsedInQuery();
				
				JSONObject tableColumn = new JSONObject();
				tableColumn.put("tn", tableName);
				tableColumn.put("cn", columnName);
				return tableColumn;
			}
		}
		return null;
	}
	
	/**
	 * Only 200 reads the normal stream; 301 throws; any other code reads the error stream, which
	 * can be null and then yields an empty string. readLine strips line breaks, so each line gets
	 * a "\n" back, the last one included.
	 */
	public static String getResponseStringFromHttpUrlConnection(HttpURLConnection connection) throws Exception {
		StringBuilder response = new StringBuilder();
		InputStream inStream;
		int code = connection.getResponseCode();
		if (code == 200) {
			inStream = connection.getInputStream();
		}
		else if (code == 301) {
			throw new Exception ("URL  Moved Permanently");
		}
		else {
			inStream = connection.getErrorStream();
		}
		if (inStream == null) {
			return response.toString();
		}
		InputStreamReader reader = new InputStreamReader(inStream, "UTF-8");
		BufferedReader buffReader = new BufferedReader(reader);
		// The body is read until the end of the stream, waiting for data that has not yet arrived.
		String line = "";
		while ((line = buffReader.readLine()) != null) {
			response.append(line).append("\n");
		}
		inStream.close();
		return response.toString();
	}
	
	/**
	 * The fixed path is appended to RAZ_TEST_SERVER_URL as is, so the property must end with "/";
	 * a missing property or a lookup failure yields an empty string.
	 */
	public static String getTestServerURL(){
		String url = new String();
		
		try {
				String propValue = NLPUtil.getPropertyValue("RAZ_TEST_SERVER_URL");
				if(propValue == null) {
					return url;
				}
			
				url = propValue+"reportsnlp/nlpaddtestcase";
				return url;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while finding the Test Server URL", e);
		}
		
		return url;
	}
	
	/**
	 * Returns "true" on HTTP 200, the server's body on any other code, the logOpenAIDetails result
	 * for conversation cases, or a message built from any caught exception.
	 */
	public static String addTestCase(String testcase, Long zdbid, Object serviceContext, DBDetails dBDetails) throws JSONException, IOException {
		try {
			// The context is set before any other work and released in the finally block, so every
			// return path clears it.
			NLPThreadLocal.init();
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceContext);
			
			LOGGER.log(Level.SEVERE, "Entered into testcase addition");	
			JSONObject jsonObject = new JSONObject(testcase);
			SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
			// These are added before serializing, so both appear in the encoded copy read below.
			jsonObject.put("testCaseAdditionTime", getDate());
			jsonObject.put("DBID", zdbid);
			JSONObject nlpText = jsonObject.getJSONObject("NLPTEXT");
			JSONObject queryDetails = null;
				
			// The encoded copy is used only to read the user query, DB id and conversation
			// response; the enrichment and the posted body use the unencoded jsonObject.
			String testCase = jsonObject.toString();
			testCase = encodeSpecialChar(testCase);
			JSONObject testCaseJSON = new JSONObject(testCase);
			String autoSuggestInput = getJSONValueforKey(testCaseJSON, "NLPTEXT");
			String dbId = testCaseJSON.getString("DBID");
			String userQuery = "";
			
			// If NLPTEXT holds JSON, the user query is its "eq" value followed directly by its
			// "peq" value; otherwise the raw NLPTEXT value is the query.
			if(isValidJSON(autoSuggestInput)) {
			userQuery = getJSONValueforKey(new JSONObject(autoSuggestInput), "eq")+getJSONValueforKey(new JSONObject(autoSuggestInput), "peq");
			}
			else {
				userQuery = getJSONValueforKey(testCaseJSON, "NLPTEXT");
				autoSuggestInput = "";
			}
			
			Boolean isConvTestCase = testCaseJSON.has(TESTCASE_CONV_RESPONSE) ? true : false;
			
			if(!isConvTestCase){
				try {
							
					// "qd" is optional; without it only the "eqt" spans are resolved.
					if (nlpText.has("qd")) {
						queryDetails = nlpText.getJSONObject("qd");
					}
					jsonObject.put("columnIDMeta",
							suggestionToJSON.getTableAndColumnNameForASSpans(nlpText.getJSONArray("eqt"), dBDetails));

					// This is the same object stored under columnIDMeta, so the puts below change
					// jsonObject too.
					JSONObject colIdMetaObj = (JSONObject) jsonObject.getJSONObject("columnIDMeta");

					if (queryDetails!=null && queryDetails.has("el")) {
						JSONArray entityInformation = queryDetails
								.getJSONArray("el");
						int entityInformationLength = entityInformation.length();
						// Every id string in an entity's "mt" and "dm" arrays becomes a key in
						// columnIDMeta mapped to its names; when getTableColJSON returns null,
						// org.json's put with a null value leaves the key out.
						for (int i = 0; i < entityInformationLength; i++) {

							if (entityInformation.getJSONObject(i).has("mt")) {
								JSONArray metaInformation = entityInformation.getJSONObject(i).getJSONArray("mt");

								for (int j = 0; j < metaInformation.length(); j++) {
									String metaKey = metaInformation.getString(j);
									JSONObject mtTableColObj = getTableColJSON(metaKey, dBDetails);
									colIdMetaObj.put(metaKey, mtTableColObj);
								}
							}

							if (entityInformation.getJSONObject(i).has("dm")) {

								JSONArray dataMetaInformation = entityInformation.getJSONObject(i).getJSONArray("dm");

								for (int j = 0; j < dataMetaInformation.length(); j++) {
									String dataMetaKey = dataMetaInformation.getString(j);
									JSONObject dmTableColObj = getTableColJSON(dataMetaKey, dBDetails);
									colIdMetaObj.put(dataMetaKey, dmTableColObj);
								}
							}

						}
					}
				}
				catch (Exception e) {
					// A failure here is only logged; the test case is still posted with whatever
					// metadata was added before it.
					LOGGER.log(Level.SEVERE, "Error wise adding testcases");	
				}
			}
			else {
				// The conversation response is a JSON string nested in the test case and is parsed
				// again; "LLMOutputLogs" is required, and a missing one throws into the outer
				// catch, while "cq_testcase_logs" is optional and is itself a JSON string.
				String convResponse = isConvTestCase ? testCaseJSON.getString(TESTCASE_CONV_RESPONSE) : "";
				JSONObject convJSON = new JSONObject(convResponse);
				String llmOutputLogs = convJSON.getString("LLMOutputLogs");
				
				if(convJSON.has("cq_testcase_logs")) {
					JSONObject testCaseLogs = new JSONObject(convJSON.getString("cq_testcase_logs"));
					NLPUtil.logCQTestCase(userQuery, testCaseLogs, dbId, dBDetails);
				}
				String isOpenAIAddTestCaseFlowEnabled = NLPUtil.logOpenAIDetails(userQuery, llmOutputLogs, dbId, dBDetails);
				return isOpenAIAddTestCaseFlowEnabled;
			}

			String modifiedTestCase = convertTestCaseJSON(jsonObject.toString());

			String apiUrl = getTestServerURL();

			URL url = new URL(apiUrl);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Content-Length counts UTF-8 bytes, not characters: "é" alone gives 2.
			byte[] input = modifiedTestCase.getBytes("utf-8");
			connection.setRequestProperty("Content-Length", "" + input.length);
			// The stream is closed before getResponseCode, which then sends the request and waits
			// for the reply.
			try (OutputStream os = connection.getOutputStream()) {
				os.write(input, 0, input.length);
			}

			int responseCode = connection.getResponseCode();
			if(responseCode == 200) {

				LOGGER.log(Level.SEVERE,
						"HTTP call successful in AddTestCase: {0}",getResponseStringFromHttpUrlConnection(connection).toString());
				return "true";
			} else {
				LOGGER.log(Level.SEVERE,
						"HTTP call failed in AddTestCase with response code: {0}",responseCode);
				return getResponseStringFromHttpUrlConnection(connection).toString();
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in AddTestCaseFlowEnabled process");
			return ("Exception occured while performing AddTestCase:"+e).toString();
		}
		finally {
			NLPThreadLocal.close();
		}
	}
}
