/*
 * Builds one shared registry of node objects from the application's manifest meta-data. init
 * copies the meta-data into HpConfig, then uses reflection to create the channel manager class and
 * each comma-separated plugin manager class. Each manager calls registerNode, which files the node
 * under every node interface it implements. loadNodes later returns the nodes for one interface,
 * ordered before, then normal, then after, and can tell a listener which of them came from the
 * channel. init must run before loadNodes, and a second init clears everything registered by the
 * first.
 */
package com.dorbebex.platform;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbebex.platform.node.INode;
import com.dorbebex.platform.node.INodeManager;
import com.dorbebex.platform.node.INodeRegister;
import com.dorbebex.platform.node.flag.IAfterNode;
import com.dorbebex.platform.node.flag.IBeforeNode;
import com.dorbebex.platform.node.flag.IMultipleNode;
import com.dorbebex.platform.node.flag.IReplaceNode;
import com.dorbebex.platform.node.flag.ISingletonNode;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 节点安装器：读取配置，创建渠道与插件的节点管理器，按节点接口登记它们注册的节点
 */
public class NodeInstaller implements INodeRegister {
    public static final String K_CHANNEL = "honor_channel";
    public static final String K_PLUGINS = "honor_plugins";

    /**
     * Marker interfaces are left out of the lookup keys, so a node is filed only under its real
     * node interfaces, never under INode or a flag itself.
     */
    private static final List<Class<?>> FLAGS = Arrays.<Class<?>>asList(INode.class, ISingletonNode.class,
            IReplaceNode.class, IMultipleNode.class, IBeforeNode.class, IAfterNode.class);

    /**
     * Created eagerly; getInstaller always returns this same instance.
     */
    private static NodeInstaller installer = new NodeInstaller();

    // 节点接口 -> 按调用顺序排列的节点
    private HashMap<Class<?>, ArrayList<INode>> nodes = new HashMap<>();
    /**
     * Holds the nodes registered while the channel manager was installing; loadNodes uses it to
     * mark channel nodes for listeners.
     */
    private HashSet<INode> channelNodes = new HashSet<>();
    /**
     * True only during the channel install inside init, so registerNode can tell channel nodes
     * from plugin nodes.
     */
    private boolean installingChannel;

    public interface IteratorListener<T> {
        void iterator(T node, boolean isChannelNode);
    }

    public static NodeInstaller getInstaller() {
        return installer;
    }

    public void init(Application app, HpConfig config) {
        HashMap<String, String> configs = new HashMap<>();
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    // Every meta-data value is stored as text through String.valueOf, so numbers
                    // and booleans become strings such as "1" or "true".
                    configs.put(key, String.valueOf(metaData.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, configs stays empty and config.init still runs.
            e.printStackTrace();
        }
        config.init(configs);

        // Clearing first makes a repeated init replace the earlier registrations instead of adding
        // to them.
        nodes.clear();
        channelNodes.clear();
        installingChannel = true;
        install(config.getStringValue(K_CHANNEL));
        installingChannel = false;
        // Names are split on commas and trimmed, so "a.B, c.D" installs a.B and c.D. An empty
        // entry, such as the middle one in "a,,b", is skipped by install.
        for (String plugin : config.getStringValue(K_PLUGINS).split(",")) {
            install(plugin.trim());
        }
    }

    private void install(String managerClass) {
        // A null or empty class name installs nothing.
        if (TextUtils.isEmpty(managerClass)) {
            return;
        }
        try {
            ((INodeManager) Class.forName(managerClass).newInstance()).initNode(this);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure aborts init with an unchecked exception that names the class.
            throw new RuntimeException("Can't install node manager " + managerClass, e);
        }
    }

    @Override
    public void registerNode(INode node) {
        // A position of -1 always falls through to the append branch.
        registerNode(node, -1);
    }

    @Override
    public void registerNode(INode node, int position) {
        if (installingChannel) {
            channelNodes.add(node);
        }
        // A node that implements several node interfaces is added to each interface's list
        // separately.
        for (Class<?> nodeType : nodeTypes(node.getClass(), new HashSet<Class<?>>())) {
            ArrayList<INode> list = nodes.get(nodeType);
            if (list == null) {
                list = new ArrayList<>();
                nodes.put(nodeType, list);
            }
            // The rule is chosen by the node interface, not by the node class. A singleton
            // interface keeps the first node and ignores later ones, and a replace interface keeps
            // only the latest. Any other interface inserts at position when 0 <= position < size
            // and appends otherwise. Example: with [A, B], position 1 gives [A, N, B], while
            // position 2 or -1 gives [A, B, N].
            if (ISingletonNode.class.isAssignableFrom(nodeType)) {
                if (list.isEmpty()) {
                    list.add(node);
                }
            } else if (IReplaceNode.class.isAssignableFrom(nodeType)) {
                list.clear();
                list.add(node);
            } else if (position >= 0 && position < list.size()) {
                list.add(position, node);
            } else {
                list.add(node);
            }
        }
    }

    // 节点实现的全部节点接口（标记接口除外）
    private HashSet<Class<?>> nodeTypes(Class<?> clazz, HashSet<Class<?>> types) {
        for (Class<?> type : clazz.getInterfaces()) {
            if (INode.class.isAssignableFrom(type) && !FLAGS.contains(type)) {
                types.add(type);
            }
            nodeTypes(type, types);
        }
        if (clazz.getSuperclass() != null) {
            nodeTypes(clazz.getSuperclass(), types);
        }
        return types;
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> loadNodes(Class<T> nodeType) {
        ArrayList<T> result = new ArrayList<>();
        ArrayList<INode> list = nodes.get(nodeType);
        // An interface with no registered nodes gives an empty list, not null.
        if (list == null) {
            return result;
        }
        // 前续节点在前，后续节点在后，其余按登记顺序
        for (INode node : list) {
            // A node that is both IBeforeNode and IAfterNode counts as before only, because the
            // third pass excludes before nodes. Example: [A(after), B, C(before)] loads as [C, B,
            // A].
            if (node instanceof IBeforeNode) {
                result.add((T) node);
            }
        }
        for (INode node : list) {
            if (!(node instanceof IBeforeNode) && !(node instanceof IAfterNode)) {
                result.add((T) node);
            }
        }
        for (INode node : list) {
            if (node instanceof IAfterNode && !(node instanceof IBeforeNode)) {
                result.add((T) node);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public <T> void loadNodes(IteratorListener<T> listener) {
        Class<T> nodeType = null;
        // The node type is read from the generic interface declared directly on the listener's
        // class. For example, a class implementing IteratorListener<IFoo> yields IFoo.
        for (Type type : listener.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == IteratorListener.class) {
                nodeType = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        for (T node : loadNodes(nodeType)) {
            // The channel flag is a HashSet lookup, so it depends on the node's equals and
            // hashCode.
            listener.iterator(node, channelNodes.contains(node));
        }
    }
}
