package com.zoho.nlp.trace.dataholder;

/**
 * Unit a recorded start/end time or duration is in; the trace shows every duration in
 * milliseconds.
 */
public enum TimeNotation {
    NANO_SECOND,
    MICRO_SECOND,
    MILLI_SECOND
}
