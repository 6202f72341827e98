package com.zoho.nlp.raz.interpretation.explicitentities.criteriavalueupdation;

import com.zoho.nlp.scalarIdentifier.datamodel.Type;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

/**
 * Gives the column categories (scalar types such as currency or percent) that a translated
 * criteria's value belongs to, so the criteria is matched first to columns of that category.
 */
public abstract class CriteriaValueUpdater {

	/**
	 * The updater for the criteria, or null when the criteria carries no category: the translated
	 * criteria keep only their values (no unit), so there is none for any criteria yet.
	 */
	public static CriteriaValueUpdater getInstance(StandardCriteria criteria) {
		return null;
	}

	public abstract Type[] getCategory(StandardCriteria criteria);
}
