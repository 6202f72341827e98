/*
 * Translates between the "criteria" dictionary name and DBDataDictType, and turns the dictionary
 * matches found for each span into "criteria"-typed spans whose probability combines the base
 * criteria probability with each match's own probability.
 */
package com.zoho.nlp.raz.finder.dbdata;

import com.zoho.nlp.datamodel.data.DBDataDictType;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpanCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import opennlp.tools.util.Span;

public class DBDataDictionaryUtil {

	/**
	 * Only the "criteria" to DATA pair is registered, so both lookups below resolve just this
	 * pair.
	 */
	private static final BidirectionalMap<String, DBDataDictType> DATATYPE_DATAENUMTYPE = new BidirectionalMap<String, DBDataDictType>();		
	
	static
	{
		DATATYPE_DATAENUMTYPE.put("criteria", DBDataDictType.DATA);
	}
	
	/**
	 * If the lookup throws, DATA is returned instead.
	 */
	public static DBDataDictType getDictType(String dictType)
	{
		try
		{
			return DATATYPE_DATAENUMTYPE.getVal(dictType);
		}
		catch(Exception e)
		{
			return DBDataDictType.DATA;
		}
	}
	
	/**
	 * If the lookup throws, "criteria" is returned instead.
	 */
	public static String getDictType(DBDataDictType dbMetaDictType)
	{
		try
		{
			return DATATYPE_DATAENUMTYPE.getKey(dbMetaDictType);
		}
		catch(Exception e)
		{
			return "criteria";
		}
	}
	
	/**
	 * Full matches always pass; partial ones pass only when partialDictEntries is TRUE.
	 * Probability is the base criteria probability times the match probability, with
	 * DATA_ACTUAL_DIRECT and DATA_ACTUAL_STEMMED matches fixed at 1.0: with a base of 0.8, a match
	 * of 0.5 scores 0.4 and an actual match scores 0.8.
	 */
	public static Span[] getDataSpans(Map<Span, List<DBDataDictSpanCategory>> dictSpanCategoryMap, Boolean partialDictEntries)
	{
		Double baseProbability = RAZUtil.getCriteriaProb();
		// Keeps insertion order and drops any span equal to one already added.
		Set<Span> dataSpans = new LinkedHashSet<>();
		for(Map.Entry<Span, List<DBDataDictSpanCategory>> entry : dictSpanCategoryMap.entrySet())
		{
			List<DBDataDictSpanCategory> dictSpanCategories = entry.getValue();
			for(DBDataDictSpanCategory dictSpanCategory : dictSpanCategories)
			{
				DBDataMatchStage dataMatchStage = dictSpanCategory.getDataMatchStage();
				if(allowPartialEntries(dataMatchStage, partialDictEntries))
				{
					Double dictProb = dictSpanCategory.getProbability();
					if(dataMatchStage == DBDataMatchStage.DATA_ACTUAL_DIRECT || dataMatchStage == DBDataMatchStage.DATA_ACTUAL_STEMMED)
					{
						dictProb = 1.0;
					}
					Span span = new Span(dictSpanCategory.getSpan().getStart(), dictSpanCategory.getSpan().getEnd(), "criteria", dictProb * baseProbability);
					dataSpans.add(span);
				}
			}
		}
		return dataSpans.toArray(new Span[dataSpans.size()]);
	}
	
	/**
	 * Objects.equals makes a null match status or a null flag count as false.
	 */
	private static Boolean allowPartialEntries(DBDataMatchStage metaMatchStage, Boolean partialDictEntries)
	{
		Boolean fullMatchStatus = TreeUtil.isFullMatch(metaMatchStage);
		if(Objects.equals(fullMatchStatus,Boolean.TRUE))
		{
			return Boolean.TRUE;
		}
		else if(Objects.equals(partialDictEntries,Boolean.TRUE))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;	
	}
	
}
