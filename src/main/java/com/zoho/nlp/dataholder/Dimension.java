/*
 * Holds one interpreted dimension column: its table, column and function, a formula flag and sort
 * order, column and usage types, a narration flag and an axis position, alongside the metadata and
 * text spans it inherits. equals and hashCode treat the table and column names (ignoring case)
 * plus the function instance as identity. The static caseInsensitiveHash folds names so that equal
 * names hash alike, and EntityInfo and Measure reuse it. The no-argument constructor starts
 * sortType at DEFAULT, and setSortType ignores null, so no setter clears it. clone and the copy
 * constructor each carry over a fixed subset of the fields.
 */
package com.zoho.nlp.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class Dimension extends Column implements IDimension, ISortable {

    protected SortType sortType;
    protected Boolean isTable;
    /**
     * The copy constructor copies this field directly, while clone derives it from columnType
     * through setColumnType.
     */
    protected ColumnType usageType;
    protected Boolean ignoreNarration;
	protected AxisPosition axisPosition;
    /** Whether the column holds personal data; the interpreted query marks none, so it stays false. */
    protected boolean isPIIColumn;
    
    private static final Logger LOGGER = Logger.getLogger(Dimension.class.getName());

    public Dimension() {
        this.sortType = SortType.DEFAULT;
    }

    /**
     * Copies field values by reference, so the source and the copy share the same metadata and
     * function objects. Axis position, the narration flag, the PII flag and spans are not copied.
     * sortType is assigned directly, which skips setSortType's null check, so a null source value
     * stays null.
     */
    public Dimension(Dimension dim) {
        this.columnDetails = dim.columnDetails;
        this.columnName = dim.columnName;
        this.function = dim.function;
        this.tableName = dim.tableName;
        this.isFormulaColumn = dim.isFormulaColumn;
        this.sortType = dim.sortType;
        this.columnType = dim.columnType;
        this.usageType = dim.usageType;
    }
    
    public Boolean getIgnoreNarration() {
        return ignoreNarration;
    }

    public void setIgnoreNarration(Boolean ignoreNarration) {
        this.ignoreNarration = ignoreNarration;
    }

    public boolean isPIIColumn() {
        return isPIIColumn;
    }

    @Override
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void setFunction(Function function) {
        this.function = function;
    }

    @Override
    public void setTableName(String table) {
        this.tableName = table;
    }

    @Override
    public void setFormulaColumnStatus(Boolean isFormulaColumn) {
        this.isFormulaColumn = isFormulaColumn;
    }

    @Override
    public void setColumnType(ColumnType type) {
        this.columnType = type;
        // usage type follows the column type unless set separately afterwards
        this.usageType = type;
    }

    public void setUsageType(ColumnType type) {
        this.usageType = type;
    }

    public ColumnType getUsageType() {
        return usageType;
    }

    public void setSortType(SortType sortType) {
        if (sortType != null) {
            this.sortType = sortType;
        }
    }

    @Override
    public SortType getSortType() {
        return this.sortType;
    }

    /**
     * Table and column names match ignoring case, and two null column names count as equal.
     * Function is compared by reference. Sort type, usage type and axis position are not compared.
     * Two null table names count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Dimension) {
            Dimension dim = (Dimension) o;
            // Example: tables "Sales" and "SALES", columns "Region" and "region" and the same
            // Function object give true. Two separate Function instances give false, because ==
            // compares references.
            return (dim.tableName == null ? this.tableName == null : dim.tableName.equalsIgnoreCase(this.tableName)) && (dim.columnName == null && this.columnName == null ||
                    dim.columnName != null && this.columnName != null && dim.columnName.equalsIgnoreCase(this.columnName)) && dim.function == this.function;
        }
        return false;
    }

	public AxisPosition getAxisPosition() {
		return axisPosition;
	}

	public void setAxisPosition(AxisPosition axisPosition) {
		this.axisPosition = axisPosition;
	}

    @Override
    public int hashCode() {
        // Combines the column, function and table with multiplier 37. Names pass through
        // caseInsensitiveHash, so "Region" and "REGION" hash alike, as equals requires.
        int hash = 7;
        hash = 37 * hash + caseInsensitiveHash(this.columnName);
        hash = 37 * hash + Objects.hashCode(this.function);
        hash = 37 * hash + caseInsensitiveHash(this.tableName);
        return hash;
    }

    /**
     * Folds each char upper then lower, as String.equalsIgnoreCase does, so strings that method
     * calls equal get the same value. A null string gives 0. Example: "Ab" gives 31*97+98 = 3105,
     * and so do "aB" and "ab".
     */
    public static int caseInsensitiveHash(String value) {
        if (value == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < value.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        // Writes one "label: value" line per field using the platform line separator. Metadata
        // must be set, because getSynonyms is called on it.
        String newLine = System.getProperty("line.separator");
        StringBuilder dim = new StringBuilder();
        dim.append("Table Name: ").append(this.tableName).append(newLine);
        dim.append("Column Name: ").append(this.columnName).append(newLine);
        dim.append("Column Synonyms: ").append(Arrays.toString(this.getMetaDataInformation().getSynonyms())).append(newLine);
        dim.append("Function: ").append(this.function).append(newLine);
        dim.append("isFormulaColumn: ").append(this.isFormulaColumn).append(newLine);
        dim.append("sortType: ").append(this.sortType).append(newLine);
        return dim.toString();
    }

    @Override
    public void setMetaDataInformation(MetaDataInfo columndetail) {
        this.columnDetails = columndetail;
    }

    @Override
    public MetaDataInfo getMetaDataInformation() {
        return this.columnDetails;
    }

    @Override
    public List<Span> getSpans() {

        // Appends the function span, when there is one, to the list the parent returns, so callers
        // receive the column and function spans together.
        List<Span> spans = super.getSpans();

        if (this.getColumnFunctionSpan() != null) {
            spans.add(this.getColumnFunctionSpan());
        }
        return spans;
    }

    @Override
    public void setSpans(java.util.function.Function<Span, Span> spanMapperFn) {
        // The parent remaps its own spans first. The function span is then passed through the same
        // mapper, so every span gets the same mapping.
        super.setSpans(spanMapperFn);
        if (this.getColumnFunctionSpan() != null) {
            Span functionSpan = this.getColumnFunctionSpan();
            Span newColumnSpan = spanMapperFn.apply(functionSpan);
            this.setColumnFunctionSpan(newColumnSpan);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh dimension through its setters and copies only non-null fields, so any
        // field that is skipped keeps its no-argument default, such as sortType DEFAULT.
        Dimension clnDim = new Dimension();
        try {
            if (this.tableName != null) {
                clnDim.setTableName(this.tableName);
            }
            if (this.columnName != null) {
                clnDim.setColumnName(this.columnName);
            }
            if (this.columnType != null) {
                // setColumnType also sets usageType, so the clone's usage type equals the source's
                // columnType, not its usageType.
                clnDim.setColumnType(this.columnType);
            }

            if (this.sortType != null) {
                clnDim.setSortType(this.sortType);
            }
            if (this.isFormulaColumn != null) {
                clnDim.setFormulaColumnStatus(this.isFormulaColumn);
            }

            if (this.function != null) {
                clnDim.setFunction(this.function);
            }

            if (this.nlpColumnMiscProp != null) {
                clnDim.setNLPColumnMiscProp(this.nlpColumnMiscProp);
            }
            if (this.format != null) {
                clnDim.setFormat(this.format);
            }
            // Rebuilds each span from its start, end, type and probability, so the clone gets its
            // own Span objects.
            if (this.columnFunctionSpan != null) {
                clnDim.setColumnFunctionSpan(new Span(this.columnFunctionSpan.getStart(), this.columnFunctionSpan.getEnd(), this.columnFunctionSpan.getType(), this.columnFunctionSpan.getProb()));
            }
            if (this.columnSpan != null) {
                clnDim.setColumnSpan(new Span(this.columnSpan.getStart(), this.columnSpan.getEnd(), this.columnSpan.getType(), this.columnSpan.getProb()));
            }
            // Metadata is duplicated through its own clone, while the function is passed as the
            // same reference.
            if (this.columnDetails != null) {
                clnDim.setMetaDataInformation(this.columnDetails.clone());
            }
            return clnDim;
        } catch (Exception ex) {
            // Any exception during copying is logged at SEVERE and the method returns null instead
            // of throwing, so callers must check for null.
            LOGGER.log(Level.SEVERE, "Exception occured while cloning dimension so returning null", ex);
        }
        return null;
    }
}
