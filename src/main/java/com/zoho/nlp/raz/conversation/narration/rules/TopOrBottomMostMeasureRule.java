/*
 * Answers queries that ask for the single top or bottom item. isSimpleResponse accepts at most one
 * measure and one dimension, exactly one top/bottom criterion with one value, an allowed
 * visualization type, and a count of 1. getInterpretedQuery repeats that check, then fills a
 * CONV_WIDGET_RESPONSE template from the result rows through PlaceHolderUtil and the XML narration
 * engine. The static helpers format the first row and check visualization types.
 */
package com.zoho.nlp.raz.conversation.narration.rules;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.narration.xml.core.TokenWithProp;
import com.zoho.nlp.narration.xml.core.XMLNarrationEngine;
import com.zoho.nlp.raz.conversation.narration.ConvNarrationPredicates;
import com.zoho.nlp.raz.narration.PlaceHolderUtil;
import com.zoho.nlp.raz.narration.RAZNarrationTemplatesHandler;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.util.NLPUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

public class TopOrBottomMostMeasureRule implements ConvSimpleResponseRule
{
    @Override
    public Boolean isSimpleResponse(IMeasure[] msrs, IDimension[] dims, ICriteria[] criterias,VisualizationType visualizationType) 
    {
        if(msrs!=null&&(msrs.length)<=1&&dims!=null&&(dims.length)<=1&&criterias!=null&&(criterias.length)==1&&ConvNarrationPredicates.isTopBottomPresent(criterias)&&criterias[0].getCriteriaValues().length==1&&vizTypeCheck(visualizationType,dims))
        {
            // The cast is reached only after isTopBottomPresent has accepted the criteria; a count
            // of 1 passes, while a top 5 query returns false.
            return (((TopBottomCriteria)criterias[0].getStandardCriteria()).getValue().intValue()==1);
        }
        return false;
    }

    @Override
    public String getInterpretedQuery(String[][] resultData, IMeasure[] msrs, IDimension[] dims, ICriteria[] crit, VisualizationType visualizationType,Language language)
    {
        String resp = "";
        if(isSimpleResponse(msrs, dims, crit, visualizationType) && resultData!=null && resultData.length>0 )
        {
            XMLNarrationEngine xmlEngine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(), language, NLPUtil.getServiceName());
            xmlEngine.setDefaultColor("#757575");
            // Since isSimpleResponse allows at most one measure, the multi-measure template is
            // picked only when msrs is empty.
            TemplateInfo templateInfo = (msrs.length==1)?xmlEngine.getTemplate("CONV_WIDGET_RESPONSE", "SINGLE_TOPBOTTOM_RESPONSE"):xmlEngine.getTemplate("CONV_WIDGET_RESPONSE", "MULTI_TOPBOTTOM_RESPONSE");
            Map<String, TokenWithProp> placeHolderVsValueMap = PlaceHolderUtil.getSimpleNarrationUpdatedPlaceHolderValuesMap(templateInfo.getTemplate(), msrs, dims, crit, resultData, language);
            InterpretedQuery narration = xmlEngine.frameNarration(placeHolderVsValueMap, templateInfo,true);
            resp = narration.getNarratedQueryString();
        }
        return resp;
    }

    /**
     * Reads only the first row, taking column i for dimension i, so that row must hold at least as
     * many columns as dims has entries; the values are joined with the language's and-list.
     */
    public static String getSummaryWithSingleRowResponse(String[][] resultData, IMeasure[] msrs, IDimension[] dims,Language language)
    {
        List<String> values = new ArrayList<>();
        IntStream.range(0, dims.length).forEach(i -> 
        {
            String val = resultData[0][i];
            if(Objects.equals(dims[i].getColumnType(), ColumnType.DATE))
            {
                val = getDate(val);
            }
            values.add(val);
        });
        return RAZNarrationTemplatesHandler.mergeStringArrToStringAnd(values.toArray(new String[values.size()]),language);
    }
    
     /**
      * Treats the cell as epoch milliseconds and formats it in the JVM default locale's medium
      * date style; a non-numeric cell throws NumberFormatException.
      */
     private static String getDate(String s)
    {
        Date date = new Date(Long.parseLong(s));
        DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.MEDIUM);
        return dateFormat.format(date);
    }
    
    /**
     * UNKNOWN is accepted only with a non-null, empty dimension array; any other type must be
     * SUMMARY, PIVOT or WIDGET, and null is rejected.
     */
    private static boolean vizTypeCheck(VisualizationType visualizationType,IDimension[] dims)
    {
        Set<VisualizationType> allowedVizTypes = new HashSet<>();
        allowedVizTypes.add(VisualizationType.SUMMARY);
        allowedVizTypes.add(VisualizationType.PIVOT);
        allowedVizTypes.add(VisualizationType.WIDGET);
        if(visualizationType!=null&& visualizationType.equals(VisualizationType.UNKNOWN))
        {
            return (dims!=null&&dims.length==0);
        }
        return (visualizationType!=null&&allowedVizTypes.contains(visualizationType));
    }
}
