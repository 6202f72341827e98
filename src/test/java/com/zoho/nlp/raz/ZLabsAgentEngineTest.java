package com.zoho.nlp.raz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.agents.PlatformAIInvoker;
import com.zoho.nlp.agents.tools.handlers.DataMatchDetailsAPI;
import com.zoho.nlp.agents.tools.handlers.DataModelQueryHandlerAPI;
import com.zoho.nlp.agents.utils.ToolsUtil;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report-creation agent on the demo data model (home/demo/datamodel.xml): ZLabsAgentEngine
 * hands the question to the agent, and ReportCreationAgentEngine turns the report the agent's tool
 * made into the conversation response.
 */
public class ZLabsAgentEngineTest {

	/**
	 * The host's platform AI (NLP_ANALYTICS_PLATFORMAI_INVOKER_CLASS) for this test: the agent
	 * runs the program's tools on the question, as the host's agent calls them back, on a thread of
	 * its own (the tools open and close their own request context): the data model
	 * (DataModelQueryHandlerAPI), the columns of the values it names (DataMatchDetailsAPI) and
	 * their report filters (ToolsUtil). Its report sums the numeric column the question names, or
	 * the first one, filtered on the values. The context store is a map.
	 */
	public static class ToolCallingAgent implements PlatformAIInvoker {

		private static final Map<String, String> CONTEXT = new HashMap<>();

		@Override
		public String invokePlatformAI(String systemPrompt, String userMessage, Long dbID, Object reqContext, ModelDetails modelDetails) {
			throw new UnsupportedOperationException("The report agent makes no direct call");
		}

		@Override
		public void setContextInRedis(String context, String clientId, Object reqContext) {
			CONTEXT.put(clientId, context);
		}

		@Override
		public String getContextInRedis(Object reqContext, String clientId) {
			return CONTEXT.getOrDefault(clientId, "");
		}

		@Override
		public String invokeZLabsAgent(String input, String messages, Long dbId, Object reqContext, ModelDetails modelDetails, String agentId, String agentName) {
			AtomicReference<JSONObject> output = new AtomicReference<>();
			Thread agent = new Thread(() -> output.set(runTools(input, dbId, reqContext)));
			agent.start();
			try {
				agent.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return output.get().toString();
		}

		private static JSONObject runTools(String input, Long dbId, Object reqContext) {
			JSONArray logs = new JSONArray();
			try {
				JSONObject dataModel = new JSONObject(DataModelQueryHandlerAPI.getDataModel(dbId, reqContext).getString("dataModel"));
				logs.put(new JSONObject().put("Tool", "DataModelQueryHandlerAPI"));
				String[] measure = null;
				for (Object cluster : dataModel.getJSONArray("clusters")) {
					for (Object table : ((JSONObject) cluster).getJSONArray("tables")) {
						for (Object col : ((JSONObject) table).getJSONArray("cols")) {
							JSONObject column = (JSONObject) col;
							int type = column.getInt("t");
							if (type == 0 || type == 4 || type == 10 || column.has("cp")) {
								continue;
							}
							String[] candidate = { ((JSONObject) table).getString("tn"), column.getString("cn") };
							boolean named = Pattern.compile("\\b" + Pattern.quote(candidate[1].toLowerCase(Locale.ENGLISH)) + "\\b").matcher(input.toLowerCase(Locale.ENGLISH)).find();
							if (measure == null || named) {
								measure = candidate;
							}
						}
					}
				}
				JSONObject matches = DataMatchDetailsAPI.getTableAndColumnDetailsForDataMatch(new DBDetails<Long>(dbId), input, reqContext);
				logs.put(new JSONObject().put("Tool", "DataMatchDetailsAPI").put("Tool Output", matches.toString()));
				StringBuilder interpreted = new StringBuilder("Sum of ").append(measure[1]);
				JSONArray apiInput = new JSONArray();
				if (matches.has("dataMatchDetails")) {
					JSONObject details = matches.getJSONObject("dataMatchDetails");
					List<String> filters = new ArrayList<>();
					for (String value : details.keySet()) {
						String column = details.getJSONObject(value).getString("columnName");
						filters.add(column + " is " + value);
						for (ReportsFilter filter : ToolsUtil.getReportFilters(List.of(value), "STRING")) {
							apiInput.put(new JSONObject().put("column", column).put("filter", filter.toString()));
						}
					}
					interpreted.append(" where ").append(String.join(" and ", filters));
				}
				JSONObject report = new JSONObject().put("interpretedQuery", interpreted.toString()).put("table", measure[0]).put("measure", measure[1]);
				JSONObject toolOutput = new JSONObject().put("objKey", measure[0] + "_report").put("reports", new JSONArray().put(report)).put("apiInput", apiInput);
				logs.put(new JSONObject().put("Tool", "CreateReport").put("Tool Output", toolOutput.toString()));
				return new JSONObject().put("executionMessage", "success").put("executionLogs", logs).put("result", interpreted.toString());
			} catch (Exception e) {
				return new JSONObject().put("executionMessage", "failure: " + e).put("executionLogs", logs);
			}
		}
	}

