/*
 * Adds an implicit dimension for each measure whose column is BOOLEAN, using the dimension
 * function that EntityFunction ranks for that column and the inherited addDimensionInfo. It walks
 * measureInfoSet once and skips measures whose metadata has no column ID. Other measures are left
 * as they are. Two private helpers compare a measure's IDHolder with each criterion's, and pick
 * the first measure the set's iterator yields.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.interpreter.CriteriaInfo;
import com.zoho.nlp.raz.dataholder.interpreter.DimensionInfo;
import com.zoho.nlp.raz.dataholder.interpreter.MeasureInfo;
import com.zoho.nlp.raz.dataholder.interpreter.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.interpretation.EntityFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class MeasureRulesEngine extends AbstractRulesEngine
{
	@Override
	public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, HashMap<Integer, QDEntityInfo> idQDEntityMap, Long dbID, Long clusterId, HttpServletRequest request) throws Exception
	{
		// An empty measure set adds nothing.
		if(measureInfoSet.size() > 0)
		{
			for(MeasureInfo measureInfo : measureInfoSet)
			{
				MetaDataInfo metaDataInformation = measureInfo.getMetaDataInformation();
				Long columnID = metaDataInformation.getColumnID();
				// A null column ID skips the measure before the function is fetched or the column
				// type is read.
				if(columnID!=null)
				{
					RankedFunction rankedFunction = EntityFunction.getDimensionFunction(metaDataInformation, null, null, dbID, request); 
					// Only BOOLEAN columns get a dimension; for any other type the ranked function
					// is computed and then dropped.
					if(metaDataInformation.getColumnType().equals(ColumnType.BOOLEAN))
					{
						addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, metaDataInformation, rankedFunction.getFunction(), Boolean.FALSE, null, null, dbID, request); 
					}
				}
			}
		}
	}

	
	private Boolean isCriteriaColumnUsedForMeasure(MeasureInfo measureInfo, Set<CriteriaInfo> criteriaInfoSet)
	{
		// Returns TRUE on the first criterion whose IDHolder equals the measure's; a null measure
		// or an empty criteria set gives FALSE.
		if(measureInfo != null && criteriaInfoSet.size() > 0)
			{
				IDHolder dimensionIDHolder = measureInfo.getMetaDataInformation().getIDHolder();
				for(CriteriaInfo criteriaInfo : criteriaInfoSet)
					{
						IDHolder criteriaIDHolder = criteriaInfo.getMetaDataInformation().getIDHolder();
						if(dimensionIDHolder.equals(criteriaIDHolder))
							{
								return Boolean.TRUE;
							}
					}
			}
		return Boolean.FALSE;
	}
	
	private MeasureInfo getTopMeasureInfo(Set<MeasureInfo> measureInfoSet)
	{
		// "Top" means whatever the set's iterator yields first, so it depends on the set's
		// ordering; an empty set gives null.
		Iterator iterator=measureInfoSet.iterator();
		if (iterator.hasNext())
		{
			MeasureInfo measureInfo = (MeasureInfo) iterator.next();
			return measureInfo;
		}
		return null;
	}
}
