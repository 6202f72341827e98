package com.zoho.nlp.analytics.data;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.WeekConfiguration;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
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
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.translator.date.helper.CalendarUtil;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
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

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

/**
 * Reads a report that lives in a SQLite database: the database is the DBDetails id (a file path
 * or a jdbc:sqlite: URL), the tables and columns are the ones the dimensions, measures and
 * criteria name; the columns of other tables of the data model are read through its relations
 * (left joins on the lookup columns).
 * Dimensions come back as stored, except that a date is grouped by the start of the period its date
 * function names (a month's first millisecond for ABS_MONTH or MONTH, a year's for YEAR, and so on;
 * dates as epoch milliseconds in UTC, text dates such as 2024-03-05 converted), and a number under
 * RANGE by its bucket; measures are aggregated by their function over the dimensions. Criteria keep
 * (or, when not included, drop) the rows whose column holds one of the values (INDIVIDUAL_VALUES),
 * or lies between the two values (RANGE); on a date column the values are epoch milliseconds (or
 * text dates) matched against the date's period under the criterion's date function, and a
 * relative date keeps the days its standard criteria name.
 */
public class SQLiteAnalyticsDataProvider implements AnalyticsDataProvider {

    private static final Logger LOGGER = Logger.getLogger(SQLiteAnalyticsDataProvider.class.getName());

    private static final String BASE_ALIAS = "t0";

    private static final Map<Function, QueryFunction> PERIOD_FUNCTIONS = new EnumMap<>(Function.class);

    private static final DateTimeFormatter MONTH_NAME = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("MMM").toFormatter(Locale.ENGLISH);

