package com.zoho.nlp;

import com.zoho.nlp.chunker.ChunkerProp;
import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.datamodel.dict.NERDictMatcher;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.engine.PreprocessDoubleQuotes;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.core.SentenceDetailsHolder;
import com.zoho.nlp.ner.NERAdditionalInformation;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.resource.models.ModelHandler;
import com.zoho.nlp.resource.models.NLPModelsHolder;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StatsConstants;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * The NLP core engine orchestrator: runs a plain-text query through the steps of an NLPCoreAPI
 * (standardize, tokenize, stem, entity recognition, chunking, translation, query details,
 * extraction) and returns the query details.
 */
public class NLPCoreEngine {

	private final static Logger LOGGER = Logger.getLogger(NLPCoreEngine.class.getName());

	private final NLPCoreAPI nlpCoreAPI;
	private final AggregateNamedEntityRecognizer aggregateNER;
	private Object serviceContext;
	private SkillObjectHolder skillObjectHolder;
	private FollowupDetails followupDetails;
	private QueryDetails previousQueryDetails;

	/**
	 * Uses the implementation NLPCoreFactory picks for the current service.
	 */
	public NLPCoreEngine() {
		this(NLPCoreFactory.getNLPCoreImpl());
	}

	public NLPCoreEngine(NLPCoreAPI nlpCoreAPI) {
		this.nlpCoreAPI = nlpCoreAPI;
		this.aggregateNER = new AggregateNamedEntityRecognizer(nlpCoreAPI);
	}

	/**
	 * The extra context is handed to the implementation's extract step only.
	 */
	public NLPCoreEngine(NLPCoreAPI nlpCoreAPI, Object serviceContext, SkillObjectHolder skillObjectHolder, FollowupDetails followupDetails, QueryDetails previousQueryDetails) {
		this(nlpCoreAPI);
		this.serviceContext = serviceContext;
		this.skillObjectHolder = skillObjectHolder;
		this.followupDetails = followupDetails;
		this.previousQueryDetails = previousQueryDetails;
	}

	/**
	 * Processes a plain query with nothing known in advance: no tokens, spans or preferred
	 * metadata, and partial dictionary matches as the NLP_USE_PARTIAL_DICT_MATCHES property says.
	 */
	public QueryDetails processSentence(final String sentence, final DBDetails dbDetails, final SkillConfiguration skillConfiguration) throws Exception {
		return processSentence(sentence, null, null, null, null, null, new HashMap<Span, MetaDataInfo[]>(), new Span[0],
				NLPUtil.usePartialDictionaryMatches(), dbDetails, skillConfiguration);
	}

