/*
 * Decides whether classifier prediction goes to a Python server, and provides HTTP helpers for
 * talking to such servers. The decision is layered: only English queries qualify, and the global
 * property must not be exactly "false". After that, either a per-user boolean property or an
 * org-level switch must be on; the org-level switches are the corp-user property combined with
 * corp membership, the current hour being listed, or an all-users property. getResponse opens a
 * POST connection and optionally writes a JSON body, and getResponseString then reads the body and
 * disconnects. getISCSignature asks a locally configured server for a signature in dev mode.
 */
package com.zoho.nlp.util;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PythonUtil {

    private final static Logger LOGGER = Logger.getLogger(PythonUtil.class.getName());

    /**
     * Any non-English query language returns false before any property is read. For English, the
     * global switch is checked first and short-circuits the rest when it is off.
     */
    public static Boolean isClassifierPythonServerPredictionEnabled() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return isClassifierPythonServerPredictionPropertyEnabled() && (isClassifierPythonPredictionEnabledForUser() || isClassifierPythonPredictionEnabledForOrg());
            default:
                return false;
        }
    }

    /**
     * Python analyzer for english is stopped based on the za.enable.python.askZia.conv.classifier property value. Python analyzer is turned on if the property is either empty or (not false).
     *
     * @return enabled or not
     */
    public static Boolean isClassifierPythonServerPredictionPropertyEnabled() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.askZia.conv.classifier");
            // The comparison is exact and case-sensitive, so "FALSE" or " false" still counts as
            // enabled.
            if (propertyVal != null) {
                if (propertyVal.equals("false")) {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacyEnabled For Zoho Corp Users", e);
            return Boolean.TRUE;
        }
    }

    /**
     * Passes false as the fallback value to the user-property lookup; every non-English language
     * gives false here.
     */
    public static Boolean isClassifierPythonPredictionEnabledForUser() {
        Language language = NLPUtil.getQueryLanguage();
        switch (language) {
            case ENGLISH:
                return NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_CLASSIFIER_PYTHON_ENABLED", Boolean.FALSE);
            default:
                return false;
        }
    }

    public static Boolean isOpenAIAdditionalInfoEnabledForUser() {
        return NLPUtil.getUserPropertyBooleanValue("USER_PROPERTY_OPENAI_ADDITIONAL_INFO_ENABLED", Boolean.FALSE);
    }

    /**
     * The three alternatives short-circuit left to right, with the corp-user property read before
     * the membership check. The hour and all-users properties are read only when the earlier
     * alternatives fail.
     */
    public static Boolean isClassifierPythonPredictionEnabledForOrg() {
        return (isClassifierPythonPredictionEnabledForZohoCorpUsers() && NLPUtil.isZohoCorpUser()) || isClassifierPythonEnabledForHour() || isClassifierPythonPredictionEnabledForAllUsers();
    }

    /**
     * Unlike the global switch, this one is opt-in: only the exact value "true" enables it. A
     * missing property or a lookup failure disables it.
     */
    public static Boolean isClassifierPythonPredictionEnabledForZohoCorpUsers() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.askZia.conv.classifier.zohocorp");
            if (propertyVal != null) {
                if (propertyVal.equals("true")) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            return Boolean.FALSE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacyEnabled For Zoho Corp Users", e);
            return Boolean.FALSE;
        }
    }

    public static Boolean isClassifierPythonEnabledForHour() {
        HashSet<Integer> enabledHoursArr = getSpacyEnabledHours();
        if (enabledHoursArr == null || enabledHoursArr.isEmpty()) {
            return Boolean.FALSE;
        }
        // Compares against the hour in the JVM's default time zone, from 0 to 23. With hours
        // "9,17" this is true from 9:00 to 9:59 and from 17:00 to 17:59.
        Date d = new Date();
        int hourVal = d.getHours();
        if (enabledHoursArr.contains(hourVal)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Boolean isClassifierPythonPredictionEnabledForAllUsers() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.askZia.conv.classifier.all");
            if (propertyVal != null) {
                if (propertyVal.equals("true")) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            return Boolean.FALSE;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isSpacyEnabled For Zoho Corp Users", e);
            return Boolean.FALSE;
        }
    }

    public static HashSet<Integer> getSpacyEnabledHours() {
        try {
            String propertyVal = NLPUtil.getPropertyValue("za.enable.python.askZia.conv.classifier.hours");
            if (propertyVal != null) {
                // Entries are parsed without trimming, so "9, 10" yields only 9: the " 10" entry
                // fails to parse, is logged and skipped. A missing property or a failure yields an
                // empty set, so the result is never null.
                String[] hoursStrArr = propertyVal.split(",");
                HashSet<Integer> hoursArr = new HashSet<>();
                for (String eachHourStr : hoursStrArr) {
                    try {
                        int hourVal = Integer.parseInt(eachHourStr);
                        hoursArr.add(hourVal);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occured while parsing property for hours of spacy", e);
                    }
                }
                return hoursArr;
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the isConversationEnabled", e);
        }
        return new HashSet<>();
    }

    public static String getISCSignature() {
        HttpURLConnection conn = null;
        try {
            LOGGER.log(Level.SEVERE, "ISC Signature generation is triggered in Dev Mode");
            // No request is made unless a dev-mode email ID is configured and the server URL is
            // non-empty; otherwise null is returned.
            String emailID = NLPUtil.getPythonDevModeLocalZohoEmailId();
            if (emailID == null) {
                return null;
            }
            String iscSignatureURL = NLPUtil.getLocalZohoISCSignatureServerURL();
            if (iscSignatureURL == null || iscSignatureURL.isEmpty()) {
                LOGGER.log(Level.SEVERE, "Local Zoho ISC signature server URL is Empty");
                return null;
            }

            String reqURL = iscSignatureURL + "/TestEngine";
            String query = "ZDBACTION=JSONEXECUTEBEAN";
            URL url = new URL(reqURL + "?" + query);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            // The body asks the remote server to run getISCSignature on APIUtilBean for the given
            // user's space, with no arguments.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("UserSpaceEmailId", emailID);
            jsonObj.put("BeanName", "APIUtilBean");
            jsonObj.put("MethodName", "getISCSignature");
            jsonObj.put("Arguments", new JSONArray());

            try ( OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonObj.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input);
                os.flush();
            }
            int statusCode = conn.getResponseCode();
            // Any status other than 200 yields null, and the body of such a response is not read.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            conn.disconnect();
            String response = new String(baos.toByteArray(), StandardCharsets.UTF_8);

            // the signature comes back as a JSON string literal, so its quotes are dropped
            return response.replace("\"", "");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while generating ISC Signature", e);
            return null;
        } finally {
            // Runs on every path that opened a connection, including the non-200 return and
            // exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    public static HttpURLConnection getResponse(String requestURL, int serverTimeoutInMillis) throws IOException
    {
        // Same as the three-argument form with no payload. No body is written, and the request is
        // sent only when the caller reads the response.
        return getResponse(requestURL, serverTimeoutInMillis, null);
    }

    public static HttpURLConnection getResponse(String requestURL, int serverTimeoutInMillis, String payloadJSON) throws IOException {
        HttpURLConnection connection = null;
        URL url = new URL(requestURL);

        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(serverTimeoutInMillis);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setDoOutput(true);
        // A null or empty payload skips writing. The returned connection still needs
        // getResponseString or a disconnect from the caller.
        if (payloadJSON != null && !payloadJSON.isEmpty()) {
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = payloadJSON.getBytes(StandardCharsets.UTF_8);
                os.write(input);
            }
        }
        return connection;
    }

    public static String getResponseString(HttpURLConnection connection) throws IOException
    {
        int responseCode = connection.getResponseCode();
        // Codes 200 to 399 read the normal stream and all others read the error stream, so a 404
        // response body is still returned as a string. A null error stream gives an empty string.
        InputStream inputStream = (responseCode >= 200 && responseCode < 400) ? connection.getInputStream(): connection.getErrorStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
            while (inputStream != null && (length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
                }
        // The connection is disconnected here, so callers need not close it themselves.
        connection.disconnect();
            return result.toString(StandardCharsets.UTF_8.name());
    }
}
