package com.zoho.nlp.raz;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreConfigurations;
import com.zoho.nlp.accentnormalizer.AccentNormalizerFactory;
import com.zoho.nlp.accentnormalizer.AccentNormalizerInterface;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.chunker.ChunkerProp;
import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.Annotation;
import com.zoho.nlp.machinetranslation.core.MachineTranslationInterface;
import com.zoho.nlp.machinetranslation.core.SentenceDetailsHolder;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.machinetranslation.langdetect.LanguageDetectionInterface;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ner.NERAdditionalInformation;
import com.zoho.nlp.querydetails.POSDataHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.chunker.Chunker;
import com.zoho.nlp.raz.chunker.ChunkerFactory;
import com.zoho.nlp.raz.chunker.ChunkerModelTypeProvider;
import com.zoho.nlp.raz.chunker.ChunkerRulesImpl;
import com.zoho.nlp.raz.chunker.ChunkerRulesImplFactory;
import com.zoho.nlp.raz.confusion.RAZResolveConfusionsImpl;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.machinetranslation.RAZMachineTranslationEngine;
import com.zoho.nlp.raz.machinetranslation.langdetect.JSONLanguageDetection;
import com.zoho.nlp.raz.ner.RAZNER;
import com.zoho.nlp.raz.ner.RAZNERInterpreter;
import com.zoho.nlp.raz.pos.RAZPOSEntitesExtractor;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.querydetails.RAZQueryDetailsExtractor;
import com.zoho.nlp.raz.resource.models.RAZModelsLoader;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.standardizer.NLPStandardizer;
import com.zoho.nlp.stemmer.SnowballStemmer;
import com.zoho.nlp.stemmer.Stemmer;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.tokenizer.TokenizerRulesFactory;
import com.zoho.nlp.util.NLPUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

import org.json.JSONObject;

/**
 * The RAZ Core implementation
 *
 */
public class RAZCoreImpl implements NLPCoreAPI {

    /**
     * The only collaborator kept across calls. Every other stage builds a fresh helper per call.
     */
    private RAZNERInterpreter interpreter;
    /**
     * Both constructors assign this, from NLPUtil at construction time. stem, tokenize
     * and getPOSTags use it instead of any per-call language.
     */
    private Language language;

    public RAZCoreImpl() {
        // The delegating call must come first, so the language is assigned after the interpreter
        // is set.
        this(new RAZNERInterpreter());
        language = NLPUtil.getQueryLanguage();
    }

    /**
     * Lets a caller supply the NER interpreter used by interpretNERTags.
     */
    public RAZCoreImpl(RAZNERInterpreter interpreter) {
        this.interpreter = interpreter;
        this.language = NLPUtil.getQueryLanguage();
    }

    /**
     * Standardizes the query using RAZ Standardization engine
     *
     * @param query The user query
     * @return The standardized query
     */
    @Override
    public String standardize(String query) {
        return NLPStandardizer.standardize(query);
    }

    /**
     * Stems the query using the stemmer
     *
     * @param query The user query
     * @return the stemmed query
     */
    @Override
    public String stem(String query) {
        Stemmer stemmer = new SnowballStemmer(language);
        return stemmer.stem(query);
    }

    /**
     * Tokenizes the query using the RAZ Tokenizer
     *
     * @param query The user query
     * @param dictSpans Spans where the dictionary documents were found
     *
     * @return The tokenized query
     */
    @Override
    public String[] tokenize(String query, Span[] dictSpans) {
        // Tokenizer rules are chosen per language and service name. The query and dictSpans go to
        // the factory, and the service name is read again for tokenize.
        Tokenizer tokenizer = TokenizerRulesFactory.getInstance(language, NLPUtil.getServiceName(), query, dictSpans);
        return tokenizer.tokenize(NLPUtil.getServiceName());
    }

    /**
     * get the NER Spans from NER Tokens
     *
     * @param nerSpansMap NER spans grouped by key
     * @return the NER spans
     */
    @Override
    public Span[] getNERSpans(Map<Integer, Span[]> nerSpansMap) {
        RAZNER razNER = new RAZNER();
        return razNER.getNERSpans(nerSpansMap);
    }

