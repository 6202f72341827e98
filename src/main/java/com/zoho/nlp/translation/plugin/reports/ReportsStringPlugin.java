/*
 * Turns string filter criteria into report filters and maps user-supplied text onto the values
 * actually stored in a string column, with extra handling for boolean-like columns. The lookup
 * methods fetch the column's data through PrimaryColumnDataAPI using the cluster, table and column
 * IDs from the metadata, then match against its distinct values. The boolean methods fall back to
 * RAZUtil's configured defaults when allowed. isBooleanDataTrue classifies text with a shared
 * RegexNameFinder that the static initializer builds once.
 */
package com.zoho.nlp.translation.plugin.reports;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.columnvalueprocessor.ColumnValueConstants;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.datamodel.data.PrimaryColumnDataAPI;
import com.zoho.nlp.raz.datamodel.data.ColumnDataUtil;
import com.zoho.nlp.datamodel.data.StringColumnData;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import com.zoho.nlp.dbdetails.DBDetails;

import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.Span;

public class ReportsStringPlugin {
	/**
	 * Every filter built by pluginOperation receives these two values as its first two arguments.
	 */
	String function = "actual";
	String criteriaType = "individualvalues";

	/**
	 * Builds one filter per individual criterion, in array order, each marked with Boolean.TRUE; a
	 * null criteria array yields an empty result array rather than null.
	 */
	public ReportsFilter[] pluginOperation(StringCriteria stringCriteria){

		List<ReportsFilter> reportsFilterList = new ArrayList<ReportsFilter>();
		StringIndvCriteria[] stringIndvCriteria = stringCriteria.getStringCriteria();
		if(stringIndvCriteria!=null){
			for(StringIndvCriteria stringIndvCriterion : stringIndvCriteria){
				ReportsFilter reportsFilter = new ReportsFilter(function,criteriaType, stringIndvCriterion.getStringValue(), Boolean.TRUE);
				reportsFilterList.add(reportsFilter);
			}
		}
		return reportsFilterList.toArray(new ReportsFilter[reportsFilterList.size()]);
	}

	/**
	 * Built once in the static block below and shared by every call to isBooleanDataTrue.
	 */
	private static RegexNameFinder booleanCategories = null;
	public static final String BOOLEAN_TRUE_CATEGORY = "true";
	public static final String BOOLEAN_FALSE_CATEGORY = "false";

	/**
	 * Word boundaries stop partial matches: "1" matches on its own but not inside "10", and "yes"
	 * does not match inside "yesterday". The patterns are lowercase, so callers lowercase input
	 * first.
	 */
	public static final Pattern BOOLEAN_TRUE_CATEGORY_PATTERN1 = Pattern.compile("\\btrue\\b");
	public static final Pattern BOOLEAN_TRUE_CATEGORY_PATTERN2 = Pattern.compile("\\byes\\b");
	public static final Pattern BOOLEAN_TRUE_CATEGORY_PATTERN3 = Pattern.compile("\\b1\\b");

	public static final Pattern BOOLEAN_FALSE_CATEGORY_PATTERN1 = Pattern.compile("\\bfalse\\b");
	public static final Pattern BOOLEAN_FALSE_CATEGORY_PATTERN2 = Pattern.compile("\\bno\\b");
	public static final Pattern BOOLEAN_FALSE_CATEGORY_PATTERN3 = Pattern.compile("\\b0\\b");

	public static final Pattern[] BOOLEAN_TRUE_CATEOGRY_PATTERNS = new Pattern[] { 
		BOOLEAN_TRUE_CATEGORY_PATTERN1, 
		BOOLEAN_TRUE_CATEGORY_PATTERN2, 
		BOOLEAN_TRUE_CATEGORY_PATTERN3 
	};

	public static final Pattern[] BOOLEAN_FALSE_CATEOGRY_PATTERNS = new Pattern[] { 
		BOOLEAN_FALSE_CATEGORY_PATTERN1, 
		BOOLEAN_FALSE_CATEGORY_PATTERN2, 
		BOOLEAN_FALSE_CATEGORY_PATTERN3 
	};

	static {

		// Each boolean category is recognised by its own set of patterns
		HashMap<String, Pattern[]> trueCategoryPatternMap = new HashMap<String, Pattern[]>();
		// The map key becomes the span type the finder reports, which is how isBooleanDataTrue
		// tells the true and false categories apart.
		trueCategoryPatternMap.put(BOOLEAN_TRUE_CATEGORY, BOOLEAN_TRUE_CATEOGRY_PATTERNS);
		trueCategoryPatternMap.put(BOOLEAN_FALSE_CATEGORY, BOOLEAN_FALSE_CATEOGRY_PATTERNS);

		booleanCategories = new RegexNameFinder(trueCategoryPatternMap);

	}
	
	// Kinds of data a string column can hold
	public enum StringType {
		
		CONTINENT,COUNTRY,STATE,CITY,EMAIL_ID,PERSON_NAME,UNKNOWN;
	}
	/**
	 * Only COUNTRY, EMAIL_ID or UNKNOWN can come back from here. The country check runs first, so
	 * text passing both checks is reported as COUNTRY.
	 */
	public static StringType getStringType(String rawData) {
		
		Boolean country = TranslatorsUtil.isCountry(rawData);
		if(country) {
			return StringType.COUNTRY;
		}
		
		Boolean emailID = TranslatorsUtil.isEmailID(rawData);
		if(emailID) {
			return StringType.EMAIL_ID;
		}
		return StringType.UNKNOWN;
	}

