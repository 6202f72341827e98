package com.zoho.nlp.computationengine.data;

/**
 * Window function applied over a measure's aggregated values.
 */
public enum WindowFunction {
    NORMAL, RUNNING_TOTAL, TOTAL_PERCENTAGE, DIFFERENCE, DIFFERENCE_PERCENTAGE, GROUP_100_PERCENTAGE, MOVING_SUM, MOVING_AVERAGE, MOVING_MINIMUM, MOVING_MAXIMUM, PREVIOUS_PERCENTAGE;
}
