package com.zoho.nlp.analytics.chartarchive;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.Set;

/**
 * What the saved charts of a database tell about its columns: how they were used, with which
 * functions and values, and which columns were charted together.
 */
public interface ChartArchiveAPI {

	/**
	 * The functions the column was charted with, most used first.
	 */
	public Set<Function> getFunctionsUsedForColumn(MetaDataInfo metaDataInfo);

	/**
	 * The values the column was filtered by, most used first.
	 */
	public Set<String> getCriteriaValuesUsedForColumn(MetaDataInfo metaDataInfo);

	public MetaDataInfo[] getColumnsUsedAsDimension(DBDetails dbDetails);

	public MetaDataInfo[] getColumnsUsedAsMeasure(DBDetails dbDetails);

	public MetaDataInfo[] getColumnsUsedAsFilter(DBDetails dbDetails);

	/**
	 * The columns charted together with the columns of the combination, most often first; the
	 * combination's own columns are left out.
	 */
	public MetaDataInfo[] getBestAssociatedColumns(MapperCombination mapperCombination, DBDetails dbDetails);

	/**
	 * As above, only columns of the given types.
	 */
	public MetaDataInfo[] getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> columnTypes, DBDetails dbDetails);

	/**
	 * The number of charts that use every column of the combination.
	 */
	public Integer getMapperCombinationHistoryCount(MapperCombination mapperCombination);

	/**
	 * The number of charts that use the column.
	 */
	public Integer getColumnHistoryCount(MetaDataInfo metaDataInfo);
}
