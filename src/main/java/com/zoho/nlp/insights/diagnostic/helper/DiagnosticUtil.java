/*
 * Converts column, measure, dimension and criteria holders between the diagnostic model and the
 * insight and computation-engine models, mostly by copying the shared cluster, table and column
 * IDs, names, column type and function into a new object of the target type. Some conversions also
 * carry format, synonym, zia flag or date criteria values. Others route columns by type and
 * function, so an explain-by column can become an insight measure, an insight dimension or one of
 * three categories. A few helpers reach outside: getCausalColumns reads metadata through
 * DataModelAPI, getDiagnosticIndvCategoricalFactor runs two top-N queries on the computation
 * engine, and getISCSignature makes an HTTP POST. getBestDrillDownFunction walks date
 * granularities from coarse to fine against fixed size limits; every method is static and none
 * writes to a field.
 */
package com.zoho.nlp.insights.diagnostic.helper;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.AnalyticsUtil;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.TopDataFinderParams;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.diagnostic.ComputationEngineConversion;
import com.zoho.nlp.insights.diagnostic.DiagnosticFactorTopBot;
import com.zoho.nlp.insights.diagnostic.DiagnosticIndvCategoricalFactor;
import com.zoho.nlp.insights.diagnostic.DiagnosticTopBotCategoricalFactor;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.CausalColumns;
import com.zoho.nlp.insights.diagnostic.dataholder.DateColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticMeasure;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticTopBottomValueType;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.narration.AltToken;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticUtil {

    private static final Logger LOGGER = Logger.getLogger(DiagnosticUtil.class.getName());

    /**
     * Posts a JSON body naming a bean, a method and an empty argument list for the given email to
     * a fixed endpoint, and returns the response body as text. Any status other than 200 yields
     * null rather than an exception, while I/O failures during the write or the read propagate as
     * IOException.
     */
    public static String getISCSignature(String emailID) throws IOException, URISyntaxException {
        String reqURL = "https://analytics-test.example/TestEngine";
        String query = "ZDBACTION=JSONEXECUTEBEAN";
        URL url = new URL(reqURL + "?" + query);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        // Output has to be enabled before getOutputStream is called, or HttpURLConnection refuses
        // to open the request body.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("UserSpaceEmailId", emailID);
        jsonObj.put("BeanName", "APIUtilBean");
        jsonObj.put("MethodName", "getISCSignature");
        jsonObj.put("Arguments", new JSONArray());

        // The body is written and its stream closed before getResponseCode, which is the call that
        // completes the request and waits for the reply.
        try (OutputStream os = conn.getOutputStream()) {
            byte[] input = jsonObj.toString().getBytes(StandardCharsets.UTF_8);
            os.write(input);
            os.flush();
        }

        // The finally block disconnects on every path, including the null return and a failure
        // while reading.
        try {
            int statusCode = conn.getResponseCode();
            if (statusCode == 200) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try (InputStream is = conn.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies the body in chunks of up to 1024 bytes until read returns -1 at end
                    // of stream, so a body of any length is collected in full.
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                }
                String response = new String(baos.toByteArray(), StandardCharsets.UTF_8);
                // Removes every double quote in the text, not only the enclosing pair; a body of
                // "abc" with its quotes becomes abc.
                return response.replace("\"", "");
            }
            return null;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Helper function to get CausalColumn details from causalFactor IDholders
     */
    public static CausalColumns[] getCausalColumns(IDHolder[] causalFactors, DBDetails dbDetails) {

        List<CausalColumns> causalFactorColumns = new ArrayList<>();

        // Each IDHolder triggers its own metadata lookup; the result keeps input order, and an
        // empty input array gives an empty result.
        for (IDHolder idholder : causalFactors) {
            Long clusterID = idholder.getClusterID();
            Long tableID = idholder.getTableID();
            Long columnID = idholder.getColumnID();
            MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);
            String tableName = metaDataInfo.getTableName();
            String columnName = metaDataInfo.getColumnName();
            ColumnType columnType = metaDataInfo.getColumnType();

            // Table name, column name and type come from the metadata lookup, while the last
            // constructor argument is passed as null.
            CausalColumns causalColumns = new CausalColumns(clusterID, tableID, columnID, tableName, columnName, columnType, null);
            causalFactorColumns.add(causalColumns);
        }
        return causalFactorColumns.toArray(new CausalColumns[causalFactorColumns.size()]);
    }

    /**
     * Builds one ExplainByColumn per input column in the same order, copying IDs, names, type and
     * function. It also sets the chart-column flag on every input column, so the caller's objects
     * are changed as a side effect.
     */
    public static ExplainByColumn[] convertInsightColumnToExplainByColumns(InsightColumn[] dimensions, DBDetails dbDetails) {
        List<ExplainByColumn> explainByColumns = new ArrayList<>();

        for (InsightColumn dimension : dimensions) {
            Long clusterID = dimension.getClusterID();
            Long tableID = dimension.getTableID();
            Long columnID = dimension.getColumnID();
            String tableName = dimension.getTableName();
            String columnName = dimension.getColumnName();
            ColumnType columnType = dimension.getColumnType();
            dimension.setIsChartColumn(true);
            Function function = dimension.getFunction();

            ExplainByColumn explainByColumn = new ExplainByColumn(clusterID, tableID, columnID, tableName,columnName, columnType, function);
            explainByColumns.add(explainByColumn);

        }
        return explainByColumns.toArray(new ExplainByColumn[explainByColumns.size()]);
    }
    /**
     * Single-column form of the conversion above: returns null for a null input, and otherwise
     * also sets the chart-column flag on the given column before copying it.
     */
    public static ExplainByColumn convertInsightColumnToExplainByColumns(InsightColumn dimension) {
        if(dimension != null) {
            Long clusterID = dimension.getClusterID();
            Long tableID = dimension.getTableID();
            Long columnID = dimension.getColumnID();
            String tableName = dimension.getTableName();
            String columnName = dimension.getColumnName();
            ColumnType columnType = dimension.getColumnType();
            dimension.setIsChartColumn(true);
            Function function = dimension.getFunction();

            ExplainByColumn explainByColumn = new ExplainByColumn(clusterID, tableID, columnID, tableName, columnName, columnType, function);
            return explainByColumn;
        }
        return null;
    }
    /**
     * Copies the measure's identity fields and function into an AnalyzeColumn, then carries over
     * its format and uses its display column name as the synonym.
     */
    public static AnalyzeColumn convertInsightMeasuresToAnalyzeColumn(InsightMeasure measure) {
        List<InsightMeasure> insightMeasures = new ArrayList<>();
        AnalyzeColumn analyzeColumnInsightMeasure = new AnalyzeColumn(measure.getClusterID(), measure.getTableID(),
                measure.getColumnID(), measure.getTableName(), measure.getColumnName(), measure.getColumnType(), measure.getFunction());
        analyzeColumnInsightMeasure.setFormat(measure.getFormat());
        analyzeColumnInsightMeasure.setSynonymUsed(measure.getDisplayColumnName());

        return analyzeColumnInsightMeasure;
    }

    /**
     * Builds an InsightDimension from the seven identity fields only; nothing else on the column
     * is copied.
     */
    public static InsightDimension convertInsightColumnToInsightDimension(InsightColumn measure) {
        InsightDimension analyzeColumnInsightMeasure = new InsightDimension(measure.getClusterID(), measure.getTableID(),
                measure.getColumnID(), measure.getTableName(), measure.getColumnName(), measure.getColumnType(), measure.getFunction());
        return analyzeColumnInsightMeasure;
    }

    /**
     * Leaves the split into computation measures and dimensions to ComputationEngineConversion,
     * then returns two index-aligned lists with the dimensions first and the measures after them.
     * Types are rendered with String.valueOf, so a null type becomes the text null at its index.
     */
    public static Pair<List<String>, List<String>> getColumnNamesAndTypes(AnalyzeColumn analyzeColumn, ExplainByColumn[] explainByColumns) {
        Pair<ComputationMeasure[], ComputationDimension[]> colIndices = ComputationEngineConversion.convertExplainByColumnsToMeasuresDimensions(analyzeColumn, explainByColumns);
        ComputationMeasure[] computationMeasureArray = colIndices.getFirst();
        ComputationDimension[] computationDimensionArray = colIndices.getSecond();

        List<String> columnNames = new ArrayList<>();
        List<String> columnTypes = new ArrayList<>();

        for(ComputationDimension column : computationDimensionArray){
            columnNames.add(column.getColumnName());
            columnTypes.add(String.valueOf(column.getColumnType()));
        }
        for (ComputationMeasure col : computationMeasureArray){
            columnNames.add(col.getColumnName());
            columnTypes.add(String.valueOf(col.getColumnType()));
        }

        return new Pair<>(columnNames, columnTypes);
    }
    /**
     * Returns one InsightDimension per explain-by column in order and appends the analyze column
     * last, so the result is one longer than the input; for two explain-by columns the result has
     * three entries and index 2 is the analyze column.
     */
    public static InsightDimension[] convertToInsightDimension(AnalyzeColumn analyzeColumn, ExplainByColumn[] explainByColumns) {
        List<InsightDimension> insightDimensions = new ArrayList<>();
        for (ExplainByColumn explainByColumn : explainByColumns) {
            InsightDimension explainByInsightDimension = new InsightDimension(explainByColumn.getClusterID(), explainByColumn.getTableID(),
                    explainByColumn.getColumnID(), explainByColumn.getTableName(), explainByColumn.getColumnName(),
                    explainByColumn.getColumnType() , explainByColumn.getFunction());
            insightDimensions.add(explainByInsightDimension);
        }
        InsightDimension analyzeInsightDimension = new InsightDimension(analyzeColumn.getClusterID(), analyzeColumn.getTableID(),
                analyzeColumn.getColumnID(), analyzeColumn.getTableName(), analyzeColumn.getColumnName(),
                analyzeColumn.getColumnType() , analyzeColumn.getFunction());
        insightDimensions.add(analyzeInsightDimension);
        return insightDimensions.toArray(new InsightDimension[0]);
    }

    /**
     * Uses the seven-field InsightDimension constructor, so the formula, priority and PII flags
     * that convertToInsightMeasuresAndDimensions passes in its other branches are not carried over
     * here.
     */
    public static InsightDimension convertToInsightDimension(ExplainByColumn explainByColumn) {
        return new InsightDimension(
                explainByColumn.getClusterID(),
                explainByColumn.getTableID(),
                explainByColumn.getColumnID(),
                explainByColumn.getTableName(),
                explainByColumn.getColumnName(),
                explainByColumn.getColumnType(),
                explainByColumn.getFunction()
        );
    }

    /**
     * Assembles an InsightMeta with exactly one measure, built from the analyze column, and at
     * most one dimension, the first date dimension found among the report's dimensions.
     */
    public static InsightMeta constructInsightMeta(DiagnosticEntities diagnosticEntities, ReportEntities reportEntities) {
        InsightMeasure insightMeasure = convertToInsightMeasures(diagnosticEntities.getAnalyzeColumn());
        InsightMeta insightMeta = new InsightMeta();
        List<InsightDimension> insightDimensions = new ArrayList<>();
        List<InsightMeasure> insightMeasures = new ArrayList<>();
        // The first element of the returned pair holds the date dimensions; only index 0 is used,
        // so further date dimensions are dropped and a report without any gives an empty dimension
        // array.
        InsightDimension[] dateDimension = InsightFinderUtil.getDateAndNonDateDimIndeces(reportEntities.getInsightDimensions()).getFirst();
        if(dateDimension != null && dateDimension.length > 0){
            insightDimensions.add(dateDimension[0]);
        }

        insightMeasures.add(insightMeasure);
        // This one-to-one conversion keeps each diagnostic criteria as its own InsightCriteria and
        // yields null, not an empty array, when there are none.
        InsightCriteria[] targetCriteria = DiagnosticUtil.convertDiagnostiCriteriaToInsightCriteria(diagnosticEntities.getDiagnosticCriteria());
        insightMeta.setFocusedCriteria(targetCriteria);
        // Report criteria are set as they are, while the converted diagnostic criteria go in
        // separately as the focused criteria.
        insightMeta.setCriteria(reportEntities.getInsightCriteria());
        insightMeta.setDimensions(insightDimensions.toArray(new InsightDimension[0]));
        insightMeta.setMeasures(insightMeasures.toArray(new InsightMeasure[0]));

        return insightMeta;
    }

    /**
     * Copies the seven identity fields of the dimension into a DateColumn; a null dimension throws
     * on its first getter.
     */
    public static DateColumn convertToDiagnosticDate(InsightDimension dateDimension) {
        DateColumn dateColumn = new DateColumn(dateDimension.getClusterID(), dateDimension.getTableID(), dateDimension.getColumnID(), dateDimension.getTableName(), dateDimension.getColumnName(), dateDimension.getColumnType(), dateDimension.getFunction());
        return dateColumn;
    }

    /**
     * Converts each explain-by column to an InsightMeasure in input order; unlike
     * convertToInsightMeasure, the format is not copied.
     */
    public static InsightMeasure[] convertToInsightMeasures(ExplainByColumn[] explainByColumns) {
        List<InsightMeasure> insightMeasures = new ArrayList<>();
        for (ExplainByColumn explainByColumn : explainByColumns) {
            InsightMeasure explainByInsightMeasures = new InsightMeasure(explainByColumn.getClusterID(), explainByColumn.getTableID(),
                    explainByColumn.getColumnID(), explainByColumn.getTableName(), explainByColumn.getColumnName(),
                    explainByColumn.getColumnType(), explainByColumn.getFunction());
            insightMeasures.add(explainByInsightMeasures);
        }
        return insightMeasures.toArray(new InsightMeasure[0]);
    }

        /**
         * Single-column form that, unlike the array form above, also copies the column's format
         * onto the new measure.
         */
        public static InsightMeasure convertToInsightMeasure(ExplainByColumn explainByColumn) {
            InsightMeasure insightMeasure = new InsightMeasure(
                    explainByColumn.getClusterID(),
                    explainByColumn.getTableID(),
                    explainByColumn.getColumnID(),
                    explainByColumn.getTableName(),
                    explainByColumn.getColumnName(),
                    explainByColumn.getColumnType(),
                    explainByColumn.getFunction()
            );
            insightMeasure.setFormat(explainByColumn.getFormat());
            return insightMeasure;
        }

    /**
     * Builds the target measure from the analyze column, copying its format and using its display
     * column name as the synonym; constructInsightMeta and convertToInsightMeasuresAndDimensions
     * both start from this result.
     */
    public static InsightMeasure convertToInsightMeasures(AnalyzeColumn analyzeColumn) {
        List<InsightMeasure> insightMeasures = new ArrayList<>();
        InsightMeasure explainByInsightMeasures = new InsightMeasure(analyzeColumn.getClusterID(), analyzeColumn.getTableID(),
                analyzeColumn.getColumnID(), analyzeColumn.getTableName(), analyzeColumn.getColumnName(),
                analyzeColumn.getColumnType(), analyzeColumn.getFunction());
        explainByInsightMeasures.setFormat(analyzeColumn.getFormat());
        explainByInsightMeasures.setSynonymUsed(analyzeColumn.getDisplayColumnName());
        insightMeasures.add(explainByInsightMeasures);
        return explainByInsightMeasures;
    }
    /**
     * Returns names in array order; used together with getColumnTypes on the same array, the two
     * lists line up index by index.
     */
    public static List<String> getColumnNames(InsightDimension[] columns) {
        List<String> columnNames = new ArrayList<>();
        for (InsightDimension column : columns) {
            columnNames.add(column.getColumnName());
        }
        return columnNames;
    }

    /**
     * Types are rendered with String.valueOf, so a null type becomes the text null at that index.
     */
    public static List<String> getColumnTypes(InsightDimension[] columns) {
        List<String> columnTypes = new ArrayList<>();
        for (InsightDimension column : columns) {
            columnTypes.add(String.valueOf(column.getColumnType()));
        }
        return columnTypes;
    }

    /**
     * Returns null for null input; otherwise passes identity, criteria type, standard criteria,
     * include flag, values and function to the constructor, then sets the zia flag and date
     * criteria values.
     */
    public static DiagnosticCriteria convertInsightCriteriaToDiagnosticCriteria(InsightCriteria insightCriteria) {
        if(insightCriteria != null) {
            Long clusterId = insightCriteria.getClusterID();
            Long tableID = insightCriteria.getTableID();
            Long columnId = insightCriteria.getColumnID();
            String tableName = insightCriteria.getTableName();
            String columnName = insightCriteria.getColumnName();
            ColumnType columnType = insightCriteria.getColumnType();
            CriteriaType criteriaType = insightCriteria.getCriteriaType();
            StandardCriteria stdCriteria = insightCriteria.getStandardCriteria();
            boolean isCriteriaIncluded = insightCriteria.isCriteriaIncluded();
            String[] criteriaValues = insightCriteria.getCriteriaValues();
            Function function = insightCriteria.getFunction();
            DiagnosticCriteria diagnosticCriteria = new DiagnosticCriteria(clusterId, tableID, columnId, tableName, columnName, columnType, function, criteriaType, stdCriteria, isCriteriaIncluded, criteriaValues);
            diagnosticCriteria.setZiaCriteria(insightCriteria.isZiaCriteria());
            diagnosticCriteria.setDateCriteriaValues(insightCriteria.getDateCriteriaValues());
            return diagnosticCriteria;
        }
        return null;
    }
    /**
     * Reverse of the conversion above; InsightCriteria's constructor takes no values, so the
     * criteria values are set afterwards through the setter, together with the zia flag and the
     * date values.
     */
    public static InsightCriteria convertDiagnosticCriteriaToInsightCriteria(DiagnosticCriteria diagnosticCriteria) {
        if(diagnosticCriteria != null) {
            Long clusterId = diagnosticCriteria.getClusterID();
            Long tableID = diagnosticCriteria.getTableID();
            Long columnId = diagnosticCriteria.getColumnID();
            String tableName = diagnosticCriteria.getTableName();
            String columnName = diagnosticCriteria.getColumnName();
            ColumnType columnType = diagnosticCriteria.getColumnType();
            CriteriaType criteriaType = diagnosticCriteria.getCriteriaType();
            StandardCriteria stdCriteria = diagnosticCriteria.getStandardCriteria();
            boolean isCriteriaIncluded = diagnosticCriteria.isCriteriaIncluded();
            String[] criteriaValues = diagnosticCriteria.getCriteriaValues();
            Function function = diagnosticCriteria.getFunction();
            InsightCriteria insightCriteria = new InsightCriteria(clusterId, tableID, columnId, tableName, columnName, columnType, function, criteriaType, stdCriteria, isCriteriaIncluded);
            insightCriteria.setZiaCriteria(diagnosticCriteria.isZiaCriteria());
            insightCriteria.setCriteriaValues(diagnosticCriteria.getCriteriaValues());
            insightCriteria.setDateCriteriaValues(diagnosticCriteria.getDateCriteriaValues());
            return insightCriteria;
        }
        return null;
    }

    /**
     * Maps each element one-to-one and keeps order; null or empty input gives null, and a null
     * element becomes a null entry because the single conversion returns null for it.
     */
    public static InsightCriteria[] convertDiagnostiCriteriaToInsightCriteria(DiagnosticCriteria[] diagnosticCriterias) {
        if(diagnosticCriterias != null && diagnosticCriterias.length > 0) {
            List<InsightCriteria> criteriaList = new ArrayList<>();
            for (DiagnosticCriteria criteria : diagnosticCriterias) {
                criteriaList.add(convertDiagnosticCriteriaToInsightCriteria(criteria));
            }
            return criteriaList.toArray(new InsightCriteria[criteriaList.size()]);
        }
        return  null;
    }

    /**
     * Collapses all the given criteria into one InsightCriteria: identity, criteria type and flags
     * come from the first element, while criteria values and date criteria values are the union
     * across all elements. Null or empty input gives null, and the result is always a one-element
     * array otherwise.
     */
    public static InsightCriteria[] convertDiagnosticCriteriaToInsightCriteria(DiagnosticCriteria[] diagnosticCriterias) {
        if(diagnosticCriterias == null || diagnosticCriterias.length == 0){
            return null;
        }
        // HashSets drop duplicates and keep no order; for value arrays A,B and B,C the merged
        // values are the three strings A, B and C in no fixed sequence.
        Set<String> combinedCriteriaValues = new HashSet<>();
        Set<String> combinedDateCriteriaValues = new HashSet<>();

        for (DiagnosticCriteria criteria : diagnosticCriterias) {
            // Each element's value arrays are handed to Arrays.asList, so every element is
            // expected to have non-null criteria values and date criteria values.
            combinedCriteriaValues.addAll(Arrays.asList(criteria.getCriteriaValues()));
            combinedDateCriteriaValues.addAll(Arrays.asList(criteria.getDateCriteriaValues()));

        }

        DiagnosticCriteria firstCriteria = diagnosticCriterias[0];
        // The merged values set just below replace the values copied from the first criteria.
        InsightCriteria insightCriteria = convertDiagnosticCriteriaToInsightCriteria(firstCriteria);
        insightCriteria.setCriteriaValues(combinedCriteriaValues.toArray(new String[0]));
        insightCriteria.setDateCriteriaValues(combinedDateCriteriaValues.toArray(new String[0]));

        return new InsightCriteria[]{insightCriteria};
    }


    /**
     * Same one-to-one shape as convertDiagnostiCriteriaToInsightCriteria in the other direction:
     * order is kept and null or empty input gives null.
     */
    public static DiagnosticCriteria[] convertInsightCriteriaToDiagnosticCriteria(InsightCriteria[] insightCriterias) {
        if(insightCriterias != null && insightCriterias.length > 0) {
            List<DiagnosticCriteria> criteriaList = new ArrayList<>();
            for (InsightCriteria criteria : insightCriterias) {
                criteriaList.add(convertInsightCriteriaToDiagnosticCriteria(criteria));
            }
            return criteriaList.toArray(new DiagnosticCriteria[criteriaList.size()]);
        }
        return  null;
    }


    /**
     * Returns a single token of TEXT style holding a fixed key string.
     */
    public static AltToken getMetaAsAltToken() {
        StringBuilder meta = new StringBuilder();
        meta.append( "Key_Influencers");
        AltToken altToken = new AltToken(AltToken.Style.TEXT, meta.toString());
        return altToken;
    }

    /**
     * Copies the identity fields and function of each column into a new ExplainByColumn in order;
     * unlike convertInsightColumnToExplainByColumns, the input columns are left unchanged.
     */
    public static ExplainByColumn[] convertToExplainByColumns(InsightColumn[] insightColumns) {
        List<ExplainByColumn> explainByColumns = new ArrayList<>();
        for (InsightColumn col : insightColumns) {
            ExplainByColumn explainByColumn = new ExplainByColumn(col.getClusterID(), col.getTableID(),
                    col.getColumnID(), col.getTableName(), col.getColumnName(), col.getColumnType() ,col.getFunction());
            explainByColumns.add(explainByColumn);
        }
        return explainByColumns.toArray(new ExplainByColumn[0]);
    }

    /**
     * Builds the explain-by list from the report's dimensions followed by its measures, leaving
     * out the measure that is being analyzed.
     */
    public static ExplainByColumn[] convertToExplainByColumns(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, AnalyzeColumn analyzeColumn) {
        List<ExplainByColumn> explainByColumns = new ArrayList<>();

        // Convert InsightDimension[] to ExplainByColumn[]
        for (InsightDimension dimension : insightDimensions) {
            ExplainByColumn explainByColumn = new ExplainByColumn(dimension.getClusterID(), dimension.getTableID(),
                    dimension.getColumnID(), dimension.getTableName(), dimension.getColumnName(), dimension.getColumnType(), dimension.getFunction());
            explainByColumns.add(explainByColumn);
        }

        // Convert InsightMeasure[] to ExplainByColumn[]
        for (InsightMeasure measure : insightMeasures) {
            // The match is by column name only, so every measure whose name equals the analyze
            // column's is skipped regardless of table or function; the analyze column's name must
            // not be null.
            if (analyzeColumn.getColumnName().equals(measure.getColumnName())) {
                continue;
            }
            ExplainByColumn explainByColumn = new ExplainByColumn(measure.getClusterID(), measure.getTableID(),
                    measure.getColumnID(), measure.getTableName(), measure.getColumnName(), measure.getColumnType(), measure.getFunction());
            explainByColumns.add(explainByColumn);
        }

        return explainByColumns.toArray(new ExplainByColumn[0]);
    }

    /**
     * Maps the factor's top/bottom settings onto a TopBottomCriteria. Only VALUE maps to VALUE and
     * only TOP maps to TOP; any other value type, null included, becomes PERCENTAGE and any other
     * direction becomes BOTTOM. The numeric value is copied unchanged.
     */
    public static TopBottomCriteria convertDiagnosticTopBotCriteria(DiagnosticTopBotCategoricalFactor diagnosticTopBotCategoricalFactor){

        TopBottomCriteria.TopBottomValueType topBottomValueType = (diagnosticTopBotCategoricalFactor.getDiagnostictopBottomValueType() == DiagnosticTopBottomValueType.VALUE) ? TopBottomCriteria.TopBottomValueType.VALUE : TopBottomCriteria.TopBottomValueType.PERCENTAGE;
        TopBottomCriteria.TopBottomType topBottomType = (diagnosticTopBotCategoricalFactor.getDiagnosticFactorTopBot() == DiagnosticFactorTopBot.TOP) ? TopBottomCriteria.TopBottomType.TOP : TopBottomCriteria.TopBottomType.BOTTOM;
        TopBottomCriteria topBottomCriteria = new TopBottomCriteria();
        topBottomCriteria.setTypeTopBottom(topBottomType);
        topBottomCriteria.setTypeOfValue(topBottomValueType);
        topBottomCriteria.setNumericValue(diagnosticTopBotCategoricalFactor.getDiagnosticFactorTopBotValue());

        return  topBottomCriteria;
    }

    /**
     * Splits the analyze column and its explain-by columns into measures and dimensions, with the
     * analyze column always first among the measures. Measure-type columns become dimensions when
     * their function is ACTUAL or RANGE and measures otherwise; other column types become measures
     * only for COUNT or DISTINCT_COUNT and dimensions for everything else.
     */
    public static Pair<InsightMeasure[], InsightDimension[]> convertToInsightMeasuresAndDimensions(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy) {
        // LinkedHashSets keep first-insertion order and discard an element equal, by the element
        // type's equals, to one already added.
        Set<InsightMeasure> insightMeasureArray = new LinkedHashSet<>();
        Set<InsightDimension> insightDimensionArray = new LinkedHashSet<>();
        InsightMeasure targetMeasure = convertToInsightMeasures(analyzeColumn);
        insightMeasureArray.add(targetMeasure);
        for(ExplainBy explainByCol : explainBy){
            ExplainByColumn column = explainByCol.getExplainByColumn();
            Long clusterID = column.getClusterID();
            Long tableID = column.getTableID();
            Long columnID = column.getColumnID();
            String tableName = column.getTableName();
            String columnName = column.getColumnName();
            ColumnType columnType = column.getColumnType();
            Function function = column.getFunction();
            if(InsightFinderUtil.getMeasureColumnTypes().contains(columnType)) {
                // Measure columns with the ACTUAL function are explained as ranges (dimensions)
                Function explainByFunction = function == Function.ACTUAL ? Function.RANGE : function;
                // After the ACTUAL mapping, both ACTUAL and RANGE columns land here; any other
                // function keeps the column as a measure with that same function.
                if(explainByFunction.equals(Function.RANGE)) {
                    insightDimensionArray.add(new InsightDimension(clusterID, tableID, columnID, tableName, columnName, columnType, explainByFunction, column.isFormulaColumn(), column.getColPriority(),column.isPIIColumn()));
                }
                else{
                    insightMeasureArray.add(new InsightMeasure(clusterID, tableID, columnID, tableName, columnName, columnType, explainByFunction, column.isFormulaColumn(), column.getColPriority(),column.isPIIColumn()));
                }
            }
            else if(function == Function.COUNT || function == Function.DISTINCT_COUNT){
                // A non-measure column counted with COUNT or DISTINCT_COUNT is treated as a
                // measure and keeps its function.
                insightMeasureArray.add(new InsightMeasure(clusterID, tableID, columnID, tableName, columnName, columnType, function, column.isFormulaColumn(), column.getColPriority(),column.isPIIColumn()));
            }
            else{
                // Remaining columns go through the seven-field constructor, so unlike the branches
                // above they carry no formula, priority or PII flags.
                InsightDimension explainByDimension = convertToInsightDimension(column);
                insightDimensionArray.add(explainByDimension);
            }
        }

        return new Pair<>(insightMeasureArray.toArray(new InsightMeasure[0]),  insightDimensionArray.toArray(new InsightDimension[0]));
    }

    /**
     * Returns null for null input; otherwise copies identity fields, type and function, leaving
     * out format and display name.
     */
    public static DiagnosticMeasure convertAnalyzeColumnToDiagnosticMeasure(AnalyzeColumn analyzeColumn){
        if(analyzeColumn != null) {
            Long clusterId = analyzeColumn.getClusterID();
            Long tableID = analyzeColumn.getTableID();
            Long columnId = analyzeColumn.getColumnID();
            String tableName = analyzeColumn.getTableName();
            String columnName = analyzeColumn.getColumnName();
            Function function = analyzeColumn.getFunction();
            ColumnType columnType = analyzeColumn.getColumnType();
            DiagnosticMeasure diagnosticMeasure = new DiagnosticMeasure(clusterId, tableID, columnId, tableName, columnName, columnType, function);
            return diagnosticMeasure;
        }
        return null;
    }


    /**
     * Translates type and function into their computation-engine forms through
     * ComputationEngineConversion and passes null as the last constructor argument; null input
     * gives null.
     */
    public static ComputationMeasure convertDiagnosticMeasureToComputationMeasure(DiagnosticMeasure diagnosticMeasure) {
        if(diagnosticMeasure != null) {
            Long clusterId = diagnosticMeasure.getClusterID();
            Long tableID = diagnosticMeasure.getTableID();
            Long columnId = diagnosticMeasure.getColumnID();
            String tableName = diagnosticMeasure.getTableName();
            String columnName = diagnosticMeasure.getColumnName();
            Function function = diagnosticMeasure.getFunction();
            ColumnType columnType = diagnosticMeasure.getColumnType();
            ComputationMeasure computationMeasure = new ComputationMeasure(clusterId, tableID, columnId, tableName, columnName, ComputationEngineConversion.getComputationColumnType(columnType), ComputationEngineConversion.getComputationColumnFunction(function), null);
            return computationMeasure;
        }
        return null;
    }

    /**
     * Runs the same top-N query twice over the explain-by dimension, once under the target
     * criteria and once under the comparator criteria, each with the report's criteria, with N
     * taken from the factor, then unions the two lists.
     */
    public static DiagnosticIndvCategoricalFactor getDiagnosticIndvCategoricalFactor(ExplainByColumn explainByColumn, DiagnosticTopBotCategoricalFactor diagnosticTopBotCategoricalFactor, DiagnosticCriteria targetCriteria, DiagnosticCriteria comparatorCriteria, InsightCriteria[] reportCriteria, DiagnosticIOConf diagnosticIOConf) throws NLPException {
        // The measure comes from the factor, not from the explain-by column, which serves only as
        // the group-by dimension.
        ComputationMeasure computationMeasure = convertDiagnosticMeasureToComputationMeasure(diagnosticTopBotCategoricalFactor.getDiagnosticMeasure());
        // This call goes through the insights package's ComputationEngineConversion, while the
        // diagnostic criteria are converted by the diagnostic package's class imported above.
        ComputationDimension computationDimension = com.zoho.nlp.insights.ComputationEngineConversion.convertInsightDimToComputationDim(convertToInsightDimension(explainByColumn));
        ComputationEngine computationEngine = diagnosticIOConf.getComputationEngine();

        // ArrayUtils.add returns a new array with the target criteria appended after the report
        // criteria; if the report conversion gives null, the array holds the target criteria
        // alone.
        ComputationCriteria[] computationCriteria = ArrayUtils.add(com.zoho.nlp.insights.ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(reportCriteria), ComputationEngineConversion.convertDiagnosticCriteriaToComputationCriteria(targetCriteria));
        TopDataFinderParams topDataFinderParams = new TopDataFinderParams(computationMeasure, computationDimension, computationCriteria, diagnosticIOConf.getcNEngineConfiguration(),
                diagnosticTopBotCategoricalFactor.getDiagnosticFactorTopBotValue(),
                InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
        // Both queries share measure, dimension, engine configuration and N; only the last
        // criteria differs between them.
        String[] targetCriteriaValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);

        // Rebuilt from the report criteria again, so the target criteria from the first query does
        // not carry into the comparator query.
        computationCriteria = ArrayUtils.add(com.zoho.nlp.insights.ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(reportCriteria), ComputationEngineConversion.convertDiagnosticCriteriaToComputationCriteria(comparatorCriteria));

        topDataFinderParams = new TopDataFinderParams(computationMeasure, computationDimension, computationCriteria, diagnosticIOConf.getcNEngineConfiguration(),
                diagnosticTopBotCategoricalFactor.getDiagnosticFactorTopBotValue(), InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
        String[] comparatorCriteriaValues = computationEngine.getTopDataGroupByDimension(topDataFinderParams);

        // The union drops duplicates and loses order; with results A,B for the target and B,C for
        // the comparator, the factor holds the three values A, B and C.
        HashSet<String> set = new HashSet<>(Arrays.asList(targetCriteriaValues));
        set.addAll(Arrays.asList(comparatorCriteriaValues));
        String[] finalValues = set.toArray(new String[0]);

        DiagnosticIndvCategoricalFactor diagnosticIndvCategoricalFactor = new DiagnosticIndvCategoricalFactor(finalValues);
        return diagnosticIndvCategoricalFactor;
    }


    /**
     * Picks the finest date granularity below the dimension's current function whose size limit
     * still admits razDataSize. The first candidate is the descendant that InsightFinderUtil
     * allows for the current function; no descendant, or a size above that candidate's limit,
     * gives null.
     */
    public static Function getBestDrillDownFunction(int razDataSize, InsightDimension dateDim) {
        final int MAX_YEAR_SIZE = 1000;
        final int MAX_QUARTER_SIZE = 2500;
        final int MAX_MONTH_SIZE = 833;
        final int MAX_WEEK_SIZE = 192;
        final int MAX_DAY_SIZE = 27;
        Function dateFunction = dateDim.getFunction();
        Function descendantDateFunction = InsightFinderUtil.getAllowedDescendantDateFunction(dateFunction, dateDim);
        if(descendantDateFunction != null){
            return getBestFunctionRecursively(dateDim, descendantDateFunction, razDataSize, MAX_YEAR_SIZE, MAX_QUARTER_SIZE, MAX_MONTH_SIZE,  MAX_WEEK_SIZE, MAX_DAY_SIZE);
        }
        return null;
    }
    /**
     * Each level accepts when razDataSize is at most its limit, then tries the next finer level if
     * the column allows that operation, and falls back to itself when the finer level rejects or
     * is not allowed. The chain runs YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK, FULLDATE; any other
     * starting function gives null.
     */
    private static Function getBestFunctionRecursively(InsightDimension dateDim, Function dateFunction, int razDataSize, int maxYearSize, int maxQuarterSize, int maxMonthSize, int maxWeekSize, int maxDaySize) {
        Function nextFunction = null;
        // Starting at YEAR with 500: 500 is within 1000, 2500 and 833, then 500 exceeds 192 so
        // ABS_WEEK returns null and ABS_MONTH is the result. Starting at YEAR with 1500 gives null
        // at once, since a rejecting level never looks further down.
        switch (dateFunction) {
            case YEAR:
                if(razDataSize <= maxYearSize) {
                    if (InsightColumnUtil.isOperationAllowedOnInsightColumn(Function.ABS_QUARTER, dateDim)) {
                        nextFunction = getBestFunctionRecursively(dateDim, Function.ABS_QUARTER, razDataSize, maxYearSize, maxQuarterSize, maxMonthSize,
                                maxWeekSize, maxDaySize);
                    }
                    return nextFunction != null ? nextFunction : Function.YEAR;
                }
                break;
            case ABS_QUARTER:
                if(razDataSize <= maxQuarterSize) {
                    if (InsightColumnUtil.isOperationAllowedOnInsightColumn(Function.ABS_MONTH, dateDim)) {
                        nextFunction = getBestFunctionRecursively(dateDim, Function.ABS_MONTH, razDataSize, maxYearSize, maxQuarterSize,
                                maxMonthSize, maxWeekSize, maxDaySize);
                    }
                    return nextFunction != null ? nextFunction : Function.ABS_QUARTER;
                }
                break;
            case ABS_MONTH:
                if(razDataSize <= maxMonthSize) {
                    if (InsightColumnUtil.isOperationAllowedOnInsightColumn(Function.ABS_WEEK, dateDim)) {
                        nextFunction = getBestFunctionRecursively(dateDim, Function.ABS_WEEK, razDataSize, maxYearSize, maxQuarterSize, maxMonthSize,
                                maxWeekSize, maxDaySize);
                    }
                    return nextFunction != null ? nextFunction : Function.ABS_MONTH;
                }
                break;
            case ABS_WEEK:
                if(razDataSize <= maxWeekSize) {
                    if (InsightColumnUtil.isOperationAllowedOnInsightColumn(Function.FULLDATE, dateDim)) {
                        nextFunction = getBestFunctionRecursively(dateDim, Function.FULLDATE, razDataSize, maxYearSize, maxQuarterSize, maxMonthSize,
                                maxWeekSize, maxDaySize);
                    }
                    return nextFunction != null ? nextFunction : Function.ABS_WEEK;
                }
                break;
            case FULLDATE:
                if(razDataSize <= maxDaySize) {
                    // FULLDATE is the last level, so it returns itself without recursing.
                    return Function.FULLDATE;
                }
            break;
        }
        return null;
    }

    /**
     * Text-like scalar datatypes, in the order getTextDimensionDatatypes returns them.
     */
    public static final Datatype[] TEXT_SCALAR_DATATYPES = new Datatype[] {Datatype.PLAIN, Datatype.MULTI_LINE, Datatype.EMAIL, Datatype.URL, Datatype.GEO, Datatype.BOOLEAN, Datatype.AUTO, Datatype.ENUM, Datatype.ORG, Datatype.PERSON, Datatype.PHONE, Datatype.PINCODE, Datatype.NAME, Datatype.CONTINENT, Datatype.COUNTRY, Datatype.STATE_PROVINCE, Datatype.COUNTY, Datatype.CITY_TOWN};

    /**
     * Returns a new LinkedHashSet on each call, in array order, so a caller may change the set
     * without touching the array.
     */
    public static Set<Datatype> getTextDimensionDatatypes() {
        Set<Datatype> dimensionColumnTypes = new LinkedHashSet<>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_SCALAR_DATATYPES));
        return dimensionColumnTypes;
    }

    /**
     * Sorts explain-by columns into three arrays by column type and function: index 0 for
     * dimensions, index 1 for measure-type columns using RANGE, index 2 for measures. Null input
     * gives three empty arrays rather than null.
     */
    public static ExplainBy[][] categoriseExplainByColumns(ExplainBy[] explainByColumns) {
        ExplainBy[][] categorisedExplainByColumns = new ExplainBy[3][];
        ArrayList<ExplainBy> explainByDimColumns =  new ArrayList<>();
        ArrayList<ExplainBy> explainByMeaColumns  =  new ArrayList<>();
        ArrayList<ExplainBy> explainByMeaAsDimColumns =  new ArrayList<>();

        if(explainByColumns!=null){
            for(ExplainBy explainBy: explainByColumns){
                // Index 2 takes measure-type columns with any function but RANGE and
                // dimension-type columns with COUNT or DISTINCT_COUNT; a measure with RANGE then
                // falls to index 1, and a dimension with any other function, or a column of
                // neither entity type, falls to index 0.
                if((AnalyticsUtil.isEntityTypeMeasure(explainBy.getExplainByColumn().getColumnType()) && !(explainBy.getExplainByColumn().getFunction() == Function.RANGE)) || ( AnalyticsUtil.isEntityTypeDimension(explainBy.getExplainByColumn().getColumnType()) && (explainBy.getExplainByColumn().getFunction() == Function.COUNT || explainBy.getExplainByColumn().getFunction() == Function.DISTINCT_COUNT))){
                    explainByMeaColumns.add(explainBy);
                }
                else if(AnalyticsUtil.isEntityTypeMeasure(explainBy.getExplainByColumn().getColumnType())){
                    explainByMeaAsDimColumns.add(explainBy);
                }
                else {
                    explainByDimColumns.add(explainBy);
                }
            }
        }

        categorisedExplainByColumns[0] = explainByDimColumns.toArray(new ExplainBy[0]);
        categorisedExplainByColumns[1] = explainByMeaAsDimColumns.toArray(new ExplainBy[0]);
        categorisedExplainByColumns[2] = explainByMeaColumns.toArray(new ExplainBy[0]);
        return categorisedExplainByColumns;
    }

    /**
     * Compares cluster, table and column IDs, function, criteria type, standard criteria and
     * include flag with Objects.equals, so two nulls count as equal. Criteria values are not
     * compared, so filters on the same column with different values still match; a null on either
     * side gives FALSE.
     */
    public static Boolean areCriteriaSame(DiagnosticCriteria diagnosticCriteria, Criteria razCriteria){
        if(diagnosticCriteria != null && razCriteria != null) {
            if (Objects.equals(diagnosticCriteria.getClusterID(), razCriteria.getClusterID())
                    && Objects.equals(diagnosticCriteria.getTableID(), razCriteria.getTableID())
                    && Objects.equals(diagnosticCriteria.getColumnID(), razCriteria.getColumnID())
                    && Objects.equals(diagnosticCriteria.getFunction(), razCriteria.getFunction())
                    && Objects.equals(diagnosticCriteria.getCriteriaType(), razCriteria.getCriteriaType())
                    && Objects.equals(diagnosticCriteria.getStandardCriteria(), razCriteria.getStandardCriteria())
                    && Objects.equals(diagnosticCriteria.isCriteriaIncluded(), razCriteria.isCriteriaIncluded())
            )
                return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
