package com.zoho.nlp.insights.visualization;

/**
 * Separator settings for a widget's numbers, with a flag for the user's locale.
 */
public class WidgetSeparator
{

	/**
	 * This flag is fixed at construction with no setter, and it may be null because it is a boxed
	 * Boolean.
	 */
	private Boolean applyUserLocale;
	/**
	 * Both separator types stay null until their setters are called.
	 */
	private WidgetSeparatorType thousandSeparator;
	private WidgetSeparatorType decimalSeparator;

	public WidgetSeparator(Boolean applyUserLocale) {
		this.applyUserLocale = applyUserLocale;
	}

	public void setThousandSeparator(WidgetSeparatorType thousandSeparator) {
		this.thousandSeparator = thousandSeparator;
	}

	public void setDecimalSeparator(WidgetSeparatorType decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	public WidgetSeparatorType getThousandSeparator() {
		return thousandSeparator;
	}

	public WidgetSeparatorType getDecimalSeparator() {
		return decimalSeparator;
	}

	public Boolean hasUserLocaleApplied() {
		return applyUserLocale;
	}

}
