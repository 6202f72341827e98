/*
 * Chooses, from a leaf's byte-coded match category, whether a list of token positions for an ID
 * holder is narrowed by the inherited getRefinedMetaIndeces or passed through as is. Any exception
 * is logged and the input list is returned, so callers always get a list back.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DBMetaMiscImpl extends AbstractMisc
{
	private static final Logger LOGGER = Logger.getLogger(TreeUtil.class.getName());
	
	public DBMetaMiscImpl()
	{
		super();
	}

	/**
	 * Only column name, column synonym and table name categories, plain or stemmed, are refined.
	 * All other categories, including split and table synonym ones, get the list back unchanged.
	 */
	public ArrayList<Byte> getRefinedMetaTokensList(byte matchCategory,ArrayList<Byte> metaTokensList,Map<AbstractIDHolder, Map<String, LinkedHashSet<Byte>>> idHolderVSTokenPositions,Long dbID,AbstractIDHolder idHolder, HttpServletRequest request )
	{
		try
		{
			// The byte is decoded through DBMetaMatchUtil. For example, 8 gives
			// COLUMN_NAME_STEMMED and is refined, while 2 gives COLUMN_NAME_SPLIT and falls to the
			// default case.
			DBMetaMatchCategory dbMetaMatchCategory=DBMetaMatchUtil.getDBMetaMatchCategory(matchCategory);
			switch(dbMetaMatchCategory)
			{
				case COLUMN_NAME :
				case COLUMN_NAME_STEMMED:
					return getRefinedMetaIndeces(idHolder, metaTokensList, idHolderVSTokenPositions);
				case COLUMN_SYNONYM :
				case COLUMN_SYNONYM_STEMMED:
					return getRefinedMetaIndeces(idHolder, metaTokensList, idHolderVSTokenPositions);
				case TABLE_NAME :
				case TABLE_NAME_STEMMED:
					return getRefinedMetaIndeces(idHolder, metaTokensList, idHolderVSTokenPositions);
				default :
					return metaTokensList;
			}
		}
		catch (Exception e)
		{
			// The caller gets the unrefined input list instead of an error.
			LOGGER.log(Level.SEVERE, "Exception occured in Trie dictionary", e);
			return metaTokensList;
		}
	
	}
}
