/*
 * Builds lists of insight descriptors (InsightDep) for a query's dimensions, measures and
 * criteria, and turns chart data points into trend insights over a date axis. getInsights picks a
 * path from what the query holds. With measures and dimensions, it builds date-comparison and
 * stats-comparison insights from dimensions grouped by column type, then copies the criteria as
 * filter columns onto each insight. With dimensions alone, it builds distinct-count insights,
 * loading the table's columns through DataModelAPI when a dimension has no column type.
 * getDateInsights pivots each color-axis value's points into per-measure timestamp maps, newest
 * first, and wraps them with the overall time span.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InsightsFinder {
	/**
	 * Group labels used as keys of the map built by getColumnTypeWiseDimensions; of these, only
	 * the date key is read back in this class, by updateMultiDateComparatorWidgetWithoutCriteria.
	 */
	private static final String COLUMN_GROUP_NUMERIC = "numeric";
	private static final String COLUMN_GROUP_CURRENCY = "currency";
	private static final String COLUMN_GROUP_PERCENT = "percent";
	private static final String COLUMN_GROUP_TEXT = "text";
	private static final String COLUMN_GROUP_GEO = "geo";
	private static final String COLUMN_GROUP_DATE = "date";
	private static final Logger LOGGER = Logger.getLogger(InsightsFinder.class.getName());
	
	/**
	 * Unpacks the query's dimension, measure and criteria arrays and delegates. Any exception,
	 * such as a NullPointerException from a null array, is logged and an empty array returned, so
	 * callers get no insights rather than an exception.
	 */
	public static InsightDep[] getInsights(RAZQuery razQuery, Long dbID, Long clusterID, HttpServletRequest request) {
		try {
			Dimension[] dimensions = razQuery.getDimensions();
			Measure[] measures = razQuery.getMeasures();
			Criteria[] criteria = razQuery.getCriteria();
			return getInsightsBySecondApproach(dimensions, measures, criteria, dbID, clusterID, request);
		} 
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the insights", e);
		}
		return new InsightDep[0];
	}
	
	/**
	 * Measures with dimensions take the comparator path and dimensions alone take the
	 * distinct-count path. With no dimensions the result is empty even when measures exist: for
	 * example 2 measures and 0 dimensions give an empty array.
	 */
	private static InsightDep[] getInsightsBySecondApproach(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, Long dbID, Long clusterID, HttpServletRequest request) {
		List<InsightDep> insightList = new ArrayList<> ();
		if(measures.length > 0 && dimensions.length > 0) {
			getInsightsForMultiMeasuresDimensions(dimensions, measures, criteria, insightList);
		} else if(dimensions.length > 0) {
			getInsightsForDimensions(dimensions, insightList, dbID, clusterID, request);
		}
		return insightList.toArray(new InsightDep[insightList.size()]);
	}
	
	/**
	 * A dimension with a known text or geo type gives one DISTINCT_COUNT insight on its own
	 * column. A dimension with no type triggers a scan of every column in its table. An exception
	 * stops the loop, and insights added before it stay in the caller's list.
	 */
	private static void getInsightsForDimensions(Dimension[] dimensions, List<InsightDep> insightList, Long dbID, Long clusterID, HttpServletRequest request) {
		try {
			for(Dimension dimension : dimensions) {
				if(dimension != null) {
					ColumnType colType = dimension.getColumnType();
					if(colType == null) {
						IDHolder colIDHolder = dimension.getMetaDataInformation().getIDHolder();
						MetaDataInfo[] metaDataArr = DataModelAPI.getAllColumnsFromTable(dbID, colIDHolder.getClusterID(), colIDHolder.getTableID(), request);
						// The flag is reset for each dimension, so it limits primary-column
						// insights to one per table scan, not one per call.
						Boolean primaryColAdded = Boolean.FALSE;
						for(MetaDataInfo metaDataInfo : metaDataArr) {
							ColumnType columnType = metaDataInfo.getColumnType();
							ColumnProperty columnProperty = metaDataInfo.getColumnProperty();
							if(columnProperty == ColumnProperty.PRIMARY) {
								if(!primaryColAdded) {
									InsightDataColumn insightDataColumn = new InsightDataColumn(metaDataInfo, Function.DISTINCT_COUNT);
									InsightDep insight = new InsightDep(insightDataColumn);
									insightList.add(insight);
									primaryColAdded = Boolean.TRUE;
								}
							} else if(columnProperty != ColumnProperty.LOOKUP && (RAZUtil.isEntityTypeText(columnType) || RAZUtil.isEntityTypeGEO(columnType)) && !metaDataInfo.isPrimaryOrLookupColumn()) {
								// A text or geo column that is neither primary nor lookup is kept
								// only when this lookup returns data with a non-null distinct set;
								// a null result skips the column silently.
								ColumnData columnData = ColumnDataAPI.getColumnData(metaDataInfo.getIDHolder(), Boolean.TRUE, dbID, clusterID, request);
								if(columnData != null && columnData.getDistinctData() != null) {
									InsightDataColumn insightDataColumn = new InsightDataColumn(metaDataInfo, Function.DISTINCT_COUNT);
									InsightDep insight = new InsightDep(insightDataColumn);
									insightList.add(insight);
								}
							}
						}
					} else if(RAZUtil.isEntityTypeText(colType) || RAZUtil.isEntityTypeGEO(colType)) {
						InsightDataColumn insightDataColumn = new InsightDataColumn(dimension.getMetaDataInformation(), Function.DISTINCT_COUNT);
						InsightDep insight = new InsightDep(insightDataColumn);
						insightList.add(insight);
					}
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured ", e);
		}
	}
	
	private static void getInsightsForMultiMeasuresDimensions(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, List<InsightDep> insightList) {
		// Any criteria at all switch to the criteria variant, which may drop the date comparisons
		// and then attaches filters; an empty criteria array takes the plain variant.
		if(criteria.length > 0) {
			getInsightsForMultiMeasuresDimensionsWithCriteria(dimensions, measures, criteria, insightList);
		} else {
			getInsightsForMultiMeasuresDimensionsWithoutCriteria(dimensions, measures, insightList);
		}
	}
	
	/**
	 * Date comparisons are built only when no criterion is on a date column; stats comparisons are
	 * always built.
	 */
	private static void getInsightsForMultiMeasuresDimensionsWithCriteria(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, List<InsightDep> insightList) {
		Map<String, List<Dimension>> columnGroupTypeVSDimensions = getColumnTypeWiseDimensions(dimensions);
		if(!containsDateCriteria(criteria)) {
			updateMultiDateComparatorWidgetWithoutCriteria(dimensions, measures, columnGroupTypeVSDimensions, insightList);
		}
		updateMultiStatsComparatorWidgetWithoutCriteria(dimensions, measures, columnGroupTypeVSDimensions, insightList);
		// Must run after both builders so the filters reach every insight they added; an insight
		// appended to the list after this call would carry no filters.
		updateCriteriaInInisights(criteria, insightList);
	}
	
	/**
	 * The filter array is built once and each insight gets its own shallow clone of it, so
	 * replacing an element for one insight does not touch the others, though the
	 * InsightFilterColumn objects themselves are shared.
	 */
	private static void updateCriteriaInInisights(Criteria[] criteria, List<InsightDep> insightList) {
		InsightFilterColumn[] insightFilterColumns = getInsightFilterColumns(criteria);
		for(InsightDep insight : insightList) {
			insight.setInsightFilterColumns(insightFilterColumns.clone());
		}
	}
	
	private static InsightFilterColumn[] getInsightFilterColumns(Criteria[] criteria) {
		List<InsightFilterColumn> insightFilterColumns = new ArrayList<> ();
		for(Criteria criterion : criteria) {
			// Each filter is built from a clone() of the criterion's metadata rather than the
			// criterion's own instance, with the criterion's function, type, value, standard
			// criteria and inclusion flag.
			MetaDataInfo metaDataInfo = criterion.getMetaDataInformation().clone();
			InsightFilterColumn insightFilterColumn = new InsightFilterColumn(metaDataInfo, criterion.getFunction(), criterion.getCriteriaType(), criterion.getCriteriaValue(), criterion.getStandardCriteria(), criterion.isCriteriaIncluded());
			insightFilterColumns.add(insightFilterColumn);
		}
		return insightFilterColumns.toArray(new InsightFilterColumn[insightFilterColumns.size()]);
	}
	
	/**
	 * Returns TRUE at the first criterion whose metadata has a column ID and whose type is exactly
	 * DATE; criteria without metadata or column ID are ignored, and an empty array gives FALSE.
	 * The exact match differs from RAZUtil.isEntityTypeDate, which the grouping uses.
	 */
	private static Boolean containsDateCriteria(Criteria[] criteria) {
		for(Criteria criterion : criteria) {
			MetaDataInfo metaDataInfo = criterion.getMetaDataInformation();
			if(metaDataInfo != null && metaDataInfo.getColumnID() != null) {
				ColumnType columnType = metaDataInfo.getColumnType();
				if(columnType != null && columnType == ColumnType.DATE) {
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Both builders run in this order, so all date-comparison insights come before the stats
	 * insights in the result.
	 */
	private static void getInsightsForMultiMeasuresDimensionsWithoutCriteria(Dimension[] dimensions, Measure[] measures, List<InsightDep> insightList) {
		Map<String, List<Dimension>> columnGroupTypeVSDimensions = getColumnTypeWiseDimensions(dimensions);
		updateMultiDateComparatorWidgetWithoutCriteria(dimensions, measures, columnGroupTypeVSDimensions, insightList);
		updateMultiStatsComparatorWidgetWithoutCriteria(dimensions, measures, columnGroupTypeVSDimensions, insightList);
	}
	
	/**
	 * Adds one plain insight, with no group-by and no values, per given function in argument
	 * order; SUM, MAXIMUM, MINIMUM, COUNT gives four insights for one column.
	 */
	private static void updateInsightsForFunctions(MetaDataInfo metaDataInformation, List<InsightDep> insightSet, Function ... eligibleFunctions) {
		for(Function function : eligibleFunctions) {
			InsightDataColumn insightDataCol = new InsightDataColumn(metaDataInformation, function);
			InsightDep sumInsight = new InsightDep(insightDataCol);
			insightSet.add(sumInsight);
		}
	}
	
	/**
	 * Each qualifying text dimension becomes a group-by, paired with every measure that has a
	 * column ID. SUM or COUNT gives two insights (SUM/MAXIMUM/MINIMUM, then AVERAGE), MAXIMUM
	 * gives one (MAXIMUM/MINIMUM), and any other function gives none. Example: 2 qualifying
	 * dimensions and measures SUM, MAXIMUM, AVERAGE give 2 × (2 + 1 + 0) = 6 insights.
	 */
	private static void updateMultiStatsComparatorWidgetWithoutCriteria(Dimension[] dimensions, Measure[] measures, Map<String, List<Dimension>> columnGroupTypeVSDimensions, List<InsightDep> insightList) {
		List<InsightGroupByColumn> ingishtGroupByColumnList = new ArrayList<> ();
		for(Dimension dimension : dimensions) {
			ColumnType columnType = dimension.getColumnType();
			// Email, boolean, multi-line and URL types are excluded from grouping even if
			// isEntityTypeText accepts them; a null type is skipped.
			if(columnType != null && RAZUtil.isEntityTypeText(columnType) && columnType != ColumnType.EMAIL && columnType != ColumnType.BOOLEAN && columnType != ColumnType.MULTI_LINE && columnType != ColumnType.URL) {
				InsightGroupByColumn insightGroupByColumn = new InsightGroupByColumn(dimension.getMetaDataInformation(), dimension.getFunction());
				ingishtGroupByColumnList.add(insightGroupByColumn);
			}
		}
		// Fallback when no dimension qualified as a group-by: each numeric measure gets four
		// ungrouped aggregates, and non-numeric or untyped measures get nothing here.
		if(dimensions.length > 0 && ingishtGroupByColumnList.isEmpty()){
			for(Measure measure : measures) {
				ColumnType columnType = measure.getColumnType();
				if(columnType != null && RAZUtil.isEntityTypeNumeric(columnType)) {
					updateInsightsForFunctions(measure.getMetaDataInformation(), insightList, Function.SUM, Function.MAXIMUM, Function.MINIMUM, Function.COUNT);
				}
			}
		}
		for(InsightGroupByColumn insightGroupByColumn : ingishtGroupByColumnList) {
			for(Measure measure : measures) {
				MetaDataInfo metaDataInformation = measure.getMetaDataInformation();
				// Measures with no column ID are skipped in the grouped path; the fallback above
				// checks only the column type.
				if(metaDataInformation.getColumnID() != null) {
					Function function = measure.getFunction();
					if(function == Function.SUM || function == Function.COUNT){	
						//Set For Summary Insights
						InsightDataColumn insightDataCol = new InsightDataColumn(metaDataInformation, measure.getFunction());
						InsightDep insight = new InsightDep(insightDataCol);
						insight.setInsightGroupByColumn(insightGroupByColumn);
						InsightValue primaryInsight = new InsightValue(InsightFunction.SUM);
						InsightValue secondarInsight = new InsightValue(InsightFunction.MAXIMUM);
						InsightValue ternaryInsight = new InsightValue(InsightFunction.MINIMUM);
						insight.setPrimaryValue(primaryInsight);
						insight.setSecondaryValue(secondarInsight);
						insight.setTernaryValue(ternaryInsight);
						insightList.add(insight);
						
						//Set Avergae Of Measure
						InsightDataColumn insightAvgDataCol = new InsightDataColumn(metaDataInformation, measure.getFunction());
						InsightDep avgInsight = new InsightDep(insightAvgDataCol);
						avgInsight.setInsightGroupByColumn(insightGroupByColumn);
						InsightValue avgInsightPrimaryInsight =  new InsightValue(InsightFunction.AVERAGE);
						avgInsight.setPrimaryValue(avgInsightPrimaryInsight);
						insightList.add(avgInsight);
					} 
					else if(function == Function.MAXIMUM) {
						//Set Max/Min Insights For Maximum Measures
						InsightDataColumn insightDataCol = new InsightDataColumn(metaDataInformation, measure.getFunction());
						InsightDep insight = new InsightDep(insightDataCol);
						insight.setInsightGroupByColumn(insightGroupByColumn);
						InsightValue primaryInsight = new InsightValue(InsightFunction.MAXIMUM);
						InsightValue secondarInsight = new InsightValue(InsightFunction.MINIMUM);
						insight.setPrimaryValue(primaryInsight);
						insight.setSecondaryValue(secondarInsight);
						insightList.add(insight);
					}
				}
			}
		}
		// Runs under the same condition as the numeric fallback, so every dimension, whatever its
		// type, gets a DISTINCT_COUNT insight after the measure aggregates.
		if(ingishtGroupByColumnList.isEmpty() && dimensions.length > 0) {
			for(Dimension dimension : dimensions) {
				InsightDataColumn insightDataCol = new InsightDataColumn(dimension.getMetaDataInformation(), Function.DISTINCT_COUNT);
				InsightDep insight = new InsightDep(insightDataCol);
				insightList.add(insight);
			}
		}
	}
	
	/**
	 * A group-by is made only when exactly one dimension falls in the date group; zero, or two or
	 * more date dimensions, produce nothing. Each measure with a column ID then gets a change
	 * insight (DIFFERENCE_PERCENTAGE, LATEST, PREVIOUS) and an AVERAGE insight, so one date
	 * dimension and three measures give six insights.
	 */
	private static void updateMultiDateComparatorWidgetWithoutCriteria(Dimension[] dimensions, Measure[] measures, Map<String, List<Dimension>> columnGroupTypeVSDimensions, List<InsightDep> insightList) {
		List<InsightGroupByColumn> ingishtGroupByColumnList = new ArrayList<> ();
		if(columnGroupTypeVSDimensions.containsKey(COLUMN_GROUP_DATE)) {
			List<Dimension> dateDimensions = columnGroupTypeVSDimensions.get(COLUMN_GROUP_DATE);
			// Because of the size check this loop runs at most once.
			if(dateDimensions.size() == 1) {
				for(Dimension dimension : dateDimensions) {
					InsightGroupByColumn insightGroupByColumn = new InsightGroupByColumn(dimension.getMetaDataInformation(), dimension.getFunction());
					ingishtGroupByColumnList.add(insightGroupByColumn);
				}
			}
		}
		for(InsightGroupByColumn insightGroupByColumn : ingishtGroupByColumnList) {
			for(Measure measure : measures) {
				MetaDataInfo metaDataInformation = measure.getMetaDataInformation();
				if(metaDataInformation.getColumnID() != null) {
					InsightDataColumn insightDataCol = new InsightDataColumn(metaDataInformation, measure.getFunction());
					InsightDep insight = new InsightDep(insightDataCol);
					insight.setInsightGroupByColumn(insightGroupByColumn);
					InsightValue primaryInsight = new InsightValue(InsightFunction.DIFFERENCE_PERCENTAGE);
					InsightValue secondarInsight = new InsightValue(InsightFunction.LATEST);
					InsightValue ternaryInsight = new InsightValue(InsightFunction.PREVIOUS);
					insight.setPrimaryValue(primaryInsight);
					insight.setSecondaryValue(secondarInsight);
					insight.setTernaryValue(ternaryInsight);
					insightList.add(insight);
					
					//Set Avergae Of Measure
					InsightDataColumn avgInsightDataCol = new InsightDataColumn(metaDataInformation, Function.AVERAGE);
					InsightDep avgInsight = new InsightDep(avgInsightDataCol);
					avgInsight.setInsightGroupByColumn(insightGroupByColumn);
					InsightValue avgPrimaryInsight =  new InsightValue(InsightFunction.AVERAGE);
					avgInsight.setPrimaryValue(avgPrimaryInsight);
					insightList.add(avgInsight);
				}
			}
		}
	}
	
	/**
	 * Buckets dimensions by group label, keeping input order within each bucket; a dimension whose
	 * type is null or matches no group is dropped. The HashMap's key order is irrelevant because
	 * callers only look up by key.
	 */
	private static Map<String, List<Dimension>> getColumnTypeWiseDimensions(Dimension[] dimensions) {
		Map<String, List<Dimension>> columnTypeVSDimensions = new HashMap<> ();
		for(Dimension dimension : dimensions) {
			ColumnType columnType = dimension.getColumnType();
			String columnGroupType = getColumnGroupType(columnType);
			if(columnGroupType != null) {
				if(columnTypeVSDimensions.containsKey(columnGroupType)) {
					columnTypeVSDimensions.get(columnGroupType).add(dimension);
				} else {
					List<Dimension> dimList = new ArrayList<> ();
					dimList.add(dimension);
					columnTypeVSDimensions.put(columnGroupType, dimList);
				}
			}
		}
		return columnTypeVSDimensions;
	}
	
	
	/**
	 * The checks run in a fixed order and the first match wins, so a type accepted by more than
	 * one predicate goes to the earliest group; reordering the branches changes the grouping.
	 */
	private static String getColumnGroupType(ColumnType columnType){
		if(columnType != null) {
			if(RAZUtil.isEntityTypeDate(columnType)) {
				return COLUMN_GROUP_DATE;
			} 
			else if(RAZUtil.isEntityTypeCurrency(columnType)) {
				return COLUMN_GROUP_CURRENCY;
			}
			else if(RAZUtil.isEntityTypePercent(columnType)) {
				return COLUMN_GROUP_PERCENT;
			}
			else if(RAZUtil.isEntityTypeNumeric(columnType)) {
				return COLUMN_GROUP_NUMERIC;
			}
			else if(RAZUtil.isEntityTypeGEO(columnType)) {
				return COLUMN_GROUP_GEO;
			}
			else if(RAZUtil.isEntityTypeText(columnType)) {
				return COLUMN_GROUP_TEXT;
			} 
		} 
		return null;
	}
	
	/**
	 * Dimensions are first filtered by InsightsFinderUtil.isValidInsightDimension; if none pass,
	 * the result is empty whether or not measures exist.
	 */
	private static InsightDep[] getInsightsByFirstApproach(Dimension[] dimensions, Measure[] measures) {
		
		List<InsightDep> insightList = new ArrayList<> ();
		Integer[] insightDimensions = getInsightDimensions(dimensions);

		if(insightDimensions.length > 0) {
			if(measures.length > 0) {
				for(Measure measure : measures) {
					InsightDep insight = null;
					InsightDataColumn insightDataColumn = new InsightDataColumn(measure.getMetaDataInformation(), measure.getFunction());
					if(InsightsFinderUtil.isValidDataColumnFunction(measure.getFunction())) {
						for(int i = 0; i < insightDimensions.length; i++) {
							Dimension dimension = dimensions[i];
							ColumnType columnType = dimension.getColumnType();
							InsightGroupByColumn insightGroupByColumn = null;
							insight = new InsightDep(insightDataColumn);
							insight.setInsightGroupByColumn(insightGroupByColumn);
							if(columnType == ColumnType.DATE) {
								insightGroupByColumn = new InsightGroupByColumn(dimension.getMetaDataInformation(), dimension.getFunction());
								insight.setInsightGroupByColumn(insightGroupByColumn);
								if(InsightsFinderUtil.isValidDateColumnFunction(dimension.getFunction())) {
									insight.setPrimaryValue(new InsightValue(InsightFunction.DIFFERENCE_PERCENTAGE));
									insight.setSecondaryValue(new InsightValue(InsightFunction.LATEST));
									insight.setTernaryValue(new InsightValue(InsightFunction.LATEST));	
								} else {
									insight = null;
								}
							} else {
								insightGroupByColumn = new InsightGroupByColumn(dimension.getMetaDataInformation(), dimension.getFunction());
								insight.setInsightGroupByColumn(insightGroupByColumn);
								// When no primary value maps to the measure's function, the
								// insight keeps its group-by column but gets no values.
								InsightFunction insightValue = InsightsFinderUtil.getInsightValue(measure.getFunction());
								if(insightValue != null) {
									insight.setPrimaryValue(new InsightValue(insightValue));
									// Up to two further values fill the secondary and ternary
									// slots in array order; an empty array discards the insight.
									InsightFunction [] nonPrimaryInsightValues = getNonPrimaryInsightvalue(measure.getFunction());
									if(nonPrimaryInsightValues.length > 0) {
										for(int j = 0; j < nonPrimaryInsightValues.length; j++) {
											if(j == 0) {
												insight.setSecondaryValue(new InsightValue(nonPrimaryInsightValues[j]));
											}
											else if(j == 1) {
												insight.setTernaryValue(new InsightValue(nonPrimaryInsightValues[j]));
											}
										}
									} else {
										insight = null;
									}
								}
							}
						}
					}
					if(insight != null) {
						insightList.add(insight);
					}
				}
			} else {
				// Without measures, every dimension, not only those that passed the filter, gets a
				// COUNT and a DISTINCT_COUNT insight: two per dimension.
				for(Dimension dimension : dimensions) {
					InsightDataColumn insightDataColumn = new InsightDataColumn(dimension.getMetaDataInformation(), Function.COUNT);
					InsightDep insight = new InsightDep(insightDataColumn);
					insightList.add(insight);
					InsightDataColumn insightDataColumn2 = new InsightDataColumn(dimension.getMetaDataInformation(), Function.DISTINCT_COUNT);
					InsightDep insight2 = new InsightDep(insightDataColumn2);
					insightList.add(insight2);
				}
			}
		}
		return insightList.toArray(new InsightDep[insightList.size()]);
	}
	
	/**
	 * Picks the secondary and ternary value functions for a measure function. SUM, COUNT,
	 * DISTINCT_COUNT and AVERAGE get MINIMUM then MAXIMUM, MAXIMUM gets MINIMUM then AVERAGE, and
	 * MINIMUM gets MAXIMUM then AVERAGE. Null or any other function returns an empty array, which
	 * the caller treats as no insight.
	 */
	private static InsightFunction[] getNonPrimaryInsightvalue(Function function) {
		if(null != function) {
			switch(function) {
				case SUM:
				case COUNT:
				case DISTINCT_COUNT:
					return new InsightFunction [] {InsightFunction.MINIMUM, InsightFunction.MAXIMUM};
				case MAXIMUM:
					return new InsightFunction [] {InsightFunction.MINIMUM, InsightFunction.AVERAGE};
				case MINIMUM:
					return new InsightFunction [] {InsightFunction.MAXIMUM, InsightFunction.AVERAGE};
				case AVERAGE:
					return new InsightFunction [] {InsightFunction.MINIMUM, InsightFunction.MAXIMUM};
				default:
					break;
			}			
		}
		return new InsightFunction [0];
	}
	
	/**
	 * Returns the positions of dimensions whose type passes isValidInsightDimension, not the
	 * dimensions, in input order; if only the first and third of three pass, the result is [0, 2].
	 */
	private static Integer[] getInsightDimensions(Dimension[] dimensions) {
		ArrayList<Integer> insightDimIndeces = new ArrayList<> ();
		for(int i = 0; i < dimensions.length; i++) {
			Dimension dimension = dimensions[i];
			ColumnType columnType = dimension.getColumnType();
			if(InsightsFinderUtil.isValidInsightDimension(columnType)) {
				insightDimIndeces.add(i);
			}
		}
		return insightDimIndeces.toArray(new Integer[insightDimIndeces.size()]);
	}
	
	/**
	 * Classifies the first and second group-by columns as date, non-date or unknown. Only a date
	 * x-axis with a color axis that is non-date or unknown is analysed. Every other combination,
	 * including both axes being dates, returns an empty TrendInsightData1.
	 */
	public static TrendInsightData1 getDateInsights(ChartData1 chartData) {
		ChartDataPoints chartDataPoints = chartData.getChartDataPoints();
		InsightColumn xAxisCol = chartData.getFirstGroupByCol();
		InsightColumn colorAxisCol = chartData.getSecondGroupByCol();			
		InsightColumn[] yAxisCols = chartData.getMeasureColumns();
		
		Map<String, Map<String, List<Numeric>>> chartDataPointsMap = chartDataPoints.getChartDataPointsMap();
		Boolean xAxisDateColumn = isDateColumn(xAxisCol);
		Boolean colorAxisDateColumn = isDateColumn(colorAxisCol);
		if(colorAxisDateColumn == null || xAxisDateColumn == null) {
			if(xAxisDateColumn == null || !Objects.equals(xAxisDateColumn, Boolean.TRUE)) {
				return new TrendInsightData1();
			} else {
				return handleXAxisDateInsight(xAxisCol, colorAxisCol, yAxisCols, chartDataPointsMap);
			}
		} else if(Objects.equals(xAxisDateColumn, Boolean.TRUE) && Objects.equals(colorAxisDateColumn, Boolean.TRUE)) {
			//TODO - Make Logic for XAxis and ColorAxis Are Date Columns
			return new TrendInsightData1();
		} else if(Objects.equals(xAxisDateColumn, Boolean.TRUE)) {
			return handleXAxisDateInsight(xAxisCol, colorAxisCol, yAxisCols, chartDataPointsMap);
		} else {
			return new TrendInsightData1();
		}
	}
	
	/**
	 * Each color-axis value is pivoted into per-measure timestamp maps, and one TrendInsight1 per
	 * measure index is appended to that index's list. The span is the earliest start and latest
	 * end over all trends: trends covering 100–300 and 50–200 give 50–300. Both stay null when the
	 * map is empty.
	 */
	private static TrendInsightData1 handleXAxisDateInsight(InsightColumn xAxisCol, InsightColumn colorAxisCol, InsightColumn[] yAxisCols, Map<String, Map<String, List<Numeric>>> chartDataPointsMap) {
		Map<Integer, List<TrendInsight1>> yAxisIndexVSTrendInsights = new HashMap<> ();
		Long startTimeStamp = null;
		Long endTimeStamp = null;
		Map<String, Map<Integer,Map<Long, Numeric>>> groupByColumnVSDateData = new LinkedHashMap<> ();
		Iterator iterator = chartDataPointsMap.entrySet().iterator();
		
		while(iterator.hasNext()) {
			Map.Entry<String, Map<String, List<Numeric>>> entry = (Map.Entry<String, Map<String, List<Numeric>>>) iterator.next();
			String colorAxisValue = entry.getKey();
			
			Map<Integer, Map<Long, Numeric>> dataIndexVSDateData = getTimeStampVSData(entry.getValue());
			groupByColumnVSDateData.put(colorAxisValue, dataIndexVSDateData);
			Iterator dateIterator = dataIndexVSDateData.entrySet().iterator();
			while(dateIterator.hasNext()) {
				Map.Entry<Integer, Map<Long, Numeric>> dateEntry = (Map.Entry<Integer, Map<Long, Numeric>>) dateIterator.next();
				Integer yAxisIndex = dateEntry.getKey();
				// The pivot index is a position within each data list, so every list must be no
				// longer than yAxisCols; a longer one throws ArrayIndexOutOfBoundsException here,
				// and this method does not catch it.
				InsightColumn yAxisColumn = yAxisCols[yAxisIndex];
				TrendInsight1 trendInsight = new TrendInsight1(colorAxisCol, colorAxisValue, xAxisCol, yAxisColumn, dateEntry.getValue());
				if(trendInsight != null) {
					Long tempStartTimeStamp = trendInsight.getStartTimeStamp();
					Long tempEndTimeStamp = trendInsight.getEndTimeStamp();
					if(startTimeStamp == null || tempStartTimeStamp < startTimeStamp) {
						startTimeStamp = tempStartTimeStamp;
					}
					if(endTimeStamp == null || tempEndTimeStamp > endTimeStamp) {
						endTimeStamp = tempEndTimeStamp;
					}
				}
				if(yAxisIndexVSTrendInsights.containsKey(yAxisIndex)) {
					yAxisIndexVSTrendInsights.get(yAxisIndex).add(trendInsight);
				} else {
					List<TrendInsight1> trendInsights = new ArrayList<> ();
					trendInsights.add(trendInsight);
					yAxisIndexVSTrendInsights.put(yAxisIndex, trendInsights);
				}
			}
		}
		return new TrendInsightData1(yAxisIndexVSTrendInsights, startTimeStamp, endTimeStamp);
	}
	
	/**
	 * Moves the i-th value of each list into map i, keyed by the parsed timestamp, in a
	 * reverse-ordered TreeMap so the newest timestamp iterates first. Example: {"1000":[a,b],
	 * "2000":[c,d]} gives {0:{2000:c, 1000:a}, 1:{2000:d, 1000:b}}. Lists of unequal length give
	 * inner maps of unequal size.
	 */
	private static Map<Integer, Map<Long, Numeric>> getTimeStampVSData(Map<String, List<Numeric>> xAxisVSYAxisData){
		Map<Integer, Map<Long, Numeric>> timeStampVSDataMap = new LinkedHashMap<> ();
		try {
			Iterator iterator = xAxisVSYAxisData.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<String, List<Numeric>> entry = (Map.Entry<String, List<Numeric>>) iterator.next();
				String timeStamp = entry.getKey();
				Long timeStampLong = null;
				// A key that is null or not a decimal long makes the pivot throw. The exception is
				// logged and an empty map is returned.
				if(timeStamp != null) {
					timeStampLong = Long.parseLong(timeStamp);
				}
				List<Numeric> data = entry.getValue();
				for(int i = 0; i < data.size(); i++) {
					if(timeStampVSDataMap.containsKey(i)) {
						Map<Long, Numeric> timeStampVsData = timeStampVSDataMap.get(i);
						timeStampVsData.put(timeStampLong, data.get(i));
					} else {
						Map<Long, Numeric> timeStampVsData = new TreeMap<>(Collections.reverseOrder());
						timeStampVsData.put(timeStampLong, data.get(i));
						timeStampVSDataMap.put(i, timeStampVsData);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured", e);
			timeStampVSDataMap.clear();
		}
		return timeStampVSDataMap;
	}
	
	/**
	 * Only an exact DATE type counts as true; null means the column or its type is missing, and
	 * getDateInsights treats that the same as false on either axis.
	 */
	private static Boolean isDateColumn(InsightColumn insightColumn) {
		if(insightColumn == null) {
			return null;
		}
		if(insightColumn.getColumnType() != null) {
			return insightColumn.getColumnType() == ColumnType.DATE;
		}
		return null;
	}

}
