package com.zoho.nlp.raz.chunker;

import com.zoho.nlp.chunker.ChunkerProp;
import com.zoho.nlp.engine.chunker.ChunkerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.util.Span;

/**
 * Implementation class that derives from Chunker class for <b>RAZ</b>.<br>
 *
 */
public class ChunkerExplicitImpl implements Chunker {
	private static final Logger LOGGER = Logger.getLogger(ChunkerExplicitImpl.class.getName());
	private static final String DELIMITER = "=";

	@Override
	public Span[] chunk(ChunkerProp chunkerProp) {
		try {
			if(chunkerProp != null) {
				// If no model type is configured, this throws. The catch below then returns an
				// empty array.
				int chunkerModelType = ChunkerModelTypeProvider.getChunkerModelType();
				ChunkerModel chunkerModel = (ChunkerModel) chunkerProp.getChunkerModelMap().get(chunkerModelType);
				Span[] nerTags = chunkerProp.getNERTags();
				String[] tokens = chunkerProp.getTokens();
				// This map is keyed by refined token index. Each value lists the original token
				// indices that the entry covers.
				HashMap<Integer, ArrayList<Integer>> refinedTokenIndexVsOrgTokenIndex = new HashMap<Integer, ArrayList<Integer>>();          
				String[] tokenWithType = getRefinedTokensWithType(tokens, nerTags, refinedTokenIndexVsOrgTokenIndex);		            
				ArrayList<String> refinedTokenList = new ArrayList<String>();
				ArrayList<String> refinedPosList  = new ArrayList<String>();
				for(int i=0; i<tokenWithType.length; i++) {
					// Each entry has the form text=type. A token that itself contains "=" splits
					// into more parts, and only the first two are read.
					String tempTokens[] = tokenWithType[i].split(DELIMITER);
					refinedTokenList.add(tempTokens[0]);
					refinedPosList.add(tempTokens[1]);		
				}
				String posTags[] = refinedPosList.toArray(new String[refinedTokenList.size()]);
				tokens = refinedTokenList.toArray(new String[refinedTokenList.size()]);			          
				ChunkerME explicitChunker = new ChunkerME(chunkerModel);
				Span[] explicitChunkSpans = explicitChunker.chunkAsSpans(tokens, posTags);
				// Spans must be mapped back to original indices before grouping, because nerTags
				// use original indices.
				explicitChunkSpans = getRefinedChunkSpans(explicitChunkSpans, refinedTokenIndexVsOrgTokenIndex);
				explicitChunkSpans = getRefinedGroupSpans(explicitChunkSpans, nerTags);
				// probs() refers to the most recent chunkAsSpans call on this chunker.
				double[] probabilities = explicitChunker.probs();
				ChunkerUtil.populateSpanWithProb(explicitChunkSpans, probabilities);
				return explicitChunkSpans;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured", e);
		}
		return new Span[0];
	}
	/**
	 * For each group span from the Chunker, return the NER spans (other than type "group") that lie within it,
	 * tagged with the group number.
	 * <p> Eg if the first groupSpan is (0, 8 , G) and nerTags are (0, 4, person),(4, 8, person)
	 * 		then return new Span(0, 4 , group1),new Span(4, 8 , group1)
	 * @param groupSpanArr groupspans from ChunkerME
	 * @param nerTags entity tags from NER
	 * @return List of refined group spans</br>E.g:new Span(0, 4 , group1),new Span(4, 8 , group1)
	 */
	private Span[] getRefinedGroupSpans(Span[] groupSpanArr, Span[] nerTags) {
		ArrayList<Span> refinedGroupSpan = new ArrayList<Span>();
		for(int i=0; i<groupSpanArr.length; i++) {
			// Group numbers are 1-based and follow the chunker's span order.
			getRestictedNERSpansForTheGroup(groupSpanArr[i], nerTags, refinedGroupSpan, i+1);
		}
		return refinedGroupSpan.toArray(new Span[refinedGroupSpan.size()]);
	}
	
	/**
	* Return NER tags for particular Group.</br>   
	* <p> Eg if the groupSpan is (0, 8 , G), groupNo is 1 and nerTags are (0, 4, person),(4, 8, person)
	* then add new Span(0, 4 , group1),new Span(4, 8 , group1).
	* @param groupSpan GroupSpans from ChunkerME
	* @param nerSpans Entity spans
	* @param target Returns NER tags for particular Group
	* @param groupNo Current group number.
	*/
	private void getRestictedNERSpansForTheGroup(Span groupSpan, Span[] nerSpans, ArrayList<Span> target,int groupNo) {          
		int groupStart = groupSpan.getStart();
		int groupEnd = groupSpan.getEnd();		
		for(int i=0; i<nerSpans.length; i++) {
			Span span = nerSpans[i];
			int nerStart = span.getStart();
			int nerEnd	 = span.getEnd();
			String nerType = span.getType();
			// Only NER spans lying wholly inside the group are kept. Partial overlaps and "group"
			// spans are dropped.
			if(nerStart >= groupStart &&
					nerEnd <= groupEnd &&
					!nerType.equals("group")) {
				target.add(new Span(span.getStart(),span.getEnd(), "group"+groupNo));
			}
		}
	}
	/**
	 * Builds "token=type" entries for the chunker. Tokens before each entity become "token=other";
	 * each entity is replaced by a single entry: its text for "group" spans, otherwise its type
	 * (with "-many" appended for how many/how much phrases).
	 * @param tokens - user question tokens
	 * @param nerSpans - ner spans or entity vectors
	 * @param refinedTokenIndexVsOrgTokenIndex - refined token vs original index
	 * @return refined "token=type" entries
	 */
	private String[] getRefinedTokensWithType(String[] tokens, Span[] nerSpans, HashMap<Integer, ArrayList<Integer>> refinedTokenIndexVsOrgTokenIndex) {
		ArrayList<String> tokenWithTypeList = new ArrayList<String>();
		int start=0;
		int tokensCount = 0;
		String spanValue;		
		// nerSpans must be sorted by start and must not overlap. Tokens after the last span are
		// emitted as "token=other" too.
		for(Span nerTag : nerSpans ) {
			int spanStart = nerTag.getStart();
			int spanEnd = nerTag.getEnd();
			String spanType = nerTag.getType();
			for(int j= start; j<spanStart; j++) {
				tokenWithTypeList.add(tokens[j]+DELIMITER+"other");
				ArrayList<Integer> tempList = new ArrayList<Integer>();
				tempList.add(j);
				refinedTokenIndexVsOrgTokenIndex.put(tokensCount, tempList);
				tokensCount++;
			}
			if(spanType.equals("group")) {
				spanValue = getSpanValue(spanStart, spanEnd, tokens); 
				// A group span's text is used as both token and type, e.g. "top sales=top sales".
				tokenWithTypeList.add(spanValue+DELIMITER+spanValue);
			}
			else {
				String currToken = "";
				for(int j= spanStart; j<spanEnd; j++) {
					currToken+=tokens[j]+" ";		
				}
				currToken = currToken.trim();
				if(RAZChunkerUtil.isHowManyOrHowMuch(currToken)) {
					spanType+="-many";
				}
				// The whole entity becomes one entry, such as "measure=measure" or
				// "measure-many=measure-many".
				tokenWithTypeList.add(spanType+DELIMITER+spanType);
			}
			ArrayList<Integer> tempList = new ArrayList<Integer>();
			for(int j= spanStart; j<spanEnd; j++) {
				tempList.add(j);			
			}
			// The entity's entry maps to all its tokens, e.g. refined index 2 maps to [2, 3, 4].
			refinedTokenIndexVsOrgTokenIndex.put(tokensCount, tempList);
			tokensCount++;
			start = spanEnd;
		}   
		for(int j= start; j<tokens.length; j++) {
			tokenWithTypeList.add(tokens[j]+DELIMITER+"other");
			ArrayList<Integer> tempList = new ArrayList<Integer>();
			tempList.add(j);
			refinedTokenIndexVsOrgTokenIndex.put(tokensCount, tempList);
			tokensCount++;
		}
		return tokenWithTypeList.toArray(new String[tokenWithTypeList.size()]);
	}	

	/**
	 * get the value of a Span, by concatinating all the tokens from startSpan to endSpan.
	 * @param startSpan - start index of a Span
	 * @param endSpan - end index of a Span
	 * @param tokens - user question tokens
	 * @return - value of a Span.
	 */
	private String getSpanValue(int startSpan, int endSpan, String[] tokens) {
		StringBuilder stringBuilder = new StringBuilder("");
		for(int i=startSpan; i<endSpan; i++) {
			stringBuilder.append(tokens[i]).append(" ");
		}
		return stringBuilder.toString().trim();
	}
	
	/**
	 * Maps the chunk spans returned from ChunkerME, which index the refined tokens,
	 * back to the original token indices.
	 * @param chunkerSpans chunk spans over the refined tokens
	 * @param refinedTokenIndexVsOrgTokenIndex refined token index vs original token indices
	 * @return chunk spans over the original tokens
	 */
	private Span[] getRefinedChunkSpans(Span[] chunkerSpans, HashMap<Integer, ArrayList<Integer>> refinedTokenIndexVsOrgTokenIndex ) {
		Span[] refinedSpans = new Span[chunkerSpans.length];
		for(int i=0; i< chunkerSpans.length; i++) {
			int spanStart = chunkerSpans[i].getStart();
			int spanEnd = chunkerSpans[i].getEnd();
			String spanType = chunkerSpans[i].getType();
			ArrayList<Integer> targetStartSpanList = refinedTokenIndexVsOrgTokenIndex.get(spanStart);
			// Span ends are exclusive. Refined span (1,3), with 1 mapped to [1] and 2 mapped to
			// [2,3,4], becomes (1,5).
			ArrayList<Integer> targetEndSpanList = refinedTokenIndexVsOrgTokenIndex.get(spanEnd-1);
			refinedSpans[i] = new Span(targetStartSpanList.get(0), targetEndSpanList.get(targetEndSpanList.size()-1)+1, spanType);
		}
		return refinedSpans;
	}
}
