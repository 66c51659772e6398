/*
 * Multiple-node init hook; each implementation gets the activity and a Bridge with HpConfig as
 * input and ResultInit as output.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.platform.HpConfig;
import com.dorbebex.platform.entity.ResultInit;
import com.dorbebex.platform.entity.bridge.Bridge;
import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodeInit extends IMultipleNode {

    void nodeInit(Activity activity, Bridge<HpConfig, ResultInit> bridge);
}
