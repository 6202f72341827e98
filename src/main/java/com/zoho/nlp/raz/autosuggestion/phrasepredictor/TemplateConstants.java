package com.zoho.nlp.raz.autosuggestion.phrasepredictor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Template tokens of the auto-suggestion and query-suggestion templates: the column entities a
 * template can hold and the categories of the date, numeric and string criteria tokens. The names
 * are those of ASUtil's template defaults.
 */
public class TemplateConstants {

	/**
	 * Template tokens that stand for a column of the data model. Order matters: callers take the
	 * first entity found in a template.
	 */
	public static final String[] COLUMN_ENTITIES = new String[]{"measure", "dimension", "datecriteriakey", "stringcriteriakey", "numericcriteriakey"};

	public static final Set<String> COLUMN_ENTITIES_SET = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(COLUMN_ENTITIES)));

	/**
	 * The column entities suggested when no mapper combination exists; "column" is any column of
	 * the data model.
	 */
	public static final String[] DISPLAY_COLUMN_ENTITIES = new String[]{"column", "measure", "dimension", "datecriteriakey", "stringcriteriakey", "numericcriteriakey"};

	/**
	 * Template token to the column entity it names: a column entity names itself, a criteria
	 * token the key column of its values ("year" the date column, "in_criteria" the string
	 * column), so the columns of a next template such as "year" are looked up.
	 */
	public static final Map<String, String> ENTITY_VS_COLUMNENTITY;

	/**
	 * Span types of the date criteria tokens, from the coarsest to the finest; date criteria spans
	 * are ordered this way.
	 */
	public static final String[] DATECRITERIA_TYPES = new String[]{"implicit", "relativedate", "rangedate", "year", "quarter_year", "quarter", "month_year", "month", "week_year", "week", "weekname", "day_month_year", "day_month", "day_year", "day", "date"};

	/**
	 * Every numeric criteria category.
	 */
	public static final String[] ASTEMPLATE_NC_ALL_WITHOUT_PREP_PHRASES = new String[]{"numericcriteria", "greater", "lesser", "range"};

	/**
	 * String criteria categories without a parent column.
	 */
	public static final String[] ASTEMPLATE_SC_WITHOUT_PREP_PHRASES = new String[]{"criteria", "in_criteria", "on_criteria", "for_criteria", "by_criteria"};

	static {
		Map<String, String> entityVSColumnEntity = new HashMap<String, String>();
		for (String columnEntity : COLUMN_ENTITIES) {
			entityVSColumnEntity.put(columnEntity, columnEntity);
		}
		for (String dateCriteriaType : DATECRITERIA_TYPES) {
			entityVSColumnEntity.put(dateCriteriaType, "datecriteriakey");
		}
		for (String numericCriteriaType : ASTEMPLATE_NC_ALL_WITHOUT_PREP_PHRASES) {
			entityVSColumnEntity.put(numericCriteriaType, "numericcriteriakey");
		}
		for (String stringCriteriaType : ASTEMPLATE_SC_WITHOUT_PREP_PHRASES) {
			entityVSColumnEntity.put(stringCriteriaType, "stringcriteriakey");
		}
		ENTITY_VS_COLUMNENTITY = Collections.unmodifiableMap(entityVSColumnEntity);
	}

	public static final String[] AS_ORDERED_DATECRITERIA = DATECRITERIA_TYPES;

	/**
	 * Date criteria categories written without a preposition (ASUtil's DATECATEGORY_WISE_PHRASEWITHOUTPREP keys).
	 */
	public static final String[] ASTEMPLATE_DC_WITHOUT_PREP_PHRASES = DATECRITERIA_TYPES;

	/**
	 * Numeric criteria types that NumericCriteriaSuggester fills with one value.
	 */
	public static final String[] SIMPLE_NUMERICCRITERIA_TYPES = new String[]{"greater", "lesser"};
}
