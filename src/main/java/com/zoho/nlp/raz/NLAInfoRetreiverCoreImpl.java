/*
 * Implements the NLP core pipeline with mostly pass-through or empty steps, leaving the real work
 * to RAZQueryDetails and the info-retriever extractor. Standardizing and stemming delegate to
 * shared utilities, and tokenizing splits on whitespace. The NER, chunking and POS steps return
 * empty arrays, so no spans come from them. getQueryDetails wraps the sentence and spans, and
 * extract passes the result to NLAInfoRetreiverQueryDetailsExtractor. Three methods throw
 * UnsupportedOperationException and must not be called on this core.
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
import com.zoho.nlp.raz.querydetails.NLAInfoRetreiverQueryDetailsExtractor;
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

public class NLAInfoRetreiverCoreImpl implements NLPCoreAPI {

	private static final Logger LOGGER = Logger.getLogger(NLAInfoRetreiverCoreImpl.class.getName());

	Object serviceContext;
	DBDetails dbDetails;

	@Override
	public void loadNLPServiceModels(String serviceName, Language language) throws Exception {
	}

	@Override
	public String[] getAllowedDynamicProperties() {
		// Throws on every call; this core exposes no dynamic properties.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Language detectLanguage(String inputQuery) {
		// Detection is unsupported; stem takes its language from NLPUtil instead.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String normalizeAccents(String token, Language queryLanguage, String serviceName) {
		// The token is returned unchanged, with no accent normalization.
		return token;
	}

	@Override
	public String standardize(String userQuery) {
		LOGGER.log(Level.FINE, "Standardizing");
		// Delegates entirely to NLPStandardizer; the FINE log records the input query rather than
		// the standardized one.
		String standardizedQuery = NLPStandardizer.standardize(userQuery);
		LOGGER.log(Level.FINE, "User query {0}", userQuery);
		return standardizedQuery;
	}

	@Override
	public String stem(String query) {
		// A new stemmer is built per call for the language NLPUtil holds for the current query.
		Stemmer stemmer = new SnowballStemmer(NLPUtil.getQueryLanguage());
		return stemmer.stem(query);
	}

	@Override
	public String[] tokenize(String query, Span[] dictSpans) {
		// Splits on whitespace runs and ignores dictSpans; "show  open tickets" gives three
		// tokens, and input with a leading space gives an empty first token.
		return query.split("\\s+");
	}

	@Override
	public Span[] getNERSpans(Map<Integer, Span[]> nerSpansMap) {
		// Returning no spans here, and in the conflict, interpretation, confusion and chunking
		// steps below, means no NER or chunk spans flow downstream.
		return new Span[0];
	}

	@Override
	public Span[] resolveNERConflicts(Span[] nerSpans, Span[] dictSpans, Span[] preferredSpans, NERAdditionalInformation additionalInformation) {
		return new Span[0];
	}

	@Override
	public void resolveConflicts(List<Annotation> annotations) {
		// Throws on every call; annotation conflicts are not handled by this core.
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
		// Holds the sentence and spans untranslated; queryLanguage goes unused.
		return new SentenceDetailsHolder(sentence, nerSpans, chunkSpans);
	}

	@Override
	public QueryDetails getQueryDetails(Sentence sentence, Span[] nerSpans, Span[] chunkerSpans, Span[] preferredSpans, Map<Span, MetaDataInfo[]> preferredMetaDataInfo, Span[] nerDictSpans) {
		// Spans produced by this class's own methods reach this point as empty arrays.
		return new RAZQueryDetails(sentence, nerSpans, chunkerSpans, preferredSpans, preferredMetaDataInfo, nerDictSpans);
	}

	@Override
	public List<QDEntityInfo> extract(QueryDetails queryDetails, SkillObjectHolder skillObjectHolder, FollowupDetails followupDetails, Object serviceContext,
			DBDetails dbDetails, QueryDetails previousQueryDetails, SkillConfiguration skillConfigurations) {

		// Passes the serviceContext and dbDetails arguments rather than the instance fields, with
		// followupDetails moved to the end.
		return NLAInfoRetreiverQueryDetailsExtractor.extract(queryDetails, skillObjectHolder, serviceContext, dbDetails, previousQueryDetails, skillConfigurations,followupDetails);
	}

	@Override
	public String[] getPOSTags(String[] tokens) {
		return new String[0];
	}

	@Override
	public NLPCoreConfigurations getNLPCoreConfigurations() {
		// Each call builds a fresh configuration. It turns on constant-dictionary and metadata
		// fuzzy matching and partial dictionary matches, turns off data fuzzy matching, and does
		// not filter fuzzy or partial matches.
		NLPCoreConfigurations configs = new NLPCoreConfigurations(false, false, true);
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

	public void setServiceContext(Object serviceContextObj) {
		// Stores the context on the instance; extract receives its context as a parameter.
		serviceContext = serviceContextObj;
	}


	public void setDBDetails(DBDetails dbDetails) {
		this.dbDetails = dbDetails;

	}
}
