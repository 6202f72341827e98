/*
 * Builds a JSONObject summary of a QueryDetails' entity list. Measures go into "aggregate",
 * dimensions into "group_by" and criteria into "filter", while the wh type and concept go into
 * single keys and the report-type tokens into "viewType". getJSON first seeds the fixed keys so
 * the per-entity helpers can append to the arrays without checking, then walks the entities in
 * list order. Each helper builds an object holding every one of its keys, using JSON null for
 * missing values, and then drops those null keys; getJSON does the same at the top level, so an
 * absent key means no value, while empty arrays stay.
 */
package com.zoho.nlp.raz.conversation.util;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDForecast;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QdTrend;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.wh.WhType;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDToJsonConverter {

    /**
     * One logger shared by the static methods; every failure is logged at SEVERE and never
     * rethrown.
     */
    private static final Logger LOGGER = Logger
            .getLogger(QDToJsonConverter.class.getName());

    /**
     * Never returns null. If the entity list is null, the loop throws inside the outer try, so the
     * seeded object comes back with its JSON-null keys still present.
     */
    public static JSONObject getJSON(QueryDetails queryDetails) {
        List<QDEntityInfo> entityInfoList = queryDetails.getQdEntityInfoList();
        JSONObject entityJson = new JSONObject();
        try {
            // Must run before the loop, since the helpers call getJSONArray on "filter",
            // "group_by" and "aggregate", which throws if the key is missing.
            addKeysForEntityJson(entityJson);
            for (QDEntityInfo entityInfo : entityInfoList) {
                // Per-entity try: a failing entity is logged and skipped, and the loop goes on
                // with the next one.
                try {
                    if (entityInfo instanceof QDMeasure) {
                        getMeasureJSON((QDMeasure) entityInfo, entityJson);
                    } else if (entityInfo instanceof QDDimension) {
                        getDimensionJSON((QDDimension) entityInfo, entityJson);
                    } else if (entityInfo instanceof QDCriteria) {
                        getCriteriaJSON((QDCriteria) entityInfo, entityJson);
                    } else if (entityInfo instanceof QDWhType) {
                        // getWhTypeString can return null, and org.json's put with a null value
                        // removes the key rather than storing JSON null.
                        entityJson.put("whType", getWhTypeString(((QDWhType) entityInfo).getWhType()));
                    } else if(entityInfo instanceof QDForecast){
                        // A later forecast or trend entity overwrites "concept", so the last one
                        // in list order wins.
                        entityJson.put("concept", ((QDForecast) entityInfo).getEntityType().toString().toLowerCase());
                        // Each date criterion of the forecast becomes a filter unless its
                        // standardized value already appears in a filter added earlier.
                        QDEntityInfo[] dateCriteriaList = ((QDForecast) entityInfo).getDateCriteriaEntityInfoArr();
                        if(dateCriteriaList !=null){
                            for (QDEntityInfo dateEntity : dateCriteriaList) {
                                JSONArray value = new JSONArray();
                                QDCriteria dateCriteria = (QDCriteria) dateEntity;
                                // Throws on an empty subholder array, as does a non-criteria
                                // element at the cast above; the per-entity catch then skips the
                                // rest of this forecast's date criteria.
                                QDCriteriaSubHolder dateCriteriaSubHolder = dateCriteria
                                        .getQDCriteriaSubHolders()[0]; // only the first subholder of a date criteria is used
                                // Tokens ["last", "month"] become "last month", the same form
                                // getCriteriaJSON writes into a filter's value array, so the
                                // comparison below matches.
                                String standardizedValue = String
                                        .join(" ",
                                                dateCriteriaSubHolder
                                                        .getStandardizedTokens());
                                value.put(standardizedValue);

                                boolean valueExists = false;
                                // Scans every existing filter's value strings; the duplicate check
                                // only sees criteria and date filters already appended, so a
                                // matching QDCriteria later in the list is still added.
                                if (entityJson.has("filter") && !entityJson.isNull("filter")) {
                                    JSONArray filters = entityJson.getJSONArray("filter");
                                    for (int i = 0; i < filters.length(); i++) {
                                        JSONObject filter = filters.getJSONObject(i);
                                        if (filter.has("value") && !filter.isNull("value")) {
                                            JSONArray filterValues = filter.getJSONArray("value");
                                            for (int j = 0;j < filterValues.length();j++) {
                                                if (standardizedValue.equals(filterValues.getString(j))) {
                                                    valueExists = true;
                                                    break;
                                                }
                                            }
                                        }
                                        // Stops the outer scan once a match is found in any
                                        // filter.
                                        if (valueExists) {
                                            break;
                                        }
                                    }
                                }                                
                                if (!valueExists) {
                                    QDToJsonConverter.getCriteriaJSON(dateCriteria, entityJson);
                                }
                            }
                        }
                    } else if(entityInfo instanceof QdTrend) {
                        entityJson.put("concept", ((QdTrend) entityInfo).getEntityType().toString().toLowerCase());
                    } 
                }
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception Occurred constructing QDEntity JSON", e);
                }
            }
            // Runs after all entities, still inside the outer try.
            getViewTypeJSON(queryDetails, entityJson);
            // Removes keys left as JSON null (concept, viewType, whType when never set); the three
            // arrays stay even when empty.
            entityJson.keySet().removeIf(key -> entityJson.isNull(key));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching entity info list", e);
        }
        return entityJson;
    }

    /**
     * The cast throws for any other QueryDetails subtype; getJSON's outer catch then also skips
     * the null-key cleanup.
     */
    private static void getViewTypeJSON(QueryDetails queryDetails , JSONObject entityJson){
        String viewTypeString = "";
        RAZQueryDetails razQueryDetails = (RAZQueryDetails) queryDetails;
        String[] viewType = razQueryDetails.getReportTypeTokens();
        // With no tokens, "viewType" stays JSON null and is dropped by getJSON.
        if(viewType !=null && viewType.length>0){
            viewTypeString = String.join(" ", viewType);
            entityJson.put("viewType",viewTypeString);
        }
    }

    /**
     * Maps the seven wh kinds to lowercase labels; any other value yields null, which leaves
     * "whType" out of the result.
     */
    private static String getWhTypeString(WhType whType) {
        switch(whType){
            case WHO:
                return "who";
            case WHAT:
                return "what";
            case WHEN:
                return "when";
            case WHICH:
                return "which";
            case WHERE:
                return "where";
            case HOW_MANY:
                return "how many";
            case HOW_MUCH:
                return "how much";
            default:
                return null;
        }
    }

    /**
     * Appends one filter object; the column comes from a source chosen by criteria type, and the
     * table always comes from the criterion's first metadata entry.
     */
    private static void getCriteriaJSON(QDCriteria criteria, JSONObject entityJson) {
        JSONObject criteriaJSONObject = new JSONObject();

        String tableName = null;
        String columnName = null;

        // Function tokens are copied in order; with none, the "function" key is dropped.
        JSONArray function = criteria.getFunctionTokens() != null ? from1DToJSONArray(criteria
                .getFunctionTokens()) : null;

        MetaDataInfo[] metaDataInfos = criteria.getMetaDataInformation();
        // Sets the starting column, which the type-specific branches below may replace.
        if(metaDataInfos!=null && metaDataInfos.length>0){
            tableName = metaDataInfos[0].getTableName();
            if(metaDataInfos[0].getColumnName() !=null){
                columnName = metaDataInfos[0].getColumnName();
            }
        }
        QDCriteriaType criteriaType = criteria.getCriteriaType();

        // Turns the type into a label such as "text" or "date"; with no type, the "type" key is
        // dropped.
        String type = criteriaType != null ? getCriteriaType(criteria.getCriteriaType()) : null;
        // A Boolean that may be null; false is kept in the output and only null is dropped.
        Boolean excludeFilter = criteria.isCriterionNeedToBeExclude();

        QDCriteriaSubHolder[] qdCriteriaSubHolders = criteria.getQDCriteriaSubHolders();

        JSONArray value = new JSONArray();
        // One value string per subholder: subholders ["india"] and ["new", "york"] give ["india",
        // "new york"].
        for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
            value.put(String.join(" ", qdCriteriaSubHolder.getStandardizedTokens()));
        }
        // No subholders gives no "value" key rather than an empty array.
        if (value.length() == 0) {
            value = null;
        }

        // Text and top-bottom criteria read the column from their own first metadata entry,
        // numeric ones from the related measure and date ones from the related dimension; with no
        // related entity, the column set above is kept.
        if (QDCriteriaType.STRING_CRITERIA.equals(criteriaType)) {
            MetaDataInfo[] metadatainfo = criteria.getMetaDataInformation();
            columnName = metadatainfo != null && metadatainfo.length > 0 && metadatainfo[0] != null ? metadatainfo[0]
                    .getColumnName() : null;
        } else if (QDCriteriaType.NUMERIC_CRITERIA.equals(criteriaType)) {
            if(criteria.getRelatedMeasure()!= null){
                MetaDataInfo[] metadatainfo = criteria.getRelatedMeasure().getMetaDataInformation();
                columnName = metadatainfo != null && metadatainfo.length > 0 && metadatainfo[0] != null ? metadatainfo[0]
                        .getColumnName() : null;
            }
        } else if (QDCriteriaType.DATE_CRITERIA.equals(criteriaType)) {
            if(criteria.getRelatedDimension()!= null) {
                MetaDataInfo[] metadatainfo = criteria.getRelatedDimension().getMetaDataInformation();
                columnName = metadatainfo != null && metadatainfo.length > 0 && metadatainfo[0] != null ? metadatainfo[0]
                        .getColumnName() : null;
            }
        } else if (QDCriteriaType.TOP_BOTTOM_CRITERIA.equals(criteriaType)) {
            MetaDataInfo[] metadatainfo = criteria.getMetaDataInformation();
            columnName = metadatainfo != null && metadatainfo.length > 0 && metadatainfo[0] != null ? metadatainfo[0]
                    .getColumnName() : null;
        }

        // Every key is written, with JSON null for missing values, so that the removeIf below has
        // one place to drop them.
        criteriaJSONObject.put("value", value != null ? value : JSONObject.NULL);
        criteriaJSONObject.put("function", function != null ? function : JSONObject.NULL);
        criteriaJSONObject.put("column", columnName != null ? columnName : JSONObject.NULL);
        criteriaJSONObject.put("table", tableName != null ? tableName : JSONObject.NULL);
        criteriaJSONObject.put("excludeFilter", excludeFilter != null ? excludeFilter : JSONObject.NULL);
        criteriaJSONObject.put("type", type != null ? type : JSONObject.NULL);
            criteriaJSONObject.keySet().removeIf(key -> criteriaJSONObject.isNull(key));

        // Relies on the "filter" array seeded by addKeysForEntityJson.
        entityJson.getJSONArray("filter").put(criteriaJSONObject);

    }

    private static String getCriteriaType(QDCriteriaType criteriaType) {
        switch(criteriaType){
            case DATE_CRITERIA:
                return "date";
            case TOP_BOTTOM_CRITERIA:
                return "topBottom";
            case STRING_CRITERIA:
                return "text";
            case NUMERIC_CRITERIA:
                return "numeric";
            default:
                return null;
        }
    }

    /**
     * The column starts as the joined dimension tokens and is replaced by the first metadata
     * entry's column when that is non-null.
     */
    private static void getDimensionJSON(QDDimension dimension, JSONObject entityJson) {
        JSONObject dimensionJSONObject = new JSONObject();
        JSONArray dateFunction = null;
        JSONArray function = null;
        String sortTokenString = null;
        String tableName = null;
        String columnName = null;

        // Uses the enum constant's name, lowercased, for "axisposition".
        String axis = dimension.getAxisPosition() != null ? dimension.getAxisPosition().name()
                .toLowerCase() : null;
        columnName = getString(dimension.getTokens());
        if(dimension.getFunctionTokens() != null){
            // A null data type throws here and is caught by getJSON's per-entity try; a "date"
            // dimension carries its function tokens under both "datefunction" and "function".
            if(dimension.getDataType().equals("date")){
               dateFunction = from1DToJSONArray(dimension.getFunctionTokens());
            }
            function = from1DToJSONArray(dimension.getFunctionTokens());
        }
        // Only the first token of the first sort row is used; an empty first row throws.
        String[][] sortTokens = dimension.getSortTokens();
        if(sortTokens!=null && sortTokens.length>0){
            sortTokenString = sortTokens[0][0];
        }

        MetaDataInfo[] metaDataInfos = dimension.getMetaDataInformation();
        if(metaDataInfos!=null && metaDataInfos.length>0){
            tableName = metaDataInfos[0].getTableName();
            if(metaDataInfos[0].getColumnName() !=null){
                columnName = metaDataInfos[0].getColumnName();
            }
        }

        dimensionJSONObject.put("sortType", sortTokenString != null ? sortTokenString : JSONObject.NULL);
        dimensionJSONObject.put("function", function != null ? function : JSONObject.NULL);
        dimensionJSONObject.put("datefunction", dateFunction != null ? dateFunction : JSONObject.NULL);
        dimensionJSONObject.put("column", columnName != null ? columnName : JSONObject.NULL);
        dimensionJSONObject.put("table", tableName != null ? tableName : JSONObject.NULL);
        dimensionJSONObject.put("axisposition", axis != null ? axis : JSONObject.NULL);
            dimensionJSONObject.keySet().removeIf(key -> dimensionJSONObject.isNull(key));
            
        entityJson.getJSONArray("group_by").put(dimensionJSONObject);
    }

    /**
     * Joins tokens with single spaces; a null array gives null, so the column stays unset until
     * metadata supplies it.
     */
    private static String getString(String[] tokens) {
        try {
            if (tokens == null) {
                return null;
            }
            List<String> words = Arrays.asList(tokens);
            return String.join(" ", words);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching entity tokens", e);
            return null;
        }
    }

    private static JSONArray from1DToJSONArray(String[] functionTokens) {
        JSONArray jsonArray = new JSONArray();
        for (String element : functionTokens) {
            jsonArray.put(element);
        }
        return jsonArray;
    }

    /**
     * Arrays start empty for appending, and the single-value keys start as JSON null so that
     * getJSON's cleanup drops them when unset.
     */
    private static void addKeysForEntityJson(JSONObject entityJson){
        entityJson.put("filter", new JSONArray());
        entityJson.put("concept", JSONObject.NULL);
        entityJson.put("viewType", JSONObject.NULL);
        entityJson.put("group_by", new JSONArray());
        entityJson.put("whType", JSONObject.NULL);
        entityJson.put("aggregate", new JSONArray());
    }

    /**
     * Appends one aggregate object whose function tokens are flattened from rows; its sort key is
     * "sortTokens", while dimensions use "sortType".
     */
    private static void getMeasureJSON(QDMeasure measure, JSONObject entityJson) {
        JSONObject measureJSONObject = new JSONObject();
        JSONArray function = measure.getFunctionTokens() != null ? from2DToJSONArray(measure
                .getFunctionTokens()) : null;
        JSONArray windowFunction = measure.getWindowFunctionTokens() != null ? from2DToJSONArray(measure
                .getWindowFunctionTokens()) : null;
        String[][] sortTokens = measure.getSortTokens();
        String sortTokenString = null;
        String tableName= null;
        String columnName = null;

        // Uses toString, lowercased, where getDimensionJSON uses name().
        String axis = measure.getAxisPosition() != null ? measure.getAxisPosition()
                .toString().toLowerCase() : null;
        columnName = getString(measure.getTokens());
        if(sortTokens!=null && sortTokens.length>0){
            sortTokenString = sortTokens[0][0];
        }

        MetaDataInfo[] metaDataInfos = measure.getMetaDataInformation();
        if(metaDataInfos!=null && metaDataInfos.length>0){
            tableName = metaDataInfos[0].getTableName();
            if(metaDataInfos[0].getColumnName() !=null){
                columnName = metaDataInfos[0].getColumnName();
            }
        }

        measureJSONObject.put("windowfunction", windowFunction != null ? windowFunction : JSONObject.NULL);
        measureJSONObject.put("function", function != null ? function : JSONObject.NULL);
        measureJSONObject.put("sortTokens", sortTokenString != null ? sortTokenString : JSONObject.NULL);
        measureJSONObject.put("column", columnName != null ? columnName : JSONObject.NULL);
        measureJSONObject.put("table", tableName != null ? tableName : JSONObject.NULL);
        measureJSONObject.put("axisposition", axis != null ? axis : JSONObject.NULL);
            measureJSONObject.keySet().removeIf(key -> measureJSONObject.isNull(key));

        entityJson.getJSONArray("aggregate").put(measureJSONObject);
    }

    /**
     * Flattens rows in order: [["sum"], ["avg", "x"]] gives ["sum", "avg", "x"], losing the row
     * boundaries.
     */
    private static JSONArray from2DToJSONArray(String[][] functionTokens) {

        JSONArray jsonArray = new JSONArray();
            for(String[] row : functionTokens){
                for (String element : row) {
                    jsonArray.put(element);
                }
            }
        return jsonArray;
    }

}
