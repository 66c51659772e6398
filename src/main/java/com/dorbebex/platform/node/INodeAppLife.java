/*
 * Groups hooks for the Android Application lifecycle; each nested interface is its own
 * multiple-node flag, so several registered nodes may implement the same hook.
 */
package com.dorbebex.platform.node;

import android.app.Application;
import android.content.Context;

import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodeAppLife {
    interface OnCreate extends IMultipleNode {
        void onCreate(Application application);
    }

    interface AttachBaseContext extends IMultipleNode {
        void attachBaseContext(Application application, Context base);
    }

    interface OnTerminate extends IMultipleNode {
        void onTerminate(Application application);
    }
}
