/*
 * Classifies a tokenized utterance with document-categorizer models on two questions: whether it
 * follows up on the previous query, and whether it is chit-chat and, if so, which OngoingChat it
 * is. Both answers are computed lazily and cached in Boolean fields, with null meaning not yet
 * computed. Each classification runs getBestCategory, which writes the shared probability field,
 * so getProbability reports whichever call ran last. A category counts only when its top
 * probability exceeds 0.3.
 */
package com.zoho.nlp.conversation.model;

import com.zoho.nlp.conversation.chitchat.ChitChatAPI;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.resources.ConvModelHandler;
import com.zoho.nlp.raz.conversation.features.FeatureGeneratorUtil;
import com.zoho.nlp.raz.conversation.tasks.ConvTaskEntitiesExtractor;
import com.zoho.nlp.raz.conversation.model.ConvModelType;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import opennlp.tools.doccat.DoccatModel;
import opennlp.tools.doccat.DocumentCategorizer;
import opennlp.tools.doccat.DocumentCategorizerME;
import opennlp.tools.util.Span;

public class ConvTypeFinder {

	private String[] tokens;
	private Span[] spans;
	private OngoingChat chat;
	private double probability;

	/**
	 * Null until the matching method computes it; afterwards the cached value is returned without
	 * running the model again.
	 */
	private Boolean isChitChat;
	private Boolean isNonFollowup;
	private Language language;
	private static final Logger LOGGER = Logger.getLogger(ConvTypeFinder.class.getName());

	public ConvTypeFinder() {
		this.language = Language.ENGLISH;
	}

	public ConvTypeFinder(String[] tokens, Span[] spans,Language language) {
		this.tokens = tokens;
		this.spans = spans;
		this.language = language;
	}

	public ConvTypeFinder(String[] tokens,Language language) {
		this.tokens = tokens;
		this.language = language;
	}

	public OngoingChat getOngoingChat() {
		return chat;
	}

	public String[] getTokens() {
		return tokens;
	}

	public Span[] getSpans() {
		return spans;
	}

	public double getProbability() {
		return probability;
	}

	public enum InputType {
		FOLLOW_UP, NON_FOLLOW_UP
	}

	/**
	 * Needs the spans from the three-argument constructor, else requireNonNull throws; entities
	 * are replaced by their type labels before classification.
	 */
	public boolean isNonFollowUp() {
		if (isNonFollowup == null) {
			Objects.requireNonNull(spans);
			String[] nerModifiedTokens = ConvActionFinder.replaceTokensBySpanType(tokens, spans);
			return isNonFollowUp(nerModifiedTokens);
		}
		return isNonFollowup;
	}

	public boolean isNonFollowUp(String[] nerModifiedTokens) {
		InputType type = getInputType(nerModifiedTokens, language);
		// A missing or weak category counts as a follow-up, and each call overwrites the cached
		// answer.
		isNonFollowup = type != null ? (type.equals(InputType.NON_FOLLOW_UP)) : false;
		return isNonFollowup;
	}

	public boolean isChitChat() throws NLPException {
		if (isChitChat == null) {
			Objects.requireNonNull(tokens);

			OngoingChat type = getChitChat(tokens, language);
			if (type != null) {
				isChitChat = true;
				chat = type;
			} else {
				isChitChat = false;
			}
		}
		return isChitChat;
	}

	/**
	 * Runs on synonym-standardized tokens with the model stored under the ACTIONFINDERNER key; the
	 * category name must be FOLLOW_UP or NON_FOLLOW_UP for valueOf to succeed. Returns null on a
	 * weak match or a logged failure.
	 */
	public InputType getInputType(String[] docWords, Language language) {
		Objects.requireNonNull(docWords);
		InputType type = null;
		try {
			docWords = ConvActionFinder.getStandardizedTokens(docWords, ConversationDictionary.CONVERSATION_SYNONYM,language);
			String bestCategory = getBestCategory(docWords, ConvModelHandler.getConvDoccatModels().get(ConvModelType.ACTIONFINDERNER.getConvModelType()),
					0.3);
			type = bestCategory != null ? InputType.valueOf(bestCategory) : type;

		} catch (IOException | NLPException e) {
			LOGGER.log(Level.WARNING, "Failed to get input type", e);
		}
		return type;
	}

