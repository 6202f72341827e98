/*
 * Holds what a parsed query says about one measure. The base entity supplies its tokens and span;
 * this class adds grouped function, window-function and sort tokens, their spans, a concept with
 * its own span, a data type and an axis position. Instances are built from an id, a span, or a
 * JSON object. The JSON object's keys tokens, function_tokens, data_type and id match those
 * written by toJSON, which also writes concept but is not read back by that constructor. getSpans
 * and setSpans extend the base entity's span handling to every span stored here, so a caller can
 * collect or remap them all in one pass.
 */
package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>QDMeasure</code> dataholder represents a measure specific container for
 * query details information.
 *
 */
public class QDMeasure extends QDEntityInfo
{
    /**
     * Marks a measure whose data type is not yet known; setTokens assigns it when the entity type
     * is measure.
     */
    public static final String DATATYPE_UNKNOWN = "unknown";
    private static final Logger LOGGER          = Logger.getLogger( QDMeasure.class.getName() );
    /**
     * Each inner array holds the tokens of one function phrase; functionSpans is always set
     * together with it through setFunctionTokens.
     */
    @JsonProperty("ft")
    private String[][]         functionTokens;
    @JsonProperty("wft")
    private String[][]         windowFunctionTokens;
    @JsonProperty("st")
    private String[][]         sortTokens;
    /**
     * Filled from data_type by the JSON constructor or set to DATATYPE_UNKNOWN by setTokens; no
     * other setter writes it.
     */
    private String             dataType;
    @JsonProperty("fs")
    private Span[]             functionSpans;
    @JsonProperty("wfs")
    private Span[]             windowFunctionSpans;
    @JsonProperty("con")
    private RAZConceptType             concept;
    /**
     * Not given a JSON name, but still reported by getSpans and remapped by setSpans alongside the
     * function spans.
     */
    private Span conceptSpan;
    @JsonProperty("ax")
    private AxisPosition axisPosition;

    /**
     * Every other constructor chains to this one, so every instance carries the MEASURE entity
     * type.
     */
    public QDMeasure( Integer id )
    {
        super.setId( id );
        super.setEntityType( RAZQDEntityType.MEASURE   );
        functionTokens = null;
        sortTokens = null;
        functionSpans = null;
    }

    public QDMeasure()
    {
        // The cast selects the Integer constructor, since a bare null would be ambiguous between
        // Integer and JSONObject.
        this( (Integer) null );
    }

    public QDMeasure( JSONObject jsonObj ) throws JSONException
    {
        // getInt throws JSONException when id is absent or not numeric, whereas the other keys are
        // read with opt methods that do not throw when a key is absent.
        this( jsonObj.getInt( "id" ) );
        super.setTokens( (String[]) NLPUtil.getArrayForJsonArr( jsonObj.optJSONArray( "tokens" ), new String() ) );
        functionTokens = (String[][]) NLPUtil.get2DArrayForJsonArr( jsonObj.optJSONArray( "function_tokens" ), new String() );
        dataType = jsonObj.optString( "data_type" );
    }

    public QDMeasure( Span meaSpan, Integer id )
    {
        this( id );
        super.setSpan( meaSpan );
    }

    public void setTokens( String[] tokens, String entitytype )
    {

        setTokens( tokens );
        // entitytype must not be null because equalsIgnoreCase is called on it; any value other
        // than measure, ignoring case, leaves dataType as it was.
        if( entitytype.equalsIgnoreCase( "measure" ) )
        {
            dataType = DATATYPE_UNKNOWN;
        }
    }

    /**
     * Both arrays are stored as given, not copied, so later changes made by the caller to those
     * arrays show through here.
     */
    public void setFunctionTokens( String[][] functionTokens, Span[] functionSpans )
    {
        this.functionTokens = functionTokens;
        this.functionSpans = functionSpans;
    }

    /**
     * Gets the concept type information for this measure
     * @return the concept type, or null if none is set
     *          
     */
    public RAZConceptType getConcept()
    {
        return concept;
    }

    /**
     * Sets the concept type information for this measure

     */
    public void setConcept(RAZConceptType concept)
    {
        this.concept = concept;
    }

    /**
     * Gets the concept span information for this measure / measure group.
     *
     * @return the span of the concept words, or null if none is set
     *
     */
    public Span getConceptSpan() {

        return conceptSpan;
    }

    /**
     * Sets the concept span information for this measure /measure group.
     *
     */
    public void setConceptSpan(Span span) {

        this.conceptSpan = span;
    }

    public void setWindowFunctionTokens( String[][] windowFunctionTokens, Span[] windowFunctionSpans )
    {
        this.windowFunctionTokens = windowFunctionTokens;
        this.windowFunctionSpans = windowFunctionSpans;
    }

    public void setSortTokens( String[][] sortTokens )
    {
        // A null argument is ignored, so once sort tokens are set this method cannot clear them.
        if( sortTokens != null )
        {
            this.sortTokens = sortTokens;
        }
    }

    public String[][] getFunctionTokens()
    {
        return functionTokens;
    }

    public String[][] getWindowFunctionTokens()
    {
        return windowFunctionTokens;
    }

    public String[][] getSortTokens()
    {
        return sortTokens;
    }

    public String getDataType()
    {
        return dataType;
    }

    public Span[] getFunctionSpans()
    {
        return functionSpans;
    }

    public void setFunctionSpans( Span[] functionSpans )
    {
        this.functionSpans = functionSpans;
    }

