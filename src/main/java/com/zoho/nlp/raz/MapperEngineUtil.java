/*
 * Decides which roles (dimension, measure, filter) a target column could take, given the columns
 * already placed in view measures, view dimensions and filters. The set and EntityInfo overloads
 * reduce their holders to MetaDataInfo arrays and call the array form. The array form collects
 * distinct table IDs per role. It then asks a pluggable combination validator whether adding the
 * target's table to each role in turn still gives a valid combination. With nothing placed yet,
 * all three roles are returned without consulting the validator.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;


public class MapperEngineUtil {
    
    private final static Logger LOGGER = Logger.getLogger(MapperEngineUtil.class.getName());
    
    /**
     * Returns an empty set when earlier columns exist but the target is null or has no column ID.
     * It also returns an empty set when an exception is thrown, since categories are added only
     * after all three validator calls return.
     */
    public static Set<EntityCategory> getPossibleEntityType(MetaDataInfo[] viewMeasureDataInfoArr, MetaDataInfo[] viewDimensionDataInfoArr, MetaDataInfo[] filterMetaDataInfoArr, MetaDataInfo targetMetaDataInfo, DBDetails dBDetails) {
        Set<EntityCategory> entityCategories = new HashSet<>();
        try{
        	// Array lengths are never negative, so this asks whether at least one of the three
        	// arrays is non-empty.
        	if(!((viewMeasureDataInfoArr.length <= 0 && viewDimensionDataInfoArr.length <= 0 && filterMetaDataInfoArr.length <= 0))) {
        		CombinationValidatorInterface combinationValidator = RAZUtil.getCombinationValidatorImpl();
        		// The validator still takes the database ID and a request; the database details stand
        		// for the request here.
        		Long dbID = (Long) dBDetails.getDbId();
        		HttpServletRequest request = null;
        		// Filters are split into dimension-like and measure-like table sets by column
        		// type, so these four sets match the four table-ID arguments of the validator.
        		HashSet<Long> exisitingDimensionTableIDs = new HashSet<>();
        		HashSet<Long> exisitingMeasureTableIDs = new HashSet<>();
        		HashSet<Long> exisitingFilterDimensionTableIDs = new HashSet<>();
        		HashSet<Long> exisitingFilterMeasureTableIDs = new HashSet<>();
        		// Two columns from one table contribute one ID: measures in tables 5 and 5 give
        		// {5}.
        		populateTableIDS(exisitingMeasureTableIDs, viewMeasureDataInfoArr);
        		populateTableIDS(exisitingDimensionTableIDs, viewDimensionDataInfoArr);
        		
        		// Filter columns with no column ID are skipped. Date and text columns count as
        		// filter dimensions, and every other column type counts as a filter measure.
        		for(MetaDataInfo metaDataInfo : filterMetaDataInfoArr) {
        			Long columnID = metaDataInfo.getColumnID();
        			if(columnID != null) {
        				ColumnType columnType = metaDataInfo.getColumnType();
        				if(RAZUtil.isEntityTypeDate(columnType) || RAZUtil.isEntityTypeText(columnType)) {
        					populateTableIDS(exisitingFilterDimensionTableIDs, metaDataInfo);
        				}
        				else {
        					populateTableIDS(exisitingFilterMeasureTableIDs, metaDataInfo);
        				}
        			}
        		}
        		Boolean validDimension = Boolean.FALSE;
        		Boolean validMeasure = Boolean.FALSE;
        		Boolean validFilter = Boolean.FALSE;
        		if(targetMetaDataInfo != null) {
        			Long columnID = targetMetaDataInfo.getColumnID();
        			if(columnID != null) {
        				// Example: measures in table 5, dimensions in table 7, a text filter in
        				// table 7 and a target in table 9. This gives three checks: measures {5,9}
        				// with the rest unchanged, dimensions {7,9}, and filter dimensions {7,9}.
        				// A target table already in a set leaves that set unchanged.
        				Long tableID = targetMetaDataInfo.getTableID();
        				{//Measure
        					// Cloning leaves the shared set untouched, so the target's table is
        					// added only for this check. Adding it directly would carry it into
        					// the dimension and filter checks below.
        					HashSet<Long> refinedMeasureIDs = (HashSet) exisitingMeasureTableIDs.clone();
        					refinedMeasureIDs.add(tableID);
        					validMeasure = combinationValidator.isCombinationValid(dbID, exisitingDimensionTableIDs.toArray(new Long[exisitingDimensionTableIDs.size()]), refinedMeasureIDs.toArray(new Long[refinedMeasureIDs.size()]), exisitingFilterDimensionTableIDs.toArray(new Long[exisitingFilterDimensionTableIDs.size()]), exisitingFilterMeasureTableIDs.toArray(new Long[exisitingFilterMeasureTableIDs.size()]), request);
        				}
        				{//Dimension
        					HashSet<Long> refinedDimensionIDs = (HashSet) exisitingDimensionTableIDs.clone();
        					refinedDimensionIDs.add(tableID);
        					validDimension = combinationValidator.isCombinationValid(dbID, refinedDimensionIDs.toArray(new Long[refinedDimensionIDs.size()]), exisitingMeasureTableIDs.toArray(new Long[exisitingMeasureTableIDs.size()]), exisitingFilterDimensionTableIDs.toArray(new Long[exisitingFilterDimensionTableIDs.size()]), exisitingFilterMeasureTableIDs.toArray(new Long[exisitingFilterMeasureTableIDs.size()]), request);
        				}
        				{//Filter
        					// The target's filter side uses the same date-or-text rule as the
        					// existing filters.
        					ColumnType columnType = targetMetaDataInfo.getColumnType();
        					HashSet<Long> refinedFilterDimensionIDs = (HashSet) exisitingFilterDimensionTableIDs.clone();
        					HashSet<Long> refinedFilterMeasureIDs = (HashSet) exisitingFilterMeasureTableIDs.clone();
            				if(RAZUtil.isEntityTypeDate(columnType) || RAZUtil.isEntityTypeText(columnType)) {
            					refinedFilterDimensionIDs.add(tableID);
            				}
            				else {
            					refinedFilterMeasureIDs.add(tableID);
            				}
        					validFilter = combinationValidator.isCombinationValid(dbID, exisitingDimensionTableIDs.toArray(new Long[exisitingDimensionTableIDs.size()]), exisitingMeasureTableIDs.toArray(new Long[exisitingMeasureTableIDs.size()]), refinedFilterDimensionIDs.toArray(new Long[refinedFilterDimensionIDs.size()]), refinedFilterMeasureIDs.toArray(new Long[refinedFilterMeasureIDs.size()]), request);
        				}
        				// Several categories can be added together; none is added when every check
        				// fails.
        				if (validDimension) {
        					entityCategories.add(EntityCategory.DIMENSION);
        				}
        				if (validMeasure) {
        					entityCategories.add(EntityCategory.MEASURE);
        				}
        				if(validFilter) {
        					entityCategories.add(EntityCategory.FILTER);
        				}
        			}
        		}
        	}
        	else {
        		//all categories are valid ...no previous configurations given
        		entityCategories.add(EntityCategory.DIMENSION);
        		entityCategories.add(EntityCategory.MEASURE);
        		entityCategories.add(EntityCategory.FILTER);
        	}
        }
        catch(ClassNotFoundException e){
            LOGGER.log(Level.SEVERE, "Exception occured while finding the possible entitiy categories", e);
        }
        catch(IllegalAccessException | InstantiationException e){
            LOGGER.log(Level.SEVERE, "Exception occured while finding the possible entitiy categories", e);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while finding the possible entitiy categories", e);
        }
        return entityCategories;
    }
    
    /**
     * Holders whose metadata is null are dropped. A set made only of such holders therefore acts
     * as empty, and if all three end up empty every category is returned.
     */
    public static Set<EntityCategory> getPossibleEntityType(Set<MeasureInfo> viewMeasureInfoSet, Set<DimensionInfo> viewDimensionInfoSet, Set<CriteriaInfo> filterInfoSet, MetaDataInfo targetMetaDataInfo, DBDetails dBDetails) {
        List<MetaDataInfo> viewMeasureDataInfoList = new ArrayList<>();
        List<MetaDataInfo> viewDimensionDataInfoList = new ArrayList<>();
        List<MetaDataInfo> filterMetaDataInfoList = new ArrayList<>();
        
        for(MeasureInfo measureInfo : viewMeasureInfoSet){
            MetaDataInfo meatDataInfo = measureInfo.getMetaDataInformation();
            if(meatDataInfo != null){
                viewMeasureDataInfoList.add(meatDataInfo);
            }
        }
        for(DimensionInfo dimensionInfo : viewDimensionInfoSet){
            MetaDataInfo meatDataInfo = dimensionInfo.getMetaDataInformation();
            if(meatDataInfo != null){
                viewDimensionDataInfoList.add(meatDataInfo);
            }
        }
        for(CriteriaInfo criteriaInfo : filterInfoSet){
            MetaDataInfo meatDataInfo = criteriaInfo.getMetaDataInformation();
            if(meatDataInfo != null){
                filterMetaDataInfoList.add(meatDataInfo);
            }
        }
        return getPossibleEntityType(viewMeasureDataInfoList.toArray(new MetaDataInfo[viewMeasureDataInfoList.size()]), viewDimensionDataInfoList.toArray(new MetaDataInfo[viewDimensionDataInfoList.size()]), filterMetaDataInfoList.toArray(new MetaDataInfo[filterMetaDataInfoList.size()]), targetMetaDataInfo, dBDetails);
    }
    
    /**
     * Same reduction as the set overload, for EntityInfo arrays.
     */
    public static Set<EntityCategory> getPossibleEntityType(EntityInfo[] viewMeasureEntityInfoArr, EntityInfo[] viewDimensionEntityInfoArr, EntityInfo[] filterEntityInfoArr, MetaDataInfo targetMetaDataInfo, DBDetails dBDetails){
        List<MetaDataInfo> viewMeasureDataInfoList = new ArrayList<>();
        List<MetaDataInfo> viewDimensionDataInfoList = new ArrayList<>();
        List<MetaDataInfo> filterMetaDataInfoList = new ArrayList<>();
        
        for(EntityInfo measureEntityInfo : viewMeasureEntityInfoArr){
            MetaDataInfo metaDataInfo = measureEntityInfo.getMetaDataInformation();
            if(metaDataInfo != null){
                viewMeasureDataInfoList.add(metaDataInfo);
            }
        }
        for(EntityInfo dimensionEntityInfo : viewDimensionEntityInfoArr){
            MetaDataInfo metaDataInfo = dimensionEntityInfo.getMetaDataInformation();
            if(metaDataInfo != null){
                viewDimensionDataInfoList.add(metaDataInfo);
            }
        }
        for(EntityInfo criteriaEntityInfo : filterEntityInfoArr){
            MetaDataInfo metaDataInfo = criteriaEntityInfo.getMetaDataInformation();
            if(metaDataInfo != null){
                filterMetaDataInfoList.add(metaDataInfo);
            }
        }
        return getPossibleEntityType(viewMeasureDataInfoList.toArray(new MetaDataInfo[viewMeasureDataInfoList.size()]), viewDimensionDataInfoList.toArray(new MetaDataInfo[viewDimensionDataInfoList.size()]), filterMetaDataInfoList.toArray(new MetaDataInfo[filterMetaDataInfoList.size()]), targetMetaDataInfo, dBDetails);
    }
    
    /**
     * Varargs accepts a single MetaDataInfo or a whole array; null entries are skipped.
     */
    private static void populateTableIDS(Set<Long> tableIDSet, MetaDataInfo... metaDataInfoArr) {
    	for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
    		if(metaDataInfo != null) {
    			tableIDSet.add(metaDataInfo.getTableID());
    		}
    	}
    }
}
