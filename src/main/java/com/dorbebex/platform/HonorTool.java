/*
 * Holds device and utility helpers as one shared instance. It also keeps the receiver
 * registrations it made (battery, headset, network), which `onDestroy` releases. Headset state and
 * the A/B test plan are cached in fields, and the plan is attached to later game-step uploads, so
 * `getABTestVer` has to finish before uploads can carry it. Push and screen-recording calls go to
 * nodes loaded by `NodeInstaller`; translation, log reports, A/B lookup and game steps are async
 * POSTs to `HpURL` endpoints.
 */
package com.dorbebex.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.dorbebex.common.adapter.NotchScreenAdapter;
import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.BatteryInfo;
import com.dorbebex.common.entity.HardwareInfo;
import com.dorbebex.common.entity.MemoryInfo;
import com.dorbebex.common.entity.NotchScreenInfo;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.common.utils.Utils;
import com.dorbebex.platform.compnent.NetStateInfo;
import com.dorbebex.platform.compnent.WifiStateReceiver;
import com.dorbebex.platform.data.HpURL;
import com.dorbebex.platform.entity.AppInfo;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultABTest;
import com.dorbebex.platform.entity.ResultHeadsetState;
import com.dorbebex.platform.entity.ResultTranslate;
import com.dorbebex.platform.entity.ResultVideoRecord;
import com.dorbebex.platform.impl.HpResponse;
import com.dorbebex.platform.impl.HpResponseHandler;
import com.dorbebex.platform.node.INodePush;
import com.dorbebex.platform.node.INodeVideoRecord;
import com.dorbebex.platform.utils.HpHttpUtils;

public class HonorTool {

    /**
     * Single instance, reached through `HonorSDK.tool()`.
     */
    static HonorTool tool = new HonorTool();
    /**
     * Created on the first network listener request and unregistered in `onDestroy`.
     */
    private WifiStateReceiver wifiStateReceiver;

    private HonorTool() {
    }

    public MemoryInfo getMemory(Context context) {
        return Utils.getMemory(context);
    }

    /**
     * Guards against registering the battery receiver more than once; `onDestroy` resets it.
     */
    private boolean isRegisterBattery;

    /*package*/ void onDestroy(Context context) {
        if (isRegisterBattery) {
            isRegisterBattery = false;
            Utils.unregisterBatteryReceiver(context);
        }
        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
        if (wifiStateReceiver != null) {
            context.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    /**
     * -1 means no headset broadcast has arrived yet; otherwise it holds the last "state" extra.
     */
    private int headsetState = -1;
    /**
     * At most one pending listener: each `getHeadsetState` call replaces it.
     */
    private Callback<ResultHeadsetState> getHeadsetCallback;

    public class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a "state" extra are ignored and leave the cache and callback
            // alone.
            if (intent.hasExtra("state")) {
                headsetState = intent.getIntExtra("state", 0);
                if (getHeadsetCallback != null) {
                    ResultHeadsetState result = new ResultHeadsetState();
                    result.success(true);
                    result.setHeadsetState(headsetState);
                    getHeadsetCallback.onFinish(result);
                }
                // In one-shot mode the callback is cleared after its first answer; in notify mode
                // it stays to hear every later plug change.
                if (!notifyHeadsetStateChanged) {
                    getHeadsetCallback = null;
                }
            }
        }
    }

    private boolean notifyHeadsetStateChanged;

