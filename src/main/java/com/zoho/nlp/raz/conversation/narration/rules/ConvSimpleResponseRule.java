/*
 * Contract for the rules that ConversationalNarration tries. isSimpleResponse decides whether a
 * query's measures, dimensions, criteria and visualization type fit the rule, and
 * getInterpretedQuery turns the fetched rows into answer text.
 */
package com.zoho.nlp.raz.conversation.narration.rules;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.machinetranslation.langdetect.Language;

public interface ConvSimpleResponseRule 
{
    Boolean isSimpleResponse(IMeasure[] mrs, IDimension[] dim, ICriteria[] crit,VisualizationType visualizationType); 
    
    String getInterpretedQuery(String[][] resultData, IMeasure[] mrs, IDimension[] dims, ICriteria[] crit, VisualizationType visualizationType,Language language);
}
