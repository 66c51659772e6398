/*
 * Singleton node contract for video recording: starting with a server URL, bit type and maximum
 * time, stopping with a result callback, and playing a recorded video by URL.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.platform.entity.ResultVideoRecord;
import com.dorbebex.platform.node.flag.ISingletonNode;

public interface INodeVideoRecord extends ISingletonNode {

    void nodeStartRecordVideo(Activity activity, String serverURL, int bitType, long recordMaxTime);

    void nodeStopRecordVideo(Activity activity, Callback<ResultVideoRecord> callback);

    void nodePlayRecordVideo(Activity activity, String videoUrl, Callback<Result> callback);
}
