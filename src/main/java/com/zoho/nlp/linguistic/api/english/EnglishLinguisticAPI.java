/*
 * Pluralizes English words and phrases for the linguistic API. A static block fills an ordered
 * list of suffix rules, a bidirectional singular-to-plural map and a list of words that stay
 * unchanged. pluralize splits and POS-tags the input, picks a head token, converts it with
 * convertToPluralForm and rejoins the tokens. It keeps the new form only if the English dictionary
 * trie matches it. isPlural decides plurality from the POS tag alone.
 */
package com.zoho.nlp.linguistic.api.english;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.engine.POSTagger;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.linguistic.api.LinguisticAPI;
import com.zoho.nlp.matchfinder.LookupStatus;
import com.zoho.nlp.matchfinder.englishdict.EnglishDictUtil;
import com.zoho.nlp.resource.models.ModelHandler;
import com.zoho.nlp.treedatastructure.TreeUtil;
import com.zoho.nlp.treedatastructure.trie.Trie;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.utils.Rule;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnglishLinguisticAPI extends LinguisticAPI{
	
	/**
	 * Order is significant: convertToPluralForm uses the first rule whose replacement is
	 * non-blank, so a word ending in ss meets the ss rule before the general s rule listed last.
	 */
	public static final List<Rule> PLURALIZEPATTERNS = new ArrayList<Rule>();
	/**
	 * Keys are singular forms and values are plural forms.
	 */
	public static final BidirectionalMap<String, String> IRREGULARWORDS = new BidirectionalMap<String, String>();
	/**
	 * Matched by an exact, case-sensitive List lookup, and returned as given.
	 */
	public static final List<String> EXCEPTIONAL_WORDS = new ArrayList<String>();
	
	private static final Logger LOGGER = Logger.getLogger(EnglishLinguisticAPI.class.getName());

	static
	{
		PLURALIZEPATTERNS.add(new Rule("(.*)man$", "$1men"));
		PLURALIZEPATTERNS.add(new Rule("(.*)ss$", "$1sses"));
		PLURALIZEPATTERNS.add(new Rule("(.*)sh$", "$1shes"));
		PLURALIZEPATTERNS.add(new Rule("(.*)ch$", "$1ches"));
		PLURALIZEPATTERNS.add(new Rule("(.*)x$", "$1xes"));
		PLURALIZEPATTERNS.add(new Rule("(.*)z$", "$1zes"));
		
		PLURALIZEPATTERNS.add(new Rule("(.*)o$", "$1oes"));
		
		PLURALIZEPATTERNS.add(new Rule("(.*)us$", "$1i"));
		PLURALIZEPATTERNS.add(new Rule("(.*)is$", "$1es"));
		PLURALIZEPATTERNS.add(new Rule("((.*)([t|s|n|g]))ion$", "$1ions"));
		PLURALIZEPATTERNS.add(new Rule("(.*)on$", "$1a"));
		
		PLURALIZEPATTERNS.add(new Rule("(.*)f$", "$1ves"));
		PLURALIZEPATTERNS.add(new Rule("(.*)fe$", "$1ves"));
		PLURALIZEPATTERNS.add(new Rule("(.*)ix$", "$1ices"));
		PLURALIZEPATTERNS.add(new Rule("(.*)ex$", "$1ices"));
		PLURALIZEPATTERNS.add(new Rule("(.*)eau$", "$1eaux"));
		
		PLURALIZEPATTERNS.add(new Rule("(.*)um$", "$1a"));
		PLURALIZEPATTERNS.add(new Rule("(.*)a$", "$1ae"));
		PLURALIZEPATTERNS.add(new Rule("(l|m)ouse$", "$1ice"));
		PLURALIZEPATTERNS.add(new Rule("((.*)([a|e|i|o|u]))y$", "$1ys"));
		PLURALIZEPATTERNS.add(new Rule("((.*)([^aeiou]))y$", "$1ies"));
		
		PLURALIZEPATTERNS.add(new Rule("(.*)s$", "$1es"));
		
		addIrregularWord("man", "men");
		addIrregularWord("woman", "women");
		addIrregularWord("bureau", "bureaus");
		
		addIrregularWord("child", "children");
		addIrregularWord("corpus", "corpora");
		addIrregularWord("die", "dice");
		addIrregularWord("foot", "feet");
		addIrregularWord("genus", "genera");
		addIrregularWord("goose", "geese");
		addIrregularWord("ox", "oxen");
		addIrregularWord("person", "people");
		addIrregularWord("tooth", "teeth");

		EXCEPTIONAL_WORDS.add("advice");
		EXCEPTIONAL_WORDS.add("aircraft");
		EXCEPTIONAL_WORDS.add("apparatus");
		EXCEPTIONAL_WORDS.add("bison");
		EXCEPTIONAL_WORDS.add("corps");
		EXCEPTIONAL_WORDS.add("cod");
		EXCEPTIONAL_WORDS.add("connon");
		EXCEPTIONAL_WORDS.add("deer");
		EXCEPTIONAL_WORDS.add("fish");
		EXCEPTIONAL_WORDS.add("furniture");
		EXCEPTIONAL_WORDS.add("gymnastics");
		EXCEPTIONAL_WORDS.add("headquarters");
		EXCEPTIONAL_WORDS.add("information");
		EXCEPTIONAL_WORDS.add("knowledge");
		EXCEPTIONAL_WORDS.add("means");
		EXCEPTIONAL_WORDS.add("moose");
		EXCEPTIONAL_WORDS.add("money");
		EXCEPTIONAL_WORDS.add("music");
		EXCEPTIONAL_WORDS.add("offspring");
		EXCEPTIONAL_WORDS.add("public");
		EXCEPTIONAL_WORDS.add("rice");
		EXCEPTIONAL_WORDS.add("series");
		EXCEPTIONAL_WORDS.add("sheep");
		EXCEPTIONAL_WORDS.add("scenery");
		EXCEPTIONAL_WORDS.add("scissors");
		EXCEPTIONAL_WORDS.add("species");
		EXCEPTIONAL_WORDS.add("trout");
		EXCEPTIONAL_WORDS.add("swine");
		EXCEPTIONAL_WORDS.add("yoke");
	}
	
	@Override
	public String pluralize(String word)
	{
		try {
				// Tokens keep their case; at most one token is converted, and the rest are
				// returned as they were.
				String[] wordTokens = TreeUtil.splitByWhiteSpace(TreeUtil.preProcessValueWithCase(word));
				String[] posTags = getPOSTag(wordTokens);				
				int principleToken = -1;
				// A single token is its own head; longer phrases choose the head from the POS
				// tags.
				if(wordTokens.length > 1){
					principleToken = getPrincipleTokenIndex(posTags);
				}else{
					principleToken = 0;
				}
				String temp = convertToPluralForm(wordTokens[principleToken], posTags[principleToken], wordTokens.length);
				Trie trie = EnglishDictUtil.getEnglishDictTrie(NLPUtil.getEnglishDictionaryFileLoaderProperties("RAZ", NLPUtil.getQueryLanguage()), "RAZ", NLPUtil.getQueryLanguage());
				
				// The converted form replaces the token only when the English dictionary holds its
				// lower-case form as an exact match; with no trie or no match, the phrase comes
				// back with its original token.
				if(trie != null && trie.contains(temp.toLowerCase()).equals(LookupStatus.MATCH))
				{
					wordTokens[principleToken] = temp;
				}
				
				return convertToWord(wordTokens);
			}
	
		catch (Exception e) 
		{

			// Any failure, including tagging or dictionary loading, returns the input word
			// unchanged.
			LOGGER.log(Level.SEVERE, "Error while pluralizing the word", e);
			return word;
		} 
	}
	
	@Override
	public String getArticle(String word) 
	{
		return null;
	}

	@Override
	public String singularize(String word)
	{
		return word;
	}

	/**
	 * Joins tokens with single spaces; trim removes the trailing one.
	 */
	private String convertToWord(String token[])
	{
		StringBuilder sb = new StringBuilder();
		for(String s:token)
		{
			sb.append(s);
			sb.append(" ");
		}
		return sb.toString().trim();
	}
	
	/**
	 * Picks the plural by priority: exceptional words stay unchanged, irregular words come from
	 * the map, and singular nouns (NN, NNP) use a suffix rule with a plain s as fallback. Plural
	 * nouns, and any single-token input with another tag, stay unchanged; other tags in a
	 * multi-token phrase get an s.
	 */
	public String convertToPluralForm(String word, String posTag, int tokenCount)
	{
		String tempWord = word;
		if(EXCEPTIONAL_WORDS.contains(tempWord))
			return word;
		if(isIrregularWord(tempWord))
		{
			return getPluralFormOfIrregularWord(tempWord);
		} else if(posTag.equals("NN") || posTag.equals("NNP") )
		{
			// A null or blank result counts as no match, and the next rule is tried.
			for(Rule rule : PLURALIZEPATTERNS)
			{
				String replacedWord = rule.replace(tempWord);
				if(replacedWord != null && !replacedWord.trim().isEmpty())
				{
					return replacedWord;
				}
			}
			// Reached when no rule produces a non-blank result.
			return word + "s";
		} else if(posTag.equals("NNS") || posTag.equals("NNPS") || tokenCount <= 1)
		{
			// Also catches one-token inputs whose tag is neither a noun tag nor a plural tag.
			return word;
		} else
		{
			// For example, a head token tagged VB in a multi-token phrase gets an s appended.
			return word + "s";
		}
	}
	
	// Index of the noun heading the phrase: a noun directly followed by a preposition wins,
	// otherwise the last noun, or the last token once a non-noun has been seen.
	private int getPrincipleTokenIndex(String[] posTags)
	{
		// With tags NN IN NN, the IN at index 1 follows the noun at 0, so 0 is returned; JJ NN
		// gives 1; with NN VB, the VB resets the index to 1, the last one.
		int principleToken = -1;
		for(int i=0;i<posTags.length;i++)
		{
			if(posTags[i].equals("NN") || posTags[i].equals("NNP"))
			{
				principleToken = i;
			} else if(posTags[i].equals("IN") && i > 0 && principleToken == i-1)
			{
				return principleToken;
			} else
			{
				principleToken = posTags.length-1;
			}
		}
		return principleToken;
	}

	private static boolean isIrregularWord(String word)
	{
		// Checks both sides of the map, so a form stored as a plural value also counts as
		// irregular.
		if(IRREGULARWORDS.containsKey(word) || IRREGULARWORDS.containsValue(word))
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	private static String getPluralFormOfIrregularWord(String word)
	{
		return IRREGULARWORDS.getVal(word);
	}
	
	private static String getSingularFormOfIrregularWord(String word)
	{
		return IRREGULARWORDS.getKey(word);
	}
	
	private static String[] getPOSTag(String[] words) throws NLPException
	{
		// A new tagger is built on every call, using the model from ModelHandler.
		POSTagger posTagger = new POSTagger();
		return posTagger.tag(ModelHandler.getPOSModel(), words);
	}
	
	private static void addIrregularWord(String singular, String plural)
	{
		// Stored in the BidirectionalMap so it can be looked up by singular form via getVal and by
		// plural form via getKey.
		IRREGULARWORDS.put(singular, plural);
	}

	@Override
	public boolean isPlural(String posTag, String entity)
	{
		// Only NNS in any letter case counts as plural; NNPS, other tags and null give false.
		boolean isPlural = Boolean.FALSE;
		if(posTag!=null && posTag.equalsIgnoreCase("NNS"))
		{
			isPlural = Boolean.TRUE;
		}
		return isPlural;
	}
}
