/*
 * Compares an aggregated measure for each category of a dimension between two dates and ranks the
 * categories by their percentage change. The constructor only stores the columns, dates, query
 * functions and database handles. findInsights runs one grouped query limited to the two dates and
 * fills a per-category array holding the start value, the end value and the change. It also sorts
 * categories into up, down and no-change lists and tracks the largest rise and the largest fall.
 * Callers read every result through the getters after findInsights returns.
 */
package com.zoho.nlp.insights.trend;

import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDBAPI;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * It provides operation to find insight on a measure column for a dimension column against two date values.
 *
 */
public class TwoDatesTrend
{

	/**
	 * Keyed by category value. Each array holds the start-date measure, the end-date measure and
	 * the change as text. A slot stays null until its row arrives, or, for the change, until a
	 * non-null change is computed.
	 */
	private Map<String, String[]> catVSAnalysisData = new HashMap<>();
	/**
	 * Holds the categories that share the highest positive change. It is replaced by a new list
	 * whenever a strictly higher change appears, so only ties at the current top collect here.
	 */
	private List<String> bestCat = new ArrayList<>();
	/**
	 * Stays null until some category shows a positive change; while it is null, bestCat is empty.
	 */
	private Double bestCatPct = null;
	/**
	 * Mirrors bestCat for the most negative change.
	 */
	private List<String> worstCat = new ArrayList<>();
	private Double worstCatPct = null;

	/**
	 * Each computed change puts the category into exactly one of these three lists. A zero change
	 * is recorded only in noChangeTrendList and never counts as best or worst.
	 */
	private List<String> upTrendList = new ArrayList<>();
	private List<String> downTrendList = new ArrayList<>();
	private List<String> noChangeTrendList = new ArrayList<>();

	private InsightMeasure measureColumn;
	private InsightDimension dateColumn, nonDateColumn;

	/**
	 * Rows are matched against convertedStartDate, the start date in the form it comes back from
	 * the query. startDate and endDate are used only as filter values.
	 */
	private String startDate, convertedStartDate, endDate;

	private QueryFunction[] dateFunctions;
	private QueryFunction meaFunction;
	private DBProp dbProp;
	private InsightMeta insightMetaData;

	public TwoDatesTrend(InsightMeasure measureColumn, InsightDimension dateColumn, InsightDimension nonDateColumn, String startDate, String convertedStartDate, String endDate, QueryFunction[] dateFunctions, QueryFunction meaFunction, DBProp dbProp, InsightMeta insightMetaData) {
		this.insightMetaData = insightMetaData;
		this.measureColumn = measureColumn;
		this.dateColumn = dateColumn;
		this.nonDateColumn = nonDateColumn;
		this.startDate = startDate;
		this.convertedStartDate = convertedStartDate;
		this.endDate = endDate;
		this.dateFunctions = dateFunctions;
		this.meaFunction = meaFunction;
		this.dbProp = dbProp;
	}

	public Map<String, String[]> getCatVSAnalysisData() {
		return catVSAnalysisData;
	}

	public List<String> getBestCat() {
		return bestCat;
	}

	public Double getBestCatPct() {
		return bestCatPct;
	}

	public List<String> getWorstCat() {
		return worstCat;
	}

	public Double getWorstCatPct() {
		return worstCatPct;
	}

	public List<String> getUpTrendList() {
		return upTrendList;
	}

	public List<String> getDownTrendList() {
		return downTrendList;
	}

	public List< String> getNoChangeTrendList() {
		return noChangeTrendList;
	}

	public InsightMeasure getMeasureColumn() {
		return measureColumn;
	}

	public InsightDimension getDateColumn() {
		return dateColumn;
	}

