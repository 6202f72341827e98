/*
 * Builds the prompts for five LLM-backed insight features and hands each one to an engine chosen
 * by feature category. Every public method gets a new OpenAiEngine from InsightsLLMFeaturesFactory
 * and turns its inputs into a user prompt: data-model text, generated insight strings, meta column
 * names, conversation history or raw JSON data. It then calls process with the tracer this object
 * holds. The private and static helpers at the end assemble the prompt text. When inputQuery is
 * null, process receives an objId instead, taken from serviceContext where the method reads one.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.DescriptiveInsights;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds the tracer shared by every call, so one engine instance writes all its traces and stats
 * into the same InsightsTracer.
 */
public class InsightsLLMEngine {

	/**
	 * Each public method takes its own dbDetails parameter, which shadows this field inside those
	 * methods.
	 */
	private DBDetails dbDetails;
	private final static Logger LOGGER = Logger.getLogger(InsightsLLMEngine.class.getName());
	private InsightsTracer insightTracer;
    public InsightsLLMEngine(DBDetails dbDetails, InsightsTracer insightsTracer) {
		this.dbDetails = dbDetails;
		this.insightTracer = insightsTracer;
	}

    /**
     * Delegates with a null inputQuery, so the call takes the objId path below.
     */
    public JSONObject SuggestKdaColumn(AnalyzeColumn analyzeColumn, ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, Language language, Object serviceContext, DBDetails dbDetails) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NLPException 
    {
    	return SuggestKdaColumn(analyzeColumn, reportEntities, diagnosticEntities, null, language, serviceContext, dbDetails);
    }
    
    public JSONObject SuggestKdaColumn(AnalyzeColumn analyzeColumn, ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, String inputQuery , Language language, Object serviceContext, DBDetails dbDetails) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NLPException 
    {
    	// The factory returns null for categories it does not map; this one is mapped, so a null
    	// here would only come from its reflective load failing, and that throws instead.
    	OpenAiEngine featureProcessor = InsightsLLMFeaturesFactory.getFeatureInstance(FeatureCategory.KDA_AUTO_SUGGEST_COLUMNS);
		
    	String targetColumnName = analyzeColumn.getColumnName();
    	Function func= analyzeColumn.getFunction();
    	// The function is formatted through its toString, so a column Sales gives "Suggest columns
    	// for <function>(Sales)".
    	String query = String.format("Suggest columns for %s(%s)", func,targetColumnName);
    	
    	/* Get Data Model */
    	Pair<Long[], Long[]> colIds = LLMUtil.getTableIdsAndClusterIds(reportEntities, diagnosticEntities, dbDetails);
    	// The arrays are copied into sets, so a table or cluster id repeated by LLMUtil is sent to
    	// DataModelAPI only once.
    	Set<Long> tableIds = new HashSet<>(Arrays.asList(colIds.getFirst()));
        Set<Long> clusterIds = new HashSet<>(Arrays.asList(colIds.getSecond()));
    	
    	// The same query, target column and data model text are packed into one labelled block
    	// that is passed to process as its data-model argument.
    	String dataModel = String.format("\n##user query## : %s\n##target column## : %s(%s).\n ##data model## : %s \n",
    			query, func, targetColumnName, 
    			DataModelAPI.getDataModelString(dbDetails, tableIds, clusterIds, Boolean.TRUE));
    	
    	// A non-null inputQuery selects the String overload of process, and no objId is looked up.
    	if(inputQuery != null) {
    		return featureProcessor.process(query, dataModel, inputQuery, language, serviceContext, dbDetails, false , insightTracer);    		
    	}
    	// objId stays null when serviceContext is not a Map or has no objId entry; a value under
    	// objId that is not a Long fails the cast.
    	Long objId = null;
    	if(serviceContext instanceof Map<?,?>) {
    		objId = (Long) ((Map)serviceContext).get("objId");
    	}
    	return featureProcessor.process(query, dataModel, objId, language, serviceContext, dbDetails, false, insightTracer);
    }
    
