/*
 * Converts a MetaDataInfo into a JSON array of virtual IDs in the order cluster, table, column,
 * for the delegating serializer set up in ConvSerializer. Each raw ID is passed to
 * ASUtil.getVirtualID together with the database ID of the current thread's conversation.
 */
package com.zoho.nlp.raz.conversation.serializer;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.MetaDataInfo;

import org.json.JSONArray;

public class MetaDataInformationSerializer extends StdConverter<MetaDataInfo, JSONArray> {

    @Override
    public JSONArray convert(MetaDataInfo meta) {
        JSONArray arr = new JSONArray();
        if (meta != null) {
            // The database ID comes from thread-local state, so conversion needs a user
            // conversation set on the calling thread. A null meta or a null database ID yields an
            // empty array.
            Long dbID = ConversationThreadLocal.getUserConversation().getDbID();
            if (dbID != null) {
                arr.put(ASUtil.getVirtualID(dbID, meta.getClusterID()));
                arr.put(ASUtil.getVirtualID(dbID, meta.getTableID()));
                // A null column ID stays null in the array, so the column still takes index 2.
                arr.put(meta.getColumnID() != null ? ASUtil.getVirtualID(dbID, meta.getColumnID()) : null);
            }
        }
        return arr;
    }

}
