/*
 * A graph node keyed by an IDHolder that tallies how one column has been used. It keeps counts per
 * entity type, per function, per criteria function and per literal value, plus a list of the views
 * it appeared in. The update methods increment the counts and the isUsedAs checks read them.
 * Getters hand out the live collections, and getApproxMem estimates the node's footprint from
 * their sizes.
 */
package com.zoho.nlp.analytics.chartarchive.dataholder.graph;

import com.zoho.nlp.dataholder.EntityType;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ColumnNode extends GraphNode<IDHolder> implements Serializable {

    /**
     * A key appears only after its first update, which stores 1, so an absent key means zero uses.
     */
    private final Map<EntityType, Integer> entityTypeVsUsageFrequency = new HashMap<>();
    private final Map<Function, Integer> functionWithUsageFrequency = new HashMap<>();
    private final Map<Function, Integer> criteriaFunctionWithUsageFrequency = new HashMap<>();
    private final Map<String, Integer> valueWithUsageFrequency = new HashMap<>();
    private final List<ViewNode> viewNodes = new ArrayList<>();

    public ColumnNode(IDHolder iDHolder) {
        super(iDHolder);
    }

    /**
     * The count > 0 check matters only if a caller writes zero or a negative count through the
     * exposed map.
     */
    public boolean isUsedAsDimension() {
        if (entityTypeVsUsageFrequency.containsKey(RAZEntityType.DIMENSION)) {
            int count = (int) entityTypeVsUsageFrequency.get(RAZEntityType.DIMENSION);
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isUsedAsMeasure() {
        if (entityTypeVsUsageFrequency.containsKey(RAZEntityType.MEASURE)) {
            int count = (int) entityTypeVsUsageFrequency.get(RAZEntityType.MEASURE);
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any of the four criteria entity types has a positive count. The outer test skips the
     * lookups when none is present, and getOrDefault treats each missing type as 0.
     */
    public boolean isUsedAsCriteria() {
        if (entityTypeVsUsageFrequency.containsKey(RAZEntityType.DATE_CRITERIA)
                || entityTypeVsUsageFrequency.containsKey(RAZEntityType.NUMERIC_CRITERIA)
                || entityTypeVsUsageFrequency.containsKey(RAZEntityType.STRING_CRITERIA)
                || entityTypeVsUsageFrequency.containsKey(RAZEntityType.TOP_BOTTOM_CRITERIA)) {
            int count = (int) entityTypeVsUsageFrequency.getOrDefault(RAZEntityType.DATE_CRITERIA, 0);
            if (count > 0) {
                return true;
            }
            count = (int) entityTypeVsUsageFrequency.getOrDefault(RAZEntityType.NUMERIC_CRITERIA, 0);
            if (count > 0) {
                return true;
            }
            count = (int) entityTypeVsUsageFrequency.getOrDefault(RAZEntityType.STRING_CRITERIA, 0);
            if (count > 0) {
                return true;
            }
            count = (int) entityTypeVsUsageFrequency.getOrDefault(RAZEntityType.TOP_BOTTOM_CRITERIA, 0);
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first call for a type stores 1 and the second stores 2.
     */
    public void updateEntityUsageFrequency(EntityType entityType) {
        int count = 0;
        if (entityTypeVsUsageFrequency.containsKey(entityType)) {
            count = (int) entityTypeVsUsageFrequency.get(entityType);
        }
        entityTypeVsUsageFrequency.put(entityType, ++count);
    }

    public void updateFunctionUsageFrequency(Function function) {
        int count = 0;
        if (functionWithUsageFrequency.containsKey(function)) {
            count = functionWithUsageFrequency.get(function);
        }
        functionWithUsageFrequency.put(function, ++count);
    }

    public void updateCriteriaFunctionUsageFrequency(Function function) {
        int count = 0;
        if (criteriaFunctionWithUsageFrequency.containsKey(function)) {
            count = criteriaFunctionWithUsageFrequency.get(function);
        }
        criteriaFunctionWithUsageFrequency.put(function, ++count);
    }

    /**
     * Duplicates within one array each count, so ["a","a"] leaves "a" at 2. A null element is
     * counted under a null key, which HashMap permits.
     */
    public void updateValueWithUsageFrequency(String[] values) {
        for (String value : values) {
            Integer count = 0;
            if (valueWithUsageFrequency.containsKey(value)) {
                count = valueWithUsageFrequency.get(value);
            }
            valueWithUsageFrequency.put(value, ++count);
        }
    }

    /**
     * No duplicate check, so adding the same view twice lists it twice.
     */
    public void updateView(ViewNode view) {
        this.viewNodes.add(view);
    }

    /**
     * Returns the live map rather than a copy, so caller changes alter this node's counts.
     */
    public Map<EntityType, Integer> getEntityTypeVsUsageFrequency() {
        return entityTypeVsUsageFrequency;
    }

    public Map<Function, Integer> getFunctionWithUsageFrequency() {
        return functionWithUsageFrequency;
    }

    public Map<Function, Integer> getCriteriaFunctionWithUsageFrequency() {
        return criteriaFunctionWithUsageFrequency;
    }

    public Map<String, Integer> getValueWithUsageFrequency() {
        return valueWithUsageFrequency;
    }

    public List<ViewNode> getViews() {
        return viewNodes;
    }

    @Override
    public boolean equals(Object o) {
        // Also equal to a bare IDHolder that equals this node's id; otherwise defers to GraphNode.
        if (o instanceof IDHolder id && this.id.equals(id)) {
            return true;
        }
        return super.equals(o);
    }

    /**
     * Depends only on id. For example, a null id gives 53 * 3 + 0 = 159.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 53 * hash + Objects.hashCode(this.id);
        return hash;
    }

    /**
     * Starts from a fixed 112 and adds 20 per entry in each of the three type and function maps.
     * Each value entry adds 26 plus 2 per character, so "abc" adds 32. The view list adds 12 plus
     * 8 per view. For example, one entity entry, value "abc" and two views total 112 + 20 + 32 +
     * 28 = 192.
     */
    @Override
    public long getApproxMem() {
        long mem = 112;
        for (Map.Entry<EntityType, Integer> entry : entityTypeVsUsageFrequency.entrySet()) {
            mem += (4 + 8 + 8);
        }
        for (Map.Entry<Function, Integer> entry : functionWithUsageFrequency.entrySet()) {
            mem += (4 + 8 + 8);
        }
        for (Map.Entry<Function, Integer> entry : criteriaFunctionWithUsageFrequency.entrySet()) {
            mem += (4 + 8 + 8);
        }
        for (Map.Entry<String, Integer> entry : valueWithUsageFrequency.entrySet()) {
            mem += (10 + 2l * entry.getKey().length() + 16);
        }
        mem += (12 + (viewNodes.size() * 8));
        return mem;
    }
}
