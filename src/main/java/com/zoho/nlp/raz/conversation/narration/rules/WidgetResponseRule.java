/*
 * Answers queries that reduce to one or two aggregated measure values, with dimensions allowed
 * only for a distinct count over the dimension's own column. isSimpleResponse gates on measure
 * count, dimension shape, the absence of top/bottom criteria and dimension measures, and the
 * visualization type. getInterpretedQuery picks a single- or multi-measure template and fills it
 * from the rows through PlaceHolderUtil and the XML narration engine. getWidgetResponse instead
 * formats the first row's values directly.
 */
package com.zoho.nlp.raz.conversation.narration.rules;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.narration.xml.core.TokenWithProp;
import com.zoho.nlp.narration.xml.core.XMLNarrationEngine;
import com.zoho.nlp.raz.conversation.narration.ConvNarrationPredicates;
import com.zoho.nlp.raz.narration.PlaceHolderUtil;
import com.zoho.nlp.raz.narration.RAZNarrationTemplatesHandler;
import com.zoho.nlp.util.NLPUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

public class WidgetResponseRule implements ConvSimpleResponseRule
{

    @Override
    public Boolean isSimpleResponse(IMeasure[] mrs, IDimension[] dim, ICriteria[] crit,VisualizationType visualizationType) 
    {
        // A null dim passes the dimension test, but vizTypeCheck then needs SUMMARY, PIVOT or
        // WIDGET, because UNKNOWN requires a non-null empty array.
        return (mrs!=null&&(mrs.length)>0&&(mrs.length)<=2&&(dim==null||dim.length==0||distinctCountCheck(mrs, dim))&&!ConvNarrationPredicates.isTopBottomPresent(crit)&&!ConvNarrationPredicates.isDimensionMeasurePresent(mrs)&&vizTypeCheck(visualizationType,dim));
    }

    @Override
    public String getInterpretedQuery(String[][] resultData, IMeasure[] mrs, IDimension[] dims, ICriteria[] crit, VisualizationType visualizationType,Language language)
    {
        String resp = "";
        if(isSimpleResponse(mrs, dims, crit, visualizationType)&& resultData!=null && resultData.length>0)
        {
            XMLNarrationEngine xmlEngine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(), language, NLPUtil.getServiceName());
            xmlEngine.setDefaultColor("#757575");
            TemplateInfo templateInfo = (mrs.length==1)?xmlEngine.getTemplate("CONV_WIDGET_RESPONSE", "SINGLE_MEASURE_RESPONSE"):xmlEngine.getTemplate("CONV_WIDGET_RESPONSE", "MULTI_MEASURE_RESPONSE");
            Map<String, TokenWithProp> placeHolderVsValueMap = PlaceHolderUtil.getSimpleNarrationUpdatedPlaceHolderValuesMap(templateInfo.getTemplate(), mrs, dims, crit, resultData, language);
            InterpretedQuery narration = xmlEngine.frameNarration(placeHolderVsValueMap, templateInfo,true);
            resp = narration.getNarratedQueryString();
        }
        return resp;
    }
    
    public static String  getWidgetResponse(String[][] resultData,IMeasure[] msrs, IDimension[] dims,Language language)
    {
        List<String> values = new ArrayList<>();
        // Column i of the first row belongs to measure i; COUNT values are kept exactly as
        // returned.
        IntStream.range(0, msrs.length).forEach(i -> 
        {
            String val = resultData[0][i];
            if (!Objects.equals(msrs[i].getFunction(), Function.COUNT)) 
            {
                // Any exception in this block leaves the raw string in place, for example a
                // non-numeric cell, a null function or a null dims array. Column types other than
                // CURRENCY and DECIMAL_NUMBER also pass through unchanged.
                try 
                {
                    // When dimensions are present, a distinct count is answered by the number of
                    // returned rows rather than the cell value; for example, 3 rows give 3.
                    if (dims.length > 0 && resultData.length >= 1 && msrs[i].getFunction().equals(Function.DISTINCT_COUNT)) 
                    {
                        val = Integer.toString(resultData.length);
                    } else{
                        switch (msrs[i].getColumnType()) 
                        {
                            case CURRENCY:
                                val = getCurrencyValue(val);
                                break;
                            case DECIMAL_NUMBER:
                                // Rounds half up to two places: 3.14159 becomes 314.159, rounds to
                                // 314, and prints as 3.14; toPlainString keeps the result out of
                                // exponent notation.
                                Double d = (double) Math.round(Double.valueOf(val) * 100) / 100.0;
                                val = BigDecimal.valueOf(d).toPlainString();
                                break;
                        }
                    }
                } catch (Exception e)
                {
                }
            }
            values.add(val);
        });
        return RAZNarrationTemplatesHandler.mergeStringArrToStringAnd(values.toArray(new String[values.size()]),language);
    }
    
    /**
     * Truncates toward zero, then formats as US currency without fractions: 1234.9 gives $1,234,
     * and -1234.9 gives -$1,234 through the custom negative prefix.
     */
    private static String getCurrencyValue(String val) 
    {
        Long l = Double.valueOf(val).longValue();
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        String symbol = formatter.getCurrency().getSymbol(Locale.US);
        formatter.setNegativePrefix("-" + symbol);
        formatter.setNegativeSuffix("");
        formatter.setMaximumFractionDigits(0);
        return formatter.format(l);
    }
    
    /**
     * Reads element 0 of both arrays, which isSimpleResponse has already ensured are non-empty. It
     * passes only for one DISTINCT_COUNT measure and one dimension that share a non-null table
     * name and the same column name.
     */
    private static boolean distinctCountCheck(IMeasure[] msrs, IDimension[] dims) 
    {
        return (msrs[0].getTableName()!=null&&dims[0].getTableName()!=null&&msrs[0].getTableName().equals(dims[0].getTableName()))&&(msrs.length==1)&&(dims.length==1)&&(msrs[0].getFunction() == Function.DISTINCT_COUNT) && msrs[0].getColumnName().equals(dims[0].getColumnName());

    }
    
    /**
     * Same rule as in TopOrBottomMostMeasureRule: UNKNOWN needs a non-null empty dimension array,
     * any other type must be SUMMARY, PIVOT or WIDGET, and null fails.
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
