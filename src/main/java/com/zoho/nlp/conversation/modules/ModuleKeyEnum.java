package com.zoho.nlp.conversation.modules;

/**
 * One allowed value (an &lt;enum&gt; tag) of a module key, e.g. an export type "pdf". A disabled
 * value is not offered to the user; the default one is used when the user names none.
 */
public class ModuleKeyEnum {

	private String name;
	private boolean isDisabled;
	private boolean isDefault;

	public ModuleKeyEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public void setIsDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
