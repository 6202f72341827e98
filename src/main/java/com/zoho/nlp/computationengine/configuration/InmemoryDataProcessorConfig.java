package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;

/**
 * Settings of a query on the in-memory SQLite tables: the meta whose table is read, the cache that
 * maps metas to tables, the request configuration, and whether date cells come back formatted
 * (e.g. 202403 for March 2024) instead of in epoch milliseconds. The data operator that loaded the
 * tables is kept as its base type.
 */
public class InmemoryDataProcessorConfig extends DataProcessorConfig {

    private Meta meta;
    private CEInmemoryDataCache cEDataCache;
    private CEConfiguration cNEngineConfiguration;
    private CEDataOperator inmemoryCEDataOperator;
    private boolean formatDateColumn = false;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public CEInmemoryDataCache getcEDataCache() {
        return cEDataCache;
    }

    public void setcEDataCache(CEInmemoryDataCache cEDataCache) {
        this.cEDataCache = cEDataCache;
    }

    public CEConfiguration getcNEngineConfiguration() {
        return cNEngineConfiguration;
    }

    public void setcNEngineConfiguration(CEConfiguration cNEngineConfiguration) {
        this.cNEngineConfiguration = cNEngineConfiguration;
    }

    public void setInmemoryCEDataOperator(CEDataOperator inmemoryCEDataOperator) {
        this.inmemoryCEDataOperator = inmemoryCEDataOperator;
    }

    public boolean isFormatDateColumn() {
        return formatDateColumn;
    }

    public void setFormatDateColumn(boolean formatDateColumn) {
        this.formatDateColumn = formatDateColumn;
    }
}
