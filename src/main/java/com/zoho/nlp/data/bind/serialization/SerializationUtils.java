/*
 * Converts objects to and from JSON with Jackson, wrapping output as org.json values where
 * possible. Failures are handled differently per method: toJSON throws, toString returns an empty
 * string, toPOJO returns null and isEqualJson returns false. The overloads without a mapper create
 * a new ObjectMapper on every call.
 */
package com.zoho.nlp.data.bind.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerializationUtils {

  public static final Logger LOGGER = Logger.getLogger(SerializationUtils.class.getName());

  public static <T, U> U toJSON(T obj) {
    return toJSON(obj, new ObjectMapper());
  }
  /**
   * Serializes with the mapper, then tries the text as a JSON object, then as a JSON array, and
   * otherwise returns the text itself. A list becomes a JSONArray, while the number 5 comes back
   * as the String "5". The cast to U is unchecked, so a mismatched caller type fails only where
   * the result is used.
   */
  public static <T, U> U toJSON(T obj, ObjectMapper mapper) {
    String jsonString = "";
    try {
       jsonString = mapper.writeValueAsString(obj);
    } catch (JsonProcessingException ex) {
      // A serialization failure is rethrown unchecked, unlike toString below, which returns an
      // empty string.
      throw new IllegalArgumentException(ex);
    }
    try {
      return (U)new JSONObject(jsonString);
    } catch (Exception ex) { // not json string
      try { // json array string?
        return (U)new JSONArray(jsonString);
      } catch (Exception e) { // string not json
      }
    }
    return (U)jsonString;
  }
  public static <T> String toString(T obj, ObjectMapper mapper) {
      try {
          return mapper.writeValueAsString(obj);
      } catch (JsonProcessingException ex) {
         LOGGER.log(Level.SEVERE, null, ex);
          return "";
      }
  }
  
  public static <T> T toPOJO(String jsonStr, Object valueType)  {
    return toPOJO(jsonStr, valueType, new ObjectMapper()) ;
  }
  
  /**
   * Reads with a TypeReference or a Class. Any other valueType, or a read failure, gives null.
   */
  public static <T> T toPOJO(String jsonStr, Object valueType, ObjectMapper mapper)  {
    try {
      
       if (valueType instanceof TypeReference) {
            return (T)mapper.readValue(jsonStr, (TypeReference)valueType);
        } 
        else if (valueType instanceof java.lang.Class) {
            return (T) mapper.readValue(jsonStr, (Class)valueType);
        }
    } catch (Exception e) { 
      LOGGER.log(Level.WARNING, null, e.getMessage());
    }
    return null;
  }
  /**
   * True when both strings hold the same JSON value: key order of objects does not matter, array
   * order does. Text that is not JSON gives false.
   */
  public static boolean isEqualJson(String json1, String json2) {
    try {
      ObjectMapper mapper = new ObjectMapper();
      return mapper.readTree(json1).equals(mapper.readTree(json2));
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, null, e.getMessage());
      return false;
    }
  }
}
