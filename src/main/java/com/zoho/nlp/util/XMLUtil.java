package com.zoho.nlp.util;

import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers for XPath lookups; every method logs a failure and returns null instead of
 * throwing.
 */
public class XMLUtil implements Serializable {

    public static final Logger LOGGER = Logger.getLogger(XMLUtil.class.getName());

    /**
     * Evaluates against an already parsed node; the result type follows returnType, e.g.
     * XPathConstants.STRING yields a String.
     */
    public static Object getXMLNodeValue(String expression, Node node, QName returnType) {

        try {
            // A fresh XPath on every call, because XPath objects are not thread-safe.
            XPath xpath = XPathFactory.newInstance().newXPath();
            return xpath.evaluate(expression, node, returnType);
        } catch (NumberFormatException | XPathExpressionException ex) {
            LOGGER.log(Level.WARNING, "Failed To get XML node value using Xpath Expression: {0}", expression);
        }

        return null;
    }

    public static Node getXMLNode(String xpathExpression, String filePath) {
        XPathFactory xpFactory = XPathFactory.newInstance();
        Node root = null;
        try {
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            XPathExpression xpath = xpFactory.newXPath().compile(xpathExpression);
            root = (Node) xpath.evaluate(builder.parse(filePath), XPathConstants.NODE);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed To get XML node using Xpath Expression: {0}", xpathExpression);
        }
        // Deep copy with no parent, so callers can change it without touching the parsed tree.
        return root!=null ? root.cloneNode(true):root;
    }

    /**
     * Reads the whole file into a new instance of the JAXB-annotated class; the caller casts the
     * result. A missing file throws IOException with its path; a malformed file throws
     * JAXBException.
     */
    public static Object parseXMLToObject(String xmlFile, Class<?> objectClass) throws JAXBException, SAXException, IOException {
        if (xmlFile == null || !new File(xmlFile).isFile()) {
            throw new IOException("XML file not found: " + xmlFile);
        }
        JAXBContext jaxbContext = JAXBContext.newInstance(objectClass);
        return jaxbContext.createUnmarshaller().unmarshal(new File(xmlFile));
    }

    /**
     * Writes the JAXB-annotated object to the file, indented, replacing what the file held.
     */
    public static void writeObjectToXML(Object object, String xmlFile, Class<?> objectClass) throws JAXBException {
        Marshaller marshaller = JAXBContext.newInstance(objectClass).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(object, new File(xmlFile));
    }

    /**
     * Parses the file with the secure document builder and normalizes its text nodes.
     */
    public static Document getNormalizedDocument(File xmlFile) throws ParserConfigurationException, SAXException, IOException {
        Document document = SecurityUtil.getDocumentBuilder().parse(xmlFile);
        document.getDocumentElement().normalize();
        return document;
    }

    /**
     * Every element of the tag name under the element, at any depth, in document order.
     */
    public static Element[] getElementsFromTagName(Element element, String tagName) {
        NodeList nodes = element.getElementsByTagName(tagName);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements.toArray(new Element[elements.size()]);
    }

    /**
     * Trimmed text of the first element of the tag name under the element; null when there is
     * none.
     */
    public static String getTagValue(Element element, String tagName) {
        Element[] elements = getElementsFromTagName(element, tagName);
        return (elements.length == 0) ? null : elements[0].getTextContent().trim();
    }

    /**
     * Trimmed texts of every element of the tag name under the element.
     */
    public static String[] getTagValues(Element element, String tagName) {
        Element[] elements = getElementsFromTagName(element, tagName);
        String[] values = new String[elements.length];
        for (int i = 0; i < elements.length; i++) {
            values[i] = elements[i].getTextContent().trim();
        }
        return values;
    }
}
