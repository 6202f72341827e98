package com.zoho.nlp.raz.datamodel.meta;

/**
 * Ordinals follow declaration order, with DEFAULT last.
 */
public enum ColumnPriority {
		HIGH, MEDIUM, LOW, DEFAULT
}
