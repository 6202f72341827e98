/*
 * Checks NLPDMLRUCache's removal rules. Dropping a database id removes only that database's
 * clusters. Storing a database or column data holder again under the same id, with a memory size
 * at the threshold, leaves nothing cached for that id.
 */
package com.zoho.nlp.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.datamodel.DataModelConstants;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPDataBase;

import java.util.HashMap;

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

        // The replacement reports getApproxMem equal to DEFAULT_THRESHOLD_MEM_FOR_META, and after
        // storing it nothing is returned for id 7: neither the old entry nor the new one stays.
        cache.storeNLPDataBase(new NLPDataBase(7L) {
            @Override
            public long getApproxMem() {
                return DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_META;
            }
        }, 7L);

        assertNull(cache.getNLPDataBase(7L));
    }

    @Test
    public void columnDataStoredAgainPastTheThresholdDropsTheOldHolder() {
        NLPDMLRUCache cache = new NLPDMLRUCache();
        cache.setColumnDataHolder(new ColumnDataHolder(new HashMap<>(), null, 0L, true, 0, 0, (short) 0, (short) 0, (short) 0, 0, 0), 7L);

        // This holder passes DEFAULT_THRESHOLD_MEM_FOR_DATA where the first holder passed 0, and
        // afterwards id 7 has no holder at all.
        cache.setColumnDataHolder(new ColumnDataHolder(new HashMap<>(), null, 0L, true,
                DataModelConstants.DEFAULT_THRESHOLD_MEM_FOR_DATA, 0, (short) 0, (short) 0, (short) 0, 0, 0), 7L);

        assertNull(cache.getColumnDataHolder(7L));
    }
}
