package com.zoho.nlp.raz.complexqueries.response;

/**
 * One column of a table response: the name its rows key their cells by, and how its cells are
 * shown ("PLAIN" text or a "NUMBER").
 */
public class ColumnHeader {

	private final String name;
	private final String type;

	public ColumnHeader(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