	private static Boolean hostDefaultImplementations;

	@BeforeClass
	public static void loadDemo() throws Exception {
		RAZConstants.isStandAloneSetup = Boolean.TRUE;
		RAZResource.loadRAZModels("home", Boolean.TRUE);
		TranslationEngine.loadTranslationModels("home");
		// The host names its own core (below): no built-in default implementations.
		hostDefaultImplementations = NLPResourceManager.getNLPResource().getUseDefaultImplementations();
		NLPResourceManager.getNLPResource().loadModels("home", Boolean.FALSE);
		ScalarIdentifierResources.loadScalarIdentifierEngineModels("home", Boolean.FALSE);
		RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
	}

	@AfterClass
	public static void restoreDefaults() throws Exception {
		if (Boolean.TRUE.equals(hostDefaultImplementations)) {
			NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
		}
	}

	@Test
	public void theAgentsReportBecomesTheResponse() throws Exception {
		Map<String, String> dynamic = NLPResourceManager.getNLPResource().getDynamicPropValueMap();
		dynamic.put("NLP_ANALYTICS_PLATFORMAI_INVOKER_CLASS", ToolCallingAgent.class.getName());
		// The agent answers in the conversation flow: the host's conversation core.
		String core = dynamic.put("NLPCORE_CLASS", "com.zoho.nlp.raz.RAZConversationCoreImpl");
		NLPThreadLocal.init();
		try {
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", Language.ENGLISH);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", "RAZ");
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", 0L);

			// The host's request: the question, and no earlier query details.
			JSONObject output = new ZLabsAgentEngine().process(new JSONObject().put("eq", "sales of east").toString(), null, null, new DBDetails<Long>(0L), null, null);

			// The report of the agent's last tool: its interpreted query answers, with the filter the
			// tools made of "east" (a Region value of the demo model).
			JSONObject convResponse = output.getJSONObject("convResponse");
			assertEquals("Sum of Sales where Region is East", convResponse.getJSONArray("interpretations").getJSONObject(0).getString("defaultResponse"));
			assertEquals("{\"filter\":\"include individualvalues of actual: East\",\"column\":\"Region\"}", output.getJSONArray("apiInput").getJSONObject(0).toString());
			assertEquals("Sales_report", output.getString("objKey"));
			// The turn is kept for the next one: in the query details and in the host's context store.
			assertTrue(convResponse.getJSONObject("qd").toString(), convResponse.getJSONObject("qd").toString().contains("\"cet\":\"QD_AGENT_CONV_USER_ARR\""));
			JSONObject context = new JSONObject(new ToolCallingAgent().getContextInRedis(null, "zlabs"));
			assertEquals("[\"sales of east\"]", context.getJSONArray(ZLabsAgentEngine.QD_AGENT_CONV_USER_ARR).toString());
			assertEquals(1, context.getJSONArray(ZLabsAgentEngine.QD_AGENT_CONV_ASSISTANT_ARR).length());
		} finally {
			NLPThreadLocal.close();
			dynamic.remove("NLP_ANALYTICS_PLATFORMAI_INVOKER_CLASS");
			if (core != null) {
				dynamic.put("NLPCORE_CLASS", core);
			} else {
				dynamic.remove("NLPCORE_CLASS");
			}
		}
	}
}