	/**
	 * Main pipeline, in a fixed order. Any array given by the caller (tokens, stems, entity or
	 * chunk spans) is used as it is and its step is skipped. Given user tokens mean the sentence is
	 * taken as already standardized. The autosuggest spans and spanWiseMetaDataInfo are the spans
	 * already identified and their metadata; they are preferred during recognition and in the
	 * query details.
	 */
	public QueryDetails processSentence(final String sentence, final String[] userTokens, final String[] stdQueryTokens,
			final String[] stemmedQueryTokens, final Span[] existingNERSpans, final Span[] existingChunkSpans,
			final Map<Span, MetaDataInfo[]> spanWiseMetaDataInfo, Span[] autoSuggestSpans, final Boolean usePartialDictMatches,
			final DBDetails dbDetails, final SkillConfiguration skillConfiguration) throws Exception {

		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction(StatsConstants.NLPCORE_ENGINE_PROCESS_SENTENCE, new StringTrace(sentence));
		LOGGER.log(Level.INFO, "Processing query - {0}", sentence);

		// The raw sentence is checked before anything else: a query at or over the limit is
		// rejected.
		int maxCharactersAllowedInQuery = nlpCoreAPI.getNLPCoreConfigurations().getMaxCharectersAllowedInQuery();
		if (sentence != null && sentence.length() >= maxCharactersAllowedInQuery) {
			throw new NLPException(NLPExceptions.CHARACTER_COUNT_EXCEEDED, null, "Character Count in query exceeds limit of " + maxCharactersAllowedInQuery + ".");
		}
		if (autoSuggestSpans == null) {
			autoSuggestSpans = new Span[0];
		}

		String standardizedQuery = userTokens == null ? nlpCoreAPI.standardize(sentence) : sentence;

		String[] standardizedTokens = stdQueryTokens;
		if (standardizedTokens == null) {
			// Exact dictionary matches, indexed on whitespace tokens, keep multi-word entries
			// together while tokenizing; a fuzzy match would keep "quantity<5" whole. Date and
			// string-criteria spans go in as the already-found spans.
			String[] whiteSpaceTokens = NLPUtil.splitByWhiteSpace(standardizedQuery);
			List<Span> existingDictSpans = new ArrayList<>(Arrays.asList(NLPUtil.getDateDictSpans(whiteSpaceTokens)));
			existingDictSpans.addAll(Arrays.asList(NLPUtil.getStringCriteriaDictSpans(whiteSpaceTokens)));
			Span[] dictSpans = NERDictMatcher.getDictionaryMatches(whiteSpaceTokens, existingDictSpans.toArray(new Span[existingDictSpans.size()]), Boolean.FALSE,
					Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, NLPUtil.getNERMergeSpansImplForService(), dbDetails, Boolean.FALSE, Boolean.FALSE);
			standardizedTokens = nlpCoreAPI.tokenize(standardizedQuery, dictSpans);
		}
		String[] tokensAfterTokenization = userTokens != null ? userTokens : tokenizeOrgSentence(sentence.trim(), standardizedTokens);

		String[] stemmedTokens = stemmedQueryTokens;
		if (stemmedTokens == null) {
			stemmedTokens = new String[standardizedTokens.length];
			for (int i = 0; i < standardizedTokens.length; i++) {
				stemmedTokens[i] = nlpCoreAPI.stem(standardizedTokens[i]);
			}
		}
		// Spans found on one array are read against the other, so a mismatch is logged.
		if (stemmedTokens.length != standardizedTokens.length) {
			LOGGER.log(Level.WARNING, "Number of stemmed tokens NOT equal to number of tokens. This will cause problems during extraction.");
		}

		Sentence sentenceObj = new Sentence(sentence, standardizedQuery, getQueryUsingTokens(standardizedTokens),
				getQueryUsingTokens(stemmedTokens), standardizedTokens, tokensAfterTokenization, stemmedTokens);

		PreProcessedInfo preProcessedInfo = getPreProcessedInfo(standardizedTokens, usePartialDictMatches, dbDetails);
		Span[] autoSuggestSpansAfterPreProcessing = getAutoSuggestSpansAfterPreProcessing(standardizedTokens, autoSuggestSpans, preProcessedInfo);
		Span[] nerSpans = getNERSpans(existingNERSpans, standardizedQuery, standardizedTokens, preProcessedInfo, stemmedTokens,
				autoSuggestSpansAfterPreProcessing, usePartialDictMatches, dbDetails);
		Span[] chunkSpans = getChunkSpans(existingChunkSpans, nerSpans, standardizedTokens, stemmedTokens, dbDetails);

		// Translation may rewrite the sentence of a query in another language; the query details
		// are built on what it returns.
		SentenceDetailsHolder sentenceDetailsHolder = nlpCoreAPI.translateSentenceDetails(sentenceObj, nerSpans, chunkSpans, NLPUtil.getQueryLanguage());
		Sentence translatedSentence = sentenceDetailsHolder.getSentence();
		if (!sentence.equals(translatedSentence.getUserQuery())) {
			// Words were translated: the entities and chunks are found again on the translated
			// tokens, so that the query details fit them.
			String[] translatedTokens = translatedSentence.getStandardizedTokens();
			preProcessedInfo = getPreProcessedInfo(translatedTokens, usePartialDictMatches, dbDetails);
			nerSpans = getNERSpans(null, translatedSentence.getStandardizedQuery(), translatedTokens, preProcessedInfo, translatedSentence.getStemmedTokens(),
					getAutoSuggestSpansAfterPreProcessing(translatedTokens, new Span[0], preProcessedInfo), usePartialDictMatches, dbDetails);
			chunkSpans = getChunkSpans(null, nerSpans, translatedTokens, translatedSentence.getStemmedTokens(), dbDetails);
			sentenceDetailsHolder = new SentenceDetailsHolder(translatedSentence, nerSpans, chunkSpans);
		}
		QueryDetails queryDetails = nlpCoreAPI.getQueryDetails(sentenceDetailsHolder.getSentence(), sentenceDetailsHolder.getNerSpanArr(),
				sentenceDetailsHolder.getChunkSpanArr(), autoSuggestSpans, spanWiseMetaDataInfo, preProcessedInfo.getPreProcessedDictSpans());

		List<QDEntityInfo> qdEntityInfoList = nlpCoreAPI.extract(queryDetails, skillObjectHolder, followupDetails, serviceContext, dbDetails,
				previousQueryDetails, skillConfiguration);
		if (qdEntityInfoList != null) {
			queryDetails.setQdEntityInfoList(qdEntityInfoList);
		}

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction(StatsConstants.NLPCORE_ENGINE_PROCESS_SENTENCE, new StringTrace("Total time taken is=" + (endTime - startTime) + "ms"));
		NLPTracer.updateStats(StatsConstants.NLPCORE_ENGINE_PROCESS_SENTENCE, new LongStats(endTime - startTime, true));
		return queryDetails;
	}

