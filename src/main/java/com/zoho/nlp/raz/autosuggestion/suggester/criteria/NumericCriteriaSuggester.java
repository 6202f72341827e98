/*
 * Turns numeric criteria key columns into one "above N" or "below N" suggestion per column.
 * getDeDuplicatedNumericCriteria asks the inherited getCriteriaKeyColumDetails for the numeric key
 * columns. getColDetailsWiseNumericCriteria then loads each column's min and max.
 * getRoundedMidValue reduces their midpoint to a short round number, using the getAbsValueCount
 * and getDivisorValue helpers. Any exception during the lookup is logged and gives an empty map.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.criteria;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.data.NumericColumnData;
import com.zoho.nlp.MetaDataInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class NumericCriteriaSuggester extends CriteriaSuggester
{
	private static final Logger LOGGER = Logger.getLogger(NumericCriteriaSuggester.class.getName());
	
	public Map<MetaDataInfo, SuggestionValueHolder>  getDeDuplicatedNumericCriteria(List<GroupInfo> groupInfoList, MetaDataInfo[] colEntityMetaDataInformation, ASSpan[] asSpans, String dateCriteriaType, Map<Span, List<MetaDataInfo>> spanWiseMetaDataInformation, Long zdbid, Long clusterId, HttpServletRequest request) throws IllegalAccessException, Exception
	{
		try
		{
			ArrayList<String> existingNumericCriteria = new ArrayList<>();
			// existingNumericCriteria is filled through getCriteriaKeyColumDetails and handed on;
			// the Boolean.FALSE flag is where this differs from the string suggester, which passes
			// TRUE.
			MetaDataInfo[] criteriaKeyLocations = getCriteriaKeyColumDetails(groupInfoList, colEntityMetaDataInformation, asSpans, spanWiseMetaDataInformation, existingNumericCriteria, "numericcriteriakey", Boolean.FALSE);
			if(criteriaKeyLocations.length > 0)
			{
				// dateCriteriaType acts as the numeric comparison type. Only "greater" and
				// "lesser" produce values; a null type throws in the switch and is caught below,
				// giving an empty map.
				return getColDetailsWiseNumericCriteria(dateCriteriaType, criteriaKeyLocations, existingNumericCriteria, zdbid, clusterId, request);
			}	
			return new LinkedHashMap<>();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Some error occured while trying to find the suggestions for numeric criteria ", e);
		}
		return new LinkedHashMap<>();
	}
	public Map<MetaDataInfo, SuggestionValueHolder> getColDetailsWiseNumericCriteria(String numericCriteriaType, MetaDataInfo[] columnsDetails, List<String> existingCriteriaValues,Long zdbid, Long clusterId, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception
	{
		// Insertion order follows columnsDetails. A column gets no entry if it is not
		// NumericColumnData, lacks a min or a max, or has a min and max of different boxed types.
		Map<MetaDataInfo, SuggestionValueHolder> colDetailsWiseValues = new LinkedHashMap<>();
		for(MetaDataInfo columnDetails:columnsDetails)
		{
			StringBuilder numValueBuilder = new StringBuilder("");
			ColumnData columnData = ColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(),columnDetails.getTableID(), columnDetails.getColumnID()), zdbid, clusterId, request);
			if(columnData != null && columnData instanceof NumericColumnData)
			{
				NumericColumnData numericColumnValues = (NumericColumnData) columnData;
				Object minValue = numericColumnValues.getMinValue();
				Object maxValue = numericColumnValues.getMaxValue();
				if (minValue != null && maxValue != null)
				{
					String roundedValue = getRoundedMidValue(minValue, maxValue);
					if(roundedValue != null && roundedValue != null)
					{
						// Example: Integer min 100 and max 5000 give a midpoint of 2550, rounded
						// to 2500, so "greater" yields "above 2500". Any other type leaves the
						// builder empty, and the column is skipped at the length check.
						switch (numericCriteriaType)
						{
							case "greater":
								numValueBuilder.append("above").append(" "+roundedValue);
							break;
							case "lesser":
								numValueBuilder.append("below").append(" "+roundedValue);
							break;       
						}	
					}
					if(numValueBuilder.length() > 0)
					{
						SuggestionValueHolder criteriaHolder = new SuggestionValueHolder();
						criteriaHolder.addValue(numValueBuilder.toString());
						colDetailsWiseValues.put(columnDetails, criteriaHolder);
					}		
				}
			}
		}
		return colDetailsWiseValues;
	}
	
	// Midpoint of min and max; values with two or more integer digits are truncated to their two leading digits
	private static String getRoundedMidValue(Object minValue, Object maxValue)
	{
		Integer totalAbsDigits = null;
		Long midValueInLong = null;
		String midValueInString = null;
		
		if (minValue instanceof Integer && maxValue instanceof Integer) 
		{
			// Widening to long before adding keeps the sum of two large ints from overflowing; the
			// halved result always fits back into an int.
			Integer midValue = (int) (((long) (Integer) minValue + (Integer) maxValue)/ 2);
			midValueInLong = midValue.longValue();
			midValueInString = String.valueOf(midValue);
			totalAbsDigits =  getAbsValueCount(midValue);
		}
		else if (minValue instanceof Integer && maxValue instanceof Integer) 
		{
			Integer midValue =  ((Integer) minValue + (Integer) maxValue)/ 2;
			midValueInLong = midValue.longValue();
			midValueInString = String.valueOf(midValue);
			totalAbsDigits =  getAbsValueCount(midValue);
		} 
		else if (minValue instanceof Long && maxValue instanceof Long) 
		{
			Long midValue = ((Long) minValue + (Long) maxValue)/ 2;
			midValueInLong = midValue;
			midValueInString = String.valueOf(midValue);
			totalAbsDigits =  getAbsValueCount(midValue);
		} 
		else if (minValue instanceof Float && maxValue instanceof Float) 
		{
			Float midValue =  ((Float) minValue + (Float) maxValue)/ 2;
			// longValue truncates toward zero, so only the integer part decides the digit count
			// and the rounding.
			midValueInLong = midValue.longValue();
			midValueInString = getFormattedMidValue(midValue.doubleValue());
			totalAbsDigits =  getAbsValueCount(midValue);
		} 
		else if (minValue instanceof Double && maxValue instanceof Double) 
		{
			Double midValue =  ((Double) minValue + (Double) maxValue)/ 2;
			midValueInLong = midValue.longValue();
			midValueInString = getFormattedMidValue(midValue);
			totalAbsDigits =  getAbsValueCount(midValue);
		}
		// totalAbsDigits stays null when the two values are not a matching Integer, Long, Float or
		// Double pair, and then the method returns null.
		if(totalAbsDigits != null)
		{
			// Zero digits means the integer part is 0: Doubles 0.2 and 0.6 give 0.4 and return
			// "0.4000". One digit, as with 3.0 and 8.0, returns "5.50" without rounding.
			if(totalAbsDigits == 0)
			{
				return midValueInString;
			}
			else if(totalAbsDigits >= 2)
			{
				Long divisorValue = getDivisorValue(totalAbsDigits);
				// Integer division drops the low digits. A midpoint of -250 has 3 digits and
				// divisor 10, giving -25 and then "-250". For Float or Double this returns a whole
				// number with no decimals.
				Long tempMidValue = midValueInLong/divisorValue;
				return (tempMidValue*divisorValue)+"";
			}
			else
			{
				return midValueInString;
			}
		}
		return null;
	} 
	private static String getFormattedMidValue(Double midValue)
	{
		// Values up to 1, negatives included, get four decimals and larger ones two; String.format
		// uses the default locale's decimal separator.
		if(midValue <= 1)
		{
			return String.format("%.4f", midValue);
		}
		else if(midValue <= 100)
		{
			return String.format("%.2f", midValue);
		}
		else
		{
			return String.format("%.2f", midValue);
		}
	}
	private static Integer getAbsValueCount(Double value) 
	{
		Long longValue = value.longValue();
		return  getAbsValueCount(longValue);
	}
	private static Integer getAbsValueCount(Integer value) 
	{
		Long longValue = value.longValue();
		return  getAbsValueCount(longValue);
	}

	private static Integer getAbsValueCount(Float value) 
	{
		Long longValue = value.longValue();
		return  getAbsValueCount(longValue);
	}

	/**
	 * Counts the decimal digits of the value, ignoring the minus sign, so -250 gives 3. Zero
	 * returns 0 rather than 1, so getRoundedMidValue keeps the formatted fraction.
	 */
	private static Integer getAbsValueCount(Long longValue) 
	{
		 if(longValue == 0)
		 {
			 return 0;
		 }
		 else if(longValue > 0)
		 {
			 String absValue = longValue.toString();
			 return absValue.length();
		 }
		 else
		 {
			 String absValue = longValue.toString();
			 return absValue.length()-1;
		 }		 		 
	}
	/**
	 * Returns 10 to the power (digits - 2): 5 digits give 1000 and 2 digits give 1.
	 */
	private static Long getDivisorValue(Integer totalDigits)
	{
		// getRoundedMidValue only calls this with counts of 2 or more; for smaller counts the loop
		// does not run and the result is 1.
		StringBuilder divisorBuilder = new StringBuilder("1");
		for(int i=0;i<(totalDigits-2);++i)
		{
			divisorBuilder.append("0");
		}
		return Long.valueOf(divisorBuilder.toString()); 
	}
}