    @Override
    public Span[] resolveNERConflicts(Span[] nerSpans, Span[] dictSpans, Span[] preferredSpans, NERAdditionalInformation additionalInformation) {
        RAZNER razNER = new RAZNER();
        // additionalInformation is not passed on to RAZNER.
        return razNER.resolveConflicts(nerSpans, dictSpans, preferredSpans);
    }

    @Override
    public void resolveConflicts(List<Annotation> annotations) {
        RAZNER razNER = new RAZNER();
        razNER.resolveConflicts(annotations);
    }

    /**
     * Interpret the DB Tokens from the NER token
     *
     * @param tokens The tokenized query
     * @param aggregateNERSpans Spans where the DB Tokens were found
     * @param dictSpans Spans where the dictionaries were found
     * @param nerSpans Spans where NER tokens were found
     * @return The Spans containing the DB
     */
    @Override
    public Span[] interpretNERTags(String[] tokens, Span[] aggregateNERSpans, Span[] dictSpans, Span[] nerSpans, NERAdditionalInformation additionalInformation) {
        return interpreter.interpretNERTags(tokens, aggregateNERSpans, dictSpans, nerSpans, additionalInformation);
    }

    /**
     * resolve conflicts between the tokens
     *
     * @return The Core Spans after resolving confusions
     */
    @Override
    public Span[] resolveConfusions(String[] tokens, Span[] aggregateNERSpans, Span[] nerSpans,NERAdditionalInformation additionalInformation) {
        RAZResolveConfusionsImpl resolveConfusionsImpl = new RAZResolveConfusionsImpl();
        return resolveConfusionsImpl.resolveNERConfusions(tokens, aggregateNERSpans, nerSpans);
    }

    /**
     * Chunks the query
     *
     * @return Spans where the chunks were found
     */
    @Override
    public Span[] chunk(ChunkerProp chunkerProp) {
        // The chunker implementation is picked by model type on each call, so whatever
        // ChunkerModelTypeProvider returns at that moment decides it.
        Chunker chunker = ChunkerFactory.getChunkerInstance(Integer.valueOf(ChunkerModelTypeProvider.getChunkerModelType()));
        return chunker.chunk(chunkerProp);
    }

    /**
     * Apply chunker rules
     *
     * @param tokens Tokenized query
     * @param nerSpanArr Span Array of NER tokens found in the tokenized query
     * @param chunkSpanArr Span Array of chunks found in the tokenized query
     * @return Updated Span Array of Chunks
     */
    @Override
    public Span[] applyChunkRules(String[] tokens, Span[] nerSpanArr, Span[] chunkSpanArr) {

        // The factory receives all three arrays, and the updated chunk spans come back from the
        // resulting rules object.
        ChunkerRulesImpl chunkerRulesImpl = ChunkerRulesImplFactory.getInstance(tokens, nerSpanArr, chunkSpanArr);
        Span[] updatedChunkSpanArr = chunkerRulesImpl.getUpdatedChunkSpans();
        return updatedChunkSpanArr;

    }

    @Override
    public QueryDetails getQueryDetails(Sentence sentence, Span[] nerSpans, Span[] chunkerSpans, Span[] preferredSpans, Map<Span, MetaDataInfo[]> preferredMetaDataInfo, Span[] nerDictSpans) {
        return new RAZQueryDetails(sentence, nerSpans, chunkerSpans, preferredSpans, preferredMetaDataInfo, nerDictSpans);
    }

    /**
     * Extract the useful and needed information from the query
     *
     * @param queryDetails The query details with spans and metadata information
     * @return list of QD details
     */
    @Override
    public List<QDEntityInfo> extract(QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, FollowupDetails followupDetails, Object serviceContext, DBDetails dbDetails, QueryDetails previousQueryDetails, SkillConfiguration skillConfigurations) {
        RAZQueryDetailsExtractor razQueryDetailsExtractor = new RAZQueryDetailsExtractor();
        // Only queryDetails reaches the RAZ extractor. The skill, follow-up, service, DB and
        // previous-query arguments are not used here.
        return razQueryDetailsExtractor.extract(queryDetails);
    }

