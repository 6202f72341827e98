/*
 * Finds the drivers behind the change between two criteria periods of a diagnostic:
 * `processKeyInfluencers` fetches row data for the target and comparator criteria and hands both
 * to `findKeyDrivers`. When nothing is found, it retries on date-drilled-down data. It raises an
 * insufficient-data error when nothing was found and both periods are small. Otherwise
 * `getKeyInfluencersBasedOnCausalEffect` splits the drivers by the sign of their rounded causal
 * effect and groups them per period with `categorizeKeyInfluencers`. It then returns only the side
 * matching the requested change, sorted by edge weight. The tracer given to the constructor is
 * shared by every step and by the data and key-driver finders it creates.
 */
package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.datafinder.AbstractDiagnosticDataFinder;
import com.zoho.nlp.insights.diagnostic.datafinder.DiagnosticDataFinder;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.exception.DiagnosticExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.ListStats;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computes the key influencers of the change from a comparator period to a target period, splits
 * them by causal-effect sign (the sign of each value's change) and returns the side matching the
 * requested change.
 */
public class ComparatorKeyInfProcessor implements KeyInfluencersProcessor {

    /**
     * Tracer shared with the data finder and the key-driver finder created during a run, so all
     * their actions land in one trace.
     */
    private InsightsTracer insightsTracer;
    /**
     * One stats list per processor instance; it is registered with the tracer under "PYTHON_STATS"
     * at the start of every run, so repeated runs on the same instance hand the tracer the same
     * list.
     */
    private  ListStats pythonStatsList;


    /**
     * The stats list is created here and never replaced, so the getter and the tracer always see
     * the same object.
     */
    public ComparatorKeyInfProcessor(InsightsTracer insightsTracer) {
        this.insightsTracer = insightsTracer;
        this.pythonStatsList = new ListStats();
    }
    private static final Logger LOGGER = Logger.getLogger(ComparatorKeyInfProcessor.class.getName());

    /**
     * Returns the same list that each run registers with the tracer.
     */
    @Override
    public ListStats getPythonStatsList() {
        return this.pythonStatsList;
    }

    /**
     * Index 0 of the diagnostic criteria is treated as the target and index 1 as the comparator,
     * so fewer than two criteria fail with an array index error. The returned array is empty
     * rather than null when no drivers survive the sign split.
     */
    @Override
    public KeyInfluencer[] processKeyInfluencers(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIOConf dc, DBDetails dbDetails, Object serviceContext) throws Exception {
        LOGGER.log(Level.INFO, "Comparator KeyInfProcessor Flow");
        this.insightsTracer.startMethodAction("Key Influencers Generation with Comparator Implementation",new StringTrace(""));
        this.insightsTracer.updateStats("PYTHON_STATS", this.pythonStatsList);
        // Both result arrays start empty so that the insufficient-data check and the sign split
        // work even when no data is fetched.
        KeyInfluencer[] targetCriteriakeyInfluencers = new KeyInfluencer[0];
        KeyInfluencer[] comparatorCriteriakeyInfluencers = new KeyInfluencer[0];
        Function drillDownDateFunction = null;
        // Sizes stay 0 if either fetch returns null, which makes the insufficient-data check below
        // fire unless the individual explain-by property is on.
        int targetRazDataSize =0;
        int comparatorRazDataSize = 0;
        DiagnosticCriteria targetCriteria = diagnosticEntities.getDiagnosticCriteria()[0];
        DiagnosticCriteria comparatorCriteria = diagnosticEntities.getDiagnosticCriteria()[1];
        String[] targetYear = targetCriteria.getCriteriaValues();
        String[] comparatorYear = comparatorCriteria.getCriteriaValues();
        Map<String, KeyInfluencer[]> keyInfluencersByPeriod = new HashMap<>();
        AnalyzeColumn analyzeColumn = diagnosticEntities.getAnalyzeColumn();
        ExplainBy[] explainBy = diagnosticEntities.getExplainByColumns();
        // Read once per run and reused for both the first and the drill-down search; it defaults
        // to false when the property is unset.
        boolean isParallelProcessingEnabled = NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_IS_DIAGNOSTIC_PYTHON_PARALLEL_PROCESSING_ENABLED",false);

        this.insightsTracer.startMethodAction("Key Influencers Generation for TargetCriteria",new StringTrace(""));
        // Both criteria are converted up front because the drill-down branch fetches data for both
        // again with the same insight criteria.
        InsightCriteria targetInsightCriteria = DiagnosticUtil.convertDiagnosticCriteriaToInsightCriteria(targetCriteria);
        InsightCriteria comparatorInsightCriteria =  DiagnosticUtil.convertDiagnosticCriteriaToInsightCriteria(comparatorCriteria);
        // One finder instance serves both periods and both granularities.
        AbstractDiagnosticDataFinder diagnosticDataFinder = new DiagnosticDataFinder(insightsTracer);
        RAZData targetRazData = diagnosticDataFinder.getDiagnosticDataFinder(analyzeColumn, explainBy, targetInsightCriteria, dc, reportEntities, dbDetails, serviceContext);
        // The key drivers are the values whose totals changed from the comparator period to the
        // target one: the drivers are found once, from the rows of both periods, and belong to the
        // target period.
        RAZData comparatorRazData = diagnosticDataFinder.getDiagnosticDataFinder(analyzeColumn, explainBy, comparatorInsightCriteria, dc, reportEntities, dbDetails, serviceContext);
        // Drivers are searched only when both periods returned data; otherwise the target keeps
        // its empty array and no entry is stored for its period.
        if (targetRazData != null && comparatorRazData != null) {
            LOGGER.log(Level.INFO, "TargetCriteria Analysis Flow");
            // The cast assumes the finder returns row-wise data; any other RAZData implementation
            // fails here with a ClassCastException.
            targetRazDataSize = ((DataRowWise) targetRazData).getData().length;
            comparatorRazDataSize = ((DataRowWise) comparatorRazData).getData().length;
            this.insightsTracer.addMessageAction("Key Influencers Generation for TargetCriteria",new StringTrace(String.format("Actual Target RazData Size: %s", targetRazDataSize)));
            this.insightsTracer.addMessageAction("Key Influencers Generation for TargetCriteria", new StringTrace(String.format("Actual Comparator RazData Size: %s", comparatorRazDataSize)));
            // The undrilled target size decides in `findKeyDrivers` which flag the key-driver
            // finder gets.
            targetCriteriakeyInfluencers = findKeyDrivers(analyzeColumn, explainBy, targetRazData, comparatorRazData, targetRazDataSize, isParallelProcessingEnabled, serviceContext);
            // Drill-down is tried only when the property (default true) is on, the first search
            // found nothing, the target has at least one row and the report has a date dimension.
            // Example: 0 drivers from 40 target rows with a date dimension triggers it; 0 drivers
            // from 0 rows does not.
            if(NLPUtil.getUserPropertyBooleanValue("DIAGNOSTIC_INSIGHTS_DRILL_DOWN_ENABLE",true) && targetCriteriakeyInfluencers.length == 0 && targetRazDataSize > 0
                    && InsightFinderUtil.getDateAndNonDateDimIndeces(reportEntities.getInsightDimensions()).getFirst().length > 0) {
                this.insightsTracer.addMessageAction("Key Influencers Generation for TargetCriteria",new StringTrace("No key influencers found. Trying to find key influencers by drilling further down the data..."));
                LOGGER.log(Level.INFO, "Processing drill down for target criteria");
                InsightDimension[] dateDims = InsightFinderUtil.getDateAndNonDateDimIndeces(reportEntities.getInsightDimensions()).getFirst();
                // Uses the first date dimension of the report; drill-down is skipped when the
                // report has no date dimension.
                drillDownDateFunction = DiagnosticUtil.getBestDrillDownFunction(targetRazDataSize, dateDims[0]);
                this.insightsTracer.addMessageAction("Key Influencers Generation for TargetCriteria",new StringTrace(String.format("Drill Down Function Used: %s", drillDownDateFunction)));
                // The undrilled target size is passed to the drill-down finder. The comparator is
                // drilled down with the same date function, so both periods are compared at the
                // same granularity; a size of 0 is passed for it.
                targetRazData = diagnosticDataFinder.getDrilledDownDiagnosticDataFinder(diagnosticEntities.getAnalyzeColumn(), explainBy, targetInsightCriteria, dc, reportEntities, targetRazDataSize, drillDownDateFunction, dbDetails, serviceContext);
                comparatorRazData = diagnosticDataFinder.getDrilledDownDiagnosticDataFinder(diagnosticEntities.getAnalyzeColumn(),explainBy,comparatorInsightCriteria,dc,reportEntities,0,drillDownDateFunction, dbDetails, serviceContext);
                // If either drilled fetch returns null, the undrilled sizes and the empty result
                // are kept.
                if (targetRazData != null && comparatorRazData != null) {
                    // From here, the sizes hold the drilled-down sizes, which feed the
                    // insufficient-data check.
                    targetRazDataSize = ((DataRowWise) targetRazData).getData().length;
                    comparatorRazDataSize = ((DataRowWise) comparatorRazData).getData().length;
                    this.insightsTracer.addMessageAction("Key Influencers Generation for TargetCriteria", new StringTrace(String.format("Drilled Down Target RazData Size: %s", targetRazDataSize)));
                    this.insightsTracer.addMessageAction("Key Influencers Generation for TargetCriteria", new StringTrace(String.format("Drilled Down Comparator RazData Size: %s", comparatorRazDataSize)));
                    // This overwrites the first, empty result with the drill-down result for the
                    // target.
                    targetCriteriakeyInfluencers = findKeyDrivers(analyzeColumn, explainBy, targetRazData, comparatorRazData, targetRazDataSize, isParallelProcessingEnabled, serviceContext);
                }
            }
            this.insightsTracer.addMessageAction("Key Influencers Generation for TargetCriteria",new StringTrace(String.format("TargetCriteria Key Influencers: %s", Arrays.toString(targetCriteriakeyInfluencers))));
            keyInfluencersByPeriod.put(targetYear[0], targetCriteriakeyInfluencers);
        }
        this.insightsTracer.endMethodAction("Key Influencers Generation for TargetCriteria", new StringTrace(""));
        // Throws only when no drivers were found and both periods have fewer than 20 rows, unless
        // the individual explain-by property is on. Example: target 12 rows and comparator 30 rows
        // passes, and an empty array is returned from the sign split. With 12 and 15 rows, it
        // throws. After drill-down, the drilled sizes are the ones tested.
        if(targetCriteriakeyInfluencers.length == 0 && comparatorCriteriakeyInfluencers .length == 0 && targetRazDataSize < 20 && comparatorRazDataSize < 20 && NLPUtil.getUserPropertyBooleanValue("DIAGNOSTIC_INSIGHTS_USE_INDV_EXP_BY_COL_ENABLE",false).equals(Boolean.FALSE)){
            LOGGER.log(Level.WARNING,DiagnosticExceptions.INSUFFICIENT_DATA_EXCEPTION.getLogMessage());
            this.insightsTracer.addMessageAction("Key Influencers Generation for TargetCriteria",new StringTrace(String.format("Target RazData is insufficient %s < 20 rows",targetRazDataSize)));
            this.insightsTracer.addMessageAction("Key Influencers Generation for ComparatorCriteria",new StringTrace(String.format("Comparator RazData is insufficient %s < 20 rows",comparatorRazDataSize)));
            throw new NLPException(DiagnosticExceptions.INSUFFICIENT_DATA_EXCEPTION);
        }
        // The split below reads the change direction and the period labels from the same
        // diagnostic entities.
        KeyInfluencer[] keyInfluencers = getKeyInfluencersBasedOnCausalEffect(targetCriteriakeyInfluencers, comparatorCriteriakeyInfluencers, diagnosticEntities);
        this.insightsTracer.endMethodAction("Key Influencers Generation with Comparator Implementation",new StringTrace(""));
        return keyInfluencers;
    }


    /**
     * Returns an empty array when either input is null or both are empty. Because && binds tighter
     * than ||, an empty target with a non-empty comparator still goes through the split.
     */
    KeyInfluencer[] getKeyInfluencersBasedOnCausalEffect(KeyInfluencer[] targetKeyInfluencers, KeyInfluencer[] comparatorKeyInfluencers, DiagnosticEntities diagnosticEntities) {

        if(targetKeyInfluencers == null || comparatorKeyInfluencers == null ||
                targetKeyInfluencers.length <=0 && comparatorKeyInfluencers.length <= 0){
            return new KeyInfluencer[0];
        }

        // Each period label is the first criteria value of its criteria; these labels are stamped
        // onto the drivers by `categorizeKeyInfluencers`.
        String targetPeriod = diagnosticEntities.getDiagnosticCriteria()[0].getCriteriaValues()[0];
        String comparatorPeriod = diagnosticEntities.getDiagnosticCriteria()[1].getCriteriaValues()[0];

        // Hash sets drop drivers that are equal under KeyInfluencer's own equality before the
        // per-period grouping.
        Set<KeyInfluencer> positiveTargetKeyDrivers = new HashSet<>();
        Set<KeyInfluencer> negativeTargetKeyDrivers = new HashSet<>();
        Set<KeyInfluencer> positiveComparatorKeyDrivers = new HashSet<>();
        Set<KeyInfluencer> negativeComparatorKeyDrivers = new HashSet<>();

        // Drivers whose causal effect rounds to zero end up in neither set and are dropped from
        // the result.
        processKeyInfluencers(Arrays.asList(targetKeyInfluencers), positiveTargetKeyDrivers, negativeTargetKeyDrivers);
        processKeyInfluencers(Arrays.asList(comparatorKeyInfluencers), positiveComparatorKeyDrivers, negativeComparatorKeyDrivers);

        List<KeyInfluencer> positiveCommon = new ArrayList<>();
        List<KeyInfluencer> positiveUniqueTarget = new ArrayList<>();
        List<KeyInfluencer> positiveUniqueComparator = new ArrayList<>();
        List<KeyInfluencer> negativeCommon = new ArrayList<>();
        List<KeyInfluencer> negativeUniqueTarget = new ArrayList<>();
        List<KeyInfluencer> negativeUniqueComparator = new ArrayList<>();


        // Positive and negative drivers are grouped separately, so a value positive in one period
        // and negative in the other is never marked common.
        categorizeKeyInfluencers(positiveTargetKeyDrivers, positiveComparatorKeyDrivers, positiveCommon, positiveUniqueTarget, positiveUniqueComparator, targetPeriod, comparatorPeriod);
        categorizeKeyInfluencers(negativeTargetKeyDrivers, negativeComparatorKeyDrivers, negativeCommon, negativeUniqueTarget, negativeUniqueComparator, targetPeriod, comparatorPeriod);

        DiagnosticEntities.Change change = diagnosticEntities.getChange();
        // Only INCREASE returns the positive side; any other change value returns the negative
        // side.
        if(change.equals(DiagnosticEntities.Change.INCREASE)){
            // The linked set keeps the unique-target, common, unique-comparator insertion order
            // and removes duplicates across the three lists. The list sort is stable, so that
            // order still decides among drivers with equal weight and equal data string.
            Set<KeyInfluencer> positiveKeyDrivers = new LinkedHashSet<>();
            positiveKeyDrivers.addAll(positiveUniqueTarget);
            positiveKeyDrivers.addAll(positiveCommon);
            positiveKeyDrivers.addAll(positiveUniqueComparator);
            List<KeyInfluencer> sortedPositiveKeyDrivers = new ArrayList<>(positiveKeyDrivers);
            // Highest edge weight first, with ties broken by the data string in ascending order.
            // Example: weights 0.8, 0.3, 0.8 with strings "b", "a", "a" sort to (0.8,"a"),
            // (0.8,"b"), (0.3,"a").
            sortedPositiveKeyDrivers.sort(Comparator.comparingDouble(KeyInfluencer::getEdgeWeightValue)
                            .reversed()
                            .thenComparing(KeyInfluencer->KeyInfluencer.getKeyInfluencerData().getKeyInfluencerDataString())
            );
            this.insightsTracer.addMessageAction("Key Influencers Generation with Comparator Implementation",new StringTrace(String.format("Positive Unique to Target Key Influencers: %s", Arrays.toString(positiveUniqueTarget.toArray()))));
            this.insightsTracer.addMessageAction("Key Influencers Generation with Comparator Implementation",new StringTrace(String.format("Positive Common Key Influencers: %s", Arrays.toString(positiveCommon.toArray()))));
            this.insightsTracer.addMessageAction("Key Influencers Generation with Comparator Implementation",new StringTrace(String.format("Positive Unique to Comparator Key Influencers: %s", Arrays.toString(positiveUniqueComparator.toArray()))));
            return sortedPositiveKeyDrivers.toArray(new KeyInfluencer[0]);
        }else{
            // Same grouping as the positive branch, applied to the drivers whose rounded causal
            // effect is negative.
            Set<KeyInfluencer> negativeKeyDrivers = new LinkedHashSet<>();
            negativeKeyDrivers.addAll(negativeUniqueTarget);
            negativeKeyDrivers.addAll(negativeCommon);
            negativeKeyDrivers.addAll(negativeUniqueComparator);
            List<KeyInfluencer> sortedNegativeKeyDrivers = new ArrayList<>(negativeKeyDrivers);
            // Ascending edge weight here, so the lowest weight comes first, again tied by
            // ascending data string.
            sortedNegativeKeyDrivers.sort(Comparator.comparingDouble(KeyInfluencer::getEdgeWeightValue).thenComparing(ki -> ki.getKeyInfluencerData().getKeyInfluencerDataString()));
            this.insightsTracer.addMessageAction("Key Influencers Generation with Comparator Implementation",new StringTrace(String.format("Negative Unique to Target Key Influencers: %s", Arrays.toString(negativeUniqueTarget.toArray()))));
            this.insightsTracer.addMessageAction("Key Influencers Generation with Comparator Implementation",new StringTrace(String.format("Negative Common Key Influencers: %s", Arrays.toString(negativeCommon.toArray()))));
            this.insightsTracer.addMessageAction("Key Influencers Generation with Comparator Implementation",new StringTrace(String.format("Negative Unique to Comparator Key Influencers: %s", Arrays.toString(negativeUniqueComparator.toArray()))));
            return sortedNegativeKeyDrivers.toArray(new KeyInfluencer[0]);
        }

    }

    /**
     * Rounds the causal effect to two decimals with HALF_UP before testing its sign. Example:
     * 0.004 becomes 0.00 and is skipped, while -0.005 becomes -0.01 and counts as negative.
     */
    private static void processKeyInfluencers(List<KeyInfluencer> keyInfluencers, Set<KeyInfluencer> positiveKeyDrivers, Set<KeyInfluencer> negativeKeyDrivers) {
        for (KeyInfluencer keyInfluencer : keyInfluencers) {
            double causalEffectValue = BigDecimal.valueOf(keyInfluencer.getCausalEffectValue()).setScale(2, RoundingMode.HALF_UP).doubleValue();
            if (causalEffectValue > 0) {
                positiveKeyDrivers.add(keyInfluencer);
            } else if (causalEffectValue < 0) {
                negativeKeyDrivers.add(keyInfluencer);
            }
        }
    }

    /**
     * Matches drivers across periods by column ID plus data string. For a match, the comparator's
     * instance, not the target's, goes into common and is stamped with the comparator period. The
     * instances put into the lists are mutated through setTimePeriod. Example: target {A-x, A-y}
     * and comparator {A-x, B-z} give common [A-x], uniqueTarget [A-y], uniqueComparator [B-z].
     * With an empty comparator set, every target driver lands in uniqueTarget.
     */
    public static void categorizeKeyInfluencers(
            Set< KeyInfluencer> targetKeyDrivers,
            Set< KeyInfluencer> comparatorKeyDrivers,
            List< KeyInfluencer> common,
            List< KeyInfluencer> uniqueTarget,
            List< KeyInfluencer> uniqueComparator,
            String targetPeriod,
            String comparatorPeriod) {

        // The identifier sets keep each column/value pair at most once per list. Which of two
        // same-identifier drivers is kept depends on the hash set's iteration order.
        Set<String> commonIdentifiers = new HashSet<>();
        Set<String> uniqueTargetIdentifiers = new HashSet<>();
        Set<String> uniqueComparatorIdentifiers = new HashSet<>();

        // Nested scan, so the cost grows with the product of the two set sizes.
        for (KeyInfluencer targetKeyIf : targetKeyDrivers) {
            boolean isCommon = false;
            String targetIdentifier = targetKeyIf.getKeyInfluencerColumn().getColumnID() + "-" + targetKeyIf.getKeyInfluencerData().getKeyInfluencerDataString();
            for (KeyInfluencer comparatorKeyInf : comparatorKeyDrivers) {
                String comparatorIdentifier = comparatorKeyInf.getKeyInfluencerColumn().getColumnID() + "-" + comparatorKeyInf.getKeyInfluencerData().getKeyInfluencerDataString();
                if (targetIdentifier.equals(comparatorIdentifier)) {
                    isCommon = true;
                    if (commonIdentifiers.add(comparatorIdentifier)) {
                        comparatorKeyInf.setTimePeriod(comparatorPeriod);
                        common.add(comparatorKeyInf);
                    }
                    // The first matching comparator driver settles the match; later matches with
                    // the same identifier are not examined for this target driver.
                    break;
                }
            }
            if (!isCommon && uniqueTargetIdentifiers.add(targetIdentifier)) {
                targetKeyIf.setTimePeriod(targetPeriod);
                uniqueTarget.add(targetKeyIf);
            }
        }

        // A second pass is needed because only the identifiers of common drivers are known after
        // the first loop; every comparator driver not recorded as common becomes unique to the
        // comparator.
        for (KeyInfluencer comparatorKeyInf : comparatorKeyDrivers) {
            String comparatorIdentifier = comparatorKeyInf.getKeyInfluencerColumn().getColumnID() + "-" + comparatorKeyInf.getKeyInfluencerData().getKeyInfluencerDataString();
            boolean isCommon = commonIdentifiers.contains(comparatorIdentifier);
            if (!isCommon && uniqueComparatorIdentifiers.add(comparatorIdentifier)) {
                comparatorKeyInf.setTimePeriod(comparatorPeriod);
                uniqueComparator.add(comparatorKeyInf);
            }
        }
    }


    /**
     * The key-driver finder gets false as its last argument only when the size is at most 5000 and
     * the property is off; otherwise it gets true. Example: 5000 rows with the property off pass
     * false, and 5001 rows pass true. A null propertyEnabled would fail on unboxing.
     */
    private KeyInfluencer[] findKeyDrivers(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, RAZData razData, RAZData comparatorRazData, int razDataSize, Boolean propertyEnabled, Object serviceContext){
        KeyInfluencer[] keyInfluencers;
        // A new finder is created on each call, so the first search and the drill-down search
        // share only the tracer and the service context.
        AbstractKeyInfluencersFinder keyInfluencerFinder = new KeyInfluencersFinder(insightsTracer, serviceContext);
        if(razDataSize <= 5000 && !propertyEnabled){
            keyInfluencers = keyInfluencerFinder.getKeyDrivers(analyzeColumn, explainBy, razData, comparatorRazData, false);
        }else{
            keyInfluencers = keyInfluencerFinder.getKeyDrivers(analyzeColumn, explainBy, razData, comparatorRazData, true);
        }
        return keyInfluencers;
    }

}
