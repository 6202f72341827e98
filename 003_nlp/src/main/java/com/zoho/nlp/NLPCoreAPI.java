package com.zoho.nlp;

import com.zoho.nlp.chunker.ChunkerProp;
import com.zoho.nlp.engine.Annotation;
import com.zoho.nlp.machinetranslation.core.SentenceDetailsHolder;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;

import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

/**
 * API interface for NLP processor implementation. All the functionality of NLP processor must be implemented by this class.
 */
public interface NLPCoreAPI {

    /**
     * Load models from local/AWS. All model names must be in the {nlp_properties.txt} and should be read using the getPropertyValue
     * @param defaultPath Where to load the models from - Local or AWS
     * @param language Language of models to be loaded
     * @throws Exception
     */
    void loadNLPServiceModels(String defaultPath, Language language) throws Exception;

    /**
     * Get the properties whose values can be given dynamically without loading the servlet. Helps in testing and also making changes on production
     * @return All property keys whose values can be given dynamically
     */
    String[] getAllowedDynamicProperties();

    /**
     * Detect the language of the sentence
     * @param input Sentence
     * @return Language of the sentence
     */
    Language detectLanguage(String input);

    /**
     * Remove non-English chars from word/phrase. Normally it will remove:
     * - ['a-z','A-Z','0-9',' ']
     * - All English accents like grave, cedilla, etc
     *
     * @param input Words or phrase with accents
     * @param language Language of input
     * @return Normalized words or phrase
     * */
    String normalizeAccents(String input, Language language);

    /**
     * Standardize a word/phrase
     * what kind of standardization is done?
     * - tokenize
     *   - trim spaces
     *   - split function clauses
     *   - Separate combined words
     * - If existing standardized is present then return that else return the existing
     * @param word Input word/phrase to be standardized
     * @return Standardized word/phrase
     */
    String standardize(String word);

    /**
     * Stemmer function - eg: rats -> rat
     * @param word The word to be stemmed
     * @return Stemmed word
     */
    String stem(String word);

    /**
     * Tokenize the input phrase. At this level there should be no conflicting or miss tokenized words since these tokens along with Spans
     * will be used for processing in the next levels. Even a simple tokenizer like WhiteSpace Tokenizer will also work here
     *
     * @param phrase Input phrase or normally sentence
     * @param constantSpans Constants in the sentence like "high performer". So "high" and "performer" should not be split
     * @return Tokens of the input phrase
     */
    String[] tokenize(String phrase, Span[] constantSpans);

    /**
     * Get the span indexes of the entities in a phrase. This is used to add types or tags of the entities like Function/DateTime/Numeric.
     * Advanced implementations use a concept called Ripple effect where more than one passes of NER is done to fix the entities affected
     * by other entities
     *
     * @param typesWithEntityNameSpans Span's with type as key - like dateTime, numeric, userDefined dictionary
     * @return Near perfect result for entity Spans
     */
    Span[] getNERSpans(Map<Integer, Span[]> typesWithEntityNameSpans);

    /**
     * Fix the overlapping/conflicting tokens which are divided into entities in more than 1 way
     *
     * @param nerSpans Spans from tokenizer or NER. For example tokenizer may convert the string "last month data" to [last month] [data]
     *                 where NER may convert to [last] [month data]
     * @param dictSpans Constant Dictionary entities such as file_type, status, format
     * @param constantNerSpans Spans from Constant NER - such as date, numeric
     * @return Near perfect result for entity Spans
     */
    Span[] resolveNERConflicts(Span[] nerSpans, Span[] dictSpans, Span[] constantNerSpans);

    /**
     * Resolves conflicting tags of an entity. For eg: if an entity has been identified as file_type ,user defined dictionary A and user defined dictionary B, this will choose the proper type for that entity.
     * @param annotationList Annotations of the entities whose tags are to be resolved
     */
    void resolveConflicts(List<Annotation> annotationList);

