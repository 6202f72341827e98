/* Stand-in for the host's security utility (outside code that no registry serves): a document builder with external entities turned off, and the signature the host puts on calls to its services. */
package com.adventnet.iam.security;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SecurityUtil {

    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }

    private static final String SIGNATURE = "stand-in-signature";

    /**
     * The signature the host puts on calls to its own services: here one of the stand-in's own
     * making, which the service stand-ins (stubs.classifier.ClassifierServiceStandIn) accept.
     */
    public static String sign() {
        return SIGNATURE;
    }
}
