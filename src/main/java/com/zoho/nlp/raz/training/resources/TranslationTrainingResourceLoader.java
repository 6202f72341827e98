/*
 * Loads the translation resources needed for training. After the base resources, it loads the date
 * and numeric criteria variables, each from a file under the training directory if its parameter
 * is set, then the multilingual constants map. All three are loaded for the translators' current
 * service and query language.
 */
package com.zoho.nlp.raz.training.resources;

import com.zoho.nlp.training.TrainNLPModels;
import com.zoho.nlp.training.TrainingResourceLoader;
import com.zoho.nlp.translation.core.DateCriteriaVariablesHolder;
import com.zoho.nlp.translation.core.NumericCriteriaVariablesHolder;
import com.zoho.nlp.translation.translator.util.MultiLingualConstantsHandlerUtil;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

public class TranslationTrainingResourceLoader extends TrainingResourceLoader {
    private void loadMultiLanguageVariablesHolders() throws IOException, JAXBException, SAXException {
        // A missing DATE_VARIABLES_FILE key leaves this null, and loadVariables is still called
        // with it.
        String pathToDateVariables = null;
        if (trainingParams.containsKey("DATE_VARIABLES_FILE")) {
            pathToDateVariables = TrainNLPModels.getRelativePath(trainingDir, getTrainingParam("DATE_VARIABLES_FILE"));
        }
        DateCriteriaVariablesHolder.loadVariables(pathToDateVariables, TranslatorsUtil.getServiceName(), TranslatorsUtil.getQueryLanguage());

        // The same rule holds for NUMERIC_VARIABLES_FILE.
        String pathToNumericVariables = null;
        if (trainingParams.containsKey("NUMERIC_VARIABLES_FILE")) {
            pathToNumericVariables = TrainNLPModels.getRelativePath(trainingDir, getTrainingParam("NUMERIC_VARIABLES_FILE"));
        }
        NumericCriteriaVariablesHolder.loadVariables(pathToNumericVariables, TranslatorsUtil.getServiceName(), TranslatorsUtil.getQueryLanguage());
    }
    
    private void loadMultiLingualTranslationVariables() {
        MultiLingualConstantsHandlerUtil.loadVariablesMap(TranslatorsUtil.getServiceName(), TranslatorsUtil.getQueryLanguage());
    }
    
    @Override
    public void loadTrainingResources() throws Exception {
        // Must run first, since the steps below read trainingParams and trainingDir.
        super.loadTrainingResources();
        
        loadMultiLanguageVariablesHolders();
        loadMultiLingualTranslationVariables();
    }
}
