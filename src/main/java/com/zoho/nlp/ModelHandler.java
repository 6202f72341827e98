/*
 * Caches six OpenNLP models in static fields and reads each one from a path that RAZUtil supplies,
 * the first time it is needed. Each model has a getter that loads it when the field is null. Most
 * models also have a synchronized loader that checks for null again before reading the file.
 * loadNLPModels calls all six loaders to fill the cache ahead of use. Every file read goes through
 * the private load helper, which turns NLPException into IOException.
 */
package com.zoho.nlp;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.resource.models.ModelLoader;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.doccat.DoccatModel;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.util.ext.ExtensionLoader;

public class ModelHandler
{
	private static final Logger LOGGER = Logger.getLogger(ModelHandler.class.getName());
	
	private static TokenNameFinderModel nerUnbiasedModel = null;
	
	private static ChunkerModel chunkerUnbiasedModel = null;
	private static POSModel posModel = null;
	private static ChunkerModel explicitChunkderModel = null;
	private static TokenNameFinderModel convNERFinderModel = null;
	private static DoccatModel convInputDetectorModel = null;

	static
	{
		// OpenNLP builds the feature generators a model names only from registered packages; the
		// NER model names generators of com.zoho.nlp.features.
		ExtensionLoader.registerAllowedPackage("com.zoho.nlp.features");
	}
	
	/**
	 * Clears the fields without taking the class lock; a getter or loader running at the same time
	 * may still store a model afterwards.
	 */
	public static Boolean reloadModels()
	{
	    //Models are set to null so that they get reloaded on the next call.
        //Only the NER, explicit chunker and POS models are reset.
		nerUnbiasedModel=null;
		explicitChunkderModel = null;
		posModel=null;

		LOGGER.log(Level.WARNING,"ModelHandler. All NLP models have been set to null. They will be loaded on demand");

		// There is no failure path, so every call returns true.
		return true;
	}
	
	/**
	 * Holds the class lock for the whole sequence, and the nested synchronized loaders re-enter
	 * the same lock. An IOException from any loader stops the sequence. Models loaded before it
	 * stay cached and later ones stay null.
	 */
	public static synchronized void loadNLPModels() throws IOException
	{
		loadUnbiasedNERModel();
		loadChunkerUnbiasedModel();
		loadExplicitChunkerModel();
		loadPOSModel();
		loadConversationNERModel();
		loadConvInputDetectorModel();
	}

	/**
	 * The null test runs outside the lock. On null it enters the synchronized loader, which tests
	 * again, so concurrent first callers read the file only once.
	 */
	public static TokenNameFinderModel getNERModel() throws IOException
	{
		if(nerUnbiasedModel==null)
		{
			loadUnbiasedNERModel();
		}
		return nerUnbiasedModel;
	}
	public static synchronized void loadUnbiasedNERModel() throws IOException
	{
		if(nerUnbiasedModel==null)
		{
			String nerFile = RAZUtil.getPathToUnbiasedNERModel();
			// The start and end trace actions bracket the read. If load throws, the end action is
			// not recorded.
			NLPTracer.startMethodAction("NER Model Loader", new StringTrace("Unbiased model"));
			LOGGER.log(Level.WARNING,"Loading ner model. ");
			nerUnbiasedModel = load(ModelLoader::loadAndGetNERModel, nerFile);
			NLPTracer.endMethodAction("NER Model Loader", new StringTrace(nerFile));
		}
	}
	public static ChunkerModel getChunkerModel() throws IOException
	{
		if(chunkerUnbiasedModel==null)
		{
			loadChunkerUnbiasedModel();
		}
		return chunkerUnbiasedModel;
	}
	public static synchronized void loadChunkerUnbiasedModel() throws IOException
	{
		if(chunkerUnbiasedModel==null)
		{
			String chunkerFile = RAZUtil.getPathToUnbiasedChunkerModel();
			NLPTracer.startMethodAction("Chunker Model Loader", new StringTrace("Unbiased Chunker Model"));
			LOGGER.log(Level.WARNING,"Loading unbiased chunker model. ");
			chunkerUnbiasedModel = load(ModelLoader::loadAndGetChunkerModel, chunkerFile);
			NLPTracer.endMethodAction("Chunker Model Loader", new StringTrace(chunkerFile));
		}
	}
	public static synchronized void loadExplicitChunkerModel() throws IOException
	{
		if(explicitChunkderModel==null)
		{
			String explicitChunkerFile = RAZUtil.getPathToExplicitChunkerModel();
			NLPTracer.startMethodAction("Chunker Model Loader", new StringTrace("Chunker Model"));
			LOGGER.log(Level.WARNING,"Loading Explicit chunker model. ");
			explicitChunkderModel = load(ModelLoader::loadAndGetChunkerModel, explicitChunkerFile);
			NLPTracer.endMethodAction("Chunker Model Loader", new StringTrace(explicitChunkerFile));
		}
	}
	/**
	 * The path matters only on the first load. For example, getPOSModel("a") followed by
	 * getPOSModel("b") returns the model read from "a" both times. A null path falls back to
	 * RAZUtil's default.
	 */
	public static POSModel getPOSModel(String pathToPOSModel) throws IOException
	{
		if(posModel==null)
		{
			if(pathToPOSModel==null)
				pathToPOSModel = RAZUtil.getPathToPOSModel();
			LOGGER.log(Level.WARNING,"Loading POS model...");
			posModel = load(ModelLoader::loadAndGetPOSModel, pathToPOSModel);
		}
		return posModel;
	}
	/**
	 * Loads directly without the class lock, so it does not serialize with loadPOSModel.
	 */
	public static POSModel getPOSModel() throws IOException
	{
		if(posModel==null)
		{
            posModel = load(ModelLoader::loadAndGetPOSModel, RAZUtil.getPathToPOSModel());
		}
		return posModel;
	}
	public static synchronized void loadPOSModel() throws IOException
	{
		if(posModel==null)
		{
			String posFile = RAZUtil.getPathToPOSModel();
			LOGGER.log(Level.WARNING,"Loading POS model...");
			posModel = load(ModelLoader::loadAndGetPOSModel, posFile);
		}
	}
	/**
	 * Reads the file here rather than through loadExplicitChunkerModel, so this path has no
	 * tracing and no lock.
	 */
	public static ChunkerModel getExplicitChunkerModel() throws IOException
	{
		if(explicitChunkderModel==null)
		{
			LOGGER.log(Level.WARNING,"Loading chunker model. ");
			explicitChunkderModel = load(ModelLoader::loadAndGetChunkerModel, RAZUtil.getPathToExplicitChunkerModel());
		}
		return explicitChunkderModel;
	}

