/*
 * Indexes a data value and its synonyms into a search tree. Each whitespace token of the value is
 * inserted with a DataLeaf that records the value's ID holder, token count, token position, match
 * category and types; the value may be preprocessed first. When stemming is on, the stemmed token
 * at the same position is also inserted under the stemmed category. updateData indexes the
 * original value under sub-ID 0 and then each synonym under its own sub-ID.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.DataHolder;
import com.zoho.nlp.matchfinder.FinderTreeType;
import com.zoho.nlp.matchfinder.MatchFinderModel;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class DataMatchFinderModel extends MatchFinderModel implements Serializable{
	
	/**
	 * Built by getTreeImpl for the chosen tree type; the no-argument constructor uses TRIE.
	 */
	public TreeInterface tree;

	public DataMatchFinderModel(FinderTreeType finderTreeType)
	{
		tree = getTreeImpl(finderTreeType);
	}
	public DataMatchFinderModel()
	{
		this(FinderTreeType.TRIE);
	}
	public TreeInterface getTree() 
	{
		return tree;
	}
	/**
	 * The original value's leaves use sub-ID 0, so they never share an ID holder with a synonym,
	 * whose sub-IDs start at 1.
	 */
	public void updateData(DataHolder dataHolder,Boolean preProcessing,Boolean stemming)
	{
		String orgData = dataHolder.getOrgData();
		byte[] orgDataTypes = dataHolder.getOrgDataTypes();
		Map<String,Byte[]> synonymTypesMap = dataHolder.getSynonymTypesMap();
		AbstractIDHolder dataIDHolder = new DataIDHolder(dataHolder.getDataID(),(short)0);
		updateDataTree(orgData,orgDataTypes,preProcessing,stemming,dataIDHolder);
		updateDataSynonymsTree(synonymTypesMap,preProcessing,stemming,dataHolder.getDataID());
	}
	public void updateDataTree(String orgData,byte[] types,Boolean preProcessing,Boolean doStemming,AbstractIDHolder idHolder) 
	{
		String stdData = orgData;
		// A null preProcessing flag counts as false.
		if(preProcessing != null && preProcessing){stdData = TreeUtil.preProcessValue(stdData);}
		String[] stdDataTokens = TreeUtil.splitByWhiteSpace(stdData);
		if(stdData.length() > 0)
		{
			String[] stemmedStdDataTokens = TreeUtil.getStemmedTokens(stdData);
			// Capped at Byte.MAX_VALUE (127) so counts and positions fit in a byte. Tokens past
			// the 127th are not inserted, and every leaf records the capped count.
			int tokenCount = Math.min(stdDataTokens.length, Byte.MAX_VALUE);
			Byte k = (byte)0;
			while(k<tokenCount)
			{
				//Trie meta leaf
				byte matchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA);
				Leaf trieLeaf = new DataLeaf(idHolder, (byte)tokenCount, k, matchCategory, types);
				
				tree.insert(stdDataTokens[k],trieLeaf);
				
				//Trie meta stemmed leaf
				if(doStemming)
				{
					byte tempMatchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_STEMMED);
					// The stemmed leaf records the stemmed token count, but position k indexes the
					// stemmed array, so this assumes getStemmedTokens yields at least tokenCount
					// entries.
					Leaf trieStemmedLeaf = new DataLeaf(idHolder, (byte)Math.min(stemmedStdDataTokens.length, Byte.MAX_VALUE), k, tempMatchCategory, types);
					
					tree.insert(stemmedStdDataTokens[k],trieStemmedLeaf);
				}
				k++;
			}
		}
	}
	/**
	 * Each synonym whose text is non-empty after preprocessing gets a new ID holder, with sub-IDs
	 * 1, 2, … in the map's iteration order. Empty synonyms are skipped without using up a number.
	 */
	public <T> void updateDataSynonymsTree(Map<String,Byte[]> synonymVSTypes,Boolean preProcessing,Boolean doStemming,T id) 
	{
		Iterator it = synonymVSTypes.entrySet().iterator();
		int counter = 1;
		while(it.hasNext()) 
		{
			Map.Entry<String, Byte[]> entry = (Map.Entry<String, Byte[]>)it.next();
			String value = entry.getKey();
			Byte[] types = entry.getValue();
			String stdData = value;
			if(preProcessing != null && preProcessing){stdData = TreeUtil.preProcessValue(stdData);}
			if(stdData.length() > 0)
			{
				String[] stdDataTokens = TreeUtil.splitByWhiteSpace(stdData);
				String[] stemmedStdDataTokens = TreeUtil.getStemmedTokens(stdData);
				
				AbstractIDHolder idHolder = new DataIDHolder(id,(short)(counter++));
				int tokenCount = Math.min(stdDataTokens.length, Byte.MAX_VALUE);
				Byte k = (byte)0;
				while(k<tokenCount)
				{
					//Trie Data Synonyms meta leaf
					byte matchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM);
					// The boxed types are unboxed into a new array for each leaf.
					Leaf trieLeaf = new DataLeaf(idHolder, (byte)tokenCount, k, matchCategory, getPrimitiveByteArr(types));
					
					tree.insert(stdDataTokens[k],trieLeaf);
					
					//Trie Data Synonyms stemmed meta leaf
					if(doStemming)
					{
						byte tempMatchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM_STEMMED);
						Leaf trieStemmedLeaf = new DataLeaf(idHolder, (byte)Math.min(stemmedStdDataTokens.length, Byte.MAX_VALUE), k, tempMatchCategory, getPrimitiveByteArr(types));
						
						tree.insert(stemmedStdDataTokens[k],trieStemmedLeaf);
					}
					k++;
				}
			}
		}
	}
	private byte[] getPrimitiveByteArr(Byte[] bytes) 
	{
		byte[] primitiveBytes = new byte[bytes.length];
		for(int i=0;i<bytes.length;i++)
		{
			primitiveBytes[i] = bytes[i];
		}
		return primitiveBytes;
	}
}
