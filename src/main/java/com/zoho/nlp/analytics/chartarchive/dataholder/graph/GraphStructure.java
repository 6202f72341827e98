/*
 * Builds a graph of chart nodes and column nodes from the saved charts fed in through insert, then
 * answers usage questions over it. insert adds nodes and links until seal is called, after which
 * insert throws. The query methods read the same two maps and do not check the sealed flag. Ranked
 * answers come from counts: charts per column, or charts shared with a combination. Their
 * IDHolders are turned back into column metadata through DataModelAPI with the caller's DBDetails,
 * and any id that finds no metadata is left out.
 */
package com.zoho.nlp.analytics.chartarchive.dataholder.graph;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.chartarchive.ChartArchiveAPI;
import com.zoho.nlp.analytics.chartarchive.dataholder.ChartArchiveDataHolder;
import com.zoho.nlp.analytics.chartarchive.datamodel.View;
import com.zoho.nlp.analytics.chartarchive.datamodel.ViewColumn;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The chart archive as a graph: a node per saved chart and per column, each column linked to the
 * charts that use it, with its usage counts.
 */
public class GraphStructure implements ChartArchiveDataHolder, ChartArchiveAPI, Serializable {

	/**
	 * Chart nodes by view ID. A view ID inserted more than once keeps a single node.
	 */
	private final Map<Long, ViewNode> viewNodes = new LinkedHashMap<>();
	/**
	 * Column nodes keyed by IDHolder, so IDHolder's equals and hashCode decide which ViewColumns
	 * share one node.
	 */
	private final Map<IDHolder, ColumnNode> columnNodes = new LinkedHashMap<>();
	/**
	 * Set only by seal and never reset.
	 */
	private boolean sealed;

	/**
	 * Adds the chart and counts each of its columns' role, functions and values.
	 *
	 * @throws IllegalStateException once sealed
	 */
	@Override
	public void insert(View view, ViewColumn[] viewColumns) {
		if (sealed) {
			throw new IllegalStateException("The chart archive is sealed");
		}
		// Reusing the node of a known view ID lets several insert calls for one chart gather its
		// columns on one node.
		ViewNode viewNode = viewNodes.computeIfAbsent(view.getViewID(), ViewNode::new);
		for (ViewColumn viewColumn : viewColumns) {
			ColumnNode columnNode = columnNodes.computeIfAbsent(viewColumn.getIDHolder(), ColumnNode::new);
			// Each null field of the ViewColumn is skipped, so a column can be linked to the chart
			// without any of its counts changing.
			if (viewColumn.getEntityType() != null) {
				columnNode.updateEntityUsageFrequency(viewColumn.getEntityType());
			}
			if (viewColumn.getFunction() != null) {
				columnNode.updateFunctionUsageFrequency(viewColumn.getFunction());
			}
			if (viewColumn.getCriteriaFunction() != null) {
				columnNode.updateCriteriaFunctionUsageFrequency(viewColumn.getCriteriaFunction());
			}
			if (viewColumn.getCriteriaValues() != null) {
				columnNode.updateValueWithUsageFrequency(viewColumn.getCriteriaValues());
			}
			// A column is linked to a chart only once, even when it repeats in this or a later
			// insert of the same view. Its counts still grow each time, but getViews().size()
			// stays the number of distinct charts.
			if (!columnNode.getViews().contains(viewNode)) {
				columnNode.updateView(viewNode);
				viewNode.addColumn(columnNode);
			}
		}
	}

	@Override
	public void seal() {
		sealed = true;
	}

	@Override
	public Set<Function> getFunctionsUsedForColumn(MetaDataInfo metaDataInfo) {
		ColumnNode columnNode = columnNodes.get(metaDataInfo.getIDHolder());
		// An unknown column gives an empty set rather than null.
		return columnNode == null ? new LinkedHashSet<Function>() : getKeysByCount(columnNode.getFunctionWithUsageFrequency());
	}

	@Override
	public Set<String> getCriteriaValuesUsedForColumn(MetaDataInfo metaDataInfo) {
		ColumnNode columnNode = columnNodes.get(metaDataInfo.getIDHolder());
		return columnNode == null ? new LinkedHashSet<String>() : getKeysByCount(columnNode.getValueWithUsageFrequency());
	}

	@Override
	public MetaDataInfo[] getColumnsUsedAsDimension(DBDetails dbDetails) {
		return getColumns(ColumnNode::isUsedAsDimension, dbDetails);
	}

	@Override
	public MetaDataInfo[] getColumnsUsedAsMeasure(DBDetails dbDetails) {
		return getColumns(ColumnNode::isUsedAsMeasure, dbDetails);
	}

	@Override
	public MetaDataInfo[] getColumnsUsedAsFilter(DBDetails dbDetails) {
		return getColumns(ColumnNode::isUsedAsCriteria, dbDetails);
	}