    public void setWindowFunctionSpans( Span[] windowFunctionSpans )
    {
        this.windowFunctionSpans = windowFunctionSpans;
    }

    public Span[] getWindowFunctionSpans()
    {
        return windowFunctionSpans;
    }

    @Override
    public String toString()
    {
        // Function and sort token groups are appended one after another with no separator, then
        // one line break follows; a null functionTokens prints as Function Tokens: null, while a
        // null sortTokens prints nothing.
        String newLine = System.getProperty( "line.separator" );
        StringBuilder builder = new StringBuilder();
        builder.append( "Tokens: " + Arrays.toString( getTokens() ) );
        builder.append( newLine );
        if( functionTokens != null )
        {
            for( String[] funcToken : functionTokens )
            {
                builder.append( "Function Tokens: " + Arrays.toString( funcToken ) );
            }
        }
        else
        {
            builder.append( "Function Tokens: " + Arrays.toString( functionTokens ) );
        }
        if( sortTokens != null )
        {
            for( String[] sortToken : sortTokens )
            {
                builder.append( "Sort Tokens: " + Arrays.toString( sortToken ) );
            }
        }
        builder.append( newLine );
        builder.append( "Data Type: " + dataType );
        builder.append( newLine );
        builder.append( "Concept: " + concept );
        builder.append( newLine );
        builder.append( "Axis Position: " + axisPosition );
        builder.append( newLine );
        builder.append( "ID: " + getId() );
        builder.append( newLine );
        return builder.toString();
    }

    public AxisPosition getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(AxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    public JSONObject toJSON() throws JSONException
    {

        JSONObject measureJson = new JSONObject();

        // Writes the keys the JSON constructor reads plus concept; sort tokens, window-function
        // tokens, spans and axis position are not written.
        measureJson.put( "tokens", NLPUtil.getJSONArrForArray( getTokens() ) );
        measureJson.put( "function_tokens", NLPUtil.getJSONArrForArray( getFunctionTokens() ) );
        measureJson.put( "data_type", getDataType() );
        measureJson.put( "id", getId() );
        measureJson.put( "concept", getConcept() );
        return measureJson;
    }    

    @Override
	public List<Span> getSpans() {
		// Appends function spans, then window-function spans, then the concept span to the list
		// the base class returns, skipping null arrays and a null concept span.
		List<Span> spans = super.getSpans();
		Span[] fSpans = getFunctionSpans();
		if(fSpans !=null){
			spans.addAll(Arrays.asList(fSpans));
		}
		Span[] wSpans = getWindowFunctionSpans();
		if(wSpans !=null){
			spans.addAll(Arrays.asList(wSpans));
		}
		Span cSpans = getConceptSpan();
		if(cSpans !=null){
			spans.add(cSpans);
		}
		return spans;
	}
	
	@Override
	public void setSpans(Function<Span, Span> function) {
		// The base class remaps its own spans first; the function and window-function arrays are
		// then rewritten in place, so anyone holding those arrays sees the new spans.
		super.setSpans(function);
		Span[] fSpans = getFunctionSpans();
		if(fSpans !=null){
			for(int i=0;i<fSpans.length;i++){
				fSpans[i] = function.apply(fSpans[i]);
			}
		}
		Span[] wSpans = getWindowFunctionSpans();
		if(wSpans !=null){
			for(int i=0;i<wSpans.length;i++){
				wSpans[i] = function.apply(wSpans[i]);
			}
		}
		
		setFunctionSpans(fSpans);
		setWindowFunctionSpans(wSpans);
		Span cSpan = getConceptSpan();
		if(cSpan !=null){
			// A null concept span stays null and is never passed to the function.
			setConceptSpan(function.apply(cSpan));
		}
	}

    /**
     * Only tokens, function tokens (compared deeply, group by group) and data type count; id,
     * concept, spans, sort tokens and axis position are ignored. For example, two measures with
     * tokens [total, sales], no function tokens and data type unknown are equal even with
     * different ids. Taking a QDMeasure and returning Boolean makes this an overload of
     * Object.equals, not an override, and qdMeasure must not be null.
     */
    public Boolean equals(QDMeasure qdMeasure)
    {
        if( Arrays.equals( getTokens(), qdMeasure.getTokens() )
                &&Arrays.deepEquals( functionTokens , qdMeasure.getFunctionTokens() )
                &&Objects.equals( dataType, qdMeasure.getDataType() ))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    @Override
    public QDMeasure clone() throws CloneNotSupportedException
    {
        QDMeasure measure = (QDMeasure) super.clone();
        // Only the outer token arrays are copied; the inner arrays and spans stay shared
        measure.setFunctionTokens( functionTokens!=null?functionTokens.clone():functionTokens, functionSpans);
        measure.setWindowFunctionTokens( windowFunctionTokens!=null?windowFunctionTokens.clone():windowFunctionTokens, windowFunctionSpans);
        // setSortTokens ignores null, so when sortTokens is null the copy keeps whatever
        // super.clone gave it.
        measure.setSortTokens( sortTokens!=null?sortTokens.clone(): sortTokens );
        return measure;
    }

    /**
     * Routes the base-typed copy hook to clone, so copying through a QDEntityInfo reference still
     * yields a QDMeasure with its measure fields.
     */
    @Override
    public QDMeasure cloneQDEntityInfo() throws CloneNotSupportedException {
        return this.clone();
    }

}