	public InsightDimension getNonDateColumn() {
		return nonDateColumn;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Nothing here resets the result fields, so a second call adds to the map and lists left by
	 * the first. Whatever the query layer throws is passed on to the caller.
	 */
	public void findInsights() throws Exception {

		QueryFunction[] dateSQLFuns = dateFunctions;
		// Without date functions, the date is selected and grouped as stored.
		if (dateFunctions == null) {
			dateSQLFuns = new QueryFunction[]{QueryFunction.ACTUAL};
		}

		InsightSQLiteDBAPI insightSQLiteAPIImpl = new InsightSQLiteDBAPI();

		List<QueryColumn> dataQuerySelectCols = new ArrayList<>();
		QueryColumn meaQuerySelectCol = new QueryColumn(measureColumn, meaFunction);
		QueryColumn categoryQuerySelectCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
		// The date is selected with the same functions it is grouped by. Each returned row
		// therefore carries one measure aggregate per category and date bucket.
		QueryColumn dateQuerySelectCol = new QueryColumn(dateColumn, dateSQLFuns);

		dataQuerySelectCols.add(meaQuerySelectCol);
		dataQuerySelectCols.add(categoryQuerySelectCol);
		dataQuerySelectCols.add(dateQuerySelectCol);

		List<QueryColumn> dataGrpColumns = new ArrayList<>();
		QueryColumn grpQueryCol = new QueryColumn(dateColumn, dateSQLFuns);
		QueryColumn grpQueryCatCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
		dataGrpColumns.add(grpQueryCol);
		dataGrpColumns.add(grpQueryCatCol);

		List<FilterColumn> dataFilterColumns = new ArrayList<>();

		// A single EQUAL filter carries both dates, so only rows on the two dates being compared
		// are returned.
		FilterColumn filterCol = new FilterColumn(dateColumn, FilterType.EQUAL, QueryFunction.ACTUAL);
		filterCol.addFilterData(startDate);
		filterCol.addFilterData(endDate);
		dataFilterColumns.add(filterCol);

		QueryData categoryData = insightSQLiteAPIImpl.getQueryData(
				dataQuerySelectCols.toArray(new QueryColumn[dataQuerySelectCols.size()]),
				dataGrpColumns.toArray(new QueryColumn[dataGrpColumns.size()]),
				1,
				Sort.ASCENDING,
				null,
				dataFilterColumns.toArray(new FilterColumn[dataFilterColumns.size()]),
				null, dbProp, insightMetaData, Boolean.FALSE);

		// A null result leaves every result field empty.
		if (categoryData != null) {

			QueryRowData[] queryRowDataArr = categoryData.getSQLRowData();

			for (QueryRowData queryRowData : queryRowDataArr) {
				CellInfo[] cellInfoArr = queryRowData.getCellInfoArr();
				String catVal = null;
				String dateVal = null;
				String meaVal = null;
				// Cells are told apart by alias. The category alias and the measure alias are
				// checked, and any other cell is taken as the date.
				for (CellInfo cellInfo : cellInfoArr) {
					QueryColumn qryCol = cellInfo.getQueryColumn();
					String qryDispCol = qryCol.getDBAliasColName();
					String val = cellInfo.getValue();
					if (qryDispCol.equals(categoryQuerySelectCol.getDBAliasColName())) {
						catVal = val;
					} else if (qryDispCol.equals(meaQuerySelectCol.getDBAliasColName())) {
						meaVal = val;
					} else {
						dateVal = val;
					}
				}
				// Each category gets its three-slot array on its first row.
				if (!catVSAnalysisData.containsKey(catVal)) {
					catVSAnalysisData.put(catVal, new String[3]);
				}

				// [0] = value at start date, [1] = value at end date, [2] = change in percent
				String[] indvAnalysisVal = catVSAnalysisData.get(catVal);

				// A row whose date equals the converted start date fills slot 0. Every other row
				// is treated as the end date and fills slot 1.
				if (dateVal.equals(convertedStartDate)) {
					indvAnalysisVal[0] = meaVal;
				} else {
					indvAnalysisVal[1] = meaVal;
				}

				// The change is computed on the row that fills the second slot. It is computed
				// again for any later row of the same category, which adds that category to the
				// lists once more.
				if (indvAnalysisVal[0] != null && indvAnalysisVal[1] != null) {
					InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();
					Double chgInPct = insightSQLiteUtilAPI.chgInPct(measureColumn, indvAnalysisVal[0], indvAnalysisVal[1]);

					// A null change leaves the category out of every list and leaves its slot 2
					// null.
					if (chgInPct != null) {

						// Example: if A and then B both give 20, bestCat becomes [A] and then [A,
						// B], with bestCatPct 20. A later C at 35 replaces the list with [C] and
						// sets bestCatPct to 35.
						if (chgInPct > 0) {
							if (bestCatPct == null || chgInPct > bestCatPct) {
								bestCat = new ArrayList<>();
								bestCat.add(catVal);
								bestCatPct = chgInPct;
							} else if (Objects.equals(chgInPct, bestCatPct)) {
								bestCat.add(catVal);
							}
						} else if (chgInPct < 0) {
							// Negative changes mirror the best case. A change of -10 replaces an
							// earlier worst of -5, and a further -10 is appended to the list.
							if (worstCatPct == null || chgInPct < worstCatPct) {
								worstCat = new ArrayList<>();
								worstCat.add(catVal);
								worstCatPct = chgInPct;
							} else if (Objects.equals(chgInPct, worstCatPct)) {
								worstCat.add(catVal);
							}
						}

						if (chgInPct == 0) {
							noChangeTrendList.add(catVal);
						} else if (chgInPct > 0) {
							upTrendList.add(catVal);
						} else if (chgInPct < 0) {
							downTrendList.add(catVal);
						}
						// The change is stored as text; for example, 12.5 becomes "12.5".
						indvAnalysisVal[2] = chgInPct + "";
					}
				}
			}
		}
	}
}
