package com.zoho.nlp.analytics.chartarchive.datamodel;

import com.zoho.nlp.dataholder.EntityType;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

/**
 * A column used by a saved chart of the chart archive: the column, the role it had in the chart
 * (dimension, measure or a kind of criteria), its function, and, as a criteria, its function and
 * values. The host's loader gives them.
 */
public class ViewColumn {

	private final IDHolder idHolder;
	private final EntityType entityType;
	private final Function function;
	private final Function criteriaFunction;
	private final String[] criteriaValues;

	public ViewColumn(IDHolder idHolder, EntityType entityType, Function function, Function criteriaFunction, String[] criteriaValues) {
		this.idHolder = idHolder;
		this.entityType = entityType;
		this.function = function;
		this.criteriaFunction = criteriaFunction;
		this.criteriaValues = criteriaValues;
	}

	public IDHolder getIDHolder() {
		return idHolder;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public Function getFunction() {
		return function;
	}

	public Function getCriteriaFunction() {
		return criteriaFunction;
	}

	public String[] getCriteriaValues() {
		return criteriaValues;
	}
}
