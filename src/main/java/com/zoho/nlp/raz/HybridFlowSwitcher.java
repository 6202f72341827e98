package com.zoho.nlp.raz;

import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decides whether a query is handled by the OpenAI flow or the OpenNLP flow.
 * 
 * <br><br>
 * Note: RAZ_OPENNLP_SENTENCE_PATTERN_FILE_PATH - file from which we get the sentence pattern vs count for the data 
 * <br><br>
 */
public class HybridFlowSwitcher {
	private static final Logger LOGGER = Logger.getLogger(HybridFlowSwitcher.class.getName());

	/**
	 * Shared by all callers and replaced wholesale on each enabled load; while empty, every hybrid
	 * query goes to the OpenAI flow.
	 */
	static Map<String, Integer> sentenceVSCountMap = new HashMap<>();

	/**
	 * Loads resources for service.
	 *
	 * @param serviceName the service name
	 * @param language the language
	 * @throws Exception the exception
	 */
	public static void loadResources(String serviceName, Language language) throws Exception {
		FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("RAZ_OPENNLP_SENTENCE_PATTERN_FILE_PATH", serviceName, language);
		String file = loaderProperties.getFilePath();
		// When loading is disabled the map already in place stays, which is empty unless an
		// earlier call loaded one.
		if(loaderProperties.isLoadingEnabled()) {
			sentenceVSCountMap = parseSentenceVSCountMap(file);
		}
	}

	/**
	 * Parses the sentence vs count map.
	 *
	 * @param filePath the file path as an input.
	 * @return the map as an output.
	 */
	private static Map<String, Integer> parseSentenceVSCountMap(String filePath) {
		Map<String, Integer> parsedSentenceVSCountMap = new HashMap<>();

		// Any failure, including a non-numeric count, is logged and thrown, so no partial map is
		// returned. Lines without exactly one colon are skipped, and a repeated key
		// keeps its last count.
		try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Split each line by ':'
				String[] parts = line.split(":");

				// Extract the key (string) and value (integer) from the parts
				if (parts.length == 2) {
					String key = parts[0].trim();
					int value = Integer.parseInt(parts[1].trim());

					// Add the key and value to the map
					parsedSentenceVSCountMap.put(key, value);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(HybridFlowSwitcher.class.getName()).log(Level.SEVERE, null, e);
			throw new IllegalStateException("Failed to load sentence pattern file " + filePath, e);
		}

		return parsedSentenceVSCountMap;
	}
	
	/**
	 * Only the presence of the pattern key counts; the stored number is never compared. A known
	 * pattern means OpenNLP (false), anything else or hybrid disabled means OpenAI (true).
	 */
	public static Boolean isOpenAIQuery(boolean hybridApproachEnabled, ASSpan[] refinedASSpans){
		NLPTracer.startMethodAction("HybridFlowSwitcher.isOpenAIQuery", new StringTrace(""), true);
		if(!hybridApproachEnabled) {
			NLPTracer.endMethodAction("HybridFlowSwitcher.isOpenAIQuery", new StringTrace(""));
			return true;
		}
		String pattern = getPatternFromRefinedASSpans(refinedASSpans);
		NLPTracer.addMessageAction("HybridFlowSwitcher.isOpenAIQuery", new StringTrace("Sentence Pattern "+pattern));
		if(sentenceVSCountMap.containsKey(pattern)) {
			NLPTracer.addMessageAction("HybridFlowSwitcher.isOpenAIQuery", new StringTrace("isOpenNLP Pattern"));
			NLPTracer.endMethodAction("HybridFlowSwitcher.isOpenAIQuery", new StringTrace(""));
			return false;
		}else {
			NLPTracer.addMessageAction("HybridFlowSwitcher.isOpenAIQuery", new StringTrace("isOpenAI Pattern"));
			NLPTracer.endMethodAction("HybridFlowSwitcher.isOpenAIQuery", new StringTrace(""));
			return true;
		}
	}

	/**
	 * Pieces are joined with no separator, so file keys must be written the same way. A span of
	 * type "other" adds its own text, others add their type name, e.g. "show " (other) then type
	 * "metric" gives "show metric". Only outer whitespace is trimmed, matching the trim on keys
	 * when loading.
	 */
	private static String getPatternFromRefinedASSpans(ASSpan[] refinedASSpans) {
		String sentence = "";
		for(ASSpan span : refinedASSpans) {
			if(span.getSpanType().equals("other")) {
				sentence=sentence+span.getSpanValue();
			}else {
				sentence=sentence+span.getSpanType();
			}
		}
		return sentence.trim();
	}
}
