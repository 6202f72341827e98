/*
 * Turns a training parameter map into command-line arguments and invokes the static main of the
 * trainer class named by "class". The call runs reflectively inside freshly initialized
 * thread-local state, which is closed whether training succeeds or fails. The resource loader is
 * TrainingResourceLoader unless "resourceLoaderClass" names a subclass.
 */
package com.zoho.nlp.training;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.TranslationThreadLocal;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrainingTool {

	private static final Logger LOGGER = Logger.getLogger(TrainingTool.class.getName());

	private final TrainingResourceLoader trainerClass;

	public TrainingTool(HashMap<String,String> trainingParams) throws Exception {
		// The key is removed so it is not forwarded. The named class needs a no-argument
		// constructor and must extend TrainingResourceLoader.
		if(trainingParams.containsKey("resourceLoaderClass")) {
			String className = trainingParams.get("resourceLoaderClass");
			trainingParams.remove("resourceLoaderClass");
			trainerClass = (TrainingResourceLoader) Class.forName(className).newInstance();
		} else {
			trainerClass = new TrainingResourceLoader();
		}
		trainerClass.setTrainingParams(trainingParams);
	}

	public Pair<String, Boolean> train() throws Exception{

		Pair<String, Boolean> result = null;

		try {
			NLPThreadLocal.init();
			TranslationThreadLocal.init(null);

			DictionaryHolder trainingDictHolder = new DictionaryHolder(Boolean.TRUE);
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DICTIONARY_HOLDER", trainingDictHolder);


			// These reads consume "trainingtype", "srcDir", "modelsDir", "class" and later
			// "trainer", so none of them become trainer options.
			String trainingType = trainerClass.getTrainingParam("trainingtype");

			LOGGER.log(Level.INFO, "Started Training the Model for : {0}", trainingType);

			String trainingDir = trainerClass.getTrainingParam("srcDir");
			String modelDir = trainerClass.getTrainingParam("modelsDir");

			trainerClass.setModelDir(modelDir);
			trainerClass.setTrainingDir(trainingDir);

			String mainClassName = trainerClass.getTrainingParam("class");

			Class<?> cls = Class.forName(mainClassName);

			Method meth = cls.getMethod("main", String[].class);

			ArrayList<String> trainingParamsArr = new ArrayList<>();
			// The trainer name goes first as a bare positional argument with no dash.
			if (trainerClass.getTrainingParams().containsKey("trainer")) {
				String trainerName = trainerClass.getTrainingParam("trainer");
				trainingParamsArr.add(trainerName);
			}

			NLPResource nlpResource = NLPResourceManager.getNLPResource();
			// The resource base path is set to trainingDir/product_package before
			// loadTrainingResources runs.
			Path trainingPath = Paths.get(trainingDir, "product_package");
			nlpResource.setBasePath(trainingPath.toString());

			trainerClass.loadTrainingResources();

			// HashMap iteration, so the order of the options is not fixed.
			Iterator iterator = trainerClass.getTrainingParams().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry pair = (Map.Entry) iterator.next();

				String key = (String) pair.getKey();
				String value = (String) pair.getValue();

				Boolean flag = Boolean.TRUE;

				// These keys pass their values unchanged, "model" resolves under modelDir, and
				// every other value resolves under trainingDir. Example: "data"="train.txt" with
				// trainingDir "/src" adds "-data", "/src/train.txt".
				if (key.equals("lang") || key.equals("recursive") || key.equals("alphaNumOpt") || key.equals("encoding")
						|| key.equals("factory") || key.equals("sequenceCodec") || key.equals("featureGenerators")) {
					flag = false;
				} else if (key.equals("model")) {
					value = TrainNLPModels.getRelativePath(modelDir, value);
					flag = false;
				} else {
					value = TrainNLPModels.getRelativePath(trainingDir, value);
				}

				key = "-" + key;
				trainingParamsArr.add(key);
				trainingParamsArr.add(value);
			}

			String[] params = trainingParamsArr.toArray(new String[trainingParamsArr.size()]);

			// Called after loadTrainingResources has filled the property map.
			nlpResource.updateDynamicProp(trainerClass.getNlpPropertiesMap());

			// Invoked with a null receiver because main is static; an exception thrown inside it
			// arrives wrapped in InvocationTargetException.
			meth.invoke(null, new Object[] { params });

			result = new Pair<>(trainingType, Boolean.TRUE);

			LOGGER.log(Level.INFO, "Model training completed");
		} catch (Exception ex) {
			throw ex;
		} finally{
			// Thread-local state is cleared on both success and failure.
			NLPThreadLocal.close();
			TranslationThreadLocal.cleanAll();
		}
		return result;
	}

}
