/*
 * Holds one interpreted measure column: table, column and function, a formula flag and sort order.
 * It also holds analysis options: a window function and its span, forecast, trend, thresholds,
 * correlation settings and axis position. Names, spans, format and metadata are inherited fields,
 * which clone and the copy constructor read directly. Identity for equals and hashCode is the
 * table and column names ignoring case, the function instance and the axis position, and equals
 * also requires the window functions to match. The no-argument constructor starts sortType at
 * DEFAULT, and setSortType ignores null. toString adds forecast and trend details only when they
 * are set.
 */
package com.zoho.nlp.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.computationengine.Finder.CorrelationType;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class Measure extends Column implements IMeasure, ISortable {

    /**
     * equals compares this field through the holder's own equals, but hashCode leaves it out.
     */
    protected WindowFunctionHolder windowFunctionHolder;
    protected SortType sortType;
    protected Span windowFunctionSpan;
    protected NLPForecast forecast;
    protected RAZTrend trend;
    /**
     * setThreshold and the copy constructor both store the array reference as given, so any change
     * to its elements is seen by every measure holding that array.
     */
    protected Threshold[] threshold;
    /**
     * Boxed, so it stays null until setCorrelation is called.
     */
    protected Boolean isCorrelation;
    protected CorrelationType correlationType;
    /**
     * Unlike in Dimension, this field takes part in both equals and hashCode.
     */
    protected AxisPosition axisPosition;

    private static final Logger LOGGER = Logger.getLogger(Measure.class.getName());

    @Override
    public Boolean getCorrelation() {
        return isCorrelation;
    }

    public void setCorrelation(Boolean isCorrelation) {
        this.isCorrelation = isCorrelation;
    }

    @Override
    public CorrelationType getCorrelationType() {
        return correlationType;
    }

    public void setCorrelationType(CorrelationType correlationType) {
        this.correlationType = correlationType;
    }

    public Measure() {
        this.sortType = SortType.DEFAULT;
    }

    /**
     * Copies field values by reference, including the threshold array and the window function
     * span. Forecast, trend, correlation settings, axis position and column spans are not copied.
     * sortType is assigned directly, so a null source value stays null instead of falling back to
     * DEFAULT.
     */
    public Measure(Measure mea) {
        this.columnDetails = mea.columnDetails;
        this.columnName = mea.columnName;
        this.function = mea.function;
        this.windowFunctionHolder = mea.windowFunctionHolder;
        this.tableName = mea.tableName;
        this.isFormulaColumn = mea.isFormulaColumn;
        this.sortType = mea.sortType;
        this.columnType = mea.columnType;
        this.windowFunctionSpan = mea.windowFunctionSpan;
        this.threshold = mea.threshold;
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
    public void setWindowFunction(WindowFunctionHolder windowFunctionHolder) {
        this.windowFunctionHolder = windowFunctionHolder;
    }
    
    @Override
    public void setTableName(String table) {
        this.tableName = table;
    }

    @Override
    public void setFormulaColumnStatus(Boolean isFormulaColumn) {
        this.isFormulaColumn = isFormulaColumn;
    }

    public void setWindowFunctionSpan(Span span) {
        this.windowFunctionSpan = span;
    }
    
    /**
     * A null argument is ignored and the current value is kept, which is DEFAULT for a fresh
     * measure.
     */
    public void setSortType(SortType sortType) {
        if (sortType != null) {
            this.sortType = sortType;
        }
    }

    @Override
    public void setColumnType(ColumnType type) {
        this.columnType = type;
    }

    @Override
    public WindowFunctionHolder getWindowFunction() {
        return windowFunctionHolder;
    }

    @Override
    public SortType getSortType() {
        return this.sortType;
    }

    @Override
    public ColumnType getColumnType() {
        return columnType;
    }

    public Span getWindowFunctionSpan() {
        return windowFunctionSpan;
    }

    @Override
    public NLPForecast getForecast() {
        return forecast;
    }

    public void setForecast(NLPForecast forecast) {
        this.forecast = forecast;
    }

    @Override
    public RAZTrend getTrend() {
        return trend;
    }

    public void setTrend(RAZTrend trend) {
        this.trend = trend;
    }

    public Threshold[] getThreshold() {
        return threshold;
    }

    public void setThreshold(Threshold[] threshold) {
        this.threshold = threshold;
    }

    /**
     * Window function holders match when both are null or equal, and fail when only one is set.
     * Function is compared by reference; axis position with Objects.equals. Formula flag, sort
     * type, forecast, trend and thresholds are not compared. Two null table names, or two null
     * column names, count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Measure) {
            Measure mea = (Measure) o;

            Boolean windowFunctionStasus = Boolean.TRUE;
            if (this.windowFunctionHolder != null && mea.windowFunctionHolder != null) {
                if (!this.windowFunctionHolder.equals(mea.windowFunctionHolder)) {
                    windowFunctionStasus = Boolean.FALSE;
                }
            } else if (this.windowFunctionHolder != null || mea.windowFunctionHolder != null) {
                windowFunctionStasus = Boolean.FALSE;
            }
            Boolean axisPositionStasus = Objects.equals(this.axisPosition, mea.axisPosition);
            // Example: tables "Sales" and "sales", column "Revenue" on both, the same Function
            // object, no window functions and both axis positions null give true. Giving only one
            // of them a window function makes the result false.
            return (mea.tableName == null ? this.tableName == null : mea.tableName.equalsIgnoreCase(this.tableName))
                    && (mea.columnName == null ? this.columnName == null : mea.columnName.equalsIgnoreCase(this.columnName)) && mea.function == this.function
                    && windowFunctionStasus
                    && axisPositionStasus ;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Leaves the window function holder out. Every hashed field is also compared by equals, so
        // equal measures still hash alike.
        int hash = 7;
        hash = 97 * hash + Dimension.caseInsensitiveHash(this.columnName);
        hash = 97 * hash + Objects.hashCode(this.function);
        hash = 97 * hash + Dimension.caseInsensitiveHash(this.tableName);
        hash = 97 * hash + Objects.hashCode(this.axisPosition);
        return hash;
    }

    @Override
    public String toString() {
        String newLine = System.getProperty("line.separator");
        StringBuilder mes = new StringBuilder();
        mes.append("Table Name: ").append(this.tableName).append(newLine);
        mes.append("Column Name: ").append(this.columnName).append(newLine);
        // Metadata must be set, because its synonyms are read here.
        mes.append("Column Synonyms: ").append(Arrays.toString(this.getMetaDataInformation().getSynonyms())).append(newLine);
        mes.append("Function: ").append(this.function).append(newLine);
        mes.append("isFormulaColumn: ").append(this.isFormulaColumn).append(newLine);
        mes.append("sortType: ").append(this.sortType).append(newLine);
        // The forecast line lists the range, the ignore-last range and the confidence, in that
        // order.
        if (forecast != null) {
            mes.append("Forecast: ").append("Range - ");
            mes.append(forecast.getForecastRange());
            mes.append(", Ignore Last - ");
            mes.append(forecast.getIgnoreLastRange());
            mes.append(", Confidence - ");
            mes.append(forecast.getConfidence());
            mes.append(newLine);
        }
        if (trend != null) {
            mes.append("Trend: ").append("Confidence - ");
            mes.append(trend.getConfidence());
            // Each filter part is added only when it is non-null, and the trend line always ends
            // with a line separator. Example: a filter with isMultipleOutput FALSE and no type or
            // rank adds only ", Output - Single".
            if (trend.getTrendFilter() != null) {
                if (trend.getTrendFilter().getTrendType() != null) {
                    mes.append(", Trend Type - ");
                    mes.append(trend.getTrendFilter().getTrendType());
                }
                if (trend.getTrendFilter().getIsMultipleOutput() != null) {
                    mes.append(", Output - ");
                    if (trend.getTrendFilter().getIsMultipleOutput()) {
                        mes.append("Multiple");
                    } else {
                        mes.append("Single");
                    }
                }
                if (trend.getTrendFilter().getRank() != null) {
                    mes.append(", Rank - ");
                    mes.append(trend.getTrendFilter().getRank());
                }
            }
            mes.append(newLine);
        }
        return mes.toString();
    }

    @Override
    public void setMetaDataInformation(MetaDataInfo columndetail) {
        this.columnDetails = columndetail;
    }

    @Override
    public MetaDataInfo getMetaDataInformation() {
        return this.columnDetails;
    }

    public AxisPosition getAxisPosition() {
        return axisPosition;
    }

    public void setAxisPosition(AxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // Follows the same pattern as Dimension.clone: builds a fresh measure through its setters
        // and copies only non-null fields, so any field that is skipped keeps its no-argument
        // default.
        Measure clnMes = new Measure();
        try {
            if (this.tableName != null) {
                clnMes.setTableName(this.tableName);
            }
            if (this.columnName != null) {
                clnMes.setColumnName(this.columnName);
            }

            if (this.columnType != null) {
                clnMes.setColumnType(this.columnType);
            }

            if (this.sortType != null) {
                clnMes.setSortType(this.sortType);
            }

            if (this.isFormulaColumn != null) {
                clnMes.setFormulaColumnStatus(this.isFormulaColumn);
            }

            if (this.function != null) {
                clnMes.setFunction(this.function);
            }
            // The window function holder is passed as the same reference, not duplicated.
            if (this.windowFunctionHolder != null) {
                clnMes.setWindowFunction(this.windowFunctionHolder);
            }
            if (this.nlpColumnMiscProp != null) {
                clnMes.setNLPColumnMiscProp(this.nlpColumnMiscProp);
            }
            if (this.format != null) {
                clnMes.setFormat(this.format);
            }
            // Rebuilds each span from its start, end, type and probability, so the clone gets its
            // own Span objects.
            if (this.windowFunctionSpan != null) {
                clnMes.setWindowFunctionSpan(new Span(this.windowFunctionSpan.getStart(), this.windowFunctionSpan.getEnd(), this.windowFunctionSpan.getType(), this.windowFunctionSpan.getProb()));
            }
            if (this.columnFunctionSpan != null) {
                clnMes.setColumnFunctionSpan(new Span(this.columnFunctionSpan.getStart(), this.columnFunctionSpan.getEnd(), this.columnFunctionSpan.getType(), this.columnFunctionSpan.getProb()));
            }
            if (this.columnSpan != null) {
                clnMes.setColumnSpan(new Span(this.columnSpan.getStart(), this.columnSpan.getEnd(), this.columnSpan.getType(), this.columnSpan.getProb()));
            }
            // Metadata is duplicated through its own clone, unlike the function and the window
            // function holder above.
            if (this.columnDetails != null) {
                clnMes.setMetaDataInformation(this.columnDetails.clone());
            }
            // Forecast, trend, thresholds, correlation settings and axis position are not set
            // above, so the clone leaves them null.
            return clnMes;
        } catch (Exception ex) {
            // Any exception during copying is logged at SEVERE and the method returns null instead
            // of a clone, so callers must check for null.
            LOGGER.log(Level.SEVERE, "Exception occured while cloning measure so returning null", ex);
        }
        return null;
    }

}
