/*
 * Adds implicit entities around the query's dimensions in four steps, run in order on the shared
 * sets. First, a lone dimension with no measures is replaced when its column is also used in a
 * criterion and is not numeric or percent. It becomes its table when table view is allowed, or
 * otherwise a chosen column of that table. Second, a lone boolean dimension with no measures gets
 * a measure. Third, each date dimension with an exact explicit function gets a relative date
 * criterion, unless its column already has one. Fourth, window-function measures with no dimension
 * get the best date column as a dimension.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Map;


public class DimensionRulesEngine extends AbstractRulesEngine
{
	@Override
	public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, Map<Integer, QDEntityInfo> idQDEntityMap, VisualizationTypeInfo visualizationType, DBDetails dBDetails) throws Exception
	{
		NLPTracer.addMessageAction("ImplicitEntitesHandler.applyDimensionRules", new StringTrace("applying dimensionRules."));
		// The first step needs exactly one dimension and zero measures; with two dimensions or any
		// measure it is skipped.
		if(dimensionInfoSet.size() == 1 && measureInfoSet.isEmpty())			//Add table only , when there is only one dimension avialable
			{
				// With the size at 1, this is the set's only dimension.
				DimensionInfo dimensionInfo = getTopDimensionInfo(dimensionInfoSet);
				
				// The swap happens only when the dimension's IDHolder equals some criterion's
				// IDHolder, that is, when the same column is both grouped and filtered on.
				if(dimensionInfo != null && isCriteriaColumnUsedForDimension(dimensionInfo, criteriaInfoSet))
					{
						Long columnID = dimensionInfo.getMetaDataInformation().getColumnID();
						ColumnType columnType = dimensionInfo.getMetaDataInformation().getColumnType();
						// Entries without a column ID, and numeric or percent columns, keep their
						// dimension.
						if(columnID != null && (!RAZUtil.isEntityTypeNumeric(columnType)) && !RAZUtil.isEntityTypePercent(columnType))
						{
							// The ID and IDHolder are read before the removal, so the replacement
							// and the thrash flag below can still refer to the original entity.
							Integer dimensionID = dimensionInfo.getMetaDataInformation().getUniqueID();
							IDHolder dimensionIDHolder = dimensionInfo.getMetaDataInformation().getIDHolder();
							// The original is removed first, so the set is empty when the table or
							// replacement column is added.
							dimensionInfoSet.remove(dimensionInfo);
							if(RAZUtil.isTableViewAllowed())
								{
									// The IDHolder keeps the cluster and table but has a null
									// column, so the metadata fetched stands for the whole table.
									addTable(DataModelAPI.getMetaDataInformationFromIDHolder(new IDHolder(dimensionIDHolder.getClusterID(), dimensionIDHolder.getTableID(), null), dBDetails), null, dimensionInfoSet); 
								}
							else
								{
									MetaDataInfo bestMetaDataInformation = null;
									// The column is chosen from three sources in turn: the table's
									// default dimension candidate, then the first primary column,
									// then the first column of the table.
									bestMetaDataInformation = RAZDataModelAPI.getDefaultDimensionMetaCandidates(dBDetails, dimensionIDHolder.getClusterID(), dimensionIDHolder.getTableID());
									if(bestMetaDataInformation == null)
										{
											MetaDataInfo primaryColumns[]=DataModelAPI.getPrimaryColumns(dBDetails, dimensionIDHolder.getClusterID(), dimensionIDHolder.getTableID());
											if(primaryColumns != null && primaryColumns.length > 0)
												{
													bestMetaDataInformation = primaryColumns[0];
												}
										}
									if(bestMetaDataInformation == null)
										{
											//If neither a default nor a primary column is found, pick the first column of the table.
											MetaDataInfo bestTextColumns[]=DataModelAPI.getAllColumnsFromTable(dBDetails, dimensionIDHolder.getClusterID(), dimensionIDHolder.getTableID());
											if(bestTextColumns != null && bestTextColumns.length > 0)
												{
													bestMetaDataInformation = bestTextColumns[0];
												}
										}
									// If none of the three sources gives a column, the original
									// dimension stays removed and nothing replaces it.
									if(bestMetaDataInformation != null)
										{
											// The metadata is fetched again through a new IDHolder
											// built from the chosen column's cluster, table and
											// column IDs.
											MetaDataInfo newMetaDataInfo = DataModelAPI.getMetaDataInformationFromIDHolder(new IDHolder(bestMetaDataInformation.getClusterID(), bestMetaDataInformation.getTableID(), bestMetaDataInformation.getColumnID()), dBDetails);
											if(newMetaDataInfo != null)
												{
													RankedFunction rankedFunction = EntityFunction.getDimensionFunction(newMetaDataInfo, null, null, dBDetails); 
													Boolean isFormulaColumn = Boolean.FALSE;
													if(newMetaDataInfo.getColumnProperty() == ColumnProperty.FORMULA_COLUMN)
														{
															isFormulaColumn = Boolean.TRUE;
														}
													
													//if Original Dimension is already thrashed then don't check for thrashedEntityCheck
													if(dimensionID != null && idQDEntityMap.containsKey(dimensionID))		
														{
															// The map value may be a dimension or a measure;
															// each branch turns off its thrash check, and any
															// other type is left untouched.
															Object obj = idQDEntityMap.get(dimensionID);
															if(obj instanceof QDDimension)
															{
																QDDimension qdDimension = (QDDimension)obj;
																qdDimension.setThrashedEntityCheckEnabled(Boolean.FALSE);
															}
															else if(obj instanceof QDMeasure)
															{
																QDMeasure qdMeasure = (QDMeasure)obj;
																qdMeasure.setThrashedEntityCheckEnabled(Boolean.FALSE);
															}
														}
													// The replacement column is added with the dimension
													// function EntityFunction ranks for it.
													addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, newMetaDataInfo, rankedFunction.getFunction(), Boolean.FALSE, null, null, dBDetails); 
												}
										}
								}
						}	
					}
			}
		
		if(dimensionInfoSet.size() == 1 && measureInfoSet.isEmpty())			//A lone boolean dimension also gets a measure
		{
			// If the first step left exactly one dimension, that replacement is the one checked
			// here; with the size at 1 this is never null.
			DimensionInfo dimensionInfo = getTopDimensionInfo(dimensionInfoSet);
			MetaDataInfo metaDataInformation = dimensionInfo.getMetaDataInformation();
			if(metaDataInformation.getColumnID() != null)
			{
				// The measure function is fetched before the type test, so it is computed even for
				// non-boolean columns.
				RankedFunction rankedFunction = EntityFunction.getMeasureFunction(metaDataInformation, null, null, dBDetails); 
			
				if(metaDataInformation.getColumnType().equals(ColumnType.BOOLEAN))
					{
						addMeasureInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, metaDataInformation, rankedFunction.getFunction(), Boolean.FALSE, null, null, dBDetails); 
					}
				}
		}
		
		
		//If a dimension is of type date with an exact explicit function then apply implicit criteria on it.
		for(DimensionInfo dimensionInfo : dimensionInfoSet)
		{
			Long columnID = dimensionInfo.getMetaDataInformation().getColumnID();
			if(columnID != null)
			{
				String function = dimensionInfo.getFunction();
				Boolean isFormulaColumn = dimensionInfo.isFormulaColumn();
				ColumnType locationColumnType = dimensionInfo.getColumnType();
				Double functionRank = dimensionInfo.getFunctionRank();
				// The type read here is the DimensionInfo's own column type, not the metadata's;
				// only DATE with a rank equal to EXACT_EXPLICIT_FUNCTION qualifies.
				if(locationColumnType == ColumnType.DATE && functionRank.equals(InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION))
				{
					addImplicitCriteriaForDateDimension(measureInfoSet, dimensionInfoSet, criteriaInfoSet, function, dimensionInfo.getMetaDataInformation(), isFormulaColumn, dBDetails); 
				}
			}
		}
		
		// This runs after the date-criteria loop, so a date dimension added here gets no implicit
		// criterion in this call.
		if(containsWindowFunction(measureInfoSet) && !containsDimension(dimensionInfoSet))
			{
				addImplicitDimensionForWindowFunction(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, dBDetails );
			}
	}
	
	private DimensionInfo getTopDimensionInfo(Set<DimensionInfo> dimensionInfoSet)
	{
		// "Top" means the iterator's first element; an empty set gives null.
		Iterator iterator=dimensionInfoSet.iterator();
		if (iterator.hasNext())
		{
			DimensionInfo dimensionInfo = (DimensionInfo) iterator.next();
			return dimensionInfo;
		}
		return null;
	}
	
	private Boolean isCriteriaColumnUsedForDimension(DimensionInfo dimensionInfo, Set<CriteriaInfo> criteriaInfoSet)
	{
		// Returns TRUE on the first criterion whose IDHolder equals the dimension's; a null
		// dimension or no criteria gives FALSE.
		if(dimensionInfo != null && criteriaInfoSet.size() > 0)
			{
				IDHolder dimensionIDHolder = dimensionInfo.getMetaDataInformation().getIDHolder();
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
	
	/**
	 * Matches on table-name and column-name strings rather than IDHolder, and returns true on the
	 * first criterion with both equal.
	 */
	private Boolean isCriteriaAlreadyExist(Set<CriteriaInfo> criteriaInfoSet, MetaDataInfo columnDetails){
		String tableName = columnDetails.getTableName();
		String columnName = columnDetails.getColumnName();
		//check the column exists in criteria or not.
		for(Iterator iterator=criteriaInfoSet.iterator();iterator.hasNext();){
			CriteriaInfo criteriaInfo = (CriteriaInfo) iterator.next();
			if(criteriaInfo.getTableName().equals(tableName) && criteriaInfo.getColumnName().equals(columnName))
			{
				return true;
			}
		}
		return false;
	}
	
	private void addImplicitDimensionForWindowFunction(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, DBDetails dBDetails )  throws Exception
	{
		// A null best date column leaves the dimensions unchanged.
		MetaDataInfo bestDateColumn = RAZUtil.getBestDateColumn(mapperCombination, dBDetails);
		if(bestDateColumn != null)
			{
				RankedFunction rankedFunction = EntityFunction.getDimensionFunction(bestDateColumn,null,null, dBDetails);
				// The dimension is put straight into the set, not added through addDimensionInfo,
				// so its rank and column type are set by hand. Code that reads getFunctionRank or
				// getColumnType then finds them filled in.
				DimensionInfo dimensionInfo = new DimensionInfo(bestDateColumn,rankedFunction.getFunction(),false,false,null,null);
				dimensionInfo.setFunctionRank(rankedFunction.getFunctionRank());
				dimensionInfo.setColumnType(bestDateColumn.getColumnType());
				dimensionInfoSet.add(dimensionInfo);
			}
	}
	
	private void addImplicitCriteriaForDateDimension(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, String dateFunction, MetaDataInfo columnDetails, Boolean isFormulaColumn, DBDetails dBDetails) {

		NLPTracer.addMessageAction("ImplicitEntitesHandler.addImplicitCriteriaToDateDimension", new StringTrace("applying implicit criteria to date dimension"));
		
		//isCriteriaAlreadyExists flag will check the criteria has been given is there or not
		Boolean criteriaAlreadyExists = isCriteriaAlreadyExist(criteriaInfoSet,columnDetails);

		//If no other dimensions/measures are there, we should not apply implicit criteria
		if(!criteriaAlreadyExists && (measureInfoSet.size() > 0 || dimensionInfoSet.size() > 1) ){
			
			// Every implicit date criterion is relative and included, not excluded.
			String function = "relative";
			String criteriaType = null;
			Set<String> criteriaValue = new LinkedHashSet<String>();
			Boolean isCriteriaIncluded = Boolean.TRUE;

			// With this flag off, criteriaType stays null and no criterion is added.
			if(RAZUtil.useImplicitDateCriteriaForDateFunction())
				{
					// Example: a dimension with function "absmonth" gets a month criterion valued
					// "Last 24 Months". "fulldate" and "datetime" share the 30-day window, and any
					// function not listed leaves criteriaType null, so nothing is added.
					switch(dateFunction){

						case "hour":
									criteriaType = "day";
									criteriaValue.add("Today");
									break;

						case "fulldate":
									criteriaType = "day";
									criteriaValue.add("Last 30 Days");
									break;

						case "datetime":
									criteriaType = "day";
									criteriaValue.add("Last 30 Days");
									break;
									
						case "absweek":
									criteriaType = "week";
									criteriaValue.add("Last 100 Weeks");
									break;
									
						case "absmonth":
									criteriaType = "month";
									criteriaValue.add("Last 24 Months");
									break;
									
						case "absquarter":
									criteriaType = "quarter";
									criteriaValue.add("Last 10 Quarters");
									break;
									
						case "year":
									criteriaType = "year";
									criteriaValue.add("Last 10 Years");
									break;
					}
					
				}

			if(criteriaType != null){

				// The new criterion goes through addToCriteriaInfoList together with all three
				// sets.
				CriteriaInfo criteriaInfo = new CriteriaInfo(columnDetails, function, criteriaValue, criteriaType, isCriteriaIncluded, isFormulaColumn, Boolean.FALSE, null,null,null,null,null,Boolean.FALSE);
				addToCriteriaInfoList(measureInfoSet,dimensionInfoSet,criteriaInfoSet, criteriaInfo, Boolean.FALSE, null, null, null, null, null, dBDetails); 
			}
		}
	}
	
}
