package com.zoho.nlp.raz;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DDXMlToDO {
	
	/**
	 * Only values made wholly of letters/underscores, a colon, letters/underscores, a colon and
	 * digits match, because getIDfromUVH uses matches(); "Dept_A:name:42" matches,
	 * "Dept_A:name:42x" does not.
	 */
	private static final Pattern UVH_PAT = Pattern.compile("^[a-zA-Z_]+:[a-zA-Z_]+:[0-9]+");

	public DataObject getDataObject(String ddFile, String createdDbFile) throws Exception{
		// The rewritten XML must be written to createdDbFile first, since the converter reads that
		// file, not ddFile.
		this.readAndModify(ddFile, createdDbFile);
		return Xml2DoConverter.transform(createdDbFile);
	}
	

	private  void readAndModify(String fileName, String dest) throws Exception {

		// 1. Get a secured DocumentBuilder
		DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();

		// 2. Parse the XML file to create a Document object
		Document doc = dBuilder.parse(fileName);

		// 3. Now you can work with the document object
		Element root = doc.getDocumentElement();

		// 4. Recursively visit all the child nodes of the root element.
		visitElement(root);
		
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // Get a new transformer instance
        Transformer transformer = transformerFactory.newTransformer();
        // Create a DOMSource from the document
        DOMSource source = new DOMSource(doc);
        // Create a StreamResult from the file
        StreamResult result = new StreamResult(dest);
        // Write the document to the file
        transformer.transform(source, result);

	}

	private  void visitElement(Element root) {
		// Recursively visit all the child nodes, replacing UVH attribute values with their IDs.
		NodeList childNodes = root.getChildNodes();
		// Only descendants are rewritten; the root element's own attributes are left unchanged.
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i) instanceof Element) {
				Element child = (Element) childNodes.item(i);
				NamedNodeMap attribs = child.getAttributes();
				int length = attribs.getLength();
				for (int j = 0; j < length; j++) {
					Node node = attribs.item(j);
					if(node instanceof Attr) {
						Attr attr = (Attr) node;
						String value = attr.getValue();
						attr.setValue(getIDfromUVH(attr.getValue()));
					}
				}
				visitElement(child);
			}
		}
	}
	
	/**
	 * Returns the digits after the second colon, e.g. "Dept_A:name:42" gives "42"; any value not
	 * matching exactly is returned as is.
	 */
	private String getIDfromUVH(String value) {
		Matcher m = UVH_PAT.matcher(value);
		if(m.matches()) {
			String entireKey = m.group();
			String[] splitData = entireKey.split(":");
			return splitData[2];
		}
		return value;
	}

}
