package com.zoho.nlp.raz.dataholder.core;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import opennlp.tools.util.Span;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A criterion found in the query: the column or function it applies to, its value sub holders, and
 * the single measure or dimension it is tied to. The column tokens, id and span are inherited
 * fields.
 */
public class QDCriteria extends QDEntityInfo{

    /**
     * An instance of {@code Logger}.
     */
    private static final Logger LOGGER = Logger.getLogger(QDCriteria.class.getName());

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
     * Represents criteria type as {@code individual_values}.
     */
    public static final String CRITERIA_TYPE_DEFAULT = "individual_values";

    /**
     * Represents criteria type as {@code ranges}.
     */
    public static final String CRITERIA_TYPE_RANGE = "ranges";

    /**
     * Represents criteria type as {@code top_bottom_n}.
     */
    public static final String CRITERIA_TYPE_TOPBOTTOM_N = "top_bottom_n";

    /**
     * Represents criteria type as {@code top_bottom_n%}.
     */
    public static final String CRITERIA_TYPE_TOPBOTTOM_N_PERCENTAGE = "top_bottom_n%";

    /**
     * Represents function tokens.(for function columns)
     */
    @JsonProperty("ft")
    private String [] functionTokens;

    /**
     * Represents criteria sub holders.
     */
    @JsonProperty("sh")
    private List<QDCriteriaSubHolder> qdCriteriaSubHolderList;

    /**
     * Represents data type of criteria.
     */
    @JsonProperty("dt")
    private String dataType;

    /**
     * Represents type of criteria.
     */
    @JsonProperty("ct")
    private QDCriteriaType criteriaType;

    /**
     * Represents associated measure to criteria.
     */
    @JsonProperty("rm")
    private QDMeasure relatedMeasure;

    /**
     * Represents associated dimension to criteria.
     */
    @JsonProperty("rd")
    private QDDimension relatedDimension;

    /**
     * Represents id of associated measure(or) dimension.
     */
    @JsonProperty("rid")
    private Integer relatedId;

    /**
     * Represents whether criterion need to be exclude or not.
     */    
    @JsonProperty("ex")
    private Boolean criterionNeedToBeExclude;

    /**
     * Represents meta data information of a column used in criteria.
     */
    @JsonProperty("dm")
    private MetaDataInfo[] dataMetaDataInformation;

    /**
     * Represents span type object which has function tokens.
     */
    @JsonProperty("fs")
    private Span functionSpan;

    /**
     * Represents whether data was directly used in criteria instead of column(or) not.
     * 
     * Here data means value of column which is specified in criteria.
     */
    @JsonProperty("ds")
    private Boolean isDataSelected;

    /**
     * Represents an empty QDCriteria, so not sure what tokens we're going to use
     */
    public QDCriteria() {
        // The sub holder list starts empty rather than null, so the token and span getters loop
        // over nothing. Both flags start false, not null.
        functionTokens = null;
        relatedMeasure = null;
        relatedDimension = null;
        dataType = null;
        relatedId = null;
        criterionNeedToBeExclude = false;
        qdCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
        criteriaType = null;
        dataMetaDataInformation = null;
        isDataSelected = false;
    }

    public QDCriteria(JSONObject jsonObj) throws JSONException {
        this();
        // "id" is required; getInt throws JSONException when it is absent, so construction fails.
        setId(jsonObj.getInt("id"));
        functionTokens = (String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("function_tokens"), new String());
        tokens = (String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("column_tokens"), new String());
        dataType = jsonObj.optString("data_type");
        // "criteria_type" must match an enum constant name exactly, e.g. NUMERIC_CRITERIA. A
        // missing key gives the empty string and valueOf throws IllegalArgumentException.
        criteriaType = QDCriteriaType.valueOf(jsonObj.optString("criteria_type"));
        // The related id stays null when "related_id" is absent.
        if(jsonObj.has("related_id")) relatedId = jsonObj.getInt("related_id");
    }

    public void setDataMetaDataInformation(MetaDataInfo [] dataMetaDataInformation) {
        this.dataMetaDataInformation = dataMetaDataInformation;
    }

    public void setDataSelectedStatus(Boolean isDataSelected) {
        this.isDataSelected = isDataSelected;
    }

