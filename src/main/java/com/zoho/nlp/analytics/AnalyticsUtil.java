package com.zoho.nlp.analytics;

import com.zoho.nlp.raz.util.RAZUtil;

/**
 * The name under which the analytics callers reach the column type groups of RAZUtil
 * (getMeasureColumnTypes, getDimensionColumnTypes, isEntityTypeMeasure, isEntityTypeDimension);
 * the static members are inherited.
 */
public class AnalyticsUtil extends RAZUtil {
}
