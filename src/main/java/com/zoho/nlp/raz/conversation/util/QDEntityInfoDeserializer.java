/*
 * Turns a JSON query description into a flat list of query entities for Jackson. The tree is read
 * once. Measures come from "aggregate", criteria from "filter" and dimensions from "group_by", in
 * that order. Each "concept" value then works on what is already in the list: it may add a
 * forecast or trend entity, which takes date criteria out of the list, or it may tag every measure
 * with growth. The axis pass runs last and counts the measures and dimensions that remain. A
 * failure in one entity or concept is logged, that item is skipped, and the remaining items are
 * still built.
 */
package com.zoho.nlp.raz.conversation.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.concepts.ConceptsInterpreter;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDForecast;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QdTrend;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.translator.forecast.ForeCastDateCriteria;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Declared over the raw List type, while deserialize returns a list of QDEntityInfo that mixes
 * measures, criteria, dimensions and at most one forecast or trend per concept value.
 */
public class QDEntityInfoDeserializer extends StdDeserializer<List> {

    private static final Logger LOGGER = Logger.getLogger(QDEntityInfoDeserializer.class.getName());

    public QDEntityInfoDeserializer() {
        // Delegates with a null handled type, so the deserializer can be built without naming a
        // value class.
        this(null);
    }

    public QDEntityInfoDeserializer(Class<?> vc) {
        super(vc);
    }

