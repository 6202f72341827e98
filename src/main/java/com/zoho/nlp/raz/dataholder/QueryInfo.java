/*
 * Bundles the measure, dimension and criteria entries read from one query together with its
 * RAZDetails. The three sets are kept exactly as passed in, not copied, so later changes made
 * through the getters or the caller's references show here. Equality and hashing use only the
 * three sets.
 */
package com.zoho.nlp.raz.dataholder;

import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.dataholder.interpreter.CriteriaInfo;
import com.zoho.nlp.raz.dataholder.interpreter.DimensionInfo;
import com.zoho.nlp.raz.dataholder.interpreter.MeasureInfo;

import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holding object for information related to each query.
 *
 */
public class QueryInfo {

    private final Set<MeasureInfo> measureInfoSet;
    private final Set<DimensionInfo> dimensionInfoSet;
    private final Set<CriteriaInfo> criterionInfoSet;
    private RAZDetails razDetails;
    private static final Logger LOGGER = Logger.getLogger(QueryInfo.class.getName());

    public QueryInfo(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoList, RAZDetails razDetails) {
        this.measureInfoSet = measureInfoSet;
        this.dimensionInfoSet = dimensionInfoSet;
        this.criterionInfoSet = criteriaInfoList;
        this.razDetails = razDetails;
    }

    /**
     * Counts the entries across all three sets; two measures, one dimension and no criteria give
     * 3. A null set throws NullPointerException here.
     */
    public Integer getQueryInfoLength() {
        return measureInfoSet.size() + dimensionInfoSet.size() + criterionInfoSet.size();
    }

    public Set<MeasureInfo> getMeasureInfoSet() {
        return measureInfoSet;
    }

    public Set<DimensionInfo> getDimensionInfoSet() {
        return dimensionInfoSet;
    }

    public Set<CriteriaInfo> getCriteriaInfoSet() {
        return criterionInfoSet;
    }

    public RAZDetails getRAZDetails() {
        return razDetails;
    }

// equals and hashcode
    @Override
    public boolean equals(Object targetObj) {
        // Equal when each of the target's sets holds exactly the same elements as this object's
        // matching set. RAZDetails is never compared.
        try {
            // An exception from the set comparisons, such as one raised by a null set in the
            // target, is logged at SEVERE and the method returns false instead of throwing.
            if (targetObj != null && targetObj instanceof QueryInfo) {
                QueryInfo targetQueryInfo = (QueryInfo) targetObj;
                Set<MeasureInfo> targetMeasureInfoSet = targetQueryInfo.getMeasureInfoSet();
                Set<DimensionInfo> targetDimensionInfoSet = targetQueryInfo.getDimensionInfoSet();
                Set<CriteriaInfo> targetCriteriaInfoSet = targetQueryInfo.getCriteriaInfoSet();

                return targetMeasureInfoSet.equals(measureInfoSet) && targetDimensionInfoSet.equals(dimensionInfoSet) && targetCriteriaInfoSet.equals(criterionInfoSet);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "QueryInfo has exception", e);
        }
        return Boolean.FALSE;
    }

    @Override
    public int hashCode() {
        // Seeds 5 and multiplies by 23 over the three sets; Objects.hashCode gives 0 for a null
        // set, and razDetails stays out to match equals. A set's hash code is the sum of its
        // elements' hashes, so element order does not matter.
        int hash = 5;
        hash = 23 * hash + Objects.hashCode(this.measureInfoSet);
        hash = 23 * hash + Objects.hashCode(this.dimensionInfoSet);
        hash = 23 * hash + Objects.hashCode(this.criterionInfoSet);
        return hash;
    }
}
