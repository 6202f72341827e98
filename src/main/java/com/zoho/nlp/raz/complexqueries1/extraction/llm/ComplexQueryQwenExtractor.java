/*
 * Asks a Qwen-backed LLM service to break a user query into structured parts, then turns the JSON
 * reply into static complex query details. The data-model prompt is read from thread-local state,
 * and the LLM call is traced and timed inside the overall extraction trace. Each entry under
 * "combinations" becomes one result. Its "data_extraction" objects become ComplexQueryMeta built
 * from measures, dimensions and criteria resolved by ComplexQueryUtil, and its optional
 * "output_format" supplies the sort type and row limit. Entries carrying "python_code" produce
 * nothing, and any exception is logged and turns the whole call into an empty array.
 */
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

public class ComplexQueryQwenExtractor extends ComplexQueryLLMExtractor{
    private static final Logger LOGGER = Logger.getLogger(ComplexQueryQwenExtractor.class.getName());

    /**
     * Returns one ComplexQueryDetails per static combination, in reply order; a null reply or any
     * failure gives an empty array, never null.
     */
    @Override
    public ComplexQueryDetails[] extractComplexQueryDetails(String query, DBDetails dbDetails, Language language, TimeZone timeZone, Object serviceContext, SkillConfiguration skillConfiguration) {
        // Opened here and closed in the outer finally, so the trace ends on every path, including
        // the early return inside the try.
        NLPTracer.startMethodAction("Complex Query Extraction", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        try{
            List<ComplexQueryDetails> complexQueryDetailsList = new ArrayList<>();

            String dataModel = (String) NLPThreadLocal.getAttribute("LLM_DATA_MODEL_PROMPT");
            // If the thread-local attribute is absent, string concatenation produces the literal
            // text "DataModel = null" rather than throwing.
            dataModel = "DataModel = "+dataModel;

            NLPTracer.startMethodAction("Complex Query LLM Extraction Call", new StringTrace(""), Boolean.TRUE);
            Long extractionStartTime = System.currentTimeMillis();
            // Assigned only inside the inner try; if anything there throws, the inner finally
            // closes the LLM trace and the exception goes to the outer catch.
            String extarctedString;
            try{
            LLMServiceHandler llmServiceHandler = LLMServiceHandlerFactory.getLLMServiceHandler(ExtractorImplementation.LLM_QWEN);
            ModelDetails modelDetails = NLPUtil.getSubSkillModelDetails(skillConfiguration, "ZIA", "COMPLEX_QUERY_EXTRACTION");
            String prompt = NLPUtil.getModelPrompt("complex_query_extraction", modelDetails.getModel(), dbDetails);
            // The database id is cast to Long; any other runtime type throws ClassCastException,
            // which the outer catch turns into an empty result.
            extarctedString = llmServiceHandler.extractQueryDetails(query, dataModel, prompt, (Long) dbDetails.getDbId(), serviceContext, modelDetails);
            NLPTracer.addMessageAction("Complex Query LLM Extraction Call", new StringTrace("LLM Extracted Details: " + extarctedString));
            }
            finally{
            Long extractionEndTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("Complex Query LLM Extraction Call", new StringTrace(""), extractionStartTime, extractionEndTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
            }
        
            // A null reply skips parsing, so the trace records an empty list and an empty array is
            // returned.
            if(extarctedString!=null){
                // Malformed JSON throws here, and the outer catch discards everything, so no
                // partial results are ever returned.
                JSONObject extractedJSON = new JSONObject(extarctedString);
                if(extractedJSON.has("combinations")){
                    JSONArray combinations = extractedJSON.getJSONArray("combinations");
                    for(int combinationInd=0 ; combinationInd < combinations.length() ; combinationInd++){
                        JSONObject combination = combinations.getJSONObject(combinationInd);
                        // A missing analysis method is passed on to getConcept as null.
                        String analysisMethod = combination.has("analysis_method")?combination.getString("analysis_method"):null;
                        // Only the presence of the key matters; even "python_code": null marks the
                        // combination as dynamic.
                        Boolean isDynamicApproach = combination.has("python_code");
                        List<ComplexQueryMeta> complexQueryMetaList = new ArrayList<>();
                        if(combination.has("data_extraction")){
                            JSONArray dataExtractionArray = combination.getJSONArray("data_extraction");
                            for(int dataExtractionInd=0 ; dataExtractionInd < dataExtractionArray.length() ; dataExtractionInd++){
                                JSONObject dataExtraction = dataExtractionArray.getJSONObject(dataExtractionInd);
                                // Missing arrays default to empty, so a data_extraction object
                                // with no measure, dimension or criteria still yields a
                                // ComplexQueryMeta with three empty arrays.
                                JSONArray measures = dataExtraction.has("measure")?dataExtraction.getJSONArray("measure"):new JSONArray();
                                JSONArray dimensions = dataExtraction.has("dimension")?dataExtraction.getJSONArray("dimension"):new JSONArray();
                                JSONArray criteria = dataExtraction.has("criteria")?dataExtraction.getJSONArray("criteria"):new JSONArray();
                                List<Measure> razMeasures = new ArrayList<>();
                                List<Dimension> razDimensions = new ArrayList<>();
                                List<Criteria> razCriteria = new ArrayList<>();
                                for(int measureInd=0 ; measureInd < measures.length() ; measureInd++){
                                    JSONObject measure = measures.getJSONObject(measureInd);
                                    // getString throws if a key is missing, which aborts the whole
                                    // extraction, not just this measure.
                                    String columnName = measure.getString("column_name");
                                    String tableName = measure.getString("table_name");
                                    String functionStr = measure.getString("function");
                                    // The same resolver serves dimensions too; the category
                                    // argument decides which kind comes back, and the cast assumes
                                    // it matches.
                                    Measure razMeasure = (Measure) ComplexQueryUtil.getRazColumn(tableName, columnName, functionStr, EntityCategory.MEASURE, dbDetails, serviceContext);
                                    razMeasures.add(razMeasure);
                                }
                                for(int dimensionInd=0 ; dimensionInd < dimensions.length() ; dimensionInd++){
                                    JSONObject dimension = dimensions.getJSONObject(dimensionInd);
                                    String columnName = dimension.getString("column_name");
                                    String tableName = dimension.getString("table_name");
                                    String functionStr = dimension.getString("function");
                                    Dimension razDimension = (Dimension) ComplexQueryUtil.getRazColumn(tableName, columnName, functionStr, EntityCategory.DIMENSION, dbDetails, serviceContext);
                                    razDimensions.add(razDimension);
                                }
                                for(int criteriaInd=0 ; criteriaInd < criteria.length() ; criteriaInd++){
                                    JSONObject criteriaJSON = criteria.getJSONObject(criteriaInd);
                                    // Language is passed so criteria values can be interpreted in
                                    // the query's language.
                                    Criteria  razCriterion = ComplexQueryUtil.getCriteriaFromJSON(criteriaJSON, language, dbDetails, serviceContext);
                                    razCriteria.add(razCriterion);
                                }
                                // Meta order follows data_extraction order, which getConcept below
                                // receives unchanged.
                                ComplexQueryMeta complexQueryMeta = new ComplexQueryMeta(razMeasures.toArray(new Measure[0]), razDimensions.toArray(new Dimension[0]), razCriteria.toArray(new Criteria[0]));
                                complexQueryMetaList.add(complexQueryMeta);
                            }
                        }
                        // Stays null when the combination has no "output_format", and that null is
                        // stored on the details as is.
                        OutputFormat outputFormat = null;
                        if(combination.has("output_format")){
                            JSONObject outputFormatJSON = combination.getJSONObject("output_format");
                            String sortType = outputFormatJSON.has("sort_type")?outputFormatJSON.getString("sort_type"):null;
                            SortType sortTypeEnum = ComplexQueryUtil.getSortTypeFromString(sortType);
                            // isNull is checked so an explicit JSON null is treated like a missing
                            // limit; a non-numeric value makes getInt throw.
                            Integer limit = outputFormatJSON.has("limit") && !outputFormatJSON.isNull("limit")?outputFormatJSON.getInt("limit"):null;
                            // Only a positive limit is kept: 5 stays 5, while 0, -3 or a missing
                            // limit all fall back to the value from
                            // RAZUtil.getComplexQueryCategoryValue().
                            Integer updatedLimit = limit!=null && limit>0?limit:RAZUtil.getComplexQueryCategoryValue();
                            outputFormat = new OutputFormat(sortTypeEnum, updatedLimit);
                        }
                        if(isDynamicApproach){
                            // Dynamic (code based) combinations are read but not turned into query details
                            combination.get("python_code");
                        }
                        else{
                            // Reached only for combinations without "python_code"; the metas
                            // collected above go into this array.
                            ComplexQueryMeta[] complexQueryMetas = complexQueryMetaList.toArray(new ComplexQueryMeta[0]);
                            // The concept is derived from the stated analysis method together with
                            // the resolved metas, and it then selects the configuration built from
                            // the raw combination.
                            CQStaticQueryDetails.Concept concept = ComplexQueryUtil.getConcept(analysisMethod, complexQueryMetas);
                            ConceptConfiguration conceptConfiguration = ComplexQueryUtil.getConceptConfiguration(concept, combination, language, timeZone, dbDetails, serviceContext);
                            // The first argument is the latest turn taken from the conversation
                            // text, while "user_query" comes from the top-level reply; if that key
                            // is missing, getString throws and all combinations are lost.
                            CQStaticQueryDetails cqStaticQueryDetails = new CQStaticQueryDetails(ComplexQueryUtil.getLatestQueryFromConversation(query), extractedJSON.getString("user_query"), complexQueryMetas, concept, conceptConfiguration, null);
                            cqStaticQueryDetails.setOutputFormat(outputFormat);
                            complexQueryDetailsList.add(cqStaticQueryDetails);
                        }
                    }
                }
            }
            
            // The summary is traced before returning, so it also records an empty list when
            // nothing was extracted.
            NLPTracer.addMessageAction("Complex Query Extraction", new StringTrace("Extracted Complex Query Details: " + ComplexQueryUtil.getCQDetailsAsString(complexQueryDetailsList)));
        
            return complexQueryDetailsList.toArray(new ComplexQueryDetails[0]);
        }
        catch(Exception e){
            // Exceptions are swallowed here after logging; callers cannot tell a failure from a
            // reply that had no combinations.
            LOGGER.log(Level.SEVERE, "Exception occurred while extracting complex query details", e);
        }
        finally{
            Long endTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("Complex Query Extraction", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        }
        // Reached only after an exception has been caught.
        return new ComplexQueryDetails[0];
    }
    
}
