/* Stand-in for the host's HTML encoder (outside code that no registry serves); hands on to the OWASP encoder. */
package com.adventnet.iam.xss;

import org.owasp.encoder.Encode;

public class IAMEncoder {

    public static String encodeHTML(String value) {
        return Encode.forHtml(value);
    }

    public static String encodeHTMLAttribute(String value) {
        return Encode.forHtmlAttribute(value);
    }
}
