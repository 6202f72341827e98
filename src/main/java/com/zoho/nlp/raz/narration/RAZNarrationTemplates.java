package com.zoho.nlp.raz.narration;

import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplates;
import com.zoho.nlp.insights.narration.xml.Template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the RAZ narration templates file: the sections of the insight narration templates
 * (categories, functions, date prepositions, separators, date) and the words of top/bottom
 * rankings and the templates of relative dates. Sections absent from the file stay null.
 */
@XmlRootElement(name = "razNarrationTemplates")
@XmlAccessorType(XmlAccessType.FIELD)
public class RAZNarrationTemplates extends InsightNarrationTemplates {

	/**
	 * type is a TopBottomType name.
	 */
	@XmlElementWrapper(name = "topBottoms")
	@XmlElement(name = "topBottom")
	private TypeTemplates[] topBottoms;

	/**
	 * type is a NumericType name, e.g. RELATIVE_PAST.
	 */
	@XmlElementWrapper(name = "relativeDates")
	@XmlElement(name = "relativeDate")
	private TypeTemplates[] relativeDates;

	public TypeTemplates[] getTopBottoms() {
		return topBottoms;
	}

	public TypeTemplates[] getRelativeDates() {
		return relativeDates;
	}

	/**
	 * A type attribute and its templates, one per language.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class TypeTemplates {

		@XmlAttribute
		private String type;

		@XmlElement(name = "template")
		private Template[] template;

		public String getType() {
			return type;
		}

		public Template[] getTemplate() {
			return template;
		}
	}
}
