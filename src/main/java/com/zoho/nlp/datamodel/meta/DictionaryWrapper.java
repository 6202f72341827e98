/*
 * Makes an OpenNLP Dictionary usable with Java serialization: writeObject writes it with the
 * dictionary's own serialize method, and readObject rebuilds a new Dictionary from that same
 * stream.
 */
package com.zoho.nlp.datamodel.meta;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import opennlp.tools.dictionary.Dictionary;

public class DictionaryWrapper implements Serializable{

	private Dictionary dictionary;
	
	public DictionaryWrapper(Dictionary dict) {
		dictionary = dict;
	}
	
	private void writeObject(ObjectOutputStream out) 
    		throws IOException {
        dictionary.serialize(out);
    }
 
    private void readObject(ObjectInputStream in)
    		throws IOException, ClassNotFoundException {
        // No default field data is written, so the field is rebuilt entirely from the dictionary's
        // own format.
        dictionary = new Dictionary(in);
    }
    
    public Dictionary getDictionary(){
    	return dictionary;
    }
}
