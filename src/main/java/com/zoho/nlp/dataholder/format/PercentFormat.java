package com.zoho.nlp.dataholder.format;

/**
 * Format of a percentage; with showSign a positive value is written with a leading "+".
 */
public class PercentFormat extends Format {

    private boolean showSign;

    public boolean isShowSign() {
        return showSign;
    }

    public void setShowSign(boolean showSign) {
        this.showSign = showSign;
    }
}