    /**
     * Use tokens, tokenSpans and one level of tokens to identify normal Tags such as:
     * - Nominal
     * - Verb
     * - Adjectives
     * - Quantifier
     *
     * This replaces the POS tagger implemented using models
     *
     * @param tokens Tokens of the sentence
     * @param entitiesSpans Any entity spans which will be used to better interpret the level 1 tags
     * @param chunkSpans Spans identified from shallow parsing
     * @param tokenSpans Tokens of the sentence divided in the proper spans
     * @return A tag Span for each word
     */
    Span[] interpretNERTags(String[] tokens, Span[] entitiesSpans, Span[] chunkSpans, Span[] tokenSpans);

    /**
     * To improve the granularity further so that the chunker can perform better this function is introduced
     *
     * @param tokens Tokens of the sentence
     * @param entitySpans Entity spans along with its main tags such as date, numeric , dictionary type etc
     * @param tokenLevel1Spans Contains both Entity and Non constant tokens of the sentence
     * @return Near perfect result for level2 Spans
     */
    Span[] resolveConfusions(String[] tokens, Span[] entitySpans, Span[] tokenLevel1Spans);

    /**
     * Returns the Chunk Span for the input sentence using the Chunk Spanner.
     *
     * Chunk spanners can be of two types in general:
     *
     * 1. Level based -> Example : IFIDF , rule Based etc
     * 2. Optimal -> Example : Predictors etc
     *
     * Here Level refers to level 1 , level 2 etc
     * @param chunkerProp Input contains
     * - Token level tags as input
     * - Entities detected in the input sentence
     * - Number of pass , used to trigger level based chunking
     * @return Chunked Spans using the given rules
     */
    Span[] chunk(ChunkerProp chunkerProp);

    /**
     * This function gives you a change to do some changes in the chunked result. For example if you have the input as "Last month sales" the chunker
     * may split this as [last month][sales] which is not a good choice since "last" should be under one chunk, so we have a chance to check all the
     * chunk spans and do necessary changes so that some of the chunks are merged
     * @param tokens Tokens of the sentence
     * @param chunkSpans Chunks from the chunkerProp
     * @param tokenSpans Token of the spans to verify if changes needs to be done to the chunk output
     * @return Chunk spans after the rules are applied
     */
    Span[] applyChunkRules(String[] tokens, Span[] chunkSpans, Span[] tokenSpans);

    /**
     * A translation logic for the english sentence to the dsl output - Raz format
     * @param sentence Basic Standardized Sentence with metadata which is to be translated to raz format. Basic means only conversions which doesnt change the semantics of a sentence is done here
     * @param entitySpans Entity Spans identified for the given sentence
     * @param chunkSpans Chunked spans in the given sentence
     * @param language Language of the sentence
     * @return Translated sentence details
     */
    SentenceDetailsHolder translateSentenceDetails(Sentence sentence, Span[] entitySpans, Span[] chunkSpans, Language language);

    /**
     * Interpretation logic
     * @param standardizedSentence Basic Standardized Sentence with metadata which is to be translated to raz format. Basic means only conversions which doesnt change the semantics of a sentence is done here
     * @param entitySpans Entity Spans identified for the given sentence
     * @param chunkSpans Chunked spans in the given sentence
     * @param kdspans All the spans containing tagged user defined dictionaries, translated spans to other languages. This might be an empty array
     * @param spanFunctionMap A map containing user defined functions in the query
     * @param throughSpans This might be result of chunk levels or other final spans introduced
     * @return A crusted querydetails object
     */
    QueryDetails getQueryDetails(Sentence standardizedSentence, Span[] entitySpans, Span[] chunkSpans, Span[] kdspans, Map<Span,MetaDataInfo[]> spanFunctionMap, Span[] throughSpans);

    /**
     * Extracts the metadata support by this NLP implementation which can be used by other components in the query process
     * @param queryDetails queryDetails of the sentence
     * @return List of query details entity
     */
    List<QDEntityInfo> extract(QueryDetails queryDetails);

    /**
     * Detect Part-of-Speech tags of the given tokens
     *
     * Find the Part-Of-Speech tags like NNS, VBZ, IN etc of given tokens.
     *
     * @param tokens Tokens from which we need to find tags
     * @return Tags of the tokens
     */
    String[] getPOSTags(String[] tokens);

    /**
     * Get the NLP Core configurations
     * @return NLP core configurations
     */
    NLPCoreConfigurations getNLPCoreConfigurations();

}
