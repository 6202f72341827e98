/*
 * Finds numeric criteria in an already tokenized sentence with the name-finder model registered as
 * "numeric_detector", drops spans typed "other" and can restamp the rest with a fixed probability.
 */
package com.zoho.nlp.translation.translator.numericdetector;

import com.zoho.nlp.translation.model.ModelHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

public class NumericDetector {

	public static Span[] detectNumeriCriteria(String[] tokensArr)
	{
		try
		{
			// The model is fetched and a new NameFinderME is built on every call, so no finder
			// state carries over between sentences.
			TokenNameFinderModel tokenNameFinderModel = ModelHandler.getNERModel("numeric_detector"); 
			NameFinderME nameFinder = new NameFinderME(tokenNameFinderModel);
			Span nerSpanArr[] = nameFinder.find(tokensArr); 
			nerSpanArr = removeOtherTags(nerSpanArr);
			return nerSpanArr;
		}
		catch(IOException ex)
		{
			Logger.getLogger(NumericDetector.class.getName()).log(Level.SEVERE, null, ex);
		}		
		// A failure to load the model is logged and yields an empty array rather than null, so
		// callers can still loop over the result.
		return new Span[0];
	}


	public static Span[] detectNumericCriteriaWithDictionaryProbability(String tokensArr[])
	{
			Span nerSpanArr[] = detectNumeriCriteria(tokensArr); 
			for(int i=0; i < nerSpanArr.length; i++)
			{
				Span currSpan = nerSpanArr[i];
				int start = currSpan.getStart();
				int end = currSpan.getEnd();
				String type = currSpan.getType();
				// Each span keeps its start, end and type, but its probability becomes 0.65; a
				// span from 2 to 4 comes back as 2 to 4 with 0.65.
				Span updatedSpan = new Span(start, end, type, 0.65);
				nerSpanArr[i] = updatedSpan;
			}
			return nerSpanArr;	
	}


	private static Span[] removeOtherTags(Span[] nerSpanArr) 
	{
		ArrayList<Span> nerSpanList = new ArrayList<>();
		for(Span span : nerSpanArr)
		{
			String type = span.getType();
			if (!type.equals("other")) 
				nerSpanList.add(span);
		}
		return nerSpanList.toArray(new Span[nerSpanList.size()]);
	}

}
