/*
 * Checks DataModelUtil permission lookups on the demo model, for both the whole default database
 * and a request limited to cluster 2. setUp sets the demo XML path and opens NLPThreadLocal before
 * each test, and tearDown closes it, so every test runs inside its own thread-local scope.
 */
package com.zoho.nlp.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.analytics.permission.NLPColumnWithProp;
import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Permission lookups on the demo data model (cluster 1: Sales table 1, Customers table 2) with
 * the default permission plug-in, which allows every table.
 */
public class DataModelUtilTest {

    /**
     * Column 104 of table 1 in cluster 1, the column that DataModelHandlerTest finds to be the
     * default measure of Sales.
     */
    private static final IDHolder SALES_AMOUNT = new IDHolder(1L, 1L, 104L);

    @Before
    public void setUp() {
        // The path is set before the thread-local opens, so the first model load in any test reads
        // the demo XML.
        RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
        NLPThreadLocal.init();
    }

    @After
    public void tearDown() {
        NLPThreadLocal.close();
    }

    @Test
    public void columnOfAllowedTableGetsEveryFunction() throws Exception {
        DBDetails<Long> wholeDatabase = new DBDetails<Long>(DataModelConstants.DEFAULT_DB_ID);
        // A permitted column gets a prop whose areAllFunctionsEligible is TRUE.
        NLPColumnWithProp prop = DataModelUtil.getPermittedOperationsForColumn(SALES_AMOUNT, Boolean.TRUE, Boolean.TRUE, wholeDatabase);
        assertNotNull(prop);
        assertEquals(Boolean.TRUE, prop.areAllFunctionsEligible());
        // Table 2, Customers, is also allowed with all operations.
        assertTrue(DataModelUtil.isTablePermittedWithAllOperations(new IDHolder(1L, 2L, null), Boolean.TRUE, Boolean.TRUE, wholeDatabase));
    }

    @Test
    public void tableMissingFromTheModelIsNotPermitted() throws Exception {
        DBDetails<Long> wholeDatabase = new DBDetails<Long>(DataModelConstants.DEFAULT_DB_ID);
        // Table 9 is not in the model, so the column lookup gives null rather than an empty prop,
        // and the table check gives false.
        assertNull(DataModelUtil.getPermittedOperationsForColumn(new IDHolder(1L, 9L, 901L), Boolean.TRUE, Boolean.TRUE, wholeDatabase));
        assertFalse(DataModelUtil.isTablePermittedWithAllOperations(new IDHolder(1L, 9L, null), Boolean.TRUE, Boolean.TRUE, wholeDatabase));
    }

    @Test
    public void requestOfAnotherClusterSeesTheColumnOnlyWithoutClusterRestriction() throws Exception {
        // The request names only cluster 2, and the demo model keeps table 1 in cluster 1.
        DBDetails<Long> otherCluster = new DBDetails<Long>(DataModelConstants.DEFAULT_DB_ID, new ClusterDetails[] {new ClusterDetails(2L)});
        // With the first flag TRUE the column of cluster 1 is not found for a cluster 2 request;
        // with both flags FALSE it is.
        assertNull(DataModelUtil.getPermittedOperationsForColumn(SALES_AMOUNT, Boolean.TRUE, Boolean.FALSE, otherCluster));
        assertNotNull(DataModelUtil.getPermittedOperationsForColumn(SALES_AMOUNT, Boolean.FALSE, Boolean.FALSE, otherCluster));
    }
}
