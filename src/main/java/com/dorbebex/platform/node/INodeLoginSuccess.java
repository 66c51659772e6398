/*
 * Multiple-node hook given the activity and the ResponseLogin after a login succeeds.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.platform.entity.response.ResponseLogin;
import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodeLoginSuccess extends IMultipleNode {

    void nodeLoginSuccess(Activity activity, ResponseLogin response);
}
