/*
 * Pairs a span with a data match stage and an insertion-ordered set of matched ID holders.
 * Equality rests only on span start, end and stage, which is what lets DBDataDictSpan fold
 * repeated matches together.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.matchfinder.DictSpanCategory;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import opennlp.tools.util.Span;

public class DBDataDictSpanCategory extends DictSpanCategory implements Serializable
{
	private final DBDataMatchStage dataMatchStage;	
	private Set<AbstractIDHolder> ids;
	
	public DBDataDictSpanCategory(DBDataMatchStage dataMatchStage, Span span) 
	{
		super(span);
		this.dataMatchStage = dataMatchStage;
		ids = new LinkedHashSet<>();
	}	
	
	public void addID(AbstractIDHolder id)
	{
		ids.add(id);
	}
	
	public DBDataMatchStage getDataMatchStage()
	{
		return dataMatchStage;
	}
	
	public Set<AbstractIDHolder> getIDs()
	{
		return ids;
	}

	/**
	 * Equal only when start and end match and both stages are non-null and the same reference. A
	 * null stage on either side is never equal, not even to itself. The span type is not compared,
	 * and the argument is cast without a type check.
	 */
	@Override
	public boolean equals(Object dictSpanCategory) 
	{
		DBDataDictSpanCategory targetDataDictSpaCategory = (DBDataDictSpanCategory) dictSpanCategory;
		int paretnSpanStartIndex = this.span.getStart();
		int parentSpanEndIndex = this.span.getEnd();

		int targetSpanStartIndex = targetDataDictSpaCategory.getSpan().getStart();
		int targetSpanEndIndex = targetDataDictSpaCategory.getSpan().getEnd();

		DBDataMatchStage targetDataMatchStage = targetDataDictSpaCategory.getDataMatchStage();
		DBDataMatchStage parentDataMatchStage = this.dataMatchStage;

		if (paretnSpanStartIndex == (targetSpanStartIndex)
				&& parentSpanEndIndex == (targetSpanEndIndex))
		{
			if (targetDataMatchStage != null && parentDataMatchStage != null) 
			{
				if (targetDataMatchStage == parentDataMatchStage) 
				{
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Hashes only the span, so categories that differ only in stage land in the same bucket and
	 * are told apart by equals.
	 */
	@Override
	public int hashCode() 
	{
		int hash = 3;
		hash = 53 * hash + Objects.hashCode(this.span);
		return hash;
	}	
}
