package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import opennlp.tools.util.Span;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dimension found in the question: its column tokens, optional function and sort tokens, data
 * type, the concept asked on it and the chart axis it goes to.
 */
public class QDDimension extends QDEntityInfo {

    /**
     * Data type of a dimension whose type is not known.
     */
    public static final String DATATYPE_UNKNOWN = "unknown";

    /**
     * Data type of a dimension named through a date function.
     */
    public static final String DATATYPE_DATE = "date";

    @JsonProperty("ft")
    private String[] functionTokens;

    @JsonProperty("dt")
    private String dataType;

    /**
     * More than one in sorts like "state wise rising and falling sales".
     */
    @JsonProperty("st")
    private String[][] sortTokens;

    @JsonProperty("fs")
    private Span functionSpan;

    @JsonProperty("con")
    private RAZConceptType concept;

    @JsonProperty("ax")
    private AxisPosition axisPosition;

    /**
     * Entity type is DIMENSION and the data type starts as "unknown".
     */
    public QDDimension(Integer id) {
        super.setId(id);
        super.setEntityType(RAZQDEntityType.DIMENSION);
        this.dataType = DATATYPE_UNKNOWN;
    }

    public QDDimension(Span span, Integer id) {
        this(id);
        super.setSpan(span);
    }

    public QDDimension() {
        this((Integer) null);
    }

    /**
     * "id" is required; a missing "data_type" gives the empty string, so the dimension is not a
     * date one.
     */
    public QDDimension(JSONObject jsonObj) throws JSONException {
        this(jsonObj.getInt("id"));
        super.setTokens((String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("tokens"), new String()));
        this.functionTokens = (String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("function_tokens"), new String());
        this.dataType = jsonObj.optString("data_type");
    }

    /**
     * entityType must be non-null: "datefunction" (any case) makes the data type date, other types
     * leave it as it is.
     */
    public void setFunctionTokens(String[] functionTokens, String entityType, Span functionSpan) {
        this.functionTokens = functionTokens;
        if (entityType.equalsIgnoreCase("datefunction")) {
            this.dataType = DATATYPE_DATE;
        }
        this.functionSpan = functionSpan;
    }

    /**
     * A null argument is ignored, so this cannot clear existing sort tokens.
     */
    public void setSortTokens(String[][] sortTokens) {
        if (sortTokens != null) {
            this.sortTokens = sortTokens;
        }
    }

    public String[] getFunctionTokens() {
        return functionTokens;
    }

    public String[][] getSortTokens() {
        return sortTokens;
    }

    public String getDataType() {
        return dataType;
    }

    public Boolean isDataTypeDate() {
        return DATATYPE_DATE.equals(dataType);
    }

    public Span getFunctionSpan() {
        return functionSpan;
    }

    public void setFunctionSpan(Span functionSpan) {
        this.functionSpan = functionSpan;
    }

    /**
     * The concept asked on this dimension, or null.
     */
    public RAZConceptType getConcept() {
        return concept;
    }

    public AxisPosition getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(AxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    /**
     * The base spans followed by the function span when there is one.
     */
    @Override
    public List<Span> getSpans() {
        List<Span> spans = super.getSpans();
        if (functionSpan != null) {
            spans.add(functionSpan);
        }
        return spans;
    }

    @Override
    public void setSpans(Function<Span, Span> spanMapperFn) {
        super.setSpans(spanMapperFn);
        if (functionSpan != null) {
            functionSpan = spanMapperFn.apply(functionSpan);
        }
    }

    @Override
    public String toString() {
        String newLine = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();
        builder.append("Tokens: ").append(Arrays.toString(getTokens())).append(newLine);
        builder.append("Function Tokens: ").append(Arrays.toString(functionTokens)).append(newLine);
        if (sortTokens != null) {
            for (String[] sortToken : sortTokens) {
                builder.append("Sort Tokens: ").append(Arrays.toString(sortToken));
            }
            builder.append(newLine);
        }
        builder.append("Data Type: ").append(dataType).append(newLine);
        builder.append("Concept: ").append(concept).append(newLine);
        builder.append("Axis Position: ").append(axisPosition).append(newLine);
        builder.append("ID: ").append(id).append(newLine);
        return builder.toString();
    }

    /**
     * The function span is rebuilt and the token arrays copied (outer arrays only), so the clone
     * shares no span or array with this dimension.
     */
    @Override
    public QDDimension clone() throws CloneNotSupportedException {
        QDDimension dimension = (QDDimension) super.clone();
        dimension.functionTokens = functionTokens != null ? functionTokens.clone() : null;
        dimension.functionSpan = functionSpan != null ? new Span(functionSpan.getStart(), functionSpan.getEnd(), functionSpan.getType(), functionSpan.getProb()) : null;
        dimension.sortTokens = sortTokens != null ? sortTokens.clone() : null;
        return dimension;
    }

    @Override
    public QDDimension cloneQDEntityInfo() throws CloneNotSupportedException {
        return this.clone();
    }
}
