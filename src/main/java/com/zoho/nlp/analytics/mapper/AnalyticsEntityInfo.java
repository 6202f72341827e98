/*
 * A thin subclass that passes every constructor argument unchanged to EntityInfo. It changes only
 * how the entity prints: its type, then the table and column of its metadata.
 */
package com.zoho.nlp.analytics.mapper;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;

import opennlp.tools.util.Span;

/**
 * An entity of the analytics engine (measure, dimension, criteria...) in a mapper combination.
 */
public class AnalyticsEntityInfo extends EntityInfo {

    public AnalyticsEntityInfo(String[] tokens, Span span, Span[] criteriaValueSpans, MetaDataInfo metaDataInformation, RAZQDEntityType entityType, Boolean isSelected, Boolean isDataSelected) {
        super(tokens, span, criteriaValueSpans, metaDataInformation, entityType, isSelected, isDataSelected);
    }

    @Override
    public String toString() {
        // Prints as the type, a space, then table.column. With no metadata, the text ends in the
        // word null.
        return entityType + " " + (metaDataInformation != null ? metaDataInformation.getTableName() + "." + metaDataInformation.getColumnName() : null);
    }
}
