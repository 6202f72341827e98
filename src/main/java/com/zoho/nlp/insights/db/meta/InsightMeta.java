package com.zoho.nlp.insights.db.meta;

import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

/**
 * Holder for the dimensions, measures and criteria of one insight table, and the criteria an
 * explain-data request focuses on; subclasses may supply another table name.
 */
public class InsightMeta {

    /**
     * The arrays start empty, so getters return zero-length arrays, not null, until a setter
     * replaces them.
     */
    protected InsightDimension[] dimensions = new InsightDimension[0];
    protected InsightMeasure[] measures = new InsightMeasure[0];
    protected InsightCriteria[] criteria = new InsightCriteria[0];
    protected Boolean isMetaBlackListed = false;
    protected Boolean hasChildTables = null;
    protected InsightCriteria[] focusedCriteria = null;

    public void setDimensions(InsightDimension[] dimensions) {
        this.dimensions = dimensions;
    }

    public void setMeasures(InsightMeasure[] measures) {
        this.measures = measures;
    }

    public void setCriteria(InsightCriteria[] criteria) {
        this.criteria = criteria;
    }

    public InsightDimension[] getDimensions() {
        return dimensions;
    }

    public InsightMeasure[] getMeasures() {
        return measures;
    }

    public InsightCriteria[] getCriteria() {
        return criteria;
    }

    public Boolean isMetaBlackListed() {
        return isMetaBlackListed;
    }

    /**
     * The flag can only be set; no method here clears it.
     */
    public void blackListMeta() {
        isMetaBlackListed = true;
    }

    /**
     * A stored value wins; otherwise admi is asked on every call.
     */
    public Boolean hasChildTables(AnalyticsDataModelInterface admi, DBDetails dBDetails) throws Exception {
        if (hasChildTables != null) {
            return hasChildTables;
        }
        return admi.isChildTableInvolved(this, dBDetails);
    }

    /**
     * The single table the insight data is loaded into.
     */
    public String getTableName() {
        return "INSIGHTS_SQLITE_TABLE_NAME";
    }

    /**
     * Null unless the request is an explain-data request.
     */
    public InsightCriteria[] getFocusedCriteria() {
        return focusedCriteria;
    }

    public void setFocusedCriteria(InsightCriteria[] focusedCriteria) {
        this.focusedCriteria = focusedCriteria;
    }

}
