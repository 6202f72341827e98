/*
 * Turns a search query into a StringCriteria holding string match conditions (equals, starts with,
 * ends with, contains), each marked as included or excluded. The public entry point ignores the
 * span and token arguments and runs the regex path. That path takes the patterns loaded by
 * StringCriteriaPatternHandler, tests them in order against a lowercased copy of the query, and
 * cuts the matched value out of the original query so its case is kept. When nothing matches or an
 * error occurs, the whole query becomes one included EQUALS criterion. A second path builds
 * criteria from named-entity and group spans with helpers from the AbstractTranslator superclass.
 */
package com.zoho.nlp.translation.translator.string;

import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria.StringIndvCriteriaType;
import com.zoho.nlp.translation.translator.AbstractTranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.util.Span;

/**
 * Class to extract string criteria details from the Named Entity Recognized
 * objects to be mapped with the dynamic search criteria
 *
 */
public class ExtractStringQueryDetails extends AbstractTranslator {

	private static final Logger LOGGER = Logger.getLogger(ExtractStringQueryDetails.class.getName());

	/**
	 * Extracts string criteria from the user generated search query
	 * 
	 * @param namedEntitySpans
	 * @param groupSpans
	 * @param tokens
	 * @param orgQuery
	 * @return {@link StringCriteria}
	 */
	public StringCriteria extractStringCriteria(Span[] namedEntitySpans, Span[] groupSpans,
			String[] tokens, String orgQuery) {

		// Because the regex path always ends in a fallback, this method never returns null.
		return extractStringCriteriaUsingRegex(orgQuery);
	}

