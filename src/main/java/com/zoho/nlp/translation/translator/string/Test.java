/*
 * Declares an empty class with no fields or methods.
 */
package com.zoho.nlp.translation.translator.string;

public class Test {
}