	/**
	 * Returns null when data is null or no pattern matches. For example, "Yes" becomes "yes",
	 * matches the second true pattern and yields TRUE.
	 */
	public static Boolean isBooleanDataTrue(String data) {

		if (data != null) {

			data = RAZUtil.convertToLowerCase(data);

			Span[] querySpans = booleanCategories.find(data);

			// Several spans may match, for example one true and one false word; getBestSpan picks
			// the single span that decides the result.
			Span bestSpan = TranslatorsUtil.getBestSpan(querySpans);

			if (bestSpan == null) {

				return null;
			}

			String spanType = bestSpan.getType();

			if (spanType.equals(BOOLEAN_TRUE_CATEGORY)) {

				return Boolean.TRUE;
			} else if (spanType.equals(BOOLEAN_FALSE_CATEGORY)) {

				return Boolean.FALSE;
			}
		}

		return null;
	}

	/**
	 * Prefers a stored distinct value that matches the criteria text. Only when nothing matches,
	 * and defaults are enabled, is the text classified as true or false and mapped to the
	 * configured default value.
	 */
	public static String getBooleanColumnData(String criteriaValue, MetaDataInfo columnDetails, DBDetails dBDetails) throws InstantiationException, IllegalAccessException, Exception {

		String booleanValue = null;

		ColumnData columnData = PrimaryColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), Boolean.FALSE, dBDetails);

		if (columnData != null) {

			if (columnData instanceof StringColumnData) {
				StringColumnData stringColumnData = (StringColumnData) columnData;
				String[] distinctData = stringColumnData.getDistinctData();

				if (distinctData!=null && distinctData.length > 0) {
					booleanValue = ColumnDataUtil.getMatchedData(distinctData, criteriaValue);
				} 
			}

		}

		if(booleanValue==null && RAZUtil.canUseDefaultValuesForBooleanColumn()){

			Boolean isBooleanTrue = isBooleanDataTrue(criteriaValue);

			if(isBooleanTrue!=null){

				if(isBooleanTrue){

					booleanValue = RAZUtil.getDefaultBooleanTrueValue();
				}else{

					booleanValue = RAZUtil.getDefaultBooleanFalseValue();
				}
			}
		}
		
		return booleanValue;
	}

	/**
	 * Tries each positive value in the order of BOOLEAN_POSITIVE_VALUES and returns the first
	 * stored value that matches.
	 */
	public static String getBooleanTrueValue(MetaDataInfo columnDetails, DBDetails dBDetails) throws InstantiationException, IllegalAccessException, Exception {

		ColumnData columnData = PrimaryColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), Boolean.FALSE, dBDetails);
		
		if (columnData != null){
			if((columnData instanceof StringColumnData)){
				StringColumnData stringColumnData = (StringColumnData) columnData;
				String[] distinctData = stringColumnData.getDistinctData();

				if (distinctData!=null && distinctData.length > 0) {

					String booleanValue = null;

					for(String booleanPosVal : ColumnValueConstants.BOOLEAN_POSITIVE_VALUES){

						booleanValue = ColumnDataUtil.getMatchedData(distinctData, booleanPosVal);

						if(booleanValue!=null){

							return booleanValue;
						}
					}

					// Once the column has distinct values, the configured default is not
					// consulted, so a column with no positive match returns null here.
					return booleanValue;
				}
			}
		}
		
		// Reached only when the column data is missing, not string data, or has no distinct
		// values.
		if (RAZUtil.canUseDefaultValuesForBooleanColumn()) {

			return RAZUtil.getDefaultBooleanTrueValue();
		}

		return null;
	}


	/**
	 * The returned list holds exactly one criterion: the matching stored value, or the original
	 * text when there is no match or no distinct data.
	 */
	public static List<StringIndvCriteria> getStringCriteria(String orgCriteria, MetaDataInfo columnDetails, DBDetails dBDetails)
	throws InstantiationException, IllegalAccessException, Exception {
		List<StringIndvCriteria> stringIndvCriteria;
		stringIndvCriteria = new ArrayList<>();
		
		ColumnData columnData = PrimaryColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), Boolean.FALSE, dBDetails);

		StringIndvCriteria stringIndcCriterion;
		// The cast requires the column's data to be StringColumnData.
		StringColumnData stringColumnData = (StringColumnData) columnData;
		String[] distinctDataSet = stringColumnData.getDistinctData();
		if (distinctDataSet.length > 0) {

			String targetCriteria = ColumnDataUtil.getMatchedData(distinctDataSet, orgCriteria);
			if (targetCriteria == null) {
				// Keeping the original text means the filter is still applied even when no stored
				// value matches.
				targetCriteria = orgCriteria;
			}
			stringIndcCriterion = new StringIndvCriteria();
			stringIndcCriterion.setStringValue(targetCriteria);

			stringIndvCriteria.add(stringIndcCriterion);
		}else{
			stringIndcCriterion = new StringIndvCriteria();
			stringIndcCriterion.setStringValue(orgCriteria);

			stringIndvCriteria.add(stringIndcCriterion);
		}
		return stringIndvCriteria;
	}
}
