/*
 * Categories of wh question words, with NONE as the absent case.
 */
package com.zoho.nlp.raz.wh;

public enum WhType {
   NONE,
   WHAT,
   WHEN,
   HOW_MANY,
   HOW_MUCH,
   WHICH,
   WHERE,
   WHO;
}
