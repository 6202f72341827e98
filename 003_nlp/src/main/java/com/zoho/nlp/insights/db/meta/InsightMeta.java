package com.zoho.nlp.insights.db.meta;

import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;

/**
 * Base holder for the dimensions, measures and criteria of one insight table; subclasses supply
 * only the table name.
 */
public abstract class InsightMeta {

    /**
     * The arrays start empty, so getters return zero-length arrays, not null, until a setter
     * replaces them.
     */
    protected InsightDimension[] dimensions = new InsightDimension[0];
    protected InsightMeasure[] measures = new InsightMeasure[0];
    protected InsightCriteria[] criteria = new InsightCriteria[0];
    protected Boolean isMetaBlackListed = false;
    protected Boolean hasChildTables = null;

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

    public abstract String getTableName();

}
