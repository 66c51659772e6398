/*
 * Drives a game screen through the SDK. onCreate first forwards the lifecycle event, then runs
 * init, and calls login only when init reports success. Each outcome goes to print. The Activity
 * callbacks pass this Activity to the SDK.
 */
package com.dorbebex.example;

/*
 * EXAMPLE of a game's part, not a part of the SDK: the game's Activity forwards its lifecycle to
 * HonorSDK.gameLife() and its permission results to HonorSDK.api(), calls init, then login,
 * and prints what comes back. HpApplication (the manifest's application) starts the SDK.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.HonorSDK;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultInit;

public class GameActivity extends Activity {
    /**
     * RunExample reads the logs under this tag. It passes when an INFO line starting with 'login
     * ok uid=hp_' appears within 10 seconds.
     */
    public static final String TAG = "GameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwarded before init, so the SDK has already received onCreate for this Activity when
        // init starts.
        HonorSDK.gameLife().onCreate(this, savedInstanceState);
        HonorSDK.api().init(this, new Callback<ResultInit>() {
            @Override
            public void onFinish(ResultInit result) {
                // On a failed init, login is never attempted; only the code and message are
                // printed.
                if (!result.success()) {
                    print("init failed: " + result.getCode() + " " + result.getMessage());
                    return;
                }
                print("init ok, custom params " + result.getCustomParams().toJsonString());
                // Login is chained from inside the init callback, so the two calls always run in
                // this order.
                login();
            }
        });
    }

    private void login() {
        HonorSDK.api().login(this, new Callback<HpUserInfo>() {
            @Override
            public void onFinish(HpUserInfo user) {
                if (user.success()) {
                    print("login ok uid=" + user.getUid() + " nickname=" + user.getNickname());
                } else {
                    // Failure text also starts with 'login'. RunExample therefore stops waiting on
                    // this line, and its assertion then fails.
                    print("login failed: " + user.getCode() + " " + user.getMessage());
                }
            }
        });
    }

    private void print(String line) {
        Log.i(TAG, line);
        // The same line also goes to standard output, so it shows in test output as well as in the
        // Android log.
        System.out.println(TAG + ": " + line);
    }

    @Override
    protected void onStart() {
        super.onStart();
        HonorSDK.gameLife().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HonorSDK.gameLife().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HonorSDK.gameLife().onResume(this);
    }

    @Override
    protected void onPause() {
        // In the teardown callbacks the SDK is called before super. In the setup callbacks it is
        // called after super.
        HonorSDK.gameLife().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        HonorSDK.gameLife().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        HonorSDK.gameLife().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HonorSDK.gameLife().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HonorSDK.gameLife().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HonorSDK.api().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
