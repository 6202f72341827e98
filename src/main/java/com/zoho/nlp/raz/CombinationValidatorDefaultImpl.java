/*
 * Accepts every combination of view and filter tables: isCombinationValid ignores all its
 * arguments and always returns true.
 */
package com.zoho.nlp.raz;

import javax.servlet.http.HttpServletRequest;

public class CombinationValidatorDefaultImpl implements CombinationValidatorInterface{

	@Override
	public Boolean isCombinationValid(Long dbID,Long[] viewDimensionTableIDs, Long[] viewMeasureTableIDs, Long[] filterDimensionTableIDs, Long[] filterMeasureTableIDs,
			HttpServletRequest request) throws Exception {
		return true;
	}
}
