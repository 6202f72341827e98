/*
 * Command-line entry point for one training run. It registers the allowed OpenNLP extension
 * packages, then loads a TrainerTypes class by name to map the training title to a trainer path.
 * It reads key=value parameters from trainingparams.txt under srcDir/trainerPath, adds the
 * directories and a dotted trainer name, and runs a TrainingTool. The PASS/FAIL result is logged.
 * Any failure is printed to both stdout and stderr and then rethrown.
 */
package com.zoho.nlp.training;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.dataholder.Pair;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.ext.ExtensionLoader;

public class TrainNLPModels {

	private static final Logger LOGGER = Logger.getLogger(TrainNLPModels.class.getName());

	/**
	 * Each package is registered with OpenNLP's ExtensionLoader before training starts.
	 */
	private static final String[] OPENNLP_ALLOWED_PACKAGES = { "com.adventnet.zoho.search.nlp.chunker",
			"com.adventnet.zoho.search.nlp.ner", "com.zoho.nlp.features", "com.zoho.nlp.raz.features",
			"com.zoho.nlp.raz.ner.features", "com.zoho.nlp.raz.conversation.features",
			"com.zoho.nlp.translation.features", "com.zoho.nlp.translation.translator.numericdetector.features",
			"com.zoho.nlp.translation.translator.numeric.features",
			"com.zoho.nlp.translation.translator.stringcriteriadetector.features",
			"com.zoho.nlp.translation.translator.datedetector.features",
			"com.zoho.nlp.translation.translator.datedetector.features.english",
			"com.zoho.nlp.translation.translator.datedetector.features.spanish",
			"com.zoho.nlp.translation.translator.datedetector.features.french",
			"com.zoho.nlp.translation.translator.criteriadetector.features",
			"com.zoho.nlp.translation.translator.criteriadetector.features.english",
			"com.zoho.nlp.translation.translator.date.features",
			"com.zoho.nlp.translation.translator.topbot.features" };

	public static void main(String[] args) throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;

		for (String pkg : OPENNLP_ALLOWED_PACKAGES) {
			ExtensionLoader.registerAllowedPackage(pkg);
		}

		// Guard: report any uncaught exception from worker threads
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			out.println("=== TrainNLPModels UNCAUGHT in thread " + t.getName() + " ===");
			e.printStackTrace(out);
			err.println("=== TrainNLPModels UNCAUGHT in thread " + t.getName() + " ===");
			e.printStackTrace(err);
			out.flush();
			err.flush();
		});

		try {
			runTraining(args);
		} catch (Throwable t) {
			out.println("=== TrainNLPModels FAILED ===");
			t.printStackTrace(out);
			err.println("=== TrainNLPModels FAILED ===");
			t.printStackTrace(err);
			out.flush();
			err.flush();
			// Exceptions are rethrown unchanged, and Errors are wrapped because main declares only
			// Exception.
			if (t instanceof Exception) {
				throw (Exception) t;
			} else {
				throw new RuntimeException(t);
			}
		}
	}

	private static void runTraining(String[] args) throws Exception {
		// Needs source dir, models dir, TrainerTypes class name and training title in that order;
		// extra arguments are ignored.
		if (args.length < 4) {
			throw new Exception("No Arguments passed for Training");
		}

		String srcDir = args[0].trim();
		String modelsDir = args[1].trim();
		String trainerTypesClassName = args[2].trim();
		String trainingTitle = args[3].trim();

		// The named class must have a no-argument constructor and implement TrainerTypes, or this
		// throws.
		TrainerTypes trainerTypesClass = (TrainerTypes) Class.forName(trainerTypesClassName).newInstance();

		// Get Training Specific to given Training Title
		String trainerType = trainerTypesClass.getTrainerTypes(trainingTitle);

		ArrayList<Pair<String, Boolean>> taskResults = new ArrayList<>();

		// The global training flag is set before the parameters are read and before the
		// TrainingTool is built.
		NLPConstants.isTraining = Boolean.TRUE;

		HashMap<String, String> trainingParamsMap = getTrainingParams(srcDir, trainerType, modelsDir);
		TrainingTool trainingTool = new TrainingTool(trainingParamsMap);
		Pair<String, Boolean> result = trainingTool.train();
		taskResults.add(result);

		Thread.sleep(1000);

		// Print Execution Result
		for (int k = 0; k < taskResults.size(); k++) {
			Pair<String, Boolean> taskResult = taskResults.get(k);
			String modelName = taskResult.getFirst();
			Boolean status = taskResult.getSecond();
			String resultStatus = "FAIL";
			// train() either returns a TRUE result or throws, so only PASS is reached in practice.
			if (status) {
				resultStatus = "PASS";
			}

			Logger.getLogger(TrainNLPModels.class.getName()).log(Level.INFO,
					"Model : " + modelName + "    Result : " + resultStatus);

		}
	}

	private static HashMap<String, String> getTrainingParams(String srcDir, String trainerType, String modelsDir)
			throws Exception {

		BufferedReader fileReader = null;
		HashMap<String, String> trainingParams = new HashMap<>();
		try {
			// Read Training Params from File
			String pathToTrainParamFile = getRelativePath(getRelativePath(srcDir, trainerType), "trainingparams.txt");

			fileReader = new BufferedReader(new FileReader(pathToTrainParamFile));
			String line;

			while ((line = fileReader.readLine()) != null) {
				// Splits at the first '=' only, so values may contain '='. A line with no '=',
				// including a blank line, leaves one element, and the next line throws
				// ArrayIndexOutOfBoundsException. A repeated key keeps its last value.
				String[] paramsPair = line.trim().split("=", 2);
				trainingParams.put(paramsPair[0].trim(), paramsPair[1].trim());
			}

			// Put after the file is read, so these override the same keys in the file.
			trainingParams.put("srcDir", srcDir);
			trainingParams.put("modelsDir", modelsDir);

			trainingParams.put("trainingtype", getTrainerName(trainerType));
		} finally {
			try {
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(TrainNLPModels.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		return trainingParams;
	}

	// Converts a trainer path to a dot separated trainer name
	private static String getTrainerName(String trainerPath) {
		// Example: "/ner/person/" becomes "ner.person". Only one leading slash and one trailing
		// slash are stripped.
		if (trainerPath.startsWith("/")) {
			trainerPath = trainerPath.substring(1);
		}
		if (trainerPath.endsWith("/")) {
			trainerPath = trainerPath.substring(0, trainerPath.length() - 1);
		}

		return trainerPath.replaceAll("/", ".");
	}

	public static String getRelativePath(String rootDir, String filePath) {
		// The result always starts with "/" and has exactly one slash at the join. For example,
		// ("data", "/x.txt") gives "/data/x.txt".
		if (!rootDir.endsWith("/")) {
			rootDir += "/";
		}
		if (!rootDir.startsWith("/")) {
			rootDir = "/" + rootDir;
		}
		if (filePath.startsWith("/")) {
			filePath = filePath.substring(1);
		}
		return rootDir + filePath;
	}
}
