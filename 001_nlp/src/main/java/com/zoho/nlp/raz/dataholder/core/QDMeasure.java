/*
 * Holds one measure: base tokens and span, plus function, window-function and sort token rows,
 * function spans and a data type. toJSON writes the same four keys that the JSONObject constructor
 * reads. spanStream merges the base span with all function and window-function spans, and clone
 * copies the token grids one level deeper than the base copy.
 */
package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Stream;

import opennlp.tools.util.Span;

import org.json.JSONException;
import org.json.JSONObject;

public class QDMeasure extends QDEntityInfo {

    @JsonProperty("ft")
    private String[][] functionTokens;

    @JsonProperty("wft")
	private String[][] windowFunctionTokens;

    @JsonProperty("st")
    private String[][] sortTokens;

    @JsonProperty("dt")
    private String dataType;

    @JsonProperty("fs")
    private Span[] functionSpans;

    @JsonProperty("wfs")
    private Span[] windowFunctionSpans;

    public static final String DATATYPE_UNKNOWN = "unknown";

    private static final Logger LOGGER = Logger.getLogger(QDMeasure.class.getName());

    public QDMeasure(Integer id) {
        super();
        this.id = id;
        this.functionTokens = (String[][])null;
        sortTokens = (String[][])null;
        this.functionSpans = null;
    }
    public QDMeasure() {
        this((Integer)null);
    }

    /**
     * getInt throws JSONException when id is missing, while the other keys are read with opt
     * methods. Window-function tokens, sort tokens and all spans are not read and stay null.
     */
    public QDMeasure(JSONObject jsonObj) throws JSONException {
        this(jsonObj.getInt("id"));

        this.tokens = (String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("tokens"), new String());
        this.functionTokens = (String[][]) NLPUtil.get2DArrayForJsonArr(jsonObj.optJSONArray("function_tokens"), new String());
        this.dataType = jsonObj.optString("data_type");
    }

    public QDMeasure(Span meaSpan, Integer id) {
        this(id);
        this.span = meaSpan;
    }

    /**
     * Overloads the base setTokens(String[]) and, unlike it, replaces tokens even when they are
     * already set. dataType becomes DATATYPE_UNKNOWN only when entitytype equals "measure"
     * ignoring case, e.g. "Measure"; otherwise dataType keeps its value. entitytype must not be
     * null.
     */
    public void setTokens(String[] tokens, String entitytype) {
        this.tokens = tokens;
        if(entitytype.equalsIgnoreCase("measure")) {
            this.dataType = DATATYPE_UNKNOWN;
        }
    }

    public void setFunctionTokens(String[][] functionTokens, Span[] functionSpans) {
        this.functionTokens = functionTokens;
        this.functionSpans = functionSpans;
    }

	public void setWindowFunctionTokens(String[][] windowFunctionTokens, Span[] windowFunctionSpans) {
		this.windowFunctionTokens = windowFunctionTokens;
		this.windowFunctionSpans = windowFunctionSpans;
	}

    /**
     * A null argument is ignored, so sort tokens cannot be cleared through this method.
     */
    public void setSortTokens(String[][] sortTokens) {
        if(sortTokens != null) {
            this.sortTokens = sortTokens;
        }
    }

    public String[][] getFunctionTokens() {
        return this.functionTokens;
    }
    
    public String[][] getWindowFunctionTokens() {
		return windowFunctionTokens;
	}

    public String[][] getSortTokens() {
        return this.sortTokens;
    }
    
    public String getDataType() {
        return this.dataType;
    }
    public Span[] getFunctionSpans() {
        return this.functionSpans;
    }
    public void setFunctionSpans(Span[] functionSpans) {
        this.functionSpans = functionSpans;
    }

	public void setWindowFunctionSpans(Span[] windowFunctionSpans) {
		this.windowFunctionSpans = windowFunctionSpans;
	}

    public Span[] getWindowFunctionSpans() {
		return windowFunctionSpans;
	}

	/**
	 * Rows are appended each with its label but no separator, and no newline separates the
	 * function and sort sections. Null function tokens print "Function Tokens: null", while null
	 * sort tokens print nothing.
	 */
	@Override
    public String toString(){
        String newLine = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();
        builder.append("Tokens: " + Arrays.toString(this.tokens));
        builder.append(newLine);
        if(this.functionTokens!=null){
            for(String[] funcToken: this.functionTokens){
                builder.append("Function Tokens: " + Arrays.toString(funcToken));
            }
        }else{
            builder.append("Function Tokens: " + Arrays.toString(this.functionTokens));
        }
        if(this.sortTokens != null) {
        	for (String[] sortToken : this.sortTokens) {
        		builder.append("Sort Tokens: " + Arrays.toString(sortToken));
			}
        }
        builder.append(newLine);
        builder.append("Data Type: " + dataType);
        builder.append(newLine);
        builder.append("ID: " + id);
        builder.append(newLine);

        return builder.toString();
    }

    /**
     * Window-function tokens, sort tokens and all spans are not written, so a round trip through
     * the JSON constructor drops them.
     */
    public JSONObject toJSON() throws JSONException {

        JSONObject measureJson = new JSONObject();

        measureJson.put("tokens", NLPUtil.getJSONArrForArray(this.getTokens()));
        measureJson.put("function_tokens", NLPUtil.getJSONArrForArray(this.getFunctionTokens()));
        measureJson.put("data_type", this.getDataType());
        measureJson.put("id", this.getId());

        return measureJson;
    }

    /**
     * Stream order is the base span if set, then function spans, then window-function spans, each
     * in array order; a null array adds nothing.
     */
    @Override
    public Stream<Span> spanStream() {
        Stream<Span> spans = Stream.of();
        spans = Stream.concat(spans, super.spanStream());

        Span[] fSpans = getFunctionSpans();
        if(fSpans != null) {
            for (Span fSpan : fSpans) {
                spans = Stream.concat(spans, Stream.of(fSpan));
            }
        }

		Span[] windowFSpans = getWindowFunctionSpans();
		if(windowFSpans != null) {
			for (Span windowFSpan : windowFSpans) {
				spans = Stream.concat(spans, Stream.of(windowFSpan));
			}
		}
        return spans;
    }

    /**
     * An overload, not an override of Object.equals, so hash-based collections do not use it. It
     * compares tokens, function token rows (deeply) and data type; id, spans, sort tokens and
     * window-function tokens are ignored. The argument must not be null.
     */
    public Boolean equals(QDMeasure qdMeasure){
        if (Arrays.equals(this.tokens, qdMeasure.getTokens()) && Arrays.deepEquals(this.functionTokens, qdMeasure.getFunctionTokens()) && Objects.equals(this.dataType, qdMeasure.getDataType())) {
            return true;
        }else{
            return false;
        }
    }

	/**
	 * After the base copy, the token grids get new outer arrays but share their row arrays with
	 * the original, so editing a row in place shows in both. Both span arrays are passed through
	 * as the same array objects.
	 */
	@Override
	public QDMeasure clone() throws CloneNotSupportedException {
		QDMeasure measure =  (QDMeasure) super.clone();
		measure.setFunctionTokens(functionTokens != null? functionTokens.clone() : functionTokens, functionSpans);
		measure.setWindowFunctionTokens(windowFunctionTokens != null? windowFunctionTokens.clone() : windowFunctionTokens, windowFunctionSpans);
		measure.setSortTokens(sortTokens != null? sortTokens.clone() : sortTokens);
		return measure;
	}

	@Override
	public QDMeasure cloneQDEntityInfo() throws CloneNotSupportedException {
		return this.clone();
	}
}
