package com.zoho.nlp.insights;

/**
 * This class is the abstract class to store the insights explainability information
 * */
public abstract class ModelExplainability{
	
}
