package com.zoho.nlp.matchfinder;

import java.io.Serializable;

/**
 * This data match stages are used in  {@link DataDictSpanCategory}
 * Need to add other matchStages if encounters ...
 *
 */
public enum DataMatchStage implements Serializable {
  /**
   * Enum constants serialize by name, so renaming one breaks previously serialized data.
   */
  DATA_ACTUAL_DIRECT, DATA_ACTUAL_STEMMED, DATA_ACTUAL_SYNONYM, DATA_ACTUAL_SYNONYM_STEMMED, DATA_ACTUAL_PARTIAL, DATA_FUZZY;
}
