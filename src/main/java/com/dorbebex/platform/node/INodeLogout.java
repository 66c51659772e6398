/*
 * Multiple-node sign-out hook; like exit, its Bridge takes no input (Null) and returns a plain
 * Result.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.common.entity.Result;
import com.dorbebex.platform.entity.Null;
import com.dorbebex.platform.entity.bridge.Bridge;
import com.dorbebex.platform.node.flag.IMultipleNode;

/**
 * 登出节点
 */
public interface INodeLogout extends IMultipleNode {

    void nodeLogout(Activity activity, Bridge<Null, Result> bridge);
}
