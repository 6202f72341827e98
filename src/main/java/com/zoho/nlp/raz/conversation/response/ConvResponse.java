/*
 * Jackson-serialized top-level reply that bundles the list of interpretations, a map of query
 * details and the raw input text.
 */
package com.zoho.nlp.raz.conversation.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class ConvResponse {

	/**
	 * Serialized under the short name "interpretations".
	 */
	@JsonProperty("interpretations")
	private List<ConvInterpretation> convInterpretations;
	/**
	 * Serialized under the key "qd".
	 */
	@JsonProperty("qd")
	private Map<String, Object> queryDetails;
	@JsonProperty
	private String input;
	
	/**
	 * No-argument constructor that Jackson can use when reading a response.
	 */
	public ConvResponse() {
		
	}
	
	/**
	 * Stores both arguments by reference; input is left null until setInput.
	 */
	public ConvResponse(List<ConvInterpretation> convInterpretations, Map<String, Object> queryDetails) {
		this.convInterpretations = convInterpretations;
		this.queryDetails = queryDetails;
	}

	public List<ConvInterpretation> getConvInterpretations() {
		return convInterpretations;
	}

	public void setConvInterpretations(List<ConvInterpretation> convInterpretations) {
		this.convInterpretations = convInterpretations;
	}

	public Map<String, Object> getQueryDetails() {
		return queryDetails;
	}

	public void setQueryDetails(Map<String, Object> queryDetails) {
		this.queryDetails = queryDetails;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}
	
}
