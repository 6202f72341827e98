package com.zoho.nlp.computationengine.dataoperator;

import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.CEInmemoryDataProcessor;
import com.zoho.nlp.insights.trace.InsightsTracer;

/**
 * Picks the data operator that fits a data processor. Only the in-memory processor has one; for
 * any other processor the data is already in place and null is returned.
 */
public class CEDataOperatorFactory {

    public static CEDataOperator getCEDataOperator(CEDataProcessor dataProcessor, InsightsTracer insightsTracer) {
        if (dataProcessor instanceof CEInmemoryDataProcessor) {
            return new InmemoryCEDataOperator((CEInmemoryDataProcessor) dataProcessor, insightsTracer);
        }
        return null;
    }
}