    /**
     * Only targetRazData and comparatorRazData go into the prompt; analyzeColumn and explainby are
     * accepted but not read here. NLPException from process reaches the caller unwrapped.
     */
    public JSONObject KeyInfluencers(AnalyzeColumn analyzeColumn, ExplainBy[] explainby, JSONObject targetRazData, JSONObject comparatorRazData, Language language, Object serviceContext, DBDetails dbDetails) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NLPException {
		FeatureCategory feature = FeatureCategory.KEY_INFLUENCERS;
        OpenAiEngine featureProcessor = InsightsLLMFeaturesFactory.getFeatureInstance(feature);
        // Constructing a more detailed query
        StringBuilder promptBuilder = new StringBuilder();
        // The JSON objects are appended through their toString, so both periods' data appear
        // inline as JSON text inside the prompt.
        promptBuilder.append("Using the provided data, perform a causal analysis to identify the key drivers behind the observed changes in the target metric. ")
                     .append("The analysis should compare the current time period data (").append(targetRazData).append(") with the previous time period data (")
                     .append(comparatorRazData).append("). \n\n")
                     .append("Clearly explain:\n")
                     .append("1. The causal relationships between the columns involved and the target metric.\n")
                     .append("2. The key drivers contributing to the increase or decrease in the target metric.\n")
                     .append("3. Quantitative insights that highlight the impact of each key driver, ")
                     .append("including numerical values, percentages, and statistical significance (e.g., p-values, confidence intervals).\n\n")
                     .append("Provide your output in the structured JSON format specified in the system prompt, ensuring all insights are actionable and data-backed.");
        String query = String.valueOf(promptBuilder);
        // The null is cast to Long so the compiler picks the objId overload of process rather than
        // the String one; the data-model argument is empty.
        return featureProcessor.process(query,"", (Long)null, language, serviceContext, dbDetails, false ,insightTracer);
    }
    
