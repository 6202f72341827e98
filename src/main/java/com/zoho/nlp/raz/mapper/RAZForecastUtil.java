/*
 * Static helpers that pick default forecast sizes and relative date filters for each DateType, and
 * choose date granularities for trend output. getDateType turns a date-function string into a
 * DateType. That type then keys the default range, limit and filter lookups and the calendar
 * truncation. getDateFilterStringArr builds on the filter defaults and rounds the variable range,
 * then returns the narrated "last N units" filter split into words. getDatesOccurenceCount sums
 * date criteria into a count and a type, and getNextDateTypeForTrend uses that pair with the
 * fixed-length units of getSeconds to pick a type when the count is small. No mutable state is
 * shared; the trend type list is filled once in the static block.
 */
package com.zoho.nlp.raz.mapper;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.RelativeDateFormat;
import com.zoho.nlp.narration.xml.RelativeDateFormat.Type;
import com.zoho.nlp.raz.narration.DateNarrationUtil;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria.DateType;
import com.zoho.nlp.translation.translator.forecast.ForeCastDateCriteria;
import com.zoho.nlp.translation.translator.forecast.ForeCastDateCriteria.ForecastDateType;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class RAZForecastUtil {

	/**
	 * Per-type default forecast ranges; getDefaultForecastRange returns only the generic
	 * DEFAULT_FORECAST_RANGE, so the per-type values are not read by this class.
	 */
	public static final Integer 
								DEFAULT_FORECAST_RANGE_FOR_YEAR = 5,
								DEFAULT_FORECAST_RANGE_FOR_QUARTER = 4,
								DEFAULT_FORECAST_RANGE_FOR_MONTH = 5,
								DEFAULT_FORECAST_RANGE_FOR_WEEK = 8,
								DEFAULT_FORECAST_RANGE_FOR_DAY = 10,
								DEFAULT_FORECAST_RANGE_FOR_HOUR = 12,
								DEFAULT_FORECAST_RANGE = 5;

	public static final Integer DEFAULT_IGNORE_RANGE = 1;

	public static final Integer DEFAULT_CONFIDENCE_PERCENTAGE = 100;

	/**
	 * Constants for getSeconds method
	 */

	private static final int
								DAYS_IN_QUARTER = 90,
								DAYS_IN_MONTH = 30,
								DAYS_IN_WEEK = 7,
								SECONDS_IN_MINUTE = 60,
								MINUTES_IN_HOUR = 60,
								HOURS_IN_DAY = 24,
								DAYS_IN_YEAR = 365
								;


	/**
	 * Base filter sizes for getDateFilterStringArr; the unit they count differs by type (years for
	 * YEAR, QUARTER and MONTH, months for WEEK and DAY, days for HOUR).
	 */
	public static final Integer 
								DEFAULT_FORECAST_FILTER_VALUE_FOR_YEAR = 10,
								DEFAULT_FORECAST_FILTER_VALUE_FOR_QUARTER = 5,
								DEFAULT_FORECAST_FILTER_VALUE_FOR_MONTH = 3,
								DEFAULT_FORECAST_FILTER_VALUE_FOR_WEEK = 12,
								DEFAULT_FORECAST_FILTER_VALUE_FOR_DAY = 3,
								DEFAULT_FORECAST_FILTER_VALUE_FOR_HOUR = 30,
								DEFAULT_FORECAST_FILTER_VALUE = 100
								;

	/**
	 * Quarter limit is scaled by 12, so it is 5 * 12 = 60; the other types reuse their filter
	 * value, and 20 applies to untyped or other types.
	 */
	public static final Integer
								DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_YEAR = DEFAULT_FORECAST_FILTER_VALUE_FOR_YEAR,
								DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_QUARTER = DEFAULT_FORECAST_FILTER_VALUE_FOR_QUARTER * 12,
								DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_MONTH = DEFAULT_FORECAST_FILTER_VALUE_FOR_MONTH,
								DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_WEEK = DEFAULT_FORECAST_FILTER_VALUE_FOR_WEEK,
								DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_DAY = DEFAULT_FORECAST_FILTER_VALUE_FOR_DAY,
								DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_HOUR = DEFAULT_FORECAST_FILTER_VALUE_FOR_HOUR,
								DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT = 20;

	/**
	 * Candidate granularities for getNextDateTypeForTrend; WEEK is not listed, so it is never
	 * chosen as a finer trend type.
	 */
	private static final ArrayList<DateType> SUPPORTED_DATEFUNCTIONS_FOR_TREND = new ArrayList<>();

	static {
		SUPPORTED_DATEFUNCTIONS_FOR_TREND.add(DateType.YEAR);
		SUPPORTED_DATEFUNCTIONS_FOR_TREND.add(DateType.QUARTER);
		SUPPORTED_DATEFUNCTIONS_FOR_TREND.add(DateType.MONTH);
		SUPPORTED_DATEFUNCTIONS_FOR_TREND.add(DateType.DAY);
		SUPPORTED_DATEFUNCTIONS_FOR_TREND.add(DateType.HOUR);
	}

	private static final Integer DEFAULT_TREND_DATES_VALUE = 5;

	/**
	 * Bounds, inclusive, on how many finer units a trend should span.
	 */
	private static final Long
								MAXIMUM_THRESHOLD_DATE_COUNT_FOR_TREND = 12L,
								MINIMUM_THRESHOLD_DATE_COUNT_FOR_TREND = 3L;


	/**
	 * Both arguments are ignored, so every caller gets 5.
	 */
	public static int getDefaultForecastRange(DateType dateType, int ignoreLastRange) {	

		return DEFAULT_FORECAST_RANGE;

	}

	/**
	 * A null or unlisted type, such as SECOND or MINUTE, falls back to 20.
	 */
	public static int getDefaultForecastVariableRangeLimit(DateType dateType) {

		if(dateType != null) {

			switch(dateType) {
			case YEAR : 
				return DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_YEAR;
			case QUARTER : 
				return DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_QUARTER;
			case MONTH : 
				return DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_MONTH;
			case WEEK : 
				return DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_WEEK;
			case DAY : 
				return DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_DAY;	
			case HOUR : 
				return DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT_FOR_HOUR;
			default :
				return DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT;
			}

		} else {

			return DEFAULT_FORECAST_VARIABLE_RANGE_LIMIT;
		}
	}



	/**
	 * A null or unlisted type falls back to 100.
	 */
	public static int getDefaultForecastFilterVal(DateType dateType) {

		if(dateType != null) {

			switch(dateType) {
			case YEAR : 
				return DEFAULT_FORECAST_FILTER_VALUE_FOR_YEAR;
			case QUARTER : 
				return DEFAULT_FORECAST_FILTER_VALUE_FOR_QUARTER;
			case MONTH : 
				return DEFAULT_FORECAST_FILTER_VALUE_FOR_MONTH;
			case WEEK : 
				return DEFAULT_FORECAST_FILTER_VALUE_FOR_WEEK;
			case DAY : 
				return DEFAULT_FORECAST_FILTER_VALUE_FOR_DAY;
			case HOUR : 
				return DEFAULT_FORECAST_FILTER_VALUE_FOR_HOUR;
			default :
				return DEFAULT_FORECAST_FILTER_VALUE;
			}

		} else {

			return DEFAULT_FORECAST_FILTER_VALUE;
		}
	}


	/**
	 * Matching ignores case, and "fulldate" maps to DAY. Any other string, null included, yields
	 * null; no string maps to HOUR.
	 */
	public static DateType getDateType(String dateFunction) {

		if(dateFunction != null) {

			if(dateFunction.equalsIgnoreCase("year")) {

				return DateType.YEAR;

			} else if(dateFunction.equalsIgnoreCase("absmonth")) {

				return DateType.MONTH;

			} else if(dateFunction.equalsIgnoreCase("absweek")) {

				return DateType.WEEK;

			} else if(dateFunction.equalsIgnoreCase("absquarter")) {

				return DateType.QUARTER;

			} else if(dateFunction.equalsIgnoreCase("fulldate")) {

				return DateType.DAY;

			} 
		}

		return null;
	}


	/**
	 * Mutates columnDateEndCalendar in place to the start of its period. Only YEAR reads
	 * currentCalender, and types without a case, such as SECOND, leave it unchanged.
	 */
	public static void updateDateColumnValue(Calendar columnDateEndCalendar, Calendar currentCalender, DateType dateType) {

		if(dateType != null) {

			switch(dateType) {
			case YEAR : 

				int currentMonth = currentCalender.get(Calendar.MONTH);
								
				int currentDay = currentCalender.get(Calendar.DAY_OF_MONTH);

				// Uses the day before today. If today is the 1st, it steps back one month and
				// keeps day 1. For example, 15 March gives 14 March and 1 March gives 1 February;
				// January stays January through the clamp.
				if((currentDay-1) > 0) {

					currentDay = currentDay - 1;

				} else {

					currentMonth = currentMonth - 1;

					if(currentMonth < 0) {

						currentMonth = 0;
					}
				}
				
				columnDateEndCalendar.set(Calendar.MONTH, currentMonth);
				columnDateEndCalendar.set(Calendar.DAY_OF_MONTH, currentDay);

				break;

			case QUARTER :

				// Integer division floors the month to its quarter start: August (7) becomes 7/3*3
				// = 6, July.
				columnDateEndCalendar.set(Calendar.MONTH, (columnDateEndCalendar.get(Calendar.MONTH)/3)*3);
				columnDateEndCalendar.set(Calendar.DAY_OF_MONTH, 1);

				break;

			case MONTH : 

				columnDateEndCalendar.set(Calendar.DAY_OF_MONTH, 1);

				break;

			case WEEK : 

				// Moves to the Sunday of the calendar's current week, so which Sunday depends on
				// the calendar's first-day-of-week setting.
				columnDateEndCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

				break;

			case DAY : 

				// Only hour, minute and second are cleared, so the milliseconds stay as they were.
				columnDateEndCalendar.set(Calendar.HOUR_OF_DAY, 0);
				columnDateEndCalendar.set(Calendar.MINUTE, 0);
				columnDateEndCalendar.set(Calendar.SECOND, 0);

				break;

			case HOUR : 

				columnDateEndCalendar.set(Calendar.MINUTE, 0);
				columnDateEndCalendar.set(Calendar.SECOND, 0);

				break;
			}

		}

	}	 

	/**
	 * Returns the narration of a "last N units" filter in the query language, split on whitespace
	 * into words. A null dateType or a null narration gives null.
	 */
	public static String[] getDateFilterStringArr(DateType dateType, int variableRangeVal) {

		int dateFilterVal = getDefaultForecastFilterVal(dateType);

		String dateString = null;

		RelativeDateFormat relativeDate = null;

		if(dateType != null) {

			Language language = NLPUtil.getQueryLanguage();

			switch(dateType) {
			case YEAR : 

				// YEAR adds the raw range, then rounds to the nearest multiple of 5, with a
				// remainder of exactly 2 rounding down: 10 + 8 = 18 has remainder 3, so 20; 10 + 2
				// = 12 gives 10.
				dateFilterVal += variableRangeVal;

				int remVal  = (dateFilterVal % 5);

				if(remVal > 2) {

					dateFilterVal = dateFilterVal - remVal + 5;

				} else {

					dateFilterVal = dateFilterVal - remVal;
				}

				relativeDate = new RelativeDateFormat(dateFilterVal+"", Function.YEAR, Type.LAST);

				break;
			case QUARTER :

				// The range is converted to the filter's coarser unit before adding. For QUARTER,
				// a range of 15 adds round(15/4) = 4, giving "last 9 years".
				dateFilterVal = dateFilterVal + getModVariableRange(variableRangeVal, 4);

				relativeDate = new RelativeDateFormat(dateFilterVal+"", Function.YEAR, Type.LAST);

				break;
			case MONTH : 

				dateFilterVal = dateFilterVal + getModVariableRange(variableRangeVal, 12);

				relativeDate = new RelativeDateFormat(dateFilterVal+"", Function.YEAR, Type.LAST);

				break;
			case WEEK : 

				dateFilterVal = dateFilterVal + getModVariableRange(variableRangeVal, 4);

				relativeDate = new RelativeDateFormat(dateFilterVal+"", Function.MONTH, Type.LAST);

				break;
			case DAY :

				dateFilterVal = dateFilterVal + getModVariableRange(variableRangeVal, 30);

				relativeDate = new RelativeDateFormat(dateFilterVal+"", Function.MONTH, Type.LAST);

				break;	
			case HOUR :

				dateFilterVal = dateFilterVal + getModVariableRange(variableRangeVal, 24);

				relativeDate = new RelativeDateFormat(dateFilterVal+"", Function.DAY, Type.LAST);

				break;	
			}

			// Types without a case, such as SECOND, reach this call with relativeDate still null.
			dateString = DateNarrationUtil.getRelativeDateValue(relativeDate, language);
		}

		if(dateString != null)  {

			return dateString.split("\\s+");

		} else {

			return null;
		}
	}


	/**
	 * Divides range by modVal and rounds up only when the remainder is strictly more than half:
	 * 14/4 gives 3 (remainder 2 is not more than 2), while 15/4 gives 4.
	 */
	private static int getModVariableRange(int range, int modVal) {

		int modDateRange = range/modVal;

		int remVal = range % modVal;

		if(remVal > (modVal/2)) {

			modDateRange++;
		}

		return modDateRange;

	}


	/**
	 * Converts a count of units to seconds, taking a month as 30 days, a quarter as 90 and a year
	 * as 365. A null or unmatched type gives -1.
	 */
	public static long getSeconds(long value, DateType dateType) {

		if(dateType != null) {

			switch (dateType) {
			case SECOND : 
				return value;

			case MINUTE : 
				return (value*SECONDS_IN_MINUTE);

			case HOUR : 
				return (value*SECONDS_IN_MINUTE*MINUTES_IN_HOUR);

			case DAY : 
				return (value*SECONDS_IN_MINUTE*MINUTES_IN_HOUR*HOURS_IN_DAY);

			case WEEK : 
				return (value*SECONDS_IN_MINUTE*MINUTES_IN_HOUR*HOURS_IN_DAY*DAYS_IN_WEEK);

			case MONTH : 
				return (value*SECONDS_IN_MINUTE*MINUTES_IN_HOUR*HOURS_IN_DAY*DAYS_IN_MONTH);

			case QUARTER : 
				return (value*SECONDS_IN_MINUTE*MINUTES_IN_HOUR*HOURS_IN_DAY*DAYS_IN_QUARTER);

			case YEAR : 
				return (value*SECONDS_IN_MINUTE*MINUTES_IN_HOUR*HOURS_IN_DAY*DAYS_IN_YEAR);

			}
		} 

		return -1;
	}

	/**
	 * Returns a Pair of the summed date count and the type with the lowest getDateTypeValue among
	 * the criteria; on a tie, the first one seen wins.
	 */
	public static Pair getDatesOccurenceCount(ArrayList<ForeCastDateCriteria> dateCriteriaArr)
	{
		HashMap<DateType, Integer> dateTypeVsCount = new HashMap<>();

		DateType outputDateType = null;

		Boolean hasSeasonalDates = FALSE;

		for(ForeCastDateCriteria currentDateCriteria : dateCriteriaArr) {

			DateType dateType = currentDateCriteria.getType();

			ForecastDateType dateCriteriaType = currentDateCriteria.getForecastDateType();

			JSONObject criteriaJson = currentDateCriteria.getSubCriteriaDetails();
			
			// Counts are kept per DateType, so criteria of the same type accumulate.
			Integer datesCount = dateTypeVsCount.get(dateType);
			
			if(datesCount == null) {
				datesCount = 0;
			}

			if(dateType != null) {

				if(dateCriteriaType != null) {

					switch(dateCriteriaType) {

					case INDIVIDUAL_ACTUAL :

						datesCount++;

						break;

					case INDIVIDUAL_RELATIVE :

						// A relative date adds its "number" value, and it adds nothing when that
						// key is absent.
						if(criteriaJson.has("number")) {

							int numberVal = criteriaJson.getInt("number");

							datesCount  = datesCount + numberVal;
						}		

						break;

					case RANGE :

						// A range contributes a fixed 5, not its actual length.
						datesCount = datesCount + DEFAULT_TREND_DATES_VALUE;

						break;
						
					case SEASONAL :
						
						hasSeasonalDates = TRUE;

						break;
					
					default :
						
						break;
					}
				}

				// A criterion whose ForecastDateType is null still records its type, with an
				// unchanged count.
				dateTypeVsCount.put(dateType, datesCount);

				if(outputDateType == null) {

					outputDateType = dateType;

				} else if(dateType.getDateTypeValue() < outputDateType.getDateTypeValue()) {

					outputDateType = dateType;
				}
			}			
		}

		int outputDateCount = 0;

		// The summed count is used only when the criteria share a single type and none are
		// seasonal. Mixed types or any seasonal criterion fall back to 5.
		if(!hasSeasonalDates && dateTypeVsCount.size() <= 1) {

			outputDateCount = dateTypeVsCount.get(outputDateType);

		} else {

			outputDateCount = DEFAULT_TREND_DATES_VALUE;
		}


		return new Pair<>(outputDateCount, outputDateType);
	}

	/**
	 * With more than 3 dates, returns dateType unchanged. Otherwise it searches the listed types
	 * ranked lower by getDateTypeValue and converts dateCount into each one. It prefers the
	 * largest result within 3..12; failing that, it takes the smallest result above 12. It returns
	 * null if no candidate reaches 3.
	 */
	public static DateType getNextDateTypeForTrend(DateType dateType, int dateCount) {

		if(dateCount <= MINIMUM_THRESHOLD_DATE_COUNT_FOR_TREND) {

			DateType outputDateType = null;

			long outputDateDifference = -1;

			Boolean isProperOutputDate = FALSE;

			for(DateType eachDateType : SUPPORTED_DATEFUNCTIONS_FOR_TREND) {

				if(eachDateType.getDateTypeValue() < dateType.getDateTypeValue()) {

					long dateType1Seconds = getSeconds(1, eachDateType);

					long dateType2Seconds = getSeconds(1, dateType);

					// Integer division of fixed unit lengths. With YEAR and count 2, a QUARTER
					// candidate gives (31536000/7776000)*2 = 4*2 = 8, which is in range, while
					// MONTH gives 12*2 = 24.
					long actualDifference = ((dateType2Seconds/dateType1Seconds)*dateCount);

					if(actualDifference >= MINIMUM_THRESHOLD_DATE_COUNT_FOR_TREND && actualDifference <= MAXIMUM_THRESHOLD_DATE_COUNT_FOR_TREND) {

						// Once an in-range candidate is held, only a larger in-range result
						// replaces it.
						if((isProperOutputDate && actualDifference > outputDateDifference) || !isProperOutputDate) {

							outputDateType = eachDateType;

							outputDateDifference = actualDifference;

							isProperOutputDate = TRUE;
						}
					}
					else if(actualDifference >= MINIMUM_THRESHOLD_DATE_COUNT_FOR_TREND && outputDateType == null) {

						// Reached only for results above 12; it records a fallback without marking
						// it as in range.
						outputDateType = eachDateType;

						outputDateDifference = actualDifference;
					}
					else if(actualDifference >= MINIMUM_THRESHOLD_DATE_COUNT_FOR_TREND && !isProperOutputDate && actualDifference < outputDateDifference) {

						// Among the above-12 fallbacks, the smallest is kept until an in-range one
						// appears.
						outputDateType = eachDateType;

						outputDateDifference = actualDifference;
					}

				}
			}

			return outputDateType;
		}

		return dateType;
	}
}
