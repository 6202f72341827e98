/*
 * Extends the base narration engine so that a query's narrated text can be followed by an answer
 * drawn from its real data. getInterpretedQuery first builds the ordinary narration through the
 * parent and copies it into a ConvInterpretedQuery. It then asks the rule engine's rules in turn
 * whether the query is simple enough to answer directly. The first rule that accepts drives
 * getResultData, which fetches rows through the RAZ data provider using the stored dbDetails and
 * serviceContext and lets the rule phrase them. The HTML narration is replaced only when that step
 * yields a string.
 */
package com.zoho.nlp.raz.conversation.narration;

import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.narration.dataholder.ConvInterpretedQuery;
import com.zoho.nlp.raz.conversation.narration.rules.ConvSimpleResponseRule;
import com.zoho.nlp.raz.narration.RAZNarrationEngine;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class ConversationalNarration extends RAZNarrationEngine{
    
    /**
     * Used for the data fetch in getResultData; the dbDetails parameter of getInterpretedQuery
     * goes only to the parent narration.
     */
    private DBDetails dbDetails;
    /**
     * Passed untouched to the data provider together with dbDetails.
     */
    private Object serviceContext;
    
    public ConversationalNarration(DBDetails dbDetails,Object serviceContext)
    {
        this.dbDetails = dbDetails;
        this.serviceContext = serviceContext;
    }

    @Override
    public InterpretedQuery getInterpretedQuery(IMeasure[] msrs, IDimension[] dims, ICriteria[] crts, ThrashedEntityDetails[] thrashedEntitiesDetails,VisualizationType visualizationType,boolean areAllColumnsUnique,boolean capitalizeFunction, DBDetails dbDetails,VisualizationType visualizationTypeApplied,String serviceName, Language lang) throws JSONException
    {
        InterpretedQuery intQry = super.getInterpretedQuery(msrs, dims, crts, thrashedEntitiesDetails, visualizationType, areAllColumnsUnique, capitalizeFunction, dbDetails, visualizationTypeApplied, serviceName, lang);
        ConvInterpretedQuery convInterpretedQuery = new ConvInterpretedQuery(intQry.getNarratedQueryString(),intQry.getNarratedQueryHtmlInString(),intQry.getNarrationQueryTemplateString());
        ConvSimpleResponseRuleEngine rulesEngine = new ConvSimpleResponseRuleEngine();
        for (ConvSimpleResponseRule rule : rulesEngine.getRules()) 
        {
            if(rule.isSimpleResponse(msrs, dims, crts, visualizationType))
            {
                String resData = getResultData(intQry, msrs, dims, crts, visualizationType, rule, lang);
                if(resData != null)
                {
                    convInterpretedQuery.setNarratedQueryHtmlInString(resData);
                    convInterpretedQuery.setIsRealDataUsed(true);
                }
                // Stops at the first matching rule even when its fetch returned null, so later
                // rules are never tried; in that case the base narration stands and isRealDataUsed
                // is not set.
                break;
            }
        }
        return convInterpretedQuery;
    }
    
    private String getResultData(InterpretedQuery interpretedQuery, IMeasure[] msrs, IDimension[] dims, ICriteria[] crts, VisualizationType visualizationType,ConvSimpleResponseRule rule,Language language)
    {
        // The closing tag is appended unless an exception occurs. A failed fetch returns null,
        // and the caller then keeps the base narration.
        StringBuilder narratedQuery = new StringBuilder("<p style=\"margin: 0;\">");
        try 
        {
            AnalyticsDataProvider dp = AnalyticsDataProviderFactory.getRAZDataProvider();
            // The casts require the arrays' runtime types to be Dimension[], Measure[] and
            // Criteria[]; a ClassCastException here falls into the catch and yields null.
            DataRowWise data = (DataRowWise) dp.getData((Dimension[]) dims, (Measure[]) msrs, (Criteria[]) crts, dbDetails, serviceContext);
            String[][] resultData = (data != null)?data.getData():null;
            if(resultData != null && resultData.length > 0)
            {
                // When the rule returns an empty string, getDataAsHtmlSpan adds nothing and the
                // paragraph holds only the base narration.
                String resp = rule.getInterpretedQuery(resultData, msrs, dims, crts, visualizationType,language);
                narratedQuery.append(interpretedQuery.getNarratedQueryHtmlInString()).append(getDataAsHtmlSpan(resp));
            }
            else
            {
               // A null DataRowWise or zero rows produce a grey notice placed before the
               // narration: the text No Data Available for, followed by the narrated query.
               narratedQuery.append(getDataAsHtmlSpan("No Data Available for ")).append(interpretedQuery.getNarratedQueryHtmlInString());
            }
        } catch (Exception ex) {
            Logger.getLogger(ConversationalNarration.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        narratedQuery.append("</p>");
        return narratedQuery.toString();
    }
    
    /**
     * Wraps non-empty text in a grey (#757575) span; null or empty input gives an empty string, so
     * callers can append the result unconditionally.
     */
    private String getDataAsHtmlSpan(String value) 
    {
       return (value!=null&&!value.isEmpty())? QueryInterpreterUtil.getHtmlSpanWithAltTag(value, "", "#757575"):"";
    }
}
