/*
 * Loads a stratified sample of the data for prescriptive analysis instead of the full set. Date
 * dimensions are set aside, PII-flagged columns are dropped, and the remaining columns and
 * criteria are converted to RAZ query objects. One dimension is chosen as the sampling column:
 * getSamplingColumn asks the analytics data model for the dimensions best associated with the
 * first measure and takes the first one that is also being queried, otherwise the first remaining
 * dimension is used. The sample is fetched from the factory's provider, and its load time is
 * traced under PRESCRIPTIVE_SAMPLE_DATA_FINDER.
 */
package com.zoho.nlp.insights.prescriptive;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.AnalyticsUtil;
import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.configuration.SamplingConfig;
import com.zoho.nlp.insights.dataholder.InsightColumnPriority;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.SamplingColumn;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.trace.StringTrace;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrescriptiveSampleDataProvider extends AbstractPrescriptiveDataProvider {
    private static final Logger LOGGER = Logger.getLogger(PrescriptiveSampleDataProvider.class.getName());
    private InsightsTracer prescriptiveTracer;

    public PrescriptiveSampleDataProvider(InsightsTracer prescriptiveTracer) {
        this.prescriptiveTracer = prescriptiveTracer;
    }

    @Override
    public RAZData getPrescriptiveData(InsightMeasure[] insightMeasures, InsightDimension[] insightDimensions,
                                       InsightCriteria[] insightCriteria, DBDetails dBDetails, Object serviceContext)
            throws Exception {
        try {
            prescriptiveTracer.startMethodAction("PRESCRIPTIVE_SAMPLE_DATA_FINDER", new StringTrace(""));
            // Only the non-date group goes on, so date dimensions never reach the query or the
            // choice of sampling column.
            Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(insightDimensions);
            InsightDimension[] dateColIndexes = dimIndeces.getFirst();
            InsightDimension[] nonDateColIndexes = dimIndeces.getSecond();

            // Measures and non-date dimensions lose their PII-flagged members; criteria pass
            // through unfiltered.
            Pair<InsightMeasure[], InsightDimension[]> pIIPurifiedColumns = PrescriptiveUtil.pIIColumnRemoval(insightMeasures, nonDateColIndexes);
            Measure[] razMeasures = InsightColumnUtil.getRAZMeasures(pIIPurifiedColumns.getFirst(), dBDetails);
            Dimension[] razDimensions = InsightColumnUtil.getRAZDimensions(pIIPurifiedColumns.getSecond(), dBDetails);
            Criteria[] razCriteria = InsightColumnUtil.getRAZCriteria(insightCriteria, dBDetails);

            RAZData distinctCountRazData = null;
            RAZData razData = null;
            AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
            // With no non-date, non-PII dimension left there is nothing to stratify on, so no
            // query runs and null is returned after the trace action ends.
            if (razDimensions.length > 0) {
                // The sampling column is looked up for the first measure exactly as passed in,
                // before PII removal.
                SamplingColumn samplingColumn = getSamplingColumn(insightMeasures[0], razDimensions, dBDetails);
                //If samplingColumn not found then select first dimension of razDimensions.
                if (samplingColumn == null) {
                    // Built with the same arguments as in getSamplingColumn, so both paths give an
                    // equivalent column for the chosen dimension.
                    Dimension dim = razDimensions[0];
                    samplingColumn = new SamplingColumn(dim.getClusterID(), dim.getTableID(), dim.getColumnID(), dim.getTableName(),
                            dim.getColumnName(), dim.getColumnType(), dim.getFunction(), false, InsightColumnPriority.HIGH, dim.isPIIColumn());
                }

                // Without a provider the sampling column is chosen but not used, and null is
                // returned.
                if (razDataProvider != null) {
                    try {
                        // Timing covers the context update, the trace message and the sample
                        // query; serviceContext must be a Map, and the decimal-limit entry stays
                        // in the caller's map afterwards.
                        Long prescriptiveDataLoadStart = System.currentTimeMillis();
                        ((Map<String, Integer>) serviceContext).put("limitDecimalPoint", 2); //To limit decimal places to 2

                        // Records which column was chosen, so the sampling choice can be seen in
                        // the trace.
                        prescriptiveTracer.addMessageAction("PRESCRIPTIVE_SAMPLE_DATA_FINDER", new StringTrace(String.format("Selected Dimension for Sampling : %s", samplingColumn.getColumnName())));
                        // Stratified sampling on the chosen column, with the value 4000 handed to
                        // the provider unchanged.
                        SamplingConfig samplingConfig = new SamplingConfig(samplingColumn, 4000, SamplingConfig.SamplingAlgorithm.STRATIFIED_SAMPLING);
                        razData = razDataProvider.getSampleData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext, samplingConfig);

                        // A null sample is logged and traced but not treated as an error; the load
                        // time is still traced and null is returned normally.
                        if (razData == null) {
                            LOGGER.log(Level.INFO, "SampledRazData returned null");
                            prescriptiveTracer.addMessageAction("PRESCRIPTIVE_SAMPLE_DATA_FINDER", new StringTrace("Sampling RazData is null"));
                        }
                        Long prescriptiveDataLoadEnd = System.currentTimeMillis();
                        Long prescriptiveDataLoadTime = (prescriptiveDataLoadEnd - prescriptiveDataLoadStart);
                        prescriptiveTracer.addMessageAction("PRESCRIPTIVE_SAMPLE_DATA_FINDER", new StringTrace(String.format("Data Load Time(in ms) : %s", prescriptiveDataLoadTime)));
                    } catch (NLPException e) {
                        // NLPException reaches the caller unchanged, without the trace action
                        // being ended here.
                        throw e;
                    }
                }
            }

            prescriptiveTracer.endMethodAction("PRESCRIPTIVE_SAMPLE_DATA_FINDER", new StringTrace(""));
            return razData;
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
            // Only these reflective exceptions, including those declared by getSamplingColumn, are
            // caught: they are logged, the trace action is closed, and null is returned. Others
            // propagate.
            LOGGER.log(Level.SEVERE, "Exception while populating data for Prescriptive Analysis", ex);
            prescriptiveTracer.endMethodAction("PRESCRIPTIVE_SAMPLE_DATA_FINDER", new StringTrace(""));
        }
        // Reached only after a caught reflective exception.
        return null;
    }

    /**
     * Chooses a dimension from razDimensions to stratify on. It wraps the measure's metadata in a
     * single-entity MapperCombination, asks the analytics data model for the best associated
     * columns of the dimension column types, and returns the first of them, in returned order,
     * whose column ID matches a queried dimension. For example, best columns [C7, C3] with
     * dimensions [C3, C7] pick C7, because the model's order decides. Returns null when none
     * match.
     */
    private SamplingColumn getSamplingColumn(InsightMeasure insightMeasure, Dimension[] razDimensions, DBDetails dbDetails)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Metadata of the measure column, looked up by its cluster, table and column IDs.
        MetaDataInfo mdi = DataModelAPI.getMetaDataInfo(dbDetails, insightMeasure.getClusterID(), insightMeasure.getTableID(),
                insightMeasure.getColumnID());
        List<EntityInfo> entityInfoList = Collections.singletonList(new AnalyticsEntityInfo(new String[]{
                insightMeasure.getColumnName()}, null, null, mdi, RAZQDEntityType.MEASURE, true, false));

        //return null in case there is no best related column with the dimensionTypes
        MapperCombination mapperCombination = new MapperCombination(entityInfoList.toArray(new EntityInfo[0]), 0.0d, 0);
        // The declared reflective exceptions propagate to getPrescriptiveData, which logs them and
        // returns null.
        AnalyticsDataModelInterface analyticsDataModelImpl = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();
        List<MetaDataInfo> bestDimensionCol = analyticsDataModelImpl.getBestAssociatedColumns(mapperCombination,
                AnalyticsUtil.getDimensionColumnTypes(), RAZEntityType.DIMENSION, true, dbDetails);

        for(MetaDataInfo mdf : bestDimensionCol){
            for(Dimension dim : razDimensions){
                // Matching compares column IDs only; cluster and table IDs are not checked.
                if(dim.getColumnID().equals(mdf.getColumnID())){
                    return new SamplingColumn(dim.getClusterID(), dim.getTableID(), dim.getColumnID(), dim.getTableName(),
                            dim.getColumnName(), dim.getColumnType(), dim.getFunction(), false, InsightColumnPriority.HIGH, dim.isPIIColumn());
                }
            }
        }

        // No associated column is being queried; the caller then falls back to the first
        // dimension.
        return null;
    }
}
