/*
 * Robolectric tests of the SDK's server-backed calls against a local PlatformServer. Each test
 * runs after init and login, makes its call through TestSupport.call, which idles the main looper
 * until the callback fires, and then checks both the parsed result and the form fields the server
 * recorded for that path. Most of the requests are expected to carry the logged-in user's access
 * token.
 */
package com.dorbebex.platform;

import static com.dorbebex.platform.TestSupport.call;
import static com.dorbebex.platform.TestSupport.into;
import static com.dorbebex.platform.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.platform.entity.HpGoodsInfo;
import com.dorbebex.platform.entity.HpGoodsList;
import com.dorbebex.platform.entity.HpNoticeList;
import com.dorbebex.platform.entity.HpServerList;
import com.dorbebex.platform.entity.HpUserInfo;
import com.dorbebex.platform.entity.ResultTranslate;
import com.dorbebex.stubs.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Server, goods and notice lists, and tool() server calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * Set fresh before each test; the user's access token is what the requests are checked
     * against.
     */
    private PlatformServer server;
    private Activity activity;
    private HpUserInfo user;

    /**
     * Runs before each test: resets the server's records, builds a new activity and completes init
     * and login, so every call below is made as a logged-in user.
     */
    @Before
    public void logIn() throws Exception {
        server = TestSupport.server();
        activity = TestSupport.activity();
        user = TestSupport.initAndLogin(activity);
    }

    @Test
    public void serverListWithAccessToken() {
        // The server answers with two servers; the first entry's id, name and state are the
        // server's fixed values.
        HpServerList list = call(cb -> HonorSDK.expand().getServerList(activity, cb));
        assertTrue(list.success());
        assertEquals(2, list.getList().size());
        HpServerList.ServerInfo first = list.getList().get(0);
        assertEquals("1", first.getId());
        assertEquals("S1 Dawn", first.getName());
        assertEquals(1, first.getState());
        assertEquals(user.getAccessToken(), server.received("/server/list").get(0).get("access_token"));
    }

    @Test
    public void goodsListGetsLocalPriceFromChannel() {
        // The second argument "2" is sent to the server as the "server" field.
        HpGoodsList list = call(cb -> HonorSDK.expand().getGoodsList(activity, "2", cb));
        assertTrue(list.success());
        HpGoodsInfo gold = list.getList().get(1);
        assertEquals("gold_300", gold.getGoodsId());
        // Price and currency come from the server's list; the local price and currency, 30.0 CNY,
        // differ and come from the channel.
        assertEquals(4.99, gold.getPrice(), 0);
        assertEquals("USD", gold.getCurrency());
        assertEquals(30.0, gold.getLocalPrice(), 0);
        assertEquals("CNY", gold.getLocalCurrency());
        HpGoodsInfo unpriced = list.getList().get(2);
        // The item at index 2 is expected to carry 2.99 USD in its local fields, unlike gold_300,
        // whose local fields hold a CNY value.
        assertEquals(2.99, unpriced.getLocalPrice(), 0);
        assertEquals("USD", unpriced.getLocalCurrency());
        Map<String, String> sent = server.received("/goods/list").get(0);
        assertEquals(user.getAccessToken(), sent.get("access_token"));
        assertEquals("2", sent.get("server"));
    }

    @Test
    public void noticeList() {
        // Only type, lan and access_token among the sent fields are checked; the server id and
        // country are not.
        HpNoticeList list = call(cb -> HonorSDK.expand().getNoticeList(activity, "1", "system", "en", "US", cb));
        assertTrue(list.success());
        assertEquals("Maintenance", list.getNotice().get(0).getTitle());
        assertEquals("Servers restart at 04:00", list.getNotice().get(0).getContent());
        Map<String, String> sent = server.received("/notice/list").get(0);
        assertEquals("system", sent.get("type"));
        assertEquals("en", sent.get("lan"));
        assertEquals(user.getAccessToken(), sent.get("access_token"));
    }

    @Test
    public void translate() {
        // The text holds non-ASCII characters and "&", so it must survive form encoding unchanged;
        // the server returns it prefixed with the target language.
        ResultTranslate result = call(cb -> HonorSDK.tool().translate(activity, "你好 & bye", "en", cb));
        assertTrue(result.success());
        assertEquals("[en] 你好 & bye", result.getTargetContent());
    }

    @Test
    public void reportLogDefaultsTypeAndSkipsEmptyContent() {
        AtomicReference<Result> skipped = new AtomicReference<>();
        // Empty content must send nothing and never call back; the check of skipped comes after
        // two later calls have completed, giving it time to fire if it would.
        HonorSDK.tool().reportLog(activity, "", into(skipped));
        assertTrue(call((Callback<Result> cb) -> HonorSDK.tool().reportLog(activity, "fps low", cb)).success());
        assertTrue(call((Callback<Result> cb) -> HonorSDK.tool().reportLog(activity, "lag", "perf", cb)).success());
        List<Map<String, String>> sent = server.received("/log/report");
        assertEquals(2, sent.size());
        assertNull(skipped.get());
        assertEquals("default", sent.get(0).get("type"));
        assertEquals("fps low", sent.get(0).get("content"));
        // free_mem is expected to be a JSON object string.
        assertTrue(sent.get(0).get("free_mem").startsWith("{"));
        assertEquals(user.getAccessToken(), sent.get(0).get("access_token"));
        assertEquals("perf", sent.get(1).get("type"));
    }

    @Test
    public void gameStepSendsDefaultStepAndAbTestPlanOnceKnown() {
        // uploadGameStep takes no callback, so the test waits on the server's record; an empty
        // step is sent as "default", without abtest or type fields.
        HonorSDK.tool().uploadGameStep("");
        waitFor(() -> server.received("/game/step").size() == 1);
        Map<String, String> first = server.received("/game/step").get(0);
        assertEquals("default", first.get("step"));
        assertFalse(first.containsKey("abtest"));
        assertFalse(first.containsKey("type"));

        // Once getABTestVer has fetched plan 3, later game steps must carry it as the "abtest"
        // field.
        server.abTestPlan = 3;
        int plan = call(cb -> HonorSDK.tool().getABTestVer(cb));
        assertEquals(3, plan);
        assertEquals(user.getAccessToken(), server.received("/abtest").get(0).get("access_token"));

        HonorSDK.tool().uploadGameStep("tutorial", "guide");
        waitFor(() -> server.received("/game/step").size() == 2);
        Map<String, String> second = server.received("/game/step").get(1);
        assertEquals("tutorial", second.get("step"));
        assertEquals("guide", second.get("type"));
        assertEquals("3", second.get("abtest"));
    }
}
