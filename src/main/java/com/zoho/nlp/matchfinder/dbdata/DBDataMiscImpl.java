/*
 * Narrows a list of meta-token indices for DB data matches. The byte category is decoded to a
 * DBDataMatchCategory. Only the plain, stemmed, synonym and synonym-stemmed categories go to the
 * inherited getRefinedMetaIndeces, along with the ID holder and the token-position map. Any other
 * category, or any exception, returns the input list unchanged.
 */
package com.zoho.nlp.matchfinder.dbdata;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBDataMiscImpl extends AbstractMisc
{

	/**
	 * The logger is created under TreeUtil's class name, so this class's errors are reported on
	 * that logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(TreeUtil.class.getName());

	@Override
	public ArrayList<Integer> getRefinedMetaTokensList(byte matchCategory, ArrayList<Integer> metaTokensList, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions, DBDetails dbDetails, AbstractIDHolder abstractIDHolder)
    {
        try
        {
        	DBDataMatchCategory dbMetaMatchCategory = DBDataMatchUtil.getDBDataMatchCategory(matchCategory);
            
        	switch (dbMetaMatchCategory) {
				
				case DATA : 
				case DATA_STEMMED :
					return getRefinedMetaIndeces(abstractIDHolder, metaTokensList, idHolderVSTokenPositions);
					
				case DATA_SYNONYM : 
				case DATA_SYNONYM_STEMMED : 
					return getRefinedMetaIndeces(abstractIDHolder, metaTokensList, idHolderVSTokenPositions);
					
				default : return metaTokensList;
			}
            
        }
        catch (Exception exception)
        {
            LOGGER.log(Level.SEVERE, "Exception occured in Trie dictionary", exception);
        }
        return metaTokensList;
    }

	

}
