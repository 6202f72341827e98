/*
 * Settles tokens that the span finder tagged several ways at once, such as a word that is both a
 * measure and a function. identifyConfusionTypes groups spans by start and scores each group into
 * a combined type like measure_function, wrapped in a ConfusionPatternHolder, while plain tokens
 * become holders of their own text. updateNERTags picks one tag per holder from up to two slots on
 * each side, and buildSpanFromPatternArr turns settled holders back into spans. It writes
 * inherited fields: two confusion flags and indexMap.
 */
package com.zoho.nlp.raz.confusion;

import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import opennlp.tools.util.Span;

/**
 * RAZ implementation to resolve confusions in NER types
 */

public class RAZResolveConfusionsImpl extends ResolveConfusionHelper
{
	/**
	 * Rewrites patternArr[index].entity in place. Neighbours pass through getType, so plain column
	 * tags read as column, while unresolved combined types and token text such as of stay as they
	 * are. Example: for the slots function, of, dimension_function at index 2, prevPrev is
	 * function and prev is of, so the slot becomes measure.
	 */
	@Override
	public void updateNERTags(ConfusionPatternHolder[] patternArr, int index)
	{
		String nextEntity;
		String prevEntity;
		String nextNextEntity;
		String prevPrevEntity;
		
		if(patternArr[index].getConfusionSpan() != null)
		{
			String entity = patternArr[index].entity;

			int patternLength = patternArr.length;
			
			nextEntity = null;
			prevEntity = null;
			nextNextEntity = null;
			prevPrevEntity = null;

			// A neighbour outside the array stays null; index-1 > 0 means prevPrev is read only
			// from index 2 on.
			if(index < patternLength-1)		// index <= n-2
			{
				nextEntity = getType(patternArr[index+1].entity);
			}
			if(index > 0)
			{
				prevEntity = getType(patternArr[index-1].entity);
			}
			if(index <patternLength-2)		// index <= n-3
			{
				nextNextEntity = getType(patternArr[index+2].entity);
			}
			if(index-1 > 0)
			{
				prevPrevEntity = getType(patternArr[index-2].entity);
			}

			// A function confusion becomes function when a column or another function confusion
			// sits next to it or before it, or two slots ahead across of.
			if(isConfusingTypeFunction(entity))
			{
				if(nextEntity != null && (nextEntity.equals(RAZResolveConfusionConstants.TYPE_COLUMN) || isConfusingTypeColumn(nextEntity)))
				{
					patternArr[index].entity = "function";
				}
				else if(prevEntity != null && prevEntity.equals(RAZResolveConfusionConstants.TYPE_COLUMN))
				{
					patternArr[index].entity = "function";
				}
				else if(nextNextEntity != null && (nextNextEntity.equals(RAZResolveConfusionConstants.TYPE_COLUMN) || isConfusingTypeColumn(nextNextEntity)) && nextEntity.equals("of"))
				{
					// nextEntity cannot be null here, because nextNextEntity is only set when
					// index+1 is in range as well.
					patternArr[index].entity = "function";
				}
				else if(prevEntity != null && prevEntity.equals("function") && isConfusingTypeColumn(entity))
				{
					// After a function the slot is its argument: a criteriaKey prefix is kept, and
					// measure or dimension both become measure.
					String currentNERTag = entity.split("_")[0];
					if(currentNERTag.equals("criteriaKey"))
					{
						patternArr[index].entity = "criteriaKey";
					}
					else
					{
						patternArr[index].entity = "measure";
					}
				}
				else if(prevPrevEntity != null && prevPrevEntity.equals("function") && prevEntity.equals("of")  && isConfusingTypeColumn(entity))
				{
					String currentNERTag = entity.split("_")[0];
					if(currentNERTag.equals("criteriaKey"))
					{
						patternArr[index].entity = "criteriaKey";
					}
					else
					{
						patternArr[index].entity = "measure";
					}
				}
				else if(prevPrevEntity != null && prevPrevEntity.equals("function") && (prevEntity.equals(",") || prevEntity.equals("and") || prevEntity.equals("&")))
				{
					// In a list such as function , slot or function and slot, the slot stays a
					// function too.
					patternArr[index].entity = "function";
				}
				else if(prevEntity != null && prevEntity.equals("criteria"))
				{
					// Next to a criteria tag the slot becomes its column kind, the text before the
					// first underscore.
					patternArr[index].entity = entity.split("_")[0];
				}
				else if(nextEntity != null && nextEntity.equals("criteria"))
				{
					patternArr[index].entity = entity.split("_")[0];
				}
				else
				{
					// When the slot two ahead is also a function confusion, it is settled first by
					// recursion and its type is read again, so this slot can join a list that ends
					// in a function.
					if(nextNextEntity != null && isConfusingTypeFunction(nextNextEntity))
					{
						updateNERTags(patternArr, index+2);
						nextNextEntity = getType(patternArr[index+2].entity);
					}
					if(nextNextEntity != null && nextNextEntity.equals("function") && (nextEntity.equals(",") || nextEntity.equals("and") || nextEntity.equals("&")))
					{
						patternArr[index].entity = "function";
					}
					else
					{
						String split[] = entity.split("_");
						patternArr[index].entity = split[0];
					}
				}
			}
			else if(isConfusingTypeCriteria(entity))
			{
				// The first matching rule wins: criteria or function before, then column, criteria
				// or function after, then column before, then a lone slot, then connector words
				// before, then the NER tag.
				if(prevEntity != null && prevEntity.equals("criteria"))
				{
					patternArr[index].entity = getColumnType(entity);
				}
				else if(prevEntity != null && prevEntity.equals("function"))
				{
					// Next to a function, criteriaKey is kept and anything else becomes measure,
					// so dimension_criteria yields measure here.
					patternArr[index].entity = getFunctionColumnType(entity);
				}
				else if(nextEntity != null && nextEntity.equals(RAZResolveConfusionConstants.TYPE_COLUMN))
				{
					patternArr[index].entity = "criteria";
				}
				else if(nextEntity != null && nextEntity.equals("criteria"))
				{
					patternArr[index].entity = getColumnType(entity);
				}
				else if(nextEntity != null && nextEntity.equals("function"))
				{
					patternArr[index].entity = getFunctionColumnType(entity);
				}
				else if(prevEntity != null && prevEntity.equals(RAZResolveConfusionConstants.TYPE_COLUMN))
				{
					patternArr[index].entity = "criteria";
				}
				else if(prevEntity == null && nextEntity == null)
				{
					// Reached only for a one-slot array, where both neighbours are null.
					patternArr[index].entity = getColumnType(entity);
				}
				else if(prevEntity != null && RAZResolveConfusionConstants.CRITERIA_CONNECTORS_ARR.contains(prevEntity))
				{
					// Example: in before measure_criteria gives criteria, while by before it gives
					// measure. With no previous slot, both connector checks are skipped.
					patternArr[index].entity = "criteria";
				}
				else if(prevEntity != null && RAZResolveConfusionConstants.COLUMN_CONNECTOR_ARRAY.contains(prevEntity))
				{
					patternArr[index].entity = getColumnType(entity);
				}
				else
				{
					// Keeps the NER span's tag only if it is one of the four plain types;
					// otherwise takes the column kind.
					Span nerSpan = patternArr[index].getNerSpan();
					if(nerSpan != null && (nerSpan.getType().equals("measure")|| nerSpan.getType().equals("dimension") || nerSpan.getType().equals("criteriaKey") || nerSpan.getType().equals("criteria") ) )
					{
						patternArr[index].entity = nerSpan.getType();
					}
					else
					{
						patternArr[index].entity = getColumnType(entity);
					}
				}
			}
			else if(isConfusingTypeDateFunction(entity))
			{
				// Date-function confusions always resolve to their column kind, whatever the
				// neighbours.
				patternArr[index].entity = getColumnType(entity);
			}
			else if(isConfusingTypeConcept(entity))
			{
				// With no neighbouring column and no following for or of, the slot takes the NER
				// span's tag; with no NER span it keeps the combined type.
				if((prevEntity != null && prevEntity.equals(RAZResolveConfusionConstants.TYPE_COLUMN))||
						(nextEntity != null && nextEntity.equals(RAZResolveConfusionConstants.TYPE_COLUMN))||
						(nextEntity != null && ( nextEntity.equals("for") || nextEntity.equals("of")	) ))
				{
					patternArr[index].entity = "concept";
				}
				else
				{
					Span nerSpan = patternArr[index].getNerSpan();
					if(nerSpan != null)
					{
						patternArr[index].entity = nerSpan.getType();
					}
				}
			}
			else
			{
				// Covers measure_dimension and spans that were never confused; the latter have no
				// NER span, so they keep their entity.
				Span nerSpan = patternArr[index].getNerSpan();
				if(nerSpan != null)
				{
					patternArr[index].entity = nerSpan.getType();
				}
			}
		}
	}

