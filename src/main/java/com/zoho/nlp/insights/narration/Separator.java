/*
 * Declares two constants, LAST_ELEMENT then LAST_BEFORE_ELEMENT, whose ordinals follow that order.
 */
package com.zoho.nlp.insights.narration;

public enum Separator {
  
  LAST_ELEMENT,
  LAST_BEFORE_ELEMENT

}
