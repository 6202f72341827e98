/*
 * Declares a subtype of DiagnosticIC that adds no members, so it behaves exactly like DiagnosticIC
 * under its own type.
 */
package com.zoho.nlp.insights.finder.keyinfluencer;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;

public class ExtremeValuesInsightConfig extends DiagnosticIC {
	

}
