/*
 * Builds a formula as one ordered sequence that mixes measure columns and operators.
 */
package com.zoho.nlp.insights.visualization;

import java.util.ArrayList;
import java.util.List;

public class InsightFormulaColumn
{

	/**
	 * Columns and operators are interleaved here in call order, so callers must check the type of
	 * each element.
	 */
	private List<Object> formulaColumn=new ArrayList<>();
	
	public void addColumn(InsightChartMeasureColumn insightMeasureColumn){
		formulaColumn.add(insightMeasureColumn);
	}
	
	public void addOperator(InsightFormulaOperator insightFormulaOperator){
		formulaColumn.add(insightFormulaOperator);
	}
	
	public Object[] getFormulaColumn(){
		return formulaColumn.toArray(new Object[formulaColumn.size()]);
	}
}
