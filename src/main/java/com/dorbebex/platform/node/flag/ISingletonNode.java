package com.dorbebex.platform.node.flag;

import com.dorbebex.platform.node.INode;

/**
 * 单例节点，表示该节点始终只保存第一次注册的，后续注册的不会生效。
 */
public interface ISingletonNode extends INode {
}
