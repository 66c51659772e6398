package com.dorbebex.example;

/*
 * EXAMPLE of a game's part, not a part of the SDK: runs GameActivity under Robolectric, which boots
 * HpApplication from the manifest, against the platform-server and channel stand-ins (stubs/).
 * Run it with: mvn -B -ntp test -Dtest=RunExample
 */

import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dorbebex.stubs.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void gameStartsAndLogsIn() throws Exception {
        PlatformServer.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        String login = null;
        long end = System.currentTimeMillis() + 10000;
        while (login == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameActivity.TAG)) {
                if (item.type == Log.INFO && item.msg.startsWith("login")) {
                    login = item.msg;
                }
            }
        }
        assertTrue(String.valueOf(login), login != null && login.startsWith("login ok uid=hp_"));
    }
}
