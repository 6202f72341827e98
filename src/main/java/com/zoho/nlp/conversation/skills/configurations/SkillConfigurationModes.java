/*
 * Modes a SkillConfiguration can be created with, read back through getSkillConfigurationMode.
 */
package com.zoho.nlp.conversation.skills.configurations;

public enum SkillConfigurationModes {
	LLMMODE,
	SPACYMODE,
	NORMALMODE
}
