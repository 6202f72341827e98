/*
 * Turns the insight layer's column descriptions (analyze column, explain-by columns, diagnostic
 * criteria and causal factors) into computation-engine measures, dimensions and criteria. Every
 * enum is translated by a reverse lookup: the ComputationColumnUtil maps are keyed by the engine
 * enum and hold the insight enum as value, so each getComputation* helper scans the entries and
 * returns the first key whose value equals its input, or null. The list converters sort columns
 * into measures or dimensions by testing the column type against
 * InsightFinderUtil.getMeasureColumnTypes(). All methods are static and keep no state, but
 * convertExplainColToComputationDim changes the object it is given.
 */
package com.zoho.nlp.insights.diagnostic;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.WindowFunction;
import com.zoho.nlp.computationengine.data.WindowFunctionHolder;
import com.zoho.nlp.computationengine.helper.ComputationColumnUtil;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ComputationEngineConversion {
	/**
	 * Returns null for a null column. Unlike convertExplainByColumnsToMeasuresDimensions, a null
	 * function is not defaulted to SUM here, so the measure gets a null engine function.
	 */
	public static ComputationMeasure convertAnalyzeColumnToComputatoinMeasure(AnalyzeColumn analyzeColumn) {
		if(analyzeColumn != null) {
			Long clusterId = analyzeColumn.getClusterID();
			Long tableID = analyzeColumn.getTableID();
			Long columnId = analyzeColumn.getColumnID();
			String tableName = analyzeColumn.getTableName();
			String columnName = analyzeColumn.getColumnName();
			ColumnType columnType = analyzeColumn.getColumnType();
			com.zoho.nlp.computationengine.data.ColumnType computationColumnType = getComputationColumnType(columnType);
			Function function = analyzeColumn.getFunction();
			com.zoho.nlp.computationengine.data.Function computationFunction = getComputationColumnFunction(function);
			WindowFunctionHolder windowFunctionHolder = null;
			// The window holder is built only when both the holder and its window type are
			// non-null; otherwise the measure gets a null holder.
			if(analyzeColumn.getWindowFunctionHolder()!=null && analyzeColumn.getWindowFunctionHolder().getWindowFunctionType()!=null) {
				WindowFunction windowFunction = getComputationColumnWindowFunction(analyzeColumn.getWindowFunctionHolder().getWindowFunctionType());
				// The base dimension index is passed through unchanged. If the window type has no
				// entry in the window-function map, the holder still gets built, with a null
				// engine window function.
				Integer baseIndex = analyzeColumn.getWindowFunctionHolder().getBaseDimension();
				windowFunctionHolder =new WindowFunctionHolder(windowFunction,baseIndex);
			}
			ComputationMeasure computationMeasure = new ComputationMeasure(clusterId,tableID,columnId,tableName,columnName,computationColumnType,computationFunction,windowFunctionHolder);
			return computationMeasure;
		}
		return null;
	}
	
	/**
	 * Returns null for a null column. Before mapping, it overwrites the caller's column function
	 * with ACTUAL, so any function set earlier is lost on the passed object as well as in the
	 * result.
	 */
	public static ComputationDimension convertExplainColToComputationDim(ExplainByColumn explainByColum) {
		if(explainByColum != null ) {
			Long clusterId = explainByColum.getClusterID();
			Long tableID = explainByColum.getTableID();
			Long columnId = explainByColum.getColumnID();
			String tableName = explainByColum.getTableName();
			String columnName = explainByColum.getColumnName();
			ColumnType columnType = explainByColum.getColumnType();
			com.zoho.nlp.computationengine.data.ColumnType computationColumnType = getComputationColumnType(columnType);
			explainByColum.setFunction(Function.ACTUAL);
			com.zoho.nlp.computationengine.data.Function computationFunction = getComputationColumnFunction(explainByColum.getFunction());
			ComputationDimension computationDimension = new ComputationDimension(clusterId,tableID,columnId,tableName,columnName,computationColumnType,computationFunction);
			return computationDimension;
		}
		return null;
	}
	
	/**
	 * Ids, names, the standard criteria, the included flag and the values array are passed through
	 * unconverted. Only the column type, criteria type and function go through the map lookups,
	 * and any of them becomes null when it is null or has no map entry.
	 */
	public static ComputationCriteria convertDiagnosticCriteriaToComputationCriteria(DiagnosticCriteria diagnosticCriteria) {
		if(diagnosticCriteria != null) {
			Long clusterId = diagnosticCriteria.getClusterID();
			Long tableID = diagnosticCriteria.getTableID();
			Long columnId = diagnosticCriteria.getColumnID();
			String tableName = diagnosticCriteria.getTableName();
			String columnName = diagnosticCriteria.getColumnName();
			ColumnType columnType = diagnosticCriteria.getColumnType();
			com.zoho.nlp.computationengine.data.ColumnType computationColumnType = getComputationColumnType(columnType);
			CriteriaType criteriaType = diagnosticCriteria.getCriteriaType();
			com.zoho.nlp.computationengine.data.CriteriaType computationCriteriaType = getComputationColumnType(criteriaType);
			StandardCriteria stdCriteria = diagnosticCriteria.getStandardCriteria();
			boolean isCriteriaIncluded = diagnosticCriteria.isCriteriaIncluded();
			String[] criteriaValues = diagnosticCriteria.getCriteriaValues();
			Function function = diagnosticCriteria.getFunction();
			com.zoho.nlp.computationengine.data.Function computationFunction = getComputationColumnFunction(function);
			ComputationCriteria computationCriteria = new ComputationCriteria(clusterId, tableID, columnId, tableName, columnName, computationColumnType, computationFunction, computationCriteriaType, stdCriteria, isCriteriaIncluded, criteriaValues);
			// The constructor has no parameter for this flag, so it is copied through its setter
			// after construction.
			computationCriteria.setZiaCriteria(diagnosticCriteria.isZiaCriteria());
			return computationCriteria;
		}
		return null;
	}
	
	/**
	 * A null or empty array gives null, not an empty array. A null element becomes a null entry,
	 * because the single-item overload returns null for it. For example, [c1, null] gives
	 * [converted c1, null], and the length and order are kept.
	 */
	public static ComputationCriteria[] convertDiagnosticCriteriaToComputationCriteria(DiagnosticCriteria[] insightCriterias) {
		if(insightCriterias != null && insightCriterias.length > 0) {
			List<ComputationCriteria> criteriaList = new ArrayList<ComputationCriteria>();
			for(DiagnosticCriteria criteria : insightCriterias) {
				criteriaList.add(convertDiagnosticCriteriaToComputationCriteria(criteria));
			}
			return criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
		}
		return null;
	}
	
	/**
	 * This is a linear scan over the map. If two keys hold equal values, the one met first in the
	 * map's iteration order wins. Null input and values with no entry both give null.
	 */
	public static com.zoho.nlp.computationengine.data.ColumnType getComputationColumnType(ColumnType colType) {
		if(colType != null) {
			for(Map.Entry<com.zoho.nlp.computationengine.data.ColumnType, ColumnType> col : ComputationColumnUtil.NLP_VS_COMPUTATION_COLUMN_TYPE_MAP.entrySet()) {
                if(col.getValue().equals(colType)) {
                    return col.getKey();
                }
            }
		}
		return null;
	}
	
	/**
	 * The same reverse lookup as for column types, over the function map. A function with no entry
	 * yields null, and the measure or dimension built from it then carries a null function.
	 */
	public static com.zoho.nlp.computationengine.data.Function getComputationColumnFunction(Function function) {
		if(function != null) {
        	for(Map.Entry<com.zoho.nlp.computationengine.data.Function, Function> func : ComputationColumnUtil.NLP_VS_COMPUTATION_COLUMN_FUNCTION_MAP.entrySet()) {
        		if(func.getValue().equals(function)){
        			return func.getKey();
        		}
        	}
        }
		return null;
	}
	
	/**
	 * The same reverse lookup over the window-function map. The parameter is the insight-side
	 * WindowFunction; the return type is the engine-side one.
	 */
	public static WindowFunction getComputationColumnWindowFunction(com.zoho.nlp.function.WindowFunction function) {
		if(function != null) {
        	for(Map.Entry<WindowFunction, com.zoho.nlp.function.WindowFunction> func : ComputationColumnUtil.NLP_VS_COMPUTATION_COLUMN_WINDOWFUNCTION_MAP.entrySet()) {
        		if(func.getValue().equals(function)){
        			return func.getKey();
        		}
        	}
        }
		return null;
	}
	
	/**
	 * This overload of getComputationColumnType takes a CriteriaType, so Java picks the version by
	 * the static type of the argument.
	 */
	public static com.zoho.nlp.computationengine.data.CriteriaType getComputationColumnType(CriteriaType type) {
		if(type != null) {
			for(Map.Entry<com.zoho.nlp.computationengine.data.CriteriaType, CriteriaType> val : ComputationColumnUtil.NLP_VS_COMPUTATION_COLUMN_CRITERIA_TYPE_MAP.entrySet()) {
				if(val.getValue().equals(type)) {
					return val.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * For each causal factor, it reads the column's metadata and takes the scalar measure function
	 * or the scalar dimension function from it, depending on the column type. Causal measures
	 * never get a window holder. causalFactors must be non-null because the loop dereferences it.
	 * Within each group, output order follows input order.
	 */
	public static Pair<ComputationMeasure[], ComputationDimension[]> convertCausalColumnsToMeasuresDimensions(InsightColumn[] causalFactors, DBDetails dbDetails){
		List<ComputationMeasure> causalMeasures=new ArrayList<ComputationMeasure>();
		List<ComputationDimension> causalDimensions=new ArrayList<ComputationDimension>();		
		 for(InsightColumn column:causalFactors) {
			Long clusterID=column.getClusterID();
			Long tableID=column.getTableID();
			Long columnID=column.getColumnID();
			String tableName=column.getTableName();
			String columnName=column.getColumnName();
			ColumnType columnType=column.getColumnType();
			com.zoho.nlp.computationengine.data.ColumnType computationColumnType = getComputationColumnType(columnType);
			WindowFunctionHolder windowFunctionHolder = null;
			// One metadata lookup is made per column, and its result is dereferenced in both
			// branches below.
			MetaDataInfo metaDataInfo=DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);
			// Column types in the measure set become measures; every other type, including a null
			// type, becomes a dimension.
			if(InsightFinderUtil.getMeasureColumnTypes().contains(columnType)) {
				Function function=metaDataInfo.getScalarMeasureFunction();
				com.zoho.nlp.computationengine.data.Function computationFunction = getComputationColumnFunction(function);
				ComputationMeasure measures = new ComputationMeasure(clusterID,tableID,columnID,tableName,columnName,computationColumnType,computationFunction,windowFunctionHolder);
				causalMeasures.add(measures);
			}else {
				Function function=metaDataInfo.getScalarDimensionFunction();
				com.zoho.nlp.computationengine.data.Function computationFunction = getComputationColumnFunction(function);
				ComputationDimension dimensions = new ComputationDimension(clusterID,tableID,columnID,tableName,columnName,computationColumnType,computationFunction);
				causalDimensions.add(dimensions);
			}
		 } 	    
	    return new Pair<ComputationMeasure[], ComputationDimension[]> (causalMeasures.toArray(new ComputationMeasure[causalMeasures.size()]), causalDimensions.toArray(new ComputationDimension[causalDimensions.size()]));
	}
	
	
	/**
	 * The analyze column, when non-null, is added first, so index 0 of the measure array is that
	 * column. explainByColumns must be non-null because the loop below dereferences it.
	 */
	public static Pair<ComputationMeasure[], ComputationDimension[]> convertExplainByColumnsToMeasuresDimensions(AnalyzeColumn analyzeColumn,ExplainByColumn[] explainByColumns){
		List<ComputationMeasure> causalMeasures=new ArrayList<ComputationMeasure>();
		List<ComputationDimension> causalDimensions=new ArrayList<ComputationDimension>();		
		 if(analyzeColumn != null) {
			Long clusterId = analyzeColumn.getClusterID();
			Long tableID = analyzeColumn.getTableID();
			Long columnId = analyzeColumn.getColumnID();
			String tableName = analyzeColumn.getTableName();
			String columnName = analyzeColumn.getColumnName();
			ColumnType columnType = analyzeColumn.getColumnType();
			com.zoho.nlp.computationengine.data.ColumnType computationColumnType = getComputationColumnType(columnType);
			Function function = analyzeColumn.getFunction();
			// A missing function defaults to SUM, so the analyze measure always has a function to
			// map.
			if (function == null )
				function = Function.SUM;
			com.zoho.nlp.computationengine.data.Function computationFunction = getComputationColumnFunction(function);
			WindowFunctionHolder windowFunctionHolder = null;
			if(analyzeColumn.getWindowFunctionHolder()!=null && analyzeColumn.getWindowFunctionHolder().getWindowFunctionType()!=null) {
				WindowFunction windowFunction = getComputationColumnWindowFunction(analyzeColumn.getWindowFunctionHolder().getWindowFunctionType());
				Integer baseIndex = analyzeColumn.getWindowFunctionHolder().getBaseDimension();
				windowFunctionHolder =new WindowFunctionHolder(windowFunction,baseIndex);
			}
			ComputationMeasure computationMeasure = new ComputationMeasure(clusterId,tableID,columnId,tableName,columnName,computationColumnType,computationFunction,windowFunctionHolder);
			causalMeasures.add(computationMeasure);
		 }
		 
		 // Explain-by columns keep their input order within the measure and dimension arrays,
		 // after the analyze column.
		 for(ExplainByColumn column:explainByColumns) {
			Long clusterID=column.getClusterID();
			Long tableID=column.getTableID();
			Long columnID=column.getColumnID();
			String tableName=column.getTableName();
			String columnName=column.getColumnName();
			ColumnType columnType=column.getColumnType();
			Function function = column.getFunction();
			com.zoho.nlp.computationengine.data.ColumnType computationColumnType = getComputationColumnType(columnType);
			WindowFunctionHolder windowFunctionHolder = null;
			if(column.getWindowFunctionHolder()!=null && column.getWindowFunctionHolder().getWindowFunctionType()!=null) {
				WindowFunction windowFunction = getComputationColumnWindowFunction(column.getWindowFunctionHolder().getWindowFunctionType());
				Integer baseIndex = column.getWindowFunctionHolder().getBaseDimension();
				windowFunctionHolder =new WindowFunctionHolder(windowFunction,baseIndex);
			}
			// Measures default a null function to SUM and dimensions default it to ACTUAL. The
			// window holder built above is used only for measures; the dimension constructor takes
			// none, so it is dropped for dimensions.
			if(InsightFinderUtil.getMeasureColumnTypes().contains(columnType)) {
				if (function == null )
					function = Function.SUM;
				com.zoho.nlp.computationengine.data.Function computationFunction = getComputationColumnFunction(function);
				ComputationMeasure measures = new ComputationMeasure(clusterID,tableID,columnID,tableName,columnName,computationColumnType,computationFunction,windowFunctionHolder);
				causalMeasures.add(measures);
			}else {
				if (function == null )
					function = Function.ACTUAL;
				com.zoho.nlp.computationengine.data.Function computationFunction = getComputationColumnFunction(function);
				ComputationDimension dimensions = new ComputationDimension(clusterID,tableID,columnID,tableName,columnName,computationColumnType,computationFunction);
				causalDimensions.add(dimensions);
			}
		 } 	    
	    return new Pair<ComputationMeasure[], ComputationDimension[]> (causalMeasures.toArray(new ComputationMeasure[causalMeasures.size()]), causalDimensions.toArray(new ComputationDimension[causalDimensions.size()]));
	}
	
	/**
	 * Splits dimensions into date and non-date groups, keeping their order. A dimension whose
	 * column type is null goes into neither group. A null array gives two empty arrays. For
	 * example, [a DATE, b with null type, c non-date] gives ([a], [c]).
	 */
	public static  Pair<ComputationDimension[], ComputationDimension[]>  getDateAndNonDateDimIndeces(ComputationDimension[] dimensions) {
		List<ComputationDimension> dateCols = new LinkedList<>();
		List<ComputationDimension> nonDateCols = new LinkedList<>();
		if(dimensions != null ) {
			for(int i=0;i<dimensions.length;i++) {
				ComputationDimension insightDimension = dimensions[i];
				com.zoho.nlp.computationengine.data.ColumnType columnType = insightDimension.getColumnType();
				if(columnType != null ) {
					if(columnType == com.zoho.nlp.computationengine.data.ColumnType.DATE)
						dateCols.add(insightDimension);
					else
						nonDateCols.add(insightDimension);
				}
			}
		}
		return new Pair<ComputationDimension[], ComputationDimension[]> (dateCols.toArray(new ComputationDimension[dateCols.size()]), nonDateCols.toArray(new ComputationDimension[nonDateCols.size()]));
	}
}
