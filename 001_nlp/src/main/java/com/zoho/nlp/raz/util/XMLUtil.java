package com.zoho.nlp.raz.util;

import com.adventnet.iam.security.SecurityUtil;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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

    /**
     * Parses the file on every call; a parse or compile failure returns null, not an empty list.
     */
    public static NodeList getXMLNodes(String xpathExpression, String filePath) {
        XPathFactory xpFactory = XPathFactory.newInstance();
        NodeList root = null;
        try {
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            XPathExpression xpath = xpFactory.newXPath().compile(xpathExpression);
            root = (NodeList) xpath.evaluate(builder.parse(filePath), XPathConstants.NODESET);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed To get XML node using Xpath Expression: {0}", ex);
        }
        return root;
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
        return root!=null ? (Node) root.cloneNode(true):root;
    }
}
