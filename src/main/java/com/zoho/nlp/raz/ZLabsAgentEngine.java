/*
 * Answers a user query by calling a platform AI agent with the running conversation, then shaping
 * the agent's reply into a response JSON. process loads earlier user and assistant turns from a
 * context store keyed by the request context, after clearing it when the previous query details
 * hold no entities. It interleaves those turns into a role/content chat array, invokes the agent,
 * and builds either report output from the last tool output containing "objKey" or a text reply.
 * The new turns are appended, written back to the store and into the current query details, and
 * serialized query details and an optional trace are added to the output. Any exception is logged
 * and whatever output exists so far is returned.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.agents.AskZiaAgentEngine;
import com.zoho.nlp.agents.PlatformAIInvoker;
import com.zoho.nlp.agents.utils.AgentUtil;
import com.zoho.nlp.agents.utils.ZlabsTracerHtmlBuilder;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.ConversationSkillProcessor;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZLabsAgentEngine implements AskZiaAgentEngine {

    private static final Logger LOGGER = Logger.getLogger(ZLabsAgentEngine.class.getName());

    /**
     * These keys name the two arrays in the stored context JSON and also serve as entity types in
     * the query details.
     */
    public final static String QD_AGENT_CONV_USER_ARR = "QD_AGENT_CONV_USER_ARR";
    public final static String QD_AGENT_CONV_ASSISTANT_ARR = "QD_AGENT_CONV_ASSISTANT_ARR";

    @Override
    public JSONObject process(String input, QueryDetails prevQueryDetails, QueryDetails currQueryDetails, DBDetails dbDetails, SkillConfiguration skillConfig, String sourceId) {
        StringBuilder tracer = new StringBuilder();
        long start = System.currentTimeMillis();
        JSONObject output = new JSONObject();
        try {
            String userInputQuery = input;
            // The input is replaced by the extracted user query; the raw value is kept to look up
            // the previous query details.
            input = NLPUtil.getUserQuery(userInputQuery);
            // The currQueryDetails and prevQueryDetails arguments are discarded here and rebuilt.
            currQueryDetails = new RAZQueryDetails();
            Sentence sentence = NLPUtil.getSentence(input);
            currQueryDetails.setSentence(sentence);
            prevQueryDetails = RAZConversation.getPrevQueryDetails(userInputQuery, dbDetails);

            PlatformAIInvoker platformAIInvoker = AgentUtil.getPlatformAIInvoker();

            // Previous query details without entity infos reset the stored context to an empty
            // string, so the history read next is empty and the conversation starts fresh.
            if (prevQueryDetails != null && prevQueryDetails.getQdEntityInfoList().isEmpty() == true) {
                platformAIInvoker.setContextInRedis("", "zlabs", NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"));
            }
            String contextData = platformAIInvoker.getContextInRedis(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), "zlabs");
            ArrayList<String> overallConversationUserArr = new ArrayList<>();
            ArrayList<String> overallConversationAssistantArr = new ArrayList<>();
            // An empty string means no history; a non-empty value must be a JSON object holding
            // both arrays, otherwise getJSONArray throws and the outer catch returns an empty
            // output.
            if (contextData.length() > 0) {
                JSONObject jobjChatContext = new JSONObject(contextData);
                JSONArray jaUserArr = jobjChatContext.getJSONArray(QD_AGENT_CONV_USER_ARR);
                JSONArray jaAssistantArr = jobjChatContext.getJSONArray(QD_AGENT_CONV_ASSISTANT_ARR);

                for (int i = 0; i < jaUserArr.length(); i++) {
                    overallConversationUserArr.add(jaUserArr.getString(i));
                }
                for (int i = 0; i < jaAssistantArr.length(); i++) {
                    overallConversationAssistantArr.add(jaAssistantArr.getString(i));
                }
            }

            // Copies are taken so the messages sent to the agent hold only earlier turns; this
            // turn is added to the overall lists afterwards.
            ArrayList<String> userArr = new ArrayList<>();
            userArr.addAll(overallConversationUserArr);
            ArrayList<String> assistantArr = new ArrayList<>();
            assistantArr.addAll(overallConversationAssistantArr);

            String messages = ZLabsAgentEngine.updateAllUserAndAssistantConversationDetails(userArr, assistantArr);

            ModelDetails modelDetails = NLPUtil.getSubSkillModelDetails(skillConfig, "ZIA", "QDEXTRACTOR");

            String agentId = NLPUtil.getWorkspacePropertyValue("ZLABS_REPORT_CREATION_AGENT_ID",dbDetails);
            String agentOrgId = NLPUtil.getWorkspacePropertyValue("ZLABS_REPORT_CREATION_AGENT_ORG_ID",dbDetails);
            LOGGER.log(Level.INFO, "ZLabs Agent Id: {0}, Agent Org Id: {1}", new Object[]{agentId, agentOrgId});

            // The system properties are used only when both workspace values are missing or empty;
            // if just one is set, the other stays null or empty.
            if ((agentId == null || agentId.isEmpty()) && (agentOrgId == null || agentOrgId.isEmpty())){
                LOGGER.log(Level.INFO, "Fetching ZLabs Agent details from Sys Properties as not found in Workspace properties.");
                agentId = NLPUtil.getPropertyValue("ZLABS_REPORT_CREATION_AGENT_ID");
                agentOrgId = NLPUtil.getPropertyValue("ZLABS_REPORT_CREATION_AGENT_ORG_ID");
            }

            // The database id must be a Long or the cast throws; the agent's reply must be a JSON
            // object.
            JSONObject agentOutput = new JSONObject(platformAIInvoker.invokeZLabsAgent(input, messages, ((Long) dbDetails.getDbId()), NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), modelDetails,agentId, agentOrgId));
            // The history is added to the agent output so the HTML trace built next shows it.
            agentOutput.put("Conversation Context", messages);

            tracer = new StringBuilder(ZlabsTracerHtmlBuilder.convertToHtml(agentOutput.toString()));

            // Turns are appended only on success; otherwise the stored history is rewritten
            // unchanged and the output stays an empty object apart from the trace.
            if (agentOutput.has("executionMessage") && "success".equalsIgnoreCase(agentOutput.getString("executionMessage"))) {
                // Retrieve execution logs and find the last entry with a tool output.
                JSONArray logs = agentOutput.getJSONArray("executionLogs");
                String lastToolOutput = null;
                // Scans from the end so the most recent tool output wins.
                for (int i = logs.length() - 1; i >= 0; i--) {
                    JSONObject logEntry = logs.getJSONObject(i);
                    if (logEntry.has("Tool Output")) {
                        lastToolOutput = logEntry.getString("Tool Output");
                        break;
                    }
                }

                // A tool output containing "objKey" is treated as report data and must parse as a
                // JSON object; it is stored verbatim as the assistant turn.
                if (lastToolOutput != null && lastToolOutput.contains("objKey")) {
                    ReportCreationAgentEngine reportCreationAgentEngine = new ReportCreationAgentEngine();
                    output = reportCreationAgentEngine.getOutput(new JSONObject(lastToolOutput), input, String.valueOf(tracer));
                    overallConversationAssistantArr.add(lastToolOutput);
                } else {
                    // Without a usable tool output the agent's result text, or the default,
                    // becomes both the assistant turn and the chat reply.
                    String result = agentOutput.optString("result", "No result available.");
                    overallConversationAssistantArr.add(result);
                    output = ZLabsAgentEngine.getTextOutput(input, result,currQueryDetails, dbDetails, tracer);
                }
                overallConversationUserArr.add(input);
            }

            JSONObject jobjNewContextInfo = new JSONObject();
            jobjNewContextInfo.put(QD_AGENT_CONV_USER_ARR, overallConversationUserArr);
            jobjNewContextInfo.put(QD_AGENT_CONV_ASSISTANT_ARR, overallConversationAssistantArr);
            setConversationArrToQD(currQueryDetails, QD_AGENT_CONV_USER_ARR, overallConversationUserArr);
            setConversationArrToQD(currQueryDetails, QD_AGENT_CONV_ASSISTANT_ARR, overallConversationAssistantArr);
            // Saves the updated history for the next request in this context.
            platformAIInvoker.setContextInRedis(jobjNewContextInfo.toString(), "zlabs", NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"));

            // Text replies from getTextOutput pass through this a second time, recomputing the
            // same qd and trace fields.
            output = ZLabsAgentEngine.updateQDInOutputJson(output, currQueryDetails, dbDetails, tracer);

        }catch(Exception exception){
            LOGGER.log(Level.SEVERE, "Exception occurred while processing the query, in ZLabsAgentEngine", exception);
        }
        LOGGER.log(Level.INFO, "ZLabsAgentEngine output: {0} ms", output);
        return output;
    }

    /**
     * Interleaves turns by index, user before assistant; for users [u0, u1] and assistants [a0]
     * the result is [user u0, assistant a0, user u1], and two empty lists give "[]".
     */
    private static String updateAllUserAndAssistantConversationDetails(ArrayList<String> userArr, ArrayList<String> assistantArr){
        JSONArray jAChat = new JSONArray();
        int userArrListLen = userArr.size();
        int assistantArrListLen = assistantArr.size();
        int maxCondListLen = userArrListLen;
        if(assistantArrListLen > maxCondListLen){
            maxCondListLen = assistantArrListLen;
        }
        for(int j=0;j<maxCondListLen;j++){
            if(j<userArr.size()){
                JSONObject jUser = new JSONObject();
                jUser.put("role", "user");
                jUser.put("content", userArr.get(j));
                jAChat.put(jUser);
            }
            if(j<assistantArr.size()){
                JSONObject jAssistant = new JSONObject();
                jAssistant.put("role", "assistant");
                jAssistant.put("content", assistantArr.get(j));
                jAChat.put(jAssistant);
            }
        }

        String modelChatJson = jAChat.toString();
        return modelChatJson;
    }

    private static void setConversationArrToQD(QueryDetails currQueryDetails, String sQDConvType, ArrayList<String> arrToBeSetInQD) {
        // The entity for the given type gets the list as its tokens, in order, and is then added
        // to the query details.
        QDCommonEntity currQdConvEntity = ConvUtil.createAndGetQDCommonEntity(currQueryDetails, sQDConvType, null);
        String[] currTokens = new String[arrToBeSetInQD.size()];
        currTokens = arrToBeSetInQD.toArray(currTokens);
        currQdConvEntity.setTokens(currTokens);
        currQueryDetails.addEntityInfo(currQdConvEntity);
    }

    public static JSONObject getTextOutput(String input, String msg, QueryDetails currQueryDetails, DBDetails dbDetails, StringBuilder tracer) {
        // Wraps the message as a CHITCHAT conversation response; the empty qd placed here is
        // replaced with the serialized query details on return.
        NLPConversation nlpConversation = new RAZConversation(input);
        JSONObject output = new JSONObject();
        JSONObject convResp = nlpConversation.getConversationResponse(msg);
        convResp.put("qd",new JSONObject());
        convResp.put("skillType", "CHITCHAT");
        output.put("convResponse", convResp);

        return ZLabsAgentEngine.updateQDInOutputJson(output, currQueryDetails, dbDetails, tracer);
    }

    private static JSONObject updateQDInOutputJson(JSONObject output, QueryDetails currQueryDetails, DBDetails dbDetails, StringBuilder tracer) {
        JSONObject qd;
        // Serialized query details go inside convResponse for chat replies, and at top level for
        // outputs with both status and summary or with a table or string response.
        if (output.has("convResponse")) {
            JSONObject respText = output.getJSONObject("convResponse");
            qd = ConversationSkillProcessor.queryDetailsToJson(currQueryDetails, dbDetails, "");
            respText.put("qd", qd);
            output.put("convResponse", respText);
        }
        if (output.has("status") && output.has("summary")) {
            qd = ConversationSkillProcessor.queryDetailsToJson(currQueryDetails, dbDetails, "");
            output.put("qd", qd);
        }
        if (output.has("table_response") || output.has("string_response")) {
            qd = ConversationSkillProcessor.queryDetailsToJson(currQueryDetails, dbDetails, "");
            output.put("qd", qd);
        }
        // With tracing enabled, the HTML tracer is wrapped in a div as nlptrace alongside a fixed
        // timelog value.
        if (NLPUtil.isTracingEnabled()) {
            String nlpTrace = "<div>" + tracer + "</div>";
            output.put("nlptrace", nlpTrace);
            output.put("timelog", ">");
        }
        return output;
    }

}
