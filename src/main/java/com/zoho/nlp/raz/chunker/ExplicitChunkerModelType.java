/*
 * Model type whose index, 1, selects the explicit chunker model.
 */
package com.zoho.nlp.raz.chunker;

public class ExplicitChunkerModelType extends ChunkerModelType{
  public static final int EXPLICIT_MODEL_INDEX = 1;
  
  public ExplicitChunkerModelType() {
    super(EXPLICIT_MODEL_INDEX);
  }
}
