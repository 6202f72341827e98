/*
 * Two concept kinds; XML entity types match their lowercase names.
 */
package com.zoho.nlp.raz.concepts;

public enum ConceptType {

	FORECAST,
	TREND,
}
