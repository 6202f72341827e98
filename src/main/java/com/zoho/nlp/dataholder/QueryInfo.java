package com.zoho.nlp.dataholder;

import com.zoho.nlp.NLPDetails;

import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the measures, dimensions and criteria of one query together with its NLPDetails. The
 * constructor keeps the given set objects, so later changes made by the caller show through here.
 */
public class QueryInfo
{
	// Set of MeasureInfo objects
	private final Set<MeasureInfo> measureInfoSet;
	// Set of DimensionInfo objects
	private final Set<DimensionInfo> dimensionInfoSet;
	// Set of CriteriaInfo objects
	private final Set<CriteriaInfo> criterionInfoSet;
	private NLPDetails razDetails;
	
	private static final Logger LOGGER = Logger.getLogger(QueryInfo.class.getName());

	/**
	 * Constructor
	 *
	 * @param measureInfoSet     Set of MeasureInfo objects
	 * @param dimensionInfoSet   Set of DimensionInfo objects
	 * @param criteriaInfoList   Set of CriteriaInfo objects
	 * @param razDetails         the NLP details
	 */
	public QueryInfo(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoList, NLPDetails razDetails)
	{
		this.measureInfoSet = measureInfoSet;
		this.dimensionInfoSet = dimensionInfoSet;
		this.criterionInfoSet = criteriaInfoList;
		this.razDetails = razDetails;
	}

	/**
	 * Method to get the length of the object
	 *
	 * @return Integer value - Length of the object
	 */
	public Integer getQueryInfoLength()
	{
		// Counts entities across the three sets. A null set throws NullPointerException.
		return measureInfoSet.size() + dimensionInfoSet.size() + criterionInfoSet.size();
	}

	/**
	 * Method to get the set of MeasureInfo objects
	 *
	 * @return Set - Set of MeasureInfo objects
	 */
	public Set<MeasureInfo> getMeasureInfoSet()
	{
		return measureInfoSet;
	}

	/**
	 * Method to get the set of DimensionInfo objects
	 *
	 * @return Set - Set of DimensionInfo objects
	 */
	public Set<DimensionInfo> getDimensionInfoSet()
	{
		return dimensionInfoSet;
	}

	/**
	 * Method to get the set of CriteriaInfo objects
	 *
	 * @return Set - Set of CriteriaInfo objects
	 */
	public Set<CriteriaInfo> getCriteriaInfoSet()
	{
		return criterionInfoSet;
	}

	/**
	 * @return the rAZDetails
	 */
	public NLPDetails getRAZDetails()
	{
		return razDetails;
	}
	
	/**
	 * Equal when the target's sets hold exactly the entries of this object's sets. razDetails is
	 * ignored, and any exception is logged and gives false.
	 */
	@Override
	public boolean equals(Object targetObj)
	{
		try
		{
			if (targetObj != null && targetObj instanceof QueryInfo)
			{
				QueryInfo targetQueryInfo = (QueryInfo) targetObj;
				Set<MeasureInfo> targetMeasureInfoSet = targetQueryInfo.getMeasureInfoSet();
				Set<DimensionInfo> targetDimensionInfoSet = targetQueryInfo.getDimensionInfoSet();
				Set<CriteriaInfo> targetCriteriaInfoSet = targetQueryInfo.getCriteriaInfoSet();
				// Set equality relies on each entry's equals, such as MeasureInfo's
				// case-insensitive match, and in hash-based sets on its hashCode as well.
				return targetMeasureInfoSet.equals(this.measureInfoSet) && targetDimensionInfoSet.equals(this.dimensionInfoSet) && targetCriteriaInfoSet.equals(this.criterionInfoSet);
			}
		}
		catch (Exception exception)
		{
			LOGGER.log(Level.SEVERE, "QueryInfo has exception", exception);

		}
		return Boolean.FALSE;
	}

	@Override
	public int hashCode()
	{
		// With all three sets empty or null, each contributes 0, giving 5*23*23*23 = 60835.
		int hash = 5;
		hash = 23 * hash + Objects.hashCode(this.measureInfoSet);
		hash = 23 * hash + Objects.hashCode(this.dimensionInfoSet);
		hash = 23 * hash + Objects.hashCode(this.criterionInfoSet);
		return hash;
	}
}
