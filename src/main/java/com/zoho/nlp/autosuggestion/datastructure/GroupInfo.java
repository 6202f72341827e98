package com.zoho.nlp.autosuggestion.datastructure;

/**
 * One member of a group of entities that belong together in a query (a measure with its function,
 * a column with its criteria): the value of an auto-suggest span or of a template token.
 */
public class GroupInfo {

	private final String value;
	private final boolean target;
	private Integer asSpanIndex = null;

	/**
	 * target is true for the member suggestions are sought for: the target span, or a template
	 * token still to be filled.
	 */
	public GroupInfo(String value, boolean target) {
		this.value = value;
		this.target = target;
	}

	/**
	 * The index of the member in the query's auto-suggest spans; null for a template token.
	 */
	public Integer getASSpanIndex() {
		return asSpanIndex;
	}

	public void setASSpanIndex(Integer asSpanIndex) {
		this.asSpanIndex = asSpanIndex;
	}

	@Override
	public String toString() {
		return value + (target ? " (target)" : "") + " @" + asSpanIndex;
	}
}
