package com.zoho.nlp.visualization.narration;

/**
 * Common type of what the insight finders hand to the narration and chart renderers (descriptive,
 * diagnostic and prescriptive insight data).
 */
public abstract class VisualizationData {
}
