package com.zoho.nlp.conversation.skills.action;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One item an entity of the question was resolved to (a view, a report...): its title, id and
 * type.
 */
public class EntityResolvedInformation {

    @JsonProperty("name")
    private final String name;

    @JsonProperty("id")
    private final String id;

    @JsonProperty("type")
    private final String type;

    public EntityResolvedInformation(String name, String id, String type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
