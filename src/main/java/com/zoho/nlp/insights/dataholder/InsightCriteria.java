/*
 * Holds a filter on one column for insights. The criteria type, standard criteria and inclusion
 * flag are fixed at construction; the criteria values, date values, Zia flag and display text are
 * set afterwards. InsightColumnUtil converts it to and from the shared Criteria holder, clone
 * gives a copy with its own StandardCriteria, and toJSONObject adds the criteria fields to the
 * parent's JSON.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InsightCriteria extends InsightColumn implements ICriteria {
    private final CriteriaType criteriaType;
    private final StandardCriteria stdCriteria;
    private final Boolean isCriteriaIncluded;

    /**
     * The raw criteria values. They are not a constructor argument, so they stay null until
     * setCriteriaValues is called.
     */
    private String[] criteriaValues;

    /**
     * The values of a date criteria as epoch milliseconds; null unless set.
     */
    private String[] dateCriteriaValues;

    /**
     * True for a criteria the program added itself rather than the user.
     */
    private Boolean isZiaCriteria = Boolean.FALSE;

    /**
     * The criteria as it is shown to the user; null unless set.
     */
    private String displayCriteria;

    private static final Logger LOGGER = Logger.getLogger(InsightCriteria.class.getName());

    public InsightCriteria(Long clusterID, Long tableID, Long columnID, String tableName,
                          String columnName, ColumnType columnType, Function function,
                          CriteriaType criteriaType, StandardCriteria stdCriteria,
                          Boolean isCriteriaIncluded) {
        super(clusterID, tableID, columnID, tableName, columnName, columnType, function);
        this.criteriaType = criteriaType;
        this.stdCriteria = stdCriteria;
        this.isCriteriaIncluded = isCriteriaIncluded;

    }

    @Override
    public CriteriaType getCriteriaType() {
        return criteriaType;
    }

    @Override
    public String[] getCriteriaValues() {
        return criteriaValues;
    }

    public void setCriteriaValues(String[] criteriaValues) {
        this.criteriaValues = criteriaValues;
    }

    public String[] getDateCriteriaValues() {
        return dateCriteriaValues;
    }

    public void setDateCriteriaValues(String[] dateCriteriaValues) {
        this.dateCriteriaValues = dateCriteriaValues;
    }

    public Boolean isZiaCriteria() {
        return isZiaCriteria;
    }

    public void setZiaCriteria(Boolean isZiaCriteria) {
        this.isZiaCriteria = isZiaCriteria;
    }

    public String getDisplayCriteria() {
        return displayCriteria;
    }

    public void setDisplayCriteria(String displayCriteria) {
        this.displayCriteria = displayCriteria;
    }

    @Override
    public StandardCriteria getStandardCriteria() {
        return stdCriteria;
    }

    @Override
    public Boolean isCriteriaIncluded() {
        return isCriteriaIncluded;
    }

    /**
     * Clones only the StandardCriteria. The value arrays are shared with the original by
     * reference, so changing an element in one copy shows in the other. Any exception while
     * cloning is logged and null is returned instead of being thrown.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            StandardCriteria clonedStdCriteria = null;

            if (stdCriteria != null) {
                clonedStdCriteria = (StandardCriteria) stdCriteria.clone();
            }

            InsightCriteria clonedInsightCriteria = new InsightCriteria(clusterID, tableID,
                    columnID, tableName, columnName, columnType, function, criteriaType,
                    clonedStdCriteria, isCriteriaIncluded);

            // Format comes from the parent class and is not a constructor argument, so it has to
            // be copied separately here.
            clonedInsightCriteria.setFormat(getFormat());
            clonedInsightCriteria.setCriteriaValues(getCriteriaValues());
            clonedInsightCriteria.setDateCriteriaValues(getDateCriteriaValues());
            clonedInsightCriteria.setZiaCriteria(isZiaCriteria());
            clonedInsightCriteria.setDisplayCriteria(getDisplayCriteria());
            return clonedInsightCriteria;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while cloning InsightCriteria so returning" +
                    " null", e);
        }

        return null;
    }

    /**
     * Insight criteria carry no unit, so this always returns null.
     */
    @Override
    public String getCriteriaUnit() {
        return null;
    }

    /**
     * Writes only the non-null fields on top of the parent's JSON. The date values, Zia flag and
     * display text are never serialised here.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = super.toJSONObject();

        if (criteriaType != null) {
            jsonObject.put("CRITERIA_TYPE", this.criteriaType);
        }

        if (isCriteriaIncluded != null) {
            jsonObject.put("IS_CRITERIA_INCLUDED", isCriteriaIncluded);
        }

        if (criteriaValues != null) {
            jsonObject.put("CRITERIA_VALUES", criteriaValues);
        }

        return jsonObject;
    }
}
