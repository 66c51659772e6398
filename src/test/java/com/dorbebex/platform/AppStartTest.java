/*
 * Checks what application start leaves in place: settings loaded into HpConfig, one plugin node
 * installed for each plugin interface, and a crash handler that writes uncaught exceptions to the
 * error log. It also routes game lifecycle calls to the push node. It pins the NodeInstaller rules
 * that the node/flag interfaces set: which nodes are kept for an interface and in which order they
 * come back.
 */
package com.dorbebex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.dorbebex.common.utils.FileUtils;
import com.dorbebex.platform.node.INodeDynamicUpdate;
import com.dorbebex.platform.node.INodeForceUpdate;
import com.dorbebex.platform.node.INodeGameLife;
import com.dorbebex.platform.node.INodeInit;
import com.dorbebex.platform.node.INodeObb;
import com.dorbebex.platform.node.INodePush;
import com.dorbebex.platform.node.INodeVideoRecord;
import com.dorbebex.platform.node.flag.IAfterNode;
import com.dorbebex.platform.node.flag.IBeforeNode;
import com.dorbebex.platform.node.flag.IReplaceNode;
import com.dorbebex.platform.plugin.dynamic.DynamicUpdateImpl;
import com.dorbebex.platform.plugin.force.ForceUpdateImpl;
import com.dorbebex.platform.plugin.push.PushNodeImpl;
import com.dorbebex.platform.plugin.video.VideoNodeImpl;
import com.dorbebex.stubs.channel.ChannelNodeImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** App start, the game lifecycle, and the node rules of node/flag. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsSettingsInstallsPluginsAndLogsCrashes() throws Exception {
        HpConfig config = HpConfig.getConfig();
        // The settings come from the test app's own configuration, read at start.
        assertTrue(config.getBooleanValue("honor_log_debug"));
        assertEquals("1.0", config.getStringValue("honor_game_version"));
        HashMap<String, String> custom = new HashMap<>();
        // loadCustomParams fills the map passed in rather than returning a new one.
        config.loadCustomParams(custom);
        assertEquals("game-key", custom.get("app_key"));
        assertEquals("asia", custom.get("region"));

        NodeInstaller installer = NodeInstaller.getInstaller();
        // loadNodes returns the installed nodes that implement the given interface; index 0 is the
        // one installed by start.
        assertTrue(installer.loadNodes(INodeForceUpdate.class).get(0) instanceof ForceUpdateImpl);
        assertTrue(installer.loadNodes(INodeDynamicUpdate.class).get(0) instanceof DynamicUpdateImpl);
        assertTrue(installer.loadNodes(INodePush.class).get(0) instanceof PushNodeImpl);
        assertTrue(installer.loadNodes(INodeVideoRecord.class).get(0) instanceof VideoNodeImpl);

        // The uncaught exception runs the crash handler on the dying thread, and join waits for
        // that to finish before the log is read.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("game crashed");
        });
        crashing.start();
        crashing.join();
        String log = FileUtils.readFile(HonorSDK.appLife().errorLogPath);
        FileUtils.deleteFile(HonorSDK.appLife().errorLogPath); // the next init would upload it
        assertTrue(log, log.contains("IllegalStateException: game crashed"));
        // Each crash log entry carries a date line as well as the stack trace.
        assertTrue(log.contains("date:"));
    }

    @Test
    public void gameLifeReachesNodes() {
        Activity activity = TestSupport.activity();
        Context app = RuntimeEnvironment.getApplication();
        // Scheduling one local notification adds exactly one alarm.
        HonorSDK.tool().pushNotification(activity, "energy is full", 60, 7);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // a new start installs new nodes: the push node gets its request codes back on onCreate
        NodeInstaller.getInstaller().init(RuntimeEnvironment.getApplication(), HpConfig.getConfig());
        HonorSDK.gameLife().onCreate(activity, null);
        // Cancelling must reach the alarm that was scheduled before the reinstall.
        HonorSDK.tool().cleanAllNotification(activity);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /**
     * A node type flagged as replaceable, used to check which registered node survives for it.
     */
    interface Replaced extends IReplaceNode {
    }

    /**
     * One class serves three lookups: INodeObb, OnStart and Replaced each follow a different keep
     * rule. The Before and After subclasses only add an ordering flag.
     */
    static class Node implements INodeObb, INodeGameLife.OnStart, Replaced {
        public void downObbUpdate(Activity a, com.dorbebex.common.callback.Callback c) { }
        public boolean hasObbUpdate(Activity a) { return false; }
        public void continueUpdateObb(Activity a) { }
        public void reloadObb(Activity a) { }
        public void onStart(Activity a) { }
    }

    static class BeforeNode extends Node implements IBeforeNode {
    }

    static class AfterNode extends Node implements IAfterNode {
    }

    @Test
    public void nodeFlagsDecideWhatIsKeptAndInWhichOrder() {
        // A fresh installer, so nodes from app start do not mix into the order checked.
        NodeInstaller installer = new NodeInstaller();
        Node first = new Node();
        Node second = new Node();
        AfterNode after = new AfterNode();
        BeforeNode before = new BeforeNode();
        installer.registerNode(first);
        installer.registerNode(after);
        installer.registerNode(second);
        installer.registerNode(before);
        Node inserted = new Node();
        // Inserting at index 1 places this node between first and after in registration order.
        installer.registerNode(inserted, 1);

        // For INodeObb only one node is kept, the first one registered.
        assertEquals(List.of(first), installer.loadNodes(INodeObb.class));
        // For the replaceable type only the inserted node is kept.
        assertEquals(List.of(inserted), installer.loadNodes(Replaced.class));
        // For OnStart all five are kept. The IBeforeNode one comes first and the IAfterNode one
        // last; the rest keep registration order, with the inserted node at position 1.
        assertEquals(List.of(before, first, inserted, second, after), installer.loadNodes(INodeGameLife.OnStart.class));

        List<Object> channel = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        // The listener form also says whether each node is the channel node. Init nodes come only
        // from the channel, and OnCreate nodes never do.
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeInit>() {
            @Override
            public void iterator(INodeInit node, boolean isChannelNode) {
                (isChannelNode ? channel : others).add(node);
            }
        });
        assertTrue(channel.get(0) instanceof ChannelNodeImpl);
        assertTrue(others.isEmpty());
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeGameLife.OnCreate>() {
            @Override
            public void iterator(INodeGameLife.OnCreate node, boolean isChannelNode) {
                assertFalse(isChannelNode);
            }
        });
    }
}
