package com.zoho.nlp.scalarIdentifier;

import com.zoho.nlp.scalarIdentifier.data.geo.GeoColumnFinderInterface;
import com.zoho.nlp.scalarIdentifier.data.geo.GeoColumnFinderUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks whether the sample values of a column are all of one type. Blank values are skipped; a
 * column with no other value is of no type.
 */
public class ColumnInfoValidator {

    /**
     * Whole numbers, either plain or with ',' between groups of three digits, or, as in India,
     * between groups of two before the last three ("1,20,000"), and an optional fraction after '.'.
     * A column that writes '.' between groups and ',' before the fraction is read swapped
     * (getNumberValues).
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[+-]?(\\d{1,3}(,\\d{3})+|\\d{1,2}(,\\d{2})+,\\d{3}|\\d+)(\\.\\d+)?");
    private static final Pattern NUMBER_PART_PATTERN = Pattern.compile("\\d[\\d.,]*");
    private static final Pattern PHONE_PATTERN = Pattern.compile("\\s*\\+\\d{1,3}( \\d+){2,}\\s*");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern URL_PATTERN = Pattern.compile("((https?|ftp)://|www\\.)[^\\s]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern CURRENCY_PREFIX_PATTERN = Pattern.compile("([+-]?)([^\\d\\s.,+-]{1,3}\\.?)\\s?([+-]?[\\d.,]+)");
    private static final Pattern CURRENCY_SUFFIX_PATTERN = Pattern.compile("([+-]?[\\d.,]+)\\s?([^\\d\\s.,+-]{1,3})");
    private static final Set<String> BOOLEAN_VALUES = new HashSet<>(Arrays.asList("true", "false", "yes", "no"));
    private static final Set<String> CURRENCY_SYMBOLS = new HashSet<>(Arrays.asList("$", "€", "£", "¥", "₹", "₩", "₽", "₺", "₫", "₱", "₦", "R$", "Rs", "Rs.", "Rp", "Rp.", "RM", "S/", "S/.",
        "Bs.", "KSh", "kr", "kr.", "lei", "zł", "Kč", "Ft", "Fr.", "CHF"));
    private static final String[] DATE_FORMATS = {"uuuu-MM-dd", "uuuu/M/d", "d/M/uuuu", "M/d/uuuu", "d-M-uuuu", "M-d-uuuu",
        "d.M.uuuu", "d MMM uuuu", "d MMMM uuuu", "MMM d, uuuu", "MMMM d, uuuu", "d-MMM-uuuu", "MMM uuuu", "MMMM uuuu",
        "uuuu-MM-dd HH:mm:ss", "uuuu-MM-dd'T'HH:mm[:ss[.SSS]][XXX]", "uuuu-MM-dd HH:mm", "d/M/uuuu H:mm:ss", "M/d/uuuu H:mm:ss", "M/d/uuuu H:mm",
        "d/M/uuuu H:mm", "d.M.uuuu H:mm:ss", "d.M.uuuu H:mm", "d-M-uuuu H:mm:ss", "M-d-uuuu H:mm:ss", "M-d-uuuu H:mm",
        "d-M-uuuu H:mm", "uuuu/M/d H:mm:ss", "uuuu/M/d H:mm", "d/M/uuuu h:mm a", "M/d/uuuu h:mm a", "d/M/uuuu h:mm:ss a",
        "M/d/uuuu h:mm:ss a", "d-M-uuuu h:mm a", "M-d-uuuu h:mm a", "d-M-uuuu h:mm:ss a", "M-d-uuuu h:mm:ss a"};
    private static final double LATITUDE_LIMIT = 90;
    private static final double LONGITUDE_LIMIT = 180;

    /**
     * Geo level that each geo scalar type is checked against.
     */
    private static final Map<Datatype, GeoType> DATATYPE_VS_GEOTYPE = new EnumMap<>(Datatype.class);

