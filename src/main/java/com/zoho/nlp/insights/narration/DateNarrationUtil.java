/*
 * Turns a date criteria value into narration text. InsightDateUtil first splits the phrase into
 * numeric fragments (year, quarter, month, week, day, hour, minute, second, weekday) according to
 * the date function. The fragments then go to DateNarrationHandler or to local helpers, together
 * with the language's narration templates. The public overloads pass null for any fiscal-year,
 * week or month settings they don't take, and they differ only in whether fiscal years use the
 * short form. Each one ends in the private worker, which logs any exception and returns null.
 * Absolute weeks follow the configured week display format; the long format is rendered as a
 * start-to-end date interval.
 */
package com.zoho.nlp.insights.narration;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.date.AbsWeekOperation;
import com.zoho.nlp.insights.db.date.DBDateType;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.narration.xml.handler.DateNarrationHandler;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHandler;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHolder;

import java.util.Calendar;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Consists of utility methods to create date narration
 *
 */
public class DateNarrationUtil {

  private static final Logger LOGGER = Logger.getLogger(DateNarrationUtil.class.getName());

  /**
   * Returns date narration in the specified criteria and language.
   * @param datePhrase - Reference value. Depending upon the criteria, its format might vary.
   * @param dateFunction - Level of date criteria to extract narration.
   * @param langugage
   * @param insightConfiguration
   * @return
   */
  public static String getDateNarration(String datePhrase, Function dateFunction, Language langugage,
      InsightConfiguration insightConfiguration) {
    // A null configuration gives a null fiscal year and week configuration, so years print as
    // plain digits. An ABS_WEEK phrase, however, reads the week configuration, so that call ends
    // in the catch block and returns null.
    return getDateNarration(datePhrase, dateFunction, langugage,
        insightConfiguration != null ? insightConfiguration.getFiscalYear() : null,
        insightConfiguration != null ? insightConfiguration.getWeekConfiguration() : null, null);
  }

  public static String getDateNarration(String datePhrase, Function dateFunction, Language langugage,
      FiscalYear fiscalYear, WeekConfiguration weekConfiguration) {
    return getDateNarration(datePhrase, dateFunction, langugage, fiscalYear, weekConfiguration, null);
  }

  /**
   * A null month configuration gives the full month names.
   */
  public static String getDateNarration(String datePhrase, Function dateFunction, Language langugage,
      FiscalYear fiscalYear, WeekConfiguration weekConfiguration, MonthConfiguration monthConfiguration) {
    // shortYear is false here, so fiscal years keep all four digits, e.g. "FY 2023".
    return getDateNarration(datePhrase, dateFunction, langugage, fiscalYear, weekConfiguration,
        monthConfiguration, false);
  }

  /**
   * The date narration of a criteria value: as getDateNarration, with fiscal years in their short
   * form ("FY 23").
   */
  public static String getCriteriaDateNarration(String datePhrase, Function dateFunction, Language langugage,
      FiscalYear fiscalYear, WeekConfiguration weekConfiguration, MonthConfiguration monthConfiguration) {
    return getDateNarration(datePhrase, dateFunction, langugage, fiscalYear, weekConfiguration,
        monthConfiguration, true);
  }

