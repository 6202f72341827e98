package com.zoho.nlp.raz.ner;

import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.Annotation;
import com.zoho.nlp.engine.AnnotationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

/**
 * The RAZ named entity steps of the NLPCoreAPI: merging the spans of the NER models and resolving
 * conflicts between NER, dictionary and preferred (autosuggest) spans. The conflict rules are the
 * aggregate recognizer's.
 */
public class RAZNER extends AggregateNamedEntityRecognizer {

	/**
	 * Merges the spans that every loaded NER model found (keyed by model index) into one array
	 * without overlaps: the models' spans are put together and their conflicts removed as NER
	 * annotations. A null or empty map gives no spans.
	 */
	public Span[] getNERSpans(Map<Integer, Span[]> nerSpansMap) {
		if (nerSpansMap == null || nerSpansMap.isEmpty()) {
			return new Span[0];
		}
		List<Annotation> annotations = new ArrayList<>();
		for (Span[] modelSpans : nerSpansMap.values()) {
			if (modelSpans != null) {
				annotations.addAll(SpanToAnnotation(modelSpans, AnnotationType.NER));
			}
		}
		removeConflicts(annotations);
		return annotationToSpanArr(annotations);
	}

	public Span[] resolveConflicts(Span[] nerSpans, Span[] dictSpans, Span[] preferredSpans) {
		return removeConflicts(nerSpans, dictSpans, preferredSpans);
	}

	public void resolveConflicts(List<Annotation> annotations) {
		removeConflicts(annotations);
	}
}
