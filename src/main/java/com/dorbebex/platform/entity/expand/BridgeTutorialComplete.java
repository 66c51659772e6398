/*
 * A Bridge with neither an input nor a real result type. It is built with no parameter and no
 * callback, so hasParameter and needNotify both return false.
 */
package com.dorbebex.platform.entity.expand;

import com.dorbebex.platform.entity.Null;
import com.dorbebex.platform.entity.bridge.Bridge;

public class BridgeTutorialComplete extends Bridge<Null, Null> {

    public BridgeTutorialComplete() { }
}
