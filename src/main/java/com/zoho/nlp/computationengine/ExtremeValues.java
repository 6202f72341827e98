package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class contains the upper and lower Extreme values along with their dates for each measure in the query.
 */
public class ExtremeValues extends ComputationResult {

    private final Map<String, Map<String, Double>> upperExtremeValues; // measure vs date vs value
    private final Map<String, Map<String, Double>> lowerExtremeValues; // measure vs date vs value
    /*
     Variable dataPoints holds all the column values which used to find this extreme value
     */
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;

    /**
     * Both maps are kept by reference without copying, so later changes made by the caller show
     * through the getters.
     */
    public ExtremeValues(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Map<String, Double>> upperExtremeValues, Map<String, Map<String, Double>> lowerExtremeValues) {
        super(meta, ongoingDateDetails);
        this.upperExtremeValues = upperExtremeValues;
        this.lowerExtremeValues = lowerExtremeValues;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public Map<String, Map<String, Double>> getUpperExtremeValues() {
        return upperExtremeValues;
    }

    public Map<String, Map<String, Double>> getLowerExtremeValues() {
        return lowerExtremeValues;
    }

    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    /**
     * Null until this setter runs. Each pair joins an array of columns with a list of row groups,
     * and each row is an Object array.
     */
    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }
    @Override
    public JSONObject toJSON(Integer limit) {
        return null;
    }
    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        return null;
    }
}
