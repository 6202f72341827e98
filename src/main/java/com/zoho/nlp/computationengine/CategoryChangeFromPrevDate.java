package com.zoho.nlp.computationengine;

import java.util.List;

/**
 * The changes of the categories between a previous and a target date, in the order the engine
 * ranked them. The list is kept as given.
 */
public class CategoryChangeFromPrevDate {

    private final List<ChangeFromPrevDate> changeFromPrevDateList;

    public CategoryChangeFromPrevDate(List<ChangeFromPrevDate> changeFromPrevDateList) {
        this.changeFromPrevDateList = changeFromPrevDateList;
    }

}
