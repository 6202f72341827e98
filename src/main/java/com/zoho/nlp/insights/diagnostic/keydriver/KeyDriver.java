/*
 * Holds one diagnostic factor, set at construction and exposed through a getter; nothing here
 * changes it afterwards.
 */
package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.insights.diagnostic.DiagnosticFactor;

public class KeyDriver {
    private DiagnosticFactor diagnosticFactor;

    public KeyDriver(DiagnosticFactor diagnosticFactor) {
        this.diagnosticFactor = diagnosticFactor;
    }

    public DiagnosticFactor getDiagnosticFactor() {
        return diagnosticFactor;
    }

}
