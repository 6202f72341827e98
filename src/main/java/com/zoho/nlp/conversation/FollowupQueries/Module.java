/*
 * Groups a module's follow-up query templates in insertion order and also indexes them by id.
 * Duplicate ids all stay in the list, but the map keeps the last one added. process runs each
 * template's process and indexes it again, so the later duplicate still wins.
 */
package com.zoho.nlp.conversation.FollowupQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Module {

    private String name;

    private List<FollowupQueryTemplate> followupQueriesArr;

    private Map<Integer, FollowupQueryTemplate> followupQueries;

    public Module(String name){

        this.name = name;
        this.followupQueriesArr = new ArrayList<>();
        this.followupQueries = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal list, so changes made to it skip the id map.
     */
    public List<FollowupQueryTemplate> getFollowupQueries() {
        return followupQueriesArr;
    }

    public void addFollowupQuery(FollowupQueryTemplate followupQuery) {
        this.followupQueriesArr.add(followupQuery);
        this.followupQueries.put(followupQuery.getId(), followupQuery);
    }

    public void process() {
        for (FollowupQueryTemplate followupQuery : followupQueriesArr) {
            followupQuery.process();
            followupQueries.put(followupQuery.getId(), followupQuery);
        }
    }
}
