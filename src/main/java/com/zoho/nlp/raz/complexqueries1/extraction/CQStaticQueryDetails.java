/*
 * Extends the base query details with the analysis concept asked for, its optional configuration,
 * and the query's question type. An output format for sorting and limiting can be attached after
 * construction. toJSON adds concept, configuration and output format to the base JSON, each only
 * when non-null. The query type is kept only for the getter and is never serialised.
 */
package com.zoho.nlp.raz.complexqueries1.extraction;

import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ConceptConfiguration;

import org.json.JSONObject;

public class CQStaticQueryDetails extends ComplexQueryDetails {
    
    public static enum QueryType {
        BOOLEAN, WHAT, HOW_MANY;
    }
    
    public static enum Concept {
        DEFAULT, CONTRIBUTION,
        CORRELATION, CATEGORY_CORRELATION, INTER_CATEGORY_CORRELATION,
        OUTLIER, CATEGORY_OUTLIER,
        FORECAST, CATEGORY_FORECAST,
        TREND, CATEGORY_TREND,
        SEASONALITY, CATEGORY_SEASONALITY,
        TIME_OVER_TIME_GROWTH, CATEGORY_TIME_OVER_TIME_GROWTH,
        STANDARD_DEVIATION, SKEWNESS, MODE,
        DIAGNOSIS, RECOMMENDATION, INSIGHTS
    }
    
    private final Concept concept;
    private final ConceptConfiguration conceptConfiguration;
    
    private final QueryType queryType;
    
    /**
     * The only mutable field. It is null until setOutputFormat is called, and toJSON reads it at
     * call time.
     */
    private OutputFormat outputFormat;
    
    public CQStaticQueryDetails(String userQuery, String transformedQuery, ComplexQueryMeta[] meta, Concept concept, ConceptConfiguration conceptConfiguration, QueryType queryType) {
        super(userQuery, transformedQuery, meta);
        
        this.concept = concept;
        this.conceptConfiguration = conceptConfiguration;
        
        this.queryType = queryType;
    }
    
    public Concept getConcept() {
        return concept;
    }
    
    public ConceptConfiguration getConceptConfiguration() {
        return conceptConfiguration;
    }
    
    public QueryType getQueryType() {
        return queryType;
    }
    
    public OutputFormat getOutputFormat() {
        return outputFormat;
    }
    
    public void setOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }
    
    /**
     * Starts from the base JSON ("user_query" and "meta") and adds keys to it. The concept is
     * written by enum name, for example CATEGORY_TREND as "CATEGORY_TREND". The transformed query
     * and queryType are not included.
     */
    @Override
    public JSONObject toJSON() {
        
        JSONObject queryDetails = super.toJSON();
        
        if (concept != null) {
            queryDetails.put("concept", concept.name());
        }
        
        if (conceptConfiguration != null) {
            queryDetails.put("concept_configuration", conceptConfiguration.toJSON());
        }
        
        if (outputFormat != null) {
            queryDetails.put("output_format", outputFormat.toJSON());
        }
        
        return queryDetails;
    }
}
