/*
 * A Result for initialization that holds a map of custom string parameters.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.ParameterMap;

public class ResultInit extends Result{

    private ParameterMap<String> customParams;

    /**
     * Creates the map here, so getCustomParams never returns null. Callers add entries to this
     * same instance.
     */
    public ResultInit(){
        customParams = new ParameterMap<String>();
    }

    public ParameterMap<String> getCustomParams() {
        return customParams;
    }
}
