/*
 * Multiple-node login hook; the Bridge carries HpUserInfo in and ResultLogin out, and the
 * startNewGame flag is passed to each implementation.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultLogin;
import com.dorbebex.platform.entity.bridge.Bridge;
import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodeLogin extends IMultipleNode {

    void nodeLogin(Activity activity, boolean startNewGame, Bridge<HpUserInfo, ResultLogin> bridge);
}
