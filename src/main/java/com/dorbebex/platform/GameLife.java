/*
 * Forwards each activity lifecycle callback, with its arguments, to the nodes that implement the
 * matching INodeGameLife interface, through the node installer's listener. None of the listeners
 * checks the isChannelNode flag, so every node the listener is handed receives the same call. Only
 * two events do extra work. onCreate closes the notch feature before the nodes run. onDestroy lets
 * the shared tool tear down for the activity before the nodes do.
 */
package com.dorbebex.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorbebex.common.adapter.NotchScreenAdapter;
import com.dorbebex.platform.node.INodeGameLife;

public class GameLife {
    /**
     * Shared instance used in place of static methods; it holds no state.
     */
    static GameLife gameLife = new GameLife();

    public void onCreate(final Activity activity, final Bundle savedInstanceState) {
        // Runs before any node's onCreate, so nodes see the activity with the notch feature
        // already closed.
        NotchScreenAdapter.closeNotchFeature(activity);
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnCreate>() {
            @Override
            public void iterator(INodeGameLife.OnCreate node, boolean isChannelNode) {
                node.onCreate(activity, savedInstanceState);
            }
        });
    }

    public void onStart(final Activity activity) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnStart>() {
            @Override
            public void iterator(INodeGameLife.OnStart node, boolean isChannelNode) {
                node.onStart(activity);
            }
        });
    }

    public void onRestart(final Activity activity) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnRestart>() {
            @Override
            public void iterator(INodeGameLife.OnRestart node, boolean isChannelNode) {
                node.onRestart(activity);
            }
        });
    }

    public void onResume(final Activity activity) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnResume>() {
            @Override
            public void iterator(INodeGameLife.OnResume node, boolean isChannelNode) {
                node.onResume(activity);
            }
        });
    }

    public void onPause(final Activity activity) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnPause>() {
            @Override
            public void iterator(INodeGameLife.OnPause node, boolean isChannelNode) {
                node.onPause(activity);
            }
        });
    }

    public void onStop(final Activity activity) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnStop>() {
            @Override
            public void iterator(INodeGameLife.OnStop node, boolean isChannelNode) {
                node.onStop(activity);
            }
        });
    }

    public void onDestroy(final Activity activity) {
        // Called ahead of the nodes' onDestroy, so the tool's teardown for this activity happens
        // first.
        HonorTool.tool.onDestroy(activity);
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnDestroy>() {
            @Override
            public void iterator(INodeGameLife.OnDestroy node, boolean isChannelNode) {
                node.onDestroy(activity);
            }
        });
    }

    /**
     * The intent is only passed through; nothing here calls setIntent on the activity.
     */
    public void onNewIntent(final Activity activity, final Intent intent) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnNewIntent>() {
            @Override
            public void iterator(INodeGameLife.OnNewIntent node, boolean isChannelNode) {
                node.onNewIntent(activity, intent);
            }
        });
    }

    /**
     * Request and result codes are not filtered, so each node must ignore results for requests it
     * did not start.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnActivityResult>() {
            @Override
            public void iterator(INodeGameLife.OnActivityResult node, boolean isChannelNode) {
                node.onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }
}