    /**
     * Construct a QDCriteria instance from another QDCriteria instance, sharing its field references.
     */
    public QDCriteria(QDCriteria qdCriteria) {
        // Copies references only. Token arrays, the sub holder list and the related entities are
        // shared, so a change to one instance's list or arrays shows in the other. clone() gives
        // independent copies.
        this.tokens = qdCriteria.tokens;
        this.functionTokens = qdCriteria.functionTokens;
        this.relatedMeasure = qdCriteria.relatedMeasure;
        this.relatedDimension = qdCriteria.relatedDimension;
        this.dataType = qdCriteria.dataType;
        this.relatedId = qdCriteria.relatedId;
        this.id = qdCriteria.id;
        this.criteriaType = qdCriteria.criteriaType;
        this.criterionNeedToBeExclude = qdCriteria.criterionNeedToBeExclude;
        this.qdCriteriaSubHolderList = qdCriteria.qdCriteriaSubHolderList;
        this.isDataSelected = qdCriteria.isDataSelected;
        this.span = qdCriteria.span;
        this.functionSpan = qdCriteria.functionSpan;
        this.dataMetaDataInformation = qdCriteria.dataMetaDataInformation;
    }

    /**
     * Adds given criteria sub holders to criteria.
     * @param qdCriteriaSubHolderList criteria sub holders
     */
    public void setQDCriteriaSubHolderList(List<QDCriteriaSubHolder> qdCriteriaSubHolderList) {
        this.qdCriteriaSubHolderList = qdCriteriaSubHolderList;
    }

    /**
     * Sets given criteria type to criteria.
     * @param qdCriteriaType criteria type
     */
    public void setQDCriteriaType(QDCriteriaType qdCriteriaType) {
        this.criteriaType = qdCriteriaType;
    }

    /**
     * Sets entity type of criteria based on given entity type.
     * 
     * @param entityType entity type
     */
    public void setEntityType(String entityType) {
        // A null entity type leaves both data type and criteria type unchanged. Matching ignores
        // case.
        if(entityType != null) {
            // Any type other than "datecriteria" overwrites the data type with "unknown", even if
            // it was "date" before.
            if(entityType.equalsIgnoreCase("datecriteria")) dataType = DATATYPE_DATE;
            else dataType = DATATYPE_UNKNOWN;
            // Unrecognised types become STRING_CRITERIA here, while getCriteriaType falls back to
            // UNKNOWN_CRITERIA instead.
            if(entityType.equalsIgnoreCase("topbottom")) criteriaType = QDCriteriaType.TOP_BOTTOM_CRITERIA;
            else if(entityType.equalsIgnoreCase("range") || entityType.equalsIgnoreCase("greater") ||
                    entityType.equalsIgnoreCase("lesser") || entityType.equalsIgnoreCase("numericcriteria")) criteriaType = QDCriteriaType.NUMERIC_CRITERIA;
            else if(entityType.equalsIgnoreCase("datecriteria")) criteriaType = QDCriteriaType.DATE_CRITERIA;
            else criteriaType = QDCriteriaType.STRING_CRITERIA;
        }
    }

    /**
     * Clears the function tokens of criteria.
     */
    public void emptyFunctionTokens() {
        functionTokens = null;
    }

    /**
     * If criteria does not have function tokens then we set given tokens as function tokens for criteria.
     * Otherwise we log a message.
     * 
     * @param functionTokens function tokens
     * @param functionSpan span which has function information.
     */
    public void addFunctionTokens(String [] functionTokens, Span functionSpan) {
        // The first function wins and later tokens are dropped. The span assignment below runs on
        // every call, including when the existing tokens are kept.
        if(this.functionTokens == null) this.functionTokens = functionTokens;
        else LOGGER.log(Level.FINE, "Cannot add multiple functions to a criteria. ");
        this.functionSpan = functionSpan;
    }

    /**
     * If criteria does not have related measure(or) related dimension, then we set given measure as related measure(or) else we log a message.
     * 
     * @param measure Measure
     */
    public void addRelatedMeasure(QDMeasure measure) {
        // Measure and dimension are mutually exclusive, and the first one added fixes relatedId. A
        // null measure throws NullPointerException when neither slot is taken.
        if(relatedDimension == null && relatedMeasure == null) {
            this.relatedMeasure = measure;
            this.relatedId = measure.getId();
        }
        else if(relatedDimension != null) LOGGER.log(Level.FINE, "Cannot add a related measure to a criteria if criteria is already associated to a dimension. ");
        else LOGGER.log(Level.FINE, "Cannot add multiple measures related to a criteria. ");
    }

