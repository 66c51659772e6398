/*
 * A Result that holds translated text, which is read through getTargetContent.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultTranslate extends Result {
    /**
     * This class has no setter, so the field stays null unless something outside these methods
     * writes it.
     */
    private String translatedText;

    public String getTargetContent() {
        return translatedText;
    }
}
