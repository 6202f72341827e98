package com.zoho.nlp.translation;

import com.zoho.nlp.translation.core.NumericCriteriaVariablesHolder;
import com.zoho.nlp.translation.datastructure.IndvCriteria;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericIndvCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericRangeCriteria;
import com.zoho.nlp.translation.model.TranslationModelConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * Numeric criteria ("greater than 500", "between 10 and 20", "not 5"). The NER labels it reads
 * (from the numeric criteria model or the numeric dictionary) are:
 * <ul>
 * <li>{@value #VALUE}: a number, with its currency or notation ("500", "$ 1,200", "5 k")</li>
 * <li>{@value #ABOVE} / {@value #ABOVE_EQUAL}: "greater than", "above" / "at least"</li>
 * <li>{@value #BELOW} / {@value #BELOW_EQUAL}: "less than", "below" / "at most"</li>
 * <li>{@value #BETWEEN}: "between", "from", "to", "and" joining the two ends of a range</li>
 * <li>{@value #EQUAL}: "equal to", "exactly"</li>
 * <li>{@value #NOT}: "not", "except", leaving the values out</li>
 * </ul>
 * A greater or lesser span (or an "or equal" one not opening with no/not) whose words are the
 * other direction's comparison words of the language's variables takes that direction. Each chunk group (the whole criteria when there is
 * none) gives one range or its individual values. A token that reads as a number and lies in no
 * span counts as a value, so plain numbers are found without a model.
 */
public class NumericEngine extends AbstractEngine {

    private static final Logger LOGGER = Logger.getLogger(NumericEngine.class.getName());

    public static final String VALUE = "number";
    public static final String ABOVE = "greater";
    public static final String ABOVE_EQUAL = "greaterequal";
    public static final String BELOW = "lesser";
    public static final String BELOW_EQUAL = "lesserequal";
    public static final String BETWEEN = "range";
    public static final String EQUAL = "equal";
    public static final String NOT = "not";

    private static final String DEFAULT_THOUSAND_SEPARATOR = ",";
    private static final String DEFAULT_DECIMAL_SEPARATOR = ".";

    @Override
    public String getNLPCriteriaModel() {
        return TranslationModelConstants.TRANSLATION_NUMERICCRITERIA;
    }

    @Override
    protected StandardCriteria getCriteria(String rawCriteria, String[] tokens, Span[] namedEntitySpans, Span[] groupSpans) {
        try {
            Span[] entitySpans = addPlainNumbers(namedEntitySpans == null ? new Span[0] : namedEntitySpans, tokens);
            Span[] groups = (groupSpans == null || groupSpans.length == 0) ? new Span[]{new Span(0, tokens.length)} : groupSpans;
            List<NumericIndvCriteria> indvCriteria = new ArrayList<>();
            List<NumericRangeCriteria> rangeCriteria = new ArrayList<>();
            for (Span group : groups) {
                addGroupCriteria(getSpansInGroup(entitySpans, group), tokens, indvCriteria, rangeCriteria);
            }
            return getNumericCriteria(indvCriteria, rangeCriteria);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to translate numeric criteria " + Arrays.toString(tokens), e);
        }
        return null;
    }

    /**
     * A range when the group has a comparison word, or the range word with two values;
     * otherwise one individual criteria per value.
     */
    private void addGroupCriteria(List<Span> spans, String[] tokens, List<NumericIndvCriteria> indvCriteria, List<NumericRangeCriteria> rangeCriteria) {
        List<Double> values = new ArrayList<>();
        List<Span> valueSpans = new ArrayList<>();
        Set<String> labels = new HashSet<>();
        Boolean aboveFirst = null;
        for (Span span : spans) {
            if (VALUE.equals(span.getType())) {
                Double value = parseValue(span, tokens);
                if (value != null) {
                    values.add(value);
                    valueSpans.add(span);
                }
            } else {
                String direction = getDirection(span, tokens);
                if (aboveFirst == null && (ABOVE.equals(direction) || ABOVE_EQUAL.equals(direction) || BELOW.equals(direction) || BELOW_EQUAL.equals(direction))) {
                    aboveFirst = ABOVE.equals(direction) || ABOVE_EQUAL.equals(direction);
                }
                labels.add(direction);
            }
        }
        if (values.isEmpty()) {
            return;
        }
        IndvCriteria.RelCondition relCondition = labels.contains(NOT) ? IndvCriteria.RelCondition.EXCLUDE : IndvCriteria.RelCondition.INCLUDE;
        NumericRangeCriteria range = null;
        if (labels.contains(BETWEEN) && values.size() >= 2) {
            range = new NumericRangeCriteria();
            Double start = getRangeStart(valueSpans.get(0), valueSpans.get(1), values.get(0), values.get(1), tokens);
            range.addStartValue(getIndvCriteria(start, IndvCriteria.Interval.CLOSED_INTERVAL, IndvCriteria.RelCondition.INCLUDE));
            range.addEndValue(getIndvCriteria(values.get(1), IndvCriteria.Interval.CLOSED_INTERVAL, IndvCriteria.RelCondition.INCLUDE));
            range.addRangeType(NumericRangeCriteria.RangeType.BETWEEN);
        } else if ((labels.contains(ABOVE) || labels.contains(ABOVE_EQUAL)) && (labels.contains(BELOW) || labels.contains(BELOW_EQUAL)) && values.size() >= 2) {
            // Each comparison takes the value after it: "above 10 and below 100" is the range
            // between them, "below 10 or above 100" either end.
            Double start = values.get(aboveFirst ? 0 : 1);
            Double end = values.get(aboveFirst ? 1 : 0);
            range = new NumericRangeCriteria();
            IndvCriteria.Interval startInterval = labels.contains(ABOVE_EQUAL) ? IndvCriteria.Interval.CLOSED_INTERVAL : IndvCriteria.Interval.OPEN_INTERVAL;
            IndvCriteria.Interval endInterval = labels.contains(BELOW_EQUAL) ? IndvCriteria.Interval.CLOSED_INTERVAL : IndvCriteria.Interval.OPEN_INTERVAL;
            range.addStartValue(getIndvCriteria(start, startInterval, IndvCriteria.RelCondition.INCLUDE));
            if (start <= end) {
                range.addEndValue(getIndvCriteria(end, endInterval, IndvCriteria.RelCondition.INCLUDE));
                range.addRangeType(NumericRangeCriteria.RangeType.BETWEEN);
            } else {
                range.addRangeType(NumericRangeCriteria.RangeType.ABOVE);
                NumericRangeCriteria below = new NumericRangeCriteria();
                below.addEndValue(getIndvCriteria(end, endInterval, IndvCriteria.RelCondition.INCLUDE));
                below.addRangeType(NumericRangeCriteria.RangeType.BELOW);
                below.setRelCondition(relCondition);
                rangeCriteria.add(below);
            }
        } else if (labels.contains(ABOVE) || labels.contains(ABOVE_EQUAL)) {
            range = new NumericRangeCriteria();
            IndvCriteria.Interval interval = labels.contains(ABOVE_EQUAL) ? IndvCriteria.Interval.CLOSED_INTERVAL : IndvCriteria.Interval.OPEN_INTERVAL;
            range.addStartValue(getIndvCriteria(values.get(0), interval, IndvCriteria.RelCondition.INCLUDE));
            range.addRangeType(NumericRangeCriteria.RangeType.ABOVE);
        } else if (labels.contains(BELOW) || labels.contains(BELOW_EQUAL)) {
            range = new NumericRangeCriteria();
            IndvCriteria.Interval interval = labels.contains(BELOW_EQUAL) ? IndvCriteria.Interval.CLOSED_INTERVAL : IndvCriteria.Interval.OPEN_INTERVAL;
            range.addEndValue(getIndvCriteria(values.get(0), interval, IndvCriteria.RelCondition.INCLUDE));
            range.addRangeType(NumericRangeCriteria.RangeType.BELOW);
        }
        if (range != null) {
            range.setRelCondition(relCondition);
            rangeCriteria.add(range);
        } else {
            for (Double value : values) {
                indvCriteria.add(getIndvCriteria(value, IndvCriteria.Interval.CLOSED_INTERVAL, relCondition));
            }
        }
    }

    /**
     * The number of a value span, with the word right after it when that word is no number but
     * reads with the span as one ("$ 2.5" before "million": the model may leave the notation
     * out); when the span is no number, the number before its trailing words ("2,500 loans":
     * the model takes a word after the number into the span).
     */
    private Double parseValue(Span span, String[] tokens) {
        Double value = null;
        int end = span.getEnd() < tokens.length && parseNumber(tokens[span.getEnd()]) == null ? span.getEnd() + 1 : span.getEnd();
        for (; value == null && end > span.getStart(); end--) {
            value = parseNumber(getText(new Span(span.getStart(), end), tokens));
        }
        return value;
    }

    /**
     * The start of a range read with the word after the number of its end ("between 5 and 8
     * million": 5 million) when that gives a number, so the start has no notation of its own, below
     * the end; otherwise the start as written ("between 500 and 2 million" keeps 500).
     */
    private Double getRangeStart(Span startSpan, Span endSpan, Double start, Double end, String[] tokens) {
        for (int i = endSpan.getStart(); i < endSpan.getEnd() && i + 1 < tokens.length; i++) {
            if (parseNumber(tokens[i]) != null) {
                Double shared = parseNumber(getText(startSpan, tokens) + " " + tokens[i + 1]);
                return shared != null && shared < end ? shared : start;
            }
        }
        return start;
    }

    /**
     * The label of a span, except that a greater or lesser span takes its direction from its
     * words where they are the language's comparison words (greaterThan, lesserThan of the
     * variables): "above 2" is greater whichever of the two the model tagged it. An "or equal"
     * span takes the direction too and stays "or equal" ("shy of" of one's own lesserThan is
     * lesserequal though tagged greaterequal), unless it opens with no/not: "no more than" keeps
     * its label.
     */
    private static String getDirection(Span span, String[] tokens) {
        NumericCriteriaVariablesHolder holder = NumericCriteriaVariablesHolder.getInstance();
        boolean orEqual = (ABOVE_EQUAL.equals(span.getType()) || BELOW_EQUAL.equals(span.getType())) && !tokens[span.getStart()].matches("no|not");
        if (holder == null || !(ABOVE.equals(span.getType()) || BELOW.equals(span.getType()) || orEqual)) {
            return span.getType();
        }
        String text = " " + getText(span, tokens) + " ";
        if (hasWords(text, holder.getGreaterThan())) {
            return orEqual ? ABOVE_EQUAL : ABOVE;
        }
        return hasWords(text, holder.getLesserThan()) ? (orEqual ? BELOW_EQUAL : BELOW) : span.getType();
    }

    private static boolean hasWords(String text, String[] words) {
        for (String word : words) {
            if (!word.trim().isEmpty() && text.contains(" " + word.trim() + " ")) {
                return true;
            }
        }
        return false;
    }

    private static NumericIndvCriteria getIndvCriteria(Double value, IndvCriteria.Interval interval, IndvCriteria.RelCondition relCondition) {
        NumericIndvCriteria indvCriteria = new NumericIndvCriteria();
        indvCriteria.addNumValue(value);
        indvCriteria.setInterval(interval);
        indvCriteria.setRelCondition(relCondition);
        return indvCriteria;
    }

    private static NumericCriteria getNumericCriteria(List<NumericIndvCriteria> indvCriteria, List<NumericRangeCriteria> rangeCriteria) {
        if (indvCriteria.isEmpty() && rangeCriteria.isEmpty()) {
            return null;
        }
        NumericCriteria numericCriteria = new NumericCriteria();
        if (!indvCriteria.isEmpty()) {
            numericCriteria.setNumericIndvCriteria(indvCriteria.toArray(new NumericIndvCriteria[indvCriteria.size()]));
        }
        if (!rangeCriteria.isEmpty()) {
            numericCriteria.setNumericRangeCriteria(rangeCriteria.toArray(new NumericRangeCriteria[rangeCriteria.size()]));
        }
        if (!indvCriteria.isEmpty() && !rangeCriteria.isEmpty()) {
            numericCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL_AND_RANGE);
        } else if (!indvCriteria.isEmpty()) {
            numericCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL);
        } else {
            numericCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.RANGE);
        }
        return numericCriteria;
    }

    /**
     * Adds a value span for each token outside every span that reads as a number.
     */
    private Span[] addPlainNumbers(Span[] namedEntitySpans, String[] tokens) {
        boolean[] covered = new boolean[tokens.length];
        for (Span span : namedEntitySpans) {
            for (int i = span.getStart(); i < span.getEnd() && i < tokens.length; i++) {
                covered[i] = true;
            }
        }
        List<Span> spans = new ArrayList<>(Arrays.asList(namedEntitySpans));
        for (int i = 0; i < tokens.length; i++) {
            if (!covered[i] && parseNumber(tokens[i]) != null) {
                spans.add(new Span(i, i + 1, VALUE));
            }
        }
        Span[] spanArr = spans.toArray(new Span[spans.size()]);
        Arrays.sort(spanArr);
        return spanArr;
    }

    private static List<Span> getSpansInGroup(Span[] spans, Span group) {
        List<Span> groupSpans = new ArrayList<>();
        for (Span span : spans) {
            if (span.getStart() >= group.getStart() && span.getEnd() <= group.getEnd()) {
                groupSpans.add(span);
            }
        }
        return groupSpans;
    }

    private static String getText(Span span, String[] tokens) {
        return String.join(" ", Arrays.copyOfRange(tokens, span.getStart(), span.getEnd()));
    }

    /**
     * Reads a number as the language writes it: currency signs, the units of the language's
     * variables (prefixUnits, suffixUnits: "30 percent") and "%" dropped, thousand
     * separators removed, the decimal separator made a point, and a trailing notation
     * (thousand, million, billion and their short forms) multiplied in. For example "$ 1,200"
     * gives 1200 and "5 k" gives 5000. Null when the text is not a number.
     */
    Double parseNumber(String text) {
        if (text == null) {
            return null;
        }
        NumericCriteriaVariablesHolder holder = NumericCriteriaVariablesHolder.getInstance();
        String number = text.toLowerCase().trim();
        if (holder != null) {
            number = stripAll(number, holder.getStartCurrency());
            number = stripAll(number, holder.getEndCurrency());
            number = stripAll(number, holder.getPrefixUnits());
            number = stripAll(number, holder.getSuffixUnits());
        }
        number = number.replace("%", "").trim();
        double multiplier = 1;
        if (holder != null) {
            String[][] notations = {split(holder.getThousand()), split(holder.getMillion()), split(holder.getBillion())};
            double[] multipliers = {1e3, 1e6, 1e9};
            for (int i = 0; i < notations.length && multiplier == 1; i++) {
                for (String notation : notations[i]) {
                    if (!notation.isEmpty() && number.endsWith(notation) && number.length() > notation.length()
                            && !Character.isLetter(number.charAt(number.length() - notation.length() - 1))) {
                        number = number.substring(0, number.length() - notation.length()).trim();
                        multiplier = multipliers[i];
                        break;
                    }
                }
            }
        }
        String thousandSeparator = (holder != null && holder.getThousandSeparator() != null) ? holder.getThousandSeparator() : DEFAULT_THOUSAND_SEPARATOR;
        String decimalSeparator = (holder != null && holder.getDecimalSeparator() != null) ? holder.getDecimalSeparator() : DEFAULT_DECIMAL_SEPARATOR;
        number = number.replace(thousandSeparator, "").replace(" ", "");
        number = number.replace(decimalSeparator, ".");
        if (!number.matches("-?\\d+(\\.\\d+)?")) {
            return null;
        }
        return Double.parseDouble(number) * multiplier;
    }

    private static String stripAll(String text, String[] signs) {
        for (String sign : signs) {
            String trimmedSign = sign.trim();
            if (!trimmedSign.isEmpty()) {
                text = text.replace(trimmedSign, " ");
            }
        }
        return text.trim();
    }

    private static String[] split(String variations) {
        if (variations == null) {
            return new String[0];
        }
        String[] values = variations.toLowerCase().split(",");
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }
}
