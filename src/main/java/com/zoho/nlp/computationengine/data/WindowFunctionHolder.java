/*
 * Pairs a window function with the index of the dimension it runs over. It uses value equality on
 * both fields, so holders can be compared or used as map keys.
 */
package com.zoho.nlp.computationengine.data;

import java.util.Objects;

/**
 * A window function and the index of the dimension it runs over.
 */
public class WindowFunctionHolder {

    private final WindowFunction windowFunctionType;
    private final Integer baseDimension;

    public WindowFunctionHolder(WindowFunction windowFunctionType, Integer baseDimension) {
        this.windowFunctionType = windowFunctionType;
        this.baseDimension = baseDimension;
    }

    public WindowFunction getWindowFunctionType() {
        return windowFunctionType;
    }

    public Integer getBaseDimension() {
        return baseDimension;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        WindowFunctionHolder holder = (WindowFunctionHolder) object;
        // A null base dimension matches only null; enum values are compared by identity.
        return windowFunctionType == holder.windowFunctionType && Objects.equals(baseDimension, holder.baseDimension);
    }

    @Override
    public int hashCode() {
        return Objects.hash(windowFunctionType, baseDimension);
    }
}
