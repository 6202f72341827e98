/*
 * Classifies a tokenized utterance with OpenNLP document categorizers, once as follow-up or not
 * and once as a chit-chat reply. Tokens and spans come in through the constructors. isNonFollowUp
 * and isChitChat cache their answers in Boolean fields, so later calls skip the models, and
 * isChitChat also keeps the matched OngoingChat for getOngoingChat. getBestCategory serves both
 * paths and writes its top score into the probability field, so getProbability reports whichever
 * classification ran last. Model failures are logged and give null, which the callers turn into
 * false.
 */
package com.zoho.nlp.raz.conversation.model;

import com.zoho.nlp.conversation.chitchat.ChitChatAPI;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.resources.ConvModelHandler;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.conversation.model.ConvActionFinder;
import com.zoho.nlp.conversation.model.ConversationDictionary;
import com.zoho.nlp.raz.conversation.features.FeatureGeneratorUtil;
import com.zoho.nlp.raz.conversation.tasks.ConvTaskEntitiesExtractor;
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
	/**
	 * Highest score from the last categorization, or 0 before any has run.
	 */
	private double probability;

	/**
	 * Null means not yet computed; once set, the cached value is returned without rerunning the
	 * model.
	 */
	private Boolean isChitChat;
	private Boolean isNonFollowup;
	private Language language;

	private static final Logger LOGGER = Logger.getLogger(ConvTypeFinder.class.getName());

	/**
	 * Leaves tokens and spans null, so the no-argument isChitChat and isNonFollowUp throw
	 * NullPointerException, while the overloads that take arrays still work.
	 */
	public ConvTypeFinder() {
		language = Language.ENGLISH;
	}

	public ConvTypeFinder(String[] tokens, Span[] spans, Language language) {
		this.tokens = tokens;
		this.spans = spans;
		this.language = language;
	}
	
	public ConvTypeFinder(String[] tokens, Language language) {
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

	public boolean isNonFollowUp() {
		if (isNonFollowup == null) {
			// Spans are required here, and the two-argument constructor leaves them null.
			Objects.requireNonNull(spans);
			String[] nerModifiedTokens = ConvActionFinder.replaceTokensBySpanType(tokens, spans);
			return isNonFollowUp(nerModifiedTokens);
		}
		return isNonFollowup;
	}
	public boolean isNonFollowUp(String[] nerModifiedTokens) {
		InputType type = getInputType(nerModifiedTokens, language);
		// A null type, whether from a failure or a top score of 0.3 or less, counts as a
		// follow-up.
		isNonFollowup = (type != null) ? type.equals(InputType.NON_FOLLOW_UP) : false;
		return isNonFollowup;
	}

	public boolean isChitChat() throws NLPException
	{
		if (isChitChat == null) {
			Objects.requireNonNull(tokens);
			OngoingChat type = getChitChat(tokens, language);
			if (type != null) {
				isChitChat = true;
				chat = type;
			}
			else {
				// A miss is cached as false and chat stays null.
				isChitChat = false;
			}
		}
		return isChitChat;
	}

	public InputType getInputType(String[] docWords, Language language) {
		Objects.requireNonNull(docWords);
		InputType type = null;
		try {
			docWords = ConvActionFinder.getStandardizedTokens(docWords, ConversationDictionary.CONVERSATION_SYNONYM, language);
			String bestCategory = getBestCategory(docWords, ConvModelHandler.getConvDoccatModels().get(ConvModelType.ACTIONFINDERNER.getConvModelType()) ,0.3);
			// The category name must equal an InputType constant, or valueOf throws
			// IllegalArgumentException, which this catch does not handle.
			type = (bestCategory != null) ? InputType.valueOf(bestCategory) : type;
		} catch (IOException | NLPException e) {
			LOGGER.log(Level.WARNING, "Failed to get input type", e);
		}
		return type;
	}

	public OngoingChat getChitChat(String[] docWords, Language language) {
		Objects.requireNonNull(docWords);
		// All-caps tokens longer than one character, such as "NASA", keep their case and the rest
		// are lowercased, so "I" becomes "i"; this builds a new array and leaves the caller's
		// untouched.
		docWords = Arrays.stream(docWords).map(tkn -> tkn.length() > 1 && FeatureGeneratorUtil.isUpperCase(tkn) ? tkn : tkn.toLowerCase()).toArray(String[]::new);
		OngoingChat type = null;
		try {
			String[] docWordsCopy = docWords;
			// Merge contraction tokens into the previous token and strip trailing punctuation (the
			// training sentences are split at commas): "hey," is "hey"
			for(int i=0;i<docWords.length;i++) {
				// The merged slot becomes an empty string and the array keeps its length, e.g.
				// ["don", "'t"] becomes ["don't", ""].
				if(i>0 && docWords[i].startsWith("'")) {
					docWords[i-1] = docWords[i-1]+docWords[i];
					docWords[i] = "";
				}
				docWords[i] = docWords[i].replaceAll("[.,!?]+$", "");
			}
			docWords = ConvActionFinder.getStandardizedTokens(docWords, ConversationDictionary.CONVERSATION_CHITCHAT_SYNONYM, language);
			Span[] taskEntities = ConvTaskEntitiesExtractor.getTaskEntities(docWords, language);
			// The model sees entity span types instead of the entity words; the spans themselves
			// are kept to attach to the result.
			String[] refinedDocWords = ConvActionFinder.replaceTokensBySpanType(docWords, taskEntities);
			refinedDocWords = FeatureGeneratorUtil.updateGerund(refinedDocWords);
			refinedDocWords = NLPUtil.stemTokens(refinedDocWords, false);
			// Trimming here removes the trailing space that updateGerund added, once stemming has
			// run.
			refinedDocWords = Arrays.stream(refinedDocWords).map(s -> s.trim()).toArray(String[]::new);
			// Unlike getInputType, this picks the model set for the given language.
			String bestCategory = getBestCategory(refinedDocWords, ConvModelHandler.getConvDoccatModels(language).get(ConvModelType.TASKENTITIESEXTRACTION.getConvModelType()), 0.3);
			// probability was just set by getBestCategory, so it is the score of bestCategory.
			type = (bestCategory != null) ? ChitChatAPI.getChat(bestCategory, probability, language) : type;
			if(type != null) {
				// The chat keeps the standardized words, not the entity-replaced ones the model
				// saw.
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
		// The best category is read before sorting, since the sort below reorders the scores in
		// place.
		String bestCategory = doccat.getBestCategory(aProbs);

		Arrays.sort(aProbs);
		Set<Double> probsSet = DoubleStream.of(aProbs).boxed().collect(Collectors.toSet());
		double bestCategoryDifference = (aProbs != null && aProbs.length > 1) ? aProbs[aProbs.length - 1] - aProbs[aProbs.length - 2] : 0;
		// After the ascending sort the last element is the top score, e.g. scores [0.2, 0.7, 0.1]
		// give 0.7.
		probability = (aProbs != null && aProbs.length > 0) ? aProbs[aProbs.length - 1] : 0;
		// The comparison is strict, so a top score of exactly the threshold yields no category.
		boolean trueMatch = probability > minProb;
		return (trueMatch) ? bestCategory : null;
	}

}
