/*
 * Declares the operations a core language-processing implementation supplies. They cover model
 * loading, language detection, accent normalization, standardizing, stemming and tokenizing,
 * handling of named-entity, POS and chunk spans, sentence translation details, and building
 * QueryDetails and entity lists. The token arrays and Span arrays that some methods return are
 * taken as parameters by others, such as posSpans and chunkSpans in applyChunkRules.
 */
package com.zoho.nlp;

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

import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

public interface NLPCoreAPI {
    /**
     * Declared to throw Exception, so callers must handle any failure while loading models from
     * modelRoot for the given language.
     */
    public void loadNLPServiceModels(String modelRoot, Language language) throws Exception;
    public String[] getAllowedDynamicProperties();
    public Language detectLanguage(String query);
    public String normalizeAccents(String query, Language language, String serviceModelsRoot);
    public String standardize(String query);
    public String stem(String word);
    public String[] tokenize(String query, Span[] abbreviationSpans);
    public Span[] getNERSpans(Map<Integer,Span[]> features);
    public Span[] resolveNERConflicts(Span[] flatSpans, Span[] wordSpans, Span[] posSpans, NERAdditionalInformation nerAdditionalInfo);
    /**
     * Returns nothing, so its result reaches callers only through the given list or the
     * implementation's own state.
     */
    public void resolveConflicts(List<Annotation> conflictedAnnotationList);
    public Span[] interpretNERTags(String[] tokens,Span[] namedEntitySpans,Span[] posSpans,Span[] standardizedSpans,NERAdditionalInformation nerAdditionalInfo);
    public Span[] resolveConfusions(String[] tokens,Span[] namedEntitySpans,Span[] posSpans, NERAdditionalInformation nerAdditionalInfo);
    public Span[] chunk(ChunkerProp chunkerProp);
    public Span[] applyChunkRules(String[] tokens, Span[] posSpans, Span[] chunkSpans);
    public SentenceDetailsHolder translateSentenceDetails(Sentence sentence, Span[] standardizedSpans, Span[] fixedDimensionSpans, Language language);
    /**
     * Filter candidates arrive as a map from each query Span to the MetaDataInfo entries matched
     * for it, alongside the standardized, fixed-dimension, like and NER spans.
     */
    public QueryDetails getQueryDetails(Sentence sentence, Span[] standardizedSpans, Span[] fixedDimensionSpans, Span[] likeSpans, Map<Span, MetaDataInfo[]> filterValuesMap, Span[] nerSpans);
    public List<QDEntityInfo> extract(QueryDetails queryDetails, SkillObjectHolder skillObject, FollowupDetails followUpQueryDetails, Object followUpCandidate, DBDetails dbDetails, QueryDetails previousQueryDetails, SkillConfiguration skillConfiguration);
    public String[] getPOSTags(String[] tokens);
    public NLPCoreConfigurations getNLPCoreConfigurations();
    public POSDataHolder[] getImportantPOSEntites(String[] tokens, Span[] posSpans, Span[] chunkSpans, Language language);
}