	/**
	 * Extracts string criteria using the loaded regex patterns; falls back to an
	 * EQUALS criteria on the whole query when no pattern matches
	 * 
	 * @param orgQuery
	 * @return {@link StringCriteria}
	 */
	public StringCriteria extractStringCriteriaUsingRegex(String orgQuery) {

		StringCriteria stringCriteria = null;

		try {
			
			StringPattern[] stringPatterns = StringCriteriaPatternHandler.getStringCriteriaPatterns();

			String lowerCasedQuery = toLowerCaseSameLength(orgQuery);

			if (stringPatterns != null && stringPatterns.length > 0) {

				for (StringPattern stringPattern : stringPatterns) {

					Pattern pattern = stringPattern.getPattern();
					Integer groupNo = stringPattern.getGroupNo();
					String type = stringPattern.getStringPatternType();
					Boolean negationStatus = stringPattern.isNegation();

					Matcher matcher = pattern.matcher(lowerCasedQuery);

					String targetStringCriteria = null;

					// matches() requires the whole lowercased query to fit the pattern, not just a
					// part of it.
					if (matcher.matches()) {

						// If groupNo exceeds the pattern's group count, or the group took no part
						// in the match, an exception follows and ends the whole loop, so no later
						// pattern is tried and the fallback below is used.
						String lowerCasedTargetCriteria = matcher.group(groupNo);

						// Example: for the pattern (starts with )(.*) with groupNo 2 on "Starts
						// with Abc", group 1 is 12 characters long, so the value spans 12 to 15
						// and the substring gives "Abc" with its case intact.
						int targetStringStartIndex = 0;

						// finding start index of target string based on its group no
						for (int i = 1; i < groupNo; i++) {

							// Summing earlier groups gives a correct offset only when those groups
							// are consecutive, not nested, and start at index 0; an optional group
							// that did not match is null and adds nothing.
							String tempString = matcher.group(i);

							if (tempString != null) {
								targetStringStartIndex += tempString.length();
							}
						}

						int targetStringEndIndex = targetStringStartIndex + lowerCasedTargetCriteria.length();

						targetStringCriteria = orgQuery.substring(targetStringStartIndex, targetStringEndIndex);
					}

					// Build the criteria from the first matching pattern
					if (targetStringCriteria != null) {

						StringIndvCriteria[] stringIndvCriteria = new StringIndvCriteria[1];

						stringIndvCriteria[0] = new StringIndvCriteria();

						StringIndvCriteriaType stringIndvCriteriaType = getStringIndvCriteriaType(type);

						stringIndvCriteria[0].setStringIndvCriteriaType(stringIndvCriteriaType);
						stringIndvCriteria[0].setStringValue(targetStringCriteria);
						// A pattern marked as a negation yields an excluded criterion.
						stringIndvCriteria[0].setCriteriaIncluded(!negationStatus);

						stringCriteria = new StringCriteria();

						stringCriteria.setStringCriteria(stringIndvCriteria);

						// The first matching pattern wins, so the order of entries in the XML file
						// sets the priority.
						break;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while using regex patterns for finding string criteria", e);
		}

		// Reached when no patterns are loaded, none matches, or an exception was caught above.
		if (stringCriteria == null) {

			StringIndvCriteria[] stringIndvCriteria = new StringIndvCriteria[1];

			stringIndvCriteria[0] = new StringIndvCriteria();

			StringIndvCriteriaType stringIndvCriteriaType = StringIndvCriteriaType.EQUALS;

			stringIndvCriteria[0].setStringIndvCriteriaType(stringIndvCriteriaType);
			stringIndvCriteria[0].setStringValue(orgQuery);
			stringIndvCriteria[0].setCriteriaIncluded(true);

			stringCriteria = new StringCriteria();

			stringCriteria.setStringCriteria(stringIndvCriteria);
		}

		return stringCriteria;
	}

	/**
	 * converts a String type to {@link StringIndvCriteria.StringIndvCriteriaType}
	 * 
	 * 
	 * @param type
	 * @return {@link StringIndvCriteria.StringIndvCriteriaType}
	 */
	public StringIndvCriteriaType getStringIndvCriteriaType(String type) {

		// The comparison ignores case; unknown type strings map to EQUALS, just as exactstrval
		// does.
		if (type.equalsIgnoreCase("start")) {
			return StringIndvCriteriaType.STARTS_WITH;
		}
		if (type.equalsIgnoreCase("end")) {
			return StringIndvCriteriaType.ENDS_WITH;
		}
		if (type.equalsIgnoreCase("contains")) {
			return StringIndvCriteriaType.CONTAINS;
		}
		if (type.equalsIgnoreCase("exactstrval")) {
			return StringIndvCriteriaType.EQUALS;
		}

		return StringIndvCriteriaType.EQUALS;
	}

	private static String toLowerCaseSameLength(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}

	/**
	 * 
	 * NER Custom Model Approach
	 * 
	 * @param namedEntitySpans
	 * @param groupSpans
	 * @param tokens
	 * @param orgQuery
	 * @return {@link StringCriteria}
	 */
	public StringCriteria extractStringCriteriaUsingModel(Span[] namedEntitySpans, Span[] groupSpans, String[] tokens,
			String orgQuery) {

		try {
			TreeMap<Integer, Span> stringEntitiesMap = createMap(namedEntitySpans);

			HashMap<String, Span[]> stringIndvGroupContents = getIndvGroupSpans(groupSpans);

			StringCriteria stringCriteria = new StringCriteria();

			ArrayList<StringIndvCriteria> allIndvCriteria = new ArrayList<StringIndvCriteria>();

			// HashMap iteration order is unspecified, so the order of criteria across groups is
			// not fixed.
			for (Map.Entry<String, Span[]> entry : stringIndvGroupContents.entrySet()) {
				String tempGroupName = entry.getKey();
				Span[] tempGroupSpans = entry.getValue();

				StringIndvCriteria[] stringIndvCriteria = extractIndvStringCriteria(stringEntitiesMap, tempGroupSpans,
						tokens);

				allIndvCriteria.addAll(Arrays.asList(stringIndvCriteria));

				// The array is rebuilt after each group; with no groups, setStringCriteria is
				// never called on the returned object.
				stringCriteria.setStringCriteria(allIndvCriteria.toArray(new StringIndvCriteria[allIndvCriteria.size()]));
			}

			return stringCriteria;
		} catch (Exception e) {
			// The exception is logged without its stack trace, and the caller receives null.
			LOGGER.log(Level.WARNING, "Failed to translate String Criteira " + Arrays.toString(tokens));
		}

		return null;
	}

	/**
	 * Extract StringIndvCriteria list
	 * 
	 * @param stringEntitiesMap
	 * @param groupSpans
	 * @param tokens
	 * @return {@link StringIndvCriteria} list
	 */
	private StringIndvCriteria[] extractIndvStringCriteria(TreeMap<Integer, Span> stringEntitiesMap, Span[] groupSpans,
			String[] tokens) {

		HashMap<String, Span[]> indvNERSpans = getNerSpans(groupSpans, stringEntitiesMap);

		ArrayList<String> stringValues = new ArrayList<String>();
		ArrayList<StringIndvCriteria> stringIndvCriteriaList = new ArrayList<StringIndvCriteria>();

		StringIndvCriteriaType valueType;

		// One type applies to every value in the group, chosen with the precedence start, then
		// end, then contains, then EQUALS.
		if (indvNERSpans.containsKey("start")) {
			valueType = StringIndvCriteriaType.STARTS_WITH;
		} else if (indvNERSpans.containsKey("end")) {
			valueType = StringIndvCriteriaType.ENDS_WITH;
		} else if (indvNERSpans.containsKey("contains")) {
			valueType = StringIndvCriteriaType.CONTAINS;
		} else {
			valueType = StringIndvCriteriaType.EQUALS;
		}

		// Only exactstrval spans become values, so a group without them adds no criteria.
		if (indvNERSpans.containsKey("exactstrval")) {
			Span[] stringValueSpans = indvNERSpans.get("exactstrval");

			for (int i = 0; i < stringValueSpans.length; i++) {
				stringValues.add(getTokensCorrespondingToSpan(stringValueSpans[i], tokens));
			}
		}

		for (int i = 0; i < stringValues.size(); i++) {
			StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
			stringIndvCriteria.setStringValue(stringValues.get(i));
			stringIndvCriteria.setStringIndvCriteriaType(valueType);
			stringIndvCriteriaList.add(stringIndvCriteria);
		}

		StringIndvCriteria[] resultStringIndvCriteria = stringIndvCriteriaList
				.toArray(new StringIndvCriteria[stringIndvCriteriaList.size()]);

		return resultStringIndvCriteria;
	}
}
