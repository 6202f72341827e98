/*
 * Finds the chunker group that contains one target AS span and returns GroupInfo entries for the
 * AS spans in that group. Its LOGGER is also used by EntitiesGroupCallable for error logging.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.engine.chunker.ChunkerFactory;
import com.zoho.nlp.engine.chunker.ChunkerInterface;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class EntitiesGrouper {

    public static final Logger LOGGER = Logger.getLogger(EntitiesGrouper.class.getName());

    /**
     * This method will identify the group of the given target index, and will
     * return info about the entities in that group.
     */
    public ArrayList<GroupInfo> getEntititesGroupInfo(ASSpan[] asSpans, Span[] nerSpans, String[] standardizedTokens,
            String[] stemmedTokens, Integer targetIndex) throws Exception {
        // Group name to entries, filled for every group span; only the target's list is returned.
        Map<String, ArrayList<GroupInfo>> chunkWiseGroupInfo = new HashMap<>();
        String targetGroupName = null;

        // With a null target nothing is chunked and null is returned.
        if (targetIndex != null) {
            ChunkerInterface chunkerImpl = ChunkerFactory.getChunkerInstance();
            Span[] groupSpans = chunkerImpl.chunk(stemmedTokens, nerSpans);

            Map<String, Integer> asSpanIndexMap = new HashMap<>();
            for (int i = 0; i < asSpans.length; i++) {
                // Matching relies on ASUtil.getASSpanStartEnd and ASUtil.getSpanStartEnd giving
                // equal keys for equal ranges. A duplicate AS range keeps the later index.
                String key = ASUtil.getASSpanStartEnd(asSpans[i]);
                asSpanIndexMap.put(key, i);
            }

            for (Span groupSpan : groupSpans) {
                String groupName = groupSpan.getType();
                String key = ASUtil.getSpanStartEnd(groupSpan);

                Integer asSpanIndex = asSpanIndexMap.get(key);
                GroupInfo groupInfo = null;

                if (asSpanIndex != null) {
                    String asSpanValue = asSpans[asSpanIndex].getSpanValue();
                    // Only the AS span at targetIndex is flagged true, and its group type becomes
                    // the one returned. For example, if AS span 1 has the range 3_6 and the group
                    // span 3_6 has type G, G's list is returned.
                    if (asSpanIndex.equals(targetIndex)) {
                        targetGroupName = groupName;
                        groupInfo = new GroupInfo(asSpanValue, true);
                    } else {
                        groupInfo = new GroupInfo(asSpanValue, false);
                    }
                    groupInfo.setASSpanIndex(asSpanIndex);
                }

                if (chunkWiseGroupInfo.containsKey(groupName)) {
                    chunkWiseGroupInfo.get(groupName).add(groupInfo);
                } else {
                    ArrayList<GroupInfo> tempGroupInfo = new ArrayList<>();
                    tempGroupInfo.add(groupInfo);
                    chunkWiseGroupInfo.put(groupName, tempGroupInfo);
                }
            }
        }

        // Null also when the target AS span's range coincides with no group span.
        if (targetGroupName != null) {
            return chunkWiseGroupInfo.get(targetGroupName);
        } else {
            return null;
        }
    }
}
