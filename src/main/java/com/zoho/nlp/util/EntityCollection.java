package com.zoho.nlp.util;

import java.util.stream.Stream;

/**
 * A group of entities (the columns of a query, for one) that callers walk one by one.
 */
public interface EntityCollection<T> {

    Stream<T> stream();
}
