/*
 * Decides whether a date period holds complete data. It queries the next finer date dimension,
 * restricted to the one requested period, and counts the rows returned. The count must fall in a
 * fixed range for the period's function.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

public class InsightDataUtil {

    /**
     * Throws NLPException flagged as illegal arguments when the dimension is not a DATE column.
     * Any function other than year, month, quarter or week also ends at that same final throw. Any
     * failure inside the query, including a result that is not DataRowWise, is wrapped as a
     * preprocessing exception.
     */
    public static boolean isFullDataAvailableForPeriod(String time, InsightDimension periodicDim,
            InsightMeta insightMeta, DBProp dbPropObj) throws NLPException {
        ColumnType periodColumnType = periodicDim.getColumnType();
        Function periodFunction = periodicDim.getFunction();
        Language language = dbPropObj.getInsightConfiguration().getLanguage();
        if (periodColumnType == ColumnType.DATE) {
            try {
                // Converts the insight's measures into the RAZ form the data provider expects.
                Measure[] measures = InsightColumnUtil.getRAZMeasures(insightMeta.getMeasures(),
                        dbPropObj.getdBDetails());
                Dimension[] dimsForPivot;
                Dimension dim = InsightColumnUtil.getDescendantDateDimension(periodicDim, dbPropObj.getdBDetails());
                dimsForPivot = new Dimension[] { dim };
                // Criteria built from the single time value limit the query to just that period.
                Criteria[] criterias = InsightColumnUtil.getDateCriteriaFromDateDimension(periodicDim,
                        new String[] { time }, dbPropObj, language);
                AnalyticsDataProvider adp = AnalyticsDataProviderFactory.getRAZDataProvider();
                DataRowWise data = (DataRowWise) adp.getData(dimsForPivot, measures, criterias, dbPropObj.getdBDetails(),
                        dbPropObj.getServiceContext());
                // Number of sub-periods found in the data for the requested period
                int count = data.getData().length;
                // A year is full only with exactly 4 rows and a quarter only with exactly 3. A
                // month needs 3 to 5 rows and a week 5 to 7, both inclusive, so a week with 6 rows
                // returns true and one with 4 returns false.
                if (periodFunction == Function.YEAR) {
                    return count == 4;
                } else if (periodFunction == Function.MONTH || periodFunction == Function.ABS_MONTH) {
                    return count >= 3 && count <= 5;
                } else if (periodFunction == Function.QUARTER || periodFunction == Function.ABS_QUARTER) {
                    return count == 3;
                } else if (periodFunction == Function.WEEK || periodFunction == Function.ABS_WEEK) {
                    return count >= 5 && count <= 7;
                }
            } catch (Exception exception) {
                throw new NLPException(InsightExceptions.INSIGHTS_DATA_PREPROCESSING_EXCEPTION, exception, "");
            }
        }
        throw new NLPException(InsightExceptions.INSIGHT_ILLEGAL_ARGUMENTS_PASSED, null, "Column Type is not Date");
    }
}
