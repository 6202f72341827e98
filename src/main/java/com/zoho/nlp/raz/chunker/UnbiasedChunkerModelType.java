/*
 * Model type whose index, 0, selects the unbiased chunker model.
 */
package com.zoho.nlp.raz.chunker;

public class UnbiasedChunkerModelType extends ChunkerModelType{
    public static final int UNBIASED_MODEL_INDEX = 0;
  
  public UnbiasedChunkerModelType() {
    super(UNBIASED_MODEL_INDEX);
  }
}
