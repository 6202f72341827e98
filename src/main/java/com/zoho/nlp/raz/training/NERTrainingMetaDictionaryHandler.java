/*
 * Reads and writes two files that feed NER training: an XML dictionary of tagged synonyms, and a
 * tab-separated map from a base tag to its conflicting tags. The methods without a path ask
 * RAZUtil for the configured file path and pass it to the overloads that take one. Reading the
 * dictionary back is handed to NERTrainingDictionaryCreator. writeConflictingTagsMap writes the
 * same tag, tab and comma-list lines that getConflictingMap parses. Every member is static and
 * nothing is kept between calls.
 */
package com.zoho.nlp.raz.training;

import com.zoho.nlp.raz.util.RAZUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import opennlp.tools.namefind.DictionaryNameFinder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NERTrainingMetaDictionaryHandler {

    /**
     * Loads the file dictionaries first and then copies in the constant dictionary, so where both
     * hold an equal key the constant dictionary's probability wins.
     */
    public static HashMap<DictionaryNameFinder, Double> getNERDictionary() throws Exception {
        String pathToTrainingDictionary = RAZUtil.getPathToTrainingDictionaryFile();
        HashMap<DictionaryNameFinder, Double> dictionaryNameFinderMap = getNERDictionariesFromFile(pathToTrainingDictionary);
        dictionaryNameFinderMap.putAll(NERTrainingConstantDictionaryHandler.getReportsConstantDictionary());
        return dictionaryNameFinderMap;
    }

    public static HashMap<String, String[]> getConflictingTagsMap() throws Exception {
        String pathToConflictingTagsFile = RAZUtil.getPathToTrainingConfictingTagsFile();
        HashMap<String, String[]> conflictingTagsMap = getConflictingMap(pathToConflictingTagsFile);
        return conflictingTagsMap;
    }

    /**
     * loadDictionaryFromXMLFile fills the empty map in place, and the method returns whatever it
     * added.
     */
    public static HashMap<DictionaryNameFinder, Double> getNERDictionariesFromFile(String pathToTrainingDictionary) throws Exception {
        HashMap<DictionaryNameFinder, Double> dictionaryNameFinderMap = new HashMap<DictionaryNameFinder, Double>();
        InputStream inputStream = new FileInputStream(new File(pathToTrainingDictionary));
        NERTrainingDictionaryCreator.loadDictionaryFromXMLFile(inputStream, dictionaryNameFinderMap);
        return dictionaryNameFinderMap;
    }

    private static HashMap<String, String[]> getConflictingMap(String pathToConflictingTagsFile) throws Exception {
        HashMap<String, String[]> conflictingTagsMap = new HashMap();
        BufferedReader br = new BufferedReader(new FileReader(pathToConflictingTagsFile));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is a base tag, a tab, then comma-separated sub-tags, so "A\tB,C" maps
                // "A" to ["B","C"]. A line with no tab, or nothing after it, splits into one
                // element and splitter[1] throws ArrayIndexOutOfBoundsException. A repeated base
                // tag keeps only its last line.
                String[] splitter = line.split("\t");
                String baseTag = splitter[0];
                String[] subTagsArr = splitter[1].split(",");
                conflictingTagsMap.put(baseTag, subTagsArr);
            }
        } finally {
            // Closing in finally releases the file even when a malformed line throws.
            br.close();
        }
        return conflictingTagsMap;
    }

    public static void writeTrainingDictionary(HashMap<String, ArrayList<String>> trainingDictionaryMap) throws Exception {
        String pathToTrainingDictionary = RAZUtil.getPathToTrainingDictionaryFile();
        writeTrainingDictionary(trainingDictionaryMap, pathToTrainingDictionary);
    }

    /**
     * Rebuilds the whole file from the map, replacing earlier contents. The root dictionary
     * element holds one entity element per tag, typed by the tag, and one synonym element per list
     * entry in list order. Entity order follows HashMap iteration.
     */
    public static void writeTrainingDictionary(HashMap<String, ArrayList<String>> trainingDictionaryMap, String pathToTrainingDictionary) throws Exception {
        File f = new File(pathToTrainingDictionary);

        if (!f.exists()) {
            f.createNewFile();
        }

        DOMSource domSource = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.newDocument();
        Element results = doc.createElement("dictionary");
        results.setAttribute("type", "compileTimeDictionary");
        for (Map.Entry mapEntry : trainingDictionaryMap.entrySet()) {
            String nerTag = (String) mapEntry.getKey();
            ArrayList<String> entriesArr = (ArrayList<String>) mapEntry.getValue();
            Element synonymSubGroup = doc.createElement("entity");
            synonymSubGroup.setAttribute("type", nerTag);
            for (String data : entriesArr) {
                Element subNode = doc.createElement("synonym");
                subNode.appendChild(doc.createTextNode(data));
                synonymSubGroup.appendChild(subNode);
            }
            results.appendChild(synonymSubGroup);
        }
        doc.appendChild(results);
        domSource = new DOMSource(doc);

        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        // The transformer omits its own declaration because a declaration line and an Id comment
        // are written by hand ahead of the transformed body.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty("encoding", "ISO-8859-1");
        FileWriter fW = new FileWriter(f);
        fW.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!--$Id$-->\n");
        fW.flush();
        StreamResult sr = new StreamResult(fW);
        transformer.transform(domSource, sr);
        fW.close();
    }

    /**
     * Overwrites the conflicting-tags file with one line per tag: the tag, a tab and its set
     * joined by commas. Tag A with {B, C} gives "A\tB,C" or "A\tC,B", since HashSet order is not
     * fixed. An empty set leaves the tab with nothing after it.
     */
    public static void writeConflictingTagsMap(HashMap<String, HashSet<String>> functionTagsMap) throws Exception {
        String pathToConflictingTagsFile = RAZUtil.getPathToTrainingConfictingTagsFile();
        BufferedWriter bw = new BufferedWriter(new FileWriter(pathToConflictingTagsFile));
        for (Map.Entry entry : functionTagsMap.entrySet()) {
            String tag = (String) entry.getKey();
            HashSet<String> tagsArr = (HashSet<String>) entry.getValue();
            ArrayList<String> tagsList = new ArrayList<String>(tagsArr);
            String output = "";
            for (int i = 0; i < tagsList.size(); i++) {
                String nerTag = tagsList.get(i);
                output += nerTag;
                if (i != tagsList.size() - 1) {
                    output += ",";
                }
            }
            bw.write(tag + "\t" + output);
            bw.newLine();
            bw.flush();

        }
        bw.close();
    }

}
