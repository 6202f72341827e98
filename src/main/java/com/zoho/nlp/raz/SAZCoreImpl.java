/*
 * Implements the NLP core contract with most stages left inert: span-producing stages return empty
 * arrays, several methods throw UnsupportedOperationException, and model loading does nothing. The
 * working path standardizes the query with NLPStandardizer, stems it with a Snowball stemmer, and
 * splits it on whitespace. It then wraps the sentence and spans in RAZQueryDetails and hands them
 * to SAZQueryDetailsExtractor for entity extraction. Fuzzy and partial matching behaviour is fixed
 * by the configuration this class returns.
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
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.querydetails.SAZQueryDetailsExtractor;
import com.zoho.nlp.standardizer.NLPStandardizer;
import com.zoho.nlp.stemmer.SnowballStemmer;
import com.zoho.nlp.stemmer.Stemmer;
import com.zoho.nlp.util.NLPUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class SAZCoreImpl implements NLPCoreAPI {

	/**
	 * The anonymous subclass gives a nested class name ending in "$1", so the logger is named
	 * after that, not after SAZCoreImpl itself.
	 */
	private static final String CLASSNAME = new Object() { }.getClass().getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * No models are loaded, so calling this for any service or language returns at once without
	 * error.
	 */
	@Override
	public void loadNLPServiceModels(String serviceName, Language queryLanguage) throws Exception {
	}

	/**
	 * Throws on every call, so callers must not reach this method for this implementation.
	 */
	@Override
	public String[] getAllowedDynamicProperties() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Language detectLanguage(String inputQuery) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String normalizeAccents(String token, Language qryLang, String serviceDomain) {
		return token;
	}

	@Override
	public String standardize(String userQuery) {
		String standardizedQuery = null;

		LOGGER.log(Level.FINE, "Standardizing");
		standardizedQuery = NLPStandardizer.standardize(userQuery);
		// Logs the original query, not the standardized result.
		LOGGER.log(Level.FINE, "User query {0}", userQuery);
		
		return standardizedQuery;
	}

	@Override
	public String stem(String query) {
		String stemmedQuery = query;
		// A new stemmer is built on each call with the language NLPUtil.getQueryLanguage() returns
		// at that moment, so stemming follows the current query language.
		Stemmer stemmer = new SnowballStemmer(NLPUtil.getQueryLanguage());
		stemmedQuery = stemmer.stem(query);
		
		return stemmedQuery;
	}

	@Override
	public String[] tokenize(String query, Span[] dictSpans) {
		// Splits on runs of whitespace and ignores dictSpans; leading whitespace yields an empty
		// first token, so " a b" gives ["", "a", "b"], and a null query throws
		// NullPointerException.
		return query.split("\\s+");
	}

	@Override
	public Span[] getNERSpans(Map<Integer, Span[]> serviceNERSpansMap) {
		return new Span[0];
	}

	@Override
	public Span[] resolveNERConflicts(Span[] nerSpans, Span[] dictSpans, Span[] constCheckSpans, NERAdditionalInformation neradditionalInformations) {
		return new Span[0];
	}

	@Override
	public void resolveConflicts(List<Annotation> annList) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Span[] interpretNERTags(String[] tokens, Span[] pendingSpans, Span[] constCheckSpans, Span[] nerSpanArr, NERAdditionalInformation neradditionalInformations) {
		return new Span[0];
	}

	@Override
	public Span[] resolveConfusions(String[] tokens, Span[] context, Span[] dictionarySpans, NERAdditionalInformation neradditionalInformations) {
		return new Span[0];
	}

	@Override
	public Span[] chunk(ChunkerProp chunkerProp) {
		return new Span[0];
	}

	@Override
	public Span[] applyChunkRules(String[] tokens, Span[] context, Span[] pendingSpans) {
		return new Span[0];
	}

	@Override
	public SentenceDetailsHolder translateSentenceDetails(Sentence sentence, Span[] nerConflictResolution, Span[] revisedChunks, Language qryLang) {
		return new SentenceDetailsHolder(sentence, nerConflictResolution, revisedChunks);
	}

	@Override
	public QueryDetails getQueryDetails(Sentence sentence, Span[] localNERSpans, Span[] revisedChunks, Span[] globalNERSpans, Map<Span, MetaDataInfo[]> metaDataInfo, Span[] nerConstCheckSpans) {
		return new RAZQueryDetails(sentence, localNERSpans, revisedChunks, globalNERSpans, metaDataInfo, nerConstCheckSpans);
	}

	@Override
	public NLPCoreConfigurations getNLPCoreConfigurations() {
		// Data fuzzy matching is off while constant-dictionary and metadata fuzzy matching and
		// partial dictionary matches are on, with fuzzy and partial matches left unfiltered.
		NLPCoreConfigurations nlpCoreConfig = new NLPCoreConfigurations(false, false, true);
		nlpCoreConfig.setUseConstDictFuzzy(true);
		nlpCoreConfig.setUseDataFuzzy(false);
		nlpCoreConfig.setUseMetaFuzzy(true);
		nlpCoreConfig.setFilterFuzzyAndPartialMatches(false);
		nlpCoreConfig.setUsePartialDictionaryMatches(true);
		return nlpCoreConfig;
	}

	@Override
	public List<QDEntityInfo> extract(QueryDetails qd, SkillObjectHolder entityExtractionLib, FollowupDetails followupDetails, Object serviceProperties, DBDetails dbDetails, QueryDetails extQdClone, SkillConfiguration scfg) {
		SAZQueryDetailsExtractor raQDExtractor = new SAZQueryDetailsExtractor();
		return raQDExtractor.extract(qd);
	}

	@Override
	public String[] getPOSTags(String[] words) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public POSDataHolder[] getImportantPOSEntites(String[] words, Span[] fedSpans, Span[] nerMetaSpans, Language shortCodeInQuery) {
		return new POSDataHolder[0];
	}

}
