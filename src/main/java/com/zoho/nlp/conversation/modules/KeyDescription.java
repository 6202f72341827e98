package com.zoho.nlp.conversation.modules;

/**
 * The description of a module key (a &lt;keydescription&gt; tag), told to the language model
 * when it fills the key's value.
 */
public class KeyDescription {

	private String keyName;
	private String description;

	public KeyDescription(String keyName, String description) {
		this.keyName = keyName;
		this.description = description;
	}

	public String getKeyName() {
		return keyName;
	}

	public String getDescription() {
		return description;
	}
}
