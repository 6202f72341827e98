/*
 * Sends a data payload to a Python server's /predict_factors endpoint and returns the parsed JSON
 * reply, or null when the call cannot be made or fails. getCausalOutput gets a signature from
 * PythonUtil in Python dev mode and from SecurityUtil otherwise, and appends it to the request
 * URL. It records the outcome in the caller's MapStats under keys such as STATUS, EXECUTION_TIME
 * and the server details, and adds trace messages to the InsightsTracer. For a reply holding both
 * AnalyzeColumn and CausalFactors, updatePythonEngineStats turns the reply's "logs" text into
 * size, count and timing stats.
 */
package com.zoho.nlp.insights.diagnostic.data;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.DoubleStats;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.MapStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.PythonUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DiagnosticCausalFactors {

	private static final Logger LOGGER = Logger.getLogger(DiagnosticCausalFactors.class.getName());

	/**
	 * Returns null for null or empty data, a missing server URL or signature, status 400 or 500,
	 * or any exception; a parsed reply without AnalyzeColumn and CausalFactors is still returned,
	 * with STATUS set to FAILED.
	 */
	public static JSONObject getCausalOutput(String data,MapStats  pythonStatsMap,InsightsTracer diagnosticInsightsTracer) {
		String iscSignature = null;
		try {
			if (isEmptyString(data)) {
				return null;
			}
			long startIscTime = System.currentTimeMillis();
			String serverURL = NLPUtil.getSpacyServerURL();
			if (serverURL == null || serverURL.isEmpty()) {
				LOGGER.log(Level.SEVERE, "Diagnostic server URL is Empty");
				return null;
			}
			if (NLPUtil.isPythonDevModeEnabled()) {
				iscSignature = PythonUtil.getISCSignature();
			} else {
				iscSignature = SecurityUtil.sign();
			}
			if (iscSignature == null || iscSignature.isEmpty()) {
				LOGGER.log(Level.SEVERE, "Diagnostic ISC Signature is Empty");
				diagnosticInsightsTracer.addMessageAction("Finding Key Influencers for the Data (Python)",new StringTrace("ISCSignature is null or Empty"));
				return null;
			}
			// The ISC time is measured from before the server URL lookup, so it covers both that
			// lookup and the signing.
			long totalIscTimeTaken = System.currentTimeMillis()-startIscTime;
			long startDiagnosticCallTime = System.currentTimeMillis();
			String requestURL = serverURL + "/predict_factors";
			LOGGER.log(Level.INFO, "Diagnostic Base Request URL: {0}", requestURL);
			if (NLPUtil.isNERPythonPredictionEnabledForUser()) {
				LOGGER.log(Level.INFO, "Diagnostic Overall Request URL: {0}", requestURL);
			}
			// Double quotes are removed from the signature before it is appended as the
			// iscsignature query parameter.
			requestURL = requestURL + "?iscsignature=" + iscSignature.replace("\"", "");
			// Stays 0 if getResponse or getResponseCode throws, so the error log in the catch
			// below then reports status 0.
			int status = 0;
			int serverTimeOut = NLPUtil.getDiagnosticServerRequestTimeOutLimit();
			HttpURLConnection response = null;
			try {
				response = PythonUtil.getResponse(requestURL, serverTimeOut, data);
				status = response.getResponseCode();
				diagnosticInsightsTracer.addMessageAction("Finding Key Influencers for the Data (Python)",new StringTrace(String.format("Python server status : %s",status)));
				// Only 400 and 500 are rejected here; any other code goes on to reading and
				// parsing the body, and a parse failure ends in the catch below with STATUS
				// FAILED.
				if (status == 400) {
					pythonStatsMap.updateStats("STATUS",new StringStats("BAD_REQUEST"));
					diagnosticInsightsTracer.addMessageAction("Finding Key Influencers for the Data (Python)",new StringTrace("Python Request Status is 400"));
					LOGGER.log(Level.SEVERE, "Diagnostic_Analysis Bad Request , Request URL : {0}", requestURL);

					return null;
				} else if (status == 500) {
					pythonStatsMap.updateStats("STATUS",new StringStats("FAILED"));
					diagnosticInsightsTracer.addMessageAction("Finding Key Influencers for the Data (Python)",new StringTrace("Python Request Status is 500"));
					LOGGER.log(Level.SEVERE, "Diagnostic_Analysis Internal Server Error , Request URL : {0}", requestURL);
					return null;
				}
				String resp = PythonUtil.getResponseString(response);
				JSONObject outputJson = new JSONObject(resp);
				long totalDiagnosticCallTime = System.currentTimeMillis()-startDiagnosticCallTime;
				if (outputJson.has("time_taken")) {
					// The server reports seconds, so a time_taken of 1.25 is stored as 1250.0 ms.
					double timeTakenInMS = outputJson.getDouble("time_taken") * 1000;
					pythonStatsMap.updateStats("EXECUTION_TIME",new DoubleStats(timeTakenInMS, true,Operation.UPDATE));
				}
				// STATUS is set to SUCCESS before the logs are parsed; if "logs" is absent or a
				// log value is not numeric, the exception reaches the catch below, which
				// overwrites STATUS with FAILED and null is returned.
				if (outputJson.has("AnalyzeColumn") && outputJson.has("CausalFactors")) {
					pythonStatsMap.updateStats("STATUS",new StringStats("SUCCESS"));
					updatePythonEngineStats(outputJson.getString("logs"),pythonStatsMap);
					LOGGER.log(Level.INFO, "Diagnostic_Analysis Result:  Output: {0}", new Object[] { outputJson.getString("logs") });
				} else {
					pythonStatsMap.updateStats("STATUS",new StringStats("FAILED"));
					LOGGER.log(Level.SEVERE, "Exception has been occured in Diagnostics Python Server {0}",
							new Object[] { outputJson.getString("logs") });
					diagnosticInsightsTracer.addMessageAction("Finding Key Influencers for the Data (Python)",new StringTrace("Exception has been occured in Diagnostics Python Server: "+outputJson.getString("logs")));

				}
				// Server details are optional, and a failure while reading them is only logged, so
				// the reply is still returned.
				try {
					String ipAddress = "";
					String hostName = "";
					String processID = "";
					String errorDetails = "";
					if (outputJson.has("serverDetails")) {
						JSONObject serverDetailsJson = outputJson.getJSONObject("serverDetails");
						if (serverDetailsJson.has("ipAddress")) {
							ipAddress = serverDetailsJson.getString("ipAddress");
							pythonStatsMap.updateStats("IP_ADDRESS",new StringStats(ipAddress));
						}
						if (serverDetailsJson.has("hostName")) {
							hostName = serverDetailsJson.getString("hostName");
							pythonStatsMap.updateStats("HOSTNAME",new StringStats(hostName));
						}
						if (serverDetailsJson.has("pid")) {
							processID = serverDetailsJson.getString("pid");
							pythonStatsMap.updateStats("PROCESS_ID",new StringStats(processID));
						}
						if (serverDetailsJson.has("error")) {
							errorDetails = serverDetailsJson.getString("error");
						}
					}
					LOGGER.log(Level.INFO,
							"Diagnostic Python Server Details - IPAddress : {0} , Host Name : {1} , Process ID : {2} , Error Info : {3}",
							new Object[] { ipAddress, hostName, processID, errorDetails });
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Unable to fetch diagnostic python server details", e);
				}
				LOGGER.log(Level.INFO,"Diagnostic Time Taken: Diagnostic call time : {0} , ISC time taken : {1}",new Object[]{totalDiagnosticCallTime, totalIscTimeTaken});
				return outputJson;
			} catch (Exception ex) {
				// A timeout is recorded as TIMEOUT and traced; every other exception is recorded
				// as FAILED.
				if (ex instanceof SocketTimeoutException) {
					pythonStatsMap.updateStats("STATUS",new StringStats("TIMEOUT"));
					LOGGER.log(Level.SEVERE, "Diagnostic Request TimeOut Exception", ex);
					diagnosticInsightsTracer.addMessageAction("Finding Key Influencers for the Data (Python)", new StringTrace("Python Request TimeOut Exception"));
				} else {
					pythonStatsMap.updateStats("STATUS", new StringStats("FAILED"));
				}
				LOGGER.log(Level.SEVERE, "Some Error Occured in Diagnostic status code : {0}",
						new Object[] { status });
				if (requestURL != null) {
					LOGGER.log(Level.SEVERE, "Diagnostic Analysis request url {0}", requestURL);

				}
				LOGGER.log(Level.SEVERE, "Some Exception occured in the Diagnostic Server", ex);
			} finally {
				// The connection is released whether the call returned normally or threw, provided
				// getResponse produced one.
				if (response != null) {
					response.disconnect();
				}
			}
		} catch (Exception e) {
			// Reached for failures outside the HTTP block, such as during URL lookup, signing or
			// tracing; no STATUS is recorded for these.
			LOGGER.log(Level.SEVERE, "Some error occured while processing Diagnostic request", e);

		}
		// Reached only after one of the two catch blocks has logged an exception.
		return null;
	}

	/**
	 * Returns true for null or "", so only a non-empty payload is sent.
	 */
	private static Boolean isEmptyString(String data) {
		return (data == null || data.isEmpty());
	}

	// Each log line is "key: value"; data_size comes as "(rows, columns)", timings in seconds
	private static void updatePythonEngineStats(String logsString,MapStats  pythonStatsMap) {
		// Nothing is parsed unless "data_size" appears somewhere in the text.
		if (logsString != null && logsString.contains("data_size")) {
			String[] records = logsString.split("\n");
			for (String record : records) {
				// Only the part before the first colon and the part after it are used, so anything
				// after a second colon in a line is dropped.
				String[] keysAndValues = record.split(":");
				if (keysAndValues.length > 1) {
					String key = keysAndValues[0].trim();
					String value = keysAndValues[1].trim();
					// The lookup runs for every key, but its result is used only for keys other
					// than data_size and causal_factors_len; when it returns null the line is
					// skipped.
					String statsKey = InsightStatsUtil.getStatsKeyFromPythonLogsKey(key);
					if (key.equals("data_size")) {
						// For "data_size: (1200, 8)" the value becomes "1200, 8", split on ", "
						// into 1200 rows and 8 columns.
						String[] rowsAndColumns = (value.replace("(", "").replace(")", "").split(", "));
						pythonStatsMap.updateStats("DATA_SIZE_ROWS", new IntegerStats(Integer.valueOf(rowsAndColumns[0])));
						pythonStatsMap.updateStats("DATA_SIZE_COLUMNS", new IntegerStats(Integer.valueOf(rowsAndColumns[1])));
					} else if (key.equals("causal_factors_len")) {
						pythonStatsMap.updateStats("KEY_DRIVERS",new IntegerStats(Integer.valueOf(value)));
					} else if (statsKey != null) {
						// Timings arrive in seconds, so a value of 0.42 is stored as 420.0 ms.
						Double timeTaken = Double.parseDouble(value) * 1000;
						pythonStatsMap.updateStats(statsKey,new DoubleStats(timeTaken, true,Operation.UPDATE));
					}
				}
			}
		}
	}
}
