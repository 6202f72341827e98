package com.zoho.nlp.training;

/**
 * Maps a training title, such as "GENERAL_NER_UNBIASED", to the folder under the source dir that
 * holds its trainingparams.txt. TrainNLPModels loads the implementation by class name, so it needs
 * a public no-arg constructor.
 */
public interface TrainerTypes {

	/**
	 * @return the relative folder of the title's training params, or null for an unknown title
	 */
	public String getTrainerTypes(String trainingTitle);
}
