/*
 * Picks one model out of each index-keyed map of NER, chunker, POS or conversation NER models by
 * returning the value under the key that the map's key set yields first, and returns null when the
 * map itself is null.
 */
package com.zoho.nlp.resource.models;

import java.util.Map;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.postag.POSModel;

/**
 * Implementation of ModelInterface.
 * Each getter returns the model stored under the first index of the given map.
 * 
 * @see ModelInterface
 */
public class NLPModelImpl implements ModelInterface {
    
 @Override
 public TokenNameFinderModel getNERModel(Map<Integer, TokenNameFinderModel> indexVSTokenNameFinderModel){
	 if(indexVSTokenNameFinderModel!=null){
		 // Which key comes first follows the map's own iteration order; for a TreeMap with keys 2
		 // and 5 it is 2.
		 Integer[] modelIndeces= indexVSTokenNameFinderModel.keySet().toArray(new Integer[0]);
		 // The map must be non-empty, since element 0 of the key array is read.
		 Integer firstModelIndex=modelIndeces[0];
		 return indexVSTokenNameFinderModel.get(firstModelIndex);
	 }
	 return null;
 }
 @Override
 public ChunkerModel getChunkerModel(Map<Integer, ChunkerModel> indexVSChunkerModel){
	 if(indexVSChunkerModel!=null){
		 Integer[] modelIndeces= indexVSChunkerModel.keySet().toArray(new Integer[0]);
		 Integer firstModelIndex=modelIndeces[0];
		 return indexVSChunkerModel.get(firstModelIndex);
	 }
	 return null;
 }
	 
 @Override
 public POSModel getPOSModel(Map<Integer, POSModel> indexVSPOSModel){
	 if(indexVSPOSModel!=null){
		 Integer[] modelIndeces= indexVSPOSModel.keySet().toArray(new Integer[0]);
		 Integer firstModelIndex=modelIndeces[0];
		 return indexVSPOSModel.get(firstModelIndex);
	 }
	 return null;
 }
 
 /**
  * Same selection rule as the other getters, applied to conversation NER models.
  */
 @Override
 public TokenNameFinderModel getConvNERModel(Map<Integer, TokenNameFinderModel> indexVSConvNERModel){
	 if(indexVSConvNERModel!=null){
		 Integer[] modelIndeces= indexVSConvNERModel.keySet().toArray(new Integer[0]);
		 Integer firstModelIndex=modelIndeces[0];
		 return indexVSConvNERModel.get(firstModelIndex);
	 }
	 return null;
 }

 
}
