package com.zoho.nlp.analytics.data;

import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.SamplingConfig;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads a report that lives in a SQLite database: the database is the DBDetails id (a file path
 * or a jdbc:sqlite: URL), the table and columns are the ones the dimensions and measures name.
 * Dimensions come back as stored, dates as epoch milliseconds (text dates such as 2024-03-05 are
 * converted); measures are aggregated by their function over the dimensions. Criteria keep (or,
 * when not included, drop) the rows whose column holds one of the values (INDIVIDUAL_VALUES), or
 * lies between the two values (RANGE).
 */
public class SQLiteAnalyticsDataProvider implements AnalyticsDataProvider {

    private static final Logger LOGGER = Logger.getLogger(SQLiteAnalyticsDataProvider.class.getName());

    @Override
    public RAZData getData(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, DBDetails dbDetails, Object serviceContext) throws NLPException {
        List<String> selectList = new ArrayList<>();
        List<String> groupByList = new ArrayList<>();
        String tableName = null;
        if (dimensions != null) {
            for (Dimension dimension : dimensions) {
                String expression = getDimensionExpression(dimension);
                selectList.add(expression);
                groupByList.add(expression);
                tableName = dimension.getTableName();
            }
        }
        if (measures != null) {
            for (Measure measure : measures) {
                String expression = getMeasureExpression(measure);
                selectList.add(expression);
                if (measure.getFunction() == null || measure.getFunction() == Function.ACTUAL) {
                    groupByList.add(expression);
                }
                tableName = tableName != null ? tableName : measure.getTableName();
            }
        }
        if (selectList.isEmpty() || tableName == null) {
            return new DataRowWise();
        }
        StringBuilder query = new StringBuilder("select ").append(String.join(", ", selectList)).append(" from ").append(quote(tableName));
        List<String> values = new ArrayList<>();
        String whereClause = getWhereClause(criteria, values);
        if (!whereClause.isEmpty()) {
            query.append(" where ").append(whereClause);
        }
        if (!groupByList.isEmpty() && groupByList.size() < selectList.size()) {
            query.append(" group by ").append(String.join(", ", groupByList));
        }
        try (Connection connection = DriverManager.getConnection(getURL(dbDetails));
                PreparedStatement statement = connection.prepareStatement(query.toString())) {
            for (int i = 0; i < values.size(); i++) {
                statement.setString(i + 1, values.get(i));
            }
            DataRowWise data = new DataRowWise();
            try (ResultSet rs = statement.executeQuery()) {
                int columnCount = selectList.size();
                while (rs.next()) {
                    String[] row = new String[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    data.addData(row);
                }
            }
            return data;
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Exception while reading the report data", e);
            throw new NLPException(ComputationEngineExceptions.GET_DATA_EXCEPTION, e);
        }
    }

    /**
     * Stratified sample: the rows are grouped by their value of the sampling column, and each group
     * gives its share of the sample size (at least one row), taken at even steps through the group.
     * All rows come back when they do not exceed the sample size or the sampling column is not
     * among the dimensions.
     */
    @Override
    public RAZData getSampleData(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, DBDetails dbDetails, Object serviceContext, SamplingConfig samplingConfig) throws NLPException {
        DataRowWise data = (DataRowWise) getData(dimensions, measures, criteria, dbDetails, serviceContext);
        String[][] rows = data.getData();
        Integer sampleSize = samplingConfig != null ? samplingConfig.getSampleSize() : null;
        int columnIndex = -1;
        if (samplingConfig != null && samplingConfig.getSamplingColumn() != null && dimensions != null) {
            for (int i = 0; i < dimensions.length; i++) {
                if (dimensions[i].getColumnName().equalsIgnoreCase(samplingConfig.getSamplingColumn().getColumnName())) {
                    columnIndex = i;
                }
            }
        }
        if (sampleSize == null || rows.length <= sampleSize || columnIndex < 0) {
            return data;
        }
        Map<String, List<String[]>> strata = new LinkedHashMap<>();
        for (String[] row : rows) {
            strata.computeIfAbsent(row[columnIndex], key -> new ArrayList<>()).add(row);
        }
        DataRowWise sample = new DataRowWise();
        for (List<String[]> stratum : strata.values()) {
            int share = Math.max(1, (int) Math.round((double) sampleSize * stratum.size() / rows.length));
            double step = (double) stratum.size() / share;
            for (int i = 0; i < share && i < stratum.size(); i++) {
                sample.addData(stratum.get((int) (i * step)));
            }
        }
        return sample;
    }

    private static String getURL(DBDetails dbDetails) {
        String database = String.valueOf(dbDetails.getDbId());
        return database.startsWith("jdbc:") ? database : "jdbc:sqlite:" + database;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String getDimensionExpression(Dimension dimension) {
        String column = quote(dimension.getColumnName());
        if (dimension.getColumnType() == ColumnType.DATE) {
            return "(case when typeof(" + column + ") in ('integer','real') then " + column + " else cast(strftime('%s', " + column + ") as integer)*1000 end)";
        }
        return column;
    }

    private static String getMeasureExpression(Measure measure) {
        String column = quote(measure.getColumnName());
        Function function = measure.getFunction();
        if (function == null) {
            return column;
        }
        switch (function) {
            case SUM:
                return "sum(" + column + ")";
            case AVERAGE:
                return "avg(" + column + ")";
            case MAXIMUM:
                return "max(" + column + ")";
            case MINIMUM:
                return "min(" + column + ")";
            case COUNT:
                return "count(" + column + ")";
            case DISTINCT_COUNT:
                return "count(distinct " + column + ")";
            default:
                return column;
        }
    }

    /**
     * The conditions of the criteria joined by "and"; their values are added to values in
     * placeholder order.
     */
    private static String getWhereClause(Criteria[] criteria, List<String> values) {
        List<String> conditions = new ArrayList<>();
        if (criteria == null) {
            return "";
        }
        for (Criteria criterion : criteria) {
            String[] criteriaValues = criterion != null ? criterion.getCriteriaValues() : null;
            if (criteriaValues == null || criteriaValues.length == 0) {
                continue;
            }
            String column = quote(criterion.getColumnName());
            boolean included = criterion.isCriteriaIncluded();
            if (criterion.getCriteriaType() == CriteriaType.RANGE && criteriaValues.length == 2) {
                conditions.add((included ? "" : "not ") + "(" + column + " between ? and ?)");
                values.add(criteriaValues[0]);
                values.add(criteriaValues[1]);
            } else if (criterion.getCriteriaType() == CriteriaType.INDIVIDUAL_VALUES) {
                StringBuilder condition = new StringBuilder(column).append(included ? " in (" : " not in (");
                for (int i = 0; i < criteriaValues.length; i++) {
                    condition.append(i > 0 ? ",?" : "?");
                    values.add(criteriaValues[i]);
                }
                conditions.add(condition.append(')').toString());
            } else {
                LOGGER.log(Level.WARNING, "Criteria type {0} is not read from SQLite and is left out", criterion.getCriteriaType());
            }
        }
        return String.join(" and ", conditions);
    }
}
