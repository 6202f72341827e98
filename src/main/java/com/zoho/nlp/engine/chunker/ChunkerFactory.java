/*
 * Picks a chunker: type 0 gives ChunkerImpl and any other type gives ChunkerExplicitImpl, while
 * the no-argument method instantiates a configured class name and falls back to
 * ChunkerExplicitImpl.
 */
package com.zoho.nlp.engine.chunker;

import com.zoho.nlp.raz.util.RAZUtil;

public abstract class ChunkerFactory {

	public static ChunkerInterface getChunkerInstance(Integer chunkerType) {
		switch (chunkerType) {
		case 0:
			return new ChunkerImpl();
		case 1:
			return new ChunkerExplicitImpl();
		default:
			return new ChunkerExplicitImpl();
		}
	}

	public static ChunkerInterface getChunkerInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException {

		String chunkerImplClass = RAZUtil.getPathToChunkerModelImplClass();

		if (chunkerImplClass != null) {
			// The named class needs a public no-argument constructor.
			return (ChunkerInterface) Class.forName(chunkerImplClass).newInstance();
		} else {
			return new ChunkerExplicitImpl();
		}

	}
}
