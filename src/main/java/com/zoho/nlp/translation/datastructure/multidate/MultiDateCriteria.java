package com.zoho.nlp.translation.datastructure.multidate;

import com.zoho.nlp.translation.datastructure.StandardCriteria;

/**
 * A criterion naming several separate dates to compare, such as "2023 vs 2024". Callers tell it
 * apart from a single date criteria by its type.
 */
public class MultiDateCriteria extends StandardCriteria {
}
