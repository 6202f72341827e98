/*
 * Base for rule engines that refine the measure, dimension and criteria sets built from a mapped
 * query; subclasses implement applyRules and use the protected helpers here. Some helpers query
 * the sets for date dimensions, date criteria, window functions, table entries and de-duplicated
 * column metadata. The adders first ask MapperEngineUtil.getPossibleEntityType which categories
 * the column may take, given what the three sets already hold, and add an entry only when the
 * needed category is allowed. Measures and criteria are de-duplicated by set membership and
 * dimensions by table and column name. A criterion that cannot be added may instead have its
 * values merged into an equal criterion already in the set.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.MapperEngineUtil;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Map;


import opennlp.tools.util.Span;

public abstract class AbstractRulesEngine {

	/**
	 * Implementations work on the three sets passed in, the same sets the helper methods below
	 * read and extend.
	 */
	public abstract void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet,
			Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination,
			Map<Integer, QDEntityInfo> idWiseQueryDetails, VisualizationTypeInfo visualizationType, DBDetails dBDetails) throws Exception;

	/**
	 * Collects column metadata from measures, then dimensions, then criteria, keeping the first
	 * entry seen for each column ID. Example: a measure on column 5 and dimensions on columns 5
	 * and 7 give the measure's metadata for 5 followed by the dimension's metadata for 7. The
	 * HashSet accepts null, so among entries with a null column ID only the first is kept.
	 */
	protected MetaDataInfo[] getMetaDataInformation(Set<MeasureInfo> measureInfoSet,
			Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet) {

		List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();

		Set<Long> columnIDS = new HashSet<>();

		for (MeasureInfo measureInfo : measureInfoSet) {
			MetaDataInfo columnDetails = measureInfo.getMetaDataInformation();

			if (!columnIDS.contains(columnDetails.getColumnID())) {
				columnDetailsList.add(columnDetails);
				columnIDS.add(columnDetails.getColumnID());
			}
		}

		for (DimensionInfo dimensionInfo : dimensionInfoSet) {
			MetaDataInfo columnDetails = dimensionInfo.getMetaDataInformation();

			if (!columnIDS.contains(columnDetails.getColumnID())) {
				columnDetailsList.add(columnDetails);
				columnIDS.add(columnDetails.getColumnID());
			}
		}

		for (CriteriaInfo criteriaInfo : criteriaInfoSet) {
			MetaDataInfo columnDetails = criteriaInfo.getMetaDataInformation();

			if (!columnIDS.contains(columnDetails.getColumnID())) {
				columnDetailsList.add(columnDetails);
				columnIDS.add(columnDetails.getColumnID());
			}
		}

		return columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);
	}

	/**
	 * Null and empty sets both give FALSE.
	 */
	protected Boolean containsDimension(Set<DimensionInfo> dimensionInfoSet) {
		if (dimensionInfoSet != null && dimensionInfoSet.size() > 0)
			return TRUE;
		return FALSE;
	}

	/**
	 * Reads the type from each dimension's metadata, whereas changeAxisForDimension reads the type
	 * stored on the DimensionInfo itself.
	 */
	protected Boolean containsDateDimension(Set<DimensionInfo> dimensionInfoSet) {
		if (dimensionInfoSet != null) {
			for (DimensionInfo dimensionInfo : dimensionInfoSet) {
				if (dimensionInfo.getMetaDataInformation().getColumnType() == ColumnType.DATE)
					return TRUE;
			}
		}

		return FALSE;
	}

	/**
	 * Unlike the neighbouring checks this one has no null guard, so the criteria set must be
	 * non-null.
	 */
	protected Boolean hasDateCriteria(Set<CriteriaInfo> criteriaInfoSet) {
		for (CriteriaInfo criteriaInfo : criteriaInfoSet) {
			if (criteriaInfo.getQDCriteriaType() == QDCriteriaType.DATE_CRITERIA) {
				return TRUE;
			}
		}
		return FALSE;
	}

	/**
	 * For a growth view the date dimension runs along the X axis and every other dimension
	 * becomes the color axis.
	 */
	protected void changeAxisForDimension(Set<DimensionInfo> dimensionInfoSet) {
		// Every dimension is reassigned, overwriting any axis it already had.
		for (DimensionInfo dimensionInfo : dimensionInfoSet) {
			if (dimensionInfo.getColumnType() == ColumnType.DATE) {
				dimensionInfo.setAxisPosition(AxisPosition.X_AXIS);
			} else {
				dimensionInfo.setAxisPosition(AxisPosition.COLOR_AXIS);
			}
		}
	}

	/**
	 * A measure counts when its window function is non-null; a null set gives FALSE.
	 */
	protected Boolean containsWindowFunction(Set<MeasureInfo> measureInfoSet) {
		if (measureInfoSet != null) {
			for (MeasureInfo measureInfo : measureInfoSet) {
				if (measureInfo.getWindowFunction() != null)
					return TRUE;
			}
		}
		return FALSE;
	}

	protected void addToCriteriaInfoList(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet,
			Set<CriteriaInfo> criteriaInfoSet, CriteriaInfo criteriaInfo, Boolean isExplicitCriteria,
			StandardCriteria transCriteria, Span colSpan, Span functionSpan, Span criteriaValSpan, Span negationSpan,
			DBDetails dBDetails) {

		// A false result means either the column may not be a filter or an equal criterion already
		// exists. The fallback changes the set only when an equal criterion is present.
		if (!addCriteriaInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, criteriaInfo, isExplicitCriteria,
				transCriteria,colSpan, functionSpan, criteriaValSpan, negationSpan, dBDetails))
			appendCriteriaValues(criteriaInfoSet, criteriaInfo);
	}

	protected Boolean addCriteriaInfo(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet,
			Set<CriteriaInfo> criteriaInfoSet, CriteriaInfo criteriaInfo, Boolean isExplicitCriteria,
			StandardCriteria transCriteria, Span colSpan, Span functionSpan, Span criteriaValSpan, Span negationSpan,
			DBDetails dBDetails) {

		// Unpacks the criterion so that a fresh CriteriaInfo is built from its metadata, values,
		// function, type and flags plus the given spans.
		return this.addCriteriaInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet,
				criteriaInfo.getMetaDataInformation(), criteriaInfo.getModifiableCriteriaValues(),
				criteriaInfo.getFunction(), criteriaInfo.getCriteriaType(), criteriaInfo.isCriteriaIncluded(),
				criteriaInfo.isFormulaColumn(), isExplicitCriteria, transCriteria,colSpan, functionSpan, criteriaValSpan, negationSpan,
				dBDetails);
	}

	/**
	 * Merges the incoming criterion's values into the equal criterion already held, as one
	 * space-joined value. Example: values "new" and "york" add the single value "new york", and
	 * nothing is added if that exact string is already there.
	 */
	private void appendCriteriaValues(Set<CriteriaInfo> criteriaInfoSet, CriteriaInfo criteriaInfo) {
		if (criteriaInfoSet.contains(criteriaInfo)) {
			
			CriteriaInfo parentCriteriaInfo = null;
			for (Iterator iterator = criteriaInfoSet.iterator(); iterator.hasNext();) {
				// The scan has no break, so if several elements compare equal, the last one
				// visited receives the value.
				CriteriaInfo tempCriterionInfo = (CriteriaInfo) iterator.next();
				if (tempCriterionInfo.equals(criteriaInfo)) {
					parentCriteriaInfo = tempCriterionInfo;
				}
			}
			
			String newCriteriaValue = concatStrValues(criteriaInfo.getCriteriaValues());
			Set<String> existingCriteria = parentCriteriaInfo.getModifiableCriteriaValues();
			if(!existingCriteria.contains(newCriteriaValue))
				parentCriteriaInfo.addCriteriaValue(newCriteriaValue);
		}
	}

	private Boolean addCriteriaInfo(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet,
			Set<CriteriaInfo> criteriaInfoSet, MetaDataInfo columnDetails, Set<String> values, String function,
			String filterType, Boolean isCriteriaIncluded, Boolean isFormulaColumn, Boolean isExplicitCriteria,
			StandardCriteria transCriteria, Span colSpan, Span functionSpan, Span criteriaValSpan, Span negationSpan,
			DBDetails dBDetails) {

		// The category check sees the sets as they are now, so the same column can be accepted or
		// refused depending on what was added earlier.
		Set<EntityCategory> possibleEntityCategories =  MapperEngineUtil.getPossibleEntityType(measureInfoSet,
				dimensionInfoSet, criteriaInfoSet, columnDetails, dBDetails);

		if (possibleEntityCategories.contains(EntityCategory.FILTER)) {
			CriteriaInfo tempCriteriaInfo = new CriteriaInfo(columnDetails, function, values, filterType,
					isCriteriaIncluded, isFormulaColumn, isExplicitCriteria, transCriteria,colSpan, functionSpan, criteriaValSpan, negationSpan,FALSE);

			// Returns true only when the criterion was actually added; an equal one already
			// present, or a column not allowed as a filter, gives false.
			if (!criteriaInfoSet.contains(tempCriteriaInfo)) {
				criteriaInfoSet.add(tempCriteriaInfo);
				return true;
			}
			return false;
		}
		
		return FALSE;
	}

	/**
	 * Linear scan; criteriaValue must be non-null because equals is called on it, while null
	 * entries in the array are tolerated.
	 */
	protected Boolean isCriteriaValuePresent(String[] parentCriteriaValues, String criteriaValue) {
		for (String parentCriteriaValue : parentCriteriaValues) {
			if (criteriaValue.equals(parentCriteriaValue))
				return true;
		}

		return false;
	}

	/**
	 * Joins values with one space; trim drops the trailing separator and any whitespace at either
	 * edge. Example: {"a","b"} gives "a b".
	 */
	protected static String concatStrValues(String[] values) {
		StringBuilder builder = new StringBuilder();
		for (String str : values) {
			builder.append(str);
			builder.append(" ");
		}
		return builder.toString().trim();
	}

	protected void addDimensionInfo(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet,
			Set<CriteriaInfo> criteriaInfoSet, MetaDataInfo columnDetails, String function,
			Boolean isExplicitEntity, Span colSpan, Span functionSpan, DBDetails dBDetails) {
		
		// A null column gives no dimension and no category lookup.
		if (columnDetails!=null) {
		
			Set<EntityCategory> possibleEntityCategories = MapperEngineUtil.getPossibleEntityType(measureInfoSet,
					dimensionInfoSet, criteriaInfoSet, columnDetails, dBDetails);
			Boolean isFormulaColumn = FALSE;
			
			ColumnProperty columnProp = columnDetails.getColumnProperty();
			
			if(columnProp!=null) {
				// Only FORMULA_COLUMN marks the column as a formula column; a null property leaves
				// the flag FALSE.
				if (columnProp ==  ColumnProperty.FORMULA_COLUMN)
				isFormulaColumn = TRUE;
			}
			
			// The dimension is added only when that category is allowed; its function rank is
			// fixed at 1.0 and its column type is copied from the metadata.
			if (possibleEntityCategories.contains(EntityCategory.DIMENSION)) {
				DimensionInfo dimensionInfo = new DimensionInfo(columnDetails, function, isFormulaColumn, isExplicitEntity,
						colSpan, functionSpan);
				dimensionInfo.setColumnType(columnDetails.getColumnType());
				dimensionInfo.setFunctionRank(1.0);
				// Duplicates are judged by table and column name, not by DimensionInfo equality,
				// so the same column with another function is not added again.
				if (!isDimensionColPresent(dimensionInfoSet, dimensionInfo)) {
					dimensionInfoSet.add(dimensionInfo);
				}
			}
		}
	}

	/**
	 * The target's table and column names must be non-null because equals is called on them;
	 * entries in the set may hold nulls.
	 */
	private Boolean isDimensionColPresent(Set<DimensionInfo> dimensionInfoSet, DimensionInfo targetDimensionInfo) {
		String targetTableName = targetDimensionInfo.getTableName();
		String targetColName = targetDimensionInfo.getColumnName();

		for (DimensionInfo dimensionInfo : dimensionInfoSet) {
			String tableName = dimensionInfo.getTableName();
			String columnName = dimensionInfo.getColumnName();
			if (targetTableName.equals(tableName) && targetColName.equals(columnName))
				return TRUE;
		}

		return FALSE;
	}

	protected void addMeasureInfo(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet,
			Set<CriteriaInfo> criteriaInfoSet, MetaDataInfo columnDetails, String function, Boolean isExplicitEntity,
			Span colSpan, Span functionSpan, DBDetails dBDetails) {
		Set<EntityCategory> possibleEntityCategories = MapperEngineUtil.getPossibleEntityType(measureInfoSet,
				dimensionInfoSet, criteriaInfoSet, columnDetails, dBDetails);
		
		Boolean isFormulaColumn = FALSE;
		
		if (columnDetails!=null) {
			
		ColumnProperty columnProp = columnDetails.getColumnProperty();
		
		if(columnProp!=null) {
			if (columnProp ==  ColumnProperty.FORMULA_COLUMN)
			isFormulaColumn = TRUE;
		}

		// The measure is added only when the column may be a measure, with rank 1.0. Duplicates
		// are judged by MeasureInfo equality, unlike the name-based check used for dimensions.
		if (possibleEntityCategories.contains(EntityCategory.MEASURE)) {
			MeasureInfo measureInfo = new MeasureInfo(columnDetails, function, isFormulaColumn, isExplicitEntity, colSpan,
					functionSpan);
			measureInfo.setColumnType(columnDetails.getColumnType());
			measureInfo.setFunctionRank(1.0);
			if (!measureInfoSet.contains(measureInfo))
				measureInfoSet.add(measureInfo);
		}
		}
	}

	/**
	 * The result takes its component type from array1's runtime class, so the elements of array2
	 * must fit that type. Example: lengths 2 and 3 give an array of length 5 with array2 at
	 * indexes 2 to 4.
	 */
	protected static <T> T[] addTwoArrays(T[] array1, T... array2) {
		@SuppressWarnings("unchecked")
		final Class<T> type1 = (Class<T>) array1.getClass().getComponentType();
		final T[] finalArray = (T[]) Array.newInstance(type1, array1.length + array2.length);
		System.arraycopy(array1, 0, finalArray, 0, array1.length);
		System.arraycopy(array2, 0, finalArray, array1.length, array2.length);
		return finalArray;
	}

	protected void addToDimensionInfoList(Set<DimensionInfo> dimensionInfoList, DimensionInfo dimensionInfo,
			SortType sortType) {

		// With the DEFAULT sort an entry is added only if no equal one is present; any other sort
		// type goes straight to add.
		if (sortType != SortType.DEFAULT) {
			dimensionInfoList.add(dimensionInfo);
		} else {
			if (!dimensionInfoList.contains(dimensionInfo))
				dimensionInfoList.add(dimensionInfo);
		}
	}

	/**
	 * Builds an explicit dimension that carries only the metadata and span, with null function,
	 * formula flag, type, rank and sort. It is added under the DEFAULT sort rule.
	 */
	protected void addTable(MetaDataInfo metaDataInformation, Span metaSpan,Set<DimensionInfo> dimensionInfoSet) {
		DimensionInfo dimensionInfo = getDimensionInfo(metaDataInformation,
                null,null,null,null,null,TRUE,metaSpan,null);
		addToDimensionInfoList(dimensionInfoSet,dimensionInfo,SortType.DEFAULT);
	}


	/**
	 * Wraps the DimensionInfo constructor, then sets the column type, rank and sort, which the
	 * constructor does not take.
	 */
	protected DimensionInfo getDimensionInfo(MetaDataInfo columnDetails, String function,
			 Boolean formulaColumn, ColumnType locationColumnType, Double functionRank, SortType sortType, Boolean isExplicitEntity,
             Span columnSpan, Span functionSpan) {
		DimensionInfo dimensionInfo =  new DimensionInfo(columnDetails, function, formulaColumn, isExplicitEntity,
				columnSpan, functionSpan);
		dimensionInfo.setColumnType(locationColumnType);
		dimensionInfo.setFunctionRank(functionRank);
		dimensionInfo.setSortType(sortType);
		
		return dimensionInfo;
	}
	
	/**
	 * Returns TRUE as soon as any measure, and then any dimension, has a null column name; null
	 * sets are skipped.
	 */
	public Boolean containsTable(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet) {
		
		if (measureInfoSet!=null) {
			for (MeasureInfo measureInfo : measureInfoSet) {
				if (measureInfo.getColumnName() ==  null)
					return TRUE;
			}
		}
		
		if(dimensionInfoSet!=null) {
			for (DimensionInfo dimensionInfo : dimensionInfoSet) {
				if (dimensionInfo.getColumnName() ==  null)
					return TRUE;
			}
		}
		return FALSE;
	}
}
