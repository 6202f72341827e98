/*
 * Builds one narrated insight per qualifying measure, stating that measure's overall average
 * alongside a single date column. The public getInsights hands the inherited meta and
 * configuration to the private overload, which fills a shared list. The overload checks each
 * measure with validate, runs an ungrouped AVG query for it, parses the single returned value,
 * builds an insight group and passes everything to InsightNarrator. Any failure other than an
 * NLPException is wrapped as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.AverageOverPeriodInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.ArrayList;
import java.util.List;

public class AverageOverPeriodInsight extends InsightFinder {

	public AverageOverPeriodInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	public AverageOverPeriodInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration,
			InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta,insightConfiguration, insightDBAPIImpl, dbProp);
	}

	@Override
	public Insight[] getInsights() throws NLPException {
		List<Insight> insights = new ArrayList<Insight>();
		InsightMeta insightMeta = this.insightPCMeta;
		getInsights(insightMeta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}

	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration,
			List<Insight> insights) throws NLPException {
		try {
			InsightDimension dateCol = null;
			// An AverageOverPeriodInsightConfig replaces the constructor meta with its own and may
			// pick the date dimension by index. An out-of-range index throws, and the catch below
			// turns that into INSIGHT_FAILED.
			if (insightConfiguration != null && insightConfiguration instanceof AverageOverPeriodInsightConfig) {
				AverageOverPeriodInsightConfig averageOverPeriodInsightConfig = (AverageOverPeriodInsightConfig) insightConfiguration;
				insightMeta=averageOverPeriodInsightConfig.getInsightMeta();
				if(averageOverPeriodInsightConfig.getDateColIndex()!=null) {
					dateCol=insightMeta.getDimensions()[averageOverPeriodInsightConfig.getDateColIndex()];
				}
			}

			// Blacklisted meta adds nothing, so the caller gets an empty array.
			if (insightMeta.isMetaBlackListed()) {
				return;
			}
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensions=insightMeta.getDimensions();
			for (int i = 0; i < measureCols.length; i++) {
				InsightMeasure measure = measureCols[i];
				// validate receives a one-element array and examines only its first measure.
				if (validate(InsightFinderUtil.getInsightMetaArr(measure), dimensions)) {
					InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();
					// validate passed only if there is exactly one date dimension, so dateCols[0]
					// is that one. A configured column takes precedence, and once dateCol is set
					// it is reused for every later measure.
					if (dateCol == null) {
						dateCol = dateCols[0];
					}
					// Value
					List<QueryColumn> avgSelectColList = new ArrayList<QueryColumn>();
					QueryColumn avgMeaCol = new QueryColumn(measure, QueryFunction.AVG);
					avgSelectColList.add(avgMeaCol);
					// The DB API here comes from the factory with false, not from the constructor
					// argument.
					InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
					// Every argument except the select list is null, so the query averages the
					// measure over all data in insightMeta.
					QueryData aggQueryData = insightDBAPIImpl.getQueryData(avgSelectColList.toArray(new QueryColumn[avgSelectColList.size()]), null, null, null, null, null, null, dbProp, insightMeta,Boolean.FALSE);
					String aggValue = null;
					if(aggQueryData!=null) {
						QueryRowData[] sqlRowDataArr = aggQueryData.getSQLRowData();
						// Exactly one row is expected. Zero rows or several rows leave aggValue
						// null, and the measure is skipped.
						if(sqlRowDataArr!=null&&sqlRowDataArr.length==1) {
							aggValue = sqlRowDataArr[0].getData(avgMeaCol.getDBAliasColName()).getValue();
						}
					}

					// A blank or whitespace-only value skips the measure. A non-numeric value
					// would make parseDouble throw NumberFormatException, which the catch wraps,
					// aborting the whole search.
					if (aggValue == null || aggValue.trim().isEmpty()) {
						continue;
					}

					// Group
					InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure,
							insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(),getInsightSubCategoryLabel(),dbProp);
					// A measure whose average query gave no single non-empty value was skipped
					// above, so aggValue holds a value here.
					Numeric averageVal = new GenericDouble(Double.parseDouble(aggValue));
					Insight insight = InsightNarrator.getAvgValGroupByDateColAlone(measure, dateCol ,averageVal, insightGroup , dbProp.getInsightConfiguration());
					insights.add(insight);
				}
			}

		} catch (NLPException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Returns true only when the dimensions hold exactly one date column and measures[0] uses
	 * AVERAGE, has no PERCENT datatype, and has no window function or a NORMAL one. For example,
	 * two date dimensions always give false.
	 */
	public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensions) {
		InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();
		if (dateCols.length == 1) {
			InsightMeasure measure = measures[0];
			Function measureFunction = measure.getFunction();
			WindowFunction wf = measure.getWindowFunction() != null
					? measure.getWindowFunction().getWindowFunctionType()
					: null;
			boolean noWindow = (wf == null || wf.equals(WindowFunction.NORMAL));
			boolean notPercent = measure.getScalarDatatype() != Datatype.PERCENT;
			return (notPercent && noWindow && measureFunction == Function.AVERAGE);
		}
		return false;
	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	/**
	 * This category label and the subcategory label below are passed to the narration engine when
	 * each measure's insight group is built.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "DATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "AVERAGE";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "AVERAGE_OVER_PERIOD";
	}

}
