/*
 * Multiple-node hook that receives the current activity and a GameRoleInfo to upload.
 */
package com.dorbebex.platform.node;

import android.app.Activity;

import com.dorbebex.platform.entity.GameRoleInfo;
import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodeUploadGameRoleInfo extends IMultipleNode {

    void nodeUploadGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo);
}
