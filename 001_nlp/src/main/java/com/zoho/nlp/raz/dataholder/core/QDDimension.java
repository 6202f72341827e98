package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.logging.Logger;
import java.util.stream.Stream;

import opennlp.tools.util.Span;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dimension found in the query: its column tokens, optional function and sort tokens, data type,
 * and the best-date-column flag for implicit dimensions.
 */
public class QDDimension extends QDEntityInfo {

    /**
     * An instance of {@code Logger}.
     */
    private static final Logger LOGGER = Logger.getLogger(QDDimension.class.getName());

    /**
     * Represents data type as {@code unknown}.
     * 
     * Cannot interpret incoming data type.
     */
    public static final String DATATYPE_UNKNOWN = "unknown";

    /**
     * Represents data type as {@code date}.
     */
    public static final String DATATYPE_DATE = "date";

    /**
     * Represents the function tokens associated with the dimension, if any.
     */
    @JsonProperty("ft")
    private String[] functionTokens;

    /**
     * Represents data type of dimension.
     */
    @JsonProperty("dt")
    private String dataType;

    /**
     * Represents sort tokens of an dimension.
     * It can be more than 1, in sort like [state wise rising and falling criminals]
     */
    @JsonProperty("st")
    private String[][] sortTokens;

    /**
     * Represents if we have a best date col for an implicit dimension or not.
     */
    @JsonProperty("bdc")
    private Boolean pickBestDateColumn;

    /**
     * Represents span type object which has function tokens.
     */
    @JsonProperty("fs")
    private Span functionSpan;

    /**
     * Construct a QDDimension object with id
     * @param id Integer
     */
    public QDDimension(Integer id) {
        this.tokens = null;
        this.functionTokens = null;
        this.sortTokens = null;
        // The data type defaults to "unknown", not null, so isDataTypeDate can call equals on it.
        this.dataType = DATATYPE_UNKNOWN;
        this.id = id;
        this.pickBestDateColumn = false;
    }

    public QDDimension(Span span, Integer id) {
        this(id);
        this.span = span;
    }
    /**
     * Construct a QDDimension object with null values for everything
     */
    public QDDimension() {
        // The cast selects the Integer constructor; a bare null would be ambiguous with the
        // JSONObject constructor.
        this((Integer)null);
    }

    /* 
     * Construct a QDdimension object with json as parameter
     * @param jsonobj representing a columns in JSON format
     * @throws JSONException
     */
    public QDDimension(JSONObject jsonObj) throws JSONException{
        // "id" is required; getInt throws JSONException when it is absent.
        this(jsonObj.getInt("id"));
        this.tokens = (String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("tokens"), new String());
        this.functionTokens = (String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("function_tokens"), new String());
        // optString gives the empty string when "data_type" is missing, which replaces the
        // "unknown" default. isDataTypeDate then returns false.
        this.dataType = jsonObj.optString("data_type");
    }

    /**
     * When there's a function present in QNLP annotation, we pull it out as a String which represents it.
     * @param functionTokens String[]
     * @param entityType entity type of function
     * @param functionSpan span that holds function information
     */
    public void setFunctionTokens(String[] functionTokens, String entityType, Span functionSpan) {
        this.functionTokens = functionTokens;
        // entityType must be non-null. Only "datefunction", in any case, switches the data type to
        // date. Other types leave the current data type as it is.
        if(entityType.equalsIgnoreCase("datefunction")) this.dataType = DATATYPE_DATE;
        this.functionSpan = functionSpan;
    }

    /**
     * When there's a sort present in QNLP annotation, we pull it out as a String which represents it.
     * @param sortTokens String[][]
     */
    public void setSortTokens(String[][] sortTokens) {
        // A null argument is ignored, so this setter cannot clear existing sort tokens.
        if(sortTokens != null) {
            this.sortTokens = sortTokens;
        }
    }

    /**
     * When the dimension is implicit, we check if PBDC is true from the request.
     * @param pickBestDateColumn Boolean
     */
    public void pickImplicitDateCol(Boolean pickBestDateColumn) {
        this.pickBestDateColumn = pickBestDateColumn;
    }

    /**
     *  If dimension has function tokens, we return them as a String[]
     *  @return String[]
     */
    public String[] getFunctionTokens() {
        return functionTokens;
    }

    /**
     * If a dimension has sort tokens, we return them as a String[][]
     * @return String[][]
     */
    public String[][] getSortTokens() {
        return sortTokens;
    }

    /**
     * Set is the implicit dimension has to be pick best date column or not
     * @param  pickBestDateColumn boolean
     */
    public void setPickBestDateColumn(Boolean pickBestDateColumn) {
        this.pickBestDateColumn = pickBestDateColumn;
    }

