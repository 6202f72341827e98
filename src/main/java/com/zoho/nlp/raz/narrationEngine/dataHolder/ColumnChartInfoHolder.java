/*
 * Empty marker type shared by the dimension, measure and criteria chart holders.
 */
package com.zoho.nlp.raz.narrationEngine.dataHolder;

public interface ColumnChartInfoHolder {

}
