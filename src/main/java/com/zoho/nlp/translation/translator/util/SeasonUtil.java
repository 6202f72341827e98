package com.zoho.nlp.translation.translator.util;

import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;

import java.time.Month;
import java.time.YearMonth;
import java.util.Calendar;

/**
 * The seasons of a hemisphere as month-and-day bounds, and their text form for the query
 * standardiser ("MARCH 1").
 */
public class SeasonUtil {

	/**
	 * Meteorological seasons: in the northern hemisphere spring is March to May, summer June to
	 * August, autumn September to November and winter December to February; the southern
	 * hemisphere has them the other way round. The calendar is taken for the call's form and does
	 * not change the bounds.
	 */
	public static Season[] getSeasons(Calendar calendar, String hemisphere) {
		boolean southern = hemisphere != null && hemisphere.trim().equalsIgnoreCase("southern");
		Season spring = new Season(Season.SeasonName.SPRING, new DateIndvCriteria(-1, 3, 1), new DateIndvCriteria(-1, 5, 31));
		Season summer = new Season(Season.SeasonName.SUMMER, new DateIndvCriteria(-1, 6, 1), new DateIndvCriteria(-1, 8, 31));
		Season autumn = new Season(Season.SeasonName.AUTUMN, new DateIndvCriteria(-1, 9, 1), new DateIndvCriteria(-1, 11, 30));
		Season winter = new Season(Season.SeasonName.WINTER, new DateIndvCriteria(-1, 12, 1), new DateIndvCriteria(-1, 2, 28));
		if (southern) {
			spring.setName(Season.SeasonName.AUTUMN);
			summer.setName(Season.SeasonName.WINTER);
			autumn.setName(Season.SeasonName.SPRING);
			winter.setName(Season.SeasonName.SUMMER);
		}
		return new Season[]{spring, summer, autumn, winter};
	}

	public static String getStartDateString(Season season) {
		return getDateString(season.getStartDate());
	}

	/**
	 * A season ends on the last day of its end month, in the year named after it (null: none
	 * named, the month's day as set): winter 2024 ends on 29 February.
	 */
	public static String getEndDateString(Season season, Integer year) {
		DateIndvCriteria end = season.getEndDate();
		return year == null ? getDateString(end) : Month.of(end.getMonth()).toString() + " " + YearMonth.of(year, end.getMonth()).lengthOfMonth();
	}

	private static String getDateString(DateIndvCriteria date) {
		return Month.of(date.getMonth()).toString() + " " + date.getDay();
	}
}
