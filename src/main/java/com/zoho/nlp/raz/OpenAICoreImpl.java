/*
 * Provides an NLPCoreAPI implementation that does almost no local language analysis. Standardizing
 * and stemming call the shared standardizer and Snowball stemmer, and tokenizing splits on
 * whitespace. The NER, chunking and POS steps return empty arrays, and four methods throw
 * UnsupportedOperationException. Query details are built as RAZQueryDetails, and entity extraction
 * is handed to a new extractor on each call. The two setters store a service context and DB
 * details on the instance.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreConfigurations;
import com.zoho.nlp.chunker.ChunkerProp;
import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.Annotation;
import com.zoho.nlp.machinetranslation.core.SentenceDetailsHolder;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.ner.NERAdditionalInformation;
import com.zoho.nlp.querydetails.POSDataHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.querydetails.OpenAIQueryDetailsExtractor;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.standardizer.NLPStandardizer;
import com.zoho.nlp.stemmer.SnowballStemmer;
import com.zoho.nlp.stemmer.Stemmer;
import com.zoho.nlp.util.NLPUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class OpenAICoreImpl implements NLPCoreAPI {
    

    /**
     * getClass() on an anonymous subclass yields that subclass's binary name, so the logger is
     * named after OpenAICoreImpl$1 rather than the enclosing class.
     */
    private static final String CLASSNAME = new Object() {
    }.getClass().getName();

    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    
    /**
     * Package-private and assigned only through setServiceContext; null until that setter runs.
     */
    Object serviceContext;
    DBDetails dbDetails;
    
    /**
     * Loads nothing and returns normally, so a caller that loads models per service and language
     * can proceed without error.
     */
    @Override
    public void loadNLPServiceModels(String serviceName, Language language) throws Exception {
        //do nothing
    }

    @Override
    public String[] getAllowedDynamicProperties() {
        // Every call throws, so callers must not rely on dynamic properties from this core.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Language detectLanguage(String inputQuery) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String normalizeAccents(String token, Language queryLanguage, String serviceName) {
        // The token comes back unchanged, whatever the language and service.
        return token;
    }

    @Override
    public String standardize(String userQuery) {
        LOGGER.log(Level.FINE, "Standardizing");
        // The FINE log after this line records the original input, not the standardized result,
        // and only appears when the logger level allows FINE.
        String standardizedQuery = NLPStandardizer.standardize(userQuery);
        LOGGER.log(Level.FINE, "User query {0}", userQuery);
        return standardizedQuery;
    }

    @Override
    public String stem(String query) {
        // The language is read from NLPUtil on each call, and a new stemmer is built every time.
        Stemmer stemmer = new SnowballStemmer(NLPUtil.getQueryLanguage());
        return stemmer.stem(query);
    }

    /**
     * dictSpans is ignored. "\\s+" collapses runs of whitespace, so "show   sales" gives
     * ["show","sales"]. A leading space keeps an empty first token, so " a b" gives ["","a","b"],
     * and a null query throws NullPointerException.
     */
    @Override
    public String[] tokenize(String query, Span[] dictSpans) {
       //default option
        return query.split("\\s+");        
    }

    @Override
    public Span[] getNERSpans(Map<Integer, Span[]> nerSpansMap) {
        // This and the five span methods below return a new zero-length array, never null, so
        // later stages see no entities or chunks.
        return new Span[0];
    }

    @Override
    public Span[] resolveNERConflicts(Span[] nerSpans, Span[] dictSpans, Span[] preferredSpans, NERAdditionalInformation additionalInformation) {
        return new Span[0];
    }

    @Override
    public void resolveConflicts(List<Annotation> annotations) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Span[] interpretNERTags(String[] tokens, Span[] aggregateNERSpans, Span[] dictSpans, Span[] nerSpans, NERAdditionalInformation additionalInformation) {
        return new Span[0];
    }

    @Override
    public Span[] resolveConfusions(String[] tokens, Span[] aggregateNERSpans, Span[] nerSpans, NERAdditionalInformation additionalInformation) {
        return new Span[0];
    }

    @Override
    public Span[] chunk(ChunkerProp chunkerProp) {
        return new Span[0];
    }

    @Override
    public Span[] applyChunkRules(String[] tokens, Span[] nerSpanArr, Span[] chunkSpanArr) {
        return new Span[0];
    }

    @Override
    public SentenceDetailsHolder translateSentenceDetails(Sentence sentence, Span[] nerSpans, Span[] chunkSpans, Language queryLanguage) {
        // Wraps the given sentence and spans without translating them, and queryLanguage is not
        // used.
        return new SentenceDetailsHolder(sentence,nerSpans,chunkSpans);
    }

    @Override
    public QueryDetails getQueryDetails(Sentence sentence, Span[] nerSpans, Span[] chunkerSpans, Span[] preferredSpans, Map<Span, MetaDataInfo[]> preferredMetaDataInfo,Span[] nerDictSpans) {
        // Builds the same RAZQueryDetails type that RAZCoreImpl returns, with the arguments in the
        // same order.
        return new RAZQueryDetails(sentence, nerSpans, chunkerSpans,preferredSpans,preferredMetaDataInfo,nerDictSpans);
    }

    @Override
    public List<QDEntityInfo> extract(QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, FollowupDetails followupDetails, Object serviceContext, DBDetails dbDetails, QueryDetails previousQueryDetails, SkillConfiguration skillConfigurations) {
        // A fresh extractor is created on every call, and all seven arguments are forwarded
        // unchanged.
        OpenAIQueryDetailsExtractor openAIQueryDetailsExtractor = new OpenAIQueryDetailsExtractor();
        return openAIQueryDetailsExtractor.extract(queryDetails,skillObjectHolder,followupDetails,serviceContext,dbDetails,previousQueryDetails,skillConfigurations);
    }

    @Override
    public String[] getPOSTags(String[] tokens) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public NLPCoreConfigurations getNLPCoreConfigurations() {
        // After the three-flag constructor, constant-dictionary and metadata fuzzy matching are
        // enabled and data fuzzy matching is disabled. Fuzzy and partial matches are kept rather
        // than filtered, and partial dictionary matches are allowed.
        NLPCoreConfigurations configs = new NLPCoreConfigurations(false,false,true);
        configs.setUseConstDictFuzzy(true);
        configs.setUseDataFuzzy(false);
        configs.setUseMetaFuzzy(true);
        configs.setFilterFuzzyAndPartialMatches(false);
        configs.setUsePartialDictionaryMatches(true);
        return configs;
        }

    @Override
    public POSDataHolder[] getImportantPOSEntites(String[] tokens, Span[] nerSpanArr, Span[] chunkerSpans, Language queryLanguage) {
        return new POSDataHolder[0];
    }
    
    /**
     * Stores the reference as given, with no null check.
     */
    public void setServiceContext(Object serviceContextObj){
        this.serviceContext = serviceContextObj;
    }
    
    public void setDBDetails(DBDetails dbDetails){
        this.dbDetails = dbDetails;
    }
}
