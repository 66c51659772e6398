/*
 * Multiple-node account-switch hook; the Bridge takes no input (Null) and yields a ResultLogin,
 * the same output type as login.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.platform.entity.Null;
import com.dorbebex.platform.entity.ResultLogin;
import com.dorbebex.platform.entity.bridge.Bridge;
import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodeSwitchAccount extends IMultipleNode {

    void nodeSwitchAccount(Activity activity, Bridge<Null, ResultLogin> bridge);
}
