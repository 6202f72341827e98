/*
 * A dimension column for insights. It adds no data of its own: every constructor passes its
 * arguments on to InsightColumn, and the shorter constructor sets isFormulaColumn to false. The
 * class provides copying, a display name and value equality built from the column's IDs, names,
 * type and function.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightDimension extends InsightColumn implements IDimension{
    
    private static final Logger LOGGER = Logger.getLogger(InsightDimension.class.getName());
    
    public InsightDimension(Long clusterID, Long tableID, Long columnID, 
            String tableName, String columnName, ColumnType columnType, Function function) {
        this(clusterID, tableID, columnID, tableName, columnName, columnType, function, false);
    }
    
    public InsightDimension(Long clusterID, Long tableID, Long columnID, 
            String tableName, String columnName, ColumnType columnType, Function function, boolean isFormulaColumn) {
        super(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn);
    }

    public InsightDimension(Long clusterID, Long tableID, Long columnID,
            String tableName, String columnName, ColumnType columnType, Function function, boolean isFormulaColumn,
            InsightColumnPriority colPriority, boolean isPIIColumn) {
        super(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn, colPriority, isPIIColumn);
    }
    
    /**
     * function is part of hashCode and equals, so changing it on an instance already stored in a
     * hash-based collection means that instance can no longer be found there.
     */
    public void setFunction(Function function) {
        this.function = function;
    }

    /**
     * The copy uses the full constructor and then copies format and synonymUsed. Any exception is
     * logged and the method returns null instead of throwing, so callers must handle a null
     * result.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            InsightDimension clonedInsightDimension = new InsightDimension(clusterID, tableID, columnID, tableName, columnName, columnType,function, isFormulaColumn, colPriority, isPIIColumn);
            clonedInsightDimension.setFormat(this.getFormat());
            clonedInsightDimension.setSynonymUsed(this.synonymUsed);
            return clonedInsightDimension;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while cloning InsightDimension so returning null", e);
        }
        return null;
    }
    
    /**
     * The function text, an underscore and the column name. Without a function it is just the
     * column name.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if(function != null){
            sb.append(function.toString()).append("_");
        }
        sb.append(columnName);
            return sb.toString();
	}
    
    /**
     * Uses the same seven fields that equals compares, so equal dimensions hash the same.
     * Priority, PII flag, formula flag and format are not included.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 37 * hash + Objects.hashCode(this.clusterID);
        hash = 37 * hash + Objects.hashCode(this.tableID);
        hash = 37 * hash + Objects.hashCode(this.columnID);
        hash = 37 * hash + Objects.hashCode(this.tableName);
        hash = 37 * hash + Objects.hashCode(this.columnName);
        hash = 37 * hash + Objects.hashCode(this.columnType);
        hash = 37 * hash + Objects.hashCode(this.function);
        return hash;
    }

    /**
     * The getClass check means an instance of any other class, including a measure on the same
     * column, is never equal to a dimension. columnType and function are compared with !=, that is
     * by identity rather than by equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        final InsightColumn other = (InsightColumn) obj;
        
        if (!Objects.equals(this.tableName, other.tableName)) {
            return false;
        }
        if (!Objects.equals(this.columnName, other.columnName)) {
            return false;
        }
        if (!Objects.equals(this.clusterID, other.clusterID)) {
            return false;
        }
        if (!Objects.equals(this.tableID, other.tableID)) {
            return false;
        }
        if (!Objects.equals(this.columnID, other.columnID)) {
            return false;
        }
        if (this.columnType != other.columnType) {
            return false;
        }
        if(this.function != other.function) {
            return false;
        }
        return true;
    }

}