    /**
     * Clears the related dimension of criteria.
     */
    public void emptyRelatedDimensions() {
        // Only the dimension is cleared; relatedId keeps its value, so a later getRelatedDimension
        // call logs SEVERE.
        relatedDimension = null;
    }

    /**
     * Clears the related measure of criteria.
     */
    public void emptyRelatedMeasures() {
        // Only the measure is cleared; relatedId keeps its value, so a later getRelatedMeasure
        // call logs SEVERE.
        relatedMeasure = null;
    }

    /**
     * If criteria does not have related dimension(or) related measure, then we set given dimension as related dimension(or) else we log a message.
     * 
     * @param dimension Dimension
     */
    public void addRelatedDimension(QDDimension dimension) {
        // Mirrors addRelatedMeasure: relatedId takes the dimension's id, and a null dimension
        // throws when neither slot is taken.
        if(relatedDimension == null && relatedMeasure == null) {
            this.relatedDimension = dimension;
            this.relatedId = dimension.getId();
        }
        else if(relatedMeasure != null) LOGGER.log(Level.FINE, "Cannot add a related dimension to a criteria if criteria is already associated to a measure. ");
        else LOGGER.log(Level.FINE, "Cannot add multiple dimensions related to a criteria. ");
    }

    /**
     * Sets given negation value to criterion.
     * 
     * @param negation negation value of criterion.
     */
    public void setCriterionNeedToBeExclude(Boolean negation) {
        criterionNeedToBeExclude = negation;
    }

    /**
     * Returns standardized tokens for all criteria sub holder objects.
     * @return String[][]
     */
    public String[][] getStandardizedTokens() {
        List<String []> stdCriteriaTokensList = new ArrayList<String []>();
        // One entry per sub holder, in list order. An entry is null when that sub holder has no
        // standardized tokens.
        for(QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) stdCriteriaTokensList.add(qdCriteriaSubHolder.getStandardizedTokens());		
        return stdCriteriaTokensList.toArray(new String[stdCriteriaTokensList.size()][]);
    }

    /**
     * Returns the meta data information of a column that has been used in criteria.
     * @return Meta Data Information of a column.
     */
    public MetaDataInfo[] getDataMetaDataInformation() {
        return dataMetaDataInformation;
    }

    /**
     * Returns the original criteria tokens.
     * @return String[][]
     */
    public String[][] getOrgCriteriaTokens() {
        List<String []> orgCriteriaTokensList = new ArrayList<String []>();
        // Reads each sub holder's user tokens, not its orgTokens.
        for(QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) orgCriteriaTokensList.add(qdCriteriaSubHolder.getUserTokens());		
        return orgCriteriaTokensList.toArray(new String[orgCriteriaTokensList.size()][]);
    }

    /**
     * If criteria is a function, we return a set of tokens representing the function
     * else returns null.
     * 
     * @return String[]
     */
    public String[] getFunctionTokens() {
        return this.functionTokens;
    }

    /** 
     * @return Measure 
     */
    public QDMeasure getRelatedMeasure() {
        if(relatedId != null && relatedMeasure == null) LOGGER.log(Level.SEVERE, "Related ID is set for criteria but related measure is null");
        return relatedMeasure;
    }

    /**
     * @return Dimension 
     */
    public QDDimension getRelatedDimension() {
        if(relatedId != null && relatedDimension == null) LOGGER.log(Level.SEVERE, "Related ID is set for criteria but related dimension is null");
        return relatedDimension;
    }

    /**
     * Returns related id.
     * @return Integer
     */
    public Integer getRelatedId() {
        return relatedId;
    }

    /**
     * 
     * @param relatedDimension QDDimension
     */
    public void setRelatedDimension(QDDimension relatedDimension) {
        // Direct setter. It skips the measure/dimension exclusivity check and does not update
        // relatedId, so callers must keep these consistent.
        this.relatedDimension = relatedDimension;
    }

    /**
     * 
     * @param relatedMeasure QDMeasure
     */
    public void setRelatedMeasure(QDMeasure relatedMeasure) {
        // Direct setter. Like setRelatedDimension, it bypasses the checks in addRelatedMeasure and
        // leaves relatedId alone.
        this.relatedMeasure = relatedMeasure;
    }

    /**
     * 
     * @param relatedId Related Id
     */
    public void setRelatedId(Integer relatedId) {
        this.relatedId = relatedId;
    }

