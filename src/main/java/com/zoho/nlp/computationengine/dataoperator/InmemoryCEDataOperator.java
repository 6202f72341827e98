/*
 * Loads query data into in-memory tables and reuses them through a cache keyed by Meta. Both
 * constructors get an InmemoryDataHandler for the processor, open a connection and store its DB
 * properties on the processor; populateData relies on those properties. On a cache miss,
 * populateData creates a table with a random name, fetches rows from the analytics data provider,
 * inserts them and maps the Meta to that table. The tracer records cache hits and timings
 * throughout. getDataIfChildTableInvolved fetches the same kind of data but returns it directly,
 * and closeConnection closes the SQLite connection kept in the processor's properties.
 */
package com.zoho.nlp.computationengine.dataoperator;

import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.computationengine.PreLoadDataStatus;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.DBProperties;
import com.zoho.nlp.computationengine.datahandler.InmemoryDataHandler;
import com.zoho.nlp.computationengine.datahandler.SQLiteDBProperties;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.CEInmemoryDataProcessor;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.computationengine.helper.ComputationColumnUtil;
import com.zoho.nlp.computationengine.helper.MetaOperation;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.Function;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.trace.StringTrace;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InmemoryCEDataOperator extends CEDataOperator{
    private static final Logger LOGGER = Logger.getLogger(InmemoryCEDataOperator.class.getName());
    /**
     * Receives method-action traces and stats from populateData; both constructors assign it
     * before any step that can fail.
     */
    private InsightsTracer insightsTracer;
    
    /**
     * If the handler throws NLPException, it is only logged, so the object is still built but the
     * processor's properties may stay unset.
     */
    public InmemoryCEDataOperator(CEInmemoryDataProcessor inmemoryDataProcessor, InsightsTracer insightsTracer) {
        try {
            this.insightsTracer = insightsTracer;
            InmemoryDataHandler inmemoryDataHandler = InmemoryDataHandler.getInstance(inmemoryDataProcessor);
            Connection connection = inmemoryDataHandler.createConnection();
            inmemoryDataProcessor.setProperties(inmemoryDataHandler.getBProperties(connection));
        } catch (NLPException ex) {
            LOGGER.log(Level.SEVERE, "Exception while creating in-memory connection", ex);
        }
    }

    /**
     * Same as the other constructor, but with a fresh InsightsTracer.
     */
    public InmemoryCEDataOperator(CEInmemoryDataProcessor inmemoryDataProcessor) {
        try {
            this.insightsTracer = new InsightsTracer();
            InmemoryDataHandler inmemoryDataHandler = InmemoryDataHandler.getInstance(inmemoryDataProcessor);
            Connection connection = inmemoryDataHandler.createConnection();
            inmemoryDataProcessor.setProperties(inmemoryDataHandler.getBProperties(connection));
        } catch (NLPException ex) {
            LOGGER.log(Level.SEVERE, "Exception while creating in-memory connection", ex);
        }
    }

    /**
     * Work happens only for a CEInmemoryDataProcessor with a non-null handler; otherwise the
     * method returns after the start trace without touching the cache.
     */
    @Override
    public void populateData(Meta meta, DBDetails dBDetails, Object serviceContext, CEDataProcessor dataProcessor, CEInmemoryDataCache cEDataCache, PreLoadDataStatus preLoadDataStatus) throws NLPException {
        insightsTracer.startMethodAction("Populate Data", new StringTrace(""));
        InmemoryDataHandler inmemoryDataHandler = null; 
        if(dataProcessor instanceof CEInmemoryDataProcessor) {
            inmemoryDataHandler = InmemoryDataHandler.getInstance(dataProcessor);
            if (inmemoryDataHandler != null) {
                Meta storedMeta = null;
                // Exact-match lookup comes first. On a hit, the new Meta is mapped to the stored
                // table's name, so later lookups with this Meta find it directly.
                storedMeta = MetaOperation.getMetaIfEqual(cEDataCache.getMetaTableMap().keySet(), meta);
                if (storedMeta != null) {
                    cEDataCache.addDataInMetaTableMap(meta, cEDataCache.getTableName(storedMeta));
                    insightsTracer.updateStats("CE_CACHE_TABLES", new IntegerStats(1, false,Operation.UPDATE));
                    insightsTracer.addMessageAction("Populate Data", new StringTrace("Meta Served from Cache"));
                    insightsTracer.endMethodAction("Populate Data", new StringTrace(""));
                    return;
                }
                // Second lookup through MetaOperation.getMetaIfSubset; a hit is handled exactly
                // like an exact match, mapping the request to the stored table.
                storedMeta = MetaOperation.getMetaIfSubset(cEDataCache.getMetaTableMap().keySet(), meta);
                if (storedMeta != null) {
                    cEDataCache.addDataInMetaTableMap(meta, cEDataCache.getTableName(storedMeta));
                    insightsTracer.updateStats("CE_CACHE_TABLES", new IntegerStats(1, false,Operation.UPDATE));
                    insightsTracer.addMessageAction("Populate Data", new StringTrace("Meta Served from Cache"));
                    insightsTracer.endMethodAction("Populate Data", new StringTrace(""));
                    return;
                }
                try {
                    // A random UUID gives each cache miss its own table, so two populations never
                    // collide on a name.
                    String sqliteTableName = constructTableName(meta);
                    Long startCreateTable = System.currentTimeMillis();
                    // The table is created before any data is fetched. The Meta is recorded in the
                    // cache only after a successful insert, so a null fetch leaves this table
                    // unmapped.
                    inmemoryDataHandler.createTable(((CEInmemoryDataProcessor)dataProcessor).getProperties(), sqliteTableName, meta);
                    Long endCreateTable = System.currentTimeMillis();
                    // This Function is com.zoho.nlp.stats.Function, not the computation-engine
                    // enum; AVERAGE asks the tracer to average the timings.
                    insightsTracer.updateStats("TABLES_CREATED_AVG_TIME", new LongStats(endCreateTable-startCreateTable, true, Operation.UPDATE, Function.AVERAGE));
                    ComputationMeasure[] measures = meta.getMeasures();
                    ComputationDimension[] dimensions = meta.getDimensions();
                    ComputationCriteria[] criteria = meta.getCriteria();
                    // Converts the engine's columns and criteria into the RAZ forms the data
                    // provider accepts, resolved against dBDetails.
                    Measure[] razMeasures = ComputationColumnUtil.getRAZMeasures(measures, dBDetails);
                    Dimension[] razDimensions = ComputationColumnUtil.getRAZDimensions(dimensions, dBDetails);
                    Criteria[] razCriteria = ComputationColumnUtil.getRAZCriteria(criteria, dBDetails);
                    AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
                    RAZData razData = null;
                    // With no provider, razData stays null and nothing is inserted or cached.
                    if(razDataProvider != null) {
                        try {
                            logFunctionMetaString(razMeasures, razDimensions);
                            long preLoadDataStart = System.currentTimeMillis();
                            razData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext);
                            long preLoadDataEnd = System.currentTimeMillis();
                            LOGGER.log(Level.INFO, "Time Taken for Data Fetch: {0}", (preLoadDataEnd - preLoadDataStart));
                            insightsTracer.updateStats("GET_DATA_AVG_TIME", new LongStats(preLoadDataEnd - preLoadDataStart, true, Operation.UPDATE));
                        } catch (NLPException e) {
                            throw e;
                        }
                    }
                    if(razData != null) {
                        LOGGER.log(Level.INFO, "raz data not null");
                        // preLoadDataStatus is optional. A row count is set only for row-wise
                        // data, where it is the length of the data array.
                        if(preLoadDataStatus != null) {
                            preLoadDataStatus.setDataFetched(true);
                            if(razData instanceof DataRowWise) {
                                DataRowWise dataRowWise = (DataRowWise) razData;
                                preLoadDataStatus.setTotalRowFetched(dataRowWise.getData().length);
                            }
                        }
                        Long startInsertData = System.currentTimeMillis();
                        inmemoryDataHandler.insertData(((CEInmemoryDataProcessor)dataProcessor).getProperties(), sqliteTableName, dimensions, measures, razData);
                        // Added only after insertData returns, so a failed insert leaves the Meta
                        // unmapped.
                        cEDataCache.addDataInMetaTableMap(meta, sqliteTableName);
                        Long endInsertData = System.currentTimeMillis();
                        insightsTracer.updateStats("TABLES_CREATED_OR_INSERTED", new IntegerStats(1, false,Operation.UPDATE));
                        insightsTracer.updateStats("TABLES_INSERTED_AVG_TIME", new LongStats(endInsertData-startInsertData, true, Operation.UPDATE, Function.AVERAGE));
                        insightsTracer.addMessageAction("Populate Data", new StringTrace("Data has been fetched from Service"));
                    }
                    
                }catch(NLPException ex) {
                    // Only INSIGHTS_EXCEED_MAXDATA reaches the caller. Any other NLPException is
                    // swallowed and the method returns normally without a cache entry.
                    insightsTracer.exceptionEndMethodAction("Populate Data", new StringTrace(ex.getErrorMessage()));
                    if(ex.getErrorCode().equals(InsightExceptions.INSIGHTS_EXCEED_MAXDATA)) {
                        throw ex;
                    }
                }
                catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
                    // Also swallowed: the failure is logged and the request stays uncached.
                    insightsTracer.exceptionEndMethodAction("Populate Data", new StringTrace(ex.toString()));
                    LOGGER.log(Level.SEVERE, "Exception while populating data", ex);
                }
                // Reached on the normal path and after a swallowed exception.
                insightsTracer.endMethodAction("Populate Data", new StringTrace(""));
            }
        }
        
    }

    /**
     * Does nothing unless the processor is in-memory and holds SQLiteDBProperties with a non-null
     * connection. An SQLException from close propagates to the caller.
     */
    @Override
    public void closeConnection(CEDataProcessor ceDataProcessor) throws SQLException {
        DBProperties dbProperties = null;
        if(ceDataProcessor instanceof CEInmemoryDataProcessor) {
            dbProperties = ((CEInmemoryDataProcessor)ceDataProcessor).getProperties();
        }
        if (dbProperties instanceof SQLiteDBProperties && ((SQLiteDBProperties)dbProperties).getConnection() != null) {
            ((SQLiteDBProperties)dbProperties).getConnection().close();
            LOGGER.log(Level.INFO, "SQLite connection has been closed");
        }
    }
    
    /**
     * Builds the name from a random UUID with hyphens turned into underscores, e.g.
     * 123e4567-e89b-12d3-a456-426614174000 becomes Table_123e4567_e89b_12d3_a456_426614174000.
     * Returns null for a null Meta.
     */
    private String constructTableName(Meta meta) {
        if(meta != null) {
            UUID uuid = UUID.randomUUID();
            return "Table_"+uuid.toString().replaceAll("-", "_");
        }
        return null;
    }

    /**
     * Same conversion and fetch as populateData, but with no table, insert or cache use. Returns
     * null when no provider exists. Any exception, including an NLPException from the provider, is
     * wrapped in a new NLPException with GET_DATA_EXCEPTION.
     */
    @Override
    public RAZData getDataIfChildTableInvolved(ComputationMeasure[] measures, ComputationDimension[] dimensions, ComputationCriteria[] criterias, DBDetails dBDetails, Object serviceContext, CEInmemoryDataCache cEDataCache) throws NLPException {
        try {
            Measure[] razMeasures = ComputationColumnUtil.getRAZMeasures(measures, dBDetails);
            Dimension[] razDimensions = ComputationColumnUtil.getRAZDimensions(dimensions, dBDetails);
            Criteria[] razCriteria = ComputationColumnUtil.getRAZCriteria(criterias, dBDetails);
        AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
        RAZData razData = null;
        if(razDataProvider != null) {
                razData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext);
            }
        return razData;
        } catch (Exception ex) {
            throw new NLPException(ComputationEngineExceptions.GET_DATA_EXCEPTION,ex);
        }
    }
    
    /**
     * Logs the requested shape, dimension column types first and then measure functions, e.g. two
     * dimensions of types A and B plus a SUM measure give "A + B + SUM". Any exception is logged
     * as a warning so logging never stops the fetch.
     */
    private void logFunctionMetaString(Measure[] measures, Dimension[] dimensions) {
        try {
            StringBuilder metaBuilder = new StringBuilder();
            for (Dimension dimension : dimensions) {
                metaBuilder.append(dimension.getColumnType()).append(" + ");
            }
            for (Measure measure : measures) {
                metaBuilder.append(measure.getFunction()).append(" + ");
            }
            // A non-empty builder means at least one " + " was appended, so removing the last
            // three characters stays in range. When both arrays are empty, nothing is logged.
            if (metaBuilder.length() > 0) {
                // drop the trailing " + " separator
                metaBuilder.delete(metaBuilder.length() - 3, metaBuilder.length());
                LOGGER.log(Level.INFO, "Data Fetch Call for the Meta: {0}", metaBuilder.toString());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception occurred while logging function meta string", e);
        }
    }
}
