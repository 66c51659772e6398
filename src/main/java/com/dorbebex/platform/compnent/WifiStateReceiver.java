/*
 * On each broadcast it receives, reads the active network from ConnectivityManager and passes a
 * NetStateInfo to one static listener. There is a single static slot, so registering again
 * replaces the previous listener.
 */
package com.dorbebex.platform.compnent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorbebex.common.callback.Callback;

/**
 * 网络切换广播，把当前网络状态告诉注册的监听
 */
public class WifiStateReceiver extends BroadcastReceiver {

    private static Callback<NetStateInfo> listener;

    public static void registerNetStateListener(Context context, Callback<NetStateInfo> callback) {
        // Passing null clears the listener, and later broadcasts are then ignored.
        listener = callback;
    }

    public static NetStateInfo getNetStateInfo(Context context) {
        NetStateInfo info = new NetStateInfo();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service or no active network yields type none with connected false.
        if (network == null) {
            return info;
        }
        // Network types other than wifi and mobile keep TYPE_NONE but still report their connected
        // state.
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            info.setType(NetStateInfo.TYPE_WIFI);
        } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
            info.setType(NetStateInfo.TYPE_MOBILE);
        }
        info.setConnected(network.isConnected());
        return info;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copying the static into a local means a concurrent registration cannot make it null
        // between the check and the call.
        Callback<NetStateInfo> callback = listener;
        if (callback != null) {
            callback.onFinish(getNetStateInfo(context));
        }
    }
}
