/*
 * Builds a QueryDetails (measures, dimensions, criteria, report type and wh-question data) from a
 * tokenized question, its named-entity spans, its group (chunk) spans and a map from spans to
 * matched column metadata. extract times and traces extractQueryDetails. That method first takes
 * each group type, collects the entities that lie inside its spans and hands them to processGroup,
 * then drops the entities the group consumed from a start-keyed map. It then turns each leftover
 * entity into an object by its type, and sends all leftover criteria to processCriteriaSpans
 * together. Every built object draws its id from one counter field that is never reset, so a
 * second extract call on the same instance keeps numbering from where the first stopped.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QDWhType;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.raz.wh.WhType;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.SpanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class ExtractQueryDetailsForReports {

    private static final Logger LOGGER = Logger.getLogger(ExtractQueryDetailsForReports.class.getName());
    /**
     * Normalized tokens; every span's start and end index into this array, and it supplies the
     * tokens of measures, dimensions, functions, sorts and criterion keys.
     */
    private String[] standardizedTokens;
    /**
     * Original-form tokens at the same positions as standardizedTokens; only criteria sub holders
     * read them, so the two arrays must be the same length for criterion spans to resolve.
     */
    private String[] orgTokens;
    /**
     * Next id to hand out; getUniqueID returns it and then increments it, so ids run 1, 2, 3 in
     * build order.
     */
    private int uniqueIdCounter = 1;

    /**
     * Both arrays are kept by reference, so later changes by the caller are seen here.
     */
    public ExtractQueryDetailsForReports(String[] tokens, String[] orgTokens) {
        standardizedTokens = tokens;
        this.orgTokens = orgTokens;
    }

    public QueryDetails extract(Span[] namedEntitiesSpanArr, Span[] groupSpanArr, Map<Span, MetaDataInfo[]> spanMetaDataInformationArr) {

        // Wall-clock start, used only for the elapsed time written to the trace when the method
        // ends.
        Long startExtractTime = System.currentTimeMillis();

        NLPTracer.startMethodAction("ExtractQueryDetailsForReports.extract", new StringTrace(Arrays.toString(namedEntitiesSpanArr) + " | " + Arrays.toString(groupSpanArr)));
        QueryDetails queryDetails = null;
        if (queryDetails == null) {
            // extractQueryDetails always returns a new object, so the toString call in the end
            // trace gets a non-null value.
            queryDetails = extractQueryDetails(namedEntitiesSpanArr, groupSpanArr, spanMetaDataInformationArr);
        }
        Long endExtractTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("ExtractQueryDetailsForReports.extract", new StringTrace(queryDetails.toString() + " and time taken is" + (endExtractTime.longValue() - startExtractTime.longValue()) + "ms"));

        return queryDetails;
    }

    private QueryDetails extractQueryDetails(Span[] namedEntitiesSpanArr, Span[] groupSpanArr, Map<Span, MetaDataInfo[]> spanMetaDataInformationArr) {
        LOGGER.log(Level.FINE, "Extracting query details.");
        // The ids handed out while filling this object come from the instance counter, so they
        // continue from any earlier extraction on the same instance.
        QueryDetails queryDetails = new QueryDetails();
        // Keyed by start index, so the leftover loop below sees entities in sentence order; if two
        // spans share a start, the later one in the array replaces the earlier one.
        TreeMap<Integer, Span> namedEntitiesMap = createMapWithStart(namedEntitiesSpanArr);
        // Passing TRUE keeps group types as they are, so criteria-like types are not merged here;
        // the map keeps the order in which each group type first appears.
        HashMap<String, Span[]> groupSpanMap = createMapWithType(groupSpanArr, Boolean.TRUE);
        for (Map.Entry<String, Span[]> chunkGroupEntry : groupSpanMap.entrySet()) {
            LOGGER.log(Level.FINER, "Processing group: " + chunkGroupEntry.getKey());
            // The value holds every group span of this type, and the entities returned are those
            // lying wholly inside any of them.
            Span[] namedEntitiesToProcess = getEntitiesForGroup(chunkGroupEntry.getValue(), namedEntitiesMap);
            // Passing FALSE folds every criteria-family type into the single key "criteria", which
            // is the key processGroup looks for.
            HashMap<String, Span[]> typeVSEntitiesMap = createMapWithType(namedEntitiesToProcess, Boolean.FALSE);
            // An empty set comes back when processGroup rejects the group, so all of that group's
            // entities stay in the map and are handled one by one below.
            Set<Span> processedSpans = processGroup(queryDetails, typeVSEntitiesMap, spanMetaDataInformationArr);
            for (Span processedEntity : processedSpans) {
                // Removal is by start index, so only entities a group actually consumed are kept
                // out of the leftover pass.
                namedEntitiesMap.remove(processedEntity.getStart());
            }
        }
        // Entities no group consumed are turned into objects here one at a time by type, in start
        // order.
        if (namedEntitiesMap.size() > 0) {
            Iterator<Span> entities = namedEntitiesMap.values().iterator();
            ArrayList<Span> criteriaSpans = new ArrayList<>();

            // A single negation anywhere among the leftovers marks every leftover criterion for
            // exclusion, since the flag is passed once for all of them below.
            Boolean isCriteriaNeedToBeInclude = false;

            while (entities.hasNext()) {
                Span span = entities.next();
                String type = span.getType();

                // Group spans can also appear among the named entities; they carry nothing of
                // their own, so they are skipped.
                if (type.equals("group")) {
                    //ignore and continue
                    continue;
                }

                // Can be null when the span matched no column; every branch below checks for null
                // before marking the object selected.
                MetaDataInfo[] columnDetailsArr = spanMetaDataInformationArr.get(span);

                if (type.equalsIgnoreCase("measure")) {
                    QDMeasure measure = new QDMeasure(span, getUniqueID());
                    measure.setTokens(getTokensCorrespondingToSpan(span, standardizedTokens), span.getType());
                    measure.setMetaDataInformation(columnDetailsArr);

                    // An object counts as selected only when at least one column matched its span.
                    if (columnDetailsArr != null && columnDetailsArr.length > 0) {
                        measure.setSelected(Boolean.TRUE);
                    }

                    queryDetails.addMeasure(measure);
                } else if (type.equalsIgnoreCase("dimension") || type.equalsIgnoreCase("criteriaKey")) {
                    QDDimension dimension = new QDDimension(span, getUniqueID());
                    dimension.setTokens(getTokensCorrespondingToSpan(span, standardizedTokens));
                    dimension.setMetaDataInformation(columnDetailsArr);

                    if (columnDetailsArr != null && columnDetailsArr.length > 0) {
                        dimension.setSelected(Boolean.TRUE);
                    }

                    queryDetails.addDimension(dimension);
                } else if (type.equalsIgnoreCase("datefunction")) {
                    QDDimension dimension = new QDDimension(span, getUniqueID());
                    dimension.setFunctionTokens(getTokensCorrespondingToSpan(span, standardizedTokens), span.getType(), span);
                    dimension.setMetaDataInformation(columnDetailsArr);

                    if (columnDetailsArr != null && columnDetailsArr.length > 0) {
                        dimension.setSelected(Boolean.TRUE);
                    }

                    queryDetails.addDimension(dimension);
                } else if (isEntityCriteria(span)) {
                    criteriaSpans.add(span);
                } else if (type.equalsIgnoreCase("reporttype")) {
                    // Report-type words are stored as the raw tokens of the span.
                    queryDetails.setReportType(getTokensCorrespondingToSpan(span, standardizedTokens));
                } else if (type.equals("sort")) {
                    // A sort that no measure or dimension group took (one after a criterion, or in
                    // a group of its own) joins the sort words of the last dimension, as a sort
                    // right after a dimension does, else of the last measure.
                    QDDimension[] dimensions = queryDetails.getDimension();
                    // Dimensions are preferred over measures; when neither exists yet the sort
                    // span is dropped.
                    QDMeasure[] measures = queryDetails.getMeasure();
                    String[] sortTokens = getTokensCorrespondingToSpan(span, standardizedTokens);
                    if (dimensions.length > 0) {
                        QDDimension dimension = dimensions[dimensions.length - 1];
                        // Appends rather than replaces, so sort words already taken from the
                        // dimension's own group are kept.
                        dimension.setSortTokens(getSortTokensWith(dimension.getSortTokens(), sortTokens));
                    } else if (measures.length > 0) {
                        QDMeasure measure = measures[measures.length - 1];
                        measure.setSortTokens(getSortTokensWith(measure.getSortTokens(), sortTokens));
                    }
                } else if (type.equalsIgnoreCase("criteriaKey") || type.equalsIgnoreCase("function") || type.equalsIgnoreCase("windowfunction")) {
                    //ignored
                } else if (type.equalsIgnoreCase("negation")) {
                    // Only raises the flag; it is applied later to the leftover criteria as a
                    // whole.
                    isCriteriaNeedToBeInclude = true;
                } else if (type.equalsIgnoreCase("whType")) {
                    // Only what, when, how many, how much, which, where and who are known; any
                    // other word gives NONE and the span is ignored.
                    WhType whType = getWhType(standardizedTokens, span);
                    if (whType != WhType.NONE) {
                        QDWhType qdWhType = new QDWhType(getTokensCorrespondingToSpan(span, standardizedTokens), span, whType, getUniqueID());
                        // The related spans are the other named entities in the group whose span
                        // matches the wh span exactly, or none when no such group exists.
                        Span[] relatedNERSpanArr = getRelatedNERSpanArr(span, groupSpanMap, namedEntitiesSpanArr);
                        qdWhType.setRelatedNERSpans(relatedNERSpanArr);
                        queryDetails.setQdWhType(qdWhType);
                        // Questions asking which, when, where or who are answered with a summary
                        // report.
                        if (whType == WhType.WHEN || whType == WhType.WHICH || whType == WhType.WHERE || whType == WhType.WHO) {
                            String[] reportTypeTokensArr = new String[]{"summary"};
                            queryDetails.setReportType(reportTypeTokensArr);
                        } else if (whType == WhType.HOW_MANY || whType == WhType.HOW_MUCH) {
                            // A "how many" with no group partners is tied to the nearest measure
                            // or dimension that follows it, so "how many orders" still gets a
                            // subject.
                            if (relatedNERSpanArr.length == 0 && whType == WhType.HOW_MANY) {
                                relatedNERSpanArr = getOtherRelatedNERSpanArr(span, namedEntitiesSpanArr);
                                qdWhType.setRelatedNERSpans(relatedNERSpanArr);
                            }
                            // These counts run over the whole sentence, not just the leftovers,
                            // because the widget rule compares against every entity in the
                            // question.
                            int totalNumberOfDimensions = getNumberOfDimensions(namedEntitiesSpanArr);
                            int relatedNumberOfDimensions = getNumberOfDimensions(relatedNERSpanArr);
                            int totalNumberOfMeasures = getNumberOfMeasures(namedEntitiesSpanArr);
                            // Widget only when every dimension in the question is tied to the wh
                            // word, there is at most one measure, and at least one dimension; for
                            // "how many customers" with customers in the wh group, 1 - 1 = 0, 0
                            // measures, 1 dimension, so widget. A second dimension elsewhere
                            // leaves the report type unchanged.
                            if (totalNumberOfDimensions - relatedNumberOfDimensions == 0 && totalNumberOfMeasures <= 1 && totalNumberOfDimensions > 0) {
                                String[] reportTypeTokensArr = new String[]{"widget"};
                                queryDetails.setReportType(reportTypeTokensArr);
                            }

                        }
                    }
                } else {
                    // Unknown types are logged and skipped, so one bad tag does not stop the rest
                    // of the leftovers.
                    LOGGER.log(Level.SEVERE, "Unknown entity type found. Type: " + span.getType() + ". Continuing!");
                }

            }
            // Leftover criteria have no key, function or parent span, hence the nulls; the fresh
            // set only absorbs the processed spans, since the leftover map is not used after this.
            List<QDCriteria> qdCriteriaList = processCriteriaSpans(criteriaSpans.toArray(new Span[criteriaSpans.size()]), null, null, null, null, spanMetaDataInformationArr, isCriteriaNeedToBeInclude, new LinkedHashSet<Span>());
            for (int j = 0; j < qdCriteriaList.size(); j++) {
                queryDetails.addCriteria(qdCriteriaList.get(j));
            }
        }
        // This runs after all criteria are added, so every top/bottom criterion, grouped or
        // leftover, can be tied to the first measure (one alone in its group, as "top 3" in
        // "top 3 regions by sales", is tied too).
        handleTopBotCriteria(queryDetails);
        // The counter already holds the first id not handed out; the vacant id stored is one past
        // it.
        queryDetails.setVacantID(uniqueIdCounter + 1);
        return queryDetails;
    }

    //Returns the passed sort tokens with the tokens of one more sort span after them.
    private String[][] getSortTokensWith(String[][] sortTokens, String[] newSortTokens) {
        // The first sort span attached gives a one-row array.
        if (sortTokens == null) {
            return new String[][]{newSortTokens};
        }
        // Builds a new array one row longer and puts the new tokens last; for [["desc"]] plus
        // ["top"] the result is [["desc"], ["top"]], and the passed array is left as it was.
        String[][] allSortTokens = Arrays.copyOf(sortTokens, sortTokens.length + 1);
        allSortTokens[sortTokens.length] = newSortTokens;
        return allSortTokens;
    }

    //Returns the number of dimension span present in the passed span array.
    private int getNumberOfDimensions(Span[] spanArr) {
        // A null array counts as zero dimensions; only spans typed exactly "dimension" are
        // counted.
        if (spanArr != null) {
            Span[] filteredSpanArr = SpanUtil.getFilteredNERTagsByType(spanArr, "dimension");
            return filteredSpanArr.length;
        }
        return 0;
    }

    //Returns the number of measure span present in the passed span array.
    private int getNumberOfMeasures(Span[] spanArr) {
        // A null array counts as zero measures; only spans typed exactly "measure" are counted.
        if (spanArr != null) {
            Span[] filteredSpanArr = SpanUtil.getFilteredNERTagsByType(spanArr, "measure");
            return filteredSpanArr.length;
        }
        return 0;
    }

    //Returns the WhType of the passed span.
    private WhType getWhType(String[] tokensArr, Span whTypeSpan) {
        // A null span gives NONE without reading any tokens.
        if (whTypeSpan != null) {
            String whToken = "";
            // Joins the span's tokens with spaces so two-token phrases such as "how many" can be
            // matched as one string.
            for (int i = whTypeSpan.getStart(); i < whTypeSpan.getEnd(); i++) {
                whToken += tokensArr[i] + " ";
            }
            // Trimming removes the trailing space added after the last token before the
            // comparisons, which ignore case.
            whToken = whToken.trim();
            if (whToken.equalsIgnoreCase("what")) {
                return WhType.WHAT;
            } else if (whToken.equalsIgnoreCase("when")) {
                return WhType.WHEN;
            } else if (whToken.equalsIgnoreCase("how many")) {
                return WhType.HOW_MANY;
            } else if (whToken.equalsIgnoreCase("how much")) {
                return WhType.HOW_MUCH;
            } else if (whToken.equalsIgnoreCase("which")) {
                return WhType.WHICH;
            } else if (whToken.equalsIgnoreCase("where")) {
                return WhType.WHERE;
            } else if (whToken.equalsIgnoreCase("who")) {
                return WhType.WHO;
            }
        }
        return WhType.NONE;
    }

    //Returns nested NER span array related to the passed span from the group.
    private static Span[] getRelatedNERSpanArr(Span span, HashMap<String, Span[]> groupSpanMap, Span[] nerSpanArr) {
        // Group types are searched in map order, and the first one holding a group span with the
        // same bounds as the wh span decides the result.
        for (Map.Entry<String, Span[]> chunkGroupEntry : groupSpanMap.entrySet()) {
            ArrayList<Span> relatedGroupSpanArr = new ArrayList<>();
            Boolean found = Boolean.FALSE;
            String groupName = chunkGroupEntry.getKey();
            Span[] groupSpanArr = chunkGroupEntry.getValue();
            for (Span eachSpan : groupSpanArr) {
                // A group span matches only on identical start and end; every other group span of
                // that type is kept as a partner.
                if (eachSpan.getStart() == span.getStart() && eachSpan.getEnd() == span.getEnd()) {
                    found = Boolean.TRUE;
                } else {
                    relatedGroupSpanArr.add(eachSpan);
                }
            }
            if (found) {
                // Partners are turned back into named entities by exact bounds, so a partner group
                // span with no entity of the same bounds adds nothing.
                return getFilteredNERSpans(nerSpanArr, relatedGroupSpanArr.toArray(new Span[relatedGroupSpanArr.size()]));
            }
        }
        // No group span coincides with the wh span, so there is nothing related.
        return new Span[0];
    }

    //Returns the nearest measure/dimension span from the passed NER span in the passed NER span array.
    private Span[] getOtherRelatedNERSpanArr(Span whNERSpan, Span[] nerSpanArr) {
        // Span ends are exclusive, so this is the first index after the wh phrase.
        int whIndex = whNERSpan.getEnd();
        int nearestSpanIndex = Integer.MAX_VALUE;
        Span nearestSpan = null;
        for (Span currentSpan : nerSpanArr) {
            if (currentSpan.getType().equals("dimension") || currentSpan.getType().equals("measure")) {
                int currentSpanStart = currentSpan.getStart();
                // Only spans starting strictly after that index are considered, so a span starting
                // exactly at the wh span's end is not picked.
                if (currentSpanStart > whIndex) {
                    // Distance from the wh end decides; the first span found keeps a tie. For a wh
                    // span ending at 2 with candidates starting at 4 and then 3, 3 wins. The
                    // starting value of Integer.MAX_VALUE lets the first candidate always win.
                    if (currentSpanStart - whIndex < nearestSpanIndex - whIndex) {
                        nearestSpanIndex = currentSpanStart;
                        nearestSpan = currentSpan;
                    }
                }
            }
        }
        if (nearestSpan != null) {
            // At most one span is returned.
            return new Span[]{nearestSpan};
        }
        return new Span[0];
    }

    //Returns NER spans present inside passed chunk spans.
    private static Span[] getFilteredNERSpans(Span[] nerSpansArr, Span[] chunkSpanArr) {
        ArrayList<Span> filteredNERSpanArr = new ArrayList<>();
        // Both arrays are sorted in place, so the caller's arrays are reordered; sorting lets one
        // forward pass pair them up.
        Arrays.sort(nerSpansArr);
        Arrays.sort(chunkSpanArr);
        int chunkIndex = 0;
        for (Span eachNERSpan : nerSpansArr) {
            // The chunk index moves forward only after an entity with the same bounds is found, so
            // pairing stops at the first chunk span that no entity matches.
            if (chunkIndex < chunkSpanArr.length && eachNERSpan.getStart() == chunkSpanArr[chunkIndex].getStart() && eachNERSpan.getEnd() == chunkSpanArr[chunkIndex].getEnd()) {
                filteredNERSpanArr.add(eachNERSpan);
                chunkIndex++;
            }
        }
        return filteredNERSpanArr.toArray(new Span[filteredNERSpanArr.size()]);
    }

    //Handles the case when topbot criteria is present.
    private void handleTopBotCriteria(QueryDetails querydetails) {
        // Only the first measure in the query is used as the target for every top or bottom
        // criterion.
        QDMeasure[] measures = querydetails.getMeasure();
        QDCriteria[] qdCriteria = querydetails.getCriteria();
        QDMeasure targetMeasure = null;
        if (measures.length > 0) {
            targetMeasure = measures[0];
        }

        for (QDCriteria qdCriterion : qdCriteria) {
            QDCriteriaType qdCriteriaType = qdCriterion.getCriteriaType();
            // With no measure in the query, top or bottom criteria are left without a related
            // measure.
            if (qdCriteriaType != null && qdCriteriaType == QDCriteriaType.TOP_BOTTOM_CRITERIA && targetMeasure != null) {
                qdCriterion.addRelatedMeasure(targetMeasure);
            }
        }
    }

    /**
     * Applies only when the query has neither dimensions nor measures; each criterion that still
     * carries key tokens is then turned into a measure when it is numeric, or otherwise a
     * dimension, and linked back to it.
     */
    private void applyRulesOnQueryDetails(QueryDetails queryDetails) {
        QDDimension[] qdDimensions = queryDetails.getDimension();
        QDMeasure[] qdMeasures = queryDetails.getMeasure();
        QDCriteria[] qdCriteria = queryDetails.getCriteria();

        if (qdDimensions.length == 0 && qdMeasures.length == 0) {
            for (int i = 0; i < qdCriteria.length; i++) {
                QDCriteria qdCriterion = qdCriteria[i];
                if (qdCriterion.getTokens() != null) {
                    // An id is drawn for each converted criterion, so the counter advances once
                    // per conversion.
                    Integer uniqueID = getUniqueID();
                    QDCriteriaType qdCriteriaType = qdCriterion.getCriteriaType();
                    if (qdCriteriaType != null && qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA) {
                        QDMeasure qdMeasure = convertCriteriaToMeasure(qdCriterion, uniqueID);
                        queryDetails.addMeasure(qdMeasure);
                        qdCriterion.addRelatedMeasure(qdMeasure);
                    } else {
                        QDDimension qdDimension = convertCriteriaToDimension(qdCriterion, uniqueID);
                        queryDetails.addDimension(qdDimension);
                        qdCriterion.addRelatedDimension(qdDimension);
                    }
                    // Clearing the key tokens ensures a criterion is converted once; a second pass
                    // would skip it because its tokens are null.
                    qdCriterion.setTokens(null);
                }
            }
        }
    }

    //Converts the passed criteria object to measure.
    private QDMeasure convertCriteriaToMeasure(QDCriteria qdCriterion, Integer uniqueID) {
        // The criterion's own span is the key span, so the new measure's tokens are the key words,
        // not the value words.
        Span span = qdCriterion.getSpan();
        QDMeasure measure = new QDMeasure(span, uniqueID);
        measure.setTokens(getTokensCorrespondingToSpan(span, standardizedTokens), span.getType());
        // Null metadata leaves the new measure unselected.
        measure.setMetaDataInformation(null);
        return measure;
    }

    //Converts the passed criteria object to dimension.
    private QDDimension convertCriteriaToDimension(QDCriteria qdCriterion, Integer uniqueID) {
        // Uses the key span's tokens, as convertCriteriaToMeasure does, and leaves the dimension
        // unselected by setting null metadata.
        Span span = qdCriterion.getSpan();
        QDDimension dimension = new QDDimension(span, uniqueID);
        dimension.setTokens(getTokensCorrespondingToSpan(span, standardizedTokens));
        dimension.setMetaDataInformation(null);
        return dimension;
    }

    //Processes all the spans of the group.
    private Set<Span> processGroup(QueryDetails queryDetails, HashMap<String, Span[]> typeVSEntitiesMap, Map<Span, MetaDataInfo[]> spanMetaDataInformationArr) {
        // At most one of the three branches below runs, tried in the order criteriaKey, measure,
        // then dimension or date function; the "criteria" block after them runs in addition. Any
        // early return gives an empty set, so the group adds nothing and its entities fall to the
        // leftover pass.
        LOGGER.log(Level.FINER, "Processing group.");
        QDDimension dimension = null;
        QDMeasure measure = null;

        Set<Span> spansProcessed = new LinkedHashSet<>();
        if (typeVSEntitiesMap.containsKey("criteriaKey")) {
            // Read before the "criteria" key is removed below, so the key branch still gets the
            // criteria values.
            Span[] criteriaSpanArr = typeVSEntitiesMap.get("criteria");
            Span[] criteriaKeySpanArr = typeVSEntitiesMap.get("criteriaKey");
            // Arrays in this map are never empty, so exactly one key span is the only accepted
            // case.
            if (criteriaKeySpanArr.length > 1) {
                LOGGER.log(Level.WARNING, "Multiple criteriakey in group. Group will not be processed!");
                return new LinkedHashSet<>();
            } else if (criteriaKeySpanArr.length == 1) {
                spansProcessed.add(criteriaKeySpanArr[0]);
            }
            String[] criteriaKeyTokens = getTokensCorrespondingToSpan(criteriaKeySpanArr[0], standardizedTokens);
            Span[] criteriaFunctionSpanArr = typeVSEntitiesMap.get("function");
            String[] criteriaFunctionTokens = null;
            Span criteriaFunctionSpan = null;
            // A key group takes at most one function; more than one rejects the whole group.
            if (criteriaFunctionSpanArr != null && criteriaFunctionSpanArr.length > 1) {
                LOGGER.log(Level.WARNING, "Multiple functions in group. Group will not be processed!");
                return new LinkedHashSet<>();
            } else if (criteriaFunctionSpanArr != null) {
                criteriaFunctionTokens = getTokensCorrespondingToSpan(criteriaFunctionSpanArr[0], standardizedTokens);
                criteriaFunctionSpan = criteriaFunctionSpanArr[0];
                spansProcessed.addAll(Arrays.asList(criteriaFunctionSpanArr));
            }
            if (typeVSEntitiesMap.containsKey("criteria")) {
                // Removing the entry keeps the trailing criteria block from building these values
                // a second time without their key.
                typeVSEntitiesMap.remove("criteria");
            }
            Span[] negationSpans = typeVSEntitiesMap.get("negation");

            Boolean isCriteriaNeedToBeInclude = false;

            // Any negation in a key group marks its criteria for exclusion and is consumed with
            // the group.
            if (negationSpans != null) {
                isCriteriaNeedToBeInclude = true;
                spansProcessed.addAll(Arrays.asList(negationSpans));
            }
            // Each value is built under this key's tokens and span, and the criteria spans used
            // are added to spansProcessed inside the call.
            List<QDCriteria> qdCriteriaArr = processCriteriaSpans(criteriaSpanArr, criteriaKeyTokens, criteriaKeySpanArr[0], criteriaFunctionTokens, criteriaFunctionSpan, spanMetaDataInformationArr, isCriteriaNeedToBeInclude, spansProcessed);
            for (QDCriteria qdCriteria : qdCriteriaArr) {
                queryDetails.addCriteria(qdCriteria);
            }

        } else if (typeVSEntitiesMap.containsKey("measure")) {
            Span[] measureSpanArr = typeVSEntitiesMap.get("measure");
            // Every measure span in the group becomes its own measure, and the function, window
            // function and sort spans below are attached to each of them.
            for (int i = 0; i < measureSpanArr.length; i++) {
                Span measureSpan = measureSpanArr[i];
                measure = new QDMeasure(measureSpan, getUniqueID());
                // All spans in this array are typed "measure", so the first span's type stands for
                // all of them.
                measure.setTokens(getTokensCorrespondingToSpan(measureSpan, standardizedTokens), measureSpanArr[0].getType());

                MetaDataInfo[] metaDataInfoArr = spanMetaDataInformationArr.get(measureSpan);
                measure.setMetaDataInformation(metaDataInfoArr);
                if (metaDataInfoArr != null && metaDataInfoArr.length > 0) {
                    measure.setSelected(Boolean.TRUE);
                }

                spansProcessed.addAll(Arrays.asList(measureSpanArr));

                if (typeVSEntitiesMap.containsKey("function")) {
                    Span[] functionSpanArr = typeVSEntitiesMap.get("function");
                    String[][] functionTokens = new String[functionSpanArr.length][];
                    for (int spanIndex = 0; spanIndex < functionSpanArr.length; spanIndex++) {
                        String[] currentFunctionTokens = getTokensCorrespondingToSpan(functionSpanArr[spanIndex], standardizedTokens);
                        // A topbottom value in the same group can turn "number" into "total"; the
                        // check reads the original span types, which the "criteria" key keeps.
                        currentFunctionTokens = getUpdatedFunctionTokens(currentFunctionTokens, typeVSEntitiesMap.get("criteria"));
                        functionTokens[spanIndex] = currentFunctionTokens;
                    }
                    // All function spans of the group go to this measure, each with its own token
                    // row in matching order.
                    measure.setFunctionTokens(functionTokens, functionSpanArr);
                    spansProcessed.addAll(Arrays.asList(functionSpanArr));
                }

                if (typeVSEntitiesMap.containsKey("windowfunction")) {
                    Span[] windowFunctionSpanArr = typeVSEntitiesMap.get("windowfunction");
                    String[][] windowFunctionTokens = new String[windowFunctionSpanArr.length][];
                    for (int spanIndex = 0; spanIndex < windowFunctionSpanArr.length; spanIndex++) {
                        windowFunctionTokens[spanIndex] = getTokensCorrespondingToSpan(windowFunctionSpanArr[spanIndex], standardizedTokens);
                    }
                    measure.setWindowFunctionTokens(windowFunctionTokens, windowFunctionSpanArr);
                    spansProcessed.addAll(Arrays.asList(windowFunctionSpanArr));
                }
                if (typeVSEntitiesMap.containsKey("sort")) {
                    Span[] sortSpanArr = typeVSEntitiesMap.get("sort");
                    String[][] sortTokens = new String[sortSpanArr.length][];
                    for (int spanIndex = 0; spanIndex < sortTokens.length; spanIndex++) {
                        sortTokens[spanIndex] = getTokensCorrespondingToSpan(sortSpanArr[spanIndex], standardizedTokens);
                    }
                    // Replaces the measure's sort tokens with all sort spans of this group, in the
                    // order they were grouped.
                    measure.setSortTokens(sortTokens);
                    spansProcessed.addAll(Arrays.asList(sortSpanArr));
                }

                // The measure variable is left holding the last measure, which the criteria block
                // below ties its criteria to.
                queryDetails.addMeasure(measure);
            }

        } else if (typeVSEntitiesMap.containsKey("dimension") || typeVSEntitiesMap.containsKey("datefunction")) {
            // Either array may be null; when a dimension span exists it is used, otherwise the
            // date function span anchors the dimension.
            Span[] dimensionSpanArr = typeVSEntitiesMap.get("dimension");
            Span[] functionSpanArr = typeVSEntitiesMap.get("function");
            Span[] datefunctionSpanArr = typeVSEntitiesMap.get("datefunction");

            if (dimensionSpanArr != null) {
                dimension = new QDDimension(dimensionSpanArr[0], getUniqueID());

                // Metadata is read for the dimension span only, even when the group also holds a
                // date function.
                MetaDataInfo[] dimMetaDataInfoArr = spanMetaDataInformationArr.get(dimensionSpanArr[0]);
                dimension.setMetaDataInformation(dimMetaDataInfoArr);
                if (dimMetaDataInfoArr != null && dimMetaDataInfoArr.length > 0) {
                    dimension.setSelected(Boolean.TRUE);
                }
            } else if (datefunctionSpanArr != null) {
                dimension = new QDDimension(datefunctionSpanArr[0], getUniqueID());

                MetaDataInfo[] dimMetaDataInfoArr = spanMetaDataInformationArr.get(datefunctionSpanArr[0]);
                dimension.setMetaDataInformation(dimMetaDataInfoArr);
                if (dimMetaDataInfoArr != null && dimMetaDataInfoArr.length > 0) {
                    dimension.setSelected(Boolean.TRUE);
                }
            }

            if (dimensionSpanArr != null) {
                // The dimension object already exists at this point, but the early return leaves
                // it out of the query.
                if (dimensionSpanArr.length > 1) {
                    LOGGER.log(Level.WARNING, "Multiple dimensions in group. Group will not be processed!");
                    return new LinkedHashSet<>();
                }
                // With only a date function, no dimension tokens are set; the dimension then
                // carries just function tokens.
                dimension.setTokens(getTokensCorrespondingToSpan(dimensionSpanArr[0], standardizedTokens));
                spansProcessed.addAll(Arrays.asList(dimensionSpanArr));
            }

            // A date function and a plain function cannot share a group; both present rejects it.
            if (datefunctionSpanArr != null && functionSpanArr != null) {
                LOGGER.log(Level.WARNING, "Datefunction and function in group. Group will not be processed!");
                return new LinkedHashSet<>();
            }
            if (datefunctionSpanArr != null) {
                if (datefunctionSpanArr.length > 1) {
                    LOGGER.log(Level.WARNING, "Multiple datefunctions in group. Group will not be processed!");
                    return new LinkedHashSet<>();
                }
                // The date function's tokens, type and span are stored as the dimension's
                // function.
                dimension.setFunctionTokens(getTokensCorrespondingToSpan(datefunctionSpanArr[0], standardizedTokens), datefunctionSpanArr[0].getType(), datefunctionSpanArr[0]);
                spansProcessed.addAll(Arrays.asList(datefunctionSpanArr));
            } else if (functionSpanArr != null) {
                if (functionSpanArr.length > 1) {
                    LOGGER.log(Level.WARNING, "Multiple functions in group. Group will not be processed!");
                    return new LinkedHashSet<>();
                }
                dimension.setFunctionTokens(getTokensCorrespondingToSpan(functionSpanArr[0], standardizedTokens), functionSpanArr[0].getType(), functionSpanArr[0]);
                spansProcessed.addAll(Arrays.asList(functionSpanArr));
            }

            if (typeVSEntitiesMap.containsKey("sort")) {
                Span[] sortSpanArr = typeVSEntitiesMap.get("sort");
                String[][] sortTokens = new String[sortSpanArr.length][];
                for (int spanIndex = 0; spanIndex < sortTokens.length; spanIndex++) {
                    sortTokens[spanIndex] = getTokensCorrespondingToSpan(sortSpanArr[spanIndex], standardizedTokens);
                }
                // Sort words in the group belong to the single dimension of that group.
                dimension.setSortTokens(sortTokens);
                spansProcessed.addAll(Arrays.asList(sortSpanArr));
            }

            queryDetails.addDimension(dimension);
        }
        // Runs for measure groups, dimension groups and groups holding only criteria; key groups
        // removed this entry earlier.
        if (typeVSEntitiesMap.containsKey("criteria")) {

            Span[] criteriaSpanArr = typeVSEntitiesMap.get("criteria");
            // Negation spans are consumed only here or in the key branch; in a group without
            // criteria they stay leftover, where one flags every leftover criterion for exclusion.
            Span[] negationSpans = typeVSEntitiesMap.get("negation");

            Boolean isCriteriaNeedToBeExclude = false;

            if (negationSpans != null) {
                isCriteriaNeedToBeExclude = true;
                spansProcessed.addAll(Arrays.asList(negationSpans));
            }

            Span[] criteriaFunctionSpanArr = typeVSEntitiesMap.get("function");
            String[] criteriaFunctionTokens = null;
            Span criteriaFunctionSpan = null;
            // Exactly one function is needed to attach it to the criteria; in a measure or
            // dimension group that same function may already be attached there too.
            if (criteriaFunctionSpanArr != null && criteriaFunctionSpanArr.length == 1) {
                criteriaFunctionTokens = getTokensCorrespondingToSpan(criteriaFunctionSpanArr[0], standardizedTokens);
                criteriaFunctionSpan = criteriaFunctionSpanArr[0];
                spansProcessed.addAll(Arrays.asList(criteriaFunctionSpanArr));
            }
            // Criteria here have no key, so null parent tokens and span are passed.
            List<QDCriteria> qdCriteriaArr = processCriteriaSpans(criteriaSpanArr, null, null, criteriaFunctionTokens, criteriaFunctionSpan, spanMetaDataInformationArr, isCriteriaNeedToBeExclude, spansProcessed);
            for (QDCriteria qdCriteria : qdCriteriaArr) {
                // Criteria in a measure group are tied to the last measure built; in a dimension
                // group to its dimension; in a criteria-only group to neither.
                if (measure != null) {
                    qdCriteria.addRelatedMeasure(measure);
                } else if (dimension != null) {
                    qdCriteria.addRelatedDimension(dimension);
                }
                queryDetails.addCriteria(qdCriteria);
            }
        }

        return spansProcessed;
    }

    //Obtain correct function tokens if any.
    private String[] getUpdatedFunctionTokens(String[] functionTokens, Span[] criteriaSpansArr) {
        // Null means no rewrite; the original tokens are then returned.
        String updatedFunction = null;
        // The function tokens are joined into one string and trimmed so multi-word functions can
        // be matched as a whole.
        String function = DataModelProcessorUtil.arrayToString(functionTokens).trim();
        Boolean hasTopBottom = Boolean.FALSE;
        // Only spans typed exactly "topbottom" count; a null array means the group has no
        // criteria.
        if (criteriaSpansArr != null) {
            for (Span criteriaSpan : criteriaSpansArr) {
                if (criteriaSpan.getType().equals("topbottom")) {
                    hasTopBottom = Boolean.TRUE;
                    break;
                }
            }
        }
        // "number" or "no" mean a total only next to a top or bottom value; with "top 5" in the
        // group, "number" becomes ["total"]. "total number" becomes ["total"] in any group.
        if ((function.equalsIgnoreCase("number") || function.equalsIgnoreCase("no")) && hasTopBottom) {
            updatedFunction = "total";
        } else if (function.equalsIgnoreCase("total number")) {
            updatedFunction = "total";
        }
        if (updatedFunction != null) {
            return RAZUtil.splitByWhiteSpace(updatedFunction);
        }
        return functionTokens;
    }

    //Processes the passed span list to obtain span wise meta data information.
    private Map<Span, MetaDataInfo[]> getCriteriaSpanWiseMetaDataInformation(List<Span> spanList, Map<Span, MetaDataInfo[]> spanMetaDataInformationMap) {
        // Keeps the order of the passed spans so later per-span criteria come out in sentence
        // order.
        Map<Span, MetaDataInfo[]> criteriaSpanWiseMetaDataInformation = new LinkedHashMap<>();
        for (Span span : spanList) {
            if (spanMetaDataInformationMap.containsKey(span)) {
                MetaDataInfo[] columnDetails = spanMetaDataInformationMap.get(span);
                criteriaSpanWiseMetaDataInformation.put(span, columnDetails);
            } else {
                // Spans with no entry get an empty array, so an unmatched span compares as having
                // no column ids.
                criteriaSpanWiseMetaDataInformation.put(span, new MetaDataInfo[0]);
            }
        }
        return criteriaSpanWiseMetaDataInformation;
    }

    //Compares the meta data information list of a span list to determine if they are equal.
    //Two meta data information array objects are equals if there columnID value are equal. 
    private Boolean areMetaDataInformationEqual(List<MetaDataInfo[]> columnDetailsList) {
        // Compares each neighbour pair; equality carries along the chain, so all sets must be the
        // same for TRUE.
        for (int i = 0; i < columnDetailsList.size(); i++) {
            MetaDataInfo[] firstMetaDataInformation = columnDetailsList.get(i);
            MetaDataInfo[] secondMetaDataInformation = new MetaDataInfo[0];
            // The last element has no neighbour, so reaching it means every pair matched; an empty
            // list also returns TRUE.
            if (i + 1 >= columnDetailsList.size()) {
                return Boolean.TRUE;
            } else {
                secondMetaDataInformation = columnDetailsList.get(i + 1);
            }
            Boolean areColDetailsEqual = compareMetaDataInformationArr(firstMetaDataInformation, secondMetaDataInformation);
            if (Objects.equals(areColDetailsEqual, Boolean.FALSE)) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    //Compares two meta data information array objects
    private Boolean compareMetaDataInformationArr(MetaDataInfo[] firstMetaDataInformation, MetaDataInfo[] secondMetaDataInformation) {
        // A null on either side counts as not equal.
        if (firstMetaDataInformation != null && secondMetaDataInformation != null) {
            Set<Long> firstColumnIDS = getMetaDataInformationIDS(firstMetaDataInformation);
            Set<Long> secondColumnIDS = getMetaDataInformationIDS(secondMetaDataInformation);
            // Order and duplicates do not matter; two empty arrays give two empty sets and count
            // as equal.
            if (firstColumnIDS.equals(secondColumnIDS)) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        return Boolean.FALSE;
    }

    //Returns the set of column ids present in a meta data information object.
    private Set<Long> getMetaDataInformationIDS(MetaDataInfo[] columnDetails) {
        // Only column ids are compared, so two entries for the same column with other fields
        // differing count as the same.
        Set<Long> columnIDS = new HashSet<>();
        if (columnDetails != null) {
            for (MetaDataInfo columnDetail : columnDetails) {
                columnIDS.add(columnDetail.getColumnID());
            }
        }
        return columnIDS;
    }

    //Compares the meta data informations of span list to determine if that span list belongs to single group or not.
    private Boolean allCriteriaSpanBelongsToSingleGroup(Map<Span, MetaDataInfo[]> criteriaSpanWiseMetaDataInformation) {

        // Any exception during the comparison yields FALSE, which makes the caller build one
        // criterion per span.
        try {
            Iterator iterator = criteriaSpanWiseMetaDataInformation.entrySet().iterator();
            List<MetaDataInfo[]> columnDetaisList = new ArrayList<MetaDataInfo[]>();
            while (iterator.hasNext()) {
                Map.Entry<Span, MetaDataInfo[]> entry = (Map.Entry<Span, MetaDataInfo[]>) iterator.next();
                MetaDataInfo[] columnDetails = entry.getValue();
                columnDetaisList.add(columnDetails);
            }

            // Returns TRUE when every span points to the same set of column ids, including the
            // case where none matched any column.
            Boolean areColDetailsEqual = areMetaDataInformationEqual(columnDetaisList);
            if (Objects.equals(areColDetailsEqual, Boolean.TRUE)) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    //Returns a meta data information array from the input map of span and meta data information array
    private MetaDataInfo[] getAllMetaDataInformationFromMap(Map<Span, MetaDataInfo[]> criteriaSpanWiseMetaDataInformation) {
        // Joins all entries' metadata into one list, then removes duplicates through the shared
        // utility, so a column shared by every span is listed once.
        List<MetaDataInfo> columnDetailsList = new ArrayList<>();
        Iterator criteriaSpanWiseMetaDataInformationItearator = criteriaSpanWiseMetaDataInformation.entrySet().iterator();
        while (criteriaSpanWiseMetaDataInformationItearator.hasNext()) {
            Map.Entry<Span, MetaDataInfo[]> entry = (Map.Entry<Span, MetaDataInfo[]>) criteriaSpanWiseMetaDataInformationItearator.next();
            columnDetailsList.addAll(Arrays.asList(entry.getValue()));
        }
        return RAZUtil.getDeDuplicatedMetaDataInformation(columnDetailsList);
    }

    //Filters the passed meta data information by column type
    //based on the passed span type.
    private MetaDataInfo[] getColumnBasedUsingType(MetaDataInfo[] columnsDetail, String spanType) {
        List<MetaDataInfo> columnDetailsList = new ArrayList<>();
        // Keeps only columns whose type fits the criterion type; an empty input gives an empty
        // array.
        for (MetaDataInfo columnDetails : columnsDetail) {
            ColumnType columnType = columnDetails.getColumnType();
            // Date values keep only date columns.
            if (spanType.equals("datecriteria")) {
                if (RAZUtil.isEntityTypeDate(columnType)) {
                    columnDetailsList.add(columnDetails);
                }
            } else if (spanType.equals("numericcriteria") || spanType.equals("range") || spanType.equals("greater") || spanType.equals("lesser")) {
                if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
                    columnDetailsList.add(columnDetails);
                }
            } else if (spanType.equals("criteria")) {
                if (RAZUtil.isEntityTypeText(columnType)) {
                    columnDetailsList.add(columnDetails);
                }
            } else {
                columnDetailsList.add(columnDetails);
            }
        }
        return columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);
    }

    //Process the passed criteria spans.
    private List<QDCriteria> processCriteriaSpans(Span[] criteriaSpanArr, String[] criteriaParentTokens, Span criteriaParentSpan, String[] criteriaFunctionTokens, Span criteriaFunctionSpan, Map<Span, MetaDataInfo[]> spanMetaDataInformationMap, Boolean isCriteriaNeedToBeInclude, Set<Span> spansProcessed) {
        List<QDCriteria> qdCriteriaArr = new ArrayList<>();

        // Groups spans by their original type, keeping the order each type first appears.
        Map<String, List<Span>> criteriaTypeWiseSpans = new LinkedHashMap<>();
        if (criteriaSpanArr != null) {
            for (Span span : criteriaSpanArr) {
                String spanType = span.getType();
                if (criteriaTypeWiseSpans.containsKey(spanType)) {
                    criteriaTypeWiseSpans.get(spanType).add(span);
                } else {
                    List<Span> spanList = new ArrayList<>();
                    spanList.add(span);
                    criteriaTypeWiseSpans.put(spanType, spanList);
                }
            }
        }

        Iterator iterator = criteriaTypeWiseSpans.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<Span>> entry = (Map.Entry<String, List<Span>>) iterator.next();
            String criteriaType = entry.getKey();
            List<Span> spanList = entry.getValue();

            Map<Span, MetaDataInfo[]> criteriaSpanWiseMetaDataInformation = getCriteriaSpanWiseMetaDataInformation(spanList, spanMetaDataInformationMap);

            // For "east and west", both matching only a Region column, the spans share one id set,
            // so one criterion with two sub holders is built; "east" (Region) with "apple"
            // (Product) gives two criteria.
            if (allCriteriaSpanBelongsToSingleGroup(criteriaSpanWiseMetaDataInformation)) {
                MetaDataInfo[] dataMetaDataInformation = getAllMetaDataInformationFromMap(criteriaSpanWiseMetaDataInformation);

                // The merged metadata is narrowed to columns that fit this criterion type.
                dataMetaDataInformation = getColumnBasedUsingType(dataMetaDataInformation, criteriaType);

                List<Span> criteriaValueSpanList = new ArrayList<>();
                List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
                for (int i = 0; i < spanList.size(); i++) {
                    Span span = spanList.get(i);
                    String[] criteriaOrgTokens = getTokensCorrespondingToSpan(span, orgTokens);
                    String[] criteriaStandardizedTokens = getTokensCorrespondingToSpan(span, standardizedTokens);
                    criteriaValueSpanList.add(span);

                    QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder(criteriaStandardizedTokens, criteriaOrgTokens, span);
                    qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
                }

                // One criterion covers every span of this type, with one sub holder per value span
                // in order.
                QDCriteria qdCriteria = new QDCriteria();
                qdCriteria.setQDCriteriaType(criteriaType);
                qdCriteria.setTokens(criteriaParentTokens);
                qdCriteria.setId(getUniqueID());
                qdCriteria.setSpan(criteriaParentSpan);
                // The key's metadata sets the criterion's selected flag, and the values' metadata
                // sets its data-selected status.
                MetaDataInfo[] criteriaKeyMetaDataInfoArr = getSpanMetaDataInformation(spanMetaDataInformationMap, criteriaParentSpan);
                qdCriteria.setMetaDataInformation(criteriaKeyMetaDataInfoArr);
                qdCriteria.setDataMetaDataInformation(dataMetaDataInformation);

                if (criteriaKeyMetaDataInfoArr != null && criteriaKeyMetaDataInfoArr.length > 0) {
                    qdCriteria.setSelected(Boolean.TRUE);
                }
                if (dataMetaDataInformation != null && dataMetaDataInformation.length > 0) {
                    qdCriteria.setDataSelectedStatus(Boolean.TRUE);
                }
                qdCriteria.addFunctionTokens(criteriaFunctionTokens, criteriaFunctionSpan);
                // The flag is stored as given; true means the criterion is to be excluded.
                qdCriteria.setCriterionNeedToBeExclude(isCriteriaNeedToBeInclude);

                spansProcessed.addAll(criteriaValueSpanList);
                qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                qdCriteriaArr.add(qdCriteria);
            } else {
                // Spans disagree on columns, so each becomes its own criterion, typed by its own
                // span, with its own metadata left unfiltered.
                Iterator criteriaSpanWiseMetaDataInformationIterator = criteriaSpanWiseMetaDataInformation.entrySet().iterator();
                while (criteriaSpanWiseMetaDataInformationIterator.hasNext()) {
                    Map.Entry<Span, MetaDataInfo[]> criteriaSpanWiseMetaDataInformationIteratorEntry = (Map.Entry<Span, MetaDataInfo[]>) criteriaSpanWiseMetaDataInformationIterator.next();
                    Span criteriaSpan = criteriaSpanWiseMetaDataInformationIteratorEntry.getKey();
                    MetaDataInfo[] dataMetaDataInformation = criteriaSpanWiseMetaDataInformationIteratorEntry.getValue();

                    String[] criteriaOrgTokens = getTokensCorrespondingToSpan(criteriaSpan, orgTokens);
                    String[] criteriaStandardizedTokens = getTokensCorrespondingToSpan(criteriaSpan, standardizedTokens);

                    QDCriteria qdCriteria = new QDCriteria();
                    QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder(criteriaStandardizedTokens, criteriaOrgTokens, criteriaSpan);
                    List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
                    qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
                    qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                    qdCriteria.setQDCriteriaType(criteriaSpan.getType());
                    qdCriteria.setTokens(criteriaParentTokens);
                    qdCriteria.setId(getUniqueID());
                    qdCriteria.setSpan(criteriaParentSpan);
                    MetaDataInfo[] criteriaKeyMetaDataInfoArr = getSpanMetaDataInformation(spanMetaDataInformationMap, criteriaParentSpan);
                    qdCriteria.setMetaDataInformation(criteriaKeyMetaDataInfoArr);
                    // getSpanMetaDataInformation never returns null, so reading the length is
                    // safe.
                    if (criteriaKeyMetaDataInfoArr.length > 0) {
                        qdCriteria.setSelected(Boolean.TRUE);
                    }
                    qdCriteria.setDataMetaDataInformation(dataMetaDataInformation);
                    if (dataMetaDataInformation.length > 0) {
                        qdCriteria.setDataSelectedStatus(Boolean.TRUE);
                    }
                    qdCriteria.addFunctionTokens(criteriaFunctionTokens, criteriaFunctionSpan);
                    qdCriteria.setCriterionNeedToBeExclude(isCriteriaNeedToBeInclude);
                    spansProcessed.add(criteriaSpan);
                    qdCriteriaArr.add(qdCriteria);
                }
            }
        }

        // A key with no values still yields one criterion holding the key alone, with no criteria
        // type set; "region" by itself gives such a criterion.
        if (qdCriteriaArr.isEmpty() && criteriaParentTokens != null && criteriaParentTokens.length > 0 && criteriaParentSpan != null) {
            QDCriteria qdCriteria = new QDCriteria();
            qdCriteria.setTokens(criteriaParentTokens);
            qdCriteria.setSpan(criteriaParentSpan);
            qdCriteria.setId(getUniqueID());
            qdCriteria.setMetaDataInformation(getSpanMetaDataInformation(spanMetaDataInformationMap, criteriaParentSpan));
            qdCriteria.setCriterionNeedToBeExclude(isCriteriaNeedToBeInclude);
            qdCriteria.addFunctionTokens(criteriaFunctionTokens, criteriaFunctionSpan);
            spansProcessed.add(criteriaParentSpan);
            qdCriteriaArr.add(qdCriteria);
        }
        return qdCriteriaArr;
    }

    //Returns the meta data information of the passed span
    private MetaDataInfo[] getSpanMetaDataInformation(Map<Span, MetaDataInfo[]> spanWiseMetaDataInformation, Span span) {
        // Null and empty are both turned into a new empty array, so callers can read the length
        // without a null check.
        MetaDataInfo[] criteriaLocations = spanWiseMetaDataInformation.get(span);
        if (criteriaLocations != null && criteriaLocations.length > 0) {
            return criteriaLocations;
        }
        return new MetaDataInfo[0];
    }

    private Integer getUniqueID() {
        // Post-increment: the first call returns 1 and leaves the counter at 2.
        Integer valueToReturn = uniqueIdCounter;
        uniqueIdCounter++;
        return valueToReturn;
    }

    /**
     * Entities come from the start-keyed map, so each group span is checked against them in
     * sentence order.
     */
    private Span[] getEntitiesForGroup(Span[] groupSpanArr, TreeMap<Integer, Span> namedEntitiesMap) {
        ArrayList<Span> entities = new ArrayList<>();
        for (Span span : groupSpanArr) {
            int groupStart = span.getStart();
            int groupEnd = span.getEnd();

            Iterator<Integer> mapKeyIterator = namedEntitiesMap.keySet().iterator();
            while (mapKeyIterator.hasNext()) {
                int namedEntityStart = mapKeyIterator.next();
                // An entity is taken only when it lies wholly inside the group span; for group
                // [2,5) with entities at 0, 2, 4 and 6, the one at 0 is passed over, 2 and 4 are
                // taken if they end by 5, and 6 stops the scan.
                if (groupStart <= namedEntityStart && namedEntitiesMap.get(namedEntityStart).getEnd() <= groupEnd) {
                    entities.add(namedEntitiesMap.get(namedEntityStart));
                } else if (groupEnd <= namedEntityStart) {
                    break;
                }
            }
        }
        // An entity inside two group spans of one type is added once per span.
        return entities.toArray(new Span[entities.size()]);
    }

    /**
     * Keeps a span only when its probability reaches the threshold for its type, so a span exactly
     * at the threshold is kept; dropped spans are logged.
     */
    private Span[] removeLowProbablityEntities(Span[] namedEntities) {
        ArrayList<Span> restictedSpanList = new ArrayList<>();
        for (int i = 0; i < namedEntities.length; i++) {
            double minTagProb = getMinProbForTag(namedEntities[i].getType());
            if (namedEntities[i].getProb() >= minTagProb) {
                restictedSpanList.add(namedEntities[i]);
            } else {
                LOGGER.log(Level.FINE, "Removing the following tag: '" + namedEntities[i].getType() + " (" + namedEntities[i].getProb() + ")");
            }
        }
        return restictedSpanList.toArray(new Span[restictedSpanList.size()]);
    }

    /**
     * Types are matched ignoring case; dimension and measure share one threshold, and any unlisted
     * type gets the default.
     */
    private double getMinProbForTag(String tag) {
        double minTagProb = RAZConstants.MINIMUM_SPAN_PROBABILITY_NER_DEFAULT;
        if (tag.equalsIgnoreCase("dimension")) {
            minTagProb = RAZConstants.MINIMUM_SPAN_PROBABILITY_NER_DIMENSION_MEASURE;
        } else if (tag.equalsIgnoreCase("measure")) {
            minTagProb = RAZConstants.MINIMUM_SPAN_PROBABILITY_NER_DIMENSION_MEASURE;
        } else if (tag.equalsIgnoreCase("datefunction")) {
            minTagProb = RAZConstants.MINIMUM_SPAN_PROBABILITY_NER_DATEFUNCTION;
        } else if (tag.equalsIgnoreCase("criteria")) {
            minTagProb = RAZConstants.MINIMUM_SPAN_PROBABILITY_NER_CRITERIA;
        } else if (tag.equalsIgnoreCase("datecriteria")) {
            minTagProb = RAZConstants.MINIMUM_SPAN_PROBABILITY_NER_DATECRITERIA;
        } else if (tag.equalsIgnoreCase("group")) {
            minTagProb = RAZConstants.MINIMUM_SPAN_PROBABILITY_NER_GROUP;
        } else if (tag.equalsIgnoreCase("function")) {
            minTagProb = RAZConstants.MINIMUM_SPAN_PROBABILITY_NER_FUNCTION;
        }
        return minTagProb;
    }

    /**
     * Spans sharing a start keep only the last one in the array, since put replaces the earlier
     * value.
     */
    private TreeMap<Integer, Span> createMapWithStart(Span[] spanArr) {
        TreeMap<Integer, Span> map = new TreeMap<>();
        for (Span span : spanArr) {
            map.put(span.getStart(), span);
        }
        return map;
    }

    /**
     * Built as a LinkedHashMap, so callers iterate types in the order each first appears, even
     * though the declared type is HashMap.
     */
    private HashMap<String, Span[]> createMapWithType(Span[] spanArr, Boolean isTypeGroup) {
        HashMap<String, ArrayList<Span>> map = new LinkedHashMap<>();
        for (Span span : spanArr) {
            String type = span.getType();
            // For entity maps, every criteria-family type is filed under "criteria", while the
            // spans keep their own types.
            if (!isTypeGroup && isEntityCriteria(span)) {
                type = "criteria";
            }
            if (map.containsKey(type)) {
                map.get(type).add(span);
            } else {
                ArrayList<Span> spanList = new ArrayList<>();
                spanList.add(span);
                map.put(type, spanList);
            }
        }
        HashMap<String, Span[]> mapToReturn = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<Span>> entry : map.entrySet()) {
            String type = entry.getKey();
            ArrayList<Span> spanList = entry.getValue();
            mapToReturn.put(type, spanList.toArray(new Span[spanList.size()]));
        }
        return mapToReturn;
    }

    /**
     * Copies tokens from start up to, not including, end.
     */
    private String[] getTokensCorrespondingToSpan(Span span, String[] tokens) {
        ArrayList<String> strList = new ArrayList<>();
        // If the span runs past the array, the exception is caught and the tokens read so far are
        // returned; span [3,6) over five tokens gives tokens 3 and 4.
        try {
            for (int i = span.getStart(); i < span.getEnd(); i++) {
                strList.add(tokens[i]);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to find the org criteria tokens" + strList.toString());
        }
        return strList.toArray(new String[strList.size()]);
    }

    /**
     * A span is a criterion when its type is listed in the criteria type constant.
     */
    private Boolean isEntityCriteria(Span span) {
        return NLPUtil.isValueInArray(span.getType(), RAZConstants.TYPE_CRITERIA_ARR);
    }

    /**
     * A group is valid when every type in it is allowed in a group and it holds at most one of
     * dimension, measure and criterion key.
     */
    private Boolean isGroupValid(HashMap<String, Span[]> typeVSEntitiesMap) {
        if (!areEntitiesValidGroupEntities(typeVSEntitiesMap)) {
            LOGGER.log(Level.FINER, "isGroupValid. Unknown entity found. Aborting!");
            return Boolean.FALSE;
        }
        Boolean isDimensionPresent = typeVSEntitiesMap.containsKey("dimension");
        Boolean isMeasurePresent = typeVSEntitiesMap.containsKey("measure");
        Boolean isCriteriaKeyPresent = typeVSEntitiesMap.containsKey("criteriaKey");
        if (isDimensionPresent && isMeasurePresent || isDimensionPresent && isCriteriaKeyPresent || isMeasurePresent && isCriteriaKeyPresent || isDimensionPresent && isMeasurePresent && isCriteriaKeyPresent) {
            LOGGER.log(Level.FINER, "Two or more of the following in a group: Dimension, Measure, CriteriaKey. Aborting");
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * The first type not allowed in a group is logged and makes the result FALSE; an empty map
     * gives TRUE.
     */
    private Boolean areEntitiesValidGroupEntities(HashMap<String, Span[]> typeVSEntitiesMap) {
        for (String type : typeVSEntitiesMap.keySet()) {
            if (!NLPUtil.isValueInArray(type, RAZConstants.TYPE_ALLOWED_IN_GROUP)) {
                LOGGER.log(Level.WARNING, "Span not a valid group entity. Entity type: " + type);
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

}
