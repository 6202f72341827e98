/*
 * Two conversation model kinds, each carrying the integer index used with get() on the loaded
 * model collection.
 */
package com.zoho.nlp.raz.conversation.model;

public enum ConvModelType {

	ACTIONFINDERNER(0),
	TASKENTITIESEXTRACTION(1);
	
	private int convModelType;
	
	private ConvModelType(int convModelType) {
		this.convModelType = convModelType;
	}
	
	public int getConvModelType() {
		return convModelType;
	}
}
