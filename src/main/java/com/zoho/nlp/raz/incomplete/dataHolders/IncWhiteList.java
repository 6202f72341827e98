/*
 * Loads the incomplete-query whitelist XML with JAXB and flattens it into a map from each pattern
 * string to its list of templates. getWhitelist takes the file path from RAZUtil, builds the map
 * on its first call and keeps it in a static field shared by all callers. getINCTemplateMap parses
 * any given path without touching that cache. Instances serve only as the JAXB root object while
 * parsing.
 */
package com.zoho.nlp.raz.incomplete.dataHolders;

import com.zoho.nlp.raz.util.RAZUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

@XmlRootElement(name = IncTemplateConstants.ROOT_ELEMENT)
public class IncWhiteList {

    private static final Logger LOGGER = Logger.getLogger(IncWhiteList.class.getName());

    private List<IncQuery> incompleteQuerys;
    /**
     * Static cache set by loadIncompleteWhitelist; it stays null until the path lookup succeeds.
     */
    private static Map<String, List<IncTemplate>> incwhiteList;

    public IncWhiteList() {
    }

    public IncWhiteList(List<IncQuery> incompleteQuerys) {
        this.incompleteQuerys = incompleteQuerys;
    }

    @XmlElement(name = IncTemplateConstants.INCOMPLETE_QUERY_ELEMENT)
    public List<IncQuery> getIncompleteQueries() {
        return incompleteQuerys;
    }

    public void setIncompleteQueries(List<IncQuery> incompleteQuerys) {
        this.incompleteQuerys = incompleteQuerys;
    }

    public static void loadIncompleteWhitelist() {
        try {

            // If the path lookup throws IOException, the error is logged and the cache stays null,
            // so the next getWhitelist call tries again.
            incwhiteList = getINCTemplateMap(RAZUtil.getPathToIncompleteWhitelistXML());

        } catch (IOException ex) {
            Logger.getLogger(IncWhiteList.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static Map<String, List<IncTemplate>> getINCTemplateMap(String filePath) {
        // Created before parsing so that a caught read or parse error still returns an empty map
        // instead of null.
        Map<String, List<IncTemplate>> whitelistMap = new HashMap<>();

        File xmlFile = new File(filePath);

        JAXBContext jAXBContext;
        try (InputStream xmlStream = new FileInputStream(xmlFile)) {
            jAXBContext = JAXBContext.newInstance(IncWhiteList.class);

            Unmarshaller jaxbUnmarshaller = jAXBContext.createUnmarshaller();
            // External entities are not resolved while reading the whitelist
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(xmlStream);
            // Unmarshalling through the stream reader rather than the raw stream makes the factory
            // setting above apply to this document.
            IncWhiteList whiteList = (IncWhiteList) jaxbUnmarshaller.unmarshal(xmlReader);

            // Every pattern of a query maps to that query's templates
            for (IncQuery incQuery : whiteList.getIncompleteQueries()) {

                List<IncTemplate> templateList = incQuery.getTemplates();

                // All patterns of one query share the same list object; a pattern repeated in a
                // later query replaces the earlier entry, since put overwrites.
                for (String pattern : incQuery.getPatterns()) {
                    whitelistMap.put(pattern, templateList);
                }
            }
        } catch (JAXBException e) {
            LOGGER.log(Level.SEVERE, "JAXB Exception While loading Incomplete Whitelist", e);
        } catch (XMLStreamException | IOException e) {
            LOGGER.log(Level.SEVERE, "Exception While loading Incomplete Whitelist", e);
        }
        return whitelistMap;
    }

    public static Map<String, List<IncTemplate>> getWhitelist() {

        // Once set, the cached map is returned even when it is empty, so a failed parse is not
        // retried.
        if (incwhiteList == null) {
            loadIncompleteWhitelist();
        }
        return incwhiteList;
    }
}
