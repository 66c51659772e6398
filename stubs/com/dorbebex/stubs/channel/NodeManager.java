package com.dorbebex.stubs.channel;

/*
 * STAND-IN for the channel (the store / account service the game is published through), not a part of the SDK.
 * The manifest's honor_channel names this INodeManager; its node answers the game.
 */

import com.dorbebex.platform.node.INodeManager;
import com.dorbebex.platform.node.INodeRegister;

public class NodeManager implements INodeManager {

    @Override
    public void initNode(INodeRegister register) {
        register.registerNode(new ChannelNodeImpl());
    }
}
