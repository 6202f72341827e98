/*
 * Turns a free-text criterion into a TranslationQueryDetails. A sub-engine is picked from the
 * TranslationType, and the text is tokenized, standardized and re-split. Named-entity spans come
 * from an NER model plus a type dictionary, and a chunker groups them; the sub-engine then builds
 * the result from tokens and spans, and a set plugin adds plugin filters. Static state (base path,
 * properties map, models) must be loaded once through loadTranslationModels before translating.
 * Per-call state (date property, service, language) is put in TranslationThreadLocal at the start
 * of each translate and cleared in its finally block.
 */
package com.zoho.nlp.translation;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.threadlocal.TranslationThreadLocal;
import com.zoho.nlp.tokenizer.NewTokenizer;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.tokenizer.TokenizerModelHandler;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.TraceManager;
import com.zoho.nlp.translation.core.AggregateNamedEntityRecognizer;
import com.zoho.nlp.translation.core.Chunker;
import com.zoho.nlp.translation.core.DictionaryHandler;
import com.zoho.nlp.translation.core.NumericCriteriaVariablesHolder;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.model.ModelHandler;
import com.zoho.nlp.translation.model.TranslationModelUtil;
import com.zoho.nlp.translation.plugin.PluginFilter;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.date.QueryStandardizer;
import com.zoho.nlp.translation.translator.date.util.DateCriteriaRefiner;
import com.zoho.nlp.translation.translator.datedetector.DateDetector;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.namefind.RegexNameFinder;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.Span;

/**
 * An instance keeps the caller's plugin, date property and dictionary file names. Each translate
 * call creates a new sub-engine, so nothing from one query's parse is kept on the instance.
 */
public class TranslationEngine {

    /**
     * Each value maps to one sub-engine in getTranslationSubEngine. Only DATE_CRITERIA,
     * NUMERIC_CRITERIA and TOP_BOTTOM_CRITERIA have a dictionary in getDict; the other three get
     * null.
     */
    public enum TranslationType {

        DATE_CRITERIA, NUMERIC_CRITERIA, TOP_BOTTOM_CRITERIA, STRING_CRITERIA, MULTI_DATE_CRITERIA, MULTI_CRITERIA
    }

    /**
     * Filled once by addNLPProperties, with dots in keys replaced by underscores. While it is
     * null, loadTranslationModelsUsingTransProp loads no models.
     */
    public static Map<String, String> translationPropertiesMap = null;
    /**
     * Directory that loadTranslationProperties resolves the properties file name against. It is
     * overwritten by every loadTranslationModels(basePath, ...) call.
     */
    public static String basePath = null;
    private TranslationPlugin.ZohoPlugin zohoPlugin;
    /**
     * Null unless the seven-argument calendar constructor sets them. They are passed as they stand
     * to DictionaryHandler for both the dictionaries and the regex name finders.
     */
    private String dateDictFile, numericDictFile, topBottomDictFile;

    /**
     * Null for the no-argument and plugin-only constructors. When set, it is handed to
     * TranslationThreadLocal.init and to DatePropertyAPI.getCalendar for the date defaults.
     */
    private DateProperty userDateProperty;

    /**
     * Service and language of the translation, set by the forms that take them; the translators
     * read them from TranslationThreadLocal (through TranslatorsUtil) while it runs.
     */
    private String serviceName;
    /**
     * Both stay on the instance after the call that sets them, so later translate calls without
     * them still use the last service and language given.
     */
    private Language queryLanguage;

    private static final Logger LOGGER = Logger.getLogger(TranslationEngine.class.getName());

    /**
     * Resolves the base path from the WEB-INF directory, then loads models for every translation
     * type.
     */
    public static synchronized void loadTranslationModels() throws Exception {
        loadTranslationModels(TranslationModelUtil.getCanonicalPathToWEBINFDir());
    }

    public static synchronized void loadTranslationModels(String basePath) throws Exception {
        loadTranslationModels(basePath, TranslationType.values());
    }

    /**
     * The order is required: basePath must be set before loadTranslationProperties can find the
     * file, and the map must be filled before models load. The properties are read only while the
     * map is null, so a later call with another base path keeps the first map.
     */
    public static synchronized void loadTranslationModels(String basePath, TranslationType... translationTypes) throws Exception {
        TranslationEngine.basePath = basePath;
        loadTranslationProperties();
        loadTranslationModelsUsingTransProp(translationTypes);
    }