    /**
     * Get data type of dimension
     * @return String
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Get if data type is date of the dimension or not
     * @return Boolean
     */
    public Boolean isDataTypeDate() {

        // Relies on dataType being non-null, which every constructor here ensures.
        if(!dataType.equals(DATATYPE_DATE)) {
            return false;
        }
        return true;
    }

    /**
     * Gets span which has function tokens.
     * @return {@code Span}
     */
    public Span getFunctionSpan() {
        return functionSpan;
    }

    /**
     * Sets given Span which has function tokens to dimension.
     * @param functionSpan Span that has functions
     */
    public void setFunctionSpan(Span functionSpan) {
        this.functionSpan = functionSpan;			
    }


    /**
     * Representative of whether a dimension is an implicit dimension, 
     * and we also need to assess if we should get the best date column 
     * or not based on the request.
     * @return Boolean
     */
    public Boolean shouldPickBestDateColumn() {
        return this.pickBestDateColumn;
    }



    /**
     * 
     * @return String
     */
    @Override 
    public String toString() {

        String newLine = System.getProperty("line.separator");
        StringBuilder b = new StringBuilder();
        b.append("Tokens: " + Arrays.toString(tokens));
        b.append(newLine);
        b.append("Function Tokens: " + Arrays.toString(functionTokens));
        if(sortTokens != null) 
            for(int i = 0; i < sortTokens.length; i++)
                b.append("Sort Tokens: " + Arrays.toString(sortTokens[i]));
        b.append(newLine);
        b.append("Data Type: " + dataType);
        b.append(newLine);
        b.append("ID: " + id);
        b.append(newLine);
        return b.toString();

    }
    /**
     * Convert the current Column as JSON
     * @return JSONObject
     */
    public JSONObject toJSON() throws JSONException{
        // Writes only tokens, function tokens, data type and id, the same keys the JSON
        // constructor reads. Sort tokens, the best-date-column flag and the function span are not
        // carried over.
        JSONObject dimensionJson = new JSONObject();
        dimensionJson.put("tokens", NLPUtil.getJSONArrForArray(getTokens()));
        dimensionJson.put("function_tokens", NLPUtil.getJSONArrForArray(getFunctionTokens()));
        dimensionJson.put("data_type", getDataType());
        dimensionJson.put("id", getId());
        return dimensionJson;
    }


    /**
     * Returns if all internal models are the same (not including IDs).
     * 
     * @return {@code Boolean}
     */
    public Boolean equals(QDDimension qdDimension) {

        // This is an overload, not an override of Object.equals. Ids, sort tokens and the
        // best-date-column flag are not compared.
        if(Arrays.equals(tokens, qdDimension.getTokens()) && 
                Arrays.equals(functionTokens, qdDimension.getFunctionTokens()) && 
                dataType.equals(qdDimension.getDataType())) 
            return true;
        return false;
    }

    /**
     * Clones QDchild object.
     * 
     * @return QDDimension clone of QDDimension object.
     */
    @Override
    public QDDimension cloneQDEntityInfo() throws CloneNotSupportedException{
        return this.clone();
    }

    /**
     *  Returns a stream of Span. Child classes that override this method should
     *  call super.spanStream() to make sure all spans from all sublasses are included.
     *
     *  @return Span Stream.
     */
    @Override
    public Stream<Span> spanStream() {
        Stream<Span> spans = Stream.of(new Span[] {});
        spans = Stream.concat(spans, super.spanStream());
        // A null function span is skipped rather than added as a null element.
        if(getFunctionSpan() != null)
            spans = Stream.concat(spans, Stream.of(getFunctionSpan()));
        return spans;
    }

    /**
     * Clones QDDimension object.
     * 
     * @return QDDimension clone of QDDimension object.
     */
    @Override
    public QDDimension clone() throws CloneNotSupportedException{

        QDDimension dimension = (QDDimension) super.clone();
        // Function tokens and span are replaced with copies only when a function span exists;
        // otherwise the token array is not replaced here. Passing the inherited childType lets
        // setFunctionTokens set the data type to date when childType is "datefunction".
        if(functionSpan != null) {
            Span fSpan = new Span(functionSpan.getStart(), functionSpan.getEnd(), functionSpan.getType(), functionSpan.getProb());
            dimension.setFunctionTokens((functionTokens != null) ? (String[]) functionTokens.clone() : functionTokens, childType, fSpan);
        }
        // Cloning a 2-D array copies only the outer array; each inner row is shared with the
        // original.
        dimension.setSortTokens((sortTokens != null) ? (String[][])sortTokens.clone() : sortTokens);
        dimension.setPickBestDateColumn(pickBestDateColumn);
        return dimension;
    }
}
