package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the insight narration templates file: the insight templates by category and
 * sub-category, and the words the templates are filled with (column functions, date prepositions,
 * list separators and dates). Sections absent from the file stay null. The getters return the
 * stored arrays, not copies.
 */
@XmlRootElement(name = "insightNarrationTemplates")
@XmlAccessorType(XmlAccessType.FIELD)
public class InsightNarrationTemplates {

	@XmlElementWrapper(name = "categories")
	@XmlElement(name = "category")
	private Category[] categories;

	@XmlElementWrapper(name = "functions")
	@XmlElement(name = "function")
	private Function[] functions;

	@XmlElementWrapper(name = "datePrepositions")
	@XmlElement(name = "datePreposition")
	private DatePreposition[] datePrepositions;

	@XmlElementWrapper(name = "separators")
	@XmlElement(name = "separator")
	private Separator[] separators;

	@XmlElement(name = "date")
	private Date date;

	public Category[] getCategories() {
		return categories;
	}

	public Function[] getFunctions() {
		return functions;
	}

	public DatePreposition[] getDatePrepositions() {
		return datePrepositions;
	}

	public Separator[] getSeparators() {
		return separators;
	}

	public Date getDate() {
		return date;
	}

}
