/*
 * Loads a serialized Markov model from a file and predicts the words that follow or come before a
 * query phrase. The single-step lookup backs off from the longest n-gram of the query to shorter
 * ones and stops at the first n-gram the model knows. The multi-word variant repeats that lookup,
 * feeding each round's extended phrases back in as queries, and finally strips the original query
 * from the results. The template variant extends phrases breadth-first until the newly added word
 * is whitelisted. Optional boundary tags mark the start or end of the query, and every call shares
 * the model loaded by the constructor.
 */
package com.zoho.nlp.wordprediction.markov;

import com.zoho.nlp.wordprediction.datastructure.PredictedWord;
import com.zoho.nlp.wordprediction.datastructure.WordPredictionType;
import com.zoho.nlp.wordprediction.markov.datastructure.MarkovModelInterface;
import com.zoho.nlp.wordprediction.markov.datastructure.PredictedWordWithProb;
import com.zoho.nlp.wordprediction.markov.model.MarkovModelCreator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class MarkovWordPredictor
{    
    public static final Logger LOGGER = Logger.getLogger(MarkovWordPredictor.class.getName());
    
    /**
     * Assigned once by the constructor. It stays null when deserialization fails, because that
     * error is only logged.
     */
    private MarkovModelInterface markovModelInterface;
    
    public MarkovWordPredictor(String inputFile) throws IOException, FileNotFoundException, ClassNotFoundException{
        
    	readAndCreateWordPredictor(inputFile);
    }

    /**
     * Runs noOfWords rounds, and each round replaces the result list, so only phrases extended by
     * the final round are returned. Example: for 'how are' with two rounds, round one may give
     * 'you'. Round two then queries 'how are you' and may give 'doing', and the returned word
     * becomes ' you doing'. With zero rounds the list stays null and an empty array is returned.
     */
    public PredictedWord[] getPredictedWords(String query, WordPredictionType wordPredictionType, Integer noOfWords, boolean useSupportingTag) throws IOException, FileNotFoundException, ClassNotFoundException{
        List<PredictedWord> predictedWordList = null;
        
        if(useSupportingTag) {
            // The tag is added once here. The inner lookups pass false, so it is not added again
            // on each round.
            query = getStandardizedPhrase(wordPredictionType, query);
        }
        
        for(int i=0; i < noOfWords; i++) {
        
            // Round one uses the query itself, and later rounds use every phrase the previous
            // round produced. A round with no results leaves the rounds after it with no queries.
            List<String> queryList = getWordPredictionQueries(predictedWordList, query, wordPredictionType);
            predictedWordList = new ArrayList<>();
            for(int k=0; k < queryList.size(); k++){
                
                PredictedWord[] tempPredictedWords = getPredictedWords(queryList.get(k), wordPredictionType, Boolean.FALSE);
                predictedWordList.addAll(Arrays.asList(tempPredictedWords));
            }
        }
        
        
        if (predictedWordList != null) {
            return getStandardizedPredictedWords(predictedWordList, wordPredictionType, query);
        }else {
            return new PredictedWord[0];
        }
    }

    /**
     * Single step: returns the model's candidates for the longest n-gram of the query that the
     * model has an entry for. It returns an empty array when nothing matches or when the type is
     * neither next-word nor previous-word prediction.
     */
    public PredictedWord[] getPredictedWords(String query, WordPredictionType wordPredictionType, boolean useSupportingTag){
        ArrayList<PredictedWord> predictedWordList = new ArrayList<PredictedWord>();
        if(useSupportingTag) {
            query = getStandardizedPhrase(wordPredictionType, query);
        }
        // Splits on single spaces, so doubled spaces yield empty tokens that become part of the
        // n-grams searched.
        String queryTokens[] = getTokenizedQuery(query);
        int queryTokensCount = queryTokens.length;
        if(wordPredictionType == WordPredictionType.NEXT_WORD_PREDICTION){
            // Tries suffixes, longest first: for tokens [<START>, how, are] the searches are
            // '<START> how are', 'how are', then 'are'.
            for(int i=0; i < queryTokens.length; i++)
            {
                String searchQuery = getSearchQuery(i, queryTokens.length, queryTokens);
                if(searchQuery == null)
                    break;
                PredictedWordWithProb []predictedNextWordProbArr = null;
                predictedNextWordProbArr = markovModelInterface.getPredictedWordWithProb(searchQuery, wordPredictionType);
                
                // A null array means the model has no entry for this n-gram, so the loop tries a
                // shorter one. The first hit ends the search.
                if(predictedNextWordProbArr != null) {
                    
                    // gramsUsed is the length of the suffix that matched, and isNGramsUsed is true
                    // only when the whole query matched. For example, 3 tokens matched at i=1 give
                    // 2 grams and false.
                    int gramsUsed = getGramsUsed(i, queryTokensCount);
                    boolean isNGramsUsed = isNgramsUsed(queryTokensCount, gramsUsed);
                    predictedWordList.addAll(Arrays.asList(getPredictedWords(query, predictedNextWordProbArr, gramsUsed, isNGramsUsed)));
                    break;
                }
            }
        }
        else if(wordPredictionType == WordPredictionType.PREV_WORD_PREDICTION){
            // Tries prefixes, longest first, since the predicted words come before the query:
            // [how, are, <END>] is searched as 'how are <END>', 'how are', then 'how'.
            for(int i=queryTokens.length; i > 0; i--)
            {
                String searchQuery = getSearchQuery(0, i, queryTokens);
                if(searchQuery == null)
                    break;
                PredictedWordWithProb []predictedPrevWordProbArr = null;
                predictedPrevWordProbArr = markovModelInterface.getPredictedWordWithProb(searchQuery, wordPredictionType);

                if(predictedPrevWordProbArr != null) {
                    
                    // length minus (length - i) equals i, the length of the prefix that matched.
                    int gramsUsed = getGramsUsed(queryTokens.length - i , queryTokensCount);
                    boolean isNGramsUsed = isNgramsUsed(queryTokensCount,gramsUsed);
                    predictedWordList.addAll(Arrays.asList(getPredictedWords(query, predictedPrevWordProbArr, gramsUsed, isNGramsUsed)));
                    break;
                }
            }
        }
        return predictedWordList.toArray(new PredictedWord[predictedWordList.size()]);
    }

    /**
     * Breadth-first search: each queued phrase is extended by one word. A candidate whose new word
     * is in whiteListedTemplates becomes a result, and any other candidate is queued to be
     * extended again. It stops after 10 results or when the queue is empty.
     */
    public PredictedWord[] getPredictedWords(String query, WordPredictionType wordPredictionType, Set<String> whiteListedTemplates, boolean useSupportingTag) throws IOException, FileNotFoundException, ClassNotFoundException{

        ArrayList<PredictedWord> predictedTemplateList = new ArrayList<PredictedWord>();
        String stdQuery = query;
        
        if(useSupportingTag) {
            stdQuery = getStandardizedPhrase(wordPredictionType, query);
        }
        
        Queue<String> predictedWordList = new LinkedList<String>();
        predictedWordList.add(stdQuery);

        String predictedWord;
        while((predictedWord = predictedWordList.poll()) != null)
        {
            // Candidate phrases are built from this trimmed phrase, so its length equals the
            // prefix that is cut off when the new word is taken out.
            predictedWord = predictedWord.trim();
            PredictedWord[] predictedWordArr = getPredictedWordsUsingRules(predictedWord, wordPredictionType);
            for(int i = 0 ; i < predictedWordArr.length; i++)
            {
                // The partial phrase is only the newly added word, and the complete phrase is
                // everything added beyond the original untagged query. For example, with query
                // 'book a', the queued '<START> book a cheap' extended by 'flight' gives partial
                // 'flight' and complete 'cheap flight'.
                String predictedPartialPhrase = getPredictedPartialPhrase(predictedWordArr[i], predictedWord, wordPredictionType);
                String tempWord = getPredictedCompletePhrase(predictedWordArr[i], query, wordPredictionType, useSupportingTag);
                // Once the added words exceed five tokens, the rest of this phrase's candidates
                // are skipped, but phrases already queued are still extended.
                if(getTokens(tempWord).length > 5)
                    break;
                if(whiteListedTemplates.contains(predictedPartialPhrase))
                {
                    PredictedWord tempNextPhrase = new PredictedWord(query, tempWord, predictedWordArr[i].getNoOfGramsUsed(), predictedWordArr[i].isNgramsUsed(), predictedWordArr[i].getPredictedWordProb(), predictedPartialPhrase, predictedWordArr[i].getInputQueryCount());
                    predictedTemplateList.add(tempNextPhrase);
                }
                else
                {
                    predictedWordList.add(predictedWordArr[i].getPredictedWord());
                }
                // Checked here and again in the outer loop, so the cap of 10 ends both loops.
                if(predictedTemplateList.size() >= 10)
                    break;
            }
            if(predictedTemplateList.size() >= 10)
                break;
        }
        return predictedTemplateList.toArray(new PredictedWord[predictedTemplateList.size()]);
    }
    
    /**
     * Runs the template search with boundary tags on, using the given set as the whitelist.
     */
    public PredictedWord[] getPredictedWords(String query, WordPredictionType wordPredictionType, Set<String> boundayEntities) throws IOException, FileNotFoundException, ClassNotFoundException{
        return getPredictedWords(query, wordPredictionType, boundayEntities, Boolean.TRUE);
    }

    public PredictedWord[] getPredictedWords(String query, WordPredictionType wordPredictionType) throws IOException, FileNotFoundException, ClassNotFoundException{
        return getPredictedWords(query, wordPredictionType, Boolean.TRUE);
    }
    
    public PredictedWord[] getPredictedWords(String query, WordPredictionType wordPredictionType, Integer noOfWords) throws IOException, FileNotFoundException, ClassNotFoundException{
        return getPredictedWords(query, wordPredictionType, noOfWords, Boolean.TRUE);
    }

    private String [] getTokenizedQuery(String currentQuery) {
    	return currentQuery.split(" ");
    }

    /**
     * Counts the tokens from startIndex to the end; start 1 of 4 tokens gives 3.
     */
    private int getGramsUsed(int startIndex, int totalLength) {
        return (totalLength - startIndex);
    }

    private boolean isNgramsUsed(int totalLength, int gramsUsed) {
        return (totalLength == gramsUsed);
    }

    /**
     * Wraps each model candidate and keeps its probability and query count. Every entry shares the
     * full query and the gram count that matched.
     */
    private PredictedWord[] getPredictedWords(String query,PredictedWordWithProb[] predictedWordWithProbArr,
            int noOfGramsUsed, boolean isNgramsUsed) {
        PredictedWord[] predictedWord = new PredictedWord[predictedWordWithProbArr.length];

        for(int i=0; i<predictedWordWithProbArr.length; i++){
            
            predictedWord[i] = new PredictedWord(query, predictedWordWithProbArr[i].getPredictedWord(), noOfGramsUsed, isNgramsUsed, predictedWordWithProbArr[i].getProbability(), predictedWordWithProbArr[i].getQueryCount());
        }
        return predictedWord;
    }

    /**
     * Joins words[start..end) with single spaces, so (1, 3, [a, b, c]) gives 'b c', and an empty
     * range gives null. A space is put before each word and the first one is cut off at the end.
     */
    private static String getSearchQuery(int start, int end, String[] words){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=start ; i< end; i++){
            stringBuilder.append(" ");
            stringBuilder.append(words[i]);
        }
        if (stringBuilder.length()>0) { 
            return stringBuilder.toString().substring(1);
        }else {
            return null;
        }
    }

    private void readAndCreateWordPredictor(String inputFile) throws FileNotFoundException, IOException, ClassNotFoundException {
        
        FileInputStream fileIn = new FileInputStream(inputFile);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(fileIn);
        } catch (IOException e) {
            // If the stream header cannot be read, the file stream is closed before the exception
            // is rethrown, since no object stream owns it yet.
            fileIn.close();
            throw e;
        }
        
            try
            {
                // Any failure here, including a missing class or a failed cast, is logged rather
                // than thrown, which leaves the model null.
                markovModelInterface = (MarkovModelInterface) in.readObject();
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Failed while creating AutoSuggest model {0}",e);
            }
            finally {
                
                // Closing the object stream also closes the underlying file stream.
                in.close();
            }
    }
    
    /**
     * Turns each phrase back into only the words added to the original query, and resets its query
     * to that query without tags. Next-word: a query of 'how are you' and word 'doing', with
     * original 'how are', give ' you doing'. Previous-word: the word is put before the query and
     * the original's length is cut from the end. So 'what' before 'how are you <END>', with
     * original 'are you <END>', gives 'what how '.
     */
    private PredictedWord[] getStandardizedPredictedWords(List<PredictedWord> predictedWordList, WordPredictionType wordPredictionType, String orgQuery) {
        
        for(PredictedWord predictedWord : predictedWordList) {
            
            if(wordPredictionType == WordPredictionType.NEXT_WORD_PREDICTION)  {
                
                String completeQuery = predictedWord.getQueryBeforePrediction()+" "+predictedWord.getPredictedWord();
                // Pattern.quote makes the query match as literal text, so brackets in tags or
                // other regex characters are not read as a pattern.
                String predictedPhraseAfterRemovingOrgQuery = completeQuery.replaceFirst(Pattern.quote(orgQuery), "");
                predictedWord.setPredictedWord(predictedPhraseAfterRemovingOrgQuery);
                predictedWord.setQueryBeforePrediction(orgQuery.replace("<START> ", "").trim());
            }else if(wordPredictionType == WordPredictionType.PREV_WORD_PREDICTION) {
                
                String completeQuery = predictedWord.getPredictedWord()+" "+predictedWord.getQueryBeforePrediction();
                String predictedPhraseAfterRemovingOrgQuery = completeQuery.substring(0, completeQuery.length() - orgQuery.length());
                predictedWord.setPredictedWord(predictedPhraseAfterRemovingOrgQuery);
                predictedWord.setQueryBeforePrediction(orgQuery.replaceAll(" <END>","").trim());
            }
        }
        
        return predictedWordList.toArray(new PredictedWord[predictedWordList.size()]);
    }

    /**
     * Entries without a query or a word are skipped. Next-word phrases add the word after the
     * query, and previous-word phrases put it before.
     */
    private List<String> getWordPredictionQueries(List<PredictedWord> predictedWordList, String query, WordPredictionType wordPredictionType) {
        
        List<String> queryList = new ArrayList<String>();
        
        if(predictedWordList == null) {
            
            queryList.add(query);
        }else {
            
            for(PredictedWord predictedWord: predictedWordList) {
                
                String queryBeforePrediction = predictedWord.getQueryBeforePrediction();
                String tempPredictedWord = predictedWord.getPredictedWord();
                
                if(queryBeforePrediction == null || tempPredictedWord == null) {
                    continue;
                }
                
                if (wordPredictionType == WordPredictionType.NEXT_WORD_PREDICTION) {
                    queryList.add(queryBeforePrediction+" "+tempPredictedWord);
                }else {
                    queryList.add(tempPredictedWord+" "+queryBeforePrediction);
                }
            }
        }
        return queryList;
    }
    
    /**
     * Does one untagged lookup, then replaces each candidate's word with the whole phrase, so
     * 'book a' plus 'flight' becomes 'book a flight'.
     */
    private PredictedWord[] getPredictedWordsUsingRules(String currentPhrase, WordPredictionType wordPredictionType) throws IOException, FileNotFoundException, ClassNotFoundException{
        
        PredictedWord[] nextWords = getPredictedWords(currentPhrase, wordPredictionType, Boolean.FALSE);
        for(PredictedWord nextWord : nextWords)
        {
            if(wordPredictionType == WordPredictionType.NEXT_WORD_PREDICTION)
                nextWord.setPredictedWord(currentPhrase+" "+nextWord.getPredictedWord());
            else
                nextWord.setPredictedWord(nextWord.getPredictedWord()+" "+currentPhrase);
        }
        return nextWords;
    }
    
    // Marks the phrase boundary: a start tag before it for next-word prediction, an end tag after it otherwise.
    private String getStandardizedPhrase(WordPredictionType wordPredictionType, String phrase) {
        
        if (wordPredictionType == WordPredictionType.NEXT_WORD_PREDICTION) {
            
            return "<START> "+phrase;
        }else {
            
            return phrase+" <END>";
        }
    }
    
    /**
     * Uses the same single-space split as the query tokenizer, and is used only for the five-token
     * limit.
     */
    private String[] getTokens(String template) {
        
        return template.split(" ");
    }
    
    /**
     * Relies on the full phrase beginning (next-word) or ending (previous-word) with the phrase it
     * was built from, as getPredictedWordsUsingRules builds it. The extra 1 skips the joining
     * space.
     */
    private String getPredictedPartialPhrase(PredictedWord predictedCompletePhrase, String predictedPhrase, WordPredictionType wordPredictionType) {
        
        String fullPhrase = predictedCompletePhrase.getPredictedWord();
        String partPhrase;
        
        if(wordPredictionType == WordPredictionType.NEXT_WORD_PREDICTION) {
            partPhrase = fullPhrase.substring(predictedPhrase.length() + 1);
        }else {
            partPhrase = fullPhrase.substring(0, fullPhrase.length() - predictedPhrase.length());
        }
        
        return partPhrase.trim();
    }
    
    /**
     * Removes the original query and its tag. Next-word: '<START> book a flight' with query 'book
     * a' drops 6 + 8 characters, leaving 'flight'. Previous-word: 'flights to london <END>' with
     * query 'to london' drops 9 + 6 characters from the end, leaving 'flights'.
     */
    private String getPredictedCompletePhrase(PredictedWord predictedCompletePhrase, String query, WordPredictionType wordPredictionType, boolean useSupportingTag) {
        
        String fullPhrase = predictedCompletePhrase.getPredictedWord();
        String partPhrase;
        
        if(wordPredictionType == WordPredictionType.NEXT_WORD_PREDICTION) {
            if(useSupportingTag) {
                partPhrase = fullPhrase.substring(query.length() + "<START> ".length()).trim();
            }else {
                partPhrase = fullPhrase.substring(query.length()).trim();
            }
        }else {
            
            if(useSupportingTag) {
                partPhrase = fullPhrase.substring(0, fullPhrase.length() - ( " <END>".length() + query.length()) );
            }else {
                partPhrase = fullPhrase.substring(0, fullPhrase.length() - query.length());
            }
            
        }
        return partPhrase.trim();
    }

    /**
     * Reads one query per line, until input ends, and runs a three-word next-word prediction. The
     * results are discarded.
     */
    public static void main(String[] args) throws IOException, FileNotFoundException, ClassNotFoundException {

        // args[0] is a directory, and the model file name is added after it.
        MarkovWordPredictor markovWordPredictor = new MarkovWordPredictor(args[0] + "/" + MarkovModelCreator.MODEL_FILE);
        Scanner scanner = new Scanner( System.in );
        while(scanner.hasNextLine()) {
            
            String query = scanner.nextLine();
            markovWordPredictor.getPredictedWords(query, WordPredictionType.NEXT_WORD_PREDICTION, 3);
        }
    }
}