    /**
     * An unknown or unparsable concept is caught and logged here, so one bad value never stops the
     * other concepts or the deserialization. Concept types other than forecast, trend and growth
     * leave the list unchanged.
     */
    private void populateEntitiesBasedOnConcept(String conceptType, List<QDEntityInfo> entityInfoList) {
        try {
            RAZConceptType razConceptType = ConceptsInterpreter.toConceptType(conceptType);
            if (this.isForecastOrTrend(razConceptType)) {
                this.getForeCastOrTrendEntity(entityInfoList, razConceptType);
            } else if (razConceptType.equals(RAZConceptType.GROWTH)) {
                this.setConceptGrowthToTheMeasureEntity(entityInfoList);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Some exception occurred while populating concept entity", e);
        }
    }

    // Clears the axis positions when the view type or the measure/dimension counts leave no use for chart axes
    private void AxisHandlingBasedOnViewTypes(JsonNode node, List<QDEntityInfo> entityInfoList) {

        QDMeasure[] allMeasures;
        QDDimension[] allDimensions;
        List<QDMeasure> measures = new ArrayList<QDMeasure>();
        List<QDDimension> dimensions = new ArrayList<QDDimension>();
        boolean shouldNullifyAxis = false;
        JsonNode viewTypeNode = node.get("viewType");

        // The measures and dimensions are copied out only to count them, because criteria and
        // other entities don't affect the axis decision.
        for (QDEntityInfo entity : entityInfoList) {
            if (entity instanceof QDMeasure) {
                measures.add((QDMeasure) entity);
            } else if (entity instanceof QDDimension) {
                dimensions.add((QDDimension) entity);
            }
        }
        allMeasures = measures.toArray(new QDMeasure[measures.size()]);
        allDimensions = dimensions.toArray(new QDDimension[dimensions.size()]);

        // When a viewType is present it alone decides and the counts are ignored. Only summary,
        // pivot and widget clear the axes, matched without regard to case.
        if (viewTypeNode != null) {
            String viewType = viewTypeNode.asText().toLowerCase();
            shouldNullifyAxis = viewType.equalsIgnoreCase(VisualizationType.SUMMARY.toString()) || viewType.equalsIgnoreCase(VisualizationType.PIVOT.toString()) || viewType.equalsIgnoreCase(VisualizationType.WIDGET.name());
        } else {
            // With no viewType the counts decide. 1 measure and 0 dimensions clears the axes, 0
            // measures clears them, 3 dimensions clears them, and 2 dimensions with 2 measures
            // clears them. 1 measure with 2 dimensions, or 2 measures with 1 dimension, keeps the
            // parsed positions.
            if (allMeasures.length == 1 && allDimensions.length == 0) {
                shouldNullifyAxis = true;
            }
            if (allMeasures.length < 1) {
                shouldNullifyAxis = true;
            } else if ((allDimensions.length > 2) || (allDimensions.length == 2 && allMeasures.length > 1)) {
                shouldNullifyAxis = true;
            }
        }

        // Either every measure and dimension loses its axis position or none does. Positions are
        // never changed one by one.
        if (shouldNullifyAxis) {
            for (QDEntityInfo entity : entityInfoList) {
                if (entity instanceof QDMeasure) {
                    ((QDMeasure) entity).setAxisPosition(null);
                } else if (entity instanceof QDDimension) {
                    ((QDDimension) entity).setAxisPosition(null);
                }
            }
        }
    }

    @Override
    public List<QDEntityInfo> deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
            throws IOException {

        List<QDEntityInfo> entityInfoList = new ArrayList<>();
        // The whole value is read into a tree first, because the later steps look up several keys
        // and the concept step needs every entity already built.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);

        // Measures, criteria and dimensions must be added before the concepts, because forecast,
        // trend and growth all search this list. A missing key simply adds nothing of that kind.
        JsonNode measureArrayNode = node.get("aggregate");
        if (measureArrayNode != null) {
            this.getMeasureEntity(measureArrayNode, entityInfoList);
        }
        JsonNode criteriaArrayNode = node.get("filter");
        if (criteriaArrayNode != null) {
            this.getCriteriaEntity(criteriaArrayNode, entityInfoList);
        }
        JsonNode dimensionArrayNode = node.get("group_by");
        if (dimensionArrayNode != null) {
            this.getDimensionEntity(dimensionArrayNode, entityInfoList);
        }
        JsonNode conceptArrayNode = node.get("concept");
        if (conceptArrayNode != null) {
            String conceptType;
            // "concept" may be one scalar string or an array of strings. A JSON null fails the
            // first test and reaches the loop, which yields no elements for it.
            if (conceptArrayNode.isValueNode() && !conceptArrayNode.isNull()) {
                conceptType = conceptArrayNode.asText();
                this.populateEntitiesBasedOnConcept(conceptType, entityInfoList);
            } else {
                for (JsonNode conceptNode : conceptArrayNode) {
                    conceptType = conceptNode.asText();
                    this.populateEntitiesBasedOnConcept(conceptType, entityInfoList);
                }
            }
        }

        // This runs after the concepts, so forecast and trend entities are already in the list.
        // Being neither measures nor dimensions, they never count toward the axis decision.
        this.AxisHandlingBasedOnViewTypes(node, entityInfoList);
        return entityInfoList;
    }

    /**
     * Every measure gets the growth concept. Dimensions and criteria are left as they are.
     */
    private void setConceptGrowthToTheMeasureEntity(List<QDEntityInfo> entityInfoList) {
        for (QDEntityInfo entityInfo : entityInfoList) {
            if (entityInfo instanceof QDMeasure) {
                QDMeasure qdMeasure = (QDMeasure) entityInfo;
                qdMeasure.setConcept(RAZConceptType.GROWTH);
            }
        }
    }

    /**
     * A forecast is built only when the date criteria pass isForeCastAllowed. If they don't,
     * nothing is added, because the trend branch is tested only for the TREND concept.
     */
    private void getForeCastOrTrendEntity(List<QDEntityInfo> entityInfoList, RAZConceptType conceptType) {
        if (conceptType.equals(RAZConceptType.FORECAST) && this.isForeCastAllowed(getEntitiesForForecast(entityInfoList, "datecriteria"))) {
            QDForecast qdForecast = new QDForecast();
            qdForecast.setId(NLPUtil.getUniqueID());
            // The measures are taken before getExtractedFutureDatesArr can shrink the list. This
            // is harmless for measures, since only criteria are ever removed.
            qdForecast.setMeasureEntityInfoArr(getEntitiesForForecast(entityInfoList, "measure"));
            // The date criteria are captured before the extraction below removes some of them, so
            // the forecast still holds every date criterion, including the ones taken out of the
            // list.
            QDEntityInfo[] dateCriteriaArr = getEntitiesForForecast(entityInfoList, "datecriteria");
            qdForecast.setDateCriteriaEntityInfoArr(dateCriteriaArr);
            qdForecast.setDateFunctionEntityInfoArr(getEntitiesForForecast(entityInfoList, "datefunction"));
            // Each date criterion whose values give a positive duration is removed from
            // entityInfoList here. The forecast's future dates then stand in for it.
            qdForecast.setExtractedFutureDatesArr(getExtractedFutureDatesArr(dateCriteriaArr, entityInfoList));
            qdForecast.setId(NLPUtil.getUniqueID());
            qdForecast.setIsConsidered(Boolean.TRUE);
            entityInfoList.add(qdForecast);
        } else if (conceptType.equals(RAZConceptType.TREND)) {
            QdTrend qdTrend = new QdTrend();
            qdTrend.setId(NLPUtil.getUniqueID());
            qdTrend.setTrendFilter(null);
            QDEntityInfo[] dateCriteriaArr = getEntitiesForForecast(entityInfoList, "datecriteria");
            // The trend uses the same extraction, so it also takes out of the list the date
            // criteria that have a positive duration.
            qdTrend.setExtractedDatesArr(getExtractedFutureDatesArr(dateCriteriaArr, entityInfoList));
            qdTrend.setIsConsidered(Boolean.TRUE);
            qdTrend.setDateFunctionEntityInfoArr(getEntitiesForForecast(entityInfoList, "datefunction"));
            qdTrend.setTrendFilter(null);
            entityInfoList.add(qdTrend);
        }
    }

    /**
     * Only criteria that are not excluded and whose sub-holders have standardized tokens are
     * checked. A value with a positive duration is accepted. Any other value must be relative-only
     * or a range, and the first one that is neither makes the result FALSE. An empty array, or
     * criteria with no checkable values, yields TRUE.
     */
    private Boolean isForeCastAllowed(QDEntityInfo[] entitiesForForecast) {
        ArrayList<ForeCastDateCriteria> extractedFutureDatesArr = new ArrayList<>();
        for (QDEntityInfo entityInfo : entitiesForForecast) {
            if (entityInfo instanceof QDCriteria) {
                QDCriteria qdCriteria = (QDCriteria) entityInfo;
                List<QDCriteriaSubHolder> qdCriteriaSubHolderList = qdCriteria.getQDCriteriaSubHolderList();
                if (qdCriteriaSubHolderList != null) {
                    Boolean isOldDateRelativeOrRange = Boolean.FALSE;
                    for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) {
                        if (qdCriteriaSubHolder.getStandardizedTokens() != null && !qdCriteria.isCriterionNeedToBeExclude()) {
                            ForeCastDateCriteria foreCastDateCriteria = new ForeCastDateCriteria();
                            // The standardized tokens are joined with single spaces so
                            // ForeCastDateCriteria parses the whole value as one phrase.
                            foreCastDateCriteria.processDateInput(String.join(" ", qdCriteriaSubHolder.getStandardizedTokens()));
                            if (foreCastDateCriteria.getDuration() > 0) {
                                extractedFutureDatesArr.add(foreCastDateCriteria);
                            } else {
                                if (!this.isRelativeAndRange(foreCastDateCriteria)) {
                                    return Boolean.FALSE;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Each element is cast to QDCriteria, so callers must pass only date criteria, as
     * getEntitiesForForecast does. Unlike isForeCastAllowed, this method ignores the exclude flag.
     */
    private ArrayList<ForeCastDateCriteria> getExtractedFutureDatesArr(QDEntityInfo[] dateCriteriaArr, List<QDEntityInfo> entityInfoList) {
        ArrayList<ForeCastDateCriteria> extractedFutureDatesArr = new ArrayList<>();
        for (QDEntityInfo entityInfo : dateCriteriaArr) {
            QDCriteria qdCriteria = (QDCriteria) entityInfo;
            List<QDCriteriaSubHolder> qdCriteriaSubHolderList = qdCriteria.getQDCriteriaSubHolderList();
            if (qdCriteriaSubHolderList != null) {
                for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) {
                    if (qdCriteriaSubHolder.getStandardizedTokens() != null) {
                        ForeCastDateCriteria foreCastDateCriteria = new ForeCastDateCriteria();
                        foreCastDateCriteria.processDateInput(String.join(" ", qdCriteriaSubHolder.getStandardizedTokens()));
                        if (foreCastDateCriteria.getDuration() > 0) {
                            extractedFutureDatesArr.add(foreCastDateCriteria);
                            // The loop runs over the array snapshot, so removing from the list
                            // doesn't disturb it. When a second value of the same criterion also
                            // qualifies, the repeated remove finds nothing and changes nothing.
                            entityInfoList.remove(qdCriteria);
                        }
                    }
                }
            }
        }
        return extractedFutureDatesArr;
    }

    /**
     * Returns TRUE in two cases. One is when "individual" is an object with exactly one key,
     * "relative". The other is when there is no "individual" but there is a "range". When both
     * keys are present only "individual" is checked. For example, an "individual" holding
     * "relative" plus a second key gives FALSE even if "range" exists.
     */
    private Boolean isRelativeAndRange(ForeCastDateCriteria foreCastDateCriteria) {
        JSONObject criteriaDetails = foreCastDateCriteria.getCriteriaDetails();
        if (criteriaDetails != null) {
            if (criteriaDetails.has("individual")) {
                // getJSONObject throws JSONException when the value is not an object. The
                // exception reaches populateEntitiesBasedOnConcept, where it is logged.
                JSONObject individualObj = criteriaDetails.getJSONObject("individual");
                if (individualObj != null && individualObj.length() == 1 && individualObj.has("relative")) {
                    return Boolean.TRUE;
                }
            } else if (criteriaDetails.has("range")) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * The selector string picks the kind of entity. "measure" takes every measure, "datefunction"
     * takes dimensions whose data type is "date", and "datecriteria" takes criteria of type
     * DATE_CRITERIA. Any other string gives an empty array. List order is kept.
     */
    private QDEntityInfo[] getEntitiesForForecast(List<QDEntityInfo> entityInfoList, String entity) {
        List<QDEntityInfo> entities = new ArrayList<>();
        for (QDEntityInfo entityInfo : entityInfoList) {
            if (entityInfo instanceof QDMeasure && entity.equals("measure")) {
                entities.add(entityInfo);
            } else if (entityInfo instanceof QDDimension && entity.equals("datefunction")) {
                QDDimension qdDimension = (QDDimension) entityInfo;
                if (qdDimension.getDataType().equals("date")) {
                    entities.add(entityInfo);
                }
            } else if (entityInfo instanceof QDCriteria && entity.equals("datecriteria")) {
                QDCriteria qdCriteria = (QDCriteria) entityInfo;
                if (QDCriteriaType.DATE_CRITERIA.equals(qdCriteria.getCriteriaType())) {
                    entities.add(qdCriteria);
                }
            }
        }
        QDEntityInfo[] qdEntityInfos = entities.toArray(new QDEntityInfo[entities.size()]);
        return qdEntityInfos;
    }

    /**
     * A null type, as from an unrecognised concept name, counts as neither forecast nor trend.
     */
    private boolean isForecastOrTrend(RAZConceptType conceptType) {
        if (conceptType != null) {
            return Boolean.valueOf(conceptType.equals(RAZConceptType.FORECAST) || conceptType.equals(RAZConceptType.TREND));
        }
        return Boolean.FALSE;

    }

    private void getDimensionEntity(JsonNode dimensionArrayNode, List<QDEntityInfo> entityInfoList) {
        for (JsonNode dimensionNode : dimensionArrayNode) {
            try {
                QDDimension dimension = new QDDimension();
                // get() returns a NullNode rather than null for a JSON null. Such a value goes on
                // to getArrayValueFromJSON, which returns null for it.
                String dimensionFunction[] = dimensionNode.has("function") && dimensionNode.get("function") != null ? this.getArrayValueFromJSON(dimensionNode.get("function")) : null;
                String dateFunction[] = dimensionNode.has("datefunction") && dimensionNode.get("datefunction") != null ? this.getArrayValueFromJSON(dimensionNode.get("datefunction")) : null;
                // A single sortType text is wrapped as a one-by-one array, so "asc" becomes
                // {{"asc"}}.
                String[][] sortType = dimensionNode.has("sortType") && dimensionNode.get("sortType") != null ? new String[][]{{dimensionNode.get("sortType").asText()}} : null;
                String axisPositon = dimensionNode.has("axisposition") && dimensionNode.get("axisposition") != null ? dimensionNode.get("axisposition").asText() : null;
                String[] token = this.getEntityTokens(dimensionNode);
                // "function" takes precedence. "datefunction" is used only when "function" is
                // missing or empty, and it is then tagged as a date function.
                if (dimensionFunction != null && dimensionFunction.length > 0) {
                    dimension.setFunctionTokens(dimensionFunction, "unknown", null);
                } else if (dateFunction != null && dateFunction.length > 0) {
                    dimension.setFunctionTokens(dateFunction, "datefunction", null);
                }
                dimension.setSortTokens(sortType);
                dimension.setTokens(token);
                dimension.setId(NLPUtil.getUniqueID());
                if (axisPositon != null) {
                    // Dimension axis positions are lowercased before the lookup, unlike measure
                    // positions.
                    dimension.setAxisPosition(RAZUtil.getAxisPosition(axisPositon.toLowerCase()));
                }
                // Only a fully built dimension is added. An exception above skips just this
                // element.
                entityInfoList.add(dimension);
            } catch (Exception e) {
               LOGGER.log(Level.SEVERE, "Some exception occurred while populating dimension entity", e);
            }
        }
    }

    private void getCriteriaEntity(JsonNode criteriaArrayNode, List<QDEntityInfo> entityInfoList) {
        if (criteriaArrayNode != null) {
            for (JsonNode criteriaNode : criteriaArrayNode) {
                try {
                    QDCriteria criteria = new QDCriteria();
                    String criteriaFunction[] = criteriaNode.has("function") && criteriaNode.get("function") != null ? this.getArrayValueFromJSON(criteriaNode.get("function")) : null;
                    // A missing "type" leaves the criteria type null rather than UNKNOWN_CRITERIA.
                    // A JSON null type becomes the text "null", which maps to UNKNOWN_CRITERIA.
                    QDCriteriaType qdCriteriaType = criteriaNode.has("type") && criteriaNode.get("type") != null ? this.getQdCriteriaType(criteriaNode.get("type").asText()) : null;
                    String[] criteriaValues = criteriaNode.has("value") && criteriaNode.get("value") != null ? this.getArrayValueFromJSON(criteriaNode.get("value")) : null;
                    String[] criteriaTokens = this.getEntityTokens(criteriaNode);
                    criteria.setFunctionTokens(criteriaFunction);
                    criteria.setQDCriteriaType(qdCriteriaType);
                    List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
                    if (criteriaValues != null && criteriaValues.length > 0) {
                        for (String criteriaVal : criteriaValues) {
                            // Each value becomes one sub-holder. It is split once as given and
                            // once lowercased, so "Last Month" keeps its original tokens next to
                            // tokens split from "last month". The date logic reads only the
                            // lowercased set.
                            String[] criteriaTokensArr = RAZUtil.splitByWhiteSpace(criteriaVal);
                            String[] standarizedCriteriaTokensArr = RAZUtil.splitByWhiteSpace(criteriaVal.toLowerCase());
                            QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder(standarizedCriteriaTokensArr, criteriaTokensArr, null);
                            qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
                        }
                    }
                    // A list is always set, even an empty one, so criteria with no values are
                    // skipped by the date checks and not read as null.
                    criteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                    // The flag defaults to FALSE. Jackson's asBoolean also reads the text "true"
                    // as true, and other non-boolean values as false.
                    criteria.setCriterionNeedToBeExclude(criteriaNode.has("excludeFilter") && criteriaNode.get("excludeFilter") != null ? criteriaNode.get("excludeFilter").asBoolean() : Boolean.FALSE);
                    criteria.setTokens(criteriaTokens);
                    criteria.setId(NLPUtil.getUniqueID());
                    entityInfoList.add(criteria);
                } catch (Exception e) {
                  LOGGER.log(Level.SEVERE, "Some exception occurred while populating criteria entity", e);
                }
            }
        }
    }

    private void getMeasureEntity(JsonNode measureArrayNode, List<QDEntityInfo> entityInfoList) {
        for (JsonNode measureNode : measureArrayNode) {
            try {
                QDMeasure measure = new QDMeasure();
                // Measure functions are kept as a two-dimensional array. See
                // get2DArrayValueFromJSON for how a scalar value and an array value differ in
                // shape.
                String[][] measureFunction = measureNode.has("function") && measureNode.get("function") != null ? this.get2DArrayValueFromJSON(measureNode.get("function")) : null;
                String[][] windowFunction = measureNode.has("windowfunction") && measureNode.get("windowfunction") != null ? this.get2DArrayValueFromJSON(measureNode.get("windowfunction")) : null;
                String[][] sortType = measureNode.has("sortType") && measureNode.get("sortType") != null ? new String[][]{{measureNode.get("sortType").asText()}} : null;
                String[] token = this.getEntityTokens(measureNode);
                String axisPositon = measureNode.has("axisposition") && measureNode.get("axisposition") != null ? measureNode.get("axisposition").asText() : null;
                measure.setFunctionTokens(measureFunction, null);
                measure.setWindowFunctionTokens(windowFunction, null);
                measure.setSortTokens(sortType);
                measure.setId(NLPUtil.getUniqueID());
                measure.setTokens(token);
                if (axisPositon != null) {
                    // The position text is passed unchanged here, while dimensions lowercase
                    // theirs first.
                    measure.setAxisPosition(RAZUtil.getAxisPosition(axisPositon));
                }
                entityInfoList.add(measure);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Some exception occurred while populating measure entity", e);
            }
        }
    }

    /**
     * Table and column are joined with a dot when both are present. Table "sales" and column
     * "amount" give {"sales.amount"}, only the column gives {"amount"}, and neither gives null.
     */
    private String[] getEntityTokens(JsonNode entityNode) {
        String[] tokens = null;
        String tableName = entityNode.has("table") && entityNode.get("table") != null ? entityNode.get("table").asText() : null;
        String columnName = entityNode.has("column") && entityNode.get("column") != null ? entityNode.get("column").asText() : null;
        if (tableName != null && columnName != null) {
            tokens = new String[]{tableName + "." + columnName};
        } else if (columnName != null) {
            tokens = new String[]{columnName};
        } else if (tableName != null) {
            tokens = new String[]{tableName};
        }
        return tokens;
    }

    private QDCriteriaType getQdCriteriaType(String type) {
        // The match ignores case, so "Date" maps to DATE_CRITERIA. Any type not listed, such as
        // "boolean", maps to UNKNOWN_CRITERIA.
        type = type.toLowerCase();
        switch (type) {
            case "date":
                return QDCriteriaType.DATE_CRITERIA;
            case "topbottom":
                return QDCriteriaType.TOP_BOTTOM_CRITERIA;
            case "text":
                return QDCriteriaType.STRING_CRITERIA;
            case "numeric":
                return QDCriteriaType.NUMERIC_CRITERIA;
            default:
                return QDCriteriaType.UNKNOWN_CRITERIA;
        }
    }

    /**
     * A scalar is split on commas without trimming, so "sum, avg" gives {"sum", " avg"}. An array
     * gives the text of each element. An empty string, an empty array, an object or a JSON null
     * gives null.
     */
    private String[] getArrayValueFromJSON(JsonNode function) {
        String[] functionArray = null;
        if (function.isValueNode() && !function.isNull()) {
            String value = function.asText();
            if (!value.isEmpty()) {
                functionArray = value.split(",");
            }
        } else if (function.isArray() && !function.isNull()) {
            int size = function.size();
            if (size > 0) {
                functionArray = new String[size];
                for (int i = 0; i < size; i++) {
                    functionArray[i] = function.get(i).asText();
                }
            }
        }
        return functionArray;
    }

    /**
     * Shapes differ from getArrayValueFromJSON. A scalar "sum,avg" becomes one row,
     * {{"sum","avg"}}. An array ["sum","avg"] becomes one row per element, {{"sum"},{"avg"}}.
     * Empty or non-array input gives null.
     */
    private String[][] get2DArrayValueFromJSON(JsonNode function) {
        String[][] functionArray = null;
        if (function.isValueNode() && !function.isNull()) {
            String value = function.asText();
            if (!value.isEmpty()) {
                String[] values = value.split(",");
                functionArray = new String[][]{values};
            }
        } else if (function.isArray() && !function.isNull()) {
            int size = function.size();
            if (size > 0) {
                functionArray = new String[size][1];
                for (int i = 0; i < size; i++) {
                    functionArray[i][0] = function.get(i).asText();
                }
            }
        }
        return functionArray;
    }
}
