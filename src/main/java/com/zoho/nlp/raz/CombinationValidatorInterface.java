package com.zoho.nlp.raz;

import javax.servlet.http.HttpServletRequest;

/**
 * Callers receive a boxed Boolean, and implementations may throw any checked exception.
 */
public interface CombinationValidatorInterface {
	/**
	 * Validates the combination of the selected view and filter tables of the given database. Returns "true" if the combination is fine to go further, else "false".
	 */
	public Boolean isCombinationValid(Long dbID,Long[] viewDimensionTableIDs,Long[] viewMeasureTableIDs,Long[] filterDimensionTableIDs,Long[] filterMeasureTableIDs, HttpServletRequest request) throws Exception;
}
