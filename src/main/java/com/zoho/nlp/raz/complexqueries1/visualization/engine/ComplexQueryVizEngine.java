/*
 * Lazily builds text, HTML, narration-data and pictorial outputs for one ComplexQueryData and
 * caches each in a field. The three narration getters share buildNarration, which fills all three
 * narration fields in one pass, so the first call to any of them serves the others. Pictorial data
 * is built separately through its own factory.
 */
package com.zoho.nlp.raz.complexqueries1.visualization.engine;

import com.zoho.nlp.raz.complexqueries1.visualization.ComplexQueryData;
import com.zoho.nlp.raz.complexqueries1.visualization.narration.ComplexQueryNarrationVisualization;
import com.zoho.nlp.raz.complexqueries1.visualization.narration.ComplexQueryNarrationVisualizationFactory;
import com.zoho.nlp.raz.complexqueries1.visualization.narration.ComplexQueryNarrationVizData;
import com.zoho.nlp.raz.complexqueries1.visualization.pictorial.ComplexQueryPictorialVisualization;
import com.zoho.nlp.raz.complexqueries1.visualization.pictorial.ComplexQueryPictorialVisualizationFactory;
import com.zoho.nlp.raz.complexqueries1.visualization.pictorial.ComplexQueryPictorialVizData;

public class ComplexQueryVizEngine {

	private final ComplexQueryData complexQueryData;

	private String stringResponse;
	private String htmlResponse;

	private ComplexQueryNarrationVizData narrationVizData;
	private ComplexQueryPictorialVizData pictorialVizData;

	public String getStringResponse() {
		// A null field triggers a build; if the narration itself yields null, every call rebuilds
		// it and also overwrites the other narration fields.
		if (stringResponse == null) {
			buildNarration();
		}
		return stringResponse;
	}

	public String getHTMLResponse() {
		if (htmlResponse == null) {
			buildNarration();
		}
		return htmlResponse;
	}

	public ComplexQueryNarrationVizData getNarrationData() {
		if (narrationVizData == null) {
			buildNarration();
		}
		return narrationVizData;
	}

	public ComplexQueryPictorialVizData getPictorialData() {
		if (pictorialVizData == null) {
			buildPictorial();
		}
		return pictorialVizData;
	}

	public ComplexQueryVizEngine(ComplexQueryData complexQueryData) {
		this.complexQueryData = complexQueryData;
	}

	/**
	 * The factory chooses the narration implementation from the query data, and all three results
	 * come from that single instance.
	 */
	private void buildNarration() {
		ComplexQueryNarrationVisualization complexQueryNarrationVisualization = ComplexQueryNarrationVisualizationFactory
				.getComplexQueryNarrationVisualization(complexQueryData);
		stringResponse = complexQueryNarrationVisualization.getNarrationString();
		htmlResponse = complexQueryNarrationVisualization.getNarrationHTML();
		narrationVizData = complexQueryNarrationVisualization.getNarrationData();
	}

	/**
	 * Independent of buildNarration, so requesting pictorial data never builds the narration.
	 */
	private void buildPictorial() {
		ComplexQueryPictorialVisualization complexQueryPictorialVisualization = ComplexQueryPictorialVisualizationFactory
				.getComplexQueryPictorialVisualization(complexQueryData);
		pictorialVizData = complexQueryPictorialVisualization.getPictorialData();
	}

}
