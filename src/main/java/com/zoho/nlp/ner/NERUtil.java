/*
 * Runs each NER model that ModelHandler.getNERModel returns over the same token array and collects
 * their spans under each model's integer key. A model that is null, or that returns null spans,
 * adds no entry. The returned map is never null.
 */
package com.zoho.nlp.ner;

import com.zoho.nlp.resource.models.ModelHandler;
import com.zoho.nlp.resource.models.NLPNERModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class NERUtil 
{
	private static final Logger LOGGER = Logger.getLogger(com.zoho.nlp.ner.NERUtil.class.getName());
	
	public static Map<Integer,Span[]> getNERSpans( String[] tokens )
	{
		Map<Integer,Span[]> nerSpansMap = new HashMap<Integer,Span[]>();
		try
		{
			Map<Integer,NLPNERModel> tokenNameFinderModelMap = ModelHandler.getNERModel();
			Iterator iterator = tokenNameFinderModelMap.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<Integer, NLPNERModel> entry = (Map.Entry<Integer, NLPNERModel>) iterator.next();
				Integer index = entry.getKey();
				NLPNERModel nerModel = entry.getValue();
				if(nerModel != null)
				{
					Span[] nerSpans = nerModel.getNERSpans(tokens);
					if(nerSpans != null)
					{
						nerSpansMap.put(index, nerSpans);
					}
				}
			}	
		}
		catch(Exception e)
		{
			// Any exception stops the loop, but entries already collected stay in the returned
			// map, so a caller may get a partial result.
			LOGGER.log(Level.SEVERE,"Exception occured while finding ner ", e);
		}
		return nerSpansMap;
	}
	
}
