package com.zoho.nlp.datamodel.graph;

import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.Objects;

/**
 * One relation of the data model: the child table joins the parent table (a lookup from the
 * child to the parent).
 */
public class DBRelMetaData implements Serializable {

	private final IDHolder parentTableID;

	private final IDHolder childTableID;

	public DBRelMetaData(IDHolder parentTableID, IDHolder childTableID) {
		this.parentTableID = parentTableID;
		this.childTableID = childTableID;
	}

	public IDHolder getParentTableID() {
		return parentTableID;
	}

	public IDHolder getChildTableID() {
		return childTableID;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DBRelMetaData)) {
			return false;
		}
		DBRelMetaData other = (DBRelMetaData) obj;
		return Objects.equals(parentTableID, other.parentTableID) && Objects.equals(childTableID, other.childTableID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(parentTableID, childTableID);
	}
}
