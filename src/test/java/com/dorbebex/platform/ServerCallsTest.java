package com.dorbebex.platform;

import static com.dorbebex.platform.TestSupport.await;
import static com.dorbebex.platform.TestSupport.into;
import static com.dorbebex.platform.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/** J13 server list, J14 goods list, J15 notice list, J23 tool() server calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private PlatformServer server;
    private Activity activity;
    private HpUserInfo user;

    @Before
    public void logIn() throws Exception {
        server = TestSupport.server();
        activity = TestSupport.activity();
        user = TestSupport.initAndLogin(activity);
    }

    @Test
    public void serverListWithAccessToken() {
        AtomicReference<HpServerList> list = new AtomicReference<>();
        HonorSDK.expand().getServerList(activity, into(list));
        assertTrue(await(list).success());
        assertEquals(2, list.get().getList().size());
        HpServerList.ServerInfo first = list.get().getList().get(0);
        assertEquals("1", first.getId());
        assertEquals("S1 Dawn", first.getName());
        assertEquals(1, first.getState());
        assertEquals(user.getAccessToken(), server.received("/server/list").get(0).get("access_token"));
    }

    @Test
    public void goodsListGetsLocalPriceFromChannel() {
        AtomicReference<HpGoodsList> list = new AtomicReference<>();
        HonorSDK.expand().getGoodsList(activity, "2", into(list));
        assertTrue(await(list).success());
        HpGoodsInfo gold = list.get().getList().get(1);
        assertEquals("gold_300", gold.getGoodsId());
        assertEquals(4.99, gold.getPrice(), 0);
        assertEquals("USD", gold.getCurrency());
        assertEquals(30.0, gold.getLocalPrice(), 0);
        assertEquals("CNY", gold.getLocalCurrency());
        Map<String, String> sent = server.received("/goods/list").get(0);
        assertEquals(user.getAccessToken(), sent.get("access_token"));
        assertEquals("2", sent.get("server"));
    }

    @Test
    public void noticeList() {
        AtomicReference<HpNoticeList> list = new AtomicReference<>();
        HonorSDK.expand().getNoticeList(activity, "1", "system", "en", "US", into(list));
        assertTrue(await(list).success());
        assertEquals("Maintenance", list.get().getNotice().get(0).getTitle());
        assertEquals("Servers restart at 04:00", list.get().getNotice().get(0).getContent());
        Map<String, String> sent = server.received("/notice/list").get(0);
        assertEquals("system", sent.get("type"));
        assertEquals("en", sent.get("lan"));
        assertEquals(user.getAccessToken(), sent.get("access_token"));
    }

    @Test
    public void translate() {
        AtomicReference<ResultTranslate> result = new AtomicReference<>();
        HonorSDK.tool().translate(activity, "你好 & bye", "en", into(result));
        assertTrue(await(result).success());
        assertEquals("[en] 你好 & bye", result.get().getTargetContent());
    }

    @Test
    public void reportLogDefaultsTypeAndSkipsEmptyContent() {
        AtomicReference<Result> skipped = new AtomicReference<>();
        HonorSDK.tool().reportLog(activity, "", into(skipped));
        AtomicReference<Result> first = new AtomicReference<>();
        HonorSDK.tool().reportLog(activity, "fps low", into(first));
        assertTrue(await(first).success());
        AtomicReference<Result> second = new AtomicReference<>();
        HonorSDK.tool().reportLog(activity, "lag", "perf", into(second));
        assertTrue(await(second).success());
        List<Map<String, String>> sent = server.received("/log/report");
        assertEquals(2, sent.size());
        assertNull(skipped.get());
        assertEquals("default", sent.get(0).get("type"));
        assertEquals("fps low", sent.get(0).get("content"));
        assertTrue(sent.get(0).get("free_mem").startsWith("{"));
        assertEquals(user.getAccessToken(), sent.get(0).get("access_token"));
        assertEquals("perf", sent.get(1).get("type"));
    }

    @Test
    public void gameStepSendsDefaultStepAndAbTestPlanOnceKnown() {
        HonorSDK.tool().uploadGameStep("");
        waitFor(() -> server.received("/game/step").size() == 1);
        Map<String, String> first = server.received("/game/step").get(0);
        assertEquals("default", first.get("step"));
        assertFalse(first.containsKey("abtest"));
        assertFalse(first.containsKey("type"));

        server.abTestPlan = 3;
        AtomicReference<Integer> plan = new AtomicReference<>();
        HonorSDK.tool().getABTestVer(into(plan));
        assertEquals(3, (int) await(plan));
        assertEquals(user.getAccessToken(), server.received("/abtest").get(0).get("access_token"));

        HonorSDK.tool().uploadGameStep("tutorial", "guide");
        waitFor(() -> server.received("/game/step").size() == 2);
        Map<String, String> second = server.received("/game/step").get(1);
        assertEquals("tutorial", second.get("step"));
        assertEquals("guide", second.get("type"));
        assertEquals("3", second.get("abtest"));
    }
}
