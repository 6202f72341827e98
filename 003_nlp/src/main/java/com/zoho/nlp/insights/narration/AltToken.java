/*
 * Holds a display style and a list of string values, and writes them out as a JSON object with the
 * keys ALT_TOKEN_STYLE and ALT_TOKEN_VALUES. getJSON and toString give the values unchanged.
 * toEncodedString takes the private getJSON(true) path, which HTML-encodes each value first.
 */
package com.zoho.nlp.insights.narration;

import com.adventnet.iam.xss.IAMEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a category, value set mapping.
 * 
 *
 */
public class AltToken {

  private final Style style;
  private final String[] values;

  public static enum Style {
    ORDERED_LIST, UNORDERED_LIST, TEXT;
  }

  public AltToken(Style style, String... values) {
    this.style = style;
    // The varargs array is stored as passed. A caller who passes an explicit array shares it with
    // this token and with whatever getValues returns.
    this.values = values;
  }

  public JSONObject getJSON() {
    JSONObject jsonObject = getJSON(false);
    return jsonObject;
  }

  private JSONObject getJSON(boolean encode) {
    JSONObject jsonObject = new JSONObject();
    JSONArray valueArray = new JSONArray();
    for (String value : values) {
      if (encode) {
        valueArray.put(IAMEncoder.encodeHTML(value));
      } else {
        valueArray.put(value);
      }
    }
    jsonObject.put("ALT_TOKEN_STYLE", this.style.name());
    jsonObject.put("ALT_TOKEN_VALUES", valueArray);
    return jsonObject;
  }

  public String[] getValues() {
    return this.values;
  }

  @Override
  public String toString() {
    return this.getJSON().toString();
  }

  /**
   * HTML encode values. And return the corresponding string version.
   * @return
   */
  public String toEncodedString() {
    return this.getJSON(true).toString();
  }
}
