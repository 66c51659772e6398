/*
 * Groups hooks that mirror the game Activity lifecycle, from creation through destruction, plus
 * new intents and activity results. Each hook is a separate multiple-node interface, so a node
 * implements only the callbacks it needs and several nodes may implement the same one.
 */
package com.dorbebex.platform.node;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorbebex.platform.node.flag.IMultipleNode;

public interface INodeGameLife {
    interface OnCreate extends IMultipleNode {
        void onCreate(Activity game, Bundle savedInstanceState);
    }

    interface OnStart extends IMultipleNode {
        void onStart(Activity game);
    }

    interface OnRestart extends IMultipleNode {
        void onRestart(Activity game);
    }

    interface OnResume extends IMultipleNode {
        void onResume(Activity game);
    }

    interface OnPause extends IMultipleNode {
        void onPause(Activity game);
    }

    interface OnStop extends IMultipleNode {
        void onStop(Activity game);
    }

    interface OnDestroy extends IMultipleNode {
        void onDestroy(Activity game);
    }

    interface OnNewIntent extends IMultipleNode {
        void onNewIntent(Activity game, Intent intent);
    }

    interface OnActivityResult extends IMultipleNode {
        /**
         * Receives the request code, result code and result Intent reported to the game activity.
         */
        void onActivityResult(Activity game, int requestCode, int resultCode, Intent data);
    }
}