	/**
	 * Emits one holder per plain token or per group of spans sharing a start token, in token
	 * order. Both arrays are sorted in place, which puts same-start spans next to each other;
	 * callers see them reordered.
	 */
	@Override
	protected ConfusionPatternHolder[] identifyConfusionTypes(String[] tokensArr,Span[] conflictRemovedSpanArr,Span[] nerSpanArr)
	{
		ArrayList<ConfusionPatternHolder> confusionSpanHolderArr = new ArrayList<>();

		Arrays.sort(conflictRemovedSpanArr);
		Arrays.sort(nerSpanArr);
		int spanIndex = 0;

		for(int i=0;i<tokensArr.length;i++)
		{
			if(spanIndex < conflictRemovedSpanArr.length)
			{
				Span  span = conflictRemovedSpanArr[spanIndex];
				
				int start = span.getStart();
				int end = span.getEnd();
				String type = span.getType();

				if(start == i)
				{
					ArrayList<String> sameSpanArr = new ArrayList<>();
					int prevStart=0;
					Span currSpan;
					int currStart;
					// Only the start is compared, so a span with the same start but a different
					// end joins the group; the first span supplies the boundaries.
					for(int j=spanIndex;j<conflictRemovedSpanArr.length;j++)
					{
						currSpan = conflictRemovedSpanArr[j];
						currStart = currSpan.getStart(); 
						String currType = currSpan.getType();
						if(j==spanIndex)
						{
							prevStart = currStart;
						}
						if(currStart == prevStart)
						{
							sameSpanArr.add(currType);
						}
						else
						{
							break;
						}
					}

					// conflict resolved and added
					if(sameSpanArr.size()>1)
					{
						// hasConfusingColumns is set for every group of two or more spans;
						// hasResolvableConfusingColumns only when a combined type or an NER span
						// is recorded.
						hasConfusingColumns = Boolean.TRUE;
						String newType = type;
						long confusingVal = 0;

						// Takes the last column tag seen. Every score that uses it ends in the
						// digit 1, which only a single column tag can give, so it is never null
						// there.
						String columnType  = null;
						Span nerSpan = getNERSpanArr(nerSpanArr, span);

						double prob = 1.0;
						for(String sameType : sameSpanArr)
						{
							// Each column tag adds 1, function 10, criteria 100, concept 200,
							// datefunction 1000, and any other tag nothing. Example: measure plus
							// function gives 11; dimension, measure and criteria give 102.
							if(sameType.equals("measure") || sameType.equals("dimension") || sameType.equals("criteriaKey"))
							{
								// columntype
								columnType = sameType;
								confusingVal = confusingVal + 1;
							}
							else if(sameType.equals("function"))
							{
								confusingVal = confusingVal + 10;
							}
							else if(sameType.equals("criteria"))
							{
								confusingVal = confusingVal + 100;
							}
							else if(sameType.equals("datefunction"))
							{
								confusingVal = confusingVal + 1000;
							}
							else if(sameType.equals("concept"))
							{
								confusingVal = confusingVal + 200;
							}
						}
						
						//function
						if(confusingVal == 11)
						{
							// Score 11, one column tag and a function: the new type is, for
							// example, measure_function, with probability 1.0.
							hasResolvableConfusingColumns = Boolean.TRUE;
							newType = columnType + "_" + "function";
							Span confusionSpan = new Span(start,end,newType,prob);
							ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(confusionSpan,nerSpan);
							confusionSpanHolderArr.add(confusionHolder);
						}
						//criteirs
						else if(confusingVal == 101)
						{
							hasResolvableConfusingColumns = Boolean.TRUE;
							newType = columnType + "_" + "criteria";
							Span confusionSpan = new Span(start,end,newType,prob);
							ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(confusionSpan,nerSpan);
							confusionSpanHolderArr.add(confusionHolder);
						}
						
						//measure dimension criteria
						else if(confusingVal == 102)
						{
							hasResolvableConfusingColumns = Boolean.TRUE;
							newType = RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DIMENSION_CRITERIA;
							Span confusionSpan = new Span(start,end,newType,prob);
							ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(confusionSpan,nerSpan);
							confusionSpanHolderArr.add(confusionHolder);
						}
						// date function
						else if(confusingVal == 1001)
						{
							hasResolvableConfusingColumns = Boolean.TRUE;
							newType = columnType + "_" + "datefunction";
							Span confusionSpan = new Span(start,end,newType,prob);
							ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(confusionSpan,nerSpan);
							confusionSpanHolderArr.add(confusionHolder);
						}
						
						//measure dimension
						else if(confusingVal == 2)
						{
							// Score 2 means two column tags and nothing else.
							hasResolvableConfusingColumns = Boolean.TRUE;
							newType = RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DIMENSION;
							Span confusionSpan = new Span(start,end,newType,prob);
							ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(confusionSpan,nerSpan);
							confusionSpanHolderArr.add(confusionHolder);
						}
						
						//concept
						else if(confusingVal == 201)
						{
							hasResolvableConfusingColumns = Boolean.TRUE;
							newType = columnType + "_" + "concept";
							Span confusionSpan = new Span(start,end,newType,prob);
							ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(confusionSpan,nerSpan);
							confusionSpanHolderArr.add(confusionHolder);
						}

						else
						{
							// Falls back to an NER span with identical boundaries. If there is
							// none, the group's first span is kept as it is.
							if(nerSpan != null)
							{
								hasResolvableConfusingColumns = Boolean.TRUE;
								ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(nerSpan, null);
								confusionSpanHolderArr.add(confusionHolder);
							}
							else
							{
								ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(span, null);
								confusionSpanHolderArr.add(confusionHolder);
							}
						}
						spanIndex = spanIndex + sameSpanArr.size();
					}
					else //no confusion so add the same span without considering confusion types
					{
						ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(span, null);
						confusionSpanHolderArr.add(confusionHolder);
						spanIndex = spanIndex + 1;
					}
					// Moves i to the last token of the first span so that i++ lands just after it;
					// a span 2..5 takes i from 2 to 4, and the next pass reads token 5.
					i = i + span.getEnd() - span.getStart() -1;
				}						
				else
				{
					// The next span starts later, so this token stands alone, with its text as the
					// entity.
					ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(tokensArr[i]);
					confusionSpanHolderArr.add(confusionHolder);
				}
			}
			else
			{
				ConfusionPatternHolder confusionHolder = new ConfusionPatternHolder(tokensArr[i]);
				confusionSpanHolderArr.add(confusionHolder);
			}
		}

		return confusionSpanHolderArr.toArray(new ConfusionPatternHolder[confusionSpanHolderArr.size()]);
	}

