/*
 * Gives the model index of the chunker model type built by the factory.
 */
package com.zoho.nlp.raz.chunker;

public class ChunkerModelTypeProvider {

  public static int getChunkerModelType() {
    ChunkerModelType modelType = ChunkerModelTypeFactory.getInstance();
    return modelType.getModelIndex();
  }
}