    /**
     * Loads the NER and chunker models for the given types, then both tokenizer models and the
     * date properties. It does all of this only when the properties map exists.
     */
    public static synchronized void loadTranslationModelsUsingTransProp(TranslationType[] translationTypes) throws Exception {
        if (translationPropertiesMap != null) {
            ModelHandler.loadTranslationModels(translationTypes);
            TokenizerModelHandler.loadTokenizerModel();
            TokenizerModelHandler.loadNewTokenizerModel();
            DatePropertyAPI.loadDateProperties();
        }
    }

    /**
     * No plugin and no date property, so no plugin filters are added.
     */
    public TranslationEngine() {
        this(null);
    }

    public TranslationEngine(TranslationPlugin.ZohoPlugin zohoPlugin) {
        this.zohoPlugin = zohoPlugin;
    }

    public TranslationEngine(TranslationPlugin.ZohoPlugin zohoPlugin, DateProperty userDateProperty) {
        this.zohoPlugin = zohoPlugin;
        this.userDateProperty = userDateProperty;
    }
    /**
     * The translation runs on the calling thread, so it traces into that thread's trace manager,
     * which is the one the caller passes.
     */
    public TranslationEngine(TranslationPlugin.ZohoPlugin zohoPlugin, DateProperty userDateProperty, TraceManager traceManager) {
        this(zohoPlugin, userDateProperty);
    }

    /**
     * The calendar is cloned so the caller's calendar keeps its own week settings. Calendar
     * numbers days from SUNDAY = 1, so SUNDAY.plus(firstDay - 1) converts to DayOfWeek:
     * Calendar.MONDAY (2) gives SUNDAY.plus(1) = MONDAY. The minimal days in the first week carry
     * over unchanged.
     */
    public TranslationEngine(Calendar calendar, Locale locale, int weekStartDay, int minimumDaysInFirstWeek) {
        Calendar clonedCalendar = (Calendar) calendar.clone();
        clonedCalendar.setFirstDayOfWeek(weekStartDay);
        clonedCalendar.setMinimalDaysInFirstWeek(minimumDaysInFirstWeek);
        this.zohoPlugin = null;
        this.userDateProperty = new DateProperty(clonedCalendar.getTimeZone(), locale, WeekFields.of(DayOfWeek.SUNDAY.plus(clonedCalendar.getFirstDayOfWeek() - 1), clonedCalendar.getMinimalDaysInFirstWeek()));
    }

    /**
     * Same date property as the four-argument form, plus per-instance dictionary files for the
     * date, numeric and top/bottom types.
     */
    public TranslationEngine(Calendar calendar, Locale locale, int weekStartDay, int minimumDaysInFirstWeek, String dateDictionaryFile, String numericDictionaryFile, String topBottomDictFile) {
        Calendar clonedCalendar = (Calendar) calendar.clone();
        clonedCalendar.setFirstDayOfWeek(weekStartDay);
        clonedCalendar.setMinimalDaysInFirstWeek(minimumDaysInFirstWeek);
        this.zohoPlugin = null;
        this.userDateProperty = new DateProperty(clonedCalendar.getTimeZone(), locale, WeekFields.of(DayOfWeek.SUNDAY.plus(clonedCalendar.getFirstDayOfWeek() - 1), clonedCalendar.getMinimalDaysInFirstWeek()));
        this.dateDictFile = dateDictionaryFile;
        this.numericDictFile = numericDictionaryFile;
        this.topBottomDictFile = topBottomDictFile;
    }

    /**
     * useDefaults is unboxed, so it must not be null. The date defaults are applied with the
     * calendar DatePropertyAPI gives for this engine's date property.
     */
    public TranslationQueryDetails translate(String rawCriteria, TranslationType translationType, Boolean useDefaults) throws IOException, Exception {
        // The six-argument form runs the whole pipeline and returns null on any failure. The
        // defaults step only rewrites the criterion of a non-null result.
        TranslationQueryDetails transaltionQueryDetails = this.translate(rawCriteria, translationType, null, null, null, null);
        if (useDefaults && transaltionQueryDetails != null) {
            StandardCriteria modifiedCriteriaUsingDefaults = TranslatorsUtil.translateDateCriteriaUsingDefaults(transaltionQueryDetails.getCriteria(), DatePropertyAPI.getCalendar(userDateProperty));
            transaltionQueryDetails.setCriteria(modifiedCriteriaUsingDefaults);
        }
        return transaltionQueryDetails;
    }