	//to get the NERspan of the given token in case of confusions
	private Span getNERSpanArr(Span[] nerSpanArr,Span confSpan) 
	{
		// Returns the first NER span with exactly the same start and end, or null; a span with the
		// same start but another end does not match.
		for(Span span : nerSpanArr)
		{
			if(confSpan.getStart() == span.getStart() && confSpan.getEnd() == span.getEnd())
			{
				return span;
			}
		}
		return null;
	}

	/**
	 * Joins the tokens with spaces, putting each NER span's tag in place of its tokens. Example:
	 * sum of net sales with spans 0..1 function and 2..4 measure gives function of measure, and
	 * indexMap maps word position to span length as {0=1, 2=2}. Spans must come in start order
	 * without overlap: a span starting before the current token is never matched and holds back
	 * every span after it.
	 */
	@Override
	protected String convertToPattern(String[] tokens,Span[] nerSpanArr)
	{
		String pattern="";
		// key is modified index , value is span len
		indexMap = new HashMap<>();
		int index=0;
		int indexChange=0;

		for(int i=0;i<tokens.length;i++)
		{
			if(index< nerSpanArr.length)
			{
				int start = nerSpanArr[index].getStart();
				int end = nerSpanArr[index].getEnd();

				if(start == i)
				{
					String tag=nerSpanArr[index].getType();

					pattern = pattern + tag +" ";

					int spanLen = end-start;
					indexMap.put(i-indexChange, spanLen);
					indexChange = indexChange + spanLen -1;
					i = i + spanLen -1;
					index++;
				}
				else
				{
					pattern = pattern + tokens[i] +" ";
				}
			}
			else
			{
				pattern = pattern + tokens[i] +" ";
			}
		}
		return pattern.trim();
	}

