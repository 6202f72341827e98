/*
 * Builds localized date and time phrases. Each method fetches a template string for the given
 * language from NarrationTemplatesHandler, which reads from the supplied NarrationTemplatesHolder,
 * and replaces dollar-delimited placeholders such as $year$ or $monthno$ with the caller's values.
 * Every public method is static and keeps no state of its own; the holder is only passed through
 * to the template lookups. Month text for absolute and full dates comes from
 * getSeasonalMonthNarration, and a MonthConfiguration can then shorten it or replace it with the
 * month number. Relative dates pick a NumericType from the RelativeDateFormat type and count, then
 * fill in the count and a pluralized format word.
 */
package com.zoho.nlp.narration.xml.handler;

import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.linguistic.api.LinguisticAPIUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.narration.xml.NumericType;
import com.zoho.nlp.narration.xml.RelativeDateFormat;
import com.zoho.nlp.narration.xml.WeekDays;

public class DateNarrationHandler
{	 
	/**
	 * String.replace substitutes every occurrence of $year$ and $quarterno$, so a template may
	 * repeat them, and a placeholder the template lacks is simply not filled; for example, year
	 * "2023" and quarter 2 turn a template such as "Q$quarterno$ $year$" into "Q2 2023".
	 */
	public static String getABSQuarterNarration(String year, int quarterNo, Language language, NarrationTemplatesHolder holder)
	{
		String absoluteQuarterTemplate = NarrationTemplatesHandler.getAbsoulteQuarterTemplate(language, holder);		
		absoluteQuarterTemplate = absoluteQuarterTemplate.replace("$year$", year+"");
		absoluteQuarterTemplate = absoluteQuarterTemplate.replace("$quarterno$", quarterNo+"");
		
		return absoluteQuarterTemplate;
	}
	
	/**
	 * The number is inserted as plain decimal text with no padding, so 5 becomes "5", not "05";
	 * the minute, hour, day and week methods below follow the same single-replacement pattern.
	 */
	public static String getSeasonalSecondNarration(int secondNo, Language language, NarrationTemplatesHolder holder)
	{
		String seasonalSecondTemplate =  NarrationTemplatesHandler.getSeasonalSecondTemplate(language, holder);
		seasonalSecondTemplate = seasonalSecondTemplate.replace("$secondno$", secondNo+"");
		
		return seasonalSecondTemplate;
	}	
	
	/**
	 * The year is filled in first and the month afterwards. The month starts as the full seasonal
	 * month narration for monthNo, and a null configuration or a representation other than SHORT
	 * or NUMBER keeps it unchanged.
	 */
	public static String getABSMonthNarration(int year,int monthNo, Language language, NarrationTemplatesHolder holder, MonthConfiguration monthConfiguration)
	{
		String absoluteMonthTemplate = NarrationTemplatesHandler.getAbsoulteMonthTemplate(language, holder);		
		absoluteMonthTemplate = absoluteMonthTemplate.replace("$year$", year+"");
		
		String month = getSeasonalMonthNarration(monthNo, language, holder);
		if(monthConfiguration != null)
		{
			if(monthConfiguration.getMonthRepresentation() == MonthConfiguration.MonthRepresentation.SHORT)
			{
				month = InsightNarrationTemplatesHandler.getShortHandMonth(month, language);
			}
			else if(monthConfiguration.getMonthRepresentation() == MonthConfiguration.MonthRepresentation.NUMBER)
			{
				// NUMBER uses the raw monthNo, so March passed as 3 yields "3" rather than any
				// localized name.
				month = String.valueOf(monthNo);
			}
		}
		absoluteMonthTemplate = absoluteMonthTemplate.replace("$monthno$", month+"");
		
		return absoluteMonthTemplate;
	}
	
	public static String getSeasonalMinuteNarration(int minuteNo, Language language, NarrationTemplatesHolder holder)
	{
		String seasonalMinuteTemplate =  NarrationTemplatesHandler.getSeasonalMinuteTemplate(language, holder);
		seasonalMinuteTemplate = seasonalMinuteTemplate.replace("$minuteno$", minuteNo+"");
		
		return seasonalMinuteTemplate;
	}
	