  private static String getDateNarration(String datePhrase, Function dateFunction, Language langugage,
      FiscalYear fiscalYear, WeekConfiguration weekConfiguration, MonthConfiguration monthConfiguration,
      boolean shortYear) {
    try {
      // Each case below unboxes the fragments it needs into int. If a needed key is missing from
      // the map, that unboxing throws, and the catch turns the failure into null.
      Map<DBDateType, Integer> dbDateTypeVSVal = InsightDateUtil.getDBDateFragments(datePhrase, dateFunction);
      NarrationTemplatesHolder holder = InsightNarrationTemplatesHandler
          .getNarrationTemplatesHolder(langugage);
      // A null dateFunction makes the switch throw, which is also caught and gives null. Functions
      // not listed reach the default and also give null.
      switch (dateFunction) {
        case YEAR:
          // YEAR is the only case that passes the Integer without unboxing. formatFYear then
          // applies the fiscal-year format and the shortYear flag.
          return formatFYear(dbDateTypeVSVal.get(DBDateType.YEAR), fiscalYear, shortYear);
        case QUARTER: {
          // The seasonal cases (quarter, month, week, day, hour, minute) use only the language
          // templates. Fiscal year, week and month configuration play no part in them.
          int seasonalQuarterNo = dbDateTypeVSVal.get(DBDateType.QUARTER);
          return DateNarrationHandler.getSeasonalQuarterNarration(seasonalQuarterNo, langugage,
              holder);
        }
        case MONTH: {
          int monthNo = dbDateTypeVSVal.get(DBDateType.MONTH);
          return DateNarrationHandler.getSeasonalMonthNarration(monthNo, langugage, holder);
        }
        case WEEK: {
          int weekNo = dbDateTypeVSVal.get(DBDateType.WEEK);
          return DateNarrationHandler.getSeasonalWeekNarration(weekNo, langugage, holder);
        }
        case DAY: {
          int dayNo = dbDateTypeVSVal.get(DBDateType.DAY);
          return DateNarrationHandler.getSeasonalDayNarration(dayNo, langugage, holder);
        }
        case HOUR: {
          int hourNo = dbDateTypeVSVal.get(DBDateType.HOUR);
          return DateNarrationHandler.getSeasonalHourNarration(hourNo, langugage, holder);
        }
        case MINUTE: {
          int minuteNo = dbDateTypeVSVal.get(DBDateType.MINUTE);
          return DateNarrationHandler.getSeasonalMinuteNarration(minuteNo, langugage, holder);
        }
        case WEEKDAY: {
          int weekDay = dbDateTypeVSVal.get(DBDateType.WEEKDAY);
          // Weekday names come from the local helper rather than from the templates.
          return getSeasonalWeekDayNarration(weekDay, langugage);
        }
        case ABS_QUARTER: {
          int quarterNo = dbDateTypeVSVal.get(DBDateType.QUARTER);
          int year = dbDateTypeVSVal.get(DBDateType.YEAR);
          // The year goes through fiscal formatting. For example, with a fiscal month other than
          // 1, the start-year format and shortYear set, 2023 becomes "FY 23" before the quarter
          // template is filled.
          String formattedYear = formatFYear(year, fiscalYear, shortYear);
          return  DateNarrationHandler
                  .getABSQuarterNarration(formattedYear, quarterNo, langugage, holder);
        }
        case ABS_WEEK:
          int absWeekNo = dbDateTypeVSVal.get(DBDateType.WEEK);
          int absYear = dbDateTypeVSVal.get(DBDateType.YEAR);
          // ABS_WEEK ignores shortYear, because getABSWeekNarration always formats the year in its
          // full form.
          return getABSWeekNarration(absYear, absWeekNo, langugage,
              weekConfiguration, fiscalYear, holder);
        case ABS_MONTH:
          int absMonth = dbDateTypeVSVal.get(DBDateType.MONTH);
          int absMonthYear = dbDateTypeVSVal.get(DBDateType.YEAR);
          // ABS_MONTH passes the raw calendar year, not a fiscal-formatted one. The month
          // configuration decides how the month name is written.
          return DateNarrationHandler.getABSMonthNarration(absMonthYear, absMonth, langugage,
              holder, monthConfiguration);
        case FULLDATE: {
          int fullDateDay = dbDateTypeVSVal.get(DBDateType.DAY);
          int fullDateMonth = dbDateTypeVSVal.get(DBDateType.MONTH);
          int fullDateYear = dbDateTypeVSVal.get(DBDateType.YEAR);
          return DateNarrationHandler.getFullDateNarration(fullDateYear, fullDateMonth,
              fullDateDay, langugage, holder, monthConfiguration);
        }
        case DATE_TIME: {
          int fullDateTimeDay = dbDateTypeVSVal.get(DBDateType.DAY);
          int fullDateTimeMonth = dbDateTypeVSVal.get(DBDateType.MONTH);
          int fullDateTimeYear = dbDateTypeVSVal.get(DBDateType.YEAR);
          int fullDateTimeHour = dbDateTypeVSVal.get(DBDateType.HOUR);
          int fullDateTimeMinute = dbDateTypeVSVal.get(DBDateType.MINUTE);
          int fullDateTimeSec = dbDateTypeVSVal.get(DBDateType.SECOND);
          // DATE_TIME needs all six fragments, down to SECOND. It takes no month configuration.
          return DateNarrationHandler.getFullDateTimeNarration(fullDateTimeYear, fullDateTimeMonth,
              fullDateTimeDay, fullDateTimeHour, fullDateTimeMinute, fullDateTimeSec, langugage,
              holder);
        }
        default:
          return null;
      }
    } catch (Exception e) {
      // Any failure is logged and reported as null, so callers must be ready for a null narration.
      LOGGER.log(Level.SEVERE,
          "Exception occured while generating insights narration for date criteria", e);
      return null;
    }
  }

