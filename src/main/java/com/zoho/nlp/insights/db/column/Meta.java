/*
 * Empty class marked Cloneable, declaring no fields or methods.
 */
package com.zoho.nlp.insights.db.column;

public class Meta implements Cloneable {

}
