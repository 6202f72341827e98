/*
 * Four priority levels, HIGH, MEDIUM, LOW and DEFAULT, in declaration order.
 */
package com.zoho.nlp.datamodel.meta;

public enum ColumnPriority {
		HIGH, MEDIUM, LOW, DEFAULT
}
