/*
 * Builds top/bottom ranking phrases from ranking criteria. Both public methods reduce their input
 * to a type and a count and pass them to getNarration, which fills the TOPBOTTOM_CRITERIA ranking
 * template. getTopBotNarration does this for each individual criterion and merges the phrases into
 * one list.
 */
package com.zoho.nlp.raz.narration;

import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.TopBottomType;
import com.zoho.nlp.narration.xml.core.XMLNarrationEngine;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHandler;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomIndvCriteria;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;

public class TopBottomNarrationUtil {

	public static String getTopBottomNarration(TopBottomCriteria stdCriteria,Language language) {
		
		// Any type other than TOP maps to BOTTOM, and so does a null criteria; with null criteria
		// the count passed on is null as well.
		TopBottomType type = (stdCriteria!=null &&
				stdCriteria.getTypeTopBottom().equals(TopBottomCriteria.TopBottomType.TOP))?
						TopBottomType.TOP:
						TopBottomType.BOTTOM;
		
        final Integer numericValue = stdCriteria != null ? stdCriteria.getValue() : null;
        return TopBottomNarrationUtil.getNarration(type,numericValue,language);
		
	}
	
	
public static String getTopBotNarration(ICriteria criteria,Language language) {
		
		// The criteria's standard criteria must be a TopBottomCriteria, or the cast fails.
		TopBottomCriteria stdCriteria = (TopBottomCriteria) criteria.getStandardCriteria();
		TopBottomIndvCriteria[]	topBots = stdCriteria.getTopBottomIndvCriterias();
		List<String> list = new ArrayList<>();
		
		// A null array gives an empty list, which is still passed to the merge.
		if(topBots != null) {
			for (TopBottomIndvCriteria topBot : topBots) {
		      final TopBottomCriteria.TopBottomType 
		      type = topBot.getTopBottomType();
		      
		      final TopBottomType t = type.equals(TopBottomCriteria.TopBottomType.TOP) ?
		    		  TopBottomType.TOP:
		    			  TopBottomType.BOTTOM;
		      final Integer numericValue = topBot.getNumericValue();
		      list.add(TopBottomNarrationUtil.getNarration(t,numericValue,language));
		    }
		}
		
        return RAZNarrationTemplatesHandler.mergeStringArrToString(list.toArray(new String[list.size()]), language);
		
	}
	
    private static String getNarration(TopBottomType type,Integer numericValue,Language language) {
    	// A new engine is built on every call.
    	final XMLNarrationEngine engine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(),
                language,NLPUtil.getServiceName());

          String template = engine.getTemplate(
                  RAZNarrationCategory.TOPBOTTOM_CRITERIA.toString(),
                		  RAZNarrationSubCategory.TOPBOTTOM_CRITERIA_RANKING.toString()
                  ).getTemplate();
          final String topBottomType = NarrationTemplatesHandler.getTopBottomNarration(type, language,RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
          // replaceAll reads its first argument as a regex and its replacement as a pattern in
          // which dollar and backslash are special. Example: a template of $topbottom $topbotno
          // with type text top and count 5 becomes $top $topbotno, then $top $5, and after the
          // final step top 5.
          template = template.replaceAll("topbottom",topBottomType);
          template = template.replaceAll(
        		  "topbotno",
        		 ""+numericValue);
          // Removes every dollar sign, so the placeholder markers vanish along with any literal
          // dollar in the template.
          template = template.replaceAll("\\$", "");
          
          return template;
    }
}
