package com.zoho.nlp.analytics.data;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Column;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPTable;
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
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads a report that lives in a SQLite database: the database is the DBDetails id (a file path
 * or a jdbc:sqlite: URL), the tables and columns are the ones the dimensions, measures and
 * criteria name; the columns of other tables of the data model are read through its relations
 * (left joins on the lookup columns).
 * Dimensions come back as stored, dates as epoch milliseconds (text dates such as 2024-03-05 are
 * converted); measures are aggregated by their function over the dimensions. Criteria keep (or,
 * when not included, drop) the rows whose column holds one of the values (INDIVIDUAL_VALUES), or
 * lies between the two values (RANGE).
 */
public class SQLiteAnalyticsDataProvider implements AnalyticsDataProvider {

    private static final Logger LOGGER = Logger.getLogger(SQLiteAnalyticsDataProvider.class.getName());

    private static final String BASE_ALIAS = "t0";

    @Override
    public RAZData getData(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, DBDetails dbDetails, Object serviceContext) throws NLPException {
        List<Column> columns = new ArrayList<>();
        String tableName = null;
        if (measures != null) {
            for (Measure measure : measures) {
                columns.add(measure);
                tableName = tableName != null ? tableName : measure.getTableName();
            }
        }
        if (dimensions != null) {
            for (Dimension dimension : dimensions) {
                columns.add(dimension);
                tableName = dimension.getTableName();
            }
        }
        if (criteria != null) {
            for (Criteria criterion : criteria) {
                if (criterion != null) {
                    columns.add(criterion);
                }
            }
        }
        if (tableName == null) {
            return new DataRowWise();
        }
        Map<Long, String> aliases = new HashMap<>();
        String fromClause = getFromClause(columns, tableName, aliases);
        List<String> selectList = new ArrayList<>();
        List<String> groupByList = new ArrayList<>();
        if (dimensions != null) {
            for (Dimension dimension : dimensions) {
                String expression = getDimensionExpression(dimension, getColumnReference(dimension, aliases));
                selectList.add(expression);
                groupByList.add(expression);
            }
        }
        if (measures != null) {
            for (Measure measure : measures) {
                String expression = getMeasureExpression(measure, getColumnReference(measure, aliases));
                selectList.add(expression);
                if (measure.getFunction() == null || measure.getFunction() == Function.ACTUAL) {
                    groupByList.add(expression);
                }
            }
        }
        StringBuilder query = new StringBuilder("select ").append(String.join(", ", selectList)).append(" from ").append(fromClause);
        List<String> values = new ArrayList<>();
        String whereClause = getWhereClause(criteria, aliases, values);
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

    /**
     * The tables the columns read, with their aliases (by table ID) put into aliases. The base table
     * (alias t0) is the first table of the columns (measures first) from which every other one is
     * reached through lookup columns, else the first; each other table is left-joined along the
     * shortest path of the data model's relations, on a lookup column and the parent column its
     * PARENT_ID names. Without data model tables the columns read the one table named.
     */
    private static String getFromClause(List<Column> columns, String tableName, Map<Long, String> aliases) throws NLPException {
        Map<Long, NLPTable> tables = new LinkedHashMap<>();
        Map<Long, String> tableNames = new HashMap<>();
        for (Column column : columns) {
            NLPTable table = getNLPTable(column);
            if (table != null) {
                tables.putIfAbsent(table.getTableID(), table);
                tableNames.putIfAbsent(table.getTableID(), column.getTableName() != null ? column.getTableName() : table.getTableName());
            }
        }
        if (tables.isEmpty()) {
            return quote(tableName) + " " + BASE_ALIAS;
        }
        NLPTable baseTable = getBaseTable(tables);
        aliases.put(baseTable.getTableID(), BASE_ALIAS);
        StringBuilder fromClause = new StringBuilder(quote(tableNames.get(baseTable.getTableID()))).append(' ').append(BASE_ALIAS);
        for (NLPTable table : tables.values()) {
            List<NLPTable> path = getPath(baseTable, table);
            if (path == null) {
                LOGGER.log(Level.SEVERE, "No relation of the data model joins {0} to {1}", new Object[] {baseTable.getTableName(), table.getTableName()});
                throw new NLPException(ComputationEngineExceptions.GET_DATA_EXCEPTION, null, "No relation joins " + baseTable.getTableName() + " to " + table.getTableName());
            }
            for (int i = 1; i < path.size(); i++) {
                NLPTable next = path.get(i);
                if (!aliases.containsKey(next.getTableID())) {
                    String alias = "t" + aliases.size();
                    String nextName = tableNames.containsKey(next.getTableID()) ? tableNames.get(next.getTableID()) : next.getTableName();
                    fromClause.append(" left join ").append(quote(nextName)).append(' ').append(alias).append(" on ")
                            .append(getJoinCondition(path.get(i - 1), aliases.get(path.get(i - 1).getTableID()), next, alias));
                    aliases.put(next.getTableID(), alias);
                }
            }
        }
        return fromClause.toString();
    }

    private static NLPTable getNLPTable(Column column) {
        MetaDataInfo metaDataInfo = column.getMetaDataInformation();
        return metaDataInfo != null ? metaDataInfo.getNLPTable() : null;
    }

    private static NLPTable getBaseTable(Map<Long, NLPTable> tables) {
        for (NLPTable candidate : tables.values()) {
            Set<Long> reached = new HashSet<>();
            addParentTables(candidate, reached);
            if (reached.containsAll(tables.keySet())) {
                return candidate;
            }
        }
        return tables.values().iterator().next();
    }

    private static void addParentTables(NLPTable table, Set<Long> reached) {
        if (reached.add(table.getTableID())) {
            for (NLPTable parentTable : table.getParentTables()) {
                addParentTables(parentTable, reached);
            }
        }
    }

    /**
     * The shortest path of tables from one table to another over the parent and child relations
     * (parents tried first), tables matched by ID; null when they are not related.
     */
    private static List<NLPTable> getPath(NLPTable from, NLPTable to) {
        Map<Long, NLPTable> previousTables = new HashMap<>();
        previousTables.put(from.getTableID(), null);
        Deque<NLPTable> queue = new ArrayDeque<>();
        queue.add(from);
        while (!queue.isEmpty()) {
            NLPTable table = queue.poll();
            if (table.getTableID().equals(to.getTableID())) {
                LinkedList<NLPTable> path = new LinkedList<>();
                for (NLPTable step = table; step != null; step = previousTables.get(step.getTableID())) {
                    path.addFirst(step);
                }
                return path;
            }
            List<NLPTable> neighbours = new ArrayList<>(table.getParentTables());
            neighbours.addAll(table.getChildTables());
            for (NLPTable neighbour : neighbours) {
                if (!previousTables.containsKey(neighbour.getTableID())) {
                    previousTables.put(neighbour.getTableID(), table);
                    queue.add(neighbour);
                }
            }
        }
        return null;
    }

    /**
     * The condition that joins two related tables: a lookup column of either one equals the column
     * of the other that its PARENT_ID names (the lowest column ID first when several do).
     */
    private static String getJoinCondition(NLPTable table, String alias, NLPTable joinedTable, String joinedAlias) throws NLPException {
        String condition = getLookupCondition(table, alias, joinedTable, joinedAlias);
        if (condition == null) {
            condition = getLookupCondition(joinedTable, joinedAlias, table, alias);
        }
        if (condition == null) {
            LOGGER.log(Level.SEVERE, "No lookup column joins {0} and {1}", new Object[] {table.getTableName(), joinedTable.getTableName()});
            throw new NLPException(ComputationEngineExceptions.GET_DATA_EXCEPTION, null, "No lookup column joins " + table.getTableName() + " and " + joinedTable.getTableName());
        }
        return condition;
    }

    private static String getLookupCondition(NLPTable childTable, String childAlias, NLPTable parentTable, String parentAlias) {
        List<NLPColumn> lookupColumns = new ArrayList<>(childTable.getLookupColumns());
        lookupColumns.sort(Comparator.comparing(NLPColumn::getColumnID));
        for (NLPColumn lookupColumn : lookupColumns) {
            NLPColumn parentColumn = lookupColumn.getParentColumnID() != null ? parentTable.getColumn(lookupColumn.getParentColumnID()) : null;
            if (parentColumn != null) {
                return childAlias + "." + quote(lookupColumn.getColumnName()) + " = " + parentAlias + "." + quote(parentColumn.getColumnName());
            }
        }
        return null;
    }

    /**
     * The column qualified by the alias of its table (the base table's when its table is not in
     * the query), so that a column the table lacks is an error rather than a string.
     */
    private static String getColumnReference(Column column, Map<Long, String> aliases) {
        NLPTable table = getNLPTable(column);
        String alias = table != null ? aliases.get(table.getTableID()) : null;
        return (alias != null ? alias : BASE_ALIAS) + "." + quote(column.getColumnName());
    }

    private static String getDimensionExpression(Column dimension, String column) {
        if (dimension.getColumnType() == ColumnType.DATE) {
            return "(case when typeof(" + column + ") in ('integer','real') then " + column + " else cast(strftime('%s', " + column + ") as integer)*1000 end)";
        }
        return column;
    }

    private static String getMeasureExpression(Measure measure, String column) {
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
    private static String getWhereClause(Criteria[] criteria, Map<Long, String> aliases, List<String> values) {
        List<String> conditions = new ArrayList<>();
        if (criteria == null) {
            return "";
        }
        for (Criteria criterion : criteria) {
            String[] criteriaValues = criterion != null ? criterion.getCriteriaValues() : null;
            if (criteriaValues == null || criteriaValues.length == 0) {
                continue;
            }
            String column = getColumnReference(criterion, aliases);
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
            } else if (criterion.getCriteriaType() == CriteriaType.ABS_MONTH && criterion.getColumnType() == ColumnType.DATE) {
                // Months such as "Mar 2025": each is the range of its days, in epoch milliseconds as
                // the dates are read.
                String date = getDimensionExpression(criterion, column);
                List<String> months = new ArrayList<>();
                for (String value : criteriaValues) {
                    YearMonth month = YearMonth.parse(value, DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH));
                    months.add("(" + date + " >= cast(? as integer) and " + date + " < cast(? as integer))");
                    values.add(String.valueOf(month.atDay(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()));
                    values.add(String.valueOf(month.plusMonths(1).atDay(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()));
                }
                conditions.add((included ? "(" : "not (") + String.join(" or ", months) + ")");
            } else {
                LOGGER.log(Level.WARNING, "Criteria type {0} is not read from SQLite and is left out", criterion.getCriteriaType());
            }
        }
        return String.join(" and ", conditions);
    }
}
