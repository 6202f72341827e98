package com.zoho.nlp.raz.autosuggestion.suggester.column;

/**
 * Per template entity, the most columns suggested when neither a partial query nor an explicit
 * count limits them; MAX_MISC serves "column" and any other entity.
 */
public class AssociatedColumnDetailsConstants {

	public static final Integer MAX_MISC = 10;
	public static final Integer MAX_TOTAL_DIMENSIONS = 10;
	public static final Integer MAX_TOTAL_MEASURES = 10;
	public static final Integer MAX_TOTAL_STRINGCRITERIAKEYS = 5;
	public static final Integer MAX_TOTAL_DATECRITERIAKEYS = 5;
	public static final Integer MAX_TOTAL_NUMERICCRITERIAKEYS = 5;
}
