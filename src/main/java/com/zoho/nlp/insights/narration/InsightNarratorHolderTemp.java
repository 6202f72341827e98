/*
 * Empty class marked deprecated; it declares no fields or methods.
 */
package com.zoho.nlp.insights.narration;

@Deprecated
public class InsightNarratorHolderTemp
{
}
