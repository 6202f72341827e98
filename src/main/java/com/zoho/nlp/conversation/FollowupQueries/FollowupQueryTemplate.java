/*
 * Holds one parsed follow-up query: its id, action, target module and token pattern, plus the
 * placeholders found in it and derived key and per-key enum sets. The parser builds it with the
 * full constructor and adds the placeholders. process then copies each placeholder's key into
 * keys, so a key repeated in several placeholders appears only once. keyWiseEnums is filled
 * through addEnumToKey or addEnumsSetToKey and read through getEnumsForKey and isEnumProcessed.
 * The fields carry Jackson property names, so the object maps to JSON under those names.
 */
package com.zoho.nlp.conversation.FollowupQueries;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FollowupQueryTemplate {

    @JsonProperty("id")
    private int id;

    @JsonProperty("action")
    private String action;

    @JsonProperty("module")
    private String module;

    @JsonProperty("pattern")
    private String pattern;

    @JsonProperty("keys")
    private Set<String> keys;

    @JsonProperty("keyWiseEnums")
    private Map<String, Set<String>> keyWiseEnums;

    @JsonProperty("placeholders")
    private List<FollowupQueryPlaceholder> placeholders;

    @JsonProperty("isUnsavedView")
    private Boolean isUnsavedView;


    /**
     * Leaves every collection null, so keys, keyWiseEnums and placeholders must be set before the
     * add, process and lookup methods are used, or they throw NullPointerException.
     */
    public FollowupQueryTemplate() {
    }

    /**
     * Starts with an empty key set, enum map and placeholder list; keys stays empty until process
     * runs.
     */
    public FollowupQueryTemplate(int id, String action, String module, String pattern, Boolean isUnsavedView) {

        this.id = id;
        this.action = action;
        this.module = module;
        this.pattern = pattern;
        this.keys = new HashSet<>();
        this.keyWiseEnums = new HashMap<>();
        this.placeholders = new ArrayList<>();
        this.isUnsavedView = isUnsavedView;
    }

    public int getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public String getPattern() {
        return pattern;
    }

    public Set<String> getKeys() {
        return this.keys;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void addKey(String key) {
        this.keys.add(key);
    }

    /**
     * Creates the value set the first time a key is used; a repeated value collapses because the
     * values are kept in a set.
     */
    public void addEnumToKey(String key, String value) {
        if (this.keyWiseEnums.containsKey(key)) {
            this.keyWiseEnums.get(key).add(value);
        } else {
            Set<String> enumsSet = new HashSet<>();
            enumsSet.add(value);
            this.keyWiseEnums.put(key, enumsSet);
        }
    }

    /**
     * Returns the stored set itself, so callers can change it. For an unknown key it returns a new
     * empty set that is never stored, so adding to that set records nothing.
     */
    public Set<String> getEnumsForKey(String key) {
        if (keyWiseEnums.containsKey(key)) {
            return keyWiseEnums.get(key);
        }
        return new HashSet<>();
    }

    /**
     * True only when the key exists and its set holds the value.
     */
    public boolean isEnumProcessed(String key, String value) {
        if (keyWiseEnums.containsKey(key)) {
            if (keyWiseEnums.get(key).contains(value)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void addPlaceholder(FollowupQueryPlaceholder placeholder) {
        this.placeholders.add(placeholder);
    }

    /**
     * Calling this more than once changes nothing, because keys is a set.
     */
    public void process() {
        if(this.placeholders.size()>0) {
            for (FollowupQueryPlaceholder placeholder : placeholders) {
                this.keys.add(placeholder.getKey());
            }
        }
    }

    public List<FollowupQueryPlaceholder> getPlaceholders() {
        return placeholders;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Replaces any existing set for the key instead of merging, and stores the given set itself.
     */
    public void addEnumsSetToKey(String key, Set<String> enums) {
        this.keyWiseEnums.put(key, enums);
    }

    public Map<String, Set<String>> getKeyWiseEnums() {
        return keyWiseEnums;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeys(Set<String> keys) {
        this.keys = keys;
    }

    public void setKeyWiseEnums(Map<String, Set<String>> keyWiseEnums) {
        this.keyWiseEnums = keyWiseEnums;
    }

    public void setPlaceholders(List<FollowupQueryPlaceholder> placeholders) {
        this.placeholders = placeholders;
    }

    public Boolean getIsUnsavedView() {
        return isUnsavedView;
    }

    public void setIsUnsavedView(Boolean isUnsavedView) {
        this.isUnsavedView = isUnsavedView;
    }
}
