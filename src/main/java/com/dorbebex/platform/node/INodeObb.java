/*
 * Singleton node contract for OBB files: downloading with a callback, checking for a pending
 * update, continuing an update, and reloading.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.entity.ResultObbDownload;
import com.dorbebex.platform.node.flag.ISingletonNode;

public interface INodeObb extends ISingletonNode {
    void downObbUpdate(Activity activity, Callback<ResultObbDownload> callback);

    boolean hasObbUpdate(Activity activity);

    void continueUpdateObb(Activity activity);

    void reloadObb(Activity activity);
}
