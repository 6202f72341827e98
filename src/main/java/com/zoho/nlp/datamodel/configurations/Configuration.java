package com.zoho.nlp.datamodel.configurations;

import java.io.Serializable;

/**
 * One configuration of a data model; ConfigurationsHolder keeps one per ConfigurationType.
 */
public interface Configuration extends Serializable {
}