    /**
     * Translates for one service and language: their dictionaries, variables and patterns are
     * used.
     */
    public TranslationQueryDetails translate(String rawCriteria, TranslationType translationType, String serviceName, Language queryLanguage) {
        this.serviceName = serviceName;
        this.queryLanguage = queryLanguage;
        return translate(rawCriteria, translationType);
    }

    public TranslationQueryDetails translate(String rawCriteria, TranslationType translationType, Boolean useDefaults, String serviceName, Language queryLanguage) throws IOException, Exception {
        this.serviceName = serviceName;
        this.queryLanguage = queryLanguage;
        return translate(rawCriteria, translationType, useDefaults);
    }

    /**
     * The caller's NER model and chunker model replace the loaded ones for this call. Spans are
     * still computed.
     */
    public TranslationQueryDetails translate(String rawCriteria, TranslationType translationType, TokenNameFinderModel tokenNameFinder, ChunkerModel chunkerModel, Boolean useDefaults) throws IOException, Exception {
        TranslationQueryDetails transaltionQueryDetails = this.translate(rawCriteria, translationType, null, null, tokenNameFinder, chunkerModel);
        if (useDefaults) {
            StandardCriteria modifiedCriteriaUsingDefaults = TranslatorsUtil.translateDateCriteriaUsingDefaults(transaltionQueryDetails.getCriteria(), DatePropertyAPI.getCalendar(userDateProperty));
            transaltionQueryDetails.setCriteria(modifiedCriteriaUsingDefaults);
        }
        return transaltionQueryDetails;
    }

    /**
     * Caller-supplied NER and chunk spans skip both recognition steps. They must index the tokens
     * that the six-argument form derives from the standardized text.
     */
    public TranslationQueryDetails translate(String rawCriteria, TranslationType translationType, Span[] namedEntitySpans, Span[] groupEntitySpans, Boolean useDefaults) throws IOException, Exception {
        TranslationQueryDetails transaltionQueryDetails = this.translate(rawCriteria, translationType, namedEntitySpans, groupEntitySpans, null, null);
        if (useDefaults) {
            StandardCriteria modifiedCriteriaUsingDefaults = TranslatorsUtil.translateDateCriteriaUsingDefaults(transaltionQueryDetails.getCriteria(), DatePropertyAPI.getCalendar(userDateProperty));
            transaltionQueryDetails.setCriteria(modifiedCriteriaUsingDefaults);
        }
        return transaltionQueryDetails;
    }

    /**
     * The caller has already tokenized the text, so the String[] form is used with no tokenizer
     * model.
     */
    public TranslationQueryDetails translate(String[] rawCriteriaTokens, TranslationType translationType, Span[] namedEntitySpans, Span[] groupEntitySpans, Boolean useDefaults) throws IOException, Exception {
        TranslationQueryDetails transaltionQueryDetails = this.translate(rawCriteriaTokens, translationType, namedEntitySpans, groupEntitySpans, null, null, null);
        if (useDefaults) {
            StandardCriteria modifiedCriteriaUsingDefaults = TranslatorsUtil.translateDateCriteriaUsingDefaults(transaltionQueryDetails.getCriteria(), DatePropertyAPI.getCalendar(userDateProperty));
            transaltionQueryDetails.setCriteria(modifiedCriteriaUsingDefaults);
        }
        return transaltionQueryDetails;
    }

    /***
     * This method doesn't do pre-processing like smartTemporal or smart numeric.
     * Hence POS and spans may not generate perfectly
     */
    public Span[] getNERSpans(String rawCriteria, TranslationType translationType) throws IOException, Exception {
        // Standardizes the raw text and then tokenizes it, the reverse of translate's order. The
        // thread-local state is not initialized, and passing null uses the loaded NER model for
        // the sub-engine's key.
        AbstractEngine subEngine = getTranslationSubEngine(translationType);
        String standardizedCriteria = getStandardizedCriteria(subEngine, rawCriteria);
        String[] tokens = getTokens(standardizedCriteria, subEngine);
        getQueryUsingTokens(tokens);
        String nlpModelKey = subEngine.getNLPCriteriaModel();
        LOGGER.log(Level.FINER, "nlpMdoelKey =" + nlpModelKey);
        Span[] tranNERSpans = getNERSpans(tokens, nlpModelKey, getDict(translationType), null);
        return tranNERSpans;
    }

