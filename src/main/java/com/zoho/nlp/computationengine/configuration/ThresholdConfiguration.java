package com.zoho.nlp.computationengine.configuration;

import java.util.Map;

/**
 * The threshold a measure is compared with: one value for all cells, or one value per category.
 */
public class ThresholdConfiguration {

    private final Double thresholdValue;
    private final Map<String, Double> categoryThresholdMap;

    public ThresholdConfiguration(Double thresholdValue, Map<String, Double> categoryThresholdMap) {
        this.thresholdValue = thresholdValue;
        this.categoryThresholdMap = categoryThresholdMap;
    }

    public Double getThresholdValue() {
        return thresholdValue;
    }

    public Map<String, Double> getCategoryThresholdMap() {
        return categoryThresholdMap;
    }
}
