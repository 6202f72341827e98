package com.zoho.nlp.datamodel.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * A table in the graph of lookup relations: the tables it looks up (parents), the tables that
 * look it up (children), and its level, the distance from the root table.
 */
public class RelNode {

    private final Long tableID;
    private final List<RelNode> parentNodeList = new ArrayList<>();
    private final List<RelNode> childNodeList = new ArrayList<>();
    private Integer tableLevel;

    public RelNode(Long tableID) {
        this.tableID = tableID;
    }

    public Long getTableID() {
        return tableID;
    }

    /**
     * The live list: nodes added through it are parents of this node.
     */
    public List<RelNode> getParentNodeList() {
        return parentNodeList;
    }

    /**
     * The live list: nodes added through it are children of this node.
     */
    public List<RelNode> getChildNodeList() {
        return childNodeList;
    }

    public void addParentNode(RelNode parentNode) {
        parentNodeList.add(parentNode);
    }

    public void addChildNode(RelNode childNode) {
        childNodeList.add(childNode);
    }

    /**
     * Null until a level is assigned.
     */
    public Integer getTableLevel() {
        return tableLevel;
    }

    public void setTableLevel(Integer tableLevel) {
        this.tableLevel = tableLevel;
    }
}
