package com.zoho.nlp.dataholder;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

/**
 * A column the result is filtered on, with the filter's values.
 */
public interface ICriteria extends IColumn {

    CriteriaType getCriteriaType();

    String[] getCriteriaValues();

    StandardCriteria getStandardCriteria();

    Boolean isCriteriaIncluded();

    /**
     * The unit the criteria values are counted in (for narration); null when the criteria names
     * none.
     */
    default String getCriteriaUnit() {
        return null;
    }
}
