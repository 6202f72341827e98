/*
 * Narrows the list of meta token positions for one match according to its category. Plain or
 * stemmed column names, column synonyms and table names go through the inherited
 * getRefinedMetaIndeces. Every other category, and any exception, returns the incoming list
 * unchanged.
 */
package com.zoho.nlp.matchfinder.dbmeta;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.AbstractMisc;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Application level match logic for DB meta matches.
 *
 */
public class DBMetaMiscImpl extends AbstractMisc {
    /**
     * Records from this class are logged under TreeUtil's logger name.
     */
    private static final Logger LOGGER = Logger.getLogger(TreeUtil.class.getName());

	@Override
	public ArrayList<Integer> getRefinedMetaTokensList(byte matchCategory,ArrayList<Integer> metaTokensList, Map<AbstractIDHolder, Map<String, LinkedHashSet<Integer>>> idHolderVSTokenPositions,DBDetails dbDetails,AbstractIDHolder idHolder) {
		try {
			// The stored byte is turned back into the enum constant so the switch below can branch
			// on it.
			DBMetaMatchCategory dbMetaMatchCategory = DBMetaMatchUtil.getDBMetaMatchCategory(matchCategory);
	
			switch (dbMetaMatchCategory) {
			
				case COLUMN_NAME : 
				case COLUMN_NAME_STEMMED : {
					return getRefinedMetaIndeces(idHolder,metaTokensList,idHolderVSTokenPositions);
				}
				
				case COLUMN_SYNONYM : 
				case COLUMN_SYNONYM_STEMMED : {
					return getRefinedMetaIndeces(idHolder,metaTokensList,idHolderVSTokenPositions);
				}
				
				case TABLE_NAME : 
				case TABLE_NAME_STEMMED : {
					return getRefinedMetaIndeces(idHolder,metaTokensList,idHolderVSTokenPositions);
				}
				
				// Split, fuzzy, table-synonym and table-column categories keep the list as given.
				default : {
					return metaTokensList;
				}
			}
		
		} catch (Exception e) {
			// The error is logged at SEVERE and the unrefined list is still returned, so the
			// caller always gets a list back.
			LOGGER.log(Level.SEVERE, "Exception occured in Trie dictionary", e);
			return metaTokensList;
		}
    }

}
