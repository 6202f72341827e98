/*
 * Base class giving translators helpers over OpenNLP token spans, where start is inclusive and end
 * exclusive. One path groups spans by type with getIndvGroupSpans, indexes named-entity spans by
 * start with createMap, and passes each group's spans with that map to getNerSpans. getNerSpans
 * uses getEntitiesForGroup to take the entities lying inside the groups, removing them from the
 * shared map, then groups them by type. Other methods turn a span back into its space-joined
 * tokens.
 */
package com.zoho.nlp.translation.translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public abstract class AbstractTranslator
{
  private static final Logger LOGGER = Logger.getLogger(AbstractTranslator.class.getName());
  
  protected Span[] getNERSpansForGroupSpan(Span[] namedEntitySpans,Span groupSpan)
  {
    ArrayList<Span> nerSpans = new ArrayList<Span>();
    for(int i = 0 ; i < namedEntitySpans.length ; i++)
    {
      Span nerSpan = namedEntitySpans[i];
      // Keeps only entities fully inside the group, e.g. group [2,6) keeps [3,5) but not [5,7).
      if(nerSpan.getStart() >= groupSpan.getStart() && nerSpan.getEnd() <= groupSpan.getEnd())
      {
        nerSpans.add(nerSpan);
      }
    }
    return nerSpans.toArray(new Span[nerSpans.size()]);
  }
  
  protected static HashMap<String,Span[]> getIndvGroupSpans(Span[] groups)
  {
    // Spans keep their input order within each type; the map itself has no order across types.
    HashMap<String,ArrayList<Span>> dateSpanGroup = new HashMap<String,ArrayList<Span>>();
    for (int i = 0; i < groups.length; i++)
    {
      if (dateSpanGroup.containsKey(groups[i].getType()))
      {
        dateSpanGroup.get(groups[i].getType()).add(groups[i]);
      }
      else
      {
        ArrayList<Span> tempSpan = new ArrayList<Span>();
        tempSpan.add(groups[i]);
        dateSpanGroup.put(groups[i].getType(), tempSpan);
      }
    }
    return convertListToArray(dateSpanGroup);
  }
  
  protected static TreeMap createMap(Span[] spanArr)
  {
    TreeMap<Integer, Span> map = new TreeMap<Integer, Span>();
    for (Span span: spanArr)
    {
      // A later span with the same start replaces the earlier one, so each start index holds one
      // entity.
      map.put(span.getStart(), span);
    }
    return map;
  }
  
  protected static Span[] getEntitiesForGroup(Span [] groupList,TreeMap<Integer,Span> namedEntitiesMap)
  {
    ArrayList<Span> entities = new ArrayList<Span>();
    ArrayList<Integer> entitiesToBeRemoved = new ArrayList<Integer>();
    for(int i = 0 ; i < groupList.length ;i++)
    {
      int groupStart = groupList[i].getStart();
      int groupEnd = groupList[i].getEnd();
      // Keys come in ascending start order, which makes the early break below valid.
      Iterator <Integer> mapKeyIterator = namedEntitiesMap.keySet().iterator();
      while(mapKeyIterator.hasNext())
      {
        int namedEntityStart = mapKeyIterator.next();
        if(groupStart <= namedEntityStart && namedEntitiesMap.get(namedEntityStart).getEnd() <= groupEnd){
          entities.add(namedEntitiesMap.get(namedEntityStart));
          entitiesToBeRemoved.add(namedEntityStart);
          continue;
        }
        
        // Entities starting at or after the group end cannot be inside it, nor can any later key.
        if(groupEnd <= namedEntityStart)
        {
          break;
        }
      }
      // Removal waits until iteration ends, since removing through the map while its key iterator
      // runs would fail; consumed entities are then skipped by later groups and by later callers
      // sharing this map. The list is not cleared, so earlier keys are removed again with no
      // effect.
      for (int j = 0 ; j < entitiesToBeRemoved.size() ; j++)
      {
        namedEntitiesMap.remove(entitiesToBeRemoved.get(j));
      }
    }
    return entities.toArray(new Span[entities.size()]);
  }

  protected static String convertArrayListToString(ArrayList <String> arrayList)
  {
    String result = "";
    if(arrayList != null)
    {
      for(int i = 0 ; i < arrayList.size() ; i++)
      {
        // Each element is prefixed with a space and the first character is cut below, so an empty
        // list makes substring(1) on "" throw; null input returns null instead.
        result += " "+arrayList.get(i);
      }
    }
    else
    {
      return null;
    }
    return result.substring(1);
  }

  protected static String getTokensCorrespondingToSpan(Span span,String[] tokens)
  {
    ArrayList<String> strList = new ArrayList<String>();
    // Walks token indices start up to end minus one, so span [1,3) over tokens a b c gives "b c";
    // an empty span leads to the empty-list failure of the joiner below.
    for(int i = span.getStart() ; i < span.getEnd() ; i++)
    {
      strList.add(tokens[i]);
    }
    return convertStringArrayListToString(strList);
  }
  
  protected static String convertStringArrayListToString(ArrayList<String> strList)
  {
    String singleString = "";
    for(int i = 0 ; i < strList.size() ; i++)
    {
      singleString += " "+strList.get(i);
    }
    return singleString.substring(1);
  }

  protected static HashMap<String,Span[]> getNerSpans(Span[] individualGroupSpanContents, TreeMap namedEntitiesMaps)
  {
    // Takes entities out of the caller's map as a side effect before grouping them by type.
    Span[] SimpleDateGroupEntitiesToProcess = getEntitiesForGroup(individualGroupSpanContents, namedEntitiesMaps);
    return getGroupSpanContents(SimpleDateGroupEntitiesToProcess);
  }
  
  private static HashMap<String,Span[]> getGroupSpanContents(Span[] individualGroupSpanContents)
  {
    HashMap<String,ArrayList<Span>> groupSpanHolder = new HashMap<String,ArrayList<Span>>();
    for (Span individualGroupSpanContent : individualGroupSpanContents)
    {
      if (groupSpanHolder.containsKey(individualGroupSpanContent.getType()))
      {
        groupSpanHolder.get(individualGroupSpanContent.getType()).add(individualGroupSpanContent);
      }
      else
      {
        ArrayList<Span> groupSpanTemp = new ArrayList<Span>();
        groupSpanTemp.add(individualGroupSpanContent);
        groupSpanHolder.put(individualGroupSpanContent.getType(), groupSpanTemp);
      }
    }
    return convertListToArray(groupSpanHolder);
  }
  
  private static HashMap<String,Span[]> convertListToArray(HashMap<String,ArrayList<Span>> finalGroupSpanHolder)
  {
    HashMap<String,Span[]> finalHolder = new HashMap<String,Span[]>();
    
    for(Map.Entry<String,ArrayList<Span>> entry : finalGroupSpanHolder.entrySet()) 
    {
      String key = entry.getKey();
      Span[] value = entry.getValue().toArray(new Span[entry.getValue().size()]);
      finalHolder.put(key,value);
    }
    
    return finalHolder;
  }
  
  
  protected static String getCriteriaForSpan(String[] tokens,Span span)
  {
    StringBuilder stringBuilder = new StringBuilder("");
    int startIndex = span.getStart();
    int endIndex = span.getEnd();
    for(int i = startIndex ;i < endIndex ;i++)
    {
      // The trailing space is trimmed afterwards, and an empty span gives "" rather than failing.
      stringBuilder.append(tokens[i]).append(" ");
    }
    return stringBuilder.toString().trim();
  }
}
