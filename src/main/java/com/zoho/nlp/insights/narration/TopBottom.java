/*
 * Declares four constants whose ordinals run TOP, BOTTOM, HIGHEST, LOWEST in that order.
 */
package com.zoho.nlp.insights.narration;

public enum TopBottom 
{
	TOP,
	BOTTOM,
	HIGHEST,
	LOWEST
}