    /**
     * Get data type of criteria.
     * @return String
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Gets the type of criteria as a {@code QDCriteriaType}.
     * @return {@code QDCriteriaType}
     */
    public QDCriteriaType getCriteriaType() {
        // When no type is stored, it is derived from the inherited span's type. Recognised types
        // are cached in the field. Anything else returns UNKNOWN_CRITERIA without storing it, so
        // the span is checked again on the next call.
        if(this.criteriaType == null && span != null) {
            String entityType = span.getType();
            if(entityType.equalsIgnoreCase("topbottom")) criteriaType = QDCriteriaType.TOP_BOTTOM_CRITERIA;
            else if(entityType.equalsIgnoreCase("range") || entityType.equalsIgnoreCase("greater") ||
                    entityType.equalsIgnoreCase("lesser") || entityType.equalsIgnoreCase("numericcriteria")) criteriaType = QDCriteriaType.NUMERIC_CRITERIA;
            else if(entityType.equalsIgnoreCase("datecriteria")) criteriaType = QDCriteriaType.DATE_CRITERIA;
            else return QDCriteriaType.UNKNOWN_CRITERIA;
        }
        return criteriaType;
    }

    /**
     * Returns span which has function information.
     * @return {@code Span}
     */
    public Span getFunctionSpan() {
        return functionSpan;
    }

    /**
     * Sets given function tokens to criteria object.
     * @param functionTokens function tokens
     */
    public void setFunctionTokens(String [] functionTokens) {
        this.functionTokens = functionTokens;
    }

    /**
     * Sets given span which has function information to criteria object.
     * @param functionSpan function span
     */
    public void setFunctionSpan(Span functionSpan) {
        this.functionSpan = functionSpan;
    }

    /**
     * Get if data type is date of the criteria or not.
     * @return Boolean
     */
    public Boolean isDataTypeDate() {
        // Null-safe and case-sensitive: only the exact DATATYPE_DATE value counts.
        if(dataType == null || !dataType.equals(DATATYPE_DATE)) {
            return false;
        }
        return true;
    }

    /**
     * Get the Span of sub token from all the applicable sub holders.
     * @return Span of sub token from all the applicable sub holders.
     */
    public Span[] getCriteriaValSpan() {
        List<Span> criteriaValSpanList = new ArrayList<Span>();
        // One span per sub holder, in list order. Null spans are kept as null elements.
        for(QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) criteriaValSpanList.add(qdCriteriaSubHolder.getCriteriaValSpan());
        return criteriaValSpanList.toArray(new Span[criteriaValSpanList.size()]);
    }

    /**
     * Gets the flag to identify whether a criterion need to be exclude or not.
     * @return Boolean true if criterion need to be exclude else false.
     */
    public Boolean isCriterionNeedToBeExclude() {
        return criterionNeedToBeExclude;
    }

    /**
     * Gets a list of all the applicable criteria sub holders.
     * @return List of all the applicable criteria sub holders.
     */
    public List<QDCriteriaSubHolder> getQDCriteriaSubHolderList() {
        return qdCriteriaSubHolderList;
    }

    /**
     * Gets an array of criteria sub holders.
     * @return Array of criteria sub holders.
     */
    public QDCriteriaSubHolder [] getQDCriteriaSubHolders() {
        return qdCriteriaSubHolderList.toArray(new QDCriteriaSubHolder[qdCriteriaSubHolderList.size()]);
    }

    /**
     *  Returns a stream of Span. Child classes that override this method should
     *  call super.spanStream() to make sure all spans from all sublasses are included.
     *
     *  @return Span Stream.
     */
    @Override
    public Stream<Span> spanStream() {
        // An empty stream seeds the concatenation. Parent spans come first, then each sub holder's
        // value span. A null value span enters the stream as a null element.
        Stream<Span> spansStream = Stream.of(new Span[] {});

        spansStream = Stream.concat(spansStream, super.spanStream());
        for(QDCriteriaSubHolder criteriaSubHolder : this.getQDCriteriaSubHolders())
            spansStream = Stream.concat(spansStream, Stream.of(criteriaSubHolder.getCriteriaValSpan()));
        return spansStream;
    }

