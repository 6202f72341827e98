/*
 * Pairs one skill query with the response given to it, both set at construction;
 * ConversationContext keeps a list of these pairs.
 */
package com.zoho.nlp.conversation.context;

public class SkillQueryResponse {
    private SkillQuery skilQuery;
    private SkillResponse skillResponse;

    public SkillQueryResponse(SkillQuery skilQuery, SkillResponse skillResponse){
        this.skilQuery = skilQuery;
        this.skillResponse = skillResponse;
    }

    public SkillQuery getSkilQuery() {
        return skilQuery;
    }

    public SkillResponse getSkillResponse() {
        return skillResponse;
    }
}
