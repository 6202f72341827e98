package com.zoho.nlp.analytics.chartarchive.dataholder.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Graph node for one saved chart (view), identified by its view ID, with the columns it uses.
 */
public class ViewNode extends GraphNode<Long> implements Serializable {

	private final List<ColumnNode> columnNodes = new ArrayList<>();

	public ViewNode(Long viewID) {
		super(viewID);
	}

	public void addColumn(ColumnNode columnNode) {
		columnNodes.add(columnNode);
	}

	public List<ColumnNode> getColumns() {
		return columnNodes;
	}

	@Override
	public long getApproxMem() {
		return 16 + 12 + (columnNodes.size() * 8L);
	}
}
