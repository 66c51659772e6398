package com.dorbebex.platform;

import static com.dorbebex.platform.HonorSDK.api;
import static com.dorbebex.platform.TestSupport.activity;
import static com.dorbebex.platform.TestSupport.call;
import static com.dorbebex.platform.TestSupport.initAndLogin;
import static com.dorbebex.platform.TestSupport.server;
import static org.junit.Assert.*;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.utils.FileUtils;
import com.dorbebex.platform.entity.*;
import com.dorbebex.platform.entity.expand.*;
import com.dorbebex.platform.node.Api;
import com.dorbebex.stubs.channel.ChannelNodeImpl;
import com.dorbebex.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Init, login, pay, switch account, logout, exit, Api support, expand and role info against the channel and platform-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Counts the channel's log lines that start with the prefix. Tests use it to check how many
     * times a channel step was reached.
     */
    private static long logged(String start) {
        return ShadowLog.getLogsForTag(ChannelNodeImpl.TAG).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    @Test
    public void initGivesCustomParamsRefusesOnErrorCodeAndUploadsCrashLog() throws Exception {
        // A crash log is written first, so the init below has one to upload.
        PlatformServer server = server();
        Activity a = activity();
        String path = HonorSDK.appLife().errorLogPath;
        FileUtils.writeFile(path, "game crashed", false);
        ResultInit init = call(cb -> api().init(a, cb));
        assertTrue(init.success());
        assertEquals("game-key", init.getCustomParams().get("app_key"));
        // The upload runs in the background, so the test polls until init has deleted the file.
        TestSupport.waitFor(() -> !new File(path).exists());
        Map<String, String> log = server.received("/log/report").get(0);
        assertEquals("honorsdk", log.get("type"));
        assertEquals("game crashed", log.get("content"));

        server.initCode = "2001";
        ResultInit refused = call(cb -> api().init(a, cb));
        assertFalse(refused.success());
        assertEquals("2001", refused.getCode());
        // A count of 1 after two inits shows the channel init ran only for the accepted one. A
        // server code other than "0" stops init before the channel is reached.
        assertEquals(1, logged("init pkid=10001"));

        server.initCode = "0";
        ChannelNodeImpl.setInitErrorForTest("store unavailable");
        try {
            ResultInit channelRefused = call(cb -> api().init(a, cb));
            assertFalse(channelRefused.success());
            assertEquals("store unavailable", channelRefused.getMessage());
            // When the channel refuses, the game's custom params are not handed back.
            assertNull(channelRefused.getCustomParams().get("app_key"));
        } finally {
            ChannelNodeImpl.setInitErrorForTest(null);
        }
    }

    @Test
    public void loginMakesPlatformUserAndReportsRefusalAndWrongSign() throws Exception {
        PlatformServer server = server();
        Activity a = activity();
        HpUserInfo user = initAndLogin(a);
        // The SDK prefixes the server's uid with "hp_", and the nickname uses its first 6
        // characters. Example: uid "a1b2c3d4e5f6" gives "hp_a1b2c3d4e5f6" and "Guest_a1b2c3".
        String uid = new JSONObject(server.received("/auth/login").get(0).get("data")).getString("uid");
        assertEquals("hp_" + uid, user.getUid());
        assertEquals("Guest_" + uid.substring(0, 6), user.getNickname());
        assertEquals(1, logged("login success uid=" + user.getUid()));

        server.refuseLogin = "account banned";
        HpUserInfo refused = call(cb -> api().login(a, cb));
        assertFalse(refused.success());
        assertEquals("account banned", refused.getMessage());
        server.refuseLogin = null;

        String secrete = HpConfig.getConfig().getSecrete();
        // A wrong secrete makes the request's signature fail on the server, which answers with
        // CODE_SIGN_ERROR.
        HpConfig.getConfig().setSecrete("not-the-secrete");
        try {
            HpUserInfo wrong = call(cb -> api().login(a, cb));
            assertFalse(wrong.success());
            assertEquals(PlatformServer.CODE_SIGN_ERROR, wrong.getCode());
        } finally {
            HpConfig.getConfig().setSecrete(secrete);
        }
        // Neither the refused login nor the wrongly signed one reached the channel's success step.
        assertEquals(1, logged("login success"));
    }

    @Test
    public void loginDataCarriesExtrasAndBindStatesAsJson() throws Exception {
        PlatformServer server = server();
        Activity a = activity();
        initAndLogin(a);
        // Binding first makes the second login report a bound Google state.
        call((Callback<ResultBind> cb) -> api().expand(a, new BridgeBind(cb)));
        call((Callback<HpUserInfo> cb) -> api().login(a, cb));
        // Index 1 is the second login request, the one sent after the bind.
        JSONObject data = new JSONObject(server.received("/auth/login").get(1).get("data"));
        // The session id is 36 characters long, the length of a UUID string.
        assertEquals(36, data.getJSONObject("extra").getString("sid").length());
        JSONObject google = data.getJSONArray("bindStates").getJSONObject(0);
        assertEquals(BindState.PLATFORM_GOOGLE, google.getString("platform"));
        assertEquals(BindState.STATE_BIND, google.getInt("bindState"));
        assertTrue(data.getString("uid").matches("[0-9a-f]{12}"));
    }

    private static HpOrderInfo order() {
        HpOrderInfo order = new HpOrderInfo();
        order.setServerId("s1");
        order.setGoodsId("gold_300");
        return order;
    }

    @Test
    public void payFetchesGoodsOnceOrdersAndAnswersWithChannelPayment() throws Exception {
        PlatformServer server = server();
        Activity a = activity();
        // exit drops any user left by earlier tests, so the pay below starts from the SDK's own
        // login.
        api().exit(a, r -> { });
        String token = initAndLogin(a).getAccessToken();
        HpOrderInfo first = order();
        HpPaymentInfo unpaid = call(cb -> api().pay(a, first, cb));
        // An unpaid channel answer fails the pay and logs no success.
        assertFalse(unpaid.success() || logged("pay success") > 0);
        assertEquals(ChannelNodeImpl.UNPAID, unpaid.getMessage());

        ChannelNodeImpl.setPaidForTest(true);
        HpOrderInfo second = order();
        HpPaymentInfo paid;
        try {
            paid = call(cb -> api().pay(a, second, cb));
        } finally {
            ChannelNodeImpl.setPaidForTest(false);
        }
        assertTrue(paid.success() && paid.getOrderId().startsWith("HP"));
        // Each pay gets a new platform order id.
        assertNotEquals(first.getPlatformOrderId(), paid.getOrderId());
        assertEquals(1, logged("pay success order=" + paid.getOrderId()));
        assertEquals(4.99, second.getGoodsInfo().getPrice(), 0);
        // Two pays fetched the goods list once, so it is cached after the first fetch.
        assertEquals(1, server.received("/goods/list").size());
        // Index 1 is the second order, which carries the login's access token.
        assertEquals(token, server.received("/pay/order").get(1).get("access_token"));
    }

    @Test
    public void switchAccountLogsInAnotherGuest() throws Exception {
        server();
        Activity a = activity();
        String uid = initAndLogin(a).getUid();
        HpUserInfo other = call(cb -> api().switchAccount(a, cb));
        // Switching logs in a new guest, with a different hp_ uid.
        assertTrue(other.success() && other.getUid().startsWith("hp_") && !other.getUid().equals(uid));
    }

    @Test
    public void logoutForgetsTheUserAndTheChannelGuest() throws Exception {
        server();
        Activity a = activity();
        String uid = initAndLogin(a).getUid();
        assertTrue(call((Callback<Result> cb) -> api().logout(a, cb)).success());
        assertNull(api().getUserInfo());
        // Logging in again after logout gives a different uid, so the channel guest was forgotten
        // too.
        assertNotEquals(uid, call((Callback<HpUserInfo> cb) -> api().login(a, cb)).getUid());
    }

    @Test
    public void exitAnswersAndDropsTheUser() throws Exception {
        server();
        Activity a = activity();
        initAndLogin(a);
        assertTrue(call((Callback<Result> cb) -> api().exit(a, cb)).success());
        assertNull(api().getUserInfo());
    }

    @Test
    public void supportedApisComeFromTheChannel() {
        assertTrue(api().isSupportApi(Api.SWITCH_ACCOUNT));
        assertFalse(api().isSupportApi(Api.START_NEW_GAME));
        assertTrue(api().hasExitDialog());
    }

    @Test
    public void everyBridgeKindReachesTheChannelAndItsAnswerReturns() throws Exception {
        Activity a = activity();
        // Each bridge kind goes to the channel, and the channel's answer comes back in the
        // bridge's callback.
        ResultBind bind = call(cb -> api().expand(a, new BridgeBind(cb)));
        assertEquals(BindState.STATE_BIND, bind.getBindState());
        ResultBind unbind = call(cb -> api().expand(a, new BridgeUnbind(cb)));
        assertEquals(BindState.PLATFORM_GOOGLE, unbind.getPlatform());
        assertEquals(BindState.STATE_UNBIND, unbind.getBindState());
        api().expand(a, new BridgeTutorialComplete());
        assertEquals(1, logged("tutorial complete"));
        ParamsExpand params = new ParamsExpand();
        params.setFunctionName(HonorExpand.GET_LOCAL_PRICE_AND_CURRENCY);
        params.setParams(new JSONObject().put(HonorExpand.KEY_GOODS_ID, "gold_300"));
        ResultExpand price = call(cb -> api().expand(a, new BridgeExpand(params, cb)));
        // The local price comes back as a JSON string in originResult.
        JSONObject local = new JSONObject(price.getOriginResult());
        assertEquals(30.0, local.getDouble(HonorExpand.KEY_LOCAL_PRICE), 0);
        assertEquals("CNY", local.getString(HonorExpand.KEY_LOCAL_CURRENCY));
    }

    @Test
    public void roleInfoGoesWithTheTokenOnlyAfterLogin() throws Exception {
        PlatformServer server = server();
        Activity a = activity();
        // logout first, so the first role upload below is made without a user.
        api().logout(a, r -> { });
        GameRoleInfo role = new GameRoleInfo();
        role.setRoleId("r7");
        role.setRoleName("Hero");
        role.setRoleLevel("12");
        role.setRoleVip("3");
        api().uploadGameRoleInfo(a, role);
        String token = initAndLogin(a).getAccessToken();
        // Only this upload follows login; the earlier one must not reach the server.
        api().uploadGameRoleInfo(a, role);
        // The upload runs in the background, so the test waits for the request.
        TestSupport.waitFor(() -> !server.received("/role/update").isEmpty());
        List<Map<String, String>> sent = server.received("/role/update");
        assertEquals(1, sent.size());
        // Each expected field is compared, with its key as the failure message.
        Map.of("access_token", token, "role", "r7", "name", "Hero", "level", "12", "vip", "3").forEach((k, v) -> assertEquals(k, v, sent.get(0).get(k)));
        assertEquals(1, logged("role r7 level=12"));
    }
}
