/*
 * Contract for reading an input of type T. Check hasParameter before using getParameter.
 */
package com.dorbebex.platform.entity.bridge;

public interface IBridgeParameter<T> {
    T getParameter();

    boolean hasParameter();
}
