/*
 * Static helpers for string shaping and calendar values used by the translation plugin. String
 * methods chain: captializeLimitString and specialAppendWithLimitForSource1 capitalize first, then
 * truncate with limitString. The calendar helpers turn month numbers into names and day counts,
 * with February decided by the Gregorian leap-year rule. getValidInput and isValidInput read
 * per-format bounds from DateTimeHandlerConstants. The only shared state is the lazily built
 * month-name map, guarded by getMonthString's class-level lock.
 */
package com.zoho.nlp.translation.plugin.util;

import com.zoho.nlp.translation.translator.date.handler.DateTimeHandlerConstants;

import java.util.HashMap;
import java.util.logging.Logger;

public class Utilities
{
  private static final Logger LOGGER = Logger.getLogger(Utilities.class.getName());
  /**
   * Built on the first getMonthString call and never rebuilt; all access goes through that
   * synchronized method.
   */
  private static HashMap<Integer,String> monthToString = null;

  
  public static String captializeLimitString (String sourceString, Integer limit)
  {
    return limitString(capitalizeFirstLetter(sourceString),limit);
  }
  
  public static String capitalizeFirstLetter(String sourceString)
  {
    // A null source yields an empty string rather than null; a non-null source must have at least
    // one character, since substring(0, 1) needs it.
    String destString = new String();
    if(sourceString != null)
    {
      destString = sourceString.substring(0, 1).toUpperCase() + sourceString.substring(1);
    }
    return destString;
  }
  
   public static String limitString(String sourceString, Integer limit)
  {
    // A source shorter than the limit yields "" rather than itself, e.g. "abc" with limit 5 gives
    // "" while "abcdef" gives "abcde".
    if(sourceString != null && sourceString.length() >= limit)
    {
      return sourceString.substring(0, limit);
    }
    return "";
  }
   
   public static String appendTwoStrings(String source1,String source2)
   {
     return source1 + " " + source2;
   }
   
   public static String specialAppendWithLimitForSource1(String source1,String source2,Integer sourceLimit1)
   {
     return appendTwoStrings(limitString(capitalizeFirstLetter(source1),sourceLimit1),source2);
   }
   
   public static String[] getStringArray(String value)
   {
     String [] valueArray = new String[1];
     valueArray[0] = value;
     return valueArray;
   }
   
  
  public static String getTwoDigitIntegerStringFormat(Integer no)
   {
       // Dividing by 10 tells one digit from two: 7 gives 0.7 and is padded to "07", while 12
       // gives 1.2 and stays "12".
       Float decider = no.floatValue()/10;

       if(decider >= 1)
       {
           return String.valueOf(no);
       }
       else
       {
          return "0"+no; 
       }
   }
   
   public static synchronized String getMonthString(Integer monthno)
   {
       // Only one wrap is applied, so 14 maps to 2 ("Feb"); 25 becomes 13 and has no entry, giving
       // null.
       if(monthno>12)
       {
           monthno = monthno - 12;
       }
       if(monthToString==null)
       {
           monthToString = new HashMap<Integer,String>();
         monthToString.put(1, "Jan");
         monthToString.put(2, "Feb");
         monthToString.put(3, "Mar");
         monthToString.put(4, "Apr");
         monthToString.put(5, "May");
         monthToString.put(6, "Jun");
         monthToString.put(7, "Jul");
         monthToString.put(8, "Aug");
         monthToString.put(9, "Sep");
         monthToString.put(10, "Oct");
         monthToString.put(11, "Nov");
         monthToString.put(12, "Dec");
       }
       return monthToString.get(monthno);
   }
   
   public static Integer getEndDayOfMonth(Integer monthNo,Integer year)
   {
       // Months outside both lists, which includes 2 and any out-of-range number, fall through to
       // the leap-year test.
       if(monthNo==1||monthNo==3||monthNo==5||monthNo==7||monthNo==8||monthNo==10||monthNo==12)
       {
          return 31; 
       }
       else if (monthNo==4||monthNo==6||monthNo==9||monthNo==11)
       {
           return 30;
       }
       else if (isLeapYear(year))
       {
           return 29;
       }
       else
       {
           return 28;
       }
       
   }
   private static  Boolean isLeapYear(Integer year)
  {
    Boolean leapYear = false;

    // Divisible by 4 is leap unless divisible by 100, in which case it must also be divisible by
    // 400.
    if (year % 4 == 0)
    {
      if (year % 100 == 0)
      {
        leapYear = (year % 400 == 0);
      }
      else
      {
        leapYear = true;
      }
    }
    return leapYear;
  }
   
   public static Integer getValidInput(Integer value,String format)
   {
        Integer minValue = DateTimeHandlerConstants.actualMinValue.get(format);
   Integer maxValue = DateTimeHandlerConstants.actualMaxValue.get(format);
   // Clamps into the format's range, e.g. min 1 and max 12 turn 0 into 1 and 15 into 12; a missing
   // bound leaves that side open.
   if (minValue != null
       && value < minValue)
   {
     return minValue;
   }
   else if (maxValue != null
       && value > maxValue)
   {
     return maxValue;
   }
   
     return value;
   }
   
   public static Boolean isValidInput(Integer value,String format)
   {
	   Integer minValue = DateTimeHandlerConstants.actualMinValue.get(format);
	   Integer maxValue = DateTimeHandlerConstants.actualMaxValue.get(format);
	   // Both bounds must exist to reject anything; with either one absent every value counts as
	   // valid.
	   if (minValue != null
	       && maxValue != null)
	   {
	     return value >= minValue && value <= maxValue;
	   }
	   
	     return Boolean.TRUE;
   }
}
