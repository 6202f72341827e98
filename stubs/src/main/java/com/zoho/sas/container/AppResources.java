/* Stand-in for the host's application properties (outside code that no registry serves): the JVM system properties. */
package com.zoho.sas.container;

public class AppResources {

    /**
     * The value of the system property, or null when it is not set.
     */
    public static String getProperty(String key) {
        return System.getProperty(key);
    }
}