    public TranslationQueryDetails translate(String rawCriteria, TranslationType translationType, Span[] namedEntitySpans, Span[] groupEntitySpans, TokenNameFinderModel tokenNameFinder, ChunkerModel chunkerModel) {
        // The start time is taken outside the try so the finally block can record the elapsed
        // milliseconds on every exit path.
        Long translateStartTime = System.currentTimeMillis();
        try {
            // Must run first: the standardizer and translators read the date property, service and
            // language from the thread local.
            initThreadLocal();
            NLPTracer.startMethodAction("TranslationEngine.translate", new StringTrace(rawCriteria));
            AbstractEngine subEngine = getTranslationSubEngine(translationType);
            // A null type gives a null sub-engine. This returns before any use of it, and the
            // finally block still cleans up and records stats.
            if (translationType == null) {
                return null;
            }
            // The raw text is tokenized and rejoined with single spaces, then standardized
            // (lowercased, helper string in front). It is then split again on single spaces, so
            // later spans index the words of the standardized string.
            String[] tokens = getTokens(rawCriteria, subEngine);
            String queryFromTokens = getQueryUsingTokens(tokens);
            String standardizedCriteria = getStandardizedCriteria(subEngine, queryFromTokens);
            tokens = standardizedCriteria.split(" ");
            queryFromTokens = standardizedCriteria;
            String nlpModelKey = subEngine.getNLPCriteriaModel();
            NLPTracer.addMessageAction("TranslationEngine.translate", new StringTrace("nlpMdoelKey =" + nlpModelKey));
            Span[] tranNERSpans;
            // The dictionary depends on the type and is null for the string and multi types.
            // Supplied spans bypass both dictionary and model.
            if (namedEntitySpans == null) {
                HashMap<DictionaryNameFinder, Double> dictionary = getDict(translationType);
                queryFromTokens = getQueryUsingTokens(tokens);
                tranNERSpans = getNERSpans(tokens, nlpModelKey, dictionary, tokenNameFinder);
            } else {
                tranNERSpans = namedEntitySpans;
            }
            NLPTracer.addMessageAction("TranslationEngine.translate", new StringTrace("ner spans " + getLoggerString(tranNERSpans, tokens)));
            Span[] transChunkSpans;
            if (groupEntitySpans == null) {
                // The chunker groups tokens using the NER spans, so it needs the spans chosen just
                // above.
                transChunkSpans = getChunkSpans(tokens, tranNERSpans, nlpModelKey, chunkerModel, translationType);
            } else {
                transChunkSpans = groupEntitySpans;
            }
            NLPTracer.addMessageAction("TranslationEngine.translate", new StringTrace("chunk spans " + getLoggerString(transChunkSpans, tokens)));
            // Only the date_criteria model key gets the smart temporal pass. If it changed the
            // query, the query, tokens, NER spans and chunk spans are all replaced together, so
            // the spans keep indexing the new tokens.
            if (nlpModelKey.equals("date_criteria")) {
                SmartTemporalEntityPreProcessor smartTemporalEntityPreProcessor = new SmartTemporalEntityPreProcessor();
                smartTemporalEntityPreProcessor.preProcessNERandChunkSpans(queryFromTokens, tranNERSpans, transChunkSpans, getDict(translationType), nlpModelKey,
                        tokenNameFinder, chunkerModel, translationType);
                if (smartTemporalEntityPreProcessor.isOriginalQueryChanged()) {
                    queryFromTokens = smartTemporalEntityPreProcessor.getQueryFromTokens();
                    tranNERSpans = smartTemporalEntityPreProcessor.getTranNERSpans();
                    tokens = smartTemporalEntityPreProcessor.getTokens();
                    transChunkSpans = smartTemporalEntityPreProcessor.getTransChunkSpans();

                }
            }
            // The sub-engine receives the raw text, the standardized text, the rejoined query, the
            // tokens and both span arrays.
            TranslationQueryDetails translationQueryDetails = subEngine.getTranslationQueryDetials(rawCriteria, standardizedCriteria, queryFromTokens, tokens, tranNERSpans, transChunkSpans);
            // Adds plugin filters to the result when a plugin was given; otherwise the result
            // passes through unchanged.
            translationQueryDetails = pluginTranslation(zohoPlugin, translationQueryDetails);
            StandardCriteria transCriteria = translationQueryDetails.getCriteria();
            String criteriaInStringFormat = null;
            if (transCriteria != null) {
                criteriaInStringFormat = transCriteria.toString();
            }
            return translationQueryDetails;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while translating the criteria", e);
            return null;
        } finally {
            // The thread-local state is cleared here so the next translation on this thread starts
            // empty. The method trace is then closed and the elapsed time recorded.
            Long translateEndTime = System.currentTimeMillis();
            TranslationThreadLocal.cleanAll();
            NLPTracer.endMethodAction("TranslationEngine.translate", new StringTrace(""));
            NLPTracer.updateStats("TranslationEngine.translate", new LongStats(translateEndTime - translateStartTime, Boolean.TRUE));
        }
    }