	/**
	 * Keeps only holders that carry a span and whose settled entity is in
	 * RAZConstants.EXISTING_NER_TAGS_ARR, copying the span's boundaries and probability; plain
	 * tokens drop out.
	 */
	@Override
	protected Span[] buildSpanFromPatternArr(ConfusionPatternHolder[] patternArr)
	{
		ArrayList<Span> newNERSpanArr = new ArrayList<>();

		int indexChange=0;
		for(int i=0;i<patternArr.length;i++)
		{
			Span confusionSpan = patternArr[i].getConfusionSpan();
			if(confusionSpan != null && RAZConstants.EXISTING_NER_TAGS_ARR.contains(patternArr[i].entity))
			{
				Span newSpan = new Span(confusionSpan.getStart(), confusionSpan.getEnd(), patternArr[i].entity, confusionSpan.getProb());
				newNERSpanArr.add(newSpan);
			}
		}

		return newNERSpanArr.toArray(new Span[newNERSpanArr.size()]);
	}

	/**
	 * Collapses the three column tags into column so that neighbour checks need to test only one
	 * value; token text passes through.
	 */
	protected String getType(String entity)
	{
		if(entity.equals("measure") || entity.equals("dimension") || entity.equals("criteriaKey"))
		{
			entity = RAZResolveConfusionConstants.TYPE_COLUMN;
		}
		return entity;
	}

