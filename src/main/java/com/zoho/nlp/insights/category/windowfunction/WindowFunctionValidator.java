package com.zoho.nlp.insights.category.windowfunction;

import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

/**
 * Which window-function insights a request allows. The measures' values are then the window
 * function's results (a share of the total, a difference to the previous value), which the other
 * insight categories would misread.
 */
public class WindowFunctionValidator {

	/**
	 * True when a measure carries a window function other than NORMAL.
	 */
	public static boolean isWFCategoryAllowed(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		if (measureCols != null) {
			for (InsightMeasure measure : measureCols) {
				WindowFunction windowFunction = getWindowFunction(measure);
				if (windowFunction != null && windowFunction != WindowFunction.NORMAL) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean validateRunningTotalWF(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		return isOnlyMeasureWith(WindowFunction.RUNNING_TOTAL, measureCols, dimensionCols);
	}

	public static boolean validateTotalPercentageWF(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		return isOnlyMeasureWith(WindowFunction.TOTAL_PERCENTAGE, measureCols, dimensionCols);
	}

	public static boolean validateDifferencelWF(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		return isOnlyMeasureWith(WindowFunction.DIFFERENCE, measureCols, dimensionCols);
	}

	public static boolean validatePercentDifferencelWF(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		return isOnlyMeasureWith(WindowFunction.DIFFERENCE_PERCENTAGE, measureCols, dimensionCols);
	}

	/**
	 * One measure with the window function, computed over at least one dimension.
	 */
	private static boolean isOnlyMeasureWith(WindowFunction windowFunction, InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		return measureCols != null && measureCols.length == 1 && dimensionCols != null && dimensionCols.length > 0
				&& getWindowFunction(measureCols[0]) == windowFunction;
	}

	private static WindowFunction getWindowFunction(InsightMeasure measure) {
		WindowFunctionHolder holder = measure != null ? measure.getWindowFunction() : null;
		return holder != null ? holder.getWindowFunctionType() : null;
	}
}