	/**
	 * Double-quote preprocessing of the standardized tokens, with the dictionary spans of the
	 * preprocessed tokens.
	 */
	public static PreProcessedInfo getPreProcessedInfo(String[] standardizedTokens, Boolean usePartialDictMatches, DBDetails dbDetails) {
		Long preprocessStartTime = System.nanoTime();
		NLPTracer.startMethodAction("DoubleQuotesPreprocessor", new StringTrace(""), true);
		PreprocessDoubleQuotes doubleQuotePreprocessor = new PreprocessDoubleQuotes();
		PreProcessedInfo preProcessedInfo = doubleQuotePreprocessor.getPreProcessedInfo(standardizedTokens, usePartialDictMatches, dbDetails);
		Long preprocessEndTime = System.nanoTime();
		NLPTracer.endMethodAction("DoubleQuotesPreprocessor", new StringTrace(""), preprocessStartTime, preprocessEndTime, TimeNotation.NANO_SECOND, true);
		return preProcessedInfo;
	}

	/**
	 * Moves the autosuggest spans onto the preprocessed tokens. The info must come from
	 * preprocessing the same tokens, or the adjusted spans will not line up.
	 */
	public static Span[] getAutoSuggestSpansAfterPreProcessing(String[] standardizedTokens, Span[] autosuggestSpanArr, PreProcessedInfo preProcessedInfo) {
		Long preprocessStartTime = System.nanoTime();
		PreprocessDoubleQuotes doubleQuotePreprocessor = new PreprocessDoubleQuotes();
		Span[] preProcessedAutoSuggestSpans = doubleQuotePreprocessor.getAutoSuggestSpanArr(standardizedTokens, autosuggestSpanArr,
				preProcessedInfo.hasDoubleQuotes(), preProcessedInfo.getAutosuggestSpanRebuildMap());
		NLPTracer.updatedModuleTimeLog("getAutoSuggestSpansAfterPreProcessing", System.nanoTime() - preprocessStartTime);
		return preProcessedAutoSuggestSpans;
	}

