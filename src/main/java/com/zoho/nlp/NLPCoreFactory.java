/*
 * Chooses which NLPCoreAPI implementation to hand out, and creates a new instance on every call
 * with no caching. The general path takes a service name (the current one when none is given) and
 * returns RAZCoreImpl when the loaded NLPResource asks for default implementations. Otherwise it
 * reads the NLPCORE_CLASS property for that service and the current query language and
 * instantiates that class by reflection. Entity extraction for conversation skills instead maps
 * each ExtractionImplType constant straight to a concrete class.
 */
package com.zoho.nlp;

import com.zoho.nlp.conversation.skills.ExtractionImplType;
import com.zoho.nlp.raz.NLAFunctionCallCoreImpl;
import com.zoho.nlp.raz.NLAInfoRetreiverCoreImpl;
import com.zoho.nlp.raz.OpenAICoreImpl;
import com.zoho.nlp.raz.RAZCoreImpl;
import com.zoho.nlp.raz.SAZCoreImpl;
import com.zoho.nlp.raz.SDPCoreImpl;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.util.NLPUtil;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory class to get the corresponding NLPStandardizer implementation. The class name is got from the property {NLPCORE_CLASS}
 */
public class NLPCoreFactory {

    private static final  Logger LOGGER = Logger.getLogger(NLPCoreFactory.class.getName());


    public static NLPCoreAPI getNLPCoreImpl() {
        return getNLPCoreImpl(NLPUtil.getServiceName());
    }
    /**
     * Function to get an implementation of {@link NLPCoreAPI}
     * @return NLPStandardizer
     */
    public static NLPCoreAPI getNLPCoreImpl(String serviceName) {

        try {
            NLPResource nlpResource = NLPResourceManager.getNLPResource();
            // Objects.equals against true means a null flag counts as false, so only an explicit
            // true takes the default branch.
            if(Objects.equals(nlpResource.getUseDefaultImplementations(), true)) {
                LOGGER.log(Level.SEVERE, "Using NLP Standardizer. There is no Standardizer Implementaiton key in raz properties");
                return new RAZCoreImpl(); //NO I18N
            }
            // The lookup is keyed by service and query language, so the same service can be mapped
            // to different classes for different languages.
            String standardizerClass = getNLPCoreImplClass(serviceName);
            if(standardizerClass!=null) {
                // newInstance needs an accessible no-argument constructor. A missing or
                // inaccessible one raises one of the caught exceptions and leads to the fallback,
                // but a class that doesn't implement NLPCoreAPI fails the cast with an uncaught
                // ClassCastException.
                Class klass = Class.forName(standardizerClass);
                return (NLPCoreAPI) klass.newInstance();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting standardizer so using the default NLPStandardizer", e); //NO I18N
        }
        // Reached when the property lookup gives null or one of the three reflective exceptions
        // was caught.
        return new RAZCoreImpl();
    }

    /**
     * The implementation that extracts the entities of a conversation skill for the extraction
     * type. A null type gives the default RAZ implementation.
     */
    public static NLPCoreAPI getNLPExtractionImpl(ExtractionImplType extractionImplType) {
        // Switching on a null enum would throw NullPointerException, so null is mapped to the
        // default first.
        if (extractionImplType == null) {
            return new RAZCoreImpl();
        }
        switch (extractionImplType) {
            case DEPENDENCY_PARSER_IMPL:
                return new SDPCoreImpl();
            case SAZ_EXTRACTION_IMPL:
                return new SAZCoreImpl();
            case OPENAI_EXTRACTION_IMPL:
                return new OpenAICoreImpl();
            case NLA_FUNCTIONCALL_EXTRACTION_IMPL:
                return new NLAFunctionCallCoreImpl();
            case NLA_INFORETREIVER_EXTRATION_IMPL:
                return new NLAInfoRetreiverCoreImpl();
            // Covers any ExtractionImplType constant not listed above.
            default:
                return new RAZCoreImpl();
        }
    }

    private static String getNLPCoreImplClass(String serviceName) {
        return NLPUtil.getPropertyValue(NLPConstants.APPPROPERTY_NLPCORE_CLASS, serviceName, NLPUtil.getQueryLanguage()); //NO I18N

    }



}
