/*
 * Builds date-criteria suggestions for autosuggestion as a map from each date column's metadata to
 * a SuggestionValueHolder of candidate values. The public getDeDuplicatedDateCriteria entry reads
 * the date-function spans already in the query and the criteria values already entered. It then
 * hands off to getDateCriteria, which derives value ranges from each column's DateCriteriaHolder
 * calendars, or to getRelativeDateCriteria for relative-date phrases. Every path filters
 * candidates by the typed prefix, removes values already present, and writes one entry per column
 * into a single map that callers may pass in and have filled in place.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.MetaDataInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * Each suggested value set replaces any earlier entry for the same column in the shared map, so
 * the last criteria type processed for a column wins.
 */
public class DateCriteriaSuggester extends CriteriaSuggester {
	
	private static final Logger LOGGER = Logger.getLogger(DateCriteriaSuggester.class.getName());
	
	
    /**
     * Passes no next-column map and no partial query, so only the already-matched criteria key
     * columns can produce range suggestions; otherwise the relative fallback gets null columns and
     * the caller's map comes back unchanged.
     */
    public Map<MetaDataInfo, SuggestionValueHolder> getDeDuplicatedDateCriteria( List<GroupInfo> groupInfoList, MetaDataInfo[] colEntityMetaDataInformation, ASSpan[] asSpans, String targetDateCriteria, String targetDateCriteriaType, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, Boolean areAlternateSuggestions, Map<MetaDataInfo, SuggestionValueHolder> dateCriteriaVsColsDetail, Long zdbid, Long clusterId, HttpServletRequest request ) throws IllegalAccessException, Exception {
		return getDeDuplicatedDateCriteria(groupInfoList, colEntityMetaDataInformation, null, asSpans, targetDateCriteria, targetDateCriteriaType, spanWiseMetaDataInformation, null, areAlternateSuggestions, dateCriteriaVsColsDetail, zdbid, clusterId, request);
	}
	
	
    /**
     * Passes a null result map, so the overload below creates a fresh LinkedHashMap instead of
     * adding to an existing one.
     */
    public Map<MetaDataInfo, SuggestionValueHolder> getDeDuplicatedDateCriteria( List<GroupInfo> groupInfoList, MetaDataInfo[] colEntityMetaDataInformation, Map<String, MetaDataInfo[]> nextColumnEntityMetaDataInformation, ASSpan[] asSpans, String targetDateCriteria, String targetDateCriteriaType, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, String partialEnteredQuery, Boolean areAlternateSuggestions, Long zdbid, Long clusterId, HttpServletRequest request ) throws IllegalAccessException, Exception {
		return getDeDuplicatedDateCriteria(groupInfoList, colEntityMetaDataInformation, nextColumnEntityMetaDataInformation, asSpans, targetDateCriteria, targetDateCriteriaType, spanWiseMetaDataInformation,partialEnteredQuery, areAlternateSuggestions, null, zdbid, clusterId, request);
	}

	
	public Map<MetaDataInfo, SuggestionValueHolder> getDeDuplicatedDateCriteria( 
			List<GroupInfo> groupInfoList, MetaDataInfo[] colEntityMetaDataInformation, Map<String, MetaDataInfo[]> nextColumnEntityMetaDataInformation,  ASSpan[] asSpans, String targetDateCriteria, String targetDateCriteriaType, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, String partialEnteredQuery, Boolean areAlternateSuggestions, Map<MetaDataInfo, SuggestionValueHolder> dateCriteriaVsColsDetail, Long zdbid, Long clusterId, HttpServletRequest request ) throws IllegalAccessException, Exception {
		// Any exception from the steps below is logged and turned into an empty map. A map
		// supplied by the caller may already hold entries added before the failure.
		try {
			
			List<String> existingDateCriteria = new ArrayList<String>();
	        // The empty list is handed in along with the key type, and the same list later serves
	        // as the values to exclude from every suggestion set.
	        MetaDataInfo[] criteriaKeyMetaDataInformation = getCriteriaKeyColumDetails( groupInfoList, colEntityMetaDataInformation, asSpans, spanWiseMetaDataInformation, existingDateCriteria, "datecriteriakey", Boolean.FALSE );
	        Set<String> existingDateFunctions = getExistingDateFunctions(groupInfoList, asSpans);
	        // A template is blocked when any date function already in the query lists this
	        // criteria type as restricted.
	        Boolean isDateCriteriaTemplatePossible = isDateCriteriaTemplatePossible(targetDateCriteriaType, existingDateFunctions);
	        // The first choice is the columns already tied to a date criteria key in the query,
	        // which get range-based suggestions.
	        if ( criteriaKeyMetaDataInformation.length > 0 && isDateCriteriaTemplatePossible ) {
	        	return getDateCriteria(targetDateCriteria, targetDateCriteriaType, criteriaKeyMetaDataInformation, existingDateCriteria, existingDateFunctions, partialEnteredQuery, areAlternateSuggestions, dateCriteriaVsColsDetail, zdbid, clusterId, request);
	        }
	        // With a non-empty typed prefix, columns come from the next-column map's
	        // "datecriteriakey" entry. This branch reads that map without a null check, so callers
	        // taking it must supply the map.
	        if ( partialEnteredQuery != null && !partialEnteredQuery.isEmpty() && isDateCriteriaTemplatePossible ) {
	        	MetaDataInfo[] dateCriteriaPossibleMetaDataInformation = nextColumnEntityMetaDataInformation.get("datecriteriakey");
		        return getDateCriteria(targetDateCriteria, targetDateCriteriaType, dateCriteriaPossibleMetaDataInformation, existingDateCriteria, existingDateFunctions, partialEnteredQuery, areAlternateSuggestions, dateCriteriaVsColsDetail, zdbid, clusterId, request);
	        }
	        // The fallback does not consult the template check and only yields relative-date
	        // values. A null map or a missing key gives null columns and so no entries.
	        MetaDataInfo[] dateCriteriaPossibleMetaDataInformation = nextColumnEntityMetaDataInformation != null ? nextColumnEntityMetaDataInformation.get("datecriteriakey") : null;
	        return getRelativeDateCriteria(targetDateCriteria, targetDateCriteriaType, dateCriteriaPossibleMetaDataInformation, existingDateCriteria, existingDateFunctions, partialEnteredQuery, areAlternateSuggestions, dateCriteriaVsColsDetail, zdbid, request);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Some error occured while trying to find the suggestions for date criteria ", e);
			return new LinkedHashMap<>();
		}
	}

