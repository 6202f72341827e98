/*
 * Exercises the data model API against the demo model XML and against an inline XML. It lists
 * tables and columns through both the current DataModelAPI and the older raz API, limits
 * candidates by cluster and columns by a permission class, restores a model from a host cache, and
 * groups lookup-linked tables into one cluster. DataModelAPI calls and model loads run between
 * NLPThreadLocal.init and close. The tests change shared static state: the demo XML path,
 * RAZResource.useDefaultImplementations and the dynamic properties. Most of it is put back in
 * finally blocks. MapCache and NoCustomersPermission are plugged in by class name through dynamic
 * properties.
 */
package com.zoho.nlp.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.permission.PermissionsDefaultImpl;
import com.zoho.nlp.cache.NLPCache;
import com.zoho.nlp.cache.NLPDMLRUCacheHandler;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.DataModelRequestImpl;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The data model API on the demo data model (home/demo/datamodel.xml: Sales joined to Customers).
 */
public class DataModelAPITest {

    /** The host's shared cache, here a map of key|member to value. */
    public static class MapCache implements NLPCache {
        /**
         * Static, so every instance created from the class name shares one store, which the test
         * also reads directly.
         */
        static final Map<String, String> VALUES = new HashMap<>();

        @Override
        public String getCachedInfo(Object dbId, String key, String member) {
            // dbId is ignored, so entries of all databases share one key space.
            return VALUES.get(key + "|" + member);
        }

        @Override
        public Boolean cacheInfo(Object dbId, String key, String member, String value) {
            VALUES.put(key + "|" + member, value);
            return Boolean.TRUE;
        }

        @Override
        public Boolean dropCachedInfo(Object dbId, String key) {
            // Removes every member stored under the key; the trailing "|" keeps key "a" from also
            // removing entries of a key "ab".
            VALUES.keySet().removeIf(stored -> stored.startsWith(key + "|"));
            return Boolean.TRUE;
        }
    }

    /** A user who may not see the Customers table (cluster 1, table 2). */
    public static class NoCustomersPermission extends PermissionsDefaultImpl {
        @Override
        public IDHolder[] getAllowedTables(Object dbId, Long clusterId) {
            // Starts from the default permission's allowed tables and removes table id 2;
            // clusterId is passed through unchanged.
            List<IDHolder> allowed = new ArrayList<>();
            for (IDHolder table : super.getAllowedTables(dbId, clusterId)) {
                // Comparing with Long.valueOf(2L).equals avoids unboxing, so a table with a null
                // id is kept rather than throwing.
                if (!Long.valueOf(2L).equals(table.getTableID())) {
                    allowed.add(table);
                }
            }
            return allowed.toArray(new IDHolder[allowed.size()]);
        }
    }

    /**
     * Wraps the load in a thread-local scope and closes it in finally, so a failing load never
     * leaves the scope open.
     */
    private static DatabaseInterface load(DBDetails<Long> dbDetails) throws Exception {
        NLPThreadLocal.init();
        try {
            return DataModelHandler.getNLPDatabase(dbDetails);
        } finally {
            NLPThreadLocal.close();
        }
    }

