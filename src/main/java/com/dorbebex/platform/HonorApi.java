/*
 * Drives the platform flow for init, login, account switch, payment, logout, exit, role upload,
 * extension calls and runtime permissions. Most operations pair a request to the platform server,
 * made through the shared HTTP client, with a call to every node of the matching type through the
 * node installer. Only the channel node is given a callback, so its answer alone reaches the
 * caller, sometimes after a further server request. The instance keeps the init reply, the
 * logged-in user and a cached goods list between calls. Login must succeed before pay. Logout and
 * exit clear the user, and exit also clears the goods list. Permission requests are tracked by a
 * random request code until the activity reports the result.
 */
package com.dorbebex.platform;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.ParameterMap;
import com.dorbebex.common.utils.FileUtils;
import com.dorbebex.common.utils.Utils;
import com.dorbebex.platform.callback.PermissionCallback;
import com.dorbebex.platform.data.HpURL;
import com.dorbebex.platform.entity.GameRoleInfo;
import com.dorbebex.platform.entity.HpGoodsInfo;
import com.dorbebex.platform.entity.HpGoodsList;
import com.dorbebex.platform.entity.HpOrderInfo;
import com.dorbebex.platform.entity.HpPaymentInfo;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultBind;
import com.dorbebex.platform.entity.ResultInit;
import com.dorbebex.platform.entity.ResultLogin;
import com.dorbebex.platform.entity.bridge.Bridge;
import com.dorbebex.platform.entity.expand.BridgeBind;
import com.dorbebex.platform.entity.expand.BridgeExpand;
import com.dorbebex.platform.entity.expand.BridgeTutorialComplete;
import com.dorbebex.platform.entity.expand.BridgeUnbind;
import com.dorbebex.platform.entity.expand.ParamsExpand;
import com.dorbebex.platform.entity.response.ResponseInit;
import com.dorbebex.platform.entity.response.ResponseLogin;
import com.dorbebex.platform.entity.response.ResponsePayOrder;
import com.dorbebex.platform.impl.HpResponse;
import com.dorbebex.platform.impl.HpResponseHandler;
import com.dorbebex.platform.node.Api;
import com.dorbebex.platform.node.INodeApiSupport;
import com.dorbebex.platform.node.INodeExit;
import com.dorbebex.platform.node.INodeExpand;
import com.dorbebex.platform.node.INodeInit;
import com.dorbebex.platform.node.INodeLogin;
import com.dorbebex.platform.node.INodeLoginSuccess;
import com.dorbebex.platform.node.INodeLogout;
import com.dorbebex.platform.node.INodePay;
import com.dorbebex.platform.node.INodePaySuccess;
import com.dorbebex.platform.node.INodeSwitchAccount;
import com.dorbebex.platform.node.INodeUploadGameRoleInfo;
import com.dorbebex.platform.utils.HpHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class HonorApi {
    /**
     * Shared instance; the fields below live on it, so this state is held per process, not per
     * activity.
     */
    static HonorApi api = new HonorApi();

    /**
     * Null until the first server init reply arrives; it is set even when that reply reports
     * failure.
     */
    private ResponseInit responseInit;
    /**
     * Created on the first login and reused by later logins and switches; logout and exit set it
     * to null, and pay reads its token.
     */
    private HpUserInfo userInfo;
    /**
     * Goods catalogue fetched on the first pay; later payments reuse it whatever their server id,
     * until exit clears it.
     */
    private HpGoodsList goodsList;

    public ResponseInit getResponseInit() {
        return responseInit;
    }

    /**
     * Reads the game version, pkid and secret from config keys and stores them on the shared
     * config. It then runs the same path as the three-argument overload, passing that shared
     * config.
     */
    public void init(Activity activity, Callback<ResultInit> callback) {
        HpConfig config = HpConfig.getConfig();
        String gameVersion = config.getStringValue("honor_game_version");
        String pkId = config.getStringValue("honor_platform_pkid");
        String secrete = config.getStringValue("honor_platform_secrete");
        config.setGameVersionCode(gameVersion);
        config.setPkId(pkId);
        config.setSecrete(secrete);

        init(activity, config, callback);
    }

    public void init(Activity activity, HpConfig config, Callback<ResultInit> callback) {
        HpHttpUtils.init(activity);
        // When a different config object is passed, only its pkid and game version code are copied
        // into the shared config.
        if (config != HpConfig.getConfig()) {
            HpConfig platformConfig = HpConfig.getConfig();
            platformConfig.setPkId(config.getPkId());
            platformConfig.setGameVersionCode(config.getGameVersionCode());
        }

        // 是否存在本地错误日志，存在则上传错误日志
        final String errorLogPath = HonorSDK.appLife().errorLogPath;
        // A null result means no log was read, and the upload is skipped.
        String errorMsg = FileUtils.readFile(errorLogPath);
        if(errorMsg != null) {
            HonorSDK.tool().reportLog(activity, errorMsg, "honorsdk", new Callback<Result>() {
                @Override
                public void onFinish(Result result) {
                    // The file is removed only after a successful report, so a failed upload
                    // leaves it to be read again on a later init.
                    if(result.success()) {
                        File file = new File(errorLogPath);
                        file.delete();
                    }
                }
            });
        }
        // Server init starts without waiting for the log report's callback.
        platformInit(activity, callback);
    }

    private void platformInit(final Activity activity, final Callback<ResultInit> callback) {
        ParameterMap<String> params = new ParameterMap<>();
        // The server receives only the app's version name.
        params.put("version", Utils.getVersionName(activity));
        HpHttpUtils.getHttpClient().postAsync(HpURL.EVE_SERVER.url(), params, new HpResponseHandler<ResponseInit>() {
            @Override
            public void onFinish(HpResponse response, ResponseInit result) {
                // Stored before success is checked, so getResponseInit can return whatever a
                // failed reply was parsed into.
                responseInit = result;
                if (response.success()) {
                    // On success, the caller's callback is handed on to the channel init and is
                    // not called here.
                    channelInit(activity, callback);
                } else {
                    String message = response.getErrorMessage();
                    final ResultInit initInfo = new ResultInit();
                    initInfo.success(false);
                    initInfo.setMessage(message);
                    initInfo.setCode(response.getCode());
                    callback.onFinish(initInfo);
                }
            }
        });
    }

    private void channelInit(final Activity activity, final Callback<ResultInit> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeInit>() {
            @Override
            public void iterator(INodeInit node, boolean isChannelNode) {
                // Non-channel init nodes receive a null callback. Only the channel node's result
                // reaches the caller, and only after its custom params are loaded into the config.
                Callback<ResultInit> initCallback = null;
                if (isChannelNode) {
                    initCallback = new Callback<ResultInit>() {
                        @Override
                        public void onFinish(ResultInit result) {
                            setCustomParams(result);
                            callback.onFinish(result);
                        }
                    };
                }
                // The bridge carries the shared config as its parameter.
                Bridge initBridge = new Bridge<>(HpConfig.getConfig(), initCallback);
                node.nodeInit(activity, initBridge);
            }
        });
    }

    private void setCustomParams(ResultInit resultInit) {
        // A failed init result leaves the config's custom params untouched.
        if (!resultInit.success()) {
            return;
        }
        HpConfig.getConfig().loadCustomParams(resultInit.getCustomParams());
    }

    public void login(Activity activity, Callback<HpUserInfo> callback) {
        login(activity, false, callback);
    }

    public void login(Activity activity, boolean startNewGame, Callback<HpUserInfo> callback) {
        // A repeat login reuses the same object, so fields from an earlier login stay until they
        // are overwritten.
        if (userInfo == null) {
            userInfo = new HpUserInfo();
        }
        channelLogin(activity, startNewGame, callback);
    }

    private void channelLogin(final Activity activity, final boolean startNewGame, final Callback<HpUserInfo> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeLogin>() {
            @Override
            public void iterator(INodeLogin node, boolean isChannelNode) {
                // A successful channel login still has to be accepted by the platform server
                // before the caller is told. A failed one is reported at once with the channel's
                // message and code.
                Callback<ResultLogin> loginCallback = null;
                if (isChannelNode) {
                    loginCallback = new Callback<ResultLogin>() {
                        @Override
                        public void onFinish(ResultLogin channelResult) {
                            if (channelResult.success()) {
                                platformLogin(activity, channelResult, callback);
                            } else {
                                userInfo.success(false);
                                userInfo.setMessage(channelResult.getMessage());
                                userInfo.setCode(channelResult.getCode());
                                callback.onFinish(userInfo);
                            }
                        }
                    };
                }

                // Login passes no parameter, only the callback.
                Bridge bridgeLogin = new Bridge<>(null, loginCallback);
                node.nodeLogin(activity, startNewGame, bridgeLogin);
            }
        });
    }

    private void platformLogin(final Activity activity, final ResultLogin channelResult, final Callback<HpUserInfo> callback) {
        // The whole channel result is sent as a single string under the data key, in whatever form
        // ResultLogin.toString produces.
        String data = channelResult.toString();
        ParameterMap<String> params = new ParameterMap<>();
        params.put("data", data);
        HpHttpUtils.getHttpClient().postAsync(HpURL.AUTH_LOGIN.url(), params, new HpResponseHandler<ResponseLogin>() {
            @Override
            public void onFinish(HpResponse response, ResponseLogin responseLogin) {
                if (response.success()) {
                    userInfo.success(true);
                    userInfo.setAccessToken(responseLogin.getAccessToken());
                    // The nickname comes from the channel result; the token and uid come from the
                    // server reply.
                    userInfo.setNickname(channelResult.getNickName());
                    userInfo.setUid(responseLogin.getUid());

                    // Login-success nodes run before the caller's callback, so they see the new
                    // login first.
                    nodeLoginSuccess(activity, responseLogin);
                } else {
                    userInfo.success(false);
                    userInfo.setMessage(response.getMessage());
                    userInfo.setCode(response.getCode());
                }
                // Reached on both branches, so the caller gets userInfo back whether the server
                // accepted the login or not.
                callback.onFinish(userInfo);
            }
        });
    }

    private void nodeLoginSuccess(final Activity activity, final ResponseLogin responseLogin) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeLoginSuccess>() {
            @Override
            public void iterator(INodeLoginSuccess node, boolean isChannelNode) {
                node.nodeLoginSuccess(activity, responseLogin);
            }
        });
    }

    public void pay(final Activity activity, final HpOrderInfo orderInfo, final Callback<HpPaymentInfo> callback) {
        // The goods list is fetched only when none is cached. For example, the first pay fetches
        // the list for its order's server, and a second pay goes straight to the order.
        if (goodsList != null) {
            platformOrder(activity, orderInfo, callback);
            return;
        }

        HonorExpand.expand.getGoodsList(activity, orderInfo.getServerId(), new Callback<HpGoodsList>() {
            @Override
            public void onFinish(HpGoodsList result) {
                goodsList = result;
                platformOrder(activity, orderInfo, callback);
            }
        });
    }

    private void platformOrder(final Activity activity, final HpOrderInfo orderInfo, final Callback<HpPaymentInfo> callback) {
        // Attaches the catalogue entry whose id matches the order. If none matches, the order's
        // goods info is left as it was and the order is still placed.
        for (HpGoodsInfo goodsInfo : goodsList.getList()) {
            if (orderInfo.getGoodsId().equals(goodsInfo.getGoodsId())) {
                orderInfo.setGoodsInfo(goodsInfo);
                break;
            }
        }
        ParameterMap<String> params = new ParameterMap<>();
        // The token is read from userInfo, so a login must have completed first.
        params.put("access_token", userInfo.getAccessToken());
        params.put("server", orderInfo.getServerId());
        params.put("role", orderInfo.getRoleId());
        params.put("role_name", orderInfo.getRoleName());
        params.put("level", orderInfo.getRoleLevel() + "");
        params.put("product_id", orderInfo.getGoodsId());
        params.put("amount", orderInfo.getCount() + "");
        params.put("note", orderInfo.getExtra());
        HpHttpUtils.getHttpClient().postAsync(HpURL.PAY_ORDER.url(), params, new HpResponseHandler<ResponsePayOrder>() {
            @Override
            public void onFinish(HpResponse response, ResponsePayOrder result) {
                if (response.success()) {
                    // The server order id is stored on the order before the channel payment; the
                    // success path later copies it into the result.
                    orderInfo.setPlatformOrderId(result.getOrderId());
                    channelPay(activity, orderInfo, callback);
                } else {
                    HpPaymentInfo payment = new HpPaymentInfo();
                    payment.success(false);
                    payment.setCode(response.getCode());
                    payment.setMessage(response.getMessage());
                    callback.onFinish(payment);
                }
            }
        });
    }

    private void channelPay(final Activity activity, final HpOrderInfo orderInfo, final Callback<HpPaymentInfo> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodePay>() {
            @Override
            public void iterator(INodePay node, boolean isChannelNode) {
                // Only the channel node's callback reports to the caller. On success, the
                // pay-success nodes are notified first, and the result's order id is set to the
                // platform order id, replacing any value the channel set.
                Callback<HpPaymentInfo> payCallback = null;
                if (isChannelNode) {
                    payCallback = new Callback<HpPaymentInfo>() {
                        @Override
                        public void onFinish(HpPaymentInfo result) {
                            if (result.success()) {
                                nodePaySuccess(activity, orderInfo);
                                result.setOrderId(orderInfo.getPlatformOrderId());
                            }
                            callback.onFinish(result);
                        }
                    };
                }
                Bridge<HpOrderInfo, HpPaymentInfo> bridge = new Bridge<>(orderInfo, payCallback);
                node.nodePay(activity, bridge);
            }
        });
    }

    private void nodePaySuccess(final Activity activity, final HpOrderInfo orderInfo) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodePaySuccess>() {
            @Override
            public void iterator(INodePaySuccess node, boolean isChannelNode) {
                // isFirstPay is read from the order itself; nothing in this class sets it.
                node.nodePaySuccess(activity, orderInfo.isFirstPay(), orderInfo);
            }
        });
    }

    public void switchAccount(final Activity activity, final Callback<HpUserInfo> callback) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeSwitchAccount>() {
            @Override
            public void iterator(INodeSwitchAccount node, boolean isChannelNode) {
                // Mirrors the channel step of login and reuses platformLogin for the server check.
                // Unlike login, it does not create userInfo, so it expects one to exist from an
                // earlier login.
                Callback<ResultLogin> switchAccountCallback = null;
                if (isChannelNode) {
                    switchAccountCallback = new Callback<ResultLogin>() {
                        @Override
                        public void onFinish(ResultLogin channelResult) {
                            if (channelResult.success()) {
                                platformLogin(activity, channelResult, callback);
                            } else {
                                userInfo.success(false);
                                userInfo.setMessage(channelResult.getMessage());
                                userInfo.setCode(channelResult.getCode());
                                callback.onFinish(userInfo);
                            }
                        }
                    };
                }
                Bridge bridgeSwitchAccount = new Bridge<>(null, switchAccountCallback);
                node.nodeSwitchAccount(activity, bridgeSwitchAccount);
            }
        });
    }

    public void logout(final Activity activity, final Callback<Result> callback) {
        // User state is dropped before the nodes run, even if the channel logout later fails.
        userInfo = null;
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeLogout>() {
            @Override
            public void iterator(INodeLogout node, boolean isChannelNode) {
                Callback<Result> logoutCallback = null;
                if (isChannelNode) {
                    logoutCallback = new Callback<Result>() {
                        @Override
                        public void onFinish(Result result) {
                            callback.onFinish(result);
                        }
                    };
                }
                // Logout passes only the callback, and the caller's callback fires only through
                // the channel node.
                Bridge bridge = new Bridge<>(logoutCallback);
                node.nodeLogout(activity, bridge);
            }
        });
    }

    public void exit(final Activity activity, final Callback<Result> callback) {
        userInfo = null;
        // Exit also drops the cached goods list, so the next pay fetches it again.
        goodsList = null;
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeExit>() {
            @Override
            public void iterator(INodeExit node, boolean isChannelNode) {
                Callback<Result> exitCallback = null;
                if (isChannelNode) {
                    exitCallback = new Callback<Result>() {
                        @Override
                        public void onFinish(Result result) {
                            callback.onFinish(result);
                        }
                    };
                }
                Bridge bridge = new Bridge<>(exitCallback);
                node.nodeExit(activity, bridge);
            }
        });
    }

    public boolean isSupportApi(Api api) {
        ArrayList<INodeApiSupport> nodeApiSupports = NodeInstaller.getInstaller().loadNodes(INodeApiSupport.class);
        // Support is assumed unless exactly one support node exists. For example, with none or
        // with two, every API reports true; with exactly one, that node decides.
        if (nodeApiSupports == null || nodeApiSupports.size() != 1) {
            return true;
        }

        INodeApiSupport nodeApiSupport = nodeApiSupports.get(0);
        return nodeApiSupport.nodeSupportApi(api);
    }

    public boolean hasExitDialog() {
        // Whether there is an exit dialog is taken from whether the EXIT API is supported.
        return isSupportApi(Api.EXIT);
    }

    public void expand(final Activity activity, final Bridge bridge) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeExpand>() {
            @Override
            public void iterator(INodeExpand node, boolean isChannelNode) {
                Callback callback = null;
                if (isChannelNode) {
                    callback = new Callback<Result>() {
                        @Override
                        public void onFinish(Result result) {
                            bridge.notifyResult(result);
                        }
                    };
                }
                // The caller's bridge is rebuilt as a fresh one of the same kind. Its callback
                // forwards the channel result to the caller's bridge via notifyResult. A
                // tutorial-complete bridge gets no callback, so nothing is reported back for it,
                // and bridges of any other kind reach no node.
                if (bridge instanceof BridgeBind) {
                    BridgeBind bridgeBind = new BridgeBind(callback);
                    node.nodeExpand(activity, bridgeBind);
                } else if (bridge instanceof BridgeUnbind) {
                    node.nodeExpand(activity, new BridgeUnbind(callback));
                } else if (bridge instanceof BridgeExpand) {
                    node.nodeExpand(activity, new BridgeExpand((ParamsExpand) bridge.getParameter(), callback));
                } else if (bridge instanceof BridgeTutorialComplete) {
                    node.nodeExpand(activity, new BridgeTutorialComplete());
                }
            }
        });
    }

    public void uploadGameRoleInfo(final Activity activity, final GameRoleInfo gameRoleInfo) {
        // Uses the user held by the SDK's api accessor. Without a user or a token, the upload is
        // skipped silently and the nodes are not told either.
        HpUserInfo userInfo = HonorSDK.api().getUserInfo();
        if (userInfo == null) {
            return;
        }

        String accessToken = userInfo.getAccessToken();
        if (accessToken == null) {
            return;
        }

        ParameterMap<String> params = new ParameterMap<>();
        params.put("access_token", accessToken);
        params.put("role", gameRoleInfo.getRoleId());
        params.put("name", gameRoleInfo.getRoleName());
        params.put("server", gameRoleInfo.getServerId());
        params.put("level", gameRoleInfo.getRoleLevel());
        params.put("vip", gameRoleInfo.getRoleVip());
        params.put("profile", gameRoleInfo.getExtra());
        // Sent without a response handler, so the reply is ignored, and the nodes are called
        // without waiting for it.
        HpHttpUtils.getHttpClient().postAsync(HpURL.UPDATE_ROLE.url(), params);
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeUploadGameRoleInfo>() {
            @Override
            public void iterator(INodeUploadGameRoleInfo node, boolean isChannelNode) {
                node.nodeUploadGameRoleInfo(activity, gameRoleInfo);
            }
        });
    }

    public HpUserInfo getUserInfo() {
        return userInfo;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Removing the entry frees the request code. Codes not issued by requestPermission, or
        // already handled, are ignored.
        PermissionRequestInfo requestInfo = requestCodes.remove(requestCode);
        if (requestInfo == null) {
            return;
        }

        // Only permissions that went through the system request arrive here, and each is reported
        // with its index from the caller's array. For example, if A, B and C were asked for and A
        // was already granted, B and C come back with indexes 1 and 2.
        for (int i = 0; i < grantResults.length; i++) {
            boolean success = false;
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                success = true;
            }

            // Stays true below API 23, where the rationale check does not exist.
            boolean requestAgain = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 后续是否再请求权限
                requestAgain = activity.shouldShowRequestPermissionRationale(permissions[i]);
            }

            requestInfo.callback.onResult(
                    success,
                    requestInfo.permissionIndex.get(permissions[i]),
                    permissions[i],
                    requestAgain);
        }
    }

    /**
     * Pending request: the caller's callback plus a map from each permission still to be asked for
     * to its position in the caller's array.
     */
    class PermissionRequestInfo {
        PermissionCallback callback;
        private HashMap<String, Integer> permissionIndex = new HashMap<>();
    }
    /**
     * Pending requests keyed by request code, filled by requestPermission and emptied by
     * onRequestPermissionsResult.
     */
    private HashMap<Integer, PermissionRequestInfo> requestCodes = new HashMap<>();
    private Random random = new Random();
    public void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        PermissionRequestInfo requestInfo = new PermissionRequestInfo();
        requestInfo.callback = callback;

        int index = 0;
        for (String permission : permissions) {
            boolean success = Utils.checkPermission(activity, permission);
            // Granted permissions, and every permission below API 23, are reported at once as
            // granted with their index; the rest are queued for the system request. A permission
            // listed twice keeps only its later index in the map.
            if (success || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                boolean requestAgain = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 后续是否再请求权限
                    requestAgain = activity.shouldShowRequestPermissionRationale(permission);
                }
                callback.onResult(true, index, permission, requestAgain);
            } else {
                requestInfo.permissionIndex.put(permission, index);
            }

            index++;
        }

        // Below API 23, every permission was reported above and nothing is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // If everything was already granted, no system dialog is shown and no request code is
        // used.
        if (requestInfo.permissionIndex.size() == 0) {
            return;
        }

        // pick a request code that is not already pending
        int requestCode;
        do {
            // Codes range from 0 to 9999.
            requestCode = random.nextInt(10000);
        } while (requestCodes.containsKey(requestCode));

        requestCodes.put(requestCode, requestInfo);
        // The permissions are sent in the map's key-set order, not the caller's order; the stored
        // indexes restore the caller's positions when the result comes back.
        activity.requestPermissions(requestInfo.permissionIndex.keySet().toArray(new String[0]), requestCode);
    }
}
