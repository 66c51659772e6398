package com.dorbebex.stubs.channel;

/*
 * STAND-IN for the channel's node (sign-in, billing, app store), not a part of the SDK.
 * Answers init (failing only when a test's own call to setInitErrorForTest says so); logs in a guest account with a session id and its google bind state; pays UNPAID unless a test's own call to setPaidForTest(true) says otherwise;
 * binds/unbinds; answers local price and currency; the store's OBB licence check always refuses.
 */

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.utils.EncryptUtil;
import com.dorbebex.platform.HonorExpand;
import com.dorbebex.platform.HpConfig;
import com.dorbebex.platform.entity.BindState;
import com.dorbebex.platform.entity.GameRoleInfo;
import com.dorbebex.platform.entity.HpOrderInfo;
import com.dorbebex.platform.entity.HpPaymentInfo;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.Null;
import com.dorbebex.platform.entity.ResultBind;
import com.dorbebex.platform.entity.ResultInit;
import com.dorbebex.platform.entity.ResultLogin;
import com.dorbebex.platform.entity.ResultObbDownload;
import com.dorbebex.platform.entity.bridge.Bridge;
import com.dorbebex.platform.entity.expand.BridgeBind;
import com.dorbebex.platform.entity.expand.BridgeExpand;
import com.dorbebex.platform.entity.expand.BridgeTutorialComplete;
import com.dorbebex.platform.entity.expand.BridgeUnbind;
import com.dorbebex.platform.entity.expand.ParamsExpand;
import com.dorbebex.platform.entity.expand.ResultExpand;
import com.dorbebex.platform.entity.response.ResponseLogin;
import com.dorbebex.platform.node.Api;
import com.dorbebex.platform.node.INodeApiSupport;
import com.dorbebex.platform.node.INodeExit;
import com.dorbebex.platform.node.INodeExpand;
import com.dorbebex.platform.node.INodeInit;
import com.dorbebex.platform.node.INodeLogin;
import com.dorbebex.platform.node.INodeLoginSuccess;
import com.dorbebex.platform.node.INodeLogout;
import com.dorbebex.platform.node.INodeObb;
import com.dorbebex.platform.node.INodePay;
import com.dorbebex.platform.node.INodePaySuccess;
import com.dorbebex.platform.node.INodeSwitchAccount;
import com.dorbebex.platform.node.INodeUploadGameRoleInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class ChannelNodeImpl implements INodeInit, INodeLogin, INodeSwitchAccount, INodeLogout, INodeExit, INodePay,
        INodeExpand, INodeApiSupport, INodeObb, INodeLoginSuccess, INodePaySuccess, INodeUploadGameRoleInfo {
    public static final String TAG = "HonorChannel";
    public static final String UNPAID = "unpaid";
    private static final String KEY_GUEST = "guest_uid";
    private static final String KEY_BIND = "google_bind";

    private static boolean paid;
    private static String initError;

    /** 只供测试自己调用：让商店把下一笔支付当作已付款 */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** 只供测试自己调用：让渠道初始化以这条信息失败，null 时成功 */
    public static void setInitErrorForTest(String message) {
        initError = message;
    }

    @Override
    public void nodeInit(Activity activity, Bridge<HpConfig, ResultInit> bridge) {
        Log.d(TAG, "init pkid=" + bridge.getParameter().getPkId());
        ResultInit result = new ResultInit();
        if (initError != null) {
            result.success(false);
            result.setCode("-1");
            result.setMessage(initError);
        }
        bridge.notifyResult(result);
    }

    @Override
    public void nodeLogin(Activity activity, boolean startNewGame, Bridge<HpUserInfo, ResultLogin> bridge) {
        String uid = preferences(activity).getString(KEY_GUEST, null);
        if (uid == null) {
            uid = newGuest(activity);
        }
        bridge.notifyResult(guest(activity, uid));
    }

    @Override
    public void nodeSwitchAccount(Activity activity, Bridge<Null, ResultLogin> bridge) {
        bridge.notifyResult(guest(activity, newGuest(activity)));
    }

    private String newGuest(Activity activity) {
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        preferences(activity).edit().putString(KEY_GUEST, uid).remove(KEY_BIND).commit();
        return uid;
    }

    // 渠道记住的游客帐号和绑定状态
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    private ResultLogin guest(Activity activity, String uid) {
        ResultLogin result = new ResultLogin();
        result.setPlatform("guest");
        result.setUid(uid);
        result.setAccessToken(EncryptUtil.md5(uid + System.currentTimeMillis()));
        result.setNickName("Guest_" + uid.substring(0, 6));
        result.putExtraParameter("sid", UUID.randomUUID().toString());
        BindState google = new BindState();
        google.setPlatform(BindState.PLATFORM_GOOGLE);
        google.setBindState(preferences(activity).getInt(KEY_BIND, BindState.STATE_UNBIND));
        result.getBindStates().add(google);
        return result;
    }

    @Override
    public void nodeLogout(Activity activity, Bridge<Null, Result> bridge) {
        preferences(activity).edit().remove(KEY_GUEST).commit();
        bridge.notifyResult(new Result());
    }

    @Override
    public void nodeExit(Activity activity, Bridge<Null, Result> bridge) {
        bridge.notifyResult(new Result());
    }

    @Override
    public void nodePay(Activity activity, Bridge<HpOrderInfo, HpPaymentInfo> bridge) {
        HpOrderInfo order = bridge.getParameter();
        Log.d(TAG, "pay " + order.getGoodsId() + " order=" + order.getPlatformOrderId() + " paid=" + paid);
        HpPaymentInfo payment = new HpPaymentInfo();
        payment.success(paid);
        if (!paid) {
            payment.setCode("-1");
            payment.setMessage(UNPAID);
        }
        bridge.notifyResult(payment);
    }

    @Override
    public void nodeExpand(Activity activity, Bridge bridge) {
        if (bridge instanceof BridgeBind || bridge instanceof BridgeUnbind) {
            ResultBind result = new ResultBind();
            result.setPlatform(BindState.PLATFORM_GOOGLE);
            result.setBindState(bridge instanceof BridgeBind ? BindState.STATE_BIND : BindState.STATE_UNBIND);
            preferences(activity).edit().putInt(KEY_BIND, result.getBindState()).commit();
            bridge.notifyResult(result);
        } else if (bridge instanceof BridgeTutorialComplete) {
            Log.d(TAG, "tutorial complete");
        } else if (bridge instanceof BridgeExpand) {
            ParamsExpand params = (ParamsExpand) bridge.getParameter();
            ResultExpand result = new ResultExpand();
            if (HonorExpand.GET_LOCAL_PRICE_AND_CURRENCY.equals(params.getFunctionName())) {
                result.setOriginResult(localPrice(params.getParams().optString(HonorExpand.KEY_GOODS_ID)));
            } else {
                result.success(false);
                result.setMessage("unsupported " + params.getFunctionName());
            }
            bridge.notifyResult(result);
        }
    }

    // 商店里的本地价格：每个商品 ¥6 一档
    private String localPrice(String goodsId) {
        try {
            int units = Integer.parseInt(goodsId.replaceAll("\\D", "")) / 60;
            return new JSONObject().put(HonorExpand.KEY_GOODS_ID, goodsId)
                    .put(HonorExpand.KEY_LOCAL_PRICE, units * 6.0)
                    .put(HonorExpand.KEY_LOCAL_CURRENCY, "CNY").toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    @Override
    public boolean nodeSupportApi(Api api) {
        return api != Api.START_NEW_GAME;
    }

    @Override
    public void nodeLoginSuccess(Activity activity, ResponseLogin response) {
        Log.d(TAG, "login success uid=" + response.getUid());
    }

    @Override
    public void nodePaySuccess(Activity activity, boolean firstPay, HpOrderInfo orderInfo) {
        Log.d(TAG, "pay success order=" + orderInfo.getPlatformOrderId());
    }

    @Override
    public void nodeUploadGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        Log.d(TAG, "role " + gameRoleInfo.getRoleId() + " level=" + gameRoleInfo.getRoleLevel());
    }

    private File obbFile(Activity activity) {
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(activity.getObbDir(), "main." + versionCode + "." + activity.getPackageName() + ".obb");
    }

    @Override
    public boolean hasObbUpdate(Activity activity) {
        return !obbFile(activity).exists();
    }

    @Override
    public void downObbUpdate(Activity activity, Callback<ResultObbDownload> callback) {
        // 商店的授权校验：这个替身总是拒绝
        ResultObbDownload result = new ResultObbDownload();
        result.setState(ResultObbDownload.STATE_FAILED_UNLICENSED);
        result.setStateChanged(true);
        callback.onFinish(result);
    }

    @Override
    public void continueUpdateObb(Activity activity) {
        Log.d(TAG, "continue obb, missing=" + hasObbUpdate(activity));
    }

    @Override
    public void reloadObb(Activity activity) {
        Log.d(TAG, "reload obb, missing=" + hasObbUpdate(activity));
    }
}