    @Test
    public void bothAPIsListTheTablesAndColumnsOfTheDemoModel() throws Exception {
        RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
        DBDetails<Long> dbDetails = new DBDetails<Long>(DataModelConstants.DEFAULT_DB_ID);
        NLPThreadLocal.init();
        try {
            Set<String> tables = new HashSet<>();
            for (Pair<IDHolder, String> table : DataModelAPI.getAllTables(dbDetails)) {
                tables.add(table.getSecond());
            }
            assertEquals(new HashSet<>(Arrays.asList("Sales", "Customers")), tables);

            List<String> customerColumns = new ArrayList<>();
            // Cluster 1, table 2 is Customers; the names are compared as sets because column order
            // is not asserted.
            for (MetaDataInfo column : DataModelAPI.getAllColumnsFromTable(dbDetails, 1L, 2L)) {
                customerColumns.add(column.getColumnName());
            }
            assertEquals(new HashSet<>(Arrays.asList("Customer ID", "Customer Name", "City")), new HashSet<>(customerColumns));
        } finally {
            NLPThreadLocal.close();
        }

        // The older API reads the same file through DataModelRequestDemoImpl: the lookup column of
        // Sales joins Customers into the one cluster, so both tables are listed.
        Boolean useDefaults = RAZResource.useDefaultImplementations;
        // The flag is static and shared, so its old value is saved above and restored in finally.
        RAZResource.useDefaultImplementations = Boolean.TRUE;
        try {
            Set<String> olderTables = new HashSet<>();
            // The older API takes the raw db id and cluster 1, with the third argument left null.
            for (MetaDataInfo table : com.zoho.nlp.raz.datamodelapi.DataModelAPI.getAllTables(DataModelConstants.DEFAULT_DB_ID, 1L, null)) {
                olderTables.add(table.getTableName());
            }
            assertEquals(new HashSet<>(Arrays.asList("Sales", "Customers")), olderTables);
        } finally {
            RAZResource.useDefaultImplementations = useDefaults;
        }
    }

    @Test
    public void columnListsFollowTheAskedClustersAndTheUsersTables() throws Exception {
        RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
        DBDetails<Long> dbDetails = new DBDetails<Long>(DataModelConstants.DEFAULT_DB_ID);
        NLPThreadLocal.init();
        try {
            // Candidates by type in one request: the second call asks for another cluster.
            ColumnType regionType = DataModelHandler.getNLPDatabase(dbDetails).getAllClusters().get(1L).getTable(1L)
                    .getAllColumnDetails().get(101L).getColumnType();
            // The type comes from column 101 of table 1 in cluster 1, so cluster 1 must yield at
            // least one candidate of that type.
            Set<ColumnType> types = Collections.singleton(regionType);
            assertTrue(DataModelAPI.getMetaCandidatesByType(types, dbDetails, 1L).length > 0);
            // Cluster 99 is not in the demo model, so the same request gets an empty array rather
            // than an error.
            assertEquals(0, DataModelAPI.getMetaCandidatesByType(types, dbDetails, 99L).length);
        } finally {
            NLPThreadLocal.close();
        }

        NLPResource resource = NLPResourceManager.getNLPResource();
        Map<String, String> dynamicProps = resource.getDynamicPropValueMap();
        // The property map may be null, so a copy is edited and the earlier contents can be passed
        // back afterwards.
        HashMap<String, String> props = new HashMap<>(dynamicProps == null ? new HashMap<>() : dynamicProps);
        // Names the permission class that hides table 2, so the primary columns of that table must
        // come back empty.
        props.put("NLP_PERMISSION_CLASS", NoCustomersPermission.class.getName());
        resource.updateDynamicProp(props);
        NLPThreadLocal.init();
        try {
            // The primary column of a table the user may not see leaves no empty entry.
            assertEquals(0, DataModelAPI.getPrimaryColumns(dbDetails, 1L, 2L).length);
        } finally {
            NLPThreadLocal.close();
            // Restores the earlier properties so later tests do not run with table 2 hidden.
            resource.updateDynamicProp(new HashMap<>(dynamicProps == null ? new HashMap<>() : dynamicProps));
        }
    }

