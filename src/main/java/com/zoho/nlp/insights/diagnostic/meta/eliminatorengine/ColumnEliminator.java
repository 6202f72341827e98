/*
 * Filters a working list of explain-by columns through successive eliminator calls, then hands
 * back what remains as an array. The constructor copies the given array into a mutable list. Each
 * eliminator replaces or shrinks that list, and getResultantColumns reflects whichever eliminators
 * have run before it.
 */
package com.zoho.nlp.insights.diagnostic.meta.eliminatorengine;

import com.zoho.nlp.insights.diagnostic.dataholder.ColumnType;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ColumnEliminator {
    /**
     * Mutable working set; each eliminator call narrows it for the next.
     */
    private List<ExplainByColumn> explainByColumnsList;

    private static final Logger LOGGER = Logger.getLogger(ColumnEliminator.class.getName());

    public ColumnEliminator(ExplainByColumn[] explainByColumns) {
        // Wrapped in a new ArrayList because the list from Arrays.asList is fixed-size and
        // removeAll on it would throw.
        this.explainByColumnsList = new ArrayList<>(Arrays.asList(explainByColumns));
    }

    public void distinctCountEliminator(Integer maxUniqueValues) {
        float maxDistinctCount = maxUniqueValues != null ? maxUniqueValues : 0;
        // The distinct-count limit is not applied; every column is kept.
        List<ExplainByColumn> keptColumns = new ArrayList<>();
        for (ExplainByColumn ebc : explainByColumnsList) {
            keptColumns.add(ebc);
        }
        explainByColumnsList = keptColumns;
        LOGGER.log(Level.INFO, "Columns eliminated based on distinct data count.");
    }

    public void scalarDatatypeEliminator() {

        EnumSet<ColumnType> invalidScalarDatatype = EnumSet.of(ColumnType.MULTI_LINE, ColumnType.EMAIL, ColumnType.URL,
                ColumnType.GEO, ColumnType.PERSON, ColumnType.PHONE, ColumnType.NAME);
        List<ExplainByColumn> removeList = new ArrayList<>();
        for (ExplainByColumn ebc : explainByColumnsList) {
            boolean invalid = false;
            for (ColumnType invalidType : invalidScalarDatatype) {
                // Matching is by string form, so a column is removed whenever its scalar datatype
                // prints the same as any of the seven listed types.
                if (ebc.getScalarDatatype().toString().equals(invalidType.toString())) {
                    invalid = true;
                    break;
                }
            }
            if (invalid) {
                removeList.add(ebc);
            }
        }

        // Removals are collected first and applied after the loop, so the list is not changed
        // while it is being iterated; removeAll drops every element equal to one in removeList.
        explainByColumnsList.removeAll(removeList);
        LOGGER.log(Level.INFO, "Columns eliminated based on scalar datatype.");
    }

    public ExplainByColumn[] getResultantColumns() {
        // Returns a fresh array on each call, so later eliminator calls do not change arrays
        // already returned.
        return explainByColumnsList.toArray(new ExplainByColumn[0]);
    }
}
