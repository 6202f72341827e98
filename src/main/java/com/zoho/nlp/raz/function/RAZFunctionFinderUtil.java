package com.zoho.nlp.raz.function;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;

/**
 * Picks the counting function that stands for a "total" asked over a table's primary or lookup
 * column.
 */
public class RAZFunctionFinderUtil {

	/**
	 * @param metaDataInformation -
	 *            To get the default user measure function
	 * @return the default user measure function if it is COUNT or
	 *         DISTINCT_COUNT, else COUNT.
	 */
	public static Function getRefinedFunctionForPrimaryColumnForRawTotalFunction(MetaDataInfo metaDataInformation) {
		// A null or any other default falls back to COUNT. For example, SUM gives COUNT and
		// DISTINCT_COUNT stays DISTINCT_COUNT.
		Function function = metaDataInformation.getDefaultUserMeasureFunction();
		if (function == Function.COUNT || function == Function.DISTINCT_COUNT) {
			return function;
		}
		return Function.COUNT;
	}

	/**
	 * @param metaDataInformation -
	 *            To get the default user measure function
	 * @return the default user measure function if it is COUNT or
	 *         DISTINCT_COUNT, else DISTINCT_COUNT.
	 */
	public static Function getRefinedFunctionForLookupColumnForRawTotalFunction(MetaDataInfo metaDataInformation) {
		// Same as the primary-column rule, but the fallback is DISTINCT_COUNT. For example,
		// AVERAGE gives DISTINCT_COUNT and COUNT stays COUNT.
		Function function = metaDataInformation.getDefaultUserMeasureFunction();
		if (function == Function.COUNT || function == Function.DISTINCT_COUNT) {
			return function;
		}
		return Function.DISTINCT_COUNT;
	}
}
