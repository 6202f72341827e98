/*
 * Declares how the data of a meta is placed into a data processor, and how that processor's store
 * is released afterwards. Instances come from CEDataOperatorFactory, which returns null for any
 * processor other than the in-memory one, so callers must check for null.
 */
package com.zoho.nlp.computationengine.dataoperator;

import com.zoho.nlp.computationengine.PreLoadDataStatus;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;

import java.sql.SQLException;

/**
 * Makes the data of a meta available to a data processor, and releases the processor's store.
 */
public abstract class CEDataOperator {

    /**
     * Fills the given processor with the meta's data, using the connection details, the in-memory
     * cache and the preload status; any failure is reported as NLPException.
     */
    public abstract void populateData(Meta meta, DBDetails dBDetails, Object serviceContext, CEDataProcessor dataProcessor, CEInmemoryDataCache cEDataCache, PreLoadDataStatus preLoadDataStatus) throws NLPException;

    /**
     * Unlike the other two methods, failures here surface as SQLException rather than
     * NLPException.
     */
    public abstract void closeConnection(CEDataProcessor ceDataProcessor) throws SQLException;

    /**
     * Returns RAZData straight to the caller instead of filling a processor, since no processor is
     * passed in.
     */
    public abstract RAZData getDataIfChildTableInvolved(ComputationMeasure[] measures, ComputationDimension[] dimensions, ComputationCriteria[] criterias, DBDetails dBDetails, Object serviceContext, CEInmemoryDataCache cEDataCache) throws NLPException;
}
