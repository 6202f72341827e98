/*
 * Tests that the data model is built from XML and kept in a cache, that table, view and column
 * attributes come through from the XML, that permission checks of one database don't leak into
 * another within one request, and that a failed catalog fetch is not cached. The tests share
 * static settings, RAZConstants.demo_DM_XML_PATH, RAZResource.dynamicPropValueMap and
 * RAZResource.useDefaultImplementations; those that change them restore them in a finally block.
 * Each call to DataModelHandler.getNLPDatabase is wrapped in NLPThreadLocal.init and close.
 */
package com.zoho.nlp.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.dbdetails.DBDetails;
import com.sun.net.httpserver.HttpServer;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.DataModelRequestImpl;
import com.zoho.nlp.raz.NLPDataModelRequester;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.permissions.PermissionsInterface;
import com.zoho.nlp.raz.util.DataModelLoaderUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class DataModelHandlerTest {

    @Test
    public void demoDataModelIsLoadedAndServedFromTheCache() throws Exception {
        // The path is a static field, so it must be set before the first load, and it stays set
        // for later tests in the same JVM.
        RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
        // The default database ID is expected to give the demo model read from the XML path set
        // above.
        DBDetails<Long> dbDetails = new DBDetails<Long>(DataModelConstants.DEFAULT_DB_ID);

        DatabaseInterface first;
        // The thread-local is opened before the lookup and closed in finally, so a failing load
        // leaves no request state on this thread.
        NLPThreadLocal.init();
        try {
            first = DataModelHandler.getNLPDatabase(dbDetails);
        } finally {
            NLPThreadLocal.close();
        }
        // Cluster 1 of the demo model holds the Sales (table 1) and Customers (table 2) tables.
        NLPCluster cluster = first.getAllClusters().get(1L);
        assertNotNull(cluster);

        Set<String> tableNames = new HashSet<String>();
        for (NLPTable table : cluster.getAllTables().values()) {
            tableNames.add(table.getTableName());
        }
        // Comparing sets makes the check independent of the order in which tables are stored.
        assertEquals(new HashSet<String>(Arrays.asList("Sales", "Customers")), tableNames);

        NLPTable sales = cluster.getTable(1L);
        Set<String> salesColumns = new HashSet<String>();
        for (NLPColumn column : sales.getAllColumnDetails().values()) {
            salesColumns.add(column.getColumnName());
        }
        // All six columns of Sales must be read, including the one whose name has a space.
        assertEquals(new HashSet<String>(Arrays.asList("Region", "Product", "Order Date", "Sales", "Quantity", "Customer ID")), salesColumns);
        // The table's DEFAULT_MEASURE names the Sales column; its synonyms come from the XML.
        assertEquals(DefaultType.MEASURE, sales.getAllColumnDetails().get(104L).getDefaultType());
        // The synonyms come back as an array, so they are wrapped in a list to use contains.
        assertTrue(Arrays.asList(sales.getAllColumnDetails().get(104L).getSynonyms()).contains("revenue"));
        // Sales is joined to Customers through its PARENT_ID.
        assertTrue(sales.getParentTables().contains(cluster.getTable(2L)));

        // A new request finds the same model in the LRU store instead of reading the XML again.
        NLPThreadLocal.init();
        try {
            // assertSame checks identity: a second parse of the XML would give an equal but
            // different object and fail.
            assertSame(first, DataModelHandler.getNLPDatabase(dbDetails));
        } finally {
            NLPThreadLocal.close();
        }
    }

    /**
     * A view made from a table names the table as its parent; the table is loaded, the view is
     * not, and a column keeps the usage count of its XML.
     */
    @Test
    public void aViewOfATableAndAColumnUsageCountAreRead() throws Exception {
        // One plain table and one QUERY table whose PARENT_ID points at table 1.
        String xml = "<datamodel><cluster CLUSTER_ID=\"1\">"
                + "<table TABLE_NAME=\"Sales\" TABLE_TYPE=\"TABLE\" TABLE_ID=\"1\">"
                + "<column COLUMN_NAME=\"Region\" COLUMN_ID=\"101\" TYPE_NAME=\"Plain Text\" USAGE_COUNT=\"7\"/></table>"
                + "<table TABLE_NAME=\"East Sales\" TABLE_TYPE=\"QUERY\" TABLE_ID=\"3\" PARENT_ID=\"1\"/>"
                + "</cluster></datamodel>";
        // The XML is parsed from memory as database 1, without going through the cache.
        NLPCluster cluster = DataModelLoaderUtil.getNLPDatabaseFromXML(1L, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getAllClusters().get(1L);
        // The QUERY table with ID 3 is not among the loaded tables, so the count is 1.
        assertEquals(1, cluster.getAllTables().size());
        // USAGE_COUNT="7" on the column element becomes the column's usage count.
        assertEquals(7, cluster.getTable(1L).getAllColumnDetails().get(101L).getUsageCount());
    }

    @Test
    public void aTableKeepsTheFavouriteFlagAndUsageCountOfItsXml() throws Exception {
        String xml = "<datamodel><cluster CLUSTER_ID=\"1\">"
                + "<table TABLE_NAME=\"Sales\" TABLE_TYPE=\"TABLE\" TABLE_ID=\"1\" IS_FAVOURITE=\"true\" USAGE_COUNT=\"5\">"
                + "<column COLUMN_NAME=\"Region\" COLUMN_ID=\"101\" TYPE_NAME=\"Plain Text\"/></table>"
                + "</cluster></datamodel>";
        // IS_FAVOURITE and USAGE_COUNT are attributes of the table element here, not of its
        // column.
        NLPTable sales = DataModelLoaderUtil.getNLPDatabaseFromXML(1L, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getAllClusters().get(1L).getTable(1L);
        assertTrue(sales.isFavorite());
        assertEquals(5, sales.getUsageCount());
    }

    /** Permits everything in database 1 and nothing elsewhere. */
    public static class DatabaseOneRequester implements NLPDataModelRequester {
        /**
         * Only getPermissionDetails matters to the test, so the model lookups return null.
         */
        public NLPDataBase getNLPDataModel(Long dbID, HttpServletRequest request) {
            return null;
        }

        /**
         * Reports every database as unmodified.
         */
        public Boolean isDBModified(Long dbID, Long lastModifiedTime, HttpServletRequest request) {
            return Boolean.FALSE;
        }

        public NLPCluster getCluster(Long dbID, Long clusterID, HttpServletRequest request) {
            return null;
        }

        /**
         * The answer depends only on the dbID captured from this call, never on the IDHolder asked
         * about, so database 1 allows everything and any other database allows nothing.
         */
        public PermissionsInterface getPermissionDetails(Long dbID, HttpServletRequest request) {
            return new PermissionsInterface() {
                public Boolean isPermitted(IDHolder idHolder) {
                    return dbID == 1L;
                }

                public Boolean isAllViewAccessible() {
                    return dbID == 1L;
                }
            };
        }
    }

    @Test
    public void permissionsOfOneDatabaseDoNotDecideAnotherInTheSameRequest() throws Exception {
        Map<String, Object> attributes = new HashMap<String, Object>();
        // A dynamic proxy serves as the servlet request: setAttribute stores into the local map,
        // and any other method looks up its first argument in that map. That lets getAttribute see
        // whatever an earlier call in this request stored.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("setAttribute")
                        ? attributes.put((String) args[0], args[1]) : attributes.get((String) args[0]));
        // The flag is saved so finally can restore it for the other tests.
        Boolean useDefaults = RAZResource.useDefaultImplementations;
        // With defaults off, the handler takes the requester class named in
        // DATAMODEL_CREATOR_IMPL.
        RAZResource.useDefaultImplementations = Boolean.FALSE;
        RAZResource.dynamicPropValueMap.put("DATAMODEL_CREATOR_IMPL", DatabaseOneRequester.class.getName());
        try {
            // Table 1 of cluster 1, with no column.
            IDHolder sales = new IDHolder(1L, 1L, null);
            assertTrue(com.zoho.nlp.raz.DataModelHandler.isPermitted(sales, 1L, 1L, request));
            // The same request is used again for database 2, so any permission details stored for
            // database 1 during the first call must not decide this one.
            assertFalse(com.zoho.nlp.raz.DataModelHandler.isPermitted(sales, 2L, 1L, request));
        } finally {
            // Both statics are reset even when an assertion fails.
            RAZResource.dynamicPropValueMap.remove("DATAMODEL_CREATOR_IMPL");
            RAZResource.useDefaultImplementations = useDefaults;
        }
    }

    /**
     * The catalog service fails while a database's model is first fetched: the next request
     * fetches it again and gets its table, not an empty model kept from the failure.
     */
    @Test
    public void aFailedCatalogFetchIsNotKeptAsAnEmptyModel() throws Exception {
        // Catalog JSON with one view of type TABLE named Sales that has one Region column.
        byte[] catalog = ("{\"response\":{\"result\":{\"views\":[{\"tableType\":\"TABLE\",\"tableName\":\"Sales\","
                + "\"columns\":[{\"columnName\":\"Region\",\"typeName\":\"Plain Text\"}]}]}}}").getBytes(StandardCharsets.UTF_8);
        // The counter lets the handler fail only on the very first request.
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
        HttpServer service = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        service.createContext("/catalog", exchange -> {
            if (requests.getAndIncrement() == 0) {
                // A length of -1 sends the 503 with no body.
                exchange.sendResponseHeaders(503, -1);
            } else {
                exchange.sendResponseHeaders(200, catalog.length);
                exchange.getResponseBody().write(catalog);
            }
            // Closing the exchange ends the response; the client would wait without it.
            exchange.close();
        });
        service.start();
        // The URL is built from the port actually bound.
        RAZResource.dynamicPropValueMap.put("DATAMODEL_URL", "http://localhost:" + service.getAddress().getPort() + "/catalog");
        try {
            DataModelRequestImpl requester = new DataModelRequestImpl();
            // This first call meets the 503; its result is not checked.
            requester.getNLPDataModel(122L, (HttpServletRequest) null);
            // The second call must fetch again and find one cluster; a model cached from the
            // failed fetch would have none.
            assertEquals(1, requester.getNLPDataModel(122L, (HttpServletRequest) null).getAllClusters().size());
        } finally {
            RAZResource.dynamicPropValueMap.remove("DATAMODEL_URL");
            // stop(0) shuts the server down without waiting for open exchanges.
            service.stop(0);
        }
    }
}
