package com.zoho.nlp.raz.dataholder.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A criterion of the analytics engine: a filter whose kind (date, numeric, string, top/bottom)
 * follows the entity type found for it, with the measure or dimension it is tied to.
 */
public class QDCriteria extends QDFilter {

    private static final Logger LOGGER = Logger.getLogger(QDCriteria.class.getName());

    /**
     * Data type of a criterion whose type is not known.
     */
    public static final String DATATYPE_UNKNOWN = "unknown";

    /**
     * Data type of a date criterion.
     */
    public static final String DATATYPE_DATE = "date";

    @JsonProperty("rm")
    private QDMeasure relatedMeasure;

    @JsonProperty("rd")
    private QDDimension relatedDimension;

    /**
     * No values yet: an empty sub holder list, not excluded, no data selected.
     */
    public QDCriteria() {
        this.qdCriteriaSubHolderList = new ArrayList<>();
        this.criterionNeedToBeExclude = Boolean.FALSE;
        this.isDataSelected = Boolean.FALSE;
    }

    /**
     * "id" is required, and "criteria_type" must name a QDCriteriaType constant exactly; the related
     * id stays null when "related_id" is absent.
     */
    public QDCriteria(JSONObject jsonObj) throws JSONException {
        this();
        setId(jsonObj.getInt("id"));
        functionTokens = (String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("function_tokens"), new String());
        setTokens((String[]) NLPUtil.getArrayForJsonArr(jsonObj.optJSONArray("column_tokens"), new String()));
        dataType = jsonObj.optString("data_type");
        criteriaType = QDCriteriaType.valueOf(jsonObj.optString("criteria_type"));
        if (jsonObj.has("related_id")) {
            relatedId = jsonObj.getInt("related_id");
        }
    }

    public void setQDCriteriaType(QDCriteriaType qdCriteriaType) {
        this.criteriaType = qdCriteriaType;
    }

    /**
     * Sets data and criteria type from the NER entity type (ignoring case): "datecriteria" gives a
     * date criterion, "topbottom" a top/bottom one, "range", "greater", "lesser" and
     * "numericcriteria" a numeric one, anything else a string criterion of unknown data type. A
     * null type changes nothing.
     */
    public void setQDCriteriaType(String entityType) {
        if (entityType != null) {
            this.dataType = entityType.equalsIgnoreCase("datecriteria") ? DATATYPE_DATE : DATATYPE_UNKNOWN;
            QDCriteriaType type = getCriteriaTypeOf(entityType);
            this.criteriaType = type != null ? type : QDCriteriaType.STRING_CRITERIA;
        }
    }

    /**
     * The stored criteria type; when none is stored, the one the span's NER type names (and it is
     * kept), else UNKNOWN_CRITERIA.
     */
    public QDCriteriaType getCriteriaType() {
        if (this.criteriaType == null && getSpan() != null) {
            QDCriteriaType type = getCriteriaTypeOf(getSpan().getType());
            if (type == null) {
                return QDCriteriaType.UNKNOWN_CRITERIA;
            }
            this.criteriaType = type;
        }
        return this.criteriaType;
    }

    // The criteria type a NER entity type names; null for the string criteria types.
    private static QDCriteriaType getCriteriaTypeOf(String entityType) {
        if (entityType.equalsIgnoreCase("topbottom")) {
            return QDCriteriaType.TOP_BOTTOM_CRITERIA;
        } else if (entityType.equalsIgnoreCase("range") || entityType.equalsIgnoreCase("greater")
                || entityType.equalsIgnoreCase("lesser") || entityType.equalsIgnoreCase("numericcriteria")) {
            return QDCriteriaType.NUMERIC_CRITERIA;
        } else if (entityType.equalsIgnoreCase("datecriteria")) {
            return QDCriteriaType.DATE_CRITERIA;
        }
        return null;
    }

    public String[] getFunctionTokens() {
        return this.functionTokens;
    }

    public void setFunctionTokens(String[] functionTokens) {
        this.functionTokens = functionTokens;
    }

    public Span getFunctionSpan() {
        return this.functionSpan;
    }