    /**
     * 
     * @return String
     */
    @Override 
    public String toString() {
        String newLine = System.getProperty("line.separator");
        StringBuilder b = new StringBuilder();
        for(int i = 0; i < qdCriteriaSubHolderList.size(); i++) {
            b.append("Tokens: " + Arrays.toString(qdCriteriaSubHolderList.get(i).getStandardizedTokens()));
            b.append(newLine);
        }
        b.append(newLine);
        b.append("Column Tokens: " + Arrays.toString(tokens));
        b.append(newLine);
        b.append("Function Tokens: " + Arrays.toString(functionTokens));
        b.append(newLine);
        b.append("Criteria Type: " + criteriaType);
        b.append(newLine);
        b.append("Data Type: " + dataType);
        b.append(newLine);
        b.append("ID: " + id);	
        b.append(newLine);
        b.append("Related ID: " + relatedId);
        b.append(newLine);
        return b.toString();
    }

    /**
     * Returns if all internal models are the same (not including IDs).
     * 
     * @return {@code Boolean}
     */
    public Boolean equals(QDCriteria qdCriteria) {

        // This is an overload, not an override of Object.equals, so collections and equals(Object)
        // still compare identity. Sub holders are compared pairwise, in order, by standardized
        // tokens only; user tokens and spans are ignored.
        Boolean criteriaTokensAreEqual = true;
        if(qdCriteriaSubHolderList.size() == qdCriteria.getQDCriteriaSubHolders().length) {
            for(int i = 0; i < qdCriteriaSubHolderList.size() && i < qdCriteria.getQDCriteriaSubHolders().length; i++) {
                criteriaTokensAreEqual = Arrays.equals(qdCriteriaSubHolderList.get(i).getStandardizedTokens(), qdCriteria.getQDCriteriaSubHolders()[i].getStandardizedTokens());
                if(!criteriaTokensAreEqual) break;
            }
        }
        else criteriaTokensAreEqual = false;

        // The other side's type goes through its getter and may be derived from its span. This
        // side reads the field directly, so an unset type here makes the result false. Two null
        // types also give false.
        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
        // relatedId is compared through String.valueOf, so two null ids match ("null" equals
        // "null").
        if(criteriaTokensAreEqual && 
                Arrays.equals(functionTokens, qdCriteria.getFunctionTokens()) && 
                Arrays.equals(tokens, qdCriteria.getTokens()) &&
                criteriaType != null && qdCriteriaType != null &&
                criteriaType.equals(qdCriteriaType) && 
                Objects.equals(dataType, qdCriteria.getDataType()) && 
                String.valueOf(relatedId).equals(String.valueOf(qdCriteria.getRelatedId())))
            return true;
        return false;
    }

    /**
     * Returns is data was directly used in criteria instead of column(or) not.
     * 
     * @return {@code Boolean}
     */
    public Boolean isDataSelected() {
        return isDataSelected;
    }

    /**
     * Clones QDchild object.
     * 
     * @return QDCriteria clone of QDCriteria object.
     */
    @Override
    public QDCriteria cloneQDEntityInfo() throws CloneNotSupportedException{
        return this.clone();
    }

    /**
     * Clones QDCriteria object.
     * 
     * @return QDCriteria clone of QDCriteria object.
     */
    @Override
    public QDCriteria clone() throws CloneNotSupportedException{

        // Arrays and sub holders are replaced with copies below. The related measure, related
        // dimension and function span are not replaced here.
        QDCriteria criteria = (QDCriteria) super.clone();

        criteria.setCriterionNeedToBeExclude(criterionNeedToBeExclude);
        // The array copy is shallow; the MetaDataInformation elements are shared with the
        // original.
        criteria.setDataMetaDataInformation((dataMetaDataInformation != null) ? dataMetaDataInformation.clone() : null);
        criteria.setDataSelectedStatus(isDataSelected);
        // setEntityType receives a data type here, not an entity type, and overwrites both fields.
        // The next two lines must stay after it so the original values are restored.
        criteria.setEntityType(dataType);
        criteria.dataType = this.dataType;
        criteria.criteriaType = this.criteriaType;
        criteria.setRelatedId(relatedId);
        criteria.setFunctionTokens((functionTokens != null) ? (String[])functionTokens.clone() : null);

        // Each sub holder is cloned, so editing the copy's values leaves the original untouched.
        List<QDCriteriaSubHolder> subHolders = new ArrayList<>(qdCriteriaSubHolderList.size());
        for(QDCriteriaSubHolder subHolder : qdCriteriaSubHolderList) {
            subHolders.add(subHolder.clone());
        }
        criteria.setQDCriteriaSubHolderList(subHolders);
        return criteria;
    }
}
