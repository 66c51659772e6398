/*
 * Contract for a singleton node handling dynamic resource updates: querying what is available
 * under a resource path, downloading it, and repairing it, with query and download results
 * delivered asynchronously through a Callback.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.entity.ResultDownload;
import com.dorbebex.platform.entity.ResultGetDynamic;
import com.dorbebex.platform.node.flag.ISingletonNode;

public interface INodeDynamicUpdate extends ISingletonNode {
    void getDynamicUpdate(Activity activity, String dynamicResPath, Callback<ResultGetDynamic> callback);

    void downDynamicUpdate(Activity activity, Callback<ResultDownload> callback);

    void repairDynamicUpdate(Activity activity);
}
