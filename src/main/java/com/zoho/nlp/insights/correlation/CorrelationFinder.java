/*
 * For each measure, finds its strongest positive and strongest negative correlation by asking a
 * ComputationEngine for correlations and filtering them against the thresholds in
 * InsightConstants. Both populate methods reset four shared maps and convert the insight
 * dimensions, criteria and measures to computation-engine types. They collect each correlation
 * above the positive threshold or below the negative one into per-measure lists, then sort each
 * list and keep its first entry as the strongest. One populate method must run before the getters,
 * which return null until then, and each run replaces the earlier results. The two methods differ
 * in threshold inclusiveness, the criteria limit, whether data points are kept, and the ordering
 * used.
 */
package com.zoho.nlp.insights.correlation;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Correlation;
import com.zoho.nlp.computationengine.MeasureCorrelation;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.MeasureCorrelationParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.category.singledate.singlenondate.CategoryCorrelationIF;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CorrelationFinder {
    private static final int MIN_OBSERVATIONS = 6;
    private static final Integer MAX_OBSERVATIONS = 1000;
    /**
     * Consulted only when ranking in populateCorrelation; populatePeerCorrelation does not read
     * it.
     */
    private final CorrelationAlgorithm correlationAlgorithm;
    private final DBProp dbProp;
    /**
     * Best entity per measure, filled by the populate methods. Keys are InsightMeasure, so lookups
     * depend on InsightMeasure's equals and hashCode.
     */
    Map<InsightMeasure,CorrelatedEntity> strongestPostive;
    Map<InsightMeasure,CorrelatedEntity> strongestNegative;
    /**
     * Every correlation that passes the positive threshold, per measure. The lists are sorted in
     * place, so after a populate call index 0 of each list is the entry held in strongestPostive.
     */
    Map<InsightMeasure, List<CorrelatedEntity>> strongPositiveCorrelatedVals;
    Map<InsightMeasure, List<CorrelatedEntity>> strongNegativeCorrelatedVals;
    public CorrelationFinder(CorrelationAlgorithm correlationAlgorithm, DBProp dbProp) {
    	this.correlationAlgorithm=correlationAlgorithm;
    	this.dbProp=dbProp;
    }
    public CorrelationFinder() {
    	this.correlationAlgorithm=null;
    	this.dbProp=null;
    }
    /**
     * Each measure is sent to the engine on its own. A null engine result skips that measure, and
     * a measure with no correlation past either threshold gets no key in any map, so lookups for
     * it return null.
     */
    public void populateCorrelation(InsightMeasure[] insightMeasures, InsightDimension criteriaDimension, InsightDimension dateDimension, InsightCriteria[] insightCriteria, 
    		ComputationEngine computationEngine,CorrelationAlgorithm correlationAlg, CEConfiguration ceEngineConfiguration) throws Exception {
    	// New maps on every call stop earlier results from mixing in; maps already handed out by
    	// the getters keep their old contents.
    	strongestPostive=new HashMap<>();
        strongPositiveCorrelatedVals=new HashMap<>();

        strongestNegative=new HashMap<>();
        strongNegativeCorrelatedVals=new HashMap<>();

        // Dimensions and criteria are converted once, outside the loop, because every measure
        // shares them.
        ComputationDimension dateDim = ComputationEngineConversion.convertInsightDimToComputationDim(dateDimension);
        ComputationDimension nonDateDim = ComputationEngineConversion.convertInsightDimToComputationDim(criteriaDimension);


        ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteria);


        // One CorrelationConfiguration and one CategoryConfiguration are shared by the params
        // object of every measure.
        CorrelationConfiguration correlationConfiguration=new CorrelationConfiguration();
        correlationConfiguration.setCorrelationAlgorithm(ComputationEngineConversion.getCorrelationConfiguration(correlationAlg));
        // Fixed at 5 here; populatePeerCorrelation raises it to 20 when a focused criteria is
        // given.
        int limitCriteria = 5;
        CategoryConfiguration correlationCategoryConfiguration=new CategoryConfiguration(nonDateDim,null,limitCriteria,false);

        for(InsightMeasure insightMeasure:insightMeasures) {
            ComputationMeasure measure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure);

            MeasureCorrelationParams measureCorrelationParams = new MeasureCorrelationParams(measure, dateDim, nonDateDim, computationCriterias, correlationConfiguration, correlationCategoryConfiguration, ceEngineConfiguration);
            MeasureCorrelation correlation = computationEngine.getCorrelation(measureCorrelationParams);

            if (correlation != null) {
                // Logs under CategoryCorrelationIF's logger name, not this class's.
                Logger.getLogger(CategoryCorrelationIF.class.getName()).log(Level.INFO, "Computation Output is not null");
                List<Correlation> correlationList = correlation.getCorrelationList(measure);
                for(Correlation corr:correlationList){
                    String firstVal = corr.getMeasurePair().getFirst();
                    String secondVal = corr.getMeasurePair().getSecond();
                    double currCorrelationVal = corr.getCorrelationValue();
                    CorrelatedEntity ce = new CorrelatedEntity(currCorrelationVal, new Pair<>(firstVal, secondVal), insightMeasure);
                    ce.setpValue(corr.getpValue());
                    ce.setStdError(corr.getStdError());
                    ce.setDataPoints(corr.getDataPoints());
                    // Strict comparison: a value exactly at the positive threshold is dropped
                    // here, while populatePeerCorrelation keeps it with >=. The negative check is
                    // strict in both methods.
                    if (currCorrelationVal > InsightConstants.STRONG_POSITIVE_CORRELATION_THRESHOLD) {
                        addToMap(strongPositiveCorrelatedVals, ce, insightMeasure);
                    }
                    if (currCorrelationVal < InsightConstants.STRONG_NEGATIVE_CORRELATION_THRESHOLD) {
                        addToMap(strongNegativeCorrelatedVals, ce, insightMeasure);
                    }
                }
            }
        }
        // The algorithm from the constructor picks the ordering, not the correlationAlg argument;
        // the no-arg constructor leaves it null, which takes the second branch. PEARSONS ranks by
        // p-value alone. Otherwise entries rank by absolute correlation, and p-value breaks ties.
        Comparator<CorrelatedEntity> comparator=correlationAlgorithm== CorrelationAlgorithm.PEARSONS?getPValueComparator():getCorrelationComparator().thenComparing(getPValueComparator());

        // Example with the default ordering, for entries (corr 0.8, p 0.01), (0.9, 0.2) and (0.9,
        // 0.05): the sort gives 0.9/0.05, 0.9/0.2, 0.8/0.01, and 0.9/0.05 is kept. Under PEARSONS
        // the order is by p alone, so 0.8/0.01 is kept.
        for(Map.Entry<InsightMeasure, List<CorrelatedEntity>> entry:strongPositiveCorrelatedVals.entrySet()){

            InsightMeasure key=entry.getKey();
            List<CorrelatedEntity> value=entry.getValue();
            if(value.size()>0){

                // Collections.sort is stable, so entries that compare equal keep the order the
                // engine returned them in. Entries with a null p-value compare equal to every
                // other entry under the p-value comparator.
                Collections.sort(value,comparator);
                strongestPostive.put(key,value.get(0));
            }

        }

        for(Map.Entry<InsightMeasure, List<CorrelatedEntity>> entry:strongNegativeCorrelatedVals.entrySet()){

            InsightMeasure key=entry.getKey();
            List<CorrelatedEntity> value=entry.getValue();

            if(value.size()>0){
                // Absolute values rank the most negative first, so with -0.7 and -0.9 the entry at
                // -0.9 is kept.
                Collections.sort(value,comparator);
                strongestNegative.put(key,value.get(0));

            }


        }
    }

    /**
     * Same flow as populateCorrelation, with three differences. The focused criteria goes into the
     * category configuration and raises the limit. Data points are not copied onto the entities.
     * Ranking is by absolute correlation only, whatever algorithm the constructor received.
     */
    public void populatePeerCorrelation(InsightMeasure[] insightMeasures, InsightDimension criteriaDimension, InsightDimension dateDimension, InsightCriteria[] insightCriteria,
                                        ComputationEngine computationEngine, CorrelationAlgorithm correlationAlg, CEConfiguration ceEngineConfiguration, String focusedCriteria) throws Exception {
        strongestPostive = new HashMap<>();
        strongPositiveCorrelatedVals = new HashMap<>();

        strongestNegative = new HashMap<>();
        strongNegativeCorrelatedVals = new HashMap<>();

        ComputationDimension dateDim = ComputationEngineConversion.convertInsightDimToComputationDim(dateDimension);
        ComputationDimension nonDateDim = ComputationEngineConversion.convertInsightDimToComputationDim(criteriaDimension);


        ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightCriteria);


        CorrelationConfiguration correlationConfiguration = new CorrelationConfiguration();
        correlationConfiguration.setCorrelationAlgorithm(ComputationEngineConversion.getCorrelationConfiguration(correlationAlg));
        // a focused criteria widens the number of criteria values considered
        int limitCriteria = focusedCriteria!=null?20:5;
        CategoryConfiguration correlationCategoryConfiguration = new CategoryConfiguration(nonDateDim, null, limitCriteria, false);
        // Passed through even when null, so the configuration then carries no focus.
        correlationCategoryConfiguration.setFocusedCriteria(focusedCriteria);
        for (InsightMeasure insightMeasure : insightMeasures) {
            ComputationMeasure measure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure);

            MeasureCorrelationParams measureCorrelationParams = new MeasureCorrelationParams(measure, dateDim, nonDateDim, computationCriterias, correlationConfiguration, correlationCategoryConfiguration, ceEngineConfiguration);
            MeasureCorrelation correlation = computationEngine.getCorrelation(measureCorrelationParams);

            if (correlation != null) {
                List<Correlation> correlationList = correlation.getCorrelationList(measure);
                for (Correlation corr : correlationList) {
                    String firstVal = corr.getMeasurePair().getFirst();
                    String secondVal = corr.getMeasurePair().getSecond();
                    double currCorrelationVal = corr.getCorrelationValue();
                    CorrelatedEntity ce = new CorrelatedEntity(currCorrelationVal, new Pair<>(firstVal, secondVal), insightMeasure);
                    ce.setpValue(corr.getpValue());
                    ce.setStdError(corr.getStdError());
                    // Inclusive here, unlike the strict check in populateCorrelation.
                    if (currCorrelationVal >= InsightConstants.STRONG_POSITIVE_CORRELATION_THRESHOLD) {
                        addToMap(strongPositiveCorrelatedVals, ce, insightMeasure);
                    }
                    if (currCorrelationVal < InsightConstants.STRONG_NEGATIVE_CORRELATION_THRESHOLD) {
                        addToMap(strongNegativeCorrelatedVals, ce, insightMeasure);
                    }
                }
            }
        }
        // No p-value tie-break, so entries with equal absolute correlation keep the engine's
        // order, because the sort is stable.
        Comparator<CorrelatedEntity> comparator = getCorrelationComparator();
        
        for (Map.Entry<InsightMeasure, List<CorrelatedEntity>> entry : strongPositiveCorrelatedVals.entrySet()) {

            InsightMeasure key = entry.getKey();
            List<CorrelatedEntity> value = entry.getValue();
            if (value.size() > 0) {

                Collections.sort(value, comparator);
                strongestPostive.put(key, value.get(0));
            }

        }

        for (Map.Entry<InsightMeasure, List<CorrelatedEntity>> entry : strongNegativeCorrelatedVals.entrySet()) {

            InsightMeasure key = entry.getKey();
            List<CorrelatedEntity> value = entry.getValue();

            if (value.size() > 0) {
                Collections.sort(value, comparator);
                strongestNegative.put(key, value.get(0));

            }


        }
    }

    /**
     * Returns the live map from the last populate call, or null if neither populate method has
     * run.
     */
    public Map<InsightMeasure, CorrelatedEntity> getStrongestPositiveCorrelatedMap(){
        return strongestPostive;
    }
    public Map<InsightMeasure, CorrelatedEntity> getStrongestNegativeCorrelatedMap(){
        return strongestNegative;
    }

    /**
     * Appends to the measure's list and creates the list on first use, so each list holds entries
     * in the order the engine returned them and is never empty.
     */
    private void addToMap(Map<InsightMeasure, List<CorrelatedEntity>> map, CorrelatedEntity ce, InsightMeasure insightMeasure){
        if(map.containsKey(insightMeasure)) {
            List<CorrelatedEntity> list = map.get(insightMeasure);
            list.add(ce);
        }
        else{
            List<CorrelatedEntity> list = new ArrayList<>();
            list.add(ce);
            map.put(insightMeasure, list);
        }
    }
    // orders by absolute correlation, strongest first
    private Comparator<CorrelatedEntity> getCorrelationComparator(){
        Comparator<CorrelatedEntity> comparator = new Comparator<CorrelatedEntity>() {
            @Override
            public int compare(CorrelatedEntity o1, CorrelatedEntity o2) {
                // Unboxing a null correlation would throw, but both populate methods build
                // entities from a primitive double, so entities made there always have a value.
                Double c1 = Math.abs(o1.getCorrelation());
                Double c2 = Math.abs(o2.getCorrelation());
                // The arguments are swapped to sort descending: 0.95 from -0.95 sorts ahead of
                // 0.9.
                return  Double.compare(c2, c1);
            }
        };
        return comparator;
    }
    // orders by p-value, smallest first
    private Comparator<CorrelatedEntity> getPValueComparator(){
        Comparator<CorrelatedEntity> comparator = new Comparator<CorrelatedEntity>() {
            @Override
            public int compare(CorrelatedEntity o1, CorrelatedEntity o2) {
                Double p1 = o1.getpValue();
                Double p2 = o2.getpValue();
                // If either p-value is null, the pair counts as equal and neither entry moves
                // ahead of the other.
                if(p1!=null && p2!=null) {
                    // For p-values, which are not negative, abs leaves the order unchanged, so the
                    // smaller p-value sorts first.
                    Double c1 = Math.abs(p1);
                    Double c2 = Math.abs(p2);
                    return  Double.compare(c1, c2);
                }
                return 0;
            }
        };
        return comparator;
    }

    public Map<InsightMeasure, List<CorrelatedEntity>> getStrongPositiveCorrelatedVals() {
        return strongPositiveCorrelatedVals;
    }

    /**
     * Replaces the list map, but it does not recompute strongestPostive, and the next populate
     * call overwrites it.
     */
    public void setStrongPositiveCorrelatedVals(Map<InsightMeasure, List<CorrelatedEntity>> strongPositiveCorrelatedVals) {
        this.strongPositiveCorrelatedVals = strongPositiveCorrelatedVals;
    }

    public Map<InsightMeasure, List<CorrelatedEntity>> getStrongNegativeCorrelatedVals() {
        return strongNegativeCorrelatedVals;
    }

    /**
     * Replaces the list map, but it does not recompute strongestNegative, and the next populate
     * call overwrites it.
     */
    public void setStrongNegativeCorrelatedVals(Map<InsightMeasure, List<CorrelatedEntity>> strongNegativeCorrelatedVals) {
        this.strongNegativeCorrelatedVals = strongNegativeCorrelatedVals;
    }
}
