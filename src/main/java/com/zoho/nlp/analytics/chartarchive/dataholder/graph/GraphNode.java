package com.zoho.nlp.analytics.chartarchive.dataholder.graph;

import java.io.Serializable;
import java.util.Objects;

/**
 * A node of the chart archive graph, identified by its id.
 */
public abstract class GraphNode<T> implements Serializable {

	protected final T id;

	protected GraphNode(T id) {
		this.id = id;
	}

	public T getId() {
		return id;
	}

	/**
	 * Nodes of the same class with equal ids are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return Objects.equals(id, ((GraphNode<?>) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	/**
	 * The approximate memory the node takes, in bytes.
	 */
	public abstract long getApproxMem();
}