	/**
	 * The month number is passed in its string form, for example 7 as "7", as the lookup value,
	 * and no placeholder replacement happens here; getSeasonalQuarterNarration works the same way
	 * for quarters.
	 */
	public static String getSeasonalMonthNarration(int monthNo, Language language, NarrationTemplatesHolder holder)
	{
		return NarrationTemplatesHandler.getSeasonalMonthTemplate(monthNo+"", language,holder);
	}
	
	public static String getSeasonalHourNarration(int hourNo, Language language, NarrationTemplatesHolder holder)
	{
		String seasonalHourTemplate =  NarrationTemplatesHandler.getSeasonalHourTemplate(language, holder);
		seasonalHourTemplate = seasonalHourTemplate.replace("$hourno$", hourNo+"");
		
		return seasonalHourTemplate;
	}	
	
	public static String getSeasonalDayNarration(int dayNo, Language language, NarrationTemplatesHolder holder)
	{
		String seasonalDayTemplate = NarrationTemplatesHandler.getSeasonalDayTemplate(language, holder);
		seasonalDayTemplate = seasonalDayTemplate.replace("$dayno$", dayNo+"");
		
		return seasonalDayTemplate;
	}

	public static String getSeasonalQuarterNarration(int quarterNo, Language language, NarrationTemplatesHolder holder)
	{
		return NarrationTemplatesHandler.getSeasonalQuarterTemplate(quarterNo+"", language, holder);
	}
	
	public static String getSeasonalWeekNarration(int weekNo, Language language, NarrationTemplatesHolder holder)
	{
		String seasonalWeekTemplate =  NarrationTemplatesHandler.getSeasonalWeekTemplate(language, holder);
		seasonalWeekTemplate = seasonalWeekTemplate.replace("$weekno$", weekNo+"");
		
		return seasonalWeekTemplate;						
	}

	/**
	 * displayType is passed to the template lookup, so the same year and week number can be
	 * narrated differently for each display type.
	 */
	public static String getABSWeekNarration(String year, int weekNo, Language language, AbsoluteWeekDisplayType displayType, NarrationTemplatesHolder holder)
	{
		String absoluteWeekTemplate = NarrationTemplatesHandler.getAbsoulteWeekTemplate(language, displayType, holder);		
		absoluteWeekTemplate = absoluteWeekTemplate.replace("$year$", year+"");
		absoluteWeekTemplate = absoluteWeekTemplate.replace("$weekno$", weekNo+"");

		return absoluteWeekTemplate;
	}
	
	/**
	 * Uses the same month resolution as getABSMonthNarration, then replaces $monthno$ and $dayno$;
	 * for example, 2024, 3, 9 with the NUMBER representation puts "3" in the month slot and "9" in
	 * the day slot.
	 */
	public static String getFullDateNarration(int year, int monthNo, int dayNo, Language language, NarrationTemplatesHolder holder, MonthConfiguration monthConfiguration)
	{
		String fullDateTemplate = NarrationTemplatesHandler.getFullDateTemplate(language, holder);								
		fullDateTemplate = fullDateTemplate.replace("$year$", year+"");
		
		String month = getSeasonalMonthNarration(monthNo, language, holder);
		
		if(monthConfiguration != null)
		{
			if(monthConfiguration.getMonthRepresentation() == MonthConfiguration.MonthRepresentation.SHORT)
			{
				month = InsightNarrationTemplatesHandler.getShortHandMonth(month, language);
			}
			else if(monthConfiguration.getMonthRepresentation() == MonthConfiguration.MonthRepresentation.NUMBER)
			{
				month = String.valueOf(monthNo);
			}
		}
		
		fullDateTemplate = fullDateTemplate.replace("$monthno$", month);				
		fullDateTemplate = fullDateTemplate.replace("$dayno$", dayNo+"");
		
		return fullDateTemplate;
	}
	