	protected Boolean isConfusingTypeFunction(String entity)
	{
		if(entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_FUNCTION) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_FUNCTION) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_CK_FUNCTION))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Checks the same three function confusion types as isConfusingTypeFunction.
	 */
	protected Boolean isConfusingTypeColumn(String entity) 
	{
		if(entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_FUNCTION) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_FUNCTION) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_CK_FUNCTION))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	protected Boolean isConfusingTypeCriteria(String entity) 
	{
		if(entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_CRITERIA) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_CRITERIA) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_CK_CRITERIA)||entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DIMENSION_CRITERIA))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	protected Boolean isConfusingTypeDateFunction(String entity) 
	{
		if(entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DATEFUNCTION) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_DATEFUNCTION) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_CK_DATEFUNCTION))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	protected Boolean isConfusingTypeConcept(String entity) 
	{
		if(entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_CONCEPT) || entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_DIMENSION_CONCEPT))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	protected Boolean isConfusingTypeMeasureAndDimension(String entity) 
	{
		if(entity.equals(RAZResolveConfusionConstants.CONFUSING_TYPE_MEASURE_DIMENSION))
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Returns dimension for a name holding both measure and dimension, such as
	 * measure_dimension_criteria, and also for a name holding none of the column kinds;
	 * criteriaKey_criteria gives criteriaKey.
	 */
	protected String getColumnType(String entity)
	{
		if(entity.contains("measure") && entity.contains("dimension"))
		{
			return "dimension";
		}
		else if(entity.contains("measure"))
		{
			return "measure";
		}
		else if(entity.contains("dimension"))
		{
			return "dimension";
		}
		else if(entity.contains("criteriaKey"))
		{
			return "criteriaKey";
		}
		else
		{
			return "dimension";
		}
	}
	
	protected String getFunctionColumnType(String entity)
	{
		if(entity.contains("criteriaKey"))
		{
			return "criteriaKey";
		}
		else
		{
			return "measure";
		}
	}

}
