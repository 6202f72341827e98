package com.zoho.nlp.raz.util;
import com.zoho.nlp.finder.dbmeta.ColumnType;
import com.zoho.nlp.finder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.datamodel.data.ColumnData;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.raz.datamodel.data.ColumnDataUtil;
import com.zoho.nlp.raz.datamodel.data.StringColumnData;
import com.zoho.nlp.raz.datamodel.meta.MetaDataInformation;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericIndvCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericRangeCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsStringPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.util.NLPUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RAZUtil 
{
	private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());

	private static StringIndvCriteria[] convertNumericStartAndEndToStringCriteria(Double startValue,
			Double endValue, String rawCriteriaTokens, MetaDataInformation columnDetails, Long dbID, Long clusterId, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception 
	{
		ColumnData columnData = ColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), dbID, clusterId, request);

		List<StringIndvCriteria> stringIndvCriteria = new ArrayList<StringIndvCriteria>();
		Boolean areDistinctDataAvailable = false;
		if (columnData != null && columnData instanceof StringColumnData) 
		{
			StringColumnData stringColumnData = (StringColumnData) columnData;
			String [] distinctData = stringColumnData.getDistinctData();
			Set<String> distinctDataSet = new LinkedHashSet<String>(Arrays.asList(distinctData));
			if (distinctDataSet.size()>0) 
			{
				areDistinctDataAvailable = true;
			}
			if (distinctDataSet.contains(rawCriteriaTokens)) 
			{
				StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
				stringIndvCiterion.setStringValue(rawCriteriaTokens);
				stringIndvCriteria.add(stringIndvCiterion);
			}
			else 
			{
				for (String indvData : distinctData) 
				{
					try 
					{
						Double numericData = Double.parseDouble(indvData);
						if (startValue!=null && endValue!=null && (startValue >= numericData) && (endValue <= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);
						}
						else if (startValue!=null && (startValue >= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);	
						}
						else if (endValue!=null && (endValue <= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);
						}
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.FINE,"failed to convert to numeric data");
					}
				}
			}
		}
		// No distinct column data: fall back to the raw text plus generated numbers around the range
		if (Objects.equals(areDistinctDataAvailable, Boolean.FALSE)) 
		{
			StringIndvCriteria stringRawCriteria = new StringIndvCriteria();
			stringRawCriteria.setStringValue(rawCriteriaTokens);
			stringIndvCriteria.add(stringRawCriteria);
			if (startValue!=null && endValue!=null) 
			{
				for(double i = startValue ; i<=endValue;i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
			else if (startValue!=null) 
			{
				for(double i = startValue ; i<(startValue+10);i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
			else if (endValue!=null) 
			{
				for(double i = endValue-10 ; i<(endValue);i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
		}

		return stringIndvCriteria.toArray(new StringIndvCriteria[stringIndvCriteria.size()]);
	}

	private static StringIndvCriteria[] convertDateStartAndEndToStringCriteria(Integer startValue,
			Integer endValue, String stdCriteria, String orgCriteria, MetaDataInformation columnDetails, Long dbID, Long clusterId, HttpServletRequest request) throws InstantiationException, IllegalAccessException, Exception 
	{
		ColumnData columnData = ColumnDataAPI.getColumnData(new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID()), dbID, clusterId, request);

		List<StringIndvCriteria> stringIndvCriteria = new ArrayList<StringIndvCriteria>();
		Boolean distinctDataAvaiable = false;
		if (columnData != null && columnData instanceof StringColumnData) 
		{
			StringColumnData stringColumnData = (StringColumnData) columnData;
			String [] distinctData = stringColumnData.getDistinctData();

			if (distinctData.length>0) 
			{
				distinctDataAvaiable = true;
			}
			String transCriteria = ColumnDataUtil.getMatchedData(distinctData,orgCriteria);			
			if (transCriteria!=null) 
			{
				StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
				stringIndvCiterion.setStringValue(transCriteria);
				stringIndvCriteria.add(stringIndvCiterion);
			}
			else 
			{
				for (String indvData : distinctData) 
				{
					try 
					{
						Integer numericData = Integer.parseInt(indvData);
						if (startValue!=null && endValue!=null && (startValue >= numericData) && (endValue <= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);
						}
						else if (startValue!=null && (startValue >= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);	
						}
						else if (endValue!=null && (endValue <= numericData)) 
						{
							StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
							stringIndvCiterion.setStringValue(indvData);
							stringIndvCriteria.add(stringIndvCiterion);
						}
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.FINE,"failed to convert to numeric data");
					}
				}
			}
		}
		// No distinct column data: fall back to the original text plus generated numbers around the range
		if (Objects.equals(distinctDataAvaiable, Boolean.FALSE)) 
		{
			StringIndvCriteria stringRawCriteria = new StringIndvCriteria();
			stringRawCriteria.setStringValue(orgCriteria);
			stringIndvCriteria.add(stringRawCriteria);
			if (startValue!=null && endValue!=null) 
			{
				for(int i = startValue ; i<=endValue;i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
			else if (startValue!=null) 
			{
				for(int i = startValue ; i<(startValue+10);i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
			else if (endValue!=null) 
			{
				for(int i = endValue-10 ; i<(endValue);i++) 
				{
					StringIndvCriteria stringIndvCiterion = new StringIndvCriteria();
					stringIndvCiterion.setStringValue(String.valueOf(i));
					stringIndvCriteria.add(stringIndvCiterion);
				}
			}
		}

		return stringIndvCriteria.toArray(new StringIndvCriteria[stringIndvCriteria.size()]);
	}	

	public static StandardCriteria convertStringToDateFilter(StringCriteria stringCriteria,
			String rawCriteriaTokens, MetaDataInformation columnDetails,Long dbID,HttpServletRequest request) throws IllegalAccessException, Exception 
	{
		DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(),NLPUtil.getLocale());
		TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS,dateProperty);

		//return criteria
		TranslationQueryDetails transaltionQueryDetails = translationEngine.translate(rawCriteriaTokens,TranslationEngine.TranslationType.DATE_CRITERIA);			
		return transaltionQueryDetails.getCriteria();
	}
	
	public static StandardCriteria convertNumericToDateFilter(StringCriteria stringCriteria,
			String rawCriteriaTokens, MetaDataInformation columnDetails,Long dbID,HttpServletRequest request) throws IllegalAccessException, Exception 
	{
		DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(),NLPUtil.getLocale());
		TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS,dateProperty);

		//return criteria
		TranslationQueryDetails transaltionQueryDetails = translationEngine.translate(rawCriteriaTokens,TranslationEngine.TranslationType.DATE_CRITERIA);			
		return transaltionQueryDetails.getCriteria();
	}
	
	public static StandardCriteria convertDateToStringFilter(DateCriteria dateCriterion, Span[] nerSpans, String[] tokens, 
			String stdCriteria, String orgCriteria, MetaDataInformation columnDetails, Long dbID, Long clusterId, HttpServletRequest request) throws IllegalAccessException, Exception 
	{
		StringCriteria stringCriteria = new StringCriteria();
		List<StringIndvCriteria> stringIndvCriteria = new ArrayList<StringIndvCriteria>();
		if (dateCriterion != null) 
		{
			HashMap [] pluginFormatMap = dateCriterion.getPluginFormat();
			if (dateCriterion.getIndvDateCriteria() != null) 
			{
				Set<Integer> targetNumericValues = new LinkedHashSet<Integer>();
				DateIndvCriteria [] dateIndvCriteria = dateCriterion.getIndvDateCriteria();
				for(int i=0;i<dateIndvCriteria.length;i++) 
				{
					DateIndvCriteria dateIndvCriterion = dateIndvCriteria[i];
					Integer targetValue = getIndvNumericValue(dateIndvCriterion, pluginFormatMap[i], nerSpans, tokens);
					if (targetValue != null) 
					{
						targetNumericValues.add(targetValue);
					}
				}
				for (Integer targetNumericValue : targetNumericValues) 
				{
					StringIndvCriteria stringIndvCriterion = new StringIndvCriteria();
					stringIndvCriterion.setStringValue(String.valueOf(targetNumericValue)); 
					stringIndvCriteria.add(stringIndvCriterion);
				}
			}
			if (dateCriterion.getDateRangeCriteria() != null) 
			{
				DateRangeCriteria [] dateRangeCriteria = dateCriterion.getDateRangeCriteria();
				for(int i=0;i<dateRangeCriteria.length;i++) 
				{
					DateRangeCriteria dateRangeCriterion = dateRangeCriteria[i];
					DateRangeCriteria.RangeType rangeType = dateRangeCriterion.getRangeType();
					if (rangeType!=null) 
					{
						switch(rangeType) 
						{
							case BETWEEN:
								Integer startValue = getIndvNumericValue(dateRangeCriterion.getStartDate(), pluginFormatMap[i], nerSpans, tokens);
								Integer endValue = getIndvNumericValue(dateRangeCriterion.getEndDate(), pluginFormatMap[i], nerSpans, tokens);								
								StringIndvCriteria [] stringIndvCriterionArr = convertDateStartAndEndToStringCriteria(startValue, endValue, stdCriteria, orgCriteria, columnDetails, dbID, clusterId, request);
								stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								break;
							case FROM:
								startValue = getIndvNumericValue(dateRangeCriterion.getStartDate(), pluginFormatMap[i], nerSpans, tokens);
								if (startValue != null) 
								{
									stringIndvCriterionArr = convertDateStartAndEndToStringCriteria(startValue, null, stdCriteria, orgCriteria, columnDetails, dbID, clusterId, request);
									stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								}
								break;
							case TO:
								endValue = getIndvNumericValue(dateRangeCriterion.getEndDate(), pluginFormatMap[i], nerSpans, tokens);
								if (endValue != null) 
								{
									stringIndvCriterionArr = convertDateStartAndEndToStringCriteria(null, endValue, stdCriteria, orgCriteria, columnDetails, dbID, clusterId, request);
									stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}
		if (stringIndvCriteria.isEmpty()) 
		{
			if (columnDetails.getColumnType() == ColumnType.BOOLEAN) 
			{
				String booleanData = ReportsStringPlugin.getBooleanColumnData(orgCriteria, columnDetails, dbID, clusterId, request);
				if (booleanData != null) 
				{
					StringIndvCriteria stringIndcCriterion = new StringIndvCriteria();
					stringIndcCriterion.setStringValue(booleanData);
					stringIndvCriteria.add(stringIndcCriterion);
				}
			}
			else 
			{
				stringIndvCriteria.addAll(ReportsStringPlugin.getStringCriteria(orgCriteria, columnDetails, dbID, clusterId, request));
			}
		}
		stringCriteria.setStringCriteria(stringIndvCriteria.toArray(new StringIndvCriteria[stringIndvCriteria.size()]));
		return stringCriteria;
	}

	public static StandardCriteria convertNumericToStringFilter(NumericCriteria numericCriterion,
			String stdCriteria, String orgCriteria, MetaDataInformation columnDetails, Long dbID, Long clusterId, HttpServletRequest request) throws IllegalAccessException, Exception 
	{
		StringCriteria stringCriteria = new StringCriteria();
		List<StringIndvCriteria> stringIndvCriteria = new ArrayList<StringIndvCriteria>();
		if (numericCriterion != null) 
		{
			if (numericCriterion.getNumericIndvCriteria() != null) 
			{
				Set<String> targetStringValues = new LinkedHashSet<String>();
				NumericIndvCriteria [] numericIndvCriteria = numericCriterion.getNumericIndvCriteria();
				for(NumericIndvCriteria numericIndvCriterion : numericIndvCriteria) 
				{
					Double targetValue = numericIndvCriterion.getNumValue();
					if (targetValue != null) 
					{
						targetStringValues.add(String.valueOf(targetValue));
					}
				}
				for (String targetStringValue : targetStringValues) 
				{
					StringIndvCriteria stringIndvCriterion = new StringIndvCriteria();
					stringIndvCriterion.setStringValue(targetStringValue); 
					stringIndvCriteria.add(stringIndvCriterion);
				}
				StringIndvCriteria stringRawCriteria = new StringIndvCriteria();
				stringRawCriteria.setStringValue(stdCriteria);
				stringIndvCriteria.add(stringRawCriteria);
			}
			if (numericCriterion.getNumericRangeCriteria() != null) 
			{
				for (NumericRangeCriteria numericRangeCriterion : numericCriterion.getNumericRangeCriteria()) 
				{
					NumericRangeCriteria.RangeType rangeType = numericRangeCriterion.getRangeType();
					if (rangeType!=null) 
					{
						switch(rangeType) 
						{
							case BETWEEN:
								Double startValue = numericRangeCriterion.getStartValue().getNumValue();
								Double endValue = numericRangeCriterion.getEndValue().getNumValue();
								StringIndvCriteria [] stringIndvCriterionArr = convertNumericStartAndEndToStringCriteria(startValue, endValue, stdCriteria, columnDetails, dbID, clusterId, request);
								stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								break;
							case ABOVE:
								startValue = numericRangeCriterion.getStartValue().getNumValue();
								if (startValue != null) 
								{
									stringIndvCriterionArr = convertNumericStartAndEndToStringCriteria(startValue, null, stdCriteria, columnDetails, dbID, clusterId, request);
									stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								}
								break;
							case BELOW:
								endValue = numericRangeCriterion.getEndValue().getNumValue();
								if (endValue != null) 
								{
									stringIndvCriterionArr = convertNumericStartAndEndToStringCriteria(null, endValue, stdCriteria, columnDetails, dbID, clusterId, request);
									stringIndvCriteria.addAll(Arrays.asList(stringIndvCriterionArr));
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}
		if (stringIndvCriteria.isEmpty()) 
		{
			if (columnDetails.getColumnType() == ColumnType.BOOLEAN) 
			{
				String booleanData = ReportsStringPlugin.getBooleanColumnData(orgCriteria, columnDetails, dbID, clusterId, request);
				if (booleanData != null) 
				{
					StringIndvCriteria stringIndcCriterion = new StringIndvCriteria();
					stringIndcCriterion.setStringValue(booleanData);
					stringIndvCriteria.add(stringIndcCriterion);
				}
			}
			else 
			{
				stringIndvCriteria.addAll(ReportsStringPlugin.getStringCriteria(orgCriteria, columnDetails, dbID, clusterId, request));
			}
		}
		stringCriteria.setStringCriteria(stringIndvCriteria.toArray(new StringIndvCriteria[stringIndvCriteria.size()]));
		return stringCriteria;
	}
}
