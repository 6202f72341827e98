/*
 * Turns an extracted diagnosis request into key-driver insights and then into a pictorial
 * response. getQueryExtractionDetails reads the direction, output type and optional focused key
 * influencer from JSON. getComputationData-style work happens in getComplexQueryData: it splits
 * the query criteria into date and non-date sets, merges per-measure settings from the backend
 * table configuration, runs the SQLite insight engine and renders the results to JSON.
 * getQueryOutput then turns that JSON into either a "what" layout (title, driver list, table) or a
 * "why" layout (impact details and numbered reasons), or into an error message when the
 * computation recorded an exception.
 */
package com.zoho.nlp.raz.complexqueries.processor;

import com.zoho.nlp.computationengine.params.DiagnosticComputationResult;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.config.InsightsBackendTableConfigFactory;
import com.zoho.nlp.insights.config.InsightsBackendTableConfiguration;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.MeasureGrowthAnomalyInsight;
import com.zoho.nlp.insights.engine.InsightSQLiteEngine;
import com.zoho.nlp.insights.exception.DiagnosticExceptions;
import com.zoho.nlp.insights.finder.KeyIFChangeOverPreviousYearInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.ChangeInCountOverPrevDateInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.MeasureGrowthAnomalyInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.OutlierDrillDownInsightConfig;
import com.zoho.nlp.insights.finder.keyinfluencer.TopContributorsOfKeyInfInsightConfig;
import com.zoho.nlp.insights.insightdata.AvgChangeOverStdDevInsight;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.TopContributorsOfKeyInfInsight;
import com.zoho.nlp.insights.trace.stats.DiagnosticInsightsRequestType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.complexqueries.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries.ComplexQueryUtil;
import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Direction;
import com.zoho.nlp.raz.complexqueries.OutputType;
import com.zoho.nlp.raz.complexqueries.computation.ComplexQueryData;
import com.zoho.nlp.raz.complexqueries.computation.DiagnosisQueryData;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;
import com.zoho.nlp.raz.complexqueries.extraction.DiagnosisConceptDetails;
import com.zoho.nlp.raz.complexqueries.interpretation.ComplexQueryOutput;
import com.zoho.nlp.raz.complexqueries.interpretation.CorrelationQueryOutput;
import com.zoho.nlp.raz.complexqueries.interpretation.DiagnosisQueryOutput;
import com.zoho.nlp.raz.complexqueries.response.ColumnHeader;
import com.zoho.nlp.raz.complexqueries.response.HTMLResponse;
import com.zoho.nlp.raz.complexqueries.response.TableResponse;
import com.zoho.nlp.raz.complexqueries.response.TokenProperty;
import com.zoho.nlp.raz.complexqueries.response.WordToken;
import com.zoho.nlp.visualization.diagnostics.engine.DiagnosticVisualizationEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Processes diagnosis complex queries.
 */
public class DiagnosisComplexQueryProcessor extends ComplexQueryProcessor {

	private static final Logger LOGGER = Logger.getLogger(DiagnosisComplexQueryProcessor.class.getName());

	/**
	 * Converts the given JSON to diagnosis concept details
	 * 
	 * @param conceptDetails JSON containing concept details
	 * @return ComplexQueryConceptDetails the diagnosis concept details
	 * @throws Exception throws an exception if error occurred
	 */
	@Override
	public ComplexQueryConceptDetails getQueryExtractionDetails(JSONObject conceptDetails) throws Exception {
		// The output_type string is mapped by ComplexQueryUtil; org.json getString throws if the
		// key is absent, so output_type and direction are both required keys.
		OutputType outputType = ComplexQueryUtil
				.getOutputTypeFromString(conceptDetails.getString("output_type"));
		// Only the exact strings "positive" and "negative" set a direction; any other value leaves
		// it null, which later reads as a neutral "change" and passes a null change to the
		// diagnostic entities.
		Direction direction = null;
		if(conceptDetails.getString("direction").equals("positive")) {
			direction = Direction.POSITIVE;
		} else if(conceptDetails.getString("direction").equals("negative")) {
			direction = Direction.NEGATIVE;
		}
		
		DiagnosisConceptDetails diagnosisConceptDetails = new DiagnosisConceptDetails(Concept.DIAGNOSIS, direction, outputType);
		// The focused key influencer is optional; when it is set the computation runs as a WHY
		// request, otherwise as a WHAT request.
		if(conceptDetails.has("focussed_key_influencer") && conceptDetails.getString("focussed_key_influencer") != null) {
			diagnosisConceptDetails.setFocussedKeyInf(conceptDetails.getString("focussed_key_influencer"));
		}
		return diagnosisConceptDetails;
	}

