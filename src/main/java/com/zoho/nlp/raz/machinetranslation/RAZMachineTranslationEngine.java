package com.zoho.nlp.raz.machinetranslation;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.dict.NERDictMatcher;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.core.MachineTranslationInterface;
import com.zoho.nlp.machinetranslation.core.SentenceDetailsHolder;
import com.zoho.nlp.machinetranslation.core.SentenceHolderModifier;
import com.zoho.nlp.machinetranslation.exception.MachineTranslationException;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.querydetails.SentenceBuilder;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class RAZMachineTranslationEngine implements MachineTranslationInterface {
    
    private static final Logger LOGGER = Logger.getLogger(RAZMachineTranslationEngine.class.getName());

    /**
     * On NLPException the holder is logged and returned untranslated, so callers always get a
     * holder back.
     */
    @Override
    public SentenceDetailsHolder translateSentenceDetails(
            Sentence sentence, Span[] nerSpans, Span[] chunkSpans, Language language) {
        String userQuery = sentence.getUserQuery();
        SentenceDetailsHolder holder = new SentenceDetailsHolder(sentence, nerSpans, chunkSpans);
        try {
            return getTranslatedSentenceDetailsHolder(holder, language);
        } catch (NLPException ex) {
            LOGGER.log(Level.SEVERE, MachineTranslationException.CORE_TRANSLATION.getLogMessage(), ex);
            sentence.setUserQuery(userQuery);
            return new SentenceDetailsHolder(sentence, nerSpans, chunkSpans);
        }
    }

    private SentenceDetailsHolder getTranslatedSentenceDetailsHolder(SentenceDetailsHolder holder, Language language) throws NLPException {
        String methodID = RAZMachineTranslationEngine.class.getName() + ".getTranslatedSentenceDetailsHolder";
        ArrayList<Span> nerSpanList = new ArrayList<>();
        // This is a mutable copy of the NER spans, and the update call receives it. The loop
        // re-reads its size on every pass.
        nerSpanList.addAll(Arrays.asList(holder.getNerSpanArr()));
        
        String[] tokens = MachineTranslationUtil.splitByWhiteSpace(holder.getSentence().getQueryFromStandardizedTokens());
        DirectTranslator tr = TranslatorFactory.getInstanceForDirectTranslator(holder.getNerSpanArr(), tokens, language);
        if(tr == null) {
            return holder;
        }
        NLPTracer.startMethodAction(methodID, new StringTrace("Input tokens: " + Arrays.toString(tokens)));
        if(tr.isTranslationPossible()){
            // The spans index the tokens, where a symbol glued to a word ("vendas>20") is a token
            // of its own: the user query is read as its tokens, in the user's case.
            if (holder.getSentence().getUserTokens() != null) {
                holder.getSentence().setUserQuery(String.join(" ", holder.getSentence().getUserTokens()));
            }
        
            List<Span> dataModelSpans = Arrays.asList(NERDictMatcher.getDictionaryMatches(tokens, Boolean.TRUE, new DBDetails<>(NLPUtil.getDBID()), Boolean.FALSE));
            for (int i=0;i<nerSpanList.size();i++) {
                Span span = nerSpanList.get(i);
                String spanType = span.getType();
                
                // Span text is read from the current user query, not from the standardized
                // tokens that were passed to the factory.
                String spanToken=MachineTranslationUtil.getTokenVal(span, MachineTranslationUtil.splitByWhiteSpace(holder.getSentence().getUserQuery()));
                String matchedToken=tr.translate(spanToken, span);
                // The models of the first pass are English ones, which may tag a word of the
                // question's language as a column, a date or a value ("trimestrielles",
                // "minimale", "combien" without its "de"): a column (measure and dimension span)
                // where the data model names a column, whatever type each gives it, stays as
                // typed, though the dictionary knows it ("jours", a synonym of Days Rented), but
                // not a date unit after a number ("últimos 10 dias") or one that names no column
                // as typed, accents aside ("jour" names "jours" only through stemming); a value
                // (criteria and criteriaKey spans) that the dictionary does not know whole stays
                // as typed, so "Rio de Janeiro" stays, and so does a column of several words where
                // the data model names a column from its first word ("tipo de quarto"), not where
                // the first pass put a word before the name ("melhores veterinários"); the words
                // of every other span leave the list and are translated with the words outside
                // every span, the longest run first.
                if (namesAColumn(dataModelSpans, span) && (spanType.equals("measure") || spanType.equals("dimension"))
                        && !(matchedToken != null && matchedToken.matches("(?:day|week|month|quarter|year|hour)s?|(?:dai|week|month|quarter|year|hour)ly")
                        && ((span.getStart() > 0 && tokens[span.getStart() - 1].matches("\\d+")) || !isColumnNameAsTyped(spanToken)))) {
                    continue;
                }
                boolean staysUnlessKnown=spanType.equals("criteria") || spanType.equals("criteriaKey")
                        || (span.length() > 1 && (spanType.equals("measure") || spanType.equals("dimension"))
                            && dataModelSpans.stream().anyMatch(d -> d.getStart() == span.getStart()));
                if (!staysUnlessKnown || matchedToken != null) {
                    nerSpanList.remove(i--);
                    continue;
                }
                Logger.getLogger(RAZMachineTranslationEngine.class.getName()).log(Level.WARNING, "Specified token not translated: {0}",new String[]{spanToken});
                NLPTracer.addMessageAction(methodID, new StringTrace("Input Token: "+spanToken + " , Output Token: "+matchedToken));
            }
            translateWordsOutsideSpans(tr, nerSpanList, holder, methodID);
            // A day word between the article and a date ("entre o dia 02/03/2026", "os dias 2 e
            // 5") names the day of the date, not a daily grouping: the English pass reads "the <date>".
            holder.getSentence().setUserQuery(holder.getSentence().getUserQuery().replaceAll("\\bthe (?:daily|days) (?=\\d)", "the "));
            // A connector before a date and a range word ("de 01/10/2025 a 24/10/2025", "du
            // 01/10/2025 au ...") opens the range, which the English pass reads as "from ... to".
            holder.getSentence().setUserQuery(holder.getSentence().getUserQuery().replaceAll("\\bof (\\d+[/.-]\\S+|\\d{4}) (?:a|to) (?=\\d)", "from $1 to "));
            // A number before "derniers/prochains" ("des 3 derniers mois": of 3 last months) goes
            // after the last/next of a period, as in English: of the last 3 months.
            holder.getSentence().setUserQuery(holder.getSentence().getUserQuery().replaceAll("\\b(?:the )?(\\d+) (last|next) (?=(?:day|week|month|quarter|year)s\\b)", "the $2 $1 "));
            // Runs only when translation was possible. The sentence is rebuilt, keeping only the
            // updated user query, as the English question it now is: the French rules would
            // split again the elided word of a value that stayed as typed ("l'escale").
            holder.setSentence(getModifiedSentenceObj(holder.getSentence()));
        }
        // Traces the user tokens, whether or not anything was translated.
        NLPTracer.endMethodAction(methodID, new StringTrace("Output tokens: " + Arrays.toString(holder.getSentence().getUserTokens())));
        return holder;
    }

    /**
     * Words that no span covers, such as the connectors of the language ("par", "por") and words
     * the models of the language do not know, are translated from each word on, the longest run
     * of uncovered words the translator knows whole first ("combien de" before "combien"); a word
     * the translator does not know stays. A value of one word right after the run is tried with it
     * first: the models of the first pass may take the last word of a phrase for a value ("à" of
     * "inférieures à"), which is no value when the translator knows the phrase whole.
     */
    private void translateWordsOutsideSpans(DirectTranslator tr, ArrayList<Span> nerSpanList, SentenceDetailsHolder holder, String methodID) throws NLPException {
        String[] userTokens = MachineTranslationUtil.splitByWhiteSpace(holder.getSentence().getUserQuery());
        for (int i = 0; i < userTokens.length; i++) {
            if (isCovered(nerSpanList, i)) {
                continue;
            }
            int end = i + 1;
            while (end < userTokens.length && !isCovered(nerSpanList, end)) {
                end++;
            }
            Span value = getOneWordSpan(nerSpanList, end);
            if (value != null) {
                end++;
            }
            Span wordSpan = null;
            String words = null;
            String matchedToken = null;
            for (; end > i && matchedToken == null; end--) {
                wordSpan = new Span(i, end);
                words = String.join(" ", Arrays.copyOfRange(userTokens, i, end));
                matchedToken = tr.translate(words, wordSpan);
            }
            if (matchedToken == null) {
                continue;
            }
            matchedToken = matchedToken.trim().toLowerCase();
            NLPTracer.addMessageAction(methodID, new StringTrace("Input Token: " + words + " , Output Token: " + matchedToken));
            if (value != null && wordSpan.getEnd() == value.getEnd()) {
                nerSpanList.remove(value);
            }
            // The word's span goes last in the list, so the spans after it move with it.
            nerSpanList.add(wordSpan);
            SentenceHolderModifier.updateSentenceHoldertWithReplaceableToken(nerSpanList, nerSpanList.size() - 1, matchedToken, holder);
            i = nerSpanList.remove(nerSpanList.size() - 1).getEnd() - 1;
            userTokens = MachineTranslationUtil.splitByWhiteSpace(holder.getSentence().getUserQuery());
        }
    }

    /**
     * Whether the data model names a column (a measure or dimension span) at the span's place,
     * whatever type the first pass gave the span.
     */
    private boolean namesAColumn(List<Span> dataModelSpans, Span span) {
        for (Span dataModelSpan : dataModelSpans) {
            if (dataModelSpan.getStart() == span.getStart() && dataModelSpan.getEnd() == span.getEnd()
                    && (dataModelSpan.getType().equals("measure") || dataModelSpan.getType().equals("dimension"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the word is the name or a synonym of a column of the data model, accents aside
     * ("diaria" for "diária"), and not only through stemming ("jour" for "jours").
     */
    private boolean isColumnNameAsTyped(String word) throws NLPException {
        String folded = AccentNormalizerUtil.normalizeAccents(word.toLowerCase());
        try {
            for (MetaDataInfo column : DataModelAPI.getAllColumns(new DBDetails<>(NLPUtil.getDBID()))) {
                List<String> names = new ArrayList<>(Arrays.asList(column.getSynonyms()));
                names.add(column.getColumnName());
                for (String name : names) {
                    if (folded.equals(AccentNormalizerUtil.normalizeAccents(name.toLowerCase()))) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            throw new NLPException(MachineTranslationException.CORE_TRANSLATION, ex);
        }
        return false;
    }

    private Span getOneWordSpan(ArrayList<Span> spans, int tokenIndex) {
        for (Span span : spans) {
            if (span.getStart() == tokenIndex && span.length() == 1) {
                return span;
            }
        }
        return null;
    }

    private boolean isCovered(ArrayList<Span> spans, int tokenIndex) {
        for (Span span : spans) {
            if (span.getStart() <= tokenIndex && tokenIndex < span.getEnd()) {
                return true;
            }
        }
        return false;
    }

    private Sentence getModifiedSentenceObj(Sentence sentenceObj) {
        return new SentenceBuilder(Language.ENGLISH)
                .withUserQuery(sentenceObj.getUserQuery())
                .build();
    }
}
