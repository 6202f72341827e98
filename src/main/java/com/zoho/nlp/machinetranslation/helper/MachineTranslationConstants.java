/*
 * Shared string constants for the translation helpers: language codes, separators, entity type
 * names and dictionary element and attribute names, plus a list of entity types and a map keyed by
 * English entity.
 */
package com.zoho.nlp.machinetranslation.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MachineTranslationConstants {

	/**
	 * Public and mutable; the static block below fills it once at class load with the same two
	 * values as NUMERIC_CRITERIA and DATE_CRITERIA.
	 */
	public static final ArrayList<String> TRANSLATEABLE_ENTITIES_LIST = new ArrayList<String>();

	static {
		TRANSLATEABLE_ENTITIES_LIST.add("numericcriteria");
		TRANSLATEABLE_ENTITIES_LIST.add("datecriteria");
	}

	/**
	 * Not final and not filled here; LinkedHashMap keeps the order in which entries are put.
	 */
	public static Map<String, Map<String, String>> englishEntityVsOtherLanguageEntityMap = new LinkedHashMap<String, Map<String, String>>();

	/********************
	 * Language codes
	 **************/
	public static final String ENGLISH = "EN";
	public static final String SPANISH = "ES";
	public static final String FRENCH = "FR";
	public static final String PORTUGUESE = "PT_BR";
	/**
	 * These codes equal the values held by the Language enum constants, with DEV as the code of
	 * Language.OTHER.
	 */
	public static final String DEV = "DEV";

	public static final String WHITE_SPACE = " ";
	public static final String DOT = ".";
	public static final String EMPTY_STRING = "";
	public static final String COMMA = ",";

	public static final String NUMERIC_CRITERIA = "numericcriteria";
	public static final String DATE_CRITERIA = "datecriteria";

	/*****************
	 * Dictionary constants
	 ****************/
	public static final String DICTIONARY_ELEMENT = "dictionary";
	public static final String DICTIONARY_ENTITY_ELEMENT_TYPE_ATTRIBUTE = "type";
	public static final String DICTIONARY_ENTITY_ELEMENT_DEFAULTVALUE_ATTRIBUTE = "defaultValue";
	public static final String DICTIONARY_ENTITY_ELEMENT_LANGUAGE = "language";

	public static final Double DICTIONARY_SYNONYMS_PROB = .25;

}
