package com.dorbebex.platform.node;

import android.content.Context;

import com.dorbebex.platform.node.flag.ISingletonNode;

public interface INodePush extends ISingletonNode {
    void nodePushNotification(Context context, String title, int id, int period);

    void nodeCleanNotification(Context context, int id);

    void nodeCleanAllNotification(Context context);

    void nodeUdpPush(Context context, String playerId, String messageType, String date);
}