    public TranslationQueryDetails translate(String[] rawCriteriaTokens, TranslationType translationType, Span[] namedEntitySpans, Span[] groupEntitySpans, TokenNameFinderModel tokenNameFinder, ChunkerModel chunkerModel,
                                             TokenizerModel tokenizerModel) throws IOException, Exception {
        // The caller's tokens are used as given; the standardized text is built only to pass to
        // the sub-engine, and there is no smart temporal pass.
        try {
            initThreadLocal();
            AbstractEngine subEngine = getTranslationSubEngine(translationType);
            if (subEngine == null) {
                return null;
            }
            // Each token is written with a space before it, and substring(1) drops the leading
            // one. An empty token array makes substring(1) throw, which the catch turns into null.
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < rawCriteriaTokens.length; i++) {
                stringBuffer.append(" ").append(rawCriteriaTokens[i]);
            }
            String standardizedCriteria = getStandardizedCriteria(subEngine, stringBuffer.toString().substring(1));
            String queryFromTokens = getQueryUsingTokens(rawCriteriaTokens);
            String nlpModelKey = subEngine.getNLPCriteriaModel();
            NLPTracer.addMessageAction("TranslationEngine.translate", new StringTrace("nlpMdoelKey =" + nlpModelKey));
            Span[] tranNERSpans;
            if (namedEntitySpans == null) {
                HashMap<DictionaryNameFinder, Double> dictionary = getDict(translationType);
                tranNERSpans = getNERSpans(rawCriteriaTokens, nlpModelKey, dictionary, tokenNameFinder);
            } else {
                tranNERSpans = namedEntitySpans;
            }
            NLPTracer.addMessageAction("TranslationEngine.translate", new StringTrace("ner spans " + getLoggerString(tranNERSpans, rawCriteriaTokens)));
            Span[] transChunkSpans;
            if (groupEntitySpans == null) {
                transChunkSpans = getChunkSpans(rawCriteriaTokens, tranNERSpans, nlpModelKey, chunkerModel, translationType);
            } else {
                transChunkSpans = groupEntitySpans;
            }
            NLPTracer.addMessageAction("TranslationEngine.translate", new StringTrace("chunk spans " + getLoggerString(transChunkSpans, rawCriteriaTokens)));
            // The standardized string is passed both as the raw and as the standardized criterion.
            TranslationQueryDetails translationQueryDetails = subEngine.getTranslationQueryDetials(standardizedCriteria, standardizedCriteria, queryFromTokens, rawCriteriaTokens, tranNERSpans, transChunkSpans);
            translationQueryDetails = pluginTranslation(zohoPlugin, translationQueryDetails);
            return translationQueryDetails;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while translating the criteria", e);
            return null;
        } finally {
            // Clears the thread-local state on every exit; this form records no trace stats.
            TranslationThreadLocal.cleanAll();
        }
    }

    /**
     * Clears what an earlier translation left on this thread and sets this one's date property,
     * service and language.
     */
    private void initThreadLocal() {
        TranslationThreadLocal.init(userDateProperty);
        TranslationThreadLocal.setServiceName(serviceName);
        TranslationThreadLocal.setQueryLanguage(queryLanguage);
    }

    /**
     * A null type makes the switch throw a NullPointerException. The three dictionary-backed types
     * each read their instance file name.
     */
    private HashMap<DictionaryNameFinder, Double> getDict(TranslationType translationType) throws Exception {
        switch (translationType) {
            case DATE_CRITERIA:
                return DictionaryHandler.getDateCriteriaDictionary(dateDictFile);
            case NUMERIC_CRITERIA:
                return DictionaryHandler.getNumericCriteriaDictionary(numericDictFile);
            case TOP_BOTTOM_CRITERIA:
                return DictionaryHandler.getTopBotCriteriaDictionary(topBottomDictFile);
            default:
                return null;
        }
    }

    public TranslationQueryDetails translate(String rawCriteria, TranslationType translationType) {
        return translate(rawCriteria, translationType, null, null, null, null);
    }

    /**
     * A new sub-engine is made on each call. A null type returns null; the default branch cannot
     * be reached with the six current values.
     */
    public AbstractEngine getTranslationSubEngine(TranslationType translationType) {
        if (translationType != null) {
            switch (translationType) {
                case DATE_CRITERIA:
                    return new TemporalEngine();
                case NUMERIC_CRITERIA:
                    return new NumericEngine();
                case TOP_BOTTOM_CRITERIA:
                    return new TopBottomEngine();
                case STRING_CRITERIA:
                    return new StringEngine();
                case MULTI_DATE_CRITERIA:
                    return new MultiDateCriteriaEngine();
                case MULTI_CRITERIA:
                    return new MultiCriteriaEngine();
                default:
                    throw new IllegalArgumentException("No Engine for that translationType");
            }
        }
        return null;
    }

    /**
     * The temporal engine first gets getStdRawCriteria. The date, numeric and top/bottom engines
     * each run QueryStandardizer with their own regex name finder. Every engine's result then has
     * the helper string put in front and is trimmed and lowercased.
     */
    public String getStandardizedCriteria(AbstractEngine subEngine, String rawCriteria) throws Exception {
        String helperString = subEngine.getHelperString();
        if (subEngine instanceof TemporalEngine) {
            rawCriteria = getStdRawCriteria(rawCriteria);
            RegexNameFinder dateNameFinder = DictionaryHandler.getDateCriteriaNameFinder(dateDictFile);
            rawCriteria = QueryStandardizer.getStandardizedQuery(rawCriteria, dateNameFinder);
        } else if (subEngine instanceof NumericEngine) {
            RegexNameFinder numericNameFinder = DictionaryHandler.getNumericCriteriaNameFinder(numericDictFile);
            rawCriteria = QueryStandardizer.getStandardizedQuery(rawCriteria, numericNameFinder);
        } else if (subEngine instanceof TopBottomEngine) {
            RegexNameFinder topBottomNameFinder = DictionaryHandler.getTopBottomCriteriaNameFinder(topBottomDictFile);
            rawCriteria = QueryStandardizer.getStandardizedQuery(rawCriteria, topBottomNameFinder);
        }
        String modifiedSentence = helperString + " " + rawCriteria;
        String stdSent = modifiedSentence.trim();
        stdSent = stdSent.toLowerCase();
        return stdSent;
    }

    /**
     * Without a sub-engine the decimal-separator branch never applies, so this always runs the
     * plain tokenizer.
     */
    public String[] getTokens(String stdSent) throws IOException {
        return getTokens(stdSent, null);
    }

    public String[] getTokens(String stdSent, AbstractEngine subEngine) throws IOException {
        try {
            Tokenizer tokenizer = new NewTokenizer();
            NumericCriteriaVariablesHolder holder = NumericCriteriaVariablesHolder.getInstance();
            String decimalSeparator = holder == null ? null : holder.getDecimalSeparator();
            // The holder may be null, and a "." separator keeps the plain path. Only a numeric
            // engine with another separator splits on whitespace first.
            if (subEngine instanceof NumericEngine && decimalSeparator != null && !decimalSeparator.equals(".")) {
                // The model knows a comma in a number only before three digits and cuts "1,5" into
                // "1" ",5": in a numeric criterion a word holding a number of the numeric variables
                // XML's decimal separator stays whole.
                String decimalNumber = ".*\\d" + Pattern.quote(decimalSeparator) + "\\d.*";
                List<String> tokens = new ArrayList<>();
                for (String word : stdSent.split("\\s+")) {
                    tokens.addAll(word.matches(decimalNumber) ? Arrays.asList(word) : Arrays.asList(tokenizer.tokenizeME(word)));
                }
                return tokens.toArray(new String[tokens.size()]);
            }
            return tokenizer.tokenizeME(stdSent);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while tokenizing the query", e);
            return stdSent.split(" ");
        }
    }

    /**
     * For dates, the spans typed datecriteria are found in the whole input, and each refined
     * phrase is translated on its own. Every other type is translated once. Failed translations
     * appear as null entries in the array.
     */
    public TranslationQueryDetails[] parse(String inpQuery, TranslationType type) {
        List<TranslationQueryDetails> queryDetailsList = new ArrayList<>();
        switch (type) {
            case DATE_CRITERIA:
                NewTokenizer tokenizer = new NewTokenizer();
                String[] tokens = tokenizer.tokenizeME(inpQuery);
                Span[] nerSpans = DateDetector.detectDates(tokens);
                List<String> inputs = new ArrayList<>();
                for (Span tag : nerSpans) {
                    if (tag.getType().equals("datecriteria")) {
                        // Span ends are exclusive, like subList: a span [1,3) over
                        // ["sales","last","week"] gives "last week".
                        String dateCriteriaStr = String.join(" ", Arrays.asList(tokens).subList(tag.getStart(), tag.getEnd()));
                        inputs.add(dateCriteriaStr);
                    }
                }
                String[] inputArr = inputs.toArray(new String[inputs.size()]);
                inputArr = DateCriteriaRefiner.getRefinedSentences(inputArr);
                for (String inp : inputArr) {
                    queryDetailsList.add(translate(inp, type));
                }
                break;
            default:
                queryDetailsList.add(translate(inpQuery, type));
                break;
        }
        return queryDetailsList.toArray(new TranslationQueryDetails[queryDetailsList.size()]);
    }

    /**
     * Joins tokens with single spaces and trims the trailing one; an empty array gives an empty
     * string.
     */
    private String getQueryUsingTokens(String[] tokens) {
        StringBuilder builder = new StringBuilder();
        for (String token : tokens) {
            builder.append(token).append(" ");
        }
        String sentence = builder.toString();
        sentence = sentence.trim();
        return sentence;
    }

    /**
     * A supplied model replaces the loaded one for the key. The dictionary may be null for types
     * without one.
     */
    private Span[] getNERSpans(String[] tokens, String nlpModelKey, HashMap<DictionaryNameFinder, Double> dictionary, TokenNameFinderModel tokenNameFinder) throws IOException {
        AggregateNamedEntityRecognizer namedEntityRecognizer = new AggregateNamedEntityRecognizer();
        Span[] namedEntitySpan = null;
        if (tokenNameFinder == null) {
            namedEntitySpan = namedEntityRecognizer.find(ModelHandler.getNERModel(nlpModelKey), dictionary, tokens);
        } else {
            namedEntitySpan = namedEntityRecognizer.find(tokenNameFinder, dictionary, tokens);
        }
        return namedEntitySpan;
    }

    /**
     * Lowercasing first lets "A.M" and "P.M" match too, so "10 P.M" becomes "10 pm". A dash or en
     * dash between two years, two dd/mm/yyyy dates or two months is spaced as the dictionary reads a
     * range ("2020-2023" as "2020 - 2023"): the tokenizer keeps such a word whole, or cuts it at one
     * side only ("august –october").
     */
    private String getStdRawCriteria(String rawCriteria) {
        rawCriteria = rawCriteria.toLowerCase();
        // "a.m." is replaced before "a.m" so its trailing dot is consumed. In the other order, "10
        // a.m." would become "10 am." with the dot left behind.
        String cleanRawCriteria = rawCriteria.replaceAll("a\\.m\\.", "am");
        cleanRawCriteria = cleanRawCriteria.replaceAll("a\\.m", "am");
        cleanRawCriteria = cleanRawCriteria.replaceAll("p\\.m\\.", "pm");
        cleanRawCriteria = cleanRawCriteria.replaceAll("p\\.m", "pm");
        // Optional suffixes let short and long month names match: "sep", "sept" and "september",
        // or "jun" and "june".
        String month = "(jan(uary)?|feb(ruary)?|mar(ch)?|apr(il)?|may|june?|july?|aug(ust)?|sept?(ember)?|oct(ober)?|nov(ember)?|dec(ember)?)";
        for (String date : new String[]{"\\d{4}", "\\d{1,2}/\\d{1,2}/\\d{4}", month}) {
            // The lookbehind and lookahead leave both dates untouched and replace only the dash
            // with its optional single spaces. "aug–oct" becomes "aug - oct", but a dash with two
            // spaces on one side is not matched.
            cleanRawCriteria = cleanRawCriteria.replaceAll("(?<=\\b" + date + ")\\s?[-\u2013]\\s?(?=" + date + "\\b)", " - ");
        }
        return cleanRawCriteria;
    }

    /**
     * Model keys without a chunker model give an empty span array, so chunking is optional.
     */
    private Span[] getChunkSpans(String[] tokens, Span[] namedEntitySpans,
                                 String nlpModelKey, ChunkerModel chunkerModel, TranslationType transaltionType) throws IOException, Exception {
        if (chunkerModel == null) {
            chunkerModel = ModelHandler.getChunkerModel(nlpModelKey);
        }
        if (chunkerModel == null) {
            return new Span[0];
        }
        // The date, numeric, top/bottom and multi-date types use ChunkerImpl with the resolved
        // model. The string and multi types use Chunker with the model loaded for the key.
        if (transaltionType == TranslationType.DATE_CRITERIA || transaltionType == TranslationType.NUMERIC_CRITERIA
                || transaltionType == TranslationType.TOP_BOTTOM_CRITERIA || transaltionType == TranslationType.MULTI_DATE_CRITERIA) {
            ChunkerImpl chunkerImpl = new ChunkerImpl();
            return chunkerImpl.chunk(tokens, namedEntitySpans, chunkerModel);
        } else {
            Chunker chunker = new Chunker();
            return chunker.chunk(ModelHandler.getChunkerModel(nlpModelKey), tokens, namedEntitySpans);
        }

    }

    /**
     * The plugin turns the translated criterion into plugin filters, using the time zone and
     * locale from DatePropertyAPI, and adds them to the same result object.
     */
    public TranslationQueryDetails pluginTranslation(TranslationPlugin.ZohoPlugin zohoPlugin, TranslationQueryDetails translationQueryDetails) {
        if (zohoPlugin != null) {
            TranslationPlugin translationPlugin = new TranslationPlugin();
            PluginFilter[] pluginFilters = translationPlugin.transformFilter(zohoPlugin, translationQueryDetails.getCriteria(), DatePropertyAPI.getTimezone(), DatePropertyAPI.getLocale());
            translationQueryDetails.addPluginFilters(pluginFilters);
        }
        return translationQueryDetails;
    }

    private static String getLoggerString(Span[] spanArr, String[] tokens) {
        return "";
    }

    /**
     * Returns the file's non-empty lines in order.
     */
    private static String[] readFileContents(String file) throws FileNotFoundException, IOException {
        List<String> fileContents = new ArrayList<>();
        File dataFile = new File(file);
        BufferedReader br = new BufferedReader(new FileReader(dataFile));
        String line;
        while ((line = br.readLine()) != null) {
            if (!line.isEmpty()) {
                fileContents.add(line);
            }
        }
        br.close();
        return fileContents.toArray(new String[fileContents.size()]);
    }

    /**
     * Reads the file only when no map exists and a base path is set; a missing file throws with
     * its name. Once the map is filled, later calls do nothing.
     */
    private static synchronized void loadTranslationProperties() throws Exception {
        if (translationPropertiesMap == null && basePath != null) {
            String razPropertiesFilePath = TranslationModelUtil.getFullPath(TranslationModelUtil.getTranslationPropertiesFileName(), basePath);
            File file = new File(razPropertiesFilePath);
            if (!file.exists()) {
                throw new Exception("Unable to find the " + TranslationModelUtil.getTranslationPropertiesFileName() + " File");
            }
            if (razPropertiesFilePath != null) {
                String[] razProperties = readFileContents(razPropertiesFilePath);
                addNLPProperties(razProperties);
            }
        }
    }

    /**
     * Keeps only lines with exactly one "=": "a.b=c" is stored as a_b -> c. "key=" and "k=v=w" are
     * skipped because split gives one or three parts. A repeated key keeps its last value.
     */
    private static synchronized void addNLPProperties(String[] values) {
        if (translationPropertiesMap == null) {
            translationPropertiesMap = new HashMap<>();
            if (values != null) {
                for (String value : values) {
                    if (value != null && (!value.isEmpty())) {
                        String[] keyValues = value.split("=");
                        if (keyValues.length == 2) {
                            keyValues[0] = keyValues[0].replace(".", "_");
                            translationPropertiesMap.put(keyValues[0], keyValues[1]);
                        }
                    }
                }
            }

        }
    }
}
