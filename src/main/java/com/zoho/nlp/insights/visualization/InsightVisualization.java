/*
 * Common parent type of the chart, pivot, summary and widget descriptions.
 */
package com.zoho.nlp.insights.visualization;

public abstract class InsightVisualization
{
}
