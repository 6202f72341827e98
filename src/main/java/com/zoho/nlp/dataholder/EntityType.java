package com.zoho.nlp.dataholder;

/**
 * A kind of entity a column can be used as; RAZEntityType gives the kinds of the question
 * pipeline.
 */
public interface EntityType {
}
