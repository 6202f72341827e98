/*
 * Builds a DataMatchFinderModel from an array of DataHolder entries. For each entry, it inserts
 * the original text with its type bytes, then the synonym-to-types map, into the same model under
 * that entry's data ID. Entries are processed in array order, all go into one model, and that
 * model is returned. An empty array yields a fresh model with nothing inserted.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.DataHolder;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.util.Map;

public class DataMatcherUtil 
{
	public static DataMatchFinderModel getDataMatchFinderModel(DataHolder[] dataHolderArr, Boolean doStemming)
	{
		DataMatchFinderModel advDataStructure = new DataMatchFinderModel();
		for (DataHolder dataHolder : dataHolderArr) 
		{
			String orgData = dataHolder.getOrgData();
			byte[] orgDataTypes = dataHolder.getOrgDataTypes();
			
			Map<String,Byte[]> synonymTypesMap = dataHolder.getSynonymTypesMap();
			updateGeoOrgDataTrie(advDataStructure, orgData, orgDataTypes, doStemming, dataHolder.getDataID());
			updateGeoDataSynonymsTrie(advDataStructure, synonymTypesMap, doStemming, dataHolder.getDataID());
		}
		return advDataStructure;
	}
	private static <T> void updateGeoOrgDataTrie(DataMatchFinderModel advDataStructure, String orgData, byte[] types,Boolean doStemming, T id) 
	{
		// The original text is added under an ID holder that pairs the ID with index 0, while the
		// synonyms below receive the bare ID.
		AbstractIDHolder idHolder = new DataIDHolder(id,(short)0);
		advDataStructure.updateDataTree(orgData, types,Boolean.TRUE,doStemming,idHolder);
	}
	private static <T> void updateGeoDataSynonymsTrie(DataMatchFinderModel advDataStructure, Map<String,Byte[]> synonymVSTypes,Boolean doStemming, T id)
	{
		advDataStructure.updateDataSynonymsTree(synonymVSTypes, Boolean.TRUE, doStemming,id);
	}
	private static byte[] getPrimitiveByteArr(Byte[] bytes) 
	{
		byte[] primitiveBytes = new byte[bytes.length];
		for(int i=0;i<bytes.length;i++)
		{
			primitiveBytes[i] = bytes[i];
		}
		return primitiveBytes;
	}
}
