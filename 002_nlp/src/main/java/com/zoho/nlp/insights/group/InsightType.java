package com.zoho.nlp.insights.group;

/**
 * Which table of a request an insight comes from: the parent (report) table, a child table or a
 * formula table.
 */
public enum InsightType {
	Parent, Child, Formula
}
