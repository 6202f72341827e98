/*
 * Refines a list of meta token bytes according to the match category byte carried by a match. The
 * byte is decoded into a DataMatchCategory through DataMatchUtil. Exact, stemmed, synonym and
 * stemmed-synonym categories pass the list to the inherited getRefinedMetaIndeces, and any other
 * category returns it untouched.
 */
package com.zoho.nlp.matchfinder.data;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DataMiscImpl extends AbstractMisc
{
	private static final Logger LOGGER = Logger.getLogger(DataMiscImpl.class.getName());
	@Override
	public ArrayList<Byte> getRefinedMetaTokensList(byte matchCategory, ArrayList<Byte> metaTokensList, Map<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>> idHolderVSTokenPositions, Long dbID,AbstractIDHolder abstractIDHolder, HttpServletRequest request)
	{
		try
		{
			DataMatchCategory dbMetaMatchCategory = DataMatchUtil.getDataMatchCategory(matchCategory);
			switch(dbMetaMatchCategory)
			{
				case DATA:
				{
					return getRefinedMetaIndeces(abstractIDHolder,metaTokensList,idHolderVSTokenPositions);
				}
				case DATA_STEMMED:
				{
					return getRefinedMetaIndeces(abstractIDHolder,metaTokensList,idHolderVSTokenPositions);
				}
				case DATA_SYNONYM:
				{
					return getRefinedMetaIndeces(abstractIDHolder,metaTokensList,idHolderVSTokenPositions);
				}
				case DATA_SYNONYM_STEMMED:
				{
					return getRefinedMetaIndeces(abstractIDHolder,metaTokensList,idHolderVSTokenPositions);
				}
				// Fuzzy categories land here; for example, byte 4 decodes to DATA_FUZZY and the
				// input list comes back unchanged.
				default:
				{
					return metaTokensList;
				}
			}
		}
		catch(Exception e)
		{
			// Any failure is logged and then falls back to the unrefined input list, so callers
			// receive that list instead of an exception.
			LOGGER.log(Level.SEVERE, "Exception occured in Trie dictionary", e);
			return metaTokensList;
		}
	}
}
