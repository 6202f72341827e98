package com.zoho.nlp.translation.translator.date;

import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;
import com.zoho.nlp.translation.translator.util.Country;
import com.zoho.nlp.translation.translator.util.Season;
import com.zoho.nlp.translation.translator.util.SeasonUtil;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.time.DayOfWeek;
import java.time.Month;
import java.time.MonthDay;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.util.Span;

public class QueryStandardizer {

	public static String getStandardizedQuery(String dateCriteria,RegexNameFinder regexNameFinder) throws Exception
	{
		//Rewrite "between ... and" as "from ... to"
		if(dateCriteria.contains("between"))
		{
			// Only the first "between" and the first " and" after it are rewritten.
			int betweenIndex = dateCriteria.indexOf("between");
			dateCriteria = dateCriteria.substring(0, betweenIndex) + dateCriteria.substring(betweenIndex).replaceFirst("between", "from").replaceFirst(" and", " to");
		}
		// Dictionary terms are resolved before the season, financial-year and weekend expansion.
		Span[] spans = regexNameFinder.find(dateCriteria);
		Span[] refinedSpans = TranslatorsUtil.mergeSpans(spans);
		refinedSpans = TranslatorsUtil.getRefinedSpans(refinedSpans, dateCriteria);
		return getStandardizedQuery(TranslatorsUtil.getRefinedValueUsingDictionarySpans(refinedSpans, dateCriteria));
	}

