/*
 * Appends the tokens of a space-separated template after a query's stemmed tokens, runs the
 * chunker over the combined tokens and NER spans, and reports which AS spans share a chunker group
 * with each template token. getEntitiesGroupResult does all the work in one pass and is reached
 * through call, so the object can be submitted to an executor. getDefaultStemmedValueForTemplate
 * supplies the text appended for each template token. Template tokens and AS spans are matched to
 * group spans only by exact "start_end" keys. Null comes back when there are no AS spans or when
 * anything throws.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.engine.Stemmer;
import com.zoho.nlp.engine.chunker.ChunkerFactory;
import com.zoho.nlp.engine.chunker.ChunkerInterface;
import com.zoho.nlp.raz.autosuggestion.ASTemplateGenerator;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import opennlp.tools.util.Span;

/**
 * Raw Callable, so Future.get yields the EntitiesGroupResult, or null, as a plain Object that
 * callers must cast.
 */
public class EntitiesGroupCallable implements Callable {

    private ASSpan[] asSpans;
    private Span[] nerSpans;
    private String[] stemmedTokens;
    private String template;

    public EntitiesGroupCallable(ASSpan[] asSpans, Span[] nerSpans, String[] stemmedTokens, String template) {
        this.asSpans = asSpans;
        this.nerSpans = nerSpans;
        this.stemmedTokens = stemmedTokens;
        this.template = template;
    }

    @Override
    public Object call() throws Exception {
        return getEntitiesGroupResult();
    }

