package com.zoho.nlp.dataholder;

import com.zoho.nlp.computationengine.Finder.CorrelationType;
import com.zoho.nlp.function.WindowFunctionHolder;

/**
 * A column that is aggregated, with the window function, forecast and trend asked for on it.
 */
public interface IMeasure extends IColumn {

    void setWindowFunction(WindowFunctionHolder windowFunctionHolder);

    WindowFunctionHolder getWindowFunction();

    NLPForecast getForecast();

    RAZTrend getTrend();

    /**
     * Whether a correlation was asked for on this measure; null when the measure carries no such
     * setting.
     */
    default Boolean getCorrelation() {
        return null;
    }

    /**
     * The kind of correlation asked for; null when the measure carries no such setting.
     */
    default CorrelationType getCorrelationType() {
        return null;
    }
}
