/*
 * Builds the interpreter that matches an InterpreterImplementation constant, returning a new
 * instance on each call.
 */
package com.zoho.nlp.raz.complexqueries1.interpretation;

public class ComplexQueryInterpreterFactory {
    /**
     * A null argument makes the enum switch throw NullPointerException; with the three constants
     * shown, the default branch is never reached.
     */
    public static ComplexQueryInterpreter getInterpreter(InterpreterImplementation interpreterImplementation) {
        switch (interpreterImplementation) {
            case LLM_OPENAI:
                return new OpenAIInterpreter();
            case LLM_QWEN:
                return new QwenInterpreter();
            case NATIVE_ENGINE:
                return new NativeInterpreter();
            default:
                return null;
        }
    }
}