  private static String getSeasonalWeekDayNarration(int weekDay, Language langugage) {
    // Numbering runs 1 = Sunday to 7 = Saturday, the same as Calendar's DAY_OF_WEEK values. A
    // language other than "en", or a number outside 1 to 7, falls through to null. A null language
    // throws.
    if (langugage.getValue().equals("en")) {
      switch (weekDay) {
        case 1:
          return "sunday";
        case 2:
          return "monday";
        case 3:
          return "tuesday";
        case 4:
          return "wednesday";
        case 5:
          return "thursday";
        case 6:
          return "friday";
        case 7:
          return "saturday";
      }
    }
    return null;
  }

  /**
   * Returns formatted year value based on the customer fiscal year configuration.
   *
   * @param yearVal
   * @param fYear
   * @param shortYear
   * @return
   */
  static String formatFYear(Integer yearVal, FiscalYear fYear, boolean shortYear) {
    // With no fiscal year, or a fiscal month of 1, the year prints as plain digits: 2023 becomes
    // "2023". A null yearVal throws here.
    if (fYear == null || fYear.getFiscalMonth() == 1) {
      return yearVal.toString();
    } else {
      switch (fYear.getYearFormat()) {
        case DISPLAY_START_YEAR:
        case DISPLAY_END_YEAR:
          // Start-year and end-year display both print the year as given, for example "FY 2023".
          // With shortYear set, 2023 becomes "FY 23", but a year ending in 00 keeps all four digits
          // ("FY 2000") instead of printing "00".
          return shortYear ? "FY " + ((yearVal) % 100 == 0 ? yearVal
                  : String.format("%02d", ((yearVal) % 100))) : "FY " + yearVal;
        // The range form ignores shortYear. The start year is padded to four digits, and the end
        // year is yearVal + 1, shortened by its trailing zeros. For 2023 the end is 2024, giving
        // "2023-24". For 1999 the end is 2000, and 2000 % 1000 == 0, so all four digits stay:
        // "1999-2000". For 2099 the end is 2100, and 2100 % 100 == 0 but 2100 % 1000 == 100, so
        // "%03d" gives "2099-100".
        case DISPLAY_YEAR_RANGE:
          Integer startYear = yearVal;
          Integer endYear = yearVal + 1;
          return String.format("%04d", startYear) + '-' + (endYear % 1000 == 0
                  ? String.format("%04d", endYear)
                  : endYear % 100 == 0 ? String.format("%03d", (endYear % 1000))
                  : String.format("%02d", (endYear % 100)));
      }
    }
    // Reached when the year format matches none of the three cases, and the year prints as plain
    // digits.
    return yearVal.toString();
  }