	/**
	 * Like the conversation input detector getter below, this loads without the class lock or
	 * tracing. The synchronized loader further down is the traced path.
	 */
	public static TokenNameFinderModel getConversationNERModel() throws IOException
	{
		if(convNERFinderModel==null)
		{
			LOGGER.log(Level.WARNING,"Loading Conversation NER Model");
			convNERFinderModel =  load(ModelLoader::loadAndGetNERModel, RAZUtil.getPathToConversationNERModel());
		}
		return convNERFinderModel;
	}
	public static synchronized void loadConversationNERModel() throws IOException
	{
		if(convNERFinderModel==null)
		{
			String convNERFile = RAZUtil.getPathToConversationNERModel();
			NLPTracer.startMethodAction("Conversation NER Model Loader", new StringTrace("Conversation NER Model"));
			LOGGER.log(Level.WARNING,"Loading Conversation NER model. ");
			convNERFinderModel =  load(ModelLoader::loadAndGetNERModel, convNERFile);
			NLPTracer.endMethodAction("Conversation NER Model Loader", new StringTrace(convNERFile));
		}
	}

	public static DoccatModel getConvInputDetectorModel() throws IOException
	{
		if(convInputDetectorModel==null)
		{
			LOGGER.log(Level.WARNING,"Loading Conversation Input Detector Model");
			convInputDetectorModel =  load(ModelLoader::loadAndGetDomainCatModel, RAZUtil.getPathToConvInputDetectorModel());
		}
		return convInputDetectorModel;
	}

	public static synchronized void loadConvInputDetectorModel() throws IOException
	{
		if(convInputDetectorModel==null)
		{
			String convNERFile = RAZUtil.getPathToConvInputDetectorModel();
			NLPTracer.startMethodAction("Conversation Input Detector Model Loader", new StringTrace("Conversation Input Detector Model"));
			LOGGER.log(Level.WARNING,"Loading Conversation Input Detector model. ");
			convInputDetectorModel =  load(ModelLoader::loadAndGetDomainCatModel, convNERFile);
			NLPTracer.endMethodAction("Conversation Input Detector Model Loader", new StringTrace(convNERFile));
		}
	}

	/**
	 * A custom functional interface is needed because its method may throw the checked
	 * NLPException. A java.util.function type could not declare that, so the ModelLoader methods
	 * could not be passed to load as references.
	 */
	private interface ModelFileLoader<T>
	{
		T load(String path) throws NLPException;
	}

	/**
	 * ModelLoader reports a missing or unreadable model file as NLPException; callers of this
	 * class expect an IOException.
	 */
	private static <T> T load(ModelFileLoader<T> loader, String path) throws IOException
	{
		try
		{
			return loader.load(path);
		}
		catch (NLPException ex)
		{
			// Keeps the original exception as the cause and reuses its message, so callers still
			// see why the file could not be read.
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Lets code in this package or a subclass install a model, so that getNERModel returns it
	 * without reading a file. unSetNERModel clears it, so the next access reads the file again.
	 */
	protected static void setNERModel(TokenNameFinderModel model)
	{
		nerUnbiasedModel=model;
	}

	protected static void unSetNERModel()
	{
		nerUnbiasedModel=null;
	}
}
