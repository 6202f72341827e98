/*
 * Answers recommendation-type complex queries in three stages. First it builds concept details
 * that carry only the output type. Next it runs prescriptive insights through the SQLite-backed
 * insight engine over every measure, dimension and criterion of the query. Last it renders the
 * collected insights as three HTML blocks. The computation stage stores the insight objects under
 * the prescriptive_insights key, and the output stage reads that same key back and needs heading
 * and recommendation fields in each object, so both stages must agree on these names.
 */
package com.zoho.nlp.raz.complexqueries.processor;

import com.zoho.nlp.computationengine.RecommendationComputationResult;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.PrescriptiveInsights;
import com.zoho.nlp.insights.PrescriptiveOpenAiInsight;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.engine.InsightSQLiteEngine;
import com.zoho.nlp.insights.group.InsightPriority;
import com.zoho.nlp.insights.insightdata.PrescriptiveID;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.complexqueries.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries.ComplexQueryUtil;
import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries.OutputType;
import com.zoho.nlp.raz.complexqueries.computation.ComplexQueryData;
import com.zoho.nlp.raz.complexqueries.computation.RecommendationQueryData;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;
import com.zoho.nlp.raz.complexqueries.extraction.RecommendationConceptDetails;
import com.zoho.nlp.raz.complexqueries.interpretation.ComplexQueryOutput;
import com.zoho.nlp.raz.complexqueries.interpretation.RecommendationQueryOutput;
import com.zoho.nlp.raz.complexqueries.response.HTMLResponse;
import com.zoho.nlp.raz.complexqueries.response.TokenProperty;
import com.zoho.nlp.raz.complexqueries.response.WordToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationComplexQueryProcessor extends ComplexQueryProcessor {

  private static final Logger LOGGER = Logger.getLogger(RecommendationComplexQueryProcessor.class.getName());

  /**
   * Only output_type is read here; unlike forecasting, no criteria are parsed from the concept
   * JSON.
   */
  @Override
  public ComplexQueryConceptDetails getQueryExtractionDetails(JSONObject conceptDetails) throws Exception {
    OutputType outputType = ComplexQueryUtil.getOutputTypeFromString(conceptDetails.getString("output_type"));
    return new RecommendationConceptDetails(Concept.RECOMMENDATION, outputType);
  }

  @Override
  public ComplexQueryData getComplexQueryData(ComplexQueryMeta complexQueryMeta, ComplexQueryConceptDetails conceptDetails, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws Exception {
    // Returns null if any of the three arrays is null; an empty array passes this check.
    if (complexQueryMeta.getMeasures() == null || complexQueryMeta.getDimensions() == null || complexQueryMeta.getCriteria() == null) {
      return null;
    }
    RecommendationConceptDetails recommendationConceptDetails = (RecommendationConceptDetails) conceptDetails;
    List<InsightMeasure> insightMeasureList = new ArrayList<>();
    List<InsightDimension> insightDimensionList = new ArrayList<>();
    List<InsightCriteria> insightCriteriaList = new ArrayList<>();
    for (Measure measure : complexQueryMeta.getMeasures()) {
      insightMeasureList.add(InsightColumnUtil.getInsightMeasure(measure));
    }
    for (Dimension dimension : complexQueryMeta.getDimensions()) {
      insightDimensionList.add(InsightColumnUtil.getInsightDimension(dimension));
    }
    for (Criteria criteria : complexQueryMeta.getCriteria()) {
      insightCriteriaList.add(InsightColumnUtil.getInsightCriteria(criteria, complexQueryProcessorConfiguration.getTimeZone()));
    }
    InsightDimension[] insightDimensions = insightDimensionList.toArray(new InsightDimension[0]);
    InsightMeasure[] insightMeasures = insightMeasureList.toArray(new InsightMeasure[0]);
    InsightCriteria[] insightCriteria = insightCriteriaList.toArray(new InsightCriteria[0]);
    // The first converted measure is the one whose column name appears in the response's opening
    // sentence.
    InsightMeasure targetMeasure = insightMeasures[0];

    // The time zone here comes from the computation-engine configuration, while the criteria
    // conversion above uses the processor configuration's time zone.
    DescriptiveIOConf descriptiveIOConf = new DescriptiveIOConf(InsightService.DEFAULT, Language.ENGLISH.getValue(), "in", complexQueryProcessorConfiguration.getCeConfiguration().getTimeZone());
    descriptiveIOConf.setInsightPriority(InsightPriority.MEDIUM);
    InsightSQLiteEngine insightSQLiteEngine = new InsightSQLiteEngine(complexQueryProcessorConfiguration.getDbDetails(), descriptiveIOConf, complexQueryProcessorConfiguration.getServiceContext());
    PrescriptiveInsights prescriptiveInsights = insightSQLiteEngine.getPrescriptiveInsights(recommendationConceptDetails.getUserQuery(), insightDimensions, insightMeasures, insightCriteria, true, true, null);
    
    // The insight data is cast to PrescriptiveID[], so any other array type throws
    // ClassCastException.
    PrescriptiveID[] prescriptiveInsightsData = (PrescriptiveID[]) prescriptiveInsights.getInsightData();
    JSONArray prescriptiveInsightsArray = new JSONArray();
    for (PrescriptiveID prescriptiveID : prescriptiveInsightsData) {
    	// Only PrescriptiveOpenAiInsight entries are kept and other PrescriptiveID kinds are
    	// dropped, so the array can be empty even when the engine found insights.
    	if(prescriptiveID instanceof PrescriptiveOpenAiInsight) {
    		JSONObject openAiInsights = ((PrescriptiveOpenAiInsight)prescriptiveID).getOpenAiInsights();
        	prescriptiveInsightsArray.put(openAiInsights);
    	}
    }
    JSONObject finalJson = new JSONObject();
    finalJson.put("prescriptive_insights", prescriptiveInsightsArray);
    // Only the recommendation JSON is filled in. The output stage expects getRecommendation to
    // yield this object with its prescriptive_insights array.
    RecommendationComputationResult recommendationComputationResult = new RecommendationComputationResult(null, null, finalJson);
    return new RecommendationQueryData(targetMeasure, recommendationComputationResult); 
  }

  /**
   * Builds a pictorial array of three html entries in fixed order: an intro naming the measure
   * column, a "Recommendations:" title, then one line per insight. When getRecommendation is null,
   * nothing is set and the output is returned empty.
   */
  @Override
  public ComplexQueryOutput getQueryOutput(ComplexQueryConceptDetails complexQueryConceptDetails, ComplexQueryData complexQueryData, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws NLPException {
    RecommendationQueryData recommendationQueryData = (RecommendationQueryData) complexQueryData;
    RecommendationComputationResult recommendationComputationResult = (RecommendationComputationResult) recommendationQueryData.getComputationResult();
    RecommendationQueryOutput recommendationQueryOutput = new RecommendationQueryOutput();
    if(recommendationComputationResult.getRecommendation() != null) {
    JSONArray recommendationsJsonArray = recommendationComputationResult.getRecommendation().getJSONArray("prescriptive_insights");
    Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
    Map<WordToken, TokenProperty> line1Tokens = new LinkedHashMap<WordToken, TokenProperty>();
    line1Tokens.put(new WordToken("Considering the performance of " + recommendationQueryData.getInsightMeasure().getColumnName() + ", I would recommend the following:"), new TokenProperty(false, "black"));
    // Line keys come from size()+1, giving 1, 2, 3 in insertion order. Each block resets the map,
    // so its numbering restarts at 1.
    lineToTokens.put(lineToTokens.size() + 1, line1Tokens);
    String recommendationsTitle1= HTMLResponse.generateHTMLResponseNew(lineToTokens,false);

    lineToTokens = new LinkedHashMap<>();
    line1Tokens = new LinkedHashMap<WordToken, TokenProperty>();
    line1Tokens.put(new WordToken("Recommendations:"), new TokenProperty(true, "black"));
    lineToTokens.put(lineToTokens.size() + 1, line1Tokens);
    String recommendationsTitle2= HTMLResponse.generateHTMLResponseNew(lineToTokens,true);
    
    lineToTokens = new LinkedHashMap<>();
    for (Object json : recommendationsJsonArray) {
      line1Tokens = new LinkedHashMap<WordToken, TokenProperty>();
      JSONObject recommendationJSON = (JSONObject) json;
      // getString throws the unchecked JSONException if an insight lacks heading or
      // recommendation. With an empty insight array, this block renders from an empty map.
      line1Tokens.put(new WordToken(recommendationJSON.getString("heading") + ": "), new TokenProperty(true, "black"));
      line1Tokens.put(new WordToken(recommendationJSON.getString("recommendation")), new TokenProperty(false, "black"));
      lineToTokens.put(lineToTokens.size() + 1, line1Tokens);
    }
    String recommendation = HTMLResponse.generateHTMLResponseNew(lineToTokens,false);
    JSONArray pictorialJSONArray = new JSONArray();
    JSONObject htmlJSON = new JSONObject();
    htmlJSON.put("type", "html");
    htmlJSON.put("value", recommendationsTitle1);
    pictorialJSONArray.put(htmlJSON);
    htmlJSON = new JSONObject();
    htmlJSON.put("type", "html");
    htmlJSON.put("value", recommendationsTitle2);
    // Only the second entry carries isTitle, matching the true argument used when rendering that
    // block.
    htmlJSON.put("isTitle", true);
    pictorialJSONArray.put(htmlJSON);
    htmlJSON = new JSONObject();
    htmlJSON.put("type", "html");
    htmlJSON.put("value", recommendation);
    pictorialJSONArray.put(htmlJSON);
    
    recommendationQueryOutput.setPictorialJSONArray(pictorialJSONArray);
    }
    return recommendationQueryOutput;
  }

}