	/**
	 * Compute data based on the diagnosis concept.
	 * 
	 * @param complexQueryMeta                   dataholder containing
	 *                                           essential details
	 * @param conceptDetails                     dataholder containing updated
	 *                                           details
	 * @param complexQueryProcessorConfiguration configuration object
	 * @return ComplexQueryData returns diagnosis computed data encapsulated as
	 *         DiagnosisQueryData object
	 * @throws Exception throws exception if error occurred
	 */
	@Override
	public ComplexQueryData getComplexQueryData(ComplexQueryMeta complexQueryMeta, ComplexQueryConceptDetails conceptDetails, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration)
			throws Exception {

		// Measures, dimensions and criteria must all be non-null; if any is null the method
		// returns null without touching the engine, and getQueryOutput turns that null into an
		// empty DiagnosisQueryOutput.
		if (complexQueryMeta.getMeasures() != null && complexQueryMeta.getDimensions() != null
				&& complexQueryMeta.getCriteria() != null) {

			try {
				LOGGER.log(Level.INFO, "validated");
				DiagnosisConceptDetails diagnosisConceptDetails = (DiagnosisConceptDetails) conceptDetails;
				// WHAT is chosen when no influencer was extracted or when it holds the literal
				// string "null"; any other value makes this a WHY request. For example, a focused
				// value of "East" gives WHY.
				DiagnosticInsightsRequestType diagnosticInsightsRequestType = (diagnosisConceptDetails.getFocussedKeyInf() == null) || (diagnosisConceptDetails.getFocussedKeyInf().equals("null")) ? DiagnosticInsightsRequestType.WHAT : DiagnosticInsightsRequestType.WHY;
				LOGGER.log(Level.INFO, "DiagnosticInsightsRequestType : {0}", new String[] {diagnosticInsightsRequestType.name()});

                // Only the first measure is analysed; any further measures in the array are
                // ignored.
                InsightMeasure insightMeasure = InsightColumnUtil.getInsightMeasure(complexQueryMeta.getMeasures()[0]);
				final AnalyzeColumn analyzeColumn = DiagnosticUtil.convertInsightMeasuresToAnalyzeColumn(insightMeasure);
				// getDateDimension returns the first DATE dimension or null, and that one
				// dimension becomes the only dimension of the report entities.
				InsightDimension dateDimension = InsightColumnUtil.getInsightDimension(getDateDimension(complexQueryMeta.getDimensions()));

				ArrayList<InsightCriteria> insightCriteria = new ArrayList<>();
				LinkedList<DiagnosticCriteria> diagnosticCriteria = new LinkedList<>();

				// Each criterion is converted with the configured time zone. DATE criteria become
				// diagnostic criteria that bound the analysed period, while every other criterion
				// stays a report-level insight criterion.
				for (Criteria criterion : complexQueryMeta.getCriteria()) {

					// This flag is set on the caller's Criteria objects themselves, so the change
					// is visible to anything else that holds complexQueryMeta.
					criterion.setZiaCriteria(true);
					if (criterion.getColumnType() == ColumnType.DATE) {
						diagnosticCriteria.add(DiagnosticUtil.convertInsightCriteriaToDiagnosticCriteria(InsightColumnUtil.getInsightCriteria(criterion, complexQueryProcessorConfiguration.getTimeZone())));
					} else {
						insightCriteria.add(InsightColumnUtil.getInsightCriteria(criterion, complexQueryProcessorConfiguration.getTimeZone()));
					}
				}

				/* the engine is not called when there are no criteria */
				if (complexQueryMeta.getCriteria().length <= 0) { return null; }

				InsightCriteria[] insightCriteriaArray = insightCriteria.toArray(new InsightCriteria[insightCriteria.size()]);
				ReportEntities reportEntities = new ReportEntities(new InsightMeasure[]{insightMeasure}, new InsightDimension[]{dateDimension}, insightCriteriaArray);
				// Explain-by columns start as null and are filled only from the backend
				// configuration below; the change is INCREASE, DECREASE or null, following the
				// extracted direction.
				DiagnosticEntities diagnosticEntities = new DiagnosticEntities(analyzeColumn, null, diagnosticCriteria.toArray(new DiagnosticCriteria[diagnosticCriteria.size()]), getChange(diagnosisConceptDetails.getDirection()));
				// Configuration lookup is best effort: any failure here, including a missing map
				// or a value of an unexpected type, is logged and swallowed, so the insights still
				// run with the entities as built above.
				try
				{
					InsightsBackendTableConfiguration insightsBackendTableConfigurationImpl = InsightsBackendTableConfigFactory.getInsightsBackendTableConfigInstance();
					if (insightsBackendTableConfigurationImpl != null)
					{
						// The final false argument and the request type are passed straight to the
						// configuration provider, so WHAT and WHY requests can receive different
						// column settings.
						Map<String, Object> configMap = insightsBackendTableConfigurationImpl.getDiagnosticConfigForMeasure(diagnosticEntities, complexQueryProcessorConfiguration.getDbDetails(), diagnosticInsightsRequestType, complexQueryProcessorConfiguration.getServiceContext(), false);

						// Each map value is cast to the expected array type and applied only when
						// it is non-empty, so an empty configured array keeps the engine's own
						// choice of columns.
						if (configMap.containsKey("explainByColumns") && ((ExplainBy[]) configMap.get("explainByColumns")).length > 0)
						{
							LOGGER.log(Level.INFO, "configured explain by columns");
							diagnosticEntities.setExplainBy(((ExplainBy[]) configMap.get("explainByColumns")));
						}
						if (configMap.containsKey("keyInfluencerColumns") && ((KeyInfluencer[]) configMap.get("keyInfluencerColumns")).length > 0)
						{
							LOGGER.log(Level.INFO, "configured key influencers");
							diagnosticEntities.setKeyInfluencers(((KeyInfluencer[]) configMap.get("keyInfluencerColumns")));
						}
						// The formula flag must be the string "true"; a Boolean true stored under
						// this key does not equal that string and leaves the function unchanged.
						if (configMap.containsKey("isFormulaCol") && configMap.get("isFormulaCol").equals("true"))
						{
							diagnosticEntities.getAnalyzeColumn().setFunction(Function.FORMULA);
						}
					}
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception occurred while fetching config from the table", e);
				}

				// Every request includes the change-over-previous-year insight; WHY requests add
				// four more insight configurations so that findings for the focused influencer can
				// be drilled into.
				List<DiagnosticIC> diagnosticICS = new ArrayList<>();

				/* change over previous year */
				diagnosticICS.add(new KeyIFChangeOverPreviousYearInsightConfig());

				/* top contributors + change in count + outliers + measure value growth anomaly*/
				if (diagnosticInsightsRequestType == DiagnosticInsightsRequestType.WHY) {

					diagnosticICS.add(new TopContributorsOfKeyInfInsightConfig());
					diagnosticICS.add(new ChangeInCountOverPrevDateInsightConfig());
					diagnosticICS.add(new OutlierDrillDownInsightConfig());
					diagnosticICS.add(new MeasureGrowthAnomalyInsightConfig());
				}

				// Both IO configurations use the default service, English and the time zone of the
				// engine configuration, which is separate from the time zone used for the criteria
				// above.
				DiagnosticIOConf diagnosticIOConf = new DiagnosticIOConf(InsightService.DEFAULT, Language.ENGLISH.getValue(), "in", complexQueryProcessorConfiguration.getCeConfiguration().getTimeZone());

				// Caps the number of key influencers the engine reports at five.
				diagnosticIOConf.setMaxKeyInf(5);

				DescriptiveIOConf descriptiveIOConf = new DescriptiveIOConf(InsightService.DEFAULT, Language.ENGLISH.getValue(), "in", complexQueryProcessorConfiguration.getCeConfiguration().getTimeZone());
				LOGGER.log(Level.INFO, "getDiagnosticInsights() call : Start");
                // The engine runs against the database described by the processor configuration
                // and takes the descriptive configuration; the diagnostic configuration is passed
                // with each call.
                final InsightSQLiteEngine insightSQLiteEngine = new InsightSQLiteEngine(complexQueryProcessorConfiguration.getDbDetails(), descriptiveIOConf, complexQueryProcessorConfiguration.getServiceContext());

				DiagnosticInsights diagnosticInsights = insightSQLiteEngine.getDiagnosticInsights(reportEntities, diagnosticEntities, diagnosticICS.toArray(new DiagnosticIC[] {}), diagnosticIOConf);
				LOGGER.log(Level.INFO, "getDiagnosticInsights() call : End");
				// A null result ends the computation with null, which getQueryOutput renders as an
				// empty output.
				if (diagnosticInsights == null) { return null; }
				LOGGER.log(Level.INFO, "diagnostic insights not null");

                // The full set of insights is rendered to the main JSON, which the WHAT layout
                // reads under "diagnostic" / "drivers".
                final DiagnosticVisualizationEngine diagnosticVisualizationEngine = new DiagnosticVisualizationEngine((DiagnosticID[]) diagnosticInsights.getInsightData(), null);
				JSONObject jsonObject = diagnosticVisualizationEngine.toJSON();
				// The same result object carries the main JSON, the optional why JSON, or an
				// exception from the catch block below; getQueryOutput checks its computation
				// status to choose between normal rendering and the error message.
				DiagnosticComputationResult diagnosticComputationResult = new DiagnosticComputationResult(null, null);
				diagnosticComputationResult.setJsonObject(jsonObject);

				if (diagnosticInsightsRequestType == DiagnosticInsightsRequestType.WHY) {
					LOGGER.log(Level.INFO, "getDiagnosticInsights() WHY call : Start");

					/* Get matching Key influencer based on intent */
					String focussedKeyInfluencer = getMatchingKeyInfluencer((DiagnosticID[]) diagnosticInsights.getInsightData(), diagnosisConceptDetails.getFocussedKeyInf());

					// With no match, no why JSON is stored, so getQueryOutput falls back to the
					// WHAT layout even though extra insights were computed.
					if (focussedKeyInfluencer != null) {

						List<DiagnosticID> categoryDiagnosticID = new ArrayList<>();

						// Keeps only the insights of the four supported types whose key-influencer
						// value equals the matched value, ignoring case, and renders that subset
						// as the why JSON.
						for (DiagnosticID diagnosticID : (DiagnosticID[]) diagnosticInsights.getInsightData()) {
							if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight && ((KeyIFChangeOverPreviousDateInsight) diagnosticID).getKeyInfValue().equalsIgnoreCase(focussedKeyInfluencer)) {
								categoryDiagnosticID.add(diagnosticID);
							}
							if (diagnosticID instanceof AvgChangeOverStdDevInsight && ((AvgChangeOverStdDevInsight) diagnosticID).getKeyInfValue().equalsIgnoreCase(focussedKeyInfluencer)) {
								categoryDiagnosticID.add(diagnosticID);
							}
							if (diagnosticID instanceof MeasureGrowthAnomalyInsight && ((MeasureGrowthAnomalyInsight) diagnosticID).getKeyInfValue().equalsIgnoreCase(focussedKeyInfluencer)) {
								categoryDiagnosticID.add(diagnosticID);
							}
							if (diagnosticID instanceof TopContributorsOfKeyInfInsight && ((TopContributorsOfKeyInfInsight) diagnosticID).getKeyInfValue().equalsIgnoreCase(focussedKeyInfluencer)) {
								categoryDiagnosticID.add(diagnosticID);
							}
						}

                        final DiagnosticVisualizationEngine diagnosticVisualizationEngine1 = new DiagnosticVisualizationEngine(categoryDiagnosticID.toArray(new DiagnosticID[0]), null);
						JSONObject whyJSON = diagnosticVisualizationEngine1.toWhyJSON();
						LOGGER.log(Level.INFO, "getDiagnosticInsights() WHY call : End");
						diagnosticComputationResult.setWhyJSONObject(whyJSON);
					}
				}
				return new DiagnosisQueryData(insightMeasure, diagnosticComputationResult);
			} catch (Exception e) {
				InsightMeasure insightMeasure = InsightColumnUtil.getInsightMeasure(complexQueryMeta.getMeasures()[0]);
				DiagnosticComputationResult diagnosticComputationResult = new DiagnosticComputationResult(null, null);
				diagnosticComputationResult.setException(e);
				return new DiagnosisQueryData(insightMeasure, diagnosticComputationResult);
			}
		} else {
			return null;
		}
	}

	/**
	 * Scans only change-over-previous-date insights, in array order, and returns the value of the
	 * first one whose value or dimension display name equals the focused text, ignoring case. For
	 * example, with insights for Region = "West" then Region = "East", the text "region" returns
	 * "West" and "east" returns "East".
	 */
	private String getMatchingKeyInfluencer(DiagnosticID[] diagnosticIDS, String focussedKeyInf) {

		String keyInfluencer;
		String keyInfluencerColumn;
		for (DiagnosticID diagnosticID : diagnosticIDS) {
			if (diagnosticID instanceof KeyIFChangeOverPreviousDateInsight) {
				keyInfluencer = ((KeyIFChangeOverPreviousDateInsight)diagnosticID).getKeyInfValue();
				keyInfluencerColumn = ((KeyIFChangeOverPreviousDateInsight)diagnosticID).getKeyInfDimension().getDisplayColumnName();
				if (keyInfluencer.equalsIgnoreCase(focussedKeyInf) || keyInfluencerColumn.equalsIgnoreCase(focussedKeyInf)) {
					return keyInfluencer;
				}
			}
		}
		return null;
	}

	/**
	 * Chooses the layout: empty output for null data, the error message when the status is false,
	 * the WHY layout when a why JSON exists, and otherwise the WHAT layout. When the status is
	 * true but the main JSON is null, the empty output is returned.
	 */
	@Override
	public ComplexQueryOutput getQueryOutput(ComplexQueryConceptDetails complexQueryConceptDetails, ComplexQueryData complexQueryData, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws NLPException {

		DiagnosisQueryData diagnosisQueryData = (DiagnosisQueryData) complexQueryData;
		DiagnosisConceptDetails diagnosisConceptDetails = (DiagnosisConceptDetails) complexQueryConceptDetails;
		ComplexQueryOutput complexQueryOutput = new DiagnosisQueryOutput();
		if (diagnosisQueryData == null) {
			return complexQueryOutput;
		}
		
		DiagnosticComputationResult diagnosticComputationResult = (DiagnosticComputationResult) diagnosisQueryData.getComputationResult();
		/* checks if the computation status is true or false*/
		if (diagnosticComputationResult.getComputationStatus()) {
			if (diagnosisQueryData != null && diagnosticComputationResult.getJsonObject() != null) {

				/* Intent : Why */
				if (diagnosisConceptDetails.getFocussedKeyInf() != null && diagnosticComputationResult.getWhyJSONObject() != null) {
					return getTableResponseForWhy(diagnosisConceptDetails, (DiagnosisQueryData) complexQueryData);
				} else {


					// The title and the driver list both read the measure's column name from the
					// computed data rather than from the query meta.
					String htmlResponseWhatTitle = getHtmlResponseWhatTitle(diagnosisConceptDetails, (DiagnosisQueryData) complexQueryData, diagnosisQueryData.getInsightMeasure().getColumnName());
					String htmlResponseWhat = getHtmlResponseWhat(diagnosisConceptDetails, (DiagnosisQueryData) complexQueryData, diagnosisQueryData.getInsightMeasure().getColumnName());

					JSONObject tableResponse = getTableResponseForWhat(diagnosisConceptDetails, (DiagnosisQueryData) complexQueryData);

					// The pictorial array is ordered as title HTML, then the driver list HTML,
					// then the driver table, and the client renders the parts in that order.
					JSONArray pictorialJSONArray = new JSONArray();

					JSONObject htmlJSON = new JSONObject();

					// The isTitle flag is set only on the first HTML part; the driver list part is
					// added without it.
					htmlJSON.put("type", "html");
					htmlJSON.put("value", htmlResponseWhatTitle);
					htmlJSON.put("isTitle", true);

					// Add the updated content to the pictorialJSONArray
					pictorialJSONArray.put(htmlJSON);

					htmlJSON = new JSONObject();

					htmlJSON.put("type", "html");
					htmlJSON.put("value", htmlResponseWhat);

					JSONObject tableJSON = new JSONObject();
					tableJSON.put("type", "table");
					tableJSON.put("value", tableResponse);

					// Add the updated content to the pictorialJSONArray
					pictorialJSONArray.put(htmlJSON);
					pictorialJSONArray.put(tableJSON);
					complexQueryOutput.setPictorialJSONArray(pictorialJSONArray);
					LOGGER.log(Level.INFO, "pictorial output : {0}", new String[] {pictorialJSONArray.toString()});
					return complexQueryOutput;
				}
			}
		} else {
			// The error branch produces a single HTML part whose text depends on the exception's
			// error code.
			String exceptionMessage = getErrorResponseInHTML(diagnosticComputationResult.getException());
			JSONArray pictorialJSONArray = new JSONArray();
			JSONObject htmlJSON = new JSONObject();
			htmlJSON.put("type", "html");
			htmlJSON.put("value", exceptionMessage);
			pictorialJSONArray.put(htmlJSON);
			complexQueryOutput.setPictorialJSONArray(pictorialJSONArray);
		}

		return complexQueryOutput;
	}
	
	/**
	 * Generates html response for the corresponding exception being thrown.
	 * 
	 * @param e    exception thrown
	 * @return html response for the corresponding exception
	 */
	private String getErrorResponseInHTML(Exception e) {
		/* adds tokens for each line corresponding to the type of exception thrown */
		Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
		Map<WordToken, TokenProperty> exceptionLineToken = new LinkedHashMap<>();

		if (e instanceof NLPException) {
			NLPException ee = (NLPException)e;
			if (ee.getErrorCode() == DiagnosticExceptions.ZERO_KEY_INFLUENCER_EXCEPTION) {
				exceptionLineToken.put(new WordToken("No key influencers were identified in the data for the given combinations"), new TokenProperty(false, "black"));
			} else if (ee.getErrorCode() == DiagnosticExceptions.INSUFFICIENT_DATA_EXCEPTION) {
				exceptionLineToken.put(new WordToken("The data provided for the given combinations is insufficient to identify key influencers"), new TokenProperty(false, "black"));
			}
		} else {
			exceptionLineToken.put(new WordToken("Some internal error occurred while processing Key Driver Analysis"), new TokenProperty(false, "black"));
			if (e != null) {
				LOGGER.log(Level.SEVERE, "Exception occurred while processing Diagnostic Complex Queries", e);
			}
		}
		
		lineToTokens.put(1, exceptionLineToken);

		return HTMLResponse.generateHTMLResponseNew(lineToTokens, false);
	}

	/**
	 * Builds the WHY layout from the why JSON under "diagnosticknowmore": an "Impact Details"
	 * heading with its impact tokens, a heading naming the direction, measure and focused
	 * influencer, and then, for each entry in "why", a numbered title, one or two narration
	 * insights and a table. The result is a CorrelationQueryOutput carrying both the pictorial
	 * array and a plain HTML response.
	 */
	private ComplexQueryOutput getTableResponseForWhy(DiagnosisConceptDetails diagnosisConceptDetails, DiagnosisQueryData complexQueryData) {

		DiagnosticComputationResult diagnosticComputationResult = (DiagnosticComputationResult) complexQueryData.getComputationResult();
		JSONArray pictorialJSONArray = new JSONArray();

		// The wording here is "increase", "drop" or, with no direction, "change"; the WHAT text
		// uses "decrease" instead of "drop".
		String direction = "change";
		String lowerOrHigher = "";
		if (diagnosisConceptDetails.getDirection() != null) {
			if (diagnosisConceptDetails.getDirection().equals(Direction.POSITIVE)) {
				direction = "increase";
				lowerOrHigher = "higher";
			} else if (diagnosisConceptDetails.getDirection().equals(Direction.NEGATIVE)) {
				direction = "drop";
				lowerOrHigher = "lower";
			}
		}

		// The impact detail tokens are passed through unchanged as the value of a single insight
		// part.
		JSONArray impactDetailsTokens = diagnosticComputationResult.getWhyJSONObject().getJSONObject("diagnosticknowmore").getJSONObject("impactDetails").getJSONArray("value");
		StringBuilder stringBuilder = new StringBuilder();

		Map<Integer, Map<String, TokenProperty>> lineToTokens = new LinkedHashMap<>();
		Map<String, TokenProperty> line1Tokens = new LinkedHashMap<>();
		JSONObject htmlJSON;
		JSONObject insightJSON;
		JSONArray insightJSONArray;

		// Create a JSON object for the HTML content
		line1Tokens.put("Impact Details", new TokenProperty(true, "black"));
		// The map is new here, so the heading always gets line key 1; each line map is rebuilt
		// before use so that earlier lines are not repeated in later HTML parts.
		lineToTokens.put(lineToTokens.size() + 1, line1Tokens);

		htmlJSON = new JSONObject();
		htmlJSON.put("type", "html");
		htmlJSON.put("value", HTMLResponse.generateHTMLResponse(lineToTokens, true));
		htmlJSON.put("isTitle", true);
		pictorialJSONArray.put(htmlJSON);

		insightJSONArray = new JSONArray();
		insightJSON = new JSONObject();
		JSONObject impactDetailsAsInsight = new JSONObject().put("insightval", impactDetailsTokens);
		insightJSONArray.put(impactDetailsAsInsight);

		insightJSON.put("type", "insight");
		insightJSON.put("value", insightJSONArray);

		// Add the updated content to the pictorialJSONArray
		pictorialJSONArray.put(insightJSON);

		lineToTokens = new LinkedHashMap<>();
		line1Tokens = new LinkedHashMap<>();
		// Example: with a positive direction, measure "Sales" and focused text "east", the heading
		// reads "Here are some potential reasons for the increase in Sales from east"; the focused
		// text is shown as typed, not as the matched value.
		line1Tokens.put("Here are some potential reasons for the " + direction + " in " + complexQueryData.getInsightMeasure().getColumnName() + " from " + diagnosisConceptDetails.getFocussedKeyInf(), new TokenProperty(true, "black"));
		lineToTokens.put(lineToTokens.size() + 1, line1Tokens);

		// Create a JSON object for the HTML content
		htmlJSON = new JSONObject();
		htmlJSON.put("type", "html");
		htmlJSON.put("value", HTMLResponse.generateHTMLResponse(lineToTokens, true));
		htmlJSON.put("isTitle", true);
		pictorialJSONArray.put(htmlJSON);

		JSONArray whyJsonArray = diagnosticComputationResult.getWhyJSONObject().getJSONObject("diagnosticknowmore").getJSONArray("why");
		// Numbers each reason from 1 in the order of the "why" array.
		int currentReasonCount = 0;
		for (Object json: whyJsonArray) {
			currentReasonCount++;
			JSONObject jsonObject = (JSONObject) json;
			JSONArray titleJSONArray = jsonObject.getJSONArray("title");
			line1Tokens = new LinkedHashMap<>();
			lineToTokens = new LinkedHashMap<>();
			// The title starts with the reason number and a period, followed by every "token"
			// string of the title array joined without separators, for example "2. " plus "Region"
			// and " grew" gives "2. Region grew".
			StringBuilder title = new StringBuilder(currentReasonCount+". ");
            for (int i=0; i<titleJSONArray.length(); i++) {
            	String token = titleJSONArray.getJSONObject(i).getString("token");
            	title.append(token);
			}
            line1Tokens.put(title.toString(), new TokenProperty(true, "black"));
			lineToTokens.put(lineToTokens.size()+1, line1Tokens);

			// Create a JSON object for the HTML content
			htmlJSON = new JSONObject();
			htmlJSON.put("type", "html");
			htmlJSON.put("value", HTMLResponse.generateHTMLResponse(lineToTokens, true));
			htmlJSON.put("isTitle", true);
			pictorialJSONArray.put(htmlJSON);

			JSONObject narrationJson = jsonObject.getJSONObject("narration");
			// Narration "1" is required (org.json throws if it is missing); narration "2" is
			// optional and, when present, becomes a second insight part right after the first.
			JSONObject narrationInsight = new JSONObject().put("insightval", narrationJson.getJSONArray("1"));

			insightJSONArray = new JSONArray();
			insightJSONArray.put(narrationInsight);

			insightJSON = new JSONObject();
			insightJSON.put("type", "insight");
			insightJSON.put("value", insightJSONArray);

			// Add the updated content to the pictorialJSONArray
			pictorialJSONArray.put(insightJSON);

			if (narrationJson.has("2")) {
				narrationInsight = new JSONObject().put("insightval", narrationJson.getJSONArray("2"));

				insightJSONArray = new JSONArray();
				insightJSONArray.put(narrationInsight);

				insightJSON = new JSONObject();
				insightJSON.put("type", "insight");
				insightJSON.put("value", insightJSONArray);

				// Add the updated content to the pictorialJSONArray
				pictorialJSONArray.put(insightJSON);
			}

			// Each reason's table is converted by TableResponse and placed last among that
			// reason's parts.
			JSONObject table = TableResponse.generateJSONOutputForWhy(jsonObject.getJSONObject("table"));

			JSONObject tableJSON = new JSONObject();
			tableJSON.put("type", "table");
			tableJSON.put("value", table);

			// Add the updated content to the pictorialJSONArray
			pictorialJSONArray.put(tableJSON);
		}
		// The plain HTML response is built from whatever lineToTokens holds after the loop: the
		// last reason's title, or the reasons heading when the "why" array is empty.
		String response = HTMLResponse.generateHTMLResponse(lineToTokens, false);

		ComplexQueryOutput complexQueryOutput = new CorrelationQueryOutput();
		complexQueryOutput.setHtmlResponse(response);
		complexQueryOutput.setPictorialJSONArray(pictorialJSONArray);

		return complexQueryOutput;
	}

    /**
     * Builds the WHAT driver list: an opening line naming the direction and measure, followed by
     * one line per row that has column "1", written as "n. category from column". All rows are
     * listed, while the table caps rows at five.
     */
    private String getHtmlResponseWhat(DiagnosisConceptDetails diagnosisConceptDetails, DiagnosisQueryData complexQueryData, String measureColName) {
		String direction = "change";
		String lowerOrHigher = "";
		if (diagnosisConceptDetails.getDirection() != null) {
			if (diagnosisConceptDetails.getDirection().equals(Direction.POSITIVE)) {
				direction = "increase";
				lowerOrHigher = "higher";
			} else if (diagnosisConceptDetails.getDirection().equals(Direction.NEGATIVE)) {
				// The wording here is "increase", "decrease" or "change"; the title method uses
				// capitalised forms of the same words.
				direction = "decrease";
				lowerOrHigher = "lower";
			}
		}

		DiagnosticComputationResult diagnosticComputationResult = (DiagnosticComputationResult) complexQueryData.getComputationResult();

		Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
		Map<WordToken, TokenProperty> line1Tokens = new LinkedHashMap<>();

		line1Tokens.put(new WordToken("The key drivers that might have influenced the overall " + direction + " in " + measureColName + " are:"), new TokenProperty(false, "black"));
		lineToTokens.put(lineToTokens.size() + 1, line1Tokens);

		List<String> rowDetails = new ArrayList<>();

		List<String> columnHeader = new ArrayList<>();
		JSONObject rowDetailsJson = diagnosticComputationResult.getJsonObject().getJSONObject("diagnostic").getJSONObject("drivers").getJSONObject("rowDetails");
		int reasonCount = rowDetailsJson.keySet().size();
		String rowKey;
		JSONObject rowJson;
		int currCount = 0;
		// currCount counts every row, including rows without column "1", so the numbering can
		// skip. For example, rows A, B and C where only B lacks "1" are listed as "1." and "3.".
		for (String key : rowDetailsJson.keySet()) {
			rowKey = key;
			currCount++;
			rowJson = rowDetailsJson.getJSONObject(rowKey);
			if (rowJson.has("1")) {
				JSONObject firstColumnJson = rowJson.getJSONObject("1");
				line1Tokens = new LinkedHashMap<>();
				// The number, category, " from " and column are separate tokens, so the category
				// can carry its own token property.
				line1Tokens.put(new WordToken(String.valueOf(currCount)+". "), new TokenProperty(false, "black"));
				line1Tokens.put(new WordToken(firstColumnJson.getString("categoryName")), new TokenProperty(true, "black"));
				line1Tokens.put(new WordToken(" from "), new TokenProperty(false, "black"));
				line1Tokens.put(new WordToken(firstColumnJson.getString("columnName")), new TokenProperty(false, "black"));
				lineToTokens.put(lineToTokens.size() + 1, line1Tokens);
			}
		}

		return HTMLResponse.generateHTMLResponseNew(lineToTokens, false);
	}

	/**
	 * Builds the single title line, for example "Reasons for the Increase in Sales" for a positive
	 * direction, or "Reasons for the change in Sales" with no direction.
	 */
	private String getHtmlResponseWhatTitle(DiagnosisConceptDetails diagnosisConceptDetails, DiagnosisQueryData complexQueryData, String measureColName) {
		String direction = "change";
		if (diagnosisConceptDetails.getDirection() != null)
		{
			if (diagnosisConceptDetails.getDirection().equals(Direction.POSITIVE))
			{
				direction = "Increase";
			} else if (diagnosisConceptDetails.getDirection().equals(Direction.NEGATIVE))
			{
				direction = "Decrease";
			}
		}

		DiagnosticComputationResult diagnosticComputationResult = (DiagnosticComputationResult) complexQueryData.getComputationResult();

		Map<Integer, Map<WordToken, TokenProperty>> lineToTokens = new LinkedHashMap<>();
		Map<WordToken, TokenProperty> line1Tokens = new LinkedHashMap<>();

		line1Tokens.put(new WordToken("Reasons for the " + direction + " in " + measureColName), new TokenProperty(true, "black"));
		lineToTokens.put(lineToTokens.size() + 1, line1Tokens);

		return HTMLResponse.generateHTMLResponseNew(lineToTokens, true);
	}

	/**
	 * Builds the WHAT table from "diagnostic" / "drivers": headers come from "columnDetails" and
	 * rows from "rowDetails", paired by position.
	 */
	private JSONObject getTableResponseForWhat(DiagnosisConceptDetails diagnosisConceptDetails, DiagnosisQueryData complexQueryData) {

		DiagnosticComputationResult diagnosticComputationResult = (DiagnosticComputationResult) complexQueryData.getComputationResult();

		/* column details as it is */
		JSONObject columnDetails = diagnosticComputationResult.getJsonObject().getJSONObject("diagnostic").getJSONObject("drivers").getJSONObject("columnDetails");

		List<ColumnHeader> columnHeaders = new ArrayList<>();
		// Each header name joins the "token" strings of its "val" array. "Impact on Overall " is
		// lowered to "Impact on overall ", parentheses are stripped and the first token is
		// capitalised; for example, the tokens "Impact on Overall " and "(Sales)" become "Impact
		// on overall Sales".
		for (String key : columnDetails.keySet()) {
			JSONObject columnDetail = columnDetails.getJSONObject(key);
			JSONArray valArray = columnDetail.getJSONArray("val");
			StringBuilder concatenatedName = new StringBuilder();
			for (int i = 0; i < valArray.length(); i++) {
				String token = valArray.getJSONObject(i).getString("token");
				token = token.equals("Impact on Overall ") ? "Impact on overall " : token;
				token = token.replace("(", "");
				token = token.replace(")", "");
				if (i == 0) {
					token = token.substring(0, 1).toUpperCase() + token.substring(1);
				}
				concatenatedName.append(token);
			}
			// Columns default to NUMBER; only a header that reads "Potential Drivers", ignoring
			// case, is marked PLAIN so the driver names are not treated as numbers.
			String type = "NUMBER";
			if (concatenatedName.toString().equalsIgnoreCase("Potential Drivers")) {
				type = "PLAIN";
			}
			columnHeaders.add(new ColumnHeader(concatenatedName.toString(), type));
		}

		List<Map<String, Object>> rows = new ArrayList<>();
		Map<String, Object> row;
		List<String> rowDetails = new ArrayList<>();
		String firstColumn;
		String secondColumn;
		String thirdColumn;
		JSONObject rowDetailsJson = diagnosticComputationResult.getJsonObject().getJSONObject("diagnostic").getJSONObject("drivers").getJSONObject("rowDetails");
		String rowKey;
		JSONObject rowJson;
		int keyIf = 0;
		/* at most the first five key drivers are listed */
		for (String key : rowDetailsJson.keySet()) {
			// The counter is raised before the check, so the sixth key triggers the break after
			// five rows have been handled.
			keyIf++;
			if (keyIf > 5) {
				break;
			}
			rowDetails = new ArrayList<>();
			rowKey = key;
			rowJson = rowDetailsJson.getJSONObject(rowKey);
			row = new LinkedHashMap<>();
			firstColumn = "";
			secondColumn = null;
			thirdColumn = null;

			if (rowJson.has("1")) {
				JSONObject firstColumnJson = rowJson.getJSONObject("1");
				// Example: category "East" in column "Region" gives "East from Region".
				firstColumn = firstColumnJson.getString("categoryName") + " from " + firstColumnJson.getString("columnName");
				rowDetails.add(firstColumn);
			}
			if (rowJson.has("2")) {
				JSONObject secondColumnJson = rowJson.getJSONObject("2");
				// The second column takes the absolute value as a string, and the third takes the
				// percent value with " %" added, for example "12.5" becomes "12.5 %".
				secondColumn = secondColumnJson.getJSONObject("absoluteVal").getString("value");
				rowDetails.add(String.valueOf(secondColumn));
			}
			if (rowJson.has("3")) {
				JSONObject thirdColumnJson = rowJson.getJSONObject("3");
				thirdColumn = thirdColumnJson.getJSONObject("percentVal").getString("value") + " %";
				rowDetails.add(String.valueOf(thirdColumn));
			}

			// A row with none of the keys "1", "2" and "3" adds nothing and is left out of the
			// table.
			if (rowDetails.size() > 0) {
				String[] columnValues = {firstColumn, secondColumn, thirdColumn};
				for (int i = 0; i < columnHeaders.size(); i++) {
					// Headers and row values are paired by position. Header i gets the value of
					// key i + 1, so a row that lacks a key leaves an empty value under its header.
					row.put(columnHeaders.get(i).getName(), i < columnValues.length && columnValues[i] != null ? columnValues[i] : "");
				}
				rows.add(row);
			}
		}

		// The table is generated with a fixed caption and the headers and rows in the order built
		// above.
		return TableResponse.generateJSONOutput(columnHeaders, rows, "Key Drivers and its Impact Percentage");
	}

	/**
	 * Returns the first DATE-typed dimension in array order, or null when there is none.
	 */
	private Dimension getDateDimension(Dimension[] dimensions)
	{
		for (Dimension dimension : dimensions)
		{
			if (dimension.getColumnType() == ColumnType.DATE) { return dimension; }
		}
		return null;
	}

	/**
	 * Maps POSITIVE to INCREASE and NEGATIVE to DECREASE; a null direction gives a null change.
	 */
	private DiagnosticEntities.Change getChange(Direction direction)
	{
		if(direction== Direction.POSITIVE)
			return DiagnosticEntities.Change.INCREASE;
		if(direction==Direction.NEGATIVE)
			return DiagnosticEntities.Change.DECREASE;
		return null;
	}

}
