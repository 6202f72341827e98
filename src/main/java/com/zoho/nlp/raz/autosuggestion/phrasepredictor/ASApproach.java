/*
 * A fixed set of three approach constants with no fields or methods.
 */
package com.zoho.nlp.raz.autosuggestion.phrasepredictor;

public enum ASApproach {

	CREAMY_APPROACH, 
	NONCREAMY_APPROACH, 
	BACKUP_APPROACH;

}
