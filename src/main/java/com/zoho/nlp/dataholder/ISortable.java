package com.zoho.nlp.dataholder;

/**
 * A column the result can be sorted on.
 */
public interface ISortable {

    SortType getSortType();
}
