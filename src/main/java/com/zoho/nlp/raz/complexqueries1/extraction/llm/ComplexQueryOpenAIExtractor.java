package com.zoho.nlp.raz.complexqueries1.extraction.llm;

import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.LLMServiceHandler;
import com.zoho.nlp.raz.complexqueries1.LLMServiceHandlerFactory;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ExtractorImplementation;
import com.zoho.nlp.raz.complexqueries1.extraction.OutputFormat;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ConceptConfiguration;
import com.zoho.nlp.raz.complexqueries1.util.ComplexQueryUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the query and the thread-local data model to the OpenAI handler, then turns each static
 * combination in the JSON reply into a CQStaticQueryDetails.
 */
public class ComplexQueryOpenAIExtractor extends ComplexQueryLLMExtractor {

    private static final Logger LOGGER = Logger.getLogger(ComplexQueryOpenAIExtractor.class.getName());


    @Override
    public ComplexQueryDetails[] extractComplexQueryDetails(String query, DBDetails dbDetails,
                                                            Language language,
                                                            TimeZone timeZone, Object serviceContext,
                                                            SkillConfiguration skillConfigurations) {

        // This outer trace action is ended in the finally block, so it closes on both the success
        // and the error paths.
        NLPTracer.startMethodAction("Complex Query Extraction", new StringTrace(""), Boolean.TRUE);
        // Record the start time of the extraction operation
        Long startTime = System.currentTimeMillis();

        try {
            // Initialize a list to store the resulting complex query details
            List<ComplexQueryDetails> complexQueryDetailsList = new ArrayList<>();

            // Retrieve the data model and load the extraction prompt
            String dataModel = (String) NLPThreadLocal.getAttribute("LLM_DATA_MODEL_PROMPT");
            // If the thread-local attribute is missing, this yields "DataModel = null" and does
            // not fail.
            dataModel = "DataModel = " + dataModel;
            String prompt = NLPUtil.getModelPrompt("complex_query_extraction");

            // This inner action times the model call alone. It is ended even if the call throws.
            NLPTracer.startMethodAction("Complex Query LLM Extraction Call", new StringTrace(""), Boolean.TRUE);
            Long extractionStartTime = System.currentTimeMillis();
            String extarctedString;
            try {
            // Get the LLM service handler instance
            LLMServiceHandler llmServiceHandler = LLMServiceHandlerFactory.getLLMServiceHandler(ExtractorImplementation.LLM_OPENAI);

            ModelDetails modelDetails = NLPUtil.getSubSkillModelDetails(skillConfigurations, "ZIA", "COMPLEX_QUERY_EXTRACTION");
            // Extract query details using the LLM service handler
            extarctedString = llmServiceHandler.extractQueryDetails(query, dataModel, prompt, (Long) dbDetails.getDbId(), serviceContext, modelDetails);
            // The raw reply is traced before parsing, so a malformed reply can still be inspected.
            NLPTracer.addMessageAction("Complex Query LLM Extraction Call", new StringTrace("LLM Extracted Details: "  + extarctedString));
            } finally {
            Long extractionEndTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("Complex Query LLM Extraction Call", new StringTrace(""), extractionStartTime, extractionEndTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
            }
            // Process the extracted string if it is not null
            if (extarctedString != null) {


                // Parse the extracted string into a JSON object
                JSONObject extractedJSON = new JSONObject(extarctedString);

                // Check if the extracted JSON contains a "combinations" array
                if (extractedJSON.has("combinations")) {
                    // A reply without "combinations" yields an empty result, not an error.
                    JSONArray combinations = extractedJSON.getJSONArray("combinations");
                    // Iterate through each combination in the "combinations" array
                    for (int combinationInd = 0; combinationInd < combinations.length(); combinationInd++) {
                        // Each combination adds at most one query detail. Combinations carrying
                        // python code add none.
                        JSONObject combination = combinations.getJSONObject(combinationInd);

                        // Extract the analysis method, if present
                        String analysisMethod = combination.has("analysis_method") ?
                                combination.getString("analysis_method") : null;

                        // Determine if the code is dynamic (approach) by checking for "python_code"
                        Boolean isDynamicApproach = combination.has("python_code");

                        // Initialize lists to store ComplexQueryMeta details
                        List<ComplexQueryMeta> complexQueryMetaList = new ArrayList<>();

                        // Extract data extraction details, if present
                        if (combination.has("data_extraction")) {
                            // Each data-extraction entry becomes one ComplexQueryMeta, kept in
                            // reply order. Without "data_extraction", the concept is resolved from
                            // an empty meta array.
                            JSONArray dataExtractionArray = combination.getJSONArray("data_extraction");

                            // Iterate through the data extraction elements
                            for (int dataExtractionInd = 0; dataExtractionInd < dataExtractionArray.length(); dataExtractionInd++) {
                                JSONObject dataExtraction = dataExtractionArray.getJSONObject(dataExtractionInd);

                                // Extract measure, dimension, and criteria details
                                JSONArray measures = dataExtraction.has("measure") ? dataExtraction.getJSONArray("measure") : new JSONArray();
                                // Missing measure, dimension or criteria keys become empty arrays,
                                // so the meta gets empty arrays instead of nulls.
                                JSONArray dimensions = dataExtraction.has("dimension") ? dataExtraction.getJSONArray("dimension") : new JSONArray();
                                JSONArray criteria = dataExtraction.has("criteria") ? dataExtraction.getJSONArray("criteria") : new JSONArray();

                                // Initialize lists for Measure, Dimension, and Criteria
                                List<Measure> razMeasures = new ArrayList<>();
                                List<Dimension> razDimensions = new ArrayList<>();
                                List<Criteria> razCriteria = new ArrayList<>();

                                // Process each measure in the data extraction
                                for (int measureInd = 0; measureInd < measures.length(); measureInd++) {
                                    JSONObject measure = measures.getJSONObject(measureInd);
                                    // column_name, table_name and function are required. getString
                                    // throws on a missing key, and that empties the whole result.
                                    String columnName = measure.getString("column_name");
                                    String tableName = measure.getString("table_name");
                                    String functionStr = measure.getString("function");

                                    // Retrieve and add the measure to the list
                                    Measure razMeasure = (Measure) ComplexQueryUtil.getRazColumn(tableName, columnName, functionStr, EntityCategory.MEASURE, dbDetails, serviceContext);
                                    razMeasures.add(razMeasure);
                                }
                                // Process each dimension in the data extraction
                                for (int dimensionInd = 0; dimensionInd < dimensions.length(); dimensionInd++) {
                                    JSONObject dimension = dimensions.getJSONObject(dimensionInd);
                                    String columnName = dimension.getString("column_name");
                                    String tableName = dimension.getString("table_name");
                                    String functionStr = dimension.getString("function");

                                    // Retrieve and add the dimension to the list
                                    Dimension razDimension = (Dimension) ComplexQueryUtil.getRazColumn(tableName, columnName, functionStr, EntityCategory.DIMENSION, dbDetails, serviceContext);
                                    razDimensions.add(razDimension);
                                }

                                // Process each criterion in the data extraction
                                for (int criteriaInd = 0; criteriaInd < criteria.length(); criteriaInd++) {
                                    // Criteria parsing is delegated, with the language passed
                                    // through.
                                    JSONObject criteriaJSON = criteria.getJSONObject(criteriaInd);

                                    // Convert JSON to Criteria object and add to the list
                                    Criteria razCriterion = ComplexQueryUtil.getCriteriaFromJSON(criteriaJSON, language, dbDetails, serviceContext);
                                    razCriteria.add(razCriterion);
                                }

                                // Create a ComplexQueryMeta object with the collected data
                                ComplexQueryMeta complexQueryMeta = new ComplexQueryMeta(
                                        razMeasures.toArray(new Measure[0]),
                                        razDimensions.toArray(new Dimension[0]),
                                        razCriteria.toArray(new Criteria[0]));

                                complexQueryMetaList.add(complexQueryMeta);
                            }
                        }

                        // Extract output format details, if present
                        OutputFormat outputFormat = null;
                        if (combination.has("output_format")) {
                            JSONObject outputFormatJSON = combination.getJSONObject("output_format");


                            String sortType = outputFormatJSON.has("sort_type") ? outputFormatJSON.getString("sort_type") : null;
                            // A missing sort type is passed on as null.
                            SortType sortTypeEnum = ComplexQueryUtil.getSortTypeFromString(sortType);
                            // The limit is null when the key is missing or holds JSON null. A
                            // non-numeric value throws.
                            Integer limit = (outputFormatJSON.has("limit") && !outputFormatJSON.isNull("limit")) ? outputFormatJSON.getInt("limit") : null;
                            // Non-positive or missing limits fall back to the category default.
                            // For example, 10 stays 10, while 0 or -3 become the default.
                            Integer updatedLimit = limit != null && limit > 0 ? limit : RAZUtil.getComplexQueryCategoryValue();
                            outputFormat = new OutputFormat(sortTypeEnum, updatedLimit);
                        }

                        if (isDynamicApproach) {
                            // Dynamic (python code) combinations produce no query details here
                            combination.get("python_code");
                        }
                        else {
                            ComplexQueryMeta[] complexQueryMetas = complexQueryMetaList.toArray(new ComplexQueryMeta[0]);
                            // analysisMethod may be null here when the combination has no
                            // "analysis_method".
                            CQStaticQueryDetails.Concept concept = ComplexQueryUtil.getConcept(analysisMethod, complexQueryMetas);
                            // Get the configurations for the analysis method
                            ConceptConfiguration conceptConfiguration = ComplexQueryUtil.getConceptConfiguration(concept, combination,
                                    language, timeZone, dbDetails,
                                    serviceContext);
                            // "user_query" is read only when a static combination is reached. A
                            // reply with only python-code combinations does not need it, but for
                            // static ones a missing key throws.
                            CQStaticQueryDetails cqStaticQueryDetails = new CQStaticQueryDetails(ComplexQueryUtil.getLatestQueryFromConversation(query),
                                    extractedJSON.getString("user_query"), complexQueryMetas,
                                    concept,
                                    conceptConfiguration,
                                    null);
                            // Set the extracted output format on the complex query details object
                            cqStaticQueryDetails.setOutputFormat(outputFormat);
                            // Add the prepared complex query details to the list
                            complexQueryDetailsList.add(cqStaticQueryDetails);
                        }



                    }
                }
            }
            // This trace is written even when the list is empty.
            NLPTracer.addMessageAction("Complex Query Extraction", new StringTrace("Extracted Complex Query Details: " + ComplexQueryUtil.getCQDetailsAsString(complexQueryDetailsList)));

            // Any exception before this point, including one bad entry, discards every combination
            // collected so far, and the method returns an empty array below.
            return complexQueryDetailsList.toArray(new ComplexQueryDetails[0]);
        } catch (Exception e) {
            // Log the exception if an error occurs during extraction
            LOGGER.log(Level.SEVERE, "Exception occurred while extracting complex query details", e);
        } finally {
            // Record the end time of the extraction operation
            Long endTime = System.currentTimeMillis();
            // The finally block runs after the return above as well, so the outer trace is always
            // ended with the full elapsed time.
            NLPTracer.endMethodAction("Complex Query Extraction", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        }

        // Return an empty array if an exception occurred
        return new ComplexQueryDetails[0];
    }



}
