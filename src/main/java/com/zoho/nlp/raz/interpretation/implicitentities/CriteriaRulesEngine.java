/*
 * Adds implicit measures and dimensions to a parsed query based on its criteria, so that a query
 * made only of filters still gets something to show. applyRules walks every criteria once and
 * sends it down the branch for its criteria type, and each branch may add a dimension or a measure
 * through the addDimensionInfo, addMeasureInfo and addTable helpers inherited from
 * AbstractRulesEngine. The measure, dimension and criteria sets are shared, mutable state, so what
 * one step adds changes which later steps fire, both within one criteria and across later ones.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperUtil;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;


public class CriteriaRulesEngine extends AbstractRulesEngine
{
	private static final Logger LOGGER = Logger.getLogger(CriteriaRulesEngine.class.getName());
	
	/**
	 * For each criteria, the only-criteria fallback runs first and the table check comes after it,
	 * so a table added by the fallback already counts when deciding whether the date, numeric and
	 * string rules apply. Once the fallback has added anything, the sets are no longer empty and
	 * later criteria skip it. Top/bottom criteria are handled whether or not a table is present.
	 */
	@Override
	public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, Map<Integer, QDEntityInfo> idQDEntityMap, VisualizationTypeInfo visualizationType, DBDetails dBDetails) throws Exception
	{
		NLPTracer.addMessageAction("ImplicitEntitesHandler.applyCriteriaRules", new StringTrace("applying criteriaRules"));
		for(CriteriaInfo criteriaInfo:criteriaInfoSet)
		{
			NLPTracer.addMessageAction("ImplicitEntitesHandler.applyCriteriaRules", new StringTrace("processing criteriaInfo: "+criteriaInfo.toString()));
			QDCriteriaType qDCriteriaType = criteriaInfo.getQDCriteriaType();
			String criteriaFunction = criteriaInfo.getFunction();
			String criteriaFilterType = criteriaInfo.getCriteriaType();
			String[] criteriaValues = criteriaInfo.getCriteriaValues();
			Double prob = criteriaInfo.getFunctionRank();
			if(measureInfoSet.isEmpty() && dimensionInfoSet.isEmpty())
			{
				addImplicitEntitiesForOnlyCriteria(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, dBDetails);
			}
			Boolean isTablePresent = containsTable(measureInfoSet, dimensionInfoSet);
			if(!isTablePresent && qDCriteriaType == QDCriteriaType.DATE_CRITERIA)
			{
				addImplicitEntitiesForDateCriteria(criteriaValues, criteriaFunction, criteriaFilterType, measureInfoSet, dimensionInfoSet, criteriaInfoSet, criteriaInfo, dBDetails);
			}
			if(!isTablePresent && qDCriteriaType == QDCriteriaType.NUMERIC_CRITERIA)
			{
				addImplicitEntitiesForNumericCriteria();
			}
			if(!isTablePresent && qDCriteriaType == QDCriteriaType.STRING_CRITERIA)
			{
				addImplicitEntitiesForStringCriteria(criteriaValues, measureInfoSet, dimensionInfoSet, criteriaInfoSet, criteriaInfo, dBDetails);
			}
			if(qDCriteriaType == QDCriteriaType.TOP_BOTTOM_CRITERIA)
			{	
				addImplicitEntitiesForTopBotCriteria(criteriaValues, criteriaFunction, prob, criteriaFilterType, measureInfoSet, dimensionInfoSet, criteriaInfoSet, criteriaInfo, dBDetails);
			}
		}
	}
	
	/**
	 * Collects the distinct tables behind the criteria entities of the mapper combination. Each
	 * IDHolder is built with a null column, so only cluster and table IDs tell entries apart. For
	 * example, criteria on two columns of table T plus one on table U give two entries and FALSE.
	 * A null or empty entity array gives zero entries and counts as TRUE.
	 */
	private Boolean allCriteriaBelongToSameTable(MapperCombination mapperCombination)
	{
		Set<IDHolder> tableIDHolders = new HashSet<IDHolder>();
		EntityInfo[] entityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.CRITERIA);
		if(entityInfoArr != null)
		{
			for(EntityInfo entityInfo : entityInfoArr)
			{
				IDHolder dataIDHolder = entityInfo.getMetaDataInformation().getIDHolder();
				tableIDHolders.add(new IDHolder(dataIDHolder.getClusterID(), dataIDHolder.getTableID(), null));
			}
		}
		if(tableIDHolders.size() <= 1)
		{
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Tries up to three fallbacks in order and stops at the first one that adds something. First,
	 * if table view is allowed and all criteria share one table, it adds that whole table. Next it
	 * tries the first best-associated dimension column, then the first best-associated measure
	 * column. If no function is found for either column, nothing is added.
	 */
	public void addImplicitEntitiesForOnlyCriteria(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, DBDetails dBDetails) throws Exception
	{
		if(RAZUtil.isTableViewAllowed() && allCriteriaBelongToSameTable(mapperCombination))
		{
			EntityInfo[] entityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.CRITERIA);
			if(entityInfoArr != null && entityInfoArr.length > 0)
			{
				MetaDataInfo criteriaMetaDataInfo = entityInfoArr[0].getMetaDataInformation();
				// The table's own metadata is looked up from the cluster and table IDs of the
				// first criteria entity, leaving the column out.
				MetaDataInfo tableMetaDataInfo = DataModelAPI.getMetaDataInformationFromIDHolder(new IDHolder(criteriaMetaDataInfo.getClusterID(), criteriaMetaDataInfo.getTableID(), null), dBDetails);
				addTable(tableMetaDataInfo, null, dimensionInfoSet);
				return;
			}
		}
		List<MetaDataInfo> bestDimColumns = RAZDataModelAPI.getBestAssociatedColumns(mapperCombination, RAZUtil.getDimensionColumnTypes(), RAZEntityType.DIMENSION, dBDetails);
		if(bestDimColumns.size() > 0)	
		{
			MetaDataInfo bestMetaDataInformation = bestDimColumns.get(0);
			RankedFunction rankedFunction = EntityFunction.getDimensionFunction(bestMetaDataInformation, null, null, dBDetails);
			// A column with no dimension function is not used, and control falls through to the
			// measure search.
			if(rankedFunction != null && rankedFunction.getFunction() != null)
			{
				addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, bestMetaDataInformation, rankedFunction.getFunction(), Boolean.FALSE, null, null, dBDetails);
				return;
			}	
		}
		
		List<MetaDataInfo> bestMeaColumns = RAZDataModelAPI.getBestAssociatedColumns(mapperCombination, RAZUtil.getMeasureColumnTypes(), RAZEntityType.MEASURE, dBDetails);
		if(bestMeaColumns.size() > 0)	
		{
			MetaDataInfo bestMetaDataInformation = bestMeaColumns.get(0);
			RankedFunction rankedFunction = EntityFunction.getMeasureFunction(bestMetaDataInformation, null, null, dBDetails);
			if(rankedFunction != null && rankedFunction.getFunction() != null)
			{
				addMeasureInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, bestMetaDataInformation, rankedFunction.getFunction(), Boolean.FALSE, null, null, dBDetails);
				return;
			}	
		}
	}
	
	/**
	 * Returns the first element the set's iterator yields, or null when the set is empty.
	 */
	private CriteriaInfo getTopMostCriteriaInfo(Set<CriteriaInfo> criteriaInfoSet)
	{
		Iterator iterator = criteriaInfoSet.iterator();
		if (iterator.hasNext())
		{
			CriteriaInfo criteriaInfo  = (CriteriaInfo)iterator.next();
			return criteriaInfo;
		}
		return null;
	}
	
	/**
	 * Adds a text dimension shown with the "actual" function, but only when the top/bottom
	 * function rank is exactly 1.0 and no dimension has been chosen yet. Any exception, including
	 * one from a null rank, is logged and swallowed, so applyRules goes on with the next criteria.
	 */
	private void addImplicitEntitiesForTopBotCriteria(String[] criteriaValues, String criteriaFunction, Double functionProb, String criteriaFilterType,Set<MeasureInfo> measureInfoSet,Set<DimensionInfo> dimensionInfoSet,Set<CriteriaInfo> criteriaInfoSet, CriteriaInfo criteriaInfo, DBDetails dBDetails)
	{
		try
		{
			if(functionProb.equals(1.0) && dimensionInfoSet.isEmpty()) 
			{
				if(criteriaInfo.getMetaDataInformation() != null)	
				{
					MetaDataInfo criteriaMetaDataInfo = criteriaInfo.getMetaDataInformation();
					ColumnType criteriaColumnType = criteriaMetaDataInfo.getColumnType();
					MetaDataInfo bestStringColumn = null;
					// The criteria's own column is preferred when it is text. It is re-read by its
					// full cluster, table and column ID.
					if(criteriaColumnType != null && RAZUtil.isEntityTypeText(criteriaColumnType)) 
					{
						bestStringColumn = DataModelAPI.getMetaDataInformationFromIDHolder(new IDHolder(criteriaMetaDataInfo.getClusterID(), criteriaMetaDataInfo.getTableID(), criteriaMetaDataInfo.getColumnID()), dBDetails);
					}
					// fall back to the first text column of the table, then of the cluster
					if(bestStringColumn == null) 	
					{
						MetaDataInfo[] bestTableColumns = DataModelAPI.getAllColumnsFromTable(dBDetails, criteriaMetaDataInfo.getClusterID(), criteriaMetaDataInfo.getTableID(), Boolean.TRUE);
						bestTableColumns = RAZUtil.getRestrictedColumns(bestTableColumns, RAZUtil.getTextDimensionColumnTypes());
						if(bestTableColumns.length > 0)
						{
							bestStringColumn = bestTableColumns[0];
						}
					}
					// Reached only if the table has no text-dimension column; the search then
					// widens to every column in the cluster.
					if(bestStringColumn == null) 	
					{
						MetaDataInfo[] bestClusterColumns = DataModelAPI.getAllColumns(dBDetails, Boolean.TRUE, criteriaMetaDataInfo.getClusterID());
						bestClusterColumns = RAZUtil.getRestrictedColumns(bestClusterColumns, RAZUtil.getTextDimensionColumnTypes());
						if(bestClusterColumns.length > 0)
						{
							bestStringColumn = bestClusterColumns[0];
						}
					}
					if(bestStringColumn != null)	
					{
						ColumnProperty columnProperty = bestStringColumn.getColumnProperty();
						Boolean isFormulaCol = Boolean.FALSE;
						if(columnProperty != null && columnProperty == ColumnProperty.FORMULA_COLUMN)
						{
							isFormulaCol = Boolean.TRUE;
						}	
						ColumnType columnType = bestStringColumn.getColumnType();
						// The candidate is only added if its type passes isEntityTypeText,
						// whichever of the three searches found it.
						if(columnType != null && RAZUtil.isEntityTypeText(columnType))
						{
							addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, bestStringColumn, "actual", Boolean.FALSE, null,null,dBDetails);	
						}
					}
				}
				
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while applying implicit dimension for top bot criteria");
		}	
		
	}
	
	/**
	 * The two rules are independent. A criteria with several values and a seasonal function gets
	 * both a dimension from its filter type and a seasonal dimension.
	 */
	private void addImplicitEntitiesForDateCriteria(String[] criteriaValues, String criteriaFunction,  String criteriaFilterType,
			Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, CriteriaInfo criteriaInfo, DBDetails dBDetails)
	{
		NLPTracer.addMessageAction("ImplicitEntitesHandler.applyCriteriaRules", new StringTrace("applying rules on Date Criteria"));
		// A single date value adds nothing here; only a list such as two months calls for a date
		// dimension to split them.
		if(criteriaValues.length > 1)
		{
			NLPTracer.addMessageAction("ImplicitEntitesHandler.applyCriteriaRules", new StringTrace("There are multiple date criteria values ("+Arrays.toString(criteriaValues)+") with the same Function: "+criteriaFunction +" and with the same FilterType: "+criteriaFilterType));
			addImplictDateDimensions(criteriaInfo, measureInfoSet, dimensionInfoSet, criteriaInfoSet, dBDetails);
		}
		if(criteriaFunction.equals("seasonal"))
		{
			NLPTracer.addMessageAction("ImplicitEntitesHandler.applyCriteriaRules", new StringTrace("applying Seasonal Date Criteria rules. Seasonal Date Criteria are "+Arrays.toString(criteriaValues)));
			addImplicitDateDimensionsUsingSeasonalDateCriteria(criteriaFilterType, criteriaInfo, measureInfoSet, dimensionInfoSet, criteriaInfoSet, dBDetails);
		}
	}
	
	/**
	 * Only a string criteria with more than one value gets an implicit entity; a single value is
	 * left as a plain filter.
	 */
	private void addImplicitEntitiesForStringCriteria(String[] criteriaValues, Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, CriteriaInfo criteriaInfo, DBDetails dBDetails)
	{
		NLPTracer.addMessageAction("ImplicitEntitesHandler.applyCriteriaRules", new StringTrace("applying rules on String Criteria"));
		if(criteriaValues.length > 1)
		{
			applyImplicitEntitiesForTextCriteriaKey(criteriaInfo, measureInfoSet, dimensionInfoSet, criteriaInfoSet, dBDetails);
		}
	}
	
	/**
	 * Only records a trace message; numeric criteria add no entities.
	 */
	private void addImplicitEntitiesForNumericCriteria()
	{
			NLPTracer.addMessageAction("ImplicitEntitesHandler.applyCriteriaRules", new StringTrace("applying rules on Numeric Criteria"));
	}
	
	private void addImplictDateDimensions(CriteriaInfo criteriaInfo, Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, DBDetails dBDetails)
	{
		String criteriaFilterType = criteriaInfo.getCriteriaType();
		// The dimension's date function is derived from the criteria's filter type, and the
		// dimension is placed on the criteria's own column.
		String dimensionDateFunction = AnalyticsInterpretationUtil.getDimensionFunctionUsingDateCriteriaType(criteriaFilterType);
		NLPTracer.addMessageAction("ImplicitEntitesHandler.applyImplicitDateDimensionForCriteriaKey", new StringTrace("Adding implicit Date Dimension Table: "+criteriaInfo.getTableName()+ " Column: "+criteriaInfo.getColumnName()+ " Function: "+dimensionDateFunction));
		addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, criteriaInfo.getMetaDataInformation(), dimensionDateFunction, Boolean.FALSE, null, null,dBDetails);
	}
	
	/**
	 * Maps the seasonal filter type to the date function of the new dimension on the criteria's
	 * column. For example, "month" gives "absmonth", and both "weekday" and "day" give "fulldate".
	 * An unknown type throws IllegalArgumentException, which is not caught along this path and so
	 * leaves applyRules. A null type throws NullPointerException, because a switch on a String
	 * does that.
	 */
	private void addImplicitDateDimensionsUsingSeasonalDateCriteria(String seasonalFilterType, CriteriaInfo criteriaInfo, Set<MeasureInfo> measureInfoSet, 
			Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, DBDetails dBDetails)
	{
		String dimensionFunction; 
		switch(seasonalFilterType)
        {
            case "quarter":
                dimensionFunction = "absquarter";
                break;
            case "month":
                dimensionFunction = "absmonth";
                break;
            case "week":
                dimensionFunction = "absweek";
                break;
            case "weekday":
                dimensionFunction =  "fulldate";
                break;
            case "day":
                dimensionFunction =  "fulldate";
                break;
            case "hour":
            		dimensionFunction =  "hour";
            		break;
            default:
                throw new IllegalArgumentException("Invalid seasonal dateCriteria Filter Type");
        }
		NLPTracer.addMessageAction("ImplicitEntitesHandler.applySeasonalDateCriteriaRule", new StringTrace("Date Criteria(s) is Seasonal so adding new date dimension Table: "+criteriaInfo.getTableName()+ "Column: "+criteriaInfo.getColumnName()+" Function: "+dimensionFunction));
		addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, criteriaInfo.getMetaDataInformation(), dimensionFunction, Boolean.FALSE, null, null,dBDetails);
	}
	
	/**
	 * A criteria key whose function is one of the numeric measure functions becomes a measure that
	 * keeps that function. Any other key becomes a dimension on the criteria column, shown with
	 * "actual".
	 */
	private void applyImplicitEntitiesForTextCriteriaKey(CriteriaInfo criteriaInfo, Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, DBDetails dBDetails)
	{
		String criteriaFunction = criteriaInfo.getFunction();
		if(isCriteriaKeyFunctionNumeric(criteriaFunction))
		{
			addMeasureInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, criteriaInfo.getMetaDataInformation(), criteriaInfo.getFunction(), Boolean.FALSE, null,null,dBDetails);
		}
		else
		{
			addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, criteriaInfo.getMetaDataInformation(), "actual", Boolean.FALSE, null,null,dBDetails);
		}
	}
	/**
	 * Does an exact, case-sensitive match against each entry of
	 * NUMERICCRITERIAKEY_MEASUREFUNCTIONS and returns on the first hit. A null function throws at
	 * equals unless the list is empty.
	 */
	private Boolean isCriteriaKeyFunctionNumeric(String criteriaFunction)
	{
		for(String function : InterpretationEngineConstants.NUMERICCRITERIAKEY_MEASUREFUNCTIONS)
		{
			if(criteriaFunction.equals(function))
			{
				return true;
			}
		}
		return false;
	}
}
