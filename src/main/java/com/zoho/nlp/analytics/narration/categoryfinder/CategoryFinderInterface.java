package com.zoho.nlp.analytics.narration.categoryfinder;

import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.machinetranslation.langdetect.Language;

/**
 * Tells a narration engine which template narrates a column: the category refined from the one
 * asked for, and the sub category within it.
 */
public interface CategoryFinderInterface {

	public String getCategory(IColumn column, Object context, Language language);

	public String getSubCategory(IColumn column, String category, Object context, Language language);
}
