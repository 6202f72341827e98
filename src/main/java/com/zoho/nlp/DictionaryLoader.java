/*
 * Declares only a static logger and has no other members.
 */
package com.zoho.nlp;

import java.util.logging.Logger;

public class DictionaryLoader
{
	private static final Logger LOGGER = Logger.getLogger(DictionaryLoader.class.getName());
}
