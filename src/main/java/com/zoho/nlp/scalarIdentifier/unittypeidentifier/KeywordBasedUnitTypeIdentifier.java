/*
 * Loads per-service, per-language unit-type keyword files into match-finder models, then uses them
 * to pick unit types for a column from its name. loadKeywords reads the keyword map, refreshes the
 * type-to-supported-datatypes map and builds a model whose entries carry numeric ids registered in
 * predictedValueKey. findMatchTypeInfoForColumnName matches the column name, and optionally its
 * word splits, against the stored model and keeps the best-scoring ids. It then maps those ids
 * back through predictedValueKey and drops types whose supported datatypes fit neither given
 * datatype. All state is static, so loadKeywords must run for a service and language before a
 * lookup for them can return anything but null.
 */
package com.zoho.nlp.scalarIdentifier.unittypeidentifier;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.DataHolder;
import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.data.DataMatchFinder;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.matchfinder.data.DataMatcherUtil;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.dbdata.DataDummyImpl;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitterUtil;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngineUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.Type;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to load unit type keywords model and find unit type based on word split from the column name
 *
 */
public class KeywordBasedUnitTypeIdentifier {
    
    private static final Logger LOGGER = Logger.getLogger(KeywordBasedUnitTypeIdentifier.class.getName());

    /**
     * Models keyed by ScalarIdentifierEngineUtil.getModelKey(serviceName, language); loadKeywords
     * writes and getScalarIdentifierModel reads with the same key, so both must build it the same
     * way.
     */
    private static Map<String, DataMatchFinderModel> languageVsKeywordBasedUnitTypeFinderModel = new HashMap<>();
    
    public static final String SCALAR_UNIT_TYPE_MODEL_KEY = "scalarUnitTypeModelKey";

    /**
     * Maps each id to its (type, supported-datatype stack) pair in both directions. It persists
     * across every load for all services and languages, so an equal pair loaded later gets its
     * earlier id back.
     */
    private static BidirectionalMap<Long, Pair<Type, Stack<String>>> predictedValueKey = new BidirectionalMap<>();
    
    /**
     * Unit type to its stack of supported datatype names, replaced as a whole on each load, so it
     * reflects only the most recently loaded keyword file.
     */
    private static Map<Type, Stack<String>> unitVsSupportedTypes;
    
