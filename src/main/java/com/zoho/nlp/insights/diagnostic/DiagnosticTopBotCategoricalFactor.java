/*
 * Holds a categorical factor picked by a top-or-bottom selection: the top/bottom choice, its value
 * type, an Integer value and the measure involved. All four are set only in the constructor and
 * exposed through getters, with no setters.
 */
package com.zoho.nlp.insights.diagnostic;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticMeasure;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticTopBottomValueType;

public class DiagnosticTopBotCategoricalFactor extends DiagnosticCategorialFactor {
  private DiagnosticFactorTopBot diagnosticFactorTopBot;
  /**
   * Boxed Integer, so it can be null; callers that unbox it must check first.
   */
  private Integer diagnosticFactorTopBotValue;
  private DiagnosticTopBottomValueType diagnostictopBottomValueType;
  private DiagnosticMeasure diagnosticMeasure;
  
  public DiagnosticTopBotCategoricalFactor(DiagnosticFactorTopBot diagnosticFactorTopBot,
      DiagnosticTopBottomValueType diagnostictopBottomValueType, Integer diagnosticFactorTopBotValue, DiagnosticMeasure diagnosticMeasure) {
    this.diagnosticFactorTopBot = diagnosticFactorTopBot;
    this.diagnosticFactorTopBotValue = diagnosticFactorTopBotValue;
    this.diagnostictopBottomValueType = diagnostictopBottomValueType;
    this.diagnosticMeasure = diagnosticMeasure;
  }
  
  public DiagnosticFactorTopBot getDiagnosticFactorTopBot() {
    return diagnosticFactorTopBot;
  }

  public Integer getDiagnosticFactorTopBotValue() {
    return diagnosticFactorTopBotValue;
  }
  
  public DiagnosticTopBottomValueType getDiagnostictopBottomValueType() {
    return diagnostictopBottomValueType;
  }

  public DiagnosticMeasure getDiagnosticMeasure() {
    return diagnosticMeasure;
  }

  @Override
  public String[] getData() {
    return null;
  }
}
