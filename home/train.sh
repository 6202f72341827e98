#!/usr/bin/env bash
# Trains the OpenNLP models that the loaders name, from the training data in home/trainingdata,
# into home/models (the models are made here, never committed).
#   bash home/train.sh            trains every model below
#   bash home/train.sh TITLE...   trains only the given titles (RAZTrainerTypes names)
set -euo pipefail
HOME_DIR="$(cd "$(dirname "$0")" && pwd)"
cd "$HOME_DIR/.."
mvn -q -B compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.outputFile=target/train-classpath.txt
CP="target/classes:$(cat target/train-classpath.txt)"
TITLES=("$@")
if [ ${#TITLES[@]} -eq 0 ]; then
  TITLES=(GENERAL_NER_UNBIASED GENERAL_CHUNKER_UNBIASED GENERAL_EXPLICIT_CHUNKER GENERAL_POS
    GENERAL_NER_CONVERSATION GENERAL_CONVERSATION_INPUTDETECTOR GENERAL_CONVERSATION_CHITCHAT
    GENERAL_CONVERSATION_ACTIONFINDER_NER
    OLD_TOKENIZER NEW_TOKENIZER
    TRANSLATION_DATE_CRITERIA_NER TRANSLATION_DATE_CRITERIA_CHUNKER
    TRANSLATION_MULTI_DATE_CRITERIA_NER TRANSLATION_MULTI_DATE_CRITERIA_CHUNKER
    TRANSLATION_NUMERIC_CRITERIA_NER TRANSLATION_NUMERIC_CRITERIA_CHUNKER
    TRANSLATION_STRING_CRITERIA_NER TRANSLATION_STRING_CRITERIA_CHUNKER
    TRANSLATION_MULTI_CRITERIA_NER TRANSLATION_MULTI_CRITERIA_CHUNKER
    TRANSLATION_TOPBOTTOM_CRITERIA_NER TRANSLATION_TOPBOTTOM_CRITERIA_CHUNKER
    TRANSLATION_DATE_DETECTOR_NER TRANSLATION_CRITERIA_DETECTOR_NER TRANSLATION_STRING_DETECTOR_NER)
fi
mkdir -p "$HOME_DIR/models"
for TITLE in "${TITLES[@]}"; do
  java -cp "$CP" com.zoho.nlp.training.TrainNLPModels "$HOME_DIR" "$HOME_DIR/models" \
      com.zoho.nlp.raz.training.resources.RAZTrainerTypes "$TITLE"
done
# The auto-suggest template model (RAZ_*_AUTOSUGGEST_MODEL in conf/raz_properties.txt): a Markov
# model over the templates of wordprediction/autosuggest_templates.txt (made on a full run).
if [ $# -eq 0 ]; then
  java -cp "$CP" com.zoho.nlp.wordprediction.markov.model.MarkovModelCreator "$HOME_DIR" \
      wordprediction/autosuggest_templates.txt models/wordprediction/en-autosuggest-templates.bin
fi
ls "$HOME_DIR/models"
# The geo model of the column-type engine (SCALAR_IDENTIFIER_GEO_MODEL_FILE_PATH): GeoMatchFinderDemo
# choice 1 builds it from the geo CSV with GeoDataModelUtil.createGeoModel ("q" ends the demo).
if [ $# -eq 0 ]; then
  printf '1\nq\n' | java -cp "$CP" com.zoho.nlp.scalarIdentifier.geo.GeoMatchFinderDemo "$HOME_DIR/" >/dev/null
fi