	/**
	 * Stops at the first date function whose restricted set contains the template. A null
	 * restricted set is treated as no restriction, and an empty function set always allows the
	 * template.
	 */
	private Boolean isDateCriteriaTemplatePossible(String template, Set<String> dateFunctions) {
		for( String dateFunction: dateFunctions ) {
			Set<String> restrictedDateCriteria = ASUtil.getRestrictedDateCriteriaTemplateForDateFunctions(dateFunction);
			if( restrictedDateCriteria != null && restrictedDateCriteria.contains(template) ) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * Collects the type of each date function span referenced by a group. Groups with a null or
	 * too-large span index are skipped, and values that ASUtil cannot type are dropped. Duplicates
	 * collapse because the result is a set.
	 */
	private Set<String> getExistingDateFunctions(List<GroupInfo> groupInfoList, ASSpan[] asSpans) {
		Set<String> existingDateFunctions = new HashSet<String>();
		if ( groupInfoList != null ) {
        	for ( GroupInfo groupInfo: groupInfoList ) {
                Integer asSpanIndex = groupInfo.getASSpanIndex();
                // Only the upper bound is checked, so span indices are expected to be
                // non-negative.
                if ( asSpanIndex != null && asSpanIndex < asSpans.length ) {
                	ASSpan asSpan = asSpans[asSpanIndex];
                    if ( asSpan.getSpanType().equals( "datefunction" ) ) {
                    	String functionValue = asSpan.getSpanValue();
                    	String functionValueType = ASUtil.getDateFunctionType(functionValue);
                        if ( functionValueType != null )	existingDateFunctions.add(functionValueType);
                    }
                }
            }

        }
		return existingDateFunctions;
	}

	
	/**
	 * Adds to the given map or a new one. Only the "relativedate" type writes entries; any other
	 * type, or null columns, returns the map untouched.
	 */
	public Map<MetaDataInfo, SuggestionValueHolder> getRelativeDateCriteria( String targetDateCriteria, String targetDateCriteriaType, MetaDataInfo[] columnsDetail, List<String> existingCriteriaValues, Set<String> existingDateFunctions, String partialEnteredQuery, Boolean areAlternateSuggestions, Map<MetaDataInfo, SuggestionValueHolder> dateCriteriaVsColsDetail, Long zdbid, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception {
		if( dateCriteriaVsColsDetail == null )	dateCriteriaVsColsDetail = new LinkedHashMap<MetaDataInfo, SuggestionValueHolder>();
		if( columnsDetail != null ) {
			for (MetaDataInfo columnDetails : columnsDetail) {
				updateRelativeDateCriteriaValues(targetDateCriteriaType, columnDetails, existingCriteriaValues, existingDateFunctions, partialEnteredQuery, dateCriteriaVsColsDetail);
			}
		}
		return dateCriteriaVsColsDetail;
	}
	
	/**
	 * Each column gets a DateCriteriaHolder that supplies start and end calendars for its data
	 * range. There are three branches. Alternate suggestions and a typed prefix both run the full
	 * per-type update. Without alternates and without a prefix, only the "year" type produces
	 * entries, listing every year in the range.
	 */
	public Map<MetaDataInfo, SuggestionValueHolder> getDateCriteria( String targetDateCriteria, String targetDateCriteriaType, MetaDataInfo[] columnsDetail, List<String> existingCriteriaValues, Set<String> existingDateFunctions, String partialEnteredQuery, Boolean areAlternateSuggestions, Map<MetaDataInfo, SuggestionValueHolder> dateCriteriaVsColsDetail, Long zdbid, Long clusterId, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception {
		if( dateCriteriaVsColsDetail == null )	dateCriteriaVsColsDetail = new LinkedHashMap<MetaDataInfo, SuggestionValueHolder>();
		// The Boolean is unboxed here, so it must not be null.
		if( areAlternateSuggestions ) {
			if( columnsDetail != null ) {
				for (MetaDataInfo columnDetails : columnsDetail) {
					DateCriteriaHolder dateCriteriaHolder = new DateCriteriaHolder( columnDetails, targetDateCriteriaType, partialEnteredQuery, zdbid, clusterId, request );
					Calendar startCalendar = dateCriteriaHolder.getStartCalendar();
					Calendar endCalendar = dateCriteriaHolder.getEndCalendar();
					updateDateCriteriaValues(partialEnteredQuery, targetDateCriteriaType, columnDetails, startCalendar, endCalendar, existingCriteriaValues, existingDateFunctions, dateCriteriaVsColsDetail);
				}
			}
		}
		else if( partialEnteredQuery == null ) {
			// This branch iterates columnsDetail without a null check, unlike the other two.
			for (MetaDataInfo columnsDetails : columnsDetail) {
				DateCriteriaHolder dateCriteriaHolder = new DateCriteriaHolder( columnsDetails, targetDateCriteriaType, partialEnteredQuery, zdbid, clusterId, request );
				Calendar startCalendar = dateCriteriaHolder.getStartCalendar();
				Calendar endCalendar = dateCriteriaHolder.getEndCalendar();
				if( targetDateCriteriaType.equals( "year" ) ) {
					// For example, calendars in 2019 and 2022 give "2019" through "2022". An
					// existing value "2020" then leaves "2019", "2021" and "2022".
					LinkedHashSet<String> years = getYears(startCalendar, endCalendar);
					years.removeAll(existingCriteriaValues);
					updateDateCriteriaSuggestionMap(years, columnsDetails, dateCriteriaVsColsDetail);
				}
			}
		}
		else {
			if( columnsDetail != null && columnsDetail.length > 0 ) {
				for (MetaDataInfo columnDetails : columnsDetail ) {
					DateCriteriaHolder dateCriteriaHolder = new DateCriteriaHolder( columnDetails, targetDateCriteriaType, partialEnteredQuery, zdbid, clusterId, request );
					Calendar startCalendar = dateCriteriaHolder.getStartCalendar();
					Calendar endCalendar = dateCriteriaHolder.getEndCalendar();
					updateDateCriteriaValues(partialEnteredQuery, targetDateCriteriaType, columnDetails, startCalendar, endCalendar, existingCriteriaValues, existingDateFunctions, dateCriteriaVsColsDetail);
				}
			}
		}
		return dateCriteriaVsColsDetail;
	}

	private void updateDateCriteriaValues(String partialEnteredQuery,
			String dateCriteriaType, MetaDataInfo columnDetails,
			Calendar startCalendar, Calendar endCalendar, List<String> existingCriteriaValues, Set<String> existingDateFunctions, Map<MetaDataInfo, SuggestionValueHolder> dateCriteriaVsColsDetail ) throws IllegalAccessException, Exception {
		// Dispatches on criteria type. An unknown type adds nothing. The seasonal, implicit and
		// weekname cases ignore the calendars and so add an entry even when they are null.
		switch ( dateCriteriaType ) {
		case "year":
		{
			// Year suggestions need both ends of the range; without them the column gets no entry
			// for this type.
			if( startCalendar != null && endCalendar != null ) {
				LinkedHashSet<String> years = new LinkedHashSet<String>();
				if ( partialEnteredQuery != null ) {
					String lowerCasedPartialEnteredQuery = partialEnteredQuery.toLowerCase();
					// Lower-casing does not affect digit-only years, but it keeps the prefix
					// handling consistent with the text cases.
					years = getYears(startCalendar, endCalendar, lowerCasedPartialEnteredQuery);
				} else {
					years = getYears(startCalendar, endCalendar);
				}
				years.removeAll(existingCriteriaValues);
				updateDateCriteriaSuggestionMap(years, columnDetails, dateCriteriaVsColsDetail);
			}
		}

		break;
		case "month_year":
		{
			if( startCalendar != null && endCalendar != null ) {
				LinkedHashSet<String> absMonths = new LinkedHashSet<String>();
				if ( partialEnteredQuery != null ) {
					String lowerCasedPartialEnteredQuery = partialEnteredQuery.toLowerCase();
					// The prefix is lower-cased here because getAbsMonths compares it as given
					// against lower-cased month names.
					absMonths = getAbsMonths(startCalendar, endCalendar, lowerCasedPartialEnteredQuery);
				} else {
					absMonths = getAbsMonths(startCalendar, endCalendar);
				}
				// Existing entries are normalised token by token through getStdMonth before
				// removal. That way, an existing month written in a different form still matches
				// the "Name year" strings built by getAbsMonths.
				ArrayList<String> stdAbsExistingMonths = getStdAbsMonths(existingCriteriaValues);
				absMonths.removeAll(stdAbsExistingMonths);
				updateDateCriteriaSuggestionMap(absMonths, columnDetails, dateCriteriaVsColsDetail);
			}
		}


		break;
		case "month":
		{
			// Month suggestions come from a fixed seasonal list, filtered by prefix, not from the
			// column's date range.
			LinkedHashSet<String> weekNames = getDateCriteriaValues(partialEnteredQuery, DateCriteriaSuggesterUtil.getSeasonalMonthsSet(), DateCriteriaSuggesterConstants.SEASONAL_MONTHS_SUGGESTIONS );
			weekNames.removeAll(existingCriteriaValues);
			updateDateCriteriaSuggestionMap(weekNames, columnDetails, dateCriteriaVsColsDetail);
		}
		break;
		case "week":
		{
			// Unlike the other fixed lists, the week array comes from a util method rather than a
			// constant.
			LinkedHashSet<String> seasonalWeeks = getDateCriteriaValues(partialEnteredQuery, DateCriteriaSuggesterUtil.getSeasonalWeeksSet(), DateCriteriaSuggesterUtil.getSeasonalWeekSuggestions() );
			seasonalWeeks.removeAll(existingCriteriaValues);
			updateDateCriteriaSuggestionMap(seasonalWeeks, columnDetails, dateCriteriaVsColsDetail);
		}
		break;
		case "quarter":
		{
			LinkedHashSet<String> weekNames = getDateCriteriaValues(partialEnteredQuery, DateCriteriaSuggesterUtil.getSeasonalQuartersSet(), DateCriteriaSuggesterConstants.SEASONAL_QUARTERS_SUGGESTIONS );
			weekNames.removeAll(existingCriteriaValues);
			updateDateCriteriaSuggestionMap(weekNames, columnDetails, dateCriteriaVsColsDetail);
		}
		break;
		case "implicit":
		{
			LinkedHashSet<String> implicitValues = getDateCriteriaValues(partialEnteredQuery, DateCriteriaSuggesterUtil.getImplicitDatesSet(), DateCriteriaSuggesterConstants.IMPLICITDATE_SUGGESTIONS );
			implicitValues.removeAll(existingCriteriaValues);
			updateDateCriteriaSuggestionMap(implicitValues, columnDetails, dateCriteriaVsColsDetail);
		}
		break;
		case "weekname":
		{
			LinkedHashSet<String> weekNames = getDateCriteriaValues(partialEnteredQuery, DateCriteriaSuggesterUtil.getWeeknamesSet(), DateCriteriaSuggesterConstants.WEEKNAMES_SUGGESTIONS );
			weekNames.removeAll(existingCriteriaValues);
			updateDateCriteriaSuggestionMap(weekNames, columnDetails, dateCriteriaVsColsDetail);
		}
		break;
		case "relativedate":
			// Delegates so that relative dates use the same function-aware list as
			// getRelativeDateCriteria.
			updateRelativeDateCriteriaValues(dateCriteriaType, columnDetails, existingCriteriaValues, existingDateFunctions, partialEnteredQuery, dateCriteriaVsColsDetail);
			break;
		}
	}

	private void updateRelativeDateCriteriaValues(String targetDateCriteriaType, MetaDataInfo columnDetails, List<String> existingCriteriaValues, Set<String> existingDateFunctions, String partialEnteredQuery, Map<MetaDataInfo, SuggestionValueHolder> dateCriteriaVsColsDetail ) throws InstantiationException, IllegalAccessException, Exception {
		switch ( targetDateCriteriaType ) {
			case "relativedate":
			{
				// The candidate list depends on which date functions are already in the query, and
				// may be empty.
				String[]  relativeDateCriteria = getDefinedRelativeDateCriteria(existingDateFunctions);
				// A LinkedHashSet keeps the array's order for the no-prefix case, where the set is
				// returned as is.
				LinkedHashSet<String> relativeDateCriteriaSet = new LinkedHashSet<String>(Arrays.asList(relativeDateCriteria));
				LinkedHashSet<String> relativeDates = getDateCriteriaValues(partialEnteredQuery, relativeDateCriteriaSet, relativeDateCriteria);
				relativeDates.removeAll(existingCriteriaValues);
				updateDateCriteriaSuggestionMap( relativeDates, columnDetails, dateCriteriaVsColsDetail );
			}
			break;
		}
	}


	/**
	 * Checks are ordered, so the first matching function wins. For example, a set holding "year"
	 * and "hour" yields the hour list because "hour" is tested first. Functions matching none of
	 * the checks give an empty array, which means no relative suggestions.
	 */
	private String[] getDefinedRelativeDateCriteria(Set<String> existingDateFunctions) {
		if (existingDateFunctions.isEmpty()) 	return DateCriteriaSuggesterConstants.RELATIVEDATES_SUGGESTIONS;
		if ( existingDateFunctions.contains("hour") ) 	return DateCriteriaSuggesterConstants.RELATIVEDATES_SUGGESTIONS_HOUR_FUNCTION;
		if( existingDateFunctions.contains( "day" ) || existingDateFunctions.contains( "fulldate" ) || existingDateFunctions.contains( "datetime" ) ) 	return DateCriteriaSuggesterConstants.RELATIVEDATES_SUGGESTIONS_DAY_FUNCTION;
		if( existingDateFunctions.contains( "absweek" ) || existingDateFunctions.contains( "week" ) ) 	return DateCriteriaSuggesterConstants.RELATIVEDATES_SUGGESTIONS_WEEK_FUNCTION;
		if( existingDateFunctions.contains( "absmonth" ) || existingDateFunctions.contains( "month" ) ) 	return DateCriteriaSuggesterConstants.RELATIVEDATES_SUGGESTIONS_MONTH_FUNCTION;
		if( existingDateFunctions.contains( "absquarter" ) || existingDateFunctions.contains( "quarter" ) ) 	return DateCriteriaSuggesterConstants.RELATIVEDATES_SUGGESTIONS_QUARTER_FUNCTION;
		if( existingDateFunctions.contains( "year" ) ) 	return DateCriteriaSuggesterConstants.RELATIVEDATES_SUGGESTIONS_YEAR_FUNCTION;
		return new String[0];
	}


	/**
	 * Stores the set directly in a new holder under the column key, overwriting any previous
	 * entry. An empty set is still stored, so the column appears with no values.
	 */
	private void updateDateCriteriaSuggestionMap(
			LinkedHashSet<String> dateCriteria, MetaDataInfo colDetails,
			Map<MetaDataInfo, SuggestionValueHolder> criteriaSuggestionMap) {

		SuggestionValueHolder criteriaHolder = new SuggestionValueHolder();
		criteriaHolder.setValues(dateCriteria);
		criteriaSuggestionMap.put(colDetails, criteriaHolder);
	}

	/**
	 * Splits each value on single spaces and substitutes getStdMonth's result for tokens it
	 * recognises, keeping other tokens unchanged. The trailing space from the last append is
	 * trimmed away.
	 */
	private ArrayList<String> getStdAbsMonths(List<String> absMonths) {
		ArrayList<String> stdAbsMonths = new ArrayList<String>();
		for (int i = 0; i < absMonths.size(); i++) {
			String[] monthTokens = absMonths.get(i).split(" ");
			StringBuilder absMonthBuilder = new StringBuilder("");
			for (String monthToken : monthTokens) {
				String value = DateCriteriaSuggesterUtil.getStdMonth(monthToken);
				if (value == null)
					absMonthBuilder.append(monthToken).append(" ");
				else
					absMonthBuilder.append(value).append(" ");
			}
			stdAbsMonths.add(absMonthBuilder.toString().trim());
		}
		return stdAbsMonths;
	}

	/**
	 * Same as the three-argument form with no prefix, so every year in the range is returned.
	 */
	private LinkedHashSet<String> getYears( Calendar startCalendar, Calendar endCalendar ) {
		return getYears(startCalendar, endCalendar, null);
	}
	/**
	 * Returns years from the start calendar's year to the end calendar's year inclusive, in
	 * ascending order. For example, 2015 to 2024 with prefix "202" gives "2020" to "2024". An end
	 * year before the start year, or a null calendar, gives an empty set.
	 */
	private LinkedHashSet<String> getYears( Calendar startCalendar, Calendar endCalendar, String partialEnteredQuery ) {
		LinkedHashSet<String> years = new LinkedHashSet<String>();
		if( startCalendar != null && endCalendar != null ) {
			int startYear = startCalendar.get(Calendar.YEAR);
			int endYear = endCalendar.get(Calendar.YEAR);
			if (partialEnteredQuery == null) {
				for (int i = startYear; i <= endYear; i++) {
					years.add( String.valueOf( i ) );
				}
			} else {
				for (int i = startYear; i <= endYear; i++) {
					String yearInString = i+"";
					if (yearInString.startsWith(partialEnteredQuery)) {
						years.add( String.valueOf( i ) );
					}
				}
			}
		}
		return years;
	}
	
	/**
	 * With no prefix, returns the given set itself rather than a copy, so callers' later removeAll
	 * acts on that object. With a prefix, matches case-insensitively against the array. It keeps
	 * array order and original casing, and ignores the set. An empty prefix keeps every array
	 * entry.
	 */
	private LinkedHashSet<String> getDateCriteriaValues( String partialDateCriteria, LinkedHashSet<String> seasonalDateCriteriaSet, String[] seasonalDateCriteria ) {
		if ( partialDateCriteria == null )	return seasonalDateCriteriaSet;
		String lowerCasedPartialDateCriteria = partialDateCriteria.toLowerCase();
		LinkedHashSet<String> relativeDateSuggestions = new LinkedHashSet<String>();
		for( String seasonalDateCriterion : seasonalDateCriteria ) {
			if ( seasonalDateCriterion.toLowerCase().startsWith(lowerCasedPartialDateCriteria) ) {
				relativeDateSuggestions.add(seasonalDateCriterion);
			}
		}
		return relativeDateSuggestions;
	}
	
	/**
	 * Same as the three-argument form with no prefix filter.
	 */
	private LinkedHashSet<String> getAbsMonths( Calendar startCalendar, Calendar endCalendar ) {
		return getAbsMonths(startCalendar, endCalendar, null);
	}

	/**
	 * Calendar.MONTH is zero-based, so it indexes MONTH_NAMES directly. The start year runs from
	 * the start month to the end of the array, the end year through the end month, and years
	 * in between take every name. For example, March 2021 to February 2023 yields the 2021 names
	 * from index 2, all twelve for 2022, and indices 0 and 1 for 2023. The prefix is compared as
	 * given, so callers pass it already lower-cased, and both calendars must be non-null.
	 */
	private LinkedHashSet<String> getAbsMonths( Calendar startCalendar, Calendar endCalendar, String partialEnteredQuery ) {
		int startYear = startCalendar.get(Calendar.YEAR);
		int endYear = endCalendar.get(Calendar.YEAR);

		int startMonth = startCalendar.get(Calendar.MONTH);
		int endMonth = endCalendar.get(Calendar.MONTH);
		LinkedHashSet<String> absMonths = new LinkedHashSet<String>();
		// An end year earlier than the start year skips the loop and yields an empty set.
		for (int i = startYear; i <= endYear; i++) {
			if (i == startYear) {
				// When the range starts and ends in the same year, the bound is the end month. For
				// example, May to August 2022 gives indices 4 to 7, and an end month before the
				// start month gives nothing.
				for (int j = startMonth; j < (i == endYear ? endMonth + 1 : DateCriteriaSuggesterConstants.MONTH_NAMES.length); j++) {
					if (partialEnteredQuery == null)
						absMonths.add(DateCriteriaSuggesterConstants.MONTH_NAMES[j] + " " + i);
					else {
						if (DateCriteriaSuggesterConstants.MONTH_NAMES[j].toLowerCase().startsWith(partialEnteredQuery)) {
							absMonths.add(DateCriteriaSuggesterConstants.MONTH_NAMES[j] + " " + i);
						}
					}
				}
			} else if (i == endYear){
				for (int j = 0; j <= endMonth; j++) {
					if (partialEnteredQuery == null)
						absMonths.add(DateCriteriaSuggesterConstants.MONTH_NAMES[j] + " " + i);
					else {
						if (DateCriteriaSuggesterConstants.MONTH_NAMES[j].toLowerCase().startsWith(partialEnteredQuery)) {
							absMonths.add(DateCriteriaSuggesterConstants.MONTH_NAMES[j] + " " + i);
						}
					}
				}
			} else {
				// Years strictly between start and end take all twelve names, still filtered by
				// prefix.
				for (String monthName : DateCriteriaSuggesterConstants.MONTH_NAMES) {
					if (partialEnteredQuery == null)
						absMonths.add(monthName + " " + i);
					else {
						if (monthName.toLowerCase().startsWith(partialEnteredQuery))
							absMonths.add(monthName + " " + i);
					}
				}
			}
		}
		return absMonths;
	}
	
	/**
	 * Gives the default values for a criteria type. "year", "month_year", "week" and any unknown
	 * type return an empty array.
	 */
	public static String[] getDefaultDateCriteria(String dateCriteriaType) {
		switch( dateCriteriaType ) {
		case "relativedate":
			return DateCriteriaSuggesterConstants.DEFAULT_RELATIVEDATE;
		case "implicit":
			return DateCriteriaSuggesterConstants.DEFAULT_IMPLICITDATE;
		case "month":
			return DateCriteriaSuggesterConstants.DEFAULT_MONTH;
		case "weekname":
			return DateCriteriaSuggesterConstants.DEFAULT_WEEKNAME;
		case "quarter":
			return DateCriteriaSuggesterConstants.DEFAULT_QUARTER;
		default: return new String[] {};
		}
	}

}