    static {
        PERIOD_FUNCTIONS.put(Function.YEAR, QueryFunction.YEAR);
        for (Function function : new Function[] { Function.ABS_QUARTER, Function.QUARTER, Function.SEASONAL_QUARTER }) {
            PERIOD_FUNCTIONS.put(function, QueryFunction.ABS_QUARTER);
        }
        for (Function function : new Function[] { Function.ABS_MONTH, Function.MONTH, Function.SEASONAL_MONTH }) {
            PERIOD_FUNCTIONS.put(function, QueryFunction.ABS_MONTH);
        }
        for (Function function : new Function[] { Function.ABS_WEEK, Function.WEEK, Function.SEASONAL_WEEK }) {
            PERIOD_FUNCTIONS.put(function, QueryFunction.ABS_WEEK);
        }
        for (Function function : new Function[] { Function.FULLDATE, Function.DAY, Function.WEEKDAY }) {
            PERIOD_FUNCTIONS.put(function, QueryFunction.DATE);
        }
    }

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
        List<Object> values = new ArrayList<>();
        StringBuilder bucketJoins = new StringBuilder();
        if (dimensions != null) {
            for (Dimension dimension : dimensions) {
                String column = getColumnReference(dimension, aliases);
                String expression;
                if (dimension.getFunction() == Function.RANGE && dimension.getColumnType() != ColumnType.DATE) {
                    String bucket = "r" + values.size();
                    bucketJoins.append(" cross join (select ? as o, ? as w, ? as e) ").append(bucket);
                    values.addAll(getBucket(dimension, column, fromClause, dbDetails));
                    expression = getBucketExpression(column, bucket);
                } else {
                    expression = getDimensionExpression(dimension, column);
                }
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
        StringBuilder query = new StringBuilder("select ").append(String.join(", ", selectList)).append(" from ").append(fromClause).append(bucketJoins);
        String whereClause = getWhereClause(criteria, aliases, values);
        if (!whereClause.isEmpty()) {
            query.append(" where ").append(whereClause);
        }
        if (!groupByList.isEmpty() && groupByList.size() < selectList.size()) {
            query.append(" group by ").append(String.join(", ", groupByList));
        }
        try (Connection connection = connect(dbDetails);
                PreparedStatement statement = connection.prepareStatement(query.toString())) {
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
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

    /**
     * Opens the database without creating it: an unknown id is an error and leaves no file.
     */
    private static Connection connect(DBDetails dbDetails) throws SQLException {
        SQLiteConfig config = new SQLiteConfig();
        config.resetOpenMode(SQLiteOpenMode.CREATE);
        return config.createConnection(getURL(dbDetails));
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

    /**
     * A date column as epoch milliseconds (text dates read as UTC).
     */
    private static String getDateExpression(String column) {
        return "(case when typeof(" + column + ") in ('integer','real') then " + column + " else cast(strftime('%s', " + column + ") as integer)*1000 end)";
    }

    /**
     * A date as the first millisecond (UTC) of the period its date function names, through the
     * computation engine's date phrase: YEAR, QUARTER, MONTH and WEEK (weeks from the request's
     * first day of the week, which its computation engine follows) and their
     * absolute and seasonal forms, and the day for FULLDATE, DAY and WEEKDAY; other functions keep
     * the date. Other columns as stored.
     */
    private static String getDimensionExpression(Column dimension, String column) {
        if (dimension.getColumnType() != ColumnType.DATE) {
            return column;
        }
        QueryFunction period = PERIOD_FUNCTIONS.get(dimension.getFunction());
        String date = getDateExpression(column);
        return period != null ? SQLiteUtil.getDatePhrase(period, date, 0, getFirstDayOfWeek().getWeekday() - 1, false) : date;
    }

    /**
     * The first day of the week of the request: the one the thread names (the week configuration
     * of the computation engine call that loads the data, or of a complex question), else the
     * host's date settings (the computation engine's default).
     */
    private static WeekConfiguration.FirstDayOfWeek getFirstDayOfWeek() {
        Object firstDayOfWeek = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_FIRST_DAY_OF_WEEK");
        return firstDayOfWeek instanceof WeekConfiguration.FirstDayOfWeek ? (WeekConfiguration.FirstDayOfWeek) firstDayOfWeek : CEConfiguration.getFirstDayOfWeek();
    }

    /**
     * The origin, width and end offset of the buckets of a RANGE column, computed over all its rows
     * so that every request (each period of a diagnosis) gets the same buckets: about five of them,
     * of a width of 1, 2 or 5 times a power of ten, starting at a multiple of the width at or below
     * the smallest value. A whole-number column's bucket of width 50 reads "0 - 49", another's
     * "0 - 50".
     */
    private static List<Number> getBucket(Column dimension, String column, String fromClause, DBDetails dbDetails) throws NLPException {
        double min = 0;
        double max = 0;
        try (Connection connection = connect(dbDetails);
                PreparedStatement statement = connection.prepareStatement("select min(" + column + "), max(" + column + ") from " + fromClause);
                ResultSet rs = statement.executeQuery()) {
            if (rs.next()) {
                min = rs.getDouble(1);
                max = rs.getDouble(2);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Exception while reading the range of a column", e);
            throw new NLPException(ComputationEngineExceptions.GET_DATA_EXCEPTION, e);
        }
        double step = max > min ? (max - min) / 5 : 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        double fraction = step / magnitude;
        double width = (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
        double origin = Math.floor(min / width) * width;
        boolean whole = width >= 1 && (dimension.getColumnType() == ColumnType.NUMBER || dimension.getColumnType() == ColumnType.POSITIVE_NUMBER);
        if (width >= 1) {
            return Arrays.asList((long) origin, (long) width, whole ? (long) width - 1 : (long) width);
        }
        return Arrays.asList(origin, width, width);
    }

    /**
     * The bucket of a value, "lower - upper", from the origin (o), width (w) and end offset (e) of
     * the one-row table named bucket. A value from the next bucket's lower bound, as its text
     * reads, is in the next bucket, as its criterion keeps it: the quotient of a fractional width
     * can fall short (0.6 / 0.2 is 2.9999999999999996).
     */
    private static String getBucketExpression(String column, String bucket) {
        String index = "cast((" + column + " - " + bucket + ".o) / " + bucket + ".w as integer)";
        index = "(" + index + " + (" + column + " >= cast(cast(" + bucket + ".o + (" + index + " + 1) * " + bucket + ".w as text) as real)))";
        String lower = "(" + bucket + ".o + " + index + " * " + bucket + ".w)";
        return "(case when " + column + " is null then null else " + lower + " || ' - ' || (" + lower + " + " + bucket + ".e) end)";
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
    private static String getWhereClause(Criteria[] criteria, Map<Long, String> aliases, List<Object> values) {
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
            boolean date = criterion.getColumnType() == ColumnType.DATE;
            boolean relative = date && criterion.getFunction() == Function.RELATIVE && criterion.getStandardCriteria() instanceof DateCriteria;
            String compared = date ? getDimensionExpression(criterion, column) : column;
            if (criterion.getCriteriaType() == CriteriaType.RANGE && criteriaValues.length == 2 && !criteriaValues[0].contains(" to ")) {
                conditions.add((included ? "" : "not ") + "(" + compared + " between " + getValue(criteriaValues[0], date) + " and " + getValue(criteriaValues[1], date) + ")");
                values.add(criteriaValues[0]);
                values.add(criteriaValues[1]);
            } else if (criterion.getCriteriaType() == CriteriaType.INDIVIDUAL_VALUES) {
                StringBuilder condition = new StringBuilder(compared).append(included ? " in (" : " not in (");
                for (int i = 0; i < criteriaValues.length; i++) {
                    condition.append(i > 0 ? "," : "").append(getValue(criteriaValues[i], date));
                    values.add(criteriaValues[i]);
                }
                conditions.add(condition.append(')').toString());
            } else if (relative || date && (criterion.getCriteriaType() == CriteriaType.ABS_MONTH || criterion.getCriteriaType() == CriteriaType.YEAR
                    || criterion.getCriteriaType() == CriteriaType.ABS_QUARTER || criterion.getCriteriaType() == CriteriaType.RANGE)) {
                // Periods such as "Mar 2025", "2025", "Q2 2025" or "10 Feb 2024 00:00:00 to 20 May 2024
                // 23:59:59": each is the range of its days, in epoch milliseconds as the dates are read.
                // A relative date ("last 3 month", "this year", as a complex question writes it)
                // is the days its standard criteria name, whatever its type.
                String dateMillis = getDateExpression(column);
                List<String> periods = new ArrayList<>();
                List<LocalDateTime[]> days = relative ? getPeriods((DateCriteria) criterion.getStandardCriteria()) : new ArrayList<>();
                for (int i = 0; !relative && i < criteriaValues.length; i++) {
                    days.add(getPeriod(criterion.getCriteriaType(), criteriaValues[i].trim()));
                }
                for (LocalDateTime[] period : days) {
                    periods.add("(" + dateMillis + " >= cast(? as integer) and " + dateMillis + " < cast(? as integer))");
                    values.add(String.valueOf(period[0].toInstant(ZoneOffset.UTC).toEpochMilli()));
                    values.add(String.valueOf(period[1].toInstant(ZoneOffset.UTC).toEpochMilli()));
                }
                conditions.add((included ? "(" : "not (") + String.join(" or ", periods) + ")");
            } else if (criterion.getCriteriaType() == CriteriaType.RANGE && criteriaValues.length == 1) {
                // A bucket of a RANGE number, "lower - upper", holds the values from lower to
                // before the next bucket's lower end, as its bucket expression gives them: upper
                // itself for a decimal bucket ("0 - 500"), upper + 1 for a whole-number one ("0 - 49").
                String[] bounds = criteriaValues[0].trim().split(" - ");
                double lower = Double.parseDouble(bounds[0]);
                double upper = Double.parseDouble(bounds[1]);
                boolean whole = (criterion.getColumnType() == ColumnType.NUMBER || criterion.getColumnType() == ColumnType.POSITIVE_NUMBER) && lower % 1 == 0 && upper % 1 == 0;
                conditions.add((included ? "" : "not ") + "(" + column + " >= ? and " + column + " < ?)");
                values.add(lower);
                values.add(whole ? upper + 1 : upper);
            } else if (criterion.getCriteriaType() == CriteriaType.MONTH && date) {
                // A month of every year, by name ("Mar", "March") or number.
                StringBuilder condition = new StringBuilder(SQLiteUtil.getDatePhrase(QueryFunction.MONTH, getDateExpression(column), 0, 0, false)).append(included ? " in (" : " not in (");
                for (int i = 0; i < criteriaValues.length; i++) {
                    String month = criteriaValues[i].trim();
                    condition.append(i > 0 ? ",?" : "?");
                    values.add(month.matches("\\d+") ? Integer.parseInt(month) : MONTH_NAME.parse(month.substring(0, 3)).get(ChronoField.MONTH_OF_YEAR));
                }
                conditions.add(condition.append(')').toString());
            } else {
                LOGGER.log(Level.WARNING, "Criteria type {0} is not read from SQLite and is left out", criterion.getCriteriaType());
            }
        }
        return String.join(" and ", conditions);
    }

    /**
     * The start and the end (exclusive) of the period a date criterion names: a year ("2025"), a
     * quarter ("Q2 2025"), a month ("Mar 2025") or a range ("10 Feb 2024 00:00:00 to 20 May 2024
     * 23:59:59", to the end of its last second).
     */
    private static LocalDateTime[] getPeriod(CriteriaType criteriaType, String value) {
        if (criteriaType == CriteriaType.RANGE) {
            String[] ends = value.split(" to ");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            return new LocalDateTime[] { LocalDateTime.parse(ends[0].trim(), formatter), LocalDateTime.parse(ends[1].trim(), formatter).plusSeconds(1) };
        }
        YearMonth start;
        int months;
        if (criteriaType == CriteriaType.YEAR) {
            start = YearMonth.of(Integer.parseInt(value), 1);
            months = 12;
        } else if (criteriaType == CriteriaType.ABS_QUARTER) {
            String[] quarter = value.toUpperCase(Locale.ENGLISH).replace("Q", "").split("\\s+");
            start = YearMonth.of(Integer.parseInt(quarter[1]), Integer.parseInt(quarter[0]) * 3 - 2);
            months = 3;
        } else {
            start = YearMonth.parse(value, DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH));
            months = 1;
        }
        return new LocalDateTime[] { start.atDay(1).atStartOfDay(), start.plusMonths(months).atDay(1).atStartOfDay() };
    }

    /**
     * The start and the end (exclusive) of each date and range of a translated date criterion, in
     * the wall time of the date settings (a relative date counts from today there).
     */
    private static List<LocalDateTime[]> getPeriods(DateCriteria dateCriteria) {
        Calendar now = DatePropertyAPI.getCalendar();
        List<LocalDateTime[]> periods = new ArrayList<>();
        for (DateIndvCriteria day : dateCriteria.getIndvDateCriteria()) {
            periods.add(new LocalDateTime[] { getLocalDateTime(CalendarUtil.getStartCalendar(day, now)), getLocalDateTime(CalendarUtil.getEndCalendar(day, now)).plusNanos(1000000) });
        }
        for (DateRangeCriteria range : dateCriteria.getDateRangeCriteria()) {
            periods.add(new LocalDateTime[] { getLocalDateTime(CalendarUtil.getStartCalendar(range.getStartDate(), now)),
                    getLocalDateTime(CalendarUtil.getEndCalendar(range.getEndDate(), now)).plusNanos(1000000) });
        }
        return periods;
    }

    private static LocalDateTime getLocalDateTime(Calendar calendar) {
        return LocalDateTime.ofInstant(calendar.toInstant(), calendar.getTimeZone().toZoneId());
    }

    /**
     * The placeholder of a criteria value; a date's value is epoch milliseconds, or a text date
     * read as the dates are.
     */
    private static String getValue(String value, boolean date) {
        if (!date) {
            return "?";
        }
        return value.trim().matches("-?\\d+") ? "cast(? as integer)" : "cast(strftime('%s', ?) as integer)*1000";
    }
}