    public EntitiesGroupResult getEntitiesGroupResult() {
        try {

            // Copy nerSpans in list
            ArrayList<Span> nerSpanList = new ArrayList<>();
            // Arrays.asList is fixed-size, so the copy into an ArrayList is what allows template
            // spans to be appended without touching the caller's array.
            nerSpanList.addAll(Arrays.asList(nerSpans));

            // If no As span then ignore...
            if (asSpans.length <= 0) {
                return null;
            }

            // Get start span index for template
            int newStartSpanIndex = stemmedTokens.length;

            // Copy stemmed tokens in list
            ArrayList<String> stemmedTokensList = new ArrayList<>();
            stemmedTokensList.addAll(Arrays.asList(stemmedTokens));

            /**
             * templateSpanMap stores the "start_end" index of each template
             * token appended after the AS spans, mapped to the template token.
             */
            Map<String, String> templateSpanMap = new HashMap<>();
            Map<String, String> defaultStemmedValueForTemplate = getDefaultStemmedValueForTemplate(template);
            Iterator iterator = defaultStemmedValueForTemplate.entrySet().iterator();
            // Template tokens are numbered from stemmedTokens.length, so their spans sit after
            // every original token. For example, with 4 tokens and template "A B", where A's
            // default is "x y" and B has none, A takes 4_6 and B takes 6_7.
            int start = newStartSpanIndex;

            Stemmer stemmer = new Stemmer();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();

                String key = entry.getKey();

                // Recover the original key from the template token
                String refinedKey = ASTemplateGenerator.getOriginalKey(key);
                String value = entry.getValue();

                int end;

                // A default value is appended as one token per space-separated word, covered by a
                // NER span typed with the recovered original key so the chunker sees it as a
                // labelled span.
                if (null != value) {
                    String[] tempTokens = value.split(" ");
                    int tempSize = tempTokens.length;
                    end = start + tempSize;

                    Span span = new Span(start, end, refinedKey);
                    nerSpanList.add(span);
                    stemmedTokensList.addAll(Arrays.asList(tempTokens));
                } else {
                    // Without a default value, the template token itself is stemmed and appended
                    // as a single token with no NER span.
                    String stemmedKey = stemmer.stem(key);
                    end = start + 1;
                    stemmedTokensList.add(stemmedKey);
                }
                // Keyed by the whole appended range, so only a group span covering exactly these
                // tokens is matched back to this template token.
                templateSpanMap.put(start + "_" + end, key);
                start = end;
            }

            // Get chunker instance.
            ChunkerInterface chunkerImpl = ChunkerFactory.getChunkerInstance();

            /**
             * Chunker will return entities group start and end index
             */
            Long startChunkTime = System.nanoTime();
            // The spans index the combined token list, so original tokens and appended template
            // tokens go to the chunker together.
            Span[] groupSpans = chunkerImpl.chunk(stemmedTokensList.toArray(new String[stemmedTokensList.size()]), nerSpanList.toArray(new Span[nerSpanList.size()]));
            Long endChunkTime = System.nanoTime();
            // Records the elapsed nanoseconds of the chunk call with the tracer.
            NLPTracer.updatedModuleTimeLog("EntitiesGroupFinder chunk operation", (endChunkTime - startChunkTime));

            /**
             * asSpanIndexMap map will store key = As span index example :
             * asSpan [] = {{0 to 1 : sales}, {3 to 6 : Account}} asSpanIndexMap
             * = {{0_1 : 0}, {3_6 : 1}}
             */
            Map<String, Integer> asSpanIndexMap = new HashMap<>();

            for (int i = 0; i < asSpans.length; i++) {
                // Keys use the same "start_end" format as group spans and templateSpanMap. Two AS
                // spans with the same range keep only the later index.
                String key = asSpans[i].getStart() + "_" + asSpans[i].getEnd();
                asSpanIndexMap.put(key, i);
            }

            HashMap<String, List<GroupInfo>> grouperMap = new HashMap<>();
            HashMap<String, String> templateWiseGroupName = new HashMap<>();
            HashMap<String, List<GroupInfo>> templateWiseGroupedData = new HashMap<>();

            for (Span groupSpan : groupSpans) {
                String key = groupSpan.getStart() + "_" + groupSpan.getEnd();
                String groupType = groupSpan.getType();
                boolean isValidGroup = true;

                GroupInfo groupInfo = null;

                // The AS match is tested first, so a range present in both maps is treated as an
                // AS span. Group spans matching neither map are dropped.
                if (asSpanIndexMap.containsKey(key)) {
                    Integer asSpanIndex = asSpanIndexMap.get(key);
                    // AS entries are flagged false and template entries true, and only AS entries
                    // carry an index back into asSpans.
                    groupInfo = new GroupInfo(asSpans[asSpanIndex].getSpanValue(), false);
                    groupInfo.setASSpanIndex(asSpanIndex);
                } else if (templateSpanMap.containsKey(key)) {
                    String indvTemplate = templateSpanMap.get(key);
                    groupInfo = new GroupInfo(templateSpanMap.get(key), true);
                    // Records the group each template token fell into. Its own GroupInfo also goes
                    // into that group's list below.
                    templateWiseGroupName.put(indvTemplate, groupType);
                } else {
                    isValidGroup = false;
                }

                if (isValidGroup) {
                    // Entries are gathered per group type in the order the chunker returned the
                    // spans.
                    if (grouperMap.containsKey(groupType)) {
                        List<GroupInfo> groupInfoList = grouperMap.get(groupType);
                        groupInfoList.add(groupInfo);
                    } else {
                        ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
                        groupInfoList.add(groupInfo);
                        grouperMap.put(groupType, groupInfoList);
                    }
                }
            }

            Iterator templateIterator = templateWiseGroupName.entrySet().iterator();
            while (templateIterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) templateIterator.next();
                String tempalte = entry.getKey();
                String templateGroup = entry.getValue();
                // Template tokens sharing a group get the same list object, holding both the AS
                // entries and the template entries of that group. A template token whose range
                // matched no group span is absent from the result.
                templateWiseGroupedData.put(tempalte, grouperMap.get(templateGroup));
            }

            EntitiesGroupResult entitiesGroupResult = new EntitiesGroupResult(template, templateWiseGroupedData);

            return entitiesGroupResult;
        } catch (Exception e) {
            // Any exception, such as one from a null input array, is logged and turned into a null
            // result, as in the no-AS-span case.
            EntitiesGrouper.LOGGER.log(Level.SEVERE, "Failed unknown error... ", e);
            return null;
        }
    }

    /**
     * Maps each distinct template token, in first-appearance order, to its default stemmed value
     * from ASUtil, or to null when it has none. Repeated tokens collapse into one entry and so are
     * appended once, and a null template gives an empty map.
     */
    private Map<String, String> getDefaultStemmedValueForTemplate(String template) {
        Map<String, String> templateWiseStemmedValue = new LinkedHashMap<>();

        if (null != template) {
            String[] templateTokens = template.split(" ");
            Map<String, String> templateWiseStemmedDefaultValue = ASUtil.getTemplateWiseDefaultStemmedValue();

            for (String indvTemplate : templateTokens) {
                String defaultStemmedValue = indvTemplate;
                defaultStemmedValue = templateWiseStemmedDefaultValue.get(indvTemplate);
                templateWiseStemmedValue.put(indvTemplate, defaultStemmedValue);
            }
        }

        return templateWiseStemmedValue;
    }
}
