package com.zoho.nlp.function;

/**
 * The host's function plug-in, named by the property NLP_FUNCTION_CLASS. Nothing here calls a
 * member of it; NLPUtil.getNLPFunctionImpl only builds the configured class.
 */
public interface NLPFunction {
}