    @Test
    public void theHostCacheGivesTheModelBackWhenTheInMemoryStoreHasLostIt() throws Exception {
        NLPResource resource = NLPResourceManager.getNLPResource();
        Map<String, String> dynamicProps = resource.getDynamicPropValueMap();
        HashMap<String, String> props = new HashMap<>(dynamicProps == null ? new HashMap<>() : dynamicProps);
        // The test relies on both properties: MapCache as the host cache and secondary storage
        // switched on.
        props.put("NLP_CACHE_CLASS", MapCache.class.getName());
        props.put("RAZ_SECONDARY_STORAGE_ENABLED", "true");
        resource.updateDynamicProp(props);
        DBDetails<Long> dbDetails = new DBDetails<Long>(DataModelConstants.DEFAULT_DB_ID);
        try {
            RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
            // Starts with nothing stored, then the load from the file must also fill MapCache,
            // since it is later the only source.
            DataModelHandler.dropNLPDatabase(dbDetails);
            load(dbDetails);

            // Without the file and the in-memory copy, only the host cache can answer.
            NLPDMLRUCacheHandler.defaultLRUStorage.drop(dbDetails.getDbId());
            // A path to a missing file, so the model cannot be read from disk again.
            RAZConstants.demo_DM_XML_PATH = "home/demo/no_such_datamodel.xml";
            // Rebuilt from the strings in MapCache.VALUES; table 2 of cluster 1 still being
            // Customers shows the cached form kept the model's contents.
            DatabaseInterface fromHostCache = load(dbDetails);
            assertEquals("Customers", fromHostCache.getAllClusters().get(1L).getTable(2L).getTableName());
            // It is kept in memory again: the next request gets the same object.
            assertSame(fromHostCache, load(dbDetails));

            // Only MapCache.dropCachedInfo removes entries, so an empty map shows that dropping
            // the model drops its host cache keys too.
            DataModelHandler.dropNLPDatabase(dbDetails);
            assertTrue(MapCache.VALUES.isEmpty());
            RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
            // With nothing cached anywhere, the model is read from the file again and comes back
            // as a new object.
            assertNotSame(fromHostCache, load(dbDetails));
        } finally {
            // Resets the path, the properties and the stored model even after a failure, since all
            // three are shared with the other tests.
            RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
            resource.updateDynamicProp(new HashMap<>(dynamicProps == null ? new HashMap<>() : dynamicProps));
            DataModelHandler.dropNLPDatabase(dbDetails);
        }
    }

    @Test
    public void aTableWithTwoLookupsIntoOneParentStaysInTheModel() throws Exception {
        // Sales has two lookup columns, 101 and 102, whose PARENT_ID values point at columns 201
        // and 202 of Customers, so two joins link the same pair of tables.
        String xml = "<datamodel>\n"
                + "  <table TABLE_NAME=\"Customers\" TABLE_TYPE=\"TABLE\" TABLE_ID=\"2\">\n"
                + "    <column COLUMN_NAME=\"Customer ID\" COLUMN_ID=\"201\" TYPE_NAME=\"Auto Number\"/>\n"
                + "    <column COLUMN_NAME=\"Customer Name\" COLUMN_ID=\"202\" TYPE_NAME=\"Plain Text\"/>\n"
                + "  </table>\n"
                + "  <table TABLE_NAME=\"Sales\" TABLE_TYPE=\"TABLE\" TABLE_ID=\"1\">\n"
                + "    <column COLUMN_NAME=\"Customer ID\" COLUMN_ID=\"101\" TYPE_NAME=\"Lookup Column\" PARENT_ID=\"201\"/>\n"
                + "    <column COLUMN_NAME=\"Customer Name\" COLUMN_ID=\"102\" TYPE_NAME=\"Lookup Column\" PARENT_ID=\"202\"/>\n"
                + "  </table>\n"
                + "</datamodel>\n";
        // Parses the XML from memory and builds the database from the parsed tables, without the
        // demo file or a thread-local scope.
        NLPDataBase nlpDataBase = DataModelRequestImpl.getNLPDataBase(DataModelRequestImpl.getDMTablesFromXMLFile(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), 1L);
        // Both lookups join Sales to Customers: one cluster holds both tables.
        assertEquals(1, nlpDataBase.getAllClusters().size());
        Set<String> tableNames = new HashSet<>();
        // Both names under cluster 1 show that the second lookup neither dropped a table nor split
        // them into another cluster.
        for (NLPTable table : nlpDataBase.getAllClusters().get(1L).getAllTables().values()) {
            tableNames.add(table.getTableName());
        }
        assertEquals(new HashSet<>(Arrays.asList("Sales", "Customers")), tableNames);
    }
}
