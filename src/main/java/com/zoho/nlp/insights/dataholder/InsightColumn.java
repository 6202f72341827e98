/*
 * Describes one table column, or a bare table, for insight finding: its cluster, table and column
 * ids, names, aggregate function, format, chart role and personal-data flag. The constructors
 * chain to the eight-argument one, which sets the defaults and gives the column and table random
 * placeholder database names once per instance. Those names stay fixed after construction, and
 * everything else is read or changed through getters and setters. Subclasses supply the copy
 * behaviour through clone, and toJSONObject flattens the main fields into a JSON object.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.narration.AltToken;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class InsightColumn implements IColumn {
    protected Long clusterID;
    protected Long tableID;
    protected Long columnID;
    protected String tableName;
    protected String columnName;
    /**
     * Name shown to the user for this column; it starts as the column name and changes only
     * through setSynonymUsed.
     */
    protected String synonymUsed;
    protected ColumnType columnType;
    protected Function function;

    /**
     * Both placeholder names are final and made once in the constructor, so each instance keeps
     * its own pair; either is null when the matching real name was null.
     */
    protected final String dbTableName;
    protected final String dbColumnName;
    protected Format format;
    protected boolean isFormulaColumn;
    protected boolean isChartColumn;
    protected Datatype scalarDatatype;

    /**
     * Starts at 7 in the constructor and can be changed only through the setter.
     */
    protected int orderOfPrecedence;
    protected ChartAxis chartAxis;
    protected InsightColumnPriority colPriority = InsightColumnPriority.DEFAULT;
    protected boolean isPIIColumn;
    /**
     * Whether every function may be applied to the column, and else the ones that may, as the
     * column's data model entry says; a column built without one allows every function.
     */
    protected Boolean allFunctionsAllowed = Boolean.TRUE;
    /**
     * Null until setAllowedFunctions is called; the setter keeps the caller's array itself, so
     * later changes to that array show here.
     */
    protected Function[] allowedFunctions;

    private static final Logger LOGGER = Logger.getLogger(InsightColumn.class
            .getName());

    public InsightColumn(Long clusterID, Long tableID,
                         Long columnID, String tableName, String columnName,
                         ColumnType columnType, Function function
    ) {
        // Delegates with isFormulaColumn false, so the column keeps the DEFAULT priority and is
        // not flagged as personal data.
        this(clusterID, tableID, columnID, tableName, columnName, columnType,
                function, false);
    }

    public InsightColumn(Long clusterID, Long tableID,
                         Long columnID, String tableName, String columnName, ColumnType columnType,
                         Function function,
                         boolean isFormulaColumn) {
        super();
        this.clusterID = clusterID;
        this.tableID = tableID;
        this.columnID = columnID;
        this.tableName = tableName;
        this.columnName = columnName;
        // Until a synonym is set, getDisplayColumnName returns the plain column name.
        this.synonymUsed = columnName;
        this.columnType = columnType;
        this.function = function;
        // Only the null test on the name affects the result here; the function argument does not.
        // For example, a column named Revenue gets a value like DB followed by a random UUID with
        // underscores in place of hyphens.
        this.dbColumnName = getDBMetaName(columnName, function, null);
        this.dbTableName = getDBMetaName(tableName, null, null);
        this.scalarDatatype = Datatype.UNIDENTIFIED;
        this.isFormulaColumn = isFormulaColumn;
        this.isChartColumn = false;
        // Default precedence used until a caller sets another value.
        this.orderOfPrecedence = 7;
        this.chartAxis = ChartAxis.UNSET;
    }

    @Override
    public void setFormat(Format format) {
        this.format = format;
    }

    @Override
    public Long getClusterID() {
        return clusterID;
    }

    @Override
    public Long getTableID() {
        return tableID;
    }

    @Override
    public Long getColumnID() {
        return columnID;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    /**
     * @return the columnType
     */
    @Override
    public ColumnType getColumnType() {
        return columnType;
    }

    @Override
    public Function getFunction() {
        return function;
    }

    /**
     * @return the dbTableName
     */
    public String getDBTableName() {
        return dbTableName;
    }

    /**
     * @return the dbColumnName
     */
    public String getDBColumnName() {
        return dbColumnName;
    }

    @Override
    public Format getFormat() {
        return format;
    }

    @Override
    public abstract Object clone() throws CloneNotSupportedException;

    @Override
    public Boolean isTableAlone() {
        // A null column id marks an entry that refers to a whole table rather than to one column
        // of it.
        if (columnID == null) {
            return true;
        }
        return false;
    }

    public void setSynonymUsed(String synonymUsed) {
        // A null synonym is ignored, so the previous display name stays in place.
        if (synonymUsed != null) {
            this.synonymUsed = synonymUsed;
        }
    }

    // Builds a unique random placeholder name; only a null metaName affects the result.
    protected static String getDBMetaName(String metaName, Function function,
                                          WindowFunction windowFunction) {
        try {
            if (metaName == null) {
                return null;
            }

            UUID uuid = UUID.randomUUID();

            // Replacing the hyphens leaves only letters, digits and underscores after the DB
            // prefix.
            return "DB" + uuid.toString().replaceAll("-", "_");
        } catch (Exception e) {
            // On any failure the problem is logged and null is returned, so callers get the same
            // result as for a null name.
            LOGGER.log(
                    Level.SEVERE,
                    "Exception occured while creating dummy db column name which will used for finding insights",
                    e);
            return null;
        }
    }

    /**
     * Also records the column's priority for the analysis and whether it holds personal data.
     */
    public InsightColumn(Long clusterID, Long tableID,
                         Long columnID, String tableName, String columnName, ColumnType columnType,
                         Function function,
                         boolean isFormulaColumn, InsightColumnPriority colPriority, boolean isPIIColumn) {
        this(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn);
        // Runs after the chained constructor, so these values replace its defaults; a null
        // priority passed here is stored as null.
        this.colPriority = colPriority;
        this.isPIIColumn = isPIIColumn;
    }

    public InsightColumnPriority getColPriority() {
        return this.colPriority;
    }

    /**
     * True for a column holding personal data.
     */
    public boolean isPIIColumn() {
        return this.isPIIColumn;
    }

    @Override
    public Boolean isFormulaColumn() {
        return this.isFormulaColumn;
    }

    @Override
    public IDHolder getIDHolder() {
        // Builds a new holder on each call from the current ids, so later changes to this column
        // do not reach holders already returned.
        return new IDHolder(this.clusterID, this.tableID, this.columnID);
    }

    @Override
    public String getDisplayColumnName() {
        return this.synonymUsed;
    }

    public Datatype getScalarDatatype() {
        return scalarDatatype;
    }

    public boolean isChartColumn() {
        return isChartColumn;
    }

    public void setIsChartColumn(boolean isChartColumn) {
        this.isChartColumn = isChartColumn;
    }

    public void setScalarDatatype(Datatype scalarDatatype) {
        // Null becomes UNIDENTIFIED, so this setter never stores null and matches the
        // constructor's default.
        if (scalarDatatype == null) {
            scalarDatatype = Datatype.UNIDENTIFIED;
        }
        this.scalarDatatype = scalarDatatype;
    }

    public int getOrderOfPrecedence() {
        return orderOfPrecedence;
    }

    public void setOrderOfPrecedence(int orderOfPrecedence) {
        this.orderOfPrecedence = orderOfPrecedence;
    }

    public AltToken getMetaAsAltToken() {
        StringBuilder meta = new StringBuilder();
        // Joins the table and column names with a dot, for example Sales and Region give
        // Sales.Region; a null name is appended as the text null.
        meta.append(this.tableName).append(".").append(this.columnName);

        AltToken altToken = new AltToken(AltToken.Style.UNORDERED_LIST,
                meta.toString());
        return altToken;
    }

    public Boolean isAllFunctionsAllowed() {
        return allFunctionsAllowed;
    }

    public void setAllFunctionsAllowed(Boolean allFunctionsAllowed) {
        this.allFunctionsAllowed = allFunctionsAllowed;
    }

    public Function[] getAllowedFunctions() {
        return allowedFunctions;
    }

    public void setAllowedFunctions(Function[] allowedFunctions) {
        this.allowedFunctions = allowedFunctions;
    }

    public ChartAxis getChartAxis() {
        return chartAxis;
    }

    public void setChartAxis(ChartAxis chartAxis) {
        this.chartAxis = chartAxis;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        // Each nullable field is written only when it is set, so readers must treat every key in
        // this group as optional.
        if (this.clusterID != null) {
            jsonObject.put("CLUSTER_ID", this.clusterID);
        }
        if (this.tableID != null) {
            jsonObject.put("TABLE_ID", this.tableID);
        }
        if (this.columnID != null) {
            jsonObject.put("COLUMN_ID", this.columnID);
        }
        if (this.tableName != null) {
            jsonObject.put("TABLE_NAME", this.tableName);
        }
        if (this.columnName != null) {
            jsonObject.put("COLOUMN_NAME", this.columnName);
        }
        if (this.synonymUsed != null) {
            jsonObject.put("SYNONYM_USED", this.synonymUsed);
        }
        if (this.columnType != null) {
            jsonObject.put("COLUMN_TYPE", this.columnType);
        }
        if (this.function != null) {
            jsonObject.put("FUNCTION", this.function);
        }
        if (this.format != null) {
            jsonObject.put("FORMAT", this.format);
        }
        // These flags and the precedence are primitives and are always written. The column type is
        // put again here after its earlier conditional put, and this later put decides what the
        // key holds.
        jsonObject.put("IS_FORMULA_COLUMN", this.isFormulaColumn);
        jsonObject.put("IS_CHART_COLUMN", this.isChartColumn);
        jsonObject.put("COLUMN_TYPE", this.columnType);
        jsonObject.put("ORDER_OF_PRECEDENCE", this.orderOfPrecedence);
        return jsonObject;
    }
}
