/*
 * Abstract provider that resolves a column's Format from org, user and column IDs plus the column
 * object.
 */
package com.zoho.nlp.configuration;

import com.zoho.nlp.dataholder.format.Format;

public abstract class Configuration {

	public abstract Format getColumnFormat (Long orgId, Long userId, Long columnId, Object column) throws Exception;

}
