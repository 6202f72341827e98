/*
 * Fetches metadata candidates of one type set (dimension, measure, date, best dimension or best
 * measure) from DataModelAPI.getMetaCandidatesByType and returns them as a list. Every method
 * passes Boolean.TRUE as the second argument and differs only in the type-set constant and in
 * whether a table ID narrows the lookup.
 */
package com.zoho.nlp.raz.datamodelapi;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DataModelAPIUtil {
	
	/**
	 * The returned list is a fixed-size view over the API's array: set works, but add or remove
	 * throw UnsupportedOperationException, and a null array from the API makes Arrays.asList throw
	 * NullPointerException.
	 */
	public static List<MetaDataInfo> getAllDimensions(Long dbid, Long clusterId, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.DIMENSION_TYPE_SET, Boolean.TRUE, dbid, clusterId, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	/**
	 * Makes exactly the same call as getAllDimensions, with clusterID in the cluster position.
	 */
	public static List<MetaDataInfo> getAllDimensionsFromCluster(Long dbid, Long clusterID, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.DIMENSION_TYPE_SET, Boolean.TRUE, dbid, clusterID, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	/**
	 * The table-scoped variant uses the overload that also takes tableID after the cluster ID.
	 */
	public static List<MetaDataInfo> getAllDimensionsFromTable(Long dbid, Long clusterID, Long tableID, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.DIMENSION_TYPE_SET, Boolean.TRUE, dbid, clusterID, tableID, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	/**
	 * Same pattern with MEASURE_TYPE_SET; the cluster and table variants below mirror the
	 * dimension ones.
	 */
	public static List<MetaDataInfo> getAllMeasures(Long dbid, Long clusterId, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.MEASURE_TYPE_SET, Boolean.TRUE, dbid, clusterId, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	public static List<MetaDataInfo> getAllMeasuresFromCluster(Long dbid, Long clusterID, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.MEASURE_TYPE_SET, Boolean.TRUE, dbid, clusterID, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	public static List<MetaDataInfo> getAllMeasuresFromTable(Long dbid, Long clusterID, Long tableID, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.MEASURE_TYPE_SET, Boolean.TRUE, dbid, clusterID, tableID, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	/**
	 * Date columns come from DATE_TYPE_SET, scoped by database and cluster.
	 */
	public static List<MetaDataInfo> getAllDateColumns(Long dbid, Long clusterId, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.DATE_TYPE_SET, Boolean.TRUE, dbid, clusterId, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	public static List<MetaDataInfo> getAllDateColumnsFromCluster(Long dbid, Long clusterID, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.DATE_TYPE_SET, Boolean.TRUE, dbid, clusterID, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	public static List<MetaDataInfo> getAllDateColumnsFromTable(Long dbid, Long clusterID, Long tableID, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.DATE_TYPE_SET, Boolean.TRUE, dbid, clusterID, tableID, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	/**
	 * Unlike the static methods above, this method and getAllBestMeasures are instance methods, so
	 * callers need a DataModelAPIUtil object.
	 */
	public List<MetaDataInfo> getAllBestDimensions(Long dbid, Long clusterId, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.BEST_DIMENSION_TYPE_SET, Boolean.TRUE, dbid, clusterId, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
	/**
	 * Uses BEST_MEASURE_TYPE_SET with database and cluster scope.
	 */
	public List<MetaDataInfo> getAllBestMeasures(Long dbid, Long clusterId, HttpServletRequest request) throws Exception {
		MetaDataInfo[] metaDataInformationArr = DataModelAPI.getMetaCandidatesByType(RAZConstants.BEST_MEASURE_TYPE_SET, Boolean.TRUE, dbid, clusterId, request);
		return Arrays.asList(metaDataInformationArr);
	}
	
}
