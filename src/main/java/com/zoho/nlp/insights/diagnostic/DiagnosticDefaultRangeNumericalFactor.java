/*
 * A numerical factor that holds only a default range type, set in the constructor and overwritten
 * by addRangeType. getData returns null, so callers read getRangeType instead.
 */
package com.zoho.nlp.insights.diagnostic;

public class DiagnosticDefaultRangeNumericalFactor extends DiagnosticNumericalFactor{//for default range in causal analysis
    private DiagnosticNumericdefaultRangeType rangeType;

    public DiagnosticDefaultRangeNumericalFactor(DiagnosticNumericdefaultRangeType rangeType) {
        this.rangeType = rangeType;
    }
    public  void addRangeType(DiagnosticNumericdefaultRangeType rangeType){
        this.rangeType = rangeType;
    }

    public DiagnosticNumericdefaultRangeType getRangeType() {
        return rangeType;
    }

   
	@Override
	public String[] getData() {
		return null;
	}
}
