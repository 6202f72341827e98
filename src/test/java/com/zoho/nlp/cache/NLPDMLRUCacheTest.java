package com.zoho.nlp.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;

import org.junit.Test;

public class NLPDMLRUCacheTest {

    @Test
    public void droppingADatabaseDropsItsClustersButNotADatabaseWithALongerId() {
        NLPDMLRUCache cache = new NLPDMLRUCache();
        NLPCluster cluster = new NLPCluster(12L, 4L);
        cache.storeNLPCluster(cluster, 12L);
        cache.storeNLPCluster(new NLPCluster(123L, 4L), 123L);
        assertSame(cluster, cache.getNLPCluster(12L, 4L));

        cache.drop(12L);

        assertNull(cache.getNLPCluster(12L, 4L));
        assertNotNull(cache.getNLPCluster(123L, 4L));
    }

    @Test
    public void aDatabaseStoredAgainPastTheThresholdDropsTheOldOne() {
        NLPDMLRUCache cache = new NLPDMLRUCache();
        cache.storeNLPDataBase(new NLPDataBase(7L), 7L);

        cache.storeNLPDataBase(new NLPDataBase(7L) {
            @Override
            public long getApproxMem() {
                return DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_META;
            }
        }, 7L);

        assertNull(cache.getNLPDataBase(7L));
    }
}
