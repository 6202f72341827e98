package com.zoho.nlp.insights.diagnostic.category;

/**
 * Empty base type with no members, so subclasses inherit neither state nor behaviour from it.
 */
public abstract class  AbstractDiagnosticInsightCategoryGenerator {
	
}
