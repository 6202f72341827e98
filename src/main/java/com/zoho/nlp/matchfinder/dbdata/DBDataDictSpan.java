/*
 * Holds, for each span, the list of categories matched over it. When a new category matches an
 * existing one, addDictSpanCategory merges them instead of storing a duplicate. Two categories
 * match when they share start, end and match stage, and only the higher probability is kept.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.DictSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import opennlp.tools.util.Span;

public class DBDataDictSpan extends DictSpan implements Serializable
{	
	private Map<Span, List<DBDataDictSpanCategory>> dictSpanCategoryMap;
	
	public DBDataDictSpan()
	{
		dictSpanCategoryMap = new HashMap<>();
	}
	
	/**
	 * If an equal category is already listed for the span, its probability is raised to the new
	 * one when higher, and the incoming object is not stored. For example, an existing 0.8 with a
	 * new 0.9 becomes 0.9, while an existing 0.9 with a new 0.8 stays 0.9. Otherwise the category
	 * is appended, or a new list is started for an unseen span.
	 */
	public void addDictSpanCategory(Span span, DBDataDictSpanCategory dictSpanCategory)
	{
		Double newProb = dictSpanCategory.getProbability(); 
		if(dictSpanCategoryMap.containsKey(span))
		{
			List<DBDataDictSpanCategory> existingDictSpanCategoryList=  dictSpanCategoryMap.get(span);
			Boolean visited =Boolean.FALSE;
			for(DBDataDictSpanCategory existingDictSpanCategory : existingDictSpanCategoryList)
			{
				if(existingDictSpanCategory.equals(dictSpanCategory))
				{
					visited = Boolean.TRUE;
					Double existingProb = existingDictSpanCategory.getProbability();
					if(newProb>existingProb)
					{
						existingDictSpanCategory.setProbability(newProb);
					}
				}
			}
			if(Objects.equals(visited, Boolean.FALSE))
			{
				dictSpanCategoryMap.get(span).add(dictSpanCategory);
			}
		}
		else
		{
			List<DBDataDictSpanCategory> tempDictSpanCategories = new ArrayList<>();
			tempDictSpanCategories.add(dictSpanCategory);
			dictSpanCategoryMap.put(span, tempDictSpanCategories);
		} 
	}
	
	public Map<Span, List<DBDataDictSpanCategory>> getSpanVSDataDictSpanCategoryMap()
	{
		return dictSpanCategoryMap;
	}
	
	/**
	 * Every span's categories in one array, span by span.
	 */
	public DBDataDictSpanCategory[] getDictSpanCategories()
	{
		// Spans come out in HashMap iteration order, not in order of their positions in the query.
		List<DBDataDictSpanCategory> allDictSpanCategories = new ArrayList<>();
		for(List<DBDataDictSpanCategory> dictSpanCategories : dictSpanCategoryMap.values())
		{
			allDictSpanCategories.addAll(dictSpanCategories);
		}
		return allDictSpanCategories.toArray(new DBDataDictSpanCategory[allDictSpanCategories.size()]);
	}
}
