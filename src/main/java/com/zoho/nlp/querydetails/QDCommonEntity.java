package com.zoho.nlp.querydetails;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A named piece of conversation state kept among the entities of a question (a client payload,
 * the session's sentences, an iteration counter...). The type names it, the tokens and the counter
 * value hold it, and the modification time orders the entities of one kind.
 */
public class QDCommonEntity extends QDEntityInfo {

    @JsonProperty("cet")
    private String commonEntityType;

    @JsonProperty("val")
    private int value;

    @JsonProperty("mtm")
    private Long modifiedTimeInMilliseconds;

    public QDCommonEntity() {
        super();
    }

    public QDCommonEntity(int id) {
        super();
        this.id = id;
    }

    public String getCommonEntityType() {
        return commonEntityType;
    }

    public void setCommonEntityType(String commonEntityType) {
        this.commonEntityType = commonEntityType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Long getModifiedTimeInMilliseconds() {
        return modifiedTimeInMilliseconds;
    }

    public void setModifiedTimeInMilliseconds(long modifiedTimeInMilliseconds) {
        this.modifiedTimeInMilliseconds = modifiedTimeInMilliseconds;
    }
}
