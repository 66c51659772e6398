/*
 * Registers a new PushNodeImpl with the SDK node register when the plugin is initialized.
 */
package com.dorbebex.platform.plugin.push;

import com.dorbebex.platform.node.INodeManager;
import com.dorbebex.platform.node.INodeRegister;

public class NodeManager implements INodeManager {

    @Override
    public void initNode(INodeRegister nodeRegister) {
        //初始化接口
        nodeRegister.registerNode(new PushNodeImpl());
    }
}