  static String getABSWeekNarration(int year, int weekNo, Language language,
      WeekConfiguration weekConfiguration, FiscalYear fYear,
      NarrationTemplatesHolder holder) {
    // weekConfiguration must be non-null. The template is chosen by both the language and this
    // display format.
    AbsoluteWeekDisplayType format = weekConfiguration.getDisplayFormat();
    String absoluteWeekTemplate = NarrationTemplatesHandler
        .getAbsoulteWeekTemplate(language, format, holder);

    // The year is always in its full fiscal form here. SHORT and MEDIUM templates then get their
    // $year$ and $weekno$ placeholders replaced. For example, week 5 under a start-year fiscal
    // format puts "FY 2023" and "5" into the template.
    String formattedAbsYear = formatFYear(year,fYear, false);
    switch (format) {
      case SHORT:
      case MEDIUM:
        absoluteWeekTemplate = absoluteWeekTemplate.replace("$year$", formattedAbsYear+ "");
        absoluteWeekTemplate = absoluteWeekTemplate.replace("$weekno$", weekNo + "");

        return absoluteWeekTemplate;
      case LONG:
        // LONG passes the raw year, not the formatted one, because the year is used to work out
        // the actual calendar dates of the week.
        return getLongWeekFormatForWeekAndYear(weekNo, year, fYear, weekConfiguration, language,
             holder);
      default:
        // A display format other than SHORT, MEDIUM or LONG gives null.
        return null;
    }
  }

  private static String getLongWeekFormatForWeekAndYear(int weekNo, int year,  FiscalYear fYear,
      WeekConfiguration weekConfiguration, Language language,
      NarrationTemplatesHolder holder) {
      // interval[0] is the first day of the week and interval[1] the last. Calendar months are
      // 0-based, hence the + 1 on both.
      Calendar[] interval = new AbsWeekOperation().getAbsWeekInterval(weekNo, year, fYear, weekConfiguration);
      int stYr = interval[0].get(Calendar.YEAR);
      int stMnth = interval[0].get(Calendar.MONTH) + 1;
      int endYr = interval[1].get(Calendar.YEAR);
      int endMnth = interval[1].get(Calendar.MONTH) + 1;

      // Day numbers are zero-padded to two digits, so 2 becomes "02".
      String stDtStr = String.format("%02d", interval[0].get(Calendar.DAY_OF_MONTH));
      String endrDtStr = String.format("%02d", interval[1].get(Calendar.DAY_OF_MONTH));
      StringBuffer sbf = new StringBuffer();
      // Three shapes, where "Jan" stands for the first three characters of the month narration. A
      // week within one month gives "02 - 08 Jan 2023". One crossing months in the same year gives
      // "29 Jan - 04 Feb 2023". One crossing years gives "29 Dec 2022 - 04 Jan 2023". Each month
      // narration must be at least three characters long for substring to succeed.
      if(stMnth == endMnth) {
        sbf.append(stDtStr).append(" - ").append(endrDtStr).append(" ")
            .append(DateNarrationHandler.getSeasonalMonthNarration(endMnth, language, holder)
                 .substring(0, 3)).append(" ").append(endYr);
      }else if(stYr == endYr) {
        sbf.append(stDtStr).append(" ").append(DateNarrationHandler
                .getSeasonalMonthNarration(stMnth,   language, holder)
                     .substring(0, 3)).append(" - ").append(endrDtStr).append(" ")
                         .append(DateNarrationHandler.getSeasonalMonthNarration(endMnth, language,
                          holder).substring(0, 3)).append(" ").append(endYr);
      }else {
        sbf.append(stDtStr).append(" ")
            .append(DateNarrationHandler.getSeasonalMonthNarration(stMnth,   language, holder)
            .substring(0, 3))
            .append(" ").append(stYr)
            .append(" - ").append(endrDtStr).append(" ")
                .append(DateNarrationHandler.getSeasonalMonthNarration(endMnth, language, holder)
                   .substring(0, 3)).append(" ").append(endYr);
      }
      return sbf.toString();
    }
}
