package com.zoho.nlp.conversation.context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ConversationContext {

    private String contextID;
    private List<SkillQueryResponse> skillQueryResponses;

    public ConversationContext(){
        // The id is a random UUID set once, and nothing here changes it.
        this.contextID = UUID.randomUUID().toString();
        this.skillQueryResponses = new ArrayList<>();
    }

    /**
     * Adds a given Query Response to the context
     */
    public void addQueryResponse(SkillQueryResponse qResp){
        skillQueryResponses.add(qResp);
    }

    /**
     * This method returns SkillQueryResponse array of this context
     */
    public SkillQueryResponse[] getQueryResponses(){
        // Returns a new array in insertion order; later additions don't change it.
        return skillQueryResponses.toArray(new SkillQueryResponse[skillQueryResponses.size()]);
    }
}
