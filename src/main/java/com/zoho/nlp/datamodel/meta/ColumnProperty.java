/*
 * Pairs each column property with a fixed number and builds lookup maps both ways once, when the
 * class loads. Each map is read-only and keeps declaration order.
 */
package com.zoho.nlp.datamodel.meta;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public enum ColumnProperty {
	
	/**
	 * Values are explicit, so reordering constants keeps getColumnPropValue unchanged.
	 */
	LOOKUP(0), PRIMARY(1), @Deprecated FORMULA_COLUMN(2), NO_PROPERTY(3);
	
	/**
	 * Both maps are filled by the static block below. It runs after every constant is built, so
	 * values() is complete there.
	 */
	private static final Map<ColumnProperty, Integer> COLUMNPROPERTY_VS_NUMBER;
	private static final Map<Integer, ColumnProperty> NUMBER_VS_COLUMNPROPERTY;
	
	static {
		Map<ColumnProperty, Integer> columnPropertyVsNumber = new LinkedHashMap<>();
		Map<Integer, ColumnProperty> numberVsColumnProperty = new LinkedHashMap<>();
		for (ColumnProperty columnProperty : values()) {
			columnPropertyVsNumber.put(columnProperty, columnProperty.columnPropValue);
			// A number shared by two constants would keep only the later one in the reverse map.
			// Here 0 to 3 are distinct, so get(1) gives PRIMARY and an unlisted number gives null.
			numberVsColumnProperty.put(columnProperty.columnPropValue, columnProperty);
		}
		COLUMNPROPERTY_VS_NUMBER = Collections.unmodifiableMap(columnPropertyVsNumber);
		NUMBER_VS_COLUMNPROPERTY = Collections.unmodifiableMap(numberVsColumnProperty);
	}
	
	private int columnPropValue;
	
	ColumnProperty(int colPropVal) {
		this.columnPropValue = colPropVal;
	}
	
	public int getColumnPropValue() {
		return this.columnPropValue;
	}
	
	/**
	 * Number of each property, as getColumnPropValue gives it; getNumberVsColumnPropertyMap maps
	 * it back.
	 */
	public static Map<ColumnProperty, Integer> getColumnPropertyNumberMap() {
		return COLUMNPROPERTY_VS_NUMBER;
	}
	
	public static Map<Integer, ColumnProperty> getNumberVsColumnPropertyMap() {
		return NUMBER_VS_COLUMNPROPERTY;
	}
}
