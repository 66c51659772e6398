/*
 * A Result type used only as a type argument. Its private constructor throws, so no instance can
 * exist.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class Null extends Result {

    private Null() {
        throw new RuntimeException("Null can't be created");
    }

}
