/*
 * Sets the shared logger's tag and debug flag from HpConfig, then registers one VideoNodeImpl with
 * the node register.
 */
package com.dorbebex.platform.plugin.video;

import com.dorbebex.common.utils.Logger;
import com.dorbebex.platform.HpConfig;
import com.dorbebex.platform.node.INodeManager;
import com.dorbebex.platform.node.INodeRegister;

public class NodeManager implements INodeManager {
	private static Logger logger = new Logger();

	@Override
	public void initNode(INodeRegister nodeRegister) {
		logger.setTag(getClass().getName());
		logger.debug(HpConfig.getConfig().getBooleanValue(
				HpConfig.K_LOG_DEBUG));
		nodeRegister.registerNode(new VideoNodeImpl());
	}

	/**
	 * Lets other classes in this package write through the same static logger.
	 */
	public static void log(String msg) {
		logger.d(msg);
	}
}
