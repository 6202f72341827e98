/*
 * Implements the NLP core contract for a second query-details extractor, with the same inert
 * pipeline: empty span arrays from NER and chunking, unsupported operations that throw, and no
 * model loading. A query is standardized with NLPStandardizer, stemmed with a Snowball stemmer,
 * and split on whitespace. The sentence and spans are wrapped in RAZQueryDetails, and
 * SDPQueryDetailsExtractor turns them into entity infos. The returned configuration fixes which
 * fuzzy and partial dictionary matches apply.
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
import com.zoho.nlp.raz.querydetails.SDPQueryDetailsExtractor;
import com.zoho.nlp.standardizer.NLPStandardizer;
import com.zoho.nlp.stemmer.SnowballStemmer;
import com.zoho.nlp.stemmer.Stemmer;
import com.zoho.nlp.util.NLPUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class SDPCoreImpl implements NLPCoreAPI {

	/**
	 * Because the class named here is anonymous, its name ends in "$1", and the logger carries
	 * that name.
	 */
	private static final String CLASSNAME = new Object() { }.getClass().getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * Does nothing and never throws, whatever service or language is passed.
	 */
	@Override
	public void loadNLPServiceModels(String serviceName, Language queryLanguage) throws Exception {
	}

	/**
	 * Unsupported; any call throws.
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
		// The logged value is the input query, not the standardized output.
		LOGGER.log(Level.FINE, "User query {0}", userQuery);
		
		return standardizedQuery;
	}

	@Override
	public String stem(String query) {
		String stemmedQuery = query;
		// Built fresh per call with the language NLPUtil.getQueryLanguage() reports at that
		// moment, so stemming tracks the current query language.
		Stemmer stemmer = new SnowballStemmer(NLPUtil.getQueryLanguage());
		stemmedQuery = stemmer.stem(query);
		
		return stemmedQuery;
	}

	@Override
	public String[] tokenize(String query, Span[] dictSpans) {
		// Whitespace runs separate tokens and dictSpans is unused; "  x y" yields ["", "x", "y"],
		// and a null query throws NullPointerException.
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
		// Same matching setup as the sibling implementation: data fuzzy off; constant-dictionary
		// fuzzy, metadata fuzzy and partial dictionary matches on; no filtering of fuzzy or
		// partial matches.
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
		SDPQueryDetailsExtractor sdpQueryDetailsExtractor = new SDPQueryDetailsExtractor();
		return sdpQueryDetailsExtractor.extract(qd);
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