	@Override
	public MetaDataInfo[] getBestAssociatedColumns(MapperCombination mapperCombination, DBDetails dbDetails) {
		// A null type set means no type filter in the overload below.
		return getBestAssociatedColumns(mapperCombination, null, dbDetails);
	}

	/**
	 * Columns that share a chart with a column of the combination, by the number of such charts.
	 */
	@Override
	public MetaDataInfo[] getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> columnTypes, DBDetails dbDetails) {
		// Columns of the combination without metadata or a column ID are neither counted from nor
		// excluded.
		Set<IDHolder> combinationColumns = getColumnIDHolders(mapperCombination);
		Map<IDHolder, Integer> sharedChartCounts = new HashMap<>();
		// A chart reached from two columns of the combination is counted once. For example, if A
		// and B share chart V1 with C, and A alone shares V2 with C, then C scores 2, not 3.
		Set<ViewNode> countedViews = new HashSet<>();
		for (IDHolder combinationColumn : combinationColumns) {
			ColumnNode columnNode = columnNodes.get(combinationColumn);
			if (columnNode == null) {
				continue;
			}
			for (ViewNode viewNode : columnNode.getViews()) {
				if (!countedViews.add(viewNode)) {
					continue;
				}
				for (ColumnNode associatedColumn : viewNode.getColumns()) {
					if (!combinationColumns.contains(associatedColumn.getId())) {
						sharedChartCounts.merge(associatedColumn.getId(), 1, Integer::sum);
					}
				}
			}
		}
		List<MetaDataInfo> associatedColumns = new ArrayList<>();
		// Filtering by type after ranking keeps the ranked order of the columns that pass.
		for (IDHolder idHolder : getKeysByCount(sharedChartCounts)) {
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
			if (metaDataInfo != null && (columnTypes == null || columnTypes.contains(metaDataInfo.getColumnType()))) {
				associatedColumns.add(metaDataInfo);
			}
		}
		return associatedColumns.toArray(new MetaDataInfo[associatedColumns.size()]);
	}

	@Override
	public Integer getMapperCombinationHistoryCount(MapperCombination mapperCombination) {
		Set<IDHolder> combinationColumns = getColumnIDHolders(mapperCombination);
		// Returns 0 here, since without this check containsAll of an empty set would count every
		// chart.
		if (combinationColumns.isEmpty()) {
			return 0;
		}
		int count = 0;
		// Scans every chart and rebuilds its column set, so the cost grows with the size of the
		// whole archive.
		for (ViewNode viewNode : viewNodes.values()) {
			Set<IDHolder> viewColumns = new HashSet<>();
			for (ColumnNode columnNode : viewNode.getColumns()) {
				viewColumns.add(columnNode.getId());
			}
			if (viewColumns.containsAll(combinationColumns)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Integer getColumnHistoryCount(MetaDataInfo metaDataInfo) {
		ColumnNode columnNode = columnNodes.get(metaDataInfo.getIDHolder());
		return columnNode == null ? 0 : columnNode.getViews().size();
	}

	/**
	 * The permitted columns of the archive that pass the test, the most charted first.
	 */
	private MetaDataInfo[] getColumns(Predicate<ColumnNode> usage, DBDetails dbDetails) {
		Map<IDHolder, Integer> chartCounts = new HashMap<>();
		for (ColumnNode columnNode : columnNodes.values()) {
			if (usage.test(columnNode)) {
				// Ranked by the number of distinct charts. Because chartCounts is a HashMap, ties
				// follow its iteration order.
				chartCounts.put(columnNode.getId(), columnNode.getViews().size());
			}
		}
		List<MetaDataInfo> columns = new ArrayList<>();
		for (IDHolder idHolder : getKeysByCount(chartCounts)) {
			MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
			if (metaDataInfo != null) {
				columns.add(metaDataInfo);
			}
		}
		return columns.toArray(new MetaDataInfo[columns.size()]);
	}

	private static Set<IDHolder> getColumnIDHolders(MapperCombination mapperCombination) {
		Set<IDHolder> idHolders = new HashSet<>();
		for (EntityInfo entityInfo : mapperCombination.getEntityInfoArr()) {
			MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
			if (metaDataInfo != null && metaDataInfo.getColumnID() != null) {
				idHolders.add(metaDataInfo.getIDHolder());
			}
		}
		return idHolders;
	}

	/**
	 * The keys by count, highest first; equal counts keep the map's order.
	 */
	private static <K> Set<K> getKeysByCount(Map<K, Integer> counts) {
		List<Map.Entry<K, Integer>> entries = new ArrayList<>(counts.entrySet());
		// A stable sort in descending order, comparing second to first, so equal counts keep the
		// given map's iteration order. For example, {a=1, b=3, c=3} gives b, c, a.
		entries.sort((first, second) -> Integer.compare(second.getValue(), first.getValue()));
		Set<K> keys = new LinkedHashSet<>();
		for (Map.Entry<K, Integer> entry : entries) {
			keys.add(entry.getKey());
		}
		return keys;
	}
}