	/**
	 * No MonthConfiguration is taken, so the month text here always comes from
	 * getSeasonalMonthNarration. The hour, minute and second placeholders are replaced as well,
	 * and any that the template lacks leave it unchanged.
	 */
	public static String getFullDateTimeNarration(int year, int monthNo, int dayNo, int hourNo, int minuteNo, int secondNo, Language language, NarrationTemplatesHolder holder)
	{
		String fullDateTemplate = NarrationTemplatesHandler.getFullDateTemplate(language, holder);								
		fullDateTemplate = fullDateTemplate.replace("$year$", year+"");
		fullDateTemplate = fullDateTemplate.replace("$monthno$", getSeasonalMonthNarration(monthNo, language, holder));				
		fullDateTemplate = fullDateTemplate.replace("$dayno$", dayNo+"");
		fullDateTemplate = fullDateTemplate.replace("$minuteno$", minuteNo+"");
		fullDateTemplate = fullDateTemplate.replace("$secondno$", secondNo+"");
		fullDateTemplate = fullDateTemplate.replace("$hourno$", hourNo+"");
		
		return fullDateTemplate;
	}	

	/**
	 * A weekday string with no match becomes null, and that null is passed on to the template
	 * lookup.
	 */
	public static String getSeasonalWeekDayNarration(String weekday, Language language, NarrationTemplatesHolder holder)
	{
		WeekDays wd = getWeekDay(weekday);
		return NarrationTemplatesHandler.getSeasonalWeekDayTemplates(wd, language, holder);
	}
	
	/**
	 * Matches case-insensitively against each constant's toString, so "MONDAY" and "monday" both
	 * match a constant whose toString lowercases to "monday". Returns null when nothing matches; a
	 * null argument throws NullPointerException at toLowerCase.
	 */
	private static WeekDays getWeekDay(String weekday)
	{
		weekday = weekday.toLowerCase();
		for(WeekDays wd : WeekDays.values())
		{
			if(wd.toString().toLowerCase().equals(weekday))
			{
				return wd;
			}
		}
		return null;
	}
	
	/**
	 * The trimmed numeric value is parsed to an Integer, so a non-numeric value throws
	 * NumberFormatException. PREVIOUS, LAST and NEXT need a value, because comparing it with 1
	 * unboxes the Integer.
	 */
	public static String getRelativeDateNarration(RelativeDateFormat rd , Language language, NarrationTemplatesHolder holder)
	{
		
		RelativeDateFormat.Type type = rd.getType();
		Integer number=rd.getNumericValue()!=null?Integer.parseInt(rd.getNumericValue().trim()):null;
		NumericType templateType = null;
		
		switch (type)
		{
			// LAST is handled the same way as PREVIOUS
			case LAST:
				
			case PREVIOUS:
					// A count of exactly 1 selects the singular previous or next template, and any
					// other count selects the past or future one; for example, 3 with NEXT gives
					// RELATIVE_FUTURE.
					templateType=number== 1?NumericType.RELATIVE_PREVIOUS:NumericType.RELATIVE_PAST;
					break;
			case NEXT:
					templateType=number==1?NumericType.RELATIVE_NEXT:NumericType.RELATIVE_FUTURE;
					break;
			case THIS:
					templateType=NumericType.RELATIVE_PRESENT;;
					break;
			case TODAY:
				templateType=NumericType.RELATIVE_TODAY;
				break;
			case TOMORROW:
				templateType=NumericType.RELATIVE_TOMORROW;
				break;
			case YESTERDAY:
				templateType=NumericType.RELATIVE_YESTERDAY;
				break;
			case DAY_AFTER_TOMORROW:
				templateType=NumericType.RELATIVE_DAY_AFTER_TOMORROW;
				break;
		}
		
		String template = NarrationTemplatesHandler.getDateTypeNarration(templateType, language, holder);
		
				
		// Implicit relatives return the chosen template untouched. Otherwise $format$ is replaced
		// by the function narration for rd.getFormat().
		if(!rd.isImplicitRelative()){
			String format = NarrationTemplatesHandler.getFunctionNarration(rd.getFormat(), language, holder);
			// Only the past and future templates get $numericvalue$ and a pluralized format; for
			// example, NEXT with "3" fills in 3 and the plural of the format word.
			if(templateType.equals(NumericType.RELATIVE_PAST) || templateType.equals(NumericType.RELATIVE_FUTURE))
			{
				template=template.replace("$numericvalue$", rd.getNumericValue());
				format = LinguisticAPIUtil.pluralize(format, language);
			}
			template=template.replace("$format$", format);
			
		}

		return template;
	}
	
	
	
	
}