    /**
     * This is the one method here that forwards needTabularOutput to process; the others pass
     * false.
     */
    public JSONObject getInsightSummaries(DescriptiveInsights descriptiveInsights, InsightMeasure[] insightMeasure, InsightDimension[] insightDimension, InsightCriteria[] insightCriteria, Language language, Object serviceContext, DBDetails dbDetails,Boolean needTabularOutput) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        FeatureCategory feature = FeatureCategory.ZIA_INSIGHT_SUMMARY;
        OpenAiEngine featureProcessor = InsightsLLMFeaturesFactory.getFeatureInstance(feature);
        try {
            // Meta column names and insight strings both come from LLMUtil, and
            // constructUserPromptForInsightSummary numbers the insights in order.
            String[] metaUsedForInsightGeneration = LLMUtil.getMetaUsedForInsightCreation(insightDimension, insightMeasure, insightCriteria);

            String[] generatedInsights = null;
            generatedInsights = LLMUtil.getGeneratedInsights(descriptiveInsights.getInsightData());

            // Constructing the user query using a StringBuilder
            String userPrompt = constructUserPromptForInsightSummary(metaUsedForInsightGeneration, generatedInsights);

            // The data-model argument is null here, not the empty string used by KeyInfluencers.
            return featureProcessor.process(userPrompt,null, (Long)null, language, serviceContext, dbDetails, needTabularOutput ,insightTracer);

        } catch (NLPException e) {
            // NLPException is wrapped unchecked, so the signature declares only the reflection
            // exceptions from the factory.
            throw new RuntimeException(e);
        }
    }
    
    public JSONObject getTopInsights(InsightData[] insightData, InsightMeasure[] insightMeasure, InsightDimension[] insightDimension, InsightCriteria[] insightCriteria, Language language, Object serviceContext, DBDetails dbDetails) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        FeatureCategory feature = FeatureCategory.TOP_ZIA_INSIGHTS;
        OpenAiEngine featureProcessor = InsightsLLMFeaturesFactory.getFeatureInstance(feature);
        try {
            String[] metaUsedForInsightGeneration = LLMUtil.getMetaUsedForInsightCreation(insightDimension, insightMeasure, insightCriteria);

            String[] generatedInsights = null;
            generatedInsights = LLMUtil.getGeneratedInsights(insightData);

            // Constructing the user query using a StringBuilder
            String userPrompt = "Using the dataset with meta columns: " + String.join(", ", metaUsedForInsightGeneration) + "\n\n"
                    + constructUserPromptForTopInsights(generatedInsights);
            return featureProcessor.process(userPrompt,null, (Long)null, language, serviceContext, dbDetails , false ,insightTracer);

        } catch (NLPException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegates with a null inputQuery, so the call below sends the objId read from
     * serviceContext.
     */
    public JSONObject getPrescriptiveInsights(String  conversationHistory,InsightData[] insightData, JSONObject data, InsightMeasure[] insightMeasures, InsightDimension[] insightDimensions, InsightCriteria[] insightCriteria, Language language, Object serviceContext, DBDetails dbDetails) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	return getPrescriptiveInsights(conversationHistory, insightData, data, insightMeasures, insightDimensions, insightCriteria, null, language, serviceContext, dbDetails);
    }
    
    public JSONObject getPrescriptiveInsights(String  conversationHistory,InsightData[] insightData, JSONObject data,InsightMeasure[] insightMeasures, InsightDimension[] insightDimensions, InsightCriteria[] insightCriteria, String inputQuery, Language language, Object serviceContext, DBDetails dbDetails) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        FeatureCategory feature = FeatureCategory.PRESCRIPTIVE_INSIGHTS;
        OpenAiEngine featureProcessor = InsightsLLMFeaturesFactory.getFeatureInstance(feature);
        try {
            String[] generatedInsights = null;
            // With null insightData, generatedInsights stays null and the prompt builder leaves
            // out the insights section.
            if (insightData != null) // Check if insights are not null
            {
                  generatedInsights = LLMUtil.getGeneratedInsights(insightData);
            }
            
            // Double quotes are stripped from the serialized JSON, so {"a":1} becomes {a:1}; null
            // or empty data becomes "", and the builder still appends an empty "Data: " line for
            // it.
            String strData =  data!=null && data.length()>0? data.toString().replace("\"", "") : "";
            
            // Quotes are removed from the history the same way, so quoting in the history does not
            // end up nested inside the prompt text.
            String conversationHistoryStr =  conversationHistory!=null && conversationHistory.length() >0? conversationHistory.replace("\"", "") : "";
            
            // Constructing the user query using a StringBuilder
            String userPrompt = generateUserPromptForRecommendations(conversationHistoryStr ,generatedInsights, strData);
            // Requires serviceContext to be a Map; any other type fails this cast with a
            // ClassCastException. This cast runs before the inputQuery branch, so it applies to
            // both paths.
            Long objId = (Long) ((Map)serviceContext).get("objId");
            insightTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("ObjId : %s", objId)));
            insightTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("User Prompt : %s",userPrompt)));
            // The timer covers only the process call, so RECOMMENDATION_TIME reports the LLM round
            // trip in milliseconds.
            long startTime = System.currentTimeMillis();
            JSONObject output ;
            if(inputQuery != null) {
            	output = featureProcessor.process(userPrompt,null,inputQuery, language, serviceContext, dbDetails ,false, insightTracer);
            }else {
            	output = featureProcessor.process(userPrompt,null,objId, language, serviceContext, dbDetails ,false, insightTracer);
            }
            long endTime = System.currentTimeMillis();
            String status = "SUCCESS";
            // A null output is still returned to the caller; it only changes the recorded status
            // to FAILED and logs a warning.
            if(output == null) {
            	status = "FAILED";
            	LOGGER.log(Level.WARNING, "Prescriptive Output Json is null, need to check report side , might be due to enabling open feature or key");
            }
            insightTracer.updateStats("RECOMMENDATION_STATUS", new StringStats(status));
            insightTracer.updateStats("RECOMMENDATION_TIME", new LongStats(Long.valueOf(endTime - startTime), true, Operation.UPDATE));
            // toString(2) pretty-prints the output with two-space indentation for the trace; a
            // null output is traced as null.
            insightTracer.addMessageAction("Get Prescriptive Insights", new StringTrace(String.format("Final Output : %s", output != null ? output.toString(2) : null)));
            return output;
        } catch (NLPException e) {
            throw new RuntimeException(e);
        }
    }
    
    
    /**
     * Each insight is wrapped in double quotes and separated by ", ", so ["a","b"] becomes "a",
     * "b" inside the brackets of the prompt. The fixed JSON template asks for exactly two insights
     * plus an info field.
     */
    private String constructUserPromptForTopInsights(String[] insights)
    {
        StringBuilder insightsString = new StringBuilder();
        for (int i = 0; i < insights.length; i++) {
            insightsString.append("\"").append(insights[i]).append("\"");
            if (i < insights.length - 1) {
                insightsString.append(", ");
            }
        }
        return "You are an expert Data Analyst. I have analyzed the data and generated multiple insights. "+

                "I want you to help me identify the top two insights from this set. "+

                "Please select the two insights that are most impactful for understanding recent trends and making informed business decisions. "+
                "Explain clearly why you chose these two insights and why you disregarded the others.\n\n"+

                "Here are the insights generated for the meta columns above: [" + insightsString.toString() + "]\n"+
                "\nYou should only speak in json , should not provide any outputs other than the format provided.\n\n"+
                "Please provide the output in the following format:\n"+

                "{\n"+
                "    \"Top Insights\": [\n"+
                "        {\n"+
                "            \"insight 1\": \"<Insight>\",\n"+
                "            \"reason\": \"<reason for selection>\"\n"+
                "        },\n"+
                "        {\n"+
                "            \"insight 2\": \"<Insight>\",\n"+
                "            \"reason\": \"<reason for selection>\"\n"+
                "        }\n"+
                "    ],\n"+
                "    \"info\": \"<reason for not selecting other insights as top insights>\"}";
    }

    /**
     * Static so that it can be used without an engine instance. Each section is added only when
     * its input is present: context when the history is non-empty, insights when the array is
     * non-empty, and data whenever it is non-null, even if empty.
     */
    public static String generateUserPromptForRecommendations(String conversationHistory, String[] generatedInsights, String data) {
        StringBuilder promptBuilder = new StringBuilder();

        promptBuilder.append("Provide prescriptive insights strictly based on the available context ")
                .append("Ensure all recommendations are specific, data-backed, and formatted based on the column formatting and should be in strict JSON.\n\n");

        // Adding conversation context if available
        if (conversationHistory != null && !conversationHistory.isEmpty()) {
            promptBuilder.append("Context: ").append(conversationHistory).append("\n\n");
        }

        // Adding generated insights if available
        if (generatedInsights != null && generatedInsights.length > 0) {
            promptBuilder.append("Generated Insights: [");
            // The same quoting as constructUserPromptForTopInsights applies, so ["x","y"] gives
            // Generated Insights: ["x", "y"] followed by a blank line.
            for (int i = 0; i < generatedInsights.length; i++) {
                promptBuilder.append("\"").append(generatedInsights[i]).append("\"");
                if (i < generatedInsights.length - 1) {
                    promptBuilder.append(", ");
                }
            }
            promptBuilder.append("]\n\n");
        }

        // Adding data if available
        if (data != null) {
            promptBuilder.append("Data: ").append(data);
        }

        return promptBuilder.toString();
    }

    /**
     * The meta names are comma-joined with no trailing separator. Insights are numbered from one,
     * one per line, so ["up","down"] gives "[1]. up" and "[2]. down".
     */
    private String constructUserPromptForInsightSummary(String[] meta, String[] insights)
    {
        StringBuilder userPrompt = new StringBuilder();
        userPrompt.append("Using the dataset with meta columns: \n");

        for (int i = 0; i < meta.length; i++)
        {
            userPrompt.append(meta[i]);
            if (i != meta.length - 1)
            {
                userPrompt.append(", ");
            }
        }

        userPrompt.append("\n\n");
        userPrompt.append("I have generated the following insights. Please summarize them in a structured layout, ensuring to capture key trends and projections effectively. Do not add any extra content or explanations. " +
                "Please summarize the insights in a clear, readable, and organized manner without using markdown, special characters, or formatting. " +
                "Present the data in a way that is easy to read and understand, focusing on key points, trends, and projections:\n\n");

        userPrompt.append("Generated Insights:\n");
        for (int i = 0; i < insights.length; i++)
        {
            userPrompt.append("[").append(i + 1).append("]. ").append(insights[i]).append("\n");
        }

        return userPrompt.toString();
    }
}