	public OngoingChat getChitChat(String[] docWords, Language language) {
		Objects.requireNonNull(docWords);
		// Tokens longer than one character that isUpperCase accepts keep their case and all others
		// are lowercased, into a new array, so the loop below does not change the caller's tokens.
		docWords = Arrays.stream(docWords)
				.map(tkn ->  (tkn.length() > 1 && FeatureGeneratorUtil.isUpperCase(tkn)) ? tkn : tkn.toLowerCase()).toArray(String[]::new);

		OngoingChat type = null;
		try {
			String[] docWordsCopy = docWords;
			// attach apostrophe tokens to the previous token and strip trailing punctuation (the
			// training sentences are split at commas): "hey," is "hey"
			for (int  i = 0; i < docWords.length; i++) {
				// For [I, 'm, fine!] the loop gives [i'm, "", fine]; the emptied slot is dropped
				// later by replaceTokensBySpanType.
				if (i > 0 && docWords[i].startsWith("'")) {
					docWords[i - 1] = docWords[i - 1] + docWords[i];
					docWords[i] = "";
				}
				docWords[i] = docWords[i].replaceAll("[.,!?]+$", "");
			}
			docWords = ConvActionFinder.getStandardizedTokens(docWords,
					ConversationDictionary.CONVERSATION_CHITCHAT_SYNONYM, language);
			Span[] taskEntities = ConvTaskEntitiesExtractor.getTaskEntities(docWords, language);
			String[] refinedDocWords = ConvActionFinder.replaceTokensBySpanType(docWords, taskEntities);
			refinedDocWords = NLPUtil.stemTokens(FeatureGeneratorUtil.updateGerund(refinedDocWords), false);
			refinedDocWords = Arrays.stream(refinedDocWords).map(s -> s.trim()).toArray(String[]::new);
			String bestCategory = getBestCategory(refinedDocWords,
					ConvModelHandler.getConvDoccatModels(language).get(ConvModelType.TASKENTITIESEXTRACTION.getConvModelType()), 0.3);
			// probability here is the value getBestCategory just wrote, so this read must stay
			// right after that call.
			type = bestCategory != null ? ChitChatAPI.getChat(bestCategory, probability, language) : type;
			if (type != null) {
				// The chat keeps the standardized tokens, not the stemmed ones the model saw.
				type.setChatTokens(docWords);
				type.setEntities(taskEntities);
				type.setProbability(probability);
			}

		} catch (IOException | NLPException e) {
			LOGGER.log(Level.WARNING, "Failed to get Greeting type", e);
		}
		return type;
	}

	private String getBestCategory(String[] docWords, DoccatModel doccatModel, Double minProb) {
		DocumentCategorizer doccat = new DocumentCategorizerME(doccatModel);
		double[] aProbs = doccat.categorize(docWords);
		String bestCategory = doccat.getBestCategory(aProbs);
		// The best category is taken before sorting, because the sort reorders the array and
		// breaks its link to category indices. For [0.2, 0.5, 0.3] the sorted top is 0.5, above
		// 0.3, so the second category is returned; four categories at 0.25 each give null.
		Arrays.sort(aProbs);
		Set<Double> probsSet = DoubleStream.of(aProbs).boxed().collect(Collectors.toSet());
		double bestCategoryDifference = aProbs != null && aProbs.length > 1 ? aProbs[aProbs.length - 1] - aProbs[aProbs.length - 2] : 0;
		probability = aProbs != null && aProbs.length > 0 ? aProbs[aProbs.length - 1] : 0;
		boolean trueMatch = (probability > minProb);
		return trueMatch ? bestCategory : null;
	}

}
