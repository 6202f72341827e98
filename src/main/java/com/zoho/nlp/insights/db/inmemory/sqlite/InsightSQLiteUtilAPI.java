package com.zoho.nlp.insights.db.inmemory.sqlite;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;

/**
 * Calculations on values read from the insight tables.
 */
public class InsightSQLiteUtilAPI {

	/**
	 * Percent change of a measure from the start value to the end value, both as read from the
	 * table and taken as numbers of the measure's type. Example: 200 to 150 gives -25.0. Null when
	 * either value is not a number.
	 */
	public Double chgInPct(InsightColumn measureColumn, String startValue, String endValue) {
		Numeric start = InsightSQLiteUtil.getNumericVal(measureColumn.getColumnType(), startValue);
		Numeric end = InsightSQLiteUtil.getNumericVal(measureColumn.getColumnType(), endValue);
		return GenericArithmeticUtil.changeInPercent(start, end);
	}

	/**
	 * The date function a date column's values are grouped by: its own date level, or the day
	 * (FULLDATE) for a column taken as it is (no function or ACTUAL), since its values are dates.
	 */
	public Function getBestGrpByDateFun(InsightDimension dateColumn, DBProp dbProp, InsightMeta insightMeta) {
		Function function = dateColumn.getFunction();
		if (function == null || function == Function.ACTUAL) {
			return Function.FULLDATE;
		}
		return function;
	}

}