	/**
	 * Returns existingNERSpans unchanged when given. Otherwise recognition runs on the
	 * preprocessed tokens with their dictionary spans and the autosuggest spans, and the result is
	 * moved back onto the tokens before preprocessing. A failure is logged and gives no spans.
	 */
	public Span[] getNERSpans(Span[] existingNERSpans, String standardizedQuery, String[] standardizedTokens, PreProcessedInfo preProcessedInfo,
			String[] stemmedTokens, Span[] autoSuggestSpansAfterPreProcessing, Boolean usePartialDictMatches, DBDetails dbDetails) {
		if (existingNERSpans != null) {
			return existingNERSpans;
		}
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction(StatsConstants.NLPCOREENGINE_GETNERSPANS, new StringTrace(standardizedQuery), true);
		Span[] namedEntitySpanArr = new Span[0];
		try {
			NERAdditionalInformation additionalInformation = new NERAdditionalInformation(usePartialDictMatches, dbDetails);
			namedEntitySpanArr = aggregateNER.find(preProcessedInfo.getPreProcessedTokens(), preProcessedInfo.getPreProcessedDictSpans(),
					autoSuggestSpansAfterPreProcessing, additionalInformation);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding ner spans", e);
		}
		PreprocessDoubleQuotes preprocessDoubleQuotes = new PreprocessDoubleQuotes();
		namedEntitySpanArr = preprocessDoubleQuotes.rebuildOutputSpanArr(preProcessedInfo.getPreProcessedTokens(), namedEntitySpanArr,
				preProcessedInfo.getNEROutputSpanRebuildMap(), preProcessedInfo.hasDoubleQuotes());
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction(StatsConstants.NLPCOREENGINE_GETNERSPANS, new StringTrace(Arrays.toString(namedEntitySpanArr)), true, startTime, endTime, TimeNotation.MILLI_SECOND, true);
		NLPTracer.updateStats(StatsConstants.NLPCOREENGINE_GETNERSPANS, new LongStats(endTime - startTime, true));
		return namedEntitySpanArr;
	}

	/**
	 * Given chunk spans are returned as they are. Otherwise the implementation chunks the
	 * standardized tokens with the chunker models loaded for the current service and language,
	 * then applies its chunk rules unless USE_CHUNKER_RULES is false. A failure is logged and
	 * yields an empty array.
	 */
	public Span[] getChunkSpans(Span[] existingChunkSpans, Span[] namedEntitySpans, String[] standardizedTokens, String[] stemmedTokens, DBDetails dbDetails) {
		if (existingChunkSpans != null) {
			return existingChunkSpans;
		}
		Span[] chunkSpans = new Span[0];
		try {
			NLPModelsHolder modelsHolder = ModelHandler.languageVsModelsHolder.get(NLPUtil.getModelKey(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage()));
			ChunkerProp chunkerProp = new ChunkerProp(standardizedTokens, namedEntitySpans, modelsHolder == null ? new HashMap<>() : modelsHolder.getChunkerModelMap());
			chunkSpans = nlpCoreAPI.chunk(chunkerProp);
			if (NLPUtil.useChunkerRules()) {
				chunkSpans = nlpCoreAPI.applyChunkRules(standardizedTokens, namedEntitySpans, chunkSpans);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding chunker spans", e);
		}
		return chunkSpans;
	}

	/**
	 * Recovers the original spelling of each standardized token by slicing the sentence, with its
	 * spaces removed, at the token lengths. The alignment is by length alone, so it holds only
	 * while standardization keeps each token's character count: "Total Sales" with tokens total and
	 * sales gives "Total" and "Sales". If slicing fails, the sentence is tokenized instead.
	 */
	public String[] tokenizeOrgSentence(String orgSentence, String[] stdTokens) {
		try {
			String spaceTrimmedOrgSentence = NLPUtil.removeSpaces(orgSentence);
			List<String> orgSentenceTokens = new ArrayList<>();
			int counter = 0;
			for (String token : stdTokens) {
				int endIndex = counter + token.length();
				orgSentenceTokens.add(spaceTrimmedOrgSentence.substring(counter, endIndex));
				counter = endIndex;
			}
			return orgSentenceTokens.toArray(new String[orgSentenceTokens.size()]);
		} catch (Exception e) {
			return nlpCoreAPI.tokenize(orgSentence, new Span[0]);
		}
	}

	/**
	 * Joins the tokens with single spaces.
	 */
	public String getQueryUsingTokens(String[] tokens) {
		return String.join(" ", tokens).trim();
	}
}
