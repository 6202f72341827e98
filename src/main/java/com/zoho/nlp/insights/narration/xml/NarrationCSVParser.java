/*
 * Declares a class that has no fields or methods.
 */
package com.zoho.nlp.insights.narration.xml;

public class NarrationCSVParser {

}