    /**
     * Exceptions are logged and swallowed; the stored model for this key is only replaced by the
     * final put, though unitVsSupportedTypes may already have been replaced when a later step
     * fails. With loading disabled nothing changes.
     */
    public static void loadKeywords(String serviceName, Language language) {
        try {
            FileLoaderProperties unitTypeKeywordFileLoaderProperties = ScalarIdentifierEngineUtil.getUnitTypeKeywordFileLoaderProperties(serviceName, language);
            DataMatchFinderModel keywordBasedUnitTypeFinderModel = null;
            if (unitTypeKeywordFileLoaderProperties.isLoadingEnabled()) {
                String modelKey = ScalarIdentifierEngineUtil.getModelKey(serviceName, language);
                Map<Type, Pair<Stack<String>, List<String>>> keywords = KeywordBasedUnitTypeFinderUtil.loadKeywords(unitTypeKeywordFileLoaderProperties.getFilePath());
                loadUnitVsSupportedTypesMap(keywords);
                keywordBasedUnitTypeFinderModel = loadKeywordsInStructure(keywords, language, serviceName);
                languageVsKeywordBasedUnitTypeFinderModel.put(modelKey, keywordBasedUnitTypeFinderModel);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while loading keywords file for units. Service Name: " + serviceName + "\t Language: " + language, e);
        }
    }
    
    /**
     * Returns a clone so a caller can pop entries without emptying the stored stack; null for an
     * unknown type. The map is only created by a load with non-null keywords, so calling this
     * before any load throws NullPointerException.
     */
    public static Stack<String> getSupportedTypes(Type type) {
        if (unitVsSupportedTypes.containsKey(type)) {
            return (Stack<String>) unitVsSupportedTypes.get(type).clone();
        }
        return null;
    }
    
    /**
     * A null map leaves the previous contents in place; any other map, even an empty one, replaces
     * them.
     */
    public static void loadUnitVsSupportedTypesMap(Map<Type, Pair<Stack<String>, List<String>>> keywords) {
    	if(keywords != null) {
    		unitVsSupportedTypes = new HashMap<>();
    		keywords.entrySet().stream().forEach(value -> unitVsSupportedTypes.put(value.getKey(), value.getValue().getFirst()));
    	}
    }
    
    /**
     * This Method is used to populate the given keywords in a match finder structure, assigning an id to each unit type
     */
    public static DataMatchFinderModel loadKeywordsInStructure(Map<Type, Pair<Stack<String>, List<String>>> keywords, Language language, String serviceName) {
        NLPTracer.startMethodAction("KeywordBasedUnitTypeFinderUtil.loadKeywordsInStructure", new StringTrace(""), Boolean.TRUE, LogTextColor.BLUE);
        long starttime = System.currentTimeMillis();
        List<DataHolder> dataHolderArr = new ArrayList<>();
        long i = 0;
        for (Map.Entry<Type, Pair<Stack<String>, List<String>>> value : keywords.entrySet()) {
            long key;
            Pair<Type, Stack<String>> pair = new Pair<Type, Stack<String>>(value.getKey(), value.getValue().getFirst());
            // Reuse the existing id for an identical pair so the trie and predictedValueKey stay
            // in agreement. Otherwise take the next counter value not already in use.
            if (predictedValueKey.containsValue(pair)) { 
                key = predictedValueKey.getKey(pair);
            } else {
                // The counter starts at 0 and is local to this call, so fresh ids begin at 1 and
                // every call searches again from the bottom. Example: with ids 1 and 2 registered
                // by an earlier load and a new pair, the loop tries 1 and 2, then settles on 3.
                do {
                    key = ++i;
                } while (predictedValueKey.containsKey(key));
            }
            predictedValueKey.put(key, new Pair<Type, Stack<String>>(value.getKey(), value.getValue().getFirst()));
            // loadDataHolder removes the first keyword from this list, so building the model
            // changes the caller's keyword map.
            dataHolderArr.add(loadDataHolder(key, value.getValue().getSecond()));
        }
        long endtime = System.currentTimeMillis();
        NLPTracer.endMethodAction("ColumnInfoFinderUtil.loadKeywordsInStructure", new StringTrace(""), starttime, endtime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
        // findMatchTypeInfoForColumnName looks the matched data ids up in predictedValueKey, so
        // they must be the ids given to the holders here.
        return DataMatcherUtil.getDataMatchFinderModel(dataHolderArr.toArray(new DataHolder[dataHolderArr.size()]), "scalarModelKey", false, language, serviceName);
    }
    
    /**
     * The first keyword is taken out of the list and passed on its own, the rest as an array,
     * along with the id. An empty list makes remove(0) throw IndexOutOfBoundsException, which
     * loadKeywords logs.
     */
    private static DataHolder loadDataHolder(Long id, List<String> keywords) {
        DataHolder<Long> dataHolder = new DataHolder<Long>(keywords.remove(0), keywords.toArray(new String[keywords.size()]), id);
        return dataHolder;
    }

    /**
     * Returns null when no model is loaded for the service and language, otherwise a possibly
     * empty list of types. Candidates are each full name plus, with useSplitter, its split words,
     * and each id keeps the highest weighted score seen over all of them.
     */
    public static List<Type> findMatchTypeInfoForColumnName(String[] columnName, Datatype columnDataType, Datatype columnType, boolean useSplitter, String serviceName, Language language) {
        final Map<Long, Double> IDVSProbability = new HashMap<Long, Double>();
        DataMatchFinderModel keywordBasedUnitTypeFinderModel = getScalarIdentifierModel(serviceName, language);
        if (keywordBasedUnitTypeFinderModel == null) {
            return null;
        }
        TreeDataInterface trieDataDummyImpl = new DataDummyImpl<>();
        DataMatchFinder dataMatchFinder = new DataMatchFinder(keywordBasedUnitTypeFinderModel, trieDataDummyImpl);
        for (String name : columnName) {
            List<String> columnNameWithSplits = new ArrayList<>();
            columnNameWithSplits.add(name);
            if (useSplitter) {
                WordSplitHolder columnNameSplitHolder = WordSplitterUtil.getWordSplit(name, false, serviceName, language);
                String[] splitName = columnNameSplitHolder.getSplitWords();
                columnNameWithSplits.addAll(Arrays.asList(splitName));
            }
            for (String tempName : columnNameWithSplits) {
                DataMatch[] matches = dataMatchFinder.getMatches(tempName, true);
                for (DataMatch<Long> match : matches) {
                    double prob = 0;
                    if (IDVSProbability.containsKey(match.getDataID())) {
                        prob = IDVSProbability.get(match.getDataID());
                    }
                    // An exact score of 1 is weighted to 0.75 and anything else to a quarter of
                    // its value. Example: an id matched at 1.0 and at 0.8 ends at max(0.75, 0.2) =
                    // 0.75. If probabilities stay within 1, a partial match reaches at most 0.25
                    // and never outranks an exact one.
                    if (Double.compare(match.getProbability(), 1) == 0) {
                        double prob1 = match.getProbability() * .75;
                        if (prob1 > prob) {
                            prob = prob1;
                        }
                    } else {
                        double prob1 = match.getProbability() * .25;
                        if (prob1 > prob) {
                            prob = prob1;
                        }
                    }
                    IDVSProbability.put(match.getDataID(), prob);
                }
            }
        }
        // Ties are all kept, so several types can reach removeInvalidMatches.
        List<Long> matches = KeywordBasedUnitTypeIdentifier.getDataIDwithHighProbability(IDVSProbability);
        return removeInvalidMatches(matches, columnDataType, columnType);
    }
    
    /**
     * Returns every id sharing the top score; an empty map gives an empty list. The running best
     * starts at 0, so negative scores are never kept. Example: {1: 0.75, 2: 0.2, 3: 0.75} gives
     * ids 1 and 3, in the map's iteration order.
     */
    public static List<Long> getDataIDwithHighProbability(Map<Long, Double> idvsprob) {
        List<Long> dataIDs = new ArrayList<>();
        double highestProb = 0;
        for (Map.Entry<Long, Double> entry : idvsprob.entrySet()) {
            if (entry.getValue().compareTo(highestProb) > 0) {
                highestProb = entry.getValue();
                dataIDs.clear();
                dataIDs.add(entry.getKey());
            } else if (entry.getValue().compareTo(highestProb) == 0) {
                dataIDs.add(entry.getKey());
            }
        }
        return dataIDs;
    }

    /**
     * Ids with no registered pair are logged by getPredictedValueByKey and skipped.
     */
    public static List<Type> removeInvalidMatches(List<Long> matches, Datatype datatype, Datatype columnBaseType) {
        // Keyed by the position from getValidTypePosition, so types come out lowest position
        // first. A later type with the same position replaces the earlier one. Types whose
        // datatypes don't fit are left out.
        Map<Integer, Type> sortedTypes = new TreeMap<>();
        List<Type> finalMatches = new ArrayList<Type>(0);
        for (Long match : matches) {
            Pair<Type, Stack<String>> predictedScalarInfo = getPredictedValueByKey(match);
            if (predictedScalarInfo != null) {
                int matchedPosition = getValidTypePosition(predictedScalarInfo.getSecond(), datatype, columnBaseType);
                if (matchedPosition >= 0) {
                    sortedTypes.put(matchedPosition, predictedScalarInfo.getFirst());
                }
            }
        }
        finalMatches.addAll(sortedTypes.values());
        return finalMatches;
    }

    public static Pair<Type, Stack<String>> getPredictedValueByKey(long id) {
        if (!predictedValueKey.containsKey(id)) {
            LOGGER.log(Level.SEVERE, "Matching id not found for particular type");
            return null;
        }
        return predictedValueKey.getVal(id);
    }

    /**
     * The two-argument search pops entries, so each call gets its own clone and the stored stack
     * stays intact. The original type must be supported, and the predicted type wins only when it
     * sits strictly nearer the top. Example: with A, B, C popped in that order, predicted A and
     * original C give 0, while predicted C and original B give 1.
     */
    private static int getValidTypePosition(Stack<String> supportedTypes, Datatype predictedDatatype, Datatype originalType) {
        int predictedDataTypePosition = getValidTypePosition((Stack<String>) supportedTypes.clone(), predictedDatatype);
        int originalDataTypePosition = getValidTypePosition((Stack<String>) supportedTypes.clone(), originalType);
        if (originalDataTypePosition >= 0) {
            if (predictedDataTypePosition >= 0 && predictedDataTypePosition < originalDataTypePosition) {
                return predictedDataTypePosition;
            } else {
                return originalDataTypePosition;
            }
        }
        return -1;
    }
    /**
     * Positions count pops from the top, so 0 is the last element pushed; -1 when no entry names
     * the datatype.
     */
    private static int getValidTypePosition(Stack<String> supportedTypes, Datatype dataType) {
        int i = 0;
        while (!supportedTypes.empty()) {
            String supportedType = supportedTypes.pop();
            if (isValid(supportedType, dataType)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Datatype.valueOf throws for a name that is no constant, and a null dataType throws on
     * equals; both are caught and count as not valid.
     */
    private static boolean isValid(String supportedType, Datatype dataType) {
        try {
            if (!dataType.equals(Datatype.valueOf(supportedType))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * A null language falls back to English before the key is built; a missing model gives null,
     * and so does any exception, after it is logged.
     */
    private static DataMatchFinderModel getScalarIdentifierModel(String serviceName, Language language) {
        try {
            if (language == null) {
                language = Language.ENGLISH;
            }
            String modelKey = ScalarIdentifierEngineUtil.getModelKey(serviceName, language);
            return languageVsKeywordBasedUnitTypeFinderModel.get(modelKey);
        } catch (Exception e) {
            String exceptionMsg = "Exception occurred while fetching language specific Scalar Identifier model for the language "+ language.getValue();
            LOGGER.log(Level.SEVERE, exceptionMsg, e);
        }
        return null;
    }
}
