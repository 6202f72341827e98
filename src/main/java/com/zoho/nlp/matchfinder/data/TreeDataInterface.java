/*
 * Declares a dictionary type that returns a data string for an ID and short index.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.DictInterface;

public interface TreeDataInterface<T> extends DictInterface
{
	String getData(T id, short index);
}