    /**
     * The tokens each value was written with by the user, one row per value.
     */
    public String[][] getOrgCriteriaTokens() {
        List<String[]> orgCriteriaTokensList = new ArrayList<>();
        if (qdCriteriaSubHolderList != null) {
            for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) {
                orgCriteriaTokensList.add(qdCriteriaSubHolder.getUserTokens());
            }
        }
        return orgCriteriaTokensList.toArray(new String[orgCriteriaTokensList.size()][]);
    }

    /**
     * The span of each value, one per value holder in list order; null spans stay as null elements.
     */
    public Span[] getCriteriaValSpan() {
        List<Span> criteriaValSpanList = new ArrayList<>();
        if (qdCriteriaSubHolderList != null) {
            for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) {
                criteriaValSpanList.add(qdCriteriaSubHolder.getCriteriaValSpan());
            }
        }
        return criteriaValSpanList.toArray(new Span[criteriaValSpanList.size()]);
    }

    /**
     * The base spans followed by the span of each value (null value spans are left out).
     */
    @Override
    public List<Span> getSpans() {
        List<Span> spans = super.getSpans();
        for (Span criteriaValSpan : getCriteriaValSpan()) {
            if (criteriaValSpan != null) {
                spans.add(criteriaValSpan);
            }
        }
        return spans;
    }

    @Override
    public void setSpans(java.util.function.Function<Span, Span> spanMapperFn) {
        super.setSpans(spanMapperFn);
        if (qdCriteriaSubHolderList != null) {
            for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) {
                qdCriteriaSubHolder.setSpans(spanMapperFn);
            }
        }
    }

    /**
     * The value holders; null when there is no list.
     */
    public QDCriteriaSubHolder[] getQDCriteriaSubHolders() {
        if (qdCriteriaSubHolderList == null) {
            return null;
        }
        return qdCriteriaSubHolderList.toArray(new QDCriteriaSubHolder[qdCriteriaSubHolderList.size()]);
    }

    public QDMeasure getRelatedMeasure() {
        if (relatedId != null && relatedMeasure == null) {
            LOGGER.log(Level.FINE, "Related ID is set for criteria but related measure is null");
        }
        return relatedMeasure;
    }

    public QDDimension getRelatedDimension() {
        if (relatedId != null && relatedDimension == null) {
            LOGGER.log(Level.FINE, "Related ID is set for criteria but related dimension is null");
        }
        return relatedDimension;
    }

    /**
     * Measure and dimension are mutually exclusive, and the first one added fixes relatedId;
     * later ones are only logged.
     */
    public void addRelatedMeasure(QDMeasure measure) {
        if (relatedDimension == null && relatedMeasure == null) {
            this.relatedMeasure = measure;
            this.relatedId = measure.getId();
        } else if (relatedDimension != null) {
            LOGGER.log(Level.FINE, "Cannot add a related measure to a criteria if criteria is already associated to a dimension. ");
        } else {
            LOGGER.log(Level.FINE, "Cannot add multiple measures related to a criteria. ");
        }
    }

    public void addRelatedDimension(QDDimension dimension) {
        if (relatedDimension == null && relatedMeasure == null) {
            this.relatedDimension = dimension;
            this.relatedId = dimension.getId();
        } else if (relatedMeasure != null) {
            LOGGER.log(Level.FINE, "Cannot add a related dimension to a criteria if criteria is already associated to a measure. ");
        } else {
            LOGGER.log(Level.FINE, "Cannot add multiple dimensions related to a criteria. ");
        }
    }

    public void emptyFunctionTokens() {
        this.functionTokens = null;
    }

    /**
     * Only the dimension is cleared; relatedId keeps its value.
     */
    public void emptyRelatedDimensions() {
        this.relatedDimension = null;
    }

    /**
     * Only the measure is cleared; relatedId keeps its value.
     */
    public void emptyRelatedMeasures() {
        this.relatedMeasure = null;
    }

    /**
     * The first function's tokens are kept; the span is set on every call.
     */
    public void addFunctionTokens(String[] functionTokens, Span functionSpan) {
        if (this.functionTokens == null) {
            this.functionTokens = functionTokens;
        } else {
            LOGGER.log(Level.FINE, "Cannot add multiple functions to a criteria. ");
        }
        this.functionSpan = functionSpan;
    }

    public void setDataSelectedStatus(Boolean isDataSelected) {
        this.isDataSelected = isDataSelected;
    }

    public Boolean isDataSelected() {
        return isDataSelected;
    }

    public Integer getRelatedId() {
        return relatedId;
    }

    /**
     * Sets only the id; the related measure or dimension object is set on its own.
     */
    public void setRelatedId(Integer relatedId) {
        this.relatedId = relatedId;
    }

    public void setRelatedMeasure(QDMeasure relatedMeasure) {
        this.relatedMeasure = relatedMeasure;
    }

    public void setRelatedDimension(QDDimension relatedDimension) {
        this.relatedDimension = relatedDimension;
    }

    public void setFunctionSpan(Span functionSpan) {
        this.functionSpan = functionSpan;
    }

    public Boolean isCriterionNeedToBeExclude() {
        return criterionNeedToBeExclude;
    }

    public void setCriterionNeedToBeExclude(Boolean negation) {
        this.criterionNeedToBeExclude = negation;
    }

    public MetaDataInfo[] getDataMetaDataInformation() {
        return dataMetaDataInformation;
    }

    public void setDataMetaDataInformation(MetaDataInfo[] dataMetaDataInformation) {
        this.dataMetaDataInformation = dataMetaDataInformation;
    }

    /**
     * The arrays are copied (shallow: the metadata elements are shared) and every value holder is
     * cloned, so changing the copy's values leaves this criterion untouched. The related measure
     * and dimension are shared.
     */
    @Override
    public QDCriteria clone() throws CloneNotSupportedException {
        QDCriteria criteria = (QDCriteria) super.clone();
        criteria.functionTokens = functionTokens != null ? functionTokens.clone() : null;
        criteria.dataMetaDataInformation = dataMetaDataInformation != null ? dataMetaDataInformation.clone() : null;
        if (qdCriteriaSubHolderList != null) {
            List<QDCriteriaSubHolder> subHolders = new ArrayList<>(qdCriteriaSubHolderList.size());
            for (QDCriteriaSubHolder subHolder : qdCriteriaSubHolderList) {
                subHolders.add(subHolder.clone());
            }
            criteria.qdCriteriaSubHolderList = subHolders;
        }
        return criteria;
    }

    @Override
    public QDCriteria cloneQDEntityInfo() throws CloneNotSupportedException {
        return this.clone();
    }
}
