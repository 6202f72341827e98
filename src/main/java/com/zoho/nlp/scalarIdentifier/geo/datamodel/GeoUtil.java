/*
 * Builds a ternary trie of geographic names from GeoData entries. getGeoModel walks the entries
 * and, for each one, inserts its main name and then its synonyms. Each name is preprocessed and
 * split into tokens, and every token is stored under its own key with a DataLeaf. The leaf holds
 * the entry's id, the name's token count, the token's position, a match category and the name's
 * type byte codes. The leaves of one name share one id holder, and the synonym index inside it (0
 * for the main name) tells the names of an entry apart.
 */
package com.zoho.nlp.scalarIdentifier.geo.datamodel;

import com.zoho.nlp.matchfinder.data.DataLeaf;
import com.zoho.nlp.matchfinder.data.DataMatchCategory;
import com.zoho.nlp.matchfinder.data.DataMatchUtil;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.treedatastructure.Leaf;
import com.zoho.nlp.treedatastructure.TreeInterface;
import com.zoho.nlp.treedatastructure.TreeUtil;
import com.zoho.nlp.treedatastructure.ternary.Ternary;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class
GeoUtil
{

    private static final Logger         LOGGER                  = Logger.getLogger(GeoUtil.class.getName());

    public static TreeInterface
    getGeoModel(GeoData[] geoDataArr)
    {
        // One trie receives every entry, so the tokens of different places that share a key are
        // stored under the same key.
        TreeInterface dataHolder = new Ternary();
        for (GeoData geoData : geoDataArr)
        {
            try
            {
                String orgGeoData = geoData.getGeoData();
                GeoType[] orgGeoDataTypes = geoData.getGeoDataTypes();
                Map<String, GeoType[]> synonymsGeoData = geoData.getGeoDataSynonyms();
                long dataID = geoData.getDataID();
                // Stemming is passed as false, so only the unstemmed DATA and DATA_SYNONYM leaves
                // are inserted.
                GeoUtil.updateGeoOrgDataTrie(dataHolder, orgGeoData, orgGeoDataTypes, Boolean.FALSE, dataID);
                GeoUtil.updateGeoDataSynonymsTrie(dataHolder, synonymsGeoData, Boolean.FALSE, dataID);
            }
            catch (Exception e)
            {
                // An entry that raises an exception is logged and skipped; loading goes on with the next entry.
                LOGGER.log(Level.SEVERE, "Excception occured while getting Geo Model" + e.getMessage(), e);
            }
        }
        return dataHolder;
    }

    private static void
    updateGeoOrgDataTrie(TreeInterface trie, String orgData, GeoType[] geoTypes, Boolean doStemming, Long id)
    {
        // Stored names go through the same cleaning as matched text, so the tokens in the trie
        // line up with the tokens of a query.
        String stdData = GeoMatcherUtil.preProcessValue(orgData);
        String[] stdDataTokens = TreeUtil.splitByWhiteSpace(stdData);
        // A name that cleans to an empty string inserts nothing.
        if (stdData.length() > 0)
        {
            String[] stemmedStdDataTokens = TreeUtil.getStemmedTokens(stdData);
            // Synonym index 0 marks the main name; synonyms are numbered from 1.
            AbstractIDHolder idHolder = new DataIDHolder<>(id, (short) 0);

            // The position and token count are stored as bytes. For example, if "new york"
            // survives preprocessing, "new" gets position 0 of 2 and "york" position 1 of 2.
            for (Byte index = (byte) 0; index < stdDataTokens.length; index++)
            {
                byte matchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA);
                byte[] geoTypeValues = GeoMatcherUtil.getGeoTypeValues(geoTypes);
                // The type codes are copied onto every token's leaf, so a match on any one token
                // reports the types of the whole name.
                Leaf trieLeaf = new DataLeaf(idHolder, (byte) stdDataTokens.length, index, matchCategory, geoTypeValues);
                trie.insert(stdDataTokens[index], trieLeaf);

                if(doStemming)
                {
                    byte tempMatchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_STEMMED);
                    Leaf trieStemmedLeaf = new DataLeaf(idHolder, (byte) stemmedStdDataTokens.length, index, tempMatchCategory, geoTypeValues);
                    trie.insert(stemmedStdDataTokens[index], trieStemmedLeaf);
                }
            }
        }
    }

    private static void
    updateGeoDataSynonymsTrie(TreeInterface trie, Map<String, GeoType[]> valueVSGeoTypes, Boolean doStemming, Long id)
    {
        // Counts from 1 so that synonyms never take index 0, which belongs to the main name.
        int counter = 1;
        for (Iterator iterator = valueVSGeoTypes.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry<String, GeoType[]> entry = (Map.Entry) iterator.next();
            String value = entry.getKey();
            GeoType[] geoEnumTypes = entry.getValue();
            // Converted before the emptiness check, so the types are converted even for a synonym
            // that cleans to nothing.
            byte[] geoTypes = GeoMatcherUtil.getGeoTypeValues(geoEnumTypes);
            String stdData = GeoMatcherUtil.preProcessValue(value);
            if (stdData.length() > 0)
            {
                String[] stdDataTokens = TreeUtil.splitByWhiteSpace(stdData);
                String[] stemmedStdDataTokens = TreeUtil.getStemmedTokens(stdData);
                // The counter advances only for non-empty synonyms, so those get consecutive
                // indexes in the map's iteration order.
                int synonymIndex=counter++;
                AbstractIDHolder idHolder = new DataIDHolder<>(id,(short) synonymIndex);

                for (Byte index = (byte) 0; index < stdDataTokens.length; index++)
                {
                    // DATA_SYNONYM lets a match on this leaf be told apart from a match on the
                    // main name, which uses DATA.
                    byte matchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM);
                    Leaf trieLeaf = new DataLeaf(idHolder, (byte) stdDataTokens.length, index, matchCategory, geoTypes);
                    trie.insert(stdDataTokens[index], trieLeaf);

                    if(doStemming)
                    {
                        byte tempMatchCategory = DataMatchUtil.getDataMatchCategory(DataMatchCategory.DATA_SYNONYM_STEMMED);
                        Leaf trieStemmedLeaf = new DataLeaf(idHolder, (byte) stemmedStdDataTokens.length, index, tempMatchCategory, geoTypes);
                        trie.insert(stemmedStdDataTokens[index], trieStemmedLeaf);
                    }
                }
            }
        }
    }

}
