package com.zoho.nlp.translation.translator.properties.date.constants;

import com.zoho.nlp.translation.translator.date.types.relative.RelativeType;

/**
 * Settings of relative dates: the direction of a count given without one, as in "3 months".
 */
public class RelativeConstants {

	private RelativeType defaultRelativeType = RelativeType.LAST;

	public RelativeType getDefaultRelativeType() {
		return defaultRelativeType;
	}

	public void setDefaultRelativeType(RelativeType defaultRelativeType) {
		this.defaultRelativeType = defaultRelativeType;
	}
}
