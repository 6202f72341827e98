/*
 * Nine fixed constants: NONE plus eight question words such as HOW_MANY.
 */
package com.zoho.nlp.wh;

public enum WhType {
	
	NONE,WHAT,WHEN,HOW_MANY,HOW_MUCH,WHICH,WHERE,WHO,YES_OR_NO

}
