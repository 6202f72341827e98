package com.zoho.nlp.analytics.chartarchive.datamodel;

/**
 * A column used by a saved chart of the chart archive. The first commit reads no member of it;
 * the host's loader fills its own subclass.
 */
public class ViewColumn {
}
