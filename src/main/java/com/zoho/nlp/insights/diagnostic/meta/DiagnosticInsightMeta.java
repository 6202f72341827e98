/*
 * Holds the inputs of one diagnostic analysis: the column to analyze, the columns to explain it
 * by, the criteria and the causal factors. All are passed to the constructor and read back through
 * getters. The arrays are stored and returned as the same references, so a change made through one
 * holder is seen by all the others.
 */
package com.zoho.nlp.insights.diagnostic.meta;

import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.CausalColumns;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;

public class DiagnosticInsightMeta {

	protected AnalyzeColumn analyzeColumn;
	protected ExplainByColumn[] explainByCols;
	protected DiagnosticCriteria[] criteria;
	protected CausalColumns[] diagnosticFactors;

	protected Boolean isMetaBlackListed;

	public DiagnosticInsightMeta(AnalyzeColumn analyzeColumn,ExplainByColumn[] explainByCols,DiagnosticCriteria[] criteria, CausalColumns[] diagnosticFactors){

			this.analyzeColumn=analyzeColumn;
			this.explainByCols=explainByCols;
			this.criteria= criteria;
			// Every new meta starts as not blacklisted; no method here sets it to true.
			this.isMetaBlackListed=false;
			this.diagnosticFactors=diagnosticFactors;

	}

	public Boolean isMetaBlackListed(){
		return this.isMetaBlackListed;
	}

	public AnalyzeColumn getAnalyzeColumn(){
		return this.analyzeColumn;
	}

	public ExplainByColumn[] getExplainByCols(){
		return this.explainByCols;
	}

	public DiagnosticCriteria[] getCriteria(){
		return this.criteria;
	}

	public  CausalColumns[] getDiagnosticFactors(){
		return this.diagnosticFactors;
	}


}
