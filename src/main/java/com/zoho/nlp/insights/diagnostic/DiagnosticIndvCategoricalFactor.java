/*
 * A categorical factor holding the array given at construction; getData returns that same array
 * reference.
 */
package com.zoho.nlp.insights.diagnostic;

public class DiagnosticIndvCategoricalFactor extends DiagnosticCategorialFactor {// all unique categories
    protected String[] data;

    public DiagnosticIndvCategoricalFactor(String[] data) {
        this.data = data;
    }

	@Override
	public String[] getData() {
		return data;
	}

   
}
