/*
 * An empty class marked deprecated, with no fields or methods.
 */
package com.zoho.nlp.insights;

@Deprecated
public class TimeStats{

}
