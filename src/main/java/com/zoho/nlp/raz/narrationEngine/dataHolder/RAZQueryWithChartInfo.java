/*
 * Extends RAZQuery so that its dimensions, measures and criteria are chart holders, and keeps a
 * second visualization type, the one applied in the graph engine, beside the inherited one. A
 * query is built either from holder sets or by wrapping every dimension, measure and criteria of a
 * plain RAZQuery with default sort types. getInterpretedQuery passes the query parts and both
 * visualization types to RAZNarrationEngine and returns its HTML string, falling back to a default
 * span on any exception.
 */
package com.zoho.nlp.raz.narrationEngine.dataHolder;

import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;
import com.zoho.nlp.raz.insights.InsightDep;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.raz.narration.RAZNarrationEngine;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;

import java.util.LinkedHashSet;

public class RAZQueryWithChartInfo extends RAZQuery {

    /**
     * UNKNOWN unless the full constructor or the setter supplies a value; getInterpretedQuery
     * reads it, and both getters return it.
     */
    private VisualizationType visualizationTypeFromGraphEngine;

    public RAZQueryWithChartInfo(LinkedHashSet<DimensionChartInfoHolder> dimensionSet,
            LinkedHashSet<MeasureChartInfoHolder> measureSet,
            LinkedHashSet<CriteriaChartInfoHolder> criteriaSet,
            ThrashedEntityDetails[] thrashedEntityDetails,
            VisualizationType visualizationType,
            InsightDep[] insights,
            NLPDetails razDetails,
            Long dbId) {

        // Delegates to the full constructor with VisualizationType.UNKNOWN as the graph engine
        // type.
        this(dimensionSet, measureSet, criteriaSet, thrashedEntityDetails, visualizationType, VisualizationType.UNKNOWN, insights, razDetails, dbId);
    }

    public RAZQueryWithChartInfo(LinkedHashSet<DimensionChartInfoHolder> dimensionSet,
            LinkedHashSet<MeasureChartInfoHolder> measureSet,
            LinkedHashSet<CriteriaChartInfoHolder> criteriaSet,
            ThrashedEntityDetails[] thrashedEntityDetails,
            VisualizationType visualizationTypeByRAZ,
            VisualizationType visualizationTypeApplied,
            InsightDep[] insights,
            NLPDetails razDetails,
            Long dbId) {

        super(razDetails);

        // Each set must be non-null; toArray follows LinkedHashSet insertion order, so elements
        // are added in the order they were put into the sets.
        this.addMultipleDimensions(dimensionSet.toArray(new DimensionChartInfoHolder[dimensionSet.size()]));
        this.addMultipleMeasures(measureSet.toArray(new MeasureChartInfoHolder[measureSet.size()]));
        this.addMultipleCriteria(criteriaSet.toArray(new CriteriaChartInfoHolder[criteriaSet.size()]));
        this.setThrashedEntities(thrashedEntityDetails);
        this.setVisualizationType(visualizationTypeByRAZ);
        // Stored on this class, while the type chosen by RAZ goes to the inherited setter above.
        this.visualizationTypeFromGraphEngine = visualizationTypeApplied;
        this.setInsights(insights);
        this.setDBID(dbId);

    }

    public RAZQueryWithChartInfo(RAZQuery query) {
        super(query.getRAZDetails());

        // Wraps each element in a new holder; dimensions and measures get SortType.NO_SORT through
        // their one-argument constructors.
        for (Dimension dim : query.getDimensions()) {
            DimensionChartInfoHolder dimChartInfo = new DimensionChartInfoHolder(dim);
            this.addDimension(dimChartInfo);
        }

        for (Measure measure : query.getMeasures()) {
            MeasureChartInfoHolder measureChartInfo = new MeasureChartInfoHolder(measure);
            this.addMeasure(measureChartInfo);
        }

        for (Criteria criteria : query.getCriteria()) {
            CriteriaChartInfoHolder criteriaChartInfo = new CriteriaChartInfoHolder(criteria);
            this.addCriteria(criteriaChartInfo);
        }
        // The remaining values come from the source query's getters, and the graph engine type
        // starts as UNKNOWN because this constructor has no value for it.
        this.setThrashedEntities(query.getThrashedEntityDetails());
        this.setVisualizationType(query.getVisualizationType());
        this.visualizationTypeFromGraphEngine = VisualizationType.UNKNOWN;
        this.setInsights(query.getInsights());
        this.setDBID(query.getDBID());

    }

    public void setVisualizationTypeAppliedInGraphEngine(VisualizationType visualizationTypeAppliedInGraphEngine) {
        this.visualizationTypeFromGraphEngine = visualizationTypeAppliedInGraphEngine;
    }

    public VisualizationType getVisualizationTypeAppliedInGraphEngine() {
        return this.visualizationTypeFromGraphEngine;
    }

    @Override
    public String getInterpretedQuery() {
        try {
            // Creates a new engine on every call, with a DBDetails built from the stored DB id and
            // the service name and query language read from NLPUtil.
            return new RAZNarrationEngine().getInterpretedQuery(getMeasures(), getDimensions(), getCriteria(),
                    getThrashedEntityDetails(), getVisualizationType(), false, false, new DBDetails<>(getDBID()),
                    this.visualizationTypeFromGraphEngine, NLPUtil.getServiceName(), NLPUtil.getQueryLanguage()).getNarratedQueryHtmlInString();
        } catch (Exception ex) {
            // Any Exception is swallowed here, and the caller gets the default span around one
            // space instead of an error.
            return QueryInterpreterUtil.getDefaultHtmlSpan(" ");
        }
    }

    public void addMeasuresWithChartInfo(Measure[] measures) {
        // Assigning a fresh set first makes this a replace: measures held before the call are
        // dropped.
        this.measureSet = new LinkedHashSet<>();
        this.addMultipleMeasures(measures);
    }

    public void addDimensionsWithChartInfo(Dimension[] dimensions) {
        // Same replace behaviour for dimensions: the previous set is discarded before the array is
        // added.
        this.dimensionSet = new LinkedHashSet<>();
        this.addMultipleDimensions(dimensions);
    }

    public void addCriteriaWithChartInfo(Criteria[] criteria) {
        this.criteriaSet = new LinkedHashSet<>();
        this.addMultipleCriteria(criteria);
    }

    /**
     * Returns the same field as getVisualizationTypeAppliedInGraphEngine.
     */
    public VisualizationType getVisualizationMethodAppliedInGraphEngine() {
        return this.visualizationTypeFromGraphEngine;
    }
    
    @Override
    public String toString(){
        String newLine = System.getProperty("line.separator");
        StringBuilder razQueryChartInfoStringBuilder = new StringBuilder();
        
        razQueryChartInfoStringBuilder.append(super.toString());
        razQueryChartInfoStringBuilder.append("visualizationType Applied in GraphEngine: ");
        razQueryChartInfoStringBuilder.append(this.visualizationTypeFromGraphEngine);
        razQueryChartInfoStringBuilder.append(newLine);
        
        return razQueryChartInfoStringBuilder.toString();
    }
}
