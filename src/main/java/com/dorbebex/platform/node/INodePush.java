/*
 * Singleton node contract for notifications: scheduling one with content, delay and id, clearing
 * one by id or all of them, and a UDP push setup.
 */
package com.dorbebex.platform.node;

import android.content.Context;

import com.dorbebex.platform.node.flag.ISingletonNode;

public interface INodePush extends ISingletonNode {
    void nodePushNotification(Context context, String content, int delayTime, int pushId);

    void nodeCleanNotification(Context context, int id);

    void nodeCleanAllNotification(Context context);

    void nodeUdpPush(Context context, String serverIp, String port, String userName);
}
