package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.dataholder.TrendFilter;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.translation.translator.forecast.ForeCastDateCriteria;

import java.util.ArrayList;
import java.util.HashMap;

import opennlp.tools.util.Span;

/**
 * <code>QdTrend</code> dataholder represents a trend specific container for
 * query details information.
 *
 */
public class QdTrend extends QDEntityInfo
{
    @JsonProperty("tref")
    private TrendFilter trendFilter;
    @JsonProperty("tre")
    private HashMap<String,ArrayList<Span>> trendEntitiesVsSpanMap;
    private ArrayList<ForeCastDateCriteria> extractedDatesArr;
    /**
     * Package-private and null until set through the setter.
     */
    QDEntityInfo[] dateFunctionEntityInfoArr;
    private Boolean hasForecast;
    private Boolean isConsidered;
    

    public QdTrend()
    {
        // Starts with an empty dates list and hasForecast false; id, tokens, span, entity map and
        // filter stay null.
        this( null, null, null, null,new ArrayList<ForeCastDateCriteria>(), false ,null);
    }

    public QdTrend( Integer id, String[] tokensArr, Span nerSpan, HashMap<String,ArrayList<Span>> trendEntitiesVsSpanMap, ArrayList<ForeCastDateCriteria> extractedDatesArr, Boolean hasForecast, TrendFilter trendFilter)
    {
        super.setTokens( tokensArr );
        super.setSpan( nerSpan );
        super.setId( id );
        super.setEntityType( RAZQDEntityType.TREND );        
        this.trendEntitiesVsSpanMap = trendEntitiesVsSpanMap;
        this.extractedDatesArr = extractedDatesArr;
        this.hasForecast = hasForecast;
        // isConsidered always starts true, whichever constructor is used.
        this.isConsidered = true;
        this.trendFilter = trendFilter;
    }

    /**
     * @param type the trend entity type, e.g. trend or complex
     * Returns the trend entity spans stored for the type, or an empty array if none
     */
    public Span[] getTrendEntities(String type)
    {
    	// Returns a new array, so changing it does not alter the map. A missing map, missing type
    	// or null list all give an empty array, never null.
    	if(trendEntitiesVsSpanMap != null)
    	{
    		ArrayList<Span> entitiesArr = trendEntitiesVsSpanMap.get(type);
    		if(entitiesArr != null)
    		{
    			return entitiesArr.toArray(new Span[entitiesArr.size()]);
    		}
    	}
        return new Span[0];
    }

    /**
     * @param type the trend entity type, e.g. trend or complex
     * @param spans the spans of the trend entities
     * Sets the trend entity spans for the type, replacing any earlier ones
     */
    public void setTrendEntities(String type, ArrayList<Span> spans)
    {
    	// The map is created on first use; a later put for the same type replaces the earlier
    	// spans.
    	if(trendEntitiesVsSpanMap == null)
    	{
    		trendEntitiesVsSpanMap = new HashMap<>();
    	}
    	trendEntitiesVsSpanMap.put(type, spans);
    }



    public ArrayList<ForeCastDateCriteria> getExtractedDatesArr() {
		return extractedDatesArr;
	}

	/**
	 * Returns the boxed value as passed to the constructor, so it can be null and unboxing it
	 * would throw.
	 */
	public Boolean hasForecast() {
		return hasForecast;
	}

	public Boolean getIsConsidered() {
		return isConsidered;
	}

	public void setIsConsidered(Boolean isConsidered) {
		this.isConsidered = isConsidered;
	}

	public TrendFilter getTrendFilter() {
		return trendFilter;
	}

	public void setTrendFilter(TrendFilter trendFilter) {
		this.trendFilter = trendFilter;
	}	

	public void setExtractedDatesArr(ArrayList<ForeCastDateCriteria> extractedDatesArr) {
		this.extractedDatesArr = extractedDatesArr;
	}

	public QDEntityInfo[] getDateFunctionEntityInfoArr() {
		return dateFunctionEntityInfoArr;
	}
        
        

	public void setDateFunctionEntityInfoArr(QDEntityInfo[] dateFunctionEntityInfoArr) {
                this.dateFunctionEntityInfoArr = dateFunctionEntityInfoArr;
	}    
    
}
