/*
 * Marker interface combining Serializable and Cloneable, with no methods.
 */
package com.zoho.nlp.insights.db.column;

import java.io.Serializable;

public interface InsightMetaID extends Serializable, Cloneable {

}
