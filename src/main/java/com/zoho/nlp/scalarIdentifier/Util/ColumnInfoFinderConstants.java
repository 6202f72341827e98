package com.zoho.nlp.scalarIdentifier.Util;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Names used in the column-type keywords file and the datatypes that make a column a measure or a
 * dimension.
 */
public class ColumnInfoFinderConstants {

    /**
     * The "type" attribute of a keywords entry, spelled as the Datatype constant, e.g. "CURRENCY".
     */
    public static final Map<String, Datatype> DATATYPE_HASH_MAP;

    /**
     * The "ddf" and "dmf" attributes of a keywords entry, spelled as the Function constant, e.g.
     * "YEAR" or "SUM".
     */
    public static final Map<String, Function> FUNCTION_TYPE_HASH_MAP;

    public static final Set<Datatype> MEASURE_TYPE = Collections.unmodifiableSet(EnumSet.of(Datatype.NUMBER,
            Datatype.POSITIVE_NUMBER, Datatype.DECIMAL_NUMBER, Datatype.CURRENCY, Datatype.PERCENT,
            Datatype.SEMI_AGGREGATIVE, Datatype.AGE, Datatype.TEMPERATURE, Datatype.PRIMARY_MEASURE));

    /**
     * Everything that is neither a measure nor UNIDENTIFIED.
     */
    public static final Set<Datatype> DIMENSION_TYPE;

    static {
        Map<String, Datatype> datatypes = new HashMap<>();
        for (Datatype datatype : Datatype.values()) {
            datatypes.put(datatype.name(), datatype);
        }
        DATATYPE_HASH_MAP = Collections.unmodifiableMap(datatypes);

        Map<String, Function> functions = new HashMap<>();
        for (Function function : Function.values()) {
            functions.put(function.name(), function);
        }
        FUNCTION_TYPE_HASH_MAP = Collections.unmodifiableMap(functions);

        EnumSet<Datatype> dimensions = EnumSet.complementOf(EnumSet.copyOf(MEASURE_TYPE));
        dimensions.remove(Datatype.UNIDENTIFIED);
        DIMENSION_TYPE = Collections.unmodifiableSet(dimensions);
    }
}
