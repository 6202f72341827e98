/*
 * Loads the column-type keyword dictionary from XML, turns it into the match model used by
 * KeywordBasedColumnTypeFinder, and post-processes that finder's scores. Each type element becomes
 * a PredictedScalarInfo with its keyword list. loadKeywordsInStructure numbers the types from 1 in
 * map order, records each number in predictedValueKey and hands them as DataHolders to
 * DataMatcherUtil. After matching, getDataIDwithHighProbability keeps the top-scoring ids, and
 * removeInvalidMatches turns them back into PredictedScalarInfo through predictedValueKey,
 * dropping measure types for text and date columns.
 */
package com.zoho.nlp.scalarIdentifier.meta;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.DataHolder;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.matchfinder.data.DataMatcherUtil;
import com.zoho.nlp.scalarIdentifier.Util.ColumnInfoFinderConstants;
import com.zoho.nlp.scalarIdentifier.datamodel.ColumnBaseType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KeywordBasedColumnTypeFinderUtil {

	private static final Logger LOGGER = Logger.getLogger(KeywordBasedColumnTypeFinderUtil.class.getName());

	/**
	 * Shared id-to-type table filled by loadKeywordsInStructure and read by
	 * getPredictedValueByKey; its ids match the model built in the same call.
	 */
	private static Map<Long, PredictedScalarInfo> predictedValueKey = new HashMap<Long, PredictedScalarInfo>();

	/**
	 * Each element child of the root is one type. An unknown type name gives UNIDENTIFIED, an
	 * unknown ddf or dmf gives no function, and isprimary is true only for the text true in any
	 * letter case. Parse errors are only logged, and the method returns what was collected so far,
	 * possibly an empty map.
	 */
	private static Map<PredictedScalarInfo, List<String>> xmlToKeywordsList(String fileName) {
		Map<PredictedScalarInfo, List<String>> keywordMap = new LinkedHashMap<PredictedScalarInfo, List<String>>();
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(fileName);
			Element dataModelElement = document.getDocumentElement();
			if (dataModelElement != null) {

				NodeList suggestedColumnTypeNodesArr = dataModelElement.getChildNodes();

				Integer count = suggestedColumnTypeNodesArr.getLength();

				for (int child = 0; child < count; child++) {
					Node clusterNode = suggestedColumnTypeNodesArr.item(child);
					if (clusterNode.getNodeType() == Node.ELEMENT_NODE) {
						Element clusterElement = (Element) clusterNode;
						Datatype dataType = Datatype.UNIDENTIFIED;
						Function defaultDimensionFunction = null;
						Function defaultMeasureFunction = null;

						String datatypetemp = clusterElement.getAttribute("type");
						if (ColumnInfoFinderConstants.DATATYPE_HASH_MAP.containsKey(datatypetemp)) {
							dataType = ColumnInfoFinderConstants.DATATYPE_HASH_MAP.get(datatypetemp);
						}
						String ddf = clusterElement.getAttribute("ddf");
						if (ColumnInfoFinderConstants.FUNCTION_TYPE_HASH_MAP.containsKey(ddf)) {
							defaultDimensionFunction = ColumnInfoFinderConstants.FUNCTION_TYPE_HASH_MAP.get(ddf);
						}
						String dmf = clusterElement.getAttribute("dmf");
						if (ColumnInfoFinderConstants.FUNCTION_TYPE_HASH_MAP.containsKey(dmf)) {
							defaultMeasureFunction = ColumnInfoFinderConstants.FUNCTION_TYPE_HASH_MAP.get(dmf);
						}
						Boolean isPrimary = Boolean.valueOf(clusterElement.getAttribute("isprimary"));
						PredictedScalarInfo predictedScalarInfo = new PredictedScalarInfo(dataType, defaultDimensionFunction, defaultMeasureFunction, isPrimary);

						NodeList tableNodesArr = clusterNode.getChildNodes();
						List<String> keywords = new ArrayList<String>();
						for (int i = 0; i < tableNodesArr.getLength(); i++) {
							Node keywordNode = tableNodesArr.item(i);
							// Only child elements named keyword count; their text is kept as is,
							// in document order.
							if (keywordNode.getNodeType() == Node.ELEMENT_NODE && keywordNode.getNodeName().equals("keyword")) {
								keywords.add(keywordNode.getTextContent());
							}
						}
						keywordMap.put(predictedScalarInfo, keywords);

					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.toString());
		}
		return keywordMap;
	}

	public static List<Long> getDataIDwithHighProbability(Map<Long, Double> idvsprob) {
		List<Long> dataIDs = new ArrayList<Long>();

		// Because the search starts at 0.0, an id scoring exactly 0.0 also joins the list, and
		// ties are all kept in map iteration order. For {1: 0.75, 2: 0.2, 3: 0.75} the result is
		// [1, 3]; an empty map gives an empty list.
		double highestProb = 0.0;
		for (Map.Entry<Long, Double> entry : idvsprob.entrySet()) {

			if (entry.getValue().compareTo(highestProb) > 0) {
				highestProb = entry.getValue();
				dataIDs.clear();
				dataIDs.add(entry.getKey());
			} else if (entry.getValue().compareTo(highestProb) == 0) {
				dataIDs.add(entry.getKey());
			}
		}
		return dataIDs;
	}

	public static List<PredictedScalarInfo> removeInvalidMatches(List<Long> matches, ColumnBaseType columnBaseType) {
		List<PredictedScalarInfo> finalMatches = new ArrayList<PredictedScalarInfo>();
		for (Long match : matches) {
			PredictedScalarInfo predictedScalarInfo = getPredictedValueByKey(match);
			// Remove measures
			if (!(columnBaseType.equals(ColumnBaseType.TEXT) || columnBaseType.equals(ColumnBaseType.DATE)) || !predictedScalarInfo.isMeasureColumn()) {
				finalMatches.add(predictedScalarInfo);
			}
		}
		return finalMatches;
	}

	public static PredictedScalarInfo getPredictedValueByKey(long id) {
		if (!predictedValueKey.containsKey(id)) {
			LOGGER.log(Level.SEVERE, "Matching id not found for particular type");
			return null;
		}
		return predictedValueKey.get(id);
	}

	public static DataMatchFinderModel loadKeywordsInStructure(Map<PredictedScalarInfo, List<String>> map) {

		NLPTracer.startMethodAction("ColumnInfoFinderUtil.loadKeywordsInStructure", new StringTrace(""), true, LogTextColor.BLUE);

		long starttime = System.currentTimeMillis();
		// Ids start at 1 on each call and follow map order; entries above the new count stay from
		// an earlier load.
		long i = 0;

		List<DataHolder> dataHolderArr = new ArrayList<DataHolder>();
		for (Map.Entry<PredictedScalarInfo, List<String>> value : map.entrySet()) {
			i += 1;
			predictedValueKey.put(i, value.getKey());
			dataHolderArr.add(loadDataHolder(i, value.getKey(), value.getValue()));
		}
		long endtime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ColumnInfoFinderUtil.loadKeywordsInStructure", new StringTrace(""), starttime, endtime, TimeNotation.MILLI_SECOND, true, LogTextColor.BLUE);

		return DataMatcherUtil.getDataMatchFinderModel(dataHolderArr.toArray(new DataHolder[dataHolderArr.size()]), "scalarModelKey", false, Language.ENGLISH, NLPConstants.RAZ_SERVICE_NAME);
	}

	public static Map<PredictedScalarInfo, List<String>> loadKeywords(String fileName) {
		return xmlToKeywordsList(fileName);
	}

	private static DataHolder loadDataHolder(Long i, PredictedScalarInfo info, List<String> keywords) {
		// remove(0) takes the first keyword out of the caller's own list and passes it apart from
		// the rest. An empty list throws IndexOutOfBoundsException, which fails the whole load.
		DataHolder<Long> dataHolder = new DataHolder<Long>(keywords.remove(0), keywords.toArray(new String[keywords.size()]), i);
		return dataHolder;
	}

}
