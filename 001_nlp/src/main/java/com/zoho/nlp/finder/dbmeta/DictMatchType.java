package com.zoho.nlp.finder.dbmeta;

/**
 * Whether a dictionary match is a dimension or a measure.
 */
public enum DictMatchType {
    DIMENSION,
    MEASURE;

}