    static {
        DATATYPE_VS_GEOTYPE.put(Datatype.CONTINENT, GeoType.CONTINENT);
        DATATYPE_VS_GEOTYPE.put(Datatype.COUNTRY, GeoType.COUNTRY);
        DATATYPE_VS_GEOTYPE.put(Datatype.STATE_PROVINCE, GeoType.STATE_PROVINCE);
        DATATYPE_VS_GEOTYPE.put(Datatype.COUNTY, GeoType.COUNTY);
        DATATYPE_VS_GEOTYPE.put(Datatype.CITY_TOWN, GeoType.CITY_TOWN);
    }

    /**
     * Checks BOOLEAN, POSITIVE_NUMBER (whole numbers from 0), NUMBER (whole numbers), DECIMAL_NUMBER
     * (any number), PERCENT, EMAIL, URL and MULTI_LINE (some value spans lines). For the number
     * types, localDel[0] is set to ',' when a value groups its digits with it. Any other type is
     * false.
     */
    public static boolean isType(Datatype datatype, String[] data, char[] localDel) {
        List<String> values = datatype == Datatype.EMAIL || datatype == Datatype.URL ? getValues(data) : getNumberValues(data);
        if (values.isEmpty()) {
            return false;
        }
        if (datatype == Datatype.MULTI_LINE) {
            return values.stream().anyMatch(value -> value.contains("\n"));
        }
        for (String value : values) {
            if (!isValueOfType(datatype, value.trim(), localDel)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValueOfType(Datatype datatype, String value, char[] localDel) {
        switch (datatype) {
            case BOOLEAN:
                return BOOLEAN_VALUES.contains(value.toLowerCase(Locale.ENGLISH));
            case POSITIVE_NUMBER:
                return isNumber(value, localDel) && !value.startsWith("-") && !value.contains(".");
            case NUMBER:
                return isNumber(value, localDel) && !value.contains(".");
            case DECIMAL_NUMBER:
                return isNumber(value, localDel);
            case PERCENT:
                return value.endsWith("%") && isNumber(value.substring(0, value.length() - 1).trim(), localDel);
            case EMAIL:
                return EMAIL_PATTERN.matcher(value).matches();
            case URL:
                return URL_PATTERN.matcher(value).matches();
            default:
                return false;
        }
    }

    private static boolean isNumber(String value, char[] localDel) {
        if (!NUMBER_PATTERN.matcher(value).matches()) {
            return false;
        }
        if (localDel != null && value.contains(",")) {
            localDel[0] = ',';
        }
        return true;
    }

    /**
     * True when every value parses as a date of one format. Each format that fits all the values
     * is added to dateFormat, so "01/02/2020" adds both d/M/uuuu and M/d/uuuu. A single d, M or H
     * takes one or two digits ("3/14/2027", "7/4/2026 8:15"). The ISO form with a T may leave out the
     * seconds and add milliseconds and Z or an offset ("2026-01-02T14:05:09.120+01:00").
     */
    public static boolean isDate(String[] data, Set<String> dateFormat) {
        List<String> values = getValues(data);
        if (values.isEmpty()) {
            return false;
        }
        boolean isDate = false;
        for (String format : DATE_FORMATS) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format, Locale.ENGLISH).withResolverStyle(ResolverStyle.STRICT);
            if (values.stream().allMatch(value -> isDateOfFormat(value.trim(), formatter))) {
                dateFormat.add(format);
                isDate = true;
            }
        }
        return isDate;
    }

    private static boolean isDateOfFormat(String value, DateTimeFormatter formatter) {
        try {
            TemporalAccessor temporalAccessor = formatter.parse(value);
            return temporalAccessor != null;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /**
     * True when every value is a number with one and the same currency symbol or ISO code before
     * or after it, e.g. "$1,200.50" or "1200 EUR". currencyInfo gets the symbol, PREFIX or SUFFIX,
     * and the largest number of decimal places seen.
     */
    public static boolean isCurrency(String[] data, String[] currencyInfo, char[] localDel) {
        List<String> values = getNumberValues(data);
        if (values.isEmpty()) {
            return false;
        }
        String symbol = null;
        String position = null;
        int decimalPlaces = 0;
        for (String value : values) {
            String trimmedValue = value.trim();
            String valueSymbol;
            String valuePosition;
            String number;
            Matcher prefixMatcher = CURRENCY_PREFIX_PATTERN.matcher(trimmedValue);
            Matcher suffixMatcher = CURRENCY_SUFFIX_PATTERN.matcher(trimmedValue);
            if (prefixMatcher.matches()) {
                valueSymbol = prefixMatcher.group(2);
                valuePosition = "PREFIX";
                number = prefixMatcher.group(3);
            } else if (suffixMatcher.matches()) {
                valueSymbol = suffixMatcher.group(2);
                valuePosition = "SUFFIX";
                number = suffixMatcher.group(1);
            } else {
                return false;
            }
            if (!isCurrencySymbol(valueSymbol) || !isNumber(number, localDel)
                    || (symbol != null && !(symbol.equals(valueSymbol) && position.equals(valuePosition)))) {
                return false;
            }
            symbol = valueSymbol;
            position = valuePosition;
            int pointIndex = number.indexOf('.');
            if (pointIndex >= 0) {
                decimalPlaces = Math.max(decimalPlaces, number.length() - pointIndex - 1);
            }
        }
        currencyInfo[0] = symbol;
        currencyInfo[1] = position;
        currencyInfo[2] = String.valueOf(decimalPlaces);
        return true;
    }

    private static boolean isCurrencySymbol(String symbol) {
        if (CURRENCY_SYMBOLS.contains(symbol) || symbol.matches("\\p{L}*\\p{Sc}\\p{L}*")) {
            return true;
        }
        if (symbol.length() == 3 && symbol.equals(symbol.toUpperCase(Locale.ENGLISH))) {
            try {
                Currency.getInstance(symbol);
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * True when every value is a number from -90 to 90.
     */
    public static boolean isGeoLatNum(String[] data, Integer geoColRoleDet) {
        return isNumberInRange(data, LATITUDE_LIMIT);
    }

    /**
     * True when every value is a number from -180 to 180.
     */
    public static boolean isGeoLngNum(String[] data, Integer geoColRoleDet) {
        return isNumberInRange(data, LONGITUDE_LIMIT);
    }

    private static boolean isNumberInRange(String[] data, double limit) {
        List<String> values = getValues(data);
        if (values.isEmpty()) {
            return false;
        }
        for (String value : values) {
            String trimmedValue = value.trim();
            if (!NUMBER_PATTERN.matcher(trimmedValue).matches() || trimmedValue.contains(",") || Math.abs(Double.parseDouble(trimmedValue)) > limit) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the geo finder loaded by the scalar identifier finds a geo type for the values;
     * false when no geo model is loaded.
     */
    public static boolean isGeo(String[] data, Integer geoColRoleDet) {
        GeoColumnFinderInterface geoColumnFinder = GeoColumnFinderUtil.getGeoColumnFinder();
        List<String> values = getValues(data);
        if (geoColumnFinder == null || values.isEmpty()) {
            return false;
        }
        return geoColumnFinder.getGeoType(values.toArray(new String[values.size()])) != null;
    }

    /**
     * Keeps the keyword matches that the sample values agree with. Without sample values every
     * match is kept as it is. Matches whose type the values can be checked against are kept only
     * when the values fit, as validated copies (the matches are the keyword finder's shared
     * objects); the others are kept unchecked.
     */
    public static List<PredictedScalarInfo> validateColumnInfo(List<PredictedScalarInfo> matches, String[] sampleData) {
        if (matches == null || getValues(sampleData).isEmpty()) {
            return matches;
        }
        List<PredictedScalarInfo> validMatches = new ArrayList<>();
        for (PredictedScalarInfo match : matches) {
            Boolean isValid = isValidForData(match.getDatatype(), sampleData);
            if (isValid == null) {
                validMatches.add(match);
            } else if (isValid) {
                PredictedScalarInfo validated = new PredictedScalarInfo(match.getDatatype(), match.getScalarDimensionFunction(),
                        match.getScalarMeasureFunction(), match.isPrimaryOrLookupColumn());
                validated.setFormatInfo(match.getFormatInfo());
                validated.markAsValidated();
                validMatches.add(validated);
            }
        }
        return validMatches;
    }

    /**
     * Null when the values cannot be checked for the type.
     */
    private static Boolean isValidForData(Datatype datatype, String[] sampleData) {
        char[] localDel = {'\0'};
        switch (datatype) {
            case DATE:
                return isDate(sampleData, new HashSet<>());
            case CURRENCY:
                return isCurrency(sampleData, new String[3], localDel) || isType(Datatype.DECIMAL_NUMBER, sampleData, localDel);
            case PERCENT:
                return isType(Datatype.PERCENT, sampleData, localDel) || isType(Datatype.DECIMAL_NUMBER, sampleData, localDel);
            case NUMBER:
            case POSITIVE_NUMBER:
            case DECIMAL_NUMBER:
            case AGE:
            case TEMPERATURE:
            case SEMI_AGGREGATIVE:
                return isType(Datatype.DECIMAL_NUMBER, sampleData, localDel);
            case EMAIL:
            case URL:
                return isType(datatype, sampleData, null);
            case CONTINENT:
            case COUNTRY:
            case STATE_PROVINCE:
            case COUNTY:
            case CITY_TOWN:
                GeoColumnFinderInterface geoColumnFinder = GeoColumnFinderUtil.getGeoColumnFinder();
                if (geoColumnFinder == null) {
                    return null;
                }
                return geoColumnFinder.isGeoType(getValues(sampleData).toArray(new String[0]), DATATYPE_VS_GEOTYPE.get(datatype));
            default:
                return null;
        }
    }

    /**
     * The values, with '.' and ',' of their numbers swapped ("€1.234,56" as "€1,234.56") when the
     * column writes '.' between groups and ',' before the fraction: some number does not read as
     * written, and every number does swapped. Otherwise the values as they are, so "1.234" alone
     * stays a fraction. No-break spaces are read as spaces, and a space between a digit and a group
     * of three ("12 000,00 €") is dropped first, except in a phone number: "+", a dialling code and
     * two or more groups ("+34 612 345 678").
     */
    private static List<String> getNumberValues(String[] data) {
        List<String> values = new ArrayList<>();
        for (String value : getValues(data)) {
            String spaced = value.replaceAll("[\u00a0\u202f]", " ");
            values.add(PHONE_PATTERN.matcher(spaced).matches() ? spaced : spaced.replaceAll("(?<=\\d) (?=\\d{3}(?!\\d))", ""));
        }
        List<String> swappedValues = new ArrayList<>();
        boolean isSwapped = false;
        for (String value : values) {
            Matcher matcher = NUMBER_PART_PATTERN.matcher(value);
            if (!matcher.find()) {
                return values;
            }
            String number = matcher.group();
            String swappedNumber = number.replace('.', '\0').replace(',', '.').replace('\0', ',');
            if (!NUMBER_PATTERN.matcher(swappedNumber).matches()) {
                return values;
            }
            isSwapped |= !NUMBER_PATTERN.matcher(number).matches();
            swappedValues.add(value.substring(0, matcher.start()) + swappedNumber + value.substring(matcher.end()));
        }
        return isSwapped ? swappedValues : values;
    }

    private static List<String> getValues(String[] data) {
        List<String> values = new ArrayList<>();
        if (data != null) {
            for (String value : data) {
                if (value != null && !value.trim().isEmpty()) {
                    values.add(value);
                }
            }
        }
        return values;
    }
}
