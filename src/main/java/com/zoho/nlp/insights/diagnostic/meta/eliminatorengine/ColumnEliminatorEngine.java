/*
 * Runs the column refinement pipeline. It wraps the input columns in a ColumnEliminator, applies
 * the distinct-count step and then the scalar datatype step, and returns the surviving columns.
 * Each call builds a new eliminator, so calls share no column state.
 */
package com.zoho.nlp.insights.diagnostic.meta.eliminatorengine;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ColumnEliminatorEngine {

    /**
     * Nothing in this class assigns it, so the distinct-count step always receives null.
     */
    private Integer maxUniqueValues = null;

    private static final Logger LOGGER = Logger.getLogger(ColumnEliminatorEngine.class.getName());

    public ColumnEliminatorEngine(DescriptiveIOConf diagnosticIC) {
    }

    public ExplainByColumn[] getRefinedColumns(ExplainByColumn[] explainByColumns) {
        LOGGER.log(Level.INFO, "Starting column refinement process");
        ColumnEliminator columnEliminator = new ColumnEliminator(explainByColumns);
        columnEliminator.distinctCountEliminator(maxUniqueValues);
        columnEliminator.scalarDatatypeEliminator();
        LOGGER.log(Level.INFO, "Column refinement process completed.");
        return columnEliminator.getResultantColumns();

    }

}
