/*
 * Reads the service configuration XML into ServiceConf once per process, because the load flag is
 * set before parsing. The functions, window functions and visualization types are collected from
 * Functions, WindowFunctions and VisualizationTypes elements. Each Functions element's set is
 * keyed by its ColumnType attribute. supportedEntities records which of the three sections had any
 * child nodes, and an unmarked section is passed to ServiceConf as null, which leaves that
 * category unset. Each child element's trimmed text must be an exact enum constant name.
 */
package com.zoho.nlp.raz.service;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.interpretation.VisualizationType;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServiceConfLoader {

    /**
     * When the property yields no path, nothing is loaded and the flag stays FALSE, so a later
     * call can still load.
     */
    public static void loadServiceConf() throws IOException, SAXException, ParserConfigurationException, CloneNotSupportedException {
        String reportsTypeFile = RAZUtil.getPathForProp("RAZ_SERVICE_CONF_FILE_PATH");
        if (reportsTypeFile != null) {
            loadServiceConf(reportsTypeFile);
        }
    }

    public static void loadServiceConf(String serviceConfFile) throws IOException, SAXException, ParserConfigurationException, CloneNotSupportedException {
        // Objects.equals copes with a null flag, and a null flag skips loading just as TRUE does.
        if (Objects.equals(ServiceConf.getServiceConfLoadStatus(), Boolean.FALSE)) {
            // The flag is set before parsing. If parsing or an enum lookup throws, it stays TRUE,
            // so later calls do not retry and ServiceConf is left wholly or partly unset.
            ServiceConf.setServiceConfLoadStatus(Boolean.TRUE);
            DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
            Document document = builder.parse(new File(serviceConfFile));
            Element element = document.getDocumentElement();
            Set<WindowFunction> supportedWindowFunctions = new HashSet<>();
            Map<String, Set<Function>> dataTypeVSSupportedFunctions = new HashMap<>();
            Set<VisualizationType> supportedVisualizationTypes = new HashSet<>();
            Set<String> supportedEntities = new HashSet<>();
            if(element != null) {
                // With any other root tag nothing is collected, and all three setters receive
                // null.
                if(element.getTagName().equals("RAZServiceConfiguration")) {
                    handleServiceConf(element, supportedWindowFunctions, dataTypeVSSupportedFunctions,  supportedVisualizationTypes, supportedEntities);
                }
            }

            // Passing null is a no-op in the ServiceConf setters, so an unmarked section keeps
            // whatever was stored before, which is null on a first load.
            if(supportedEntities.contains("WindowFunctions")) {
                ServiceConf.setSupportedWindowFunctions(supportedWindowFunctions);
            }
            else {
                ServiceConf.setSupportedWindowFunctions(null);
            }

            if(supportedEntities.contains("Functions")) {
                ServiceConf.setSupportedFunctions(dataTypeVSSupportedFunctions);
            }
            else {
                ServiceConf.setSupportedFunctions(null);
            }

            if(supportedEntities.contains("VisualizationTypes")) {
                ServiceConf.setSupportedVisualizationTypes(supportedVisualizationTypes);
            }
            else {
                ServiceConf.setSupportedVisualizationTypes(null);
            }
        }
    }

    private static void handleServiceConf(Element element, Set<WindowFunction> supportedWindowFunctions, Map<String, Set<Function>> dataTypeVSSupportedFunctions, Set<VisualizationType> supportedVisualizationTypes, Set<String> supportedEntities){
        // getElementsByTagName searches all descendants, not only direct children, so matching
        // elements nested anywhere under the root are picked up.
        NodeList functionsNodeList = element.getElementsByTagName("Functions");
        NodeList windowFunctionNodeList = element.getElementsByTagName("WindowFunctions");
        NodeList visualizationTypesNodeList = element.getElementsByTagName("VisualizationTypes");
        handleFunctionsNodes(functionsNodeList, dataTypeVSSupportedFunctions, "Functions", supportedEntities);
        handleWindowFunctionNodes(windowFunctionNodeList, supportedWindowFunctions, "WindowFunctions", supportedEntities);
        handleVisualizationTypesNodes(visualizationTypesNodeList, supportedVisualizationTypes, "VisualizationTypes", supportedEntities);
    }

    private static void handleFunctionsNodes(NodeList functionNodeList, Map<String, Set<Function>> dataTypeVSSupportedFunctions, String entityName, Set<String> supportedEntities ) {
        for(int i = 0; i < functionNodeList.getLength(); i++){
            Node node = functionNodeList.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element functionsElement = (Element) node;
                    String dataType = functionsElement.getAttribute("ColumnType");
                    NodeList indvFunctionNodeList = functionsElement.getChildNodes();
                    // getChildNodes also counts text nodes, so an element holding only whitespace
                    // marks the section as supported. An empty set is then stored for it.
                    if(indvFunctionNodeList.getLength() > 0) {
                        supportedEntities.add(entityName);
                    }
                    // The function set is built and stored even when the element has no children.
                    handleFunctionNode(dataType, indvFunctionNodeList, dataTypeVSSupportedFunctions);
                    break;
            }
        }
    }

    private static void handleWindowFunctionNodes(NodeList windowFunctionNodeList, Set<WindowFunction> supportedWindowFunctions, String entityName, Set<String> supportedEntities ) {
        for(int i = 0; i < windowFunctionNodeList.getLength(); i++){
            Node node = windowFunctionNodeList.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element windowFunctionsElement = (Element) node;
                    NodeList indvFunctionNodeList = windowFunctionsElement.getChildNodes();
                    if(indvFunctionNodeList.getLength() > 0) {
                        supportedEntities.add(entityName);
                    }
                    handleWindowFunctionNode(indvFunctionNodeList, supportedWindowFunctions);
                    break;
            }
        }
    }

    private static void handleWindowFunctionNode(NodeList windowFunctionNodeList, Set<WindowFunction> supportedWindowFunctions) {
        for(int i = 0; i < windowFunctionNodeList.getLength(); i++){
            Node node = windowFunctionNodeList.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element windowFunctionChildElement = (Element) node;
                    String name = windowFunctionChildElement.getNodeName();
                    // The child's tag name is not checked, so every element child counts and only
                    // its text content is used.
                    if(name != null) {
                        String windowFunctionString = windowFunctionChildElement.getTextContent();
                        if(windowFunctionString != null) {
                            windowFunctionString = windowFunctionString.trim();
                            // valueOf needs the exact constant name after trimming. An unknown
                            // name throws IllegalArgumentException, and that exception propagates
                            // out of loadServiceConf.
                            WindowFunction windowFunctionType = WindowFunction.valueOf(windowFunctionString);
                            if (windowFunctionType != null) {
                                supportedWindowFunctions.add(windowFunctionType);
                            }
                        }
                    }
                    break;
            }
        }
    }


    private static void handleVisualizationTypesNodes(NodeList visualizationTypesNodeList, Set<VisualizationType> supportedVisualizationTypes, String entityName, Set<String> supportedEntities ) {
        for(int i = 0; i < visualizationTypesNodeList.getLength(); i++){
            Node node = visualizationTypesNodeList.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element visualizationsElement = (Element) node;
                    NodeList indvVisualizationNodeList = visualizationsElement.getChildNodes();
                    if(indvVisualizationNodeList.getLength() > 0) {
                        supportedEntities.add(entityName);
                    }
                    handleVisualizationTypeNode(indvVisualizationNodeList, supportedVisualizationTypes);
                    break;
            }
        }
    }

    private static void handleVisualizationTypeNode(NodeList visualizationNodeList, Set<VisualizationType> supportedVisualizationTypes) {
        for(int i = 0; i < visualizationNodeList.getLength(); i++){
            Node node = visualizationNodeList.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element visualizationChildElement = (Element) node;
                    String name = visualizationChildElement.getNodeName();
                    if(name != null) {
                        String visualizationTypeString = visualizationChildElement.getTextContent();
                        if(visualizationTypeString != null) {
                            visualizationTypeString = visualizationTypeString.trim();
                            // Same lookup rule as for window functions: the trimmed text must
                            // exactly match a VisualizationType constant, or loading stops with
                            // IllegalArgumentException.
                            VisualizationType visualizationType = VisualizationType.valueOf(visualizationTypeString);
                            if (visualizationType != null) {
                                supportedVisualizationTypes.add(visualizationType);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds one fresh set per Functions element from the text of its element children.
     */
    private static void handleFunctionNode(String dataType, NodeList indvFunctionNodeList, Map<String, Set<Function>> dataTypeVSSupportedFunctions) {
        Set<Function> functionSet = new HashSet<>();
        for(int i = 0; i < indvFunctionNodeList.getLength(); i++){
            Node node = indvFunctionNodeList.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element functionChildElement = (Element) node;
                    String name = functionChildElement.getNodeName();
                    if(name != null) {
                        String functionString = functionChildElement.getTextContent();
                        if(functionString != null) {
                            functionString = functionString.trim();
                            Function functionEnum = Function.valueOf(functionString);
                            if (functionEnum != null) {
                                functionSet.add(functionEnum);
                            }
                        }
                    }
                    break;
            }
        }
        // put replaces any earlier entry, so when two Functions elements share a ColumnType, the
        // later element's set wins and the sets are not merged.
        dataTypeVSSupportedFunctions.put(dataType, functionSet);
    }
}
