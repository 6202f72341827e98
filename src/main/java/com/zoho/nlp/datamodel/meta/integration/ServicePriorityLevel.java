/*
 * Granularities a connector priority list can apply to: service, table, column.
 */
package com.zoho.nlp.datamodel.meta.integration;

public enum ServicePriorityLevel {
    SERVICE, TABLE, COLUMN
}
