/*
 * Three match stages, declared in order: DIRECT, STEMMED, PARTIAL.
 */
package com.zoho.nlp.raz.dataholder.mapper;

public enum MapperCombinationMatchStage {
    DIRECT, STEMMED, PARTIAL;
}
