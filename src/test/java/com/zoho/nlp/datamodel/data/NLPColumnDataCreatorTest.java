/*
 * Checks that NLPColumnDataCreator first loads column data for the requested clusters only and
 * later fills in the rest of the database into the same holder.
 */
package com.zoho.nlp.datamodel.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.util.RAZConstants;

import org.junit.Test;

public class NLPColumnDataCreatorTest {

    @Test
    public void requestedClustersAreLoadedThenTheRestOfTheDatabase() {
        RAZConstants.demo_DM_XML_PATH = "home/demo/datamodel.xml";
        // Only cluster 1 is requested, so cluster 2 must be absent and the holder must report a
        // partial load.
        ColumnDataHolder holder = NLPColumnDataCreator.getColumnData(1L, new Long[] {1L});
        assertTrue(holder.hasCluster(1L));
        assertFalse(holder.hasCluster(2L));
        assertFalse(holder.isEntireDBLoaded());
        // A partly loaded holder is left NOT_SEALED.
        assertEquals(SealMode.NOT_SEALED, holder.getSealStatus());
        // assertArrayEquals also checks order, so Region (column 101) must give its distinct
        // values in this exact order.
        assertArrayEquals(new String[] {"East", "West", "North", "South"},
                holder.getIDHolderVSColumnData().get(new IDHolder(1L, 1L, 101L)).getDistinctData());

        // A null cluster list is passed to load the rest: afterwards the whole database, including
        // cluster 2, is in the holder.
        NLPColumnDataCreator.updateColumnData(holder, 1L, null);
        assertTrue(holder.isEntireDBLoaded());
        assertTrue(holder.hasCluster(2L));
    }
}