    /**
     * Answers from the cache when a state is known, and otherwise waits for the first broadcast.
     * For example, on a first call with notify=false the callback is stored and the receiver
     * registered. A broadcast with state=1 caches 1, answers, and clears the callback. The next
     * call with notify=false then answers 1 at once and returns.
     */
    public void getHeadsetState(Context context, boolean notifyHeadsetChanged, Callback<ResultHeadsetState> callback) {
        // Drops any earlier listener so two callers never both get answers.
        getHeadsetCallback = null;
        if (headsetState != -1) {
            ResultHeadsetState result = new ResultHeadsetState();
            result.success(true);
            result.setHeadsetState(headsetState);
            if (callback != null) {
                callback.onFinish(result);
            }

            // A cached answer is enough in one-shot mode; no listener is kept and nothing new is
            // registered.
            if (!notifyHeadsetChanged) {
                return;
            }
        }
        getHeadsetCallback = callback;
        notifyHeadsetStateChanged = notifyHeadsetChanged;

        // The receiver is registered only once and stays registered until `onDestroy`, even after
        // a one-shot answer.
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            context.registerReceiver(headsetReceiver, intentFilter);
        }
    }

    private HeadsetReceiver headsetReceiver;

    public void getBattery(Context context, final Callback<BatteryInfo> callBack) {
        // The battery receiver is registered once; after that, calls only read through
        // `Utils.getBattery`.
        if (!isRegisterBattery) {
            Utils.registerBatteryReceiver(context);
            isRegisterBattery = true;
        }
        Utils.getBattery(callBack);
    }

    /**
     * 网络变更监听
     *
     * @param context
     * @param callback
     */
    public void getNetStateInfo(Context context, final Callback<NetStateInfo> callback) {
        // The listener is registered with `WifiStateReceiver` on every call; only the broadcast
        // receiver itself is created once.
        WifiStateReceiver.registerNetStateListener(context, callback);
        if (wifiStateReceiver == null) {
            //创建过滤条件，这里只需要监听网络切换时发出的广播就行了
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            wifiStateReceiver = new WifiStateReceiver();
            context.registerReceiver(wifiStateReceiver, filter);
        }
    }

    /**
     * 获取当前网络
     *
     * @param context
     * @return
     */
    public NetStateInfo getNetStateInfo(Context context) {
        // A one-time read through `WifiStateReceiver`; it registers nothing.
        return WifiStateReceiver.getNetStateInfo(context);
    }

    public String getCountry(Context context) {
        return Utils.getCountry(context);
    }

    public String getLanguage() {
        return Utils.getLanguage();
    }

    public void getNotchScreenInfo(Activity activity, final Callback<NotchScreenInfo> callback) {
        NotchScreenAdapter.getNotchScreenSize(activity, callback);
    }

    public void getHardwareInfo(Activity activity, final Callback<HardwareInfo> callback) {
        Utils.getHardwareInfo(activity, callback);
    }

    /**
     * The app id is the package name; the other fields come from `Utils` lookups on the same
     * context.
     */
    public AppInfo getAppInfo(Context context) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(context.getPackageName());
        appInfo.setAppName(Utils.getAppName(context));
        appInfo.setDeviceId(Utils.getDeviceID(context));
        appInfo.setVersion(Utils.getVersionName(context));
        return appInfo;
    }

    /**
     * 推送桌面通知消息
     *
     * @param context
     * @param content 通知内容
     * @param delay   延迟时间
     * @param pushId  通知ID
     */
    public void pushNotification(final Context context, final String content, final int delay, final int pushId) {
        // Given to the loaded `INodePush` nodes with the same content, delay and id;
        // `cleanNotification` uses the same id to remove it.
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodePush>() {
            @Override
            public void iterator(INodePush node, boolean channelNode) {
                node.nodePushNotification(context, content, delay, pushId);
            }
        });
    }

    public void cleanNotification(final Context context, final int id) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodePush>() {
            @Override
            public void iterator(INodePush node, boolean channelNode) {
                node.nodeCleanNotification(context, id);
            }
        });
    }

    public void cleanAllNotification(final Context context) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodePush>() {
            @Override
            public void iterator(INodePush node, boolean channelNode) {
                node.nodeCleanAllNotification(context);
            }
        });
    }

    /**
     * Static, unlike its siblings, so it can be called without the `tool()` instance.
     */
    public static void udpPush(final Context context, final String ip, final String port, final String roleId) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodePush>() {
            @Override
            public void iterator(INodePush node, boolean channelNode) {
                node.nodeUdpPush(context, ip, port, roleId);
            }
        });
    }

    /**
     * 视频录屏
     *
     * @param activity
     * @param serverURL     录制地址
     * @param bit           码率
     * @param recordMaxTime 最长录屏时间
     */
    public void startRecordVideo(final Activity activity, final String serverURL, final int bit, final long recordMaxTime) {
        // Recording starts in the loaded `INodeVideoRecord` nodes; `stopRecordVideo` later
        // collects the result through its callback.
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeVideoRecord>() {
            @Override
            public void iterator(INodeVideoRecord node, boolean channelNode) {
                node.nodeStartRecordVideo(activity, serverURL, bit, recordMaxTime);
            }
        });
    }

    /**
     * 录屏结束
     *
     * @param activity
     * @param callback
     */
    public void stopRecordVideo(final Activity activity, final Callback<ResultVideoRecord> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeVideoRecord>() {
            @Override
            public void iterator(INodeVideoRecord node, boolean channelNode) {
                node.nodeStopRecordVideo(activity, callback);
            }
        });
    }

    /**
     * 播放录屏
     *
     * @param activity
     * @param url
     * @param callback
     */
    public void playRecordVideo(final Activity activity, final String url, final Callback<Result> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeVideoRecord>() {
            @Override
            public void iterator(INodeVideoRecord node, boolean channelNode) {
                node.nodePlayRecordVideo(activity, url, callback);
            }
        });
    }

    public void translate(final Activity activity, String srcContent, String targetLan, final Callback<ResultTranslate> callback) {
        ParameterMap<String> params = new ParameterMap<>();
        params.put("text", srcContent);
        params.put("target", targetLan);
        // The callback gets the result whether or not the request succeeded, and must not be null.
        HpHttpUtils.getHttpClient().postAsync(HpURL.TRANSLATE.url(), params, new HpResponseHandler<ResultTranslate>() {
            @Override
            public void onFinish(HpResponse response, ResultTranslate result) {
                callback.onFinish(result);
            }
        });
    }

    /**
     * 把必要信息上报给平台，配合完成分析。
     *
     * @param context
     * @param content 日志文本
     * @param type    日志类型（为空时为default）
     * @param callback
     */
    public void reportLog(final Context context, String content, String type, final Callback<Result> callback) {
        // Empty or null content sends nothing, and the callback is never called in that case.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ParameterMap<String> params = new ParameterMap<>();
        HpUserInfo userInfo = HonorApi.api.getUserInfo();
        if (userInfo != null) {
            params.put("access_token", userInfo.getAccessToken());
        }
        params.put("model", Build.MODEL);//手机型号
        if (context != null) {
            // Free memory is sent only when a context is given, because `getMemory` needs one.
            params.put("free_mem", getMemory(context).toString());//当前可用内存
        }
        // A null or empty type is sent as "default".
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        } else {
            params.put("type", "default");
        }
        params.put("content", content);
        HpHttpUtils.getHttpClient().postAsync(HpURL.REPORT_LOG.url(), params, new HpResponseHandler<Result>() {
            @Override
            public void onFinish(HpResponse response, Result result) {
                // The callback is optional here, unlike in `translate`.
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        });
    }

    /**
     * Uses the "default" log type.
     */
    public void reportLog(Context context, String content, Callback<Result> callback) {
        reportLog(context, content, null, callback);
    }

    /**
     * 将文本复制到剪贴板
     *
     * @param context
     * @param text
     */
    public void setClipboard(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Text must not be null, since it is trimmed before being set; surrounding whitespace is
        // dropped.
        cmb.setText(text.trim());
    }

    public void uploadGameStep(String step) {
        // The type is left out of the upload entirely.
        uploadGameStep(step, null);
    }

    /**
     * 上报游戏流程步骤，step 为空时上报 default，type 为 null 时不传。
     */
    public void uploadGameStep(String step, String type) {
        // Sent without a response handler, so the caller never learns the outcome. Null or empty
        // step becomes "default", and a null type is left out while an empty one is sent.
        ParameterMap<String> params = new ParameterMap<>();
        HpUserInfo userInfo = HonorApi.api.getUserInfo();
        if (userInfo != null) {
            params.put("access_token", userInfo.getAccessToken());
        }
        if (TextUtils.isEmpty(step)) {
            params.put("step", "default");
        } else {
            params.put("step", step);
        }
        if (type != null) {
            params.put("type", type);
        }
        // The A/B plan is attached only after `getABTestVer` has stored one. For example, plan 2
        // is sent as abtest="2".
        if (plan != -1) {
            params.put("abtest", plan + "");
        }
        HpHttpUtils.getHttpClient().postAsync(HpURL.GAME_STEP.url(), params);
    }

    /**
     * -1 means no plan fetched yet; `getABTestVer` replaces it.
     */
    private int plan = -1;

    public void getABTestVer(final Callback<Integer> callback) {
        ParameterMap<String> parameterMap = new ParameterMap<>();
        HpUserInfo userInfo = HonorSDK.api().getUserInfo();
        if (userInfo != null) {
            parameterMap.put("access_token", userInfo.getAccessToken());
        }
        HpHttpUtils.getHttpClient().postAsync(HpURL.AB_TEST.url(), parameterMap, new HpResponseHandler<ResultABTest>() {
            @Override
            public void onFinish(HpResponse response, ResultABTest result) {
                // Cached for `uploadGameStep` before the caller is told, and the callback gets the
                // same value.
                plan = result.getPlan();
                callback.onFinish(result.getPlan());
            }
        });
    }
}
