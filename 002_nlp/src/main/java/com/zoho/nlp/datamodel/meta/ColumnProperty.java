package com.zoho.nlp.datamodel.meta;

public enum ColumnProperty {
	
	/**
	 * Values are explicit, so reordering constants keeps getColumnPropValue unchanged.
	 */
	LOOKUP(0), PRIMARY(1), @Deprecated FORMULA_COLUMN(2), NO_PROPERTY(3);
	
	private int columnPropValue;
	
	ColumnProperty(int colPropVal) {
		this.columnPropValue = colPropVal;
	}
	
	public int getColumnPropValue() {
		return this.columnPropValue;
	}
}
