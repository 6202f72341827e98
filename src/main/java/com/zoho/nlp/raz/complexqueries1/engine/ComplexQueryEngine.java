/*
 * Answers an analytics question in four stages. The conversation is packed into a JSON chat
 * history, and an extractor turns it into one or more query-details objects. Each static item is
 * refined by concept and handed to a processor that computes data. An interpreter then turns all
 * computed data and the refined details into a ComplexQueryResult. The shared
 * ComplexQueryConfiguration carries state between stages: a view id adopted from earlier turns, a
 * lazily created ComputationEngine and the preferred insight category. Every call ends by closing
 * the engine connection and the trace span, whether it returns, returns null or throws.
 */
package com.zoho.nlp.raz.complexqueries1.engine;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.conversation.context.ComplexSkillQuery;
import com.zoho.nlp.conversation.context.ComplexSkillResponse;
import com.zoho.nlp.conversation.context.ConversationContext;
import com.zoho.nlp.conversation.context.FollowUpType;
import com.zoho.nlp.conversation.context.SkillQueryResponse;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.DescriptivePreferredCategory;
import com.zoho.nlp.insights.configuration.ServiceConfiguration;
import com.zoho.nlp.insights.configuration.ServiceConfigurationFactory;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.complexqueries1.CategoryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryConfiguration;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries1.ComplexQueryResult;
import com.zoho.nlp.raz.complexqueries1.extraction.CQDynamicQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails.Concept;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryExtractor;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryExtractorFactory;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.ConceptConfiguration;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.CorrelationConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.DiagnosticsConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.InsightsConfig;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Periodicity;
import com.zoho.nlp.raz.complexqueries1.interpretation.ComplexQueryInterpreter;
import com.zoho.nlp.raz.complexqueries1.interpretation.ComplexQueryInterpreterFactory;
import com.zoho.nlp.raz.complexqueries1.interpretation.InterpreterImplementation;
import com.zoho.nlp.raz.complexqueries1.processor.ComplexQueryProcessor;
import com.zoho.nlp.raz.complexqueries1.processor.ComplexQueryProcessorFactory;
import com.zoho.nlp.raz.complexqueries1.util.ComplexQueryUtil;
import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;
import com.zoho.nlp.stats.StringStats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplexQueryEngine {
    private static final Logger LOGGER = Logger.getLogger(ComplexQueryEngine.class.getName());
    /**
     * Shared, mutable state for every call on this engine: getComplexQueryResult writes the
     * selected view id, the computation engine and the descriptive preferred category into it, and
     * these writes stay in place for later calls on the same instance.
     */
    private final ComplexQueryConfiguration complexQueryConfiguration;

    public ComplexQueryEngine(ComplexQueryConfiguration complexQueryConfiguration) {
        this.complexQueryConfiguration = complexQueryConfiguration;
    }

    public ComplexQueryConfiguration getComplexQueryConfiguration() {
        return complexQueryConfiguration;
    }

    /**
     * Convenience entry for a first, standalone question: no follow-up type and no conversation
     * context, so only the current query goes to the extractor.
     */
    public ComplexQueryResult getComplexQueryResult(String query) throws Exception {
        return getComplexQueryResult(query, FollowUpType.NOT_FOLLOW_UP, null);
    }

    /**
     * Returns null for any follow-up type other than NOT_FOLLOW_UP or QUERY, and also when no
     * processor yields any data; otherwise returns the interpreter's result. For QUERY the context
     * must be non-null, since its query responses are read without a null check.
     */
    public ComplexQueryResult getComplexQueryResult(String query, FollowUpType followType, ConversationContext conversationContext) throws Exception {
        NLPTracer.startMethodAction("Complex Query Engine", new StringTrace(""), true);
        Long startTime = System.currentTimeMillis();
        try {
            // Runs before the follow-up check, so the thread-local flags are set even when the
            // method returns null straight away.
            init();
            if (followType != FollowUpType.NOT_FOLLOW_UP && followType != FollowUpType.QUERY) {
                // The finally block still runs on this early return, so the engine close and the
                // end of the trace span happen here too.
                return null;
            }

            JSONArray conversations = new JSONArray();

            // Rebuilds the earlier turns as a chat history in the order the context returns them.
            // Each complex query/response pair adds a user message with the past query and an
            // assistant message holding a JSON object with its meta and response. Pairs of any
            // other skill type are skipped.
            if (followType == FollowUpType.QUERY) {
                for (SkillQueryResponse skillQueryResponse : conversationContext.getQueryResponses()) {
                    if (skillQueryResponse.getSkilQuery() instanceof ComplexSkillQuery && skillQueryResponse.getSkillResponse() instanceof ComplexSkillResponse) {
                        ComplexSkillQuery complexSkillQuery = (ComplexSkillQuery) skillQueryResponse.getSkilQuery();
                        ComplexSkillResponse complexSkillResponse = (ComplexSkillResponse) skillQueryResponse.getSkillResponse();

                        JSONObject conversation = new JSONObject();
                        conversation.put("role", "user");
                        conversation.put("content", complexSkillQuery.getQuery());
                        conversations.put(conversation);

                        JSONObject responseMsg = new JSONObject();
                        responseMsg.put("meta", complexSkillResponse.getMeta());
                        responseMsg.put("response", complexSkillResponse.getResponse());

                        conversation = new JSONObject();
                        conversation.put("role", "assistant");
                        conversation.put("content", responseMsg);
                        conversations.put(conversation);

                        // Adopts a view id from history only while none is selected, so the first
                        // prior response that has one wins. A view id already set in the
                        // configuration is never replaced here.
                        if (complexSkillResponse.getViewId() != null && complexQueryConfiguration.getSelectedViewId() == null) {
                            complexQueryConfiguration.setSelectedViewId(complexSkillResponse.getViewId());
                        }
                    }
                }
            }

            // The current question is always the last message, after any history, so the extractor
            // sees it as the newest user turn.
            JSONObject conversation = new JSONObject();
            conversation.put("role", "user");
            conversation.put("content", query);
            conversations.put(conversation);

            LOGGER.log(Level.INFO, "Extracting details from the query");
            NLPTracer.addMessageAction("Complex Query Engine", new StringTrace("Extraction details from the query"));
            ComplexQueryExtractor complexQueryExtractor = ComplexQueryExtractorFactory
                    .getComplexQueryExtractor(complexQueryConfiguration.getExtractorImplementation());
            // The extractor receives the whole history as one serialized JSON array string,
            // together with the database, language, time zone and skill settings from the
            // configuration. It may return several details objects for one question, and each is
            // processed separately below.
            ComplexQueryDetails[] complexQueryDetailsArray = complexQueryExtractor.extractComplexQueryDetails(conversations.toString(),
                    complexQueryConfiguration.getDbDetails(), complexQueryConfiguration.getLanguage(), complexQueryConfiguration.getTimeZone(),
                    complexQueryConfiguration.getServiceContext(), complexQueryConfiguration.getSkillConfiguration());

            LOGGER.log(Level.INFO, "Number Complex Query Details extracted : {0}", complexQueryDetailsArray.length);
            NLPTracer.addMessageAction("Complex Query Engine",
                    new StringTrace("Number Complex Query Details extracted : " + complexQueryDetailsArray.length));

            ArrayList<ComplexQueryData> complexQueryDataList = new ArrayList<>();
            ArrayList<ComplexQueryDetails> refinedComplexQueryDetailsList = new ArrayList<>();

            for (ComplexQueryDetails complexQueryDetails : complexQueryDetailsArray) {
                // Starts as the extracted object, so details that are not static reach the
                // processor unchanged; only static details are added to the refined list that the
                // interpreter receives.
                ComplexQueryDetails refinedComplexQueryDetails = complexQueryDetails;

                if (complexQueryDetails instanceof CQStaticQueryDetails) {
                    CQStaticQueryDetails cqStaticQueryDetails = (CQStaticQueryDetails) complexQueryDetails;
                    NLPTracer.updateStats("SKILL_MODULE", new StringStats(cqStaticQueryDetails.getConcept().toString(), true));

                    // Creates at most one ComputationEngine per configuration, and only for
                    // concepts other than DIAGNOSIS, RECOMMENDATION and INSIGHTS. Once set, later
                    // details items and later calls reuse it, and close() shuts its connection at
                    // the end of each call.
                    if (complexQueryConfiguration.getComputationEngine() == null && cqStaticQueryDetails.getConcept() != Concept.DIAGNOSIS &&
                            cqStaticQueryDetails.getConcept() != Concept.RECOMMENDATION && cqStaticQueryDetails.getConcept() != Concept.INSIGHTS) {
                        ComputationEngine computationEngine = new ComputationEngine(complexQueryConfiguration.getDbDetails(), complexQueryConfiguration.getServiceContext());
                        complexQueryConfiguration.setComputationEngine(computationEngine);
                    }

                    // Refinement never throws: on any failure it logs and returns the details it
                    // was given, so processing goes on with the unrefined version.
                    refinedComplexQueryDetails = getRefinedComplexQueryDetails(cqStaticQueryDetails, complexQueryConfiguration);
                    refinedComplexQueryDetailsList.add(refinedComplexQueryDetails);
                    NLPTracer.addMessageAction("Complex Query Engine", new StringTrace("Refined Complex Query Details: " + refinedComplexQueryDetails.toJSON()));

                    // The cast holds because getRefinedComplexQueryDetails always returns a
                    // CQStaticQueryDetails.
                    Concept concept = ((CQStaticQueryDetails) refinedComplexQueryDetails).getConcept();
                    NLPTracer.updateStats("SKILL_MODULE", new StringStats(concept.toString(), true));

                    // Preloading is skipped for the insight-style concepts and for DEFAULT, which
                    // also skip engine creation above (DEFAULT aside).
                    if (concept != Concept.DIAGNOSIS && concept != Concept.RECOMMENDATION && concept != Concept.INSIGHTS && concept != Concept.DEFAULT) {
                        preLoadData(refinedComplexQueryDetails.getComplexQueryMetas());
                    }
                } else if (complexQueryDetails instanceof CQDynamicQueryDetails) {
                }

                if (complexQueryConfiguration.getSelectedViewId() != null) {
                    DescriptivePreferredCategory insightPreferredCategory = ComplexQueryUtil
                            .getInsightsConfigurations((Long) complexQueryConfiguration.getDbDetails().getDbId(), complexQueryConfiguration.getSelectedViewId(),
                                    complexQueryConfiguration.getServiceContext());
                    complexQueryConfiguration.setDescriptivePreferredCategory(insightPreferredCategory);
                }

                LOGGER.log(Level.INFO, "Computing complex query data");
                NLPTracer.addMessageAction("Complex Query Engine", new StringTrace("Computing complex query data"));
                // The factory picks a processor from the refined details and the configuration.
                // Null or empty output from it is ignored, and non-empty arrays are merged into
                // one flat list across all details items.
                ComplexQueryProcessor complexQueryProcessor = ComplexQueryProcessorFactory.getQueryProcessor(refinedComplexQueryDetails,
                        complexQueryConfiguration);
                ComplexQueryData[] complexQueryData = complexQueryProcessor.generateComplexQueryData();

                if (complexQueryData != null && complexQueryData.length > 0) {
                    LOGGER.log(Level.INFO, "Complex query data is not empty");
                    NLPTracer.addMessageAction("Complex Query Engine", new StringTrace("Complex query data is not empty"));
                    complexQueryDataList.addAll(Arrays.asList(complexQueryData));
                }
            }

            // No data from any details item ends the call with null rather than an empty result,
            // and the interpreter is never invoked.
            if (complexQueryDataList.isEmpty()) {
                return null;
            }

            LOGGER.log(Level.INFO, "Interpreting complex query narrations");
            NLPTracer.addMessageAction("Complex Query Engine", new StringTrace("Interpreting complex query narrations"));
            ComplexQueryInterpreter complexQueryInterpreter = ComplexQueryInterpreterFactory
                    .getInterpreter(complexQueryConfiguration.getInterpreterImplementation());
            // Both arrays go to the interpreter together; the data list may have more entries than
            // the details list, since one processor can return several data items.
            ComplexQueryResult complexQueryResult = complexQueryInterpreter.interpret(complexQueryDataList.toArray(new ComplexQueryData[0]),
                    refinedComplexQueryDetailsList.toArray(new ComplexQueryDetails[0]), complexQueryConfiguration);

            return complexQueryResult;
        } catch (NLPException nlpException) {
            throw nlpException;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while processing complex queries", e);
            throw e;
        } finally {
            // Closing here, not in each return path, ensures the engine connection is released for
            // returns, null returns and thrown exceptions alike.
            close(complexQueryConfiguration);
            Long endTime = System.currentTimeMillis();
            // The span duration is taken from the timestamp captured before init, so it includes
            // extraction, processing, interpretation and closing.
            NLPTracer.endMethodAction("Complex Query Engine", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, true);
        }
    }

    /**
     * Marks the current thread as being in the complex-queries flow for code that reads
     * NLPThreadLocal, and names the first day of the week of its computation engine, from which
     * the data provider groups weeks.
     */
    private void init() {
        NLPThreadLocal.setAttribute("THREADLOCAL_KEY_IS_COMPLEX_QUERIES_FLOW", true);
        // Reads the week configuration from the computation-engine settings each call; those
        // settings must be present, or init throws before any processing starts.
        NLPThreadLocal.setAttribute("THREADLOCAL_KEY_FIRST_DAY_OF_WEEK", complexQueryConfiguration.getCeConfiguration().getWeekConfiguration().getFirstDayOfWeek());
    }

    /**
     * Failures while closing are logged and swallowed so they cannot replace the result or the
     * exception that getComplexQueryResult is already returning.
     */
    private void close(ComplexQueryConfiguration complexQueryConfiguration) {
        try {
            if (complexQueryConfiguration.getComputationEngine() != null) {
                complexQueryConfiguration.getComputationEngine().closeConnection();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while closing computation engine connection", e);
        }
    }

    /**
     * Builds new details with one rewritten meta per input meta, reusing the original user query,
     * transformed query, concept configuration, query type and output format. refinedConcept is
     * shared across all metas: the first meta that promotes the concept fixes it, and the refined
     * details use the original concept when no meta promotes it. The concept configuration object
     * is passed on as is, including periodicity, explain-by, KDA and report-meta changes made
     * here. Any exception returns the input unchanged.
     */
    private CQStaticQueryDetails getRefinedComplexQueryDetails(CQStaticQueryDetails cqStaticQueryDetails, ComplexQueryConfiguration complexQueryConfiguration) {
        try {
            Concept concept = cqStaticQueryDetails.getConcept();
            ConceptConfiguration conceptConfiguration = cqStaticQueryDetails.getConceptConfiguration();

            // Without a concept there is no rule to apply, so the details pass through untouched.
            if (concept == null) {
                return cqStaticQueryDetails;
            }

            Concept refinedConcept = null;
            ArrayList<ComplexQueryMeta> refinedMetaList = new ArrayList<>();

            for (ComplexQueryMeta complexQueryMeta : cqStaticQueryDetails.getComplexQueryMetas()) {
                Measure[] measures = complexQueryMeta.getMeasures();
                Dimension[] dimensions = complexQueryMeta.getDimensions();
                Criteria[] criteria = complexQueryMeta.getCriteria();

                // Linked sets keep the extracted order while dropping duplicates, so a dimension
                // added twice, for instance as the best date dimension and again from the
                // extracted list, appears once if the two are equal.
                Set<Measure> refinedMeasures = new LinkedHashSet<>();
                Set<Dimension> refinedDimensions = new LinkedHashSet<>();
                Set<Criteria> refinedCriteria = new LinkedHashSet<>();
                CategoryConfiguration categoryConfiguration = null;
                // Cluster used to pick a best date dimension: taken from the first measure, else
                // the first dimension, else left at 0 when the meta has neither.
                Long clusterID = 0L;

                if (measures.length > 0) {
                    clusterID = measures[0].getClusterID();
                } else if (dimensions.length > 0) {
                    clusterID = dimensions[0].getClusterID();
                }

                Function refinedDateFunction = null;
                Criteria dateRangeCriteria = null;

                switch (concept) {
                    case CORRELATION:
                    case CATEGORY_CORRELATION:
                    case INTER_CATEGORY_CORRELATION: {
                        // For all three correlation concepts the measures are kept unchanged; only
                        // plain CORRELATION can be promoted, and only while refinedConcept is
                        // still null.
                        CorrelationConfig correlationConfig = conceptConfiguration != null ? (CorrelationConfig) conceptConfiguration : null;
                        refinedMeasures.addAll(Arrays.asList(measures));

                        for (Criteria criterion : criteria) {

                            // The first individual-values filter on a plain correlation turns it
                            // into a category correlation, and the criterion moves out of the
                            // filters into a CategoryConfiguration on its dimension. Its values
                            // are carried only when the criterion includes them; an exclusion
                            // leaves the category values null.
                            if ((criterion.getCriteriaType() == CriteriaType.INDIVIDUAL_VALUES) && concept == Concept.CORRELATION && refinedConcept == null) {
                                refinedConcept = Concept.CATEGORY_CORRELATION;
                                Dimension refinedCategoryDimension = ComplexQueryUtil.getDimension(criterion);

                                if (refinedCategoryDimension != null) {
                                    String[] criteriaValues = criterion.isCriteriaIncluded() ? criterion.getCriteriaValues() : null;
                                    categoryConfiguration = new CategoryConfiguration(refinedCategoryDimension, criteriaValues);
                                }
                            }
                            else {
                                // An absolute date filter that is not seasonal also promotes a
                                // plain correlation. Unlike the individual-values case, this
                                // criterion stays in the filters as well as defining the category.
                                // Its criteria type yields a function whose periodicity, when
                                // there is one, is written into the correlation config.
                                if ((criterion.getFunction() != Function.SEASONAL) && ((criterion.getCriteriaType() == CriteriaType.YEAR) || (criterion.getCriteriaType() == CriteriaType.ABS_QUARTER) ||
                                        (criterion.getCriteriaType() ==  CriteriaType.ABS_MONTH) || (criterion.getCriteriaType() == CriteriaType.ABS_WEEK) || (criterion.getCriteriaType() == CriteriaType.DATE)) &&
                                        concept == Concept.CORRELATION && refinedConcept == null) {
                                    refinedConcept = Concept.CATEGORY_CORRELATION;
                                    Function function = ComplexQueryUtil.getFunction(criterion.getCriteriaType());
                                    Periodicity periodicity = ComplexQueryUtil.getPeriodicity(function);

                                    if (periodicity != null && correlationConfig != null) {
                                        correlationConfig.setPeriodicity(periodicity);
                                    }

                                    Dimension refinedCategoryDimension = ComplexQueryUtil.getDimension(criterion);

                                    if (refinedCategoryDimension != null) {
                                        String[] criteriaValues = criterion.isCriteriaIncluded() ? criterion.getCriteriaValues() : null;
                                        categoryConfiguration = new CategoryConfiguration(refinedCategoryDimension, criteriaValues);
                                    }
                                }
                                else if (criterion.getCriteriaType() == CriteriaType.RANGE && concept == Concept.CORRELATION && refinedConcept == null) {
                                    refinedConcept = Concept.CATEGORY_CORRELATION;
                                }

                                if (refinedDateFunction == null && criterion.getColumnType() == ColumnType.DATE && criterion.getFunction() == Function.SEASONAL) {
                                    refinedDateFunction = ComplexQueryUtil.getBestFunctionForDateCriteria(criterion);
                                }

                                // When several range criteria exist, the last one is kept.
                                if ((criterion.getCriteriaType() == CriteriaType.RANGE)) {
                                    dateRangeCriteria = criterion;
                                }

                                refinedCriteria.add(criterion);
                            }
                        }

                        // A periodicity, whether extracted or set above, always promotes plain
                        // CORRELATION and replaces any seasonal date function with the one
                        // matching that periodicity.
                        if (correlationConfig != null && correlationConfig.getPeriodicity() != null) {
                            if (concept == Concept.CORRELATION) {
                                refinedConcept = Concept.CATEGORY_CORRELATION;
                            }

                            refinedDateFunction = ComplexQueryUtil.getBestFunctionForPeriodicity(correlationConfig.getPeriodicity());
                        }

                        // When no extracted dimension is a date, a best date dimension is added
                        // before the extracted ones, so it leads the refined dimension order. It
                        // is chosen from the meta's measures, dimensions, criteria and cluster id,
                        // and it takes the refined date function when one exists.
                        if (!ComplexQueryUtil.hasDateColumn(dimensions)) {
                            Dimension bestDateDimension = ComplexQueryUtil.getBestDateDimension(measures, dimensions, criteria, complexQueryConfiguration.getDbDetails(), clusterID);

                            if (bestDateDimension != null) {
                                if (refinedDateFunction != null) {
                                    bestDateDimension.setFunction(refinedDateFunction);
                                }

                                refinedDimensions.add(bestDateDimension);
                            }
                        }

                        for (Dimension dimension : dimensions) {
                            Dimension refinedDimension = dimension;

                            // A dimension matched by the remembered range criterion sets the
                            // correlation periodicity from its own function, overwriting any
                            // earlier one. It sets the date function only when none was chosen
                            // before.
                            if (dateRangeCriteria != null && ComplexQueryUtil.isCriteriaDimension(dimension, dateRangeCriteria)) {
                                Periodicity periodicity = ComplexQueryUtil.getPeriodicity(dimension.getFunction());

                                if (periodicity != null && correlationConfig != null) {
                                    correlationConfig.setPeriodicity(periodicity);

                                    if (refinedDateFunction == null) {
                                        refinedDateFunction = ComplexQueryUtil.getBestFunctionForPeriodicity(periodicity);
                                    }
                                }
                            }

                            // Date dimensions are cloned before their function changes, so the
                            // dimensions held by the extracted details keep their original
                            // functions.
                            if (refinedDateFunction != null && dimension.getColumnType() == ColumnType.DATE) {
                                refinedDimension = (Dimension) dimension.clone();
                                refinedDimension.setFunction(refinedDateFunction);
                            }

                            refinedDimensions.add(refinedDimension);
                        }

                        break;
                    }
                    case OUTLIER:
                    case CATEGORY_OUTLIER: {
                        refinedMeasures.addAll(Arrays.asList(measures));

                        for (Criteria criterion : criteria) {
                            // Mirrors the correlation rule: the first individual-values filter on
                            // a plain OUTLIER promotes it to CATEGORY_OUTLIER and becomes the
                            // category, not a filter.
                            if ((criterion.getCriteriaType() == CriteriaType.INDIVIDUAL_VALUES) && concept == Concept.OUTLIER && refinedConcept == null) {
                                refinedConcept = Concept.CATEGORY_OUTLIER;
                                Dimension categoryDimension = ComplexQueryUtil.getDimension(criterion);

                                if (categoryDimension != null) {
                                    String[] criteriaValues = criterion.isCriteriaIncluded() ? criterion.getCriteriaValues() : null;
                                    categoryConfiguration = new CategoryConfiguration(categoryDimension, criteriaValues);
                                }
                            }
                            else {
                                if (refinedDateFunction == null && criterion.getColumnType() == ColumnType.DATE && criterion.getCriteriaType() != CriteriaType.RANGE) {
                                    refinedDateFunction = ComplexQueryUtil.getBestFunctionForDateCriteria(criterion);
                                }

                                if ((criterion.getCriteriaType() == CriteriaType.RANGE)) {
                                    dateRangeCriteria = criterion;
                                }

                                refinedCriteria.add(criterion);
                            }
                        }

                        if (!ComplexQueryUtil.hasDateColumn(dimensions)) {
                            Dimension bestDateDimension = ComplexQueryUtil.getBestDateDimension(measures, dimensions, criteria, complexQueryConfiguration.getDbDetails(), clusterID);

                            if (bestDateDimension != null) {
                                if (refinedDateFunction != null) {
                                    bestDateDimension.setFunction(refinedDateFunction);
                                }

                                refinedDimensions.add(bestDateDimension);
                            }
                        }

                        for (Dimension dimension : dimensions) {
                            Dimension refinedDimension = dimension;

                            // A date dimension constrained by the range criterion is grouped one
                            // level finer than its current function, unless a date filter already
                            // chose the function.
                            if (dateRangeCriteria != null && ComplexQueryUtil.isCriteriaDimension(dimension, dateRangeCriteria) && refinedDateFunction == null) {
                                refinedDateFunction = ComplexQueryUtil.getBestDrilledDownFunction(dimension.getFunction());
                            }

                            if (refinedDateFunction != null && dimension.getColumnType() == ColumnType.DATE) {
                                refinedDimension = (Dimension) dimension.clone();
                                refinedDimension.setFunction(refinedDateFunction);
                            }

                            refinedDimensions.add(refinedDimension);
                        }

                        break;
                    }
                    // Contribution keeps all measures and dimensions and picks one category
                    // dimension. With a single dimension it is that dimension. Otherwise it picks
                    // among dimensions not constrained by any criterion, falling back to the first
                    // dimension when all are constrained. With no dimensions at all, dimensions[0]
                    // throws and the outer catch returns the unrefined details.
                    case CONTRIBUTION: {
                        refinedMeasures.addAll(Arrays.asList(measures));
                        refinedDimensions.addAll(Arrays.asList(dimensions));
                        Dimension categoryDimension = null;
                        String[] categoryValues = null;

                        ArrayList<Dimension> categoryDimensions = new ArrayList<>();

                        if (dimensions.length == 1) {
                            categoryDimensions.add(dimensions[0]);
                        }
                        else {
                            for (Dimension dimension : dimensions) {
                                if (!ComplexQueryUtil.isCriteriaDimension(dimension, criteria)) {
                                    categoryDimensions.add(dimension);
                                }
                            }
                        }

                        if (categoryDimensions.size() == 0) {
                            categoryDimension = dimensions[0];
                        }
                        else if (categoryDimensions.size() == 1) {
                            categoryDimension = categoryDimensions.get(0);
                        }
                        else if (categoryDimensions.size() > 1) {
                            // Among several free dimensions, the first entry of the pair's second
                            // array wins over the first entry of its first array; the helper
                            // splits them into date and non-date groups.
                            Pair<Dimension[], Dimension[]> dateAndNonDateDimensions = ComplexQueryUtil.getDateAndNonDateDimensions(categoryDimensions.toArray(new Dimension[0]));

                            if (dateAndNonDateDimensions.getSecond().length > 0) {
                                categoryDimension = dateAndNonDateDimensions.getSecond()[0];
                            } else if (dateAndNonDateDimensions.getFirst().length > 0) {
                                categoryDimension = dateAndNonDateDimensions.getFirst()[0];
                            }
                        }

                        for (Criteria criterion : criteria) {
                            // Range and relative criteria always stay as filters. Any other
                            // criterion on the category dimension becomes its category values
                            // instead, and a later such criterion overwrites an earlier one.
                            boolean applyCriteria = criterion.getCriteriaType() == CriteriaType.RANGE || criterion.getFunction() == Function.RELATIVE;

                            if (!applyCriteria && ComplexQueryUtil.isCriteriaDimension(categoryDimension, criterion)) {
                                categoryValues = criterion.isCriteriaIncluded() ? criterion.getCriteriaValues() : null;
                            }
                            else {
                                refinedCriteria.add(criterion);
                            }
                        }

                        // Always set for contribution, even when no criterion gave values, in
                        // which case categoryValues is null.
                        categoryConfiguration = new CategoryConfiguration(categoryDimension, categoryValues);

                        break;
                    }
                    case DIAGNOSIS: {
                        DiagnosticsConfig diagnosticsConfig = conceptConfiguration != null ? (DiagnosticsConfig) conceptConfiguration : null;

                        if (complexQueryConfiguration.getInterpreterImplementation() == InterpreterImplementation.LLM_QWEN) {
                            if (diagnosticsConfig != null) {
                                diagnosticsConfig.setExplainBy(null);
                            }

                            List<Dimension> newDimensionList = new ArrayList<>();

                            for (Dimension dimension : dimensions) {
                                if (dimension.getColumnType() == ColumnType.DATE) {
                                    newDimensionList.add(dimension);
                                }
                            }

                            dimensions = newDimensionList.toArray(new Dimension[0]);
                        }

                        // Measures that are target key influencers are left out; with no config or
                        // no influencers, every measure is kept.
                        for (Measure measure : measures) {
                            if (diagnosticsConfig == null || diagnosticsConfig.getTargetKeyInfluencers() == null || !ComplexQueryUtil.isCriteriaMeasure(measure, diagnosticsConfig.getTargetKeyInfluencers())) {
                                refinedMeasures.add(measure);
                            }
                        }

                        // Fetches key-driver settings for the first refined measure of the
                        // selected view. If every measure was dropped, the array index throws and
                        // the inner catch logs it without failing refinement. An empty configured
                        // array disables KDA, a non-empty one becomes the explain-by columns, and
                        // null changes nothing.
                        if (complexQueryConfiguration.getSelectedViewId() != null && diagnosticsConfig != null && diagnosticsConfig.getExplainBy() == null) {
                            try {
                                Measure measure = refinedMeasures.toArray(new Measure[0])[0];
                                InsightMeasure analyzeColumn = InsightColumnUtil.getInsightMeasure(measure);

                                ServiceConfiguration serviceConfiguration = ServiceConfigurationFactory.getServiceConfiguration();
                                ExplainBy[] configuredExplainBy = serviceConfiguration.getKDAConfiguration((Long) complexQueryConfiguration.getDbDetails().getDbId(),
                                        complexQueryConfiguration.getSelectedViewId(), analyzeColumn, complexQueryConfiguration.getServiceContext());

                                if (configuredExplainBy != null && configuredExplainBy.length == 0) {
                                    diagnosticsConfig.setKDAEnabled(Boolean.FALSE);
                                }
                                else if (configuredExplainBy != null && configuredExplainBy.length > 0){
                                    diagnosticsConfig.setExplainBy(configuredExplainBy);

                                    if (NLPUtil.getUserPropertyBooleanValue("DIAGNOSTIC_INSIGHTS_USE_INDV_EXP_BY_COL_ENABLE", false)) {
                                        ComplexQueryUtil.updateUserProp("DIAGNOSTIC_INSIGHTS_USE_INDV_EXP_BY_COL_ENABLE", false);
                                    }
                                }
                            }
                            catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Exception occurred while getting KDA Settings", e);
                            }
                        }

                        // Criteria on key influencers are dropped. Target and comparator criteria
                        // are also removed from the filters, but the first of them can set the
                        // date function. Other date criteria set the function only when it is
                        // still unset and stay as filters.
                        for (Criteria criterion : criteria) {
                            if ((diagnosticsConfig == null || diagnosticsConfig.getTargetKeyInfluencers() == null
                                    || !ComplexQueryUtil.isCriteriaPresent(criterion, diagnosticsConfig.getTargetKeyInfluencers()))) {
                                if (diagnosticsConfig != null && (ComplexQueryUtil.areCriteriaSame(diagnosticsConfig.getTargetCriteria(), criterion)
                                        || ComplexQueryUtil.areCriteriaSame(diagnosticsConfig.getComparatorCriteria(), criterion))) {
                                    if (refinedDateFunction == null) {
                                        refinedDateFunction = ComplexQueryUtil.getFunction(criterion.getCriteriaType());
                                    }
                                }
                                else {
                                    if (refinedDateFunction == null && criterion.getColumnType() == ColumnType.DATE) {
                                        refinedDateFunction = ComplexQueryUtil.getFunction(criterion.getCriteriaType());
                                    }

                                    refinedCriteria.add(criterion);
                                }
                            }
                        }

                        // With no date criterion extracted, the target period supplies the date
                        // function: "the second quarter" compares quarters, and so does a range of
                        // its days ("between july and september"), whose type names no function.
                        if (refinedDateFunction == null && diagnosticsConfig != null && diagnosticsConfig.getTargetCriteria() != null) {
                            refinedDateFunction = ComplexQueryUtil.getFunction(diagnosticsConfig.getTargetCriteria().getCriteriaType());
                            if (diagnosticsConfig.getTargetCriteria().getCriteriaType() == CriteriaType.RANGE) {
                                refinedDateFunction = ComplexQueryUtil.getRangeFunction(diagnosticsConfig.getTargetCriteria().getCriteriaValues());
                            }
                        }

                        if (!ComplexQueryUtil.hasDateColumn(dimensions)) {
                            Dimension bestDateDimension = ComplexQueryUtil.getBestDateDimension(measures, dimensions, criteria, complexQueryConfiguration.getDbDetails(), clusterID);

                            if (bestDateDimension != null) {
                                if (refinedDateFunction != null) {
                                    bestDateDimension.setFunction(refinedDateFunction);
                                }

                                refinedDimensions.add(bestDateDimension);
                            }
                        }

                        for (Dimension dimension : dimensions) {
                            // Dimensions listed as explain-by columns are removed from grouping,
                            // since explain-by handles them; the rest are kept, with date
                            // dimensions cloned to take the refined function.
                            if (diagnosticsConfig == null || diagnosticsConfig.getExplainBy() == null || !ComplexQueryUtil.isExplainByColumn(dimension, diagnosticsConfig.getExplainBy())) {
                                Dimension refinedDimension = dimension;

                                if (refinedDateFunction != null && dimension.getColumnType() == ColumnType.DATE) {
                                    refinedDimension = (Dimension) dimension.clone();
                                    refinedDimension.setFunction(refinedDateFunction);
                                }

                                refinedDimensions.add(refinedDimension);
                            }
                        }

                        break;
                    }
                    case INSIGHTS:
                    case DEFAULT: {
                        InsightsConfig insightsConfig = conceptConfiguration != null ? (InsightsConfig) conceptConfiguration : null;
                        refinedMeasures.addAll(Arrays.asList(measures));
                        refinedDimensions.addAll(Arrays.asList(dimensions));

                        // With a selected view, the report meta is rebuilt from the stored report
                        // meta, or from an empty one when none is stored, plus the configured
                        // insight columns. Hash sets drop duplicate columns but do not keep order.
                        // Each configured column is also converted into a measure or dimension and
                        // added to the refined lists.
                        if (complexQueryConfiguration.getSelectedViewId() != null) {
                            HashSet<InsightDimension> reportDimensions = new HashSet<>();
                            HashSet<InsightMeasure> reportMeasures = new HashSet<>();

                            InsightMeta reportMeta = ComplexQueryUtil.getReportMeta((Long) complexQueryConfiguration.getDbDetails().getDbId(), complexQueryConfiguration.getSelectedViewId(),
                                    complexQueryConfiguration.getServiceContext());

                            if (reportMeta != null) {
                                reportDimensions.addAll(Arrays.asList(reportMeta.getDimensions()));
                                reportMeasures.addAll(Arrays.asList(reportMeta.getMeasures()));
                            }
                            else {
                                reportMeta = new InsightMeta();
                            }

                            InsightColumn[] configuredColumns = ComplexQueryUtil.getConfiguredColumnsForInsights((Long) complexQueryConfiguration.getDbDetails().getDbId(),
                                    complexQueryConfiguration.getSelectedViewId(), complexQueryConfiguration.getServiceContext());

                            if (configuredColumns != null) {
                                for (InsightColumn insightColumn : configuredColumns) {
                                    if (insightColumn instanceof InsightMeasure) {
                                        reportMeasures.add((InsightMeasure) insightColumn);
                                        refinedMeasures.add(InsightColumnUtil.getRAZMeasure((InsightMeasure) insightColumn, complexQueryConfiguration.getDbDetails()));
                                    }
                                    else if (insightColumn instanceof InsightDimension) {
                                        reportDimensions.add((InsightDimension) insightColumn);
                                        refinedDimensions.add(InsightColumnUtil.getRAZDimension((InsightDimension) insightColumn, complexQueryConfiguration.getDbDetails()));
                                    }
                                }
                            }

                            reportMeta.setDimensions(reportDimensions.toArray(new InsightDimension[0]));
                            reportMeta.setMeasures(reportMeasures.toArray(new InsightMeasure[0]));

                            // The rebuilt report meta reaches processing only through the insights
                            // config, so without one it is built but not passed on.
                            if (insightsConfig != null) {
                                insightsConfig.setReportMeta(reportMeta);
                            }
                        }

                        // Criteria matching any focussed criterion are left out of the filters;
                        // without an insights config or focussed criteria, every criterion is
                        // kept.
                        for (Criteria criterion : criteria) {
                            if (insightsConfig != null && insightsConfig.getFocussedCriteria() != null) {
                                boolean isFocussedCriteria = false;

                                for (Criteria focussedCriterion : insightsConfig.getFocussedCriteria()) {
                                    if (ComplexQueryUtil.areCriteriaSame(focussedCriterion, criterion)) {
                                        isFocussedCriteria = true;
                                        break;
                                    }
                                }

                                if (isFocussedCriteria) {
                                    continue;
                                }
                            }

                            refinedCriteria.add(criterion);
                        }

                        break;
                    }
                    case FORECAST:
                    case CATEGORY_FORECAST:
                        refinedMeasures.addAll(Arrays.asList(measures));
                        refinedDimensions.addAll(Arrays.asList(dimensions));

                        // Forecasts keep every measure and dimension but drop all date filters, so
                        // only non-date criteria restrict the data.
                        for (Criteria criterion : criteria) {
                            if (criterion.getColumnType() != ColumnType.DATE) {
                                refinedCriteria.add(criterion);
                            }
                        }
                        break;
                    // Concepts with no case of their own, RECOMMENDATION among them, pass through
                    // with measures, dimensions and criteria unchanged.
                    default: {
                        refinedMeasures.addAll(Arrays.asList(measures));
                        refinedDimensions.addAll(Arrays.asList(dimensions));
                        refinedCriteria.addAll(Arrays.asList(criteria));
                        break;
                    }
                }

                // The category configuration stays null unless a category case above set it, and
                // it is reset for every meta.
                ComplexQueryMeta refinedMeta = new ComplexQueryMeta(refinedMeasures.toArray(new Measure[0]), refinedDimensions.toArray(new Dimension[0]),
                        refinedCriteria.toArray(new Criteria[0]), categoryConfiguration);
                refinedMetaList.add(refinedMeta);
            }

            // Falls back to the extracted concept when no meta promoted it.
            refinedConcept = refinedConcept == null ? concept : refinedConcept;
            CQStaticQueryDetails refinedCQStaticQueryDetails = new CQStaticQueryDetails(cqStaticQueryDetails.getUserQuery(), cqStaticQueryDetails.getTransformedQuery(),
                    refinedMetaList.toArray(new ComplexQueryMeta[0]), refinedConcept, conceptConfiguration, cqStaticQueryDetails.getQueryType());
            // The output format is copied separately because the constructor does not take it.
            refinedCQStaticQueryDetails.setOutputFormat(cqStaticQueryDetails.getOutputFormat());

            return refinedCQStaticQueryDetails;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while refining complex query details", e);
            NLPTracer.addMessageAction("Complex Query Engine", new StringTrace("Exception occurred while refining complex query details: " + e.getMessage()));

            return cqStaticQueryDetails;
        }
    }

    /**
     * Called with the refined metas of each static details item whose refined concept is not
     * DIAGNOSIS, RECOMMENDATION, INSIGHTS or DEFAULT; its body performs no work.
     */
    private void preLoadData(ComplexQueryMeta[] complexQueryMetas) {
    }
}
