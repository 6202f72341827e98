/*
 * A measure column for insights. It extends InsightColumn with a window function, a rank score and
 * an array of thresholds. The window function is part of its identity: it takes part in equals,
 * hashCode, toString and the JSON form. Rank score and thresholds are plain carried values that
 * none of these use. Forecast and trend are not supported and always come back as null.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.NLPForecast;
import com.zoho.nlp.dataholder.RAZTrend;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InsightMeasure extends InsightColumn implements IMeasure{

    /**
     * Null means the measure has no window function. The rank score starts at 0.0, and the
     * thresholds stay null until setThresholds is called.
     */
    WindowFunctionHolder windowFunctionHolder = null;
	Double rankScore = 0.0;
    Threshold thresholdArray[];
    
    protected static final Logger LOGGER = Logger.getLogger(InsightMeasure.class.getName());

    public InsightMeasure(Long clusterID, Long tableID, Long columnID,
            String tableName, String columnName, ColumnType columnType, Function function) {
        this(clusterID, tableID, columnID, tableName, columnName, columnType, function, false);
    }
    
    public InsightMeasure(Long clusterID, Long tableID, Long columnID,
            String tableName, String columnName, ColumnType columnType, Function function, boolean isFormulaColumn) {
        super(clusterID, tableID, columnID, tableName, columnName, columnType,function, isFormulaColumn);
    }

    public InsightMeasure(Long clusterID, Long tableID, Long columnID,
            String tableName, String columnName, ColumnType columnType, Function function, boolean isFormulaColumn,
            InsightColumnPriority colPriority, boolean isPIIColumn) {
        super(clusterID, tableID, columnID, tableName, columnName, columnType, function, isFormulaColumn, colPriority, isPIIColumn);
    }
    
    /**
     * Like window changes, changing function alters hashCode and equals, so do it before the
     * measure is put into a hash-based collection.
     */
    public void setFunction(Function function) {
        this.function = function;
    }
    
    @Override
    public void setWindowFunction(WindowFunctionHolder windowFunctionHolder) {
        this.windowFunctionHolder = windowFunctionHolder;
    }
    
    @Override
    public WindowFunctionHolder getWindowFunction() {
        return this.windowFunctionHolder;
    }
    
    public Double getRankScore() {
		return rankScore;
	}
    
	public void setRankScore(Double rankScore) {
		this.rankScore = rankScore;
	}
    
	/**
	 * The stored array itself is returned and kept, with no copy made in either direction.
	 */
	public Threshold[] getThresholds() {
		return thresholdArray;
	}
	
	public void setThresholds(Threshold[] thresholdArray) {
		this.thresholdArray = thresholdArray;
	}
    
    /**
     * The copy shares the same window function holder object and copies format and synonymUsed.
     * The rank score and thresholds are not copied, so the clone starts at 0.0 with null
     * thresholds. On any exception the method logs it and returns null.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            
            InsightMeasure clonedInsightMeasure = new InsightMeasure(clusterID,
                    tableID, columnID, tableName, columnName, columnType,
                    function, isFormulaColumn, colPriority, isPIIColumn);
            
            clonedInsightMeasure.setWindowFunction(this.windowFunctionHolder);
            
            clonedInsightMeasure.setFormat(this.getFormat());
            clonedInsightMeasure.setSynonymUsed(this.synonymUsed);
            return clonedInsightMeasure;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while cloning InsightMeasure so returning null", e);
        }
        return null;
    }
    
    /**
     * Joins the window function type, the function and the column name with underscores and leaves
     * out any part that is null. For example, with only a function set, the result is the function
     * text, an underscore and the column name.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (windowFunctionHolder != null) {
            sb.append(windowFunctionHolder.getWindowFunctionType().toString()).append("_");
        }
        if (function != null) {
            sb.append(function.toString()).append("_");
        }
        sb.append(columnName);
        return sb.toString();
	}

    /**
     * Always null here, as is getTrend.
     */
    @Override
    public NLPForecast getForecast(){
        return null;
    }

    @Override
    public RAZTrend getTrend(){
        return null;
    }    
    
    /**
     * The dimension-style hash with windowFunctionHolder added, which matches the extra check in
     * equals.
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
        hash = 37 * hash + Objects.hashCode(this.windowFunctionHolder);
        return hash;
    }

    /**
     * Compares the same fields as InsightDimension, with columnType and function checked by
     * identity, and then the window function. Rank score and thresholds do not affect equality.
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
        final InsightMeasure other = (InsightMeasure) obj;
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
        if (this.function != other.function) {
            return false;
        }
        
        // Two null holders count as equal. If only one side is null they are not equal, and
        // otherwise the holders' own equals decides.
        if (this.windowFunctionHolder != null) {
            if (other.windowFunctionHolder == null) {
                return false;
            }
            if (!this.windowFunctionHolder.equals(other.windowFunctionHolder)) {
                return false;
            }
        } else if (other.windowFunctionHolder != null) {
            return false;
        }
        return true;
    }
    
    /**
     * Adds the WINDOW_FUNCTION key to the parent's JSON only when a window function is set, so the
     * key is absent otherwise.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = super.toJSONObject();
        if (windowFunctionHolder != null) {
            jsonObject.put("WINDOW_FUNCTION", windowFunctionHolder.toJSONObject());
        }
        return jsonObject;
    }

}
