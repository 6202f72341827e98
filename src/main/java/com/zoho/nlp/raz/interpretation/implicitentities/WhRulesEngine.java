/*
 * Adjusts the measure, dimension and criteria sets built for a query according to the wh-word
 * entities in the id-to-entity map, changing those sets in place. applyRules walks the map and
 * picks rules by wh type. For HOW_MANY it may add a related column as a dimension. For HOW_MANY
 * and HOW_MUCH it drops a measure that is also a numeric filter. For WHO, WHEN and WHERE it
 * reshapes dimensions through rulesForWHTypeWho. The numeric-criteria column ids from
 * getNumericCriteriaIdsArr gate both HOW rules.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperUtil;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.matchfinder.ImplicitEntityMatchFinder;
import com.zoho.nlp.wh.WhType;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;


import opennlp.tools.util.Span;

public class WhRulesEngine extends AbstractRulesEngine
{
	@Override
	public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet,
			MapperCombination mapperCombination, Map<Integer, QDEntityInfo> IdQDEntityMap, VisualizationTypeInfo visualizationType,
			DBDetails dBDetails) throws Exception
	{
		// Every wh entity in the map applies its own rules in turn, so later entities see sets
		// already changed by earlier ones.
		for (Integer key : IdQDEntityMap.keySet())
		{
			QDEntityInfo qdEntityInfo = IdQDEntityMap.get(key);
			if (qdEntityInfo instanceof QDWhType)
			{
				QDWhType qDWhType = (QDWhType) qdEntityInfo;
				WhType whType = qDWhType.getWhType();
				if (qDWhType.getWhType() != null)
				{
					if (whType == WhType.HOW_MANY)
					{
						Span[] relatedNERSpans = qDWhType.getRelatedNERSpans();
						// The related column comes from the entity's NER spans; if no span or no
						// matching entity is found, no dimension is added.
						Span relatedMeasure = ImplicitEntityMatchFinder.getRelatedColumnSpan(relatedNERSpans);
						if(relatedMeasure != null)
						{
							QDEntityInfo relatedqdEntityInfo = ImplicitEntityMatchFinder.getQDEntityInfo(relatedMeasure, IdQDEntityMap);
							if (relatedqdEntityInfo != null)
							{
								addDimensionforHowMany(dimensionInfoSet, criteriaInfoSet, relatedqdEntityInfo, mapperCombination, dBDetails);								
							}
						}
					}
					//what is the sales of superstore?: In this case, the measure that is also a numeric filter is removed as it becomes meaningless
					if (whType == WhType.HOW_MANY || whType == WhType.HOW_MUCH)
						removeMeasureOfNumericFilter(measureInfoSet, criteriaInfoSet, mapperCombination, IdQDEntityMap);
					
					//Rating and Ship Country on dimensionset -> select Fruit Country where Rating is Highest
					if (whType == WhType.WHO)
					{
						// Passing false lets the table-replacement branch run; WHEN and WHERE pass
						// true, which leaves only the same-table removal.
						rulesForWHTypeWho(qdEntityInfo, mapperCombination, dimensionInfoSet, measureInfoSet, criteriaInfoSet, IdQDEntityMap, false, dBDetails);
					}
					// Eg: On which month the sales is highest? 
					else if (whType == WhType.WHEN || whType == WhType.WHERE)
					{
						rulesForWHTypeWho(qdEntityInfo, mapperCombination, dimensionInfoSet, measureInfoSet, criteriaInfoSet, IdQDEntityMap, true, dBDetails);						
					}
				}
			}
		}
	}

	/**
	 * Acts only when the wh entity maps to entity info and it is the sole wh entity in the map. It
	 * then finds the dimension on the wh column and any other dimension on the wh column's table.
	 * If several dimensions match, the last one in set iteration order is kept.
	 */
	private void rulesForWHTypeWho(QDEntityInfo qdEntityInfo, MapperCombination mapperCombination, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet,
			Set<CriteriaInfo> criteriaInfoSet, Map<Integer, QDEntityInfo> IdQDEntityMap, Boolean handleOnlyExplicitEntities, DBDetails dBDetails)
	{
		EntityInfo whEntityInformation = ImplicitEntityMatchFinder.getEntityinformation(qdEntityInfo, mapperCombination);
		// With two or more wh entities in the query, none of these dimension rules apply.
		int numberOfWhEntities  = getNumberOfWhEntities(IdQDEntityMap);
		if (whEntityInformation!= null && numberOfWhEntities == 1)
		{
			Long whEntityTableId = whEntityInformation.getMetaDataInformation().getTableID();
			Long whEntityColumnId = whEntityInformation.getMetaDataInformation().getColumnID();
			Long whEntityClusterId = whEntityInformation.getMetaDataInformation().getClusterID();
			DimensionInfo whDimensionInfo = null;
			DimensionInfo sameTableDimensionInfo = null;
			Boolean hasSameTable = false;
			
			for (DimensionInfo dimensionInfo : dimensionInfoSet)
			{
				Long currentColumnId = dimensionInfo.getMetaDataInformation().getColumnID();
				if (currentColumnId != null && currentColumnId.equals(whEntityColumnId))
				{
					whDimensionInfo = dimensionInfo;
				}
				else if (dimensionInfo.getMetaDataInformation().getTableID().equals(whEntityTableId))
				{
					sameTableDimensionInfo = dimensionInfo;
					hasSameTable = true;
				}
			}
			// Example: "when did you place order?" gives dimensions {place order} and no measures,
			// so the column dimension is swapped for a dimension on its whole table.
			if (!handleOnlyExplicitEntities && whDimensionInfo != null && dimensionInfoSet.size() == 1 && measureInfoSet.isEmpty())
			{
				//when did you place order? in this case, placeorder was repren as dimension in data model. The wh dimension is replaced by its table as a dimension
				MetaDataInfo tableMeta = DataModelAPI.getMetaDataInformationFromIDHolder(new IDHolder(whEntityClusterId, whDimensionInfo.getMetaDataInformation().getTableID(), null), dBDetails);
				DimensionInfo tableDimensionInfo = new DimensionInfo(tableMeta, null, false, false, null, null);
				// Adding before removing keeps the set at one dimension; the result is the same in
				// either order, since the two objects differ.
				dimensionInfoSet.add(tableDimensionInfo);
				dimensionInfoSet.remove(whDimensionInfo);
			}
			else if (hasSameTable && whDimensionInfo != null)
			{
				//employee with highest sales this month -> select employee name where date corresonding this month and highest sales order details in descending. In this case, select employee name from order details. We need to remove dimension of order details
				dimensionInfoSet.remove(sameTableDimensionInfo);
			}
		}
	}
	
	/**
	 * Adds the related column as a dimension only if at least one numeric criterion exists and the
	 * mapped dimension count equals numberOfEntities. That count is 1 when the related entity is
	 * itself a dimension and 0 otherwise. Example: a related QDDimension with exactly one mapped
	 * dimension passes, but two mapped dimensions add nothing.
	 */
	private void addDimensionforHowMany(Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, QDEntityInfo relatedqdEntityInfo, MapperCombination mapperCombination, DBDetails dBDetails)
	{
		int numberOfEntities = 0;
		if (relatedqdEntityInfo instanceof QDDimension)
		{
			numberOfEntities = 1;
		}
		EntityInfo[] dimensionEntityInformationArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.DIMENSION);
		HashSet<Long> numericCriteriaIdsArr = getNumericCriteriaIdsArr(criteriaInfoSet);
		if (numericCriteriaIdsArr.size() > 0 && dimensionEntityInformationArr.length == numberOfEntities)
		{
			// add the related column as a dimension
			EntityInfo relatedEntityInformation = ImplicitEntityMatchFinder.getEntityinformation(relatedqdEntityInfo, mapperCombination);
			MetaDataInfo existingMetaDataInformation = relatedEntityInformation != null ? relatedEntityInformation.getMetaDataInformation() : null;
			if (existingMetaDataInformation != null && existingMetaDataInformation.getColumnID() != null)
			{
				// Metadata is fetched again from the data model by cluster, table and column id,
				// not reused from the mapper.
				MetaDataInfo updatedMetaDataInformation = DataModelAPI.getMetaDataInformationFromIDHolder(new IDHolder(existingMetaDataInformation.getClusterID(), existingMetaDataInformation.getTableID(), existingMetaDataInformation.getColumnID()), dBDetails);
				// The dimension gets the function the data model chooses for this column.
				RankedFunction rankedFunction = EntityFunction.getDimensionFunction(updatedMetaDataInformation, null, null, dBDetails);
				DimensionInfo dimensionInfo = new DimensionInfo(updatedMetaDataInformation, rankedFunction.getFunction(), false, false, null, null);
				dimensionInfoSet.add(dimensionInfo);
			}
		}
	}

	/**
	 * Removes at most one measure: the first, in set iteration order, whose column id is also a
	 * numeric criterion column.
	 */
	private void removeMeasureOfNumericFilter(Set<MeasureInfo> measureInfoSet,
			Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, Map<Integer, QDEntityInfo> clonedIDQDEntityMap)
	{
		HashSet<Long> numericCriteriaIdsArr = getNumericCriteriaIdsArr(criteriaInfoSet);
		if (numericCriteriaIdsArr.size() > 0)
		{
		// what is the sales of superstore : remove measure sales
			for (MeasureInfo measureInfo : measureInfoSet)
			{
				Long measureColumnId = measureInfo.getMetaDataInformation().getColumnID();
				if (measureColumnId != null && numericCriteriaIdsArr.contains(measureColumnId))
				{
					measureInfoSet.remove(measureInfo);
					// Stopping right after the removal means the loop never steps on over the set
					// it just changed.
					break;
				}
			}
		}
	}
	
	/**
	 * Duplicate column ids collapse into one. With no numeric criteria the set is empty, which
	 * turns off both HOW_MANY and HOW_MUCH rules.
	 */
	private HashSet<Long> getNumericCriteriaIdsArr(Set<CriteriaInfo> criteriaInfoSet)
	{
		HashSet<Long> numericCriteriaIds = new HashSet<Long>();
		for (CriteriaInfo criteriaInfo : criteriaInfoSet)
		{
			if (criteriaInfo.getQDCriteriaType() == QDCriteriaType.NUMERIC_CRITERIA) 
			{
				numericCriteriaIds.add(criteriaInfo.getMetaDataInformation().getColumnID());
			}
		}
		return numericCriteriaIds;
	}
	
	/**
	 * Counts entries whose value is a QDWhType.
	 */
	private int getNumberOfWhEntities(Map<Integer, QDEntityInfo> IdQDEntityMap)
	{
		int numberOfWhEntities = 0;
		Iterator<Map.Entry<Integer, QDEntityInfo>> iterator = IdQDEntityMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Integer, QDEntityInfo> next = iterator.next();	
			QDEntityInfo entityInfo = next.getValue();
			if (entityInfo instanceof QDWhType)
			{
				numberOfWhEntities ++;
			}
		}
		return numberOfWhEntities;
	}
}
