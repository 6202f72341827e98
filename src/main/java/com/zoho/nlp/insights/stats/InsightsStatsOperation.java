/*
 * Three operation kinds for a statistic: update, increment and average.
 */
package com.zoho.nlp.insights.stats;

public enum InsightsStatsOperation {

    UPDATE,
    INCREMENT,
    AVG

}