	 /**
	  * Util will fetch the query string and replace the developer defined seasons with actual start date and end date separated by the word 'to'
	  */
	public static String getStandardizedQuery(String dateCriteria) 
	{
		try
		{
			String from = "from";
			String to = "to";
			Country country = DatePropertyAPI.getCountry();
			//While the fetched query string has a developer defined seasons followed by the words from and to it will process them else it will consider it as a single word and fetch its date as start date and end date separated by the word "to"
			Season[] seasons = country.getSeasons();
			int count = 0;
			boolean isFromPresent = dateCriteria.contains(from);
			boolean isToPresent = dateCriteria.contains(to);
			// A year after a list of seasons is every season's, as a month list shares its year:
			// "spring and autumn 2024" is read as "spring 2024 and autumn 2024".
			String names = Arrays.stream(seasons).map(s -> s.getName().toString().toLowerCase()).collect(Collectors.joining("|"));
			dateCriteria = dateCriteria.replaceAll("\\b(" + names + ")\\b(?=(?:(?:\\s*,\\s*(?:and\\s+|or\\s+)?|\\s+(?:and|or)\\s+)(?:" + names + "))+(?:\\s+of)?\\s+(\\d{4})\\b)", "$1 $2");
			// "last/next <season>" without a year is written as the year its end falls in, counted
			// from this month as "last/next <month>" is: last is the latest one ended before this
			// month, next the first one starting after it ("next winter" in December 2026 is
			// winter 2028, December 2027 to February 2028).
			ZonedDateTime now = DatePropertyAPI.getZonedDateTime();
			for(Season s1: seasons){
				String name = s1.getName().toString().toLowerCase();
				int startMonth = s1.getStartDate().getMonth(), endMonth = s1.getEndDate().getMonth();
				int lastEndYear = now.getYear() - (endMonth < now.getMonthValue() ? 0 : 1);
				int nextEndYear = now.getYear() + (startMonth > now.getMonthValue() ? 0 : 1) + (endMonth < startMonth ? 1 : 0);
				dateCriteria = dateCriteria.replaceAll("\\b(last|previous|past|prior) " + name + "\\b(?!(\\s+of)?\\s+\\d{4}\\b)", name + " " + lastEndYear)
						.replaceAll("\\bnext " + name + "\\b(?!(\\s+of)?\\s+\\d{4}\\b)", name + " " + nextEndYear);
			}
			//By using TreeMap the seasons found in the query are sorted by their position in the query and replaced in that order
			Map<Integer,Season> map=new TreeMap<Integer, Season>();  
			for(Season s1: seasons){    
				// Names are lowercased but the query is not, so only lowercase occurrences match.
				// A season is matched as a whole word only: "springfield" or "winterton" hold none.
				String name = s1.getName().toString().toLowerCase();
				Matcher matcher = Pattern.compile("\\b" + name + "\\b").matcher(dateCriteria);
				while(matcher.find())
				{
					map.put(matcher.start(), s1);
				}
			}   
			for(Map.Entry<Integer, Season> m : map.entrySet()) {    
				count++;
				Season s2=m.getValue();
				String name = s2.getName().toString().toLowerCase();
				// The year written after the season ("winter 2024", "winter of 2024") is the year
				// its end falls in.
				Matcher yearMatcher = Pattern.compile("\\b" + name + "\\b((\\s+of)?\\s+(\\d{4})\\b)?").matcher(dateCriteria);
				Integer year = yearMatcher.find() && yearMatcher.group(3) != null ? Integer.valueOf(yearMatcher.group(3)) : null;
				if(isFromPresent && isToPresent)
				{
					// With both words present, seasons alternate by position: odd ones become
					// start dates and even ones end dates. "from summer to winter" becomes
					// summer's start to winter's end. replaceFirst hits the earliest remaining
					// whole-word name, which matches the TreeMap order. A start season that ends in
					// the next year starts in the year before the named one ("from winter 2023");
					// an "of" before a year is dropped as below.
					if(count%2 != 0 && year != null && s2.getEndDate().getMonth() < s2.getStartDate().getMonth())
						dateCriteria = dateCriteria.replaceFirst("\\b" + name + "\\b(\\s+of)?\\s+" + year + "\\b", name + " " + (year - 1));
					String replaceStr = (count%2 != 0)?SeasonUtil.getStartDateString(s2):SeasonUtil.getEndDateString(s2, year);
					dateCriteria = dateCriteria.replaceFirst("\\b" + name + "\\b(\\s+of(?=\\s+\\d{4}\\b))?", replaceStr);
				}
				else
				{
					// Without both words, each season expands on its own to "start to end", an "of"
					// before its year dropped ("summer of 2024" as "summer 2024": the date criteria
					// model read the "of" of "august 31 of 2024" as a month).
					dateCriteria = dateCriteria.replaceFirst("\\b" + name + "\\b(\\s+of(?=\\s+\\d{4}\\b))?", SeasonUtil.getStartDateString(s2) + " "+to+" " + SeasonUtil.getEndDateString(s2, year));
				}
			}      

			//if country financial year added then it should be useful
			DateIndvCriteria startDate = country.getFinancialYearStartDate();
			String startDay = startDate.getDay().toString();
			// The stored month is 1-based and Month.values() is 0-based, so 4 gives "APRIL". The
			// text then reads, for example, "APRIL 1 to MARCH 31".
			String startMonth = Month.values()[startDate.getMonth().intValue() -1].toString();
			DateIndvCriteria endDate = country.getFinancialYearEndDate();
			String endDay = endDate.getDay().toString();
			String endMonth = Month.values()[endDate.getMonth().intValue() -1].toString();
			String financialYear = startMonth + " " + startDay + " "+to+" " + endMonth + " " + endDay;
			// A fiscal year before or after this one is written as the year it ends in, a year
			// before or after the end of the fiscal year that holds today.
			ZonedDateTime today = DatePropertyAPI.getZonedDateTime();
			int endYear = today.getYear() + (MonthDay.from(today).isAfter(MonthDay.of(endDate.getMonth().intValue(), endDate.getDay().intValue())) ? 1 : 0);
			dateCriteria = dateCriteria.replaceAll("(?i)(last|previous|past|prior) financialYear", "financialYear " + (endYear - 1)).replaceAll("(?i)next financialYear", "financialYear " + (endYear + 1));
			// A range of fiscal years runs from the first one's start to the last one's end, each
			// end with its year ("from fy 2022 to fy 2024": "from OCTOBER 1 2021 to SEPTEMBER 30 2024").
			int startShift = MonthDay.of(startDate.getMonth().intValue(), startDate.getDay().intValue()).isAfter(MonthDay.of(endDate.getMonth().intValue(), endDate.getDay().intValue())) ? 1 : 0;
			dateCriteria = Pattern.compile("(?i)financialYear (\\d{4}) (to|till|until) financialYear (\\d{4})\\b").matcher(dateCriteria).replaceAll(m -> startMonth + " " + startDay + " " + (Integer.parseInt(m.group(1)) - startShift) + " " + m.group(2) + " " + endMonth + " " + endDay + " " + m.group(3));
			// The default value may come lower-cased from the dictionary.
			dateCriteria = dateCriteria.replaceAll("(?i)financialYear", financialYear);

			//if week end or weekdays added then it should be useful
			List<String> days=new ArrayList<>();
			DayOfWeek[] weekend = country.getWeekEnds();
			// DayOfWeek names are uppercase and comma-joined, for example "SATURDAY,SUNDAY".
			Arrays.stream(weekend).forEach(ele -> days.add(ele.toString()));
			dateCriteria = dateCriteria.replaceAll("weekend", String.join(",", days));
			days.clear();
			DayOfWeek[] weekday = country.getWeekDays();
			Arrays.stream(weekday).forEach(ele -> days.add(ele.toString()));
			dateCriteria = dateCriteria.replaceAll("weekday", String.join(",", days));
		}
		catch(Exception e)
		{}
		// An exception in any step returns the query with only the replacements made before it.
		return dateCriteria;
	}
}
