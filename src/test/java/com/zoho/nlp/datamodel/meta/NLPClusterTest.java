/*
 * Builds clusters by hand and checks how tables with a FALSE fifth constructor argument are
 * filtered, and how relations become DBRelMetaData. addRelationShip links two table IDs that must
 * already be added; getAllTables and getParentTables then drop tables whose flag is FALSE only
 * when called with TRUE.
 */
package com.zoho.nlp.datamodel.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.datamodel.graph.DBRelMetaData;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;

public class NLPClusterTest {

    @Test
    public void tablesLeftOutOfZiaAreDroppedOnlyWhenAsked() throws Exception {
        // The second value, 7, is the ID that the relation IDHolders carry in the second test.
        NLPCluster cluster = new NLPCluster(1L, 7L);
        NLPTable sales = new NLPTable(1L, "Sales", Collections.<String>emptySet(), TablePriority.DEFAULT, Boolean.TRUE, null, null);
        // Audit differs from Sales only in its fifth argument, FALSE.
        NLPTable audit = new NLPTable(2L, "Audit", Collections.<String>emptySet(), TablePriority.DEFAULT, Boolean.FALSE, null, null);
        cluster.addTable(sales);
        cluster.addTable(audit);
        // Table 2 is linked to table 1, making Audit a parent of Sales, as the last assertion
        // shows.
        cluster.addRelationShip(2L, 1L);

        // With TRUE, Audit is dropped and only table 1 is left; with FALSE both tables come back.
        assertEquals(Collections.singleton(1L), cluster.getAllTables(Boolean.TRUE).keySet());
        assertEquals(2, cluster.getAllTables(Boolean.FALSE).size());
        // The same filter applies to parent tables: Sales has none with TRUE and has Audit with
        // FALSE.
        assertTrue(sales.getParentTables(Boolean.TRUE).isEmpty());
        assertEquals(Collections.singleton(audit), sales.getParentTables(Boolean.FALSE));
    }

    @Test
    public void theRelationsOfAClusterCarryItsIdAndTheTableIds() throws Exception {
        NLPCluster cluster = new NLPCluster(1L, 7L);
        cluster.addTable(new NLPTable(1L, "Sales", Collections.<String>emptySet(), TablePriority.DEFAULT, Boolean.TRUE, null, null));
        cluster.addTable(new NLPTable(2L, "Customers", Collections.<String>emptySet(), TablePriority.DEFAULT, Boolean.TRUE, null, null));
        cluster.addRelationShip(2L, 1L);

        Set<DBRelMetaData> relations = cluster.getClonedRelMetaData();

        // The relation is compared with a freshly built DBRelMetaData from (7, 2) to (7, 1), so
        // the check relies on equals of DBRelMetaData and IDHolder.
        assertEquals(Collections.singleton(new DBRelMetaData(new IDHolder(7L, 2L, null), new IDHolder(7L, 1L, null))), relations);
    }
}
