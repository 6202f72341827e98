package com.zoho.nlp.translation.translator.date.helper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The field values read from one date: field type ("year", "month", ...) to the values found for
 * it, for the start of the date and, in a range, for its end.
 */
public class DateTimeHolder {

	private final HashMap<String, ArrayList<Integer>> fullStartHashMap = new HashMap<>();
	private final HashMap<String, ArrayList<Integer>> fullEndHashMap = new HashMap<>();

	public HashMap<String, ArrayList<Integer>> getFullStartHashMap() {
		return fullStartHashMap;
	}

	public HashMap<String, ArrayList<Integer>> getFullEndHashMap() {
		return fullEndHashMap;
	}
}
