/*
 * Multiple-node hook for extra operations, taking the activity and an untyped Bridge.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.platform.entity.bridge.Bridge;
import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodeExpand extends IMultipleNode {

    void nodeExpand(Activity activity, Bridge bridge);
}