    @Override
    public void loadNLPServiceModels(String serviceName, Language language) throws Exception {
        RAZModelsLoader razModelsLoader = new RAZModelsLoader();
        razModelsLoader.loadModels(serviceName, language);
    }

    /**
     * Detect the language for the given query and return it
     *
     * @param inputQuery the user query
     * @return the language of the query
     */
    @Override
    public Language detectLanguage(String inputQuery) {
        // A new detector is created for each query.
        LanguageDetectionInterface languageDetector = new JSONLanguageDetection();
        return languageDetector.detectLanguage(inputQuery);
    }

    /**
     * Translate the query details into the dominant language
     *
     * @param sentence details from the original user query
     * @param nerSpans NER spans for the query
     * @param chunkSpans Chunk spans for the query
     * @param sourceLanguage source language
     * @return the translated query details
     */
    @Override
    public SentenceDetailsHolder translateSentenceDetails(Sentence sentence, Span[] nerSpans, Span[] chunkSpans, Language sourceLanguage) {
        MachineTranslationInterface translationEngine = new RAZMachineTranslationEngine();
        // This uses the per-call sourceLanguage, not the language field.
        return translationEngine.translateSentenceDetails(sentence, nerSpans, chunkSpans, sourceLanguage);
    }

    @Override
    public String normalizeAccents(String token, Language queryLanguage, String serviceName) {
        // The normalizer is selected per call from the given language and service, not from the
        // cached language.
        AccentNormalizerInterface accentNormalizer = AccentNormalizerFactory.getInstanceForNormalizer(queryLanguage, serviceName);
        return accentNormalizer.normalize(token);
    }

    @Override
    public String[] getAllowedDynamicProperties() {
        return RAZConstants.DYNAMIC_APPPROPERTIES;
    }

    @Override
    public String[] getPOSTags(String[] tokens) {
        // This uses the language captured at construction.
        return NLPUtil.getPosTags(tokens,language);
    }

    /**
     * Set NLP Core configurations
     *
     *
     * @return NLPCore Configurations.
     */
    @Override
    public NLPCoreConfigurations getNLPCoreConfigurations() {
        // Unlike the OpenAI core, fuzzy and partial matches are filtered, and entity restrictions
        // from RAZConstants are applied on top of the default configuration.
        NLPCoreConfigurations nlpCoreConfigurations = new NLPCoreConfigurations();
        nlpCoreConfigurations.setUseConstDictFuzzy(true);
        nlpCoreConfigurations.setFilterFuzzyAndPartialMatches(true);
        nlpCoreConfigurations.setAllowedEntitiesRestrictions(RAZConstants.ALLOWED_ENTITIES_RESTRICTION_SET);
        return nlpCoreConfigurations;
    }

    /**
     * interpret POS data of RAZ entity
     *
     * @param tokens String[] of tokens
     * @param nerSpanArr Spans for ner entities
     * @param chunkerSpans Spans for chunkers
     * @param queryLanguage query language
     * @return POS data of RAZ entities in query
     */
    @Override
    public POSDataHolder[] getImportantPOSEntites(String[] tokens, Span[] nerSpanArr, Span[] chunkerSpans, Language queryLanguage) {
        RAZPOSEntitesExtractor posEntityExtractor = new RAZPOSEntitesExtractor();
        return posEntityExtractor.getImportantPOSEntites(tokens, nerSpanArr, chunkerSpans, queryLanguage);
    }

    public QueryDetails getNLPQueryDetails(String userQuery, ASQueryDetails asQueryDetails, DBDetails dbDetails, Object serviceContext, SkillConfiguration skillConfigurations) {
        return null;
    }

    public QueryDetails getNLPQueryDetails(String userQuery, QueryDetails previousQueryDetails, ASQueryDetails asQueryDetails, DBDetails dbDetails, Object serviceContext, SkillConfiguration skillConfigurations) {
        return null;
    }

    public Set<IDHolder> recallForCriteriaMetaData(DBDetails dbDetails, DBDataMatch[] idHolderVSMetaDataInfo, JSONObject llmResponse, String dataModel, QDCriteriaSubHolder qdCriteria, QDCriteria criteria, String value) {
        return null;
    }
}
